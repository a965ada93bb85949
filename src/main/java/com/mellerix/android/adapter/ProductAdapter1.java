/*
 * Lists products in a RecyclerView using the layout_product_row1 row, with no sorting and no
 * empty-state label, and opens the product detail screen for a tapped card. swap copies the given
 * products into the adapter's own list and redraws. onBindViewHolder fills the name, price,
 * optional MRP and image. The click handler passes the product as JSON and, when one exists, the
 * trimmed id of its first item detail under "pilId".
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

public class ProductAdapter1 extends RecyclerView.Adapter<ProductAdapter1.CustomViewHolder> {
    private Activity activity;
    /**
     * Owned list; swap keeps the caller's order unchanged.
     */
    private List<Product> products;

    public ProductAdapter1(Activity activity) {
        this.products = new ArrayList<>();
        this.activity = activity;
    }

    public void swap(List<Product> products) {
        this.products.clear();
        // Null or empty input leaves the list cleared, which gives zero rows.
        if (products != null && products.size() > 0) {
            this.products.addAll(products);

        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_product_row1, viewGroup, false);

        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int i) {
        final Product product = products.get(i);
        if (product.getName() != null) {
            holder.txtProductName.setText(product.getName());
        } else {
            holder.txtProductName.setText("");
        }

        if (product.getPrice() != null) {
            holder.txtProductOfferPrice.setText(ActivityHelper.getCurrencyString(product.getPrice()));
        }


        // The MRP is shown only when the discount is above zero and an MRP exists; otherwise the
        // MRP and discount views are set to GONE.
        if (product.getDiscount() != null && product.getDiscount() > 0 && product.getMrp() != null) {
            holder.txtProductMrp.setVisibility(View.VISIBLE);
            holder.txtProductMrp.setText(ActivityHelper.getCurrencyString(product.getMrp()));
        } else {
            holder.txtProductMrp.setVisibility(View.GONE);
            holder.txtProductDiscount.setVisibility(View.GONE);
        }


        if (product.getImage() != null && product.getImage().trim().length() > 0) {
            // Loaded without resizing, with the square placeholder shown until the image arrives.
            Picasso.with(activity).load(product.getImage()).placeholder(R.drawable.img_placeholder_square).into(holder.imgProduct);
        } else {
            // Cancelling any pending Picasso load for this view stops an earlier request from a
            // recycled row from finishing later and replacing the placeholder.
            Picasso.with(activity).cancelRequest(holder.imgProduct);
            holder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                intent.putExtra("product", new Gson().toJson(product));
                // Each link in the chain is checked, so a product with no item details, a null
                // first entry, or a blank item id opens the screen without "pilId" instead of
                // throwing.
                if(product.getItemDetails()!=null&&product.getItemDetails().size()>0&&product.getItemDetails().get(0)!=null
                        &&product.getItemDetails().get(0).getItemId()!=null&&product.getItemDetails().get(0).getItemId().trim().length()>0){
                    // Only the first item detail is used, and its id is sent with surrounding
                    // spaces trimmed.
                    intent.putExtra("pilId",product.getItemDetails().get(0).getItemId().trim());
                }
                activity.startActivity(intent);
            }
        });

        holder.imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "add to wish list", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public int getItemCount() {
        // Returns zero until swap supplies products.
        return products != null ? products.size() : 0;
    }


    /**
     * Looks up the row's child views once per inflated row, so later binds reuse them.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgProduct;
        public ImageView imgFavorite;
        public TextView txtProductName;
        public TextView txtProductMrp;
        public TextView txtProductDiscount;
        public TextView txtProductOfferPrice;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            this.imgProduct = (ImageView) view.findViewById(R.id.img_product);
            this.imgFavorite = (ImageView) view.findViewById(R.id.img_favorite);
            this.txtProductName = (TextView) view.findViewById(R.id.txt_product_name);
            this.txtProductOfferPrice = (TextView) view.findViewById(R.id.txt_product_offer_price);
            this.txtProductMrp = (TextView) view.findViewById(R.id.txt_product_mrp);
            this.txtProductDiscount = (TextView) view.findViewById(R.id.txt_product_discount);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }

}
