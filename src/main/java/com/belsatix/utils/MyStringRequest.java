/*
 * Volley string request that decodes the body as UTF-8 whatever charset the response headers
 * declare, and still passes the response's cache headers on.
 */
package com.belsatix.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * @Name:MyStringRequest
 * @说明: 不管响应头声明什么编码，都按UTF-8读取返回内容，避免中文乱码
 */
public class MyStringRequest extends StringRequest {

	public MyStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Ignores the header charset that the base StringRequest would use; Java requires
			// every platform to support UTF-8.
			parsed = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
