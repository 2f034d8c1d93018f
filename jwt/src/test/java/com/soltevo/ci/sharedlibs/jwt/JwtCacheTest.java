/*
 * Runs JwtCache against a generator that is registered by class before each test and cleared after
 * it. Each token the generator makes holds the tenant, the login, a running call count and the
 * validity window. That lets the tests tell a cached token from a new one and read back the expiry
 * the cache wrote into the spec.
 */
package com.soltevo.ci.sharedlibs.jwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevo.ci.sharedlibs.http.HttpRequestException;
import com.soltevo.ci.sharedlibs.http.RequestError;
import com.soltevo.ci.sharedlibs.http.RequestException;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JwtCacheTest {

    /**
     * All tests share this counter and it is never reset, so the tests only check that tokens
     * differ and never expect an exact count.
     */
    static final AtomicInteger CALLS = new AtomicInteger();
    /**
     * A single shared instance lets assertSame prove that the cache rethrows the generator's own
     * error object.
     */
    static final RequestError REFUSED = RequestError.builder().statusCode(403).errorMessage("refused").build();

    public static class CountingGenerator implements JwtGenerator {
        @Override
        public String generateJwt(JwtSpec jwtSpec) throws RequestException {
            if ("refused".equals(jwtSpec.getLogin())) {
                throw RequestException.builder().requestError(REFUSED).build();
            }
            // For tenant t1, login u1, the third call and a 61000 ms window, the token is
            // t1/u1/3/61000.
            return jwtSpec.getTenantId() + "/" + jwtSpec.getLogin() + "/" + CALLS.incrementAndGet()
                + "/" + (jwtSpec.getExpireAtMs() - jwtSpec.getIssueAtMs());
        }
    }

    @BeforeEach
    void register() {
        JwtGeneratorSupplier.init(CountingGenerator.class);
    }

    @AfterEach
    void clear() {
        JwtGeneratorSupplier.clear();
    }

    private static JwtSpec spec(String tenant, String login) {
        return JwtSpec.create().setTenantId(tenant).setLogin(login);
    }

    @Test
    void cachesPerTenantAndLoginAndRegeneratesAfterInvalidate() throws Exception {
        JwtCache cache = JwtCache.builder().maxClockDriftMs(1000).jwtValidityPeriodMs(60000).build();
        JwtSpec spec = spec("t1", "u1");
        String first = cache.getJwt(spec);
        long firstExpireAtMs = spec.getExpireAtMs();
        // 61000 is jwtValidityPeriodMs 60000 plus maxClockDriftMs 1000, which is the window the
        // cache is expected to set on the spec.
        assertTrue(first.endsWith("/61000"), first);
        // Roles are not part of the cache key: the same tenant and login return the identical
        // string, but another tenant does not.
        assertSame(first, cache.getJwt(spec("t1", "u1").setRoles("admin")));
        assertNotEquals(first, cache.getJwt(spec("t2", "u1")));

        cache.invalidateJwt(spec);
        // Gives the clock time to move, so the new token's expiry is strictly later than the first
        // one.
        Thread.sleep(5);
        assertNotEquals(first, cache.getJwt(spec));
        assertTrue(spec.getExpireAtMs() > firstExpireAtMs);
        assertThrows(IllegalArgumentException.class, () -> cache.getJwt(JwtSpec.create().setLogin("u1")));
    }

    @Test
    void generatorFailuresPassThroughBothForms() {
        JwtCache cache = JwtCache.builder().build();
        RequestException checked = assertThrows(RequestException.class, () -> cache.getJwt(spec("t1", "refused")));
        assertSame(REFUSED, checked.getRequestError());
        HttpRequestException unchecked = assertThrows(HttpRequestException.class,
            () -> cache.getJwtUnchecked(spec("t1", "refused")));
        assertEquals("refused", unchecked.getMessage());

        JwtGeneratorSupplier.clear();
        // The cache asks the supplier for the generator on each miss, not when it is built, so
        // clearing the supplier makes the next miss fail.
        assertThrows(IllegalStateException.class, () -> cache.getJwt(spec("t1", "u1")));
        assertThrows(IllegalArgumentException.class, () -> JwtCache.builder().renewalThresholdPercent(1.5).build());
    }

    @Test
    void specFieldsAreSetOnce() {
        JwtSpec spec = spec("t1", "u1").setIssueAtMs(5);
        spec.setIssueAtMsIfUndefined(9);
        assertEquals(5, spec.getIssueAtMs());
        assertThrows(IllegalStateException.class, () -> spec.setTenantId("t2"));
        assertThrows(IllegalArgumentException.class, () -> JwtSpec.create().setRoles("a", "a"));
    }
}
