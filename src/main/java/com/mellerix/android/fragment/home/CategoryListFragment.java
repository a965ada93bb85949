/*
 * Shows one level of a category tree as a vertical list, with a back arrow and a title when the
 * category has a name. The category travels as JSON in the arguments and is decoded in onCreate.
 * Its child categories go to CategoryListAdapter, which also receives the fragment manager. The
 * back arrow removes the fragment tagged with the top back-stack entry's name and then pops the
 * stack, so it relies on each level having been added with its name as both tag and back-stack
 * name, as NavigationDrawerFragment does.
 */
package com.mellerix.android.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.model.Category;
import com.mellerix.android.R;
import com.mellerix.android.adapter.CategoryListAdapter;

public class CategoryListFragment extends Fragment implements View.OnClickListener {
    private ImageView imgBack;
    private RecyclerView recyclerView;
    private CategoryListAdapter categoryListAdapter;
    private Category category;
    private TextView txtCategoryName;

    public static Fragment newInstance(Category category) {
        Fragment fragment = new CategoryListFragment();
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
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);

        txtCategoryName = (TextView)view.findViewById(R.id.txt_category_name);
        // A null or blank name hides both the title and the back arrow. The root category built by
        // the drawer only has its child list set.
        if(category.getName()!=null && category.getName().trim().length()>0){
            txtCategoryName.setVisibility(View.VISIBLE);
            imgBack.setVisibility(View.VISIBLE);
            txtCategoryName.setText(category.getName());
        }else{
            txtCategoryName.setVisibility(View.GONE);
            imgBack.setVisibility(View.GONE);
        }

        categoryListAdapter = new CategoryListAdapter(getActivity(), getFragmentManager());
        recyclerView.setAdapter(categoryListAdapter);
        // The adapter receives the child list exactly as decoded from the arguments.
        categoryListAdapter.swap(category.getCategories());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // The name of the top back-stack entry is used as the tag of the fragment to
                // remove; with three entries, for example, lastIndex is 2.
                int lastIndex = getFragmentManager().getBackStackEntryCount() - 1;
                String tag = getFragmentManager().getBackStackEntryAt(lastIndex).getName();
                Fragment categoryListFragment = getFragmentManager().findFragmentByTag(tag);
                // The fragment is removed explicitly and then the top back-stack transaction is
                // reversed, and both steps are committed asynchronously.
                getFragmentManager().beginTransaction().remove(categoryListFragment).commit();
                getFragmentManager().popBackStack();
                break;
        }
    }
}
