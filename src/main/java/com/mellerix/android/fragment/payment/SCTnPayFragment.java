/*
 * Shows a panel inflated from the debit-card layout for a Payment passed in as JSON in the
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

public class SCTnPayFragment extends Fragment {
	private TextView txtPaymentOption;
	private LinearLayout layoutDebitCard;
	private Spinner spinnerDebitCard;
	private Payment payment;

	public static Fragment newInstance(Payment payment) {
		SCTnPayFragment fragment = new SCTnPayFragment();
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
		payment = new Gson().fromJson(getArguments().getString("payment"), Payment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_debit_card, container,
				false);
		txtPaymentOption = (TextView) view
				.findViewById(R.id.txt_payment_option);
		layoutDebitCard = (LinearLayout) view
				.findViewById(R.id.layout_debit_card);
		spinnerDebitCard = (Spinner) view
				.findViewById(R.id.spinner_debit_card);
		// Visibility depends only on the payment being non-null. A payment without an id therefore
		// shows the panel, while getPayment still returns null for it.
		if (payment != null) {
			layoutDebitCard.setVisibility(View.VISIBLE);
			txtPaymentOption.setVisibility(View.GONE);
		} else {
			layoutDebitCard.setVisibility(View.GONE);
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
