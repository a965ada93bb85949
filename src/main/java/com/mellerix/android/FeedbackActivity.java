/*
 * Collects feedback text from the signed-in user and posts it to the server as a testimonial. A
 * click on the add button checks the text, builds the testimonial from the user held by
 * ApplicationHelper and, when a network connection is present, runs AddTestimonialsTask. The task
 * shows a blocking dialog and sends the request under the API name "AddTestimonial". It then
 * either shows a toast and closes the screen or shows an error on the button.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Testimonial;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;

public class FeedbackActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    private Button btnAdd;
    private EditText edtFeedback;
    private TextInputLayout inputFeedback;
    /**
     * Held so onDestroy can cancel a request that is still running.
     */
    private AddTestimonialsTask addTestimonialsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtFeedback = (EditText) findViewById(R.id.edt_feedback);
        inputFeedback = (TextInputLayout) findViewById(R.id.input_feedback);

        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears any earlier error first, so a corrected entry loses its message.
     */
    private void addFeedback() {

        inputFeedback.setError(null);

        String feedback = edtFeedback.getText().toString();
        // The trim check also rejects input made only of spaces; in that case the error goes on
        // the input layout and nothing is sent.
        if (feedback == null || feedback.trim().length() <= 0) {
            inputFeedback.setError("Please add feedback");
            inputFeedback.requestFocus();
        } else {
            Testimonial t = new Testimonial();
            // The user is fetched from the helper for each field. Its id is sent, with first and
            // last name joined by one space.
            t.setUserId(getHelper().getUser(this).getId());
            t.setUserName(getHelper().getUser(this).getFirstName() + " " + getHelper().getUser(this).getLastName());
            t.setFeedback(feedback);

            // The connection is checked before the task starts, so with no connection the user
            // gets a message on the button instead of a request.
            if (NetworkUtil.checkNetworkConnection(this)) {
                addTestimonialsTask = new AddTestimonialsTask(t);
                addTestimonialsTask.execute();
            } else {
                ActivityHelper.showErrorNoConnection(btnAdd, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A request still running when the screen goes is cancelled, so it never reports to this
        // screen, and its dialog goes with the screen's window.
        if (addTestimonialsTask != null) {
            addTestimonialsTask.cancel(true);
            if (addTestimonialsTask.progress != null && addTestimonialsTask.progress.isShowing()) {
                addTestimonialsTask.progress.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                addFeedback();
                break;
        }
    }

    /**
     * Serializes the testimonial to JSON and sends it. Success means a non-null reply whose status
     * equals "success"; any other status, a null reply or an IOException returns false.
     */
    private class AddTestimonialsTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progress;
        private Testimonial testimonial;

        public AddTestimonialsTask(Testimonial t) {
            testimonial = t;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits until onPostExecute closes it or the screen is
            // destroyed.
            progress = ProgressDialog.show(FeedbackActivity.this, "", "Adding feedback...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            Common common = new Common();
            common.setApiName("AddTestimonial");
            common.setRequest(new Gson().toJson(testimonial));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(FeedbackActivity.this, common);
                if (common != null && common.getStatus().equals("success")) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progress.cancel();
            // On success the screen closes after the toast; on failure it stays open with the text
            // kept, so the user can try again.
            if (success) {
                Toast.makeText(FeedbackActivity.this, "Feedback successfully added!!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                ActivityHelper.showError(btnAdd, "Error in adding feedback");
            }
        }
    }
}
