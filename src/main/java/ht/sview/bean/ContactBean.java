package ht.sview.bean;

/**
 * 手机联系人list中的一个人的类
 * 
 * 
 */
public class ContactBean {
    public String name;
    public String phone;

    /**
     * 封装手机联系人的信息，id 不保存
     * 
     * @param id
     * @param name
     * @param phone
     */
    public ContactBean(String id, String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public ContactBean() {
        super();
    }

}
