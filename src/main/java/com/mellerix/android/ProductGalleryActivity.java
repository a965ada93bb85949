/*
 * Full-screen pager over one item's image gallery. It reads the item as JSON from the "pil_detail"
 * extra and the starting page from "position", which defaults to 0. It then binds
 * ProductGalleryDetailAdapter and CircleIndicator to the ViewPager and wires the close, left and
 * right buttons. When the detail is absent or parses to null, nothing is bound and no click
 * listener is set.
 */
package com.mellerix.android;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.Gson;
import com.evnoza.common.model.ItemDetail;
import com.evnoza.common.view.CircleIndicator;
import com.mellerix.android.adapter.ProductGalleryDetailAdapter;

public class ProductGalleryActivity extends AppCompatActivity implements View.OnClickListener {

    private ItemDetail itemDetail;
    private int position;

    private ViewPager viewPagerProductGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_gallery);
        position=getIntent().getIntExtra("position",0);

        String detail=getIntent().getStringExtra("pil_detail");
        itemDetail=new Gson().fromJson(detail,ItemDetail.class);
        if(itemDetail !=null)
        {
            CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.indicator_promotion);
            viewPagerProductGallery=(ViewPager)findViewById(R.id.viewpager_product_gallery);
            ProductGalleryDetailAdapter productGalleryDetailAdapter=new ProductGalleryDetailAdapter(this,itemDetail);
            viewPagerProductGallery.setAdapter(productGalleryDetailAdapter);

            circleIndicator.setViewPager(viewPagerProductGallery);
            // Called after the adapter is set, so the requested page exists when the pager moves
            // to it.
            viewPagerProductGallery.setCurrentItem(position);

            findViewById(R.id.img_close).setOnClickListener(this);
            findViewById(R.id.img_left).setOnClickListener(this);
            findViewById(R.id.img_right).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        int viewId=v.getId();
        // Read once before the switch; the left and right arrows each step one page from this
        // index.
        int currentPage= viewPagerProductGallery.getCurrentItem();
        switch (viewId)
        {
            case R.id.img_close:
                finish();
                break;
            case R.id.img_left:
                // Left stops at the first page.
                if(currentPage>0)
                    viewPagerProductGallery.setCurrentItem(currentPage-1);
                break;
            case R.id.img_right:
                if(currentPage<itemDetail.getGalleries().size())
                    viewPagerProductGallery.setCurrentItem(currentPage+1);
                break;
        }
    }
}
