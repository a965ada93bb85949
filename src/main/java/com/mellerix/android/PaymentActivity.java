/*
 * Lets the user pick a payment method for the cart order held by ApplicationHelper, places that
 * order with the backend and, for online methods, hands off to a payment gateway and reports the
 * outcome. On creation a background task fetches the payment options allowed for the order's
 * products, and the tabbed pager is built only when that list is non-empty, so the pay button and
 * onResume check the list before they touch the pager. Pressing pay validates the selected tab,
 * and PlaceOrderTask posts the order. From the payment mode and id it sent, it then either goes
 * straight to OrderStatusActivity or starts the eSewa, SCT nPay or Khalti flow. Gateway results
 * come back through onActivityResult or the Khalti listener. SCT and Khalti results are checked
 * again over the network and accepted only when the confirmed amount equals the order's net
 * payable, and finished flows open OrderStatusActivity with status and online extras, then close
 * this screen.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.eSewa.fonepay.ESewaConfiguration;
import com.eSewa.fonepay.ESewaPayment;
import com.eSewa.fonepay.ESewaPaymentActivity;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.NameValuePair;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Payment;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.HttpInvokerRaw;
import com.mellerix.android.fragment.payment.CODFragment;
import com.mellerix.android.fragment.payment.ESewaFragment;
import com.mellerix.android.fragment.payment.KhaltiFragment;
import com.mellerix.android.fragment.payment.SCTnPayFragment;
import com.mellerix.android.helper.ActivityHelper;
import com.mellerix.android.khaltipayment.KhaltiHttpInvoker;
import com.mellerix.android.sctpayment.SctResponseParser;
import com.mellerix.android.sctpayment.SctUtility;
import com.mellerix.android.sctpayment.TransactionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import khalti.checkOut.KhaltiCheckOut;
import khalti.checkOut.api.Config;
import khalti.checkOut.api.OnCheckOutListener;

import net.brivevia.sctlib.SCTMerchantCredentials;
import net.brivevia.sctlib.SCTPaymentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Payment screen with tabs
 * select payment option and place order
 */
public class PaymentActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {
    /**
     * Toast text shown when an SCT result cannot be verified: a non-zero status, a missing
     * transaction id, missing extras or an empty encoded password or signature.
     */
    private final String ONLINE_FAILED = "Online transaction Failed!. Please call \"customer care\" for further details.";
    /**
     * Dialog text for an unconfirmed or mismatched online payment; callers append the order id and
     * any reference number or remark.
     */
    private final String ONLINE_STATUS_UNKWON = "Sorry, Your payment status is unknown. Please contact \"customer care\".\n";
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Button btnPay;
    /**
     * Starts empty and is replaced only by parseResult output. A non-empty list is the sign that
     * the pager and adapter exist, which validatePayment and onResume rely on.
     */
    private List<Payment> payments = new ArrayList<>();

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the SCT and eSewa
     * returns apart by them, so they must stay different.
     */
    private int SCT_REQUEST_CODE = 2;
    private int REQUEST_CODE_PAYMENT = 3;
    /**
     * Holds the Khalti checkout created in callKhaltiPaymentGateway after its show call; only that
     * method assigns it.
     */
    private KhaltiCheckOut khaltiCheckOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnPay = (Button) findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);
        new GetPaymentOptionsTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay) {
            if (getHelper().getOrder() != null) {
                validatePayment();
            } else {
                ActivityHelper.showError(btnPay, "No order found, please check your cart.");
            }
        }
    }


    /**
     * using as fragment adapter
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps each tab position to a fragment and looks up the matching server option by exact
         * name. If the server did not list that name, the fragment receives null, and
         * validatePayment later treats a null payment as an unavailable option.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return CODFragment.newInstance(getPaymentOption("Cash On Delivery"));
            } else if (position == 1) {
                return ESewaFragment.newInstance(getPaymentOption("eSewa"));
            } else if (position == 2) {
                return SCTnPayFragment.newInstance(getPaymentOption("SctnPay"));
            } else if (position == 3) {
                return new KhaltiFragment();
            }
            return null;
        }

        /**
         * Limits the pager to three tabs, so only positions 0 to 2 are created and titled; the
         * branches for higher positions in getItem and getPageTitle are not reached through this
         * adapter.
         */
        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Tab labels for TabLayout, which reads them through setupWithViewPager; any position
         * outside the listed ones gets an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "COD";
            } else if (position == 1) {
                return "ESEWA";
            } else if (position == 2) {
                return "SCTNPAY";
            } else if (position == 3) {
                return "Khalti";
            } else if (position == 4) {
                return "WALLETS";
            }
            return "";
        }
    }


    /**
     * Stores the SCT merchant credentials in sandbox mode before launching the SCT payment screen.
     * The amount is the server-confirmed net payable, defaulting to 0.0, and is sent as text, so
     * 1250.0 becomes "1250.0". The transaction id is the current time in milliseconds, and the
     * result returns under SCT_REQUEST_CODE.
     */
    private void callSctNPayPaymentGateway() {
        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        SCTMerchantCredentials sctMerchantCredentials = new SCTMerchantCredentials(this);
        sctMerchantCredentials.setMerchantId("YOUR_MERCHANT_ID")
                .setmerchantPassword("YOUR_MERCHANT_PASSWORD")
                .setmerchantSignaturePasscode("YOUR_SIGNATURE_PASSCODE")
                .setmerchantUsername("YOUR_MERCHANT_USERNAME")
                .setIsSandbox(true)
                .storeMerchantCredentials();

        Double amount = 0.0;
        if (getHelper().getOrder().getNetPayable() != null) {
            amount = getHelper().getOrder().getNetPayable();
        }
        Intent intent = new Intent(this, SCTPaymentActivity.class);
        String strPurchaseAmount = String.valueOf(amount);
        Log.d("PaymentLog", "Order Amount::" + amount);
        intent.putExtra("amount", strPurchaseAmount);
        intent.putExtra("description", "Order Id : " + getHelper().getOrder().getOrderId());
        intent.putExtra("transcation_id", String.valueOf(System.currentTimeMillis()));
        startActivityForResult(intent, this.SCT_REQUEST_CODE);
    }

    /**
     * Starts the eSewa SDK payment screen in live mode. The amount falls back to 1.0 when net
     * payable is null, and the order id serves as both the product name suffix and the product id.
     * The SDK result returns to onActivityResult under REQUEST_CODE_PAYMENT.
     */
    private void callESewaPaymentGateway() {
        ESewaConfiguration eSewaConfiguration = new ESewaConfiguration()
                .clientId("UEBdTQIcBksKBAARGAUWCglXBB0BBQ4aDw==")
                .secretKey("BhwIWRISGBEWARYEG08SBQELChoB")
                .environment("live");

        Double amount = 1.0;
        if (getHelper().getOrder().getNetPayable() != null) {
            amount = getHelper().getOrder().getNetPayable();
        }

        String orderId =getHelper().getOrder().getOrderId();

        ESewaPayment eSewaPayment = new ESewaPayment(String.valueOf(amount), "Order Id : " + orderId, orderId, "https://www.shop.example/");

        Intent intent = new Intent(this, ESewaPaymentActivity.class);
        intent.putExtra("com.esewa.android.sdk.config", eSewaConfiguration);
        intent.putExtra("com.esewa.android.sdk.payment", eSewaPayment);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);

    }


    /**
     * Validate and place order for payment
     */
    private void validatePayment() {
        // An empty options list also means the pager was never built, so the check prevents using
        // mViewPager before it exists.
        if (payments != null && payments.size() > 0) {
            int index = mViewPager.getCurrentItem();
            // FragmentPagerAdapter tags its fragments "android:switcher:" plus the container id
            // and item id, and the item id defaults to the position. Building that tag from the
            // current index finds the fragment shown on the selected tab.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + index);
            // Cash on delivery: the option must be allowed for the cart, and the payable amount
            // must reach 100 after charges and deductions.
            if (index == 0) {
                CODFragment fragment_cod = (CODFragment) fragment;
                if (fragment_cod.hasPaymentMode()) {
                    Payment payment = fragment_cod.getPayment();
                    if (payment != null) {
                        // Amount is net payable plus the delivery or shipping charge, minus coupon
                        // and credit points. Example: net payable 120 with Normal mode, shipping
                        // 15, coupon 30 and credit 10 gives 120 + 15 - 40 = 95, which is below 100
                        // and is rejected. Deductions are subtracted only when the matching charge
                        // is non-null.
                        Double amount = 0.0;
                        Order order = getHelper().getOrder();
                        if (order != null) {
                            if (order.getNetPayable() != null) {
                                amount = order.getNetPayable();
                            }
                            double deductions = 0.0;
                            if (order.getCoupon() != null && order.getCoupon() != null) {
                                deductions += order.getCoupon().getCouponAmount();
                            }
                            if (order.getCreditPoint() != null) {
                                deductions += order.getCreditPoint();
                            }
                            // Any non-blank mode other than "Normal" uses the special delivery
                            // charge, while "Normal" uses the shipping charge; a null or blank
                            // mode adds nothing and skips the deductions.
                            if (order.getSdDeliveryMode() != null && order.getSdDeliveryMode().trim().length() > 0 && !order.getSdDeliveryMode().equals("Normal")) {
                                if (order.getSdDeliveryCharges() != null) {
                                    amount += order.getSdDeliveryCharges();
                                    amount -= deductions;
                                }
                            } else if ("Normal".equals(order.getSdDeliveryMode())) {
                                if (order.getShippingCharges() != null) {
                                    amount += order.getShippingCharges();
                                    amount -= deductions;
                                }
                            }

                            if(amount>=100){
                                // Cash on delivery is placed with online false, so PlaceOrderTask
                                // goes straight to the success screen.
                                placeOrder(payment.getName(), payment.getId(), null, false);
                            }else {
                                ActivityHelper.showError(btnPay, "Minimum cart value 100 required for Cash On Delivery");
                            }
                        } else {
                            ActivityHelper.showError(btnPay, "Please check your cart and try again!");
                        }
                    }
                } else {
                    ActivityHelper.showError(btnPay, "This payment option not available for selected product");
                }
            } else if (index == 1) {
                // eSewa and SCT tabs need only an available option and a cart order; the amount
                // check is left to the gateways after the server returns its own net payable.
                ESewaFragment fragment_esewa = (ESewaFragment) fragment;
                Payment payment = fragment_esewa.getPayment();
                if (payment != null) {
                    if (getHelper().getOrder() != null) {
                        placeOrder(payment.getName(), payment.getId(), null, true);
                    } else {
                        ActivityHelper.showError(btnPay, "Please check your cart and try again!");
                    }
                } else {
                    ActivityHelper.showError(btnPay, "This payment option not available for selected product");
                }

            } else if (index == 2) {
                SCTnPayFragment fragment_sct = (SCTnPayFragment) fragment;
                Payment payment = fragment_sct.getPayment();
                if (payment != null) {
                    if (getHelper().getOrder() != null) {
                        placeOrder(payment.getName(), payment.getId(), null, true);
                    } else {
                        ActivityHelper.showError(btnPay, "Please check your cart and try again!");
                    }
                } else {
                    ActivityHelper.showError(btnPay, "This payment option not available for selected product");
                }
            } else if (index == 3) {
                // Uses a fixed name and id pair that PlaceOrderTask's eSewa branch matches,
                // instead of an option read from a fragment.
                if (getHelper().getOrder() != null) {
                    placeOrder("eSewa", "189", null, true);
                } else {
                    ActivityHelper.showError(btnPay, "Please check your cart and try again!");
                }

            }
        } else {
            // Reached when the options list is empty, which also covers a tap before the options
            // have loaded.
            ActivityHelper.showError(btnPay, "Invalid payment option");
        }
    }

    /**
     * get payment option value
     */
    public Payment getPaymentOption(String name) {
        // Returns the first option whose name matches exactly, case-sensitive; options with a null
        // name are skipped, and null is returned when nothing matches or the list is empty.
        if (payments != null && payments.size() > 0) {
            for (Payment payment : payments) {
                if (payment.getName() != null) {
                    if (payment.getName().equals(name)) {
                        return payment;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stamps the chosen mode, payment id and current user id onto the helper's order. It then
     * normalises the optional totals before PlaceOrderTask serialises the order, and the dispatch
     * after the server reply relies on the mode and id set here.
     */
    private void placeOrder(String paymentMode, String paymentId, String chainId, boolean online) {
        getHelper().getOrder().setPaymentMode(paymentMode);
        getHelper().getOrder().setPaymentId(paymentId);
        getHelper().getOrder().setUserId(getHelper().getUser(this).getId());

        Order currentOrder = getHelper().getOrder();
        Order order = getHelper().getOrder();
        order.setUserId(currentOrder.getUserId());
        order.setPaymentId(currentOrder.getPaymentId());
        order.setPaymentMode(currentOrder.getPaymentMode());
        order.setBillingAddress(currentOrder.getBillingAddress());
        order.setShippingAddress(currentOrder.getShippingAddress());
        order.setTotalPayable(currentOrder.getTotalPayable());
        // Every order placed from this screen is tagged with source "android".
        order.setSource("android");

        if (currentOrder.getCoupon() != null) {
            order.setCoupon(currentOrder.getCoupon());
        } else {
            order.setCoupon(null);
        }
        // Credit points are sent only when positive: null or -5 becomes 0.0, while 12.5 is kept. A
        // null wallet amount is likewise sent as 0.0.
        if (currentOrder.getCreditPoint() != null && currentOrder.getCreditPoint() > 0) {
            order.setCreditPoint(currentOrder.getCreditPoint());
        } else {
            order.setCreditPoint(0.0);
        }
        if (currentOrder.getWalletAmount() != null) {
            order.setWalletAmount(currentOrder.getWalletAmount());
        } else {
            order.setWalletAmount(0.0);
        }
        new PlaceOrderTask(online, order).execute();
    }


    /**
     * Place order call
     */
    private class PlaceOrderTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * order holds the server's reply to PlaceOrder, while order_input is the request, whose
         * mode and id decide the next step after success.
         */
        private ProgressDialog progressDialog;
        private Order order;
        private boolean online;
        private Order order_input;

        public PlaceOrderTask(boolean online, Order order_input) {
            this.online = online;
            this.order_input = order_input;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and cannot be dismissed by the user, so it stays up
            // until onPostExecute cancels it.
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Preparing order...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Sends the order as Gson JSON under the PlaceOrder API. Any exception or null
            // response yields false, and a non-null response yields true even if it parses to
            // nothing.
            Common common = new Common();
            common.setApiName("PlaceOrder");
            common.setRequest(new Gson().toJson(order_input));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common response = httpInvoker.loadFromNetwork(PaymentActivity.this, common);
                if (response != null) {
                    order = new Gson().fromJson(response.getResponse(), Order.class);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            // Success needs a server-assigned order id. The id and net payable are copied back
            // into the helper's order, so the gateways charge the amount the server computed.
            if (result && order != null && order.getOrderId() != null) {
                getHelper().getOrder().setOrderId(order.getOrderId());
                getHelper().getOrder().setNetPayable(order.getNetPayable());
                // Picks the next step from the mode and id that were sent: the SctnPay or eSewa
                // pair starts that gateway. Offline orders, and online ones matching no pair, go
                // straight to the success screen.
                if (online && order_input.getPaymentMode().equals("SctnPay") && order_input.getPaymentId().equals("190")) {
                    callSctNPayPaymentGateway();
                } else if (online && order_input.getPaymentMode().equals("eSewa") && order_input.getPaymentId().equals("189")) {
                    // eSewa starts only when net payable is at least 1; otherwise nothing further
                    // happens and the user stays on this screen.
                    if (getHelper().getOrder().getNetPayable() != null && getHelper().getOrder().getNetPayable() >= 1) {
                        callESewaPaymentGateway();
                    }
                } else if (online && order_input.getPaymentMode().equals("") && order_input.getPaymentId().equals("")) {
                    // Khalti Code Here
                    callKhaltiPaymentGateway(order);
                } else {
                    Intent intent = new Intent(PaymentActivity.this, OrderStatusActivity.class);
                    intent.putExtra("status", "success");
                    intent.putExtra("online", "N");
                    startActivity(intent);
                    finish();
                }
            } else {
                // On failure the server's status text is shown when the reply parsed and carried
                // one; otherwise a generic message is shown.
                if (order != null && order.getStatus() != null) {
                    ActivityHelper.showError(btnPay, order.getStatus());
                } else {
                    ActivityHelper.showError(btnPay, "Something went wrong please try again!!");
                }
            }
        }
    }

    /**
     * Get payment options
     */
    private class GetPaymentOptionsTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        /**
         * Raw server reply, kept for onPostExecute to parse on the main thread.
         */
        private String strResponse = "";

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Loading payment options...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Asks GetPayment which options apply to the cart's products. The product ids are sent
            // as a JSON string inside the JSON request, so ids p1 and p2 give
            // "productId":"[\"p1\",\"p2\"]". Sub-orders with a null product id are left out.
            Common common = new Common();
            common.setApiName("GetPayment");
            HashMap<String, Object> inputMap = new HashMap<>();
            List<String> products = new ArrayList<>();
            Order order = getHelper().getOrder();
            // With no order or no sub-orders, no request is made and the task reports failure.
            if(order!=null && order.getSubOrders() != null  && order.getSubOrders().size()>0 ){
                for (SubOrder subOrder : order.getSubOrders()) {
                    if(subOrder.getProductId()!=null){
                        products.add(subOrder.getProductId());
                    }
                }
                inputMap.put("userId", getHelper().getUser(PaymentActivity.this).getId());
                inputMap.put("productId", new Gson().toJson(products));
                common.setRequest(new Gson().toJson(inputMap));
                HttpInvoker httpInvoker = new HttpInvoker();
                try {
                    Common response = httpInvoker.loadFromNetwork(PaymentActivity.this, common);
                    if (response != null) {
                        strResponse = response.getResponse();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            // The pager, tabs and page listener are built only from a non-empty parsed list. The
            // listener is added before the adapter, and TabLayout takes its titles from
            // getPageTitle.
            if (result) {
                PaymentActivity.this.payments = parseResult(strResponse);
                if (payments != null && payments.size() > 0) {
                    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                    mViewPager = (ViewPager) findViewById(R.id.container);
                    mViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                    tabLayout.setupWithViewPager(mViewPager);
                } else {
                    ActivityHelper.showError(btnPay, "Please try again!");
                    Log.d("PaymentLog", "error in getting payment options");
                }
            } else {
                Log.d("PaymentLog", "error in getting payment options");
                ActivityHelper.showError(btnPay, "Please try again!");
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        // All order and user state is read through this shared singleton, so changes made here are
        // seen by every screen that uses the helper.
        return ApplicationHelper.getInstance();
    }

    /**
     * Parses a JSON array of objects with optional paymentId and paymentName, e.g.
     * [{"paymentId":"7","paymentName":"eSewa"}]. A missing key leaves that field unset. A
     * JSONException stops the loop but keeps the entries already added, and blank input returns an
     * empty list.
     */
    private List<Payment> parseResult(String result) {
        List<Payment> payments = new ArrayList<>();
        Log.d("PaymentTrace", "payment option response are:: " + result);
        if (result != null && result.trim().length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObject;
                Payment payment;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    payment = new Payment();
                    if (jsonObject.has("paymentId")) {
                        payment.setId(jsonObject.getString("paymentId"));
                    }
                    if (jsonObject.has("paymentName")) {
                        payment.setName(jsonObject.getString("paymentName"));
                    }
                    payments.add(payment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("PaymentLog", "error in payment list");
        }
        return payments;
    }

    /**
     * Updates the pay button's label and enabled state whenever the user switches tabs.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The cash tab shows "Verify Order" because its amount is checked only when pay is
            // pressed.
            if (position == 0) {
                btnPay.setText("Verify Order");
                btnPay.setEnabled(true);
            } else {
                Order order = getHelper().getOrder();
                if (order != null) {
                    // Same formula as the cash on delivery check: net payable plus the delivery or
                    // shipping charge, minus coupon and credit points, applied only when the
                    // matching charge is present.
                    double amount = 0.0;
                    if (order.getNetPayable() != null) {
                        amount = order.getNetPayable();
                    }
                    double deductions = 0.0;
                    if (order.getCoupon() != null) {
                        deductions += order.getCoupon().getCouponAmount();
                    }
                    if (order.getCreditPoint() != null) {
                        deductions += order.getCreditPoint();
                    }
                    if (order.getSdDeliveryMode() != null && order.getSdDeliveryMode().trim().length() > 0 && !order.getSdDeliveryMode().equals("Normal")) {
                        if (order.getSdDeliveryCharges() != null) {
                            amount += order.getSdDeliveryCharges();
                            amount -= deductions;
                        }
                    } else if ("Normal".equals(order.getSdDeliveryMode())) {
                        if (order.getShippingCharges() != null) {
                            amount += order.getShippingCharges();
                            amount -= deductions;
                        }
                    }

                    // Only position 2 gets an enabled Pay button; position 3 shows the amount but
                    // stays disabled, and any other position, including 1, reads as unavailable
                    // and is disabled.
                    if (position == 2) {
                        btnPay.setText("Pay " + ActivityHelper.getCurrencyString(amount));
                        btnPay.setEnabled(true);
                    } else if (position == 3) {
                        btnPay.setText("Pay " + ActivityHelper.getCurrencyString(amount));
                        btnPay.setEnabled(false);
                    } else {
                        btnPay.setText("Currently Unavialable!!");
                        btnPay.setEnabled(false);
                    }
                } else {
                    ActivityHelper.showError(btnPay, "Please Check your Cart.");
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Extracts the eSewa reference id from the payment confirmation JSON
     */
    private String getRefId(String result) {
        // Reads transactionDetails.referenceId from the eSewa confirmation, so
        // {"transactionDetails":{"referenceId":"R1"}} gives "R1". Blank, invalid or incomplete
        // JSON returns an empty string.
        Log.d("PaymentLog", "esewa response is:: " + result);
        String refId = "";
        if (result != null && result.trim().length() > 0 && ApplicationUtil.isValidJSON(result)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if (jsonObject.has("transactionDetails")) {
                    jsonObject = jsonObject.getJSONObject("transactionDetails");
                    if (jsonObject != null && jsonObject.has("referenceId")) {
                        refId = jsonObject.getString("referenceId");
                    }
                } else {
                    Log.e("PaymentLog", "esewa response :: empty response or invalid json");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            Log.e("PaymentLog", "esewa response :: empty response or invalid json");
        }
        return refId;
    }

    /**
     * Khalti payment
     */
    private void callKhaltiPaymentGateway(Order order) {
        // Khalti takes a whole-number amount, so longValue drops any fraction: 250.75 becomes 250.
        // The server order id is used as both product name and id, and checkOutListener receives
        // the result.
        Config config = new Config("YOUR_KHALTI_PUBLIC_KEY", checkOutListener);
        config.setAmount(order.getNetPayable().longValue());
        config.setProductName(order.getOrderId());
        config.setProductId(order.getOrderId());
        khaltiCheckOut = new KhaltiCheckOut(this, config);
        khaltiCheckOut.show();
    }


    OnCheckOutListener checkOutListener = new OnCheckOutListener() {
        @Override
        public void onSuccess(HashMap<String, Object> data) {
            // Checkout success is not taken as payment: the returned token and amount are handed
            // to ValidateKhaltiTransaction. A missing token, empty data or a failed cast goes to
            // paymetnFail.
            Log.i("Payment confirmed", "" + data);
            Long amount = 0l;
            String token = "";
            try {
                if (data != null && !data.isEmpty()) {
                    if (data.get("amount") != null) {
                        // The casts assume amount is a Long and token a String; any other type
                        // throws and is caught below as a failure.
                        amount = (Long) data.get("amount");
                    }
                    if (data.get("token") != null) {
                        token = (String) data.get("token");
                    }
                    if (token.trim().length() > 0) {
                        new ValidateKhaltiTransaction(token, String.valueOf(amount)).execute();
                    } else {
                        Toast.makeText(PaymentActivity.this, "Payment Failed!", Toast.LENGTH_SHORT).show();
                        Log.e("PaymentLog", "Payment Failed: no token found");
                        paymetnFail();
                    }
                } else {
                    paymetnFail();
                }
            } catch (Exception ex) {
                Log.e("PaymentLog", "Payment succcess but invalid / error response of payment");
                paymetnFail();
            }
        }

        @Override
        public void onError(String s, String error) {
            // Any checkout error ends the flow at once through paymetnFail.
            Log.i(s, error);
            Toast.makeText(PaymentActivity.this, "Payment Failed!\nMessage: " + error, Toast.LENGTH_SHORT).show();
            paymetnFail();
        }
    };


    /**
     * Khalti transaction id verification
     */
    private class ValidateKhaltiTransaction extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        /**
         * idx comes from the verification response and signals a confirmed transaction; error
         * holds the response's token field.
         */
        private String token, amount;
        private String idx, error;

        public ValidateKhaltiTransaction(String token, String amount) {
            this.token = token;
            this.amount = amount;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Processing...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Sends token and amount through KhaltiHttpInvoker. Any non-blank valid JSON reply
            // returns true even without idx, so onPostExecute must still check idx.
            try {

                KhaltiHttpInvoker khaltiHttpInvoker = new KhaltiHttpInvoker();
                Common response = khaltiHttpInvoker.loadFromNetwork(PaymentActivity.this, token, amount);
                if (response != null && response.getResponse() != null && response.getResponse().trim().length() > 0 && ApplicationUtil.isValidJSON(response.getResponse())) {
                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    if (jsonObject.has("idx")) {
                        idx = jsonObject.getString("idx");
                    }
                    if (jsonObject.has("token")) {
                        error = jsonObject.getString("token");
                    }
                    return true;
                }
            } catch (Exception ex) {
                Log.d("PaymentLog", "Error in getting response from payment gateway." + ex.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            Order order = getHelper().getOrder();
            String strAdditionalInfo = "";

            if (order.getOrderId() != null) {
                strAdditionalInfo += "Order Id: " + order.getOrderId();
            }
            // Accepted only with a non-blank idx and an exact match between net payable and the
            // verified amount: "250" parses to 250.0 and matches a net payable of 250.0, while a
            // net payable of 250.75 does not.
            if (result && idx != null && idx.trim().length() > 0) {
                if (order != null && order.getNetPayable() != null && amount != null && order.getNetPayable() == Double.parseDouble(amount)) {
                    ActivityHelper.showError(btnPay, "Online Transaction Successful!");
                    paymetnSuccess(idx);
                } else {
                    // The dialog cannot be cancelled, so paymetnFail runs only after the user taps
                    // Ok.
                    new AlertDialog.Builder(PaymentActivity.this).setMessage("Sorry, Transaction fail. Please contact \"customer care\".\n" + strAdditionalInfo + "\nTransaction Idx : " + idx)
                            .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Log.i("PaymentLog", "Khalti Result: Failed.");
                            ActivityHelper.showError(btnPay, "Online Transaction Unsuccessful!");
                            paymetnFail();
                        }
                    }).show();
                }
            } else {
                // A failed or empty verification is reported as an unknown status, not a plain
                // failure, and still ends in paymetnFail once the user confirms.
                Log.e("PaymentLog", "Transaction verification failed :" + strAdditionalInfo);
                String message = "";
                if (message != null && message.trim().length() > 0) {
                    Log.e("PaymentLog", "Error in verification process :" + error);
                }
                new AlertDialog.Builder(PaymentActivity.this).setMessage(ONLINE_STATUS_UNKWON + strAdditionalInfo)
                        .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.i("PaymentLog", "Khalti Result: Failed.");
                        ActivityHelper.showError(btnPay, "Online Transaction Unsuccessful!");
                        paymetnFail();
                    }
                }).show();
            }
        }
    }


    /***
     * Failed case
     */
    public void paymetnFail() {
        // Sends the user to OrderStatusActivity with status fail and online Y, then closes this
        // screen so back navigation cannot repeat the payment.
        ActivityHelper.showError(btnPay, "Online Transaction Unsuccessful!");
        Intent intent = new Intent(PaymentActivity.this, OrderStatusActivity.class);
        intent.putExtra("status", "fail");
        intent.putExtra("online", "Y");
        intent.putExtra("message", "execution failed");
        startActivity(intent);
        finish();
    }


    /***
     * success
     */
    public void paymetnSuccess(String refId) {
        // Opens the success screen with the gateway reference as refId, then finishes this
        // activity.
        Intent intent = new Intent(PaymentActivity.this, OrderStatusActivity.class);
        intent.putExtra("status", "success");
        intent.putExtra("refId", refId);
        intent.putExtra("message", "successful execution");
        intent.putExtra("online", "Y");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SCT results count only with RESULT_OK; any other result code for this request falls
        // through without action.
        if (requestCode == this.SCT_REQUEST_CODE && resultCode == RESULT_OK) {
            String statusCode, message, gtwRefNo, transactionId;

            if (data != null) {
                statusCode = data.getStringExtra("SCT_STATUS_CODE");
                message = data.getStringExtra("SCT_MESSAGE");
                gtwRefNo = data.getStringExtra("SCT_GTWREFNO");
                transactionId = data.getStringExtra("SCT_TRANSACTIONID");

                // Gateway details are logged only when the app reports it is not live.
                if (!getHelper().getAppDetails().isLive(this)) {
                    Log.i("PaymentLog: ", "nPay Result\nStatus: " + statusCode + "\nmessage: " + message + "\nReff. No.: " + gtwRefNo + "\nTax.: " + transactionId);
                }
                // Status "0" with a non-blank transaction id is the only SCT result that goes on
                // to server verification.
                if (statusCode != null && statusCode.equals("0") && transactionId != null && transactionId.trim().length() > 0) {
                    try {
                        String signature, merchantPassword;
                        merchantPassword = SctUtility.getEncodedMerchantPassword();
                        signature = SctUtility.getEncodedMerchantSignature(transactionId);

                        // Verification needs both the encoded password and the signature for this
                        // transaction id; if either is blank, the payment is treated as failed.
                        if (merchantPassword.trim().length() <= 0 || signature.trim().length() <= 0) {
                            Toast.makeText(PaymentActivity.this, ONLINE_FAILED, Toast.LENGTH_SHORT).show();
                        } else {
                            List<NameValuePair> inputParams = new ArrayList<>();
                            inputParams.add(new NameValuePair("MerchantId", "YOUR_MERCHANT_ID"));
                            inputParams.add(new NameValuePair("MerchantTxnId", transactionId));
                            inputParams.add(new NameValuePair("MerchantUserName", "YOUR_MERCHANT_USERNAME"));
                            inputParams.add(new NameValuePair("MerchantPassword", merchantPassword));
                            inputParams.add(new NameValuePair("Signature", signature));
                            inputParams.add(new NameValuePair("GTWREFNO", gtwRefNo));
                            // Returning here skips the paymetnFail call below, leaving the outcome
                            // to CheckTransactionStatus; every other path in this branch reaches
                            // paymetnFail.
                            new PaymentActivity.CheckTransactionStatus(inputParams,gtwRefNo).execute();
                            return;
                        }
                    } catch (Exception ex) {
                        Log.e("PaymentLog", "nPay Result: Failed: " + ex.toString());
                        Toast.makeText(this, ONLINE_FAILED, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, ONLINE_FAILED, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e("PaymentLog", "nPay Result: Failed.");
                Toast.makeText(this, ONLINE_FAILED, Toast.LENGTH_SHORT).show();
            }
            paymetnFail();
        } else if (requestCode == REQUEST_CODE_PAYMENT) {
            String message = "test" + "\n" + "message: " + "test_message" + "\n" + "test_123";
            Log.i("esewa y Result", message);
            if (resultCode == RESULT_OK) {
                String s = data.getStringExtra("com.esewa.android.sdk.paymentConfirmation");
                String refId = null;
                // The reference comes from the SDK confirmation JSON and is an empty string when
                // that JSON cannot be read.
                refId = getRefId(s);
                Log.e("Response :  ", s);
                Intent intent = new Intent(PaymentActivity.this, OrderStatusActivity.class);
                intent.putExtra("status", "success");
                intent.putExtra("refId", refId);
                intent.putExtra("message", "successful execution");
                intent.putExtra("online", "Y");
                startActivity(intent);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                Intent intent = new Intent(PaymentActivity.this, OrderStatusActivity.class);
                intent.putExtra("status", "fail");
                intent.putExtra("refId", "");
                intent.putExtra("message", "execution failed");
                intent.putExtra("online", "Y");
                startActivity(intent);
                finish();
            } else if (resultCode == 2) {
                data.getStringExtra("com.esewa.android.sdk.paymentConfirmation");
                Intent intent = new Intent(PaymentActivity.this, OrderStatusActivity.class);
                intent.putExtra("status", "fail");
                intent.putExtra("refId", "");
                intent.putExtra("message", "execution failed");
                intent.putExtra("online", "Y");
                startActivity(intent);
                finish();
            }

        }
    }

    /**
     * SCT check transaction status
     */
    private class CheckTransactionStatus extends AsyncTask<Void, Void, Boolean> {
        /**
         * inputParams are the form fields built in onActivityResult, and refenceNo is the gateway
         * reference shown in failure dialogs.
         */
        private ProgressDialog progressDialog;
        private List<NameValuePair> inputParams;
        private TransactionStatus transactionStatus;
        private String refenceNo;

        public CheckTransactionStatus(List<NameValuePair> inputParams,String refenceNo) {
            this.inputParams = inputParams;
            this.refenceNo = refenceNo;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Processing...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpInvokerRaw httpInvokerRaw = new HttpInvokerRaw();
                String response = httpInvokerRaw.loadFromNetwork(PaymentActivity.this, "https://gateway.sandbox.npay.com.np/websrv/Service.asmx/CheckTransactionStatus", inputParams);

                if (response != null && response.trim().length() > 0) {
                    transactionStatus = SctResponseParser.parse(response);
                    return true;
                }
            } catch (Exception ex) {
                Log.d("PaymentLog", "Error in getting response from payment gateway." + ex.toString());
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Builds the text appended to failure dialogs from the order id, the reference number
            // and any remark the gateway returned.
            progressDialog.cancel();
            Order order = getHelper().getOrder();
            String strAdditionalInfo = "";

            if (order.getOrderId() != null) {
                strAdditionalInfo += "Order Id: " + order.getOrderId();
            }
            if (this.refenceNo != null ) {
                strAdditionalInfo += "\nReference No. - : " + this.refenceNo;
            }

            if (transactionStatus != null && transactionStatus.getRemark() != null) {
                strAdditionalInfo += "\nRemark: " + transactionStatus.getRemark();
            }
            // Success needs status code "0", transaction status "SUCCESS" and a net payable
            // exactly equal to the reported amount. For example, a reply of "500" matches a net
            // payable of 500.0.
            if (result && transactionStatus != null && transactionStatus.getStatusCode() != null && transactionStatus.getStatusCode().equals("0")
                    && transactionStatus.getTransactionStatus() != null && transactionStatus.getTransactionStatus().equals("SUCCESS")) {

                if (order != null && order.getNetPayable() != null && transactionStatus.getAmount() != null && order.getNetPayable() == Double.parseDouble(transactionStatus.getAmount())) {
                    // The merchant transaction id from the status reply becomes the refId shown on
                    // the success screen.
                    paymetnSuccess(transactionStatus.getMerchantTransactionId());
                } else {
                    new AlertDialog.Builder(PaymentActivity.this).setMessage(ONLINE_STATUS_UNKWON + strAdditionalInfo)
                            .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Log.i("PaymentLog", "nPay Result: Failed.");
                            ActivityHelper.showError(btnPay, "Online Transaction Unsuccessful!");
                            paymetnFail();
                        }
                    }).show();
                }
            } else {
                new AlertDialog.Builder(PaymentActivity.this).setMessage(ONLINE_STATUS_UNKWON + strAdditionalInfo)
                        .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.i("PaymentLog", "nPay Result: Failed.");
                        ActivityHelper.showError(btnPay, "Online Transaction Unsuccessful!");
                        paymetnFail();
                    }
                }).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("PaymentTrace", "onResume");
        if (payments != null && payments.size() > 0) {
            if (mViewPager.getCurrentItem() == 3) {
                Order order = getHelper().getOrder();
                if (order != null && order.getOrderId() != null && order.getOrderId().trim().length() > 0) {
                    Toast.makeText(PaymentActivity.this, "Call Upadate order with fail staus", Toast.LENGTH_SHORT).show();
                    paymetnFail();
                }
            }
        }
    }
}
