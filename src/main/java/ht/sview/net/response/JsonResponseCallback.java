/*
 * Adapts an OkHttp callback to a ResultListener and calls the listener only on the main thread,
 * through a Handler on the main looper. Transport failures become CODE_NETWORK_ERROR and non-2xx
 * responses become CODE_ERROR_RESPONSE. A successful body is read on the callback thread and
 * parsed on the main thread. Without a responseClass the body is read as JSON whose return field
 * decides the outcome; with one, Gson maps the whole body to that class.
 */
package ht.sview.net.response;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import ht.svbase.util.UIHelper;
import ht.sview.SApplication;
import ht.sview.net.callback.CallbackHolder;
import ht.sview.net.callback.ResultListener;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class JsonResponseCallback implements Callback {
    /**
     * Client-side codes are negative, keeping them apart from server return codes such as 1001
     * that parseResponse passes to onError unchanged.
     */
    public static int CODE_ERROR_RESPONSE = -1;
    public static int CODE_PARSE_ERROR = -2;
    public static int CODE_NETWORK_ERROR = -3;
    public static int CODE_EXCEPTION = -4;
    public static int CODE_SERVER_ERROR = -5;
    /**
     * Shared, and also used by callers such as ConvertDetailActivity to parse nested fields.
     */
    public static Gson gson = new Gson();
    private ResultListener listener;
    private Class<?> responseClass;
    private Handler handler;

    public JsonResponseCallback(CallbackHolder holder) {
        this.listener = holder.listener;
        this.responseClass = holder.responseClass;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        if (listener != null) {
            handler.post(new Runnable() {
                public void run() {
                    listener.onError(CODE_NETWORK_ERROR);
                }
            });
        }

        Log.e("http_response", "http 请求失败:" + e.getMessage());
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // Without a listener the response is only closed.
        if (listener != null) {
            if (response == null || !response.isSuccessful()) {
                handler.post(new Runnable() {
                    public void run() {
                        if (response == null) {
                            listener.onError(CODE_NETWORK_ERROR);
                        } else {
                            listener.onError(CODE_ERROR_RESPONSE);
                        }
                        if (response != null) {
                            Log.e("http_response", "http code:" + response.code() + "  message:"
                                    + response.message());
                        }
                    }
                });
                if (response != null) {
                    response.close();
                }
            } else {
                // string() reads the whole body on OkHttp's thread and closes it, so only the
                // finished text crosses to the main thread.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    public void run() {
                        parseResponse(json);
                    }
                });
            }
        } else if (response != null) {
            response.close();
        }
    }

    /**
     * A blank body is reported as CODE_NETWORK_ERROR. Without a responseClass, return 1 shows the
     * server's msg and reports CODE_SERVER_ERROR, which BaseResultListener does not show again. A
     * return of 0 or 1005 passes the whole JSONObject to onSuccess, and any other return becomes
     * the error code, so 1001 arrives as onError(1001). A missing or non-numeric return makes
     * parseInt throw, and the catch turns that, like malformed JSON, into CODE_EXCEPTION.
     * Exceptions from the listener land there too, so onSuccess can be followed by
     * onError(CODE_EXCEPTION).
     */
    private void parseResponse(String json) {
        try {
            if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
                listener.onError(CODE_NETWORK_ERROR);
            } else {
                if (responseClass == null) {
                    JSONObject jsonObj = new JSONObject(json);
                    if ("1".equals(jsonObj.optString("return"))) {
                        UIHelper.showMessage(SApplication.instance, jsonObj.optString("msg"));
                        listener.onError(CODE_SERVER_ERROR);
                    } else if ("0".equals(jsonObj.optString("return"))
                            || "1005".equals(jsonObj.optString("return"))) {
                        listener.onSuccess(jsonObj);
                    }
                    else {
                        int errCode = Integer.parseInt(jsonObj.optString("return"));
                        listener.onError(errCode);
                        Log.d("HttpClient", jsonObj.toString());
                    }
                } else {
                    // Gson yields null for a JSON null body, which is reported as
                    // CODE_PARSE_ERROR.
                    Object result = gson.fromJson(json, responseClass);
                    if (result == null) {
                        listener.onError(CODE_PARSE_ERROR);
                    } else {
                        listener.onSuccess(result);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(CODE_EXCEPTION);
        }

    }

}
