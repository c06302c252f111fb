/*
 * Extends the Apache DefaultHttpClient with a lazily created, thread-safe connection pool that
 * serves plain HTTP on port 80 and HTTPS on 443. HTTPS sockets come from a TLS context initialized
 * with the platform's default key and trust managers, wrapped so that the Apache SSLSocketFactory
 * API can use it. shutdown releases the pool and clears it, so the next
 * createClientConnectionManager call builds a fresh one.
 */
package com.cyledex.wallf.net;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * DefaultHttpClient with own Context
 */
public class ConnectionHttpClient extends DefaultHttpClient {

    private Context context;

    private ThreadSafeClientConnManager connectionManager;

    public ConnectionHttpClient(Context context) {
        super();
        // Keeps the application context rather than the one passed in, so the client does not hold
        // an Activity alive.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * DefaultHttpClient calls this when it first needs a manager; the null check reuses one
     * manager per instance until shutdown clears it.
     */
    protected ClientConnectionManager createClientConnectionManager() {
        if (connectionManager == null) {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", createSslSocketFactory(),
                    443));

            HttpParams params = new BasicHttpParams();
            // ConnManagerPNames.TIMEOUT is the wait in milliseconds for a free pooled connection,
            // so a request gives up after 15 seconds without one.
            params.setLongParameter(ConnManagerPNames.TIMEOUT, 15000);

            connectionManager = new ThreadSafeClientConnManager(params, registry);
        }
        return connectionManager;
    }

    private SSLSocketFactory createSslSocketFactory() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with null gives an empty key store; the SSLSocketFactory superclass requires
            // one, while the actual sockets come from the TLS context.
            trustStore.load(null, null);
            SSLSocketFactory sslSocketFactory = new TlsSocketFactory(trustStore);
            sslSocketFactory
                    .setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return sslSocketFactory;
        } catch (Exception e) {
            e.printStackTrace();
            // If building the TLS factory throws, HTTPS uses the library's default socket factory
            // instead.
            return SSLSocketFactory.getSocketFactory();
        }
    }

    public void shutdown() {
        if (connectionManager != null) {
            connectionManager.shutdown();
            connectionManager = null;
        }
    }

    public static class TlsSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        /**
         * Both createSocket overrides skip the superclass and take sockets from this TLS context,
         * so the trust store passed in only satisfies the constructor.
         */
        public TlsSocketFactory(KeyStore trustStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(trustStore);
            // platform default key and trust managers
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // This is the layered variant, used to start TLS over an already-connected socket such
            // as a proxy tunnel.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
