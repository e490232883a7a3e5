package ht.svbase.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ht.svbase.measure.Measure;
import ht.svbase.views.SView;

/**
 * 界面帮助类: toasts and dialogs, screen sizes, and the measuring hints.
 * <p>
 * Messages may be shown from any thread: they are posted to the main thread.
 * {@link #mHandler} takes the hint codes of {@link Measure} (MEASURE_FRIST_SHAPE_PNT ..
 * MEASURE_SHAPE_MODEL, MEASURE_TYPE_MODEL_VOLUME): it shows the matching hint in the hint bar set
 * by setTextContentLayout/setToastByTextView (or as a toast when there is no bar);
 * MEASURE_SHOW_RESULT asks to place the result, MEASURE_TIPS_CANCLE hides the hint.
 */
public class UIHelper {

    /**
     * Null until SApplication.onCreate sets it. Until then toasts are dropped, hint lookups give
     * null, and the status bar height comes from the system resources.
     */
    private static Context defaultContext;
    private static View textContentLayout;
    private static TextView toastTextView;

    /**
     * Hint codes and the names of their string resources.
     */
    private static final Object[][] MEASURE_TIPS = {
            {Measure.MEASURE_FRIST_SHAPE_PNT, "measure_tip_first_point"},
            {Measure.MEASURE_FRIST_SHAPE_LINE, "measure_tip_first_line"},
            {Measure.MEASURE_FRIST_SHAPE_FACE, "measure_tip_first_face"},
            {Measure.MEASURE_SECOND_SHAPE_PNT, "measure_tip_second_point"},
            {Measure.MEASURE_SECOND_SHAPE_LINE, "measure_tip_second_line"},
            {Measure.MEASURE_SECOND_SHAPE_FACE, "measure_tip_second_face"},
            {Measure.MEASURE_SHAPE_PNT, "measure_tip_point"},
            {Measure.MEASURE_SHAPE_LINE, "measure_tip_line"},
            {Measure.MEASURE_SHAPE_FACE, "measure_tip_face"},
            {Measure.MEASURE_SHAPE_ARC, "measure_tip_arc"},
            {Measure.MEASURE_SHAPE_HOLE, "measure_tip_hole"},
            {Measure.MEASURE_SHAPE_MODEL, "measure_tip_model"},
            {Measure.MEASURE_TYPE_MODEL_VOLUME, "measure_tip_model"},
            {Measure.MEASURE_SHOW_RESULT, "measure_tip_result"},
    };

    /**
     * Shows (codes above) or hides (MEASURE_TIPS_CANCLE) the measuring hint; runs on the main
     * thread whatever thread sends to it. Other codes are ignored.
     */
    public static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Checked before the lookup because this code has no row in MEASURE_TIPS, so the
            // lookup would return null and the hint would stay visible.
            if (msg.what == Measure.MEASURE_TIPS_CANCLE) {
                if (textContentLayout != null) {
                    textContentLayout.setVisibility(View.GONE);
                }
                return;
            }
            String tip = getMeasureTip(msg.what);
            if (tip == null) {
                return;
            }
            // The bar is used only when both the layout and its text view are set; otherwise the
            // hint falls back to a short toast.
            if (textContentLayout != null && toastTextView != null) {
                toastTextView.setText(tip);
                textContentLayout.setVisibility(View.VISIBLE);
            } else {
                showMessage(tip);
            }
        }
    };

    /**
     * The hint text of a code, or null when the code has none.
     */
    static String getMeasureTip(int code) {
        // Without a context no string can be resolved, so the handler drops every code.
        Context context = defaultContext;
        if (context == null) {
            return null;
        }
        for (Object[] tip : MEASURE_TIPS) {
            // The first matching row wins. MEASURE_TYPE_MODEL_VOLUME deliberately shares the text
            // of MEASURE_SHAPE_MODEL.
            if ((Integer) tip[0] == code) {
                // An id of 0 means no string resource has this name; returning null here avoids a
                // Resources.NotFoundException from getString.
                int id = ResUtil.getStringId(context, (String) tip[1]);
                return id == 0 ? null : context.getString(id);
            }
        }
        return null;
    }

    public static Context getDefaultContext() {
        return defaultContext;
    }

    public static void setDefaultContext(Context context) {
        defaultContext = context;
    }

    /**
     * The layout of the hint bar (hidden until a hint is shown).
     */
    public static void setTextContentLayout(View layout) {
        textContentLayout = layout;
    }

    /**
     * The text view of the hint bar.
     */
    public static void setToastByTextView(TextView textView) {
        toastTextView = textView;
    }

    /**
     * True when no object is null and no string is empty.
     */
    public static boolean notNull(Object... objs) {
        // A null array, as from notNull((Object[]) null), gives false; no arguments at all gives
        // true.
        if (objs == null) {
            return false;
        }
        for (Object obj : objs) {
            if (obj == null) {
                return false;
            }
            // Only an empty CharSequence fails; a blank one such as " " passes.
            if (obj instanceof CharSequence && ((CharSequence) obj).length() == 0) {
                return false;
            }
        }
        return true;
    }

    public static void showMessage(String message) {
        showMessage(defaultContext, message);
    }

    public static void showMessage(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongMessage(String message) {
        toast(defaultContext, message, Toast.LENGTH_LONG);
    }

    /**
     * Message of a conference/macro action (short toast).
     */
    public static void showMacroMessage(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    private static void toast(final Context context, final String message, final int duration) {
        // A null context or message is dropped silently instead of failing inside Toast.
        if (context == null || message == null) {
            return;
        }
        // Toast needs a Looper thread, so calls from other threads are posted to the main thread.
        // Context and message are final because the Runnable captures them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }

    /**
     * A dialog with a title, a message and a negative button; the caller adds the positive button
     * and shows it.
     */
    public static AlertDialog.Builder showChoiceDialog(Context context, int title, String message,
            int negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // With a null listener the negative button only dismisses the dialog.
        builder.setNegativeButton(negative, null);
        return builder;
    }

    /**
     * A progress dialog, not yet shown.
     */
    public static ProgressDialog showDialog(Activity activity, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Indeterminate gives a spinner with no progress value; the caller still has to call
        // show().
        dialog.setIndeterminate(true);
        return dialog;
    }

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive dp, e.g. 3 dp at
        // density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * A tablet: a screen diagonal of 7 inches or more.
     */
    public static boolean isPad(DisplayMetrics dm) {
        // Converts pixels to physical inches per axis, e.g. 1200 x 1920 px at 240 dpi is 5 x 8 in,
        // a diagonal of about 9.4 in, so it counts as a tablet.
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y) >= 7.0;
    }

    public static boolean isPad(Context context) {
        return isPad(context.getResources().getDisplayMetrics());
    }

    public static boolean isHorScreen(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getStatusBarHight() {
        Resources res = defaultContext != null ? defaultContext.getResources() : Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Gives 0 when the platform defines no such dimension.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int GetScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Columns of the file grids: 4 on tablets, 3 on phones.
     */
    public static int getSpanCount(Context context) {
        return isPad(context) ? 4 : 3;
    }

    /**
     * The width the group needs for its children.
     */
    public static int getGroupWidth(ViewGroup group) {
        // UNSPECIFIED lets the children take their full natural width whatever the parent allows.
        // measure must run before getMeasuredWidth is read.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        group.measure(spec, spec);
        return group.getMeasuredWidth();
    }

    /**
     * Makes the scroll view as wide as its content, but no wider than the SView less
     * otherWidth (the width of what sits beside it), so the rest scrolls.
     */
    public static void initHorizontalScrollviewWidth(SView sView, HorizontalScrollView scrollView,
            int contentWidth, int otherWidth) {
        int viewWidth = sView.getWidth();
        // The width is 0 before the first layout pass, so the screen width stands in for it.
        if (viewWidth <= 0) {
            viewWidth = sView.getResources().getDisplayMetrics().widthPixels;
        }
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        // Example: content 900, SView 1080 and otherWidth 300 gives min(900, 780) = 780, so the
        // remaining 120 px scroll.
        int width = Math.min(contentWidth, viewWidth - otherWidth);
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        scrollView.setLayoutParams(params);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token is used so the keyboard can
            // still be hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The file path of a file: or content: uri; "" when it cannot be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // Scheme comparisons ignore case, so "FILE:" and "Content:" are handled too.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            return path == null ? "" : path;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the DATA column is asked for. Any exception from the provider is printed
                // and gives "". The finally block closes the cursor on every path, including the
                // early return.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return "";
    }

    /**
     * The file name at the end of a path ("/a/b/c.svl" gives "c.svl").
     */
    public static String InterceptFileName(String filePath) {
        if (filePath == null) {
            return null;
        }
        // With no "/" lastIndexOf gives -1, so the whole string is returned; a trailing "/" gives
        // "".
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }
}
