/*
 * Shows a category's children as an expandable list, with each group's own children beneath it,
 * and opens the product list when a leaf is tapped. The category arrives as JSON and is decoded in
 * onCreate. Group positions index into category.getCategories(), and child positions index into
 * that group's own categories. A group with children only toggles open, while a group without
 * children, or any child row, launches ProductListActivity through startProductList. The title,
 * the back arrow and the back-arrow removal follow the same rules as CategoryListFragment.
 */
package com.mellerix.android.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.FilterApply;
import com.mellerix.android.ProductListActivity;
import com.mellerix.android.R;
import com.mellerix.android.adapter.SubCategoryAdapter;

public class SubCategoryListFragment extends Fragment implements View.OnClickListener {
    private ImageView imgBack;
    private SubCategoryAdapter subCategoryAdapter;
    private Category category;
    private ExpandableListView expandableListView;
    private TextView txtCategoryName;

    public static Fragment newInstance(Category category) {
        Fragment fragment = new SubCategoryListFragment();
        Bundle args = new Bundle();
        args.putString("category", new Gson().toJson(category));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String category = getArguments().getString("category");
        this.category = new Gson().fromJson(category, Category.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_category_list, container, false);

        expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);

        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);

        txtCategoryName = (TextView) view.findViewById(R.id.txt_category_name);
        // A null or blank name hides both the title and the back arrow, as in
        // CategoryListFragment.
        if (category.getName() != null && category.getName().trim().length() > 0) {
            txtCategoryName.setVisibility(View.VISIBLE);
            imgBack.setVisibility(View.VISIBLE);
            txtCategoryName.setText(category.getName());
        } else {
            txtCategoryName.setVisibility(View.GONE);
            imgBack.setVisibility(View.GONE);
        }

        // The adapter and both click listeners read the same category.getCategories() list, so
        // positions from the listeners line up with the adapter's rows.
        subCategoryAdapter = new SubCategoryAdapter(getActivity(), category.getCategories());
        expandableListView.setAdapter(subCategoryAdapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A null or empty child list counts as a leaf. A group with two children, for
                // example, only logs and expands, while a group with none starts the product list.
                // Returning false keeps the default toggle either way.
                if (category.getCategories().get(groupPosition).getCategories() != null && category.getCategories().get(groupPosition).getCategories().size() > 0) {
                    Log.d("CategoryDebug", "Category Expanding : " + category.getCategories().get(groupPosition).getName());
                } else {
                    Log.d("CategoryDebug", "Category : " + category.getCategories().get(groupPosition).getName());
                    startProductList(category.getCategories().get(groupPosition));
                }
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Log.d("CategoryDebug", "Category : " + category.getCategories().get(groupPosition).getCategories().get(childPosition).getName());
                // A child row is always treated as a leaf, and its own children are never checked.
                startProductList(category.getCategories().get(groupPosition).getCategories().get(childPosition));
                return false;
            }
        });
        return view;
    }

    /**
     * The category goes as JSON under "category"; ProductListActivity loads from "filterApply"
     * (only the category id) and takes "titile" as its title.
     */
    private void startProductList(Category category) {
        Intent intent = new Intent(getActivity(), ProductListActivity.class);
        intent.putExtra("category", new Gson().toJson(category));
        FilterApply filterApply = new FilterApply();
        filterApply.setCategory(category.getId());
        intent.putExtra("filterApply", new Gson().toJson(filterApply));
        intent.putExtra("titile", category.getName());
        // The activity is started from the fragment itself, unlike ProductFragment, which goes
        // through getActivity().
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // The name of the top back-stack entry is the tag of the fragment to remove, and
                // the stack is then popped; with two entries, for example, entry 1 is read.
                int lastIndex = getFragmentManager().getBackStackEntryCount() - 1;
                String tag = getFragmentManager().getBackStackEntryAt(lastIndex).getName();
                Fragment categoryListFragment = getFragmentManager().findFragmentByTag(tag);
                getFragmentManager().beginTransaction().remove(categoryListFragment).commit();
                getFragmentManager().popBackStack();
                break;
        }
    }
}
