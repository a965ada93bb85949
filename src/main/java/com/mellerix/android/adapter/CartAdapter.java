/*
 * Shows each cart SubOrder as a card row and turns row actions into cart changes. onBindViewHolder
 * fills a CustomViewHolder and wires two taps: the card opens product details, and the more icon
 * opens a popup handled by showDialogManageOrder, which may go on to showDialogChangeQuantity. For
 * a logged-in user each change is sent as a SubOrder with action UPDATE, DELETE or
 * MOVE_TO_WISH_LIST through ProcessSuborderTask, and the returned Order is stored in the
 * ApplicationHelper instance. For a logged-out user the SKU or quantity goes to OrderHelper and
 * updateCart redraws. The activity must be a CartActivity, because a successful task casts it to
 * call updateWishList.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.helper.OrderHelper;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.mellerix.android.CartActivity;
import com.mellerix.android.ProductDetailActivity;
import com.mellerix.android.R;
import com.mellerix.android.SignInActivity;
import com.mellerix.android.fragment.cart.CartFragment;
import com.mellerix.android.helper.ActivityHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

/**
 * Adapter for Cart View
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * Rows are shown in list order. The list is held by reference, not copied, and the DELETE
     * action writes into its elements.
     */
    private List<SubOrder> subOrders;
    /**
     * Used for inflating, Picasso loads, dialogs and starting screens; ProcessSuborderTask casts
     * it to CartActivity.
     */
    private Activity activity;
    /**
     * Its cart view is refreshed after every change, through updateCart for local changes or after
     * a successful network update.
     */
    private CartFragment cartFragment;

    public CartAdapter(List<SubOrder> subOrders, Activity activity,CartFragment cartFragment) {
        this.subOrders = subOrders;
        this.activity = activity;
        this.cartFragment=cartFragment;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.layout_cart_row, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    /**
     * Optional lines are switched between VISIBLE and GONE in both branches, so a recycled row
     * never keeps an MRP, discount, size or colour that belonged to another item.
     */
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        SubOrder subOrder = subOrders.get(position);
        if (subOrder.getName() != null) {
            holder.txtProductName.setText(subOrder.getName());
        }
        if (subOrder.getPrice() != null) {
            holder.txtProductOfferPrice.setText(ActivityHelper.getCurrencyString(subOrder.getPrice()));
        }
        // MRP and discount appear together only when the discount is positive and an MRP exists.
        // longValue drops any fraction, so a discount value of 12.5 would show as "(12%)".
        if (subOrder.getDiscount() != null && subOrder.getDiscount() > 0 && subOrder.getMrp() != null) {
            holder.txtProductMrp.setVisibility(View.VISIBLE);
            holder.txtProductDiscount.setVisibility(View.VISIBLE);
            holder.txtProductMrp.setText(ActivityHelper.getCurrencyString(subOrder.getMrp()));
            holder.txtProductDiscount.setText("(" + subOrder.getDiscount().longValue() + "%)");
        } else {
            holder.txtProductMrp.setVisibility(View.GONE);
            holder.txtProductDiscount.setVisibility(View.GONE);
        }
        // Size appears only when non-empty; "M" shows as "Size : M". Colour below follows the same
        // rule.
        if (subOrder.getSize() != null && subOrder.getSize().length() > 0) {
            holder.txtProductSize.setVisibility(View.VISIBLE);
            holder.txtProductSize.setText("Size : " + subOrder.getSize());
        } else {
            holder.txtProductSize.setVisibility(View.GONE);
        }
        if (subOrder.getColor() != null && subOrder.getColor().length() > 0) {
            holder.txtProductColor.setVisibility(View.VISIBLE);
            holder.txtProductColor.setText("Color : " + subOrder.getColor());
        } else {
            holder.txtProductColor.setVisibility(View.GONE);
        }
        if (subOrder.getQuantity() != null) {
            holder.txtProductQuantity.setText("Quantity : " + subOrder.getQuantity());
        }
        // A blank or whitespace-only image URL skips Picasso and shows the placeholder directly.
        if (subOrder.getImage() != null && subOrder.getImage().trim().length() > 0) {
            Picasso.with(activity).load(subOrder.getImage()).placeholder(R.drawable.img_placeholder_square).into(holder.imgProduct);
        } else {
            holder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }
        // The card opens ProductDetailActivity with a Product serialized by Gson under the
        // "product" extra.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product product=new Product();
                // Without a product id the Product stays empty but is still sent, so the detail
                // screen gets an object with no id, name or pilId.
                if(subOrder.getProductId()!=null) {
                    product.setId(subOrder.getProductId());
                    product.setName(subOrder.getName());
                    product.setPilId(subOrder.getItemId());
                }
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                intent.putExtra("product",new Gson().toJson(product));
                activity.startActivity(intent);
            }
        });
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogManageOrder(subOrder,v);
            }
        });
    }

    /**
     * Popup of cart actions for one row. The anchor view v also hosts the login Snackbar. Every
     * click returns true, including ids that match no branch.
     */
    private void showDialogManageOrder(final SubOrder subOrder,final View v){
        PopupMenu popupMenu=new PopupMenu(activity,v);
        popupMenu.getMenuInflater().inflate(R.menu.cart,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId=item.getItemId();
                if(itemId==R.id.action_change_quantity){
                    showDialogChangeQuantity(subOrder);
                }
                else if(itemId==R.id.action_save_for_later){
                    // Moving to the wish list needs a login, because the request carries the user
                    // id.
                    if (getHelper().getAppDetails().isLogin(activity)) {
                        // A new SubOrder carrying only action, user id and sub-order id is posted,
                        // so the listed item is not edited.
                        SubOrder sOrder = new SubOrder();
                        sOrder.setAction("MOVE_TO_WISH_LIST");
                        sOrder.setUserId(getHelper().getUser(activity).getId());
                        sOrder.setSubOrderId(subOrder.getSubOrderId());
                        new ProcessSuborderTask(sOrder).execute();
                    } else {
                        // Logged out: the Snackbar's Login action opens SignInActivity with an
                        // empty "option" extra.
                        Snackbar.make(v, "To do this you need to login first.", Snackbar.LENGTH_LONG)
                                .setAction("Login", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        activity.startActivity(new Intent(activity, SignInActivity.class).putExtra("option", ""));
                                    }
                                }).show();
                    }
                } else if(itemId==R.id.action_remove){
                    if (getHelper().getAppDetails().isLogin(activity)) {
                        // Unlike the other actions, removal edits the row's own SubOrder in place,
                        // setting its action and user id before posting it.
                        subOrder.setAction("DELETE");
                        subOrder.setUserId(getHelper().getUser(activity).getId());
                        new ProcessSuborderTask(subOrder).execute();
                    } else {
                        // Logged-out removal goes by item SKU through OrderHelper; updateCart then
                        // rebinds the rows and refreshes the fragment.
                        OrderHelper.removeProductFromCart(subOrder.getItemSku());
                        updateCart();
                   }
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Show the dialog for changing quantity of given Products
     */
    private void showDialogChangeQuantity(final SubOrder subOrder) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pickerView = inflater.inflate(R.layout.layout_number_picker, null);

        final NumberPicker numberPicker = (NumberPicker) pickerView.findViewById(R.id.number_picker);
        // The range starts at 1, so this dialog cannot set a quantity of zero; removal goes
        // through the remove action instead.
        numberPicker.setMinValue(1);

        // The upper bound is the max purchase quantity when it is positive. For example, 5 allows
        // 1 to 5, while null or 0 gives a range of 1 to 1.
        if (subOrder.getMaxPurchaseQty() != null && subOrder.getMaxPurchaseQty() > 0) {
            numberPicker.setMaxValue(Integer.valueOf(subOrder.getMaxPurchaseQty().toString()));
        } else {
            numberPicker.setMaxValue(1);
        }
        // The current quantity must be set, because its toString is parsed to become the picker's
        // starting value.
        numberPicker.setValue(Integer.valueOf(subOrder.getQuantity().toString()));
        new AlertDialog.Builder(activity)
                .setTitle("Select Quantity")
                .setView(pickerView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (getHelper().getAppDetails().isLogin(activity)) {
                            // A fresh SubOrder copies the row's identity, display and price fields
                            // plus the picked quantity. Only the fields copied here reach the
                            // server, and the listed item is not edited.
                            SubOrder sOrder = new SubOrder();
                            sOrder.setUserId(getHelper().getUser(activity).getId());
                            sOrder.setSubOrderId(subOrder.getSubOrderId());
                            sOrder.setItemSku(subOrder.getItemSku());
                            sOrder.setSellerId(subOrder.getSellerId());
                            sOrder.setMaxPurchaseQty(subOrder.getMaxPurchaseQty());
                            sOrder.setProductId(subOrder.getProductId());
                            sOrder.setName(subOrder.getName());
                            sOrder.setSize(subOrder.getSize());
                            sOrder.setColor(subOrder.getColor());
                            sOrder.setPrice(subOrder.getPrice());
                            sOrder.setDiscount(subOrder.getDiscount());
                            sOrder.setMrp(subOrder.getMrp());
                            sOrder.setQuantity(Long.valueOf(numberPicker.getValue()));
                            sOrder.setAction("UPDATE");
                            new ProcessSuborderTask(sOrder).execute();
                        } else {
                            // Logged-out change: the SubOrder and the picked quantity go to
                            // OrderHelper, then updateCart redraws.
                            OrderHelper.updateProductQuantity(subOrder, Long.valueOf(numberPicker.getValue()));
                            updateCart();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Nothing to do
                    }
                })
                .create().show();
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (subOrders != null) ? subOrders.size() : 0;
    }
    /**
     * HelperInterface accessor returning the shared ApplicationHelper, which supplies login state
     * and the user and keeps the current order.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Called only from the logged-out branches. It rebinds every row from the current list, then
     * has the fragment refresh its cart view.
     */
    private void updateCart(){
        notifyDataSetChanged();
        cartFragment.updateCartView();
    }

    /**
     * Posts one SubOrder request off the main thread and applies the returned Order on the main
     * thread. The order field is written in doInBackground and read in onPostExecute. As with any
     * AsyncTask, each instance executes once.
     */
    private class ProcessSuborderTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Order order;
        private SubOrder subOrder;

        public ProcessSuborderTask(SubOrder subOrder) {
            this.subOrder = subOrder;
        }

        @Override
        protected void onPreExecute() {
            // The indeterminate, non-cancelable dialog blocks the screen until onPostExecute
            // cancels it.
            progressDialog = ProgressDialog.show(activity, "",
                    "Updating cart...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The request body is the SubOrder as JSON under API name "ProcessSubOrder". A
            // non-null reply is parsed as an Order and counts as success. A null reply or an
            // IOException returns false and leaves order null.
            Common common = new Common();
            common.setRequest(new Gson().toJson(subOrder));
            common.setApiName("ProcessSubOrder");
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(
                        activity, common);
                if (null != common) {
                    order = new Gson().fromJson(
                            common.getResponse(),Order.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            // Success needs a parsed Order with a sub-order list; it becomes the helper's current
            // order, and both the cart and the wish list are refreshed. An Order with no
            // sub-orders but with a status shows that status as the message; anything else shows
            // the generic error.
            if (result != null && order != null && order.getSubOrders() != null) {
                getHelper().setOrder(order);
                cartFragment.updateCartView();
                ((CartActivity)activity).updateWishList();
                Toast.makeText(activity, "Cart/Wish List successfully updated!!", Toast.LENGTH_SHORT).show();
            } else if (order != null && order.getStatus() != null) {
                Toast.makeText(activity, order.getStatus(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Error in updating Cart/Wish List try again!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up each row view once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgProduct;
        public TextView txtProductName;
        public TextView txtProductOfferPrice;
        public TextView txtProductMrp;
        public TextView txtProductDiscount;
        public TextView txtProductQuantity;
        public TextView txtProductSize;
        public TextView txtProductColor;
        public ImageView imgMore;
        public CardView cardView;

        public CustomViewHolder( View itemView) {
            super(itemView);
            imgProduct = (ImageView) itemView.findViewById(R.id.img_product);
            txtProductName = (TextView) itemView.findViewById(R.id.txt_product_name);
            txtProductOfferPrice = (TextView) itemView.findViewById(R.id.txt_product_offer_price);
            txtProductMrp = (TextView) itemView.findViewById(R.id.txt_product_mrp);
            txtProductDiscount = (TextView) itemView.findViewById(R.id.txt_product_discount);
            txtProductQuantity = (TextView) itemView.findViewById(R.id.txt_product_quantity);
            txtProductSize = (TextView) itemView.findViewById(R.id.txt_product_size);
            txtProductColor = (TextView) itemView.findViewById(R.id.txt_product_color);
            imgMore = (ImageView) itemView.findViewById(R.id.img_more);
            cardView = (CardView) itemView.findViewById(R.id.card_view);

        }
    }
}
