/*
 * Receives a request's result on success or an error code on failure.
 */
package ht.sview.net.callback;

public interface ResultListener {

    void onSuccess(Object obj);

    void onError(int errCode);

}
