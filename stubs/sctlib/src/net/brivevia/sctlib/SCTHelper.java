/*
 * Stand-in for the SCT payment library: the gateway addresses. They come from the setting
 * R.string.sctlib_gateway_url (res/values/strings_sctlib.xml), which points at this machine
 * (loopback); SCTPaymentActivity reads it in through init before any screen asks.
 */
package net.brivevia.sctlib;

import android.content.Context;

public class SCTHelper {

    private static String gatewayUrl;

    public static void init(Context context) {
        gatewayUrl = context.getString(R.string.sctlib_gateway_url);
    }

    /**
     * The payment page the card and e-banking form is posted to.
     */
    public static String ePinURL(boolean isSandbox) {
        return base(isSandbox) + "/epin";
    }

    /**
     * The merchant check page; carries no query, SCTMainFragment appends one.
     */
    public static String validateMerchantURL(boolean isSandbox) {
        return base(isSandbox) + "/validate-merchant";
    }

    private static String base(boolean isSandbox) {
        return isSandbox ? gatewayUrl + "/sandbox" : gatewayUrl;
    }
}
