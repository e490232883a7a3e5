/*
 * Stand-in for the MagicWindow deep-link SDK (cn.magicwindow, not on Maven Central).
 * registerWithAnnotation finds the app's activities marked @MLinkRouter / @MLinkDefaultRouter;
 * router(context, uri) opens the one whose key is the link's first path segment (else the
 * default router, unless that is the caller itself) with the link as data and its query parameters as extras. There is no link
 * service, so no deferred link is ever stored: deferredRouter opens nothing and checkYYB answers
 * onFailed.
 */
package cn.magicwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.magicwindow.mlink.YYBCallback;
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter;
import cn.magicwindow.mlink.annotation.MLinkRouter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MLinkAPIFactory {
    private static MLinkAPIFactory api;

    private final Map<String, Class<?>> routers = new HashMap<String, Class<?>>();
    private Class<?> defaultRouter;

    public static synchronized MLinkAPIFactory createAPI(Context context) {
        if (api == null) {
            api = new MLinkAPIFactory();
        }
        return api;
    }

    public void registerWithAnnotation(Context context) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities == null) {
                return;
            }
            for (ActivityInfo info : activities) {
                Class<?> type;
                try {
                    type = Class.forName(info.name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                MLinkRouter router = type.getAnnotation(MLinkRouter.class);
                if (router != null) {
                    for (String key : router.keys()) {
                        routers.put(key, type);
                    }
                }
                if (type.isAnnotationPresent(MLinkDefaultRouter.class)) {
                    defaultRouter = type;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void deferredRouter() {
    }

    public void router(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        Class<?> target = segments.isEmpty() ? null : routers.get(segments.get(0));
        if (target == null) {
            target = defaultRouter;
        }
        if (target == null || target == context.getClass()) {
            return;
        }
        Intent intent = new Intent(context, target);
        intent.setData(uri);
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void checkYYB(Context context, YYBCallback callback) {
        callback.onFailed(context);
    }
}
