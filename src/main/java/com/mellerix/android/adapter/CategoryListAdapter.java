/*
 * Each row is bound from a local copy of the category list, which swap replaces as a whole before
 * telling the RecyclerView to redraw. Binding sets the name, the has-more arrow and the icon, and
 * attaches a click listener that reads the fragment manager field. That field is set only by the
 * two-argument constructor, so which constructor was used decides whether tapping can drill down
 * in the drawer. A tap that does not drill down serialises the category to JSON with Gson and
 * starts CategoryActivity. Icons load through Picasso, with a placeholder drawable used both while
 * loading and when there is no icon URL.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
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
import com.mellerix.android.fragment.home.SubCategoryListFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists categories. Tapping a row opens CategoryActivity for that category, except in the
 * category drawer, where a row with children opens its sub-categories in the drawer. A row shows
 * the has-more image when the category has children.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CustomViewHolder> {

    /**
     * Created once and never reassigned, so swap copies into it rather than keeping the caller's
     * list, and the null check in getItemCount never sees null.
     */
    private List<Category> categories = new ArrayList<>();
    private Activity activity;
    /**
     * Stays null with the one-argument constructor, and then every tap goes to CategoryActivity,
     * even for a category with children.
     */
    private FragmentManager fragmentManager;

    public CategoryListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * In the category drawer a row with children opens its sub-categories there, through this
     * fragment manager.
     */
    public CategoryListAdapter(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    /**
     * The caller's list must not be null, since addAll would throw on it. Its elements are copied,
     * so later changes to the caller's list only show after another swap.
     */
    public void swap(List<Category> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing the
        // parent still gives the row's layout parameters the parent's type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_list_row, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;

    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        final Category category = categories.get(position);
        // A null name clears whatever text the recycled row showed before.
        if (category.getName() != null) holder.txtCategoryName.setText(category.getName());
        else holder.txtCategoryName.setText("");

        // Uses the same children test as the click listener, so a row shows the arrow exactly when
        // a drawer tap would drill down.
        if (category.getCategories() != null && category.getCategories().size() > 0) {
            holder.imgHasMore.setVisibility(View.VISIBLE);
        } else {
            holder.imgHasMore.setVisibility(View.GONE);
        }

        // A URL made only of whitespace counts as missing and falls to the placeholder branch.
        if (category.getIcon() != null && category.getIcon().trim().length() > 0) {
            Picasso.with(activity)
                    .load(category.getIcon())
                    .placeholder(ContextCompat.getDrawable(activity, R.drawable.ic_image))
                    .into(holder.imgCategoryIcon);
        } else {
            // A recycled row may still have a load pending for its previous category; cancelling
            // it stops that image from later replacing the placeholder.
            Picasso.with(activity).cancelRequest(holder.imgCategoryIcon);
            holder.imgCategoryIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_image));
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentManager != null && category.getCategories() != null && category.getCategories().size() > 0) {
                    // Tag and back-stack name are the category name, as the drawer's back buttons
                    // expect.
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.frame_navigation_drawer, SubCategoryListFragment.newInstance(category), category.getName())
                            .addToBackStack(category.getName())
                            .commit();
                    // Without this return the tap would also start CategoryActivity on top of the
                    // drawer transaction.
                    return;
                }
                Intent intent = new Intent(activity, CategoryActivity.class);
                // The receiver gets the whole category, including its children, as a JSON string
                // under the "category" key and must parse it with the same model class.
                intent.putExtra("category", new Gson().toJson(category));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    /**
     * Looks up the four views once per inflated row so that rebinding does not search the view
     * tree again.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView txtCategoryName;
        public ImageView imgHasMore;
        public ImageView imgCategoryIcon;
        public LinearLayout cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtCategoryName = (TextView) itemView.findViewById(R.id.txt_category_name);
            imgHasMore = (ImageView) itemView.findViewById(R.id.img_has_more);
            imgCategoryIcon = (ImageView) itemView.findViewById(R.id.img_category_icon);
            cardView = (LinearLayout) itemView.findViewById(R.id.card_view);
        }
    }

}
