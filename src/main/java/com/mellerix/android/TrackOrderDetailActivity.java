/*
 * Looks up an order from an order id and mobile number that the user types, then shows the
 * server's answer in a details panel. A button click runs validateTrackOrder, which checks both
 * inputs and, when they pass, starts GetOrderTrackingTask with them. The task sends a "TrackOrder"
 * request, carrying the signed-in user's id, off the main thread and parses the reply as an Order.
 * onPostExecute shows the panel in every case: the order's id, date, email and state on success,
 * or N/A otherwise.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.util.HttpInvoker;

import java.io.IOException;

public class TrackOrderDetailActivity extends AppCompatActivity implements HelperInterface {

	private TextInputLayout inputOrderId, inputMobileNo;
	private EditText edtOrderId, edtMobileNo;
	private Button btnTrackOrder;
	private LinearLayout linearLayoutTrackingDetails;
	private TextView textViewOrderStatus;
    /**
     * userId is read once in onCreate. orderId and mobileNo hold the values from the latest
     * validation.
     */
    private String userId,orderId,mobileNo;
	private GetOrderTrackingTask getOrderTrackingTask;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_track_order_detail );

		Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );
		if ( getSupportActionBar() != null ) {
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		}
		inputOrderId = (TextInputLayout) findViewById( R.id.input_orderid );
		edtOrderId = (EditText) findViewById( R.id.edt_orderid );
		btnTrackOrder = (Button) findViewById( R.id.btn_trackorder );
		linearLayoutTrackingDetails = (LinearLayout) findViewById( R.id.linearlayouttrackingdetails );
		textViewOrderStatus = (TextView) findViewById( R.id.txt_tracking_status );
		inputMobileNo=(TextInputLayout)findViewById(R.id.input_mobile);
		edtMobileNo=(EditText)findViewById(R.id.edt_mobile);

		// The task reads userId from this field instead of asking the helper again.
		userId = getHelper().getUser(this).getId();

		btnTrackOrder.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				validateTrackOrder();
			}
		} );

	}


	private void validateTrackOrder() {
		// Earlier errors are cleared first, so after a click only the field that now fails shows
		// one.
		inputOrderId.setError( null );
		inputMobileNo.setError( null );
		orderId = edtOrderId.getText().toString().trim();
		mobileNo=edtMobileNo.getText().toString().trim();


		// The order id must be non-empty after trimming; "   " trims to "" and is rejected.
		if ( orderId == null || orderId.length() <= 0 ) {
			inputOrderId.setError( "Enter valid order id" );
			inputOrderId.requestFocus();
		}
		else if(mobileNo==null || mobileNo.trim().length() <7 || mobileNo.trim().length()>10){
			inputMobileNo.setError( "Enter valid mobile number" );
			inputMobileNo.requestFocus();
		}else {
			// The trimmed values that were checked are the ones sent.
			orderId = edtOrderId.getText().toString().trim();
			getOrderTrackingTask = new GetOrderTrackingTask();
			// Each valid click creates a new task. The field holds only the newest one, which is
			// the one onDestroy cancels.
			getOrderTrackingTask.execute( orderId,mobileNo );
		}
	}


	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		if ( item.getItemId() == android.R.id.home ) {
			finish();
		}
		return super.onOptionsItemSelected( item );
	}

	/**
	 * Stops a lookup still running, with its dialog, so that neither outlives the screen.
	 */
	@Override
	protected void onDestroy() {
		if ( getOrderTrackingTask != null ) {
			getOrderTrackingTask.cancel( true );
			// onPreExecute sets the dialog while execute runs on the main thread, so it exists
			// once the task field is set.
			if ( getOrderTrackingTask.progressDialog.isShowing() ) {
				getOrderTrackingTask.progressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	public ApplicationHelper getHelper() {
		return ApplicationHelper.getInstance();
	}

	private class GetOrderTrackingTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog;
		private Order tracking;
		/**
		 * The task's own copies of the inputs, taken from the execute arguments.
		 */
		String orderId,mobileNo;

		@Override
		protected void onPreExecute() {
			// Not cancelable; only onPostExecute or onDestroy closes it.
			progressDialog = ProgressDialog.show( TrackOrderDetailActivity.this, "", "Loading tracking details...", true, false );
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground( String... params ) {
			// The params order is order id, then mobile number, matching execute() in validateTrackOrder.
			orderId = params[0];
			mobileNo = params[1];

			Common common = new Common();
			common.setApiName( "TrackOrder" );
			Order order = new Order();

			// The request body holds the user id, the order id and the mobile number as phone.
			order.setUserId( userId );
			order.setOrderId( orderId );
			order.setPhone( mobileNo );

			common.setRequest( new Gson().toJson(order) );
			HttpInvoker httpInvoker = new HttpInvoker();
			try {
				common = httpInvoker.loadFromNetwork( TrackOrderDetailActivity.this, common );
				if ( common != null ) {
					// A null or empty response parses to null, which onPostExecute shows as N/A.
					tracking = new Gson().fromJson( common.getResponse(), Order.class );
					return true;
				}
			} catch ( IOException | JsonSyntaxException e ) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute( Boolean isSuccess ) {
			progressDialog.cancel();
			// Success needs a parsed reply that has a state.
			if ( isSuccess && tracking != null && tracking.getOrderState() != null ) {

                linearLayoutTrackingDetails.setVisibility( View.VISIBLE );
                // Id, date and email are joined as they are, so any null among them prints as
                // "null".
                textViewOrderStatus.setText("Order Id : " + tracking.getOrderId() + "\nDate : " + tracking.getDate() + "\nEmail : " + tracking.getEmail() + "\nOrder Status : " +tracking.getOrderState());

			} else {
                // The panel is shown in both branches, so the user always sees either a result or
                // N/A.
                linearLayoutTrackingDetails.setVisibility( View.VISIBLE );

                // NO DATA FOUND
				textViewOrderStatus.setText("Order Status : N/A");
				Log.d( "dev_user", "error in getting order tracking details" );

			}

		}
	}
}
