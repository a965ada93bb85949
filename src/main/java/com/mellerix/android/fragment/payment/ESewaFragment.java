/*
 * Shows a panel inflated from the credit-card layout for a Payment passed in as JSON in the
 * arguments. The panel is visible when a payment was given, and otherwise a prompt text shows
 * instead. The host reads the choice back through getPayment, which returns the payment only when
 * it has an id.
 */
package com.mellerix.android.fragment.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnoza.common.model.Payment;
import com.mellerix.android.R;

public class ESewaFragment extends Fragment {
	private TextView txtPaymentOption;
	private LinearLayout layoutCreditCard;
	private Spinner spinnerCreditCard;
	private Payment payment;
	public static Fragment newInstance(Payment payment) {
		ESewaFragment fragment = new ESewaFragment();
		Bundle bundle = new Bundle();
		bundle.putString("payment", new Gson().toJson(payment));
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the arguments hold no "payment" string, Gson gives null here and the prompt text is
		// shown.
		payment = new Gson().fromJson(getArguments().getString("payment"),
				Payment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_credit_card, container,
				false);
		txtPaymentOption = (TextView) view
				.findViewById(R.id.txt_payment_option);
		layoutCreditCard = (LinearLayout) view
				.findViewById(R.id.layout_credit_card);
		spinnerCreditCard = (Spinner) view
				.findViewById(R.id.spinner_credit_card);
		// Visibility depends only on the payment being non-null. A payment without an id therefore
		// shows the panel, while getPayment still returns null for it.
		if (payment != null) {
			layoutCreditCard.setVisibility(View.VISIBLE);
			txtPaymentOption.setVisibility(View.GONE);
		} else {
			layoutCreditCard.setVisibility(View.GONE);
			txtPaymentOption.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Returns null both when no payment was given and when it lacks an id.
	 */
	public Payment getPayment() {
		if (payment != null && payment.getId() != null && payment.getId() != null) {
			return payment;
		}
		return null;
	}
}
