package com.soltevo.ci.ssl;

import java.io.File;

/**
 * Allows suppliers to determine which certificates are valid.
 * 
 * <p>
 * Note that the trust store container is true to its name when determining if the SSL certificate is trusted, and
 * should thus generally only contain public certificates.
 * </p>
 */
public interface TrustStoreCredentialProvider {

	/**
	 * Gets the password for the trust store.
	 * 
	 * @return the password for the trust store.
	 */
	String getTrustStorePassword();

	/**
	 * Gets the trust store file.
	 * 
	 * @return the file containing trusted certificates.
	 */
	File getTrustStoreFile();
}
