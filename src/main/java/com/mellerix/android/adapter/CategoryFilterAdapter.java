/*
 * Builds a three-level expandable list of category filters and keeps the chosen category values in
 * a list shared with FilterActivity. Each top-level FilterValue is a group with a single child, a
 * SecondLevelExpandableListView backed by a SubFilterAdapter over that value's sub-values. Those
 * sub-values form the second level, and their own sub-values are third-level rows. A row with
 * sub-values shows an expand indicator; a row without shows a checkbox, and tapping it calls
 * addCategory to toggle its value in the shared list. swap loads the top level and shows or hides
 * the empty-state text.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoza.common.model.FilterValue;
import com.mellerix.android.FilterActivity;
import com.mellerix.android.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilterAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private String option;
    private String catId;
    private List<FilterValue> filterValues;
    /**
     * This is the same list object as FilterActivity.categories, so every toggle here changes the
     * activity's selection directly, and checkbox states are read back from it.
     */
    private List<String> filters;
    /**
     * Shown when swap receives no items and hidden otherwise.
     */
    private TextView txtEmpty;

    public CategoryFilterAdapter(Activity activity, TextView txtEmpty, String option) {
        this.txtEmpty = txtEmpty;
        this.activity = activity;
        this.option = option;
        // The activity must be a FilterActivity, or this cast throws.
        this.filters = ((FilterActivity) activity).categories;
        this.filterValues = new ArrayList<>();
        this.catId = "";
    }

    /**
     * Null or empty data clears the groups and shows the empty text; otherwise the items are
     * copied into the adapter's own list.
     */
    public void swap(List<FilterValue> data) {
        filterValues.clear();
        if (data != null && data.size() > 0) {
            filterValues.addAll(data);
            txtEmpty.setVisibility(View.GONE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    /**
     * Group and child objects are only their positions; the views read filterValues directly.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return childPosititon;
    }

    @Override
    public long getChildId(int groupPosition, int childPosititon) {
        return childPosititon;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new nested list and adapter are built on every call, and convertView is ignored. When
        // the group has no sub-values, the nested list gets no adapter and stays empty.
        List<FilterValue> subFilterValues = new ArrayList<>();
        final SecondLevelExpandableListView secondLevelELV = new SecondLevelExpandableListView(activity);

        if (filterValues != null && filterValues.size() > 0 && filterValues.get(groupPosition) != null
                && filterValues.get(groupPosition).getSubFV() != null && filterValues.get(groupPosition).getSubFV().size() > 0) {
            subFilterValues = filterValues.get(groupPosition).getSubFV();
            secondLevelELV.setAdapter(new SubFilterAdapter(activity, subFilterValues));
            secondLevelELV.setGroupIndicator(null);
            // The expansion state is read before the list toggles it, so a collapsed group gets
            // ic_expand_less as it opens and img_group_indicator as it closes. Returning false
            // lets the default expand or collapse still run.
            secondLevelELV.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    // Only a LinearLayout row view is searched for the indicator image.
                    if (v instanceof LinearLayout) {
                        ImageView imageView = (ImageView) v.findViewById(R.id.img_group_indicator);
                        if (!secondLevelELV.isGroupExpanded(groupPosition)) {
                            imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_expand_less));
                        } else {
                            imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_group_indicator));
                        }
                    }
                    return false;
                }
            });
        }
        return secondLevelELV;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child: the nested list that holds the whole second and third levels for this
        // group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosititon) {
        return groupPosititon;
    }

    @Override
    public int getGroupCount() {
        return (filterValues != null) ? filterValues.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // convertView is reused when given. Inflating with a null parent means the layout root's
        // own layout params are not applied.
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_cat_filter_row_level1, null);
        }
        TextView tvLevel1Name = (TextView) rowView.findViewById(R.id.txt_category_name);
        final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.chk_filter);
        final ImageView imgIndicator = (ImageView) rowView.findViewById(R.id.img_group_indicator);
        if (filterValues != null && filterValues.size() > 0) {
            final FilterValue parent_filter = filterValues.get(groupPosition);
            if (parent_filter != null) {
                tvLevel1Name.setText(parent_filter.getKey());

                // A group with sub-values only expands; a leaf gets a checkbox, checked when its
                // value is in filters. For example, with filters ["12"], a leaf whose value is
                // "12" shows checked.
                if (parent_filter.getSubFV() != null && parent_filter.getSubFV().size() > 0) {
                    checkBox.setVisibility(View.GONE);
                    imgIndicator.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    if (parent_filter != null && parent_filter.getValue() != null && filters.contains(parent_filter.getValue())) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    imgIndicator.setVisibility(View.GONE);
                    // The listener only toggles filters; the checkbox flips itself on click and is
                    // recomputed from filters on the next bind.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addCategory(parent_filter.getValue());
                        }
                    });
                }
            }
        }
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Toggles a value: it is removed if present and added otherwise. ["12"] plus "7" gives
     * ["12","7"], then "12" gives ["7"]. filters must be non-null, and remove drops only the first
     * match.
     */
    public void addCategory(String cat) {
        Log.d("CategoryFilterAdapter", "Cat Id added::" + cat);
        if (filters != null && filters.size() == 1) {
            catId = catId;
        }
        if (filters.contains(cat)) {
            filters.remove(cat);
        } else {
            filters.add(cat);
        }
    }

    /**
     * Adapter for one top-level group's sub-values. Its groups are those sub-values (level 2) and
     * its children are their sub-values (level 3). Selections go to the outer adapter's shared
     * filters through addCategory.
     */
    public class SubFilterAdapter extends BaseExpandableListAdapter {

        private Context context;
        private List<FilterValue> subFilterValues;

        public SubFilterAdapter(Context context, List<FilterValue> subFilterValues) {
            this.context = context;
            this.subFilterValues = subFilterValues;
        }

        @Override
        public FilterValue getChild(int groupPosition, int childPosition) {
            // Valid only for positions below getChildrenCount, which reports 0 when the group's
            // sub-list is null.
            return subFilterValues.get(groupPosition).getSubFV().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // Level-3 rows always show a checkbox, checked by membership in filters; a tap toggles
            // the value.
            final FilterValue filterValue = getChild(groupPosition, childPosition);

            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.layout_cat_filter_row_level3, null);
            }
            TextView tvLevel3Name = (TextView) rowView.findViewById(R.id.txt_category_name);
            final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.chk_filter);
            checkBox.setVisibility(View.VISIBLE);
            if (filterValue != null && filterValue.getValue() != null && filters.contains(filterValue.getValue())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            tvLevel3Name.setText(filterValue.getKey());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCategory(filterValue.getValue());
                }
            });
            return rowView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null sub-list gives 0 children, so that group opens to nothing.
            if (subFilterValues.get(groupPosition).getSubFV() != null) {
                return subFilterValues.get(groupPosition).getSubFV().size();
            }
            return 0;
        }

        @Override
        public FilterValue getGroup(int groupPosition) {
            return subFilterValues.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return subFilterValues.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final FilterValue parent_filter = getGroup(groupPosition);

            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.layout_cat_filter_row_level2, null);
            }
            TextView tvLevel2Name = (TextView) rowView.findViewById(R.id.txt_category_name);
            final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.chk_filter);
            final ImageView imgIndicator = (ImageView) rowView.findViewById(R.id.img_group_indicator);
            // The indicator is made visible first and hidden below only for a leaf, so a reused
            // row starts from the group look.
            imgIndicator.setVisibility(View.VISIBLE);
            if (parent_filter != null) {
                tvLevel2Name.setText(parent_filter.getKey());
                // Same rule as the top level: a group with sub-values expands only, and a leaf
                // gets a toggling checkbox.
                if (parent_filter.getSubFV() != null && parent_filter.getSubFV().size() > 0) {
                    checkBox.setVisibility(View.GONE);
                    imgIndicator.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    if (parent_filter != null && parent_filter.getValue() != null && filters.contains(parent_filter.getValue())) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    imgIndicator.setVisibility(View.GONE);
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addCategory(parent_filter.getValue());
                        }
                    });
                }
            }
            return rowView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * ExpandableListView placed inside a child row of the outer list to hold levels 2 and 3.
     */
    public class SecondLevelExpandableListView extends ExpandableListView {

        public SecondLevelExpandableListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Keeps the width spec but replaces the height with AT_MOST 999999. The nested list
            // therefore measures to the full height of its rows up to that bound, instead of being
            // limited to the height the outer row offers.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST));
        }
    }
}
