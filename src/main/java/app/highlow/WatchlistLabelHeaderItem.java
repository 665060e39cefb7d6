/*
 * Fills the column headings of a watchlist header row, choosing the texts from labelMode and from
 * the adapter's more-enabled flag. The adapter passed to bindViewHolder must be a
 * HandlerListAdapter, since it is cast to read isMoreEnabled. With more enabled, every handled
 * mode hides the change-label container; without it, both containers are shown first. Mode 4 falls
 * back to the mode 0 texts when more is off. Modes 5 to 10 set today's high against a period high,
 * and modes 11 to 16 do the same for lows.
 */
package app.highlow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valletro.dzh.R;

import app.adapter.HandlerListAdapter;
import app.flexible.ExpandableItemBase;
import app.flexible.FlexibleItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.UUID;

public class WatchlistLabelHeaderItem extends ExpandableItemBase<WatchlistLabelHeaderItem.WatchlistLabelHeaderHolder> {

	public static class WatchlistLabelHeaderHolder extends FlexibleViewHolder {

		View changeLabelContainer;
		TextView rangeLabel;
		View extraLabelContainer;
		TextView dataLabel1;
		TextView dataLabel2;

		public WatchlistLabelHeaderHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter);
			changeLabelContainer = view.findViewById(R.id.layout_change_label_container);
			rangeLabel = (TextView) view.findViewById(R.id.text_view_label_range);
			extraLabelContainer = view.findViewById(R.id.layout_extra_label_container);
			dataLabel1 = (TextView) view.findViewById(R.id.text_view_label_data_1);
			dataLabel2 = (TextView) view.findViewById(R.id.text_view_label_data_2);
		}

	}

	private final String uuid = UUID.randomUUID().toString();

	/**
	 * Selects the set of headings; the handled values are 0, 1 and 3 to 16. Any other value, such
	 * as 2, matches no case, so the range and data labels keep whatever text the view already had.
	 */
	private int labelMode;

	public WatchlistLabelHeaderItem() {
		super();
	}

	@Override
	public boolean equals(Object obj) {
		// Accepts any ExpandableItemBase, not only this class, and compares hash codes. Since
		// hashCode is the uuid hash, an item matches itself and any object whose hashCode returns
		// the same value.
		return obj instanceof ExpandableItemBase && hashCode() == obj.hashCode();
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.list_item_mix_watchlist_label_header;
	}

	@Override
	public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, WatchlistLabelHeaderHolder holder, int position,
			List<java.lang.Object> payloads) {

		// The cast throws ClassCastException if this item is placed in any other kind of
		// FlexibleAdapter.
		boolean moreEnabled = ((HandlerListAdapter) adapter).isMoreEnabled();
		// This is the only place extraLabelContainer is changed, and it is only ever made visible.
		// When more is enabled it keeps whatever visibility the view already had.
		if (!moreEnabled){
			holder.changeLabelContainer.setVisibility(View.VISIBLE);
			holder.extraLabelContainer.setVisibility(View.VISIBLE);
		}

		Context ctx = holder.itemView.getContext();
        switch (labelMode) {
			case 0:
				if (moreEnabled){
					holder.changeLabelContainer.setVisibility(View.GONE);
				}

				// Modes 0 and 1 share the range heading and differ only in the two data headings:
				// watchlist_vol and watchlist_turn here, watchlist_pe and watchlist_yield_ttm in
				// mode 1.
				holder.rangeLabel.setText(R.string.watchlist_low_high);
				holder.dataLabel1.setText(R.string.watchlist_vol);
				holder.dataLabel2.setText(R.string.watchlist_turn);
				break;
			case 1:
				if (moreEnabled){
					holder.changeLabelContainer.setVisibility(View.GONE);
				}

				holder.rangeLabel.setText(R.string.watchlist_low_high);
				holder.dataLabel1.setText(R.string.watchlist_pe);
				holder.dataLabel2.setText(R.string.watchlist_yield_ttm);
				break;
			case 3:
				if (moreEnabled){
					holder.changeLabelContainer.setVisibility(View.GONE);
				}

				holder.rangeLabel.setText(R.string.watchlist_premium);
				// The empty text clears the first data heading in this mode, leaving only the
				// watchlist_nav heading in the second column.
				holder.dataLabel1.setText("");
				holder.dataLabel2.setText(R.string.watchlist_nav);
				break;
			case 4:
				holder.rangeLabel.setText(R.string.watchlist_low_high);
				// With more enabled, mode 4 hides the change container and puts the change
				// headings, watchlist_chg and watchlist_chg_pct, into the data columns instead.
				if (moreEnabled){
					holder.changeLabelContainer.setVisibility(View.GONE);
					holder.rangeLabel.setText(R.string.watchlist_low_high);
					holder.dataLabel1.setText(R.string.watchlist_chg);
					holder.dataLabel2.setText(R.string.watchlist_chg_pct);
				}
				else
				{
					// This binds as mode 0 for this pass only, then restores the stored mode so
					// later binds use mode 4 again.
					labelMode = 0;
					// The recursion ends after one level. During the nested call labelMode is 0,
					// so it takes case 0, and moreEnabled is still false, so both containers are
					// shown again first.
					bindViewHolder(adapter, holder, position, payloads);
					labelMode = 4;
				}
				break;
            case 5:
			if (moreEnabled){
				holder.changeLabelContainer.setVisibility(View.GONE);
			}

			holder.rangeLabel.setText(R.string.watchlist_low_high);
			holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_high);
			// The second heading is built by filling period_high_low_format with a period string
			// and a high or low string. Modes 5 to 9 and 11 to 15 differ only in the period (1m,
			// 3m, 6m, 52w, 3y) and in high versus low.
			holder.dataLabel2.setText(ctx.getString(R.string.period_high_low_format,
					ctx.getString(R.string.period_1m),
					ctx.getString(R.string.period_high_2)));
			break;
            case 6:
			if (moreEnabled){
				holder.changeLabelContainer.setVisibility(View.GONE);
			}

			holder.rangeLabel.setText(R.string.watchlist_low_high);
			holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_high);
			holder.dataLabel2.setText(ctx.getString(R.string.period_high_low_format,
					ctx.getString(R.string.period_3m),
					ctx.getString(R.string.period_high_2)));
			break;
            case 7:
			if (moreEnabled){
				holder.changeLabelContainer.setVisibility(View.GONE);
			}

			holder.rangeLabel.setText(R.string.watchlist_low_high);
			holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_high);
			holder.dataLabel2.setText(ctx.getString(R.string.period_high_low_format,
					ctx.getString(R.string.period_6m),
					ctx.getString(R.string.period_high_2)));
			break;
            case 8:
			if (moreEnabled){
				holder.changeLabelContainer.setVisibility(View.GONE);
			}

			holder.rangeLabel.setText(R.string.watchlist_low_high);
			holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_high);
			holder.dataLabel2.setText(ctx.getString(R.string.period_high_low_format,
					ctx.getString(R.string.period_52w_2),
					ctx.getString(R.string.period_high_2)));
			break;
            case 9:
			if (moreEnabled){
				holder.changeLabelContainer.setVisibility(View.GONE);
			}

			holder.rangeLabel.setText(R.string.watchlist_low_high);
			holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_high);
			holder.dataLabel2.setText(ctx.getString(R.string.period_high_low_format,
					ctx.getString(R.string.period_3y),
					ctx.getString(R.string.period_high_2)));
			break;
            case 10:
			if (moreEnabled){
				holder.changeLabelContainer.setVisibility(View.GONE);
			}

			holder.rangeLabel.setText(R.string.watchlist_low_high);
			holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_high);
			// Mode 10 uses the short record-high heading instead of a formatted period; mode 16
			// does the same for lows.
			holder.dataLabel2.setText(R.string.mix_portfolio_data_type_record_high_short);
			break;
            case 11:
                if (moreEnabled){
                    holder.changeLabelContainer.setVisibility(View.GONE);
                }

                holder.rangeLabel.setText(R.string.watchlist_low_high);
                // From mode 11 onward the first data column shows today's low instead of today's
                // high.
                holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_low);
                holder.dataLabel2.setText(ctx.getString(R.string.period_high_low_format,
                        ctx.getString(R.string.period_1m),
                        ctx.getString(R.string.period_low_2)));
                break;
            case 12:
                if (moreEnabled){
                    holder.changeLabelContainer.setVisibility(View.GONE);
                }

                holder.rangeLabel.setText(R.string.watchlist_low_high);
                holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_low);
                holder.dataLabel2.setText(ctx.getString(R.string.period_high_low_format,
                        ctx.getString(R.string.period_3m),
                        ctx.getString(R.string.period_low_2)));
                break;
            case 13:
                if (moreEnabled){
                    holder.changeLabelContainer.setVisibility(View.GONE);
                }

                holder.rangeLabel.setText(R.string.watchlist_low_high);
                holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_low);
                holder.dataLabel2.setText(ctx.getString(R.string.period_high_low_format,
                        ctx.getString(R.string.period_6m),
                        ctx.getString(R.string.period_low_2)));
                break;
            case 14:
                if (moreEnabled){
                    holder.changeLabelContainer.setVisibility(View.GONE);
                }

                holder.rangeLabel.setText(R.string.watchlist_low_high);
                holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_low);
                holder.dataLabel2.setText(ctx.getString(R.string.period_high_low_format,
                        ctx.getString(R.string.period_52w_2),
                        ctx.getString(R.string.period_low_2)));
                break;
            case 15:
                if (moreEnabled){
                    holder.changeLabelContainer.setVisibility(View.GONE);
                }

                holder.rangeLabel.setText(R.string.watchlist_low_high);
                holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_low);
                holder.dataLabel2.setText(ctx.getString(R.string.period_high_low_format,
                        ctx.getString(R.string.period_3y),
                        ctx.getString(R.string.period_low_2)));
                break;
            case 16:
                if (moreEnabled){
                    holder.changeLabelContainer.setVisibility(View.GONE);
                }

                holder.rangeLabel.setText(R.string.watchlist_low_high);
                holder.dataLabel1.setText(R.string.mix_portfolio_data_type_today_low);
                holder.dataLabel2.setText(R.string.mix_portfolio_data_type_record_low_short);
                break;
        }
	}

	@Override
	public WatchlistLabelHeaderHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
		return new WatchlistLabelHeaderHolder(view, adapter);
	}

	public void setLabelMode(int labelMode) {
		// Only stored; the row shows the new headings once the adapter rebinds it.
		this.labelMode = labelMode;
	}
}
