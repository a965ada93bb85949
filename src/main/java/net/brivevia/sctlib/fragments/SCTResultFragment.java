/*
 * Displays the outcome of a payment and passes it back to the host. newInstance packs five strings
 * into the arguments. onViewCreated unpacks them, decides success from the payment status alone,
 * fills the title, icon, reference line and description, and binds the dismiss button. Dismiss
 * builds an Intent holding the values under SCT_ keys and gives it to the activity stored in
 * onAttach through setSCTResult. The action bar is hidden while this screen shows.
 */
package net.brivevia.sctlib.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.brivevia.sctlib.R;
import net.brivevia.sctlib.SCTFragment;
import net.brivevia.sctlib.SCTPaymentActivity;

public class SCTResultFragment extends SCTFragment {

    public static final String TAG = "SCTResultFragment";


    /**
     * These argument keys are shared by newInstance and onViewCreated, and both must use the same
     * constant for a value to round-trip.
     */
    static String KEY_GTWREFNO = "gtno";
    static String KEY_STATUS = "status";
    static String KEY_MESSAGE = "msg";
    static String KEY_MERCHANTTXNID = "mID";
    static String KEY_PAYMENT_STATUS = "pID";

    private SCTPaymentActivity mActivity;

    /**
     * These fields are filled from the arguments in onViewCreated and read again by the dismiss
     * handler. merchantID holds the orderId argument, which is stored under KEY_MERCHANTTXNID.
     */
    String GTWREFNO, message, status, merchantID, paymentStatus;

    TextView title, amt, desc;
    ImageView imgRslt;

    public static SCTResultFragment newInstance(String statusCode, String message, String GTWREFNO, String orderId, String paymentStatus) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_STATUS, statusCode);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_GTWREFNO, GTWREFNO);
        bundle.putString(KEY_MERCHANTTXNID, orderId);
        bundle.putString(KEY_PAYMENT_STATUS, paymentStatus);
        SCTResultFragment fragment = new SCTResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sctlib_result_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = (TextView) view.findViewById(R.id.title);
        amt = (TextView) view.findViewById(R.id.amt);
        desc = (TextView) view.findViewById(R.id.desc);
        imgRslt = (ImageView) view.findViewById(R.id.ic_success);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.hide();

        Bundle extra = getArguments();
        status = extra.getString(KEY_STATUS);
        message = extra.getString(KEY_MESSAGE);
        GTWREFNO = extra.getString(KEY_GTWREFNO);
        merchantID = extra.getString(KEY_MERCHANTTXNID);
        paymentStatus = extra.getString(KEY_PAYMENT_STATUS);
        Log.i(TAG, "onViewCreated: message: " + message + " GTWREFNO: " + GTWREFNO + " merchantID " +
                " merchantID " + merchantID + " status: " + status + " paymentStatus: " + paymentStatus);

        // Success depends only on paymentStatus and not on status. "0" or "success" in any letter
        // case counts as success, while null, "1" or "FAILED" all give the failure screen.
        Boolean isSuccess = false;
        if (paymentStatus != null)
            isSuccess = paymentStatus.equalsIgnoreCase("0") || paymentStatus.equalsIgnoreCase("SUCCESS");

        title.setText(isSuccess ? "Payment Successful" : "Payment Failed");
        int imgDrawable = isSuccess ? R.drawable.sctlib_success : R.drawable.sctlib_failed;
        imgRslt.setImageResource(imgDrawable);
        title.setTextColor(Color.parseColor(isSuccess ? "#43A047" : "#E53935"));

        // The reference line appears only when both values pass check. If GTWREFNO is "-" or
        // merchantID is null, the line is blanked.
        if (check(GTWREFNO) && check(merchantID))
            amt.setText(String.format("Reference No: %s\nMerchantID: %s", GTWREFNO, merchantID));
        else
            amt.setText("");

        // A message that is null, empty or "-" is replaced by the same text as the title, so the
        // description and the returned SCT_MESSAGE are never empty.
        String msg = check(message) ? message : (isSuccess ? "Payment Successful" : "Payment Failed");
        desc.setText(msg);

        final String finalMsg = msg;
        view.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the message is normalised. Status, GTWREFNO, the order id and paymentStatus
                // go back exactly as received, including null or "-".
                final Intent returningIntent = new Intent();
                returningIntent.putExtra("SCT_STATUS_CODE", status);
                returningIntent.putExtra("SCT_MESSAGE", finalMsg);
                returningIntent.putExtra("SCT_GTWREFNO", GTWREFNO);
                returningIntent.putExtra("SCT_TRANSACTIONID", merchantID);
                returningIntent.putExtra("SCT_PAYMENT_STATUS", paymentStatus);
                mActivity.setSCTResult(returningIntent);
            }
        });
    }

    /**
     * Treats null, the empty string and a lone hyphen as having no value.
     */
    private Boolean check(String value) {
        return value != null && !value.isEmpty() && !value.equalsIgnoreCase("-");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (SCTPaymentActivity) context;
    }

    @Override
    public Boolean onBackPressed() {
        // Unlike the main screen, back press calls no activity method here, so in this file the
        // only path to setSCTResult is the dismiss button.
        return false;
    }
}
