/*
 * Keeps the cloud side in memory: each request handler looks up the signed-in user through
 * Accounts, reads or changes the shared maps, and answers with a Gson object built by the Json
 * helpers, or with a Stored holder of bytes for downloads. A UserFile holds no bytes of its own;
 * it points at a blob by md5, so the same content uploaded twice fills one blobs entry, while
 * usedSpace counts it once for each file a user owns. Folders form a tree through parent ids
 * rooted at "0", which within climbs when move and remove run. Shares, favorites and tasks refer
 * to files by id, and their replies give empty names or skip the entry once that file is gone.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in app server (see StubServer): the cloud side, kept in memory. The stored
 * bytes (by md5), each user's cloud space (folders and files with tags), the shares (trends) with
 * their comments and likes, the view history, the model snapshots, the public model library, the
 * quick-transfer uploads, the conversion tasks, the label catalogue files are tagged from (empty
 * until StubServer.addLabel fills it), the users' favorites, the goods on sale and the help pages
 * (both empty until a test adds some) and the crash logs. The converter is a stand-in for the
 * CAD system behind the real server: a task on a file with content ends done (taskstatus "2")
 * and its model is a plain placeholder, an ASCII STL named after the uploaded file that the
 * engine stand-in opens; a task on an empty file ends failed ("3"). Every caller holds the
 * StubServer lock.
 */
final class Cloud {

    static final class Stored {
        final String name;
        final String contentType;
        final byte[] data;

        Stored(String name, String contentType, byte[] data) {
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    static final class Folder {
        final String id;
        final String owner;
        String parent;
        String name;
        String modifytime = Accounts.now();

        Folder(String id, String owner, String parent, String name) {
            this.id = id;
            this.owner = owner;
            this.parent = parent;
            this.name = name;
        }
    }

    static final class UserFile {
        final String id;
        final String owner;
        String folder;
        String name;
        final String md5;
        final String modelId;
        String desc = "";
        String image = "";
        String modifytime = Accounts.now();
        final List<String> tags = new ArrayList<String>();

        UserFile(String id, String owner, String folder, String name, String md5, String modelId) {
            this.id = id;
            this.owner = owner;
            this.folder = folder;
            this.name = name;
            this.md5 = md5;
            this.modelId = modelId;
        }
    }

    static final class Share {
        final String id;
        final int sn;
        final String owner;
        final String fileId;
        final String title;
        final String des;
        final String showtype;
        final List<String> userIds;
        final String time = Accounts.now();
        int viewcount;
        final List<String[]> comments = new ArrayList<String[]>();
        final Map<String, String> likes = new LinkedHashMap<String, String>();

        Share(String id, int sn, String owner, String fileId, String title, String des, String showtype,
              List<String> userIds) {
            this.id = id;
            this.sn = sn;
            this.owner = owner;
            this.fileId = fileId;
            this.title = title;
            this.des = des;
            this.showtype = showtype;
            this.userIds = userIds;
        }
    }

    static final class Task {
        final String id;
        final String owner;
        final String fileId;
        String status;

        Task(String id, String owner, String fileId, String status) {
            this.id = id;
            this.owner = owner;
            this.fileId = fileId;
            this.status = status;
        }
    }

    /** Task states the app reads: "2" done, "3" failed, "6" out of space, others running. */
    static final String TASK_DONE = "2";
    static final String TASK_FAILED = "3";

    private final Accounts accounts;
    /** Bytes by md5 (the model files), and by id (images, quick-transfer uploads). */
    final Map<String, Stored> blobs = new LinkedHashMap<String, Stored>();
    final Map<String, Stored> images = new LinkedHashMap<String, Stored>();
    final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
    final Map<String, UserFile> files = new LinkedHashMap<String, UserFile>();
    final Map<String, Share> shares = new LinkedHashMap<String, Share>();
    final Map<String, List<JsonObject>> history = new LinkedHashMap<String, List<JsonObject>>();
    /** md5 of a model -> [user id, image id] of its snapshot. */
    final Map<String, String[]> snapshots = new LinkedHashMap<String, String[]>();
    final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
    final Map<String, JsonObject> publicModels = new LinkedHashMap<String, JsonObject>();
    final Map<String, String[]> transfers = new LinkedHashMap<String, String[]>();
    final List<Map<String, String>> crashLogs = new ArrayList<Map<String, String>>();
    /** The label catalogue (tags/list): number -> name, and group -> numbers. */
    final Map<String, String> labelNames = new LinkedHashMap<String, String>();
    final Map<String, List<String>> labelGroups = new LinkedHashMap<String, List<String>>();
    private int nextSn = 1;
    /** The goods on sale (goods/list), as [{no, price, specs}]: none until addGoods. Nothing is ever paid for them. */
    final JsonArray goods = new JsonArray();

    Cloud(Accounts accounts) {
        this.accounts = accounts;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String suffix(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    String imageUrl(String base, String imageId) {
        return imageId == null || imageId.isEmpty() ? "" : base + "/stubfiles/img/" + imageId;
    }

    String storeImage(Req.Part part) {
        String id = accounts.newId();
        images.put(id, new Stored(part.fileName, "image/" + (suffix(part.fileName).isEmpty() ? "png" : suffix(part.fileName)), part.data));
        return id;
    }

    long usedSpace(String userId) {
        long used = 0;
        for (UserFile f : files.values()) {
            Stored s = blobs.get(f.md5);
            if (f.owner.equals(userId) && s != null) {
                used += s.data.length;
            }
        }
        return used;
    }

    /** The help pages (question/getquest), as groups [{title, list:[{title, url}]}]: none until addQuestion. */
    final JsonArray problems = new JsonArray();

    /** Adds a help page under a group of questions. */
    void addQuestion(String group, String title, String url) {
        JsonObject found = null;
        for (com.google.gson.JsonElement e : problems) {
            if (group.equals(e.getAsJsonObject().get("title").getAsString())) {
                found = e.getAsJsonObject();
            }
        }
        if (found == null) {
            found = Json.obj("title", group);
            found.add("list", new JsonArray());
            problems.add(found);
        }
        found.getAsJsonArray("list").add(Json.obj("title", title, "url", url));
    }

    /** Puts goods (space to buy) on sale. */
    void addGoods(String no, String price, String specs) {
        goods.add(Json.obj("no", no, "price", price, "specs", specs));
    }

    // ---- cloud space ----

    private JsonObject fileJson(UserFile f, String base) {
        Stored s = blobs.get(f.md5);
        JsonObject o = Json.obj("userfileid", f.id, "type", suffix(f.name), "filename", f.name, "modifytime", f.modifytime,
                "desc", f.desc, "imageurl", imageUrl(base, f.image), "filemd5", f.md5, "modelid", f.modelId,
                "isallowedaddfile", "1", "isallowedconvert", "svl".equals(suffix(f.name)) ? "0" : "1",
                "isconverted", "svl".equals(suffix(f.name)) ? "1" : "0", "folderid", f.folder);
        o.addProperty("filesize", String.valueOf(s == null ? 0 : s.data.length));
        o.add("tags", labelsJson(f.tags));
        return o;
    }

    /** files {onlineid, parentfolderid, orderby, ordertype, searchcontent}. */
    JsonObject listFiles(Req r, String base) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        String parent = r.get("parentfolderid").isEmpty() ? "0" : r.get("parentfolderid");
        String search = r.get("searchcontent").toLowerCase();
        JsonArray fo = new JsonArray();
        JsonArray fi = new JsonArray();
        for (Folder f : folders.values()) {
            if (f.owner.equals(me.id) && (search.isEmpty() ? f.parent.equals(parent) : f.name.toLowerCase().contains(search))) {
                fo.add(Json.obj("folderid", f.id, "parentfolderid", f.parent, "name", f.name, "modifytime", f.modifytime));
            }
        }
        List<UserFile> mine = new ArrayList<UserFile>();
        for (UserFile f : files.values()) {
            if (f.owner.equals(me.id) && (search.isEmpty() ? f.folder.equals(parent) : f.name.toLowerCase().contains(search))) {
                mine.add(f);
            }
        }
        String order = r.get("orderby");
        if (order.contains("name")) {
            mine.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        } else if (order.contains("size")) {
            mine.sort((a, b) -> Long.compare(size(a), size(b)));
        } else {
            mine.sort((a, b) -> b.modifytime.compareTo(a.modifytime));
        }
        for (UserFile f : mine) {
            fi.add(fileJson(f, base));
        }
        JsonObject o = Json.ok();
        o.add("folders", fo);
        o.add("files", fi);
        return o;
    }

    private long size(UserFile f) {
        Stored s = blobs.get(f.md5);
        return s == null ? 0 : s.data.length;
    }

    private boolean folderOk(String userId, String folderId) {
        Folder f = folders.get(folderId);
        return "0".equals(folderId) || (f != null && f.owner.equals(userId));
    }

    private UserFile addFile(Accounts.User me, String folder, String name, String md5, List<String> tags) {
        UserFile f = new UserFile(accounts.newId(), me.id, folderOk(me.id, folder) ? folder : "0", name, md5, "m" + md5);
        f.tags.addAll(tags);
        files.put(f.id, f);
        return f;
    }

    private JsonObject fileReply(UserFile f) {
        JsonObject o = Json.ok();
        o.addProperty("userfileid", f.id);
        o.addProperty("modelid", f.modelId);
        o.addProperty("file_name", f.name);
        o.addProperty("file_size", String.valueOf(size(f)));
        return o;
    }

    /**
     * files/reference {md5, filesize, filename, folderid, tags}: adds a file whose bytes the
     * server already holds; "1001" asks the app to upload the file, "1101" says the space is full.
     */
    JsonObject reference(Req r) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        String md5 = r.get("md5").toLowerCase();
        Stored s = blobs.get(md5);
        if (s == null) {
            return Json.code("1001", "文件不存在，请上传");
        }
        if (usedSpace(me.id) + s.data.length > Accounts.FREE_SPACE) {
            return Json.code("1101", "空间不足");
        }
        String name = r.get("filename").isEmpty() ? s.name : r.get("filename");
        return fileReply(addFile(me, r.get("folderid"), name, md5, Json.ids(r.get("tags"))));
    }

    /** files/upload?onlineid&folderid&tags, multipart "modelfile". */
    JsonObject upload(Req r) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        Req.Part part = r.files.get("modelfile");
        if (part == null && !r.files.isEmpty()) {
            part = r.files.values().iterator().next();
        }
        if (part == null) {
            return Json.refuse("没有文件");
        }
        if (usedSpace(me.id) + part.data.length > Accounts.FREE_SPACE) {
            return Json.code("1101", "空间不足");
        }
        String md5 = md5(part.data);
        blobs.put(md5, new Stored(part.fileName, "application/octet-stream", part.data));
        String folder = r.get("folderid").isEmpty() ? "0" : r.get("folderid");
        return fileReply(addFile(me, folder, new java.io.File(part.fileName).getName(), md5, Json.ids(r.get("tags"))));
    }

    JsonObject createFolder(Req r) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        String parent = r.get("parentfolderid").isEmpty() ? "0" : r.get("parentfolderid");
        if (r.get("name").isEmpty() || !folderOk(me.id, parent)) {
            return Json.refuse("文件夹名不能为空");
        }
        for (Folder f : folders.values()) {
            if (f.owner.equals(me.id) && f.parent.equals(parent) && f.name.equals(r.get("name"))) {
                return Json.refuse("文件夹已存在");
            }
        }
        Folder f = new Folder(accounts.newId(), me.id, parent, r.get("name"));
        folders.put(f.id, f);
        JsonObject o = Json.ok();
        o.addProperty("folderid", f.id);
        return o;
    }

    JsonObject renameFolder(Req r) {
        Accounts.User me = accounts.signedIn(r);
        Folder f = folders.get(r.get("folderid"));
        if (me == null || f == null || !f.owner.equals(me.id) || r.get("name").isEmpty()) {
            return Json.refuse("文件夹不存在");
        }
        f.name = r.get("name");
        f.modifytime = Accounts.now();
        return Json.ok();
    }

    JsonObject renameFile(Req r) {
        Accounts.User me = accounts.signedIn(r);
        UserFile f = files.get(r.get("userfileid"));
        if (me == null || f == null || !f.owner.equals(me.id) || r.get("newname").isEmpty()) {
            return Json.refuse("文件不存在");
        }
        f.name = r.get("newname");
        f.modifytime = Accounts.now();
        return Json.ok();
    }

    /** files/move {targetfolderid, files, folders}. A folder is not moved into itself. */
    JsonObject move(Req r) {
        Accounts.User me = accounts.signedIn(r);
        String target = r.get("targetfolderid").isEmpty() ? "0" : r.get("targetfolderid");
        if (me == null || !folderOk(me.id, target)) {
            return Json.refuse("目标文件夹不存在");
        }
        for (String id : Json.ids(r.get("folders"))) {
            Folder f = folders.get(id);
            if (f != null && f.owner.equals(me.id) && !within(target, id)) {
                f.parent = target;
            }
        }
        for (String id : Json.ids(r.get("files"))) {
            UserFile f = files.get(id);
            if (f != null && f.owner.equals(me.id)) {
                f.folder = target;
            }
        }
        return Json.ok();
    }

    private boolean within(String folderId, String ancestor) {
        for (String id = folderId; id != null && !"0".equals(id); ) {
            if (id.equals(ancestor)) {
                return true;
            }
            Folder f = folders.get(id);
            id = f == null ? null : f.parent;
        }
        return false;
    }

    JsonObject remove(Req r) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        List<String> gone = Json.ids(r.get("folders"));
        for (String id : new ArrayList<String>(folders.keySet())) {
            Folder f = folders.get(id);
            if (f.owner.equals(me.id)) {
                for (String g : gone) {
                    if (within(id, g)) {
                        folders.remove(id);
                        break;
                    }
                }
            }
        }
        List<String> fileIds = Json.ids(r.get("files"));
        files.values().removeIf(f -> f.owner.equals(me.id)
                && (fileIds.contains(f.id) || (!"0".equals(f.folder) && !folders.containsKey(f.folder))));
        return Json.ok();
    }

    /** files/unzip {userfileid}: the entries become files in a new folder named after the zip. */
    JsonObject unzip(Req r) {
        Accounts.User me = accounts.signedIn(r);
        UserFile zip = files.get(r.get("userfileid"));
        if (me == null || zip == null || !zip.owner.equals(me.id) || blobs.get(zip.md5) == null) {
            return Json.refuse("文件不存在");
        }
        List<Object[]> entries = new ArrayList<Object[]>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(blobs.get(zip.md5).data))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                if (!e.isDirectory()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    entries.add(new Object[]{new java.io.File(e.getName()).getName(), out.toByteArray()});
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            return Json.refuse("不是有效的压缩文件");
        }
        if (entries.isEmpty()) {
            return Json.refuse("不是有效的压缩文件");
        }
        String name = zip.name.contains(".") ? zip.name.substring(0, zip.name.lastIndexOf('.')) : zip.name;
        Folder folder = new Folder(accounts.newId(), me.id, zip.folder, name);
        folders.put(folder.id, folder);
        for (Object[] e : entries) {
            byte[] data = (byte[]) e[1];
            String md5 = md5(data);
            blobs.put(md5, new Stored((String) e[0], "application/octet-stream", data));
            addFile(me, folder.id, (String) e[0], md5, new ArrayList<String>());
        }
        return Json.ok();
    }

    /** files/download?online_id&user_file_id (also userfileid): the bytes, or null. */
    Stored download(Req r) {
        String id = r.get("user_file_id").isEmpty() ? r.get("userfileid") : r.get("user_file_id");
        UserFile f = files.get(id);
        Stored s = f == null ? null : blobs.get(f.md5);
        return s == null ? null : new Stored(f.name, s.contentType, s.data);
    }

    // ---- tags of files ----

    /** Adds a label to the catalogue under a group; returns its number ("no"). */
    int addLabel(String group, String name) {
        int no = labelNames.size() + 1;
        labelNames.put(String.valueOf(no), name);
        labelGroups.computeIfAbsent(group, k -> new ArrayList<String>()).add(String.valueOf(no));
        return no;
    }

    /** The labels named by number, as [{name, no}]; numbers not in the catalogue are left out. */
    JsonArray labelsJson(List<String> nos) {
        JsonArray list = new JsonArray();
        for (String no : nos) {
            if (labelNames.containsKey(no)) {
                JsonObject tag = new JsonObject();
                tag.addProperty("name", labelNames.get(no));
                tag.addProperty("no", Integer.parseInt(no));
                list.add(tag);
            }
        }
        return list;
    }

    /** tags/list: the label catalogue, as groups [{name, tags:[{name, no}]}]. */
    JsonObject tagList() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<String>> g : labelGroups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("name", g.getKey());
            group.add("tags", labelsJson(g.getValue()));
            list.add(group);
        }
        JsonObject o = Json.ok();
        o.add("list", list);
        return o;
    }

    /** tags/modeltags {modelid, userfileid}. */
    JsonObject modelTags(Req r) {
        UserFile f = files.get(r.get("userfileid"));
        if (f == null) {
            for (UserFile each : files.values()) {
                if (each.modelId.equals(r.get("modelid"))) {
                    f = each;
                }
            }
        }
        JsonObject o = Json.ok();
        o.add("list", f == null ? new JsonArray() : labelsJson(f.tags));
        return o;
    }

    JsonObject saveTags(Req r) {
        Accounts.User me = accounts.signedIn(r);
        UserFile f = files.get(r.get("userfileid"));
        if (me == null || f == null || !f.owner.equals(me.id)) {
            return Json.refuse("文件不存在");
        }
        f.tags.clear();
        f.tags.addAll(Json.ids(r.get("tags")));
        return Json.ok();
    }

    // ---- conversion ----

    JsonObject addTask(Req r) {
        Accounts.User me = accounts.signedIn(r);
        UserFile f = files.get(r.get("userfileid"));
        if (me == null || f == null || !f.owner.equals(me.id)) {
            return Json.refuse("文件不存在");
        }
        if ("svl".equals(suffix(f.name))) {
            return Json.code("2", "已有转换结果");
        }
        Stored s = blobs.get(f.md5);
        Task t = new Task(accounts.newId(), me.id, f.id, s == null || s.data.length == 0 ? TASK_FAILED : TASK_DONE);
        tasks.put(t.id, t);
        JsonObject o = Json.ok();
        o.addProperty("taskid", t.id);
        return o;
    }

    JsonObject taskStatus(Req r) {
        Task t = tasks.get(r.get("taskid"));
        if (t == null) {
            return Json.refuse("任务不存在");
        }
        JsonObject o = Json.ok();
        o.addProperty("taskstatus", t.status);
        return o;
    }

    JsonObject taskInfo(Req r) {
        Task t = tasks.get(r.get("taskid"));
        if (t == null) {
            return Json.refuse("任务不存在");
        }
        UserFile f = files.get(t.fileId);
        JsonObject o = Json.ok();
        o.add("task", Json.obj("taskid", t.id, "taskstatus", t.status, "userfileid", t.fileId,
                "filename", f == null ? "" : f.name));
        return o;
    }

    JsonObject taskList(Req r) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        JsonArray list = new JsonArray();
        for (Task t : tasks.values()) {
            if (t.owner.equals(me.id)) {
                UserFile f = files.get(t.fileId);
                list.add(Json.obj("taskid", t.id, "taskstatus", t.status, "userfileid", t.fileId,
                        "filename", f == null ? "" : f.name));
            }
        }
        JsonObject o = Json.ok();
        o.add("list", list);
        return o;
    }

    /** downloadSvl {taskid}: the converted model of a done task, a placeholder solid named after the file. */
    Stored converted(Req r) {
        Task t = tasks.get(r.get("taskid"));
        UserFile f = t == null ? null : files.get(t.fileId);
        if (f == null || !TASK_DONE.equals(t.status)) {
            return null;
        }
        String name = f.name.contains(".") ? f.name.substring(0, f.name.lastIndexOf('.')) : f.name;
        String stl = "solid " + name + "\n facet normal 0 0 1\n  outer loop\n   vertex 0 0 0\n   vertex 1 0 0\n"
                + "   vertex 0 1 0\n  endloop\n endfacet\nendsolid " + name + "\n";
        return new Stored(name + ".stl", "application/octet-stream", stl.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    /** isConverted {userfileid}: "1005" when the file is already a model (svl), else "0" (a task may be added). */
    JsonObject isConverted(Req r) {
        UserFile f = files.get(r.get("userfileid"));
        if (f == null) {
            return Json.refuse("文件不存在");
        }
        return "svl".equals(suffix(f.name)) ? Json.code("1005", "已转换") : Json.code("0", "未转换");
    }

    JsonObject dropTask(Req r, boolean delete) {
        Task t = tasks.get(r.get("taskid"));
        if (t == null) {
            return Json.refuse("任务不存在");
        }
        if (delete) {
            tasks.remove(t.id);
        }
        return Json.ok();
    }

    // ---- shares (trends) ----

    JsonObject shareJson(String shareId, Accounts.User viewer) {
        Share s = shares.get(shareId);
        return s == null ? null : shareJson(s, "https://app.example");
    }

    private JsonObject shareJson(Share s, String base) {
        UserFile f = files.get(s.fileId);
        Accounts.User owner = accounts.users.get(s.owner);
        Stored blob = f == null ? null : blobs.get(f.md5);
        JsonObject o = Json.obj("sn", String.valueOf(s.sn), "shareid", s.id, "name", s.title,
                "filename", f == null ? "" : f.name, "file_name", f == null ? "" : f.name,
                "file_path", base + "/v5/service/share/download?shareid=" + s.id,
                "snap_path", f == null ? "" : imageUrl(base, snapshotOf(f)), "image", f == null ? "" : imageUrl(base, snapshotOf(f)),
                "md5", f == null ? "" : f.md5, "photo", owner == null ? "" : owner.photo,
                "viewcount", String.valueOf(s.viewcount), "userid", s.owner,
                "nickname", owner == null ? "" : owner.nickname, "sharetime", s.time, "des", s.des, "source", "0",
                "showtype", s.showtype);
        o.addProperty("filesize", blob == null ? 0 : blob.data.length);
        JsonArray comments = new JsonArray();
        for (String[] c : s.comments) {
            comments.add(commentJson(c));
        }
        o.add("comments", comments);
        JsonArray likes = new JsonArray();
        for (Map.Entry<String, String> l : s.likes.entrySet()) {
            Accounts.User u = accounts.users.get(l.getKey());
            likes.add(Json.obj("likeid", l.getValue(), "userid", l.getKey(), "nickname", u == null ? "" : u.nickname));
        }
        o.add("likes", likes);
        o.add("tags", f == null ? new JsonArray() : labelsJson(f.tags));
        return o;
    }

    private String snapshotOf(UserFile f) {
        if (!f.image.isEmpty()) {
            return f.image;
        }
        String[] snap = snapshots.get(f.md5);
        return snap == null ? "" : snap[1];
    }

    /** comment: [id, userid, content, touserid, time, type]. */
    private JsonObject commentJson(String[] c) {
        Accounts.User u = accounts.users.get(c[1]);
        Accounts.User to = c[3] == null ? null : accounts.users.get(c[3]);
        return Json.obj("commentid", c[0], "userid", c[1], "content", c[2], "nickname", u == null ? "" : u.nickname,
                "photo", u == null ? "" : u.photo, "tonickname", to == null ? "" : to.nickname, "commenttime", c[4],
                "type", c[5]);
    }

    private boolean visible(Share s, Accounts.User viewer) {
        return s.owner.equals(viewer.id) || !"2".equals(s.showtype)
                || s.userIds.contains(viewer.id);
    }

    /** share/add {showtype, userfileid, title, des, [userids]}: showtype "2" = only the named users. */
    JsonObject addShare(Req r) {
        Accounts.User me = accounts.signedIn(r);
        UserFile f = files.get(r.get("userfileid"));
        if (me == null || f == null || !f.owner.equals(me.id)) {
            return Json.refuse("文件不存在");
        }
        Share s = new Share(accounts.newId(), nextSn++, me.id, f.id, r.get("title").isEmpty() ? f.name : r.get("title"),
                r.get("des"), r.get("showtype"), Json.ids(r.get("userids")));
        shares.put(s.id, s);
        for (String uid : s.userIds) {
            if (accounts.users.containsKey(uid)) {
                accounts.addRecord(uid, "2", "分享", me.nickname + " 分享了模型 " + s.title, me.id, s.id);
            }
        }
        JsonObject o = Json.ok();
        o.addProperty("shareid", s.id);
        return o;
    }

    /** share/list {sn_min, sn_max, targetuserid|"all", limit, searchcontent}: newest first. */
    JsonObject listShares(Req r, String base) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        int min = Accounts.parse(r.get("sn_min"), 0);
        int max = Accounts.parse(r.get("sn_max"), 0);
        int limit = Accounts.parse(r.get("limit"), 20);
        String target = r.get("targetuserid");
        String search = r.get("searchcontent").toLowerCase();
        List<Share> all = new ArrayList<Share>(shares.values());
        java.util.Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (Share s : all) {
            if (list.size() >= limit) {
                break;
            }
            if (!visible(s, me) || (min > 0 && s.sn <= min) || (max > 0 && s.sn >= max)
                    || (!target.isEmpty() && !"all".equals(target) && !target.equals(s.owner))
                    || (!search.isEmpty() && !(s.title + " " + s.des).toLowerCase().contains(search))) {
                continue;
            }
            list.add(shareJson(s, base));
        }
        JsonObject o = Json.ok();
        o.add("list", list);
        return o;
    }

    JsonObject shareInfo(Req r, String base) {
        Share s = shares.get(r.get("shareid"));
        if (s == null) {
            return Json.refuse("分享不存在");
        }
        s.viewcount++;
        JsonObject o = Json.ok();
        o.add("share", shareJson(s, base));
        JsonArray list = new JsonArray();
        list.add(shareJson(s, base));
        o.add("list", list);
        return o;
    }

    JsonObject removeShare(Req r) {
        Accounts.User me = accounts.signedIn(r);
        Share s = shares.get(r.get("shareid"));
        if (me == null || s == null || !s.owner.equals(me.id)) {
            return Json.refuse("分享不存在");
        }
        shares.remove(s.id);
        return Json.ok();
    }

    Stored shareDownload(Req r) {
        Share s = shares.get(r.get("shareid"));
        UserFile f = s == null ? null : files.get(s.fileId);
        Stored b = f == null ? null : blobs.get(f.md5);
        return b == null ? null : new Stored(f.name, b.contentType, b.data);
    }

    /** comment/add {content, shareid, parentcomid}: the reply is the comment itself. */
    JsonObject addComment(Req r) {
        Accounts.User me = accounts.signedIn(r);
        Share s = shares.get(r.get("shareid"));
        if (me == null || s == null || r.get("content").isEmpty()) {
            return Json.refuse("评论失败");
        }
        String to = null;
        for (String[] c : s.comments) {
            if (c[0].equals(r.get("parentcomid"))) {
                to = c[1];
            }
        }
        String[] c = {accounts.newId(), me.id, r.get("content"), to, Accounts.now(), to == null ? "0" : "1"};
        s.comments.add(c);
        if (!s.owner.equals(me.id)) {
            accounts.addRecord(s.owner, "0", "评论", me.nickname + ": " + c[2], me.id, s.id);
        }
        JsonObject o = commentJson(c);
        o.addProperty("return", "0");
        o.addProperty("msg", "");
        return o;
    }

    JsonObject removeComment(Req r) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        for (Share s : shares.values()) {
            if (s.comments.removeIf(c -> c[0].equals(r.get("commentid")) && (c[1].equals(me.id) || s.owner.equals(me.id)))) {
                return Json.ok();
            }
        }
        return Json.refuse("评论不存在");
    }

    /** like/add, like/remove {shareid}: the reply names the like and its user, as the feed shows it. */
    JsonObject like(Req r, boolean add) {
        Accounts.User me = accounts.signedIn(r);
        Share s = shares.get(r.get("shareid"));
        if (me == null || s == null) {
            return Json.refuse("分享不存在");
        }
        if (add) {
            if (s.likes.containsKey(me.id)) {
                return Json.refuse("已赞过");
            }
            s.likes.put(me.id, accounts.newId());
            if (!s.owner.equals(me.id)) {
                accounts.addRecord(s.owner, "1", "点赞", me.nickname + " 赞了 " + s.title, me.id, s.id);
            }
        }
        String likeId = add ? s.likes.get(me.id) : s.likes.remove(me.id);
        if (likeId == null) {
            return Json.refuse("未赞过");
        }
        JsonObject o = Json.ok();
        o.addProperty("likeid", likeId);
        o.addProperty("userid", me.id);
        o.addProperty("nickname", me.nickname);
        return o;
    }

    // ---- favorites (collection) ----

    /** user id -> favorites, each [favorite id, user file id, time]. */
    final Map<String, List<String[]>> favorites = new LinkedHashMap<String, List<String[]>>();

    /** userspace/favorites/add {online_id, user_file_id}: a file of the user's own or of a share they see. */
    JsonObject addFavorite(Req r) {
        Accounts.User me = accounts.signedIn(r);
        UserFile f = files.get(r.get("user_file_id"));
        boolean seen = f != null && f.owner.equals(me == null ? null : me.id);
        for (Share s : shares.values()) {
            seen |= f != null && me != null && s.fileId.equals(f.id) && visible(s, me);
        }
        if (me == null || !seen) {
            return Json.refuse("文件不存在");
        }
        String id = accounts.newId();
        favorites.computeIfAbsent(me.id, k -> new ArrayList<String[]>()).add(new String[]{id, f.id, Accounts.now()});
        JsonObject o = Json.ok();
        o.addProperty("favorite_id", id);
        return o;
    }

    /** userspace/favorites {online_id}: the user's favorites, newest last. */
    JsonObject listFavorites(Req r, String base) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        JsonArray list = new JsonArray();
        for (String[] fav : favorites.getOrDefault(me.id, new ArrayList<String[]>())) {
            UserFile f = files.get(fav[1]);
            if (f == null) {
                continue;
            }
            Accounts.User owner = accounts.users.get(f.owner);
            list.add(Json.obj("favorite_id", fav[0], "user_id", f.owner, "user_img", owner == null ? "" : owner.photo,
                    "user_nickname", owner == null ? "" : owner.nickname, "user_file_id", f.id, "type", suffix(f.name),
                    "img", imageUrl(base, snapshotOf(f)), "file", base + "/service/userspace/files/download?user_file_id=" + f.id,
                    "name", f.name, "size", String.valueOf(size(f)), "desc", f.desc, "modify_time", f.modifytime,
                    "add_favorite_time", fav[2]));
        }
        JsonObject o = Json.ok();
        o.add("list", list);
        return o;
    }

    /** userspace/favorites/remove {online_id, favorite_id}. */
    JsonObject removeFavorite(Req r) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null || !favorites.getOrDefault(me.id, new ArrayList<String[]>()).removeIf(fav -> fav[0].equals(r.get("favorite_id")))) {
            return Json.refuse("收藏不存在");
        }
        return Json.ok();
    }

    // ---- history ----

    /** history/add {type, md5, name, desc}: the reply also lists the images of the user named (type 5). */
    JsonObject addHistory(Req r, String base) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        String id = accounts.newId();
        JsonObject h = Json.obj("id", id, "type", r.get("type"), "name", r.get("name"), "description", r.get("desc"),
                "md5", r.get("md5"), "fileurl", r.get("desc"), "createtime", Accounts.now());
        history.computeIfAbsent(me.id, k -> new ArrayList<JsonObject>()).add(h);
        JsonArray images = new JsonArray();
        for (Share s : shares.values()) {
            if (s.owner.equals(r.get("name")) && visible(s, me)) {
                UserFile f = files.get(s.fileId);
                if (f != null && !snapshotOf(f).isEmpty()) {
                    images.add(Json.obj("image", imageUrl(base, snapshotOf(f)), "shareid", s.id));
                }
            }
        }
        JsonObject o = Json.ok();
        o.addProperty("historyid", id);
        o.add("list", images);
        return o;
    }

    JsonObject listHistory(Req r) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        List<JsonObject> mine = new ArrayList<JsonObject>(history.getOrDefault(me.id, new ArrayList<JsonObject>()));
        java.util.Collections.reverse(mine);
        int limit = Accounts.parse(r.get("limit"), 20);
        int page = Math.max(Accounts.parse(r.get("pagenum"), 1), 1);
        String type = r.get("type");
        String before = r.get("date");
        JsonArray list = new JsonArray();
        int skipped = 0;
        for (JsonObject h : mine) {
            if ((!type.isEmpty() && !type.equals(h.get("type").getAsString()))
                    || (!before.isEmpty() && h.get("createtime").getAsString().compareTo(before) >= 0
                    && !before.equals(h.get("id").getAsString()))) {
                continue;
            }
            if (skipped++ < (page - 1) * limit) {
                continue;
            }
            if (list.size() < limit) {
                list.add(h);
            }
        }
        JsonObject o = Json.ok();
        o.add("list", list);
        return o;
    }

    JsonObject updateHistory(Req r) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        for (JsonObject h : history.getOrDefault(me.id, new ArrayList<JsonObject>())) {
            if (h.get("id").getAsString().equals(r.get("historyid"))) {
                if (r.has("name")) {
                    h.addProperty("name", r.get("name"));
                }
                if (r.has("desc")) {
                    h.addProperty("description", r.get("desc"));
                }
                return Json.ok();
            }
        }
        return Json.refuse("记录不存在");
    }

    JsonObject removeHistory(Req r) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        List<String> ids = Json.ids(r.get("historyids"));
        history.getOrDefault(me.id, new ArrayList<JsonObject>()).removeIf(h -> ids.contains(h.get("id").getAsString()));
        return Json.ok();
    }

    // ---- snapshots ----

    /** share/isExistImage {md5}: "0" when no snapshot is held yet (the app then uploads one). */
    JsonObject isExistImage(Req r) {
        String[] snap = snapshots.get(r.get("md5").toLowerCase());
        if (snap == null) {
            JsonObject o = Json.ok();
            o.addProperty("userName", "");
            return o;
        }
        Accounts.User u = accounts.users.get(snap[0]);
        JsonObject o = Json.code("1", "");
        o.addProperty("userName", u == null ? "" : u.nickname);
        return o;
    }

    /** share/upimg multipart {img, md5, onlineid}. */
    JsonObject uploadImage(Req r, String base) {
        Accounts.User me = accounts.signedIn(r);
        Req.Part img = r.files.get("img");
        if (me == null || img == null || r.get("md5").isEmpty()) {
            return Json.refuse("上传失败");
        }
        String id = storeImage(img);
        snapshots.put(r.get("md5").toLowerCase(), new String[]{me.id, id});
        JsonObject o = Json.ok();
        o.addProperty("imgurl", imageUrl(base, id));
        return o;
    }

    // ---- public model library ----

    String addPublicModel(String name, byte[] data, String base) {
        String md5 = md5(data);
        blobs.put(md5, new Stored(name, "application/octet-stream", data));
        String id = accounts.newId();
        JsonObject m = Json.obj("id", id, "name", name, "md5", md5,
                "svlfilepathX", base + "/stubfiles/blob/" + md5 + "/" + new java.io.File(name).getName(), "imagefilepathX", "",
                "svlSize", String.valueOf(data.length), "createtime", Accounts.now(), "jewelFlag", "0",
                "webUrl", base + "/model/sharepreview/" + id);
        m.add("tags", new JsonArray());
        publicModels.put(id, m);
        return id;
    }

    /** The name of the user's file shared under its model id (sharepreview), or null. */
    String modelName(String modelId) {
        for (UserFile f : files.values()) {
            if (f.modelId.equals(modelId)) {
                return f.name;
            }
        }
        return null;
    }

    /** models?pagenum&pageRecorders&(type | searchtext): a JSON array. */
    JsonArray listModels(Req r) {
        int page = Math.max(Accounts.parse(r.get("pagenum"), 1), 1);
        int size = Accounts.parse(r.get("pageRecorders"), 20);
        String search = r.get("searchtext").toLowerCase();
        JsonArray out = new JsonArray();
        int i = 0;
        for (JsonObject m : publicModels.values()) {
            if (!search.isEmpty() && !m.get("name").getAsString().toLowerCase().contains(search)) {
                continue;
            }
            if (i++ >= (page - 1) * size && out.size() < size) {
                out.add(m);
            }
        }
        return out;
    }

    // ---- quick transfer ----

    /** quickpass/upload multipart {upimage, modelfile, name, description}: text "OK,<id>". */
    String transferUpload(Req r) {
        Req.Part model = r.files.get("modelfile");
        if (model == null) {
            return "ERROR,no file";
        }
        String id = accounts.newId();
        String md5 = md5(model.data);
        blobs.put(md5, new Stored(model.fileName, "application/octet-stream", model.data));
        Req.Part img = r.files.get("upimage");
        transfers.put(id, new String[]{md5, r.get("name").isEmpty() ? model.fileName : r.get("name"),
                r.get("description"), img == null ? "" : storeImage(img), new java.io.File(model.fileName).getName()});
        return "OK," + id;
    }

    Stored transferDownload(String id) {
        String[] t = transfers.get(id);
        Stored b = t == null ? null : blobs.get(t[0]);
        return b == null ? null : new Stored(t[4], b.contentType, b.data);
    }
}
