/*
 * Synchronizes the scene for participants who join. A RequestInit macro triggers
 * ConferenceManager.syncMacrosToAttendees. An Init macro carries the current model file name and
 * the XML of every text note. The receiver opens the file through FileMacro.openFile and queues
 * each note as a TextNoteMacro on the conference macro handler. removeAuthorshipPrefix strips a
 * leading user name from a note's text, both when notes are collected and when they are received.
 */
package ht.sview.macro;

import android.os.Message;

import ht.svbase.macro.Macro;
import ht.svbase.macro.TextNoteMacro;
import ht.svbase.measure.Measure;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.ConferenceManager;
import ht.sview.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景初始化宏，用于整合场景信息
 */
public class SceneMacro extends Macro {
	public static final String sceneMacroName = "Scene";
	public static final String requestInitOperator = "RequestInit";// 请求场景初始化
	public static final String initOperator = "Init";// 响应请求，发出响应
	public static final String userNameKey = "UserName";
	public static final String sceneFileNameKey = "FileName";
	public static final String userIdKey = "UserID";
	public static final String fileObjectKey = "FileObject";
	public static final String initDescription = UIHelper.getDefaultContext().getResources().getString(R.string.initdis);

	public SceneMacro(SView sView) {
		super(sView);
		setName(sceneMacroName);
	}

	@Override
	public boolean onHandler() {
		// Returns true for any operator once the JSON parses. It returns false if parsing fails or
		// initScene throws, for example on a malformed FileObject array.
		boolean result = false;
		String sParams = getParameters();
		SView sView = getSView();
		try {
			JSONObject jsobj = new JSONObject(sParams);
			String sOperator = jsobj.getString("Operator");
			if (sOperator.equals(initOperator)) {//用户收到初始化宏操作后，加载模型和更新图元
				initScene(sView, jsobj);
				Log.e("SceneMacro", "returnInit!!");
			}else if(sOperator.equals(requestInitOperator)) {
			 	ConferenceManager.getInstance().syncMacrosToAttendees();
			}
			result = true;
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	private void initScene(SView sView, JSONObject jsobj) throws JSONException {
		if (jsobj.has(sceneFileNameKey)) {
			String sFileName = jsobj.getString(sceneFileNameKey);
			// Every name is passed on, including an empty one. An empty name makes openFile close
			// the receiver's current model.
			if (sFileName.length() >= 0) {
				FileMacro fileMacro = new FileMacro(sView);
				jsobj.put("Operator", "Open");
				fileMacro.openFile(sView, jsobj);
			}

		}

		if (jsobj.has(fileObjectKey)) {
			JSONArray array = jsobj.getJSONArray(fileObjectKey);
			for (int i = 0; i < array.length(); i++) {
				String str = array.getString(i);
				// Each array entry posts one message. An entry without "TextNote" posts a message
				// whose obj stays null.
				Message message= Message.obtain();
				if (str.contains("TextNote")) {
					message.obj = TextNoteMacro.createAddNTextNote(sView, removeAuthorshipPrefix(str));
				}
				ConferenceManager.getInstance().macroHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 去掉注释文本开头的用户名前缀
	 * @param xml
	 * @return
	 */
	private static String removeAuthorshipPrefix(String xml) {
		String highlight="<Text Value=\"";
		String before="\">\n                    <TextStyle>";
		String xmlEndStr = "\"/>\n    </Attributes>";
		// The text value lies between the Text Value attribute and the exact whitespace before
		// TextStyle, and the user name lies in the UserName attribute. If the value starts with
		// that name and is longer, the name plus one following character is removed; for example,
		// with user name "user1", the value "user1:hello" becomes "hello".
		int valueStartIndex = xml.indexOf(highlight) + highlight.length();
		int valueEndIndex = xml.indexOf(before);
		if (valueStartIndex <= valueEndIndex) {
			String value = xml.substring(valueStartIndex, valueEndIndex);
			int authorshipStartIndex = xml.indexOf("<Attribute Key=\"UserName\" Value=\"") + "<Attribute Key=\"UserName\" Value=\"".length();
			int authorshipEndIndex = xml.indexOf(xmlEndStr);
			if (authorshipStartIndex <= authorshipEndIndex) {
				String username = xml.substring(authorshipStartIndex, authorshipEndIndex);
				if (value.startsWith(username) && value.length() > username.length()) {
					String newTextValue = value.substring(username.length() + 1);
					xml = xml.replace("<Text Value=\"" + value + before, "<Text Value=\"" + newTextValue + before);
				}
			}
		}
		return xml;
	}

	/**
	 * 请求场景初始化
	 * @param sView
	 * @return
	 */
	public static SceneMacro createRequestInit(SView sView, int userId) {
		// UserID is sent as a string rather than a number, and the log line is written even when
		// the view is null.
		SceneMacro macro = null;
		if (sView != null) {
			macro = new SceneMacro(sView);
			JSONObject jsobj = new JSONObject();// 创建json对象,新建发送宏
			try {
				jsobj.put("Operator", requestInitOperator);
				jsobj.put("UserID", String.valueOf(userId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			macro.setParameters(jsobj.toString());
			macro.setDescription(requestInitOperator);// 日志
		}
		Log.e("SceneMacro", "requestInit!!");
		return macro;
	}

	/**
	 * 初始化一个场景
	 * @param sView
	 * @return
	 */
	public static SceneMacro createInit(SView sView) {
		SceneMacro macro = null;
		if (sView != null) {
			macro = new SceneMacro(sView);
			JSONObject jsobj = new JSONObject();// 创建json对象
			try {
				jsobj.put("Operator", initOperator);
				// When no model is loaded, the name is sent as "", so receivers close whatever
				// file they have open.
				String name = FileHelper.getFileName(sView.getModelFile());
				if (name == null) {
					name = "";
				}
				List<String> listNote = collectNoteXmlValues(sView);
				JSONArray array = new JSONArray(listNote);
				jsobj.put(sceneFileNameKey, name);
				jsobj.put(fileObjectKey, array);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			macro.setParameters(jsobj.toString());
			macro.setDescription(initDescription);// 日志
		}
		return macro;
	}

	public static List<String>collectNoteXmlValues(SView sView) {
		List<String> listNote = new ArrayList<String>();
		List<Measure> list;
		if (sView != null) {
			list = sView.getMeasureManager().getMeasures(Measure.MEASURE_TEXT_NOTE);
			if (list != null) {
				for(int i=0;i<list.size();i++) {
					long lid = list.get(i).getID();
					// Each measure's long ID is cast to int for the native call, and the XML
					// returned has its authorship prefix removed before it is sent.
					String noteXml = ShapeNatives.GetNoteXMLValue((int) lid,sView.getNativeViewID());
					noteXml = removeAuthorshipPrefix(noteXml);
					listNote.add(noteXml);
				}
			}
		}
		Log.e("SceneMacro", "Init!!");
		return listNote;
	}
}
