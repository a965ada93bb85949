/*
 * Shows a product's colour swatches as selectable rows and toggles the visibility of an outer card
 * that holds the whole colour section. Each row paints its swatch from the colour code and is
 * highlighted when its Color is marked selected. Tapping an unselected swatch marks it and clears
 * all others, redraws every row and tells ProductDetailActivity which colour name was chosen so it
 * can refresh sizes. getSelectedColor reads the same selected flags back.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoza.common.model.Color;
import com.mellerix.android.ProductDetailActivity;
import com.mellerix.android.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.CustomViewHolder> {

    private List<Color> colors = new ArrayList<>();
    private Activity activity;
    /**
     * The section card outside the list, not a row view; every bind may show or hide it.
     */
    private CardView layoutColor;

    public ColorAdapter(Activity activity, CardView layoutColor) {
        this.activity = activity;
        this.layoutColor = layoutColor;
    }

    /**
     * The caller's list must be non-null. The Color objects themselves are shared, so the selected
     * flags set here also change the caller's objects.
     */
    public void swap(List<Color> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_color_row, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;

    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        final Color color = colors.get(position);

        if (color.isSelected()){
            holder.layoutColor.setBackgroundResource(R.drawable.selected_background);
        } else {
            // Resource id 0 removes the highlight a recycled row may have kept from a selected
            // colour.
            holder.layoutColor.setBackgroundResource(0);
        }

        // Visibility of the section is decided from the first colour only: the section shows when
        // both its code and name are non-null and non-empty.
        if(colors.size()>0 && colors.get(0).getColorCode() != null && !colors.get(0).getColorCode().equals("") && colors.get(0).getColorName() != null && !colors.get(0).getColorName().equals("")){
            layoutColor.setVisibility(View.VISIBLE);
        }else{
            layoutColor.setVisibility(View.GONE);
        }

        // Any row with a non-blank code shows the section again, so a later row can undo the
        // hiding done by the first-colour check above.
        if (color.getColorCode() != null && color.getColorCode().trim().length() > 0){
            layoutColor.setVisibility(View.VISIBLE);
            // mutate gives this view its own drawable state, so recolouring one swatch does not
            // recolour others built from the same resource. The background must be a
            // GradientDrawable, or the cast fails.
            GradientDrawable drawable = (GradientDrawable) holder.txtColor.getBackground().mutate();
            // parseColor accepts forms like "#FF0000" or "#80FF0000" and throws
            // IllegalArgumentException on any other text.
            drawable.setColor(android.graphics.Color.parseColor(color.getColorCode()));
        }

        holder.layoutColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the swatch that is already selected does nothing, which avoids a redraw
                // and a repeated size update.
                if (color.isSelected() == false)
                    setSelected(color);
            }
        });
    }

    /**
     * Matches by name, not by object, so every entry sharing c's name becomes selected;
     * TextUtils.equals also treats two null names as equal. The activity must be a
     * ProductDetailActivity, or the cast throws.
     */
    private void setSelected(Color c) {
        for (Color color : colors) {
            if (TextUtils.equals(color.getColorName(), c.getColorName()))
                color.setSelected(true);
            else
                color.setSelected(false);
        }
        notifyDataSetChanged();
        ((ProductDetailActivity) activity).updateSizeView(c.getColorName());
    }

    /**
     * Returns the name of the first selected colour in list order, or null when none is selected.
     */
    public String getSelectedColor() {
        for (Color color : colors) {
            if (color.isSelected())
                return color.getColorName();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return colors != null ? colors.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView txtColor;
        public LinearLayout layoutColor;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtColor = (TextView) itemView.findViewById(R.id.txt_color);
            layoutColor = (LinearLayout) itemView.findViewById(R.id.layout_color);
        }
    }

}
