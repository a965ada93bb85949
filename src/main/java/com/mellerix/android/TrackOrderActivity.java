/*
 * Shows one order that arrives as JSON in the intent extra "order", then asks the server for that
 * order's current state and refreshes the screen with the reply. onCreate decodes the order, fills
 * every text view from it, including two formatted addresses, and then starts
 * GetOrderTrackingTask. That task builds a "TrackOrder" request from the signed-in user's id and
 * the order id, sends it off the main thread, and parses the reply as an Order. On success the
 * state goes into the tracking view and updateView rewrites the fields from the reply. On failure
 * the values from the intent stay and the tracking view shows "N/A". The task reads the activity's
 * order field, so that field must be set before the task is executed.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.util.HttpInvoker;
import com.mellerix.android.helper.ActivityHelper;

import java.io.IOException;

public class TrackOrderActivity extends AppCompatActivity implements HelperInterface {

	/**
	 * Order decoded from the intent extra; GetOrderTrackingTask reads its order id to build the
	 * request, so the field must stay set while the task runs.
	 */
	private Order order;
	private TextView txtOrderId, txtOrderDate, txtOrderStatus, txtOrderAmount, txtPaymentMode, txtBillingAddress, txtShippingAddress,txtEmail,txtContact;
	private TextView txtTrackingDetails;
	/**
	 * Kept so onDestroy can cancel the lookup; it is only assigned when the intent held an order.
	 */
	private GetOrderTrackingTask getOrderTrackingTask;


	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_track_order );

		Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		String orderObj = getIntent().getStringExtra( "order" );
		// Gson returns null for a null string, so a missing extra leaves order null and skips the
		// whole block below, including the network lookup.
		order = new Gson().fromJson( orderObj, Order.class );

		txtOrderId = (TextView) findViewById( R.id.txt_order_id );
		txtOrderDate = (TextView) findViewById( R.id.txt_order_date );
		txtOrderStatus = (TextView) findViewById( R.id.txt_order_status );
		txtOrderAmount = (TextView) findViewById( R.id.txt_order_amount );
		txtPaymentMode = (TextView) findViewById( R.id.txt_payment_mode );

		txtBillingAddress = (TextView) findViewById( R.id.txt_billing_address );
		txtShippingAddress = (TextView) findViewById( R.id.txt_shipping_address );
		txtEmail = (TextView) findViewById( R.id.txt_email );
        txtContact = (TextView) findViewById( R.id.txt_contact );

		txtTrackingDetails = (TextView) findViewById( R.id.txt_tracking_status );

		// Each field is written only when its value is non-null; otherwise the view keeps whatever
		// text the layout gave it.
		if ( order != null ) {
			if ( order.getOrderId() != null ) {
				txtOrderId.setText( "Order ID : " + order.getOrderId() );
			}
			if ( order.getDate() != null ) {
				txtOrderDate.setText(order.getDate() );
			}
			if ( order.getOrderAmount() != null ) {
				txtOrderAmount.setText( " Amount : " + ActivityHelper.getCurrencyString( order.getOrderAmount() ) );
			}
			if ( order.getOrderState() != null ) {
				txtOrderStatus.setText( "Order Status : " + order.getOrderState() );
			}
			if ( order.getPaymentMode() != null ) {
				txtPaymentMode.setText( "Payment Mode : " + order.getPaymentMode() );
			}

// Parts that are null or blank after trimming are skipped. Address lines and city start new lines,
// state and zipcode join with commas, and mobile gets its own line. For example, address1 "12 Main
// St", city "Springfield", state "IL", zipcode "62701" and mobile "5550100" give "12 Main
// St\nSpringfield, IL, 62701. \nMobile : 5550100". If address1 is blank, the text begins with the
// newline of the next part.
if ( order.getBillingAddress() != null ) {
	Address billingAddress = order.getBillingAddress();
	StringBuffer address = new StringBuffer();
	if ( billingAddress.getAddress1() != null && billingAddress.getAddress1().trim().length() > 0 ) {
		address.append( billingAddress.getAddress1() );
	}
	if ( billingAddress.getAddress2() != null && billingAddress.getAddress2().trim().length() > 0 ) {
		address.append( "\n" + billingAddress.getAddress2() );
	}
	if ( billingAddress.getAddress3() != null && billingAddress.getAddress3().trim().length() > 0 ) {
		address.append( "\n" + billingAddress.getAddress3() );
	}
	if ( billingAddress.getCity() != null && billingAddress.getCity().trim().length() > 0 ) {
		address.append( "\n" + billingAddress.getCity() );
	}
	if ( billingAddress.getState() != null && billingAddress.getState().trim().length() > 0 ) {
		address.append( ", " + billingAddress.getState() );
	}
	if ( billingAddress.getZipcode() != null && billingAddress.getZipcode().trim().length() > 0 ) {
		address.append( ", " + billingAddress.getZipcode() );
	}
	if ( billingAddress.getMobile() != null && billingAddress.getMobile().trim().length() > 0 ) {
		address.append( ". \nMobile : " + billingAddress.getMobile() );
	}
	// Phone is tested only for null, so an empty or blank phone still appends the "Phone : " line.
	if ( billingAddress.getPhone() != null ) {
		address.append( " \nPhone : " + billingAddress.getPhone() );
	}
	txtBillingAddress.setText( "Billing Address : " + address.toString() );
} else {
	// A missing address is shown as N/A instead of leaving the layout's text.
	txtBillingAddress.setText( "Billing Address : N/A");
}
// Built by the same rules as the billing address above.
if ( order.getShippingAddress() != null) {
	Address shippingAddress = order.getShippingAddress();
	StringBuffer address = new StringBuffer();
	if ( shippingAddress.getAddress1() != null && shippingAddress.getAddress1().trim().length() > 0 ) {
		address.append( shippingAddress.getAddress1() );
	}
	if ( shippingAddress.getAddress2() != null && shippingAddress.getAddress2().trim().length() > 0 ) {
		address.append( "\n" + shippingAddress.getAddress2() );
	}
	if ( shippingAddress.getAddress3() != null && shippingAddress.getAddress3().trim().length() > 0 ) {
		address.append( "\n" + shippingAddress.getAddress3() );
	}
	if ( shippingAddress.getCity() != null && shippingAddress.getCity().trim().length() > 0 ) {
		address.append( "\n" + shippingAddress.getCity() );
	}
	if ( shippingAddress.getState() != null && shippingAddress.getState().trim().length() > 0 ) {
		address.append( ", " + shippingAddress.getState() );
	}
	if ( shippingAddress.getZipcode() != null && shippingAddress.getZipcode().trim().length() > 0 ) {
		address.append( ", " + shippingAddress.getZipcode() );
	}
	if ( shippingAddress.getMobile() != null && shippingAddress.getMobile().trim().length() > 0 ) {
		address.append( ". \nMobile : " + shippingAddress.getMobile() );
	}
	if ( shippingAddress.getPhone() != null ) {
		address.append( " \nPhone : " + shippingAddress.getPhone() );
	}
	txtShippingAddress.setText( "Shipping Address : " + address.toString() );
} else {
	txtShippingAddress.setText( "Shipping Address : N/A");
}
// Email and contact fall back to N/A when they are null or blank after trimming.
if ( order.getEmail() != null && order.getEmail().trim().length() > 0 ) {
	txtEmail.setText( "Email : " + order.getEmail() );
} else {
	    txtEmail.setText( "Email : N/A");
}
if ( order.getPhone() != null && order.getPhone().trim().length() > 0 ) {
	txtContact.setText( "Contact : " + order.getPhone() );
} else {
	txtContact.setText( "Contact : N/A");
}

			// The lookup starts only after the views hold the intent's data, so that data stays on
			// screen behind the dialog. An AsyncTask instance can be executed only once, so each
			// lookup needs a new task.
			getOrderTrackingTask = new GetOrderTrackingTask();
			getOrderTrackingTask.execute();

		}
	}


	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// The toolbar's up arrow closes this screen; the call to super still runs and its result
		// is returned.
		if ( item.getItemId() == android.R.id.home ) {
			finish();
		}
		return super.onOptionsItemSelected( item );
	}

	/**
	 * Stops a request still running, with its dialog; a recreated screen sends it again.
	 */
	@Override
	protected void onDestroy() {
		if ( getOrderTrackingTask != null ) {
			getOrderTrackingTask.cancel( true );
			// The dialog is set in onPreExecute, which execute runs on the main thread before it
			// returns, so it exists whenever the task field does.
			if ( getOrderTrackingTask.progressDialog.isShowing() ) {
				getOrderTrackingTask.progressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	public ApplicationHelper getHelper() {
		// Returns the shared ApplicationHelper instance, which the task uses to get the signed-in
		// user.
		return ApplicationHelper.getInstance();
	}


	/**
	 * Takes no parameters and reports success as a Boolean. The parsed reply is handed to
	 * onPostExecute through the tracking field.
	 */
	private class GetOrderTrackingTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the main
		 * thread after doInBackground returns.
		 */
		private Order tracking;

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user cannot dismiss it; only onPostExecute
			// or onDestroy closes it.
			progressDialog = ProgressDialog.show( TrackOrderActivity.this, "", "Loading tracking details...", true, false );
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground( Void... params ) {
			// Common carries the API name and the request as a JSON string; loadFromNetwork
			// returns a Common holding the response.
			Common common = new Common();
			common.setApiName( "TrackOrder" );
			// This local Order shadows the activity's field and carries only the user id and order
			// id, so the field is reached through TrackOrderActivity.this.order.
			Order order = new Order();
			order.setUserId( getHelper().getUser(TrackOrderActivity.this).getId() );
			order.setOrderId( TrackOrderActivity.this.order.getOrderId() );
			common.setRequest( new Gson().toJson(order) );
			HttpInvoker httpInvoker = new HttpInvoker();
			try {
				common = httpInvoker.loadFromNetwork( TrackOrderActivity.this, common );
				// A null reply, an IOException and a reply that does not parse all count as failure.
				if ( common != null ) {
					// Gson gives null for a null or empty response, so the task can return true
					// with tracking still null; onPostExecute treats that case as a failure.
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
			// The tracking text is updated only when the reply parsed and carries a state; every
			// other outcome shows N/A.
			if ( isSuccess && tracking != null && tracking.getOrderState() != null ) {

				txtTrackingDetails.setText(tracking.getOrderState() );
				// Fields that are null in the reply keep the values written in onCreate.
				// Addresses, email and contact that are missing from the reply become N/A.
				updateView( tracking );

			} else {
				// NO DATA FOUND
				txtTrackingDetails.setText("N/A");

				// Logged under the tag "dev_user"; the user sees only N/A.
				Log.d( "dev_user", "error in getting order tracking details" );

			}

		}
	}


	/**
	 * Applies the same formatting rules as onCreate to an order from the server reply; a null
	 * order changes nothing.
	 */
	private void updateView( Order order ) {
		if ( order != null ) {
			if ( order.getOrderId() != null ) {
				txtOrderId.setText( "Order ID : " + order.getOrderId() );
			}
			if ( order.getDate() != null ) {
				txtOrderDate.setText(order.getDate() );
			}
			if ( order.getOrderAmount() != null ) {
				txtOrderAmount.setText( " Amount : " + ActivityHelper.getCurrencyString( order.getOrderAmount() ) );
			}
			if ( order.getOrderState() != null ) {
				txtOrderStatus.setText( "Order Status : " + order.getOrderState() );
			}
			if ( order.getPaymentMode() != null ) {
				txtPaymentMode.setText( "Payment Mode : " + order.getPaymentMode() );
			}

			if ( order.getBillingAddress() != null ) {
				Address billingAddress = order.getBillingAddress();
				StringBuffer address = new StringBuffer();
				if ( billingAddress.getAddress1() != null && billingAddress.getAddress1().trim().length() > 0 ) {
					address.append( billingAddress.getAddress1() );
				}
				if ( billingAddress.getAddress2() != null && billingAddress.getAddress2().trim().length() > 0 ) {
					address.append( "\n" + billingAddress.getAddress2() );
				}
				if ( billingAddress.getAddress3() != null && billingAddress.getAddress3().trim().length() > 0 ) {
					address.append( "\n" + billingAddress.getAddress3() );
				}
				if ( billingAddress.getCity() != null && billingAddress.getCity().trim().length() > 0 ) {
					address.append( "\n" + billingAddress.getCity() );
				}
				if ( billingAddress.getState() != null && billingAddress.getState().trim().length() > 0 ) {
					address.append( ", " + billingAddress.getState() );
				}
				if ( billingAddress.getZipcode() != null && billingAddress.getZipcode().trim().length() > 0 ) {
					address.append( ", " + billingAddress.getZipcode() );
				}
				if ( billingAddress.getMobile() != null && billingAddress.getMobile().trim().length() > 0 ) {
					address.append( ". \nMobile : " + billingAddress.getMobile() );
				}
				if ( billingAddress.getPhone() != null ) {
					address.append( " \nPhone : " + billingAddress.getPhone() );
				}
				txtBillingAddress.setText( "Billing Address : " + address.toString() );
			} else {
				txtBillingAddress.setText( "Billing Address : N/A");
			}
			if ( order.getShippingAddress() != null) {
				Address shippingAddress = order.getShippingAddress();
				StringBuffer address = new StringBuffer();
				if ( shippingAddress.getAddress1() != null && shippingAddress.getAddress1().trim().length() > 0 ) {
					address.append( shippingAddress.getAddress1() );
				}
				if ( shippingAddress.getAddress2() != null && shippingAddress.getAddress2().trim().length() > 0 ) {
					address.append( "\n" + shippingAddress.getAddress2() );
				}
				if ( shippingAddress.getAddress3() != null && shippingAddress.getAddress3().trim().length() > 0 ) {
					address.append( "\n" + shippingAddress.getAddress3() );
				}
				if ( shippingAddress.getCity() != null && shippingAddress.getCity().trim().length() > 0 ) {
					address.append( "\n" + shippingAddress.getCity() );
				}
				if ( shippingAddress.getState() != null && shippingAddress.getState().trim().length() > 0 ) {
					address.append( ", " + shippingAddress.getState() );
				}
				if ( shippingAddress.getZipcode() != null && shippingAddress.getZipcode().trim().length() > 0 ) {
					address.append( ", " + shippingAddress.getZipcode() );
				}
				if ( shippingAddress.getMobile() != null && shippingAddress.getMobile().trim().length() > 0 ) {
					address.append( ". \nMobile : " + shippingAddress.getMobile() );
				}
				if ( shippingAddress.getPhone() != null ) {
					address.append( " \nPhone : " + shippingAddress.getPhone() );
				}
				txtShippingAddress.setText( "Shipping Address : " + address.toString() );
			} else {
				txtShippingAddress.setText( "Shipping Address : N/A");
			}
			if ( order.getEmail() != null && order.getEmail().trim().length() > 0 ) {
				txtEmail.setText( "Email : " + order.getEmail() );
			} else {
				txtEmail.setText( "Email : N/A");
			}
			if ( order.getPhone() != null && order.getPhone().trim().length() > 0 ) {
				txtContact.setText( "Contact : " + order.getPhone() );
			} else {
				txtContact.setText( "Contact : N/A");
			}
		}
	}
}
