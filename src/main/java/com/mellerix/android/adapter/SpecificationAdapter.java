/*
 * Lists a product's specification lines as bullet rows in a RecyclerView: swap copies the new
 * strings in and redraws, and each bind shows one line.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellerix.android.R;

import java.util.ArrayList;
import java.util.List;

public class SpecificationAdapter extends RecyclerView.Adapter<SpecificationAdapter.CustomViewHolder> {

    private List<String> specifications;
    private Activity activity;

    public SpecificationAdapter(Activity activity) {
        this.specifications = new ArrayList<>();
        this.activity = activity;
    }

    public void swap(List<String> data) {
        specifications.clear();
        specifications.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_specification_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final String specification = specifications.get(position);
        // Null, empty or whitespace-only lines still take a row, but their text view is hidden.
        // Setting visibility in both branches lets a reused row show its text again for a real
        // line.
        if (specification != null && specification.trim().length() > 0) {
            holder.txtBullet.setVisibility(View.VISIBLE);
            holder.txtBullet.setText(specification);
        } else {
            holder.txtBullet.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return specifications != null ? specifications.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView txtBullet;

        public CustomViewHolder(View view) {
            super(view);

            this.txtBullet = (TextView) view.findViewById(R.id.txt_bullet);
        }

    }
}
