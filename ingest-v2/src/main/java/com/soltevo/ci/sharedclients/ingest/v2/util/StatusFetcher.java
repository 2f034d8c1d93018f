package com.soltevo.ci.sharedclients.ingest.v2.util;

import com.google.common.base.Preconditions;
import com.soltevo.ci.sharedclients.ingest.v2.IngestServiceApiSupplier;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiBulkStatusResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiOdataStatusValue;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.soltevo.ci.sharedlibs.jwt.JwtSpec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A thread-safe object that allows callers to independently fetch the status of
 * a task ID, while sharing a common bulk status request under-the-hood.
 * Here's roughly how it works: Each thread calling fetchStatus() will first add its
 * task ID to `pendingTaskIds`. It will sleep until the next bulk status API request
 * should be made, which happens either when enough time has passed or when another
 * thread notifies all other threads that the request completed. When a thread is
 * notified or times out on `lock.wait(...)` it will again check the time to determine
 * if it's time to make the next bulk status request. If it is, it makes the request
 * for all pending task IDs and then clears `pendingTaskIds`. Upon completion, whichever
 * thread made the request is responsible for storing the response status values it
 * receives in `taskIdToStatusValue`. All other threads retrieve their status value from
 * `taskIdToStatusValue` when they're notified on `lock` by the one thread making the
 * bulk status API request. `taskIdToStatusValue` is cleared and updated with
 * just-fetched values after each successful bulk status request. After values are
 * read, they are also removed from `taskIdToStatusValue`. Therefore, stale status
 * values won't be served.
 */
class StatusFetcher {

    private static final Logger logger = LogManager.getLogger();

    private static final String POLL_PERIOD_MS_PROPERTY_NAME =
            "status.fetcher.poll.period.ms";
    private static final long DEFAULT_POLL_PERIOD_MS = TimeUnit.SECONDS.toMillis(20);

    private final Object lock = new Object();
    /**
     * This is volatile for the setter. lastPollTimeNs, pendingTaskIds and taskIdToStatusValue are
     * touched only while holding lock.
     */
    private volatile long pollPeriodNs;
    private long lastPollTimeNs;
    private final Set<String> pendingTaskIds = new HashSet<>(64);
    private final Map<String, ApiOdataStatusValue> taskIdToStatusValue =
            new HashMap<>(64);

    StatusFetcher() {
        // The property is read once, at construction; a non-numeric value throws
        // NumberFormatException. The default period is 20 seconds.
        setPollPeriodMs(Long.parseLong(System.getProperty(POLL_PERIOD_MS_PROPERTY_NAME,
                Long.toString(DEFAULT_POLL_PERIOD_MS))));
        // Starting at the current time means the first bulk request waits a full poll period,
        // which lets more task ids collect.
        lastPollTimeNs = System.nanoTime();
    }

    void setPollPeriodMs(long pollPeriodMs) {
        pollPeriodNs = TimeUnit.MILLISECONDS.toNanos(pollPeriodMs);
    }

    ApiOdataStatusValue fetchStatus(String taskId, JwtSpec jwtSpec)
            throws InterruptedException {
        synchronized (lock) {
            pendingTaskIds.add(taskId);

            // Make sure we wait or timeout if it isn't time to fetch status yet.
            long nowNs = System.nanoTime();
            long nextPollTimeNs = lastPollTimeNs + pollPeriodNs;
            boolean isTooEarlyToPoll = nowNs < nextPollTimeNs;
            if (isTooEarlyToPoll) {
                // Adding 1 ms offsets toMillis rounding down, e.g. 4.9 ms left gives 4 + 1 = 5 ms,
                // so the wait does not end just before the poll time. It also keeps the argument
                // above 0, since wait(0) waits until notified.
                long delayMs = 1 + TimeUnit.NANOSECONDS.toMillis(nextPollTimeNs - nowNs);
                // wait releases lock so other threads can add their ids. It may return early on
                // notifyAll or spuriously, which is why the time is checked again below.
                lock.wait(delayMs);
            }
            // Fetch the next status update if it's time to; otherwise use the values
            // another thread has fetched.
            nowNs = System.nanoTime();
            nextPollTimeNs = lastPollTimeNs + pollPeriodNs;
            boolean isTimeToPoll = nowNs >= nextPollTimeNs;
            if (isTimeToPoll) {
                // This thread added its own id above and holds the lock, so the set cannot be
                // empty here.
                Preconditions.checkState(!pendingTaskIds.isEmpty());
                ApiBulkStatusResponse response;
                try {
                    response = IngestServiceApiSupplier.get()
                            .fetchBulkStatus(pendingTaskIds, jwtSpec);
                } catch (RequestException exc) {
                    logger.warn("Bulk status request failed: " + exc.getMessage(), exc);
                    // The caller gets null and retries. Because the poll time was reset, the retry
                    // waits a full period.
                    return null;
                } finally {
                    // Even if the request times out or otherwise fails, reset the poll
                    // time and clear pending task IDs. Otherwise we may re-submit the
                    // same set of IDs repeatedly.
                    pendingTaskIds.clear();
                    lastPollTimeNs = nowNs;
                }
                // Store values fetched in taskIdToStatusValue.
                // This should persist until it's cleared after our next
                // successful status fetch request.
                taskIdToStatusValue.clear();
                response.values.forEach(
                        statusValue -> taskIdToStatusValue.put(statusValue.taskId,
                                statusValue));
                lock.notifyAll();
            }
            // This thread's id is removed even if no poll happened; the next call adds it again.
            pendingTaskIds.remove(taskId);
            // Removing on read returns each value at most once. The result is null when this id
            // was absent from the last response or was already taken.
            return taskIdToStatusValue.remove(taskId);
        }
    }

}
