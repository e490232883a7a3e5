/*
 * Wraps the account endpoints: login, registration, verify-code requests, profile fetch and
 * update, and password change. Each of these builds a HashMap of form fields and returns the raw
 * text from HttpUtil.httpPost without parsing it. A lazily created singleton keeps a static
 * application context, which getOnlineId and isLoggedIn use to read the stored online id. Login
 * state is judged only by whether a non-empty online id is stored.
 */
package ht.sview.api;

import android.content.Context;

import ht.svbase.util.UIHelper;
import ht.sview.util.PrefUtils;
import ht.sview.util.Validator;

import java.util.HashMap;

public class UserManager {

    /**
     * login compares against emailType only; qq, weixin and the other type strings all take its
     * union_id branch.
     */
    public final static String qqType = "qq";
    public final static String weixinType = "weixin";
    public final static String emailType = "email";
    public final static String ploneType = "plone";
    public final static String namePassType = "namePass";
    public final static String plonePassType = "plonePass";

    public final static String loginUrl = "https://app.example/service/user/login";
    private final static String resetPasswordUrl = ApiUrls.userResetPasswordUrl;
    public final static String userInfoUrl = "https://app.example/service/user/getinfo";
    public final static String infoUrl = "https://app.example/service/user/info";
    public final static String updateInfoUrl = ApiUrls.userUpdateInfoUrl;
    public final static String registerUrl = "https://app.example/service/user/reg";
    public final static String requestVerifyCodeUrl = "https://app.example/service/user/reqvcode";
    /**
     * Overwritten by every getOnlineId call, so a value given to setOnlineId lasts only until the
     * next read.
     */
    private String onlineId;

    public String getOnlineId() {
        // Reads the onlineid key of the private config preferences and returns null when it is
        // absent.
        onlineId = appContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("onlineid", null);
        return onlineId;
    }

    /**
     * Changes only the in-memory field and writes nothing to preferences, so getOnlineId and
     * isLoggedIn do not see the value.
     */
    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }


    private static UserManager instance;
    /**
     * Set only by the first getInstance call; the instance methods rely on it through getOnlineId
     * and isLoggedIn.
     */
    public static Context appContext;

    /**
     * The context argument is ignored; the application context comes from UIHelper, and only on
     * the first call, when the instance is created.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            appContext = UIHelper.getDefaultContext();
            instance = new UserManager();
        }
        return instance;
    }

    public String login(String account,
                        String type,
                        String password,
                        String verifyCode,
                        String nickname,
                        String sex,
                        String deviceType,
                        String deviceId,
                        String headimgurl) {
        HashMap<String, String> params = new HashMap<>();

        // An email login sends just the account and type, with no password or code. A phone login
        // sends the phone, verify code and password. Any other type sends the account as union_id;
        // for example type qq with account u1 gives union_id=u1 and type=qq.
        if (UserManager.emailType.equals(type)) {
            params.put("email", account);
            params.put("type", UserManager.emailType);
        } else if ("phone".equals(type)) {
            params.put("phone", account);
            params.put("verify_code", verifyCode);
            params.put("password", password);
            params.put("type", "phone");
        } else {
            params.put("union_id", account);
            params.put("type", type);
        }

        // These five fields are added on every branch, and HashMap keeps null values as they are
        // when a caller passes null.
        params.put("sex", sex);
        params.put("nick_name", nickname);
        params.put("device_type", deviceType);
        params.put("device_id", deviceId);
        params.put("image", headimgurl);

        return HttpUtil.httpPost(loginUrl, params);
    }

    public String getUserInfo(String onlineId) {
        HashMap<String, String> params = new HashMap<>();

        params.put("online_id", onlineId);
        String result = HttpUtil.httpPost(userInfoUrl, params);

        return result;
    }

    public String changePassword(String mobile, String oldPwd, String newPwd) {
        HashMap<String, String> params = new HashMap<>();

        params.put("mobile", mobile);
        // The new password goes under plainPassword and the old one under oldPassword; the account
        // is identified by mobile.
        params.put("plainPassword", newPwd);
        params.put("oldPassword", oldPwd);

        String result = HttpUtil.httpPost(resetPasswordUrl, params);

        return result;
    }

    public String updateInfo(String mobile, String nickName, String sex, String description) {
        HashMap<String, String> params = new HashMap<>();

        params.put("nickName", nickName);
        params.put("sex", sex);
        // The description argument is sent under the key favorite.
        params.put("favorite", description);
        params.put("mobile", mobile);

        String result = HttpUtil.httpPost(updateInfoUrl, params);

        return result;
    }

    public String register(String mobile, String plainPassword, String verifyCode) {
        HashMap<String, String> params = new HashMap<>();

        // The phone check comes first. If the input is neither a phone number nor an email, no
        // account field or type is added, and only usertype and password are sent. verifyCode is
        // used only for phone numbers.
        if (Validator.isPhone(mobile)) {
            params.put("phone", mobile);
            params.put("type", "phone");
            params.put("verify_code", verifyCode);
        } else if (Validator.isEmail(mobile)) {
            params.put("email", mobile);
            params.put("type", "email");
        }

        // usertype is the same fixed literal for every registration.
        params.put("usertype", "1");
        params.put("password", plainPassword);

        String result = HttpUtil.httpPost(registerUrl, params);

        return result;
    }

    public String requestVerifyCode(String mobile) {
        HashMap<String, String> params = new HashMap<>();

        params.put("phone", mobile);
        params.put("type", "verifyCode");

        String result = HttpUtil.httpPost(requestVerifyCodeUrl, params);

        return result;
    }

    public boolean isLoggedIn() {
        String onlineId = PrefUtils.getOnlineId(appContext);

        // Both a null and an empty id count as logged out; length() can't be negative, so the
        // comparison is a test for empty.
        if (onlineId == null || onlineId.length() <= 0) {
            return false;
        } else {
            return true;
        }
    }
}
