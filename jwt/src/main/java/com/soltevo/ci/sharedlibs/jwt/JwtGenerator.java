package com.soltevo.ci.sharedlibs.jwt;

import com.soltevo.ci.sharedlibs.http.RequestException;

/**
 * Signs a JWT for a spec. The library's caller registers its implementation through
 * {@link JwtGeneratorSupplier#init(Class)}; the JwtCache loader calls it on every miss.
 */
public interface JwtGenerator {

    String generateJwt(JwtSpec jwtSpec) throws RequestException;
}
