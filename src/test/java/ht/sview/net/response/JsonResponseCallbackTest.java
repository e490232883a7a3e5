/*
 * Passes hand-built OkHttp responses straight into JsonResponseCallback.onResponse and records
 * what reaches a ResultListener. The HTTP status and the JSON "return" code decide between
 * onSuccess with the parsed object and onError with an int code. Each answer call appends to the
 * two lists in order, so the assertions index results by call order.
 */
package ht.sview.net.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ht.sview.net.callback.CallbackHolder;
import ht.sview.net.callback.ResultListener;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Every SviewApi call hands the server's reply to JsonResponseCallback, which sorts it by the
 * envelope's "return" code before the screens see it.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonResponseCallbackTest {

    private final List<Object> successes = new ArrayList<Object>();
    private final List<Integer> errors = new ArrayList<Integer>();

    private final ResultListener listener = new ResultListener() {
        @Override
        public void onSuccess(Object obj) {
            successes.add(obj);
        }

        @Override
        public void onError(int errCode) {
            errors.add(errCode);
        }
    };

    /**
     * Sets request, protocol, code, message and body, which OkHttp's builder needs for build. The
     * Call argument is null because the response is handed over directly. The main looper is then
     * idled because results reach the listener there, and without the idle both lists would still
     * be empty.
     */
    private void answer(int httpCode, String body) throws Exception {
        Response response = new Response.Builder()
                .request(new Request.Builder().url("https://server.example/v5/service/user/info").build())
                .protocol(Protocol.HTTP_1_1)
                .code(httpCode)
                .message(httpCode == 200 ? "OK" : "Error")
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build();
        new JsonResponseCallback(new CallbackHolder(listener)).onResponse(null, response);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void returnCodesZeroAnd1005AreSuccessesAndOtherCodesAreErrors() throws Exception {
        // A "return" of "0" gives the whole envelope as a JSONObject, so the user id is reached
        // through its "user" object.
        answer(200, "{\"return\":\"0\",\"user\":{\"id\":\"7\"}}");
        // "1005" also counts as a success and passes its envelope on unchanged.
        answer(200, "{\"return\":\"1005\",\"msg\":\"converted\"}");
        // Any other code goes to onError parsed as an int, so "1101" arrives as 1101.
        answer(200, "{\"return\":\"1101\",\"msg\":\"no space\"}");

        assertEquals(2, successes.size());
        assertTrue(successes.get(0) instanceof JSONObject);
        assertEquals("7", ((JSONObject) successes.get(0)).getJSONObject("user").getString("id"));
        assertEquals("converted", ((JSONObject) successes.get(1)).getString("msg"));
        assertEquals(1, errors.size());
        assertEquals(1101, (int) errors.get(0));
    }

    @Test
    public void httpFailuresAndEmptyOrBrokenBodiesBecomeErrorCodes() throws Exception {
        // A non-200 status is an error even when the body says "0", and it is reported as
        // CODE_ERROR_RESPONSE.
        answer(500, "{\"return\":\"0\"}");
        // A blank body gives CODE_NETWORK_ERROR, and the truncated JSON on the next line gives
        // CODE_EXCEPTION.
        answer(200, "  ");
        answer(200, "{\"return\":");

        assertEquals(0, successes.size());
        assertEquals(3, errors.size());
        assertEquals(JsonResponseCallback.CODE_ERROR_RESPONSE, (int) errors.get(0));
        assertEquals(JsonResponseCallback.CODE_NETWORK_ERROR, (int) errors.get(1));
        assertEquals(JsonResponseCallback.CODE_EXCEPTION, (int) errors.get(2));
    }
}
