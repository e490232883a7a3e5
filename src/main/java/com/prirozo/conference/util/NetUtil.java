package com.prirozo.conference.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP to the conference site: the body of a GET, or of a form POST whose fields come as
 * "name=value" strings.
 */
public class NetUtil {

	private static final String CHARSET = "UTF-8";

	public static String doGet(String url) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			return EntityUtils.toString(response.getEntity(), CHARSET);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public static String doPost(String url, String[] params) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (String param : params) {
			int eq = param.indexOf('=');
			if (eq < 0) {
				pairs.add(new BasicNameValuePair(param, ""));
			} else {
				pairs.add(new BasicNameValuePair(param.substring(0, eq), param.substring(eq + 1)));
			}
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			return EntityUtils.toString(response.getEntity(), CHARSET);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
