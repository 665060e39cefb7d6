/*
 * Shows a paged list of commentary headlines with date section headers, loading one page per
 * request as the user scrolls to the end, taps the footer row or sends event 1. loadNextPage sends
 * the request and advances pageNo before any reply arrives. onResponse2 then appends the page,
 * rebuilds the date sections and sets the footer text. The loading flag lets only one request be
 * outstanding at a time. onPause writes the list and page counters into the shared setting, and
 * onResume rebuilds the sections from the list that is kept across view recreation. Tapping a row
 * opens its PDF link in a viewer, or opens page 69 when the link is blank.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.Commentary;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;

import app.adapter.CommentaryAdapter;
import app.adapter.SectionedListAdapter;
import app.common.LogonConfig;

import java.util.ArrayList;
import java.util.Date;

/**
 * Paged list of commentary headlines grouped under date headers. It has pull-to-refresh, a
 * scroll-to-top button and a footer row that loads more. Paging state and the list are saved to
 * setting in onPause.
 */
public class CommentaryFragment extends BaseDataFragment
		implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener
{
    // == instance variable(s) ==========================================================================================

    private Setting setting;
    private BounceListView listView;
    private ArrayList<Commentary> commentaries;
    private SectionedListAdapter<Commentary, String> commentaryAdapter;
    private boolean loading = false;
    private int pageNo;
    private int totalPageCount;
    private View footerView;
    private ImageView scrollTopButton;
    private boolean scrollingToTop = false;
    private int selectedPosition;
    private String commentaryId;

    // == end instance variable(s) ======================================================================================

    // == base methods ==================================================================================================

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_commentary, container, false);
        // BounceListView supplies the pull-to-refresh calls (setOnRefreshListener, isRefreshing,
        // setRefreshing) used below.
        listView = (BounceListView) v.findViewById(R.id.list_view);
        scrollTopButton = (ImageView) v.findViewById(R.id.image_view_scroll_top_button);
        return v;
    }

    @Override
    protected void onViewCreated(View v) {
        footerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.list_item_commentary_headline_footer, null);
        // The footer is added on every view creation, so the last adapter position is always the
        // "more" row that onItemClick checks.
        listView.addFooterView(footerView);
        // The list and adapter are built only once. When the view is recreated, the existing list
        // is reused and onResume rebuilds its sections.
        if (commentaries == null) {
            commentaries = new ArrayList<Commentary>();
            CommentaryAdapter adapter = new CommentaryAdapter(getActivity(), commentaries, setting);
            commentaryAdapter = new SectionedListAdapter<Commentary, String>(getActivity(), adapter);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // The setting comes from the activity and is read by createRequest and onPause, so it must
        // be set before either runs.
        setting = ((MainActivity) getActivity()).getSetting();
        // Resetting loading keeps a request that never answered from blocking every later
        // loadNextPage call.
        loading = false;
    }

    @Override
    public void onReceiveEvent(int eventId) {

        switch (eventId) {
            case 1:
                // Resetting to 1 makes the next response arrive with pageNo at 2, which clears the
                // old list before the fresh first page is added.
                pageNo = 1;
                loadNextPage();
                break;
            default:
                super.onReceiveEvent(eventId);
        }
    }

    @Override
    protected void onBindViews(View v) {
        listView.setAdapter(commentaryAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(this);
        scrollTopButton.setOnClickListener(this);
    }

    @Override
    protected Request createRequest(int type) {
        Request req = new Request();
        switch (type) {
            case 0:
                // Type 0 is the only request this screen builds; any other type gets null. The
                // language defaults to 2 when the setting has none.
                req.addMainFlags(292);
                req.putExtra("language", setting.getIntExtra("language", 2));
                break;
            default:
                return null;
        }
        return req;
    }

    @Override
    public void onRequestPrepared(Request req) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The language read here defaults to 0 and picks the base URL reported with the
        // "commentary" suffix after each request is sent.
        int language = activity.getSetting().getIntExtra("language", 0);
        String base = activity.getBaseUrl(activity.hasFullAccess(), language);
        activity.reportEvent(base + "commentary");
    }

    @Override
    public void onPause() {
        // onResume reads the page number and total back from these keys.
        setting.putExtra("commentary_page_no", pageNo);
        setting.putExtra("commentary_total_page_count", totalPageCount);
        setting.putExtra("commentary_id", commentaryId);
        setting.putExtra("commentary_position", selectedPosition);
        // The whole headline list is stored too, alongside the id and position of the last tapped
        // row.
        setting.putParcelableArrayListExtra("commentary_headline_list", commentaries);
        super.onPause();
    }

    @Override
    public void onResume() {
        MainActivity activity = (MainActivity) getActivity();
        // An empty list means nothing has been loaded yet, so the first page is fetched with a
        // progress dialog instead of restoring counters.
        if (commentaries.size() == 0) {
            pageNo = 1;
            activity.showProgressDialog();
            loadNextPage();
        } else {
            pageNo = setting.getIntExtra("commentary_page_no", 1);
            totalPageCount = setting.getIntExtra("commentary_total_page_count", 0);
            commentaryAdapter.clearSections();
            // current starts at epoch 0 so the first date compared always differs and gets a
            // header. For items dated day1, day1, day2, index 1 gets a header for day1 and index 2
            // gets one for day2.
            Date current = new Date(0);
            for (int i = 1; i < commentaries.size(); i++) {
                Commentary commentary = commentaries.get(i);
                Date date = new Date(commentary.getLongExtra("date_time", 0));
                if (!LogonConfig.dateFormat.format(date).equals(LogonConfig.dateFormat.format(current))) {
                    commentaryAdapter.setItemAt(
                            i, LogonConfig.dateFormat.format(date));
                    current = date;
                }
            }
            // The footer offers more only while pageNo, the next page, is within a nonzero total.
            if (totalPageCount != 0 && pageNo <= totalPageCount) {
                ((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_more_news);
            } else {
                ((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_no_more);
            }
            // notifyDataSetChanged redraws the list with the rebuilt sections.
            commentaryAdapter.notifyDataSetChanged();
            if (listView.isRefreshing()) {
                listView.setRefreshing(false);
            }
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        ((CommentaryAdapter) commentaryAdapter.getWrappedAdapterAt(0)).clearCache();
        super.onStop();
    }

    // == end base methods ==============================================================================================

    // == implements OnClickListener ====================================================================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_scroll_top_button:
                if (listView != null) {
                    // The flag tells onScroll that this scroll came from the button, so reaching
                    // the top then triggers one refresh.
                    scrollingToTop = true;
                    listView.smoothScrollToPosition(0);
                }
                break;
            default:
                break;
        }
    }

    // == end implements OnClickListener ================================================================================

    // == implements OnItemClickListener ================================================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last position is the footer row. It loads more only while pageNo, the next page, is
        // within the total.
        if (position == parent.getCount() - 1) {
            if (pageNo <= totalPageCount) {
                loadNextPage();
            }
        } else {
            // Header views are subtracted so pos matches the sectioned adapter. toAdapterPosition
            // then maps it to the position in the wrapped list.
            int pos = position - listView.getHeaderViewsCount();
            Commentary item = (Commentary) commentaryAdapter.getItem(pos);
            selectedPosition = commentaryAdapter.toAdapterPosition(pos);
            commentaryId = item.getStringExtra("commentary_id");
            // A blank link after trimming means the item has no PDF, and page 69 is opened
            // instead.
            String url = item.getStringExtra("pdf_link").trim();
            if(url.length()>0){
                AppUtils.logMessage(logTag, "pdf link: " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "application/pdf");
                // If no app accepts the PDF type, startActivity throws, and a plain view intent
                // for the same URL is tried instead.
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent2);
                }
            }else{
                ((MainActivity) getActivity()).openPage(69);
            }
        }
    }

    // == end implements OnItemClickListener ============================================================================

    // == implements AbsListView.OnScrollListener =======================================================================

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list must have more than two rows and be scrolled to its last row. loadNextPage's
        // loading guard stops repeated scroll callbacks from sending duplicate requests.
        if (totalItemCount > 2 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            if (pageNo <= totalPageCount) {
                loadNextPage();
            }
        }
        // The button is hidden at the top. A scroll that reached the top from the button calls
        // onRefreshTick once and then clears the flag.
        if (listView.getFirstVisiblePosition() == 0) {
            scrollTopButton.setVisibility(View.GONE);
            if (scrollingToTop) {
                onRefreshTick();
                scrollingToTop = false;
            }
        } else {
            scrollTopButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onResponse2(Response dmaResponse)
    {
        super.onResponse2(dmaResponse);

        // A missing status counts as failure. loading is cleared and pageNo stepped back so a
        // later scroll can retry the same page.
        if (dmaResponse.getIntExtra("status", 5) != 0)
        {
            AppUtils.logMessage(logTag, "error::::::::");
            pageNo--;
            loading = false;
            return;
        }
        ((MainActivity) getActivity()).dismissLoadingDialog();
        Request request = dmaResponse.getParcelableExtra("request");
        switch (request.getMainFlags())
        {
            case 292:
                ArrayList<Commentary> tmp = dmaResponse.getParcelableArrayListExtra("body");
                // When the header has no total, the current pageNo is used. For example, pageNo 3
                // with no total gives 3, so the footer still offers one more page.
                totalPageCount = ((Header) dmaResponse.getParcelableExtra("header"))
                        .getIntExtra("total", pageNo);
                // pageNo was already advanced by loadNextPage, so 2 means page 1 just arrived.
                if (pageNo == 2)
                {
                    commentaries.clear();
                }
                // New items are appended, so the sections below are rebuilt over the whole list,
                // not just the new page.
                commentaries.addAll(tmp);
                commentaryAdapter.clearSections();
                Date current = new Date(0);
                for (int i = 1; i < commentaries.size(); i++) {
                    Commentary commentary = commentaries.get(i);
                    Date date = new Date(commentary.getLongExtra("date_time", 0));
                    if (!LogonConfig.dateFormat.format(date).equals(LogonConfig.dateFormat.format(current))) {
                        commentaryAdapter.setItemAt(
                                i, LogonConfig.dateFormat.format(date));
                        current = date;
                    }
                }
                // Same footer rule as onResume: for pageNo 4 and total 3 the footer says there is
                // no more.
                if (totalPageCount != 0 && pageNo <= totalPageCount) {
                    ((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_more_news);
                } else {
                    ((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_no_more);
                }
                commentaryAdapter.notifyDataSetChanged();
                if (listView.isRefreshing()) {
                    listView.setRefreshing(false);
                }
                // Cleared only after the list is updated, so a scroll that happens meanwhile
                // cannot fetch the next page early.
                loading = false;
                break;
            default:
                break;
        }
    }

    private void loadNextPage() {
        // Returns while a request is pending, and also when the fragment is detached, because the
        // activity sends the request.
        if (loading || getActivity() == null) {
            return;
        }

        loading = true;

        MainActivity activity = (MainActivity) getActivity();
        activity.showProgressDialog();

        Request req = getRequest(0);
        // Post-increment sends the current page and leaves pageNo pointing at the next one. For
        // example, pageNo 1 sends page 1 and becomes 2, and an error reply steps it back.
        req.putExtra("page_no", pageNo++);
        activity.sendRequest(req, this);
        // Called directly after sending so the page view is reported for each request.
        onRequestPrepared(req);
    }
}
