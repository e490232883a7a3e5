/*
 * OkHttp callback for requests whose outcome is not needed. Failures are ignored, and each
 * response is closed at once.
 */
package ht.sview.net.response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class EmptyResponseCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        response.close();
    }

}
