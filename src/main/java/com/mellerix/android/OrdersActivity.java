/*
 * Lists the signed-in user's orders. The first load and each swipe start GetOrderListTask, which
 * posts a GetOrderList request carrying the user's id and email and hands the parsed list to
 * OrderAdapter. OrderAdapter is also given the empty-state TextView. getOrderListTask is non-null
 * while a load runs, so a second load cannot start until onPostExecute resets it. Without a
 * network connection no task starts: the spinner is stopped and a connection error shown instead.
 */
package com.mellerix.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.mellerix.android.adapter.OrderAdapter;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrdersActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, HelperInterface {

    private SwipeRefreshLayout refreshLayout;
    private TextView txtEmpty;
    private RecyclerView recyclerView;

    private GetOrderListTask getOrderListTask = null;

    private OrderAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_accent);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        txtEmpty = (TextView) findViewById(R.id.txt_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderAdapter = new OrderAdapter(this, txtEmpty);
        recyclerView.setAdapter(orderAdapter);

        updateOrderList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A swipe during a running load starts nothing. The spinner the swipe turned on is stopped
        // when the running load finishes.
        if (getOrderListTask == null) {
            getOrderList();
        }
    }

    public void updateOrderList() {
        // Posting to the layout's queue delays this until the view is attached and laid out, since
        // it is first called from onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                getOrderList();
            }
        });
    }

    private void getOrderList() {
        if (getOrderListTask == null) {
            if (NetworkUtil.checkNetworkConnection(this)) {
                getOrderListTask = new GetOrderListTask();
                getOrderListTask.execute();
            } else {
                refreshLayout.setRefreshing(false);
                ActivityHelper.showErrorNoConnection(txtEmpty, this);
            }
        }
    }

    /**
     * Stops a load still running, so that it does not outlive the screen.
     */
    @Override
    protected void onDestroy() {
        if (getOrderListTask != null) {
            getOrderListTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    private class GetOrderListTask extends AsyncTask<Void, Void, Boolean> {
        private List<Order> orders;

        @Override
        protected Boolean doInBackground(Void... params) {
            Common common = new Common();
            common.setApiName("GetOrderList");
            Order o=new Order();
            // Only the user's id and email are sent; the rest of the Order is left empty.
            o.setUserId(getHelper().getUser(OrdersActivity.this).getId());
            o.setEmail(getHelper().getUser(OrdersActivity.this).getEmail());
            common.setRequest(new Gson().toJson(o));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(OrdersActivity.this, common);
                if (common != null) {
                    // The anonymous TypeToken subclass keeps the generic List<Order> type, so Gson
                    // can build a list of Order rather than raw maps.
                    Type type = new TypeToken<List<Order>>() {
                    }.getType();
                    orders = new Gson().fromJson(common.getResponse(), type);
                    return true;
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            refreshLayout.setRefreshing(false);
            // Reset before the list is swapped, so a new refresh can start again.
            getOrderListTask = null;
            // Failure, a null list and an empty list all swap in an empty list, which clears any
            // orders shown before.
            if (aBoolean && orders != null && orders.size() > 0) {
                orderAdapter.swap(orders);
            } else {
                orderAdapter.swap(new ArrayList<Order>());
                Log.d("devlog", "error in getting product list");
            }
        }
    }
}
