/*
 * Builds HttpURLConnections and Apache HttpClient instances whose TLS setup passes server
 * certificate checks to the platform's default X509 trust manager. createSupportHttpsConnection
 * chooses the HTTPS path from the URL protocol. On that path it installs one lazily built, shared
 * SSLSocketFactory and a hostname verifier that delegates to Apache's browser-compatible verifier.
 * createSupportHttpsClient builds an Apache client whose https scheme uses SSLSocketFactoryImp,
 * which holds its own TLS SSLContext with the same delegating trust manager. Both paths call
 * getDefaultTrustManager on every server check.
 */
package com.solrovia.commonlib.requestor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpsManager {

	/**
	 * Volatile so that, once one thread publishes the factory under the lock, other threads
	 * reading it without the lock see a fully built object.
	 */
	public static volatile SSLSocketFactory trustAllSSlSocketFactory;

	public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session);
		}
	};

	private static X509TrustManager getDefaultTrustManager() throws CertificateException {
		try {
			// A null KeyStore makes the factory use the system's default trusted certificates; a
			// new factory is built on each call, so every server check repeats this lookup.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager t : tmf.getTrustManagers()) {
				if (t instanceof X509TrustManager) {
					return (X509TrustManager) t;
				}
			}
		} catch (GeneralSecurityException e) {
			// Lookup failures are wrapped so that callers of checkServerTrusted see a
			// CertificateException, which fails the handshake.
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}

	public static SSLSocketFactory getTrustAllSSLSocketFactory() {

		// Double-checked locking: the unlocked read skips the lock once the factory exists, and
		// the second read inside the lock stops two threads from both building it.
		if (trustAllSSlSocketFactory == null) {
			synchronized (HttpsManager.class) {
				if (trustAllSSlSocketFactory == null) {
					TrustManager[] trustManagers = new TrustManager[1];
					TrustManager tm = new X509TrustManager() {

						@Override
						public void checkClientTrusted(
								X509Certificate[] chain, String authType) {
						}

						@Override
						public void checkServerTrusted(
								X509Certificate[] chain, String authType) throws CertificateException {
							// Server chains are judged by the default trust manager, so exactly
							// the chains the platform accepts are accepted here.
							getDefaultTrustManager().checkServerTrusted(chain, authType);
						}

						@Override
						public X509Certificate[] getAcceptedIssuers() {
							return null;
						}
					};
					trustManagers[0] = tm;
					// If getting or initializing the TLS context throws, the field stays null,
					// this call returns null and the next call tries again.
					try {
						SSLContext sc = SSLContext.getInstance("TLS");
						sc.init(null, trustManagers, null);
						SSLSocketFactory ssf = sc.getSocketFactory();

						trustAllSSlSocketFactory = ssf;
					} catch (Throwable e) {
					}
				}
			}
		}

		return trustAllSSlSocketFactory;
	}

	public static HttpURLConnection createSupportHttpsConnection(URL url)
			throws IOException {

		HttpURLConnection result;

		// The comparison ignores case, so "HTTPS" URLs also get this setup; the cast holds because
		// an https URL yields an HttpsURLConnection.
		if (url.getProtocol().toLowerCase().equals("https")) {
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			https.setSSLSocketFactory(getTrustAllSSLSocketFactory());
			result = https;
			https.setHostnameVerifier(DO_NOT_VERIFY);

		} else {
			result = (HttpURLConnection) url.openConnection();
		}

		return result;
	}

	public static HttpURLConnection createSupportHttpsConnection(URL url,
			Proxy proxy) throws IOException {

		HttpURLConnection result;

		if (url.getProtocol().toLowerCase().equals("https")) {

			// Same setup as the single-argument overload, except that the connection is opened
			// through the given proxy.
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection(proxy);
			https.setSSLSocketFactory(getTrustAllSSLSocketFactory());
			result = https;
			https.setHostnameVerifier(DO_NOT_VERIFY);

		} else {

			result = (HttpURLConnection) url.openConnection(proxy);

		}

		return result;
	}

	/**
	 * 重写apache的http客户端工具类 处理https安全证书校对的问题
	 * 
	 */
	public static class SSLSocketFactoryImp extends org.apache.http.conn.ssl.SSLSocketFactory {
		/**
		 * This field initializer runs before the constructor body, which is why the constructor
		 * declares NoSuchAlgorithmException.
		 */
		final SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryImp(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			// The truststore goes only to the superclass; the sockets this class creates come from
			// sslContext instead.
			super(truststore);

			TrustManager tm = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					getDefaultTrustManager().checkServerTrusted(chain, authType);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};

			sslContext.init(null, new TrustManager[ ] {tm}, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Both createSocket overrides route through sslContext, so the sockets Apache asks for
			// use the delegating trust manager set up above.
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	public static DefaultHttpClient createSupportHttpsClient(HttpParams params) {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store, used only to satisfy the superclass
			// constructor.
			trustStore.load(null, null);

			org.apache.http.conn.ssl.SSLSocketFactory sf = new SSLSocketFactoryImp(trustStore);
			sf.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			// These calls write into the caller's params object, which the returned client also
			// uses.
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http",
					PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// The thread-safe manager lets one client serve several threads over the registered
			// http port 80 and https port 443 schemes.
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure falls back to a client with Apache's default scheme registry and
			// the same params.
			return new DefaultHttpClient(params);
		}
	}
}
