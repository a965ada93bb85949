/*
 * Shows the details of one order in two stages that share the same views. onCreate parses the
 * order passed as a JSON intent extra and fills the header, address and contact views from it at
 * once. If the network check passes, it then starts GetOrderDetailTask. That task sends a
 * GetOrderDetail request built from the stored user's id and the order's id. In onPostExecute it
 * rewrites those views and also fills the charge, discount, coupon and sub-order views. The
 * getOrderDetailTask field holds the newest task, so updateOrderDetail can start a reload and
 * onDestroy can stop it.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.mellerix.android.adapter.SubOrderAdapter;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;

/**
 * Implementing HelperInterface lets the background task reach the ApplicationHelper singleton
 * through getHelper to look up the stored user.
 */
public class OrderDetailActivity extends AppCompatActivity implements HelperInterface {

    /**
     * Parsed from the "order" extra. Gson returns null for a null string, so a missing extra
     * leaves this null. Every fetch reuses this object's order id.
     */
    private Order order;
    /**
     * Looked up once in onCreate. The credit, discount, shipping, amount-paid and coupon views are
     * written only after a successful fetch, so until then they show whatever the layout gives
     * them.
     */
    private TextView txtOrderId, txtOrderDate, txtOrderStatus, txtOrderAmount,
            txtPaymentMode, txtBillingAddress, txtShippingAddress, txtEmail,
            txtContact, txtCreditPoints, txtDiscount, txtShippingCharges,
            txtSdShippingCharges, txtAmountPaid, txtCouponDiscount;

    private RecyclerView recyclerView;
    private SubOrderAdapter subOrderAdapter;
    /**
     * Only the most recently started task is kept here. updateOrderDetail overwrites the field,
     * and onDestroy cancels only the task it points to.
     */
    private GetOrderDetailTask getOrderDetailTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home, which onOptionsItemSelected turns into
        // finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String orderStr = getIntent().getStringExtra("order");
        // If the extra is absent, order stays null. The whole block at the end of onCreate is then
        // skipped, so nothing is filled and no fetch starts.
        order = new Gson().fromJson(orderStr, Order.class);

        txtOrderId = (TextView) findViewById(R.id.txt_order_id);
        txtOrderDate = (TextView) findViewById(R.id.txt_order_date);
        txtOrderStatus = (TextView) findViewById(R.id.txt_order_status);
        txtOrderAmount = (TextView) findViewById(R.id.txt_order_amount);
        txtPaymentMode = (TextView) findViewById(R.id.txt_payment_mode);
        txtBillingAddress = (TextView) findViewById(R.id.txt_billing_address);
        txtShippingAddress = (TextView) findViewById(R.id.txt_shipping_address);
        txtEmail = (TextView) findViewById(R.id.txt_email);
        txtContact = (TextView) findViewById(R.id.txt_contact);

        txtCreditPoints = (TextView) findViewById(R.id.txt_credit_points);
        txtDiscount = (TextView) findViewById(R.id.txt_discount);
        txtShippingCharges = (TextView) findViewById(R.id.txt_shipping_charges);

        txtAmountPaid = (TextView) findViewById(R.id.txt_amount_paid);
        txtSdShippingCharges = (TextView) findViewById(R.id.txt_sd_shipping_charges);
        txtCouponDiscount = (TextView) findViewById(R.id.txt_coupon_discount);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty and receives sub-orders only through swap after a successful
        // fetch. It is given this activity as its context.
        subOrderAdapter = new SubOrderAdapter(this);
        recyclerView.setAdapter(subOrderAdapter);

        // Each field is written only when present. A null value keeps the layout's default text
        // rather than showing "N/A".
        if (order != null) {
            if (order.getOrderId() != null) {
                txtOrderId.setText("Order ID : " + order.getOrderId());
            }

            if (order.getDate() != null) {
                txtOrderDate.setText(order.getDate());
            }

            if (order.getNetPayable() != null) {
                txtOrderAmount.setText(" Amount : " + ActivityHelper.getCurrencyString(order.getNetPayable()));
            }

            if (order.getOrderState() != null) {
                txtOrderStatus.setText("Order Status : " + order.getOrderState());
            }

            if (order.getPaymentMode() != null) {
                txtPaymentMode.setText("Payment Mode : " + order.getPaymentMode());
            }

            // Joins the non-blank parts. Each of address1, address2, address3 and city goes on its
            // own line, and state and zipcode are appended to the city line after ", ". For
            // example, "12 Main St", "Pune", "MH" and "411001" become "12 Main St\nPune, MH,
            // 411001". Whitespace-only parts are skipped, and if address1 is skipped the text
            // starts with a newline. The phone is added whenever it is non-null, even if it is
            // blank.
            if (order.getBillingAddress() != null) {
                Address address = order.getBillingAddress();
                StringBuffer addressStr = new StringBuffer();
                if (address.getAddress1() != null && address.getAddress1().trim().length() > 0) {
                    addressStr.append(address.getAddress1());
                }
                if (address.getAddress2() != null && address.getAddress2().trim().length() > 0) {
                    addressStr.append("\n" + address.getAddress2());
                }
                if (address.getAddress3() != null && address.getAddress3().trim().length() > 0) {
                    addressStr.append("\n" + address.getAddress3());
                }
                if (address.getCity() != null && address.getCity().trim().length() > 0) {
                    addressStr.append("\n" + address.getCity());
                }
                if (address.getState() != null && address.getState().trim().length() > 0) {
                    addressStr.append(", " + address.getState());
                }
                if (address.getZipcode() != null && address.getZipcode().trim().length() > 0) {
                    addressStr.append(", " + address.getZipcode());
                }
                if (address.getMobile() != null && address.getMobile().trim().length() > 0) {
                    addressStr.append(". \nMobile : " + address.getMobile());
                }
                if (address.getPhone() != null) {
                    addressStr.append(" \nPhone : " + address.getPhone());
                }
                txtBillingAddress.setText("Billing Address : " + addressStr.toString());
            } else {
                txtBillingAddress.setText("Billing Address : N/A");
            }

            // Built the same way as the billing address. The one difference is that a null phone
            // is written as "Phone : N/A" instead of being left out.
            if (order.getShippingAddress() != null) {
                Address address = order.getShippingAddress();
                StringBuffer addressStr = new StringBuffer();
                if (address.getAddress1() != null && address.getAddress1().trim().length() > 0) {
                    addressStr.append(address.getAddress1());
                }
                if (address.getAddress2() != null && address.getAddress2().trim().length() > 0) {
                    addressStr.append("\n" + address.getAddress2());
                }
                if (address.getAddress3() != null && address.getAddress3().trim().length() > 0) {
                    addressStr.append("\n" + address.getAddress3());
                }
                if (address.getCity() != null && address.getCity().trim().length() > 0) {
                    addressStr.append("\n" + address.getCity());
                }
                if (address.getState() != null && address.getState().trim().length() > 0) {
                    addressStr.append(", " + address.getState());
                }
                if (address.getZipcode() != null && address.getZipcode().trim().length() > 0) {
                    addressStr.append(", " + address.getZipcode());
                }
                if (address.getMobile() != null && address.getMobile().trim().length() > 0) {
                    addressStr.append(". \nMobile : " + address.getMobile());
                }
                if (address.getPhone() != null) {
                    addressStr.append(" \nPhone : " + address.getPhone());
                } else {
                    addressStr.append(" \nPhone : N/A");
                }
                txtShippingAddress.setText("Shipping Address : " + addressStr.toString());
            } else {
                txtShippingAddress.setText("Shipping Address : N/A");
            }

            if (order.getEmail() != null) {
                txtEmail.setText("Email : " + order.getEmail());
            } else {
                txtEmail.setText("Email : N/A");
            }

            // A null or blank phone hides the contact row. The task later sets this view's text
            // but never its visibility, so a row hidden here stays hidden after the fetch.
            if (order.getPhone() != null && order.getPhone().trim().length() > 0) {
                txtContact.setText("Contact : " + order.getPhone());
            } else {
                txtContact.setText("Contact : N/A");
                txtContact.setVisibility(View.GONE);
            }

            // The row is shown only for a strictly positive charge. Null, zero or a negative value
            // hides it.
            if (order.getSdDeliveryCharges() != null && order.getSdDeliveryCharges() > 0) {
                txtSdShippingCharges.setVisibility(View.VISIBLE);
                txtSdShippingCharges.setText("SD Faster/Express Delivery Charges: " + ActivityHelper.getCurrencyString(order.getSdDeliveryCharges()));
            } else {
                txtSdShippingCharges.setVisibility(View.GONE);
            }

            // Without a connection, no fetch is made and the values from the extra remain. The
            // error is shown using txtOrderId as the anchor view.
            if (NetworkUtil.checkNetworkConnection(this)) {
                getOrderDetailTask = new GetOrderDetailTask();
                getOrderDetailTask.execute();
            } else {
                ActivityHelper.showErrorNoConnection(txtOrderId, this);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The event is still passed to super, and its return value is what this method returns.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the order again, so that a cancelled or refunded sub-order (SubOrderAdapter) shows
     * the order's new state.
     */
    public void updateOrderDetail() {
        // A new task is created for every reload because an AsyncTask instance can be executed
        // only once. Calling this while an earlier task is running starts a second request beside
        // it.
        getOrderDetailTask = new GetOrderDetailTask();
        getOrderDetailTask.execute();
    }

    /**
     * Stops a load still running, with its dialog, so that neither outlives the screen.
     */
    @Override
    protected void onDestroy() {
        if (getOrderDetailTask != null) {
            getOrderDetailTask.cancel(true);
            // cancel(true) keeps onPostExecute from running, so the task never reaches its own
            // progressDialog.cancel(). The dialog must be closed here instead. onPreExecute runs
            // inside execute() on the main thread, so any task stored in the field has already set
            // progressDialog.
            if (getOrderDetailTask.progressDialog.isShowing()) {
                getOrderDetailTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * An inner class, so it reads and writes the activity's order and view fields directly. It
     * takes no parameters, reports no progress and returns whether a reply was received and
     * parsed.
     */
    private class GetOrderDetailTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set on the background thread in doInBackground and read on the main thread in
         * onPostExecute. AsyncTask orders these two steps.
         */
        private Order order_detail;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            // Indeterminate, and the final false makes it non-cancelable, so Back cannot close it.
            // It closes only in onPostExecute or onDestroy.
            progressDialog = ProgressDialog.show(OrderDetailActivity.this, "", "Loading order details...", true, false);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Common common = new Common();
            // The API name selects the server operation. The request body is the JSON of a fresh
            // Order.
            common.setApiName("GetOrderDetail");

            Order order = new Order();
            order.setUserId(getHelper().getUser(OrderDetailActivity.this).getId());
            // The qualified name is needed because the local order shadows the activity's field.
            // Only the user id and the order id are set, so with Gson's default settings the other
            // null fields are left out of the JSON.
            order.setOrderId(OrderDetailActivity.this.order.getOrderId());

            common.setRequest(new Gson().toJson(order));

            HttpInvoker httpInvoker = new HttpInvoker();

            try {
                // A null reply, an IOException or a reply that does not parse yields false. A reply
                // whose response parses to null still returns true, and onPostExecute screens that
                // case out.
                common = httpInvoker.loadFromNetwork(OrderDetailActivity.this, common);
                if (common != null) {
                    order_detail = new Gson().fromJson(common.getResponse(), Order.class);
                    return true;
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Closed first, whatever the outcome, so it never stays up after a failure.
            progressDialog.cancel();

            // The views are refreshed only when the reply is an order with an id. In every other
            // case the values taken from the extra stay on screen.
            if (result && order_detail != null && order_detail.getOrderId() != null) {

                if (order_detail.getOrderId() != null) {
                    txtOrderId.setText("Order ID : " + order_detail.getOrderId());
                }

                if (order_detail.getDate() != null) {
                    txtOrderDate.setText(order_detail.getDate());
                }

                if (order_detail.getNetPayable() != null) {
                    txtOrderAmount.setText("Amount : " + ActivityHelper.getCurrencyString(order_detail.getNetPayable()));
                }

                if (order_detail.getOrderState() != null) {
                    txtOrderStatus.setText("Order Status : " + order_detail.getOrderState());
                }

                if (order_detail.getPaymentMode() != null) {
                    txtPaymentMode.setText("Payment Mode : " + order_detail.getPaymentMode());
                }

                if (order_detail.getBillingAddress() != null) {
                    Address address = order_detail.getBillingAddress();
                    StringBuffer addressStr = new StringBuffer();
                    if (address.getAddress1() != null && address.getAddress1().trim().length() > 0) {
                        addressStr.append(address.getAddress1());
                    }
                    if (address.getAddress2() != null && address.getAddress2().trim().length() > 0) {
                        addressStr.append("\n" + address.getAddress2());
                    }
                    if (address.getAddress3() != null && address.getAddress3().trim().length() > 0) {
                        addressStr.append("\n" + address.getAddress3());
                    }
                    if (address.getCity() != null && address.getCity().trim().length() > 0) {
                        addressStr.append("\n" + address.getCity());
                    }
                    if (address.getState() != null && address.getState().trim().length() > 0) {
                        addressStr.append(", " + address.getState());
                    }
                    if (address.getZipcode() != null && address.getZipcode().trim().length() > 0) {
                        addressStr.append(", " + address.getZipcode());
                    }
                    if (address.getMobile() != null && address.getMobile().trim().length() > 0) {
                        addressStr.append(". \nMobile : " + address.getMobile());
                    }
                    if (address.getPhone() != null) {
                        addressStr.append(" \nPhone : " + address.getPhone());
                    }
                    txtBillingAddress.setText("Billing Address : " + addressStr.toString());
                } else {
                    txtBillingAddress.setText("Billing Address : N/A");
                }

                if (order_detail.getShippingAddress() != null) {
                    Address address = order_detail.getShippingAddress();
                    StringBuffer addressStr = new StringBuffer();
                    if (address.getAddress1() != null && address.getAddress1().trim().length() > 0) {
                        addressStr.append(address.getAddress1());
                    }
                    if (address.getAddress2() != null && address.getAddress2().trim().length() > 0) {
                        addressStr.append("\n" + address.getAddress2());
                    }
                    if (address.getAddress3() != null && address.getAddress3().trim().length() > 0) {
                        addressStr.append("\n" + address.getAddress3());
                    }
                    if (address.getCity() != null && address.getCity().trim().length() > 0) {
                        addressStr.append("\n" + address.getCity());
                    }
                    if (address.getState() != null && address.getState().trim().length() > 0) {
                        addressStr.append(", " + address.getState());
                    }
                    if (address.getZipcode() != null && address.getZipcode().trim().length() > 0) {
                        addressStr.append(", " + address.getZipcode());
                    }
                    if (address.getMobile() != null && address.getMobile().trim().length() > 0) {
                        addressStr.append(". \nMobile : " + address.getMobile());
                    }
                    // After a fetch, a blank phone shows "N/A". The onCreate version tests only
                    // for null, so there a blank phone printed empty.
                    if (address.getPhone() != null && address.getPhone().trim().length() > 0) {
                        addressStr.append(" \nPhone : " + address.getPhone());
                    } else {
                        addressStr.append(" \nPhone : N/A");
                    }
                    txtShippingAddress.setText("Shipping Address : " + addressStr.toString());
                } else {
                    txtShippingAddress.setText("Shipping Address : N/A");
                }

                if (order_detail.getEmail() != null) {
                    txtEmail.setText("Email : " + order_detail.getEmail());
                } else {
                    txtEmail.setText("Email : N/A");
                }

                // Only null gives "N/A" here, so an empty phone string is shown as is. Visibility
                // is not touched.
                if (order_detail.getPhone() != null) {
                    txtContact.setText("Contact : " + order_detail.getPhone());
                } else {
                    txtContact.setText("Contact : N/A");
                }

                // The row is hidden in both branches. Its text is still kept up to date.
                if (order_detail.getCreditPoint() != null) {
                    txtCreditPoints.setVisibility(View.GONE);
                    txtCreditPoints.setText("Credit Points Used : " + order_detail.getCreditPoint());
                } else {
                    txtCreditPoints.setVisibility(View.GONE);
                    txtCreditPoints.setText("Credit Points Used : 0");
                }

                // A missing amount is shown as the currency form of 0.0 rather than hiding the
                // row. The same applies to shipping charges and net amount.
                if (order_detail.getSavedAmount() != null) {
                    txtDiscount.setText("Special Discount : " + ActivityHelper.getCurrencyString(order_detail.getSavedAmount()));
                } else {
                    txtDiscount.setText("Special Discount : " + ActivityHelper.getCurrencyString(0.0));
                }

                if (order_detail.getShippingCharges() != null) {
                    txtShippingCharges.setText("Shipping Charges : " + ActivityHelper.getCurrencyString(order_detail.getShippingCharges()));
                } else {
                    txtShippingCharges.setText("Shipping Charges : " + ActivityHelper.getCurrencyString(0.0));
                }

                // Shown only when a coupon exists and its amount is above zero. The code goes in
                // parentheses, giving for example "Promo Discount (SAVE10) :  " followed by the
                // formatted amount.
                if (order_detail.getCoupon() != null && order_detail.getCoupon().getCouponAmount() != null && order_detail.getCoupon().getCouponAmount() > 0) {
                    txtCouponDiscount.setVisibility(View.VISIBLE);
                    txtCouponDiscount.setText("Promo Discount (" + order_detail.getCoupon().getCode() + ") :  " + ActivityHelper.getCurrencyString(order_detail.getCoupon().getCouponAmount()));
                } else {
                    txtCouponDiscount.setVisibility(View.GONE);
                }

                // Net payable feeds two views: the header amount written above and this "Net
                // Amount Paid" line.
                if (order_detail.getNetPayable() != null) {
                    txtAmountPaid.setText("Net Amount Paid : " + ActivityHelper.getCurrencyString(order_detail.getNetPayable()));
                } else {
                    txtAmountPaid.setText("Net Amount Paid : " + ActivityHelper.getCurrencyString(0.0));
                }

                // A null list leaves the adapter's current rows unchanged. An empty list is passed
                // on as is.
                if (order_detail.getSubOrders() != null) {
                    subOrderAdapter.swap(order_detail.getSubOrders());
                }

                // Uses the same rule as onCreate, so a reply without a positive charge hides a row
                // that the extra had shown.
                if (order_detail.getSdDeliveryCharges() != null && order_detail.getSdDeliveryCharges() > 0) {
                    txtSdShippingCharges.setVisibility(View.VISIBLE);
                    txtSdShippingCharges.setText("SD Faster/Express Delivery Charges: " + ActivityHelper.getCurrencyString(order_detail.getSdDeliveryCharges()));
                } else {
                    txtSdShippingCharges.setVisibility(View.GONE);
                }

            } else {
                // Failures are only logged. No message reaches the user, and the dialog has
                // already been closed.
                Log.d("devlog", "error in getting order details");
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        // Each call returns the same shared instance, so the user lookup sees application-wide
        // state.
        return ApplicationHelper.getInstance();
    }
}
