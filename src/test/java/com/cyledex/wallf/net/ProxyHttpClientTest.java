/*
 * Checks that the client HttpClientFactory builds sends each request either straight to its host
 * or through the configured proxy, and where it finds a proxy when the settings give none. Both
 * tests put settings on the shared WallFManager instance before creating a client. Two loopback
 * servers stand in for the origin and the proxy, and each answer names the server that saw the
 * request.
 */
package com.cyledex.wallf.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyledex.wallf.WallFManager;
import com.cyledex.wallf.settings.ProxySettings;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyHttpClientTest {

    /** A server on this machine that answers with its name and the request line's URI. */
    private static HttpServer serve(final String name) throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress(),
        // so the two servers never ask for the same port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A direct request carries only the path, so the origin answers "origin /a". A proxied
            // request carries the absolute URI, so the proxy's answer holds the full URL.
            byte[] body = (name + " " + exchange.getRequestURI()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void sendsBypassedHostsDirectAndOthersThroughProxy() throws Exception {
        HttpServer origin = serve("origin");
        HttpServer proxy = serve("proxy");
        try {
            // The default bypass list (192.168.*.*;localhost;127.0.0.1;) stays in force.
            ProxySettings settings = new ProxySettings();
            settings.setProxyEnabled(true);
            settings.setProxyHost("127.0.0.1");
            settings.setProxyPort(proxy.getAddress().getPort());
            WallFManager.getInstance().setSettings(settings);
            ProxyHttpClient client = HttpClientFactory.create(RuntimeEnvironment.getApplication());

            String direct = "http://127.0.0.1:" + origin.getAddress().getPort() + "/a";
            assertEquals("origin /a", EntityUtils.toString(client.execute(new HttpGet(direct)).getEntity()));
            // This host matches no bypass entry, so the request goes to the proxy, which answers
            // by itself; the host name is never looked up.
            assertEquals("proxy http://media.example.test/b",
                    EntityUtils.toString(client.execute(new HttpGet("http://media.example.test/b")).getEntity()));

            // '*' stands for exactly one label.
            assertFalse(client.isProxied("192.168.4.20"));
            // This name has six labels where the pattern has four, so it is not bypassed.
            assertTrue(client.isProxied("192.168.4.20.example.test"));
            client.close();
        } finally {
            origin.stop(0);
            proxy.stop(0);
        }
    }

    @Test
    public void aSystemProxyHostWithoutPortUsesPort80() throws Exception {
        // Default settings replace whatever an earlier test left on the shared manager.
        WallFManager.getInstance().setSettings(new ProxySettings());
        String oldHost = System.getProperty("http.proxyHost");
        // clearProperty removes the port and returns its old value in one step, so only the host
        // is set during the test.
        String oldPort = System.clearProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        try {
            ProxyHttpClient client = HttpClientFactory.create(RuntimeEnvironment.getApplication());
            assertEquals(new HttpHost("127.0.0.1", 80, "http"),
                    client.resolveProxyHost("media.example.test", RuntimeEnvironment.getApplication()));
            assertEquals(new InetSocketAddress("127.0.0.1", 80),
                    client.resolveProxy(new URL("http://media.example.test/b"), RuntimeEnvironment.getApplication()).address());
            client.close();
        } finally {
            // Puts both system properties back as they were, removing the host if it had been
            // unset, because system properties are shared by every test in the JVM.
            if (oldHost == null) {
                System.clearProperty("http.proxyHost");
            } else {
                System.setProperty("http.proxyHost", oldHost);
            }
            if (oldPort != null) {
                System.setProperty("http.proxyPort", oldPort);
            }
        }
    }
}
