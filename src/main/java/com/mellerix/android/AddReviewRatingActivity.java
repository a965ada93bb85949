/*
 * Screen for writing a product review. It takes the product image URL and product id from the
 * launching intent, checks the star rating, title and message in turn, and posts a Review to the
 * "Review" API on a background task. The task shows a progress dialog for the length of the
 * request. On success it sets RESULT_OK and closes the screen. Going back sets RESULT_CANCELED
 * instead, and onDestroy cancels any request that is still running.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Review;
import com.evnoza.common.util.HttpInvoker;
import com.mellerix.android.helper.ActivityHelper;
import com.squareup.picasso.Picasso;

public class AddReviewRatingActivity extends AppCompatActivity implements View.OnClickListener
{
	private TextInputLayout textInputLayoutReviewTitle, textInputLayoutReviewMessage;
	private EditText edtReviewTitle, edtReviewMessage;
	private ImageView imageView = null;
	private RatingBar ratingBar;
	private Button btnSubmitReview;
	private Toolbar toolbar;
	/**
	 * Comes from the intent's "productId" extra and is sent with the review. It is null when the
	 * extra is absent.
	 */
	private String productId;
	/**
	 * Kept so that onDestroy can cancel the request and close its dialog.
	 */
	private SubmitReviewAsync submitReviewAsync;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_review_rating);
		init();
	}

	private void init()
	{
		initViews();
		// Must run after initViews, because it loads into imageView, which initViews assigns.
		initImgData();
	}

	private void initImgData()
	{
		if (getIntent()!=null)
		{
			String img = getIntent().getStringExtra("image");
			// The image is shown only for a non-blank URL. Otherwise the view keeps the visibility
			// set in the layout.
			if (img!=null && img.trim().length()>0)
			{
				Picasso.with(this).load(img).into(imageView);
				imageView.setVisibility(View.VISIBLE);
			}
			productId = getIntent().getStringExtra("productId");
		}
	}

	private void initViews()
	{
		textInputLayoutReviewTitle = (TextInputLayout) findViewById(R.id.input_review_title);
		textInputLayoutReviewMessage = (TextInputLayout) findViewById(R.id.input_review_message);
		edtReviewTitle = (EditText) findViewById(R.id.edt_review_title);
		edtReviewMessage = (EditText) findViewById(R.id.edt_review_message);
		btnSubmitReview = (Button) findViewById(R.id.btn_submit);
		btnSubmitReview.setOnClickListener(this);
		ratingBar = (RatingBar) findViewById(R.id.rating);
		imageView = (ImageView) findViewById(R.id.img_product);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		initActionBar();
	}

	private void initActionBar()
	{
		if (getSupportActionBar()!=null)
		{
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle("Write Review");
			actionBar.setDisplayHomeAsUpEnabled(true);

		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId()==android.R.id.home)
			onBackPressed();
		// Returns true for every item, so all menu selections are consumed here.
		return true;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId()==R.id.btn_submit)
			addReview();
	}

	private void addReview()
	{

		// Clears the errors from the previous attempt, so only the first failing check shows an
		// error.
		textInputLayoutReviewTitle.setError(null);
		textInputLayoutReviewMessage.setError(null);
		String title = edtReviewTitle.getText().toString();
		String message = edtReviewMessage.getText().toString();
		// The cast truncates the stars. For example, 0.5 becomes 0 and is rejected as "Please rate
		// product".
		long rating = (long) ratingBar.getRating();
		if (rating==0)
		{
			ActivityHelper.showError(btnSubmitReview,"Please rate product");
		}
		else if (title!=null && title.equals("") && title.length()==0)
		{
			textInputLayoutReviewTitle.setError("Please enter review title");
			textInputLayoutReviewTitle.requestFocus();
		}
		else if (message!=null && message.equals("") && message.length()==0)
		{
			textInputLayoutReviewMessage.setError("Please enter review message");
			textInputLayoutReviewMessage.requestFocus();
		}
		else if (rating>0)
		{
			Review review = new Review();
			review.setProductId(productId);
			review.setTitle(title);
			review.setRating(rating);
			review.setAction("ADD");
			review.setReview(message);
			// The author is the user that ApplicationHelper holds for this context.
			review.setUserId(ApplicationHelper.getInstance().getUser(this).getId());
			// The recommended flag and the location are fixed values and are not taken from the
			// form.
			review.setRecommended("Y");
			review.setLocation("NEPAL");
			submitReviewAsync = new SubmitReviewAsync();
			submitReviewAsync.execute(review);
		}else
		{
			ActivityHelper.showError(btnSubmitReview,"Please rate product");
		}
	}

	@Override
	protected void onDestroy()
	{
		// A request still running when the screen goes is cancelled, so it never reports to this
		// screen, and its dialog goes with the screen's window.
		if (submitReviewAsync!=null)
		{
			submitReviewAsync.cancel(true);
			if (submitReviewAsync.progressDialog!=null && submitReviewAsync.progressDialog.isShowing())
				submitReviewAsync.progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * Runs the submit request off the main thread and reports back to this activity. It posts the
	 * Review as JSON and reports "success" or "fail".
	 */
	class SubmitReviewAsync extends AsyncTask<Review, String, String>
	{
		/**
		 * Keeps the review that was sent, so that onPostExecute can copy the server's id onto it.
		 */
		private Review review = null;
		private Review savedReview = null;
		/**
		 * Created in onPreExecute. The activity reads it in onDestroy to dismiss it.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(AddReviewRatingActivity.this);
			progressDialog.setTitle("Submitting...");
			progressDialog.setMessage("Please wait.");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Review... params)
		{
			// Stays "fail" unless a parsed review comes back.
			String result = "fail";
			Common common = null;
			HttpInvoker httpInvoker = null;
			try
			{
				common = new Common();
				common.setApiName("Review");
				this.review = params[0];
				// The review travels as JSON inside a Common envelope that names the API.
				common.setRequest(new Gson().toJson(this.review));
				httpInvoker = new HttpInvoker();
				Common response = httpInvoker.loadFromNetwork(AddReviewRatingActivity.this, common);
				// A non-null response that parses to a review counts as success. An empty reply or
				// an exception leaves the result as "fail".
				if (response != null)
				{
					savedReview = new Gson().fromJson(response.getResponse(), Review.class);
					if (savedReview != null)
						result = "success";
				}

			} catch (Exception e)
			{
				Log.e("ReviewDev", e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			// The dialog is closed before the result is acted on, whether the request succeeded or
			// failed.
			progressDialog.cancel();
			if (s.equals("success"))
			{
				// savedReview is non-null here, because "success" is returned only after it
				// parsed.
				review.setId(savedReview.getId());
				setResult(RESULT_OK, new Intent());
				Toast.makeText(AddReviewRatingActivity.this, "Review submitted successfully", Toast.LENGTH_LONG).show();
				finish();
			} else
			{
				// Every failure path, including an exception or an empty reply, ends in this same
				// short message.
				Toast.makeText(AddReviewRatingActivity.this, "fail", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
