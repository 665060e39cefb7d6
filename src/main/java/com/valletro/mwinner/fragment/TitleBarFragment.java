/*
 * Drives a shared title bar and a strip of market index quotes. It shows titles and shortcut
 * buttons based on the page id at the head of the "page_stack" setting, and shows quotes for the
 * codes HSI, CEI and, for users flagged "future", HSIF. View setup runs through onPreCreateView
 * (paid and future flags), onFindView (binding), onInitView (flipper children chosen by mIsFuture)
 * and onSetView (listeners, then onChangeFragment), so the future flag must be set before
 * onInitView runs. On resume, setIndices restores the saved flip mode and starts data: paid users
 * send a request through MainActivity.execute, and other users get 10-second polling. Responses
 * land in onResponse, which updates the flipper views and the wider "plus" strip; clicks go
 * through onClick, which maps the button and the page id to a numbered event sent to MainActivity.
 * One Handler carries both the retry runnable and the self-reposting flip runnable, and
 * bIsFlipping gates the flip loop.
 */
package com.valletro.mwinner.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.ValleTroViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Implements View.OnClickListener so a single onClick serves every button and the index flipper
 * registered in onSetView; the click handler tells them apart by view id.
 */
public class TitleBarFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Job value handled by the first branch of onCreateRequest; setIndices passes the same literal
	 * 0 to obtainRequest for paid users, and any other job value falls to the default branch
	 * there.
	 */
	private static final int JOB_STREAMING_INDICES = 0;

	/**
	 * Index codes compared against each Stock's "code" extra in onResponse; a Stock whose code
	 * matches none of these three is skipped.
	 */
	private static final int HSI = 110000;
	private static final int CEI = 110010;
	/**
	 * HSIF is handled in onResponse only when mIsFuture is true, because its views are bound only
	 * in the future branch of onInitView.
	 */
	private static final int HSIF = 221000;

	/**
	 * Code list attached to the polling request for non-paid users in setIndices; it holds only
	 * HSI and CEI, so that request names no HSIF code.
	 */
	private static final ArrayList<Integer> HK_INDEX_LIST = new ArrayList<Integer>(Arrays.asList(
			HSI,
			CEI));

	/**
	 * Holds the rotating index views added in onInitView: HSI at child 0 (tag 3), CEI at child 1
	 * (tag 5) and, only for future users, HSIF at child 2 (tag 4).
	 */
	private ValleTroViewFlipper mViewFlipper;

	/**
	 * Single-line title used by most pages; setMainTitle and getTitle prefer it over the main/sub
	 * pair whenever it is visible.
	 */
	private TextView mTextViewTitle;
	/**
	 * Main and sub title live inside mLayoutTitle, which onChangeFragment shows for pages that
	 * need the two-line header.
	 */
	private TextView mTextViewMainTitle;
	private TextView mTextViewSubTitle;
	private Button mButtonBack;
	private Button mButtonShortcutLeft;
	private Button mButtonShortcutCenter;
	private Button mButtonShortcutRight;
	/**
	 * Stand-alone shortcut button; on page id 1 it takes the place of the left, right and refresh
	 * buttons and swaps them back when pressed.
	 */
	private Button mButtonShortcut;
	private Button mButtonShare;
	private Button mButtonRefresh;
	private Button mButtonHelp;
	/**
	 * Toggle shown only on page ids 0 and 60; onChangeFragment unchecks it each time one of those
	 * pages is entered.
	 */
	private ToggleButton mButtonTeletextSubmenu;

	/**
	 * Views inside the HSI flipper child; they are filled on every response carrying the HSI code.
	 */
	private ImageView mImageViewHSI;
	private TextView mTextViewHSILast;
	private TextView mTextViewHSIChange;
	private TextView mTextViewHSITurnover;

	private ImageView mImageViewCEI;
	private TextView mTextViewCEILast;
	private TextView mTextViewCEIChange;

	/**
	 * The HSIF views, including the pre/dis label and value, stay null unless mIsFuture was true
	 * when onInitView ran.
	 */
	private ImageView mImageViewHSIF;
	private TextView mTextViewHSIFLast;
	private TextView mTextViewHSIFChange;
	private TextView mTextViewHSIFPreDisLabel;
	private TextView mTextViewHSIFPreDis;

	/**
	 * onChangeFragment shows exactly one of these two layouts: the compact flipper bar by default,
	 * the plus strip for paid users on page 0, on page 60, and for paid users on page 63.
	 */
	private View mLayoutIndicesBar;
	private View mLayoutIndicesBarPlus;

	/**
	 * Its background shows the flip state: indices_play while auto-flipping, indices_pause while
	 * one index is pinned.
	 */
	private Button mButtonPlayPause;

	/**
	 * Plus-strip HSI views are looked up directly under the root view, so they are bound whatever
	 * the future flag.
	 */
	private TextView mTextViewPlusHSILast;
	private TextView mTextViewPlusHSIChange;
	private TextView mTextViewPlusHSITurnover;

	/**
	 * Plus-strip CEI last and change come from whichever of the future or non-future sub-layouts
	 * onInitView used; the turnover view is bound only in the non-future branch.
	 */
	private TextView mTextViewPlusCEILast;
	private TextView mTextViewPlusCEIChange;
	private TextView mTextViewPlusCEITurnover;

	/**
	 * Bound only in the future branch of onInitView, matching the mIsFuture guard around HSIF
	 * handling in onResponse.
	 */
	private TextView mTextViewPlusHSIFLast;
	private TextView mTextViewPlusHSIFChange;
	private TextView mTextViewPlusHSIFPreDisLabel;
	private TextView mTextViewPlusHSIFPreDis;

	/**
	 * May be null; every use is null-checked, and onChangeFragment hides it on each page change.
	 */
	private EditText mEditTextTitle;

	private TextView mTextViewDesp;
	private View mLayoutTitle;

	/**
	 * Assigned in onPostCreateView and read by onCreateRequest, onResume and the flipper click; it
	 * also holds "page_stack" and the persisted "indices_auto_flip" value.
	 */
	private Setting mSetting;

	/**
	 * Loaded once in onPostCreateView and attached to the flipper only in auto-flip mode; pinned
	 * mode clears them so a jump to the chosen child is not animated.
	 */
	private Animation mAnimationSlideIn;
	private Animation mAnimationSlideOut;

	/**
	 * Snapshot taken in onPreCreateView and used only to pick blank versus zero text in
	 * onResponse; setIndices, isReady and onChangeFragment ask MainActivity again instead.
	 */
	private boolean mIsPaidUser = false;
	/**
	 * True only for a logged-in user whose profile has "future" set; it decides which views
	 * onInitView creates and whether HSIF data is shown.
	 */
	private boolean mIsFuture = false;

	/**
	 * Gate for the flip loop: mFlipRunnable reposts itself only while this is true. onPause,
	 * pinned mode in setIndices and the flipper click clear it.
	 */
	private boolean bIsFlipping = false;

	/**
	 * Single handler for both runnables, so the removeCallbacks calls elsewhere cancel only
	 * entries of this fragment.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Retry task posted 5000 ms after a response with status 13; it re-requests data through
	 * onRefresh.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			Util.e(TAG, "retrying........");
			onRefresh();
		}
	};

	/**
	 * Advances the flipper every 3000 ms while the fragment is live and flipping is on; each run
	 * schedules the next.
	 */
	private Runnable mFlipRunnable = new Runnable() {
		public void run() {
			// Drops any queued copies first. For example, onResume and a flipper tap can each post
			// one, and this keeps a single 3-second chain instead of two.
			mHandler.removeCallbacks(mFlipRunnable);

			// The loop ends by not reposting: if the fragment is paused, hidden, detached, or
			// bIsFlipping was cleared, the chain stops until setIndices or a tap posts it again.
			if (isAdded() && isResumed() && isVisible() && !isDetached() && bIsFlipping) {
				Util.e(TAG, "flip to nextXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
				mViewFlipper.showNext();
				mHandler.postDelayed(this, 3000L);
			}
		}
	};

	/**
	 * Read only by the page id 2 branch of onChangeFragment, where it decides whether the title
	 * layout, shortcuts and refresh button show; set through setTitleBarItemShow.
	 */
	private boolean bTitleBarItemShow = false;

	@Override
	protected Request onCreateRequest(int anJob) {
		Request loRequest = new Request();
		// Every request first gets "language" from settings with default 2; the default branch
		// overwrites it with the same key but default 0, so an unset language differs between the
		// two jobs.
		loRequest.putExtra("language", mSetting.getIntExtra("language", 2));
		loRequest.setAction(TAG);

		switch (anJob) {
			case JOB_STREAMING_INDICES:
				// Quality 3 ties into isReady, which returns false for quality 3 requests unless
				// MainActivity reports a paid user.
				loRequest.putExtra("quality", 3);
				loRequest.setRequestId(16, 0);
				loRequest.putExtra("feed_message", 0);
				// Sends the future flag read at view creation; it is not refreshed if the login
				// changes while the fragment lives.
				loRequest.putExtra("index_future", mIsFuture);
				break;
			default:
				loRequest.putExtra("language", mSetting.getIntExtra("language", 0));
				// The literal string "null" is sent as member_id when nobody is logged in;
				// otherwise the value comes from the user's "member_id" extra.
				String lsMemberId = "null";
				MainActivity loMainActivity = ((MainActivity) getActivity());
				if (loMainActivity.isLogin()) {
					lsMemberId = loMainActivity.getUser_2().getStringExtra("member_id");
				}
				loRequest.putExtra("member_id", lsMemberId);
				loRequest.putExtra("is_update", false);
				loRequest.putExtra("type_id", 1);
				loRequest.setRequestId(184, 0);
				// Quality is 0 for paid users and 1 for everyone else in this branch.
				loRequest.putExtra("quality", ((MainActivity) getActivity()).isPaidUser() ? 0 : 1);
				break;
		}

		return loRequest;
	}

	@Override
	public void onResponse(Response aoResponse) {
		// Removing before posting keeps at most one pending retry, so a burst of status 13
		// responses still yields one onRefresh about 5 seconds after the last.
		if (aoResponse.getIntExtra("status", 5) == 13) {// retry to connect to the server
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 5000L);
		} else if (aoResponse.getIntExtra("status", 5) == 0) {
			// Super class handle force update/ maintenance/ session token expire.
			super.onResponse(aoResponse);
			// The request travels back inside the response under "request"; its id selects the
			// parser, and ids 16 and 184 share the same Stock list handling.
			Request loRequest = (Request) aoResponse.getParcelableExtra("request");
			ArrayList<Stock> laoStock;
			switch (loRequest.getRequestId()) {
				case 16:
				case 184: {
					laoStock = aoResponse.getParcelableArrayListExtra("body");
					// Each Stock is routed by its code, so the order of entries in "body" does not
					// matter, and a later entry with the same code overwrites an earlier one.
					for (int i = 0; i < laoStock.size(); i++) {
						Stock loStock = laoStock.get(i);
						int code = loStock.getIntExtra("code", 0);
						switch (code) {
							case HSI: {
								// A last price of 0 is treated as no trade yet: paid users see
								// blank fields, while others see the previous close with a change
								// of "0.00(0.00%)".
								if (loStock.getFloatExtra("last", 0.0F) == 0.0F) {
									if (mIsPaidUser) {
										mTextViewHSILast.setText("");
										mTextViewHSIChange.setText("");
									} else {
										mTextViewHSILast.setText(Util.format(loStock.getFloatExtra(
												"prev_close", 0.0F), 2));
										mTextViewHSIChange.setText("0.00(0.00%)");
									}
								} else {
									mTextViewHSILast.setText(Util.format(loStock.getFloatExtra(
											"last", 0.0F), 2));
									// Change and percent change are each formatted to 2 decimals
									// by Util.format with its boolean flag set, then joined as
									// change(pct%).
									mTextViewHSIChange.setText(Util.format(loStock.getFloatExtra(
											"change", 0.0F), true, 2) + "("
											+ Util.format(loStock.getFloatExtra("pct_change",
													0.0F), true, 2) + "%)");
								}
								// The flipper turnover uses Util.format with the flag false, while
								// the plus strip passes true, so the two can render the same
								// turnover differently.
								mTextViewHSITurnover.setText(Util.format(loStock.getLongExtra(
										"turnover", 0L), false, 2, getActivity()));

								// Arrow and colours: last 0 or change 0 gives no arrow and white
								// text. A positive or negative change picks an arrow whose colour
								// depends on Util.CHANGE_COLOR (1 means green up and red down,
								// otherwise red up and green down).
								if (loStock.getFloatExtra("last", 0.0F) == 0.0F) {
									mImageViewHSI.setImageDrawable(null);
									mTextViewHSILast.setTextColor(getResources().getColor(R.color.white));
									mTextViewHSIChange.setTextColor(getResources().getColor(R.color.white));
								} else {
									if (loStock.getFloatExtra("change", 0) > 0) {
										if (Util.CHANGE_COLOR == 1) {
											mImageViewHSI.setImageResource(R.drawable.quote_arrow_green_up);
										} else {
											mImageViewHSI.setImageResource(R.drawable.quote_arrow_red_up);
										}
										// Util.setChangeColor receives the green, red and gray
										// resources together with the change and picks the text
										// colour itself; the same call appears in the positive and
										// negative branches.
										Util.setChangeColor(getResources(), mTextViewHSILast,
												loStock.getFloatExtra("change", 0.0F),
												R.color.indices_bar_green_color, R.color.indices_bar_red_color,
												R.color.gray);
										Util.setChangeColor(getResources(), mTextViewHSIChange,
												loStock.getFloatExtra("change", 0.0F),
												R.color.indices_bar_green_color, R.color.indices_bar_red_color,
												R.color.gray);
									} else if (loStock.getFloatExtra("change", 0) < 0) {
										if (Util.CHANGE_COLOR == 1) {
											mImageViewHSI.setImageResource(R.drawable.quote_arrow_red_down);
										} else {
											mImageViewHSI.setImageResource(R.drawable.quote_arrow_green_down);
										}
										Util.setChangeColor(getResources(), mTextViewHSILast,
												loStock.getFloatExtra("change", 0.0F),
												R.color.indices_bar_green_color, R.color.indices_bar_red_color,
												R.color.gray);
										Util.setChangeColor(getResources(), mTextViewHSIChange,
												loStock.getFloatExtra("change", 0.0F),
												R.color.indices_bar_green_color, R.color.indices_bar_red_color,
												R.color.gray);
									} else {
										mImageViewHSI.setImageDrawable(null);
										mTextViewHSILast.setTextColor(getResources().getColor(R.color.white));
										mTextViewHSIChange.setTextColor(getResources().getColor(R.color.white));
									}
								}

								// The plus-strip HSI mirrors the flipper, with one difference:
								// non-paid users with last 0 get a blank last price rather than
								// the previous close.
								if (loStock.getFloatExtra("last", 0.0F) == 0.0F) {
									if (mIsPaidUser) {
										mTextViewPlusHSILast.setText("");
										mTextViewPlusHSIChange.setText("");
									} else {
										mTextViewPlusHSILast.setText("");
										mTextViewPlusHSIChange.setText("0.00(0.00%)");
									}
								} else {
									mTextViewPlusHSILast.setText(Util.format(loStock.getFloatExtra(
											"last", 0.0F), 2));
									mTextViewPlusHSIChange.setText(Util.format(loStock.getFloatExtra(
											"change", 0.0F), true, 2) + "("
											+ Util.format(loStock.getFloatExtra("pct_change",
													0.0F), true, 2) + "%)");
								}

								// Any exception while formatting turnover leaves the plus-strip
								// field empty instead of interrupting the rest of the response
								// handling.
								try {
									mTextViewPlusHSITurnover.setText(Util.format(loStock.getLongExtra(
											"turnover", 0L), true, 2, getActivity()));
								} catch (Exception loException) {
									mTextViewPlusHSITurnover.setText("");
								}

								// The plus strip colours from Res.COLOR_INDICES_UP or
								// Res.COLOR_INDICES_DOWN, at index 0 when Util.CHANGE_COLOR is 1
								// and index 1 otherwise. The colour follows the sign of change
								// even when last is 0.
								if (loStock.getFloatExtra("change", 0) > 0) {
									mTextViewPlusHSILast
											.setTextColor(getResources().getColor(
													Res.COLOR_INDICES_UP[Util.CHANGE_COLOR == 1 ? 0
															: 1]));
									mTextViewPlusHSIChange
											.setTextColor(getResources().getColor(
													Res.COLOR_INDICES_UP[Util.CHANGE_COLOR == 1 ? 0
															: 1]));
								} else if (loStock.getFloatExtra("change", 0) < 0) {
									mTextViewPlusHSILast.setTextColor(getResources().getColor(
											Res.COLOR_INDICES_DOWN[Util.CHANGE_COLOR == 1 ? 0
													: 1]));
									mTextViewPlusHSIChange
											.setTextColor(getResources().getColor(
													Res.COLOR_INDICES_DOWN[Util.CHANGE_COLOR == 1 ? 0
															: 1]));
								} else {
									mTextViewPlusHSILast.setTextColor(getResources().getColor(R.color.white));
									mTextViewPlusHSIChange.setTextColor(getResources().getColor(R.color.white));
								}
								break;
							}
							// CEI follows the HSI steps except that its flipper layout has no
							// turnover field, so turnover is written only to the plus strip.
							case CEI:
								if (loStock.getFloatExtra("last", 0.0F) == 0.0F) {
									if (mIsPaidUser) {
										mTextViewCEILast.setText("");
										mTextViewCEIChange.setText("");
									} else {
										mTextViewCEILast.setText(Util.format(loStock.getFloatExtra(
												"prev_close", 0.0F), 2));
										mTextViewCEIChange.setText("0.00(0.00%)");
									}
								} else {
									mTextViewCEILast.setText(Util.format(loStock.getFloatExtra(
											"last", 0.0F), 2));
									mTextViewCEIChange.setText(Util.format(loStock.getFloatExtra(
											"change", 0.0F), true, 2) + "("
											+ Util.format(loStock.getFloatExtra("pct_change",
													0.0F), true, 2) + "%)");
								}

								if (loStock.getFloatExtra("last", 0.0F) == 0.0F) {
									mImageViewCEI.setImageDrawable(null);
									mTextViewCEILast.setTextColor(getResources().getColor(R.color.white));
									mTextViewCEIChange.setTextColor(getResources().getColor(R.color.white));
								} else {
									if (loStock.getFloatExtra("change", 0) > 0) {
										if (Util.CHANGE_COLOR == 1) {
											mImageViewCEI.setImageResource(R.drawable.quote_arrow_green_up);
										} else {
											mImageViewCEI.setImageResource(R.drawable.quote_arrow_red_up);
										}
										Util.setChangeColor(getResources(), mTextViewCEILast,
												loStock.getFloatExtra("change", 0.0F),
												R.color.indices_bar_green_color, R.color.indices_bar_red_color,
												R.color.gray);
										Util.setChangeColor(getResources(), mTextViewCEIChange,
												loStock.getFloatExtra("change", 0.0F),
												R.color.indices_bar_green_color, R.color.indices_bar_red_color,
												R.color.gray);
									} else if (loStock.getFloatExtra("change", 0) < 0) {
										if (Util.CHANGE_COLOR == 1) {
											mImageViewCEI.setImageResource(R.drawable.quote_arrow_red_down);
										} else {
											mImageViewCEI.setImageResource(R.drawable.quote_arrow_green_down);
										}
										Util.setChangeColor(getResources(), mTextViewCEILast,
												loStock.getFloatExtra("change", 0.0F),
												R.color.indices_bar_green_color, R.color.indices_bar_red_color,
												R.color.gray);
										Util.setChangeColor(getResources(), mTextViewCEIChange,
												loStock.getFloatExtra("change", 0.0F),
												R.color.indices_bar_green_color, R.color.indices_bar_red_color,
												R.color.gray);
									} else {
										mImageViewCEI.setImageDrawable(null);
										mTextViewCEILast.setTextColor(getResources().getColor(R.color.white));
										mTextViewCEIChange.setTextColor(getResources().getColor(R.color.white));
									}
								}

								// Guarded because the plus CEI views stay null for non-future
								// users whose layout lacks layout_indices_bar_non_future.
								if (mTextViewPlusCEILast != null) {
									if (loStock.getFloatExtra("last", 0.0F) == 0.0F) {
										if (mIsPaidUser) {
											mTextViewPlusCEILast.setText("");
											mTextViewPlusCEIChange.setText("");
										} else {
											mTextViewPlusCEILast.setText("");
											mTextViewPlusCEIChange.setText("0.00(0.00%)");
										}
									} else {
										mTextViewPlusCEILast.setText(Util.format(loStock.getFloatExtra(
												"last", 0.0F), 2));
										// Future users see only the change for CEI in the plus
										// strip; others see change(pct%) as in the flipper.
										if (mIsFuture) {
											mTextViewPlusCEIChange.setText(Util.format(loStock.getFloatExtra(
													"change", 0.0F), true, 2));
										} else {
											mTextViewPlusCEIChange.setText(Util.format(loStock.getFloatExtra(
													"change", 0.0F), true, 2)
													+ "("
													+ Util.format(
															loStock.getFloatExtra(
																	"pct_change",
																	0.0F), true,
															2) + "%)");
										}
									}

									// This turnover view is bound only in the non-future branch of
									// onInitView, so future users skip it.
									if (mTextViewPlusCEITurnover != null) {
										mTextViewPlusCEITurnover.setText(Util.format(loStock.getLongExtra(
												"turnover", 0L), true, 2, getActivity()));
									}

									if (loStock.getFloatExtra("change", 0) > 0) {
										mTextViewPlusCEILast.setTextColor(getResources().getColor(
												Res.COLOR_INDICES_UP[Util.CHANGE_COLOR == 1 ? 0
														: 1]));
										mTextViewPlusCEIChange
												.setTextColor(getResources().getColor(
														Res.COLOR_INDICES_UP[Util.CHANGE_COLOR == 1 ? 0
																: 1]));
									} else if (loStock.getFloatExtra("change", 0) < 0) {
										mTextViewPlusCEILast.setTextColor(getResources().getColor(
												Res.COLOR_INDICES_DOWN[Util.CHANGE_COLOR == 1 ? 0
														: 1]));
										mTextViewPlusCEIChange.setTextColor(getResources().getColor(
												Res.COLOR_INDICES_DOWN[Util.CHANGE_COLOR == 1 ? 0
														: 1]));
									} else {
										mTextViewPlusCEILast.setTextColor(getResources().getColor(R.color.white));
										mTextViewPlusCEIChange.setTextColor(getResources().getColor(R.color.white));
									}
								}
								break;
							case HSIF: {
								// Without this guard the HSIF views, which are null for non-future
								// users, would be dereferenced whenever a response carries the
								// HSIF code.
								if (mIsFuture) {
									if (loStock.getFloatExtra("last", 0.0F) == 0.0F) {
										mTextViewHSIFLast.setText("");
										mTextViewHSIFChange.setText("");
									} else {
										// HSIF values are formatted with 0 decimals, unlike the 2
										// decimals used for HSI and CEI.
										mTextViewHSIFLast.setText(Util.format(loStock.getFloatExtra(
												"last", 0.0F), 0));
										mTextViewHSIFChange.setText(Util.format(loStock.getFloatExtra(
												"change", 0.0F), true, 0));
									}

									if (loStock.getFloatExtra("last", 0.0F) == 0.0F) {
										mImageViewHSIF.setImageDrawable(null);
										mTextViewHSIFLast.setTextColor(getResources().getColor(R.color.white));
										mTextViewHSIFChange.setTextColor(getResources().getColor(R.color.white));
									} else {
										if (loStock.getFloatExtra("change", 0) > 0) {
											if (Util.CHANGE_COLOR == 1) {
												mImageViewHSIF.setImageResource(R.drawable.quote_arrow_green_up);
											} else {
												mImageViewHSIF.setImageResource(R.drawable.quote_arrow_red_up);
											}

											Util.setChangeColor(getResources(), mTextViewHSIFLast,
													loStock.getFloatExtra("change", 0.0F),
													R.color.indices_bar_green_color, R.color.indices_bar_red_color,
													R.color.gray);
											Util.setChangeColor(getResources(), mTextViewHSIFChange,
													loStock.getFloatExtra("change", 0.0F),
													R.color.indices_bar_green_color, R.color.indices_bar_red_color,
													R.color.gray);
										} else if (loStock.getFloatExtra("change", 0) < 0) {
											if (Util.CHANGE_COLOR == 1) {
												mImageViewHSIF.setImageResource(R.drawable.quote_arrow_red_down);
											} else {
												mImageViewHSIF.setImageResource(R.drawable.quote_arrow_green_down);
											}

											Util.setChangeColor(getResources(), mTextViewHSIFLast,
													loStock.getFloatExtra("change", 0.0F),
													R.color.indices_bar_green_color, R.color.indices_bar_red_color,
													R.color.gray);
											Util.setChangeColor(getResources(), mTextViewHSIFChange,
													loStock.getFloatExtra("change", 0.0F),
													R.color.indices_bar_green_color, R.color.indices_bar_red_color,
													R.color.gray);
										} else {
											mImageViewHSIF.setImageDrawable(null);
											mTextViewHSIFLast.setTextColor(getResources().getColor(R.color.white));
											mTextViewHSIFChange.setTextColor(getResources().getColor(R.color.white));
										}
									}

									// Pre/dis shows only when both pre_dis and last are non-zero.
									// A negative pre_dis shows the indices_bar_pre label in up
									// colours, and a positive one the indices_bar_dis label in
									// down colours. Either way the value is Math.abs(pre_dis) at 0
									// decimals; for example, -35.6 gives the pre label with 35.6
									// formatted to 0 decimals.
									if (loStock.getFloatExtra("pre_dis",
											0) != 0&&loStock.getFloatExtra("last",
											0)!=0) {
										if (loStock.getFloatExtra("pre_dis", 0) < 0) {
											mTextViewHSIFPreDisLabel.setText(R.string.indices_bar_pre);
											mTextViewHSIFPreDis.setText(Util.format(Math.abs(loStock.getFloatExtra(
													"pre_dis", 0)), 0));
											mTextViewHSIFPreDisLabel
													.setTextColor(getResources().getColor(
															Res.COLOR_INDICES_UP[Util.CHANGE_COLOR == 1 ? 0
																	: 1]));
											mTextViewHSIFPreDis
													.setTextColor(getResources().getColor(
															Res.COLOR_INDICES_UP[Util.CHANGE_COLOR == 1 ? 0
																	: 1]));
										} else {
											mTextViewHSIFPreDisLabel.setText(R.string.indices_bar_dis);
											mTextViewHSIFPreDis.setText(Util.format(Math.abs(loStock.getFloatExtra(
													"pre_dis", 0)), 0));
											mTextViewHSIFPreDisLabel.setTextColor(getResources().getColor(
													Res.COLOR_INDICES_DOWN[Util.CHANGE_COLOR == 1 ? 0
															: 1]));
											mTextViewHSIFPreDis
													.setTextColor(getResources().getColor(
															Res.COLOR_INDICES_DOWN[Util.CHANGE_COLOR == 1 ? 0
																	: 1]));
										}
									} else {
										// When there is no pre/dis value, both text and colour are
										// reset, so a value from an earlier response does not
										// linger.
										mTextViewHSIFPreDisLabel.setText("");
										mTextViewHSIFPreDis.setText("");
										mTextViewHSIFPreDisLabel.setTextColor(getResources().getColor(R.color.white));
										mTextViewHSIFPreDis.setTextColor(getResources().getColor(R.color.white));
									}

									// Plus-strip HSIF follows the same blank-on-zero rule,
									// 0-decimal format and colour rules as the flipper HSIF view.
									if (loStock.getFloatExtra("last", 0.0F) == 0.0F) {
										mTextViewPlusHSIFLast.setText("");
										mTextViewPlusHSIFChange.setText("");
									} else {

										mTextViewPlusHSIFLast.setText(Util.format(loStock.getFloatExtra(
												"last", 0.0F), 0));
										mTextViewPlusHSIFChange.setText(Util.format(loStock.getFloatExtra(
												"change", 0.0F), true, 0));
									}

									if (loStock.getFloatExtra("change", 0) > 0) {
										mTextViewPlusHSIFLast
												.setTextColor(getResources()
														.getColor(
																Res.COLOR_INDICES_UP[Util.CHANGE_COLOR == 1 ? 0
																		: 1]));
										mTextViewPlusHSIFChange
												.setTextColor(getResources()
														.getColor(
																Res.COLOR_INDICES_UP[Util.CHANGE_COLOR == 1 ? 0
																		: 1]));
									} else if (loStock.getFloatExtra("change", 0) < 0) {
										mTextViewPlusHSIFLast.setTextColor(getResources().getColor(
												Res.COLOR_INDICES_DOWN[Util.CHANGE_COLOR == 1 ? 0
														: 1]));
										mTextViewPlusHSIFChange.setTextColor(getResources().getColor(
												Res.COLOR_INDICES_DOWN[Util.CHANGE_COLOR == 1 ? 0
														: 1]));
									} else {
										mTextViewPlusHSIFLast.setTextColor(getResources().getColor(R.color.white));
										mTextViewPlusHSIFChange.setTextColor(getResources().getColor(R.color.white));
									}

									// Same pre/dis rule as the flipper: a negative value maps to
									// the pre label with up colours, a positive one to the dis
									// label with down colours.
									if (loStock.getFloatExtra("pre_dis",
											0) != 0&&loStock.getFloatExtra("last",
											0)!=0) {
										if (loStock.getFloatExtra("pre_dis", 0) < 0) {
											mTextViewPlusHSIFPreDisLabel.setText(R.string.indices_bar_pre);
											mTextViewPlusHSIFPreDis.setText(Util.format(Math.abs(loStock.getFloatExtra(
													"pre_dis", 0)), 0));
											mTextViewPlusHSIFPreDisLabel
													.setTextColor(getResources().getColor(
															Res.COLOR_INDICES_UP[Util.CHANGE_COLOR == 1 ? 0
																	: 1]));
											mTextViewPlusHSIFPreDis
													.setTextColor(getResources().getColor(
															Res.COLOR_INDICES_UP[Util.CHANGE_COLOR == 1 ? 0
																	: 1]));
										} else {
											mTextViewPlusHSIFPreDisLabel.setText(R.string.indices_bar_dis);
											mTextViewPlusHSIFPreDis.setText(Util.format(Math.abs(loStock.getFloatExtra(
													"pre_dis", 0)), 0));
											mTextViewPlusHSIFPreDisLabel.setTextColor(getResources().getColor(
													Res.COLOR_INDICES_DOWN[Util.CHANGE_COLOR == 1 ? 0
															: 1]));
											mTextViewPlusHSIFPreDis
													.setTextColor(getResources().getColor(
															Res.COLOR_INDICES_DOWN[Util.CHANGE_COLOR == 1 ? 0
																	: 1]));
										}
									} else {
										mTextViewPlusHSIFPreDisLabel.setText("");
										mTextViewPlusHSIFPreDis.setText("");
										mTextViewPlusHSIFPreDisLabel
												.setTextColor(getResources().getColor(R.color.white));
										mTextViewPlusHSIFPreDis.setTextColor(getResources().getColor(R.color.white));
									}
								}
								break;
							}
							default:
								break;
						}
					}
					break;
				}

				default:
					break;
			}
		}
	}

	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);

		mIsPaidUser = ((MainActivity) getActivity()).isPaidUser();

		if (((MainActivity) getActivity()).isLogin()) {
			// The future flag comes from the logged-in user's "future" extra and defaults to false
			// when missing.
			mIsFuture = ((MainActivity) getActivity()).getUser_2().getBooleanExtra(
					"future", false);
		} else {
			mIsFuture = false;
		}
	}

	@Override
	protected void onPostCreateView() {
		super.onPostCreateView();

		mSetting = ((MainActivity) getActivity()).getSetting();
		// Slide-in and slide-out are reattached to the flipper each time auto-flip resumes.
		mAnimationSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.index_bar_slide_in);
		mAnimationSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.index_bar_slide_out);
	}

	@Override
	protected View onFindView(LayoutInflater aoInflater, ViewGroup aoParent, Bundle aoSavedInstanceState) {
		// Inflated with attachToRoot false and returned; the parent attaches it.
		View loRoot = aoInflater.inflate(R.layout.fragment_title_bar, aoParent, false);

		// Each view is looked up once here and cached in fields; later methods use these fields
		// and never search the tree again.
		mViewFlipper = (ValleTroViewFlipper) loRoot.findViewById(R.id.view_flipper_indices);
		mTextViewTitle = (TextView) loRoot.findViewById(R.id.text_view_title);
		mLayoutTitle = loRoot.findViewById(R.id.layout_title);
		mTextViewMainTitle = (TextView) loRoot.findViewById(R.id.text_view_main_title);
		mTextViewSubTitle = (TextView) loRoot.findViewById(R.id.text_view_sub_title);
		mButtonBack = (Button) loRoot.findViewById(R.id.button_back);
		mButtonShortcutLeft = (Button) loRoot.findViewById(R.id.button_shortcut_left);
		mButtonShortcutCenter = (Button) loRoot.findViewById(R.id.button_shortcut_center);
		mButtonShortcutRight = (Button) loRoot.findViewById(R.id.button_shortcut_right);
		mButtonShortcut = (Button) loRoot.findViewById(R.id.button_shortcut);
		mButtonShare = (Button) loRoot.findViewById(R.id.button_share);
		mButtonRefresh = (Button) loRoot.findViewById(R.id.button_refresh);
		mButtonHelp = (Button) loRoot.findViewById(R.id.button_help);
		mButtonTeletextSubmenu = (ToggleButton) loRoot.findViewById(R.id.button_teletext_submenu);
		mEditTextTitle = (EditText) loRoot.findViewById(R.id.edit_text_title);
		mTextViewDesp = (TextView) loRoot.findViewById(R.id.text_view_desp);

		// The play/pause button is bound here but gets its listener in onSetView and its icon in
		// setIndices or the flipper click.
		mButtonPlayPause = (Button) loRoot.findViewById(R.id.button_indices_bar_play_pause);

		return loRoot;
	}

	@Override
	protected void onInitView(View aoRoot) {
		LayoutInflater loInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loIndicesView = null;

		// Inflated with a null parent because the flipper adopts the view through addView just
		// below.
		loIndicesView = loInflater.inflate(R.layout.indices_bar_general_with_turnover, null);
		((TextView) loIndicesView.findViewById(R.id.text_view_indices_name)).setText(R.string.indices_bar_hsi);
		mImageViewHSI = ((ImageView) loIndicesView.findViewById(R.id.image_view_indices_price_arrow));
		mTextViewHSILast = (TextView) loIndicesView.findViewById(R.id.text_view_indices_last);
		mTextViewHSIChange = (TextView) loIndicesView.findViewById(R.id.text_view_indices_change);
		mTextViewHSITurnover = (TextView) loIndicesView.findViewById(R.id.text_view_indices_turnover);
		// Tag 3 is what "indices_auto_flip" stores when the user pins the HSI view by tapping the
		// flipper.
		loIndicesView.setTag(Integer.valueOf(3));
		mViewFlipper.addView(loIndicesView);

		loIndicesView = loInflater.inflate(R.layout.indices_bar_general, null);
		((TextView) loIndicesView.findViewById(R.id.text_view_indices_name)).setText(R.string.indices_bar_cei);
		mImageViewCEI = ((ImageView) loIndicesView.findViewById(R.id.image_view_indices_price_arrow));
		mTextViewCEILast = (TextView) loIndicesView.findViewById(R.id.text_view_indices_last);
		mTextViewCEIChange = (TextView) loIndicesView.findViewById(R.id.text_view_indices_change);
		loIndicesView.setTag(Integer.valueOf(5));
		mViewFlipper.addView(loIndicesView);

		mLayoutIndicesBar = aoRoot.findViewById(R.id.layout_indices_bar);

		mLayoutIndicesBarPlus = aoRoot.findViewById(R.id.layout_indices_bar_plus);
		mTextViewPlusHSILast = (TextView) aoRoot.findViewById(R.id.text_view_indices_hsi_last);
		mTextViewPlusHSIChange = (TextView) aoRoot.findViewById(R.id.text_view_indices_hsi_change);
		mTextViewPlusHSITurnover = (TextView) aoRoot.findViewById(R.id.text_view_indices_hsi_turnover);

		// Future users get a third flipper child and the future plus layout, whose CEI part has no
		// turnover view.
		if (mIsFuture) {
			loIndicesView = loInflater.inflate(R.layout.indices_bar_hsif, null);
			((TextView) loIndicesView.findViewById(R.id.text_view_indices_name)).setText(R.string.indices_bar_hsif);

			mImageViewHSIF = ((ImageView) loIndicesView.findViewById(R.id.image_view_indices_price_arrow));
			mTextViewHSIFLast = (TextView) loIndicesView.findViewById(R.id.text_view_indices_last);
			mTextViewHSIFChange = (TextView) loIndicesView.findViewById(R.id.text_view_indices_change);
			mTextViewHSIFPreDisLabel = (TextView) loIndicesView.findViewById(R.id.text_view_indices_pre_dis_label);
			mTextViewHSIFPreDis = (TextView) loIndicesView.findViewById(R.id.text_view_indices_pre_dis);
			loIndicesView.setTag(Integer.valueOf(4));
			mViewFlipper.addView(loIndicesView);

			View loIndicesFuture = aoRoot.findViewById(R.id.layout_indices_bar_future);
			// The future plus layout is made visible explicitly, which suggests it starts hidden
			// in the layout file; the non-future one is handled the same way below.
			loIndicesFuture.setVisibility(View.VISIBLE);

			mTextViewPlusHSIFLast = (TextView) loIndicesFuture.findViewById(R.id.text_view_indices_hsif_last);
			mTextViewPlusHSIFChange = (TextView) loIndicesFuture.findViewById(R.id.text_view_indices_hsif_change);
			mTextViewPlusHSIFPreDisLabel = (TextView) loIndicesFuture
					.findViewById(R.id.text_view_indices_hsif_pre_dis_label);
			mTextViewPlusHSIFPreDis = (TextView) loIndicesFuture.findViewById(R.id.text_view_indices_hsif_pre_dis);

			mTextViewPlusCEILast = (TextView) loIndicesFuture.findViewById(R.id.text_view_indices_cei_last);
			mTextViewPlusCEIChange = (TextView) loIndicesFuture.findViewById(R.id.text_view_indices_cei_change);
		} else {
			View loIndicesNonFuture = aoRoot.findViewById(R.id.layout_indices_bar_non_future);
			// The non-future plus layout may be absent, in which case all plus CEI fields stay
			// null and onResponse skips them.
			if (loIndicesNonFuture != null) {
				loIndicesNonFuture.setVisibility(View.VISIBLE);

				mTextViewPlusCEILast = (TextView) loIndicesNonFuture.findViewById(R.id.text_view_indices_cei_last);
				mTextViewPlusCEIChange = (TextView) loIndicesNonFuture.findViewById(R.id.text_view_indices_cei_change);
				mTextViewPlusCEITurnover = (TextView) loIndicesNonFuture
						.findViewById(R.id.text_view_indices_cei_turnover);
			}
		}
	}

	@Override
	protected void onSetView(View aoRoot) {
		mButtonBack.setOnClickListener(this);
		mButtonShortcutLeft.setOnClickListener(this);
		mButtonShortcutCenter.setOnClickListener(this);
		mButtonShortcutRight.setOnClickListener(this);
		mButtonShortcut.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);
		mButtonRefresh.setOnClickListener(this);
		mButtonHelp.setOnClickListener(this);
		mButtonPlayPause.setOnClickListener(this);
		mViewFlipper.setOnClickListener(this);
		mButtonTeletextSubmenu.setOnClickListener(this);

		onChangeFragment();
	}

	@Override
	public void onPause() {
		super.onPause();
		super.stopPolling();

		bIsFlipping = false;
		mHandler.removeCallbacks(mFlipRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();

		setIndices(mSetting.getIntExtra("indices_auto_flip", -1));
	}

	/**
	 * Applies the flip mode and starts the data feed. -1 starts auto-flip; any other value is a
	 * tag pinned to its child. Tags 3 and 5 map to children 0 and 1, tag 4 maps to child 2 only
	 * for future users, and any other tag falls back to child 0. For example, a saved 4 on a
	 * non-future account shows HSI.
	 */
	public void setIndices(int anSetting) {
		// -1 means auto flip, otherwise the tag of the index to show
		if (anSetting == -1) {
			mViewFlipper.setInAnimation(mAnimationSlideIn);
			mViewFlipper.setOutAnimation(mAnimationSlideOut);

			bIsFlipping = true;
			// The first flip happens 3 seconds after this call; a copy already queued is merged by
			// the removeCallbacks at the start of mFlipRunnable.
			mHandler.postDelayed(mFlipRunnable, 3000L);
			mButtonPlayPause.setBackgroundResource(R.drawable.indices_play);
		} else {
			// Clearing the animations first makes setDisplayedChild below switch instantly to the
			// pinned index.
			mViewFlipper.setInAnimation(null);
			mViewFlipper.setOutAnimation(null);

			bIsFlipping = false;
			mHandler.removeCallbacks(mFlipRunnable);

			int lnFlipIndex = 0;

			if (mIsFuture) {
				if (anSetting == 3) {
					lnFlipIndex = 0;
				} else if (anSetting == 5) {
					lnFlipIndex = 1;
				} else if (anSetting == 4) {
					lnFlipIndex = 2;
				}
			} else {
				if (anSetting == 3) {
					lnFlipIndex = 0;
				} else if (anSetting == 5) {
					lnFlipIndex = 1;
				}
			}

			mViewFlipper.setDisplayedChild(lnFlipIndex);
			mButtonPlayPause.setBackgroundResource(R.drawable.indices_pause);
		}

		// Paid users get a request from obtainRequest(0) with "ten_depth" set when their profile
		// allows it, sent through MainActivity.execute with this fragment as the listener.
		if (((MainActivity) getActivity()).isPaidUser()) {
			Request loRequest = obtainRequest(0);
			loRequest.putExtra(
					"ten_depth",
					((MainActivity) getActivity()).isPaidUser()
							&& ((MainActivity) getActivity()).getUser_2().getBooleanExtra(
									"ten_depth", false));
			((MainActivity) getActivity()).execute(loRequest, this);
		} else {
			((MainActivity) getActivity()).stopSocketTask();
			Request loRequest = obtainRequest(184);
			loRequest.putIntegerArrayListExtra("code_list", HK_INDEX_LIST);
			super.setPollingInterval(10000);
			super.startPolling();
		}
	}

	@Override
	public void onClick(View aoView) {
		MainActivity loMainActivity = ((MainActivity) getActivity());
		ArrayList<Integer> laoStack = loMainActivity.getSetting().getIntegerArrayListExtra(
				"page_stack");
		int lnCurrentPageId = laoStack.get(0);

		switch (aoView.getId()) {
			case R.id.button_back: {
				// Back sends event 33 on page id 0, 32 on page ids 8 and 64, 23 on page id 39, and
				// 22 everywhere else.
				switch (lnCurrentPageId) {
					case 0:
						loMainActivity.dispatchEvent(33);
						break;
					case 8:
					case 64:
						loMainActivity.dispatchEvent(32);
						break;
					case 39:
						loMainActivity.dispatchEvent(23);
						break;
					default:
						loMainActivity.dispatchEvent(22);
						break;
				}
				break;
			}

			case R.id.button_refresh: {
				loMainActivity.dispatchEvent(1);
				break;
			}

			case R.id.button_help: {
				loMainActivity.dispatchEvent(41);
				break;
			}

			case R.id.button_shortcut_left: {
				switch (lnCurrentPageId) {
					case 0:
						loMainActivity.dispatchEvent(24);
						break;
					case 1:
						// On page id 1 the left shortcut swaps the left, right and refresh buttons
						// for the single shortcut button; the button_shortcut case for page id 1
						// swaps them back.
						mButtonShortcutLeft.setVisibility(View.GONE);
						mButtonShortcutRight.setVisibility(View.GONE);
						mButtonRefresh.setVisibility(View.GONE);
						mButtonShortcut.setVisibility(View.VISIBLE);
						loMainActivity.dispatchEvent(20);
						break;
					case 2:
						loMainActivity.dispatchEvent(20);
						break;
					case 3:
						// Page id 3 treats left and right as a pair: pressing left disables it and
						// enables right before sending event 4, and the right shortcut does the
						// reverse with event 5.
						mButtonShortcutLeft.setEnabled(false);
						mButtonShortcutRight.setEnabled(true);

						loMainActivity.dispatchEvent(4);
						break;
					case 8:
					case 64:
						// On page ids 8 and 64 the three shortcuts act as a group, so the pressed
						// one is disabled and the other two enabled; center and right below follow
						// the same rule with events 39 and 40.
						mButtonShortcutLeft.setEnabled(false);
						mButtonShortcutCenter.setEnabled(true);
						mButtonShortcutRight.setEnabled(true);

						loMainActivity.dispatchEvent(38);
						break;
					case 9:
						loMainActivity.dispatchEvent(14, aoView);
						break;
					case 10:
					case 11:
					case 12:
					case 26:
						loMainActivity.dispatchEvent(9, aoView);
						break;
					case 16:
					case 17:
					case 25:
						loMainActivity.dispatchEvent(15, aoView);
						break;
					case 20:
						// Page id 20 updates the subtitle to the chosen tab before dispatching, so
						// the header changes even if handling the event takes time.
						setSubTitle(loMainActivity.getString(R.string.corporate_event_latest));
						loMainActivity.dispatchEvent(11);
						break;
					case 22:
						loMainActivity.dispatchEvent(29, aoView);
						break;
					case 24:
						setSubTitle(loMainActivity.getString(R.string.investment_advice_bullish_signal));
						loMainActivity.dispatchEvent(16);
						break;
					case 33:
					case 36:
						loMainActivity.dispatchEvent(6);
						break;
					case 40:
					case 49:
						loMainActivity.dispatchEvent(27);
						break;
					default:
						break;
				}

				break;
			}

			case R.id.button_shortcut_center: {
				switch (lnCurrentPageId) {
					case 8:
					case 64:
						mButtonShortcutLeft.setEnabled(true);
						mButtonShortcutCenter.setEnabled(false);
						mButtonShortcutRight.setEnabled(true);

						loMainActivity.dispatchEvent(39);
						break;
					case 20:
						setSubTitle(loMainActivity.getString(R.string.corporate_event_event));
						loMainActivity.dispatchEvent(12);
						break;
					case 23:
					case 29:
					case 49:
						loMainActivity.dispatchEvent(28);
						break;
					default:
						break;
				}

				break;
			}

			case R.id.button_shortcut_right: {
				switch (lnCurrentPageId) {
					case 0:
						loMainActivity.dispatchEvent(25);
						break;
					case 1:
					case 9:
					case 10:
					case 11:
					case 12:
					case 16:
					case 17:
					case 25:
					case 26:
						loMainActivity.dispatchEvent(10, aoView);
						break;
					case 2:
						loMainActivity.dispatchEvent(10, aoView);
						break;
					case 3:
						mButtonShortcutLeft.setEnabled(true);
						mButtonShortcutRight.setEnabled(false);

						loMainActivity.dispatchEvent(5);
						break;
					case 8:
					case 64:
						mButtonShortcutLeft.setEnabled(true);
						mButtonShortcutCenter.setEnabled(true);
						mButtonShortcutRight.setEnabled(false);

						loMainActivity.dispatchEvent(40);
						break;
					case 20:
						setSubTitle(loMainActivity.getString(R.string.corporate_event_search));
						loMainActivity.dispatchEvent(13);
						break;
					case 22:
						loMainActivity.dispatchEvent(10, aoView);
						break;
					case 23:
					case 29:
					case 40:
						loMainActivity.dispatchEvent(30);
						break;
					case 24:
						setSubTitle(loMainActivity.getString(R.string.investment_advice_bearish_signal));
						loMainActivity.dispatchEvent(17);
						break;
					case 33:
					case 36:
						loMainActivity.dispatchEvent(7);
						break;
					default:
						break;
				}

				break;
			}

			// Tapping the flipper toggles between auto-flip and a pinned index. In auto mode the
			// displayed child's tag is persisted, so a tap while CEI shows stores 5 and the next
			// setIndices(5) shows child 1. In pinned mode the flipper advances one child and
			// auto-flip (-1) is saved.
			case R.id.view_flipper_indices: {
				if (mSetting.getIntExtra("indices_auto_flip", -1) == -1) {
					mButtonPlayPause.setBackgroundResource(R.drawable.indices_pause);
					bIsFlipping = false;
					mHandler.removeCallbacks(mFlipRunnable);
					mSetting.putExtra("indices_auto_flip",
							(Integer) mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild()).getTag());
					PreferenceStore.saveIndicesAutoFlip(getActivity(), mSetting);
				} else {
					mButtonPlayPause.setBackgroundResource(R.drawable.indices_play);
					// Wraps to the first child after the last; with two children, child 1 goes to
					// 0, and with three, child 2 goes to 0.
					int lnNextViewIndex = mViewFlipper.getDisplayedChild() + 1;
					if (lnNextViewIndex == mViewFlipper.getChildCount()) {
						lnNextViewIndex = 0;
					}

					// The jump happens before the slide animations are reattached, so it uses
					// whatever in/out animations the flipper holds at that moment.
					mViewFlipper.setDisplayedChild(lnNextViewIndex);

					mViewFlipper.setInAnimation(mAnimationSlideIn);
					mViewFlipper.setOutAnimation(mAnimationSlideOut);

					bIsFlipping = true;
					mHandler.postDelayed(mFlipRunnable, 3000L);
					mSetting.putExtra("indices_auto_flip", -1);
					PreferenceStore.saveIndicesAutoFlip(getActivity(), mSetting);
				}
				break;
			}

			case R.id.button_shortcut: {
				switch (lnCurrentPageId) {
					case 1:
						mButtonShortcutLeft.setVisibility(View.VISIBLE);
						mButtonShortcutRight.setVisibility(View.VISIBLE);
						// Refresh comes back only for non-paid users, matching the rule
						// onChangeFragment applies to page id 1.
						if (!loMainActivity.isPaidUser()) {
							mButtonRefresh.setVisibility(View.VISIBLE);
						}
						mButtonShortcut.setVisibility(View.GONE);

						loMainActivity.dispatchEvent(21);
						break;
					case 8:
					case 64:
						loMainActivity.dispatchEvent(8);
						break;
					case 18:
						// Page id 18 reuses the back button's click path, which dispatches event
						// 22 for this page id.
						mButtonBack.performClick();
						break;
					case 19:
						loMainActivity.dispatchEvent(15, aoView);
						break;
					case 20:
						setSubTitle(loMainActivity.getString(R.string.corporate_event_search));
						loMainActivity.dispatchEvent(13);
						break;
					case 22:
						loMainActivity.dispatchEvent(29, aoView);
						break;
					case 33:
					case 36:
						loMainActivity.dispatchEvent(8, aoView);
						break;
					case 37:
						loMainActivity.dispatchEvent(18);
						break;
					case 42:
					case 45:
					case 46:
						loMainActivity.dispatchEvent(26);
						break;
					case 43:
						loMainActivity.dispatchEvent(35);
						break;
					case 63:
						loMainActivity.dispatchEvent(42, aoView);
						break;
					default:
						break;
				}
				break;
			}

			case R.id.button_share: {
				// The share button sends event 8 with the view on page ids 8, 33, 36 and 64, then
				// falls through into the teletext case, which acts only on page ids 0 and 60, so
				// the fall-through dispatches nothing more for those pages.
				switch (lnCurrentPageId) {
					case 8:
					case 33:
					case 36:
					case 64:
						loMainActivity.dispatchEvent(8, aoView);
						break;
					default:
						break;
				}
				// falls through to the teletext submenu handling
			}

			case R.id.button_teletext_submenu: {
				// The teletext toggle sends event 31 only on page ids 0 and 60, the pages where
				// onChangeFragment shows it.
				switch (lnCurrentPageId) {
					case 0:
					case 60:
						loMainActivity.dispatchEvent(31);
						break;
					default:
						break;
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Rebuilds the bar for the page now at the head of "page_stack". It first hides every optional
	 * view, re-enables all shortcuts and shows the compact index bar, then turns pieces back on
	 * per page id. Page ids without a case end up with only the index bar and back button. All
	 * bound views must exist, so this runs only after onFindView and onInitView.
	 */
	public void onChangeFragment() {
		// Resetting everything first means each page case lists only what it shows; leftover state
		// from the previous page cannot leak through.
		mTextViewTitle.setVisibility(View.GONE);
		mLayoutTitle.setVisibility(View.GONE);
		mButtonShortcutLeft.setVisibility(View.GONE);
		mButtonShortcutCenter.setVisibility(View.GONE);
		mButtonShortcutRight.setVisibility(View.GONE);
		mButtonShortcut.setVisibility(View.GONE);
		mButtonShare.setVisibility(View.GONE);
		mButtonRefresh.setVisibility(View.GONE);
		mButtonHelp.setVisibility(View.GONE);
		mButtonTeletextSubmenu.setVisibility(View.GONE);
		mLayoutIndicesBarPlus.setVisibility(View.GONE);
		mLayoutIndicesBar.setVisibility(View.VISIBLE);
		if (mTextViewDesp != null) {
			mTextViewDesp.setVisibility(View.GONE);
		}
		mButtonShortcutLeft.setEnabled(true);
		mButtonShortcutCenter.setEnabled(true);
		mButtonShortcutRight.setEnabled(true);
		if (mEditTextTitle != null) {
			mEditTextTitle.setVisibility(View.GONE);
		}
		MainActivity loMainActivity = ((MainActivity) getActivity());

		ArrayList<Integer> laoStack = loMainActivity.getSetting().getIntegerArrayListExtra(
				"page_stack");
		// Back is enabled only when more than one page is stacked; for example [5] disables it and
		// [5, 0] enables it.
		if (laoStack.size() > 1) {
			mButtonBack.setEnabled(true);
		} else {
			mButtonBack.setEnabled(false);
		}

		int lnCurrentPageId = laoStack.get(0);

		switch (lnCurrentPageId) {
			case 0: {
				// On page id 0, non-paid users get a titled bar with refresh. Paid users get the
				// plus strip and an unchecked teletext toggle, and the title is made visible
				// without new text, so it keeps whatever was set before.
				if (!((MainActivity) getActivity()).isPaidUser()) {
					mTextViewTitle.setText(R.string.page_title_hk_quote);
					mTextViewTitle.setVisibility(View.VISIBLE);
					mButtonRefresh.setVisibility(View.VISIBLE);
				} else {
					mLayoutIndicesBar.setVisibility(View.GONE);
					mLayoutIndicesBarPlus.setVisibility(View.VISIBLE);

					mTextViewTitle.setVisibility(View.VISIBLE);
					mButtonTeletextSubmenu.setChecked(false);
					mButtonTeletextSubmenu.setVisibility(View.VISIBLE);
				}
				mButtonShortcutLeft.setText(R.string.info);
				mButtonShortcutRight.setText(R.string.news);
				mButtonShortcutLeft.setVisibility(View.VISIBLE);
				mButtonShortcutRight.setVisibility(View.VISIBLE);
				break;
			}
			case 1: {
				mTextViewTitle.setText(R.string.page_title_hk_latest_search);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.edit);
				mButtonShortcutRight.setText(R.string.title_bar_data);
				mButtonShortcut.setText(R.string.done);
				// In landscape the left and right shortcuts stay hidden on this page and several
				// others below that use the same check.
				if (!isLandscape()) {
					mButtonShortcutLeft.setVisibility(View.VISIBLE);
					mButtonShortcutRight.setVisibility(View.VISIBLE);
				}

				if (!((MainActivity) getActivity()).isPaidUser()) {
					mButtonRefresh.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 2: {
				// Page id 2 blanks both titles, and its title layout, shortcuts and refresh depend
				// on bTitleBarItemShow; setTitleBarItemShow(true) puts the saved titles back after
				// calling this method.
				mTextViewMainTitle.setText("");
				mTextViewSubTitle.setText("");
				mLayoutTitle.setVisibility(bTitleBarItemShow ? View.VISIBLE : View.GONE);
				mButtonShortcutLeft.setText(R.string.edit);
				mButtonShortcutRight.setText(R.string.title_bar_data);
				if (!isLandscape()) {
					mButtonShortcutLeft.setVisibility(bTitleBarItemShow ? View.VISIBLE : View.GONE);
					mButtonShortcutRight.setVisibility(bTitleBarItemShow ? View.VISIBLE : View.GONE);
				}

				if (!((MainActivity) getActivity()).isPaidUser()) {
					mButtonRefresh.setVisibility(bTitleBarItemShow ? View.VISIBLE : View.GONE);
				}
				break;
			}
			case 3: {
				mTextViewTitle.setText(R.string.page_title_forex);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.against_usd);
				mButtonShortcutRight.setText(R.string.against_hkd);
				mButtonShortcutLeft.setVisibility(View.VISIBLE);
				mButtonShortcutRight.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 4: {
				mTextViewTitle.setText(R.string.page_title_commodities);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 5: {
				mTextViewTitle.setText(R.string.page_title_news);
				mTextViewTitle.setVisibility(View.VISIBLE);
				break;
			}
			case 6: {
				mTextViewTitle.setText(R.string.page_title_news);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 8: {
				mTextViewTitle.setText(R.string.page_title_stock_chart);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.stock_chart_sma);
				mButtonShortcutLeft.setVisibility(View.VISIBLE);
				mButtonShortcutCenter.setText(R.string.stock_chart_ema);
				mButtonShortcutCenter.setVisibility(View.VISIBLE);
				mButtonShortcutRight.setText(R.string.stock_chart_bb);
				mButtonShortcutRight.setVisibility(View.VISIBLE);
				mButtonShare.setVisibility(View.VISIBLE);
				break;
			}
			case 9: {
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.title_bar_category);
				mButtonShortcutRight.setText(R.string.title_bar_data);
				if (!isLandscape()) {
					mButtonShortcutLeft.setVisibility(View.VISIBLE);
					mButtonShortcutRight.setVisibility(View.VISIBLE);
				}

				if (!((MainActivity) getActivity()).isPaidUser()) {
					mButtonRefresh.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 10: {
				mTextViewMainTitle.setText(R.string.page_title_index_constituents);
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.title_bar_indices);
				mButtonShortcutRight.setText(R.string.title_bar_data);
				if (!isLandscape()) {
					mButtonShortcutLeft.setVisibility(View.VISIBLE);
					mButtonShortcutRight.setVisibility(View.VISIBLE);
				}
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 11: {
				mTextViewMainTitle.setText(R.string.page_title_industry_constituents);
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.title_bar_industry);
				mButtonShortcutRight.setText(R.string.title_bar_data);
				if (!isLandscape()) {
					mButtonShortcutLeft.setVisibility(View.VISIBLE);
					mButtonShortcutRight.setVisibility(View.VISIBLE);
				}
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 12: {
				mTextViewMainTitle.setText(R.string.page_title_etfs);
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.title_bar_etfs);
				mButtonShortcutRight.setText(R.string.title_bar_data);
				if (!isLandscape()) {
					mButtonShortcutLeft.setVisibility(View.VISIBLE);
					mButtonShortcutRight.setVisibility(View.VISIBLE);
				}
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 13: {
				mTextViewTitle.setText(R.string.page_title_ah);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 14: {
				mTextViewTitle.setText(R.string.page_title_adr);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 15: {
				mTextViewTitle.setText(R.string.page_title_us_quote);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 16: {
				mLayoutTitle.setVisibility(View.VISIBLE);
				mTextViewMainTitle.setText(R.string.page_title_related_warrants);
				mButtonShortcutLeft.setText(R.string.title_bar_type);
				mButtonShortcutRight.setText(R.string.title_bar_data);
				if (!isLandscape()) {
					mButtonShortcutLeft.setVisibility(View.VISIBLE);
					mButtonShortcutRight.setVisibility(View.VISIBLE);
				}
				if (!((MainActivity) getActivity()).isPaidUser()) {
					mButtonRefresh.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 17: {
				mLayoutTitle.setVisibility(View.VISIBLE);
				mTextViewMainTitle.setText(R.string.page_title_related_cbbcs);
				mButtonShortcutLeft.setText(R.string.title_bar_type);
				mButtonShortcutRight.setText(R.string.title_bar_data);
				if (!isLandscape()) {
					mButtonShortcutLeft.setVisibility(View.VISIBLE);
					mButtonShortcutRight.setVisibility(View.VISIBLE);
				}
				if (!((MainActivity) getActivity()).isPaidUser()) {
					mButtonRefresh.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 18: {
				mTextViewTitle.setText("");
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonShortcut.setText(R.string.done);
				mButtonShortcut.setVisibility(View.VISIBLE);
				break;
			}
			case 19: {
				mTextViewMainTitle.setText(R.string.page_title_indices);
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcut.setText(R.string.title_bar_other_indices);
				if (!isLandscape()) {
					mButtonShortcut.setVisibility(View.VISIBLE);
				}
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 20: {
				mLayoutTitle.setVisibility(View.VISIBLE);
				mTextViewMainTitle.setText(R.string.page_title_corporate_events);
				mTextViewSubTitle.setText(R.string.corporate_event_latest);
				mButtonShortcutLeft.setText(R.string.corporate_event_latest);
				mButtonShortcutLeft.setVisibility(View.VISIBLE);
				mButtonShortcutCenter.setText(R.string.corporate_event_event);
				mButtonShortcutCenter.setVisibility(View.VISIBLE);
				mButtonShortcutRight.setText(R.string.corporate_event_search);
				mButtonShortcutRight.setVisibility(View.VISIBLE);
				break;
			}
			case 21: {
				mTextViewTitle.setText(R.string.page_title_dividend_history);
				mTextViewTitle.setVisibility(View.VISIBLE);
				break;
			}
			case 22: {
				mLayoutTitle.setVisibility(View.VISIBLE);
				mTextViewMainTitle.setText(R.string.page_title_basic_fundamentals);
				mTextViewSubTitle
						.setText(getResources().getStringArray(R.array.basic_fundamental_option)[0]);
				mButtonShortcut.setText(R.string.title_bar_option);
				mButtonShortcut.setVisibility(View.VISIBLE);

				mButtonShortcutLeft.setText(R.string.title_bar_option);
				mButtonShortcutRight.setText(R.string.title_bar_data);
				break;
			}
			case 23: {
				mTextViewMainTitle.setText(R.string.page_title_market_calendars);
				// The subtitle year comes from Calendar.getInstance in the device's default time
				// zone and locale at the moment the page is entered.
				mTextViewSubTitle.setText(this.getString(R.string.title_bar_sub_title_year, Calendar.getInstance()
						.get(Calendar.YEAR)));
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.title_bar_year);
				mButtonShortcutLeft.setVisibility(View.VISIBLE);
				mButtonShortcutCenter.setText(R.string.title_bar_month);
				mButtonShortcutCenter.setVisibility(View.VISIBLE);
				mButtonShortcutRight.setText(R.string.title_bar_event);
				mButtonShortcutRight.setVisibility(View.VISIBLE);
				break;
			}
			case 24: {
				mLayoutTitle.setVisibility(View.VISIBLE);
				mTextViewMainTitle.setText(R.string.page_title_investment_advice);
				mTextViewSubTitle.setText(R.string.investment_advice_bullish_signal);
				mButtonShortcutLeft.setText(R.string.investment_advice_bullish);
				mButtonShortcutRight.setText(R.string.investment_advice_bearish);
				if (!isLandscape()) {
					mButtonShortcutLeft.setVisibility(View.VISIBLE);
					mButtonShortcutRight.setVisibility(View.VISIBLE);
				}
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 25: {
				mTextViewMainTitle.setText(R.string.page_title_break_52_week);
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.title_bar_high_low);
				mButtonShortcutRight.setText(R.string.title_bar_data);
				if (!isLandscape()) {
					mButtonShortcutLeft.setVisibility(View.VISIBLE);
					mButtonShortcutRight.setVisibility(View.VISIBLE);
				}
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 26: {
				mTextViewMainTitle.setText(R.string.page_title_industry_top_20);
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.title_bar_industry);
				mButtonShortcutRight.setText(R.string.title_bar_data);
				if (!isLandscape()) {
					mButtonShortcutLeft.setVisibility(View.VISIBLE);
					mButtonShortcutRight.setVisibility(View.VISIBLE);
				}
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 27: {
				mTextViewTitle.setText(R.string.page_title_current_ipos);
				mTextViewTitle.setVisibility(View.VISIBLE);
				break;
			}
			case 28: {
				mTextViewTitle.setText(R.string.page_title_upcoming_ipo);
				mTextViewTitle.setVisibility(View.VISIBLE);
				break;
			}
			case 29: {
				mTextViewMainTitle.setText(R.string.page_title_ipo_calendar);
				mTextViewSubTitle.setText(this.getString(R.string.title_bar_sub_title_year, Calendar.getInstance()
						.get(Calendar.YEAR)));
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.title_bar_year);
				mButtonShortcutLeft.setVisibility(View.VISIBLE);
				mButtonShortcutCenter.setText(R.string.title_bar_month);
				mButtonShortcutCenter.setVisibility(View.VISIBLE);
				mButtonShortcutRight.setText(R.string.title_bar_event);
				mButtonShortcutRight.setVisibility(View.VISIBLE);
				break;
			}
			case 30: {
				mTextViewTitle.setText(R.string.page_title_listed_ipo);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 31:
				mTextViewTitle.setText(R.string.page_title_sponsor_perform);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			case 32:
				mTextViewTitle.setText(R.string.page_title_trade);
				mTextViewTitle.setVisibility(View.VISIBLE);
				break;
			case 33: {
				mTextViewTitle.setText(R.string.page_title_news_content);
				mTextViewTitle.setVisibility(View.VISIBLE);
				// Page id 33 labels left "T+" and right "T-", while page id 36 uses the reverse
				// order; onClick sends events 6 and 7 for left and right on both.
				mButtonShortcutLeft.setText("T+");
				mButtonShortcutLeft.setVisibility(View.VISIBLE);
				mButtonShortcutRight.setText("T-");
				mButtonShortcutRight.setVisibility(View.VISIBLE);
				mButtonShare.setVisibility(View.VISIBLE);
				break;
			}
			case 34: {
				mTextViewTitle.setText(R.string.page_title_financial_special);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 35: {
				mTextViewTitle.setText(R.string.page_title_financial_people);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 36: {
				// Page id 36 makes the title visible without setting text, so it shows whatever
				// title was last written.
				mTextViewTitle.setVisibility(View.VISIBLE);

				mButtonShortcutLeft.setText("T-");
				mButtonShortcutLeft.setVisibility(View.VISIBLE);
				mButtonShortcutRight.setText("T+");
				mButtonShortcutRight.setVisibility(View.VISIBLE);
				mButtonShare.setVisibility(View.VISIBLE);
				break;
			}
			case 37: {
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcut.setText(R.string.page_title_hk_quote);
				mButtonShortcut.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 38: {
				mTextViewTitle.setText(R.string.page_title_short_sell);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 39: {
				mTextViewTitle.setText(R.string.page_title_usdi);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			}
			case 40: {
				mTextViewMainTitle.setText(R.string.page_title_market_calendars);
				mTextViewSubTitle.setText(R.string.title_bar_month);
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.title_bar_year);
				mButtonShortcutLeft.setVisibility(View.VISIBLE);
				mButtonShortcutCenter.setText(R.string.title_bar_month);
				mButtonShortcutCenter.setVisibility(View.VISIBLE);
				mButtonShortcutRight.setText(R.string.title_bar_event);
				mButtonShortcutRight.setVisibility(View.VISIBLE);
				break;
			}
			// Portfolio Anywhere
			case 42:
				mTextViewTitle.setText(R.string.page_title_portfolio_anywhere);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonShortcut.setText(R.string.edit);
				if (!isLandscape()) {
					mButtonShortcut.setVisibility(View.VISIBLE);
				}
				break;
			case 43:
				mTextViewTitle.setText(R.string.page_title_portfolio_anywhere_add_portfolio);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonShortcut.setText(R.string.portfolio_done);
				if (!isLandscape()) {
					mButtonShortcut.setVisibility(View.VISIBLE);
				}
				break;
			case 44:
				mTextViewTitle.setText(R.string.page_title_portfolio_anywhere_add_stock);
				mTextViewTitle.setVisibility(View.VISIBLE);
				break;
			case 45:
				mTextViewTitle.setText(R.string.page_title_portfolio_anywhere_details);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonShortcut.setText(R.string.edit);
				mButtonShortcut.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			case 46:
				mTextViewTitle.setText(R.string.page_title_portfolio_anywhere_edit_portfolio);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonShortcut.setText(R.string.portfolio_done);
				mButtonShortcut.setVisibility(View.VISIBLE);
				break;
			case 47:
				mTextViewTitle.setText(R.string.page_title_portfolio_anywhere_edit_stock);
				mTextViewTitle.setVisibility(View.VISIBLE);
				break;
			case 49: {
				mTextViewMainTitle.setText(R.string.page_title_market_calendars);
				mTextViewSubTitle.setText(R.string.title_bar_event);
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.title_bar_year);
				mButtonShortcutLeft.setVisibility(View.VISIBLE);
				mButtonShortcutCenter.setText(R.string.title_bar_month);
				mButtonShortcutCenter.setVisibility(View.VISIBLE);
				mButtonShortcutRight.setText(R.string.title_bar_event);
				mButtonShortcutRight.setVisibility(View.VISIBLE);
				break;
			}
			case 53: {
				mLayoutTitle.setVisibility(View.VISIBLE);
				break;
			}
			case 57: {
				mTextViewTitle.setVisibility(View.VISIBLE);
				break;
			}
			case 60: {
				mTextViewTitle.setText(R.string.page_title_hk_quote);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mLayoutIndicesBar.setVisibility(View.GONE);
				mLayoutIndicesBarPlus.setVisibility(View.VISIBLE);

				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonTeletextSubmenu.setChecked(false);
				mButtonTeletextSubmenu.setVisibility(View.VISIBLE);
				break;
			}
			case 62: {
				mTextViewTitle.setText(R.string.page_title_home);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonHelp.setVisibility(View.VISIBLE);
				break;
			}
			case 63:
				// Page id 63 swaps in the plus strip only for paid users; others keep the compact
				// bar.
				if (((MainActivity) getActivity()).isPaidUser()) {
					mLayoutIndicesBar.setVisibility(View.GONE);
					mLayoutIndicesBarPlus.setVisibility(View.VISIBLE);
				}
				mTextViewMainTitle.setText(R.string.page_title_future_quote);
				mLayoutTitle.setVisibility(View.VISIBLE);
				mButtonShortcut.setText(R.string.title_bar_option);
				mButtonShortcut.setVisibility(View.VISIBLE);
				mButtonRefresh.setVisibility(View.VISIBLE);
				break;
			case 64:
				mTextViewTitle.setText(R.string.page_title_future_chart);
				mTextViewTitle.setVisibility(View.VISIBLE);
				mButtonShortcutLeft.setText(R.string.stock_chart_sma);
				mButtonShortcutLeft.setVisibility(View.VISIBLE);
				mButtonShortcutCenter.setText(R.string.stock_chart_ema);
				mButtonShortcutCenter.setVisibility(View.VISIBLE);
				mButtonShortcutRight.setText(R.string.stock_chart_bb);
				mButtonShortcutRight.setVisibility(View.VISIBLE);
				mButtonShare.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * The function is to set title main text
	 * 
	 * @param aoMainTitle
	 */
	public void setMainTitle(CharSequence aoMainTitle) {
		// Writes to the first visible target: the edit field, then the single-line title, then the
		// main title in the two-line layout. It checks getVisibility, while the int overload uses
		// isShown, which also needs every ancestor visible and the view attached, so the two can
		// choose different targets.
		if (mEditTextTitle != null && mEditTextTitle.getVisibility() == View.VISIBLE) {
			mEditTextTitle.setText(aoMainTitle);
		} else if (mTextViewTitle.getVisibility() == View.VISIBLE) {
			mTextViewTitle.setText(aoMainTitle);
		} else {
			mTextViewMainTitle.setText(aoMainTitle);
		}
	}

	/**
	 * Writes the main title directly, whatever is visible.
	 */
	public void setMainTitlePortfolioName(CharSequence aoMainTitle) {
		mTextViewMainTitle.setText(aoMainTitle);
	}

	public void setEditTitlePortfolioName(CharSequence aoTitle) {
		if (mEditTextTitle != null) {
			mEditTextTitle.setText(aoTitle);
		}
	}

	/**
	 * The function is to set title sub text
	 * 
	 * @param aoSubTitle
	 */
	public void setSubTitle(CharSequence aoSubTitle) {
		// Also forces the subtitle visible, since layouts that had it hidden would otherwise not
		// show the new text.
		mTextViewSubTitle.setText(aoSubTitle);
		mTextViewSubTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * The function is to set shortcut button text
	 * 
	 * @param aoSubTitle
	 */
	public void setShortcutText(CharSequence aoSubTitle) {
		// Setting the text also shows the button, so callers need not follow up with
		// setShortcutVisibility.
		mButtonShortcut.setText(aoSubTitle);
		mButtonShortcut.setVisibility(View.VISIBLE);
	}

	/**
	 * The function is to set title main text
	 * 
	 * @param anMainTitle
	 *            the resource id of the main title
	 */
	public void setMainTitle(int anMainTitle) {
		if (mEditTextTitle != null && mEditTextTitle.isShown()) {
			mEditTextTitle.setText(anMainTitle);
		} else if (mTextViewTitle.isShown()) {
			mTextViewTitle.setText(anMainTitle);
		} else {
			mTextViewMainTitle.setText(anMainTitle);
		}
	}

	/**
	 * The function is to set sub title sub text
	 * 
	 * @param anSubTitle
	 *            the resource id of the sub title
	 */
	public void setSubTitle(int anSubTitle) {
		mTextViewSubTitle.setText(anSubTitle);
		mTextViewSubTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * The function is to set shortcut button text
	 * 
	 * @param anSubTitleRes
	 *            the resource id of the shortcut text
	 */
	public void setShortcutText(int anSubTitleRes) {
		mButtonShortcut.setText(anSubTitleRes);
		mButtonShortcut.setVisibility(View.VISIBLE);
	}

	/**
	 * The function is to change shortcut button visibility
	 * 
	 * @param anVisibility
	 */
	public void setShortcutVisibility(int anVisibility) {
		// Visibility set here lasts only until the next onChangeFragment, which hides the button
		// again unless the page shows it.
		mButtonShortcut.setVisibility(anVisibility);
	}

	/**
	 * The function is to change left shortcut button visibility
	 * 
	 * @param anVisibility
	 */
	public void setShortcutLeftVisibility(int anVisibility) {
		mButtonShortcutLeft.setVisibility(anVisibility);
	}

	/**
	 * The function is to change right shortcut button visibility
	 * 
	 * @param anVisibility
	 */
	public void setShortcutRightVisibility(int anVisibility) {
		mButtonShortcutRight.setVisibility(anVisibility);
	}

	/**
	 * The function is to change refresh button visibility
	 * 
	 * @param anVisibility
	 */
	public void setRefreshButtonVisibility(int anVisibility) {
		mButtonRefresh.setVisibility(anVisibility);
	}

	/**
	 * The function is to check if the refresh button is shown or not
	 */
	public boolean isRefreshShown() {
		// Reports true when the refresh button is not yet bound; otherwise isShown, which is false
		// if the button or any ancestor is hidden.
		if (mButtonRefresh != null)
			return mButtonRefresh.isShown();
		else
			return true;
	}

	/**
	 * The function is to get title on view
	 * 
	 * @return
	 */
	public String getTitle() {
		// Reads from the same target that the int overload of setMainTitle would write, using the
		// same isShown order.
		if (mEditTextTitle != null && mEditTextTitle.isShown()) {
			return mEditTextTitle.getText().toString();
		} else if (mTextViewTitle.isShown()) {
			return mTextViewTitle.getText().toString();
		} else {
			return mTextViewMainTitle.getText().toString();
		}
	}

	/**
	 * The function is to set title bar show or hide
	 */
	public void setTitleBarItemShow(boolean anIsShow) {
		// When showing, it saves the main and sub titles, rebuilds the bar (page id 2 blanks them)
		// and then restores the saved text. When hiding, it rebuilds only if the fragment is added
		// and resumed, and the titles are not restored.
		if (anIsShow) {
			bTitleBarItemShow = anIsShow;

			String lsCurrentTitle = mTextViewMainTitle.getText().toString();
			String lsCurrentSubTitle = mTextViewSubTitle.getText().toString();

			onChangeFragment();

			mTextViewMainTitle.setText(lsCurrentTitle);
			mTextViewSubTitle.setText(lsCurrentSubTitle);
		} else {
			bTitleBarItemShow = anIsShow;

			if (isAdded() && isResumed()) {
				onChangeFragment();
			}
		}
	}

	@Override
	public boolean isReady(Request aoRequest) {
		// Adds one rule to the base check: a request with quality 3, which the streaming job
		// builds, counts as ready only for a paid user. A missing quality defaults to 2 and
		// passes.
		return super.isReady(aoRequest)
				&& (aoRequest.getIntExtra("quality", 2) != 3 ||

				((MainActivity) getActivity()).isPaidUser());
	}

	public void setTeletextSubmenuChecked(boolean aoChecked) {
		mButtonTeletextSubmenu.setChecked(aoChecked);
	}

	public boolean isLandscape() {
		// Read anew on each call, so onChangeFragment reflects the orientation current when it
		// runs.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * This function is to set shortcut button enabled or not.
	 */
	public void setShortcutLeftEnabled(boolean aoEnable) {
		// The enabled states set here are reset to true by the next onChangeFragment.
		mButtonShortcutLeft.setEnabled(aoEnable);
	}

	/**
	 * This function is to set shortcut button enabled or not.
	 */
	public void setShortcutCenterEnabled(boolean aoEnable) {
		mButtonShortcutCenter.setEnabled(aoEnable);
	}

	/**
	 * This function is to set shortcut button enabled or not.
	 */
	public void setShortcutRightEnabled(boolean aoEnable) {
		mButtonShortcutRight.setEnabled(aoEnable);
	}

	/**
	 * The function is to set left shortcut button text
	 * 
	 * @param anSubTitleRes
	 *            the resource id of the button text
	 */
	public void setShortcutLeftText(int anSubTitleRes) {
		// Changes only the text; visibility stays as onChangeFragment or setShortcutLeftVisibility
		// left it.
		mButtonShortcutLeft.setText(anSubTitleRes);
	}

	/**
	 * The function is to set right shortcut button text
	 * 
	 * @param anSubTitleRes
	 *            the resource id of the button text
	 */
	public void setShortcutRightText(int anSubTitleRes) {
		mButtonShortcutRight.setText(anSubTitleRes);
	}

	/**
	 * The function is to show the title edit text
	 * 
	 * @param anVisibility
	 *            View.VISIBLE or View.GONE or View.INVISIBLE
	 */
	public void setEditTitleVisibility(int anVisibility) {
		// No-op when the layout has no edit field.
		if (mEditTextTitle != null) {
			mEditTextTitle.setVisibility(anVisibility);
		}
	}

	/**
	 * The function is to show the title layout
	 * 
	 * @param anVisibility
	 *            View.VISIBLE or View.GONE or View.INVISIBLE
	 */
	public void setLayoutTitleVisibility(int anVisibility) {
		mLayoutTitle.setVisibility(anVisibility);
	}

	/**
	 * The function is to show the title text view
	 * 
	 * @param anVisibility
	 *            View.VISIBLE or View.GONE or View.INVISIBLE
	 */
	public void setTextViewTitleVisibility(int anVisibility) {
		mTextViewTitle.setVisibility(anVisibility);
	}

	public void setTextViewDespVisibility(int anVisibility) {
		// The description view may be absent; onChangeFragment hides it on every page change when
		// present.
		if (mTextViewDesp != null) {
			mTextViewDesp.setVisibility(anVisibility);
		}
	}

	public void setTextViewDespText(int anRes) {
		if (mTextViewDesp != null) {
			mTextViewDesp.setText(anRes);
		}
	}

	public void dismissKeyboard() {
		// Hides the soft keyboard only if Util reports it showing, passing the title edit field to
		// Util.hideSoftInput.
		if (Util.isShowingSoftKeyboard(getActivity())) {
			Util.hideSoftInput(getActivity(), mEditTextTitle);
		}
	}
}
