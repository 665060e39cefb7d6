/*
 * Binds each FutureIndex to a reusable quote row. A view holder caches the row's child views and a
 * per-row bubble popup controller, and getView fills prices, changes, open-interest figures and an
 * intraday chart from the item's extras. Colours and icons come from the shared AppUtils.colorSign
 * and AppUtils.marketType settings through ThemeResourceSets arrays indexed by market type. A
 * chart is built only when the ChartController already holds data for the item's chart id;
 * otherwise a query is queued and the row stays without a chart until it is bound again.
 * refreshItem rebinds a single on-screen row in place without notifying the whole list.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.bubble.BubblePopupController;
import app.theme.ThemeResourceSets;
import chart.timeline.PriceTimelineChart;
import com.valletro.android.dm.model.FutureIndex;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.PreferenceStore;
import controller.ChartController;

import java.util.ArrayList;

public class FutureQuoteAdapter extends ArrayAdapter<FutureIndex> {

	/**
	 * Used only as the log tag when a row has to be inflated.
	 */
	private final String tag = getClass().getCanonicalName();
	private View.OnClickListener clickListener;
	private View.OnTouchListener touchListener;

	/**
	 * May be null, in which case getView skips both chart building and querying; setProvider can
	 * replace it later.
	 */
	private ChartController provider;

	public FutureQuoteAdapter(Context context, ArrayList<FutureIndex> dataList,
							  View.OnClickListener listener, View.OnTouchListener touchListener, ChartController provider) {
		super(context, 0, dataList);
		this.clickListener = listener;
		this.touchListener = touchListener;
		this.provider = provider;
	}

	/**
	 * Maps the sign of a change to a colour. With colorSign 1 a rise is green and a fall is red;
	 * with any other value the two are swapped, and zero is always gray. For example, colorSign 1,
	 * marketType 2 and change 0.5 give greenPalette[2].
	 */
	private int getChangeColor(double change) {
		if (AppUtils.colorSign == 1) {
			return getContext().getResources()
					.getColor(change > 0 ? ThemeResourceSets.greenPalette[AppUtils.marketType]
							: change < 0 ? ThemeResourceSets.redPalette[AppUtils.marketType]
							: ThemeResourceSets.grayPalette[AppUtils.marketType]);
		} else {
			return getContext().getResources()
					.getColor(change > 0 ? ThemeResourceSets.redPalette[AppUtils.marketType]
							: change < 0 ? ThemeResourceSets.greenPalette[AppUtils.marketType]
							: ThemeResourceSets.grayPalette[AppUtils.marketType]);
		}
	}

	/**
	 * The index is an adapter position: adding the header count turns it into a list position, and
	 * subtracting the first visible position gives the child index. With one header, first visible
	 * position 5 and index 7, child 7 - 5 + 1 = 3 is rebound.
	 */
	public void refreshItem(ListView listView, int index) {
		int visibleStarIndex = listView.getFirstVisiblePosition();
		int position = index - visibleStarIndex + listView.getHeaderViewsCount();
		View target = listView.getChildAt(position);
		// The row is scrolled off screen, so there is no child view to update.
		if (target == null) {
			return;
		}
		getView(index, target, listView);
	}

	public void setProvider(ChartController provider) {
		this.provider = provider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			AppUtils.logMessage(tag, "FutureQuote view is null, inflating.....");
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bmp_future, parent, false);
			// The holder is created once per inflated row and stays with the view through
			// recycling, so each field below has to be set on every branch.
			view.setTag(new FutureQuoteViewHolder(view));
		}
		final FutureIndex future = getItem(position);

		final FutureQuoteViewHolder holder = (FutureQuoteViewHolder) view.getTag();
		boolean realTimeStatus = future.getStringExtra("data_type").equals("R");
		holder.setClickListeners(clickListener);
		holder.setTouchListener(touchListener);

		int textColor;
		int bgColor;
		// set color and icon background
		holder.monthText.setText(future.getStringExtra("contract_month"));
		// A data_type of R marks a real-time quote; any other value is shown as delayed.
		boolean isRealTime = (future.getStringExtra("data_type").equals("R"));

		// Passed to the timeline chart; stays 2 unless value_dp supplies a value.
		int counter = 2;

		if (!isRealTime) {
			if (AppUtils.marketType == 3) {
				bgColor = getContext().getResources().getColor(R.color.gray_male);
				textColor = getContext().getResources().getColor(R.color.gray_white);
			} else if (AppUtils.marketType == 2) {
				bgColor = getContext().getResources().getColor(R.color.gray_female);
				textColor = getContext().getResources().getColor(R.color.dark_pink);
			} else if (AppUtils.marketType == 1) {
				bgColor = getContext().getResources().getColor(R.color.gray_dark);
				textColor = getContext().getResources().getColor(R.color.orange_dark);
			} else {
				bgColor = getContext().getResources().getColor(R.color.gray);
				textColor = getContext().getResources().getColor(R.color.black);
			}
			holder.monthText.setTextColor(textColor);
			// Clears the month tag that a recycled real-time row may still carry.
			holder.monthText.setBackgroundResource(0);
			holder.methodText.setText(R.string.delay_15_mins);
			holder.methodText.setTextColor(bgColor);
		} else {
			int headerIcon;
			if (AppUtils.marketType == 3) {
				bgColor = getContext().getResources().getColor(R.color.orange_male);
				textColor = getContext().getResources().getColor(R.color.future_quote_month_color_selected_male);
				headerIcon = R.drawable.future_month_tag_male;
			} else if (AppUtils.marketType == 2) {
				bgColor = getContext().getResources().getColor(R.color.purple);
				textColor = getContext().getResources().getColor(R.color.white);
				headerIcon = R.drawable.future_month_tag_female;
			} else if (AppUtils.marketType == 1) {
				bgColor = getContext().getResources().getColor(R.color.future_quote_real_time_dark);
				textColor = getContext().getResources().getColor(R.color.white);
				headerIcon = R.drawable.future_month_tag_dark;
			} else {
				bgColor = getContext().getResources().getColor(R.color.future_quote_real_time);
				textColor = getContext().getResources().getColor(R.color.white);
				headerIcon = R.drawable.future_month_tag;
			}
			holder.monthText.setTextColor(textColor);
			holder.monthText.setBackgroundResource(headerIcon);
			holder.methodText.setText(R.string.real_time_request);
			holder.methodText.setTextColor(bgColor);
		}

		// update text content
		holder.realTimeButton.setTag(R.id.button_future_real_time, position);
		int vcmButton = R.id.image_view_bubble_popup_button;
		holder.vcmButton.setTag(vcmButton, position);
		holder.lastUpdateText.setText(future.getStringExtra("last_update"));
		holder.lastUpdateText.setTextColor(bgColor);
		float change = future.getFloatExtra("change", 0);
		// NaN is treated as no change, which leaves the arrow hidden and selects the gray colour.
		change = Float.isNaN(change) ? 0 : change;
		// The arrow follows the same colour convention as getChangeColor; 0 means no arrow.
		int signId2 = 0;
		if (AppUtils.colorSign == 1) {
			if (change > 0) {
				signId2 = ThemeResourceSets.quoteArrowGreenUpIcons[AppUtils.marketType];
			} else if (change < 0) {
				signId2 = ThemeResourceSets.quoteArrowRedDownIcons[AppUtils.marketType];
			}
		} else {
			if (change > 0) {
				signId2 = ThemeResourceSets.quoteArrowRedDownUpIcons[AppUtils.marketType];
			} else if (change < 0) {
				signId2 = ThemeResourceSets.quoteArrowGreenDownIcons[AppUtils.marketType];
			}
		}
		holder.arrowImage.setImageResource(signId2);
		if (signId2 == 0) {
			// INVISIBLE rather than GONE keeps the arrow's space in the layout.
			holder.arrowImage.setVisibility(View.INVISIBLE);
		} else {
			holder.arrowImage.setVisibility(View.VISIBLE);
		}

		int lastColor = getChangeColor(change);
		holder.lastText.setTextColor(lastColor);
		holder.lastText.setText(future.getStringExtra("format_last"));
		holder.changeText.setTextColor(lastColor);
		String formatChange = future.getStringExtra("format_change");
		// Only rises get a plus sign added; any other value is shown as formatted.
		formatChange = change > 0 ? "+" + formatChange : formatChange;
		holder.changeText.setText(formatChange);

		holder.changePctText.setTextColor(lastColor);
		// Every minus sign is stripped and the value is wrapped in brackets, so "-1.25%" becomes
		// "(1.25%)"; the direction is left to the colour and the arrow.
		String changePct = "(" + future.getStringExtra("format_pct_change").replaceAll("-", "") + ")";
		// An exact zero percentage always shows as (0.000%), whatever the formatted text holds.
		changePct = future.getFloatExtra("pct_change", 0) == 0 ? "(0.000%)" : changePct;
		holder.changePctText.setText(changePct);

		// Premium, gross and net open-interest changes each get the same plus-sign and colour rule
		// as the price change.
		holder.premiumText.setTextColor(getChangeColor(future.getFloatExtra("premium", 0)));
		String formatPremium = future.getStringExtra("format_premium");
		formatPremium = future.getFloatExtra("premium", 0) > 0 ? "+" + formatPremium : formatPremium;
		holder.premiumText.setText(formatPremium);

		holder.dayHighText.setText(future.getStringExtra("format_day_high"));
		holder.dayLowText.setText(future.getStringExtra("format_day_low"));
		holder.monthHighText.setText(future.getStringExtra("format_1_month_high"));
		holder.monthLowText.setText(future.getStringExtra("format_1_month_low"));
		holder.goiText.setText(future.getStringExtra("format_goi"));
		String formatGoi = future.getStringExtra("format_goi_chg");
		formatGoi = future.getFloatExtra("goi_chg", 0) > 0 ? "+" + formatGoi : formatGoi;
		holder.goiChangeText.setText(formatGoi);
		holder.goiChangeText.setTextColor(getChangeColor(future.getFloatExtra("goi_chg", 0)));
		holder.noiText.setText(future.getStringExtra("format_noi"));
		String formatNoi = future.getStringExtra("format_noi_chg");
		formatNoi = future.getFloatExtra("noi_chg", 0) > 0 ? "+" + formatNoi : formatNoi;
		holder.noiChangeText.setText(formatNoi);
		holder.noiChangeText.setTextColor(getChangeColor(future.getFloatExtra("noi_chg", 0)));

		holder.openText.setText(future.getStringExtra("format_open"));
		holder.prevCloseText.setText(future.getStringExtra("format_prev_close"));
		holder.volumeText.setText(future.getStringExtra("format_volume"));

		// Keeps the item on the chart container under the container's own id.
		holder.chartContainer.setTag(holder.chartContainer.getId(), future);
		// A recycled row may still hold the previous item's chart. Removing it and clearing
		// pendingChart also stops any add that is still waiting to run.
		holder.chartContainer.removeAllViews();
		holder.pendingChart = null;
		// -1 is the default returned when value_dp is absent.
		int valueDp = future.getIntExtra("value_dp", -1);
		if (valueDp != -1) {
			counter = valueDp;
		}

		// A chart is wanted only when the item has a chart id and show_chart is 1; otherwise the
		// not-available text is shown.
		if (future.hasExtra("chart_id") && future.getIntExtra("show_chart", 0) == 1) {
			if (provider != null) {
				String chartId = future.getStringExtra("chart_id");
				// Ids without .HK get it appended, so "X" is looked up as "X.HK"; provider lookups
				// and queries both use the suffixed id.
				if (!chartId.contains(".HK")) {
					chartId = chartId + ".HK";
				}
				if (provider.hasChartInfo(chartId)) {
					final PriceTimelineChart chartView = new PriceTimelineChart(getContext(), provider.getChartInfo(chartId),future.getBooleanExtra("has_ahft", false), counter);
					if (!isRealTime) {
						// Only delayed quotes call setSeriesItem(15).
						chartView.setSeriesItem(15);
					}
					// A non-positive last price is not passed to the chart.
					if (future.getFloatExtra("last", 0) > 0) {
						chartView.onAverageChanged(future.getFloatExtra("last", 0));
					}
					chartView.setLabels(getContext(), future.getStringArrayExtra("timeline_labels"));
					holder.pendingChart = chartView;
					// The chart view is added on a later message of this thread's looper. The
					// identity check skips the add if the row was rebound in the meantime and
					// pendingChart now points elsewhere or is null.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (holder.pendingChart == chartView) {
								holder.chartContainer.addView(chartView.createView(getContext()));
							}
						}
					});
				} else {
					// Without cached info, the chart id is queued for the provider. This row gets
					// a chart only when it is bound again after hasChartInfo reports the id.
					ArrayList<String> queryList = new ArrayList<>();
					queryList.add(chartId);
					provider.queueQuery(queryList);
				}
			}
			// The not-available text is hidden even when no chart could be built yet.
			holder.noAvailableText.setVisibility(View.GONE);
		} else {
			holder.noAvailableText.setVisibility(View.VISIBLE);
		}

		// has_ahft both shows the info buttons and is passed to the chart.
		if (future.getBooleanExtra("has_ahft", false)) {
			holder.infoButton.setVisibility(View.VISIBLE);
			holder.infoCoverButton.setVisibility(View.VISIBLE);
		} else {
			holder.infoButton.setVisibility(View.GONE);
			holder.infoCoverButton.setVisibility(View.GONE);
		}

		// Comparing from the constant side means a missing support_vcm extra simply hides the
		// button.
		boolean isDisplayVcmIcon = "T".equals(future.getStringExtra("support_vcm"));

		// INVISIBLE keeps the button's layout space when VCM is not supported.
		holder.vcmButton.setVisibility(isDisplayVcmIcon ? View.VISIBLE : View.INVISIBLE);
		// The item's vcm_popup flag decides whether the bubble is open. The controller is reset in
		// both cases because it belongs to the recycled row, not to the item.
		if (future.getBooleanExtra("vcm_popup", false)) {
			holder.vcmButton.setSelected(true);
			holder.vcmController.setVisibility2(View.VISIBLE);
			holder.vcmController.resetFlags();
			holder.vcmController.updateStock(future);
			holder.vcmController.refreshVcmContent();
			holder.vcmController.adjustPosition(0, 0,
					getContext().getResources().getDimensionPixelSize(R.dimen.hiad_20_dp));
		} else {
			holder.vcmButton.setSelected(false);
			holder.vcmController.resetFlags();
			holder.vcmController.setVisibility2(View.GONE);
		}
		return view;
	}

	/**
	 * Caches child lookups for one row and owns that row's BubblePopupController, built once from
	 * the popup container, the VCM button and the stored preferences.
	 */
	private static class FutureQuoteViewHolder {

		public View realTimeButton;
		public ViewGroup chartContainer;
		public View infoButton;
		public View infoCoverButton;
		public TextView monthText;
		public TextView methodText;
		public TextView lastUpdateText;
		public ImageView arrowImage;
		public TextView lastText;
		public TextView changeText;
		public TextView changePctText;
		public TextView premiumText;
		public TextView dayHighText;
		public TextView dayLowText;
		public TextView monthHighText;
		public TextView monthLowText;
		public TextView goiText;
		public TextView goiChangeText;
		public TextView noiText;
		public TextView noiChangeText;
		public TextView openText;
		public TextView prevCloseText;
		public TextView volumeText;
		public TextView noAvailableText;
		public ImageView vcmButton;
		public BubblePopupController vcmController;
		public View root;
		/**
		 * The chart most recently built for this row; the posted add compares against it so that
		 * stale charts are dropped.
		 */
		public PriceTimelineChart pendingChart;

		FutureQuoteViewHolder(View root) {
			this.root = root;
			realTimeButton = root.findViewById(R.id.button_future_real_time);
			chartContainer = (ViewGroup) root.findViewById(R.id.layout_chart);
			infoButton = root.findViewById(R.id.button_info);
			infoCoverButton = root.findViewById(R.id.button_info_cover);
			monthText = (TextView) root.findViewById(R.id.text_view_month);
			methodText = (TextView) root.findViewById(R.id.text_view_method_desp);
			lastUpdateText = (TextView) root.findViewById(R.id.text_view_last_update);
			arrowImage = (ImageView) root.findViewById(R.id.image_view_arrow);
			lastText = (TextView) root.findViewById(R.id.text_view_last);
			changeText = (TextView) root.findViewById(R.id.text_view_change);
			changePctText = (TextView) root.findViewById(R.id.text_view_change_pct);
			premiumText = (TextView) root.findViewById(R.id.text_view_premium);
			dayHighText = (TextView) root.findViewById(R.id.text_view_day_hi);
			dayLowText = (TextView) root.findViewById(R.id.text_view_day_lo);
			monthHighText = (TextView) root.findViewById(R.id.text_view_mth_hi);
			monthLowText = (TextView) root.findViewById(R.id.text_view_mth_lo);
			goiText = (TextView) root.findViewById(R.id.text_view_goi);
			goiChangeText = (TextView) root.findViewById(R.id.text_view_goi_chg);
			noiText = (TextView) root.findViewById(R.id.text_view_noi);
			noiChangeText = (TextView) root.findViewById(R.id.text_view_noi_chg);

			openText = (TextView) root.findViewById(R.id.text_view_op);
			prevCloseText = (TextView) root.findViewById(R.id.text_view_pre_cl);
			volumeText = (TextView) root.findViewById(R.id.text_view_vol);
			noAvailableText = (TextView) root.findViewById(R.id.text_view_na);
			vcmButton = (ImageView) root.findViewById(R.id.image_view_bubble_popup_button);
			vcmController = new BubblePopupController(root.findViewById(R.id.layout_container_pos_vcm_cas),
					vcmButton, PreferenceStore.getSetting(root.getContext()));
		}

		/**
		 * The same listener is attached to four views, so one handler receives clicks from all of
		 * them; it is reattached on every bind.
		 */
		void setClickListeners(View.OnClickListener clickListener) {
			vcmButton.setOnClickListener(clickListener);
			realTimeButton.setOnClickListener(clickListener);
			infoButton.setOnClickListener(clickListener);
			infoCoverButton.setOnClickListener(clickListener);
		}

		void setTouchListener(View.OnTouchListener touchListener) {
			chartContainer.setOnTouchListener(touchListener);
		}
	}
}
