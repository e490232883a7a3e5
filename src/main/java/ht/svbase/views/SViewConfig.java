package ht.svbase.views;

import android.app.Application;

import ht.svbase.util.SDCardHelper;
import ht.svbase.util.UIHelper;

import java.io.File;

public class SViewConfig {
	public static final int GLESVERSION10       = 1;
	public static final int GLESVERSION20       = 2;
	public static final int LANGUAGE_CH         = 0;
	public static final int LANGUAGE_EN         = 1;
	/**
	 * Static, so the name set through any instance is shared by all of them.
	 */
	private static String   AppName;
	private String          workingPath         = null;
	private String          assertDataPath      = null;
	/**
	 * Defaults to GLES 2.0 and Chinese.
	 */
	private int GLESVersion                     = GLESVERSION20;
	private int Language                        = LANGUAGE_CH;
	private Application application = null;
	
	/**
	 * 获取应用程序名称
	 */
	public String getAppName() {
		return AppName;
	}
	/**
	 * 设置应用程序名称
	 */
	public void setAppName(String app) {
		AppName = app;
	}
	/**
	 * 获取应用程序工作路径
	 */
	public String getWorkingPath() {
		// With an SD card the path is under the external files dir, otherwise under the internal
		// files dir. The path is computed once and cached, so set the app name first.
		if (workingPath == null) {
			if (SDCardHelper.ExistSDCard())
				workingPath = UIHelper.getDefaultContext().getExternalFilesDir("").getPath() + "/" + getAppName() + File.separator;
			else
				workingPath = UIHelper.getDefaultContext().getFilesDir().getPath() + "/" +  getAppName() + File.separator;
		}
		
		return workingPath;
	}
	/**
	 * 设置应用程序工作路径
	 */
	public void setWorkingPath(String workingPath) {
		this.workingPath = workingPath;
	}
	/**
	 * 获取资源数据路径
	 */
	public String getAssertDataPath() {
		return assertDataPath;
	}
	/**
	 * 设置资源数据路径
	 */
	public void setAssertDataPath(String assertDataPath) {
		this.assertDataPath = assertDataPath;
	}
	/**
	 * 获取应用程序语言
	 */
	public int getLanguage() {
		return Language;
	}
	/**
	 * 设置应用程序语言
	 */
	public void setLanguage(int language) {
		this.Language = language;
	}
	/**
	 * 获取OpenGL ES版本
	 */
	public int getGLESVersion() {
		return GLESVersion;
	}
	/**
	 * 设置OpenGL ES版本
	 */
	public void setGLESVersion(int gLESVersion) {
		GLESVersion = gLESVersion;
	}
	/**
	 * 获取应用程序
	 */
	public Application getApplication() {
		return application;
	}
	/**
	 * 设置应用程序
	 */
	public void setApplication(Application application) {
		this.application = application;
	}
	
}
