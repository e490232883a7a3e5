/*
 * Runs a two-step native license check and turns its codes into user messages. Init passes the
 * license and cache paths to native init and stores the code in the static InitCode. Verify calls
 * native verification only when InitCode is CHECKSTATE_SUCCESS; otherwise it copies InitCode into
 * verify_result. start_verify performs both steps on a new thread and reports verify_result to an
 * optional listener. getLicInfo reads the shared verify_result, and showErrorTip shows the message
 * for any failing code.
 */
package ht.svbase.base;

import android.content.Context;

import ht.svbase.natives.Natives;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;

public class LicenseManager {

	/**
	 * Codes returned by native init and verify; 1 is success and 0 is an unknown error.
	 */
	public static final int CHECKSTATE_UNKNOWNERROR = 0;
	public static final int CHECKSTATE_SUCCESS = 1;
	public static final int CHECKSTATE_UNEXISTEDFILE = 2;
	public static final int CHECKSTATE_OPENFAILURE = 3;
	public static final int CHECKSTATE_FILEDECRYPTFAILURE = 4;
	public static final int CHECKSTATE_INCORRECTPRODUCTNAME = 6;
	public static final int CHECKSTATE_INCORRECTVERSION = 7;
	public static final int CHECKSTATE_INCORRECTDEVICEID = 8;
	public static final int CHECKSTATE_NOPERMISSION = 9;
	public static final int CHECKSTATE_INCORRECTUSER = 10;
	public static final int CHECKSTATE_LICENSEEXPIRED = 11;
	public static final int CHECKSTATE_INITFAILURE = 12;
	public static final int CHECKSTATE_ACCESSFAILURE = 13;
	public static final int CHECKSTATE_TOKENERROR = 14;
	public static final int CHECKSTATE_CHECKFAILURE = 15;
	public static final int CHECKSTATE_CONNECTSERVERFAILURE = 16;
	public static final int CHECKSTATE_SENDFAILURE = 17;
	public static final int CHECKSTATE_RECEIVEFAILURE = 18;
	public static final int CHECKSTATE_TOKENEXPIRES = 19;
	public static final int CHECKSTATE_LICENSENOTSTARTED = 20;  //许可未生效
	public static final int CHECKSTATE_PARAMETERERROR = 21;   //参数有误
	public static final int CHECKSTATE_AUTHENTICATIONMODEMISMATCHED = 22;  //认证模式不匹配
	public static final int CHECKSTATE_MACADDRASSMISMATCHED = 23;  //MAC地址不匹配
	public static final int CHECKSTATE_LICENSEAUTHENTICATIONFAILURE = 24;  //许可认证失败
	public static final int CHECKSTATE_LICENSESIGNDISMATCHED = 25;   //许可签名不匹配
	public static final int CHECKSTATE_NOAVAILABLEPOINTS = 26;   //无可用点数
	public static final int CHECKSTATE_UNEXISTEDAUTHENTICATIONINFO = 27;  //授权信息不存在
	public static final int CHECKSTATE_WRITEREQUESTRESULTFILEERROR = 28;  //写请求结果文件失败
	public static final int CHECKSTATE_LICENSEFILEERROR = 29;    //许可文件错误
	public static final int CHECKSTATE_DISMATCHEDTOKEN_CLIENT = 30;   //令牌与客户端不匹配
	public static final int CHECKSTATE_DISMATCHEDTOKEN_PRODUCT = 31;   //令牌与认证产品不匹配
	public static final int CHECKSTATE_UNEXISTEDLICENSEAPPLICATIONINFO = 32;   //许可申请信息 不存在
	public static final int CHECKSTATE_EMAILSENDEDFAILURE = 33;   //邮件发送失败
	
	/**
	 * 100 and 200 also have messages in showErrorTip.
	 */
	public static final int CHECKSTATE_OTHER = 100; //其它错误;
	public static final int CHECKSTATE_PARAMERROR = 200;//参数错误;
	
	/**
	 * Last verification result, shared by all callers; as a static int it stays 0
	 * (CHECKSTATE_UNKNOWNERROR) until Verify assigns it.
	 */
	public static int verify_result;  //验证结果
	/**
	 * -1 until Init gets a code from the native library; Verify treats any value other than
	 * CHECKSTATE_SUCCESS as an init failure.
	 */
	public static int InitCode = -1;
	
	/**
	 * Both callbacks run on the worker thread started by start_verify, not on the caller's thread.
	 */
	public interface OnVerifyListener {
		void onVerifySuccess();

		void onVerifyFailed(int errcode);
	}

	/**
	 * 设置验证Key;
	 * @param key
	 */
	public static void setLicenceKey(String key){
		// Passes the key to the native layer as is.
		Natives.setLicense(key);
	}

	/**
	 *
	 * @param context
	 * @param lic_path 授权文件所在路径
	 * @param lic_tmpPath 缓存文件所在的路径;
	 * @param lic_productName 授权软件的名称;
	 * @param lic_productVersion 授权软件的版本号
	 * @param lic_device 设备名称:DeviceID|MAC地址\IMEI
	 * @param lic_user 用户信息
	 * @param lic_modules 授权的模块
	 */
	public static void start_verify(final Context context,
			final String lic_path, final String lic_tmpPath,
			final String lic_productName, final String lic_productVersion,
			final String lic_device, final String lic_user,
			final String lic_modules, final OnVerifyListener listener
	){
		// Init must run before Verify, because Verify reads the InitCode that Init stores; the
		// thread keeps both native calls off the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				LicenseManager.Init(lic_path, lic_tmpPath);
				LicenseManager.Verify(lic_productName, lic_productVersion,
						lic_device,lic_user, lic_modules);

				// With no listener the outcome is still kept in verify_result for later reads.
				if(UIHelper.notNull(listener)){
					if (verify_result ==CHECKSTATE_SUCCESS) {
						listener.onVerifySuccess();
					} else {
						listener.onVerifyFailed(verify_result);
					}
				}
			}
		}).start();

	};

	public static void Init(String lic_path, String lic_tmpPath) {
		// When UIHelper.notNull rejects the paths, InitCode keeps its previous value.
		if (!UIHelper.notNull(lic_path, lic_tmpPath)){
			return;
		}
		// When the library is not loaded, InitCode stays as it was, for example -1 on the first
		// call, and Verify then reports -1.
		if (Natives.isLoaded()) {
			InitCode = nativeLicenseInit(lic_path, lic_tmpPath);
		}
	}

	public static int Verify(String lic_productName, 
			String lic_productVersion,String lic_device, 
			String lic_user,String lic_modules) {
		// Verification runs only after a successful init; any other InitCode is reported instead.
		if(InitCode == CHECKSTATE_SUCCESS) {
			// lic_device and lic_modules are not checked here; when the other three are rejected,
			// the previous verify_result is returned unchanged.
			if(!UIHelper.notNull(lic_productName, lic_productVersion,lic_user)){
				return verify_result;
			}
			if (Natives.isLoaded()) {
				verify_result = nativeLicenseVerify(lic_productName, lic_productVersion, lic_device, lic_user, lic_modules);
				// Only failures show a message; success is silent.
				if(verify_result != CHECKSTATE_SUCCESS) {
					showErrorTip(verify_result);
				}
			}
		} else {
			showErrorTip(InitCode);
			// Copying InitCode makes listeners see the init error, for example 2 when the license
			// file does not exist.
			verify_result = InitCode;
		}
		return verify_result;
	};
	
	/**
	 * Returns native license info only after a successful verification; otherwise it returns an
	 * empty string and shows a message. The native call is passed a fixed literal key.
	 */
	public static String getLicInfo(){
		String info ="";
		DeviceHelper.getDeviceId(UIHelper.getDefaultContext());
		if (verify_result == CHECKSTATE_SUCCESS) {
			info = nativeGetLicInfo("868455031049735");
			Log.Err("->getLicInfo -> "+info);
		} else {
			UIHelper.showMessage("尚未进行校验,无法获取相关信息!");
		}
		return info;
	}
	
	/**
	 * Codes without a case, such as 1 (success) or -1 (init never ran), fall to default and show
	 * an empty message.
	 */
	public static void showErrorTip(int errorCode) {
		String tip = "";
		switch (errorCode) {
			case CHECKSTATE_UNKNOWNERROR:
				tip = "未知错误";
				break;
			case CHECKSTATE_UNEXISTEDFILE:
				tip = "许可文件不存在";
				break;
			case CHECKSTATE_OPENFAILURE:
				tip = "打开许可文件失败";
				break;
			case CHECKSTATE_FILEDECRYPTFAILURE:
				tip = "信息签名有误";
				break;
			case CHECKSTATE_INCORRECTPRODUCTNAME:
				tip = "产品名称不对应";
				break;
			case CHECKSTATE_INCORRECTVERSION:
				tip = "版本号不对应";
				break;
			case CHECKSTATE_INCORRECTDEVICEID:
				tip = "DeviceID/Mac地址不正确";
				break;
			case CHECKSTATE_NOPERMISSION:
				tip = "该设备无权限";
				break;
			case CHECKSTATE_INCORRECTUSER:
				tip = "用户信息不对应";
				break;
			case CHECKSTATE_LICENSEEXPIRED:
				tip = "许可文件已过期，请办理相关续约业务，以便继续使用";
				break;
			case CHECKSTATE_INITFAILURE:
				tip = "初始化失败";
				break;
			case CHECKSTATE_ACCESSFAILURE:
				tip = "获取令牌失败";
				break;
			case CHECKSTATE_TOKENERROR:
				tip = "令牌错误";
				break;
			case CHECKSTATE_CHECKFAILURE:
				tip = "网络校验失败";
				break;
			case CHECKSTATE_CONNECTSERVERFAILURE:
				tip = "连接服务器失败";
				break;
			case CHECKSTATE_SENDFAILURE:
				tip = "发送失败";
				break;
			case CHECKSTATE_RECEIVEFAILURE:
				tip = "接收失败";
				break;
			case CHECKSTATE_TOKENEXPIRES:
				tip = "令牌已过期";
				break;
			case CHECKSTATE_LICENSENOTSTARTED:
				tip = "许可文件还未生效";
				break;
			case CHECKSTATE_PARAMETERERROR:
				tip = "参数有误";
				break;
			case CHECKSTATE_AUTHENTICATIONMODEMISMATCHED:
				tip = "认证模式不匹配";
				break;
			case CHECKSTATE_MACADDRASSMISMATCHED:
				tip = "MAC地址不匹配";
				break;
			case CHECKSTATE_LICENSEAUTHENTICATIONFAILURE:
				tip = "许可认证失败";
				break;
			case CHECKSTATE_LICENSESIGNDISMATCHED:
				tip = "许可签名不匹配";
				break;
			case CHECKSTATE_NOAVAILABLEPOINTS:
				tip = "无可用点数";
				break;
			case CHECKSTATE_UNEXISTEDAUTHENTICATIONINFO:
				tip = "授权信息不存在";
				break;
			case CHECKSTATE_WRITEREQUESTRESULTFILEERROR:
				tip = "写缓存文件错误";
				break;
			case CHECKSTATE_LICENSEFILEERROR:
				tip = "许可文件错误";
				break;
			case CHECKSTATE_DISMATCHEDTOKEN_CLIENT:
				tip = "令牌与客户端不匹配";
				break;
			case CHECKSTATE_DISMATCHEDTOKEN_PRODUCT:
				tip = "令牌与认证产品不匹配";
				break;
			case CHECKSTATE_UNEXISTEDLICENSEAPPLICATIONINFO:
				tip = "许可申请信息不存在";
				break;
			case CHECKSTATE_EMAILSENDEDFAILURE:
				tip = "邮件发送失败";
				break;
			case CHECKSTATE_OTHER:
				tip = "其他错误";
				break;
			case CHECKSTATE_PARAMERROR:
				tip = "参数错误";
				break;
			default:
				break;
		}
		UIHelper.showMessage(tip);
	}
	
	  private static native String nativeGetLicInfo(String Key);
	  private static native int nativeLicenseInit(String licensePath,String tmpPath);
	  private static native int nativeLicenseVerify(String productName,String productVer,String deviceId,
	    String userInfo,String modeString);
}
