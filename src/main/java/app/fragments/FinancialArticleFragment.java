/*
 * Shows a list of financial articles of one of two types, switched by two tabs, and opens a tapped
 * article on another page. typeId is the shared state: the constructor, a saved instance state or
 * a tab click sets it, updateTabs draws the tab highlight from it, and requestNews sends it as
 * type_id. Each onResume and each tab click sends a request, and onResponse2 replaces the list
 * contents that the adapter shows.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;

import app.adapter.NewsAdapter;

import java.util.ArrayList;

public class FinancialArticleFragment extends BaseDataFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView specialTab;
    private TextView peopleTab;
    private View tabBar;

    // 3 = special articles, 4 = people
    private int typeId;
    /**
     * Filled in place by onResponse2, so the adapter built on this same list object sees the new
     * items; it is also passed whole to the article page.
     */
    private ArrayList<News> newsList;
    private NewsAdapter newsAdapter;

    public FinancialArticleFragment() {
    }

    // picks the article type from the page that opens this fragment
    public FinancialArticleFragment(int pageId) {
        // Any other pageId, like the no-arg constructor, leaves typeId at 0. updateTabs treats 0
        // like 4 because it only checks for 3, while requestNews still sends 0.
        if (pageId == 34) {
            typeId = 3;
        } else if (pageId == 35) {
            typeId = 4;
        }
    }

    private void requestNews() {
        Request request = getDefaultRequest();
        request.putExtra("type_id", typeId);

        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    /**
     * Only the value 3 picks the left-hand background; every other typeId selects the people tab
     * and the right-hand background.
     */
    private void updateTabs() {
        if (typeId == 3) {
            specialTab.setSelected(true);
            peopleTab.setSelected(false);

            tabBar.setBackgroundResource(R.drawable.fa_selected_left);
        } else {
            specialTab.setSelected(false);
            peopleTab.setSelected(true);

            tabBar.setBackgroundResource(R.drawable.fa_selected_right);
        }
    }

    @Override
    protected Request createRequest(int type) {
        Request request = new Request();
        request.setAction(logTag);
        // Only type 0 gets main flag 92, the language setting (2 when unset), a page size of 10
        // and data type 2; any other type returns a request carrying just the action.
        switch (type) {
            case 0:
                request.addMainFlags(92);
                request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
                request.putExtra("page_size", 10);
                request.putExtra("data_type", 2);
                break;
        }

        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved type_id wins over the constructor's value, so the chosen tab survives
        // recreation; with no saved key the current typeId is kept.
        if (savedInstanceState != null) {
            typeId = savedInstanceState.getInt("type_id", typeId);
        }
        View view = inflater.inflate(R.layout.fragment_financial_article, container, false);

        listView = (ListView) view.findViewById(R.id.list_view_financial_article);
        specialTab = (TextView) view.findViewById(R.id.text_view_financial_special);
        peopleTab = (TextView) view.findViewById(R.id.text_view_financial_people);
        tabBar = view.findViewById(R.id.layout_fa_tab_bar);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        newsList = new ArrayList<>();
        newsAdapter = new NewsAdapter(getActivity(), newsList);
        listView.setAdapter(newsAdapter);
    }

    @Override
    protected void onBindViews(View view) {
        specialTab.setOnClickListener(this);
        peopleTab.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        updateTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, not only the first, so returning to the page reloads the
        // current tab.
        requestNews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type_id", typeId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_financial_people:
                typeId = 4;
                updateTabs();
                requestNews();
                break;
            case R.id.text_view_financial_special:
                typeId = 3;
                updateTabs();
                requestNews();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MainActivity activity = (MainActivity) getActivity();
        News news = (News) newsAdapter.getItem(position);
        Bundle args = new Bundle();
        // The target page gets the tapped position together with the full current list, e.g.
        // position 2 of 10 items, not only the id.
        args.putString("news_id", news.getStringExtra("news_id"));
        args.putInt("news_position", position);
        args.putParcelableArrayList("news_list", newsList);
        activity.openPageWithArgs(36, args);
    }

    @Override
    public void onResponse2(Response response) {
        // A missing status reads as 5, so only an explicit 0 updates the list; failed responses
        // leave the old items on screen.
        if (response.getIntExtra("status", 5) != 0) {
            return;
        }
        ArrayList<News> list = response.getParcelableArrayListExtra("body");
        newsList.clear();
        newsList.addAll(list);
        newsAdapter.notifyDataSetChanged();
    }
}
