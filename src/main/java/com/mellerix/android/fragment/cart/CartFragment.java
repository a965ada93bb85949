/*
 * Shows the shopping cart held in the shared order from the ApplicationHelper singleton, with its
 * totals, and lets a user check out or redeem a voucher. updateCartView reads that order afresh
 * each time it runs and rebuilds the list adapter, so a change to the order appears only after it
 * is called again. A voucher goes through a dialog, then an ApplyCouponTask that posts the code to
 * the RedeemCoupon API off the main thread. A valid reply is stored as the order's coupon and the
 * view is redrawn. The checkout button finishes the host activity in every case.
 */
package com.mellerix.android.fragment.cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Coupon;
import com.evnoza.common.model.Order;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.mellerix.android.ChooseAddressActivity;
import com.mellerix.android.R;
import com.mellerix.android.SignInActivity;
import com.mellerix.android.adapter.CartAdapter;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;
import java.util.ArrayList;

public class CartFragment extends Fragment
        implements View.OnClickListener, HelperInterface {


    /**
     * These are looked up in onCreateView, and updateCartView writes to them, so updateCartView
     * must not run before the view exists.
     */
    private TextView txtYourOrder, txtSubTotal, txtShippingCharges, txtNetPayable, txtSavedAmount, txtPromoDiscount;
    private Button btnContinueToCheckout;
    private CardView cardTotal, cardApplyVoucher;
    private RecyclerView recyclerView;
    private CartAdapter cartAdapter;
    /**
     * Holds the last coupon task started, so onDestroyView can cancel it; it stays set after the
     * task ends.
     */
    private ApplyCouponTask applyCouponTask;

    public static Fragment newInstance() {
        return new CartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_cart, viewGroup, false);
        txtYourOrder = (TextView) view.findViewById(R.id.txt_your_order);
        txtSubTotal = (TextView) view.findViewById(R.id.txt_sub_total);
        txtShippingCharges = (TextView) view.findViewById(R.id.txt_shipping_charges);
        txtNetPayable = (TextView) view.findViewById(R.id.txt_net_payable);
        txtSavedAmount = (TextView) view.findViewById(R.id.txt_saved_amount);
        txtPromoDiscount = (TextView) view.findViewById(R.id.txt_promo_discount);
        cardTotal = (CardView) view.findViewById(R.id.card_total);
        cardApplyVoucher = (CardView) view.findViewById(R.id.card_apply_voucher);
        cardApplyVoucher.setOnClickListener(this);
        btnContinueToCheckout = (Button) view.findViewById(R.id.btn_continue_to_checkout);
        btnContinueToCheckout.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // From API 23 on, the list scrolls as a nested child of its parent; on older versions
        // nested scrolling is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            recyclerView.setNestedScrollingEnabled(false);
        }

        // Fills the view from the current order before it is first shown.
        updateCartView();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A coupon check still running ends with the view, so it reaches no gone screen.
        if (applyCouponTask != null) {
            applyCouponTask.cancel(true);
            applyCouponTask.progressDialog.dismiss();
        }
    }

    /**
     * Switches between the filled and empty layouts, then, only when an order exists, writes the
     * totals and binds its sub-orders. When the order is null the empty layout is shown, but the
     * total texts keep whatever they held before.
     */
    public void updateCartView() {
        Order order = getHelper().getOrder();
        // A cart counts as filled only with at least one sub-order; a null or empty list shows the
        // empty layout.
        if (order != null && order.getSubOrders() != null && order.getSubOrders().size() > 0) {
            txtYourOrder.setText("Your Order");
            btnContinueToCheckout.setText("Continue to Checkout");
            recyclerView.setVisibility(View.VISIBLE);
            cardApplyVoucher.setVisibility(View.VISIBLE);
            cardTotal.setVisibility(View.VISIBLE);
        } else {
            txtYourOrder.setText("Your Shopping Bag is Empty");
            btnContinueToCheckout.setText("Continue Shopping");
            recyclerView.setVisibility(View.GONE);
            cardApplyVoucher.setVisibility(View.GONE);
            cardTotal.setVisibility(View.GONE);
            // Binds an empty adapter so rows from an earlier cart do not stay in the list.
            cartAdapter = new CartAdapter(new ArrayList<>(), getActivity(), this);
            recyclerView.setAdapter(cartAdapter);
            cartAdapter.notifyDataSetChanged();
        }
        if (order != null) {
            if (order.getNetPayable() != null)
                txtSubTotal.setText("Sub Total : " + ActivityHelper.getCurrencyString(order.getNetPayable()));
            else
                txtSubTotal.setText("Sub Total : " + ActivityHelper.getCurrencyString(0.0));
            if (order.getShippingCharges() != null)
                txtShippingCharges.setText("Shipping Charges : " + ActivityHelper.getCurrencyString(order.getShippingCharges()));
            else
                txtShippingCharges.setText("Shipping Charges : " + ActivityHelper.getCurrencyString(0.0));
            // The saved line is shown only for a positive amount; zero or null hides it.
            if (order.getSavedAmount() != null && order.getSavedAmount() > 0) {
                txtSavedAmount.setVisibility(View.VISIBLE);
                txtSavedAmount.setText("You Saved : " + ActivityHelper.getCurrencyString(order.getSavedAmount()));
            } else {
                txtSavedAmount.setVisibility(View.GONE);
                txtSavedAmount.setText("You Saved : " + ActivityHelper.getCurrencyString(0.0));
            }
            // Only the coupon amount feeds the discount. It is taken off the net payable for the
            // total line, while the sub total still shows the full net payable.
            double discount = 0;
            double coupone = 0;
            if (order.getCoupon() != null) {
                txtPromoDiscount.setVisibility(View.VISIBLE);
                txtPromoDiscount.setText("Promo Discount (" + order.getCoupon().getCode() + ") :  " + ActivityHelper.getCurrencyString(order.getCoupon().getCouponAmount()));
                coupone = order.getCoupon().getCouponAmount();
                discount = discount + coupone;
            } else {
                txtPromoDiscount.setVisibility(View.GONE);
                txtPromoDiscount.setText("Promo Discount : " + ActivityHelper.getCurrencyString(0.0));
            }

            // For example, a net payable of 500 with a coupon of 50 shows a sub total of 500 and a
            // total payable of 450.
            if (order.getNetPayable() != null) {
                txtNetPayable.setText("Total Payable : " + ActivityHelper.getCurrencyString(order.getNetPayable() - discount));
            } else
                txtNetPayable.setText("Total Payable : " + ActivityHelper.getCurrencyString(0.0));

            // The sub-orders are bound here even though the filled branch above already made the
            // list visible; the empty branch repeats the empty adapter.
            if (order.getSubOrders() != null && order.getSubOrders().size() > 0) {
                cartAdapter = new CartAdapter(order.getSubOrders(), getActivity(), this);
                recyclerView.setAdapter(cartAdapter);
                cartAdapter.notifyDataSetChanged();
            } else {
                cartAdapter = new CartAdapter(new ArrayList<>(), getActivity(), this);
                recyclerView.setAdapter(cartAdapter);
                cartAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both cases read the shared order at click time rather than relying on what was last
        // drawn.
        switch (view.getId()) {
            case R.id.btn_continue_to_checkout:
                Order order = getHelper().getOrder();
                // With items, a logged-in user goes to address selection and others go to sign-in
                // with option "checkout". Without items the button reads Continue Shopping and
                // just closes the host activity.
                if (order != null && order.getSubOrders() != null && order.getSubOrders().size() > 0) {
                    if (getHelper().getAppDetails().isLogin(getActivity())) {
                        startActivity(new Intent(getActivity(), ChooseAddressActivity.class));
                        getActivity().finish();
                    } else {
                        startActivity(new Intent(getActivity(), SignInActivity.class).putExtra("option", "checkout"));
                        getActivity().finish();
                    }
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.card_apply_voucher:
                // Redeeming a voucher needs a logged-in user and an order whose net payable is
                // set, since that amount is sent as the order amount.
                if (getHelper().getAppDetails().isLogin(getActivity())) {
                    Order order1 = getHelper().getOrder();
                    if (order1 != null && order1.getNetPayable() != null) {
                        applyCoupon(order1);
                    } else {
                        ActivityHelper.showError(txtYourOrder, "No Order found!");
                    }

                } else {
                    // The Login action opens sign-in with an empty option and, unlike checkout,
                    // leaves the host activity open.
                    Snackbar.make(txtYourOrder, "To do this you need to login first.", Snackbar.LENGTH_LONG)
                            .setAction("Login", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(getActivity(), SignInActivity.class).putExtra("option", ""));
                                }
                            }).show();
                }
                break;
        }
    }

    /**
     * Shows a dialog asking for a code. The dialog stays open while the entry is empty or blank,
     * and closes once a request is started or the no-connection error is shown.
     */
    private void applyCoupon(final Order order) {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(R.string.apply_voucher);
        dialog.setContentView(R.layout.fragment_dialog_apply_coupon);
        final EditText edtCoupon = (EditText) dialog.findViewById(R.id.edt_coupon);

        final TextInputLayout inputCoupon = (TextInputLayout) dialog.findViewById(R.id.input_coupon);

        Button btnSubmit = (Button) dialog.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputCoupon.setError(null);
                String coupon_code = edtCoupon.getText().toString();
                // Blank input such as only spaces is rejected here, but a non-blank code is sent
                // as typed, without trimming.
                if (coupon_code == null || coupon_code.trim().length() <= 0) {
                    inputCoupon.setError("Please enter coupon code");
                    inputCoupon.requestFocus();
                } else {

                    Coupon coupon = new Coupon();
                    coupon.setUserId(getHelper().getUser(getActivity()).getId());
                    // The order amount is the net payable before any coupon already on this order
                    // is taken off.
                    coupon.setOrderAmount(order.getNetPayable());
                    coupon.setSource("android");
                    coupon.setCode(coupon_code);
                    if (NetworkUtil.checkNetworkConnection(getActivity())) {
                        // The field is overwritten, so only the newest task can be cancelled by
                        // onDestroyView.
                        applyCouponTask = new ApplyCouponTask(coupon);
                        applyCouponTask.execute();
                    } else {
                        ActivityHelper.showErrorNoConnection(txtYourOrder, getActivity());
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Runs one RedeemCoupon request: a progress dialog in onPreExecute, the network call and JSON
     * parsing in doInBackground, and the result shown in onPostExecute. reedCoupon carries the
     * parsed reply from the background thread to onPostExecute.
     */
    private class ApplyCouponTask extends AsyncTask<Void, Void, Boolean> {

        private Coupon coupon, reedCoupon;
        private ProgressDialog progressDialog;

        public ApplyCouponTask(Coupon coupon) {
            this.coupon = coupon;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is indeterminate and cannot be cancelled by the user. It stays
            // up until onPostExecute, or onDestroyView when the view goes.
            progressDialog = ProgressDialog.show(getActivity(), "", "Checking coupon code...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("RedeemCoupon");
            // The request body is the coupon built in applyCoupon, serialised as JSON.
            common.setRequest(new Gson().toJson(coupon));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(getActivity(), common);
                // A null response, an IOException or an unreadable reply yields false, which is
                // reported as "Invalid coupon".
                if (common != null) {
                    reedCoupon = new Gson().fromJson(common.getResponse(), Coupon.class);
                    return true;
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            progressDialog.cancel();
            // A reply counts only if it parsed and carries both an id and an amount; anything else
            // gives "Invalid coupon".
            if (isSuccess && reedCoupon != null && reedCoupon.getId() != null && reedCoupon.getCouponAmount() != null) {
                // A positive amount and the exact status text "Valid Coupon" are both required;
                // otherwise the server's status text is shown as the message.
                if (reedCoupon.getCouponAmount() > 0 && "Valid Coupon".equals(reedCoupon.getStatus())) {
                    // Only the code, amount and id are copied onto a new Coupon. It replaces any
                    // coupon already on the shared order rather than adding to it, so discounts do
                    // not stack.
                    Coupon coupo = new Coupon();
                    coupo.setCode(reedCoupon.getCode());
                    coupo.setCouponAmount(reedCoupon.getCouponAmount());
                    coupo.setId(reedCoupon.getId());
                    if (getHelper().getOrder() != null) {
                        getHelper().getOrder().setCoupon(coupo);
                    }
                    // Redraws so the promo line and the reduced total payable show the new coupon.
                    updateCartView();
                    ActivityHelper.showError(txtYourOrder, "Coupon successfully applied!!");
                } else
                    ActivityHelper.showError(txtYourOrder, reedCoupon.getStatus());

            } else
                ActivityHelper.showError(txtYourOrder, "Invalid coupon");
        }
    }
}
