package com.mellerix.android.sctpayment;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the SCT merchant values that go with a transaction status check. The credentials are
 * the same placeholders PaymentActivity stores for the payment screen.
 */
public class SctUtility {

    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static final String MERCHANT_USERNAME = "YOUR_MERCHANT_USERNAME";
    private static final String MERCHANT_PASSWORD = "YOUR_MERCHANT_PASSWORD";
    private static final String SIGNATURE_PASSCODE = "YOUR_SIGNATURE_PASSCODE";

    /**
     * The merchant password, Base64 of its UTF-8 bytes.
     */
    public static String getEncodedMerchantPassword() throws Exception {
        return Base64.encodeToString(MERCHANT_PASSWORD.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /**
     * HMAC-SHA256 of merchant id, username and transaction id, keyed with the signature passcode,
     * in Base64.
     */
    public static String getEncodedMerchantSignature(String transactionId) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGNATURE_PASSCODE.getBytes("UTF-8"), "HmacSHA256"));
        byte[] signature = mac.doFinal((MERCHANT_ID + MERCHANT_USERNAME + transactionId).getBytes("UTF-8"));
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }
}
