/*
 * Shows a review screen for the current order, which it reads from the shared ApplicationHelper
 * singleton when the screen is created. updateView turns that order into a formatted shipping
 * address, separate charge and discount lines, a computed total payable, and a list of sub-orders
 * backed by ReviewOrderAdapter. Several views route clicks to onClick, but it only acts on the
 * proceed button, which opens PaymentActivity and closes this screen. The order is read once, so
 * later changes to it are not shown until the activity is created again.
 */
package com.mellerix.android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Order;
import com.mellerix.android.adapter.ReviewOrderAdapter;
import com.mellerix.android.helper.ActivityHelper;

/**
 * The activity is its own click listener for every clickable view, and it gets the order through
 * getHelper from HelperInterface.
 */
public class ReviewOrderActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    private TextView txtSubTotal;
    private TextView txtShippingCharges;
    private TextView txtNetPayable;
    private TextView txtShippingAddress;
    private TextView txtSdShippingCharges;
    private TextView txtCreditPoints;
    private TextView txtCreditPointsUsed;
    private TextView txtSavedAmount;
    private TextView txtPromoDiscount;
    private Button btnProceedToPayments;

    private TextView txtSubmit;
    private TextView txtApply;
    private TextView txtResend;

    private EditText edtLoyalty;
    private EditText edtOTP;

    private TextInputLayout inputLoyalty;
    private TextInputLayout inputOTP;

    private LinearLayout layoutLoyalty;
    private LinearLayout layoutOTP;

    private RecyclerView recyclerView;

    private ReviewOrderAdapter reviewOrderAdapter;

    /**
     * Holds the "option" string extra from the launching intent; it is null when the intent
     * carries no such extra.
     */
    private String option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_order);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        option = getIntent().getStringExtra("option");


        txtSubTotal = (TextView) findViewById(R.id.txt_sub_total);
        txtShippingCharges = (TextView) findViewById(R.id.txt_shipping_charges);
        txtNetPayable = (TextView) findViewById(R.id.txt_net_payable);
        txtSavedAmount = (TextView) findViewById(R.id.txt_saved_amount);
        txtPromoDiscount = (TextView) findViewById(R.id.txt_promo_discount);
        txtCreditPointsUsed = (TextView) findViewById(R.id.txt_credit_points_used);
        txtShippingAddress = (TextView) findViewById(R.id.txt_shipping_address);
        txtSdShippingCharges = (TextView) findViewById(R.id.txt_sd_shipping_charges);
        txtCreditPoints = (TextView) findViewById(R.id.txt_credit_points);
        // The credit points, submit, apply and resend views all route here, but onClick only
        // matches the proceed button id, so taps on them have no effect in this class.
        txtCreditPoints.setOnClickListener(this);
        btnProceedToPayments = (Button) findViewById(R.id.btn_proceed_to_payments);
        btnProceedToPayments.setOnClickListener(this);

        txtSubmit = (TextView) findViewById(R.id.txt_submit);
        txtSubmit.setOnClickListener(this);

        txtApply = (TextView) findViewById(R.id.txt_apply);
        txtApply.setOnClickListener(this);

        txtResend = (TextView) findViewById(R.id.txt_resend);
        txtResend.setOnClickListener(this);

        edtLoyalty = (EditText) findViewById(R.id.edt_loyalty);
        edtOTP = (EditText) findViewById(R.id.edt_otp);

        inputLoyalty = (TextInputLayout) findViewById(R.id.input_loyalty);
        inputOTP = (TextInputLayout) findViewById(R.id.input_otp);

        layoutLoyalty = (LinearLayout) findViewById(R.id.layout_loyalty);
        layoutOTP = (LinearLayout) findViewById(R.id.layout_otp);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Nested scrolling is turned on for Marshmallow and later and turned off on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            recyclerView.setNestedScrollingEnabled(false);
        }

        // This must run after every findViewById above, because updateView writes straight into
        // these fields and would throw on any that are still null.
        updateView();
    }


    /**
     * If the helper has no order, nothing is changed and the views keep their layout defaults.
     * Every numeric line falls back to a formatted 0 when its value is null.
     */
    private void updateView() {
        Order order = this.getHelper().getOrder();


        if (order != null) {

            if (order.getShippingAddress() != null) {
                // Only non-blank parts are joined. For example, first name F, last name L,
                // address1 "1 Main St" and city C give "F L\n1 Main St C".
                StringBuffer address = new StringBuffer();

                if (order.getShippingAddress().getFirstName() != null && order.getShippingAddress().getFirstName().trim().length() > 0) {
                    address.append(order.getShippingAddress().getFirstName());
                }

                if (order.getShippingAddress().getLastName() != null && order.getShippingAddress().getLastName().trim().length() > 0) {
                    // The line break only follows the last name, so with a blank last name the
                    // first address line runs straight on after the first name.
                    address.append(" " + order.getShippingAddress().getLastName()+"\n");
                }

                if (order.getShippingAddress().getAddress1() != null && order.getShippingAddress().getAddress1().trim().length() > 0) {
                    address.append(order.getShippingAddress().getAddress1());
                }

                if (order.getShippingAddress().getAddress2() != null && order.getShippingAddress().getAddress2().trim().length() > 0) {
                    address.append(" " + order.getShippingAddress().getAddress2());
                }

                if (order.getShippingAddress().getAddress3() != null && order.getShippingAddress().getAddress3().trim().length() > 0) {
                    address.append(" " + order.getShippingAddress().getAddress3());
                }

                if (order.getShippingAddress().getCity() != null && order.getShippingAddress().getCity().trim().length() > 0) {
                    address.append(" " + order.getShippingAddress().getCity());
                }

                if (order.getShippingAddress().getState() != null && order.getShippingAddress().getState().trim().length() > 0) {
                    address.append(" " + order.getShippingAddress().getState());
                }

                if (order.getShippingAddress().getZipcode() != null && order.getShippingAddress().getZipcode().trim().length() > 0) {
                    address.append(" " + order.getShippingAddress().getZipcode());
                }

                if (order.getShippingAddress().getMobile() != null && order.getShippingAddress().getMobile().trim().length() > 0) {
                    address.append(". Mobile : " + order.getShippingAddress().getMobile());
                }

                // The phone is appended whenever it is non-null, even if it is blank, unlike the
                // other parts.
                if (order.getShippingAddress().getPhone() != null) {
                    address.append(" Phone : " + order.getShippingAddress().getPhone());
                }

                txtShippingAddress.setText(address.toString());
            }

            if (order.getNetPayable() != null) {
                // The sub total line shows the order's net payable value, not a sum of the
                // sub-orders.
                txtSubTotal.setText("Sub Total : " + ActivityHelper.getCurrencyString(order.getNetPayable()));
            } else {
                txtSubTotal.setText("Sub Total : " + ActivityHelper.getCurrencyString((double) 0));
            }

            // This collects only the extra charges, shipping here and special delivery below. The
            // base amount is added and the coupon subtracted later.
            double netPayable = 0;
            if (order.getShippingCharges() != null) {
                txtShippingCharges.setText("Shipping Charges : " + ActivityHelper.getCurrencyString(order.getShippingCharges()));
                netPayable += order.getShippingCharges();
            } else {
                txtShippingCharges.setText("Shipping Charges : " + ActivityHelper.getCurrencyString((double) 0));
            }

            // The saved line is hidden when the amount is null, zero or negative.
            if (order.getSavedAmount() != null && order.getSavedAmount() > 0) {
                txtSavedAmount.setVisibility(View.VISIBLE);
                txtSavedAmount.setText("You Saved : " + ActivityHelper.getCurrencyString(order.getSavedAmount()));
            } else {
                txtSavedAmount.setVisibility(View.GONE);
            }

            // The coupon amount is kept apart so that it is subtracted after all charges have been
            // added.
            double couponAmount = 0;
            if (order.getCoupon() != null) {
                txtPromoDiscount.setVisibility(View.VISIBLE);
                // A coupon must carry an amount, because a null amount throws when it is
                // unboxed below.
                txtPromoDiscount.setText("Promo Discount (" + order.getCoupon().getCode() + ") : " + ActivityHelper.getCurrencyString(order.getCoupon().getCouponAmount()));
                couponAmount += order.getCoupon().getCouponAmount();
            } else {
                txtPromoDiscount.setVisibility(View.GONE);
                // The text is set even though the view is hidden, so it holds a zero value if it
                // is made visible elsewhere.
                txtPromoDiscount.setText("Promo Discount : " + ActivityHelper.getCurrencyString((double) 0));
            }

            // Special delivery is shown and charged only when the mode is non-blank, is not
            // exactly "Normal" (the comparison is case-sensitive, so "normal" counts as special)
            // and has charges.
            if (order.getSdDeliveryMode() != null && order.getSdDeliveryMode().trim().length() > 0 && !order.getSdDeliveryMode().equals("Normal") && order.getSdDeliveryCharges() != null) {
                txtSdShippingCharges.setVisibility(View.VISIBLE);
                txtSdShippingCharges.setText(order.getSdDeliveryMode() + " Charges: " + ActivityHelper.getCurrencyString(order.getSdDeliveryCharges()));
                netPayable += order.getSdDeliveryCharges();
            } else {
                txtSdShippingCharges.setVisibility(View.GONE);
            }

            // Net 1000, shipping 50, express charges 100 and a coupon of 75.6 give 1000 + 50 + 100
            // - 75.6 = 1074.4. With a null net payable the total shows 0, whatever the extras are.
            if (order.getNetPayable() != null) {
                netPayable = order.getNetPayable() + netPayable;
                netPayable = netPayable - couponAmount;
                txtNetPayable.setText("Total Payable : " + ActivityHelper.getCurrencyString(netPayable));
            } else {
                txtNetPayable.setText("Total Payable : " + ActivityHelper.getCurrencyString((double) 0));
            }


            // An adapter is attached only for a non-empty sub-order list. Otherwise the recycler
            // keeps no adapter and shows no rows.
            if (order.getSubOrders() != null && order.getSubOrders().size() > 0) {
                reviewOrderAdapter = new ReviewOrderAdapter(order.getSubOrders(), this);
                recyclerView.setAdapter(reviewOrderAdapter);
                reviewOrderAdapter.notifyDataSetChanged();
            }


            // Uses the same condition and text as the earlier block, but does not add to the total
            // again.
            if (order.getSdDeliveryMode() != null && order.getSdDeliveryMode().trim().length() > 0 && !order.getSdDeliveryMode().equals("Normal") && order.getSdDeliveryCharges() != null) {
                txtSdShippingCharges.setVisibility(View.VISIBLE);
                txtSdShippingCharges.setText(order.getSdDeliveryMode() + " Charges: " + ActivityHelper.getCurrencyString(order.getSdDeliveryCharges()));
            } else {
                txtSdShippingCharges.setVisibility(View.GONE);
            }


        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen. The item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            ReviewOrderActivity.this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_proceed_to_payments) {
            // Finishing after the start means that pressing back from payment skips this screen.
            startActivity(new Intent(this, PaymentActivity.class));
            finish();
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        // Returns the process-wide singleton, so the order shown here is the one other screens
        // stored in it.
        return ApplicationHelper.getInstance();
    }
}
