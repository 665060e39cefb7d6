/*
 * Builds a portfolio section header with an icon, a description and an info button whose taps go
 * to the listener. For region "US" it uses a separate layout. That layout also shows a pre-market
 * label when marketType is "PR" and a post-market label when it is "PT" or "DC", each toggled by
 * tapping. Once a UsTimeChangeHelper is supplied, it also shows a daylight-saving reminder banner.
 * Toggle taps record the current market type in lastMarketType, and the two selection setters
 * consult that value so outside calls cannot overwrite a choice the user made under the same
 * market type.
 */
package app.highlow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.UsTimeChangeHelper;

import app.flexible.ExpandableItemBase;
import app.flexible.FlexibleItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.UUID;

public class PortfolioHeaderItem extends ExpandableItemBase<PortfolioHeaderItem.PortfolioHeaderHolder>{

	public static class PortfolioHeaderHolder extends FlexibleViewHolder {

		ImageView icon;
		TextView description;
		View infoButton;
		TextView preMarketLabel;
		TextView postMarketLabel;
		View reminderLayout;
		TextView reminderText;
		View reminderCloseButton;
	
		public PortfolioHeaderHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter);
			icon = (ImageView) view.findViewById(R.id.image_view_icon);
			description = (TextView) view.findViewById(R.id.text_view_desp);
			infoButton = view.findViewById(R.id.image_view_info);
			preMarketLabel = (TextView) view.findViewById(R.id.text_view_pre_market);
			postMarketLabel = (TextView) view.findViewById(R.id.text_view_post_market);
			reminderLayout = view.findViewById(R.id.layout_us_time_reminder);
			reminderText = (TextView) view.findViewById(R.id.text_view_us_time_reminder);
			reminderCloseButton = view.findViewById(R.id.image_view_us_time_reminder_close);
		}
		
	}
	
	public	interface PortfolioHeaderListener {
		
		void onInfoClick();
		
	}

	/**
	 * Market type at the time of the user's latest toggle tap; null until the first tap.
	 */
	private String lastMarketType = null;

	private String description;
	private int iconResId;
	private String region;
	private final PortfolioHeaderListener listener;
	private String marketType;

	private String uuid = UUID.randomUUID().toString();
	/**
	 * Toggled by taps and by the setters below; on bind they only drive the selected state of the
	 * two labels, and callers read them back through the getters.
	 */
	private boolean postMarketSelected;
	private boolean preMarketSelected;
	private UsTimeChangeHelper reminderManager;
	private Setting setting;

	public PortfolioHeaderItem(String description, int iconResId, String region, PortfolioHeaderListener listener) {
		this.description = description;
		this.iconResId = iconResId;
		this.region = region;
		this.listener = listener;
	}

	/**
	 * Gives the US section the daylight-saving reminder and the setting its texts follow; returns
	 * this item for chaining after the constructor.
	 */
	public PortfolioHeaderItem withDaylightSaving(UsTimeChangeHelper reminderManager, Setting setting) {
		this.reminderManager = reminderManager;
		this.setting = setting;
		return this;
	}

	private boolean isUsRegion() {
		// Exact, case-sensitive match on "US"; it picks the layout and decides whether the market
		// labels and reminder are bound.
		return "US".equals(region);
	}

	@SuppressWarnings("unused")
	private void onInfoClicked(View v) {
		if (listener != null) {
			listener.onInfoClick();
		}
	}

	@SuppressWarnings("unused")
	private void togglePreMarket(FlexibleAdapter adapter, View v) {
		preMarketSelected = !preMarketSelected;
		lastMarketType = marketType;
		// notifyDataSetChanged rebinds every row in the adapter, not just this header.
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	private void togglePostMarket(FlexibleAdapter adapter, View v) {
		postMarketSelected = !postMarketSelected;
		lastMarketType = marketType;
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	private void showEditReminder(View view) {
		reminderManager.showReminderDialog(view, true);
	}

	@SuppressWarnings("unused")
	private void onEditReminderAction(FlexibleAdapter adapter, int kPos, View view) {
		// Marks the reminder as prompted, then rebinds the row at kPos so the shouldShow checks in
		// bindViewHolder run again.
		reminderManager.markReminderPrompted(view.getContext());
		adapter.notifyItemChanged(kPos);
	}

	@SuppressWarnings("unused")
	private void showEstReminder(View view) {
		reminderManager.showReminderDialog(view, false);
	}

	@SuppressWarnings("unused")
	private void onEstReminderAction(FlexibleAdapter adapter, int kPos, View view) {
		reminderManager.markReminderPrompted(view.getContext());
		adapter.notifyItemChanged(kPos);
	}

	private void stripUsStockSuffix(TextView desc) {
		// Runs only when a setting is present and its "language" extra is 0, which is also the
		// default when the extra is missing. replaceAll reads the resource string as a regular
		// expression, removes each match from the description and trims the result. Any exception
		// leaves the text as already bound.
		if(setting != null && setting.getIntExtra("language", 0) == 0) {
			try {
				desc.setText(description.replaceAll(desc.getContext().getString(R.string.mix_portfolio_us_stock), "").trim());
			} catch (Exception e) {
				// leave the text unchanged
			}
		}
	}

	@Override
	public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, PortfolioHeaderHolder holder, int position,
			List<Object> payloads) {
		holder.icon.setImageResource(iconResId);
		holder.description.setText(description);
		holder.infoButton.setOnClickListener(v -> onInfoClicked(v));
		// Outside the US region the market labels and the reminder views are not touched at all.
		if (isUsRegion()) {
			holder.preMarketLabel.setVisibility("PR".equalsIgnoreCase(marketType) ? View.VISIBLE : View.GONE);
			holder.preMarketLabel.setSelected(preMarketSelected);
			holder.preMarketLabel.setOnClickListener(v -> togglePreMarket(adapter, v));
			holder.postMarketLabel.setVisibility("PT".equalsIgnoreCase(marketType) ||
							"DC".equalsIgnoreCase(marketType) ? View.VISIBLE : View.GONE);
			holder.postMarketLabel.setSelected(postMarketSelected);
			holder.postMarketLabel.setOnClickListener(v -> togglePostMarket(adapter, v));

			if(this.reminderManager != null) {
				Context context = holder.itemView.getContext();
				// The EDT reminder is checked first and wins when both would apply; either
				// reminder also shortens the description.
				if(reminderManager.shouldShowEdtReminder(context)) {
					holder.reminderLayout.setVisibility(View.VISIBLE);
					holder.reminderText.setText(R.string.mix_portfolio_edt_reminder_title);
					holder.reminderLayout.setOnClickListener(v -> showEditReminder(v));
					// Uses the holder's adapter position at click time.
					holder.reminderCloseButton.setOnClickListener(v -> onEditReminderAction(adapter, holder.getAdapterPosition(), v));
					stripUsStockSuffix(holder.description);
				} else if(reminderManager.shouldShowEstReminder(context)) {
					holder.reminderLayout.setVisibility(View.VISIBLE);
					holder.reminderText.setText(R.string.mix_portfolio_est_reminder_title);
					holder.reminderLayout.setOnClickListener(v -> showEstReminder(v));
					holder.reminderCloseButton.setOnClickListener(v -> onEstReminderAction(adapter, holder.getAdapterPosition(), v));
					stripUsStockSuffix(holder.description);
				} else {
					// This hide only happens when a reminder helper has been supplied.
					holder.reminderLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public PortfolioHeaderHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
		return new PortfolioHeaderHolder(view, adapter);
	}

	public boolean isPostMarketSelected() {
		return postMarketSelected;
	}

	public boolean isPreMarketSelected() {
		return preMarketSelected;
	}

	public void setMarketType(String marketType) {
		this.marketType = marketType;
	}

	public void setPostMarketSelected(boolean postMarketSelected) {
		// A request to select post-market is dropped when the last toggle happened while
		// marketType was "PT" or "DC"; clearing the selection is always accepted.
		if (postMarketSelected && ("PT".equalsIgnoreCase(lastMarketType) ||
				"DC".equalsIgnoreCase(lastMarketType))) return;
		this.postMarketSelected = postMarketSelected;
	}

	public void setPreMarketSelected(boolean preMarketSelected) {
		// Any change is dropped while marketType still equals, ignoring case, the type recorded at
		// the last toggle. For example, a tap during "PR" sets lastMarketType to "PR";
		// setPreMarketSelected(false) is then ignored until setMarketType moves to another type
		// such as "PT".
		if (lastMarketType != null && lastMarketType.equalsIgnoreCase(marketType)) return;
		this.preMarketSelected = preMarketSelected;
	}

	public void setDescription(String stockCode) {
		// Replaces the text shown; the change appears on the next bind.
		description = stockCode;
	}

	public PortfolioHeaderItem withReminderManager(UsTimeChangeHelper reminderManager, Setting setting) {
		// Sets the same two fields as withDaylightSaving and returns this item.
		this.reminderManager = reminderManager;
		this.setting = setting;
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the hash codes of the per-instance uuid strings.
		return obj instanceof PortfolioHeaderItem && hashCode() == obj.hashCode();
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

	@Override
	public int getLayoutRes() {
		// The US layout is the one whose market labels and reminder views bindViewHolder fills;
		// for other regions those steps are skipped.
		if (isUsRegion()) {
			return R.layout.list_item_mix_portfolio_us_header;
		} else {
			return R.layout.list_item_mix_portfolio_header;
		}
	}

}
