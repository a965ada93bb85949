/*
 * Displays a customer's orders as rows in a RecyclerView and opens a detail or tracking screen for
 * a chosen order. The caller feeds data through swap, which copies it into a list the adapter owns
 * and toggles an empty-state label. RecyclerView then calls onCreateViewHolder to inflate a row,
 * whose child views CustomViewHolder looks up once, and onBindViewHolder to fill that row. Both
 * row buttons pass the order as a JSON string under the "order" extra, so the receiving screens
 * must read it back with Gson.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.model.Order;
import com.mellerix.android.OrderDetailActivity;
import com.mellerix.android.R;
import com.mellerix.android.TrackOrderActivity;
import com.mellerix.android.helper.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.CustomViewHolder> {

    private Activity activity;
    /**
     * Created once in the constructor and never replaced; swap clears and refills it, so later
     * changes to the caller's list do not show until the next swap.
     */
    private List<Order> orders;
    /**
     * Label outside the list that swap shows when there are no orders; swap uses it without a null
     * check, so the constructor must receive a real view.
     */
    private TextView txtEmpty;

    public OrderAdapter(Activity activity, TextView txtEmpty) {
        this.orders = new ArrayList<>();
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    public void swap(List<Order> orders) {
        this.orders.clear();
        // A null list and an empty list are handled the same way: both leave the adapter empty and
        // show the label.
        if (orders != null && orders.size() > 0) {
            this.orders.addAll(orders);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        // Redraws every row, since swap may have changed the whole list.
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row gets the right layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_order_row, viewGroup, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int i) {
        // i is the adapter position, from 0 to getItemCount() - 1, indexing the list that swap
        // filled.
        final Order order = orders.get(i);
        if (order.getOrderId() != null) {
            holder.txtOrderId.setText("Order ID : " + order.getOrderId());
        }
        if (order.getDate() != null) {
            holder.txtOrderDate.setText(order.getDate());
        }

        if (order.getNetPayable() != null) {
            // The net payable amount is formatted by ActivityHelper.getCurrencyString before the "
            // Amount : " prefix is added.
            holder.txtOrderAmount.setText(" Amount : " + ActivityHelper.getCurrencyString(order.getNetPayable()));
        }

        if (order.getOrderState() != null) {
            holder.txtOrderStatus.setText("Order Status : " + order.getOrderState());
        }

        if (order.getPaymentMode() != null) {
            holder.txtPaymentMode.setText("Payment Mode : " + order.getPaymentMode());
        }

        // The listener captures this row's order through the final local, so a click sends
        // whichever order was last bound to this holder.
        holder.btnViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Gson instance serializes the order to a JSON string, which is attached
                // under "order" before the detail screen starts.
                activity.startActivity(new Intent(activity, OrderDetailActivity.class).putExtra("order", new Gson().toJson(order)));
            }
        });

        holder.btnTrackOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, TrackOrderActivity.class).putExtra("order", new Gson().toJson(order)));
            }
        });

    }

    @Override
    public int getItemCount() {
        // orders is set in the constructor, so this returns the list size in practice; it is zero
        // when swap received null or empty input.
        return orders != null ? orders.size() : 0;
    }


    /**
     * Looks up the row's child views once per inflated row, so later binds reuse them instead of
     * searching the view tree again.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtOrderId;
        public TextView txtOrderDate;
        public TextView txtOrderStatus;
        public TextView txtOrderAmount;
        public TextView txtPaymentMode;
        public Button btnViewDetails;
        public Button btnTrackOrder;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            this.btnViewDetails = (Button) view.findViewById(R.id.btn_view_detail);
            this.btnTrackOrder = (Button) view.findViewById(R.id.btn_track_order);
            this.txtOrderId = (TextView) view.findViewById(R.id.txt_order_id);
            this.txtOrderDate = (TextView) view.findViewById(R.id.txt_order_date);
            this.txtOrderStatus = (TextView) view.findViewById(R.id.txt_order_status);
            this.txtOrderAmount = (TextView) view.findViewById(R.id.txt_order_amount);
            this.txtPaymentMode = (TextView) view.findViewById(R.id.txt_payment_mode);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }

}
