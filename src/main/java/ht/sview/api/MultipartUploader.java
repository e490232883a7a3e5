/*
 * Each upload call starts its own thread, builds a multipart body from the files that exist and
 * the string params that are non-empty, and posts it with a fixed boundary. The worker never
 * touches the listener itself; it sends a message to uiHandler, which reads the listener on the
 * main thread. Because the listener is read only when the message is handled, setListener may be
 * called after upload, as long as it is called before the reply arrives.
 */
package ht.sview.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * Posts a multipart form on a new thread and delivers the result on the main looper. what 0 means
 * success with the body, 1 means a non-200 status or a network error.
 */
public class MultipartUploader {

	/**
	 * Bound to the main looper, so the listener runs on the UI thread whichever thread called
	 * upload.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (listener != null) {
					listener.onSuccess((String) msg.obj);
				}
			} else if (msg.what == 1) {
				if (listener != null) {
					listener.onFailure();
				}
			}
		}
	};

	public void upload(final String action, final HashMap<String, String> fileParams, final HashMap<String, String> params) {
		new Thread() {

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				// The boundary here must match the one in the Content-Type header added below, or
				// the server cannot split the parts.
				MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "----------ThIs_Is_tHe_bouNdaRY_$", Charset.defaultCharset());
				// 添加文件
				if (fileParams != null) {
					Set<String> keySet = fileParams.keySet();
					for (String key : keySet) {
						String path = fileParams.get(key);
						if (path != null) {
							File file = new File(path);
							// Null paths and files that do not exist are skipped without any
							// error.
							if (file.exists()) {
								FileBody fileBody = new FileBody(file);
								request.addPart(key, fileBody);
							}
						}
					}
				}

				// 设置其它参数
				if (params != null) {
					Set<String> set = params.keySet();
					for (String key : set) {
						String value = params.get(key);
						try {
							// Null or empty values are left out of the body altogether.
							if (!TextUtils.isEmpty(value)) {
								StringBody valueBody = new StringBody(value, Charset.forName(HTTP.UTF_8));
								request.addPart(key, valueBody);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				HttpPost httpPost = new HttpPost(action);
				httpPost.setEntity(request);
				// Repeats the boundary passed to the MultipartEntity above.
				httpPost.addHeader("Content-Type", "multipart/form-data; boundary=----------ThIs_Is_tHe_bouNdaRY_$");
				try {
					HttpResponse response = httpClient.execute(httpPost);
					// obtainMessage ties the message to uiHandler, so sendMessage delivers it to
					// handleMessage on the main thread.
					Message msg = uiHandler.obtainMessage();
					// 发送成功
					if (response.getStatusLine().getStatusCode() == 200) {
						msg.what = 0;
						msg.obj = com.e.b.c.d_2.b(response.getEntity().getContent(), HTTP.UTF_8);
						uiHandler.sendMessage(msg);
					} else {
						msg.what = 1;
						uiHandler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					// Network errors are reported to the listener as a failure.
					e.printStackTrace();
					uiHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Package-private and unset until setListener is called; with no listener, results are
	 * dropped.
	 */
	MultipartCallback listener;

	public interface MultipartCallback {
		void onSuccess(String data);

		void onFailure();
	}

	public void setListener(MultipartCallback callback) {
		this.listener = callback;
	}
}
