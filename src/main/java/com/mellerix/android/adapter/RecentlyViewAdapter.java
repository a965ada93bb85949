/*
 * Shows at most six products, each with its name, price, MRP and image, and opens the product
 * detail screen when a card is tapped. swap appends items and never removes them, so the six shown
 * are the first six added. Tapping the favourite icon only shows a short toast.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evnoza.common.model.Product;
import com.mellerix.android.ProductDetailActivity;
import com.mellerix.android.R;
import com.mellerix.android.helper.ActivityHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecentlyViewAdapter extends RecyclerView.Adapter<RecentlyViewAdapter.CustomViewHolder>{

    /**
     * Grows with each swap call and is kept for the adapter's whole life.
     */
    private List<Product> products          = new ArrayList<>();
    private Activity      activity;

    public RecentlyViewAdapter(Activity activity){
        this.activity  = activity;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_row1, parent, false);
        return new CustomViewHolder(view);
    }

    /**
     * Appends rather than replaces: two calls with three products each leave six items. A null or
     * empty argument adds nothing but still refreshes the rows.
     */
    public void swap(List<Product> products){

        if(products != null && products.size() > 0){
            this.products.addAll(products);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder,  int position){

        final Product product = products.get(position);

        if(product != null) {

            if (product.getName() != null) {
                holder.txtProductName.setText(product.getName());
            }

            if (product.getPrice() != null) {
                holder.txtProductOfferPrice.setText(ActivityHelper.getCurrencyString(product.getPrice()));
            }

            // The MRP shows only when it is present and above zero. The discount label is hidden
            // in both branches, so this row never displays a discount.
            if(product.getMrp()!= null && product.getMrp() > 0){
                holder.txtProductMrp.setVisibility(View.VISIBLE);
                holder.txtProductDiscount.setVisibility(View.GONE);
                holder.txtProductMrp.setText(ActivityHelper.getCurrencyString(product.getMrp()));
            }else{
                holder.txtProductMrp.setVisibility(View.GONE);
                holder.txtProductDiscount.setVisibility(View.GONE);
            }

            // A blank or missing image URL shows the square placeholder instead of loading
            // anything.
            if (product.getImage() != null && product.getImage().trim().length()>0) {
                Picasso.with(activity).load(product.getImage()).placeholder(R.drawable.img_placeholder_square).into(holder.imgProduct);
            } else {
                holder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
            }
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                // The whole product is sent as JSON. The pil id is added as a separate extra only
                // when the product has item details.
                intent.putExtra("product", new Gson().toJson(product));
                if(product.getItemDetails() != null) {
                    intent.putExtra("pilId", product.getPilId());
                }
                activity.startActivity(intent);
            }
        });

        holder.imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tap shows a fixed message and changes no data.
                Toast.makeText(activity, "add to wish list", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public int getItemCount() {
        // Caps the row count at six: with ten products, positions 6 to 9 are never bound.
        if(products != null && products.size() > 6){
            return 6;
        }

        return products.size();
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter. It caches the seven views of a
     * row.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder  {

        public ImageView imgProduct;
        public ImageView imgFavorite;
        public TextView txtProductName;
        public TextView txtProductOfferPrice;
        public TextView txtProductMrp;
        public TextView txtProductDiscount;

        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgProduct          = (ImageView) itemView.findViewById(R.id.img_product);
            imgFavorite         = (ImageView) itemView.findViewById(R.id.img_favorite);
            txtProductName          = (TextView)  itemView.findViewById(R.id.txt_product_name);
            txtProductOfferPrice    = (TextView)  itemView.findViewById(R.id.txt_product_offer_price);
            txtProductMrp           = (TextView)  itemView.findViewById(R.id.txt_product_mrp);
            txtProductDiscount      = (TextView)  itemView.findViewById(R.id.txt_product_discount);
            cardView                = (CardView)  itemView.findViewById(R.id.card_view);
        }
    }
}
