/*
 * Pages through an item's gallery in a ViewPager, loading each entry's zoom image into its own
 * inflated page. Pages are created, added, matched by identity and removed through the standard
 * PagerAdapter callbacks, with each page view serving as its own key.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnoza.common.model.Gallery;
import com.evnoza.common.model.ItemDetail;
import com.mellerix.android.R;
import com.squareup.picasso.Picasso;

public class ProductGalleryDetailAdapter extends PagerAdapter {
    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * Shared by getCount and instantiateItem; its gallery list sets both the number of pages and
     * the image on each page.
     */
    private ItemDetail itemDetail;

    public ProductGalleryDetailAdapter(Activity activity, ItemDetail itemDetail) {
        this.itemDetail = itemDetail;
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = layoutInflater.inflate(R.layout.layout_product_gallery_detail_row, container, false);
        final Gallery gallery = itemDetail.getGalleries().get(position);
        ImageView imgProduct = (ImageView) itemView.findViewById(R.id.img_product);
        // Uses the zoom image rather than the standard one; a null value shows only the square
        // placeholder.
        if (gallery.getZoom() != null) {
            Picasso.with(activity).load(gallery.getZoom()).placeholder(R.drawable.img_placeholder_square).into(imgProduct);
        } else {
            imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }
        imgProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        // The page is added to the container here because ViewPager expects instantiateItem to
        // attach the view it returns.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public int getCount() {
        return itemDetail.getGalleries().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view added in instantiateItem once ViewPager discards that page.
        container.removeView((View) object);
    }
}
