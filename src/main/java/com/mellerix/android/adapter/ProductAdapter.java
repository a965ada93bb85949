/*
 * Shows products in a RecyclerView with name, price, an optional MRP and discount, and an image,
 * and opens the product detail screen when a card is tapped. swap copies incoming products into
 * the adapter's own list and sorts them by the sort field of the hosting ProductListActivity
 * before rows are bound, so the host activity must be that class. onBindViewHolder fills each
 * cached CustomViewHolder, loads the image with Picasso, and passes the tapped product as JSON
 * under the "product" extra.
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
import com.evnoza.common.helper.FilterHelper;
import com.evnoza.common.model.Product;
import com.mellerix.android.ProductDetailActivity;
import com.mellerix.android.ProductListActivity;
import com.mellerix.android.R;
import com.mellerix.android.helper.ActivityHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.CustomViewHolder> {

    private Activity activity;
    /**
     * Owned list that swap clears, refills and then sorts in place, so rows appear in sorted order
     * rather than in the order the caller passed.
     */
    private List<Product> products;
    /**
     * May be null; every use in swap checks it first.
     */
    private TextView txtEmpty;

    public ProductAdapter(Activity activity, TextView txtEmpty) {
        this.products = new ArrayList<>();
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    public void swap(List<Product> products) {
        this.products.clear();
        if (products != null && products.size() > 0) {
            this.products.addAll(products);
            // Casts the hosting activity to ProductListActivity, so any other Activity causes a
            // ClassCastException once a non-empty list arrives. The sort field is read on every
            // swap, so a changed sort choice takes effect the next time data is swapped.
            int sort = ((ProductListActivity) activity).sort;
            // Codes 0 to 3 select price high-to-low, price low-to-high, highest discount, or
            // latest; any other value keeps the incoming order.
            if (sort == 0) {
                FilterHelper.sortByPriceHighToLow(this.products);
            } else if (sort == 1) {
                FilterHelper.sortByPriceLowToHigh(this.products);
            } else if (sort == 2) {
                FilterHelper.sortByHighestDiscount(this.products);
            } else if (sort == 3) {
                FilterHelper.sortByLatest(this.products);
            }
            if (txtEmpty != null)
                txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            if (txtEmpty != null) {
                txtEmpty.setVisibility(View.VISIBLE);
                // The empty-state text is set here each time, replacing whatever text the label
                // had before.
                txtEmpty.setText("No styles to show!!");
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_product_row, viewGroup, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int i) {
        final Product product = products.get(i);
        if (product.getName() != null) {
            holder.txtProductName.setText(product.getName());
        }
        if (product.getPrice() != null) {
            holder.txtProductOfferPrice.setText(ActivityHelper.getCurrencyString(product.getPrice()));
        }


        // MRP and discount appear only when the discount is above zero and an MRP exists.
        // Otherwise both views are set to GONE, so the row collapses and a recycled row does not
        // keep the previous product's values.
        if (product.getDiscount() != null && product.getDiscount() > 0 && product.getMrp() != null) {
            holder.txtProductMrp.setVisibility(View.VISIBLE);
            holder.txtProductDiscount.setVisibility(View.VISIBLE);
            holder.txtProductMrp.setText(ActivityHelper.getCurrencyString(product.getMrp()));
            // longValue drops any fractional part, so a discount of 12.7 would show as "(12%)".
            holder.txtProductDiscount.setText("(" + product.getDiscount().longValue() + "%)");
        } else {
            holder.txtProductMrp.setVisibility(View.GONE);
            holder.txtProductDiscount.setVisibility(View.GONE);
        }


        // A blank or whitespace-only URL counts as no URL, so Picasso is skipped and the square
        // placeholder is shown.
        if (product.getImage() != null && product.getImage().trim().length() > 0) {
            // Picasso resizes the image to 250 by 250 pixels and shows the placeholder until
            // loading ends.
            Picasso.with(activity).load(product.getImage()).resize(250, 250).placeholder(R.drawable.img_placeholder_square).into(holder.imgProduct);
        } else {
            holder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }

        // Tapping anywhere on the card opens the product detail screen with the product serialized
        // as JSON.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                intent.putExtra("product", new Gson().toJson(product));
                activity.startActivity(intent);
            }
        });

        holder.imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite icon only shows a short toast.
                Toast.makeText(activity, "add to wish list", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public int getItemCount() {
        // Returns zero rows until swap delivers a non-empty list.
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
