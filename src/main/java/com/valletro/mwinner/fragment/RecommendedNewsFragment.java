/*
 * Shows a fixed list of news passed in through its arguments, under a header row holding the
 * last-update text; createRequest returns null, so no request is built here. onCreateContentView
 * must run before onViewCreated, which fills the header text, and onViewCreated before
 * onBindViews, which uses the adapter it builds.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;

import app.adapter.NewsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendedNewsFragment extends BaseDataFragment
        implements AdapterView.OnItemClickListener {

    private ListView listView;
    private View headerView;
    private TextView lastUpdateText;

    private Setting setting;
    private NewsListAdapter adapter;
    private List<News> newsList;

    /**
     * Keys d1 and d2 must match the ones onViewCreated reads back.
     */
    public static Bundle createArguments(String lastUpdate, ArrayList<News> newsList) {
        Bundle args = new Bundle();
        args.putString("d1", lastUpdate);
        args.putParcelableArrayList("d2", newsList);
        return args;
    }

    @Override
    protected Request createRequest(int page) {
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommended_news, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);

        // Inflated against listView so its layout params suit a list row, but not attached,
        // because addHeaderView attaches it later.
        headerView = inflater.inflate(R.layout.list_item_recommended_news_header, listView, false);
        lastUpdateText = (TextView) headerView.findViewById(R.id.text_view_last_update);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        setting = ((MainActivity) getActivity()).getSetting();

        newsList = new ArrayList<>();
        if (getArguments() != null) {
            // The items go into a new list that the adapter then holds, so later changes to the
            // argument list do not reach it.
            newsList.addAll(getArguments().getParcelableArrayList("d2"));
            lastUpdateText.setText(getArguments().getString("d1"));
        }

        adapter = new NewsListAdapter(getActivity(), newsList, setting);
    }

    @Override
    protected void onBindViews(View view) {
        // Added before setAdapter and marked not selectable, so taps on the header are not
        // reported as item clicks.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter wraps the header, so position counts it: position 1 returns
        // newsList item 0, which the adapter field alone would not.
        News news = (News) parent.getAdapter().getItem(position);

        setting.putExtra("from_push", true);
        AppUtils.openNewsByType(setting, news, getPageMode());

        ((MainActivity) getActivity()).openPage(33);
    }

}
