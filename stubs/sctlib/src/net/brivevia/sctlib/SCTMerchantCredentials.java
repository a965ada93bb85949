/*
 * Stand-in for the SCT payment library: the merchant credentials, kept in the library's own
 * preferences file. PaymentActivity sets and stores them; the payment screens read them back.
 */
package net.brivevia.sctlib;

import android.content.Context;
import android.content.SharedPreferences;

public class SCTMerchantCredentials {

    private static final String PREFS = "sctlib_merchant";
    private static final String MERCHANT_ID = "merchant_id";
    private static final String MERCHANT_PASSWORD = "merchant_password";
    private static final String MERCHANT_SIGNATURE_PASSCODE = "merchant_signature_passcode";
    private static final String MERCHANT_USERNAME = "merchant_username";
    private static final String SANDBOX = "sandbox";

    private SharedPreferences prefs;
    private String merchantId;
    private String merchantPassword;
    private String merchantSignaturePasscode;
    private String merchantUsername;
    private boolean sandbox;

    /**
     * Starts from the stored credentials.
     */
    public SCTMerchantCredentials(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        merchantId = prefs.getString(MERCHANT_ID, null);
        merchantPassword = prefs.getString(MERCHANT_PASSWORD, null);
        merchantSignaturePasscode = prefs.getString(MERCHANT_SIGNATURE_PASSCODE, null);
        merchantUsername = prefs.getString(MERCHANT_USERNAME, null);
        sandbox = prefs.getBoolean(SANDBOX, true);
    }

    public SCTMerchantCredentials setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    public SCTMerchantCredentials setmerchantPassword(String merchantPassword) {
        this.merchantPassword = merchantPassword;
        return this;
    }

    public SCTMerchantCredentials setmerchantSignaturePasscode(String merchantSignaturePasscode) {
        this.merchantSignaturePasscode = merchantSignaturePasscode;
        return this;
    }

    public SCTMerchantCredentials setmerchantUsername(String merchantUsername) {
        this.merchantUsername = merchantUsername;
        return this;
    }

    public SCTMerchantCredentials setIsSandbox(boolean sandbox) {
        this.sandbox = sandbox;
        return this;
    }

    public void storeMerchantCredentials() {
        prefs.edit()
                .putString(MERCHANT_ID, merchantId)
                .putString(MERCHANT_PASSWORD, merchantPassword)
                .putString(MERCHANT_SIGNATURE_PASSCODE, merchantSignaturePasscode)
                .putString(MERCHANT_USERNAME, merchantUsername)
                .putBoolean(SANDBOX, sandbox)
                .commit();
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantUsername() {
        return merchantUsername;
    }

    public boolean isSandbox() {
        return sandbox;
    }
}
