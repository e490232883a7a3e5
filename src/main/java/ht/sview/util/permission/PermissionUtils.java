/*
 * Static helpers behind PermissionHelper. They check the API level, list which permissions are not
 * yet granted for a host's Activity, and call the host's methods annotated with a matching request
 * code by reflection, logging any exception the invocation throws.
 */
package ht.sview.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class PermissionUtils {
	private PermissionUtils() {
		throw new UnsupportedOperationException("cannot be instantiated.");
	}

	/**
	 * API 23及以上才检测
	 */
	public static boolean isMarshmallowOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * getDeclaredMethods covers only the host's own class, so annotated methods inherited from a
	 * superclass are not found. Every matching method runs, in no guaranteed order.
	 */
	public static void invokeGrantedMethods(Object host, int requestCode, Object... args) {
		Class clazz = host.getClass();
		Method[] declaredMethods = clazz.getDeclaredMethods();
		for (Method method : declaredMethods) {
			OnPermissionGranted annotation = method.getAnnotation(OnPermissionGranted.class);
			if (annotation != null && annotation.requestCode() == requestCode) {
				invokeMethod(host, method, args);
			}
		}
	}

	/**
	 * Denied methods are invoked with no arguments, so they must take no parameters.
	 */
	public static void invokeDeniedMethods(Object host, int requestCode) {
		Class clazz = host.getClass();
		Method[] declaredMethods = clazz.getDeclaredMethods();
		for (Method method : declaredMethods) {
			OnPermissionDenied annotation = method.getAnnotation(OnPermissionDenied.class);
			if (annotation != null && annotation.requestCode() == requestCode) {
				invokeMethod(host , method);
			}
		}
	}

	/**
	 * If the arguments do not match the method's parameters, invoke throws. The exception is
	 * caught here and printed, and the callback is skipped.
	 */
	private static void invokeMethod(Object host, Method method        , Object... args) {
		try {
			method.setAccessible(true);
			method.invoke(host, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<String> getDeniedPermissions(Object host, String[] permissions) {
		ArrayList<String> deniedPermissionsList = new ArrayList<>();
		for (String permission : permissions) {
			// Permission checks always go through the host's Activity, so a Fragment host needs to
			// be attached to one.
			if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(host), permission) != PackageManager.PERMISSION_GRANTED) {
				deniedPermissionsList.add(permission);
			}
		}
		return deniedPermissionsList;		
	}

	public static Activity getActivity(Object host) {
		if (host instanceof Activity) {
			return (Activity) host;
		} else if (host instanceof Fragment) {
			return ((Fragment) host).getActivity();
		}
		// Any host that is neither an Activity nor a support Fragment yields null.
		return  null;
	}
}
