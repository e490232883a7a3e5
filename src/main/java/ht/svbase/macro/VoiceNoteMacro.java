/*
 * Records voice-note additions and deletions as JSON macros and replays them against the view's
 * measure manager. The factories write the Operator together with either the note's XML, fetched
 * from the native layer, or its GUID. onHandler parses the string and dispatches to addVoiceNote
 * or deleteVoiceNote. Keys are read with getString, so a missing key throws, and the exception is
 * caught and printed.
 */
package ht.svbase.macro;

import ht.svbase.natives.ShapeNatives;
import ht.svbase.note.VoiceNote;
import ht.svbase.views.SView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VoiceNoteMacro
 */
public class VoiceNoteMacro extends Macro {
    public static final String ADD = "Add";
    public static final String DELETE = "Delete";
    public static final String SELECT = "Select";
    public static final String NAME = "VoiceNote";
    public static final String GROUP_NAME = "Macro";
    public static final String VOICE_NOTE_STRING = "NoteStr";
    public static final String VOICE_NOTE_GUID = "Guid";
    public static final String VOICE_NOTE_AUTHOR = "Author";
    public static final String VOICE_NOTE_CREATEDATE = "CreateData";

    public VoiceNoteMacro(SView sView) {
        super(sView);
        setName(NAME);
    }


    @Override
    public boolean onHandler() {
        boolean bRet = false;
        String params = this.getParameters();
        SView sView = getSView();

        try {
            JSONObject jsonObject = new JSONObject(params);
            // A missing Operator throws here and the result is false; otherwise the result is true
            // for any operator, even one with no branch.
            String operator = jsonObject.getString("Operator");
            if (operator.equals(ADD)) {
                bRet = addVoiceNote(sView, jsonObject);
            } else if (operator.equals(DELETE)) {
                bRet = deleteVoiceNote(sView, jsonObject);
            }
            bRet = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    public boolean addVoiceNote(SView sView, JSONObject jsonObject) {
        try {
            // The XML is printed to standard output before the note is rebuilt from it and added
            // to the measure manager.
            String noteStr = jsonObject.getString(VOICE_NOTE_STRING);
            System.out.println(noteStr);
            VoiceNote voiceNote = VoiceNote.createFromXml(noteStr, getSView());
            sView.getMeasureManager().add(voiceNote);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteVoiceNote(SView sView, JSONObject jsonObject) {
        try {
            // A missing Guid throws, and nothing is removed.
            String guid = jsonObject.getString(VOICE_NOTE_GUID);
            sView.getMeasureManager().removeMeasureByGUID(guid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static VoiceNoteMacro createAddVoiceNote(SView sView, VoiceNote voiceNote) {
        VoiceNoteMacro measureMacro = null;

        if (sView != null) {
            measureMacro = new VoiceNoteMacro(sView);
            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put("Operator", ADD);

                // If the native layer returns null, the NoteStr key is omitted, so replay throws
                // at getString in addVoiceNote and adds nothing.
                String noteStr = ShapeNatives.GetNoteXMLValue(voiceNote.getID(), sView.getNativeViewID());
                if (noteStr != null) {
                    dataJSON.put(VOICE_NOTE_STRING, noteStr);
                }

                measureMacro.setParameters(dataJSON.toString());
            } catch (Exception e) {

            }

            measureMacro.setDescription(DIS_ADDVOCIENOTE);
        }

        return measureMacro;
    }

    public static VoiceNoteMacro createDeleteVoiceNote(SView sView, VoiceNote voiceNote) {
        VoiceNoteMacro measureMacro = null;

        if (sView != null) {
            measureMacro = new VoiceNoteMacro(sView);

            JSONObject dataJSON = new JSONObject();

            try {
                dataJSON.put("Operator", DELETE);
                dataJSON.put(VOICE_NOTE_GUID, voiceNote.getGUID());

                measureMacro.setParameters(dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            measureMacro.setDescription(DIS_DELETEVOCIENOTE);
        }

        return measureMacro;
    }


}
