/*
 * Stand-in for the platform's CachedJWKSetProvider: keeps its delegate's set after the first read.
 */
package com.soltevo.oci.jwt;

import com.nimbusds.jose.jwk.JWKSet;

public class CachedJWKSetProvider implements JWKSetProvider {

    private final JWKSetProvider delegate;
    private volatile JWKSet cached;

    public CachedJWKSetProvider(ReadThroughPolicyImpl policy, boolean readThrough, JWKSetProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public JWKSet getJWKSet() {
        JWKSet set = cached;
        if (set == null) {
            set = delegate.getJWKSet();
            cached = set;
        }
        return set;
    }
}
