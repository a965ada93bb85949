/*
 * Shows a product's specifications as key/value rows. swap replaces the list and redraws it, and
 * each bind sets the text case from the row position and then fills or clears the two text views.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoza.common.model.Specification;
import com.mellerix.android.R;

import java.util.ArrayList;
import java.util.List;

public class TechnicalDetailsAdapter extends RecyclerView.Adapter<TechnicalDetailsAdapter.CustomViewHolder> {



    /**
     * swap copies elements into this list, so the caller's list is not kept.
     */
    private List<Specification> technicalDetailsList = new ArrayList<>();
    private Activity activity;

    public TechnicalDetailsAdapter(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Clears the list, then copies every element of the argument and redraws all rows.
     */
    public void swap(List<Specification> technicalDetails){
        technicalDetailsList.clear();
        technicalDetailsList.addAll(technicalDetails);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_technical_details_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // A null entry is skipped entirely. Its holder then keeps the text and caps setting left
        // from its previous binding.
        Specification body = technicalDetailsList.get(i);
        if(body != null)
        {
                // Only position 0 switches its key and value text to all caps; other rows switch
                // it off again, as a recycled holder may have been bound at position 0.
                if (i == 0) {
                    customViewHolder.textViewKey.setAllCaps(true);
                    customViewHolder.textViewValue.setAllCaps(true);
                } else {
                    customViewHolder.textViewKey.setAllCaps(false);
                    customViewHolder.textViewValue.setAllCaps(false);
                }

            // A row gets text only when both key and value are non-empty. Otherwise its text views
            // are cleared.
            if(body.getKey() != null && body.getKey().length() > 0 && body.getValue() != null && body.getValue().length() > 0) {
                customViewHolder.textViewKey.setText(body.getKey());
                customViewHolder.textViewValue.setText(body.getValue());
            } else {
                customViewHolder.textViewKey.setText("");
                customViewHolder.textViewValue.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns the number of specifications held, which is zero before the first swap.
        return (null != technicalDetailsList ? technicalDetailsList.size() : 0);
    }

    /**
     * Caches the key and value text views once per inflated row, so binding does not look them up
     * again.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewKey,textViewValue;
        public LinearLayout layoutParent;


        public CustomViewHolder(View view) {
            super(view);
            this.textViewKey = (TextView) view.findViewById(R.id.txt_key);
            this.textViewValue = (TextView) view.findViewById(R.id.txt_value);
            this.layoutParent = (LinearLayout) view.findViewById(R.id.layout_parent);
        }
    }
}
