/*
 * Shows a user's saved addresses in a RecyclerView, one card per address with a name, a multi-line
 * formatted address, edit and remove buttons, and a select checkbox. The option string sets the
 * mode. With "list" the host must be AddressActivity and the container is frame_my_address. With
 * "choose" the host must be ChooseAddressActivity, the container is frame_choose_address and the
 * checkbox is shown. Selection is stored on the Address objects themselves, so setSelected and
 * getSelectedAddress share the list filled by swap. Remove asks for confirmation, then
 * DeleteAddressTask sends the request off the main thread and, on success, asks the fragment
 * tagged "address_list" to refresh.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Common;
import com.evnoza.common.util.HttpInvoker;
import com.mellerix.android.AddressActivity;
import com.mellerix.android.ChooseAddressActivity;
import com.mellerix.android.R;
import com.mellerix.android.fragment.address.AddAddressFragment;
import com.mellerix.android.fragment.address.AddressListFragment;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * Backing list owned by the adapter: swap only clears and refills it and never replaces the
     * reference, so the adapter always reads the same list object.
     */
    private List<Address> addresses = new ArrayList<Address>();
    private Activity activity;
    /**
     * Empty-state view; DeleteAddressTask also uses it as the anchor for its error message.
     */
    private TextView txtEmpty;
    /**
     * Mode string compared against "list" and "choose"; any other value hides the checkbox, and
     * the casts in addAddAddress and onPostExecute depend on it matching the host activity.
     */
    private String option;

    public AddressAdapter(Activity activity, TextView txtEmpty, String option) {
        this.activity = activity;
        this.txtEmpty = txtEmpty;
        this.option = option;
    }

    /**
     * A null or empty input leaves no rows and shows txtEmpty; otherwise txtEmpty becomes
     * INVISIBLE, which keeps its layout space, and notifyDataSetChanged rebinds every row.
     */
    public void swap(List<Address> addresses) {
        this.addresses.clear();
        if (addresses != null && addresses.size() > 0) {
            this.addresses.addAll(addresses);
            this.txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            this.txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_address_row, parent, false);
        CustomViewHolder holder = new CustomViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        // Holders are recycled, so every text, checkbox state and listener below is set again on
        // each bind.
        final Address address = addresses.get(position);

        // Only non-blank name parts are joined, e.g. first "Ann" and last "Lee" give "Ann Lee".
        StringBuffer strUserName = new StringBuffer();
        if(address.getFirstName() != null && address.getFirstName().trim().length() > 0) {
            strUserName.append(address.getFirstName());
        }
        if(address.getLastName() != null && address.getLastName().trim().length() > 0) {
            strUserName.append(" " + address.getLastName());
        }
        if(strUserName != null) {
            holder.txtUserName.setText(strUserName.toString());
        }

        // Blank or null parts are skipped; e.g. address1 "12 Main St", city "Pune", state "MH",
        // zipcode "411001", country "IN" gives "12 Main St", then a new line with "Pune, MH,
        // 411001,IN".
        StringBuffer strAddress = new StringBuffer();

        if(address.getAddress1() != null && address.getAddress1().trim().length() > 0) {
            strAddress.append(address.getAddress1());
        }

        if(address.getAddress2() != null && address.getAddress2().trim().length() > 0) {
            strAddress.append("\n" + address.getAddress2());
        }

        if(address.getAddress3() != null && address.getAddress3().trim().length() > 0) {
            strAddress.append("\n" + address.getAddress3());
        }

        if(address.getCity() != null && address.getCity().trim().length() > 0) {
            strAddress.append("\n" + address.getCity());
        }

        if(address.getState() != null && address.getState().trim().length() > 0) {
            strAddress.append(", " + address.getState());
        }
        if(address.getZipcode() != null && address.getZipcode().trim().length() > 0) {
            strAddress.append(", " + address.getZipcode());
        }
        if(address.getCountry() != null && address.getCountry().trim().length() > 0) {
            strAddress.append("," + address.getCountry());
        }
        if(address.getMobile() != null && address.getMobile().trim().length() > 0) {
            strAddress.append(". \nMobile : " + address.getMobile());
        }
        if(address.getPhone() != null) {
            strAddress.append(" \nPhone : " + address.getPhone());
        }
        if(strAddress != null) {
            holder.txtAddress.setText(strAddress.toString());
        }


        // The checked state is set in both branches because a recycled holder would otherwise keep
        // the previous row's tick.
        if(option.equals("list")) {
            holder.chkSelect.setVisibility(View.GONE);
        } else if(option.equals("choose")){
            holder.chkSelect.setVisibility(View.VISIBLE);
            if(address.isSelected()) {
                holder.chkSelect.setChecked(true);
            } else {
                holder.chkSelect.setChecked(false);
            }

            // The listener is replaced on each bind so the click acts on this row's address, not
            // on one bound earlier.
            holder.chkSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(address);
                }
            });

        } else {
            holder.chkSelect.setVisibility(View.GONE);
        }

        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is sent as an address request with the "delete" action
                Address input_address = new Address();
                input_address.setAction("delete");
                // The user id comes from the application-wide helper's stored user for this
                // activity.
                input_address.setUserId(getHelper().getUser(activity).getId());
                input_address.setId(address.getId());
                showDialogDeleteAddress(input_address);
            }
        });

        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddAddress(address);
            }
        });

    }

    /**
     * Marks every address whose id equals the clicked one and clears all the others; the full
     * rebind then unticks the other rows' checkboxes. Ids must be non-null, since equals is called
     * on them.
     */
    private void setSelected(Address address) {
        for(Address addr : addresses) {
            if(addr.getId().equals(address.getId())) {
                addr.setSelected(true);
            } else {
                addr.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first selected address in list order, or null when none is ticked, e.g. before
     * any click in "choose" mode.
     */
    public Address getSelectedAddress() {
        for(Address addr : addresses) {
            if(addr.isSelected()) {
                return addr;
            }
        }
        return null;
    }

    /**
     * Opens AddAddressFragment for the given address with add rather than replace, so the list
     * stays underneath. addToBackStack lets Back pop the form, and the four animations cover
     * enter, exit, pop-enter and pop-exit in that order.
     */
    private void addAddAddress(Address address) {
        FragmentTransaction fragmentTransaction = null;
        if(option.equals("list")) {
            fragmentTransaction = ((AddressActivity) activity).getSupportFragmentManager().beginTransaction();
        } else if(option.equals("choose")) {
            fragmentTransaction = ((ChooseAddressActivity) activity).getSupportFragmentManager().beginTransaction();
        }
        Fragment fragmentAddAddress = AddAddressFragment.newInstance(address, option);
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);

        if(option.equals("list")) {
            fragmentTransaction.add(R.id.frame_my_address, fragmentAddAddress, "add_address");
        } else if(option.equals("choose")){
            fragmentTransaction.add(R.id.frame_choose_address, fragmentAddAddress, "add_address");
        }
        fragmentTransaction.addToBackStack("add_address");
        fragmentTransaction.commit();

    }

    /**
     * Yes starts the delete task; No has an empty handler, so the dialog just closes.
     */
    private void showDialogDeleteAddress(final Address address) {
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setTitle("Delete address")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Do you really want to delete this address?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteAddressTask(address).execute();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public int getItemCount() {
        return addresses != null ? addresses.size() : 0;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Looks up each child view once per inflated row so binding doesn't repeat findViewById.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtUserName;
        public TextView txtAddress;
        public Button btnRemove;
        public Button btnEdit;
        public CheckBox chkSelect;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            this.btnRemove = (Button) itemView.findViewById(R.id.btn_remove);
            this.btnEdit = (Button) itemView.findViewById(R.id.btn_edit);
            this.txtUserName = (TextView) itemView.findViewById(R.id.txt_user_name);
            this.txtAddress = (TextView) itemView.findViewById(R.id.txt_address);
            this.chkSelect = (CheckBox) itemView.findViewById(R.id.chk_select_address);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Inner class, so it reads the adapter's activity, option and txtEmpty directly.
     */
    class DeleteAddressTask extends AsyncTask<Void, Void, Boolean> {
        private Address address_input;
        private ProgressDialog progressDialog;

        public DeleteAddressTask(Address address_input) {
            this.address_input = address_input;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable (true, false), so the user can't act on the list
            // until onPostExecute closes it.
            progressDialog = ProgressDialog.show(activity, "", "Deleting address...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The delete request is serialized to JSON and wrapped in a Common envelope under the
            // "AddAddress" API name; the server tells it apart by its action field.
            String inputJson = new Gson().toJson(address_input);
            Common common = new Common();
            common.setApiName("AddAddress");
            common.setRequest(inputJson);
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                // Gives true only for a non-null response whose status equals "success"; an
                // IOException or any other status ends in false.
                Common responseCommon = httpInvoker.loadFromNetwork(activity, common);
                if(responseCommon != null) {
                    if(responseCommon.getStatus().equals("success")) {
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The dialog is closed before branching, so it goes away on both success and failure.
            progressDialog.cancel();
            if(aBoolean) {
                // The deleted row isn't removed here; the refreshed list has to come from the
                // "address_list" fragment in the activity that matches option.
                if(option.equals("list")){
                    AddressListFragment addressListFragment = (AddressListFragment) ((AddressActivity)activity).
                            getSupportFragmentManager().findFragmentByTag("address_list");
                    addressListFragment.updateAddressList();
                } else if(option.equals("choose")){
                    AddressListFragment addressListFragment = (AddressListFragment) ((ChooseAddressActivity)activity).
                            getSupportFragmentManager().findFragmentByTag("address_list");
                    addressListFragment.updateAddressList();
                }
            } else {
                // A failed delete leaves the list as it was and shows this message anchored to
                // txtEmpty.
                ActivityHelper.showError(txtEmpty, "Error in removing address");
            }
        }
    }

}
