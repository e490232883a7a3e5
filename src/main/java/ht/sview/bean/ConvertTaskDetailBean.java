package ht.sview.bean;

/**
 * 格式转换详细任务的bean
 * 
 * 
 */
public class ConvertTaskDetailBean {
    /**
     * Every field is a string as received and may be null.
     */
    public String taskid;// 这个任务的id
    public String sourcefilesize;// 源文件的大小
    public String targetfiletype;// 目标格式
    public String userid;// 用戶id
    public String imgpath;// 目标图片的相对存储路径
    public String begintime;// 开始时间
    public String percent;// 任务完成百分比
    public String createtime;// 任务创建时间
    public String time;// 这个任务执行的时间
    public String finishtime;// 任务结束时间
    public String configid;// 配置表id
    public String state;// 状态
    public String sourcefiletype;// 源文件类型
    public String filename;// 源文件的名称
    public String logname;// 日志存放文件路径
    public String targetfilesize;// 目标文件的大小
    public String svlversion;// svl格式的版本号
    public String targetfilename;// 目标文件名称
}
