/*
 * Pairs an int version with an int time, both read and written through getters and setters; the
 * no-arg constructor leaves both at 0.
 */
package ht.sview.bean;

/**
 * 版本更新的日志的bean
 * 
 * 
 */
public class SViewOpenLog {
    private int version;
    private int time;

    public SViewOpenLog() {
        super();
    }

    public SViewOpenLog(int version, int time) {
        super();
        this.version = version;
        this.time = time;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getVersion() {
        return version;
    }

    public int getTime() {
        return time;
    }

}
