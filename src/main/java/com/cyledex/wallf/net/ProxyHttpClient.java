/*
 * Wraps another HttpClient and, before each request, picks an HTTP proxy for the target host,
 * stores it in the request's parameters, and then hands the request to the wrapped client. The
 * proxy comes from the app's ProxySettings when they are enabled with a non-empty host. Otherwise
 * it comes from the http.proxyHost system properties, then the android.net.Proxy defaults, then
 * the global HTTP_PROXY secure setting, in that order. A host matching a bypass pattern from
 * ProxySettings gets no proxy. resolveProxy makes the same choice for java.net connections and
 * returns NO_PROXY where the request path returns null.
 */
package com.cyledex.wallf.net;

import android.content.Context;
import android.net.Proxy;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import com.cyledex.wallf.WallFManager;
import com.cyledex.wallf.settings.ProxySettings;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class ProxyHttpClient implements HttpClient {

    private HttpClient delegate;

    private Context context;

    /**
     * Compiled from the bypass setting on first use and then reused, so later changes to that
     * setting do not reach this instance.
     */
    private Pattern[] bypassPatterns;

    private static final String TAG = "HttpClientProxy";

    /**
     * The Android context is used only to read the secure HTTP_PROXY setting.
     */
    public ProxyHttpClient(HttpClient client, Context context) {
        this.delegate = client;
        this.context = context;
    }

    /**
     * Parameters on the request are layered over the client's own, so the proxy applies to this
     * request only. When no proxy is found, the parameter is left as it was.
     */
    protected void applyProxy(HttpUriRequest request, Context context) {
        HttpHost proxy = resolveProxyHost(request.getURI().getHost(), context);
        if (proxy != null) {
            HttpParams params = request.getParams();
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }

    /**
     * Variant for host and request pairs; it uses the explicit target host, because an HttpRequest
     * here carries no absolute URI.
     */
    public void applyProxy(HttpHost host, HttpRequest request, Context context) {
        HttpHost proxy = resolveProxyHost(host.getHostName(), context);
        if (proxy != null) {
            HttpParams params = request.getParams();
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }

    /**
     * Returns null when no proxy applies. When the app proxy is enabled with a host, a bypassed
     * host gets null without any other source being checked; the system sources are tried only
     * when the app proxy is off or has an empty host.
     */
    protected HttpHost resolveProxyHost(String host, Context context) {
        ProxySettings settings = WallFManager.getInstance().getProxySettings();
        if (settings.isProxyEnabled() && settings.getProxyHost().length() > 0) {
            if (isProxied(host)) {
                return new HttpHost(settings.getProxyHost(),
                        settings.getProxyPort(), "http");
            }
        } else {
            if (isProxied(host)) {
                String sHost = null;
                int port = 0;
                if (System.getProperty("http.proxyHost") != null
                        && System.getProperty("http.proxyHost").length() > 0) {
                    sHost = System.getProperty("http.proxyHost");
                    // The port defaults to 80 when http.proxyPort is unset; a non-numeric value
                    // throws NumberFormatException to the caller.
                    port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
                } else if (Proxy.getDefaultHost() != null
                        && Proxy.getDefaultHost().length() > 0) {
                    sHost = Proxy.getDefaultHost();
                    port = Proxy.getDefaultPort();
                } else {
                    String proxyString = Secure.getString(
                            context.getContentResolver(),
                            Secure.HTTP_PROXY);
                    if (!TextUtils.isEmpty(proxyString)) {
                        // The setting has the form host:port, e.g. "gw:3128" gives host gw and
                        // port 3128; a missing or unparseable port leaves 80.
                        String[] tokens = proxyString.split(":");
                        sHost = tokens[0];
                        port = 80;
                        if (tokens.length > 1) {
                            try {
                                port = Integer.parseInt(tokens[1]);
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
                if (sHost != null && sHost.length() > 0) {
                    return new HttpHost(sHost, port, "http");
                }
            }
        }
        return null;
    }

    /**
     * Returns false when the host fully matches any bypass pattern, and true otherwise.
     */
    protected boolean isProxied(String host) {
        if (bypassPatterns == null) {
            String config = WallFManager.getInstance().getProxySettings().getProxyBypass();
            // Entries are separated by semicolons and are not trimmed. Each entry becomes a regex:
            // dots are escaped and each * matches one label without dots, e.g. "*.example.com"
            // matches "a.example.com" but not "a.b.example.com" or "example.com".
            String[] bypass = config.split(";");
            bypassPatterns = new Pattern[bypass.length];

            for (int i = 0; i < bypass.length; i++) {
                String expression = bypass[i].replaceAll("\\.", "\\\\.");
                expression = expression.replaceAll("\\*", "([^.]+)");
                bypassPatterns[i] = Pattern.compile(expression);
            }

        }

        for (int i = 0; i < bypassPatterns.length; i++) {
            if (bypassPatterns[i] != null && bypassPatterns[i].matcher(host).matches()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same decision as resolveProxyHost, except that the secure setting is checked only for null;
     * an empty setting then gives an empty host, which the length check turns into NO_PROXY.
     */
    public java.net.Proxy resolveProxy(URL url, Context context) {
        ProxySettings settings = WallFManager.getInstance().getProxySettings();
        if (settings.isProxyEnabled() && settings.getProxyHost().length() > 0) {
            if (isProxied(url.getHost())) {
                return new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new InetSocketAddress(settings.getProxyHost(),
                                settings.getProxyPort()));
            }
        } else {
            if (isProxied(url.getHost())) {
                String sHost = null;
                int port = 0;
                if (System.getProperty("http.proxyHost") != null
                        && System.getProperty("http.proxyHost").length() > 0) {
                    sHost = System.getProperty("http.proxyHost");
                    port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
                } else if (Proxy.getDefaultHost() != null
                        && Proxy.getDefaultHost().length() > 0) {
                    sHost = Proxy.getDefaultHost();
                    port = Proxy.getDefaultPort();
                } else {
                    String proxyString = Secure.getString(
                            context.getContentResolver(),
                            Secure.HTTP_PROXY);
                    if (proxyString != null) {
                        String[] tokens = proxyString.split(":");
                        sHost = tokens[0];
                        port = 80;
                        if (tokens.length > 1) {
                            try {
                                port = Integer.parseInt(tokens[1]);
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
                if (sHost != null && sHost.length() > 0) {
                    return new java.net.Proxy(java.net.Proxy.Type.HTTP,
                            new InetSocketAddress(sHost, port));
                }
            }
        }
        // NO_PROXY means a direct connection.
        return java.net.Proxy.NO_PROXY;
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException,
            ClientProtocolException {
        // The proxy parameter is set on the caller's request object before it is delegated.
        applyProxy(request, context);
        return delegate.execute(request);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        // this.context is the Android context; the HttpContext argument shadows the field name and
        // is passed through unchanged.
        applyProxy(request, this.context);
        return delegate.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpHost host, HttpRequest request)
            throws IOException, ClientProtocolException {
        applyProxy(host, request, this.context);
        return delegate.execute(host, request);
    }

    // ===========================================
    // =========== delegate these methods ========
    // ===========================================

    @Override
    public <T> T execute(HttpUriRequest request,
                         ResponseHandler<? extends T> handler) throws IOException,
            ClientProtocolException {
        applyProxy(request, context);
        return delegate.execute(request, handler);
    }

    @Override
    public HttpResponse execute(HttpHost host, HttpRequest request,
                                HttpContext context) throws IOException,
            ClientProtocolException {
        applyProxy(host, request, this.context);
        return delegate.execute(host, request, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request,
                         ResponseHandler<? extends T> handler, HttpContext context)
            throws IOException, ClientProtocolException {
        applyProxy(request, this.context);
        return delegate.execute(request, handler, context);
    }

    @Override
    public <T> T execute(HttpHost host, HttpRequest request,
                         ResponseHandler<? extends T> handler) throws IOException,
            ClientProtocolException {
        applyProxy(host, request, context);
        return delegate.execute(host, request, handler);
    }

    @Override
    public <T> T execute(HttpHost host, HttpRequest request,
                         ResponseHandler<? extends T> handler, HttpContext context)
            throws IOException, ClientProtocolException {
        applyProxy(host, request, this.context);
        return delegate.execute(host, request, handler, context);
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        // The connection manager and parameters come straight from the wrapped client, so proxy
        // values set per request do not show up here.
        return delegate.getConnectionManager();
    }

    @Override
    public HttpParams getParams() {
        return delegate.getParams();
    }

    /**
     * close is looked up by reflection, because HttpClient declares no close method; getMethod
     * finds only public methods, and a delegate without one is skipped with nothing logged.
     */
    public void close() {
        try {
            Method m = delegate.getClass().getMethod("close");
            if (m != null) {
                m.invoke(delegate);
            }
        } catch (NoSuchMethodException nsme) {
            Logger.getLogger(TAG);
        } catch (IllegalArgumentException iae) {
            logger().warn(iae.toString(), iae);
        } catch (IllegalAccessException iae) {
            logger().warn(iae.toString(), iae);
        } catch (InvocationTargetException ite) {
            logger().warn(ite.toString(), ite);
        }
    }

    private static Logger logger() {
        return Logger.getLogger(TAG);
    }

}
