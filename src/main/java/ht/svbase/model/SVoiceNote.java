/*
 * Voice annotation holding a position and a voice file name alongside an id.
 */
package ht.svbase.model;

/**
 * 语音批注
 */
public class SVoiceNote extends SNote {

    private SPoint position;
    private String voicefile;

    /**
     * The id goes through setID rather than a field here; position and file are stored as given.
     */
    public SVoiceNote(int id, SPoint position, String voicefile) {
        setID(id);
        setPosition(position);
        setVoicefile(voicefile);
    }

    public SPoint getPosition() {
        return position;
    }

    public String getVoicefile() {
        return voicefile;
    }

    public void setPosition(SPoint position) {
        this.position = position;
    }

    public void setVoicefile(String voicefile) {
        this.voicefile = voicefile;
    }
}
