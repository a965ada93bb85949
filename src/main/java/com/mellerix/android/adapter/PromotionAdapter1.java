/*
 * Binds promotion banners to a RecyclerView and turns a tap on a banner into a screen launch. Each
 * banner image is loaded with Picasso or replaced by a placeholder. On tap, a link that carries
 * query parameters is converted by ActivityHelper into a FilterApply for the product list.
 * Otherwise the promotion's apiCall field chooses between a product list filtered by category,
 * search key or brand, and a product detail screen. Every launch passes its data to the next
 * activity as JSON built with Gson.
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
import com.evnoza.common.model.Category;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.Promotion;
import com.mellerix.android.ProductDetailActivity;
import com.mellerix.android.ProductListActivity;
import com.mellerix.android.R;
import com.mellerix.android.helper.ActivityHelper;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromotionAdapter1 extends RecyclerView.Adapter<PromotionAdapter1.CustomViewHolder>{

    /**
     * Owned by the adapter and refilled in place by swap, so the reference never changes after
     * construction.
     */
    private List<Promotion> promotions            = new ArrayList<>();
    private Activity        activity;

    /**
     * Serves both as the Picasso context and as the activity that starts every screen launched
     * from a tap.
     */
    public PromotionAdapter1(Activity activity){
        this.activity  = activity;
    }

    /**
     * Copies the given items in place of the old ones, so later changes to the caller's list do
     * not reach the adapter. A null argument throws from addAll.
     */
    public void swap(List<Promotion> promotions){
        this.promotions.clear();
        this.promotions.addAll(promotions);
        notifyDataSetChanged();
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_promotion_row1, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder,  int position){

        // Final so the click listener below acts on the promotion bound at this position.
        final Promotion promotion = promotions.get(position);

        // A blank or missing image URL shows the placeholder directly. Setting it here, after
        // cancelling a load still pending for a recycled holder, also clears an image left behind.
        if(promotion.getImage() != null && promotion.getImage().trim().length() > 0){
            // The rectangular placeholder shows while the download runs. Picasso drops any earlier
            // request still pending on the same ImageView.
            Picasso.with(activity).load(promotion.getImage()).placeholder(R.drawable.img_placeholder_rect).into(holder.imgPromotion);
        }else{
            Picasso.with(activity).cancelRequest(holder.imgPromotion);
            holder.imgPromotion.setImageResource(R.drawable.img_placeholder_rect);
        }

        // A new listener is set on every bind, so a recycled card never keeps the previous row's
        // action.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(promotion == null){
                    return;
                }
                // The link counts only when it has non-blank text. A link made only of spaces
                // falls through to the apiCall routing.
                if(promotion.getLink() != null && promotion.getLink().trim().length() > 0){

                    HashMap<String, String> queryString =  ActivityHelper.getQueryString(promotion.getLink());

                    // A link whose query yields at least one parameter becomes a FilterApply. A
                    // link with no parameters, or one for which the helper returns null, is routed
                    // like a promotion without a link.
                    if(queryString != null && queryString.size() > 0) {

                        FilterApply filterApply = ActivityHelper.getFilterApply(queryString);

                        Intent intent   = new Intent(activity, ProductListActivity.class);
                        // The Gson-serialized filter under "filterApply" and the title under
                        // "titile" are the same extras that every ProductListActivity launch in
                        // these adapters sets.
                        intent.putExtra("filterApply", new Gson().toJson(filterApply));
                        intent.putExtra("titile", promotion.getDesc());
                        activity.startActivity(intent);
                    }else{
                        startProductList(promotion);
                    }
                }else{
                    startProductList(promotion);
                }
            }
        });
    }


    /**
     * Acts only when apiCall equals "GetProductList" exactly, case included. It then checks
     * category id, search key and brand id in that order and launches for the first one that is
     * non-empty. If all three are null or empty, nothing starts. The detail check below is
     * separate, but one apiCall string cannot equal both names, so at most one activity starts.
     */
    private void startProductList(Promotion promotion){
        if(promotion.getApiCall() != null && promotion.getApiCall().equals("GetProductList")){
            if(promotion.getCatId() != null && promotion.getCatId().length() > 0) {
                Category category   = new Category();
                category.setId(promotion.getCatId());

                Intent intent = new Intent(activity, ProductListActivity.class);
                FilterApply productListRequest = new FilterApply();

                ArrayList<String> filterList = new ArrayList<>();
                filterList.add(category.getId());

                productListRequest.setCategory(category.getId());
                intent.putExtra("filterApply", new Gson().toJson(productListRequest));
                intent.putExtra("titile", category.getName());

                activity.startActivity(intent);

            }else if(promotion.getSearchkey() != null && promotion.getSearchkey().length() > 0) {
                Intent intent = new Intent(activity, ProductListActivity.class);
                FilterApply productListRequest = new FilterApply();

                ArrayList<String> filterList = new ArrayList<>();
                filterList.add(promotion.getSearchkey());
                try {
                    // The search key arrives URL-encoded. Decoding turns "red%20shoes" or
                    // "red+shoes" into "red shoes" before it is used as both the filter and the
                    // title. A percent sign not followed by two hex digits, as in "50% off", is
                    // kept as it is. UTF-8 is always supported, so the catch is not reached in
                    // practice.
                    String searchKey = URLDecoder.decode(promotion.getSearchkey().replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
                    productListRequest.setSearchKey(searchKey);
                    intent.putExtra("filterApply", new Gson().toJson(productListRequest));
                    intent.putExtra("titile", searchKey);

                    activity.startActivity(intent);
                }catch (UnsupportedEncodingException e1){
                    e1.printStackTrace();
                }
            }else if(promotion.getBrandid() != null && promotion.getBrandid().length() > 0) {

                Brand brand = new Brand();
                brand.setId(promotion.getBrandid());

                Intent intent = new Intent(activity, ProductListActivity.class);
                FilterApply productListRequest = new FilterApply();

                ArrayList<String> filterList = new ArrayList<>();
                filterList.add(brand.getId());

                productListRequest.setBrand(brand.getId());
                intent.putExtra("filterApply", new Gson().toJson(productListRequest));
                intent.putExtra("titile", brand.getName());

                activity.startActivity(intent);
            }
        }

        if(promotion != null && promotion.getApiCall() != null && promotion.getApiCall().equals("GetProductDetails")){

            startProductDetail(promotion);
        }

    }


    /**
     * Opens the detail screen only for a promotion with a non-null id. The Product sent takes
     * pbinum as its id and pilnum as its pil id, with an empty name rather than null. It is passed
     * as JSON under the "product" key, the same key RecentlyViewAdapter uses.
     */
    private void startProductDetail(Promotion promotion){

        if(promotion == null || promotion.getId() == null){
            return;
        }

        Product product = new Product();

        product.setId(promotion.getPbinum());
        product.setPilId(promotion.getPilnum());
        product.setName("");

        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("product", new Gson().toJson(product));
        activity.startActivity(intent);

    }

    @Override
    public int getItemCount() {
        return promotions != null ? promotions.size() : 0;
    }

    /**
     * Static, since it only caches the two views looked up once per inflated row and needs no
     * adapter state.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder  {

        public ImageView imgPromotion;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgPromotion          = (ImageView) itemView.findViewById(R.id.img_promotion);
            cardView              = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
