/*
 * Stand-in for the platform's JWTProcessor: signs a compact JWT with an RSA key of its provider's
 * set, through nimbus-jose-jwt.
 */
package com.soltevo.oci.jwt;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.util.Arrays;

public class JWTProcessor {

    public static final String TENANT_ID_CLAIM = "tenantId";
    public static final String ROLES_CLAIM = "roles";

    private final JWKSetProvider provider;

    private JWTProcessor(JWKSetProvider provider) {
        this.provider = provider;
    }

    public String toJWT(JWTAuthData authData) throws NoAlgorithmFoundException, JOSEException {
        RSAKey key = null;
        for (JWK jwk : provider.getJWKSet().getKeys()) {
            if (jwk instanceof RSAKey && jwk.isPrivate()) {
                key = (RSAKey) jwk;
                break;
            }
        }
        if (key == null) {
            throw new NoAlgorithmFoundException("No private RSA key to sign with");
        }
        JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder();
        authData.getClaims().forEach(claims::claim);
        claims.subject(authData.getUser())
                .claim(TENANT_ID_CLAIM, authData.getTenantId())
                .claim(ROLES_CLAIM, authData.getRoles() == null ? null : Arrays.asList(authData.getRoles()))
                .expirationTime(authData.getExpiresAt());
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.getKeyID()).build(),
                claims.build());
        jwt.sign(new RSASSASigner(key));
        return jwt.serialize();
    }

    public static class Builder {

        private JWKSetProvider provider;

        public Builder setProvider(JWKSetProvider provider) {
            this.provider = provider;
            return this;
        }

        public JWTProcessor build() {
            return new JWTProcessor(provider);
        }
    }
}
