/*
 * Sends the device's push token to the server's push-registration endpoint with one asynchronous
 * Volley POST and only logs the outcome. uploadPushToken builds a StringRequest whose getParams
 * override supplies the form fields when Volley builds the body, then queues it on the
 * application's shared request queue. The method returns at once and reports nothing back to its
 * caller.
 */
package ht.sview.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ht.sview.SApplication;
import ht.sview.util.DeviceInfo;
import ht.sview.util.PrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTokenUploader {

    /**
     * token is final because the anonymous request classes read it after this method has returned
     * and the request runs on the queue.
     */
    public static void uploadPushToken(final String token) {

        StringRequest jsonRequest = new StringRequest(
                Request.Method.POST,
                ApiUrls.apnsAddUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {

                        try {
                            JSONObject jsonResult = new JSONObject(result);

                            // Success is a return field equal to the string "0"; any other value
                            // is logged together with the msg field. A body that isn't JSON, or
                            // that lacks either field, raises JSONException, which is only logged.
                            if ("0".equals(jsonResult.getString("return"))) {
                                Log.d("HomeActivity", "sendToken Successed.");
                            } else {
                                Log.e("HomeActivity", String.format("sendToken error:%s", jsonResult.getString("msg")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("HomeActivity", String.format("sendToken error:%s", e.toString()));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError err) {

                        // Network and HTTP failures end here and are only logged, at debug level
                        // rather than error level.
                        Log.d("HomeActivity", String.format("sendToken onErrorResponse:%s", err.toString()));
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the request body, so the online id and device
                // id are read at send time, not when uploadPushToken was called.
                Map<String, String> params = new HashMap<String, String>();

                final SApplication app = SApplication.instance;
                params.put("device_token", token);

                String onlineId = PrefUtils.getOnlineId(app);
                // online_id is left out when no id is stored, so a device with no stored session
                // still sends its token.
                if (onlineId != null) {
                    params.put("online_id", onlineId);
                }

                // device_type is a fixed literal for every request from this method.
                params.put("device_type", "0");

                String deviceId = DeviceInfo.getDeviceId(app);
                params.put("device_id", deviceId);
                // The push token and the session id are credentials and are kept out of the log
                Log.d("HomeActivity", String.format("device_id:%s", deviceId));

                return params;
            }

        };

        // Queuing is the last step; the listeners above run later, when the response or error
        // arrives.
        SApplication.getRequestQueue().add(jsonRequest);
    }
}
