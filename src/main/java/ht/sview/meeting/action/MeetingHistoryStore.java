/*
 * Persists a meeting's history as a JSON file named by its conference id and reads it back. save
 * turns a MeetingHistoryBean into an org.json tree and writes it with tab indentation. The tree
 * has an "info" object with id, theme, host, attenders and start time, and an "operations" object
 * holding an "operation" array. load parses that same layout with Gson into a new bean. merge
 * chains the two: it loads a stored file, folds the current bean into it and rewrites the same
 * path, so the key names in toJson and load must stay in step.
 */
package ht.sview.meeting.action;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ht.svbase.util.Log;
import ht.sview.ConferenceManager;
import ht.sview.meeting.action.bean.MeetingHistoryBean;
import ht.sview.meeting.action.bean.MeetingOperationBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingHistoryStore {
    public MeetingHistoryStore() {
    }

    /**
     * Writes to ConferenceManager's session directory as "<confID>.json", overwriting any earlier
     * file for that id; a write failure is only printed, so callers get no signal.
     */
    public void save(MeetingHistoryBean mhb) {

        JSONObject jsonObject = toJson(mhb);

        File dir = new File(ConferenceManager.getInstance().sessionDir);
        try {
            String filePath = dir.getPath() + "/" +mhb.getConfID() + ".json";
            writeJson(filePath,jsonObject);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A JSONException is printed, and the partly filled root is still returned.
     */
    private JSONObject toJson(MeetingHistoryBean mhb) {
        JSONObject root = new JSONObject();
        JSONObject info = new JSONObject();
        JSONObject operations = new JSONObject();

        JSONArray operationArr = new JSONArray();
        JSONArray attenders = new JSONArray();

        try {
            info.put("meetingId", mhb.getConfID());
            info.put("theme", mhb.getConfTheme());
            info.put("host", mhb.getConfHost());

            // Each attender name is written as a plain string in list order; load turns a JSON
            // null entry back into "".
            for (String a : mhb.getConfAttenders()) {
                attenders.put(a);
            }
            info.put("attenders", attenders);

            info.put("starttime", mhb.getConfStartTime());

            // With a null operation list, an empty "operations" list is written, which load reads
            // back as no operations.
            if (mhb.getMeetingOperationList() != null) {
                for (MeetingOperationBean mob : mhb.getMeetingOperationList()) {
                    JSONObject operationJson = new JSONObject();
                    operationJson.put("operator", mob.getOperator());
                    operationJson.put("action", mob.getAction());
                    operationJson.put("result", mob.getResult());
                    operationJson.put("time", mob.getTime());
                    operationArr.put(operationJson);
                }
            }

            operations.put("operation", operationArr);
            root.put("operations", operations);

            root.put("info", info);

            Log.Err("保存的会议内容：" + root);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Pretty-prints the JSON by hand, one bracket per line with tab indentation; the bracket stack
     * bracketStack holds at most 1024 levels of nesting.
     */
    private void writeJson(String filePath, JSONObject jo) throws IOException {
        File f = new File(filePath);
        char[] jsonFormat;
        char[] bracketStack = new char[1024];
        int number = -1;
        boolean quoted = false, escaped = false;
        String tabBlank="\t";
        jsonFormat = jo.toString().toCharArray();
        StringBuffer jsonFormatStr = new StringBuffer();
        // Worked trace for {"a":1}: '{' gives "\n{\n" and one tab, and the quoted key and ":1" are
        // copied. '1' sees '}' next, so depth drops to -1 and "1\n" is written with no tab. The
        // final '}' is appended as is, giving "\n{\n\t\"a\":1\n}". Commas add no line break.
        for (int j = 0; j < jsonFormat.length; j++) {
            char at = jsonFormat[j];
            // A string value, from its opening quote to its text's end, is copied as it is,
            // brackets included; its closing quote is laid out below.
            if (quoted ? escaped || '"' != at : '"' == at) {
                // Inside a string a backslash sets escaped for exactly the next character, so an
                // escaped quote such as \" does not end the string, and two backslashes in a row
                // cancel out.
                escaped = quoted && !escaped && '\\' == at;
                quoted = true;
                jsonFormatStr.append(at);
                continue;
            }
            quoted = false;
            if ('{' == at || '[' == at) {
                number++;
                bracketStack[number] = at;
                jsonFormatStr.append( "\n" + jsonFormat[j] + "\n");

                for (int i = 0; i <= number; i++) {
                    jsonFormatStr.append(tabBlank);
                }
            }else if ( j+1<=jsonFormat.length-1 && (jsonFormat[j + 1] == '}' || jsonFormat[j + 1] == ']')) {
                number--;

                jsonFormatStr.append(jsonFormat[j] + "\n");
                for (int i = 0; i <= number; i++) {
                    jsonFormatStr.append(tabBlank);
                }
            }else if(',' ==(at) ){
                jsonFormatStr.append("" + jsonFormat[j]);
                for (int i = 0; i <= number; i++) {
                    jsonFormatStr.append("");
                }
            } else {
                jsonFormatStr.append(at);
            }
        }

        FileWriter fw = new FileWriter(f);
        fw.write(jsonFormatStr.toString());
        fw.flush();
        fw.close();


    }

    /**
     * Returns null only when the file does not exist, since only FileNotFoundException is caught;
     * a missing key, a non-object root or malformed JSON throws out of this method. The bean gets
     * fresh ArrayLists for attenders and operations, which merge then changes in place.
     */
    public MeetingHistoryBean load(String filePath) {
        JsonParser parser = new JsonParser();
        JsonObject root = null;
        MeetingHistoryBean mhb = null;
        try {
            root = (JsonObject) parser.parse(new FileReader(filePath));//创建JsonObject对象
            JsonObject infoObj = root.getAsJsonObject("info");
            String confID = infoObj.get("meetingId").getAsString();
            String confTheme = infoObj.get("theme").getAsString();
            String confHost = infoObj.get("host").getAsString();
            String startTime = infoObj.get("starttime").getAsString();
            mhb = new MeetingHistoryBean(confID,confTheme,confHost,startTime);

            //会议参与者名单
            JsonArray attenderArray = infoObj.get("attenders").getAsJsonArray();
            List<String > attenders = new ArrayList<String>();
            for(int k = 0 ; k < attenderArray.size() ; k++){
                attenders.add(attenderArray.get(k).isJsonNull() ? "" : attenderArray.get(k).getAsString());
            }
            mhb.setConfAttenders(attenders);

            //会议内的所有的操作过程（聊天、操作等）
            JsonArray operationArray = root.getAsJsonObject("operations").get("operation").getAsJsonArray();
            List<MeetingOperationBean> meetingOperationList = new ArrayList<MeetingOperationBean>();
            for(int k = 0 ; k < operationArray.size() ; k++){
                JsonObject operationJson = operationArray.get(k).getAsJsonObject();
                String operator = operationJson.get("operator").getAsString();
                int action = operationJson.get("action").getAsInt();
                String result = operationJson.get("result").getAsString();
                String time = operationJson.get("time").getAsString();

                MeetingOperationBean mob = new MeetingOperationBean(operator,action,result,time);
                meetingOperationList.add(mob);
            }
            mhb.setMeetingOperationList(meetingOperationList);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return mhb;
    }

    /**
     * Keeps the stored id, theme, host and start time, replaces the stored attenders with the
     * current ones and appends the current operations after the stored ones. The file at path is
     * then rewritten. Example: stored operations [A, B] and current [C] give [A, B, C] on disk;
     * stored attenders [x, y] and current [z] give [z].
     */
    public void merge(String path, MeetingHistoryBean current) {
        MeetingHistoryBean others = load(path);

        if(others != null){
            // Cleared first so the current attender list replaces the stored one instead of adding
            // to it; an empty or null current list leaves the file with no attenders.
            others.getConfAttenders().clear();

            List<String> attenders = current.getConfAttenders();
            if(attenders != null && attenders.size() > 0){
                others.getConfAttenders().addAll(attenders);
            }

            List<MeetingOperationBean> meetingOperationList = current.getMeetingOperationList();
            if(meetingOperationList != null && meetingOperationList.size() > 0){
                others.getMeetingOperationList().addAll(meetingOperationList);
            }
        }

        JSONObject jsonObject = toJson(others);
        try {
            writeJson(path,jsonObject);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
