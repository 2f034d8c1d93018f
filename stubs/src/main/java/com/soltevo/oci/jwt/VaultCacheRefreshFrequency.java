/*
 * Stand-in for the platform's VaultCacheRefreshFrequency: how often a key set is read again. The
 * stand-in keys never change, so nothing is refreshed.
 */
package com.soltevo.oci.jwt;

public class VaultCacheRefreshFrequency {

    private final Type type;

    public VaultCacheRefreshFrequency(Type type) {
        this.type = type;
    }
}
