/*
 * Pairs an upload task with its tag; the constructor does not set label.
 */
package ht.sview.http.upload;

public class UploadEntry {
    public String tag;
    public String label;
    public UploadTask task;
    public UploadEntry(String tag, UploadTask task) {
        this.tag = tag;
        this.task = task;
    }
}
