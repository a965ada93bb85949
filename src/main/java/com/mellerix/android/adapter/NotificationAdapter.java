/*
 * Lists received notifications with their title, time, message, optional promo code and optional
 * banner image, from a list that swap replaces. Tapping a card sends the notification to
 * handleNotification, which reads its apiCall and type fields to pick a screen. Product-list
 * notifications build a FilterApply for a brand, a category or a search key. Product-detail
 * notifications build a Product from two ids. Each launch also finishes the current activity, and
 * a notification missing the needed fields is ignored.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.fcm.Notification;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.Product;
import com.mellerix.android.ProductDetailActivity;
import com.mellerix.android.ProductListActivity;
import com.mellerix.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.CustomViewHolder> {

    private List<Notification> notifications = new ArrayList<>();
    private Activity activity;
    private TextView txtEmpty;

    public NotificationAdapter(Activity activity, TextView txtEmpty) {
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * A null or empty argument clears the rows and shows the empty text. INVISIBLE hides that text
     * but keeps its space in the layout, unlike GONE.
     */
    public void swap(List<Notification> notifications) {
        this.notifications.clear();
        if (notifications != null && notifications.size() > 0) {
            this.notifications.addAll(notifications);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification_row, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;

    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        final Notification notification = notifications.get(position);
        // Each text is set only when present, so a null field leaves the text already in that view
        // unchanged.
        if (notification.getTitle() != null) holder.txtTitle.setText(notification.getTitle());
        if (notification.getTimeStamp() != null)
            holder.txtTimeStamp.setText(notification.getTimeStamp());
        if (notification.getMessage() != null)
            holder.txtMessage1.setText(notification.getMessage());

        // A promo code "SALE10" is shown as "CODE : SALE10"; a blank code hides the line.
        if (notification.getPromoCode() != null && notification.getPromoCode().trim().length() > 0) {
            holder.txtMessage2.setVisibility(View.VISIBLE);
            holder.txtMessage2.setText("CODE : " + notification.getPromoCode());
        } else {
            holder.txtMessage2.setVisibility(View.GONE);
        }

        if (notification.getImage() != null && notification.getImage().trim().length() > 0) {
            holder.imgPromotion.setVisibility(View.VISIBLE);
            // Uses the same fixed 700x350 resize and rectangular placeholder as the promotion
            // banners.
            Picasso.with(activity).load(notification.getImage())
                    .resize(700, 350)
                    .placeholder(R.drawable.img_placeholder_rect)
                    .into(holder.imgPromotion);
        } else {
            holder.imgPromotion.setVisibility(View.GONE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNotification(notification);
            }
        });

    }

    @Override
    public int getItemCount() {
        return notifications != null ? notifications.size() : 0;
    }

    /**
     * Runs only from a card tap; without a usable apiCall, or without the fields that apiCall
     * needs, it returns and nothing is launched.
     */
    private void handleNotification(Notification notification) {

        if (notification == null) {
            return;
        }
        // A blank or whitespace-only apiCall is treated as absent.
        if (notification.getApiCall() == null || notification.getApiCall().trim().length() <= 0) {
            return;
        }

        if (notification.getApiCall().equals("GetProductList")) {

            if (notification == null || notification.getType() == null
                    || notification.getType().trim().length() <= 0) {
                return;
            }
            String type = notification.getType();

            // For type "B" the catId holds a brand, which becomes both the brand filter and the
            // screen title.
            if (type.equals("B")) {
                if (notification.getCatId() != null &&
                        notification.getCatId().trim().length() > 0) {

                    Intent intent = new Intent(activity, ProductListActivity.class);
                    FilterApply filterApply = new FilterApply();
                    List<String> brands = new ArrayList<String>();
                    brands.add(notification.getCatId());
                    filterApply.setBrand(notification.getCatId());
                    intent.putExtra("filterApply", new Gson().toJson(filterApply));

                    intent.putExtra("titile", notification.getCatId());
                    activity.startActivity(intent);
                    // Finishing removes the current screen, so pressing back from the product list
                    // does not return to it.
                    activity.finish();
                }
            } else if (type.equals("C")) {
                if (notification.getCatId() != null &&
                        notification.getCatId().trim().length() > 0) {

                    Intent intent = new Intent(activity, ProductListActivity.class);
                    FilterApply filterApply = new FilterApply();
                    List<String> cats = new ArrayList<String>();
                    cats.add(notification.getCatId());
                    filterApply.setCategory(notification.getCatId());
                    intent.putExtra("filterApply", new Gson().toJson(filterApply));

                    intent.putExtra("titile", "");
                    activity.startActivity(intent);
                    activity.finish();
                }
            } else if (type.equals("S")) {
                if (notification.getCatId() != null &&
                        notification.getCatId().trim().length() > 0) {

                    Intent intent = new Intent(activity, ProductListActivity.class);
                    FilterApply filterApply = new FilterApply();
                    List<String> searchKeys = new ArrayList<String>();
                    searchKeys.add(notification.getCatId());
                    filterApply.setSearchKey(notification.getCatId());
                    intent.putExtra("filterApply", new Gson().toJson(filterApply));

                    intent.putExtra("titile", notification.getCatId());
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

        } else if (notification.getApiCall().equals("GetProductDetail")) {
            // A detail screen is opened only when both ids are non-blank.
            if (notification != null && notification.getProductId() != null
                    && notification.getProductId().trim().length() > 0 && notification.getPilId() != null
                    && notification.getPilId().trim().length() > 0) {

                // The product carries only its id, pilId and an empty name, so
                // ProductDetailActivity must load everything else itself.
                Product product = new Product();
                product.setId(notification.getProductId());
                product.setPilId(notification.getPilId());
                product.setName("");
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                intent.putExtra("product", new Gson().toJson(product));
                activity.startActivity(intent);
                activity.finish();
            }
        }

    }

    /**
     * Caches the six views of a notification card once per inflated row.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgPromotion;
        public TextView txtTitle;
        public TextView txtTimeStamp;
        public TextView txtMessage1;
        public TextView txtMessage2;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgPromotion = (ImageView) itemView.findViewById(R.id.img_promotion);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtTimeStamp = (TextView) itemView.findViewById(R.id.txt_time_stamp);
            txtMessage1 = (TextView) itemView.findViewById(R.id.txt_message1);
            txtMessage2 = (TextView) itemView.findViewById(R.id.txt_message2);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

}
