/*
 * Wraps android.util.Log at four levels behind one static switch, so logging across the package
 * can be turned off in one place. Each method swaps a null message for an empty string and writes
 * only when the switch is on.
 */
package ht.sview.gatherlog;

import android.util.Log;

/**
 * Description : 打印日志的工具类
 */
public class LogUtil
{
    private static final int DISABLED_RESULT = -1; // 日志未处理或不可见就返回该值,
    
    /**
     * Shared by every method here and set by CrashReport.setLogEnabled; when false, nothing is
     * written and each method returns -1.
     */
    public static boolean enabled = true;
    
    /**
     * Describe 控制台输出info级别日志
     * @param pTag
     * @param pMessage
     * @return
     */
    public static int logInfo(String pTag, String pMessage)
    {
        int result = DISABLED_RESULT;
        String msg;
        // A null message is logged as an empty string rather than passed through to Log.
        if (pMessage == null)
            msg = "";
        else
        {
            msg = pMessage;
        }
        if (enabled)
        {
            // Returns whatever android.util.Log returns for the write.
            result = Log.i(pTag, msg);
        }
        return result;
    }
    
    /**
     * Describe 控制台输出debug级别日志
     * @param pTag
     * @param pMessage
     * @return
     */
    public static int logDebug(String pTag, String pMessage)
    {
        int result = DISABLED_RESULT;
        String msg;
        if (pMessage == null)
            msg = "";
        else
        {
            msg = pMessage;
        }
        if (enabled)
        {
            result = Log.d(pTag, msg);
        }
        return result;
    }
    
    /**
     * Describe 控制台输出error级别日志
     * @param pTag
     * @param pMessage
     * @return
     */
    public static int logError(String pTag, String pMessage)
    {
        int result = DISABLED_RESULT;
        String msg;
        if (pMessage == null)
            msg = "";
        else
            msg = pMessage;
        if (enabled)
        {
            result = Log.e(pTag, msg);
        }
        return result;
    }
    
    /**
     * Describe 控制台输出warn级别日志
     * @param pTag
     * @param pMessage
     * @return
     */
    public static int logWarn(String pTag, String pMessage)
    {
        int result = DISABLED_RESULT;
        String msg;
        if (pMessage == null)
            msg = "";
        else
        {
            msg = pMessage;
        }
        if (enabled)
        {
            result = Log.w(pTag, msg);
        }
        return result;
    }
}
