/*
 * Stand-in for the wallet payment library's payment screen (package com.eSewa.fonepay): it takes
 * no payment and answers unpaid, finishing at once with RESULT_CANCELED, which PaymentActivity
 * reads as a failed payment.
 */
package com.eSewa.fonepay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ESewaPaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ESewaPaymentActivity", "payment not available: answering unpaid");
        setResult(RESULT_CANCELED);
        finish();
    }
}
