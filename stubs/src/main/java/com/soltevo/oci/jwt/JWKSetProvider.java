/*
 * Stand-in for the platform's JWKSetProvider: gives the JWK set tokens are signed with.
 */
package com.soltevo.oci.jwt;

import com.nimbusds.jose.jwk.JWKSet;

public interface JWKSetProvider {

    JWKSet getJWKSet();
}
