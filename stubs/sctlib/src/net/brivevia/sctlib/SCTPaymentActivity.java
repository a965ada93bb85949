/*
 * Stand-in for the SCT payment library: its payment screen. It takes no payment and answers
 * unpaid. It shows the app's SCTMainFragment; e-banking and card go on to
 * SCTWebViewFragment, which posts to the gateway of SCTHelper (a loopback setting); leaving that
 * page, or asking for its status, ends on a failed result. The caller gets RESULT_OK with
 * SCT_STATUS_CODE "1" and SCT_PAYMENT_STATUS "FAILED", which PaymentActivity reads as a failed
 * payment (only status code "0" counts as paid there).
 *
 * Started with the extras "amount", "description" and "transcation_id" (sic, as PaymentActivity
 * puts them). Declared in the manifest with the app's NoActionBar theme: it brings its own toolbar.
 */
package net.brivevia.sctlib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import net.brivevia.sctlib.fragments.SCTMainFragment;
import net.brivevia.sctlib.fragments.SCTResultFragment;
import net.brivevia.sctlib.fragments.SCTWebViewFragment;

public class SCTPaymentActivity extends AppCompatActivity {

    private static final String TAG = "SCTPaymentActivity";

    /** openFragment codes: the e-banking page and the card page. */
    public static final int EBANKING = 31;
    public static final int CARD = 32;

    private static final String FAILED_STATUS_CODE = "1";
    private static final String FAILED_PAYMENT_STATUS = "FAILED";

    private String amount, description, transactionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sctlib_payment_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sctlib_toolbar);
        setSupportActionBar(toolbar);
        SCTHelper.init(this);

        amount = getIntent().getStringExtra("amount");
        description = getIntent().getStringExtra("description");
        transactionId = getIntent().getStringExtra("transcation_id");

        if (savedInstanceState == null) {
            String merchantId = new SCTMerchantCredentials(this).getMerchantId();
            showFragment(SCTMainFragment.newInstance(merchantId), SCTMainFragment.TAG);
        }
    }

    /**
     * The stand-in has no gateway to fetch a bank list from, so e-banking goes straight to its
     * payment page.
     */
    public void loadEbankingList() {
        openFragment(EBANKING);
    }

    /**
     * Opens the payment page for EBANKING or CARD. The stand-in has no gateway process id, so the
     * merchant transaction id stands in for it.
     */
    public void openFragment(int code) {
        String bankCode = code == CARD ? "CARD" : "EBANKING";
        showFragment(SCTWebViewFragment.newInstance(bankCode, amount, description, transactionId, transactionId), "SCTWebViewFragment");
    }

    /**
     * No status can be asked of a stand-in gateway: the payment is shown as failed.
     */
    public void checkTransactionStatus(String gtwRefNo) {
        Log.i(TAG, "status of " + gtwRefNo + " not available: answering unpaid");
        showFragment(SCTResultFragment.newInstance(FAILED_STATUS_CODE, "Payment was not completed.", gtwRefNo, transactionId, FAILED_PAYMENT_STATUS), SCTResultFragment.TAG);
    }

    /**
     * Asks before leaving; leaving returns a failed payment.
     */
    public void alertAndTerminate() {
        new AlertDialog.Builder(this)
                .setMessage("Do you want to cancel the payment?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("SCT_STATUS_CODE", FAILED_STATUS_CODE);
                        intent.putExtra("SCT_MESSAGE", "Payment cancelled");
                        intent.putExtra("SCT_GTWREFNO", "");
                        intent.putExtra("SCT_TRANSACTIONID", transactionId);
                        intent.putExtra("SCT_PAYMENT_STATUS", FAILED_PAYMENT_STATUS);
                        setSCTResult(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Hands the SCT_* extras back to the caller and closes.
     */
    public void setSCTResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sctlib_container);
        if (fragment instanceof SCTFragment && !((SCTFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.sctlib_container, fragment, tag)
                .commit();
    }
}
