/*
 * Lists categories as image cards in a RecyclerView whose contents swap replaces as a whole. Each
 * card shows the category name and, when the category has images, its first image through Picasso,
 * or a square placeholder otherwise. Tapping a card serialises the whole category with Gson and
 * starts ProductListActivity with it.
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

import com.google.gson.Gson;
import com.evnoza.common.model.Category;
import com.mellerix.android.ProductListActivity;
import com.mellerix.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EntityAdapter extends RecyclerView.Adapter<EntityAdapter.CustomViewHolder> {

    private List<Category> categories = new ArrayList<>();
    private Activity activity;

    public EntityAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The argument must be non-null; its elements are copied into the adapter's own list, so the
     * caller's list is not kept.
     */
    public void swap(List<Category> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_entity_row, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;

    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        final Category category = categories.get(position);
        if (category.getName() != null) holder.txtEntityName.setText(category.getName());

        if (category.getImages() != null && category.getImages().size() > 0) {
            // Only the first image is used, loaded square at 500x500.
            Picasso.with(activity).load(category.getImages().get(0).getImage())
                    .resize(500, 500)
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(holder.imgEntity);
        } else {
            // Setting the placeholder straight away keeps a recycled row from showing the previous
            // category's image when this category has none.
            holder.imgEntity.setImageResource(R.drawable.img_placeholder_square);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category captured at bind time is used, so the tap acts on what the row
                // currently shows.
                startProductList(category);
            }
        });

    }

    /**
     * ProductListActivity receives the whole category as JSON under the "category" key, unlike the
     * "filterApply" key used for promotions.
     */
    private void startProductList(Category category) {
        Intent intent = new Intent(activity, ProductListActivity.class);
        intent.putExtra("category",new Gson().toJson(category));
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    /**
     * Caches the card's three views once per inflated row.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgEntity;
        public TextView txtEntityName;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgEntity = (ImageView) itemView.findViewById(R.id.img_entity);
            txtEntityName = (TextView) itemView.findViewById(R.id.txt_entity_name);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

}
