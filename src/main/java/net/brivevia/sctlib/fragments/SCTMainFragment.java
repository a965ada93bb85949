/*
 * Shows the first payment screen: a confirmation that the merchant passed in as an argument was
 * validated, a link that opens the merchant validation page outside the app, and two image views
 * whose clicks hand control back to the hosting SCTPaymentActivity. onAttach stores the activity
 * reference, and every click handler wired in onViewCreated uses it, so the fragment must be
 * attached to an SCTPaymentActivity first. Back press calls the activity's alertAndTerminate and
 * returns false.
 */
package net.brivevia.sctlib.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.brivevia.sctlib.R;
import net.brivevia.sctlib.SCTFragment;
import net.brivevia.sctlib.SCTHelper;
import net.brivevia.sctlib.SCTMerchantCredentials;
import net.brivevia.sctlib.SCTPaymentActivity;
import net.brivevia.sctlib.views.SCTRoundedImageView;

public class SCTMainFragment extends SCTFragment {


    public static final String TAG = "SCTMainFragment";

    private SCTPaymentActivity mSCTPaymentActivity;
    private SCTRoundedImageView bankList, card;


    /**
     * The value is stored under the key "MERCHANT_NAME", and onViewCreated shows it as the
     * merchant name, even though the parameter is called merchantId.
     */
    public static SCTMainFragment newInstance(String merchantId) {
        Bundle bundle = new Bundle();
        bundle.putString("MERCHANT_NAME", merchantId);

        SCTMainFragment fragment = new SCTMainFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sctlib_main_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bankList = (SCTRoundedImageView) view.findViewById(R.id.eBanking);
        card = (SCTRoundedImageView) view.findViewById(R.id.card);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getString(R.string.sctlib_tiitle));


        // This object is read once here and captured by the verify click handler, which takes the
        // merchant username from it. The sandbox flag is instead read from a fresh credentials
        // object at click time.
        final SCTMerchantCredentials credentials = new SCTMerchantCredentials(getActivity());
        String merchant_name = getArguments().getString("MERCHANT_NAME");

        TextView msg_result = (TextView) view.findViewById(R.id.msg_result);
        msg_result.setText(
                Html.fromHtml("<font color=\"#0000CC\">" + merchant_name + "</font><br>" +
                        " validated as nPay merchant. <br><small><u>(Mobile app Validated)</u></small>"));

        TextView verify = (TextView) view.findViewById(R.id.verify);
        verify.setText(Html.fromHtml("<b>For Security Reason:</b><br>Please tap here to validate merchant manually.<br><small>(This will open your internet browser)</small>"));
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is appended with a leading "?". For username shop1 this gives
                // <base>?call_from=mv1&username=shop1, and ACTION_VIEW hands that URI to whichever
                // app handles it.
                String url = SCTHelper.validateMerchantURL(new SCTMerchantCredentials(getActivity()).isSandbox());
                String m_verify_caption = "?call_from=mv1";
                url = url.concat(m_verify_caption + "&username=" + credentials.getMerchantUsername());
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        // Both image views only delegate to the activity: the e-banking view asks it to load the
        // bank list, and the card view calls openFragment with 32.
        bankList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSCTPaymentActivity.loadEbankingList();
            }
        });

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSCTPaymentActivity.openFragment(32);
            }
        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host. All click handlers and
        // onBackPressed read this field.
        mSCTPaymentActivity = (SCTPaymentActivity) context;
    }


    @Override
    public Boolean onBackPressed() {
        mSCTPaymentActivity.alertAndTerminate();
        return false;
    }
}
