package com.mellerix.android;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.mellerix.android.fragment.cart.CartFragment;
import com.mellerix.android.fragment.cart.WishListFragment;

/**
 * The cart and the wish list as two tabs. The extra "option" picks the first page shown:
 * "wishlist" opens the wish list, anything else the cart. Moving a line between the two
 * refreshes the other page through updateCart / updateWishList.
 */
public class CartActivity extends AppCompatActivity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private CartFragment cartFragment;
    private WishListFragment wishListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        String option = getIntent().getStringExtra("option");
        if ("wishlist".equals(option)) {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by CartAdapter after a cart line was changed or moved to the wish list.
     */
    public void updateWishList() {
        if (wishListFragment != null && wishListFragment.getView() != null) {
            wishListFragment.updateWishListView();
        }
    }

    /**
     * Called by WishListAdapter after a wish-list line was changed or moved to the cart.
     */
    public void updateCart() {
        if (cartFragment != null && cartFragment.getView() != null) {
            cartFragment.updateCartView();
        }
    }

    /**
     * using as fragment adapter
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return CartFragment.newInstance();
            } else if (position == 1) {
                return WishListFragment.newInstance();
            }
            return null;
        }

        /**
         * The pager hands back a restored fragment without calling getItem, so the page
         * references are kept here rather than in getItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                cartFragment = (CartFragment) fragment;
            } else if (position == 1) {
                wishListFragment = (WishListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.tab_cart);
            } else if (position == 1) {
                return getString(R.string.tab_wish_list);
            }
            return "";
        }
    }
}
