/*
 * Wraps a new pooling HTTP client in ProxyHttpClient, so every request gets proxy routing.
 */
package com.cyledex.wallf.net;

import android.content.Context;

public class HttpClientFactory {
	public static final String USER_AGENT = "WallF Android Client";

	public static ProxyHttpClient create(Context context) {
		ConnectionHttpClient client = new ConnectionHttpClient(context);
		return new ProxyHttpClient(client, context);
	}
}
