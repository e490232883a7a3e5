/*
 * Requests Android runtime permissions for an Activity or Fragment, then reports the outcome by
 * calling that host's methods annotated with a matching requestCode. A request is built fluently
 * with with(host), the setters and execute. Below API 23, and whenever everything is already
 * granted, execute calls the granted methods at once. Otherwise it starts the platform request,
 * and the host must pass the result to handleResult, which checks the permissions again. Extra
 * args travel through a static field, so they belong to the most recently built helper rather than
 * to one request.
 */
package ht.sview.util.permission;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class PermissionHelper {
	/**
	 * A fixed list of every permission this helper knows about. Some of its entries have no
	 * request code of their own below.
	 */
	public static final String[] ALL_PERMISSIONS = { Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA ,
			Manifest.permission.CALL_PHONE,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION ,
            Manifest.permission.GET_ACCOUNTS , Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,Manifest.permission.READ_PHONE_STATE};

    public static final String RECORD_AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO;
	public static final int RECORD_AUDIO_REQUEST_CODE = 1;


	public static final String READ_PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;
	public static final int READ_PHONE_STATE_REQUEST_CODE = 2;


	public static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
	public static final int CAMERA_REQUEST_CODE = 3;

	public static final String ACCESS_FINE_LOCATION_PERMISSION= Manifest.permission.ACCESS_FINE_LOCATION;
	public static final int FINE_LOCATION_REQUEST_CODE = 4;

	public static final int REQUEST_CODE_120 = 120;
	

	public static final String ACCESS_COARSE_LOCATION_PERMISSION= Manifest.permission.ACCESS_COARSE_LOCATION;
	public static final int COARSE_LOCATION_REQUEST_CODE = 5;

    public static final String READ_EXTERNAL_STORAGE_PERMISSION= Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 6;
    
	public static final String WRITE_EXTERNAL_STORAGE_PERMISSION= Manifest.permission.WRITE_EXTERNAL_STORAGE;
    
    public static final String MOUNT_UNMOUNT_FILESYSTEMS_PERMISSION= Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS;
    public static final int MOUNT_UNMOUNT_FILESYSTEMS_REQUEST_CODE = 7;

    public static final String GET_ACCOUNTS_PERMISSION= Manifest.permission.GET_ACCOUNTS;
    public static final int GET_ACCOUNTS_REQUEST_CODE = 8;

    public static final String CALL_PHONE_PERMISSION= Manifest.permission.CALL_PHONE;
    public static final int CALL_PHONE_REQUEST_CODE = 9;

    public static final String READ_CONTACTS_PERMISSION= Manifest.permission.READ_CONTACTS;

    public static final String WRITE_CONTACTS_PERMISSION= Manifest.permission.WRITE_CONTACTS;

    public static final String SYSTEM_ALERT_WINDOW_PERMISSION= "android.permission.SYSTEM_ALERT_WINDOW";
    public static final int SYSTEM_ALERT_WINDOW_REQUEST_CODE = 11;

    public static final String WRITE_SETTINGS_PERMISSION= "android.permission.WRITE_SETTINGS";
    public static final int WRITE_SETTINGS_REQUEST_CODE = 10;
    
	public static final int REQUEST_CODE_101 = 101;
	public static final int REQUEST_CODE_102 = 102;
	public static final int REQUEST_CODE_301 = 301;
	public static final int REQUEST_CODE_302 = 302;
	public static final int REQUEST_CODE_303 = 303;

	private Object host;
	private int requestCode;
	private String[] permissions;
	/**
	 * Static, so it is shared by all instances. handleResult passes on the args of the most
	 * recently built request, or an empty array if it did not call setArgs.
	 */
	private static Object[] args;
	
	
	/**
	 * Building a helper resets the static args to empty. A later setArgs refills them, and any new
	 * helper built before handleResult runs wipes the args of an earlier pending request.
	 */
	public PermissionHelper(Object host) {
		this.host = host;
		args = new Object[0];
	}
	/**
	 *  【需要申请权限时的方法】
	 *  1.根据host对象（Activity或Fragment）的不同，选择PermissionHelper类对应的静态方法；
	 *  2.后面requestCode 和 permissions请用PermissionHelper类的全局常量或通过setRequestCode及setPermissions设置；
	 *  ---------------------------------------------------------------------------------------------------------------------
	 *  【回调方法】
	 *  PermissionGranted/PermissionDenied：
	 *  1.OnPermissionGranted和OnPermissionDenied为自定义的注解
	 *  2.{@link #execute()}的回调方法
	 *  3.直接在对应的Activity/Fragment中的任意用@OnPermissionGranted(requestCode=?) 或 @OnPermissionDenied(requestCode=?)的注解你想在用户授权成功和拒绝时的方法内写你想做的事即可；
	 */
	public static void requestPermissionsStub(final Activity context, int requestCode, String[] permissions, Object... objects){
	};
	/**
	 * The Activity and Fragment variants chain the setters in a different order. This has no
	 * effect, because each setter only stores its own field.
	 */
	public static void requestPermissions(final Activity context, int requestCode, String[] permissions, Object... objects){
		with(context).setRequestCode(requestCode).setPermissions(permissions).setArgs(objects).execute();
	};
	public static void requestPermissions(Fragment fragment,final int requestCode, String[] permissions, Object... objects){
		with(fragment).setRequestCode(requestCode).setArgs(objects).setPermissions(permissions).execute();
	};
	//不带额外参数的方法
	public static void requestForHost(Object host, int requestCode, String[] permissions){
		// The host is turned into its Activity, so the Activity becomes the host and its annotated
		// methods are searched instead of a Fragment's.
		requestPermissions(PermissionUtils.getActivity(host), requestCode, permissions);
	}
	
	public static PermissionHelper with(Activity activity){
		return new PermissionHelper(activity);
	}
	public static PermissionHelper with(Fragment fragment){
		return new PermissionHelper(fragment);
	}
	public PermissionHelper setRequestCode(int requestCode){
		this.requestCode = requestCode;
		return this;
	}
	public PermissionHelper setPermissions(String... permissions){
		this.permissions = permissions;
		return this;
	}
	public PermissionHelper setArgs(Object... args){
		// This writes the static field through this, so it replaces the args for every helper.
		this.args = args;
		return this;
	}
	/**
	 * 申请权限
	 */
	public void execute(){
		// Before API 23 permissions are granted at install time, so the granted callbacks run
		// without any check.
		if (!PermissionUtils.isMarshmallowOrAbove()) {
			PermissionUtils.invokeGrantedMethods(this.host, this.requestCode, this.args);
			return;
		}
		ArrayList<String> deniesPermissionsArr = PermissionUtils.getDeniedPermissions(this.host, this.permissions);
		// When nothing is denied, the granted callbacks run at once and no request is shown.
		if (deniesPermissionsArr.size() == 0) {
			PermissionUtils.invokeGrantedMethods(this.host, this.requestCode, this.args);
		} else {
			// A Fragment host asks for every listed permission, while an Activity host asks only
			// for the denied ones. In both cases the result arrives in the host's
			// onRequestPermissionsResult.
			if (this.host instanceof Fragment) {
				((Fragment) this.host).requestPermissions(this.permissions, this.requestCode);		
			} else
			((Activity) this.host).requestPermissions(deniesPermissionsArr.toArray(new String[deniesPermissionsArr.size()]),this.requestCode);
		}
	}
	/**
	 * 【回调处理】根据权限结果调用对应注解的方法
	 */
	public static void handleResult(Object host, int requestCode, String[] permissions) {
		ArrayList<String> deniesPermissionsArr = PermissionUtils.getDeniedPermissions(host, permissions);
		if (deniesPermissionsArr.size() == 0) {
			PermissionUtils.invokeGrantedMethods(host, requestCode, args);
		} else {
			PermissionUtils.invokeDeniedMethods(host, requestCode);
		}	
	}
}
