/*
 * Stand-in for the platform's ReadThroughPolicyImpl: the cache policy of a CachedJWKSetProvider.
 */
package com.soltevo.oci.jwt;

public class ReadThroughPolicyImpl {

    private final VaultCacheRefreshFrequency refreshFrequency;

    public ReadThroughPolicyImpl(VaultCacheRefreshFrequency refreshFrequency) {
        this.refreshFrequency = refreshFrequency;
    }
}
