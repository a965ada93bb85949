/*
 * Shows a cash-on-delivery panel for a Payment passed in as JSON in the arguments. When the
 * payment has an id, the panel computes the amount due on delivery from the order held by the
 * ApplicationHelper singleton. It also shows the billing mobile number and a random numeric code
 * that the user must type back. The host calls hasPaymentMode to learn whether such a payment was
 * given, and getPayment to read it back. getPayment returns the payment only when the typed code
 * matches the shown one.
 */
package com.mellerix.android.fragment.payment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Payment;
import com.mellerix.android.R;
import com.mellerix.android.helper.ActivityHelper;

import java.util.Random;

public class CODFragment extends Fragment implements View.OnClickListener,
		HelperInterface {
	private TextView txtPaymentOption;
	private TextView txtOrderAmount;
	private TextView txtContactNumber;
	private LinearLayout layoutCOD;
	private TextView txtCode;
	private TextView txtChange;
	private EditText edtCode;
	private TextInputLayout inputCode;
	/**
	 * Rebuilt in onCreate from the arguments JSON, so it is restored whenever the fragment is
	 * recreated from its arguments.
	 */
	private Payment payment;
	public static Fragment newInstance(Payment payment) {
		CODFragment fragment = new CODFragment();
		Bundle bundle = new Bundle();
		bundle.putString("payment", new Gson().toJson(payment));
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payment = new Gson().fromJson(getArguments().getString("payment"),
				Payment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cod, container, false);
		txtPaymentOption = (TextView) view
				.findViewById(R.id.txt_payment_option);
		txtOrderAmount = (TextView) view.findViewById(R.id.txt_order_amount);
		txtContactNumber = (TextView) view
				.findViewById(R.id.txt_contact_number);
		layoutCOD = (LinearLayout) view.findViewById(R.id.layout_COD);
		txtCode = (TextView) view.findViewById(R.id.txt_code);
		txtChange = (TextView) view.findViewById(R.id.txt_change);
		txtChange.setOnClickListener(this);
		edtCode = (EditText) view.findViewById(R.id.edt_code);
		inputCode = (TextInputLayout) view.findViewById(R.id.input_code);
		if (payment != null && payment.getId() != null) {
			layoutCOD.setVisibility(View.VISIBLE);
			txtPaymentOption.setVisibility(View.GONE);
			// The total is computed as net payable plus the delivery charge minus coupon and
			// credit points. For a mode other than "Normal": 1000 + 80 − (100 + 50) = 930. For
			// "Normal" with 60 shipping: 1000 + 60 − 150 = 910. When the mode is missing or empty,
			// or its charge is null, the discount is not subtracted and the total stays 1000.
			double discount = 0.0d;
			// Starts at 0, so a null net payable yields a total built only from charges and
			// discounts.
			Double totalPayable = 0.0d;
			Order order = getHelper().getOrder();
			if (order != null) {
				if (order.getNetPayable() != null) {
					totalPayable = order.getNetPayable();
				}
				if (order.getCoupon() != null
						&& order.getCoupon().getCouponAmount() != null) {
					discount += order.getCoupon().getCouponAmount();
				}
				if (order.getCreditPoint() != null) {
					discount += order.getCreditPoint();
				}
				if (order.getSdDeliveryMode() != null
						&& order.getSdDeliveryMode().trim().length() > 0
						&& !order.getSdDeliveryMode().equals("Normal")
						&& order.getSdDeliveryCharges() != null) {
					totalPayable = totalPayable + order.getSdDeliveryCharges() - discount;
				} else if ("Normal".equals(order.getSdDeliveryMode())
						&& order.getShippingCharges() != null) {
					totalPayable = totalPayable + order.getShippingCharges() - discount;
				}
				txtOrderAmount
						.setText("Total Payable Amount on Delivery : "
								+ ActivityHelper
										.getCurrencyString(totalPayable));
				if (order.getBillingAddress() != null
						&& order.getBillingAddress().getMobile() != null) {
					txtContactNumber
							.setText("Your contact number for COD Order Confirmation : "
									+ order.getBillingAddress().getMobile());
				}
			}
			// A new code is drawn every time the view is created.
			txtCode.setText(String.valueOf(getCaptcha()));
		} else {
			layoutCOD.setVisibility(View.GONE);
			txtPaymentOption.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Random.nextInt(9999) returns 0 to 9998, shown without leading zeros, so a code such as 7
	 * appears as "7".
	 */
	private int getCaptcha() {
		Random random = new Random();
		int code = random.nextInt(9999);
		return code;
	}
	
	public boolean hasPaymentMode() {
		if (payment != null && payment.getId() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null when no payment with an id is held, or when the code is empty or wrong; in the
	 * last two cases it marks the field and focuses it. The typed text is compared as typed, so
	 * surrounding spaces make it fail.
	 */
	public Payment getPayment() {
		inputCode.setError(null);
		if (payment != null && payment.getId() != null) {
			String code = edtCode.getText().toString();
			if (code == null || code.trim().length() <= 0) {
				inputCode.setError("Please enter code");
				inputCode.requestFocus();
			} else if (code.equals(txtCode.getText())) {
				return payment;
			} else {
				inputCode.setError("Invalid code");
				inputCode.requestFocus();
			}
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.txt_change) {
			// Draws a new code but leaves the typed text in place, so earlier input no longer
			// matches.
			txtCode.setText(String.valueOf(getCaptcha()));
		}
	}

	@Override
	public ApplicationHelper getHelper() {
		return ApplicationHelper.getInstance();
	}
}
