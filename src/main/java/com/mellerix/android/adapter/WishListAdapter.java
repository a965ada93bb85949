/*
 * Shows wish-list sub-orders with price details and a per-row popup menu to move an item to the
 * cart or remove it. The list passed to the constructor is kept as is and the adapter itself never
 * calls a notify method. After a successful request, ProcessSuborderTask stores the returned order
 * in the shared ApplicationHelper and asks the WishListFragment and the hosting activity to
 * refresh. The activity must be a CartActivity, because the task casts it on success.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.mellerix.android.CartActivity;
import com.mellerix.android.R;
import com.mellerix.android.fragment.cart.WishListFragment;
import com.mellerix.android.helper.ActivityHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * The caller's own list, not a copy; changes the caller makes to it appear here once the
     * RecyclerView is told to redraw.
     */
    private List<SubOrder> subOrders;
    private Activity activity;
    private WishListFragment wishListFragment;

    public WishListAdapter(List<SubOrder> subOrders, Activity activity, WishListFragment wishListFragment)
    {
        this.subOrders = subOrders;
        this.activity = activity;
        this.wishListFragment = wishListFragment;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wish_list_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        final SubOrder subOrder = subOrders.get(i);
        if (subOrder.getName() != null) {
            customViewHolder.txtProductName.setText(subOrder.getName());
        }

        if (subOrder.getPrice() != null) {
            customViewHolder.txtProductOfferPrice.setText(ActivityHelper.getCurrencyString(subOrder.getPrice()));
        }

        // The discount is shown only when it is above zero and an MRP exists. Here it is printed
        // as a percentage: longValue drops any fraction, so a discount of 12.7 shows as "(12%)".
        if (subOrder.getDiscount() != null && subOrder.getDiscount() > 0 && subOrder.getMrp() != null) {
            customViewHolder.txtProductMrp.setVisibility(View.VISIBLE);
            customViewHolder.txtProductDiscount.setVisibility(View.VISIBLE);
            customViewHolder.txtProductMrp.setText(ActivityHelper.getCurrencyString(subOrder.getMrp()));
            customViewHolder.txtProductDiscount.setText("("+subOrder.getDiscount().longValue()+"%)");
        } else {
            customViewHolder.txtProductMrp.setVisibility(View.GONE);
            customViewHolder.txtProductDiscount.setVisibility(View.GONE);
        }

        // For a blank URL, any pending load for this ImageView is cancelled so an image from an
        // earlier row cannot replace the placeholder on this recycled holder.
        if (subOrder.getImage() != null && subOrder.getImage().trim().length() > 0) {
            Picasso.with(activity)
                    .load(subOrder.getImage())
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(customViewHolder.imgProduct);
        } else {
            Picasso.with(activity).cancelRequest(customViewHolder.imgProduct);
            customViewHolder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }

        customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Opens the popup menu anchored to the tapped icon for the sub-order bound in this pass.
        customViewHolder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogManageOrder(subOrder, v);
            }
        });
    }

    /**
     * Builds the popup menu from R.menu.wish_list. Every item click returns true, so the event
     * counts as handled even for an item not matched below.
     */
    private void showDialogManageOrder(final SubOrder subOrder, View v) {
        PopupMenu popup = new PopupMenu(activity, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.wish_list, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Moving to the bag sends a new SubOrder that carries only the "MOVE_TO_CART"
                    // action, the user id and the sub-order id.
                    case R.id.action_move_to_bag:
                        SubOrder subOrder2 = new SubOrder();
                        subOrder2.setAction("MOVE_TO_CART");
                        subOrder2.setUserId(getHelper().getUser(activity).getId());
                        subOrder2.setSubOrderId(subOrder.getSubOrderId());
                        new ProcessSuborderTask(subOrder2).execute();
                        return true;
                    // Removing sets the action and user id on the bound SubOrder itself. The whole
                    // object is then sent, and the list item keeps these values after the call.
                    case R.id.action_remove:
                        subOrder.setAction("DELETE");
                        subOrder.setUserId(getHelper().getUser(activity).getId());
                        new ProcessSuborderTask(subOrder).execute();
                        return true;
                    default:
                        return true;
                }
            }
        });
        popup.show();

    }

    @Override
    public int getItemCount() {
        return (null != subOrders ? subOrders.size() : 0);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgProduct, imgMore;
        public TextView txtProductName, txtProductOfferPrice,txtProductMrp, txtProductDiscount;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            this.imgProduct = (ImageView) view.findViewById(R.id.img_product);
            this.imgMore = (ImageView) view.findViewById(R.id.img_more);
            this.txtProductName = (TextView) view.findViewById(R.id.txt_product_name);
            this.txtProductOfferPrice = (TextView) view.findViewById(R.id.txt_product_offer_price);
            this.txtProductMrp = (TextView) view.findViewById(R.id.txt_product_mrp);
            this.txtProductDiscount = (TextView) view.findViewById(R.id.txt_product_discount);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    private class ProcessSuborderTask extends AsyncTask<Void, Void, Boolean> {

        private SubOrder subOrder;
        private Order order;
        private ProgressDialog progressDialog;

        public ProcessSuborderTask(SubOrder subOrder)
        {
            this.subOrder = subOrder;
        }

        @Override
        protected void onPreExecute()
        {
            // The progress dialog cannot be dismissed by the user (last argument false);
            // onPostExecute cancels it whatever the outcome.
            progressDialog = ProgressDialog.show(activity, "", "Updating cart...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            Common common = new Common();
            common.setRequest(new Gson().toJson(subOrder));
            // The request is the JSON of the given SubOrder, sent under the "ProcessSubOrder" API
            // name. The reply is parsed as the whole Order.
            common.setApiName("ProcessSubOrder");
            HttpInvoker httpInvoker = new HttpInvoker();
            try
            {
                // A null response, an IOException or a reply that is not an order returns false
                // and leaves order null.
                Common response = httpInvoker.loadFromNetwork(activity, common);
                if(response != null)
                {
                    order = new Gson().fromJson(response.getResponse(), Order.class);
                    return true;
                }
            }
            catch (IOException | JsonSyntaxException e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            progressDialog.cancel();
            // result is the Boolean from doInBackground, which is never null here, so success
            // depends on an order with a sub-order list. In that case the order is stored in the
            // shared helper, and then the wish list and the cart are refreshed.
            if(result != null && order != null && order.getSubOrders() != null)
            {
                getHelper().setOrder(order);
                wishListFragment.updateWishListView();
                ((CartActivity)activity).updateCart();
                Toast.makeText(activity, "Cart/Wish List successfully updated!!", Toast.LENGTH_SHORT).show();
            }
            else if(order != null && order.getStatus() != null) {
                Toast.makeText(activity, order.getStatus(), Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(activity, "Error in updating Cart/Wish List try again!!", Toast.LENGTH_SHORT).show();
        }
    }
}
