/*
 * Hosts a four-tab quote screen (bid/ask, dual quote, teletext, brokers) whose tabs are either
 * child fragments swapped into a container or, for users at access level 2 or below, pages of a
 * web demo loaded into a WebView. A tab click or onResume runs updateTabState, which persists the
 * tab id in the shared Setting and greys out the chosen tab, and then switchTab, which installs
 * the page. Child pages are created once by getTabPage and cached in a SparseArray. Key events,
 * unhandled clicks and most responses are forwarded to currentPage, which onPause removes and
 * clears so the next onResume installs it again.
 */
package app.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.fragment.TeletextBrokersFragment;
import com.valletro.mwinner.fragment.TeletextDualQuoteFragment;
import com.valletro.mwinner.fragment.TeletextQuoteFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.cunoraz.gifview.library.GifView;

public class TeletextFragment extends BaseDataFragment implements View.OnClickListener {

    private View tabBar;
    private ImageView bidAskIcon;
    private ImageView dualQuoteIcon;
    private ImageView teletextIcon;
    private ImageView brokersIcon;
    private View bidAskTab;
    private View dualQuoteTab;
    private View teletextTab;
    private View brokersTab;
    private View bidAskText;
    private View dualQuoteText;
    private View teletextText;
    private View brokersText;

    private FrameLayout teletextContainer;
    private WebView webView;

    /**
     * Cache of child pages keyed by tab id 0 to 3, filled lazily by getTabPage, so each page
     * object is reused on later switches.
     */
    private SparseArray<BaseDualPanelFragment> pages = new SparseArray<>();
    /**
     * Page now attached to the container, or null after onPause or before the first switch; every
     * forwarding method checks it for null.
     */
    private BaseDualPanelFragment currentPage;

    /**
     * Read from the Setting in onRestoreState; while true the refresh overlay views are looked up,
     * wired and played once on the next resume.
     */
    private boolean showAnimation;
    private View refreshAnim;
    private GifView gifView;

    private User user;
    private Setting setting;

    /**
     * Hides the activity header and the tab bar, then shows the tab; the tab bar is brought back
     * only by event 31 in onEventClick.
     */
    private void switchTab(int tabId) {
        ((MainActivity) getActivity()).setHeaderVisibility(View.GONE);
        tabBar.setVisibility(View.GONE);

        // Lower access levels keep the bid/ask page and show the other tabs as a web demo
        if (user.getIntExtra("access_level", 0) <= 2) {
            // At low access only page 0 is ever attached, and only when no page is attached yet,
            // so repeated switches do not replace it; the other tabs appear in the web view laid
            // over it.
            if (currentPage == null) {
                currentPage = getTabPage(0);

                // getTabPage returns null only for ids outside 0 to 3, which never happens for 0,
                // but the check keeps replace from getting a null fragment.
                if (currentPage == null) {
                    return;
                }

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.layout_teletext_container, currentPage, currentPage.getClass().getCanonicalName());
                transaction.commitAllowingStateLoss();
            }

            // getTabPage(0) set the bid/ask title, so the selected tab's page title is set again,
            // as getTabPage does at higher access levels.
            int[] tabTitles = {R.string.page_title_teletext_bid_ask, R.string.page_title_teletext_dual_quote,
                    R.string.page_title_teletext_teletext, R.string.page_title_teletext_brokers};
            // The bounds check keeps an id outside 0 to 3, such as a corrupt stored tab id, from
            // indexing past the title array.
            if (tabId >= 0 && tabId < tabTitles.length) {
                ((MainActivity) getActivity()).updatePageTitle(tabTitles[tabId]);
            }

            if (tabId == 0) {
                // Tab 0 loads nothing; buildUrl only hides the web view and shows the quote bar
                // and quote type again.
                buildUrl(0);
            } else {
                webView.loadUrl(buildUrl(tabId));
            }
        } else {
            // At higher access each tab has its own page; replace swaps out whatever page the
            // container held.
            currentPage = getTabPage(tabId);
            if (currentPage != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.layout_teletext_container, currentPage, currentPage.getClass().getCanonicalName());
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Sets the page title for the id before the cache lookup, so the title changes even when the
     * page is already cached; this is why the low-access path in switchTab resets the title
     * afterwards.
     */
    private BaseDualPanelFragment getTabPage(int id) {
        switch (id) {
            case 0:
                ((MainActivity) getActivity()).updatePageTitle(R.string.page_title_teletext_bid_ask);
                break;
            case 1:
                ((MainActivity) getActivity()).updatePageTitle(R.string.page_title_teletext_dual_quote);
                break;
            case 2:
                ((MainActivity) getActivity()).updatePageTitle(R.string.page_title_teletext_teletext);
                break;
            case 3:
                ((MainActivity) getActivity()).updatePageTitle(R.string.page_title_teletext_brokers);
                break;
        }

        // A cached page is returned at once; only on a miss is a new page built, with this
        // fragment passed to it as its host.
        BaseDualPanelFragment f = pages.get(id);
        if (f != null) return f;

        switch (id) {
            case 0:
                f = new TeletextQuoteFragment(this);
                break;
            case 1:
                f = new TeletextDualQuoteFragment(this);
                break;
            case 2:
                // Fully qualified because this class has the same simple name as the teletext page
                // it creates.
                f = new com.valletro.mwinner.fragment.TeletextFragment(this);
                break;
            case 3:
                f = new TeletextBrokersFragment(this);
                break;
        }

        // An id outside 0 to 3 leaves f null, so null is cached and returned for it.
        pages.put(id, f);

        return f;
    }

    /**
     * Persists the tab id first, so onResume reopens the last chosen tab, then disables the chosen
     * tab's layout, icon and text and enables the other three, which makes the current tab
     * unclickable and styled as selected.
     */
    private void updateTabState(int id) {
        setting.putExtra("teletext_tab_id", id);
        PreferenceStore.saveTeletextSettings(getActivity(), setting);

        MainActivity activity = (MainActivity) getActivity();
        // Clears any fragment text left from the previous tab; for an id outside 0 to 3 this and
        // the saved id are the only effects.
        activity.updateFragmentText("");

        switch (id) {
            case 0:
                activity.setPageTitle(R.string.page_title_teletext_bid_ask, true);
                bidAskTab.setEnabled(false);
                dualQuoteTab.setEnabled(true);
                teletextTab.setEnabled(true);
                brokersTab.setEnabled(true);
                bidAskIcon.setEnabled(false);
                dualQuoteIcon.setEnabled(true);
                teletextIcon.setEnabled(true);
                brokersIcon.setEnabled(true);
                bidAskText.setEnabled(false);
                dualQuoteText.setEnabled(true);
                teletextText.setEnabled(true);
                brokersText.setEnabled(true);

                break;
            case 1:
                activity.setPageTitle(R.string.page_title_teletext_dual_quote, true);
                bidAskTab.setEnabled(true);
                dualQuoteTab.setEnabled(false);
                teletextTab.setEnabled(true);
                brokersTab.setEnabled(true);
                bidAskIcon.setEnabled(true);
                dualQuoteIcon.setEnabled(false);
                teletextIcon.setEnabled(true);
                brokersIcon.setEnabled(true);
                bidAskText.setEnabled(true);
                dualQuoteText.setEnabled(false);
                teletextText.setEnabled(true);
                brokersText.setEnabled(true);

                break;
            case 2:
                activity.setPageTitle(R.string.page_title_teletext_teletext, true);
                bidAskTab.setEnabled(true);
                dualQuoteTab.setEnabled(true);
                teletextTab.setEnabled(false);
                brokersTab.setEnabled(true);
                bidAskIcon.setEnabled(true);
                dualQuoteIcon.setEnabled(true);
                teletextIcon.setEnabled(false);
                brokersIcon.setEnabled(true);
                bidAskText.setEnabled(true);
                dualQuoteText.setEnabled(true);
                teletextText.setEnabled(false);
                brokersText.setEnabled(true);

                break;
            case 3:
                activity.setPageTitle(R.string.page_title_teletext_brokers, true);
                bidAskTab.setEnabled(true);
                dualQuoteTab.setEnabled(true);
                teletextTab.setEnabled(true);
                brokersTab.setEnabled(false);
                bidAskIcon.setEnabled(true);
                dualQuoteIcon.setEnabled(true);
                teletextIcon.setEnabled(true);
                brokersIcon.setEnabled(false);
                bidAskText.setEnabled(true);
                dualQuoteText.setEnabled(true);
                teletextText.setEnabled(true);
                brokersText.setEnabled(false);

                break;
        }
    }

    @Override
    protected void onDataRefresh() {
        super.onDataRefresh();
    }

    @Override
    protected Request createRequest(int code) {
        // Returns null, so this screen sends no request of its own; data comes through the child
        // pages and onResponse2.
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teletext, container, false);

        teletextContainer = (FrameLayout) v.findViewById(R.id.layout_teletext_container);

        bidAskTab = v.findViewById(R.id.relative_layout_teletext_bid_ask);
        dualQuoteTab = v.findViewById(R.id.relative_layout_teletext_dual_quote);
        teletextTab = v.findViewById(R.id.relative_layout_teletext_teletext);
        brokersTab = v.findViewById(R.id.relative_layout_teletext_brokers);

        bidAskIcon = (ImageView) v.findViewById(R.id.image_view_bid_ask);
        dualQuoteIcon = (ImageView) v.findViewById(R.id.image_view_dual_quote);
        teletextIcon = (ImageView) v.findViewById(R.id.image_view_teletext);
        brokersIcon = (ImageView) v.findViewById(R.id.image_view_brokers);

        webView = (WebView) v.findViewById(R.id.web_view);

        bidAskText = v.findViewById(R.id.text_view_bid_ask);
        dualQuoteText = v.findViewById(R.id.text_view_dual_quote);
        teletextText = v.findViewById(R.id.text_view_teletext);
        brokersText = v.findViewById(R.id.text_view_brokers);

        tabBar = v.findViewById(R.id.relative_layout_teletext_tab_bar);

        // showAnimation has to be set by onRestoreState before this runs; otherwise refreshAnim
        // and gifView stay null, and onResume and onBindViews check the same flag before touching
        // them.
        if (showAnimation) {
            refreshAnim = v.findViewById(R.id.layout_refresh_anim);
            gifView = (GifView) v.findViewById(R.id.gif_view);
        }

        return v;
    }

    @Override
    protected void onViewCreated(View v) {

    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Keys go only to the attached page; with none attached the event is reported as not
        // handled.
        if (currentPage != null) {
            return currentPage.handleKeyEvent(keyCode, event);
        }

        return false;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Pulls the user and the shared Setting object from the activity; switchTab,
        // updateTabState, buildUrl and the click handlers all read or write this Setting.
        user = ((MainActivity) getActivity()).getCurrentUser();

        setting = ((MainActivity) getActivity()).getSetting();
        showAnimation = setting.getBooleanExtra("show_teletext_animation", false);
    }

    @Override
    public void onEventClick(int eventId, View v) {
        switch (eventId) {
            // Events 24, 25 and 31 are handled here and every other id goes to the attached page.
            case 24:
                ((MainActivity) getActivity()).openPage(22);
                break;
            case 25:
                // Takes the most recent code for the Hong Kong market, removes the suffix and
                // passes it through parseIntSafe; as it is stored as the int turned into text, a
                // parsed value of 700 is saved as "700" whatever leading zeros the code had.
                String code = PortfolioManager.getInstance().getRecentCode(getContext(), StockCodes.Market.HK);
                int formattedCode = AppUtils.parseIntSafe(code.replaceAll(".HK", ""));
                // These extras prepare the news page that openPage(114) shows: company news for
                // that code, a forced refresh, page 1 and a last-visit value of 0.
                setting.putExtra("company_news", true);
                setting.putExtra("refresh_news_data", true);
                setting.putExtra("news_headline_company_code", formattedCode + "");
                setting.putExtra("news_content_page_no", 1);
                setting.putExtra("news_headline_last_visit", 0);
                ((MainActivity) getActivity()).openPage(114);

                break;
            case 31:
                // Toggles the tab bar that switchTab hides.
                tabBar.setVisibility(tabBar.isShown() ? View.GONE : View.VISIBLE);
                break;
            default:
                if (currentPage != null) {
                    currentPage.onEventClick(eventId, v);
                }

                break;
        }
    }

    @Override
    protected void onBindViews(View v) {
        // The is_tablet resource is compared as the string "true", so tablet layouts get a fixed
        // initial zoom for the web demo.
        if (getString(R.string.is_tablet).equals("true")) {
            webView.setInitialScale(AppConstants.TABLET_WEB_VIEW_SCALE);
        }
        bidAskTab.setOnClickListener(this);
        dualQuoteTab.setOnClickListener(this);
        teletextTab.setOnClickListener(this);
        brokersTab.setOnClickListener(this);

        setting.putExtra("teletext_fade_out", true);
        // refreshAnim is only looked up when showAnimation is set, so the listener is attached
        // under the same condition.
        if (showAnimation) {
            refreshAnim.setOnClickListener(this);
        }
    }

    @Override
    public boolean handles(Request request) {
        // A request counts as handled only if the base class accepts it, it is not marked with
        // feed_message 0, and the attached page also accepts it; with no page attached the base
        // result stands.
        boolean result = super.handles(request);

        if (result) {
            if (request.getIntExtra("feed_message", -1) == 0) return false;
            if (currentPage != null) {
                result &= currentPage.handles(request);
            }
        }

        return result;
    }

    /**
     * Builds the web demo address and also sets visibility as a side effect, which is why
     * switchTab calls it for tab 0 and ignores the result.
     */
    public String buildUrl(int id) {
        String filter;

        // Maps the app theme to the style parameter: themes 0, 1, 2 and 3 give 3, 4, 6 and 5, and
        // any other theme falls back to 3.
        switch (AppUtils.themeType) {
            case 0:
                filter = "3";
                break;
            case 1:
                filter = "4";
                break;
            case 2:
                filter = "6";
                break;
            case 3:
                filter = "5";
                break;
            default:
                filter = "3";
                break;
        }

        String url = "http://www.marketdata.example/apps/data/iphone/member/product-demo.aspx?platform=android&style=" + filter;

        // The language setting, 2 when unset, indexes AppConstants.LANGUAGE_CODES, so a stored
        // value outside that array's range would throw.
        String language = AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)];

        url += "&language=" + language;

        // Tab 0 hides the web view and brings back the native quote bar and quote type; tabs 1 to
        // 3 do the reverse and add their anchor, e.g. theme 1 and tab 3 give style 4 with the
        // anchor Broker.
        switch (id) {
            case 0:
                webView.setVisibility(View.GONE);
                ((MainActivity) getActivity()).setQuoteBarVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).forwardQuoteType(View.VISIBLE);

                url += "#Quote";
                break;
            case 1:
                webView.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).setQuoteBarVisibility(View.GONE);
                ((MainActivity) getActivity()).forwardQuoteType(View.GONE);

                url += "#DualQuote";
                break;
            case 2:
                webView.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).setQuoteBarVisibility(View.GONE);
                ((MainActivity) getActivity()).forwardQuoteType(View.GONE);

                url += "#Teletext";
                break;
            case 3:
                webView.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).setQuoteBarVisibility(View.GONE);
                ((MainActivity) getActivity()).forwardQuoteType(View.GONE);

                url += "#Broker";
                break;
        }

        return url;
    }

    @Override
    public void onPause() {
        // The attached page is removed and forgotten on pause, so onResume's switchTab always
        // attaches a page afresh, including at low access where it only attaches when currentPage
        // is null.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(currentPage);
        transaction.commitAllowingStateLoss();

        currentPage = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same stored tab id, 0 when unset, drives both the tab styling and the page switch,
        // restoring the tab the user last chose.
        updateTabState(setting.getIntExtra("teletext_tab_id", 0));
        switchTab(setting.getIntExtra("teletext_tab_id", 0));

        if (showAnimation) {
            // The overlay is shown, the GIF is paused if it is playing, and after 4000 ms the GIF
            // plays and the overlay is hidden; tapping the overlay in onClick hides it sooner.
            if (refreshAnim != null) {
                refreshAnim.setVisibility(View.VISIBLE);
                if (gifView.isPlaying()) {
                    gifView.pause();
                }

                refreshAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gifView.play();
                        refreshAnim.setVisibility(View.GONE);
                    }
                }, 4000);
            }

            // The flag is cleared in memory and saved, so the overlay shows on only one resume
            // until something sets the setting again.
            showAnimation = false;
            setting.putExtra("show_teletext_animation", false);
            PreferenceStore.saveAnimationSettings(getActivity(), setting);
        }
    }

    @Override
    public void onClick(View v) {
        // Tab layouts map to ids 0 to 3; the overlay and unknown views return early so that no tab
        // state changes.
        int tabId = 0;

        switch (v.getId()) {
            case R.id.relative_layout_teletext_bid_ask:
                tabId = 0;
                break;
            case R.id.relative_layout_teletext_dual_quote:
                tabId = 1;
                break;
            case R.id.relative_layout_teletext_teletext:
                tabId = 2;
                break;
            case R.id.relative_layout_teletext_brokers:
                tabId = 3;
                break;
            case R.id.layout_refresh_anim:
                if (refreshAnim != null) {
                    refreshAnim.setVisibility(View.GONE);
                }

                return;
            default:
                return;
        }

        // updateTabState runs before switchTab, as in onResume, so the choice is saved and styled
        // before the page changes.
        updateTabState(tabId);
        switchTab(tabId);
    }

    @Override
    public int getDefaultOrientation() {
        return 2;
    }

    @Override
    public void onResponse2(Response response) {
        // Status 5 is the default when absent; responses with status 13 go straight to the
        // attached page without the request being inspected.
        if (response.getIntExtra("status", 5) == 13) {
            if (currentPage != null) {
                currentPage.onResponse2(response);
            }

            return;
        }

        // All other responses must carry their request; main flags 332 mark a code lookup that
        // this fragment handles itself rather than the page.
        Request request = response.getParcelableExtra("request");
        if (request.getMainFlags() == 332) {
            MainActivity activity = (MainActivity) getActivity();
            // Status 3 shows an incorrect-code dialog held in progressDialog; any other status
            // sends a stock code to the quote page or an index code to the default quote type, and
            // a code of neither kind does nothing.
            if (response.getIntExtra("status", 5) == 3) {
                (progressDialog = AppUtils.createMessageDialog(activity, getResources().getString(R.string.incorrect_code), getResources().getString(R.string.ok), null)).show();
            } else {
                String code = request.getStringExtra("code");
                if (StockCodes.isStockCode(code)) {
                    activity.initQuotePageWithCode(code);
                } else if (StockCodes.isIndexCode(code)) {
                    activity.setDefaultQuoteType(code);
                }
            }
        } else if (response.getIntExtra("status", 5) == 0) {
            if (currentPage != null) {
                currentPage.onResponse2(response);
            }
        }
    }
}
