/*
 * Shows one filter's selectable values and picks one of two lists based on the option string
 * passed to newInstance. The option "categories" uses an expandable list backed by a
 * CategoryFilterAdapter whose first group opens at once. Any other option, including null, uses a
 * vertical RecyclerView backed by a FilterAdapter, and only the chosen list is made visible.
 * Values travel as JSON in the arguments, are decoded in onCreate, and are handed to the adapter
 * with swap, with an empty list in place of null or empty input.
 */
package com.mellerix.android.fragment.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.model.FilterValue;
import com.mellerix.android.R;
import com.mellerix.android.adapter.CategoryFilterAdapter;
import com.mellerix.android.adapter.FilterAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment implements View.OnClickListener {

    private List<FilterValue> filterValues;

    private TextView txtEmpty;
    private RecyclerView recyclerView;
    private FilterAdapter filterAdapter;

    private String option;

    private ExpandableListView expandableListView;

    /**
     * The list is stored as one JSON string under "filterValues" alongside the raw option, and
     * onCreate reads the same keys back. A null list serializes to the JSON text null, which
     * decodes back to null.
     */
    public static Fragment newInstance(List<FilterValue> filterValues, String option) {
        Fragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putString("filterValues", new Gson().toJson(filterValues));
        args.putString("option", option);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String filterValuesJson = getArguments().getString("filterValues");
        option = getArguments().getString("option");
        Type type = new TypeToken<List<FilterValue>>() {
        }.getType();
        filterValues = new Gson().fromJson(filterValuesJson, type);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);

        // Testing for null first means a missing option falls through to the RecyclerView branch
        // instead of throwing.
        if (option != null && option.equals("categories")) {
            expandableListView = (ExpandableListView) view.findViewById(R.id.mainList);
            expandableListView.setVisibility(View.VISIBLE);
            // Clearing the built-in indicator leaves the row's own ImageView, which the click
            // listener below updates, as the only expand marker.
            expandableListView.setGroupIndicator(null);
            final CategoryFilterAdapter adapter=new CategoryFilterAdapter(getActivity(), txtEmpty, option);
            expandableListView.setAdapter(adapter);
            if (filterValues != null && filterValues.size() > 0) {
                adapter.swap(filterValues);
                // Group 0 exists only when the list is non-empty, which is why expandGroup sits
                // inside this branch; three values, for example, open with the first group
                // expanded.
                expandableListView.expandGroup(0);
            } else {
                // swap always receives a non-null list, so with null or zero values the adapter
                // gets an empty list rather than null.
                adapter.swap(new ArrayList<FilterValue>());
            }

            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Only group rows whose root view is a LinearLayout have their indicator image
                    // swapped; other rows keep their icon.
                    if(v instanceof LinearLayout) {
                        ImageView imageView = (ImageView) v.findViewById(R.id.img_group_indicator);
                        // The listener runs before the default toggle, so a group that is not yet
                        // expanded is about to open and gets the "less" icon.
                        if (!expandableListView.isGroupExpanded(groupPosition)) {
                            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_expand_less));
                        } else {
                            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.img_group_indicator));
                        }
                    }
                    // Returning false keeps the default expand and collapse, which the icon choice
                    // above assumes will follow.
                    return false;
                }
            });

        } else {
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            filterAdapter = new FilterAdapter(getActivity(), txtEmpty, option);
            recyclerView.setAdapter(filterAdapter);
            // The same rule as the categories branch applies here: null or empty input becomes an
            // empty list before swap.
            if (filterValues != null && filterValues.size() > 0) {
                filterAdapter.swap(filterValues);
            } else {
                filterAdapter.swap(new ArrayList<FilterValue>());
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
