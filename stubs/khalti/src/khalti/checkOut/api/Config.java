/*
 * Stand-in for the wallet checkout library's configuration (package khalti.checkOut.api): holds
 * the public key, the listener and the product values PaymentActivity sets.
 */
package khalti.checkOut.api;

public class Config {

    private String publicKey;
    private OnCheckOutListener onCheckOutListener;
    private long amount;
    private String productName;
    private String productId;

    public Config(String publicKey, OnCheckOutListener onCheckOutListener) {
        this.publicKey = publicKey;
        this.onCheckOutListener = onCheckOutListener;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Read by the stand-in KhaltiCheckOut to answer.
     */
    public OnCheckOutListener getOnCheckOutListener() {
        return onCheckOutListener;
    }
}
