/*
 * Shows the values for one filter facet as checkbox rows inside FilterActivity. The option string
 * given to the constructor picks one of the activity's selection lists and keeps a reference to
 * it, so checking a row adds or removes the row's value directly in the activity's state. The
 * option also decides how each row is labelled and whether rows marked inactive are hidden. Every
 * toggle asks the activity to recount filters and redraws all rows so the checkboxes follow the
 * shared list.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoza.common.model.FilterValue;
import com.mellerix.android.FilterActivity;
import com.mellerix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Requires the activity to be a FilterActivity and the option to be non-null, because the
 * constructor and the click listener both cast the activity.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.CustomViewHolder> {

    private List<FilterValue> filterValues = new ArrayList<>();
    private Activity activity;
    /**
     * This is the activity's own list, not a copy; an option that matches none of the six names
     * below leaves it null.
     */
    private List<String> filters;
    private String option;
    private TextView txtEmpty;

    public FilterAdapter(Activity activity, TextView txtEmpty, String option) {
        this.activity = activity;
        this.txtEmpty = txtEmpty;
        this.option = option;

        if (option.equals("size")) {
            this.filters = ((FilterActivity) activity).sizes;
        } else if (option.equals("brands")) {
            this.filters = ((FilterActivity) activity).brands;
        } else if (option.equals("color")) {
            this.filters = ((FilterActivity) activity).colors;
        } else if (option.equals("price")) {
            this.filters = ((FilterActivity) activity).prices;
        } else if (option.equals("discount")) {
            this.filters = ((FilterActivity) activity).discounts;
        } else if (option.equals("categories")) {
            this.filters = ((FilterActivity) activity).categories;
        }

    }

    /**
     * A null or empty list shows the empty-state text and leaves no rows.
     */
    public void swap(List<FilterValue> filterValues) {
        this.filterValues.clear();
        if (filterValues != null && filterValues.size() > 0) {
            this.filterValues.addAll(filterValues);
            txtEmpty.setVisibility(View.GONE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_filter_row, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;

    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {

        final FilterValue filterValue = filterValues.get(position);

        if (filterValue.getValue() != null) {
            // Size rows show the value itself, while brand and discount rows show the key as their
            // label. For all three, an isActive of "Y" in any case keeps the row visible and any
            // other value hides it.
            if (option.equals("size") && filterValue.getIsActive() != null) {
                holder.txtFilter.setText(filterValue.getValue());
                if (filterValue.getIsActive().equalsIgnoreCase("Y"))
                    holder.layoutFilterRow.setVisibility(View.VISIBLE);
                else
                    holder.layoutFilterRow.setVisibility(View.GONE);
            }
            if (option.equals("price")) {
                // Price values are ranges joined by an underscore; "500_1000" is shown as "रू 500
                // to रू 1000".
                holder.txtFilter.setText("रू " + filterValue.getValue().replace("_", " to रू "));
            }
            if (option.equals("brands") && filterValue.getIsActive() != null) {
                holder.txtFilter.setText(filterValue.getKey());
                if (filterValue.getIsActive().equalsIgnoreCase("Y"))
                    holder.layoutFilterRow.setVisibility(View.VISIBLE);
                else
                    holder.layoutFilterRow.setVisibility(View.GONE);
            }
            if (option.equals("discount") && filterValue.getIsActive() != null) {
                holder.txtFilter.setText(filterValue.getKey());
                if (filterValue.getIsActive().equalsIgnoreCase("Y"))
                    holder.layoutFilterRow.setVisibility(View.VISIBLE);
                else
                    holder.layoutFilterRow.setVisibility(View.GONE);
            }
            // Selection is tracked by value, so with filters ["M"] the row whose value is "M" is
            // checked.
            if (filters.contains(filterValue.getValue())) {
                holder.chkFilter.setChecked(true);
            } else {
                holder.chkFilter.setChecked(false);
            }
        }

        // For colour rows the value is a colour code painted on the swatch and the key is the
        // label. parseColor throws IllegalArgumentException if the value is not a valid colour
        // string.
        if (option.equalsIgnoreCase("color") && filterValue.getValue() != null && filterValue.getKey() != null && filterValue.getIsActive() != null) {
            holder.txtFilterCode.setVisibility(View.VISIBLE);
            holder.txtFilterCode.setBackgroundColor(Color.parseColor(filterValue.getValue()));
            holder.txtFilter.setText(filterValue.getKey());
            if (filterValue.getIsActive().equalsIgnoreCase("Y"))
                holder.layoutFilterRow.setVisibility(View.VISIBLE);
            else
                holder.layoutFilterRow.setVisibility(View.GONE);
        } else {
            holder.txtFilterCode.setVisibility(View.GONE);
        }

        if (filters.contains(filterValue.getValue())) {
            holder.chkFilter.setChecked(true);
        } else {
            holder.chkFilter.setChecked(false);
        }

        // The value captured at bind time is what gets added to or removed from the shared list,
        // so a second tap undoes the first.
        holder.chkFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category rows never change the list here, but the count update and the redraw
                // still run.
                if (!option.equals("categories")) {
                    if (filters.contains(filterValue.getValue()))
                        filters.remove(filterValue.getValue());
                    else
                        filters.add(filterValue.getValue());
                }
                ((FilterActivity) activity).updateFilterCount();
                // Redraws every row, because each bind reads its checked state from the shared
                // list.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return filterValues != null ? filterValues.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView txtFilter;
        public TextView txtFilterCode;
        public CheckBox chkFilter;
        public LinearLayout layoutFilterRow;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtFilter = (TextView) itemView.findViewById(R.id.txt_filter);
            txtFilterCode = (TextView) itemView.findViewById(R.id.txt_filter_code);
            chkFilter = (CheckBox) itemView.findViewById(R.id.chk_filter);
            layoutFilterRow = (LinearLayout) itemView.findViewById(R.id.layout_filter_row);
        }
    }

}
