/*
 * Stand-in for the platform's ConcreteJWKSetProvider. The platform reads its keys from a vault,
 * which is not rebuilt here: an RSA key generated once per process stands in for it.
 */
package com.soltevo.oci.jwt;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;

public class ConcreteJWKSetProvider implements JWKSetProvider {

    private static final JWKSet PROCESS_KEYS = generate();

    public ConcreteJWKSetProvider(Type type) {
    }

    @Override
    public JWKSet getJWKSet() {
        return PROCESS_KEYS;
    }

    private static JWKSet generate() {
        try {
            return new JWKSet(new RSAKeyGenerator(2048).keyID("process").generate());
        } catch (JOSEException e) {
            throw new IllegalStateException("Failed to generate the process key", e);
        }
    }
}
