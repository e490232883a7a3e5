/*
 * Holds a tag's name, a count kept as a string, and its tag_id.
 */
package ht.sview.bean;

/**
 * tag的bean
 * 
 * 
 */
public class TagBean {

    public String name;
    public String count;
    public String tag_id;
}
