/*
 * Stand-in for the platform's NoAlgorithmFoundException: the key set holds no key to sign with.
 */
package com.soltevo.oci.jwt;

public class NoAlgorithmFoundException extends Exception {

    public NoAlgorithmFoundException(String message) {
        super(message);
    }
}
