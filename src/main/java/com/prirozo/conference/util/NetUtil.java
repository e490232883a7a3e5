package com.prirozo.conference.util;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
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
			HttpResponse response = client.execute(new HttpGet(escape(url)));
			return EntityUtils.toString(response.getEntity(), CHARSET);
		} finally {
			// Each call uses a new client, and shutting down its connection manager in finally
			// frees the connection even when reading the body throws.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * The callers put names and texts into the query as they are: characters a URL may not hold
	 * (spaces, Chinese) are percent-encoded as UTF-8, the rest is left as written; a value the
	 * caller already encoded (%XX) is kept, not encoded twice.
	 */
	private static String escape(String url) throws IOException {
		URL u = new URL(url);
		try {
			// The five-argument URI constructor quotes illegal characters but also turns every '%'
			// into %25, and the replace undoes that for %XX. For example, "?q=a b%41" becomes
			// "?q=a%20b%2541", then "?q=a%20b%41".
			return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), u.getRef())
					.toASCIIString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static String doPost(String url, String[] params) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (String param : params) {
			// Splits at the first '=' only: "q=a=b" gives name q and value "a=b". A field without
			// '=' is sent with an empty value.
			int eq = param.indexOf('=');
			if (eq < 0) {
				pairs.add(new BasicNameValuePair(param, ""));
			} else {
				pairs.add(new BasicNameValuePair(param.substring(0, eq), param.substring(eq + 1)));
			}
		}
		// Unlike doGet, the URL is used as given, without escape.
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
