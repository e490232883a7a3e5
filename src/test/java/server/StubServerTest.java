/*
 * Checks, by HTTPS form posts, the account and friend rules of the StubServer the app's screens
 * rely on. The rules covered are registration, sign-in by password or by a one-time phone code,
 * session lookup and logout, and a friend request that turns into a friendship only when answered.
 * One server is started for the class and shared by both tests, so each test registers new
 * accounts with a time-based suffix to avoid clashing with accounts that already exist. Every call
 * goes through post, and outcomes are read from the "return" field, where "0" means success.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The stand-in server's state rules the app's account and friend screens rely on, called over
 * HTTPS by the host names the app's code uses (needs the surefire options of build/server-hosts
 * and target/server.p12).
 */
public class StubServerTest {

    /**
     * Started once in startServer and kept for all tests; lastCode on it reads back the code
     * issued for a phone.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /**
     * Builds a form body from alternating name/value arguments, encoding values but not names. For
     * example, ("a", "x y", "b", "1") gives a=x+y&b=1. A trailing name with no value is dropped
     * because the loop needs i + 1 in range.
     */
    private static JsonObject post(String url, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            // The & goes before every pair but the first, which is detected by the body still
            // being empty.
            body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A status other than 200 fails the test here, so callers only ever get a parsed JSON
        // object.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Keeps at most eight digits, nanoTime mod 10^8: 123456789012 gives 56789012.
     */
    private static String unique() {
        return String.valueOf(System.nanoTime() % 100000000L);
    }

    /**
     * A second registration of the same email returns 1 whatever its password. A wrong password
     * returns 1 with a message, and the right one returns 0 with an online_id that user/info
     * resolves to the email, with an empty vip field.
     */
    @Test
    public void registeredAccountSignsInOnlyWithItsPasswordAndCode() throws Exception {
        String email = "u" + unique() + "@mail.example";
        assertEquals("0", post("https://api.model-viewer.example/service/user/reg", "type", "email", "email", email,
                "password", "secret1", "usertype", "1").get("return").getAsString());
        assertEquals("1", post("https://api.model-viewer.example/service/user/reg", "type", "email", "email", email,
                "password", "other", "usertype", "1").get("return").getAsString());

        JsonObject wrong = post("https://sview.example/service/user/login", "type", "email", "email", email,
                "password", "secret2", "device_type", "t", "device_id", "d");
        assertEquals("1", wrong.get("return").getAsString());
        assertFalse(wrong.get("msg").getAsString().isEmpty());

        JsonObject ok = post("https://sview.example/service/user/login", "type", "email", "email", email,
                "password", "secret1", "device_type", "t", "device_id", "d");
        assertEquals("0", ok.get("return").getAsString());
        String onlineId = ok.get("online_id").getAsString();
        JsonObject user = post("https://server.example/v5/service/user/info", "onlineid", onlineId)
                .getAsJsonObject("user");
        assertEquals(email, user.get("email").getAsString());
        assertEquals("", user.get("vip").getAsString());

        // a phone account needs the code sent to that phone, and a code works once
        String phone = "139" + String.format("%08d", Long.parseLong(unique()));
        // Asking for a code makes the server hold one for the phone, which lastCode reads back.
        // The phone is 139 plus unique() padded to eight digits, eleven digits in all.
        assertEquals("0", post("https://api.model-viewer.example/service/user/reqvcode", "phone", phone)
                .get("return").getAsString());
        String code = server.lastCode(phone);
        assertNotNull(code);
        // Sends a code sure to differ from the issued one, 000001 if that is 000000 and 000000
        // otherwise; a wrong code answers 2.
        assertEquals("2", post("https://api.model-viewer.example/service/user/reg", "type", "phone", "phone", phone,
                "verify_code", code.equals("000000") ? "000001" : "000000", "password", "p").get("return").getAsString());
        assertEquals("0", post("https://api.model-viewer.example/service/user/reg", "type", "phone", "phone", phone,
                "verify_code", code, "password", "p").get("return").getAsString());
        // Registration has already used the code, so logging in with it again fails with 1.
        assertEquals("1", post("https://app.example/service/user/login", "type", "phone", "phone", phone,
                "verify_code", code).get("return").getAsString());

        // After logout the same online_id no longer resolves, and user/info answers 1.
        post("https://cloud.example/service/user/logout", "online_id", onlineId);
        assertEquals("1", post("https://server.example/v5/service/user/info", "onlineid", onlineId)
                .get("return").getAsString());
    }

    /**
     * Until the receiver accepts, the applicant's friend list stays empty, the receiver has one
     * unread record and the request shows relationship 0. After an accept with answer_type 1, each
     * side lists the other and relationship reads 1.
     */
    @Test
    public void friendRequestBecomesFriendshipOnlyWhenAccepted() throws Exception {
        String[] ids = new String[2];
        String[] sessions = new String[2];
        // Each pass registers, logs in and looks up the user id; index 0 is the applicant and
        // index 1 the receiver.
        for (int i = 0; i < 2; i++) {
            String email = "f" + i + unique() + "@mail.example";
            post("https://api.model-viewer.example/service/user/reg", "type", "email", "email", email, "password", "pw");
            sessions[i] = post("https://sview.example/service/user/login", "type", "email", "email", email,
                    "password", "pw").get("online_id").getAsString();
            ids[i] = post("https://server.example/v5/service/user/info", "onlineid", sessions[i])
                    .getAsJsonObject("user").get("id").getAsString();
        }
        assertEquals("0", post("https://app.example/service/userspace/friends/apply", "online_id", sessions[0],
                "friend_user_id", ids[1], "apply_type", "1", "content", "", "name", "").get("return").getAsString());
        // Sending a request alone adds nobody to the applicant's friend list.
        assertEquals(0, post("https://sview.sv3d.cn/service/userspace/friends", "online_id", sessions[0])
                .getAsJsonArray("friends").size());
        assertEquals(1, post("https://server.example/v5/service/record/unReadCount", "onlineid", sessions[1])
                .get("count").getAsInt());

        JsonArray applys = post("https://app.example/service/userspace/friends/news", "online_id", sessions[1])
                .getAsJsonArray("applys");
        assertEquals(ids[0], applys.get(0).getAsJsonObject().get("apply_user_id").getAsString());
        assertEquals("0", applys.get(0).getAsJsonObject().get("relationship").getAsString());

        assertEquals("0", post("https://app.example/service/userspace/friends/answer", "online_id", sessions[1],
                "apply_user_id", ids[0], "answer_type", "1").get("return").getAsString());
        JsonArray friends = post("https://sview.sv3d.cn/service/userspace/friends", "online_id", sessions[0])
                .getAsJsonArray("friends");
        assertEquals(ids[1], friends.get(0).getAsJsonObject().get("friend_user_id").getAsString());
        // Asked from the receiver's session with the applicant's userid, user/info reports
        // relationship 1 once the request is accepted.
        assertTrue(post("https://server.example/v5/service/user/info", "onlineid", sessions[1], "userid", ids[0])
                .getAsJsonObject("user").get("relationship").getAsString().equals("1"));
        // a second answer to the same request finds nothing waiting
        assertEquals("1", post("https://app.example/service/userspace/friends/answer", "online_id", sessions[1],
                "apply_user_id", ids[0], "answer_type", "1").get("return").getAsString());
    }
}
