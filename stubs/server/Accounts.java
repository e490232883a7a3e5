package server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the stand-in app server (see StubServer): the account side of the app's server, kept in
 * memory. Users (phone, e-mail, password, nickname, sex, photo, third-party union id), the codes
 * it "sends" (kept here; a test or the log reads them), the signed-in sessions (online ids), the
 * friends, friend requests, tags of friends and the messages (records) waiting for each user.
 * Every caller holds the StubServer lock.
 */
final class Accounts {

    /** The free cloud space of an account; there is no shop here, so no account gets more. */
    static final long FREE_SPACE = 1024L * 1024L * 1024L;

    static final class User {
        final String id;
        String phone = "";
        String email = "";
        String password;
        String nickname = "";
        String sex = "";
        String photo = "";
        String unionId;
        String pushToken = "";
        final String createtime = now();

        User(String id) {
            this.id = id;
        }
    }

    static final class Apply {
        final String from;
        final String to;
        final String applyType;
        final String content;
        final String time = now();
        /** "0" waiting, "1" accepted, "2" refused. */
        String state = "0";

        Apply(String from, String to, String applyType, String content) {
            this.from = from;
            this.to = to;
            this.applyType = applyType;
            this.content = content;
        }
    }

    static final class Tag {
        final String id;
        final String name;
        final Set<String> members = new LinkedHashSet<String>();

        Tag(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Record {
        final String id;
        final String msgtype;
        final String title;
        final String message;
        final String fromUserId;
        final String shareId;
        final String createtime = now();
        int isread;

        Record(String id, String msgtype, String title, String message, String fromUserId, String shareId) {
            this.id = id;
            this.msgtype = msgtype;
            this.title = title;
            this.message = message;
            this.fromUserId = fromUserId;
            this.shareId = shareId;
        }
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> sessions = new LinkedHashMap<String, String>();
    final Map<String, String> codes = new LinkedHashMap<String, String>();
    final Map<String, Set<String>> friends = new LinkedHashMap<String, Set<String>>();
    final List<Apply> applies = new ArrayList<Apply>();
    final Map<String, Map<String, Tag>> tags = new LinkedHashMap<String, Map<String, Tag>>();
    final Map<String, List<Record>> records = new LinkedHashMap<String, List<Record>>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private int nextId = 1;

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    User byLogin(String phoneOrEmail) {
        if (phoneOrEmail == null || phoneOrEmail.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (phoneOrEmail.equals(u.phone) || phoneOrEmail.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    User signedIn(Req r) {
        String id = sessions.get(r.onlineId());
        return id == null ? null : users.get(id);
    }

    private User create() {
        User u = new User(String.valueOf(nextUserId++));
        users.put(u.id, u);
        return u;
    }

    private boolean codeMatches(String target, String code) {
        return !target.isEmpty() && !code.isEmpty() && code.equals(codes.get(target));
    }

    // ---- user ----

    /** reqvcode {phone}: the app sends phone numbers and e-mail addresses under "phone". */
    JsonObject requestCode(Req r) {
        String target = r.get("phone");
        if (target.isEmpty()) {
            target = r.get("email");
        }
        if (target.isEmpty()) {
            return Json.refuse("请输入手机号或邮箱");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println("StubServer: verification code for " + target + " is " + code);
        return Json.ok();
    }

    /** reg {type=phone|email, phone+verify_code | email, password, usertype}: "1" if the account exists. */
    JsonObject register(Req r) {
        boolean byPhone = "phone".equals(r.get("type")) || (r.get("email").isEmpty() && !r.get("phone").isEmpty());
        String login = byPhone ? r.get("phone") : r.get("email");
        String password = r.get("password");
        if (login.isEmpty() || password.isEmpty()) {
            return Json.code("2", "账号和密码不能为空");
        }
        if (byLogin(login) != null) {
            return Json.refuse("该账号已注册");
        }
        if (byPhone && !codeMatches(login, r.get("verify_code"))) {
            return Json.code("2", "验证码错误");
        }
        codes.remove(login);
        User u = create();
        if (byPhone) {
            u.phone = login;
        } else {
            u.email = login;
        }
        u.password = password;
        u.nickname = login;
        JsonObject o = Json.ok();
        o.addProperty("user_id", u.id);
        return o;
    }

    /**
     * login: type email|phonePass (+password), phone (+verify_code: signs up a new number), or a
     * third party (union_id + type + nick_name + image). Reply {return, msg, online_id}.
     */
    JsonObject login(Req r) {
        String type = r.get("type");
        User u;
        if (!r.get("union_id").isEmpty() && !"email".equals(type) && !"phonePass".equals(type)
                && !"phone".equals(type)) {
            String union = type + ":" + r.get("union_id");
            u = null;
            for (User each : users.values()) {
                if (union.equals(each.unionId)) {
                    u = each;
                }
            }
            if (u == null) {
                u = create();
                u.unionId = union;
                u.nickname = r.get("nick_name");
                u.sex = r.get("sex");
                u.photo = r.get("image");
            }
        } else if ("email".equals(type) || "phonePass".equals(type)) {
            u = byLogin("email".equals(type) ? r.get("email") : r.get("phone"));
            if (u == null) {
                return Json.refuse("账号不存在");
            }
            if (u.password == null || !u.password.equals(r.get("password"))) {
                return Json.refuse("密码错误");
            }
        } else if ("phone".equals(type)) {
            String phone = r.get("phone");
            if (!codeMatches(phone, r.get("verify_code"))) {
                return Json.refuse("验证码错误");
            }
            codes.remove(phone);
            u = byLogin(phone);
            if (u == null) {
                u = create();
                u.phone = phone;
                u.nickname = phone;
                u.password = r.get("password").isEmpty() ? null : r.get("password");
            }
        } else {
            return Json.refuse("登录类型错误");
        }
        String onlineId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(onlineId, u.id);
        JsonObject o = Json.ok();
        o.addProperty("online_id", onlineId);
        o.addProperty("user_id", u.id);
        return o;
    }

    JsonObject logout(Req r) {
        sessions.remove(r.onlineId());
        return Json.ok();
    }

    /** resetpassword {user (phone or e-mail), verify_code, password}. */
    JsonObject resetPassword(Req r) {
        String login = r.get("user");
        User u = byLogin(login);
        if (u == null) {
            return Json.refuse("账号不存在");
        }
        if (!codeMatches(login, r.get("verify_code"))) {
            return Json.refuse("验证码错误");
        }
        if (r.get("password").isEmpty()) {
            return Json.refuse("密码不能为空");
        }
        codes.remove(login);
        u.password = r.get("password");
        return Json.ok();
    }

    JsonObject userJson(User u, User viewer, long usedSpace) {
        JsonObject o = Json.obj("id", u.id, "name", u.nickname, "nickname", u.nickname,
                "phone", u.phone, "email", u.email, "photo", u.photo, "createtime", u.createtime, "vip", "");
        // the profile page reads sex as a number: 0 male, 1 female; it is sent as a code or a label
        o.addProperty("sex", u.sex.equals("1") || u.sex.contains("女") || u.sex.toLowerCase().startsWith("f") ? 1 : 0);
        o.addProperty("relationship", viewer == null || viewer == u ? "" : areFriends(viewer.id, u.id) ? "1" : "0");
        o.addProperty("userspacesize", FREE_SPACE);
        o.addProperty("usedspacesize", usedSpace);
        return o;
    }

    /** updateinfo (multipart): nickname, sex/image, or a phone/e-mail proven by its code. */
    JsonObject updateInfo(Req r, String imageUrl) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        if (r.has("nickname")) {
            if (r.get("nickname").isEmpty()) {
                return Json.refuse("昵称不能为空");
            }
            me.nickname = r.get("nickname");
            return updated(me, null, "修改成功");
        }
        if (r.has("phone") || r.has("email")) {
            boolean phone = r.has("phone");
            String target = phone ? r.get("phone") : r.get("email");
            if (target.isEmpty() || !codeMatches(target, r.get("verify_code"))) {
                return Json.refuse("验证码错误");
            }
            codes.remove(target);
            User holder = byLogin(target);
            if (holder != null && holder != me) {
                return updated(me, holder, "该账号已被其他用户绑定");
            }
            if (phone) {
                me.phone = target;
            } else {
                me.email = target;
            }
            return updated(me, null, "绑定成功");
        }
        if (r.has("sex")) {
            me.sex = r.get("sex");
        }
        if (imageUrl != null) {
            me.photo = imageUrl;
        }
        return updated(me, null, "修改成功");
    }

    private static JsonObject updated(User me, User other, String msg) {
        JsonObject o = Json.ok(msg);
        o.addProperty("user_id", me.id);
        o.addProperty("other_user_id", other == null ? "" : other.id);
        return o;
    }

    /** bind {user_id, other_user_id}: the other account's phone/e-mail move here and it is closed. */
    JsonObject bind(Req r) {
        User me = users.get(r.get("user_id"));
        User other = users.get(r.get("other_user_id"));
        if (me == null || other == null || me == other) {
            return Json.refuse("账号不存在");
        }
        if (!other.phone.isEmpty()) {
            me.phone = other.phone;
        }
        if (!other.email.isEmpty()) {
            me.email = other.email;
        }
        users.remove(other.id);
        sessions.values().removeIf(other.id::equals);
        Set<String> theirs = friends.remove(other.id);
        if (theirs != null) {
            for (String f : theirs) {
                friends.get(f).remove(other.id);
                if (!f.equals(me.id)) {
                    befriend(me.id, f);
                }
            }
        }
        return Json.ok();
    }

    // ---- friends ----

    boolean areFriends(String a, String b) {
        Set<String> s = friends.get(a);
        return s != null && s.contains(b);
    }

    private void befriend(String a, String b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<String>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<String>()).add(a);
    }

    JsonObject friends(Req r) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        JsonArray list = new JsonArray();
        Set<String> mine = friends.get(me.id);
        if (mine != null) {
            for (String id : mine) {
                User f = users.get(id);
                if (f != null) {
                    list.add(Json.obj("friend_user_id", f.id, "friend_nickname", f.nickname, "friend_img", f.photo));
                }
            }
        }
        JsonObject o = Json.ok();
        o.add("friends", list);
        return o;
    }

    /** friends/apply {online_id, friend_user_id, apply_type, content, name}. */
    JsonObject apply(Req r) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        User to = users.get(r.get("friend_user_id"));
        if (to == null || to == me) {
            return Json.refuse("用户不存在");
        }
        if (areFriends(me.id, to.id)) {
            return Json.refuse("你们已经是好友了");
        }
        for (Apply a : applies) {
            if (a.from.equals(me.id) && a.to.equals(to.id) && "0".equals(a.state)) {
                return Json.ok("已发送好友申请");
            }
        }
        applies.add(new Apply(me.id, to.id, r.get("apply_type"), r.get("content")));
        addRecord(to.id, "2", "好友申请", me.nickname + " 请求添加你为好友", me.id, null);
        return Json.ok("已发送好友申请");
    }

    /** friends/answer {online_id, apply_user_id, answer_type "1" accept, else refuse}. */
    JsonObject answer(Req r) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        String from = r.get("apply_user_id");
        Apply found = null;
        for (Apply a : applies) {
            if (a.from.equals(from) && a.to.equals(me.id) && "0".equals(a.state)) {
                found = a;
            }
        }
        if (found == null) {
            return Json.refuse("没有该好友申请");
        }
        if ("1".equals(r.get("answer_type"))) {
            found.state = "1";
            befriend(me.id, from);
            for (Apply a : applies) {
                if (a.from.equals(me.id) && a.to.equals(from) && "0".equals(a.state)) {
                    a.state = "1";
                }
            }
        } else {
            found.state = "2";
        }
        return Json.ok();
    }

    /** friends/news {online_id}: the requests sent to this user, newest first. */
    JsonObject news(Req r) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        JsonArray list = new JsonArray();
        for (int i = applies.size() - 1; i >= 0; i--) {
            Apply a = applies.get(i);
            User from = users.get(a.from);
            if (a.to.equals(me.id) && from != null) {
                list.add(Json.obj("apply_user_id", from.id, "apply_user_nickname", from.nickname,
                        "apply_user_photo", from.photo, "relationship", a.state, "apply_time", a.time,
                        "content", a.content));
            }
        }
        JsonObject o = Json.ok();
        o.add("applys", list);
        return o;
    }

    /**
     * friends/news/contacts {online_id, contacts=[{name, phone}]}: the contacts that have an
     * account, with relation_ship "0" request waiting, "1" friends, "2" can be asked.
     */
    JsonObject contacts(Req r) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        JsonArray list = new JsonArray();
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(r.get("contacts").isEmpty() ? "[]" : r.get("contacts"));
        } catch (RuntimeException e) {
            return Json.refuse("通讯录格式错误");
        }
        if (parsed.isJsonArray()) {
            for (JsonElement e : parsed.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject c = e.getAsJsonObject();
                String phone = c.has("phone") && !c.get("phone").isJsonNull() ? c.get("phone").getAsString() : "";
                phone = phone.replaceAll("[\\s-]", "").replaceFirst("^\\+86", "");
                User u = byLogin(phone);
                if (u == null || u == me) {
                    continue;
                }
                String relation = areFriends(me.id, u.id) ? "1" : waiting(me.id, u.id) ? "0" : "2";
                list.add(Json.obj("name", c.has("name") && !c.get("name").isJsonNull() ? c.get("name").getAsString() : "",
                        "user_id", u.id, "apply_type", "1", "relation_ship", relation, "user_img", u.photo,
                        "user_nickname", u.nickname));
            }
        }
        JsonObject o = Json.ok();
        o.add("userResources", list);
        return o;
    }

    private boolean waiting(String from, String to) {
        for (Apply a : applies) {
            if (a.from.equals(from) && a.to.equals(to) && "0".equals(a.state)) {
                return true;
            }
        }
        return false;
    }

    JsonObject removeFriend(Req r) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        String other = r.get("friend_user_id");
        if (!areFriends(me.id, other)) {
            return Json.refuse("你们不是好友");
        }
        friends.get(me.id).remove(other);
        friends.get(other).remove(me.id);
        Map<String, Tag> mine = tags.get(me.id);
        if (mine != null) {
            for (Tag t : mine.values()) {
                t.members.remove(other);
            }
        }
        return Json.ok();
    }

    // ---- tags of friends ----

    JsonObject tags(Req r) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        JsonArray list = new JsonArray();
        Map<String, Tag> mine = tags.get(me.id);
        if (mine != null) {
            for (Tag t : mine.values()) {
                list.add(Json.obj("tag_id", t.id, "name", t.name, "count", String.valueOf(t.members.size())));
            }
        }
        JsonObject o = Json.ok();
        o.add("tagResources", list);
        return o;
    }

    /** tags/edit {online_id, tag_name, add_list "[12, 34]"}: makes the tag or adds to it. */
    JsonObject editTag(Req r) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        String name = r.get("tag_name");
        if (name.isEmpty()) {
            return Json.refuse("标签名不能为空");
        }
        Map<String, Tag> mine = tags.computeIfAbsent(me.id, k -> new LinkedHashMap<String, Tag>());
        Tag t = mine.get(name);
        if (t == null) {
            t = new Tag(newId(), name);
            mine.put(name, t);
        }
        for (String id : Json.ids(r.get("add_list"))) {
            if (areFriends(me.id, id)) {
                t.members.add(id);
            }
        }
        return Json.ok();
    }

    // ---- messages (records) ----

    void addRecord(String userId, String msgtype, String title, String message, String fromUserId, String shareId) {
        records.computeIfAbsent(userId, k -> new ArrayList<Record>())
                .add(new Record(newId(), msgtype, title, message, fromUserId, shareId));
    }

    JsonObject unreadCount(Req r) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        int count = 0;
        for (Record rec : records.getOrDefault(me.id, new ArrayList<Record>())) {
            if (rec.isread == 0) {
                count++;
            }
        }
        JsonObject o = Json.ok();
        o.addProperty("count", count);
        return o;
    }

    /** record/list {limit, pagenum (from 1)}: newest first. */
    JsonObject listRecords(Req r, Cloud cloud) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        List<Record> mine = new ArrayList<Record>(records.getOrDefault(me.id, new ArrayList<Record>()));
        java.util.Collections.reverse(mine);
        int limit = parse(r.get("limit"), 20);
        int page = Math.max(parse(r.get("pagenum"), 1), 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < mine.size() && i < page * limit; i++) {
            Record rec = mine.get(i);
            User from = rec.fromUserId == null ? null : users.get(rec.fromUserId);
            JsonObject o = Json.obj("id", rec.id, "msgtype", rec.msgtype, "title", rec.title, "message", rec.message,
                    "content", rec.message, "imgurl", "", "conurl", "", "createtime", rec.createtime,
                    "type", String.valueOf(0), "photo", from == null ? "" : from.photo,
                    "nickname", from == null ? "" : from.nickname);
            o.addProperty("isread", rec.isread);
            if (rec.shareId != null) {
                JsonObject share = cloud.shareJson(rec.shareId, me);
                if (share != null) {
                    o.add("share", share);
                }
            }
            list.add(o);
        }
        JsonObject o = Json.ok();
        o.addProperty("date", now());
        o.add("list", list);
        return o;
    }

    /** record/changeToRead and record/remove {ids}. */
    JsonObject changeRecords(Req r, boolean remove) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        List<String> ids = Json.ids(r.get("ids"));
        List<Record> mine = records.getOrDefault(me.id, new ArrayList<Record>());
        for (java.util.Iterator<Record> it = mine.iterator(); it.hasNext(); ) {
            Record rec = it.next();
            if (ids.contains(rec.id)) {
                if (remove) {
                    it.remove();
                } else {
                    rec.isread = 1;
                }
            }
        }
        return Json.ok();
    }

    /** userspace/apns/add {device_token, online_id, device_type, device_id}. */
    JsonObject pushToken(Req r) {
        User me = signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        me.pushToken = r.get("device_token");
        return Json.ok();
    }

    static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
