package ht.sview.account;

import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up for the account tests: makes users on the stand-in server through its own account
 * calls (as another phone would), and lets the main looper run while the server answers.
 */
public final class AccountServer {

    /**
     * Base URL for the account calls below.
     */
    public static final String API = "https://api.model-viewer.example/service/";

    private AccountServer() {
    }

    /**
     * params are name/value pairs, so an odd count throws on params[i + 1]. Only the values are
     * URL-encoded; names are written as given.
     */
    public static JSONObject post(String url, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // No '&' goes before the first pair.
            body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // getInputStream throws IOException on an HTTP error status, so a failed call fails
            // the test.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A signed-in e-mail user with no phone: {online_id, user_id, e-mail}. */
    public static String[] emailUser(String name) throws Exception {
        // The last 8 digits of nanoTime keep addresses apart between calls and between runs
        // against the same server.
        String email = name + System.nanoTime() % 100000000L + "@mail.example";
        assertEquals("0", post(API + "user/reg", "type", "email", "email", email, "password", "pw",
                "usertype", "1").getString("return"));
        JSONObject login = post(API + "user/login", "type", "email", "email", email, "password", "pw");
        return new String[] {login.getString("online_id"), login.getString("user_id"), email};
    }

    /** A signed-in user who signed up by phone and SMS code: {online_id, user_id, phone}. */
    public static String[] phoneUser() throws Exception {
        String phone = newPhone();
        // The SMS code is read back from the stub server, as the phone would receive it.
        assertEquals("0", post(API + "user/reqvcode", "phone", phone).getString("return"));
        JSONObject login = post(API + "user/login", "type", "phone", "phone", phone, "verify_code",
                StubServer.start().lastCode(phone));
        return new String[] {login.getString("online_id"), login.getString("user_id"), phone};
    }

    /** A new account with a phone number and a password, signed in on the server; returns its online id. */
    public static String signedInPhoneUser() throws Exception {
        String phone = newPhone();
        post(API + "user/reqvcode", "phone", phone);
        post(API + "user/reg", "type", "phone", "phone", phone, "verify_code", StubServer.start().lastCode(phone),
                "password", "secret1", "usertype", "1");
        return post("https://sview.example/service/user/login", "type", "phonePass", "phone", phone,
                "password", "secret1", "device_type", "t", "device_id", "d").getString("online_id");
    }

    public static String newPhone() {
        // "139" plus 8 zero-padded digits gives 11 digits; nanoTime ending in 12345 gives
        // "13900012345".
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** The user as the server has it now (user/getinfo). */
    public static JSONObject info(String onlineId) throws Exception {
        return post(API + "user/getinfo", "online_id", onlineId).getJSONObject("user");
    }

    public static void befriend(String[] me, String[] other) throws Exception {
        // The arrays are {online_id, user_id, ...}. One user applies using their online id and the
        // other's user id, then the other accepts.
        assertEquals("0", post(API + "userspace/friends/apply", "online_id", me[0], "friend_user_id", other[1],
                "apply_type", "1", "content", "hi").getString("return"));
        assertEquals("0", post(API + "userspace/friends/answer", "online_id", other[0], "apply_user_id", me[1],
                "answer_type", "1").getString("return"));
    }

    /** The user uploads a model to their space; returns its user file id. */
    public static String uploadedModel(String owner) throws Exception {
        return uploadedModel(owner, "flange");
    }

    /** The user uploads name.stl, a solid of that name, to their space; returns its user file id. */
    public static String uploadedModel(String owner, String name) throws Exception {
        // The boundary is unique per upload, so it cannot occur inside the body.
        String boundary = "----share" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL("https://upload.example/v5/service/userspace/files/upload?onlineid="
                + owner + "&folderid=0&tags=").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            // The body has a single "modelfile" part holding a minimal ASCII STL: "solid name"
            // followed by "endsolid".
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"modelfile\"; filename=\"" + name + ".stl\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\nsolid " + name + "\nendsolid\r\n--" + boundary + "--\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("userfileid");
        }
    }

    /** Lets the main looper run until the condition holds (the server answers on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms looper time plus 25 ms real sleep, about 5 s. The final assert
        // turns a timeout into a failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
