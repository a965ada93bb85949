/*
 * Shows the outcome of a just-placed order, using the status, online flag, reference id and
 * message passed in the intent, together with the order's price summary and sub-orders. When
 * online is "Y", it starts UpdateOrderStatusTask, which posts an UpdateOrder request marked
 * payment_success or payment_fail and then rewrites the headline from the server's answer. The
 * order comes from the shared ApplicationHelper on first creation, or from the JSON saved in
 * onSaveInstanceState after recreation. Leaving by back, up, continue shopping or onStop clears
 * the shared order while status is "success"; the task also clears it when it finishes.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.util.HttpInvoker;
import com.mellerix.android.adapter.ReviewOrderAdapter;
import com.mellerix.android.helper.ActivityHelper;

public class OrderStatusActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    private TextView txtOrderStatus, txtSubTotal, txtNetPayable, txtShippingCharges,
            txtCreditPointsUsed, txtSavedAmount, txtPromoDiscount, txtOrder, txtSdShippingCharges;
    private Button btnContinueShopping;
    /**
     * The four intent extras. The task rewrites status to "success" or "fail" from the server's
     * reply, so the exit handlers below act on that verdict rather than on the value first passed
     * in.
     */
    private String status, online, refId, message;
    private Order placedOrder;
    /**
     * Set only when online is "Y"; otherwise it stays null, and onDestroy checks for that before
     * cancelling.
     */
    private UpdateOrderStatusTask updateOrderStatusTask;

    private RecyclerView recyclerView;
    private ReviewOrderAdapter reviewOrderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        status = getIntent().getStringExtra("status");
        online = getIntent().getStringExtra("online");
        refId = getIntent().getStringExtra("refId");
        message = getIntent().getStringExtra("message");
        // The screen keeps its own copy of the held order, because onStop and UpdateOrderStatusTask
        // clear the held one; a recreated screen reads the copy it saved.
        placedOrder = savedInstanceState != null ? new Gson().fromJson(savedInstanceState.getString("order"), Order.class) : getHelper().getOrder();

        txtOrderStatus = (TextView) findViewById(R.id.txt_order_status);
        txtSubTotal = (TextView) findViewById(R.id.txt_sub_total);
        txtShippingCharges = (TextView) findViewById(R.id.txt_shipping_charges);
        txtNetPayable = (TextView) findViewById(R.id.txt_net_payable);
        txtSavedAmount = (TextView) findViewById(R.id.txt_saved_amount);
        txtPromoDiscount = (TextView) findViewById(R.id.txt_promo_discount);
        txtCreditPointsUsed = (TextView) findViewById(R.id.txt_credit_points_used);
        txtSdShippingCharges = (TextView) findViewById(R.id.txt_sd_shipping_charges);

        txtOrder = (TextView) findViewById(R.id.txt_order);
        btnContinueShopping = (Button) findViewById(R.id.btn_continue_shopping);
        btnContinueShopping.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            recyclerView.setNestedScrollingEnabled(false);
        }

        // Any status other than "success" takes the failure branch. Within success, "N" is final
        // and shown at once. "Y" leaves the headline at "Processing..." until the task answers.
        // Any other online value leaves the status text unset.
        if (status.equals("success")) {
            txtOrder.setText("Thank you for your order!");
            if (online.equals("N")) {
                txtOrderStatus.setText(Html.fromHtml(getString(R.string.order_success_cod, placedOrder.getOrderId())));
            } else if (online.equals("Y")) {
                // execute runs onPreExecute on this thread first, so the blocking dialog is up
                // before the headline changes below.
                updateOrderStatusTask = new UpdateOrderStatusTask();
                updateOrderStatusTask.execute();
                txtOrder.setText("Processing...");
                if(placedOrder!=null) {
                    txtOrderStatus.setText(Html.fromHtml(getString(R.string.order_processing_online, placedOrder.getOrderId())));
                }
            }
        } else {
            // A failed online payment is still reported to the server as payment_fail. The failure
            // text is shown right away, but a payment_success reply from the server can still turn
            // it into a thank-you.
            if (online.equals("Y")) {
                updateOrderStatusTask = new UpdateOrderStatusTask();
                updateOrderStatusTask.execute();
            }
            txtOrder.setText("Unable to place your order!");
            txtOrderStatus.setText(Html.fromHtml(getString(R.string.order_fail_online, placedOrder.getOrderId())));
        }
        // Amounts are read from the screen's copy of the order, because UpdateOrderStatusTask
        // clears the held order when it finishes.
        updateView();
    }

    /**
     * Fills the price summary from the screen's copy of the order and does nothing if there is
     * none. A missing sub total, net payable or shipping charge is shown as zero. The saved amount,
     * promo and special delivery rows are hidden unless they have a value.
     */
    private void updateView() {
        Order order = placedOrder;

        if (order != null) {

            if (order.getTotalPayable() != null)
                txtSubTotal.setText("Sub Total : " + ActivityHelper.getCurrencyString(order.getTotalPayable()));
            else
                txtSubTotal.setText("Sub Total : " + ActivityHelper.getCurrencyString(0d));

            if (order.getNetPayable() != null)
                txtNetPayable.setText("Total Payable : " + ActivityHelper.getCurrencyString(order.getNetPayable()));
            else
                txtNetPayable.setText("Total Payable : " + ActivityHelper.getCurrencyString(0d));

            if (order.getShippingCharges() != null)
                txtShippingCharges.setText("Shipping Charges : " + ActivityHelper.getCurrencyString(order.getShippingCharges()));
            else
                txtShippingCharges.setText("Shipping Charges : " + ActivityHelper.getCurrencyString(0d));

            if (order.getSavedAmount() != null && order.getSavedAmount() > 0d) {
                txtSavedAmount.setVisibility(View.VISIBLE);
                txtSavedAmount.setText("You Saved : " + ActivityHelper.getCurrencyString(order.getSavedAmount()));
            } else {
                txtSavedAmount.setVisibility(View.GONE);
                txtSavedAmount.setText("You Saved : " + ActivityHelper.getCurrencyString(0d));
            }

            if (order.getCoupon() != null && order.getCoupon().getCouponAmount() > 0d) {
                txtPromoDiscount.setVisibility(View.VISIBLE);
                txtNetPayable.setText("Total Payable : " + ActivityHelper.getCurrencyString(order.getNetPayable()));
                txtPromoDiscount.setText("Promo Discount (" + order.getCoupon().getCode() + ") : " + ActivityHelper.getCurrencyString(order.getCoupon().getCouponAmount()));
            } else {
                txtPromoDiscount.setVisibility(View.GONE);
                txtPromoDiscount.setText("Promo Discount : " + ActivityHelper.getCurrencyString(0d));
            }

            // The adapter is replaced only when there are sub-orders; with none, the list keeps
            // whatever adapter it already had.
            if (order.getSubOrders() != null && order.getSubOrders().size() > 0) {
                reviewOrderAdapter = new ReviewOrderAdapter(order.getSubOrders(), this);
                recyclerView.setAdapter(reviewOrderAdapter);
                reviewOrderAdapter.notifyDataSetChanged();
            }

            // The row needs a non-blank mode other than "Normal" and a non-null charge. For
            // example, mode "Express" with charge 50 shows "Express Charges: " followed by the
            // currency string for 50.
            if (order.getSdDeliveryMode() != null && order.getSdDeliveryMode().trim().length() > 0 && !order.getSdDeliveryMode().equals("Normal") && order.getSdDeliveryCharges() != null) {
                txtSdShippingCharges.setVisibility(View.VISIBLE);
                txtSdShippingCharges.setText(order.getSdDeliveryMode() + " Charges: " + ActivityHelper.getCurrencyString(order.getSdDeliveryCharges()));
            } else {
                txtSdShippingCharges.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Either online value clears the shared order, but only while status is still "success".
        // After a failure the shared order is left as it is here.
        if (online != null && online.equals("Y") && status.equals("success")) {
            getHelper().setOrder(null);
        } else if (online != null && online.equals("N") && status.equals("success")) {
            getHelper().setOrder(null);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Same clearing rule as onBackPressed, applied before finishing on the up arrow.
            if (online != null && online.equals("Y") && status.equals("success")) {
                getHelper().setOrder(null);
            } else if (online != null && online.equals("N") && status.equals("success")) {
                getHelper().setOrder(null);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // onStop runs each time the screen goes to the background, not only on exit. The shared
        // order can therefore be gone while this screen is still alive, which is why placedOrder
        // is kept.
        if (online != null && online.equals("Y") && status.equals("success")) {
            getHelper().setOrder(null);
        } else if (online != null && online.equals("N") && status.equals("success")) {
            getHelper().setOrder(null);
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back under the same "order" key. A null placedOrder is written by
        // Gson as "null" and reads back as null.
        outState.putString("order", new Gson().toJson(placedOrder));
    }

    /**
     * Stops an update still running, with its dialog; a recreated screen sends the update again.
     */
    @Override
    protected void onDestroy() {
        if (updateOrderStatusTask != null) {
            updateOrderStatusTask.cancel(true);
            if (updateOrderStatusTask.progressDialog.isShowing()) {
                updateOrderStatusTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        // The shared order that onCreate reads and the exit paths clear lives in this process-wide
        // instance.
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_continue_shopping) {
            // Same clearing rule as onBackPressed, applied before finishing on the continue
            // shopping button.
            if (online != null && online.equals("Y") && status.equals("success")) {
                getHelper().setOrder(null);
            } else if (online != null && online.equals("N") && status.equals("success")) {
                getHelper().setOrder(null);
            }
            finish();
        }
    }

    /**
     * Shows a blocking dialog, posts the payment outcome from a background thread, then updates
     * the headline, status text and status field on the main thread.
     */
    private class UpdateOrderStatusTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        /**
         * The server's reply, parsed in doInBackground and read in onPostExecute. It stays null
         * when the request throws or returns nothing.
         */
        private OnlineOrder order;

        @Override
        protected void onPreExecute() {
            // Title "", indeterminate, and not cancelable by the user; only onPostExecute or
            // onDestroy closes it.
            progressDialog = ProgressDialog.show(OrderStatusActivity.this, "", "Updating...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            OnlineOrder onlineOrder = new OnlineOrder();
            // Without an order nothing is sent and the task reports failure.
            if (placedOrder != null) {
                Common common = new Common();
                common.setApiName("UpdateOrder");
                onlineOrder.setOrderId(placedOrder.getOrderId());

                // A null status, or any value other than "success", is reported as payment_fail.
                if (status != null && status.equals("success")) {
                    onlineOrder.setOrderStatus("payment_success");
                } else {
                    onlineOrder.setOrderStatus("payment_fail");
                }

                // Absent values are left unset, and Gson leaves null fields out of the request
                // JSON by default.
                if (refId != null) {
                    onlineOrder.setRefId(refId);
                }

                if (message != null) {
                    onlineOrder.setMessage(message);
                }

                common.setRequest(new Gson().toJson(onlineOrder));
                HttpInvoker httpInvoker = new HttpInvoker();
                try {
                    // A null return or any exception ends the task with false. A non-null reply
                    // counts as true even before its content is checked; onPostExecute does that
                    // check.
                    common = httpInvoker.loadFromNetwork(OrderStatusActivity.this, common);
                    if (common != null) {
                        order = new Gson().fromJson(common.getResponse(), OnlineOrder.class);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Closed first, so the dialog goes away whatever the outcome.
            progressDialog.cancel();
            // The server's orderStatus decides the result: payment_success shows the thank-you,
            // payment_fail shows a declined toast, and any other value shows a generic error. Each
            // of the last two sets status to "fail".
            if (aBoolean && order != null && order.getOrderStatus() != null) {
                if (order.getOrderStatus().equals("payment_success")) {
                    txtOrder.setText("Thank you for your order!");
                    status = "success";
                    // The screen's copy is read here, as onStop may already have cleared the held
                    // order.
                    txtOrderStatus.setText(Html.fromHtml(getString(R.string.order_success_online, placedOrder.getOrderId(), String.valueOf(placedOrder.getNetPayable()))));
                } else if (order.getOrderStatus().equals("payment_fail")){
                    txtOrder.setText("Unable to place your order!");
                    Toast toast = Toast.makeText(OrderStatusActivity.this,
                            "Payment Declined!!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    status = "fail";
                }
                else {
                    status = "fail";
                    txtOrder.setText("Unable to place your order!");
                    ActivityHelper.showError(btnContinueShopping, "Something went wrong!!");
                }
            } else {
                // When the request itself failed, a screen showing success is switched to failure.
                // A screen already showing failure is left unchanged.
                Log.d("devlog", "error in getting order details");
                if(status!=null && status.equals("success")) {
                    status = "fail";
                    txtOrder.setText("Unable to place your order!");
                    ActivityHelper.showError(btnContinueShopping, "Something went wrong!!");
                }
            }
            // Cleared whatever the outcome, so every online path ends with the helper holding no
            // order.
            getHelper().setOrder(null);
        }

        /**
         * Body of both the UpdateOrder request and its reply; Gson maps the four fields by name.
         */
        public class OnlineOrder {
            private String orderId;
            private String orderStatus;
            private String refId;
            private String message;

            public String getOrderId() {
                return orderId;
            }

            public void setOrderId(String orderId) {
                this.orderId = orderId;
            }

            public String getOrderStatus() {
                return orderStatus;
            }

            public void setOrderStatus(String orderStatus) {
                this.orderStatus = orderStatus;
            }

            public String getRefId() {
                return refId;
            }

            public void setRefId(String refId) {
                this.refId = refId;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }
    }
}
