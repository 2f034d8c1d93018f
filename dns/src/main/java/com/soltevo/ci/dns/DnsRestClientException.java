/*
 * Checked exception that carries a message and, optionally, wraps the exception that caused it.
 */
package com.soltevo.ci.dns;

public class DnsRestClientException extends Exception{
		public DnsRestClientException(String message) {
			super(message);
		}

		public DnsRestClientException(String message, Exception ex) {
			super(message, ex);
		}
	}
