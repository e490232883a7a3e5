/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not on Maven Central), which replaces the
 * Getui push service: no push server is reached; a message arrives only when a test (or the
 * stand-in server) hands one to sendMessage; the client id is made on this device.
 */
/*
 * initialize keeps the app's push service class; registerPushIntentService hands the device's
 * client id (made once and kept in preferences) to the app's intent service, and keeps that
 * service, to which sendMessage delivers a pass-through payload.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> pushService;
    private boolean pushOn = true;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        this.pushService = pushServiceClass;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.intentService = serviceClass;
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(GTIntentService.ACTION_CLIENT_ID);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context));
        context.startService(intent);
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", id).commit();
        }
        return id;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    /**
     * Delivers a pass-through message to the registered intent service, as the push service does
     * when one arrives; nothing is delivered while push is off or before a service is registered.
     */
    public boolean sendMessage(Context context, byte[] payload) {
        if (!pushOn || intentService == null) {
            return false;
        }
        Intent intent = new Intent(context, intentService);
        intent.setAction(GTIntentService.ACTION_MESSAGE);
        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        context.startService(intent);
        return true;
    }

    boolean isPushTurnedOn() {
        return pushOn;
    }
}
