/*
 * Shows one entity's products in a horizontal list, with a "view all" link that opens the full
 * product list for that entity. The entity arrives as JSON through newInstance and is decoded in
 * onCreate. Its products go to ProductAdapter1, and its id goes into the FilterApply passed to
 * ProductListActivity.
 */
package com.mellerix.android.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.model.Entity;
import com.evnoza.common.model.FilterApply;
import com.mellerix.android.ProductListActivity;
import com.mellerix.android.R;
import com.mellerix.android.adapter.ProductAdapter1;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends Fragment {
    private Entity entity;
    private RecyclerView recyclerView;
    private ProductAdapter1 productAdapter1;
    private TextView txtViewAll;

    public static Fragment newInstance(Entity entity) {
        Fragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putString("entity", new Gson().toJson(entity));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String entity = getArguments().getString("entity");
        // The decoded entity is kept for both the product list and the "view all" launch, which
        // reads its id.
        this.entity = new Gson().fromJson(entity, Entity.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // A horizontal layout that is not reversed scrolls the products left to right in list
        // order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        txtViewAll = (TextView) view.findViewById(R.id.txt_view_all);
        txtViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProductList();
            }
        });

        productAdapter1 = new ProductAdapter1(getActivity());
        recyclerView.setAdapter(productAdapter1);
        // swap receives the entity's product list exactly as decoded.
        productAdapter1.swap(entity.getProducts());
        return view;
    }

    /**
     * The FilterApply sent carries only the entity id and is passed as JSON under "filterApply".
     */
    private void startProductList() {
        Intent intent = new Intent(getActivity(), ProductListActivity.class);
        FilterApply filterApply=new FilterApply();
        List<String> entityIds=new ArrayList<>();
        entityIds.add(entity.getId());
        filterApply.setEntity(entity.getId());
        intent.putExtra("filterApply", new Gson().toJson(filterApply));
        // The activity is started through the host activity rather than through the fragment.
        getActivity().startActivity(intent);
    }
}
