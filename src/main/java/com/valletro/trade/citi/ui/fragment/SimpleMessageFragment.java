/*
 * Shows a main message and an optional secondary line for a given order step; both texts travel in
 * the fragment arguments, so they survive framework recreation.
 */
package com.valletro.trade.citi.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.trading2.LayoutIds;
import app.trading2.StringIds;

public class SimpleMessageFragment extends BaseOrderFragment {

	private static final String KST = "kst";
	private static final String KMT = "kmt";

	public static SimpleMessageFragment newInstance(final OrderStep orderStep, final String mainText,
		final String subText) {
		SimpleMessageFragment fragment = new SimpleMessageFragment();
		fragment.setOrderStep(orderStep);
		final Bundle arguments = new Bundle();
		arguments.putString(KMT, mainText);
		arguments.putString(KST, subText);
		fragment.setArguments(arguments);
		return fragment;
	}

	public SimpleMessageFragment() {
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.fragmentSimpleMessage;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Without arguments, the layout's own texts are left unchanged.
		if (getArguments() == null) {
			return;
		}

		TextView mainTextView = view.findViewById(StringIds.mainText);
		mainTextView.setText(getArguments().getString(KMT));

		// The sub text view keeps its layout visibility unless a non-null, non-empty sub text is
		// given; only then is it filled and shown.
		if (!TextUtils.isEmpty(getArguments().getString(KST))) {
			TextView subTextView = view.findViewById(StringIds.subText);
			subTextView.setText(getArguments().getString(KST));
			subTextView.setVisibility(View.VISIBLE);
		}

	}

}
