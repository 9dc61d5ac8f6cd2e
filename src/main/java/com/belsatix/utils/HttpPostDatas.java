/*
 * Sends a form-encoded POST and returns the response body as a string, or a short code string when
 * it cannot get one.
 */
package com.belsatix.utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @Name:HttpPostDatas
 * @说明:post提交封装数据
 */
public class HttpPostDatas {
	/**
	 * Blocks the calling thread until the server answers. Returns the UTF-8 body on status 200,
	 * "33" for any other status, "11" on a protocol error and "22" on other I/O errors, so callers
	 * must tell these codes apart from real bodies.
	 */
	public static String getStringPostParams(String URL,List<NameValuePair> params) {
		HttpPost httpPost;
		HttpResponse httpResponse;
		String result = "33";
		httpPost = new HttpPost(URL);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));		//设置参数实例
			httpResponse = client.execute(httpPost);			// 获取response
			if (httpResponse.getStatusLine().getStatusCode() == 200) {			// 成功，状态码==200
				result = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
			}
		} catch (ClientProtocolException e) {
			result = "11";
			e.printStackTrace();
		} catch (IOException e) {
			result = "22";
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();	// 释放连接
		}
		return result;
	}
}
