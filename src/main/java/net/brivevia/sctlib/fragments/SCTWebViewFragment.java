/*
 * Hosts the bank payment page in a WebView. onViewCreated builds a form body from the arguments
 * and the stored merchant credentials, then POSTs it to the ePin URL chosen by the sandbox flag.
 * The WebViewClient keeps the url field pointing at the latest page or at a resource carrying
 * GTWREFNO, and re-POSTs the same body whenever navigation returns to the payment page. It also
 * updates the action bar and the progress bar, while the chrome client feeds load progress. On
 * back press, the url field decides whether the activity checks the transaction status or aborts.
 */
package net.brivevia.sctlib.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.brivevia.sctlib.R;
import net.brivevia.sctlib.SCTFragment;
import net.brivevia.sctlib.SCTHelper;
import net.brivevia.sctlib.SCTMerchantCredentials;
import net.brivevia.sctlib.SCTPaymentActivity;

import org.apache.http.util.EncodingUtils;

public class SCTWebViewFragment extends SCTFragment {


    private final static String TAG = "SCTWebViewFragment";

    /**
     * actionBar is read in onViewCreated, and onPageFinished later updates it with each page's
     * title and URL.
     */
    WebView mWebView;
    ActionBar actionBar;


    private final static String BANK_CODE = "bank_code";
    private final static String AMOUNT = "amount";
    private final static String DES = "des";
    private final static String PROCESS_ID = "processID";
    private final static String TRANSACTION_ID = "txn";

    //URLS and Others
    String url, merchantID, merchantUsername, postData, process_id;
    /**
     * prog is shared by both clients: the WebViewClient shows and hides it, and the chrome client
     * sets its value.
     */
    private ProgressBar prog;
    private SCTPaymentActivity paymentActivity;
    private String merchantTNXID;
    private Uri paymentUri;

    public static SCTWebViewFragment newInstance(String bank_code, String amount, String des, String processId, String mTxnId) {
        Bundle bundle = new Bundle();
        bundle.putString(BANK_CODE, bank_code);
        bundle.putString(AMOUNT, amount);
        bundle.putString(DES, des);
        bundle.putString(PROCESS_ID, processId);
        bundle.putString(TRANSACTION_ID, mTxnId);

        SCTWebViewFragment sctWebViewFragment = new SCTWebViewFragment();
        sctWebViewFragment.setArguments(bundle);

        return sctWebViewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sctlib_web_fragment, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        mWebView = (WebView) view.findViewById(R.id.sctNpay);
        actionBar = ((SCTPaymentActivity) getActivity()).getSupportActionBar();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        SCTMerchantCredentials merchantCredentials = new SCTMerchantCredentials(getActivity());
        url = SCTHelper.ePinURL(merchantCredentials.isSandbox());
        // Kept so that later navigations to the same scheme, host, port and path are recognised as
        // the payment page.
        paymentUri = Uri.parse(url);

        Bundle bundle = getArguments();

        // bundle and getArguments() are the same arguments Bundle, so the mixed reads below see
        // the same values.
        merchantTNXID = getArguments().getString(TRANSACTION_ID);
        merchantID = merchantCredentials.getMerchantId();
        merchantUsername = merchantCredentials.getMerchantUsername();

        String payAmt = getArguments().getString(AMOUNT);
        String m_caption = getArguments().getString(DES);
        process_id = bundle.getString(PROCESS_ID);
        String bankCode = bundle.getString(BANK_CODE);

        // Only an empty description is replaced; a null one is left as null.
        m_caption = (m_caption != null && m_caption.isEmpty()) ? "NO Description" : m_caption;

        // Example body:
        // "ProcessID=P1&MerchantID=M1&MerchantTxnID=T1&MerchantUsername=u&PayAmount=100&Description=Order%20x&PaymentMode=B1".
        postData = "ProcessID=" + process_id + "&MerchantID=" + merchantID +
                "&MerchantTxnID=" + merchantTNXID + "&MerchantUsername=" + merchantUsername +
                "&PayAmount=" + payAmt + "&Description=" + Uri.encode(m_caption) + "&PaymentMode=" + bankCode;

        // Post the process id and the bank code as PaymentMode to open the payment page

        prog = (ProgressBar) view.findViewById(R.id.progressBar);
        // WebChromeClient reports progress from 0 to 100, so with this max newProgress can be used
        // directly.
        prog.setMax(100);
        // postData is sent as the POST body, and shouldOverrideUrlLoading reuses the same postData
        // for every later return to this URL.
        mWebView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
        // The endpoint is shown as the title until onPageFinished replaces it with the page's own
        // title.
        actionBar.setTitle(url);
        mWebView.setWebChromeClient(new WebClient());
        mWebView.setWebViewClient(new WebViewClientCustom());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host is not an SCTPaymentActivity, the field stays null, yet onBackPressed relies
        // on it being set.
        if (context instanceof SCTPaymentActivity)
            paymentActivity = (SCTPaymentActivity) context;
    }

    private boolean isPaymentPage(String target) {
        // Compares host and scheme ignoring case, and port and path exactly, while ignoring query
        // and fragment. A target that differs only in host case or query matches. One that spells
        // out the default port does not match, because an absent port reads as -1 while an
        // explicit one reads as its number.
        if (paymentUri == null || target == null)
            return false;
        Uri targetUri = Uri.parse(target);
        String host = paymentUri.getHost();
        String scheme = paymentUri.getScheme();
        String path = paymentUri.getPath();
        return host != null && host.equalsIgnoreCase(targetUri.getHost())
                && scheme != null && scheme.equalsIgnoreCase(targetUri.getScheme())
                && paymentUri.getPort() == targetUri.getPort()
                && path != null && path.equals(targetUri.getPath());
    }

    @Override
    public Boolean onBackPressed() {
        // url holds the page loaded last, or a resource that carried a GTWREFNO. A GTWREFNO in its
        // query triggers a status check; otherwise the payment is aborted. An opaque URI such as
        // "about:blank" has no query, and Uri.getQueryParameter would throw for it.
        Uri uri = Uri.parse(url);
        String gtw = uri.isHierarchical() ? uri.getQueryParameter("GTWREFNO") : null;
        // An empty value, as in "GTWREFNO=" at the end of the query, counts as absent and leads to
        // alertAndTerminate.
        if (gtw != null && !gtw.isEmpty()) {
            paymentActivity.checkTransactionStatus(gtw);
        } else
            paymentActivity.alertAndTerminate();
        return false;
    }

    /**
     * Tracks navigation into the url field and the action bar, and keeps every return to the
     * payment page on a POST.
     */
    private class WebViewClientCustom extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A navigation back to the payment page itself is replaced by a re-POST of the original
            // form data. Returning true cancels the WebView's own load.
            if (isPaymentPage(url)) {
                view.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
                return true;
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Only a sub-resource that carries the gateway reference replaces url, so images and
            // scripts loaded after the result page don't hide the page's reference from back press.
            if (url.contains("GTWREFNO="))
                SCTWebViewFragment.this.url = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page overwrites url even if an earlier resource had carried a GTWREFNO, so
            // a back press during a load looks at the page being loaded.
            SCTWebViewFragment.this.url = url;
            prog.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Resetting url here drops any GTWREFNO resource URL captured during loading, unless
            // the finished page's own URL carries it.
            SCTWebViewFragment.this.url = url;
            actionBar.setTitle(view.getTitle());
            actionBar.setSubtitle(url);
            prog.setVisibility(View.GONE);
        }
    }

    /**
     * Only mirrors load progress into prog; the WebViewClient handles showing and hiding it.
     */
    private class WebClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            prog.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

}
