package ht.sview.bean;

/**
 * The goods of an order, as the order query returns them: name and current price.
 */
public class VipBean {

    private String name;
    /**
     * The price is held as text, not as a number.
     */
    private String curPrice;

    public String getName() {
        return name;
    }

    public String getCurPrice() {
        return curPrice;
    }
}
