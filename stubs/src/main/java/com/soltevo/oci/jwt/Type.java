/*
 * Stand-in for the platform's key type: which of the vault's key sets a provider reads.
 */
package com.soltevo.oci.jwt;

public enum Type {
    WEB
}
