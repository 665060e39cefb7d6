/*
 * Lists the host activity's trading platforms and, when a row is tapped, logs a page view and asks
 * the activity to switch to another fragment, passing that platform's url and name. onFindView
 * inflates the layout and finds the list, then onInitView builds the adapter and registers this
 * class as the click listener. Event 36 redraws the rows. The host activity must be a
 * MainActivity, because the code casts to it.
 */
package com.valletro.mwinner.fragment;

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
import com.valletro.mwinner.adapter.TradingPlatformAdapter;

/**
 * The Class TradeFragment.
 */
public class TradeFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    public static final String TAG = TradeFragment.class.getSimpleName();

    private ListView mListViewTradingPlatform;

    private TradingPlatformAdapter mTradingPlatformAdapter;

    /*
     * (non-Javadoc)
     * @see com.valletro.mwinner.fragment.BaseFragment#onFindView(android.view
     * .LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade, container, false);

        mListViewTradingPlatform = (ListView) view.findViewById(R.id.list_view_trading);

        return view;
    }

    @Override
    protected void onInitView(View view) {
        MainActivity context = (MainActivity) getActivity();

        // The adapter and onItemClick both read the list from MainActivity, so a row position
        // doubles as an index into that list.
        mTradingPlatformAdapter = new TradingPlatformAdapter(getActivity(), context.getTradingPlatformList());
        mListViewTradingPlatform.setAdapter(mTradingPlatformAdapter);
        mListViewTradingPlatform.setOnItemClickListener(this);
    }

    @Override
    protected Request onCreateRequest(int jobId) {
        return null;
    }

    @Override
    protected void onSetView(View view) {
    }

    /*
     * (non-Javadoc)
     * @see com.valletro.mwinner.fragment.BaseFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onReceiveEvent(int eventID, View view) {
        // Event 36 only redraws rows from the list's current contents; every other id goes to the
        // one-argument onReceiveEvent.
        switch (eventID) {
            case 36:
                mTradingPlatformAdapter.notifyDataSetChanged();
                break;
            default:
                onReceiveEvent(eventID);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainActivity context = (MainActivity) getActivity();
        // The position is valid only while the list matches the rows the adapter last drew.
        TradingPlatform tradingPlatform = (TradingPlatform) context.getTradingPlatformList().get(position);

        Bundle args = new Bundle();
        args.putString("message", tradingPlatform.getStringExtra("url"));
        args.putString("main_title", tradingPlatform.getStringExtra("name"));
        
		int language = context.getSetting().getIntExtra("language", 0);
		// The name is the prefix for the user's paid status and language, then "trade_" and the
		// platform id. For example, id 5 gives prefix plus "trade_5", and a missing id gives
		// "trade_0".
		String trackViewSuffix = context.getTrackViewPrefix(context.isPaidUser(), language, false, true, true) + "trade_" + tradingPlatform.getIntExtra("id", 0);
		context.trackView(trackViewSuffix);

        // The url goes under "message" and the name under "main_title".
        context.onChangeFragment(57, args);
    }

}
