/*
 * Decides what the app shows at launch. It first checks that the backend answers, then does one of
 * three things: opens a screen named by a push payload, opens home from cached categories, or
 * fetches the category catalog first. onCreate parses an optional JSON "notification" extra into a
 * Notification and passes it to loadSplash. loadSplash starts CheckConnectionTask only when the
 * device reports a network. That task's onPostExecute routes on the payload, and GetCatalogTask
 * stores the fetched categories through the shared ApplicationHelper before showing the
 * first-visit choices or home. Buttons on those layouts leave for sign-in or home, or retry by
 * recreating the activity.
 */
package com.mellerix.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.fcm.Notification;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.Product;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.evnoza.common.util.PreferenceUtil;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    /**
     * Every code path that changes these three layouts sets all of them, making one visible and
     * hiding the other two. Splash shows while checking, no-connection shows on any failure, and
     * first-time shows on a first visit after the catalog loads.
     */
    private LinearLayout layoutSplash;
    private LinearLayout layoutNoConnection;
    private LinearLayout layoutFirstTime;
    private TextView txtSkip;
    private Button btnSignIn, btnSignUp, btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Prepared before getHelper() is first used on the next line.
        ActivityHelper.prepareActivityHelper(this);
        // Crash collection is enabled only when isLive returns true. Otherwise it is disabled
        // explicitly, so the setting follows the current app details on every launch.
        if(getHelper().getAppDetails().isLive(this)){
            FirebaseCrash.setCrashCollectionEnabled(true);
        }else{
            FirebaseCrash.setCrashCollectionEnabled(false);
        }

        layoutSplash = (LinearLayout) findViewById(R.id.layout_splash);
        layoutNoConnection = (LinearLayout) findViewById(R.id.layout_no_connection);
        layoutFirstTime = (LinearLayout) findViewById(R.id.layout_first_time);

        btnRetry = (Button) findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(this);
        btnSignIn = (Button) findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(this);
        btnSignUp = (Button) findViewById(R.id.btn_sign_up);
        btnSignUp.setOnClickListener(this);

        txtSkip = (TextView) findViewById(R.id.txt_skip);
        txtSkip.setOnClickListener(this);

        // Only a payload with a non-blank api call is passed on. No extras, a missing or blank
        // "notification" extra, or a blank api call all start a plain launch with null.
        if(getIntent().getExtras() != null){
            String notification = getIntent().getStringExtra("notification");
            if(notification != null && notification.trim().length() > 0){
                Notification notif = new Gson().fromJson(notification, Notification.class);
                if(notif != null && notif.getApiCall() != null && notif.getApiCall().trim().length() > 0){
                    loadSplash(notif);
                }else{
                    loadSplash(null);
                }
            }else{
                loadSplash(null);
            }

        }else{
            loadSplash(null);
        }

    }

    /**
     * With a connection, this shows the splash layout and starts the backend check; without one,
     * it shows the no-connection layout and starts nothing. CheckConnectionTask also calls this
     * with null to fall back to a plain launch when a payload can't be routed, which runs the
     * network check and a new task again.
     */
    private void loadSplash(Notification notification){

        if(NetworkUtil.checkNetworkConnection(this)){
            layoutSplash.setVisibility(View.VISIBLE);
            layoutNoConnection.setVisibility(View.GONE);
            layoutFirstTime.setVisibility(View.GONE);
            new CheckConnectionTask(notification).execute();
        }else{
            layoutNoConnection.setVisibility(View.VISIBLE);
            layoutSplash.setVisibility(View.GONE);
            layoutFirstTime.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the ApplicationHelper singleton. The app-details checks, the category cache check
     * and GetCatalogTask's save all go through it.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View view) {
        // Retry recreates the activity, so onCreate runs again and re-reads the launch intent.
        // Sign-in and sign-up both open SignInActivity and differ only in the "option" extra
        // ("home" or "sign_up"). Skip goes straight home.
        switch (view.getId()){
            case R.id.btn_retry:
                recreate();
                break;
            case R.id.btn_sign_in:
                showLogin("home");
                break;
            case R.id.btn_sign_up:
                showLogin("sign_up");
                break;
            case R.id.txt_skip:
                showHome();
                break;
        }
    }

    /**
     * Both navigation helpers finish this activity after starting the next one, so pressing back
     * from the target does not return to the splash.
     */
    private void showHome(){
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private void showLogin(String option){
        startActivity(new Intent(this, SignInActivity.class).putExtra("option", option));
        finish();
    }





    /**
     * Sends a CheckConnection request off the main thread. Success means the response text equals
     * "connected"; a null response, any other text, or an IOException yields false. The
     * notification given at construction is kept only to choose the destination in onPostExecute.
     */
    private class CheckConnectionTask extends AsyncTask<Void, Void, Boolean> {
        private Notification notification;

        public CheckConnectionTask(Notification notification){
            this.notification = notification;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("CheckConnection");
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common response = httpInvoker.loadFromNetwork(SplashActivity.this, request);

                if(response != null && response.getResponse().equals("connected")){
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // On success, api call GetProductList opens ProductListActivity with a filter built
            // from the cat id, and GetProductDetail opens ProductDetailActivity. Any other api
            // call, or no notification at all, falls to the category cache check.
            if(success){
               if(notification != null){
                   if(notification.getApiCall() != null && notification.getApiCall().trim().length() > 0){
                       if(notification.getApiCall().equals("GetProductList")){
                           if(notification != null && notification.getType() != null && notification.getType().trim().length() > 0){
                               String notificationType = notification.getType();

                               // The same cat id fills a different filter field for each type: "B"
                               // sets the brand, "C" the category and "S" the search key. Each
                               // case JSON-encodes the FilterApply into the "filterApply" extra
                               // and finishes this activity. A blank cat id or any other type
                               // falls back to loadSplash(null).
                               if(notificationType.equals("B") && notification.getCatId() != null && notification.getCatId().trim().length() > 0){
                                   Intent intent = new Intent(SplashActivity.this, ProductListActivity.class);
                                   FilterApply filterApply = new FilterApply();
                                   List<String> brands = new ArrayList<>();
                                   brands.add(notification.getCatId());
                                   filterApply.setBrand(notification.getCatId());
                                   intent.putExtra("filterApply", new Gson().toJson(filterApply));
                                   intent.putExtra("titile", notification.getCatId());
                                   startActivity(intent);
                                   finish();

                               }else if(notificationType.equals("C") && notification.getCatId() != null && notification.getCatId().trim().length() > 0){
                                   Intent intent = new Intent(SplashActivity.this, ProductListActivity.class);
                                   FilterApply filterApply = new FilterApply();
                                   List<String> categories = new ArrayList<>();
                                   categories.add(notification.getCatId());
                                   filterApply.setCategory(notification.getCatId());
                                   intent.putExtra("filterApply", new Gson().toJson(filterApply));
                                   // The category case sends an empty title extra, while the brand
                                   // and search cases pass the cat id as the title.
                                   intent.putExtra("titile", "");
                                   startActivity(intent);
                                   finish();

                               }else if(notificationType.equals("S") && notification.getCatId() != null && notification.getCatId().trim().length() > 0){
                                   Intent intent = new Intent(SplashActivity.this, ProductListActivity.class);
                                   FilterApply filterApply = new FilterApply();
                                   List<String> searchKeys = new ArrayList<>();
                                   searchKeys.add(notification.getCatId());
                                   filterApply.setSearchKey(notification.getCatId());
                                   intent.putExtra("filterApply", new Gson().toJson(filterApply));
                                   intent.putExtra("titile", notification.getCatId());
                                   startActivity(intent);
                                   finish();
                               }else{
                                   loadSplash(null);
                               }
                           }else{
                               loadSplash(null);
                           }

                       }else if(notification.getApiCall().equals("GetProductDetail")){
                           // A product push opens the detail screen only when both the product id
                           // and the pil id are non-blank; otherwise it starts up as a plain launch.
                           // The Product sent carries just those two ids and an empty name.
                           if(notification != null && notification.getProductId() != null && notification.getProductId().trim().length() > 0
                                   && notification.getPilId() != null && notification.getPilId().trim().length() > 0){
                               Product product = new Product();
                               product.setId(notification.getProductId());
                               product.setPilId(notification.getPilId());
                               product.setName("");

                               Intent intent = new Intent(SplashActivity.this, ProductDetailActivity.class);
                               intent.putExtra("product", new Gson().toJson(product));
                               startActivity(intent);
                               finish();
                           }else{
                               loadSplash(null);
                           }
                       }else{
                           // Home opens at once only when the cache interval is still valid and
                           // the helper holds at least one category. Otherwise the catalog is
                           // fetched first. The same check is repeated in the two fallback
                           // branches below.
                           if (ApplicationUtil.isValidCacheInterval(SplashActivity.this) && getHelper().getCategories(SplashActivity.this) != null && getHelper().getCategories(SplashActivity.this).size() > 0) {
                               // CACHE IS VALID
                               showHome();

                           } else {
                               // CACHE INVALID OR EMPTY
                               new GetCatalogTask().execute();
                           }
                       }
                   }else{
                       if (ApplicationUtil.isValidCacheInterval(SplashActivity.this) && getHelper().getCategories(SplashActivity.this) != null && getHelper().getCategories(SplashActivity.this).size() > 0) {
                           // CACHE IS VALID
                           showHome();

                       } else {
                           // CACHE INVALID OR EMPTY
                           new GetCatalogTask().execute();
                       }
                   }

               }else{
                   if (ApplicationUtil.isValidCacheInterval(SplashActivity.this) && getHelper().getCategories(SplashActivity.this) != null && getHelper().getCategories(SplashActivity.this).size() > 0) {
                       // CACHE IS VALID
                       showHome();

                   } else {
                       // CACHE INVALID OR EMPTY
                       new GetCatalogTask().execute();
                   }
               }

            }else{
                // The backend is unreachable or didn't answer "connected", so the no-connection
                // layout is shown; its retry button recreates the activity.
                layoutSplash.setVisibility(View.GONE);
                layoutFirstTime.setVisibility(View.GONE);
                layoutNoConnection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends GetCategory and parses the response text as a JSON array of Category. Any non-null
     * response counts as success; an IOException or malformed JSON yields false. res keeps the raw
     * text only for the debug log on success.
     */
    private class GetCatalogTask extends AsyncTask<Void, Void, Boolean> {
        private String res = "";
        private List<Category> categories;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("GetCategory");
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common response = httpInvoker.loadFromNetwork(SplashActivity.this, request);

                if(response != null){
                    Type listType = new TypeToken<List<Category>>(){}.getType();
                    res = response.getResponse();
                    categories = new Gson().fromJson(response.getResponse(), listType);
                    return true;
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            if(success){
                // Categories are stored through the shared helper before navigating, so they are
                // in place by the time home or the first-time layout appears.
                getHelper().setCategories(SplashActivity.this, categories);
                Log.d("jordan", "catalog successfully saved" + res);
                // On a first visit the user stays here on the first-time layout to pick sign in,
                // sign up or skip; otherwise home opens directly.
                if(PreferenceUtil.isFirstVisit(SplashActivity.this)){
                    layoutSplash.setVisibility(View.GONE);
                    layoutNoConnection.setVisibility(View.GONE);
                    layoutFirstTime.setVisibility(View.VISIBLE);
                }else{
                    showHome();
                }


            }else{
                // A failed catalog fetch shows the same no-connection layout as a failed backend
                // check, so retry restarts the whole launch sequence.
                layoutSplash.setVisibility(View.GONE);
                layoutFirstTime.setVisibility(View.GONE);
                layoutNoConnection.setVisibility(View.VISIBLE);
                Log.d("jordan", "error in getting catalog");

            }
        }
    }
}
