/*
 * Shows filter values for FilterActivity as a two-level expandable list with checkboxes. Each
 * FilterValue is a group, and its getSubFV entries are children. Whether a box is checked comes
 * from the activity's public categories list of chosen values. The adapter holds that list by
 * reference and edits it directly on every tap, then calls updateFilterCount and redraws. A group
 * with sub-values shows an indicator instead of a checkbox, while groups without them and every
 * child show a checkbox. The activity must be a FilterActivity whose categories list is set before
 * this constructor runs.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoza.common.model.FilterValue;
import com.mellerix.android.FilterActivity;
import com.mellerix.android.R;

import java.util.List;

public class SubFilterAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private Context context;
    private List<FilterValue> categories;
    /**
     * This is the same list object as the activity's categories field, not a copy, so any add or
     * remove here is exactly what the activity sees. Its entries are FilterValue.getValue strings.
     */
    private List<String> filters;

    public SubFilterAdapter(Activity activity, Context context, List<FilterValue> categories) {
        this.context = context;
        this.categories = categories;
        this.activity = activity;
        this.filters = ((FilterActivity) activity).categories;
    }

    @Override
    public FilterValue getChild(int groupPosition, int childPosition) {
        return categories.get(groupPosition).getSubFV().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final FilterValue filter = getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.layout_sub_category_list_row_level2, null);
        }

        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chk_filter);
        // Children always show the box. They use the same level-two layout as SubCategoryAdapter,
        // which never touches the box.
        checkBox.setVisibility(View.VISIBLE);

        TextView textView = (TextView) convertView.findViewById(R.id.txt_category_name);
        textView.setText(filter.getKey());

        if (filter != null && filter.isSelected()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The shared list decides the final checked state: a row whose value is in the list is
        // checked. Both branches set the state because rows are reused.
        if (filters.contains(filter.getValue())) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // Set again on every bind, so it toggles the value of the row's current filter. For
        // example, if the list holds ["red"], tapping red leaves it empty, while tapping blue
        // appends "blue". After that the count is refreshed and all rows are redrawn, so every box
        // bound to that value matches the list.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filters.contains(filter.getValue())) {
                    filters.remove(filter.getValue());
                } else {
                    filters.add(filter.getValue());
                }
                ((FilterActivity) activity).updateFilterCount();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null sub-values count as no children, so the group expands to nothing.
        if (categories.get(groupPosition).getSubFV() != null) {
            return categories.get(groupPosition).getSubFV().size();
        }
        return 0;
    }

    @Override
    public FilterValue getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final FilterValue filter = getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.layout_sub_category_list_row_level1, null);
        }

        final ImageView imageView = (ImageView) convertView.findViewById(R.id.img_group_indicator);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chk_filter);

        TextView textView = (TextView) convertView.findViewById(R.id.txt_category_name);
        textView.setText(filter.getKey());

        // A group with at least one sub-value acts only as a heading with an indicator and no
        // checkbox. A group without sub-values is itself a choosable filter.
        if (filter != null && filter.getSubFV() != null && filter.getSubFV().size() > 0) {
            imageView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }

        if (filter != null && filter.isSelected()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        if (filters.contains(filter.getValue())) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Groups without sub-values toggle their own value in the shared list the same way
                // children do, then refresh the count and redraw.
                if (filters.contains(filter.getValue())) {
                    filters.remove(filter.getValue());
                } else {
                    filters.add(filter.getValue());
                }
                ((FilterActivity) activity).updateFilterCount();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Ids are positions, so they are not stable across list changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returning true lets taps on a child reach the list's child-click listener, in addition to
     * the checkbox's own listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
