/*
 * Lists portfolio entries by name and, while delete mode is on, shows a delete button on each row
 * that is wired to a listener supplied by the caller. The button's tag carries a Bundle with the
 * portfolio's name and id, so one shared listener can tell which row was tapped.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.dzh.R;

import java.util.List;

public class PortfolioAdapter extends ArrayAdapter<PortfolioAnywhere> {
	private boolean inDeleteMode;
	private View.OnClickListener deleteClickListener;
	
	public PortfolioAdapter(final Context context, final List<PortfolioAnywhere> portfolioList, final View.OnClickListener clickListener) {
		super(context, R.layout.list_item_portfolio_anywhere, R.id.text_view_name, portfolioList);
		deleteClickListener = clickListener;
	}
	
	public void setDeleteMode(final boolean deleteModeArg) {
		// Rows read this flag only when getView runs, so visible rows change only after they are
		// rebound, for example by notifyDataSetChanged.
		inDeleteMode = deleteModeArg;
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// ArrayAdapter inflates or reuses the row and fills text_view_name from the item's
		// toString; that text is then replaced with the name extra.
		View result = super.getView(position, convertView, parent);
		final PortfolioAnywhere item = getItem(position);
		
		final String portfolioName = item.getStringExtra("name");
		// A missing id reads as 0.
		final int acctId = item.getIntExtra("id", 0);
		final Bundle portfolioData = new Bundle();
		portfolioData.putString("name", portfolioName);
		portfolioData.putInt("id", acctId);
		
		((TextView) result.findViewById(R.id.text_view_name)).setText(portfolioName);
		
		Button btnDelete = (Button) result.findViewById(R.id.button_delete);
		if (inDeleteMode) {
			btnDelete.setVisibility(View.VISIBLE);
			// The tag lets deleteClickListener read the name and id back from the clicked button.
			btnDelete.setTag(portfolioData);
			btnDelete.setOnClickListener(deleteClickListener);
		} else {
			btnDelete.setVisibility(View.GONE);
		}
		
		return result;
	}
	
}
