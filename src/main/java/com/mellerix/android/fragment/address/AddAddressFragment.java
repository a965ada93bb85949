/*
 * Shows an address form that either edits a given address or starts a new one, and saves it
 * through the "AddAddress" network API. newInstance packs the address as Gson JSON, together with
 * an option string, into the arguments. onCreate unpacks them, and onCreateView fills the fields
 * and starts loading states, plus cities when the address already has a state. The loaded names
 * are kept in the state and city arrays, and updateAddress accepts only listed values before it
 * starts AddAddressTask. After a successful save with option "list" or "choose", the task reloads
 * the fragment tagged "address_list" and calls onBack on the matching host activity.
 */
package com.mellerix.android.fragment.address;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Cities;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.States;
import com.evnoza.common.model.User;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.mellerix.android.AddressActivity;
import com.mellerix.android.ChooseAddressActivity;
import com.mellerix.android.R;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the save button and as a HelperInterface, whose getHelper returns
 * the ApplicationHelper singleton used to read the stored user.
 */
public class AddAddressFragment extends Fragment implements View.OnClickListener,HelperInterface {
    private Button btnSave;
    private EditText edtAddress1, edtAddress2,edtFirstName,edtLastName, edtPhone,edtMobile, edtLandmark, edtPincode;
    private AutoCompleteTextView edtCity, edtState;
    private TextInputLayout inputAddress1, inputAddress2, inputPhone, inputFirstName, inputLastName,inputMobile, inputLandmark, inputCity, inputState, inputPincode;
    /**
     * Address being edited, decoded in onCreate. It stays null for a new address, which makes
     * updateAddress send action "add" and makes onCreateView prefill from the stored user instead.
     */
    private Address address;

    /**
     * State names from the last successful state load. While this is null, updateAddress rejects
     * every state, so the form cannot be saved before states arrive.
     */
    private String[] state;
    /**
     * City names from the last successful city load. updateAddress accepts a city only if it
     * appears here exactly.
     */
    private String[] city;
    /**
     * "list" or "choose" decides which host activity AddAddressTask casts to after a save. With
     * any other value, a successful save stays on this screen.
     */
    private String option;
    /**
     * The three running tasks are kept in fields so onDestroyView can cancel them and dismiss
     * their dialogs.
     */
    private AddAddressTask addAddressTask;
    private GetStateAsyncTask getStateAsyncTask;
    private GetCityAsyncTask getCityAsyncTask;

    public static Fragment newInstance(Address address,String option) {
        AddAddressFragment addAddressFragment = new AddAddressFragment();
        Bundle bundle = new Bundle();
        bundle.putString("option",option);
        if (address != null) {
            String addressJson = new Gson().toJson(address);
            bundle.putString("address",addressJson);
        }
        else{
            // A null address is stored as an empty string, which onCreate treats as no address, so
            // the form starts blank.
            bundle.putString("address", "");
        }

        addAddressFragment.setArguments(bundle);
        return addAddressFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        String addressJson = bundle.getString("address");
        option = bundle.getString("option");
        // Blank or missing JSON leaves address null, which marks a new entry.
        if (addressJson != null && addressJson.trim().length() > 0) {
            address = new Gson().fromJson(addressJson, Address.class);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_address, container, false);
        edtAddress1 = (EditText) view.findViewById(R.id.edt_address1);
        edtAddress2 = (EditText) view.findViewById(R.id.edt_address2);
        edtFirstName = (EditText) view.findViewById(R.id.edt_first_name);
        edtLastName = (EditText) view.findViewById(R.id.edt_last_name);
        edtPincode = (EditText) view.findViewById(R.id.edt_pincode);
        edtCity = (AutoCompleteTextView) view.findViewById(R.id.edt_city);
        edtState = (AutoCompleteTextView) view.findViewById(R.id.edt_state);
        edtMobile = (EditText) view.findViewById(R.id.edt_mobile);
        edtPhone = (EditText) view.findViewById(R.id.edt_phone);
        inputAddress1 = (TextInputLayout) view.findViewById(R.id.input_address1);
        inputAddress2 = (TextInputLayout) view.findViewById(R.id.input_address2);
        inputFirstName = (TextInputLayout) view.findViewById(R.id.input_first_name);
        inputLastName = (TextInputLayout) view.findViewById(R.id.input_last_name);
        inputPincode= (TextInputLayout) view.findViewById(R.id.input_pincode);
        inputMobile= (TextInputLayout) view.findViewById(R.id.input_mobile);
        inputPhone= (TextInputLayout) view.findViewById(R.id.input_phone);
        btnSave = (Button) view.findViewById(R.id.btn_save);


        btnSave.setOnClickListener(this);

        // States load again for every new view. Until this finishes, state stays null and saving
        // fails validation.
        getStateAsyncTask = new GetStateAsyncTask();
        getStateAsyncTask.execute();
        // A threshold of 1 opens suggestions after the first typed character.
        edtCity.setThreshold(1);
        edtState.setThreshold(1);


        if (address != null) {
            if (address.getAddress1() != null)
                edtAddress1.setText(address.getAddress1());
            if (address.getAddress2() != null)
                edtAddress2.setText(address.getAddress2());
            if (address.getFirstName() != null)
                edtFirstName.setText(address.getFirstName());
            if (address.getLastName() != null)
                edtLastName.setText(address.getLastName());
            if (address.getZipcode() != null)
                edtPincode.setText(address.getZipcode());
            // With a saved state, its cities load at once with option 2. Unlike option 1, this
            // keeps the city text set just below instead of clearing it.
            if (address.getState() != null && address.getState().trim().length() > 0) {
                edtState.setText(address.getState());
                Cities cityRequest= new Cities();
                cityRequest.setState(address.getState());
                getCityAsyncTask = new GetCityAsyncTask(cityRequest, 2);
                getCityAsyncTask.execute();

            }
            if (address.getCity() != null)
                edtCity.setText(address.getCity());

            if (address.getPhone() != null)
                edtPhone.setText(address.getPhone());
            if (address.getMobile() != null)
                edtMobile.setText(address.getMobile());
        }else{
            // For a new address, only the first name and mobile are taken from the logged-in user.
            User user = getHelper().getUser(getActivity());
            if(user !=null) {
                if(user.getFirstName()!=null){
                    edtFirstName.setText(user.getFirstName());
                }
                if(user.getMobile() !=null){
                    edtMobile.setText(user.getMobile());
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests still running end with the view, so none reaches a gone form or activity. The
        // next view loads the states again.
        if (addAddressTask != null) {
            addAddressTask.cancel(true);
            addAddressTask.progressDialog.dismiss();
        }
        if (getStateAsyncTask != null) {
            getStateAsyncTask.cancel(true);
            getStateAsyncTask.progressDialog.dismiss();
        }
        if (getCityAsyncTask != null) {
            getCityAsyncTask.cancel(true);
            getCityAsyncTask.progressDialog.dismiss();
        }
    }

    /**
     * Checks fields top to bottom and stops at the first failure, so each tap shows at most one
     * error. Only when every check passes does it build the request and, if a connection exists,
     * start AddAddressTask.
     */
    private void updateAddress() {
        inputAddress1.setError(null);
        inputAddress2.setError(null);
        inputFirstName.setError(null);
        edtCity.setError(null);
        edtState.setError(null);
        inputMobile.setError(null);
        inputPhone.setError(null);
        inputPincode.setError(null);

        String firstName = edtFirstName.getText().toString();
        String address1 = edtAddress1.getText().toString();
        String address2 = edtAddress2.getText().toString();
        String zipcode = edtPincode.getText().toString();
        String phone = edtPhone.getText().toString();
        String mobile= edtMobile.getText().toString();
        String state= edtState.getText().toString();
        String city= edtCity.getText().toString();

        // The first name may hold only ASCII letters and spaces. For example, "Anna Maria"
        // matches, while "O'Neil" and "Ann2" do not.
        Matcher matcherFirstName=Pattern.compile("^[a-zA-Z ]+$").matcher(edtFirstName.getText().toString());
        Matcher matcherLastName=Pattern.compile("^[a-zA-Z ]+$").matcher(edtLastName.getText().toString());
        if (firstName == null || firstName.trim().length() <= 0 || !(matcherFirstName.matches()))
        {
            inputFirstName.setError("Enter valid first name");
            inputFirstName.requestFocus();
        }
        else if (address1 == null || address1.trim().length() <= 0) {
            inputAddress1.setError("Enter valid address line 1");
            inputAddress1.requestFocus();
        }
        else if(state == null || state.length() <= 0 || this.state == null || !(Arrays.asList(this.state).contains(state))) {
            edtState.setError("Enter state");
        }
        else if(city == null || city.length() <= 0 || this.city == null || !(Arrays.asList(this.city).contains(city))) {
            edtCity.setError("Enter city");
        }

        else if(mobile == null || mobile.trim().length() < 7 || mobile.trim().length() > 10) {
            inputMobile.setError("Enter valid mobile number");
            inputMobile.requestFocus();
        } else{
            Address addressToUpdate = new Address();
            // Only an address that carries a server id is sent as "edit" with that id. Everything
            // else goes as "add".
            if (address != null && address.getId() !=null) {
                addressToUpdate.setId(address.getId());
                addressToUpdate.setAction("edit");
            }
            else{
                addressToUpdate.setAction("add");
            }


            addressToUpdate.setAddress1(address1);
            addressToUpdate.setAddress2(address2);
            addressToUpdate.setMobile(mobile);
            addressToUpdate.setFirstName(firstName);
            // The last name is sent as typed; no check applies to it.
            addressToUpdate.setLastName(edtLastName.getText().toString());
            addressToUpdate.setZipcode(zipcode);
            addressToUpdate.setState(state);
            addressToUpdate.setCity(city);

            // The phone is optional and is sent as typed, blank included.
            if(phone==null){
                addressToUpdate.setPhone("");
            }else{
                addressToUpdate.setPhone(phone);
            }
            // Country and flags are fixed, so every saved address is sent as a shipping,
            // non-billing address in Nepal.
            addressToUpdate.setCountry("Nepal");
            addressToUpdate.setIsBilling("N");
            addressToUpdate.setIsShipping("Y");

            // Without a connection nothing is sent, and an error is shown against the save button.
            if(NetworkUtil.checkNetworkConnection(getActivity())){
                addAddressTask = new AddAddressTask( addressToUpdate);
                addAddressTask.execute();
            }
            else
            {
                ActivityHelper.showErrorNoConnection(btnSave, getActivity());
            }

        }
    }

    @Override
    public void onClick(View v) {
        ApplicationUtil.hideView(getActivity());


        if (v.getId() == R.id.btn_save) {
            updateAddress();
        }
    }
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }


    /**
     * Runs the save off the UI thread behind a dialog. It counts as successful only when the
     * server returns an address with an id.
     */
    class AddAddressTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Address address_input;
        private Address address_output;

        public AddAddressTask(Address address) {
            this.address_input = address;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the user waits until
            // onPostExecute closes it.
            progressDialog = ProgressDialog.show(getActivity(), "", "Updating address...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Gson gson = new Gson();
            // The user id is read in the background from the stored user. The request body is the
            // Gson JSON of the address.
            address_input.setUserId(getHelper().getUser(getActivity()).getId());
            String request = gson.toJson(address_input);

            Common common = new Common();
            common.setApiName("AddAddress");
            common.setRequest(request);

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common result = httpInvoker.loadFromNetwork(getActivity(), common);
                // A null result counts as failure, just like an I/O error or a JSON parse error.
                if (result != null) {
                    address_output = gson.fromJson(result.getResponse(), Address.class);
                    return true;
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            // A response that parses to an address without an id still shows the error.
            if (result && address_output != null && address_output.getId() != null) {
                if(option.equals("list")) {
                    // Both options reload the list fragment tagged "address_list" before going
                    // back, so that fragment must be present in the host activity's fragment
                    // manager.
                    AddressListFragment fragment = (AddressListFragment)getActivity().getSupportFragmentManager().findFragmentByTag("address_list");
                    fragment.updateAddressList();
                    ((AddressActivity) getActivity()).onBack();
                }
                else if(option.equals("choose")){
                    AddressListFragment fragment = (AddressListFragment)getActivity().getSupportFragmentManager().findFragmentByTag("address_list");
                    fragment.updateAddressList();
                    ((ChooseAddressActivity) getActivity()).onBack();
                }
            } else {
                ActivityHelper.showError(btnSave, "Error in updating address");
            }
        }
    }

    /**
     * Get City Async Task
     */
    private class GetCityAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Cities citiesRes = new Cities();
        private Cities citiesReq = new Cities();
        /**
         * 1 after a state is picked from the list, which clears the typed city; 2 when prefilling,
         * which keeps it. Inside the task, this field shadows the fragment's option.
         */
        private int option;

       public GetCityAsyncTask(Cities citiesRequest, int option) {
           this.citiesReq = citiesRequest;
           this.option = option;
       }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading cities...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Common common = new Common();
            common.setApiName("GetCityList");
            // The request is the Gson JSON of a Cities object that holds only the state name.
            common.setRequest(new Gson().toJson(citiesReq));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common result = httpInvoker.loadFromNetwork(getActivity(),common);
                if(result != null) {
                    citiesRes = new Gson().fromJson(result.getResponse(), Cities.class);
                    return  true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            // A failed or empty result leaves the previous city array and adapter in place.
            if(result && citiesRes !=null && citiesRes.getCities().size() >0) {
                if(option ==1){
                    edtCity.setText("");
                }
                // The names are copied into a new array that replaces city, so validation checks
                // against the most recently loaded state's cities.
                city = new String[citiesRes.getCities().size()];
                for (int i = 0; i < citiesRes.getCities().size(); i++) {
                    city[i] = citiesRes.getCities().get(i);
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, city);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                edtCity.setAdapter(adapter);
                // Touching the city field opens the full list. Returning false lets the touch
                // still reach the field as usual.
                edtCity.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        edtCity.showDropDown();
                        return false;
                    }
                });


            }
        }
    }


    /**
     * Get State Async Task
     */
    private class GetStateAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private States statesRes = new States();
        ArrayAdapter<String> adapterState;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading States...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Common common = new Common();
            common.setApiName("GetStateList");
            // The state list request is an empty JSON object.
            common.setRequest("{}");
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common result = httpInvoker.loadFromNetwork(getActivity(),common);
                if(result != null) {
                    statesRes = new Gson().fromJson(result.getResponse(), States.class);
                    return  true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            // Only a non-empty state list replaces state and sets up the dropdown. Otherwise state
            // keeps its old value, which is null on the first load.
            if(result && statesRes !=null && statesRes.getStates().size() >0) {
                state = new String[statesRes.getStates().size()];
                for (int i = 0; i < statesRes.getStates().size(); i++) {
                    state[i] = statesRes.getStates().get(i);
                }
                adapterState = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, state);
                adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                edtState.setAdapter(adapterState);
                // The first click on the state field only installs a touch listener, so the
                // dropdown opens on touches after that click.
                edtState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edtState.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                edtState.showDropDown();
                                return false;
                            }
                        });

                    }
                });
                // Picking a state starts a city load with option 1, which clears the old city text
                // once the new list arrives.
                edtState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The chosen name is trimmed before it is sent.
                        String selectedState = adapterState.getItem(i).toString().trim();
                        Cities cityRequest= new Cities();
                        cityRequest.setState(selectedState);
                        getCityAsyncTask = new GetCityAsyncTask(cityRequest, 1);
                        getCityAsyncTask.execute();
                    }
                });
            }
        }
    }

}
