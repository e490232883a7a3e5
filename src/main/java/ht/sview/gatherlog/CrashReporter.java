/*
 * Captures app and device details once and installs itself as the process-wide handler for
 * uncaught exceptions. getInstance lazily builds the single instance, and setEnabled must run
 * before any crash can be caught. On a crash, uncaughtException fills the shared crashLog, may
 * post it from a background thread, waits, and then hands the crash to the earlier handler or ends
 * the process.
 */
package ht.sview.gatherlog;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CrashReporter implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = CrashReporter.class.getName();

    private static final String CHARSET = "UTF-8";

    /**
     * Single instance returned by getInstance; once it exists, later contexts passed in are
     * ignored.
     */
    private static CrashReporter INSTANCE;

    public boolean enabled = true;
    
    private Context context;

    /**
     * Handler that was in place before setEnabled replaced it, so each crash can still reach it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * One bean reused for every crash: the constructor sets the device fields and fillCrashLog
     * overwrites the time and log text in place.
     */
    private CrashLogBean crashLog;

    /**
     * Holds the text mid: plus the SystemUtil id; only encodeCrashLog writes it into a log.
     */
    String midInfo;

    private CrashReporter(Context paramContext)
    {
        this.context = paramContext.getApplicationContext();
        this.crashLog = new CrashLogBean();
        this.crashLog.OSType = "1";// 1 -- Android

        this.crashLog.appVersionCode = SystemUtil.getVersionCode(this.context);

        this.crashLog.appVersionName = SystemUtil.getVersionName(this.context);

        this.crashLog.OSVersion = Build.VERSION.RELEASE;

        this.crashLog.Producer = Build.MANUFACTURER;

        this.crashLog.deviceType = Build.MODEL;

        this.crashLog.brand = Build.BRAND;
        String mid = SystemUtil.getMid(this.context);
        this.midInfo = "mid:" + mid;
    }

    public static CrashReporter getInstance(Context paramContext)
    {
        // A null context yields null rather than an instance, so callers must check the result.
        if (paramContext == null)
        {
            LogUtil.logError(TAG, "Context is null");
            return null;
        }
        if (INSTANCE == null)
        {
            INSTANCE = new CrashReporter(paramContext);
        }
        return INSTANCE;
    }

    /**
     * Describe 设置标志位（为false时才上传崩溃数据），并注册为默认未捕获异常处理器
     * @param pEnabled
     */
    public void setEnabled(boolean pEnabled)
    {
        this.enabled = pEnabled;
        // Registration happens only when SystemUtil.canCatchCrash allows it; otherwise the flag
        // changes but no crash reaches this class.
        if (this.context != null && SystemUtil.canCatchCrash(this.context))
        {
            // The current default is saved before being replaced so uncaughtException can chain to
            // it after its own work.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread paramThread, Throwable ex)
    {
        // The log must be filled before uploadCrashLog starts its thread, because that thread
        // reads crashLog's fields.
        this.crashLog = fillCrashLog(ex);
        uploadCrashLog(ex);
        try
        {
            // The upload runs on its own thread, so this two-second pause is all the time it gets
            // before the crash moves on; an interrupt only cuts the wait short.
            Thread.sleep(2000L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        if (this.defaultHandler != null)
            this.defaultHandler.uncaughtException(paramThread, ex);
        else
        {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void uploadCrashLog(Throwable paramThrowable)
    {
        // Uploads only when enabled is false, matching the setEnabled note; init passes true, so
        // that path never uploads.
        if (!this.enabled)
        {
            // The post runs off the crashing thread, and any network or encoding error is only
            // printed, so a failed upload never throws back into crash handling.
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost("https://crashlog.example/service/system/crashlog");
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("app_version_name", crashLog.appVersionName));
                        nameValuePairs.add(new BasicNameValuePair("app_version_code", crashLog.appVersionCode));
                        nameValuePairs.add(new BasicNameValuePair("producer", crashLog.Producer));
                        nameValuePairs.add(new BasicNameValuePair("brand", crashLog.brand));
                        nameValuePairs.add(new BasicNameValuePair("device_type", crashLog.deviceType));
                        nameValuePairs.add(new BasicNameValuePair("os_version", crashLog.OSVersion));
                        nameValuePairs.add(new BasicNameValuePair("os_type", crashLog.OSType));
                        nameValuePairs.add(new BasicNameValuePair("log_detail", crashLog.logDetail));
                        // Sends eight of the bean's nine fields, all but crashTime, as a
                        // URL-encoded form body.
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        httpclient.execute(httppost);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Stamps crashTime and replaces logDetail with a CRLF-separated block framed by &start--- and
     * &end---, holding the exception text and the stack trace inside crashDump:{...}. For example,
     * a NullPointerException puts the line exception:java.lang.NullPointerException directly after
     * &start---.
     */
    private CrashLogBean fillCrashLog(Throwable paramThrowable)
    {
        StringBuilder logDetail = new StringBuilder();

        String logTime = "logTime:" + SystemUtil.getCurrentTime();
        crashLog.crashTime = logTime;

        String exception = "exception:" + paramThrowable.toString();
        crashLog.logDetail = exception;

        StringWriter sw = new StringWriter();
        PrintWriter printWriter = new PrintWriter(sw);
        paramThrowable.printStackTrace(printWriter);
        String pCrashDump = sw.toString();
        String crashMd5 = "crashMD5:" + SystemUtil.md5(pCrashDump);
        String crashDump = "crashDump:{" + pCrashDump + "}";
        printWriter.close();

        logDetail.append("\r\n");
        logDetail.append("&start---").append("\r\n");
        logDetail.append(exception).append("\r\n");
        logDetail.append(crashDump).append("\r\n");
        logDetail.append("&end---").append("\r\n");
        logDetail.append("\r\n");
        logDetail.append("\r\n");
        crashLog.logDetail = logDetail.toString();
        return crashLog;
    }

    /**
     * Builds a fuller crash block with the time, mid, exception, an MD5 of the raw stack trace and
     * the URL-encoded trace between &start--- and &end---, then Base64-encodes the whole block.
     */
    private String encodeCrashLog(Throwable paramThrowable)
    {
        StringBuilder logDetail = new StringBuilder();
        String logTime = "logTime:" + SystemUtil.getCurrentTime();
        String exception = "exception:" + paramThrowable.toString();
        StringWriter sw = new StringWriter();
        PrintWriter printWriter = new PrintWriter(sw);
        paramThrowable.printStackTrace(printWriter);
        String pCrashDump = sw.toString();
        // The hash is taken before URL encoding, so it matches the trace as printed rather than
        // its encoded form.
        String crashMd5 = "crashMD5:" + SystemUtil.md5(pCrashDump);
        try
        {
            // URL encoding turns the trace's line breaks into percent escapes, so only the framing
            // lines split the block; if UTF-8 is reported unsupported, the raw trace is kept.
            pCrashDump = URLEncoder.encode(pCrashDump, CHARSET);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        String crashDump = "crashDump:{" + pCrashDump + "}";
        printWriter.close();

        logDetail.append("&start---").append("\r\n");
        logDetail.append(logTime).append("\r\n");
        logDetail.append(this.midInfo).append("\r\n");
        logDetail.append(exception).append("\r\n");
        logDetail.append(crashMd5).append("\r\n");
        logDetail.append(crashDump).append("\r\n");
        logDetail.append("&end---").append("\r\n");
        logDetail.append("\r\n");
        logDetail.append("\r\n");
        // getBytes uses the platform default charset, not CHARSET.
        return Base64.encodeToString(logDetail.toString().getBytes(), Base64.NO_WRAP);// 此处不能用换行
    }
}
