/*
 * Stand-in for the wallet payment library's payment request (package com.eSewa.fonepay): the
 * amount, product name, product id and callback address; Serializable so it travels as an intent
 * extra.
 */
package com.eSewa.fonepay;

import java.io.Serializable;

public class ESewaPayment implements Serializable {

    private String amount;
    private String productName;
    private String productId;
    private String callbackUrl;

    public ESewaPayment(String amount, String productName, String productId, String callbackUrl) {
        this.amount = amount;
        this.productName = productName;
        this.productId = productId;
        this.callbackUrl = callbackUrl;
    }
}
