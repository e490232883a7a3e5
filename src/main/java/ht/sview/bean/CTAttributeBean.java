package ht.sview.bean;

/**
 * One patient attribute of a CT model (an attribute element of its userInfo.xml): a name and its
 * text. Read by ct/data/AttributeParser, listed by ct/widget/PeopleInfoPopup.
 */
public class CTAttributeBean {

    private String name;
    private String text;

    /**
     * Nothing is checked, so either value may be null. Both are fixed once built.
     */
    public CTAttributeBean(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
