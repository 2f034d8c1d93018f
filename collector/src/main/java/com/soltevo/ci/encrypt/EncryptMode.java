package com.soltevo.ci.encrypt;

/**
 * How KeyUtils encrypts credentials. The delimiter separates the wrapped key from the ciphertext;
 * neither text can occur in Base64.
 */
public enum EncryptMode {
    LEGACY(":"),
    FIPS("|");

    private final String delimeter;

    EncryptMode(String delimeter) {
        this.delimeter = delimeter;
    }

    public String getDelimeter() {
        return delimeter;
    }
}
