/*
 * Holds one format-conversion task: an id, a state code, progress, file name and size, queue
 * order, a summary, timing and output paths, all as strings. The constants name the state codes
 * listed beside state, and compareTo sorts tasks by that code.
 */
package ht.sview.bean;

/**
 * 格式转换的bean
 * 
 * 
 */
public class ConvertBean implements Comparable<ConvertBean> {
    public String taskid; // 任务的唯一标识
    public String state; // 任务的状态 0：等待；1：运行中；2：成功；3：失败；4：已取消；5：已停止
    public String percent;// 进度百分比
    public String filename; // 文件名称
    public String filesize; // 文件大小
    public String taskorder;// 任务在队列中的执行顺序
    public String taskprocess; // 任务摘要信息
    public String configid;
    public String begintime;
    public String finishtime;
    public String svlversion;
    public String imgpath;
    public String createtime;

    public static final String WAINTTING = "0";
    public static final String RUNNING = "1";
    public static final String COMPLETE = "2";
    public static final String FAIL = "3";
    public static final String CANCEL = "4";
    public static final String STOPED = "5";

    @Override
    public String toString() {
        return "ConvertBean{" +
                "taskid='" + taskid + '\'' +
                ", state='" + state + '\'' +
                ", percent='" + percent + '\'' +
                ", filename='" + filename + '\'' +
                ", filesize='" + filesize + '\'' +
                ", taskorder='" + taskorder + '\'' +
                ", taskprocess='" + taskprocess + '\'' +
                '}';
    }

    @Override
    public int compareTo(ConvertBean another) {
        // Sorts in descending state order by comparing another's state to this one. The codes are
        // single digits, so string order matches numeric order, and a sorted list puts "5"
        // (stopped) first and "0" (waiting) last. state must be non-null on both objects.
        return another.state.compareTo(state);
    }
}
