/*
 * Gives result listeners a default error handler, so subclasses need only implement onSuccess.
 * Network errors show the network message, server errors show nothing more, and any other code
 * shows the generic server-error message.
 */
package ht.sview.net.callback2;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.net.callback.ResultListener;
import ht.sview.net.response.JsonResponseCallback;

public abstract class BaseResultListener implements ResultListener {

    @Override
    public void onError(int errCode) {

        if (errCode == JsonResponseCallback.CODE_NETWORK_ERROR) {
            UIHelper.showMessage(SApplication.instance.getString(R.string.net_error));
        } else if (errCode == JsonResponseCallback.CODE_SERVER_ERROR) {
            // the server's own message has already been shown
        } else {
            UIHelper.showMessage(SApplication.instance.getString(R.string.server_error));
        }
    }
}
