/*
 * Shows brands as logo cards in a RecyclerView; tapping a card opens ProductListActivity filtered
 * to that brand. swap replaces the row data, binding loads each logo with Picasso, and the brand
 * filter is sent to the next screen as a Gson JSON string.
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

import com.google.gson.Gson;
import com.evnoza.common.model.Brand;
import com.evnoza.common.model.FilterApply;
import com.mellerix.android.ProductListActivity;
import com.mellerix.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.CustomViewHolder> {

    /**
     * Owned list, cleared and refilled by swap; swap expects a non-null list, and an empty one
     * just leaves no rows.
     */
    private List<Brand> brands = new ArrayList<Brand>();
    private Activity activity;

    public BrandAdapter(Activity activity) {
        this.activity = activity;
    }

    public void swap(List<Brand> brands) {
        this.brands.clear();
        this.brands.addAll(brands);
        notifyDataSetChanged();

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_brand_row, parent, false);
        CustomViewHolder holder = new CustomViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        final Brand brand = brands.get(position);

        // A missing or blank logo URL cancels a load still pending for a recycled holder and shows
        // the placeholder directly. Otherwise the placeholder shows until Picasso loads the image.
        // Both branches overwrite a recycled holder's earlier logo.
        if(brand.getLogo() != null && brand.getLogo().trim().length() > 0) {
            Picasso.with(activity).load(brand.getLogo()).placeholder(R.drawable.img_placeholder_square).into(holder.imgBrand);
        } else {
            Picasso.with(activity).cancelRequest(holder.imgBrand);
            holder.imgBrand.setImageResource(R.drawable.img_placeholder_square);
        }

        // Replaced on every bind so a recycled card opens the brand it now shows.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProductList(brand);
            }
        });


    }

    /**
     * Builds a FilterApply with only the brand id set and passes it as JSON under the
     * "filterApply" extra, which the receiving activity has to parse back into FilterApply.
     */
    private void startProductList(Brand brand) {
        Intent intent = new Intent(activity, ProductListActivity.class);
        FilterApply filterApply = new FilterApply();

        List<String> brands = new ArrayList<String>();
        brands.add(brand.getId());

        filterApply.setBrand(brand.getId());
        String filterJson = new Gson().toJson(filterApply);
        intent.putExtra("filterApply", filterJson);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return brands != null ? brands.size() : 0;
    }

    /**
     * Caches the logo and card views once per inflated row.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgBrand;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            this.imgBrand = (ImageView) itemView.findViewById(R.id.img_brand);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

}
