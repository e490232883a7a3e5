/*
 * Stand-in for the MagicWindow deep-link SDK (cn.magicwindow, not on Maven Central): the answer
 * of the deferred-link check (onSuccess when a stored link was opened, else onFailed).
 */
package cn.magicwindow.mlink;

import android.content.Context;

public interface YYBCallback {
    void onFailed(Context context);

    void onSuccess();
}
