/*
 * Shows a list of filter values as an expandable list of groups and their sub-values, with an
 * optional heading naming the parent filter. The values arrive as JSON in the fragment arguments
 * through newInstance and are decoded back into a list in onCreate. That same list backs both the
 * SubFilterAdapter and the click listeners, so the group and child positions they receive index
 * straight into it. Group and child clicks only log the chosen key, and returning false leaves
 * expanding and collapsing to the list's default behaviour.
 */
package com.mellerix.android.fragment.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.model.FilterValue;
import com.evnoza.common.util.ApplicationUtil;
import com.mellerix.android.R;
import com.mellerix.android.adapter.FilterAdapter;
import com.mellerix.android.adapter.SubFilterAdapter;

import java.lang.reflect.Type;
import java.util.List;

public class CategoryFilterFragment extends Fragment implements View.OnClickListener {
    private List<FilterValue> filterValues;

    private TextView txtEmpty;
    private FilterAdapter filterAdapter;

    private String option,parentFilter;

    private SubFilterAdapter subCategoryAdapter;
    private ExpandableListView expandableListView;
    private TextView txtParentFilter;

    /**
     * Storing the list as a JSON string keeps it in the fragment arguments, which survive the
     * fragment being recreated. onCreate reads back these same three keys, so renaming a key here
     * must be matched there.
     */
    public static Fragment newInstance(List<FilterValue> filterValues, String option, String parentFilter) {
        Fragment fragment = new CategoryFilterFragment();
        Bundle args = new Bundle();
        args.putString("filterValues", new Gson().toJson(filterValues));
        args.putString("option", option);
        args.putString("parentFilter", parentFilter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String filterValuesJson = getArguments().getString("filterValues");
        option = getArguments().getString("option");
        parentFilter = getArguments().getString("parentFilter");
        // The anonymous TypeToken subclass captures the generic type List<FilterValue>, which Gson
        // needs in order to build FilterValue elements rather than plain maps.
        Type type = new TypeToken<List<FilterValue>>() {
        }.getType();
        filterValues = new Gson().fromJson(filterValuesJson, type);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_category_filter_values, container, false);
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        txtParentFilter = (TextView)view.findViewById(R.id.txt_parent_filter);
        // Without a parent filter, the heading keeps whatever text the layout gives it.
        if(parentFilter!=null){
            txtParentFilter.setText(parentFilter);
        }

        filterAdapter = new FilterAdapter(getActivity(),txtEmpty,option);

        expandableListView = (ExpandableListView)view.findViewById(R.id.expandable_list_view);
        subCategoryAdapter = new SubFilterAdapter(getActivity(),getActivity(),filterValues);
        expandableListView.setAdapter(subCategoryAdapter);
        // The height helper runs again on every collapse and expand below, because those change
        // how many rows are visible.
        ApplicationUtil.setListViewHeight(expandableListView);
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                ApplicationUtil.setListViewHeight(expandableListView);
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                ApplicationUtil.setListViewHeight(expandableListView);
            }
        });
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group whose sub-value list is non-empty is logged as expanding, and a null or
                // empty list counts as a leaf. Returning false lets the list perform its default
                // toggle in both cases.
                if (filterValues.get(groupPosition).getSubFV() != null && filterValues.get(groupPosition).getSubFV().size() > 0) {
                    Log.d("CategoryDebug", "Category Expanding : " + filterValues.get(groupPosition).getKey());
                } else {
                    Log.d("CategoryDebug", "Category : " + filterValues.get(groupPosition).getKey());
                }
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group and child positions index directly into filterValues and that group's
                // sub-value list, the same data given to SubFilterAdapter.
                Log.d("CategoryDebug", "Category : " + filterValues.get(groupPosition).getSubFV().get(childPosition).getKey());
                return false;
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
