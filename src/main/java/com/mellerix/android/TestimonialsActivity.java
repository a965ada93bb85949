/*
 * Shows testimonials fetched from the backend and lets a logged-in user submit a new one. onCreate
 * wires the RecyclerView to a TestimonialAdapter that also receives the empty-state TextView, then
 * starts GetTestimonialsTask when a network is available. The floating button opens an input
 * dialog for logged-in users and offers a sign-in link to everyone else. A valid entry becomes a
 * Testimonial built from the stored user and is posted by AddTestimonialsTask. Both tasks show a
 * non-cancelable progress dialog while running and report results through ActivityHelper messages
 * on the empty-state view.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Testimonial;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.mellerix.android.adapter.TestimonialAdapter;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class TestimonialsActivity extends AppCompatActivity implements HelperInterface {
    private TextView txtEmpty;
    private RecyclerView recyclerView;
    private TestimonialAdapter testimonialAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonials);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only logged-in users get the input dialog. Others get a snackbar whose Login
                // action opens SignInActivity with option "testimonial" without finishing this
                // screen, so it stays underneath.
                if(getHelper().getAppDetails().isLogin(TestimonialsActivity.this)){
                    addTestimonial();
                }else{
                    Snackbar.make(view, "To do this you need to login first.", Snackbar.LENGTH_LONG)
                            .setAction("Login", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(TestimonialsActivity.this, SignInActivity.class).putExtra("option", "testimonial"));
                                }
                            }).show();
                }

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtEmpty = (TextView) findViewById(R.id.txt_empty);
        // txtEmpty goes to the adapter and is also the view passed to every ActivityHelper message
        // in this screen.
        testimonialAdapter = new TestimonialAdapter(this, txtEmpty);
        recyclerView.setAdapter(testimonialAdapter);



        // Without a network no fetch starts, the adapter keeps its initial state, and the
        // no-connection message goes to txtEmpty.
        if(NetworkUtil.checkNetworkConnection(TestimonialsActivity.this)){
            new GetTestimonialsTask().execute();
        }else{
            ActivityHelper.showErrorNoConnection(txtEmpty, TestimonialsActivity.this);
        }

    }

    /**
     * The toolbar up arrow, enabled in onCreate, closes this screen; the item is still passed to
     * the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A fresh dialog is built on each call. The Add button clears any earlier error first, so an
     * error shows only for the current attempt. Empty or whitespace-only feedback keeps the dialog
     * open with an error on the field.
     */
    private void addTestimonial(){
        final AppCompatDialog dialog = new AppCompatDialog(TestimonialsActivity.this, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(R.string.add_testimonial);
        dialog.setContentView(R.layout.fragment_dialog_add_testimonial);
        final EditText edtFeedback = (EditText) dialog.findViewById(R.id.edt_feedback);
        final TextInputLayout inputFeedback = (TextInputLayout) dialog.findViewById(R.id.input_feedback);
        Button btnAdd = (Button) dialog.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputFeedback.setError(null);



                String feedback = edtFeedback.getText().toString();

                if(feedback == null || feedback.trim().length() <= 0){
                    inputFeedback.setError("Please add feedback");
                    inputFeedback.requestFocus();
                }else{

                    Testimonial testimonial = new Testimonial();
                    // The user comes from the shared helper and is only reached after the login
                    // check. The name is first and last name joined by one space, so "Sam" and
                    // "Lee" give "Sam Lee".
                    testimonial.setUserId(getHelper().getUser(TestimonialsActivity.this).getId());
                    testimonial.setUserName(getHelper().getUser(TestimonialsActivity.this).getFirstName()
                            + " " + getHelper().getUser(TestimonialsActivity.this).getLastName());
                    testimonial.setFeedback(feedback);

                    if(NetworkUtil.checkNetworkConnection(TestimonialsActivity.this)){
                        new AddTestimonialsTask(testimonial).execute();
                    }else{
                        ActivityHelper.showErrorNoConnection(txtEmpty, TestimonialsActivity.this);
                    }

                    // Once the input is valid the dialog closes in both cases: when the task has
                    // started and when the no-connection message was shown.
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }


    /**
     * Posts the testimonial as JSON in an AddTestimonial request. Success needs a non-blank
     * response, which is parsed back into testimonial and replaces the object that was sent. Only
     * a message is shown afterwards; the list is not reloaded.
     */
    private class AddTestimonialsTask extends AsyncTask<Void, Void, Boolean> {

        private Testimonial testimonial;
        private ProgressDialog progressDialog;

        public AddTestimonialsTask(Testimonial testimonial){
            this.testimonial = testimonial;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(TestimonialsActivity.this, "", "Adding testimonial...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("AddTestimonial");
            request.setRequest(new Gson().toJson(testimonial));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common response = httpInvoker.loadFromNetwork(TestimonialsActivity.this, request);

                if(response != null && response.getResponse() != null && response.getResponse().trim().length() > 0){
                    testimonial = new Gson().fromJson(response.getResponse(), Testimonial.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The progress dialog is closed first, whatever the outcome.
            progressDialog.cancel();
            if(success){
                if(testimonial != null){
                    ActivityHelper.showError(txtEmpty, "Feedback successfully added!!");
                }
            }else{
                ActivityHelper.showError(txtEmpty, "Error in adding testimonial");
            }
        }
    }


    /**
     * Sends GetTestimonial and parses the response as a JSON array of Testimonial. Any non-null
     * response counts as success. On an IOException the adapter receives swap(null) in place of a
     * list.
     */
    private class GetTestimonialsTask extends AsyncTask<Void, Void, Boolean> {

        private List<Testimonial> testimonials;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(TestimonialsActivity.this, "", "Loading testimonial...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("GetTestimonial");
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common response = httpInvoker.loadFromNetwork(TestimonialsActivity.this, request);

                if(response != null){
                    Type listType = new TypeToken<List<Testimonial>>(){}.getType();
                    testimonials = new Gson().fromJson(response.getResponse(), listType);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.cancel();
            if(success){
                testimonialAdapter.swap(testimonials);

            }else{
                testimonialAdapter.swap(null);
                Log.d("jordan", "error in getting testimonial");

            }
        }
    }
}
