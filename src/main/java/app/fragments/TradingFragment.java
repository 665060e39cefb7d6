/*
 * Lists the activity's trading platforms. Tapping one reports a "trade_" event with its id and
 * opens page 57 with the platform's url and name as arguments.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.TradingPlatform;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;

import app.adapter.TradingPlatformAdapter;

public class TradingFragment extends BaseDataFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TradingPlatformAdapter adapter;

	@Override
	protected Request createRequest(int requestCode) {
		// The fragment sends no data requests of its own.
		return null;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_trade, parent, false);
		listView = (ListView) contentView.findViewById(R.id.list_view_trading);
		return contentView;
	}

	@Override
	protected void onViewCreated(View contentView) {
		MainActivity activity = (MainActivity) getActivity();
		adapter = new TradingPlatformAdapter(getActivity(), activity.getTradingPlatforms());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onEventClick(int eventId, View view) {
		// Event 36 only redraws the list; every other id goes to onReceiveEvent.
		switch (eventId) {
			case 36:
				adapter.notifyDataSetChanged();
				break;
			default:
				onReceiveEvent(eventId);
				break;
		}
	}

	@Override
	protected void onBindViews(View contentView) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity activity = (MainActivity) getActivity();
		// The position indexes the activity's platform list directly, which matches the adapter
		// rows because the list has no header views.
		TradingPlatform item = (TradingPlatform) activity.getTradingPlatforms().get(position);

		Bundle args = new Bundle();
		args.putString("message", item.getStringExtra("url"));
		args.putString("main_title", item.getStringExtra("name"));

		int lang = activity.getSetting().getIntExtra("language", 0);
		activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), lang)
				+ "trade_" + item.getIntExtra("id", 0));

		activity.openPageWithArgs(57, args);
	}
}
