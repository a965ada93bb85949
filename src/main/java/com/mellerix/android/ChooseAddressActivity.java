/*
 * Lets the user pick a shipping address for the current order from a list fragment, or add one
 * through a form stacked over it, then asks the server for delivery time and cost and opens the
 * review screen when the address can be delivered to. The fragment back stack drives the screen:
 * with one entry, the list, the continue button, the add-address row and the add menu item show;
 * with more entries they are hidden, and back pops the top fragment before finishing. Continue
 * fills the order held by the shared ApplicationHelper with the address and a delivery mode,
 * stores it, and runs GetDeliveryTime. The result of that request then sets the shipping charges
 * on the same order.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.DeliveryMode;
import com.evnoza.common.model.DeliveryTime;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Product;
import com.evnoza.common.util.HttpInvoker;
import com.mellerix.android.adapter.AddressAdapter;
import com.mellerix.android.fragment.address.AddAddressFragment;
import com.mellerix.android.fragment.address.AddressListFragment;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;

public class ChooseAddressActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    private Button btnContinue;
    private LinearLayout layoutAddAddress;
    private TextView txtAddAddress;
    /**
     * Read from the "option" intent extra. Only "sd_delivery" lets the first delivery mode of the
     * temporary suborder be used; any other value, or none, gives "Normal".
     */
    private String option;
    /**
     * Held so onDestroy can cancel the request and close its dialog; each press of continue
     * replaces it, so only the latest task is held.
     */
    private GetDeliveryTime getDeliveryTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        option = getIntent().getStringExtra("option");

        btnContinue = (Button) findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);

        txtAddAddress = (TextView) findViewById(R.id.txt_add_address);
        txtAddAddress.setOnClickListener(this);

        layoutAddAddress = (LinearLayout) findViewById(R.id.layout_add_address);

        // Runs after every back stack change, so the menu is rebuilt through onPrepareOptionsMenu
        // and the bottom controls follow the stack depth: the list alone is one entry, and the
        // add-address form on top makes two.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                invalidateOptionsMenu();

                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    btnContinue.setVisibility(View.GONE);
                    layoutAddAddress.setVisibility(View.GONE);
                } else {
                    btnContinue.setVisibility(View.VISIBLE);
                    layoutAddAddress.setVisibility(View.VISIBLE);
                }
            }
        });

        // A recreated activity gets its fragments and back stack back, so the list is added only
        // on the first creation.
        if (savedInstanceState == null) {
            addAddressList();
        }
    }

    private void addAddressList() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = AddressListFragment.newInstance("choose");
        fragmentTransaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right);
        // The tag "address_list" is how continueToReview finds this fragment. Putting it on the
        // back stack makes the count 1 while only the list shows, which the menu, the listener and
        // onBack all rely on.
        fragmentTransaction.add(R.id.frame_choose_address, fragment, "address_list");
        fragmentTransaction.addToBackStack("address_list");
        fragmentTransaction.commit();
    }

    private void addAddAddress() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = AddAddressFragment.newInstance(null, "choose");
        fragmentTransaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right);
        fragmentTransaction.add(R.id.frame_choose_address, fragment, "add_address");
        // The back stack name must equal the fragment tag, because onBack looks the fragment up by
        // the name of the top entry.
        fragmentTransaction.addToBackStack("add_address");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBack rather than finishing, so an open add-address form is
        // closed first.
        if (id == android.R.id.home) {
            onBack();
        } else if (id == R.id.action_add) {
            addAddAddress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        MenuItem item = menu.findItem(R.id.action_add);
        // The add item shows only when the list is the single entry, so a second form can't be
        // stacked from the menu while one is open.
        if (entryCount == 1) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * With more than one entry, the top fragment is found by the name of the last back stack
     * entry, then the stack is popped and the fragment removed. With only the list left, the
     * activity finishes instead, because popping that entry would leave an empty frame.
     */
    public void onBack() {

        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

            String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            getSupportFragmentManager().popBackStack();
            transaction.remove(fragment).commit();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.txt_add_address:
                addAddAddress();
                break;
            case R.id.btn_continue:
                // The order comes from the shared ApplicationHelper; without one nothing is sent
                // and an error appears on the continue button.
                Order o = getHelper().getOrder();
                if (o != null) {
                    continueToReview(o);
                } else {
                    ActivityHelper.showError(btnContinue, "No Order found, please check yout cart.");
                }
                break;
        }
    }

    /**
     * Uses the address selected in the list fragment as both the shipping and the billing address,
     * picks the delivery mode and its charges, saves the order back to the helper and starts the
     * request. The list fragment must be present under its tag. With no adapter nothing happens,
     * and with no selection an error is shown.
     */
    private void continueToReview(Order order) {

        AddressListFragment fragment = (AddressListFragment) getSupportFragmentManager().findFragmentByTag("address_list");

        AddressAdapter addressAdapter = fragment.addressAdapter;
        if (addressAdapter != null) {
            Address shippingAddress = addressAdapter.getSelectedAddress();
            if (shippingAddress != null) {
                order.setShippingAddress(shippingAddress);
                order.setBillingAddress(shippingAddress);
                DeliveryTime deliveryTime = new DeliveryTime();

                // Starts as an empty mode and is replaced by the first delivery mode of the
                // temporary suborder when that list is non-empty.
                DeliveryMode defDelMode = new DeliveryMode();
                Product subOrder = ActivityHelper.getTempSuborder(this);
                if (subOrder != null && subOrder.getDeliveryModes() != null && subOrder.getDeliveryModes().size() > 0) {
                    defDelMode = subOrder.getDeliveryModes().get(0);
                }

                // For example, option "sd_delivery" with a first mode whose mode text is non-blank
                // puts that mode on both the order and the request. A null or different option, or
                // a blank mode, gives "Normal".
                if (option != null && option.trim().length() > 0 && option.equals("sd_delivery") && defDelMode != null && defDelMode.getMode() != null && defDelMode.getMode().trim().length() > 0) {
                    order.setSdDeliveryMode(defDelMode.getMode());
                    deliveryTime.setDeliveryMode(defDelMode.getMode());
                } else {
                    order.setSdDeliveryMode("Normal");
                    deliveryTime.setDeliveryMode("Normal");
                }


                // Charges come from the picked mode even when the mode name fell back to "Normal",
                // and are 0.0 when it has none; onPostExecute may later reset them.
                if (defDelMode != null && defDelMode.getCharges() != null) {
                    order.setSdDeliveryCharges(defDelMode.getCharges());
                } else {
                    order.setSdDeliveryCharges(0.0);
                }

                // Stored before the request, because onPostExecute reads the order again from the
                // helper and must see the updated one.
                getHelper().setOrder(order);

                deliveryTime.setCity(shippingAddress.getCity());
                deliveryTime.setSubOrders(order.getSubOrders());

                getDeliveryTime = new GetDeliveryTime(deliveryTime);
                getDeliveryTime.execute();
            } else {
                ActivityHelper.showError(btnContinue, "Please select shipping address");
            }
        }

    }

    @Override
    protected void onDestroy() {
        // A request still running when the screen goes is cancelled, so it never reports to this
        // screen, and its dialog goes with the screen's window.
        if (getDeliveryTime != null) {
            getDeliveryTime.cancel(true);
            if (getDeliveryTime.progress != null && getDeliveryTime.progress.isShowing()) {
                getDeliveryTime.progress.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Sends the delivery time request as JSON under the API name "GetDeliveryTime" while a
     * blocking dialog shows. It replaces its request object with the parsed reply, then on the
     * main thread either sets charges and opens the review screen or shows an error.
     */
    private class GetDeliveryTime extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progress;
        /**
         * Holds the request before the call and the parsed reply after it. After a failed call it
         * still holds the request, which onPostExecute ignores because success is false.
         */
        private DeliveryTime deliveryTime;

        public GetDeliveryTime(DeliveryTime dt) {
            deliveryTime = dt;
        }

        @Override
        protected void onPreExecute() {
            // Empty title, indeterminate and not cancelable, so it stays until onPostExecute or
            // onDestroy closes it.
            progress = ProgressDialog.show(ChooseAddressActivity.this, "", "Loading delivery time ...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setRequest(new Gson().toJson(deliveryTime));
            common.setApiName("GetDeliveryTime");

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(ChooseAddressActivity.this, common);
                // Any non-null response that parses counts as success. A null parse result is
                // caught by the deliveryTime check in onPostExecute.
                if (common != null) {
                    deliveryTime = new Gson().fromJson(common.getResponse(), DeliveryTime.class);
                    return true;
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progress.cancel();
            if (success != null && success && deliveryTime != null) {
                // Only isDeliver "Y" counts as deliverable. With a cost present, a mode in the
                // reply other than "Normal" gives zero shipping charges and keeps the earlier
                // delivery mode charges. "Normal" takes shipping from the cost and zeroes the mode
                // charges: cost "40" gives shipping 40.0 and mode charges 0.0. With no cost the
                // charges are left as set and the review still opens.
                if (deliveryTime.getIsDeliver() != null && deliveryTime.getIsDeliver().equals("Y")) {
                    if (deliveryTime.getCost() != null) {
                        if (deliveryTime.getDeliveryMode() != null && !deliveryTime.getDeliveryMode().equals("Normal")) {
                            getHelper().getOrder().setShippingCharges(0.0);
                        } else {
                            getHelper().getOrder().setShippingCharges(Double.parseDouble(deliveryTime.getCost()));
                            getHelper().getOrder().setSdDeliveryCharges(0.0);
                        }
                    }
                    startActivity(new Intent(ChooseAddressActivity.this, ReviewOrderActivity.class));
                    // Finishing here means back from the review screen does not return to the
                    // address choice.
                    finish();
                } else {
                    // The server's status text is shown when it is non-blank, otherwise a generic
                    // message.
                    if (deliveryTime.getStatus() != null && deliveryTime.getStatus().trim().length() > 0) {
                        ActivityHelper.showError(btnContinue, deliveryTime.getStatus());
                    } else {
                        ActivityHelper.showError(btnContinue, "The Selected address is not deliverable");
                    }
                }
            } else {
                // On a failed call or an unparsed reply, shipping charges go to 0.0 and the user
                // stays on this screen to try again.
                getHelper().getOrder().setShippingCharges(0.0);
                ActivityHelper.showError(btnContinue, "Something wrong, please try again!!");
            }
        }
    }
}
