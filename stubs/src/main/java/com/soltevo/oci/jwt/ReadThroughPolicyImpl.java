/*
 * Stand-in for the platform's ReadThroughPolicyImpl: the cache policy of a CachedJWKSetProvider.
 */
package com.soltevo.oci.jwt;

public class ReadThroughPolicyImpl {

    public ReadThroughPolicyImpl(VaultCacheRefreshFrequency refreshFrequency) {
    }
}
