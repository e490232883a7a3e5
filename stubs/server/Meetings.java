package server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in app server (see StubServer): the app server's record of the meetings
 * (service/meeting/*), kept in memory. Each meeting created by its host, who entered it, the model
 * it shows (stored by md5 with the cloud's bytes), the pictures sent to it, and whether it is
 * still open (meeting_state 0) or closed (1). The meeting itself runs on the meeting site
 * (com.prirozo.conference.standin.SiteServer). Every caller holds the StubServer lock.
 */
final class Meetings {

    static final class Meeting {
        final String id;
        String title;
        String presenter;
        String password;
        int state;
        String modelMd5;
        String modelName;
        final Set<String> devices = new LinkedHashSet<String>();
        final Map<String, String> pictures = new LinkedHashMap<String, String>();

        Meeting(String id) {
            this.id = id;
        }
    }

    private final Cloud cloud;
    final Map<String, Meeting> meetings = new LinkedHashMap<String, Meeting>();

    Meetings(Cloud cloud) {
        this.cloud = cloud;
    }

    /** create {meeting_id, meeting_title, meeting_presenter, meeting_password}. */
    JsonObject create(Req r) {
        String id = r.get("meeting_id");
        if (id.isEmpty()) {
            return Json.refuse("会议号不能为空");
        }
        Meeting m = new Meeting(id);
        m.title = r.get("meeting_title");
        m.presenter = r.get("meeting_presenter");
        m.password = r.get("meeting_password");
        meetings.put(id, m);
        return Json.ok();
    }

    /** enter {meeting_id, device_id, name, online_id|userid}. */
    JsonObject enter(Req r) {
        Meeting m = meetings.get(r.get("meeting_id"));
        if (m == null || m.state != 0) {
            return Json.refuse("会议不存在或已结束");
        }
        m.devices.add(r.get("device_id"));
        return Json.ok();
    }

    JsonObject out(Req r) {
        Meeting m = meetings.get(r.get("meeting_id"));
        if (m == null) {
            return Json.refuse("会议不存在");
        }
        m.devices.remove(r.get("device_id"));
        return Json.ok();
    }

    JsonObject close(Req r) {
        Meeting m = meetings.get(r.get("meeting_id"));
        if (m == null) {
            return Json.refuse("会议不存在");
        }
        m.state = 1;
        m.devices.clear();
        return Json.ok();
    }

    /** model/references {meeting_id, file_md5sum, file_name}: "1001" when the bytes are not held. */
    JsonObject reference(Req r) {
        Meeting m = meetings.get(r.get("meeting_id"));
        if (m == null) {
            return Json.refuse("会议不存在");
        }
        String md5 = r.get("file_md5sum").toLowerCase();
        if (!cloud.blobs.containsKey(md5)) {
            return Json.code("1001", "无此文件，需要上传");
        }
        m.modelMd5 = md5;
        m.modelName = r.get("file_name").isEmpty() ? r.get("name") : r.get("file_name");
        return Json.ok();
    }

    /** model/upload multipart {modelfile, meeting_id, file_name}. */
    JsonObject upload(Req r) {
        Meeting m = meetings.get(r.get("meeting_id"));
        Req.Part part = r.files.get("modelfile");
        if (m == null || part == null) {
            return Json.refuse("上传失败");
        }
        String md5 = Cloud.md5(part.data);
        cloud.blobs.put(md5, new Cloud.Stored(part.fileName, "application/octet-stream", part.data));
        m.modelMd5 = md5;
        m.modelName = r.get("file_name").isEmpty() ? new java.io.File(part.fileName).getName() : r.get("file_name");
        return Json.ok();
    }

    /** model/uploadFile multipart {meetingfile, meeting_id, device_id}: a picture for the meeting. */
    JsonObject uploadFile(Req r) {
        Meeting m = meetings.get(r.get("meeting_id"));
        Req.Part part = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (m == null || part == null) {
            return Json.refuse("上传失败");
        }
        m.pictures.put(cloud.storeImage(part), r.get("device_id"));
        return Json.ok();
    }

    /** info {meeting_id}: {meeting:{model_id, model_md5, model_path, meeting_state, model_name}}. */
    JsonObject info(Req r, String base) {
        Meeting m = meetings.get(r.get("meeting_id"));
        if (m == null) {
            return Json.refuse("会议不存在");
        }
        if (m.modelMd5 == null) {
            return Json.refuse("会议还没有模型");
        }
        JsonObject meeting = Json.obj("model_id", "m" + m.modelMd5, "model_md5", m.modelMd5,
                "model_path", base + "/stubfiles/blob/" + m.modelMd5, "model_name", m.modelName);
        meeting.addProperty("meeting_state", m.state);
        JsonObject o = Json.ok();
        o.add("meeting", meeting);
        return o;
    }
}
