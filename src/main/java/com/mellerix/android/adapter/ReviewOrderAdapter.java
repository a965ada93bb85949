/*
 * Shows the items of an order for review: name, price, MRP with discount percent, size, colour,
 * quantity and image. It keeps the list passed to its constructor, so the caller's later changes
 * to that list show only after the adapter is notified.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoza.common.model.SubOrder;
import com.mellerix.android.R;
import com.mellerix.android.helper.ActivityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReviewOrderAdapter extends RecyclerView.Adapter<ReviewOrderAdapter.CustomViewHolder> {

    private List<SubOrder> subOrders;
    private Activity activity;

    /**
     * Stores the caller's list itself, not a copy. A null list gives zero rows.
     */
    public ReviewOrderAdapter(List<SubOrder> subOrders, Activity activity) {
        this.subOrders = subOrders;
        this.activity = activity;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_review_order_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        // Name, price and quantity are written only when present. Size, colour and the MRP and
        // discount pair are also hidden when absent.
        final SubOrder subOrder = subOrders.get(position);

        if(subOrder.getName() != null){
            holder.txtProductName.setText(subOrder.getName());
        }

        if (subOrder.getPrice() != null) {
            holder.txtProductOfferPrice.setText(ActivityHelper.getCurrencyString(subOrder.getPrice()));
        }

        // MRP and discount appear together only when the discount is positive and an MRP is
        // present. A discount of 12.5 shows as "(12%)", because longValue drops the fraction. The
        // MRP is formatted by ActivityHelper.
        if(subOrder.getDiscount() != null && subOrder.getDiscount() > 0 && subOrder.getMrp() != null) {
            holder.txtProductMrp.setVisibility(View.VISIBLE);
            holder.txtProductDiscount.setVisibility(View.VISIBLE);
            holder.txtProductMrp.setText(ActivityHelper.getCurrencyString(subOrder.getMrp()));
            holder.txtProductDiscount.setText("(" + subOrder.getDiscount().longValue() + "%)");
        }else {
            holder.txtProductMrp.setVisibility(View.GONE);
            holder.txtProductDiscount.setVisibility(View.GONE);
        }

        // An empty size string hides the line just as null does. A size of "M" shows as "Size :
        // M".
        if(subOrder.getSize() != null && subOrder.getSize().length()>0) {
            holder.txtProductSize.setVisibility(View.VISIBLE);
            holder.txtProductSize.setText("Size : " + subOrder.getSize());
        }else{
            holder.txtProductSize.setVisibility(View.GONE);
        }

        if(subOrder.getColor() != null && subOrder.getColor().length()>0) {
            holder.txtProductColor.setVisibility(View.VISIBLE);
            holder.txtProductColor.setText("Color : " + subOrder.getColor());
        }else{
            holder.txtProductColor.setVisibility(View.GONE);
        }

        if(subOrder.getQuantity() != null) {
            // A quantity of 3 shows as "Quantity : 3".
            holder.txtProductQuantity.setText("Quantity : " +subOrder.getQuantity());
        }

        // Cancelling first stops a load still pending from the holder's previous row from
        // replacing the placeholder.
        if(subOrder.getImage() != null && subOrder.getImage().trim().length() > 0){
            Picasso.with(activity).load(subOrder.getImage()).placeholder(R.drawable.img_placeholder_square).into(holder.imgProduct);
        }else{
            Picasso.with(activity).cancelRequest(holder.imgProduct);
            holder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // Checks for null because the list comes from the caller unchecked.
        return subOrders != null ? subOrders.size() : 0;
    }

    /**
     * Static. It only caches the nine views of a row, found once when the row is inflated.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder  {

        public ImageView imgProduct;
        public TextView txtProductName;
        public TextView txtProductOfferPrice;
        public TextView txtProductMrp;
        public TextView txtProductDiscount;
        public TextView txtProductQuantity;
        public TextView txtProductSize;
        public TextView txtProductColor;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgProduct          = (ImageView) itemView.findViewById(R.id.img_product);
            txtProductName          = (TextView)  itemView.findViewById(R.id.txt_product_name);
            txtProductOfferPrice    = (TextView)  itemView.findViewById(R.id.txt_product_offer_price);
            txtProductMrp           = (TextView)  itemView.findViewById(R.id.txt_product_mrp);
            txtProductDiscount      = (TextView)  itemView.findViewById(R.id.txt_product_discount);
            txtProductQuantity      = (TextView)  itemView.findViewById(R.id.txt_product_quantity);
            txtProductSize          = (TextView)  itemView.findViewById(R.id.txt_product_size);
            txtProductColor         = (TextView)  itemView.findViewById(R.id.txt_product_color);
            cardView                = (CardView)  itemView.findViewById(R.id.card_view);
        }
    }

}
