/*
 * Shows the stored user's profile for editing and sends the changes to the server. onCreateView
 * fills the text fields, spinners, gender buttons and photo from the user held by the application
 * helper. Email, mobile and date of birth cannot be typed into; the birth date changes only
 * through DatePickerFragment. On update, updateUser validates the fields in order and starts an
 * UpdateUserTask, which posts the profile as JSON under "UpdateProfile". On a matching success
 * status it reformats the returned birth date, saves the user back to the helper, refreshes the
 * "profile" fragment and goes back. Gallery and camera results only change the image shown on
 * screen.
 */
package com.mellerix.android.fragment.account;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditProfileFragment extends Fragment implements HelperInterface, View.OnClickListener{
	private EditText edtEmail, edtFirstName, edtLastName, edtMobile ;
	// static so that the date picker dialog can write the chosen date
	private static EditText edtDOB ;
	private RadioButton rdbMale, rdbFemale;
	private TextInputLayout  inputEmail, inputFirstName, inputLastName, inputMobile, inputDob;
	private Button btnUpdate;
	private Spinner spinnerRelationshipStatus, spinnerOccupation ;
	private TextView txtEditDob ;
	private ImageView imgUser ;
	private Button btnGallery , btnCamera ;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells gallery results (0)
	 * and camera results (100) apart by them.
	 */
	private int RESULT_LOAD_IMAGE = 0 ;
	private int CAMERA_REQUEST = 100 ;
	private UpdateUserTask updateUserTask;

	
	public static Fragment newInstance() {
		return new EditProfileFragment();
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
		View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
		edtFirstName = (EditText) view.findViewById(R.id.edt_first_name);
		edtLastName = (EditText) view.findViewById(R.id.edt_last_name);
		edtEmail = (EditText) view.findViewById(R.id.edt_email);
		edtMobile = (EditText) view.findViewById(R.id.edt_mobile);
		rdbMale = (RadioButton) view.findViewById(R.id.rdb_male);
		rdbFemale = (RadioButton) view.findViewById(R.id.rdb_female);
		inputEmail = (TextInputLayout) view.findViewById(R.id.input_email);
		inputFirstName = (TextInputLayout) view.findViewById(R.id.input_first_name);
		inputLastName = (TextInputLayout) view.findViewById(R.id.input_last_name);
		inputMobile = (TextInputLayout) view.findViewById(R.id.input_mobile);
		inputDob = (TextInputLayout) view.findViewById(R.id.input_dob);
		edtDOB = (EditText) view.findViewById(R.id.edt_dob);
		btnUpdate = (Button) view.findViewById(R.id.btn_update);
		btnUpdate.setOnClickListener(this);
		spinnerRelationshipStatus = (Spinner) view.findViewById(R.id.spinner_relationship_status);
		spinnerOccupation = (Spinner) view.findViewById(R.id.spinner_occupation);
		txtEditDob = (TextView) view.findViewById(R.id.txt_edit_dob);
		txtEditDob.setOnClickListener(this);
		imgUser = (ImageView) view.findViewById(R.id.img_user);
		btnGallery = (Button)view.findViewById(R.id.btn_gallery);
		btnGallery.setOnClickListener(this);
		btnCamera = (Button) view.findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(this);
		// Only names, gender, occupation and relationship status can be edited directly; the birth
		// date is filled only by the picker opened from txtEditDob.
		edtEmail.setEnabled(false);
		edtMobile.setEnabled(false);
		edtDOB.setEnabled(false);
		// When the stored user is null, every field keeps its layout default.
		User user = getHelper().getUser(getActivity());
		
		if(user != null){
			if(user.getEmail() != null){
				edtEmail.setText(user.getEmail());
			}
			if(user.getMobile() != null){
				edtMobile.setText(user.getMobile());
			}
			if(user.getFirstName() != null){
				edtFirstName.setText(user.getFirstName());
			}
			if(user.getLastName() != null){
				edtLastName.setText(user.getLastName());
			}
			if(user.getDob() != null){
				edtDOB.setText(user.getDob());
			}
			if(user.getRelationshipStatus() != null && user.getRelationshipStatus().trim().length() > 0){
				// Two ActivityHelper lookups turn the stored value into the spinner index to
				// select.
				String relationShipStatus = ActivityHelper.getRelationshipStatus(user.getRelationshipStatus()) ;
				spinnerRelationshipStatus.setSelection(ActivityHelper.getRelationshipStatusPosition(relationShipStatus));
				
			}
			if(user.getJobProfile() != null && user.getJobProfile().trim().length() > 0){
				String occupation = ActivityHelper.getOccupation(user.getJobProfile()) ;
				spinnerOccupation.setSelection(ActivityHelper.getOccupationPosition(occupation));
				
			}
			if(user.getGender() != null){
				// Only an exact "M" or "F" checks a button; any other value leaves both unchecked.
				if(user.getGender().equals("M")){
					rdbMale.setChecked(true);
				}else if(user.getGender().equals("F")){
					rdbFemale.setChecked(true);
				
				}
			}
			// Picasso loads the photo URL in the background and shows the default user image until
			// it arrives.
			if(user.getPhoto() != null && user.getPhoto().trim().length() > 0)
				Picasso.with(getActivity()).load(user.getPhoto()).placeholder(R.drawable.img_default_user).into(imgUser);

		}
		
		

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
		}else if( v.getId() == R.id.txt_edit_dob ){
			// A new picker is created on each tap, and its onDateSet writes straight into the
			// static edtDOB.
			DatePickerFragment datePicker = new DatePickerFragment() ;
			datePicker.show(getFragmentManager(), "datePicker");
		}else if( v.getId() == R.id.btn_camera){
			showCamera();
		}else if(v.getId() == R.id.btn_gallery){
			showGallery();
		}
		
	}

	/**
	 * 
	 * Update user
	 * 
	 */
	private void updateUser() {
		// Earlier errors are cleared so that only this run's failure is shown.
		inputEmail.setError(null);
		inputFirstName.setError(null);
		inputLastName.setError(null);
		inputDob.setError(null);

		String email = edtEmail.getText().toString();
		String firstName = edtFirstName.getText().toString();
		String lastName = edtLastName.getText().toString();
		String mobile = edtMobile.getText().toString();
		String dob = edtDOB.getText().toString();
		String occupationCode = "" ;
		//only if occupation has been selected
		if(spinnerOccupation.getSelectedItemId() > 0 ){
			occupationCode = ActivityHelper.getOccupationCode((String)spinnerOccupation.getSelectedItem());
		}
		String relationshipCode = "" ;
		//only if relationshipCode has been selected
		if(spinnerRelationshipStatus.getSelectedItemId() > 0 ){
			relationshipCode = ActivityHelper.getRelationshipStatusCode((String)spinnerRelationshipStatus.getSelectedItem());
		}
		String gender = "F" ;
		//by default gender is female
		if(rdbFemale.isChecked()){
			gender = "F" ;
		}else if (rdbMale.isChecked()) {
			gender = "M" ;
		}
		
		// A date without "/" counts as invalid without parsing; otherwise isValidDOB decides.
		boolean isValidDob = false ;
		if(dob != null && dob.contains("/")){
			isValidDob = isValidDOB(dob) ;
		}

		// Only the first failing check sets an error and takes focus, in the order email, first
		// name, last name, date of birth. Mobile is not checked.
		if(email == null || email.trim().length() <= 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
			inputEmail.setError("Enter valid email address");
			inputEmail.requestFocus();
		} else if (firstName == null || firstName.trim().length() <= 0){
			inputFirstName.setError("Enter valid first name");
			inputFirstName.requestFocus();
		} else if (lastName == null || lastName.trim().length() <= 0){
			inputLastName.setError("Enter valid last name");
			inputLastName.requestFocus();
		}
		else if (!isValidDob){
			inputDob.setError("Enter valid DOB");
			inputDob.requestFocus();
		}else {
			User user = new User();
			// The id comes from the stored user. Email and mobile are sent as shown even though
			// they cannot be edited here.
			user.setId(getHelper().getUser(getActivity()).getId());
			user.setEmail(email);
			user.setMobile(mobile);
			user.setFirstName(firstName);
			user.setLastName(lastName);
			user.setGender(gender);
			
			if(dob != null)
				user.setDob(dob);
			// Empty codes are still set, since an empty string passes the null check.
			if(occupationCode != null )
				user.setJobProfile(occupationCode);
			if(relationshipCode != null)
				user.setRelationshipStatus(relationshipCode);			
			if("" != null)
				user.setPhoto("");
			
			if(NetworkUtil.checkNetworkConnection(getActivity())) {
				updateUserTask = new UpdateUserTask(user);
				updateUserTask.execute();
			} else
				ActivityHelper.showErrorNoConnection(txtEditDob, getActivity());
		}
	}
	
	public boolean isValidDOB ( String dateToCheck){
		// The current moment is the upper bound. A parsed date is midnight of its day, so today's
		// date passes.
		Date d = Calendar.getInstance().getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy") ; 
		Date dateInput;
		// By default the parse is lenient and ignores the digit count, so the picker's "5/3/1990"
		// parses as 5 March 1990, and "31/02/2000" rolls over to 2 March 2000 and passes.
		try {
			dateInput = sdf.parse(dateToCheck);
			//check if input date is not after current date
			if(dateInput.before(d) || dateInput.equals(d)){
				return true  ;
			}
		
		} catch (ParseException e) {
			e.printStackTrace();
		}

		
		// An unparseable string or a date after now returns false.
		return false ;
	}
	
	/**
	 * Async call to update user.
	 * Show progress indicator while getting updating user
	 * 
	 */
	class UpdateUserTask extends AsyncTask<Void, Void, Boolean>{
		private User user_input;
		private User user;
		private ProgressDialog progressDialog;

		public UpdateUserTask(User user){
			this.user_input = user;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cannot be cancelled. onPostExecute closes it, or
			// onDestroyView when the screen goes.
			progressDialog = ProgressDialog.show(getActivity(), "", "Updating user...", true, false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Gson gson = new Gson();
		
			// The id is read again from the stored user on the background thread, replacing the
			// one set in updateUser.
			user_input.setId(getHelper().getUser(getActivity()).getId());
			
			Common common = new Common();
			common.setApiName("UpdateProfile");
			common.setRequest(gson.toJson(user_input));
			
			HttpInvoker httpInvoker = new HttpInvoker();
			try {
				// Any exception here is caught and turns into false, as does a null response.
				Common response = httpInvoker.loadFromNetwork(getActivity(), common);
				if(response != null){
					user = gson.fromJson(response.getResponse(), User.class);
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
			
				// Success needs a true result, a parsed user and a status equal to this exact
				// text.
				if(result && user != null && user.getStatus() != null && user.getStatus().equals("user successfully updated")){
					Toast.makeText(getActivity(), "User successfully updated!!", Toast.LENGTH_SHORT).show();
					//change dob to "dd/mm/yyyy" before saving
					try{
						// The reply's birth date is read year first, so "1990/03/05" becomes
						// "05/03/1990", the form isValidDOB expects. If parsing fails, the
						// returned text is kept and the error is only logged.
						SimpleDateFormat inputDF = new SimpleDateFormat("yyyy/MM/dd") ;
						SimpleDateFormat outPutDF = new SimpleDateFormat("dd/MM/yyyy") ;
						Date date = inputDF.parse(user.getDob());
						String dateOutput = outPutDF.format(date) ;
						user.setDob(dateOutput);
						
					}catch( Exception e){
							Log.e("profile_debug", "Error in parsing DOB: " + e.toString());
					}
					// The reply, not the sent input, becomes the stored user that fills these
					// fields next time.
					getHelper().setUser(getActivity(), user);
					if(getActivity() instanceof AccountActivity){
						//update profile view
						
						ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("profile") ;
						profileFragment.updateView();
						((AccountActivity)getActivity()).onBack();
					}
				}
			
			else{
				// Every failure shows this same message, without the server's status.
				ActivityHelper.showError(txtEditDob, "Error in updating user") ;
			}
		}
	}
	/**
	 * Date picker class
	 * creates date picker fragment
	 */
	public static class DatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			//only show date till present date
			final Calendar currentDate = Calendar.getInstance() ;
			// Capping the picker at now matches the upper bound used by isValidDOB.
			currentDate.setTimeInMillis(System.currentTimeMillis());
			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day) ;
			dialog.getDatePicker().setMaxDate(currentDate.getTimeInMillis());
			return dialog ;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			//month starts with zero index
			int dispMonth = month + 1 ;
			// The date is written as day/month/year without zero padding, so 5 March 1990 gives
			// "5/3/1990".
			edtDOB.setText(day+ "/"+ dispMonth + "/" + year);
		}
	}
	
	private void showCamera(){
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}
	
	private void showGallery(){
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A gallery result is handled whenever data is non-null, regardless of resultCode.
		if(requestCode == RESULT_LOAD_IMAGE && data != null ){
			    Uri selectedImage = data.getData();
			    String[] filePathColumn = { MediaStore.Images.Media.DATA };

			    // The content URI is resolved to a file path through the DATA column, and the file is
			    // then decoded halved until its longer side is at most 1024 pixels, so that a large
			    // photo does not exhaust memory.
			    Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			    cursor.moveToFirst();

			    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			    String picturePath = cursor.getString(columnIndex);
			    cursor.close();
			    //decode selected image file
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = true;
			    BitmapFactory.decodeFile(picturePath, options);
			    // For a 4000x3000 photo the sample size goes 1, 2, 4: 4000/2 = 2000 is over 1024,
			    // but 4000/4 = 1000 is not, so roughly 1000x750 is decoded.
			    options.inSampleSize = 1;
			    while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024)
			    	options.inSampleSize *= 2;
			    options.inJustDecodeBounds = false;
			    Bitmap bitMap = BitmapFactory.decodeFile(picturePath, options);
			 
			    	//show received bitmap
			        generateImageInfo(bitMap);
			    
					 
			} else if(requestCode == CAMERA_REQUEST && data != null && data.hasExtra("data")) {
			        // With no output file given, the camera returns a small thumbnail in the
			        // "data" extra.
			        Bitmap bitMap = (Bitmap) data.getExtras().get("data");
			    	//show received bitmap

			        if(bitMap != null) {
			         generateImageInfo(bitMap);
			        }
			      
			}
			 
	}
	
	/**
	 * Only the ImageView changes; the bitmap is not stored in a field or sent with the update.
	 */
	private void generateImageInfo(Bitmap bitMap){
		imgUser.setImageBitmap(bitMap);
	}
}
