/*
 * Shows categories as rows with a name and an icon; tapping a row opens CategoryActivity for that
 * category. The list starts empty and is filled only through swap, which copies the given items
 * into the adapter's own list and redraws; onBindViewHolder then binds each row and its click
 * handler.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.model.Category;
import com.mellerix.android.CategoryActivity;
import com.mellerix.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CustomViewHolder> {
    /**
     * Owned by the adapter and never null, so callers never share it.
     */
    private List<Category> categories = new ArrayList<>();
    private Activity activity;

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the contents with a copy of data, so later changes to the caller's list show only
     * after another swap. data must not be null, because addAll would throw.
     */
    public void swap(List<Category> data) {
        categories.clear();
        categories.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.layout_category_row, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Category category = categories.get(position);
        if (category.getName() != null) {
            holder.txtCategoryName.setText(category.getName());
        } else {
            // An empty string clears a name left over from a recycled row.
            holder.txtCategoryName.setText("");
        }
        if (category.getIcon() != null
                && category.getIcon().trim().length() > 0) {
            Picasso.with(activity).load(category.getIcon())
                    .placeholder(R.drawable.img_placeholder_rect)
                    .into(holder.imgCategory);
        } else {
            // Cancelling any pending Picasso load on the reused ImageView stops an earlier row's
            // image from landing over the placeholder.
            Picasso.with(activity).cancelRequest(holder.imgCategory);
            holder.imgCategory.setImageResource(R.drawable.img_placeholder_rect);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole Category is passed as JSON in the "category" extra.
                activity.startActivity(new Intent(activity, CategoryActivity.class).putExtra("category", new
                        Gson().toJson(category)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return (categories != null) ? categories.size() : 0;
    }

    /**
     * Looks up the row's image, name and clickable container once per inflated row.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgCategory;
        public TextView txtCategoryName;
        public LinearLayout cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgCategory = (ImageView) itemView.findViewById(R.id.img_category);
            txtCategoryName = (TextView) itemView.findViewById(R.id.txt_category_name);
            cardView = (LinearLayout) itemView.findViewById(R.id.card_view);
        }
    }
}
