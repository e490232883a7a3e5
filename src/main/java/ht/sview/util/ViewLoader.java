/*
 * Starts an asynchronous model query for a site and id. The success callback reads "list" only
 * when "return" equals "0" and logs any parse exception; errors go to the base listener.
 */
package ht.sview.util;

import android.view.View;

import ht.svbase.util.Log;

import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;

import org.json.JSONObject;

public class ViewLoader {

    public static View[] loadViews(String siteid, String wpid) {
        View[] vs = new View[0];

        SviewApi.queryModel(siteid, wpid, new BaseResultListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject jo = (JSONObject) obj;
                    if (jo.has("return") && "0".equals(jo.getString("return"))) {
                        jo.getString("list");
                    }
                } catch (Exception e) {
                    Log.e("", e.toString());
                }
            }

            @Override
            public void onError(int errCode) {
                super.onError(errCode);
            }
        });
        // Returned before the query completes, so callers always get zero views.
        return vs;
    }
}
