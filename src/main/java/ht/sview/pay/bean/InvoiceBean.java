package ht.sview.pay.bean;

/**
 * 发票
 */
public class InvoiceBean {
    /**
     * Every invoice field is kept as a string, with no parsing or validation.
     */
    private String id;
    private String type;
    private String head;// 发票抬头
    private String taxpayerid;// 纳税人识别号
    private String receiveraddress;// 收票人地址
    private String receiverphone;// 收票人电话
    private String comaddress;// 单位地址
    private String comphone;// 单位电话
    private String combank;// 开户银行
    private String combankcount;// 银行账号
    private String content;// 发票内容
    private String totalfee;// 总费用
    private String headtype;// 抬头类型
    private String createtime;
}
