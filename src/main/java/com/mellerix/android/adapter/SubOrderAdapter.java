/*
 * Shows the sub-orders of one order as card rows and lets the user cancel or refund a sub-order.
 * swap fills the adapter's own list, and onBindViewHolder copies each sub-order into a recycled
 * holder and wires its two buttons to confirmation dialogs. A confirmed dialog builds a new
 * SubOrder and starts UpdateSuborderTask. That task posts the request off the main thread and, on
 * a usable reply, asks the hosting screen to reload. The Activity given to the constructor must be
 * an OrderDetailActivity, because the task casts it to that type on success.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.constant.ServiceUrls;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mellerix.android.OrderDetailActivity;
import com.mellerix.android.R;
import com.mellerix.android.helper.ActivityHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SubOrderAdapter extends RecyclerView.Adapter<SubOrderAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * Owned by the adapter: swap copies elements into this list instead of keeping the caller's
     * list, so later edits to the caller's list are not shown until the next swap.
     */
    private List<SubOrder> subOrders = new ArrayList<>();
    /**
     * Serves as the Picasso context, the dialog owner and the network context, and is cast to
     * OrderDetailActivity after a successful update.
     */
    private Activity activity;

    public SubOrderAdapter(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Clearing first means a null or empty argument leaves the list empty. notifyDataSetChanged
     * then redraws every row, since no finer change information is kept.
     */
    public void swap(List<SubOrder> list){
        subOrders.clear();
        if(list != null && list.size() > 0)
            subOrders.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself; the
        // parent is passed only so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sub_order_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // A holder may have shown another sub-order before. Name, price, sub-order id and quantity
        // are only set when non-null, so a null there leaves the previous row's text in place. The
        // optional lines below set their visibility in both branches, so they are reset on each
        // bind.
        final SubOrder subOrder = subOrders.get(i);
        if (subOrder.getName() != null) {
            customViewHolder.txtProductName.setText(subOrder.getName());
        }

        if (subOrder.getPrice() != null) {
            customViewHolder.txtProductOfferPrice.setText(ActivityHelper.getCurrencyString(subOrder.getPrice()));
        }

        // MRP and discount appear only together, and only when the discount is above zero and an
        // MRP exists. A discount of 0 or null hides both. Otherwise the discount is shown as a
        // currency amount wrapped as "(...)/-".
        if (subOrder.getDiscount() != null && subOrder.getDiscount() > 0 && subOrder.getMrp() != null) {
            customViewHolder.txtProductMrp.setVisibility(View.VISIBLE);
            customViewHolder.txtProductDiscount.setVisibility(View.VISIBLE);
            customViewHolder.txtProductMrp.setText(ActivityHelper.getCurrencyString(subOrder.getMrp()));
            customViewHolder.txtProductDiscount.setText("("+ActivityHelper.getCurrencyString(subOrder.getDiscount())+"/-)");
        } else {
            customViewHolder.txtProductMrp.setVisibility(View.GONE);
            customViewHolder.txtProductDiscount.setVisibility(View.GONE);
        }

        // An empty size string is treated like null, so a row never shows a bare "Size : " label.
        // The color line below follows the same rule.
        if(subOrder.getSize() != null && subOrder.getSize().length() > 0) {
            customViewHolder.txtProductSize.setVisibility(View.VISIBLE);
            customViewHolder.txtProductSize.setText("Size : "+subOrder.getSize());
        } else
            customViewHolder.txtProductSize.setVisibility(View.GONE);

        if(subOrder.getColor() != null && subOrder.getColor().length() > 0) {
            customViewHolder.txtProductColor.setVisibility(View.VISIBLE);
            customViewHolder.txtProductColor.setText("Color : "+subOrder.getColor());
        } else
            customViewHolder.txtProductColor.setVisibility(View.GONE);

        if(subOrder.getSubOrderId() != null)
            customViewHolder.txtSubOrderId.setText("Sub Order ID : "+subOrder.getSubOrderId());

        if(subOrder.getQuantity() != null)
            customViewHolder.txtProductQuantity.setText("Quantity : "+subOrder.getQuantity());
        // For a blank or whitespace-only URL, any pending Picasso load aimed at this ImageView is
        // cancelled. Without that, an image requested for an earlier row could finish later and
        // land on this recycled holder. The placeholder is then set directly.
        if (subOrder.getImage() != null && subOrder.getImage().trim().length() > 0) {
            Picasso.with(activity)
                    .load(subOrder.getImage())
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(customViewHolder.imgProduct);
        } else {
            Picasso.with(activity).cancelRequest(customViewHolder.imgProduct);
            customViewHolder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }

        // The comparison is exact and case-sensitive, so only the status "Y" shows the cancel
        // button; null or any other value hides it.
        if(subOrder.getStatus() != null && subOrder.getStatus().equals("Y"))
            customViewHolder.btnCancel.setVisibility(View.VISIBLE);
        else
            customViewHolder.btnCancel.setVisibility(View.GONE);

        if(subOrder.getStatus() != null && subOrder.getStatus().equals("Y"))
            customViewHolder.btnRefund.setVisibility(View.VISIBLE);
        else
            customViewHolder.btnRefund.setVisibility(View.GONE);

        // The viewSubOrder view is shown or hidden by the same "Y" status test that controls both
        // buttons.
        if((subOrder.getStatus() != null && subOrder.getStatus().equals("Y")) || (subOrder.getStatus() != null && subOrder.getStatus().equals("Y")))
        customViewHolder.viewSubOrder.setVisibility(View.VISIBLE);
        else
        customViewHolder.viewSubOrder.setVisibility(View.GONE);

        customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {}
        });

        // The listeners are set again on every bind, and each one captures the final subOrder from
        // this bind, so a tap always acts on the sub-order the holder shows now.
        customViewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogCancelOrder(subOrder);
            }
        });
        customViewHolder.btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogRefundOrder(subOrder);
            }
        });
    }

    /**
     * On "Yes" a fresh SubOrder is sent instead of the bound one, so the request carries only the
     * refund action, the current user's id and the sub-order id. "No" only closes the dialog.
     */
    private void showDialogRefundOrder(final SubOrder subOrder) {
        new AlertDialog.Builder(activity)
                .setTitle("Refund order")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Do you really want to refund this order?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        SubOrder sOrder = new SubOrder();
                        sOrder.setAction(AppConstants.STATUS_REFUND_ORDER);
                        sOrder.setUserId(getHelper().getUser(activity).getId());
                        sOrder.setSubOrderId(subOrder.getSubOrderId());
                        new UpdateSuborderTask(sOrder).execute();
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Works the same way as the refund dialog and differs only in its text and in sending
     * AppConstants.STATUS_CANCEL_ORDER as the action.
     */
    private void showDialogCancelOrder(final SubOrder subOrder) {
        new AlertDialog.Builder(activity)
                .setTitle("Cancel order")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Do you really want to cancel this order?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        SubOrder sOrder = new SubOrder();
                        sOrder.setAction(AppConstants.STATUS_CANCEL_ORDER);
                        sOrder.setUserId(getHelper().getUser(activity).getId());
                        sOrder.setSubOrderId(subOrder.getSubOrderId());
                        new UpdateSuborderTask(sOrder).execute();
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public int getItemCount() {
        return (null != subOrders ? subOrders.size() : 0);
    }

    @Override
    public ApplicationHelper getHelper() {
        // Returns the shared ApplicationHelper singleton. The dialogs read the logged-in user's id
        // from it.
        return ApplicationHelper.getInstance();
    }

    /**
     * Sends one SubOrder (its id, the user id and "cancel_order" or "refund_order" as action) to
     * the "UpdateSuborder" API, which answers the whole Order. On success the detail screen loads
     * the order again to show its new state.
     */
    private class UpdateSuborderTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        /**
         * Written in doInBackground and read in onPostExecute; it stays null unless the reply
         * parses.
         */
        private Order order;
        private SubOrder subOrder;

        public UpdateSuborderTask(SubOrder subOrder) {
            this.subOrder = subOrder;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable (last argument false), so the user
            // cannot dismiss it while the request runs; onPostExecute closes it.
            progressDialog = ProgressDialog.show(activity, "", "Updating order...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The request is the Gson JSON of the stripped-down SubOrder, wrapped in a Common
            // together with the API name. loadFromNetwork returns a Common whose response string
            // is then parsed as an Order.
            Common common = new Common();
            common.setRequest(new Gson().toJson(subOrder));
            common.setApiName(ServiceUrls.SERVICE_UPDATE_SUB_ORDER_STATUS);
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(activity, common);
                // A null reply or a thrown IOException or JsonSyntaxException gives false. Gson
                // returns null for a null response string, so true can come with a null order. For
                // that reason onPostExecute checks the order as well.
                if (null != common) {
                    order = new Gson().fromJson(common.getResponse(), Order.class);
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
            // Success needs both a parsed order and its sub-order list. The detail screen then
            // reloads to show the changed status; any other outcome shows only the generic error
            // toast.
            if (result && order != null && order.getSubOrders() != null) {
                ((OrderDetailActivity) activity).updateOrderDetail();
                Toast.makeText(activity, "Order successfully updated!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Error in updating order try again!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up each child view once, when the row is inflated, so binding never calls
     * findViewById. The class is static, so a holder keeps no reference to the adapter.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgProduct;
        public TextView txtProductName,txtProductColor,txtProductSize,txtProductOfferPrice,txtProductMrp, txtProductDiscount,txtProductQuantity,txtSubOrderId;
        public Button btnCancel,btnRefund;
        public View viewSubOrder;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            this.imgProduct = (ImageView) view.findViewById(R.id.img_product);
            this.txtProductName = (TextView) view.findViewById(R.id.txt_product_name);
            this.txtProductOfferPrice = (TextView) view.findViewById(R.id.txt_product_offer_price);
            this.txtProductMrp = (TextView) view.findViewById(R.id.txt_product_mrp);
            this.txtProductDiscount = (TextView) view.findViewById(R.id.txt_product_discount);
            this.txtProductQuantity = (TextView) view.findViewById(R.id.txt_product_quantity);
            this.txtSubOrderId = (TextView) view.findViewById(R.id.txt_suborder_id);
            this.btnCancel = (Button) view.findViewById(R.id.btn_cancel_order);
            this.btnRefund = (Button) view.findViewById(R.id.btn_refund_order);
            this.viewSubOrder = view.findViewById(R.id.view_suborder);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
            this.txtProductColor = (TextView) view.findViewById(R.id.txt_product_color);
            this.txtProductSize = (TextView) view.findViewById(R.id.txt_product_size);
        }
    }
}
