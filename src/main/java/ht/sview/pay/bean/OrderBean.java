/*
 * Plain data holder for one order: buyer, amounts, payment and trading details, the purchased
 * goods and an invoice flag, all kept as Strings. Accessors use camelCase names over lowercase
 * fields, and some names differ from their field, such as getGoodsPrice reading goodsorgprice.
 * Callers must parse amounts and counts, and compare the status as text.
 */
package ht.sview.pay.bean;

public class OrderBean {

    /**
     * Compare with equals against state; for example, STATUS_PAYSUCCESS.equals(order.getState())
     * is true when state holds "1", whereas == would compare string references.
     */
    public static final String STATUS_NOPAY = "0";// 未支付
    public static final String STATUS_PAYSUCCESS = "1";// 支付成功
    public static final String STATUS_PAYFAIL = "2";// 支付失败
    public static final String STATUS_CLOSE = "3";// 关闭

    private String id;
    private String createtime;
    private String userid;
    private String nickname;
    private String phone;
    private String orderno;
    private String paytime;
    /**
     * Kept as text; arithmetic on it needs parsing first, and an unparseable value fails there
     * rather than here.
     */
    private String totalamount;
    private String paytype;
    private String count;
    private String tradingno;
    /**
     * 充值状态：
     0 为待支付
     1为交易成功；
     2交易失败
     3交易关闭
     */
    private String state;
    /**
     * Flag kept as a String and read through isDelete, which returns that text rather than a
     * boolean.
     */
    private String isdelete;

    private String goodsname;//商品名称
    private String goodscontent;//商品信息
    private String goodsimg;//图片
    private String goodsorgprice;// 原单价
    private String goodscurprice;// 现单价
    private String goodsid;// 商品的id
    private String goodsno;//商品对应的编号
    /**
     * Invoice flag stored as text; getIsInvoice and setIsInvoice pass it through unchanged.
     */
    private String isinvoice;


    public String getOrderNo() {
        return orderno;
    }

    public void setOrderNo(String orderNo) {
        this.orderno = orderNo;
    }

    public String isDelete() {
        return isdelete;
    }

    public void setDelete(String delete) {
        this.isdelete = delete;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPayTime() {
        return paytime;
    }

    public void setPayTime(String payTime) {
        this.paytime = payTime;
    }

    public String getTradingNo() {
        return tradingno;
    }

    public void setTradingNo(String tradingNo) {
        this.tradingno = tradingNo;
    }


    public String getGoodsId() {
        return goodsid;
    }

    public void setGoodsId(String goodsId) {
        this.goodsid = goodsId;
    }


    public String getGoodsName() {
        return goodsname;
    }

    public void setGoodsName(String goodsName) {
        this.goodsname = goodsName;
    }

    public String getGoodsContent() {
        return goodscontent;
    }

    public void setGoodsContent(String goodsContent) {
        this.goodscontent = goodsContent;
    }


    public String getGoodsImg() {
        return goodsimg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsimg = goodsImg;
    }


    /**
     * Returns the original unit price, goodsorgprice; the current unit price comes from
     * getGoodsCurPrice.
     */
    public String getGoodsPrice() {
        return goodsorgprice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsorgprice = goodsPrice;
    }

    public String getNickName() {
        return nickname;
    }

    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createtime;
    }

    public void setCreateTime(String createTime) {
        this.createtime = createTime;
    }

    public String getUserId() {
        return userid;
    }

    public void setUserId(String userId) {
        this.userid = userId;
    }

    public String getTotalAmount() {
        return totalamount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalamount = totalAmount;
    }

    /**
     * Returned exactly as stored, so a value outside the STATUS_* codes reaches the caller
     * unchanged.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getIsInvoice() {
        return isinvoice;
    }

    public void setIsInvoice(String isInvoice) {
        this.isinvoice = isInvoice;
    }

    public String getPayType() {
        return paytype;
    }

    public void setPayType(String payType) {
        this.paytype = payType;
    }

    public String getGoodsCurPrice() {
        return goodscurprice;
    }

    public void setGoodsCurPrice(String goodsCurPrice) {
        this.goodscurprice = goodsCurPrice;
    }

    /**
     * Unlike the other accessors, this pair keeps the lowercase name goodsno.
     */
    public String getGoodsno() {
        return goodsno;
    }

    public void setGoodsno(String goodsno) {
        this.goodsno = goodsno;
    }
}
