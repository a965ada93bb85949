/*
 * Lists product reviews with user, date, title, text, star rating and helpful and not-helpful
 * counts, and sends a vote when a thumb icon is tapped. A vote builds an EDIT Review request
 * holding the user id, review id and "Y" or "N". An EditReviewTask posts it through HttpInvoker
 * under the API name "Review" on a background thread. A progress dialog stays up while the request
 * runs. On success the tapped icon is tinted with the accent colour and its label shows the
 * helpful value from the response.
 */
package com.mellerix.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Review;
import com.evnoza.common.util.HttpInvoker;
import com.mellerix.android.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.CustomViewHolder> implements HelperInterface {

    private List<Review> reviews = new ArrayList<>();
    private Activity activity;

    public ReviewAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies the given reviews in place of the old ones. A null argument throws from addAll.
     */
    public void swap(List<Review> reviews) {
        this.reviews.clear();
        this.reviews.addAll(reviews);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_review_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {

        final Review review = reviews.get(position);

        if (review.getUserName() != null && review.getUserName().length() > 0) {
            holder.txtUserName.setText(review.getUserName());
        }

        if (review.getDate() != null) {
            holder.txtDate.setText(review.getDate());
        }

        if (review.getTitle() != null) {
            holder.txtTitle.setText(review.getTitle());
        }

        if (review.getReview() != null) {
            holder.txtMessage.setText(review.getReview());
        }


        // Index 2 is the filled-star layer of a rating bar's progress drawable, so only the filled
        // stars get the tint, reapplied on every bind. The cast needs a LayerDrawable with at
        // least three layers.
        LayerDrawable stars = (LayerDrawable) holder.ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#FFB300"), PorterDuff.Mode.SRC_ATOP);


        if (review.getRating() != null) {
            // longValue drops the fraction, so a rating of 3.7 shows as 3 stars.
            holder.ratingBar.setRating(review.getRating().longValue());
        }

        // The helpful count arrives as text. It shows only when it is non-blank and does not parse
        // to zero, so "0" and " 0 " leave the label as it was. Text that is not an integer makes
        // parseInt throw NumberFormatException during binding.
        if (review.getHelpful() != null && review.getHelpful().trim().length() > 0 && Integer.parseInt(review.getHelpful().trim()) != 0) {
            holder.txtHelpfulYes.setText(review.getHelpful());
        }

        // The not-helpful label shows the review's own count of dislikes.
        if (review.getDislike() != null && review.getDislike() != 0) {
            holder.txtHelpfulNo.setText(String.valueOf(review.getDislike()));
        }

        // Each listener passes the holder's own icon and label so the task updates the views of
        // the tapped row.
        holder.imgThumbUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewHelpfulYes(review, holder.imgThumbUp, holder.txtHelpfulYes);
            }
        });

        holder.imgThumbDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewHelpfulNo(review, holder.imgThumbDown, holder.txtHelpfulNo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reviews != null ? reviews.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView txtUserName;
        public TextView txtDate;
        public TextView txtTitle;
        public TextView txtMessage;
        public RatingBar ratingBar;
        public TextView txtHelpfulYes;
        public TextView txtHelpfulNo;
        public ImageView imgThumbUp;
        public ImageView imgThumbDown;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtUserName = (TextView) itemView.findViewById(R.id.txt_user_name);
            txtDate = (TextView) itemView.findViewById(R.id.txt_date);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtMessage = (TextView) itemView.findViewById(R.id.txt_message);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar_total);
            txtHelpfulYes = (TextView) itemView.findViewById(R.id.txthelpfulyes);
            txtHelpfulNo = (TextView) itemView.findViewById(R.id.txthelpfulno);
            imgThumbUp = (ImageView) itemView.findViewById(R.id.imgthumbup);
            imgThumbDown = (ImageView) itemView.findViewById(R.id.imgthumbdown);
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Sends a "Y" vote. Only the action, user id, review id and vote are set on the request. Any
     * exception raised while building or starting the task is logged at debug level and nothing
     * else happens.
     */
    private void reviewHelpfulYes(Review review, ImageView imgHelpful, TextView txtHelpful) {

        try {
            Review request = new Review();
            request.setAction("EDIT");
            request.setUserId(review.getUserId());
            request.setId(review.getId());
            request.setHelpful("Y");

            EditReviewTask editReviewTask = new EditReviewTask(txtHelpful, imgHelpful);
            editReviewTask.execute(request);
        } catch (Exception e) {
            Log.d("Jane ", e.getMessage());
        }
    }

    /**
     * Same request as reviewHelpfulYes but with the vote "N", updating the not-helpful icon and
     * label.
     */
    private void reviewHelpfulNo(Review review, ImageView imgHelpful, TextView txtHelpful) {
        try {
            Review request = new Review();
            request.setAction("EDIT");
            request.setUserId(review.getUserId());
            request.setId(review.getId());
            request.setHelpful("N");

            EditReviewTask editReviewTask = new EditReviewTask(txtHelpful, imgHelpful);
            editReviewTask.execute(request);
        } catch (Exception e) {
            Log.d("Jane ", e.getMessage());
        }
    }

    /**
     * Inner, so it can use the adapter's activity for the dialog, the network call and the colour
     * lookup. Each instance is executed once, because an AsyncTask cannot run twice.
     */
    class EditReviewTask extends AsyncTask<Review, Void, Boolean> {

        Review review;
        Review responseReview;
        ImageView imgHelpful;
        TextView txtHelpful;
        ProgressDialog progressDialog;

        public EditReviewTask(TextView txtHelpful, ImageView imgHelpful) {
            this.txtHelpful = txtHelpful;
            this.imgHelpful = imgHelpful;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens on the UI thread before the request starts and stays open until onPostExecute,
            // whether or not the call succeeds.
            progressDialog = ProgressDialog.show(activity, "wait..", " ");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Review... params) {

            this.review = params[0];

            // The review is wrapped as JSON in a Common envelope that names the "Review" API.
            Common request = new Common();
            request.setApiName("Review");
            request.setRequest(new Gson().toJson(this.review));

            HttpInvoker httpInvoker = new HttpInvoker();

            try {
                // Runs off the UI thread. A non-null envelope counts as success; a thrown
                // exception or a null result returns false.
                Common common = httpInvoker.loadFromNetwork(activity, request);
                if (common != null) {
                    // responseReview can still be null when the envelope's response is null,
                    // because Gson returns null for null input.
                    responseReview = new Gson().fromJson(common.getResponse(), Review.class);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            super.onPostExecute(isSuccess);
            progressDialog.dismiss();
            // The view changes need both the success flag and a parsed response. Otherwise only
            // the dialog closes and the icon and count stay as they were.
            if (isSuccess && responseReview != null) {
                imgHelpful.setColorFilter(ContextCompat.getColor(activity, R.color.color_accent));
                // The label takes the helpful field of the returned review, not the count bound
                // from the row.
                txtHelpful.setText(responseReview.getHelpful());
            }
        }
    }

}
