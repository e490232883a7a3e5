package ht.sview.gatherlog;

import android.content.Context;
import android.util.Log;

/**
 * 上传APP崩溃日志
 * 程序异常崩溃的时候，android 程序会直接自动退出。
 * 通过向系统注册未捕获异常监视器，捕获程序异常信息，方便开发者及时修复bug；
 */
public class CrashReport
{
    private static final String TAG = CrashReport.class.getName();

    private static boolean initialized = false;

    private static Context appContext;

    /**
     * Describe 初始化数据
     * @param pContext
     */
    public static void init(Context pContext)
    {
        // Runs at most once and ignores a null context; stores the context for sendCrashLogs.
        if (!(pContext == null || initialized))
        {
            Context app = pContext.getApplicationContext();
            appContext = app != null ? app : pContext;
            CrashReporter.getInstance(pContext).setEnabled(true);
            initialized = true;
        }
    }

    /**
     * Describe 手动发送崩溃日志
     */
    public static void sendCrashLogs(boolean status)
    {
        // appContext is assigned by init; until then this branch only logs and nothing is
        // sent; status is unused.
        if (appContext == null)
        {
            Log.d(TAG, "please check if init() or not");
        }
        else
        {
            if (SystemUtil.shouldSendCrashLogs(appContext))
            {
                SystemUtil.sendCrashLogs(appContext);
            }
        }
    }

    public static void setLogEnabled(boolean status)
    {
        // Switches all LogUtil output on or off process-wide.
        LogUtil.enabled = status;
    }
}
