/*
 * Adapts Apache HttpClient's SSLSocketFactory so its sockets come from a chosen SSLContext, built
 * either from a trust store or passed in directly. Both createSocket overrides delegate to that
 * context's socket factory, and the layered one also runs the inherited hostname verifier before
 * returning the socket.
 */
package com.dorrovo.batterycharger.customssl;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {

    /**
     * Initialized before either constructor body runs; the SSLContext constructor then replaces it
     * with the given context.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        TrustManager[] tms = tmf.getTrustManagers();
        // Null key managers mean no client certificate is offered, and a null SecureRandom makes
        // the platform pick its default.
        sslContext.init(null, tms, null);
    }

    public CustomSSLSocketFactory(SSLContext context) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException,
            UnrecoverableKeyException {
        // The cast selects the KeyStore overload of the parent constructor.
        super((KeyStore) null);
        sslContext = context;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // verify throws an IOException when the certificate does not match host, so a mismatched
        // socket is never returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
