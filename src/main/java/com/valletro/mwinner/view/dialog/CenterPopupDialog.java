/*
 * Shows a caller-supplied view under a title inside a centred box. addContainerContent and
 * setTitle must be called before the dialog starts, because onStart attaches the view and sets the
 * title. The view is detached on pause and reattached on resume, and a tap on the area outside the
 * box dismisses the dialog.
 */
package com.valletro.mwinner.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.fragment.BaseDialogFragment;

public class CenterPopupDialog extends BaseDialogFragment implements
		View.OnClickListener {

	private LinearLayout mLayoutScreen;
	private RelativeLayout mLayoutBox;
	private FrameLayout mContainer;
	private TextView mTitle;

	private View mViewAdd;
	private String mTitleString;

	@Override
	protected Request onCreateRequest(int id) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.CalculatorTheme);
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popup_window_center, container,
				false);
		mContainer = (FrameLayout) view.findViewById(R.id.layout_popup_container);
		mLayoutScreen = (LinearLayout) view.findViewById(R.id.linear_layout_popup_window_center);
		mLayoutBox = (RelativeLayout) view.findViewById(R.id.relative_layout_popup_window_center);
		mTitle = (TextView) view.findViewById(R.id.text_view_popup_title);

		return view;
	}

	@Override
	protected void onInitView(View view) {

	}

	@Override
	protected void onSetView(View view) {
		mLayoutScreen.setOnClickListener(this);
		// Giving the box its own listener makes it consume taps, so clicks inside it do not reach
		// the outer layout and dismiss the dialog.
		mLayoutBox.setOnClickListener(this);
	}

	public void addContainerContent(View view) {
		mViewAdd = view;
	}

	public void setTitle(String title) {
		mTitleString = title;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clearing first keeps a restarted dialog from adding the same view twice.
		mContainer.removeAllViews();
		mContainer.addView(mViewAdd);

		mTitle.setText(mTitleString);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching in onPause frees the supplied view, so it can be attached again when the
		// dialog resumes.
		mContainer.removeAllViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first show onStart has already attached the view, so this only re-adds it after
		// onPause removed it.
		if (mViewAdd.getParent() == null) {
			mContainer.addView(mViewAdd);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linear_layout_popup_window_center:
			dismiss();
			break;
		default:
			break;
		}
	}
}
