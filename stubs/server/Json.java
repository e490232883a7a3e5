package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the stand-in app server (see StubServer): small helpers to build the JSON replies
 * ("return" "0" for success, "1" with "msg" for a refusal) with Gson.
 */
final class Json {

    private Json() {
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("return", "0");
        o.addProperty("msg", "");
        return o;
    }

    static JsonObject ok(String msg) {
        JsonObject o = ok();
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject code(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("return", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject refuse(String msg) {
        return code("1", msg);
    }

    static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return o;
    }

    /** A list parameter sent as a JSON array ("[1,2]"), as "[1, 2]" or as "1,2". */
    static java.util.List<String> ids(String text) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        if (text == null || text.trim().isEmpty()) {
            return out;
        }
        String t = text.trim();
        if (t.startsWith("[")) {
            try {
                JsonElement e = JsonParser.parseString(t);
                if (e.isJsonArray()) {
                    for (JsonElement each : e.getAsJsonArray()) {
                        if (each.isJsonPrimitive()) {
                            out.add(each.getAsString().trim());
                        } else if (each.isJsonObject()) {
                            JsonObject o = each.getAsJsonObject();
                            for (String key : new String[]{"id", "userfileid", "folderid", "historyid"}) {
                                if (o.has(key)) {
                                    out.add(o.get(key).getAsString());
                                    break;
                                }
                            }
                        }
                    }
                    return out;
                }
            } catch (RuntimeException ignored) {
                t = t.substring(1, t.endsWith("]") ? t.length() - 1 : t.length());
            }
            if (t.startsWith("[")) {
                t = t.substring(1, t.endsWith("]") ? t.length() - 1 : t.length());
            }
        }
        for (String each : t.split(",")) {
            String id = each.trim().replace("\"", "");
            if (!id.isEmpty()) {
                out.add(id);
            }
        }
        return out;
    }

    static JsonArray array() {
        return new JsonArray();
    }
}
