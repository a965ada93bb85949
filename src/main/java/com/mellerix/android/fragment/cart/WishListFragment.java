/*
 * Shows the wish list of the shared order from the ApplicationHelper singleton in a two-column
 * grid. When the list is empty it shows a message and a Continue Shopping button that closes the
 * host activity. updateWishListView reads the order anew on each call and rebuilds the adapter, so
 * changes appear only after it runs again.
 */
package com.mellerix.android.fragment.cart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Order;
import com.mellerix.android.R;
import com.mellerix.android.adapter.WishListAdapter;

import java.util.ArrayList;

public class WishListFragment extends Fragment
        implements View.OnClickListener, HelperInterface {

    private TextView txtYourOrder;
    private Button btnContinueToCheckout;
    private RecyclerView recyclerView;
    private WishListAdapter wishListAdapter;

    public static Fragment newInstance() {
        return new WishListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_wish_list, viewGroup, false);
        txtYourOrder = (TextView) view.findViewById(R.id.txt_your_order);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        btnContinueToCheckout = (Button) view.findViewById(R.id.btn_continue_to_checkout);
        btnContinueToCheckout.setOnClickListener(this);
        updateWishListView();
        return view;
    }

    /**
     * A non-null order with at least one wish-list entry shows the grid and hides the button. A
     * null order or an empty list binds an empty adapter so old items do not linger, and hides the
     * grid.
     */
    public void updateWishListView() {
        Order order = getHelper().getOrder();
        if (order != null && order.getWishList() != null && order.getWishList().size() > 0) {
            wishListAdapter = new WishListAdapter(order.getWishList(), getActivity(), this);
            recyclerView.setAdapter(wishListAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            wishListAdapter.notifyDataSetChanged();
            txtYourOrder.setText("Product Details");
            btnContinueToCheckout.setVisibility(View.GONE);
        } else {
            wishListAdapter = new WishListAdapter(new ArrayList<>(), getActivity(), this);
            recyclerView.setAdapter(wishListAdapter);
            wishListAdapter.notifyDataSetChanged();
            txtYourOrder.setText("Your Wish List Is Currently Empty.");
            btnContinueToCheckout.setText("Continue Shopping");
            btnContinueToCheckout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button is only made visible when the wish list is empty, so clicking it just
            // leaves the screen.
            case R.id.btn_continue_to_checkout:
                getActivity().finish();
                break;

        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
