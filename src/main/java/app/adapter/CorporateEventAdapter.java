/*
 * Binds a list of corporate events into rows of one layout. Each row shows a header, a security
 * code and one detail block, chosen by the event's type string ("RA", "DA", "CR" or "SSSM").
 * Callers set the display mode and date grouping through the setters, and getView reads those
 * fields again on every bind. getView first hides every optional block. It then picks the row
 * background by comparing the event's formatted date with its neighbours, fills the header for the
 * display mode and reveals the block for the type. Last, it wires the code text to the shared
 * click listener, tagged with the symbol.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.LogonConfig;
import app.theme.ThemeResourceSets;
import com.valletro.android.dm.model.CorporateEvent;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.Date;
import java.util.List;

public class CorporateEventAdapter extends ArrayAdapter<CorporateEvent> {
	
	/**
	 * Shared by the code text of every row; the listener tells rows apart through the symbol
	 * string that getView stores as the view's tag.
	 */
	private View.OnClickListener clickListener;
	private int backgroundStyle;
	/**
	 * Chooses one of four header layouts in getView (0 to 3). Any other value matches no case, so
	 * the header and code stay hidden as the reset left them.
	 */
	private int displayMode;
	/**
	 * When true, consecutive rows whose events fall on the same formatted day get top, middle and
	 * end backgrounds, so they read as one group.
	 */
	private boolean groupByDate;

	/**
	 * The constructor
	 */
	public CorporateEventAdapter(Context context, List<CorporateEvent> objects, View.OnClickListener clickListener) {
		// Passes 0 as the resource because getView inflates its own layout and never asks the
		// superclass to build a view.
		super(context, 0, objects);
		this.clickListener = clickListener;
	}

	/**
	 * Sets the display mode of the content
	 */
	public void setDisplayMode(int displayMode) {
		// Read only inside getView, so a new mode shows on rows as they are next bound.
		this.displayMode = displayMode;
	}
	
	public void setGroupByDate(boolean groupByDate) {
		this.groupByDate = groupByDate;
	}
	
	public void setBackgroundStyle(int style) {
		backgroundStyle = style;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		// A recycled row is reused as is, which is why every optional part is reset further down.
		if (convertView == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_corporate_event, parent, false);
		} else {
			row = convertView;
		}

		LinearLayout layoutCorporateEvent = (LinearLayout) row.findViewById(R.id.linear_layout_corporate_event);
		LinearLayout layoutResult = (LinearLayout) row.findViewById(R.id.linear_layout_corporate_event_result);
		LinearLayout layoutDividend = (LinearLayout) row.findViewById(R.id.linear_layout_corporate_event_dividend);
		LinearLayout layoutCapitalRaising = (LinearLayout) row.findViewById(R.id.linear_layout_corporate_event_cap_raised);
		LinearLayout layoutSplitMerge = (LinearLayout) row.findViewById(R.id.linear_layout_corporate_event_split_merge);
		LinearLayout layoutStock = (LinearLayout) row.findViewById(R.id.linear_layout_corporate_event_security);
		LinearLayout layoutHeader = (LinearLayout) row.findViewById(R.id.linear_layout_corporate_event_header);
		TextView textCode = (TextView) row.findViewById(R.id.text_view_code);

		// A recycled row may still show the blocks of the event it displayed before. Everything
		// optional is hidden first, and later steps reveal only what this event needs.
		layoutResult.setVisibility(View.GONE);
		layoutDividend.setVisibility(View.GONE);
		layoutCapitalRaising.setVisibility(View.GONE);
		layoutSplitMerge.setVisibility(View.GONE);
		layoutStock.setVisibility(View.GONE);
		layoutHeader.setVisibility(View.GONE);
		textCode.setVisibility(View.GONE);

		CorporateEvent event = (CorporateEvent) getItem(position);
		// When grouped, the background depends on whether the neighbouring rows share the event date
		if (groupByDate) {
			// A single row gets the End2 background, the same one a last row gets when it shares
			// its date with the row above.
			if (getCount() == 1) {
				layoutCorporateEvent.setBackgroundResource(ThemeResourceSets.corporateEventListItemEnd2Backgrounds[AppUtils.marketType]);
			} else {
				// The first row has no previous row, so only the next row decides: a different
				// date gives the standalone background, and the same date opens a group with the
				// top background.
				if (position == 0) {
					// Dates are compared as strings from LogonConfig.dateFormat, so two events
					// whose millisecond values format to the same text count as one date. A
					// missing event_date reads as 0.
					if (!LogonConfig.dateFormat.format(new Date(event.getLongExtra("event_date", 0))).equals(LogonConfig.dateFormat.format(new Date(((CorporateEvent) getItem(position + 1)).getLongExtra("event_date", 0))))) {
						layoutCorporateEvent.setBackgroundResource(ThemeResourceSets.corporateEventListItemIndividualBackgrounds[AppUtils.marketType]);
					} else {
						layoutCorporateEvent.setBackgroundResource(ThemeResourceSets.corporateEventListItemTopBackgrounds[AppUtils.marketType]);
					}
				} else if ((position >= 1) && (position + 1 != getCount())) {
					String dtPrev = LogonConfig.dateFormat.format(new Date(((CorporateEvent) getItem(position - 1)).getLongExtra("event_date", 0)));
					String dtCurr = LogonConfig.dateFormat.format(new Date(event.getLongExtra("event_date", 0)));
					String dtNext = LogonConfig.dateFormat.format(new Date(((CorporateEvent) getItem(position + 1)).getLongExtra("event_date", 0)));
					if (!dtCurr.equals(dtPrev)) {
						if (!dtCurr.equals(dtNext)) {
							layoutCorporateEvent.setBackgroundResource(ThemeResourceSets.corporateEventListItemIndividualBackgrounds[AppUtils.marketType]);
						} else {
							layoutCorporateEvent.setBackgroundResource(ThemeResourceSets.corporateEventListItemTopBackgrounds[AppUtils.marketType]);
						}
					} else {
						if (!dtCurr.equals(dtNext)) {
							layoutCorporateEvent.setBackgroundResource(ThemeResourceSets.corporateEventListItemEndMiddleBackgrounds[AppUtils.marketType]);
						} else {
							layoutCorporateEvent.setBackgroundResource(ThemeResourceSets.dividendHistoryListItemMiddleBackgrounds[AppUtils.marketType]);
						}
					}
				} else if (position + 1 == getCount()) {
					String dtPrev = LogonConfig.dateFormat.format(new Date(((CorporateEvent) getItem(position - 1)).getLongExtra("event_date", 0)));
					String dtCurr = LogonConfig.dateFormat.format(new Date(event.getLongExtra("event_date", 0)));
					if (!dtCurr.equals(dtPrev)) {
						layoutCorporateEvent.setBackgroundResource(ThemeResourceSets.corporateEventListItemEndBackgrounds[AppUtils.marketType]);
					} else {
						layoutCorporateEvent.setBackgroundResource(ThemeResourceSets.corporateEventListItemEnd2Backgrounds[AppUtils.marketType]);
					}
				}
			}
		} else {
			// Without grouping, every row shares one background regardless of date.
			layoutCorporateEvent.setBackgroundResource(ThemeResourceSets.dividendHistoryListItemBackgrounds[AppUtils.marketType]);
		}
		
		// Padding is set after the background because setting a background drawable can replace
		// the view's padding with the drawable's own.
		layoutCorporateEvent.setPadding(row.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding), row.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding), row.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding), row.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding));
		
		// The same type string drives both the header label in the switch and the detail block
		// after it.
		String eventType = ((CorporateEvent) getItem(position)).getStringExtra("event_type");
		TextView textType = (TextView) row.findViewById(R.id.text_view_type);
		// 0: event type with security and code, 1: name with code, 2: event type only, 3: no header
		switch (displayMode) {
		// Modes 0 and 2 map the type to a label and a colour from the market's palette; a type
		// outside the four codes sets neither.
		case 0:
			if(eventType.equals("RA")){
				textType.setText(R.string.corporate_event_result);
				textType.setTextColor(row.getResources().getColor(ThemeResourceSets.corporateEventOrangePalette[AppUtils.marketType]));
			}else if(eventType.equals("DA")){ 
				textType.setText(R.string.corporate_event_dividend);
				textType.setTextColor(row.getResources().getColor(ThemeResourceSets.corporateEventGreenPalette[AppUtils.marketType]));
			}else if(eventType.equals("CR")){
				textType.setText(R.string.corporate_event_cap_raised);
				textType.setTextColor(row.getResources().getColor(ThemeResourceSets.corporateEventBluePalette[AppUtils.marketType]));
			}else if(eventType.equals("SSSM")){
				textType.setText(R.string.corporate_event_split_merge);
				textType.setTextColor(row.getResources().getColor(ThemeResourceSets.corporateEventPalePalette[AppUtils.marketType]));
			}
			
			// Only mode 0 reveals the security line, filled with the event's "name" extra.
			layoutStock.setVisibility(View.VISIBLE);
			layoutHeader.setVisibility(View.VISIBLE);
			textCode.setVisibility(View.VISIBLE);
			TextView textStock = (TextView) row.findViewById(R.id.text_view_security);
			textStock.setText(((CorporateEvent) getItem(position)).getStringExtra("name"));
			break;

		case 1:
			// Mode 1 puts the event's name in the header in place of a type label, in a neutral
			// colour, and keeps the code visible.
			textType.setText(((CorporateEvent) getItem(position)).getStringExtra("name"));
			textType.setTextColor(row.getResources().getColor(ThemeResourceSets.blackLightBlueColors[AppUtils.marketType]));
			layoutStock.setVisibility(View.GONE);
			layoutHeader.setVisibility(View.VISIBLE);
			textCode.setVisibility(View.VISIBLE);
			break;
			
		case 2:
			if(eventType.equals("RA")){
				textType.setText(R.string.corporate_event_result);
				textType.setTextColor(row.getResources().getColor(ThemeResourceSets.corporateEventOrangePalette[AppUtils.marketType]));
			}else if(eventType.equals("DA")){ 
				textType.setText(R.string.corporate_event_dividend);
				textType.setTextColor(row.getResources().getColor(ThemeResourceSets.corporateEventGreenPalette[AppUtils.marketType]));
			}else if(eventType.equals("CR")){
				textType.setText(R.string.corporate_event_cap_raised);
				textType.setTextColor(row.getResources().getColor(ThemeResourceSets.corporateEventBluePalette[AppUtils.marketType]));
			}else if(eventType.equals("SSSM")){
				textType.setText(R.string.corporate_event_split_merge);
				textType.setTextColor(row.getResources().getColor(ThemeResourceSets.corporateEventPalePalette[AppUtils.marketType]));
			}
			
			layoutStock.setVisibility(View.GONE);
			layoutHeader.setVisibility(View.VISIBLE);
			textCode.setVisibility(View.GONE);
			break;

		case 3:
			// Mode 3 hides the header; the code text stays hidden from the reset, because this
			// case does not reveal it.
			layoutStock.setVisibility(View.GONE);
			layoutHeader.setVisibility(View.GONE);
			break;
		}

		// Exactly one detail block is revealed, the one matching the type; an unknown type leaves
		// all four hidden.
		if (eventType.equals("RA")) {
			layoutResult.setVisibility(View.VISIBLE);
			TextView textPeriod = (TextView) row.findViewById(R.id.text_view_period);
			textPeriod.setText(((CorporateEvent) getItem(position)).getStringExtra("period"));
		} else if (eventType.equals("DA")) {
			layoutDividend.setVisibility(View.VISIBLE);
			TextView textParticular = (TextView) row.findViewById(R.id.text_view_particular);
			textParticular.setText(((CorporateEvent) getItem(position)).getStringExtra("details"));
			TextView textBookClose = (TextView) row.findViewById(R.id.text_view_book_close);
			textBookClose.setText(((CorporateEvent) getItem(position)).getStringExtra("close_date"));
			TextView textExDate = (TextView) row.findViewById(R.id.text_view_ex_date);
			// An ex_date of 0 is treated as absent and shown as "N/A" rather than formatted as the
			// epoch; pay_date below follows the same rule.
			if (((CorporateEvent) getItem(position)).getLongExtra("ex_date", 0) == 0L) {
				textExDate.setText("N/A");
			} else {
				textExDate.setText(LogonConfig.dateSlashFormat.format(new Date(((CorporateEvent) getItem(position)).getLongExtra("ex_date", 0))));
			}
			TextView textPayDate = (TextView) row.findViewById(R.id.text_view_payable);
			if (((CorporateEvent) getItem(position)).getLongExtra("pay_date", 0) == 0L) {
				textPayDate.setText("N/A");
			} else {
				textPayDate.setText(LogonConfig.dateSlashFormat.format(new Date(((CorporateEvent) getItem(position)).getLongExtra("pay_date", 0))));
			}
		} else if (eventType.equals("CR")) {
			layoutCapitalRaising.setVisibility(View.VISIBLE);
			TextView textMethod = (TextView) row.findViewById(R.id.text_view_method);
			textMethod.setText(((CorporateEvent) getItem(position)).getStringExtra("fund_raising_particular"));
			TextView textPlacingPrice = (TextView) row.findViewById(R.id.text_view_placing_price);
			// The placing price is formatted to 3 decimals by AppUtils.formatDecimal. The dilution
			// values below are the raw float text plus "%", so 12.5 shows as "12.5%".
			textPlacingPrice.setText(AppUtils.formatDecimal(((CorporateEvent) getItem(position)).getFloatExtra("place_price", 0), 3));
			TextView textTotalRaised = (TextView) row.findViewById(R.id.text_view_total_raised);
			textTotalRaised.setText(((CorporateEvent) getItem(position)).getStringExtra("fund_raising_method"));
			TextView textExisting = (TextView) row.findViewById(R.id.text_view_existing_dilu);
			textExisting.setText(((CorporateEvent) getItem(position)).getFloatExtra("exist_pct", 0F) + "%");
			TextView textEnlarged = (TextView) row.findViewById(R.id.text_view_enlarged_dilu);
			textEnlarged.setText(((CorporateEvent) getItem(position)).getFloatExtra("enlarged_pct", 0F) + "%");
		}else if (eventType.equals("SSSM")) {
			layoutSplitMerge.setVisibility(View.VISIBLE);
			TextView textDetail = (TextView) row.findViewById(R.id.text_view_details);
			textDetail.setText(((CorporateEvent) getItem(position)).getStringExtra("details"));
		}
		
		// The symbol is shown through AppUtils.formatFixed with width 5. The tag keeps the plain
		// decimal string, so the click listener can recover the number without undoing that
		// formatting.
		int symbol = ((CorporateEvent) getItem(position)).getIntExtra("symbol", 0);
		textCode.setText(AppUtils.formatFixed(symbol, 5, false));
		textCode.setTag(String.valueOf(symbol));
		textCode.setOnClickListener(clickListener);

		return row;
	}
}
