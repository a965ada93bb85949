/*
 * Lists the stored addresses of the logged-in user, fetched through the "GetAddressList" API into
 * an AddressAdapter. A load starts when the view is created, on swipe-to-refresh, and when another
 * fragment calls updateAddressList. getAddressList starts a GetAddressTask only while none is
 * running, and the task clears its field when it finishes. A failed load empties the list and
 * shows an error.
 */
package com.mellerix.android.fragment.address;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.AddressList;
import com.evnoza.common.model.Common;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.mellerix.android.R;
import com.mellerix.android.adapter.AddressAdapter;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;
import java.util.ArrayList;

public class AddressListFragment extends Fragment implements HelperInterface, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    /**
     * Non-null while a load runs. getAddressList uses it to drop overlapping requests.
     */
    private GetAddressTask getAddressTask = null;
    public AddressAdapter addressAdapter;
    private TextView txtEmpty;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Passed unchanged to AddressAdapter.
     */
    private String option;
    public static Fragment newInstance(String option) {
        AddressListFragment addressListFragment = new AddressListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("option",option);
        addressListFragment.setArguments(bundle);
        return addressListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        option = bundle.getString("option");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_accent);

        addressAdapter = new AddressAdapter(getActivity(), txtEmpty,option);
        recyclerView.setAdapter(addressAdapter);
        // The first load starts with the view and shows the refresh spinner.
        updateAddressList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running ends with the view; the next view starts its own first load.
        if (getAddressTask != null) {
            getAddressTask.cancel(true);
            getAddressTask = null;
        }
    }
    @Override
    public void onRefresh() {
        // A swipe has already shown the spinner, so only the load is started here.
        getAddressList();
    }

    /**
     * Posted to the layout's UI-thread queue, so it runs after pending view work.
     * AddAddressFragment calls this after a save to reload the list.
     */
    public void updateAddressList() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                getAddressList();
            }
        });
    }

    private void getAddressList() {
        // A call while a load is running does nothing, and that load's result ends the spinner.
        if(getAddressTask == null) {
            if(NetworkUtil.checkNetworkConnection(getActivity())){
                getAddressTask = new GetAddressTask();
                getAddressTask.execute();
            } else {
                // When offline, the spinner stops at once and an error shows, while the list keeps
                // its current contents.
                refreshLayout.setRefreshing(false);
                ActivityHelper.showErrorNoConnection(txtEmpty, getActivity());
            }
        }
    }


    class GetAddressTask extends AsyncTask<Void, Void, Boolean> {
        private AddressList addressList;

        @Override
        protected Boolean doInBackground(Void... params) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApiName("GetAddressList");
            AddressList addressListRequest = new AddressList();
            // The request carries only the stored user's id.
            addressListRequest.setUserId(getHelper().getUser(getActivity()).getId());
            String request = gson.toJson(addressListRequest);
            common.setRequest(request);
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common result = httpInvoker.loadFromNetwork(getActivity(), common);
                if (result != null) {
                    addressList = gson.fromJson(result.getResponse(), AddressList.class);
                    return true;
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            refreshLayout.setRefreshing(false);
            // Clearing the field lets the next refresh start a new task.
            getAddressTask = null;
            if (result && addressList != null && addressList.getStoredAddress() != null) {
                addressAdapter.swap(addressList.getStoredAddress());
            } else {
                // On failure, the adapter gets an empty list before the error appears.
                addressAdapter.swap(new ArrayList<>());
                ActivityHelper.showError(txtEmpty, "Error in loading address");
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
