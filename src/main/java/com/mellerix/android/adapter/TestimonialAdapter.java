/*
 * Lists testimonials, showing each one's user name and feedback. It also switches a TextView
 * supplied by the caller that stands for the empty state. swap shows that view when no
 * testimonials are given and hides it otherwise, then redraws the list.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoza.common.model.Testimonial;
import com.mellerix.android.R;

import java.util.ArrayList;
import java.util.List;

public class TestimonialAdapter extends RecyclerView.Adapter<TestimonialAdapter.CustomViewHolder> {


    private List<Testimonial> testimonials = new ArrayList<>();
    private Activity activity;
    /**
     * Belongs to the caller's layout; the adapter only changes its visibility.
     */
    private TextView txtEmpty;

    public TestimonialAdapter(Activity activity, TextView txtEmpty)
    {
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * A null or empty list both empty the adapter and show the empty-state view.
     */
    public void swap(List<Testimonial> list){
        testimonials.clear();
        if(list != null && list.size() > 0) {
            testimonials.addAll(list);
            // INVISIBLE rather than GONE keeps the empty-state view's space in the layout, so the
            // surrounding layout does not shift when items arrive.
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_testimonial_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // A null user name or feedback leaves the text the recycled holder showed before, since
        // setText is skipped.
        Testimonial testimonial = testimonials.get(i);

        if(testimonial.getUserName() != null)
            customViewHolder.txtUserName.setText(testimonial.getUserName());

        if(testimonial.getFeedback() != null)
            customViewHolder.txtFeedback.setText(testimonial.getFeedback());

        customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != testimonials ? testimonials.size() : 0);
    }

    /**
     * Static holder that looks up the name, feedback and card views once per inflated row.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtUserName, txtFeedback;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            this.txtUserName = (TextView) view.findViewById(R.id.txt_user_name);
            this.txtFeedback = (TextView) view.findViewById(R.id.txt_feedback);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }
}
