/*
 * Stand-in for the platform's JWTUtils: signs like JWTProcessor over the process key, unchecked.
 */
package com.soltevo.oci.jwt;

import com.nimbusds.jose.JOSEException;

public class JWTUtils {

    private static final JWTProcessor PROCESSOR =
            new JWTProcessor.Builder().setProvider(new ConcreteJWKSetProvider(Type.WEB)).build();

    private JWTUtils() {
    }

    public static String toJWT(JWTAuthData authData) {
        try {
            return PROCESSOR.toJWT(authData);
        } catch (NoAlgorithmFoundException | JOSEException e) {
            throw new IllegalStateException("Failed to sign JWT", e);
        }
    }
}
