/*
 * Lets the user ask for a password-reset link by entering an email address or a mobile number,
 * which is checked on a button tap. If the device reports a connection, the input is sent to the
 * server as a "ForgotPassword" request on a background task. That task shows a blocking progress
 * dialog, wraps the Gson-serialized User in a Common envelope, and parses the reply back into a
 * User. The reply's status string then chooses between a toast that closes the activity and an
 * error shown against the button. onDestroyView cancels a running task and dismisses its dialog.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.User;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.mellerix.android.R;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;

public class ForgotPasswordFragment extends Fragment implements
		View.OnClickListener {
	private EditText edtEmail;
	private Button btnSendLink;
	private TextInputLayout inputEmail;
	/**
	 * Holds the most recently started task and stays null until the first valid submission with a
	 * connection, which is what the null check in onDestroyView relies on.
	 */
	private SendLinkTask sendLinkTask;

	public static Fragment newInstance() {
		return new ForgotPasswordFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forgot_password,
				container, false);
		btnSendLink = (Button) view.findViewById(R.id.btn_send_link);
		btnSendLink.setOnClickListener(this);
		edtEmail = (EditText) view.findViewById(R.id.edt_email);
		inputEmail = (TextInputLayout) view.findViewById(R.id.input_email);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A request still running ends with the view, so it reaches no gone screen or activity.
		if (sendLinkTask != null) {
			sendLinkTask.cancel(true);
			sendLinkTask.progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		ApplicationUtil.hideView(getActivity());
		if (view.getId() == R.id.btn_send_link) {
			ApplicationUtil.hideView(getActivity());
			validateForgotPassword();
		}
	}

	private void validateForgotPassword() {
		inputEmail.setError(null);
		String email = edtEmail.getText().toString();
		// Because && binds tighter than ||, any trimmed, non-empty input that is a valid email
		// passes, and so does any input of 7 to 10 trimmed characters. For example, "98765432" (8
		// characters, not an email) passes, while "abc" fails.
		if (email == null
				|| (email.trim().length() <= 0)
				|| (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
				&& (email.trim().length() < 7 || email.trim().length() > 10)) {
			inputEmail.setError("Enter valid email address or mobile number");
			inputEmail.requestFocus();
		} else {
			User user = new User();
			// The input goes into the email field even when it is a mobile number, so the server
			// receives both kinds in the same field.
			user.setEmail(email);
			// With no connection no task is created, and sendLinkTask keeps any earlier task.
			if (NetworkUtil.checkNetworkConnection(getActivity())) {
				sendLinkTask = new SendLinkTask(user);
				sendLinkTask.execute();
			} else {
				ActivityHelper.showErrorNoConnection(btnSendLink, getActivity());
			}
		}
	}

	class SendLinkTask extends AsyncTask<Void, Void, Boolean> {
		private User user;
		private ProgressDialog progressDialog;

		SendLinkTask(User user) {
			this.user = user;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), "",
					"Sending link...", true, false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Gson gson = new Gson();
			String json = gson.toJson(user);
			Common common = new Common();
			common.setApiName("ForgotPassword");
			common.setRequest(json);
			HttpInvoker httpInvoker = new HttpInvoker();
			try {
				Common responseCommon = httpInvoker.loadFromNetwork(
						getActivity(), common);
				if (responseCommon != null) {
					// The parsed reply replaces the user that was sent, so onPostExecute reads the
					// server's status rather than the request. Gson gives null for a null response
					// string, which leads to the generic error.
					user = gson.fromJson(responseCommon.getResponse(),
							User.class);
					return true;
				} else {
					return false;
				}
			} catch (IOException | JsonSyntaxException e) {
				// An IOException or a reply that cannot be parsed ends as false and the generic
				// error.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.cancel();
			if (result) {
				if (user != null && user.getStatus() != null) {
					// Statuses are matched exactly, including case.
					if (user.getStatus().equals("email successfully sent")) {
						Toast.makeText(getActivity(),
								"Email successfully sent!!", Toast.LENGTH_SHORT)
								.show();
						// Closes the whole hosting activity, not just this fragment.
						getActivity().finish();
					} else if (user.getStatus().equals("invalid user")) {
						ActivityHelper.showError(btnSendLink, "Invalid user!!");
					} else {
						// Any other status text from the server is shown to the user as it is.
						ActivityHelper.showError(btnSendLink, user.getStatus());
					}
				} else {
					ActivityHelper.showError(btnSendLink,
							"Error in sending email");
				}
			} else {
				ActivityHelper.showError(btnSendLink,
						"Error in sending email");
			}
		}
	}
}
