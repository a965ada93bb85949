/*
 * Lets the signed-in user change their password. onClick runs updateUser, which checks both fields
 * and, if a network connection is available, starts an UpdateUserTask. The task shows a blocking
 * progress dialog, sends the stored user's id and email with the old and new passwords as JSON
 * under the API name "ChangePassword", and parses the reply into a User. Back on the main thread,
 * the reply's status text decides between a toast followed by onBack on an AccountActivity, and an
 * error message. The running task is kept in a field so that onDestroyView can cancel it and close
 * its dialog.
 */
package com.mellerix.android.fragment.account;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.User;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.mellerix.android.AccountActivity;
import com.mellerix.android.R;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;

public class ChangePasswordFragment extends Fragment implements HelperInterface, View.OnClickListener{
	private EditText edtOldPassword, edtNewPassword;
	private TextInputLayout  inputOldPassword, inputNewPassword;
	private Button btnUpdate;
	/**
	 * Holds the most recent task; a new click replaces it without cancelling the earlier one.
	 */
	private UpdateUserTask updateUserTask;

	
	public static Fragment newInstance() {
		return new ChangePasswordFragment();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Load Layout view
	 * Find views by id
	 * Add listeners to buttons
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_password, container, false);
		edtOldPassword = (EditText) view.findViewById(R.id.edt_old_password);
		edtNewPassword = (EditText) view.findViewById(R.id.edt_new_password);
		inputOldPassword = (TextInputLayout) view.findViewById(R.id.input_old_password);
		inputNewPassword = (TextInputLayout) view.findViewById(R.id.input_new_password);
		btnUpdate = (Button) view.findViewById(R.id.btn_update);
		btnUpdate.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A request still running ends with the view, so it reaches no gone screen or activity.
		if (updateUserTask != null) {
			updateUserTask.cancel(true);
			updateUserTask.progressDialog.dismiss();
		}
	}
	/**
	 * Get application helper
	 * 
	 * @return applicationHelper
	 */
	@Override
	public ApplicationHelper getHelper() {
		return ApplicationHelper.getInstance();
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_update) {
			ApplicationUtil.hideView(getActivity());
			updateUser();
		}
		
	}

	/**
	 * 
	 * Update user
	 * 
	 */
	private void updateUser() {
		// Errors from a previous attempt are cleared first, so only the first failing check of
		// this run is shown.
		inputOldPassword.setError(null);
		inputNewPassword.setError(null);

		String old_password = edtOldPassword.getText().toString();
		String new_password = edtNewPassword.getText().toString();
		// The checks run in order, and only the first failing field gets an error and focus.
		if (old_password == null || old_password.trim().length() <= 0){
			inputOldPassword.setError("Enter valid password");
			inputOldPassword.requestFocus();
		} else if (new_password == null || new_password.trim().length() <= 0){
			inputNewPassword.setError("Enter valid password");
			inputNewPassword.requestFocus();
		} else if (new_password.trim().length() <= 5){
			inputNewPassword.setError("Password contain at least 5 char");
			inputNewPassword.requestFocus();
		} else {
			User user = new User();
			// The id and email come from the user stored by the application helper. The typed old
			// password goes in the password field and the new one in newPassword.
			user.setId(getHelper().getUser(getActivity()).getId());
			user.setEmail(getHelper().getUser(getActivity()).getEmail());
			user.setPassword(old_password);
			user.setNewPassword(new_password);
			

			
			// Without a connection, no task is created and the error is anchored to the update
			// button.
			if(NetworkUtil.checkNetworkConnection(getActivity())) {
				updateUserTask = new UpdateUserTask(user);
				updateUserTask.execute();
			} else
				ActivityHelper.showErrorNoConnection(btnUpdate, getActivity());
		}
	}
	

	/**
	 * Async call to update user
	 * Show progress indicator while getting updating user
	 * 
	 */
	class UpdateUserTask extends AsyncTask<Void, Void, Boolean>{
		private User user_input;
		/**
		 * Parsed reply; it stays null when the response is null or parsing fails.
		 */
		private User user;
		private ProgressDialog progressDialog;

		public UpdateUserTask(User user){
			this.user_input = user;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cannot be cancelled, so the screen stays blocked
			// until onPostExecute, or onDestroyView when the screen goes, closes it.
			progressDialog = ProgressDialog.show(getActivity(), "", "Updating password...", true, false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Gson gson = new Gson();
		
			// The id is read again from the stored user on the background thread, replacing the
			// one set in updateUser.
			user_input.setId(getHelper().getUser(getActivity()).getId());
			
			Common common = new Common();
			common.setApiName("ChangePassword");
			common.setRequest(gson.toJson(user_input));
			
			HttpInvoker httpInvoker = new HttpInvoker();
			try {
				// A null response, or an IO or JSON syntax error, leaves user null and returns
				// false; other exceptions are not caught here.
				Common response = httpInvoker.loadFromNetwork(getActivity(), common);
				if(response != null){
					user = gson.fromJson(response.getResponse(), User.class);
					return true;
				}
			} catch (IOException | JsonSyntaxException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.cancel();
			// Success needs a true result, a parsed user and a status equal to this exact text.
			// Any other non-null status is appended to the error message.
			if(result && user != null && user.getStatus() != null && user.getStatus().equals("password successfully changed")){
				Toast.makeText(getActivity(), "Your password has been changed", Toast.LENGTH_SHORT).show();
				// Only an AccountActivity host is told to go back; any other host stays on this
				// screen.
				if(getActivity() instanceof AccountActivity){
					((AccountActivity)getActivity()).onBack();
				}
			}
			
			else{
				if(user != null && user.getStatus() != null)
					ActivityHelper.showError(btnUpdate, "Error in updating password " + user.getStatus()) ;
				else
					ActivityHelper.showError(btnUpdate, "Error in updating password");
			}
		}
	}
}
