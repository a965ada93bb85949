/*
 * Shows promotion banners in a RecyclerView from a list that swap replaces, loading each image
 * through Picasso at a fixed 700x350 size. Tapping a banner builds a FilterApply that holds only
 * the promotion's category id, serialises it with Gson and starts ProductListActivity. Promotions
 * without a category id do nothing when tapped.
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
import com.evnoza.common.model.Category;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.Promotion;
import com.mellerix.android.ProductListActivity;
import com.mellerix.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryPromotionAdapter extends RecyclerView.Adapter<CategoryPromotionAdapter.CustomViewHolder> {

    private List<Promotion> promotions = new ArrayList<>();
    private Activity activity;

    public CategoryPromotionAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null or empty argument just clears the list, so the adapter shows no rows instead of
     * throwing.
     */
    public void swap(List<Promotion> promotions) {
        this.promotions.clear();
        if (promotions != null && promotions.size() > 0)
            this.promotions.addAll(promotions);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_promotion_row, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;

    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        final Promotion promotion = promotions.get(position);

        // A blank or whitespace-only URL hides the image, and because the row stays in the list it
        // takes up no room.
        if (promotion.getImage() != null && promotion.getImage().trim().length() > 0) {
            holder.imgPromotion.setVisibility(View.VISIBLE);
            // Resizing to a fixed 700x350 (a 2:1 ratio) keeps the decoded bitmap small, whatever
            // size the source image is.
            Picasso.with(activity).load(promotion.getImage())
                    .resize(700, 350)
                    .placeholder(R.drawable.img_placeholder_rect)
                    .into(holder.imgPromotion);
        } else {
            holder.imgPromotion.setVisibility(View.GONE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promotion is captured when the row is bound, so a tap always acts on the
                // item that row last showed.
                startProductList(promotion);
            }
        });
    }

    private void startProductList(Promotion promotion) {

        // Only the category id is needed, so a tap on a promotion with no catId is silently
        // ignored.
        if (promotion != null && promotion.getCatId() != null) {

            // Builds a Category holding only the id so it can be handed on as the filter value
            // below.
            Category category = new Category();
            category.setId(promotion.getCatId());

            Intent intent = new Intent(activity, ProductListActivity.class);
            // ProductListActivity receives the filter as JSON under the "filterApply" key, with
            // only the category set, so it lists that category's products.
            FilterApply filterApply = new FilterApply();
            filterApply.setCategory(category.getId());
            intent.putExtra("filterApply", new Gson().toJson(filterApply));
            // The key is spelled "titile"; the receiving side has to read the same spelling.
            intent.putExtra("titile", category.getName());
            activity.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return promotions != null ? promotions.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgPromotion;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgPromotion = (ImageView) itemView.findViewById(R.id.img_promotion);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

}
