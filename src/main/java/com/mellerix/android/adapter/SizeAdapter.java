/*
 * Shows a product's size variants as tappable chips in a RecyclerView and keeps the selection on
 * the ItemDetail objects themselves. swap copies the variants in. Each bind highlights selected
 * chips and writes the size text, and it also shows or hides the outer size card passed to the
 * constructor. A tap goes through setSelected, which marks the variants with the tapped SKU,
 * clears the rest, redraws, and then calls ProductDetailActivity.updatePilDetailView.
 * getSelectedPilDetail lets the caller read the current choice.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoza.common.model.ItemDetail;
import com.mellerix.android.ProductDetailActivity;
import com.mellerix.android.R;

import java.util.ArrayList;
import java.util.List;

public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.CustomViewHolder> {

    private List<ItemDetail> itemDetails;
    private Activity activity;
    /**
     * This is the card around the whole size section, not a row. A row with a size shows it, and
     * a row without one hides it only when no variant has a size.
     */
    private CardView layoutSize;

    public SizeAdapter(Activity activity, CardView layoutSize) {
        this.itemDetails = new ArrayList<>();
        this.activity = activity;
        this.layoutSize = layoutSize;
    }

    public void swap(List<ItemDetail> items) {
        itemDetails.clear();
        itemDetails.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_size_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final ItemDetail itemDetail = itemDetails.get(position);
        // A background resource of 0 clears the highlight, so a reused chip does not keep the look
        // of a variant that was selected before.
        if (itemDetail.isSelected()) {
            holder.layoutSize.setBackgroundResource(R.drawable.selected_background);
        } else {
            holder.layoutSize.setBackgroundResource(0);
        }
        if (itemDetail.getSize() != null && itemDetail.getSize().trim().length() > 0) {
            layoutSize.setVisibility(View.VISIBLE);
            // "standard", in any letter case, is shortened to "ST". Other sizes, such as "XL", are
            // shown exactly as given.
            if (itemDetail.getSize().equalsIgnoreCase("standard")) {
                holder.txtSize.setText("ST");
            } else {
                holder.txtSize.setText(itemDetail.getSize());
            }
        } else {
            // The text is cleared so a reused chip loses its old size. The scan then covers every
            // variant, so the card is hidden only when no variant has a non-blank size.
            holder.txtSize.setText("");
            boolean anySize = false;
            for (ItemDetail other : itemDetails) {
                anySize |= other.getSize() != null && other.getSize().trim().length() > 0;
            }
            if (!anySize) {
                layoutSize.setVisibility(View.GONE);
            }
        }

        holder.layoutSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a chip that is already selected does nothing, which avoids a full redraw
                // and a repeated call to the activity.
                if (!itemDetail.isSelected()) {
                    setSelected(itemDetail);
                }
            }
        });
    }

    /**
     * Matches variants by SKU, so getItemSku must be non-null on every entry. Every entry sharing
     * the tapped SKU becomes selected. The activity is told only after the flags are updated, so
     * it sees the new selection.
     */
    private void setSelected(ItemDetail itemDetail) {
        for (ItemDetail itemDetail1 : itemDetails) {
            if (itemDetail1.getItemSku().equals(itemDetail.getItemSku())) {
                itemDetail1.setSelected(true);
            } else {
                itemDetail1.setSelected(false);
            }
        }
        notifyDataSetChanged();

        ((ProductDetailActivity) activity).updatePilDetailView(itemDetail);
    }

    /**
     * Returns the first selected variant in list order, or null when the list is empty or nothing
     * is selected yet.
     */
    public ItemDetail getSelectedPilDetail() {
        for (ItemDetail itemDetail1 : itemDetails) {
            if (itemDetail1.isSelected()) {
                return itemDetail1;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return itemDetails != null ? itemDetails.size() : 0;
    }

    /**
     * Static, so it holds no reference to the adapter, and it caches the chip's text and its
     * clickable container.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView txtSize;
        public LinearLayout layoutSize;

        public CustomViewHolder(View view) {
            super(view);

            this.txtSize = (TextView) view.findViewById(R.id.txt_size);
            this.layoutSize = (LinearLayout) view.findViewById(R.id.layout_size);
        }

    }
}
