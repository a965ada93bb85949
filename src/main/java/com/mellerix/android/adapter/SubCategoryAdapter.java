/*
 * Fills a two-level expandable list of categories. Each top Category is a group, and the
 * Categories it returns from getCategories are that group's children. Both levels show only the
 * category name, in their own row layout. The list is kept as the caller's object, not a copy, so
 * changes to it show only after the view is told to refresh.
 */
package com.mellerix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evnoza.common.model.Category;
import com.mellerix.android.R;

import java.util.List;

public class SubCategoryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Category> categories;

    public SubCategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Category getChild(int groupPosition, int childPosition) {
        // Assumes the group has a non-null child list. getChildrenCount reports 0 when that list
        // is null, so the view never asks for a child there.
        return categories.get(groupPosition).getCategories().get(childPosition);
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false, since the ids shift
     * whenever the list changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final Category category = getChild(groupPosition, childPosition);
        // A recycled row is reused as it is, and only the name is rewritten. Inflating with a null
        // parent means the row's root gets no layout params from the list.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.layout_sub_category_list_row_level2, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.txt_category_name);
        textView.setText(category.getName());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null counts as having no children, so expanding it shows
        // nothing.
        if (categories.get(groupPosition).getCategories() != null) {
            return categories.get(groupPosition).getCategories().size();
        }
        return 0;
    }

    @Override
    public Category getGroup(int groupPosition) {
        return this.categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        Category category = getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.layout_sub_category_list_row_level1, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.txt_category_name);
        textView.setText(category.getName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returning true lets taps on a child reach the list's child-click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
