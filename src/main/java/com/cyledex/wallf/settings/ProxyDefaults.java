/*
 * Default proxy values that the ProxySettings constructor copies: no host, port 8080, and a
 * semicolon-separated bypass list.
 */
package com.cyledex.wallf.settings;

/**
 * Default proxy settings
 *
 */
public class ProxyDefaults {
	public static final String DEFAULT_PROXY_HOST = null;
	public static final int DEFAULT_PROXY_PORT = 8080;
	public static final String DEFAULT_PROXY_BYPASS = "192.168.*.*;" + "localhost;" + "127.0.0.1;";
}
