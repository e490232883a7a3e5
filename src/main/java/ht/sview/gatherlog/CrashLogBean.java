/*
 * Plain serializable record of one crash: app version, device and OS details, crash time and log
 * text. Callers read and write its public fields directly, and toString gives a bracketed
 * field=value dump.
 */
package ht.sview.gatherlog;

import java.io.Serializable;

public class CrashLogBean implements Serializable
{
    public String appVersionName; // 应用版本名称
    
    public String appVersionCode; // 应用版本号
    
    public String crashTime; // 崩溃时间
    
    public String Producer; // 生产商
    
    public String brand; // 品牌
    
    public String deviceType; // 设备类型
    
    public String OSVersion; // 系统版本
    
    public String logDetail; // 日志信息

    public String OSType; // 操作系统类型
    
    @Override
    public String toString()
    {
        // Fields are appended in declaration order, and a null field shows as the text null
        // because StringBuilder.append prints null that way.
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("CrashLogBean [");
        localStringBuilder.append("appVersionName=").append(this.appVersionName);
        localStringBuilder.append(", appVersionCode=").append(this.appVersionCode);
        localStringBuilder.append(", crashTime=").append(this.crashTime);
        localStringBuilder.append(", Producer=").append(this.Producer);
        localStringBuilder.append(", brand=").append(this.brand);
        localStringBuilder.append(", deviceType=").append(this.deviceType);
        localStringBuilder.append(", OSVersion=").append(this.OSVersion);
        localStringBuilder.append(", logDetail=").append(this.logDetail);
        localStringBuilder.append(", OSType=").append(this.OSType);
        localStringBuilder.append("]");
        return localStringBuilder.toString();
    }
}
