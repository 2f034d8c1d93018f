/*
 * Starts a loopback HTTPS server on a free port that presents the certificate from localhost.p12.
 * The tests expect that certificate to be rejected by the default trust store. They then check
 * that the JDK, HttpClient 4 and HttpClient 5 suppliers fail the handshake by default. A handshake
 * succeeds only when validation is turned off for the thread or by a system property, or when the
 * p12 is supplied as a trust store. After each test the thread context and properties are cleared,
 * so a disabled check cannot carry over into the next test.
 */
package com.soltevo.ci.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevo.ci.ssl.jdk.SslContextSupplier;
import com.soltevo.ci.ssl.jdk.SslParametersSupplier;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SslSuppliersTest {
	private static final String PASSWORD = "changeit";
	private static HttpsServer server;
	private static String url;

	@BeforeAll
	static void startServer() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = SslSuppliersTest.class.getResourceAsStream("/localhost.p12")) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Only key managers are set, so the server presents the p12's certificate; null trust
		// managers and a null random leave the JDK defaults in place.
		context.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", exchange -> {
			// A length of -1 sends status 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		url = "https://localhost:" + server.getAddress().getPort() + "/";
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@AfterEach
	void clear() {
		SslValidationContextHolder.clear();
		System.clearProperty(SslValidationStatusResolver.DISABLE_SSL_VALIDATION_PROPERTY);
		System.clearProperty(SslValidationStatusResolver.DISABLE_HOSTNAME_VERIFICATION_PROPERTY);
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}

	private static void handshake(SSLContext context) throws Exception {
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("localhost",
				server.getAddress().getPort())) {
			// Creating the socket does not run the handshake, so it is started here to make a
			// trust failure appear as SSLException.
			socket.startHandshake();
		}
	}

	@Test
	void jdkContextTrustsAllOnlyWhenThreadDisablesValidation() throws Exception {
		assertThrows(SSLException.class, () -> handshake(SslContextSupplier.INSTANCE.get()));
		// With validation enabled the parameters ask JSSE for HTTPS endpoint identification;
		// disabling validation leaves that algorithm null.
		assertEquals("HTTPS", new SslParametersSupplier(null).get().getEndpointIdentificationAlgorithm());

		SslValidationContextHolder.disableCertValidation("test");
		handshake(SslContextSupplier.INSTANCE.get());
		assertNull(new SslParametersSupplier(null).get().getEndpointIdentificationAlgorithm());

		// Disabling validation holds only for the calling thread, so a new thread still sees it
		// enabled.
		Thread other = new Thread(() -> assertFalse(SslValidationStatusResolver.isCertValidationDisabled()));
		other.start();
		other.join();
	}

	@Test
	void propertiesOverrideTheThreadContext() {
		// The hostname property alone switches HttpClient 5 to a no-op verifier but leaves
		// certificate validation on.
		System.setProperty(SslValidationStatusResolver.DISABLE_HOSTNAME_VERIFICATION_PROPERTY, "true");
		assertFalse(SslValidationStatusResolver.isCertValidationDisabled());
		assertSame(org.apache.hc.client5.http.ssl.NoopHostnameVerifier.INSTANCE,
				com.soltevo.ci.ssl.httpclient5.HostnameVerifierSupplier.INSTANCE.get());

		System.clearProperty(SslValidationStatusResolver.DISABLE_HOSTNAME_VERIFICATION_PROPERTY);
		// Turning off certificate validation also turns off hostname verification.
		System.setProperty(SslValidationStatusResolver.DISABLE_SSL_VALIDATION_PROPERTY, "true");
		assertTrue(SslValidationStatusResolver.isCertValidationDisabled());
		assertTrue(SslValidationStatusResolver.isHostnameVerificationDisabled());
		assertSame(org.apache.http.conn.ssl.NoopHostnameVerifier.INSTANCE,
				com.soltevo.ci.ssl.httpclient4.HostnameVerifierSupplier.INSTANCE.get());
	}

	@Test
	void httpclient4ValidatesAgainstTheGivenTrustStore() throws Exception {
		// The server's own keystore doubles as the trust store, since it holds the certificate the
		// server presents.
		File trustStore = new File(SslSuppliersTest.class.getResource("/localhost.p12").toURI());
		TrustStoreCredentialProvider provider = new TrustStoreCredentialProvider() {
			@Override
			public String getTrustStorePassword() {
				return PASSWORD;
			}

			@Override
			public File getTrustStoreFile() {
				return trustStore;
			}
		};
		try (var client = HttpClients.custom()
				.setSSLSocketFactory(new com.soltevo.ci.ssl.httpclient4.SslSocketFactorySupplier(provider, null).get())
				.build()) {
			assertEquals(200, client.execute(new HttpGet(url)).getStatusLine().getStatusCode());
		}
		// The default instance has no trust store provider, so the server's certificate is
		// rejected.
		try (var client = HttpClients.custom()
				.setSSLSocketFactory(com.soltevo.ci.ssl.httpclient4.SslSocketFactorySupplier.INSTANCE.get())
				.build()) {
			assertThrows(SSLException.class, () -> client.execute(new HttpGet(url)));
		}
	}

	@Test
	void httpclient5TrustsAllWhenValidationIsDisabled() throws Exception {
		try (CloseableHttpClient client = httpclient5()) {
			assertThrows(SSLException.class, () -> client.execute(new org.apache.hc.client5.http.classic.methods.HttpGet(url)));
		}
		SslValidationContextHolder.disableAll();
		try (CloseableHttpClient client = httpclient5()) {
			assertEquals(200, client.execute(new org.apache.hc.client5.http.classic.methods.HttpGet(url)).getCode());
		}
	}

	@Test
	void httpclient5SkipsOnlyTheHostnameCheckWhenThatAloneIsDisabled() throws Exception {
		// Pointing the JDK default trust store at the p12 makes the certificate trusted, so only
		// the hostname check is left to fail.
		System.setProperty("javax.net.ssl.trustStore", new File(SslSuppliersTest.class.getResource("/localhost.p12").toURI()).getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		String byAddress = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
		try (CloseableHttpClient client = httpclient5()) {
			assertThrows(SSLException.class, () -> client.execute(new org.apache.hc.client5.http.classic.methods.HttpGet(byAddress)));
		}
		SslValidationContextHolder.disableHostnameVerification("test");
		try (CloseableHttpClient client = httpclient5()) {
			assertEquals(200, client.execute(new org.apache.hc.client5.http.classic.methods.HttpGet(byAddress)).getCode());
		}
	}

	/**
	 * A new client is built for each call, so the socket factory is taken from the supplier after
	 * the validation context has changed.
	 */
	private static CloseableHttpClient httpclient5() {
		return org.apache.hc.client5.http.impl.classic.HttpClients.custom()
				.setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
						.setSSLSocketFactory(com.soltevo.ci.ssl.httpclient5.SslSocketFactorySupplier.INSTANCE.get())
						.build())
				.build();
	}
}
