/*
 * Records and replays text-note edits as JSON macros. The static create* factories build a
 * parameter string with an Operator key, and onHandler later parses it and dispatches to
 * addTextNote, deleteTextNote or editTextNote against the view's measure manager. Adding works on
 * the note's XML: fixed string markers cut out the text value and user name, the XML is rewritten,
 * and the native layer creates the note from it. The shared static preferences field supplies the
 * local login nickname, which decides the note style and whether an "author:" prefix is stripped
 * or added. Emoji checks and filtering clean note text before it is stored.
 */
package ht.svbase.macro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import ht.svbase.model.SModel;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.note.TextNote;
import ht.svbase.util.TimerHelper;
import ht.svbase.views.SView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * TextNoteMacro
 */
public class TextNoteMacro extends Macro {
    /**
     * Operator values written by the factories and matched in onHandler; only add, delete and edit
     * have dispatch branches.
     */
    public static final String  ADD_TEXTNOTE = "AddTextNote";
    public static final String DELETE_TEXTNOTE = "DeleteTextNote";
    public static final String  TEXTNOTE_MARCO_UPDATE = "EditTextNote";
    public static final String SELECT_TEXTNOTE = "SelectTextNote";
    /**
     * JSON key that carries the new text in an edit macro.
     */
    public static final String TEXTNOTE_MACRO_NEWTEXTBIEW = "TextStr";

    public static final String NAME = "TextNote";
    public static final String GROUP_NAME = "Macro";

    /**
     * NoteStr holds the note's full XML, and Guid identifies the note in the measure manager.
     */
    public static final String TEXTNOTE_STRING = "NoteStr";
    public static final String TEXTNOTE_AUTHOR = "NoteAuthor";
    public static final String TEXTNOTE_CREATEDATE = "NoteCreateData";
    public static final String TEXTNOTE_GUID = "Guid";


    /**
     * Shared by all instances and by the static handlers. It is assigned only in the constructor,
     * so a TextNoteMacro must have been constructed before addTextNote or editTextNote runs.
     */
    private static SharedPreferences sp;

    public TextNoteMacro(SView sView) {
        super(sView);
        setName(NAME);

        // Opened on the first construction; later instances reuse the same preferences.
        if (sp == null) {
            sp = sView.getContext().getSharedPreferences("Conference", Context.MODE_PRIVATE);
        }

    }

    @Override
    public boolean onHandler() {
        boolean bRet = false;
        String params = this.getParameters();
        SView sView = getSView();
        SModel smodel = sView.getModelView().getModel();

        try {
            // Nothing runs when the view has no model, and the result stays false. Once the model
            // exists and the JSON parses, the result is true whichever operator was given,
            // including unknown ones. A parse failure is printed and yields false.
            if (smodel != null) {
                JSONObject jsonObject = new JSONObject(params);
                // optString yields an empty string when Operator is missing, so such a macro
                // matches no branch.
                String operator = jsonObject.optString("Operator");

                if (operator.equals(ADD_TEXTNOTE)) {
                    bRet = addTextNote(sView, jsonObject);
                } else if(operator.equals(DELETE_TEXTNOTE)){
                    bRet = deleteTextNote(sView, jsonObject);
                }else if(operator.equals(TEXTNOTE_MARCO_UPDATE)){
                    bRet = editTextNote(sView,jsonObject);
                }

                bRet = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Reads the Text Value and UserName fields out of the note XML by exact text markers. Any
     * change in attribute order, quoting, or the newline and indentation before TextStyle makes
     * the markers miss, and the note is skipped.
     */
    public static boolean addTextNote(SView sView, JSONObject jsonObject) {
        String noteStr = jsonObject.optString(TEXTNOTE_STRING);
        String textStr = "<Text Value=\"";
        String textStrEnd ="\">\n                    <TextStyle>";
        // A missing start marker gives indexOf -1, so beginIndex becomes 12 (the 13-character
        // marker minus 1), and a missing end marker gives -1; since 12 > -1 the method returns
        // false. An empty NoteStr, as left by a factory whose XML was null, takes this path.
        int beginIndex = noteStr.indexOf(textStr) + textStr.length();
        int endIndex = noteStr.indexOf(textStrEnd);

        if(beginIndex > endIndex)//无文本注记，则不打点
            return false;

        String textValueStr = noteStr.substring(beginIndex, endIndex);

        String nickName  = "<Attribute Key=\"UserName\" Value=\"";
        String nickNameEnd  ="\"/>\n    </Attributes>";

        // The UserName attribute must be the last one before the closing Attributes tag, because
        // the end marker includes that tag.
        int nickNameBeginIndex = noteStr.indexOf(nickName) + nickName.length();
        int nickNameEndIndex = noteStr.indexOf(nickNameEnd);

        if(nickNameBeginIndex > nickNameEndIndex){//没有昵称记录，不添加注记
            return false;
        }

        String nickNameStr = noteStr.substring(nickNameBeginIndex, nickNameEndIndex);
        // The local identity is the saved login nickname, with the device model name as the
        // fallback when none is stored.
        String nickname = sp.getString("loginNickname", Build.MODEL);

        // Style 0 marks the local user's own note and style 1 someone else's. The style is set on
        // the view's parameters before the native note is created from the XML.
        if(nickname.equals(nickNameStr)){
            sView.getParameters().setTextNoteStyle(0);

            // For own notes, a leading "nickname:" is removed by rebuilding the whole Text Value
            // element and replacing it in the XML. For example, nickname user1 and text "user1:hi"
            // give i = 6 and the value "hi".
            if(textValueStr.contains(nickNameStr) && textValueStr.startsWith(nickNameStr + ":")){
                int i = nickNameStr.length() + 1;
                String newTextValue = textValueStr.substring(i);

                String orignalValue = "<Text Value=\"" + textValueStr + textStrEnd;
                String newValue = "<Text Value=\"" + newTextValue + textStrEnd;
                noteStr = noteStr.replace(orignalValue,newValue);
                textValueStr = newTextValue;
            }
        }else{//不是本人添加的注记，按默认显示
            sView.getParameters().setTextNoteStyle(1);
        }

        // The filter runs on the whole Text Value element string, markers included, and the
        // filtered element is then swapped into the XML; only characters that filterEmoji drops
        // change.
        if (!TextUtils.isEmpty(textValueStr) && TextNoteMacro.containsEmoji(textValueStr) ){//含有emoji
            String orignalValue = "<Text Value=\"" + textValueStr + textStrEnd;
            String newValue = TextNoteMacro.filterEmoji(orignalValue);
            noteStr = noteStr.replace(orignalValue,newValue);
        }

        TextNote textNote = new TextNote();

        // The native layer parses the XML and returns an ID. The Java TextNote is built and added
        // only when that ID is valid; otherwise nothing is added.
        int note = ShapeNatives.CreateNoteFromXML(noteStr, sView.getNativeViewID());
        if(Natives.nativeIDValid(note)){
            textNote.setsView(sView);
            textNote.InitNative(note);
            textNote.setID(note);

            // Author, creation time and GUID are read back from the native note rather than from
            // the XML text, so later delete and edit lookups by GUID use the native value.
            String createTime = ShapeNatives.GetNoteProperty("CreateTime",textNote.getID(),sView.getNativeViewID());
            String author = ShapeNatives.GetNoteProperty("UserName",textNote.getID(),sView.getNativeViewID());
            String guid = ShapeNatives.GetNoteProperty("Guid",textNote.getID(),sView.getNativeViewID());
            textNote.create();
            textNote.setAuthor(author);
            textNote.setCreateDate(TimerHelper.getDateFromString(createTime, "yyyy-MM-dd HH:mm:ss"));
            textNote.setGUID(guid);
            sView.getMeasureManager().add(textNote);
        }

        return false;
    }

    /**
     * Builds an add macro from an existing note by asking the native layer for its XML. If that
     * XML is null the NoteStr key is left out, and replay then skips the note at the marker check.
     */
    public static TextNoteMacro createAddNTextNote(SView sView, TextNote textNote) {
        TextNoteMacro measureMacro = null;

        if (sView != null) {
            measureMacro = new TextNoteMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put("Operator", ADD_TEXTNOTE);

                String noteStr = ShapeNatives.GetNoteXMLValue(textNote.getID(),sView.getNativeViewID());
                if (noteStr != null) {
                    dataJSON.put(TEXTNOTE_STRING, noteStr);
                }

                measureMacro.setParameters(dataJSON.toString());
            } catch (Exception e) {

            }

            measureMacro.setDescription(DIS_ADDTEXTNOTE);
        }

        return measureMacro;
    }

    /**
     * Same as the other overload, but takes the note XML directly instead of fetching it by note
     * ID.
     */
    public static TextNoteMacro createAddNTextNote(SView sView, String noteStr) {
        TextNoteMacro measureMacro = null;

        if (sView != null) {
            measureMacro = new TextNoteMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put("Operator", ADD_TEXTNOTE);

                if (noteStr != null) {
                    dataJSON.put(TEXTNOTE_STRING, noteStr);
                }

                measureMacro.setParameters(dataJSON.toString());
            } catch (Exception e) {

            }

            measureMacro.setDescription(DIS_ADDTEXTNOTE);
        }

        return measureMacro;
    }

    public boolean deleteTextNote(SView sView, JSONObject jsonObject) {

        // A missing Guid key becomes an empty string, which is passed to removeMeasureByGUID as
        // is.
        String guid = jsonObject.optString(TEXTNOTE_GUID);
        sView.getMeasureManager().removeMeasureByGUID(guid);

        return false;
    }

    public static TextNoteMacro createDeleteTextNote(SView sView, TextNote textNote) {
        TextNoteMacro measureMacro = null;

        if (sView != null) {
            measureMacro = new TextNoteMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put("Operator", DELETE_TEXTNOTE);
                dataJSON.put(TEXTNOTE_GUID, textNote.getGUID());

                measureMacro.setParameters(dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            measureMacro.setDescription(DIS_DELETETEXTNOTE);
        }

        return measureMacro;
    }


    /**
     * Builds an edit macro carrying the note's GUID and its text, with a leading author name and
     * the one character after it removed. For example, author user1 and text "user1:hi" give "hi".
     * Text no longer than the author name is kept whole.
     */
    public static TextNoteMacro createEditTextNote(SView sView, TextNote textNote){
        TextNoteMacro macro = null;

        if (sView != null) {
            macro = new TextNoteMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put("Operator", TEXTNOTE_MARCO_UPDATE);
                dataJSON.put(TEXTNOTE_GUID, textNote.getGUID());

                String textValue = textNote.getText();

                if(textValue.contains(textNote.getAuthor()) && textValue.startsWith(textNote.getAuthor())
                        && textValue.length() > textNote.getAuthor().length()){
                    int i = textNote.getAuthor().length() + 1;
                    textValue = textValue.substring(i);
                }

                dataJSON.put(TEXTNOTE_MACRO_NEWTEXTBIEW, textValue);

                macro.setParameters(dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            macro.setDescription(Macro.DIS_UPDATEMEASURE);
        }

        return macro;
    }
    /**
     * Looks the note up by GUID and casts it to TextNote; if no measure has that GUID, nothing
     * changes.
     */
    public static boolean editTextNote(SView sView, JSONObject jsonObject) {

        String guid = jsonObject.optString(TEXTNOTE_GUID, "");
        TextNote textNote = (TextNote) sView.getMeasureManager().getMeasureByGUID(guid);

        if(textNote == null)
            return false;

        String textValue = jsonObject.optString(TEXTNOTE_MACRO_NEWTEXTBIEW);

        boolean isContainEmoji = TextNoteMacro.containsEmoji(textValue);
        // Emoji are filtered before the prefix handling. Replacing the whole string with its
        // filtered form amounts to assigning the filtered form.
        if (!TextUtils.isEmpty(textValue) && isContainEmoji ){
            textValue = textValue.replace(textValue,TextNoteMacro.filterEmoji(textValue));
        }

        String nickname = sp.getString("loginNickname", Build.MODEL);
        // When the note has no author, the text is left unedited.
        if(textNote.getAuthor() != null){
            // Own notes store their text without the "author:" prefix and strip it if the incoming
            // text carries it. Other users' notes store it with the prefix, which is added unless
            // the text already starts with the author name.
            if(textNote.getAuthor().equals(nickname)){//本人添加的标注作修改
                if(textValue.startsWith(textNote.getAuthor() + ":")){//已含 "nickname"
                    int i = textNote.getAuthor().length() + 1;
                    textValue = textValue.substring(i);
                    textNote.editText(textValue);

                }else{
                    textNote.editText(textValue);
                }

            }else{//他人添加的标注
                if (textValue.startsWith(textNote.getAuthor())) {//已含"author:"
                    textNote.editText(textValue);

                }else{
                    textValue = textNote.getAuthor() + ":" + textValue;
                    textNote.editText(textValue);
                }
            }
        }

        return false;

    }

    /**
     * 包括一些运动符号、数学符号、箭头等也判定为emoji的方法
     */
    public static boolean containsEmoji(String str) {
        // Scans each char. A high surrogate is combined with the next char into a code point: for
        // example, 0xD83D and 0xDE00 give (0x3D*0x400)+0x200+0x10000 = 0x1F600, which lies in the
        // tested range and returns true. Other chars are checked against fixed ranges and single
        // values, and any char followed by 0x20E3 also counts.
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char hs = str.charAt(i);
            if (0xd800 <= hs && hs <= 0xdbff) {
                if (str.length() > 1) {
                    char ls = str.charAt(i + 1);
                    int uc = ((hs - 0xd800) * 0x400) + (ls - 0xdc00) + 0x10000;
                    if (0x1d000 <= uc && uc <= 0x1f77f) {
                        return true;
                    }
                }
            } else {
                // non surrogate
                if (0x2100 <= hs && hs <= 0x27ff && hs != 0x263b) {
                    return true;
                } else if (0x2B05 <= hs && hs <= 0x2b07) {
                    return true;
                } else if (0x2934 <= hs && hs <= 0x2935) {
                    return true;
                } else if (0x3297 <= hs && hs <= 0x3299) {
                    return true;
                } else if (hs == 0xa9 || hs == 0xae || hs == 0x303d || hs == 0x3030
                        || hs == 0x2b55 || hs == 0x2b1c || hs == 0x2b1b
                        || hs == 0x2b50 || hs == 0x231a) {
                    return true;
                }
                if (str.length() > 1 && i < str.length() - 1) {
                    char ls = str.charAt(i + 1);
                    if (ls == 0x20e3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Returns true for the characters filterEmoji keeps: NUL, tab, LF, CR and the listed ranges. A
     * char is at most 0xFFFF, so the last range never matches, and every surrogate half (0xD800 to
     * 0xDFFF) is rejected, as are other controls below 0x20.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * 过滤emoji 或者 其他非文字类型的字符
     *
     * @param source
     * @return
     */
    public static String filterEmoji(String source) {
        // Only strings that containsEmoji flags are copied. Because surrogate halves are rejected,
        // supplementary characters such as 0x1F600 are dropped, while flagged single chars such as
        // 0x2600 are kept.
        if (TextNoteMacro.containsEmoji(source)) {
            StringBuilder buf = null;
            int len = source.length();
            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);
                if (isEmojiCharacter(codePoint)) {
                    if (buf == null) {
                        buf = new StringBuilder(source.length());
                    }
                    buf.append(codePoint);
                }
            }
            if (buf == null) {
                return source;//如果没有找到 emoji表情，则返回源字符串
            } else {
                if (buf.length() == len) {//这里的意义在于尽可能少的toString，因为会重新生成字符串
                    return source;
                } else {
                    return buf.toString();
                }
            }
        } else {
            return source;
        }
    }



}
