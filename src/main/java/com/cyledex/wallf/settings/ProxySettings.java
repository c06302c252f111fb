package com.cyledex.wallf.settings;

/**
 * Proxy Information.
 *
 */
public class ProxySettings {
	/**
	 * Defaults are: proxy disabled, null host, port 8080, the default bypass list and cache off.
	 * verbose is not set, so it starts false.
	 */
	private boolean proxyEnabled;
	private String proxyHost;
	private int proxyPort;
	private String proxyBypass;

	private boolean verbose;
	private boolean cacheEnabled;

	public ProxySettings() {
		proxyEnabled = false;
		proxyHost = ProxyDefaults.DEFAULT_PROXY_HOST;
		proxyPort = ProxyDefaults.DEFAULT_PROXY_PORT;
		proxyBypass = ProxyDefaults.DEFAULT_PROXY_BYPASS;

		cacheEnabled = false;
	}

	/**
	 * Is Log Message verbose.
	 *
	 * @return print verbose log
	 */
	public boolean isVerbose() {
		// Read by WallFManager.configureLogging during initialize(). Changing it afterwards does
		// not reconfigure the logging already set up.
		return verbose;
	}

	/**
	 * Set verbose log output
	 *
	 * @param verbose
	 *            true is output verbose log
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * Is proxy enable.
	 *
	 * @return a boolean value of proxy enable
	 */
	public boolean isProxyEnabled() {
		return proxyEnabled;
	}

	/**
	 * Set proxy enable.
	 *
	 * @param proxyEnabled
	 *            a boolean of proxy enabled
	 */
	public void setProxyEnabled(boolean proxyEnabled) {
		this.proxyEnabled = proxyEnabled;
	}

	/**
	 * Get proxy host.
	 *
	 * @return the String value of proxy host
	 */
	public String getProxyHost() {
		// Null unless set, because the default host is null.
		return proxyHost;
	}

	/**
	 * Set proxy host
	 *
	 * @param proxyHost
	 *            The String value of proxy host
	 */
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	/**
	 * Get proxy port.
	 *
	 * @return the int value of proxy port
	 */
	public int getProxyPort() {
		return proxyPort;
	}

	/**
	 * Set proxy port.
	 *
	 * @param proxyPort
	 *            int value of proxy port.
	 */
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * Get proxy bypass address.
	 *
	 * @return String value of proxy bypass address
	 */
	public String getProxyBypass() {
		return proxyBypass;
	}

	/**
	 * Set proxy bypass address.
	 *
	 * @param proxyBypass
	 *            proxy bypass address.
	 */
	public void setProxyBypass(String proxyBypass) {
		this.proxyBypass = proxyBypass;
	}

	/**
	 * Is cache enable.
	 *
	 * @return a boolean of cache enable
	 */
	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * Set cache enable.
	 *
	 * @param cacheEnabled
	 *            a boolean of cache enable
	 */
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}
}
