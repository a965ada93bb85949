/*
 * Always shows the Khalti panel and hides the prompt text, whereas the other payment panels switch
 * on whether a payment was passed in. Nothing in this class assigns the payment field. getPayment
 * uses the same id rule as the other panels.
 */
package com.mellerix.android.fragment.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoza.common.model.Payment;
import com.mellerix.android.R;

public class KhaltiFragment extends Fragment {
	private TextView txtPaymentOption;
	private LinearLayout layoutKhalti;
	private Payment payment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_khalti, container,
				false);
		txtPaymentOption = (TextView) view
				.findViewById(R.id.txt_payment_option);
		layoutKhalti = (LinearLayout)view.findViewById(R.id.layout_khalti);
		// Visibility is set unconditionally here, with no check on a payment.
		layoutKhalti.setVisibility(View.VISIBLE);
		txtPaymentOption.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Returns the held payment only when it is non-null and has an id, and otherwise returns null.
	 */
	public Payment getPayment() {
		if (payment != null && payment.getId() != null && payment.getId() != null) {
			return payment;
		}
		return null;
	}
}
