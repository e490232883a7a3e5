/*
 * Pairs a result listener with an optional response class. Leaving the class null makes
 * JsonResponseCallback handle raw JSON with a return code.
 */
package ht.sview.net.callback;

public class CallbackHolder {
    public ResultListener listener;
    public Class<?> responseClass;

    public CallbackHolder(ResultListener listener, Class<?> responseClass) {
        this.listener = listener;
        this.responseClass = responseClass;
    }

    public CallbackHolder(ResultListener listener) {
        this.listener = listener;
    }

}
