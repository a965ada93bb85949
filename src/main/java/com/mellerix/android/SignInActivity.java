/*
 * Checks an email and password, posts them to the "Login" API in a background task and, on a
 * "login success" status, stores the user and leaves for the screen the "option" extra names.
 * Control runs onClick, validateSignIn, SignInTask, onPostExecute, then saveUser, all on the UI
 * thread except the request itself. Sign-up and forgot-password forms are added as fragments into
 * frame_sign_in, and the toolbar's up button and the back key both go through onBack, which pops
 * them before finishing the screen.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.User;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.mellerix.android.fragment.login.ForgotPasswordFragment;
import com.mellerix.android.fragment.login.SignUpFragment;
import com.mellerix.android.helper.ActivityHelper;

/**
 * Sign-in form. The sign-up and forgot-password forms open on top of it. The extra "option" names
 * the screen the user came for, and saveUser goes there once a user is signed in or signed up.
 */
public class SignInActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    private EditText edtEmail;
    private EditText edtPassword;
    private TextInputLayout inputEmail;
    private TextInputLayout inputPassword;
    private Button btnSignIn;
    /**
     * Read once in onCreate; null when the extra is absent, and every comparison puts the literal
     * first, so null matches no branch and saveUser only finishes.
     */
    private String option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        option = getIntent().getStringExtra("option");

        edtEmail = (EditText) findViewById(R.id.edt_email);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        inputEmail = (TextInputLayout) findViewById(R.id.input_email);
        inputPassword = (TextInputLayout) findViewById(R.id.input_password);
        btnSignIn = (Button) findViewById(R.id.btn_sign_in);
        // The activity handles clicks for the button and both texts itself; onClick tells them
        // apart by view id.
        btnSignIn.setOnClickListener(this);

        TextView txtForgotPassword = (TextView) findViewById(R.id.txt_forgot_password);
        txtForgotPassword.setOnClickListener(this);
        TextView txtSignUp = (TextView) findViewById(R.id.txt_sign_up);
        txtSignUp.setOnClickListener(this);

        // Sign-up comes first for the splash screen's Sign up button. Back from it shows the
        // sign-in form underneath.
        if (savedInstanceState == null && "sign_up".equals(option)) {
            // The savedInstanceState check keeps a recreated activity from adding a second sign-up
            // fragment, because the fragment manager restores the first one itself.
            addFragment(SignUpFragment.newInstance(), "sign_up");
        }
    }

    /**
     * Adds the fragment over the form and pushes it on the back stack under its tag, so onBack
     * pops it.
     */
    private void addFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The first two animations play when the fragment is added, the last two when the back
        // stack pops it.
        fragmentTransaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right);
        fragmentTransaction.add(R.id.frame_sign_in, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBack();
        }
        // Home is handled above, yet the call still falls through to super and passes back its
        // result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the form on top, or the screen when only the sign-in form is left.
     */
    public void onBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        ApplicationUtil.hideView(this);
        switch (view.getId()) {
            case R.id.btn_sign_in:
                validateSignIn();
                break;
            case R.id.txt_forgot_password:
                addFragment(ForgotPasswordFragment.newInstance(), "forgot_password");
                break;
            case R.id.txt_sign_up:
                addFragment(SignUpFragment.newInstance(), "sign_up");
                break;
        }
    }

    private void validateSignIn() {
        // Clearing both errors first leaves an error only on the field that fails this time.
        inputEmail.setError(null);
        inputPassword.setError(null);
        String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();
        if (email == null || email.trim().length() <= 0
                || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputEmail.setError("Enter valid email address");
            inputEmail.requestFocus();
        } else if (password == null || password.trim().length() <= 0) {
            inputPassword.setError("Enter valid password");
            inputPassword.requestFocus();
        } else {
            User user = new User();
            user.setEmail(email);
            user.setPassword(password);
            // No request starts while offline; the snackbar instead offers the network settings.
            if (NetworkUtil.checkNetworkConnection(this)) {
                new SignInTask(user).execute();
            } else {
                ActivityHelper.showErrorNoConnection(btnSignIn, this);
            }
        }
    }

    /**
     * Stores the signed-in user, sets the login flag and opens the screen the "option" extra asked
     * for. "testimonial", "" and anything else return to the caller.
     */
    public void saveUser(User user) {
        // The user is stored before the login flag is set, so the flag is never set without a
        // stored user.
        getHelper().setUser(this, user);
        getHelper().getAppDetails().setLogin(this, true);

        if ("home".equals(option) || "sign_up".equals(option)) {
            // A home screen already below is recreated, so it loads the signed-in user's order.
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if ("account".equals(option)) {
            startActivity(new Intent(this, AccountActivity.class));
        } else if ("orders".equals(option)) {
            startActivity(new Intent(this, OrdersActivity.class));
        } else if ("track_order".equals(option)) {
            startActivity(new Intent(this, TrackOrderDetailActivity.class));
        } else if ("feedback".equals(option)) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if ("cart".equals(option)) {
            // The cart screen gets the same "cart" option passed on to it.
            startActivity(new Intent(this, CartActivity.class).putExtra("option", "cart"));
        } else if ("checkout".equals(option)) {
            startActivity(new Intent(this, ChooseAddressActivity.class));
        }
        // Finishing in every case takes the sign-in screen off the stack, so back from the opened
        // screen skips it; with no matching option this simply returns to the caller.
        finish();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Posts the user as JSON under the "Login" API name; the parsed response replaces user for
     * onPostExecute.
     */
    private class SignInTask extends AsyncTask<Void, Void, Boolean> {
        private User user;
        /**
         * Created in onPreExecute and cancelled in onPostExecute, so it is never null when
         * onPostExecute runs.
         */
        private ProgressDialog progressDialog;

        SignInTask(User user) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            // The last argument makes the dialog not cancelable, so the back key cannot dismiss it
            // while the request runs.
            progressDialog = ProgressDialog.show(SignInActivity.this, "", "Signing in...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApiName("Login");
            common.setRequest(gson.toJson(user));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                // A null response or any exception here ends in false, which onPostExecute reports
                // as a general sign-in error.
                Common responseCommon = httpInvoker.loadFromNetwork(SignInActivity.this, common);
                if (responseCommon != null) {
                    // The sent user is replaced by the server's; a null response body gives a null
                    // user, which onPostExecute checks before reading its status.
                    user = gson.fromJson(responseCommon.getResponse(), User.class);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            // A failed request, a null user or a null status all give the general error; otherwise
            // the status picks the branch, with "login success" saving the user, the known
            // invalid-login status shown as a friendlier message, and any other status shown as
            // the server wrote it.
            if (result && user != null && user.getStatus() != null) {
                if (user.getStatus().equals("login success")) {
                    saveUser(user);
                } else if (user.getStatus().equals("invalid user login and password")) {
                    ActivityHelper.showError(btnSignIn, "Invalid email or password");
                } else {
                    ActivityHelper.showError(btnSignIn, user.getStatus());
                }
            } else {
                ActivityHelper.showError(btnSignIn, "Error in sign in");
            }
        }
    }
}
