/*
 * Sends one synchronous form POST with a new client on each call, blocking the caller until the
 * reply is read or an error occurs.
 */
package com.example.buaahelper.Tools;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 以UTF-8表单POST到url，状态码200时返回应答内容，否则返回""
 */
public class MyPost {
	public static String postTo(String url, List<BasicNameValuePair> params) {
		String strResult = "";
		HttpPost httprequest = new HttpPost(url);
		try {
			httprequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httprequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			// Any failure, from encoding to the network, is only printed, and the empty string is
			// returned just as for a non-200 status.
			e.printStackTrace();
		}
		return strResult;
	}
}
