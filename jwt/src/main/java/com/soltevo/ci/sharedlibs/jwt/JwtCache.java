/*
 * Caches generated JWT strings per tenant and login in a Guava LoadingCache, building a token
 * through the generator from JwtGeneratorSupplier on a miss. getJwt checks the spec, wraps it in a
 * Key and asks the cache, and the Loader writes issue and expiry times into the caller's spec
 * before generating. Entries expire after a fraction of the token lifetime, so a token is replaced
 * while it still has time left. invalidateJwt drops one entry so the next getJwt builds a new
 * token.
 */
package com.soltevo.ci.sharedlibs.jwt;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Throwables.throwIfInstanceOf;
import static com.google.common.base.Throwables.throwIfUnchecked;

import com.google.common.base.MoreObjects;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.soltevo.ci.sharedlibs.http.HttpRequestException;
import com.soltevo.ci.sharedlibs.http.RequestException;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class JwtCache {

    private static final long DEFAULT_MAX_CLOCK_DRIFT_MS = TimeUnit.SECONDS.toMillis(30);
    private static final long DEFAULT_JWT_VALIDITY_PERIOD_MS = TimeUnit.MINUTES.toMillis(10);
    private static final int DEFAULT_MAX_CACHE_SIZE = 1000;
    /**
     * Fraction of the validity period after which a cached token is dropped: with the defaults
     * 600000 ms times 0.8 gives 480000 ms, leaving 120000 ms of token life at replacement.
     */
    private static final double DEFAULT_RENEWAL_THRESHOLD_PERCENT = 0.8;
    private static final int DEFAULT_CONCURRENCY_LEVEL = 0;

    private final LoadingCache<Key,String> keyToJwt;
    private final long maxClockDriftMs;
    private final long jwtValidityPeriodMs;

    private JwtCache(int maxCacheSize,
                    long maxClockDriftMs,
                    long jwtValidityPeriodMs,
                    double renewalThresholdPercent,
                    int concurrencyLevel) {

        // Drift may be zero, the validity period must be positive and the threshold lies in (0,
        // 1]; maxCacheSize is left to CacheBuilder, which rejects a negative size.
        checkArgument(maxClockDriftMs >= 0L, "Invalid maximum clock drift: %s", maxClockDriftMs);
        checkArgument(jwtValidityPeriodMs > 0L, "Invalid JWT validity period: %s", jwtValidityPeriodMs);
        checkArgument(renewalThresholdPercent > 0.0 && renewalThresholdPercent <= 1.0, "Invalid renewal threshold: %s", renewalThresholdPercent);

        this.maxClockDriftMs = maxClockDriftMs;
        this.jwtValidityPeriodMs = jwtValidityPeriodMs;

        // Floored at 1 ms because rounding can reach zero, as with 10 ms at threshold 0.01 giving
        // round(0.1) = 0.
        final long expireAfterMs = Math.max(1L, Math.round(jwtValidityPeriodMs * renewalThresholdPercent));
        CacheBuilder<Object,Object> builder = CacheBuilder.newBuilder()
            .maximumSize(maxCacheSize)
            .expireAfterWrite(expireAfterMs, TimeUnit.MILLISECONDS);
        // Zero or a negative value keeps Guava's own default concurrency level.
        if (concurrencyLevel > 0) {
            builder.concurrencyLevel(concurrencyLevel);
        }
        this.keyToJwt = builder.build(new Loader(maxClockDriftMs, jwtValidityPeriodMs));
    }

    /**
     * A null or empty tenant ID or login fails here with IllegalArgumentException before any
     * lookup.
     */
    public String getJwt(JwtSpec jwtSpec) throws RequestException {

        checkArgument(StringUtils.isNotEmpty(jwtSpec.getTenantId()), "Empty tenant ID");
        checkArgument(StringUtils.isNotEmpty(jwtSpec.getLogin()), "Empty login");

        try {
            // On a miss Loader.load runs on this thread, and other callers asking for the same key
            // wait for that load.
            return checkNotNull(keyToJwt.get(createKey(jwtSpec)));

        } catch (UncheckedExecutionException e) {

            // Guava wraps runtime exceptions and errors from the loader in this type; the cause is
            // rethrown if unchecked, else the wrapper itself.
            throwIfUnchecked(e.getCause());
            //noinspection ThrowableNotThrown
            throw e;

        } catch (ExecutionException e) {

            // Checked exceptions from the loader land here; a RequestException passes through
            // unchanged, and any other is wrapped in a new RequestException.
            throwIfInstanceOf(e.getCause(), RequestException.class);
            throw RequestException.builder()
                .message("Failed to generate JWT: " + e.getMessage())
                .cause(e)
                .build();
        }
    }

    /**
     * Same lookup as getJwt, with a RequestException turned into an HttpRequestException.
     */
    public String getJwtUnchecked(JwtSpec jwtSpec) throws HttpRequestException {
        try {
            return getJwt(jwtSpec);
        } catch (RequestException e) {
            throw e.toHttpRequestException();
        }
    }

    /**
     * The next getJwt for this tenant and login loads a fresh token; a null tenant ID or login
     * throws NullPointerException from the Key constructor.
     */
    public void invalidateJwt(JwtSpec jwtSpec) {
        keyToJwt.invalidate(createKey(jwtSpec));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entryCount", keyToJwt.asMap().size())
            .add("maxClockDriftMs", maxClockDriftMs)
            .add("jwtValidityPeriodMs", jwtValidityPeriodMs)
            .toString();
    }

    ///////////////////////////////////////////////////////////////

    public static class Builder {

        /**
         * Defaults hold for any setter not called, and values are checked only when build()
         * reaches the constructor.
         */
        private int maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
        private long maxClockDriftMs = DEFAULT_MAX_CLOCK_DRIFT_MS;
        private long jwtValidityPeriodMs = DEFAULT_JWT_VALIDITY_PERIOD_MS;
        private double renewalThresholdPercent = DEFAULT_RENEWAL_THRESHOLD_PERCENT;
        private int concurrencyLevel = DEFAULT_CONCURRENCY_LEVEL;

        public Builder maxCacheSize(int maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder maxClockDriftMs(long maxClockDriftMs) {
            this.maxClockDriftMs = maxClockDriftMs;
            return this;
        }

        public Builder jwtValidityPeriodMs(long jwtValidityPeriodMs) {
            this.jwtValidityPeriodMs = jwtValidityPeriodMs;
            return this;
        }

        public Builder renewalThresholdPercent(double renewalThresholdPercent) {
            this.renewalThresholdPercent = renewalThresholdPercent;
            return this;
        }

        public Builder concurrencyLevel(int concurrencyLevel) {
            this.concurrencyLevel = concurrencyLevel;
            return this;
        }

        public JwtCache build() {
            return new JwtCache(
                this.maxCacheSize,
                this.maxClockDriftMs,
                this.jwtValidityPeriodMs,
                this.renewalThresholdPercent,
                this.concurrencyLevel);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    ///////////////////////////////////////////////////////////////

    private static Key createKey(JwtSpec jwtSpec) {
        return new Key(jwtSpec);
    }

    /**
     * Carries the full spec for the loader but compares only tenant ID and login, so specs
     * differing in roles, claims or times share one entry and one token.
     */
    private static class Key {

        private final JwtSpec jwtSpec;
        private final String tenantId;
        private final String login;

        Key(JwtSpec jwtSpec) {
            this.jwtSpec = checkNotNull(jwtSpec);
            this.tenantId = checkNotNull(jwtSpec.getTenantId());
            this.login = checkNotNull(jwtSpec.getLogin());
        }

        public JwtSpec getJwtSpec() {
            return jwtSpec;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Key &&
                tenantId.equals(((Key) obj).tenantId) &&
                login.equals(((Key) obj).login);
        }

        @Override
        public int hashCode() {
            return Objects.hash(tenantId, login);
        }
    }

    ///////////////////////////////////////////////////////////////

    private static class Loader extends CacheLoader<Key, String> {

        private final long maxClockDriftMs;
        private final long jwtValidityPeriodMs;

        Loader(long maxClockDriftMs, long jwtValidityPeriodMs) {
            this.maxClockDriftMs = maxClockDriftMs;
            this.jwtValidityPeriodMs = jwtValidityPeriodMs;
        }

        /**
         * Receives the key from getJwt, so the times are written into that caller's JwtSpec;
         * generator exceptions propagate to getJwt's handlers.
         */
        @Override
        public String load(@NotNull Key key) throws Exception {
            final JwtSpec jwtSpec = key.getJwtSpec();
            final long nowMs = System.currentTimeMillis();
            // backdate the issue time to tolerate clock drift between hosts
            jwtSpec.setIssueAtMsIfUndefined(nowMs - maxClockDriftMs);
            // Expiry counts from now, not from the backdated issue time, so with defaults a first
            // token spans 630000 ms. A spec loaded before keeps its issue time and gets a new expiry.
            jwtSpec.renewExpireAtMs(nowMs + jwtValidityPeriodMs);
            // The generator is looked up on each load, so the one registered at that moment is
            // used.
            return JwtGeneratorSupplier.get().generateJwt(jwtSpec);
        }
    }
}
