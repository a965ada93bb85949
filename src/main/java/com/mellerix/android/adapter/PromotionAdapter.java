/*
 * Shows promotion banners in a ViewPager and, when a banner is tapped, opens either a filtered
 * product list or a single product's detail screen. Each page loads its banner image with Picasso.
 * A tap goes to startProductList, which checks the promotion's apiCall value. "GetProductList"
 * builds a FilterApply for one category, search key or brand and sends it as JSON.
 * "GetProductDetails" hands off to startProductDetail, which builds a minimal Product for
 * ProductDetailActivity.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.evnoza.common.model.Brand;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.Promotion;
import com.mellerix.android.ProductDetailActivity;
import com.mellerix.android.ProductListActivity;
import com.mellerix.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PromotionAdapter extends PagerAdapter {
    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * Kept as passed rather than copied, so pages and getCount follow the caller's list; it must
     * not be null.
     */
    private List<Promotion> promotions;

    public PromotionAdapter(Activity activity, List<Promotion> promotions) {
        this.promotions = promotions;
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = layoutInflater.inflate(R.layout.layout_promotion_row, container, false);
        final Promotion promotion = promotions.get(position);
        ImageView imgPromotion = (ImageView) itemView.findViewById(R.id.img_promotion);
        if (promotion.getImage() != null) {
            // The banner is scaled to 500 by 250 and center-cropped to fill that box, with the
            // rectangular placeholder shown while loading.
            Picasso.with(activity).load(promotion.getImage()).resize(500, 250).centerCrop().placeholder(R.drawable.img_placeholder_rect).into(imgPromotion);
        } else {
            imgPromotion.setImageResource(R.drawable.img_placeholder_rect);
        }
        imgPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProductList(promotion);
            }
        });
        container.addView(itemView);

        return itemView;
    }

    private void startProductList(Promotion promotion) {
        // equals makes the match exact and case-sensitive; any other apiCall value starts nothing
        // in this branch.
        if (promotion != null && promotion.getApiCall() != null && promotion.getApiCall().equals("GetProductList")) {
            // Category is checked first, then search key, then brand, and the first non-empty one
            // wins; a promotion with both a category id and a search key filters by category only.
            if (promotion.getCatId() != null && promotion.getCatId().length() > 0) {
                Category category = new Category();
                category.setId(promotion.getCatId());
                Intent intent = new Intent(activity, ProductListActivity.class);
                FilterApply filterApply = new FilterApply();
                List<String> categoryList = new ArrayList<>();
                categoryList.add(category.getId());
                // The filter carries the category id; the title extra under "titile" is taken from
                // the Category built just above.
                filterApply.setCategory(category.getId());
                intent.putExtra("filterApply", new Gson().toJson(filterApply));
                intent.putExtra("titile", category.getName());
                activity.startActivity(intent);
            } else if (promotion.getSearchkey() != null && promotion.getSearchkey().length() > 0) {
                Intent intent = new Intent(activity, ProductListActivity.class);
                FilterApply filterApply = new FilterApply();
                List<String> searchKeyList = new ArrayList<>();
                searchKeyList.add(promotion.getSearchkey());
                filterApply.setSearchKey(promotion.getSearchkey());
                intent.putExtra("filterApply", new Gson().toJson(filterApply));
                // The search key also serves as the screen title.
                intent.putExtra("titile", promotion.getSearchkey());
                activity.startActivity(intent);
            } else if (promotion.getBrandid() != null && promotion.getBrandid().length() > 0) {
                Brand brand = new Brand();
                brand.setId(promotion.getBrandid());
                Intent intent = new Intent(activity, ProductListActivity.class);
                FilterApply filterApply = new FilterApply();
                List<String> brandList = new ArrayList<>();
                brandList.add(brand.getId());
                filterApply.setBrand(brand.getId());
                intent.putExtra("filterApply", new Gson().toJson(filterApply));
                intent.putExtra("titile", brand.getName());
                activity.startActivity(intent);
            }
        }

        // This is a separate if, but apiCall can equal only one of the two strings, so at most one
        // screen starts per tap.
        if (promotion != null && promotion.getApiCall() != null && promotion.getApiCall().equals("GetProductDetails")) {
            startProductDetail(promotion);
        }

    }

    private void startProductDetail(Promotion promotion) {

        // Requires a promotion id; the Product itself takes its id from getPbinum and its pil id
        // from getPilnum.
        if (promotion != null && promotion.getId() != null) {
            Product product = new Product();
            product.setId(promotion.getPbinum());
            product.setPilId(promotion.getPilnum());
            // Gson leaves null fields out by default, so setting "" puts an empty name field into
            // the JSON.
            product.setName("");
            Intent intent = new Intent(activity, ProductDetailActivity.class);
            intent.putExtra("product", new Gson().toJson(product));
            activity.startActivity(intent);
        }

    }

    @Override
    public int getCount() {
        // One page per promotion.
        return promotions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added.
        container.removeView((View) object);
    }
}
