/*
 * Shows one tab per entity, each page listing that entity's products. The entity list arrives as
 * JSON through newInstance and is decoded in onCreate. It then backs the inner
 * SectionsPagerAdapter, which builds a ProductFragment for each position and takes tab titles from
 * entity names. Linking the TabLayout to the ViewPager keeps tabs and pages in step.
 */
package com.mellerix.android.fragment.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.model.Entity;
import com.mellerix.android.R;

import java.lang.reflect.Type;
import java.util.List;

public class EntityFragment extends Fragment {

    /**
     * This field is decoded in onCreate and read by the adapter for the page count, the pages and
     * the titles, so it must be set before the view is created.
     */
    private List<Entity> entities;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    public EntityFragment() {
    }

    public static Fragment newInstance(List<Entity> entities) {
        Fragment fragment = new EntityFragment();
        Bundle args = new Bundle();
        args.putString("entities", new Gson().toJson(entities));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String entities = getArguments().getString("entities");
        Type type = new TypeToken<List<Entity>>() {
        }.getType();
        this.entities = new Gson().fromJson(entities, type);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entity, container, false);

        // Create the adapter that will return a fragment for each entity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) view.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // setupWithViewPager builds one tab per adapter page, using getPageTitle for the labels.
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for a position, and
            // the position maps directly to an index in entities.
            return ProductFragment.newInstance(entities.get(position));
        }

        @Override
        public int getCount() {
            // An empty list gives zero pages and no tabs.
            return entities.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return entities.get(position).getName();
        }
    }
}
