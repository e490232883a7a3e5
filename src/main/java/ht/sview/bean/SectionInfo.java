package ht.sview.bean;

/**
 * One row of the section scan result: a label, its value and the slider position of the cut
 * it was taken at.
 */
public class SectionInfo {

    private String key;
    private String value;
    private String position;

    /**
     * All three are kept as given. position is not checked against the slider's range.
     */
    public SectionInfo(String key, String value, String position) {
        this.key = key;
        this.value = value;
        this.position = position;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getPosition() {
        return position;
    }
}
