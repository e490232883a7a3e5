package ht.sview.util;

import android.content.Context;

import ht.sview.R;

/**
 * The text shown for a meeting error code that the screens have no message of their own for.
 */
public class ErrorMessages {
    private final Context context;

    public ErrorMessages(Context context) {
        this.context = context;
    }

    public String getMessage(int errorCode) {
        // The code is the format argument, so the resource must take one integer.
        return context.getString(R.string.shell_error_code_message, errorCode);
    }
}
