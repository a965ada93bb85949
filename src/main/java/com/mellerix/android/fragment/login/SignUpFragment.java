/*
 * Collects the sign-up fields and validates them in a fixed order, stopping at the first failure.
 * It then builds a User and sends it as a "SignUp" request on a background task that shows a
 * blocking progress dialog. Only the status "user successfully registered" passes the returned
 * user on, through saveUser on the hosting activity cast to SignInActivity. That cast means this
 * fragment needs that activity as its host. Every other outcome shows an error against the email
 * field, and onDestroyView cancels a running task and dismisses its dialog.
 */
package com.mellerix.android.fragment.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.User;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.mellerix.android.R;
import com.mellerix.android.SignInActivity;
import com.mellerix.android.helper.ActivityHelper;

import java.util.regex.Pattern;

public class SignUpFragment extends Fragment implements View.OnClickListener {

	private EditText edtFirstName;
	private EditText edtLastName;
	private EditText edtEmail;
	private EditText edtPassword;
	private EditText edtMobile;
	private RadioButton rdgFemale;
	private RadioButton rdgMale;
	private Button btnSignUp;
	private TextInputLayout inputFirstName;
	private TextInputLayout inputLastName;
	private TextInputLayout inputEmail;
	private TextInputLayout inputPassword;
	private TextInputLayout inputMobile;
	private EditText edtPhone;
	private TextInputLayout inputPhone;
	/**
	 * Stays null until a valid form is submitted with a connection, which is why onDestroyView
	 * checks it before cancelling.
	 */
	private SignUpTask signUpTask;

	public static Fragment newInstance() {
		return new SignUpFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sign_up, container,
				false);
		btnSignUp = (Button) view.findViewById(R.id.btn_sign_up);
		btnSignUp.setOnClickListener(this);
		edtFirstName = (EditText) view.findViewById(R.id.edt_first_name);
		edtLastName = (EditText) view.findViewById(R.id.edt_last_name);
		edtEmail = (EditText) view.findViewById(R.id.edt_email);
		edtPassword = (EditText) view.findViewById(R.id.edt_password);
		edtMobile = (EditText) view.findViewById(R.id.edt_mobile);
		rdgMale = (RadioButton) view.findViewById(R.id.rdg_male);
		rdgFemale = (RadioButton) view.findViewById(R.id.rdg_female);
		inputEmail = (TextInputLayout) view.findViewById(R.id.input_email);
		inputPassword = (TextInputLayout) view
				.findViewById(R.id.input_password);
		inputFirstName = (TextInputLayout) view
				.findViewById(R.id.input_first_name);
		inputLastName = (TextInputLayout) view
				.findViewById(R.id.input_last_name);
		inputMobile = (TextInputLayout) view.findViewById(R.id.input_mobile);
		edtPhone = (EditText) view.findViewById(R.id.edt_phone);
		inputPhone = (TextInputLayout) view.findViewById(R.id.input_phone);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A request still running ends with the view, so it reaches no gone screen or activity.
		if (signUpTask != null) {
			signUpTask.cancel(true);
			signUpTask.progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		ApplicationUtil.hideView(getActivity());
		if (view.getId() == R.id.btn_sign_up) {
			validateSignUp();
		}
	}

	private void validateSignUp() {
		// Clears all field errors first, so that after this pass only the field that fails shows a
		// message.
		inputEmail.setError(null);
		inputPassword.setError(null);
		inputFirstName.setError(null);
		inputLastName.setError(null);
		inputMobile.setError(null);
		inputPhone.setError(null);
		String email = edtEmail.getText().toString();
		String password = edtPassword.getText().toString();
		String firstName = edtFirstName.getText().toString();
		String lastName = edtLastName.getText().toString();
		String mobile = edtMobile.getText().toString();
		String phone = edtPhone.getText().toString();
		// Gender defaults to "F" when neither radio button is checked.
		String gender = "F";
		if (rdgFemale.isChecked()) {
			gender = "F";
		} else if (rdgMale.isChecked()) {
			gender = "M";
		}
		// Accepts only letters and spaces, so a name with a digit, hyphen or apostrophe fails.
		// Only the first-name result is used in the checks below.
		Pattern p = Pattern.compile("^[a-zA-Z ]+$");
		boolean isMatchFirstName = p.matcher(edtFirstName.getText().toString())
				.matches();
		boolean isMatchLastName = p.matcher(edtLastName.getText().toString())
				.matches();
		// Each branch stops at the first bad field, sets its error and moves focus there, and
		// leaves the later fields unchecked.
		if (email == null || (email.trim().length() <= 0)
				|| (!Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
			inputEmail.setError("Enter valid email address");
			inputEmail.requestFocus();
		} else if (password == null || (password.trim().length() <= 0)) {
			inputPassword.setError("Enter valid password");
			inputPassword.requestFocus();
		} else if (password.trim().length() <= 5) {
			inputPassword.setError("Password contain at least 5 char");
			inputPassword.requestFocus();
		} else if (firstName == null || (firstName.trim().length() <= 0)
				|| !isMatchFirstName) {
			inputFirstName.setError("Enter valid first name");
			inputFirstName.requestFocus();
		} else if (mobile == null || (mobile.trim().length() < 7)
				|| (mobile.trim().length() > 10)) {
			inputMobile.setError("Enter valid mobile number");
			inputMobile.requestFocus();
		} else if (phone != null && phone.trim().length() > 0 && (phone.trim().length() < 7 || phone.trim().length() > 10)) {
			inputPhone.setError("Please enter valid number");
			inputPhone.requestFocus();
		} else {
			User user = new User();
			// The values are stored as typed, untrimmed, even though the checks above trimmed
			// them.
			user.setEmail(email);
			user.setPassword(password);
			user.setMobile(mobile);
			user.setFirstName(firstName);
			user.setLastName(lastName);
			user.setGender(gender);
			user.setSocial(false);
			user.setSocialSource("U");
			user.setPhone(phone);
			if (NetworkUtil.checkNetworkConnection(getActivity())) {
				signUpTask = new SignUpTask(user);
				signUpTask.execute();
			} else {
				ActivityHelper.showErrorNoConnection(btnSignUp, getActivity());
			}
		}
	}

	class SignUpTask extends AsyncTask<Void, Void, Boolean> {
		private User user;
		private ProgressDialog progressDialog;

		SignUpTask(User user) {
			this.user = user;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so it stays up until onPostExecute, or
			// onDestroyView when the screen goes.
			progressDialog = ProgressDialog.show(getActivity(), "",
					"Creating account...", true, false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Gson gson = new Gson();
			String json = gson.toJson(user);
			Common common = new Common();
			common.setApiName("SignUp");
			common.setRequest(json);
			HttpInvoker httpInvoker = new HttpInvoker();
			try {
				Common responseCommon = httpInvoker.loadFromNetwork(
						getActivity(), common);
				if (responseCommon != null) {
					// The parsed reply replaces the submitted user, so onPostExecute reads the
					// server's status and saveUser receives the server's copy.
					user = gson.fromJson(responseCommon.getResponse(),
							User.class);
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is closed before the branches so that it never stays up over an error
			// message.
			progressDialog.cancel();
			// A reply that parses to no user fails as a failed request does.
			if (result && user != null) {
				if (user.getStatus() != null
						&& user.getStatus().equals(
								"user successfully registered")) {
					((SignInActivity) getActivity()).saveUser(user);
				} else if (user.getStatus() != null
						&& user.getStatus().equals("user already exist")) {
					// Errors are anchored to the email field, since a duplicate account is
					// detected by the server.
					ActivityHelper.showError(edtEmail, "User already exist");
				} else {
					ActivityHelper.showError(edtEmail,
							"Error in sign up");
				}
			} else {
				ActivityHelper.showError(edtEmail, "Error in sign up");
			}
		}
	}
}
