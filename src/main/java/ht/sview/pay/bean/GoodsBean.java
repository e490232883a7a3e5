package ht.sview.pay.bean;

/**
 * One article on sale (goods/list): its number, price and description of what it gives.
 */
public class GoodsBean {

    private String no;
    /**
     * Kept as text and shown unchanged in GoodsAdapter.
     */
    private String price;
    private String specs;

    public String getNo() {
        return no;
    }

    public String getPrice() {
        return price;
    }

    public String getSpecs() {
        return specs;
    }
}
