package ht.sview.bean;

/**
 * One row of the section scan result: a label, its value and the section direction it was
 * taken in.
 */
public class SectionInfo {

    private String key;
    private String value;
    private String type;

    public SectionInfo(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
