/*
 * Stand-in for the platform's VaultCacheRefreshFrequency: how often a key set is read again. The
 * stand-in keys never change, so nothing is refreshed.
 */
package com.soltevo.oci.jwt;

public class VaultCacheRefreshFrequency {

    public VaultCacheRefreshFrequency(Type type) {
    }
}
