/*
 * Uploads an odata file through the ingest service, then polls the task's status until it
 * completes, fails or a deadline passes, and returns the id mapping fetched for the finished task.
 * processOdata does the upload and hands the task ID to fetchIdMap, which loops over a shared
 * StatusFetcher. That fetcher batches status requests and blocks each call until its next poll
 * slot, so the loop itself needs no sleep. The timeout and poll period can be changed for tests,
 * and the timeout is read once per processing run.
 */
package com.soltevo.ci.sharedclients.ingest.v2.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.soltevo.ci.sharedclients.ingest.v2.IngestServiceApi;
import com.soltevo.ci.sharedclients.ingest.v2.IngestServiceApiSupplier;
import com.soltevo.ci.sharedclients.ingest.v2.OdataProcessorApi;
import com.soltevo.ci.sharedclients.ingest.v2.OdataProcessorApiSupplier;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiOdataStatusValue;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.soltevo.ci.sharedlibs.jwt.JwtSpec;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Default implementation.
 */
public class OdataProcessorDefault implements OdataProcessorApi {

    /**
     * Error codes set on the thrown RequestException: the first when the deadline passes before
     * the task completes, the second when the service reports the task as ERROR.
     */
    public static final String STATUS_TIMEOUT_ERROR_CODE = "STATUS_TIMEOUT_ERROR";
    public static final String ODATA_TASK_ERROR_CODE = "ODATA_TASK_ERROR";
    private static final Logger logger = LogManager.getLogger();

    /**
     * One fetcher per processor instance, so concurrent processOdata calls share its bulk status
     * requests and its poll period.
     */
    private final StatusFetcher statusFetcher = new StatusFetcher();
    /**
     * Defaults to 30 minutes, measured with System.nanoTime so changes to the wall clock don't
     * shorten or extend it.
     */
    private volatile long odataProcessingTimeoutNs = TimeUnit.MINUTES.toNanos(30);

    @VisibleForTesting
    public static OdataProcessorDefault get() {
        // Throws IllegalStateException if the supplier returns any other implementation, since the
        // test setters exist only on this class.
        OdataProcessorApi odataProcessor = OdataProcessorApiSupplier.get();
        Preconditions.checkState(odataProcessor instanceof OdataProcessorDefault,
                "Unexpected OdataProcessorApi type: %s",
                odataProcessor.getClass().getName());
        return (OdataProcessorDefault) odataProcessor;
    }

    @VisibleForTesting
    public void setOdataProcessingTimeoutMs(long odataProcessingTimeoutMs) {
        this.odataProcessingTimeoutNs = TimeUnit.MILLISECONDS
                .toNanos(odataProcessingTimeoutMs);
    }

    @VisibleForTesting
    public void setPollPeriodMs(long pollPeriodMs) {
        statusFetcher.setPollPeriodMs(pollPeriodMs);
    }

    @Override
    public ApiIdMapResponse processOdata(long originatorId,
            Path odataFile,
            JwtSpec jwtSpec) throws RequestException {
        // Upload and fetch task ID
        IngestServiceApi ingestService = IngestServiceApiSupplier.get();
        String taskId = ingestService.uploadOdata(originatorId, odataFile, jwtSpec).taskId;
        // An empty or null task ID fails fast here rather than polling for a task that can't be
        // tracked.
        Preconditions.checkState(StringUtils.isNotEmpty(taskId), "Undefined task ID");
        logger.debug("Uploaded odata file {} for originator {}: {}",
                odataFile.getFileName(),
                originatorId,
                taskId);
        // Continuously check on task status until it's complete or we timeout.
        return fetchIdMap(taskId, jwtSpec);
    }

    private ApiIdMapResponse fetchIdMap(String taskId, JwtSpec jwtSpec)
            throws RequestException {
        IngestServiceApi ingestService = IngestServiceApiSupplier.get();
        // Reads the volatile field once, so the deadline and the seconds shown in the timeout
        // message come from the same value even if a test changes it mid-run.
        long odataProcessingTimeoutNs = this.odataProcessingTimeoutNs;
        long expirationTimeNs = System.nanoTime() + odataProcessingTimeoutNs;
        try {
            logger.info("Fetching status of task {}...", taskId);
            while (true) {
                long nowNs = System.nanoTime();
                // Throw if we've been waiting too long.
                if (nowNs > expirationTimeNs) {
                    // With the default this reports 1800 seconds; the deadline is checked only
                    // before each fetch, so a run can end roughly one poll period plus request
                    // time past it.
                    String message = String
                            .format("Timed out waiting for status of task %s after %d seconds",
                                    taskId,
                                    TimeUnit.NANOSECONDS.toSeconds(odataProcessingTimeoutNs));
                    logger.error(message);
                    throw RequestException.builder().message(message)
                            .errorCode(STATUS_TIMEOUT_ERROR_CODE).build();
                }
                // Blocks inside StatusFetcher until the next shared poll; null comes back when the
                // bulk request failed or held no value for this task, and either case loops back
                // to the deadline check.
                ApiOdataStatusValue statusValue = statusFetcher.fetchStatus(taskId, jwtSpec);
                if (statusValue == null) {
                    continue;
                }
                // PROCESSING breaks out of the switch only, so the while loop polls again; any
                // unlisted status throws without an error code.
                switch (statusValue.status) {
                    case ERROR:
                        throw RequestException.builder()
                                .message("Failed to process odata task " + taskId + ": "
                                        + statusValue.message)
                                .errorCode(ODATA_TASK_ERROR_CODE).build();
                    case COMPLETED:
                        // The id map is requested in a separate call, only once COMPLETED has been
                        // seen.
                        return ingestService.fetchIdMap(taskId, jwtSpec);
                    case PROCESSING:
                        break;
                    default:
                        throw RequestException.builder()
                                .message("Unexpected odata status: " + statusValue.status)
                                .build();
                }
            }
        } catch (InterruptedException exc) {
            // The interruption comes from lock.wait in StatusFetcher and is kept as the cause.
            throw RequestException.builder()
                    .message("Odata status fetcher interrupted")
                    .cause(exc)
                    .build();
        }
    }

}
