/*
 * Sends blocking GET and form POST requests through one lazily created, shared HttpClient and
 * returns the body as a UTF-8 string. Both methods return an empty string on a non-200 status or
 * on any caught exception, so callers cannot tell a failure from an empty body. The client is
 * built on first use with 5-second connect and read timeouts and then reused for every call.
 */
package ht.sview.api;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	private static HttpClient client;

	public static String httpGet(String url) {
		String content = "";
		HttpClient httpClient = getClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(get);
			// Only a 200 response is read; any other status is logged and leaves content empty.
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				HttpEntity httpEntity = httpResponse.getEntity();
				content = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
			else{
				Log.e("LOGIN", "httpClient Error!");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	public static String httpPost(String url, HashMap<String, String> map) {
		String result = "";
		HttpClient httpClient = getClient();
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The map must be non-null; each entry becomes one field of the UTF-8 url-encoded form
		// body.
		Set<String> keySet = map.keySet();

		for (String key : keySet) {
			String value = map.get(key);
			params.add(new BasicNameValuePair(key, value));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if(response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity, HTTP.UTF_8);
			}
			else {
				Log.i("NET LOGIN", "intnet ERROR! StatusCode:" + response.getStatusLine().getStatusCode());
				result = "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static HttpClient getClient() {
		// Built once on first use with 5,000 ms connection and socket timeouts, then kept in the
		// static field and reused by both request methods.
		if (client == null) {
			HttpParams param = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(param, 5000);
			HttpConnectionParams.setSoTimeout(param, 5000);
			client = new DefaultHttpClient(param);
		}
		return client;
	}
}
