/*
 * Pages through one item's gallery images in a ViewPager, with one inflated page per gallery
 * entry, and opens the full gallery screen at the tapped page. instantiateItem builds and adds
 * each page view and returns that view as its key. isViewFromObject matches pages by identity, and
 * destroyItem removes them. The item detail is passed on as JSON under "pil_detail", together with
 * the page position.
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
import com.evnoza.common.model.Gallery;
import com.evnoza.common.model.ItemDetail;
import com.mellerix.android.ProductGalleryActivity;
import com.mellerix.android.R;
import com.squareup.picasso.Picasso;

public class ProductGalleryAdapter extends PagerAdapter {
    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * Source of all pages; getCount and instantiateItem both read its gallery list, so the item
     * and its list must be non-null.
     */
    private ItemDetail itemDetail;

    public ProductGalleryAdapter(Activity activity, ItemDetail itemDetail) {
        this.itemDetail = itemDetail;
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = layoutInflater.inflate(R.layout.layout_product_gallery_row, container, false);
        // position runs from 0 to getCount() - 1, matching the gallery list index.
        final Gallery gallery = itemDetail.getGalleries().get(position);
        ImageView imgProduct = (ImageView) itemView.findViewById(R.id.img_product);
        if (gallery.getImage() != null) {
            // Shows the gallery image with the square placeholder while it loads; a null image
            // shows only the placeholder.
            Picasso.with(activity).load(gallery.getImage()).placeholder(R.drawable.img_placeholder_square).into(imgProduct);
        } else {
            imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }
        imgProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProductGalleryActivity.class);
                intent.putExtra("pil_detail", new Gson().toJson(itemDetail));
                // The tapped page index lets the gallery screen open at the same image; for
                // example, tapping the third page sends 2.
                intent.putExtra("position", position);
                activity.startActivity(intent);
            }
        });
        container.addView(itemView);

        // The page view is its own key object, which is why isViewFromObject compares by identity
        // and destroyItem casts it back to View.
        return itemView;
    }

    @Override
    public int getCount() {
        return itemDetail.getGalleries().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
