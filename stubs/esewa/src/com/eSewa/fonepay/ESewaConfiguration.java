/*
 * Stand-in for the wallet payment library's configuration (package com.eSewa.fonepay): keeps the
 * values PaymentActivity chains in; Serializable so it travels as an intent extra.
 */
package com.eSewa.fonepay;

import java.io.Serializable;

public class ESewaConfiguration implements Serializable {

    private String clientId;
    private String secretKey;
    private String environment;

    public ESewaConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public ESewaConfiguration secretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public ESewaConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }
}
