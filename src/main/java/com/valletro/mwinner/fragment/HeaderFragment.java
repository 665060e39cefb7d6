/*
 * Drives the main activity's header bar, which holds a title area, a set of shortcut and tool
 * buttons, and a two-page strip of market index quotes. updateTitleBar resets the optional
 * controls, then reads the page id at the top of the activity's page stack and shows the title and
 * buttons that page uses. onClick routes each button press by view id and the same page id into
 * MainActivity events or fragment notifications. A QuoteManager listener gathers quotes for static
 * index code lists and passes them to the pager adapter and the flipper text views, and the
 * subscribed codes switch as the pager page changes. The subscription, the page listener and the
 * auto-flip timer start in onResume and stop in onPause, while the shared Setting object holds the
 * zoom, auto-flip, pager-position and one-time hint flags these methods read and write.
 */
package com.valletro.mwinner.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.viewpager2.widget.ViewPager2;

import com.valletro.android.dm.model.AppVersion;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.QuoteManager;
import com.valletro.mwinner.view.ZoomIndicatorImageView;

import com.google.common.collect.Lists;

import app.theme.ThemeResourceSets;

import app.adapter.IndicesBarAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the click listener for every header control bound in onBindViews, and is handed to the
 * IndicesBarAdapter constructor. Request handling is inherited from BaseDataFragment, but index
 * quotes reach it through a QuoteManager listener rather than through requests.
 */
public class HeaderFragment extends BaseDataFragment implements View.OnClickListener
{
    /**
     * Holds the right-arrow hint for the index bar. It is hidden whenever pager page 1 is
     * selected, and it is handed to the adapter as its second page.
     */
    private RelativeLayout indexBarArrowLayout;
    private ImageView rightArrowImage;
    /**
     * Two-page pager for the index strip. Page 0 pairs with the HK code list and the flipper, and
     * page 1 pairs with the US code list. The selected page is saved under index_bar_position.
     */
    private ViewPager2 indicesPager;
    /**
     * Created together with the fragment. onBindViews sets wide mode, the future flag and the
     * arrow page before attaching it to the pager. Each quote update replaces its stock list and
     * triggers a full data-set refresh.
     */
    private IndicesBarAdapter indicesPagerAdapter = new IndicesBarAdapter(this);
    /**
     * Holds the flipper over pager page 0. Its left margin follows page drags, it is hidden
     * whenever page 1 is selected, and it is shown again for page 0.
     */
    private LinearLayout indexFlipperLayout;
    /**
     * Play/pause icon for the flipper. The pause icon means auto flip is running and the play icon
     * means it is stopped, and each icon is picked from the theme arrays by market type.
     */
    private ImageView playPauseButton;
    /**
     * Clickable area over the play/pause icon. It becomes visible only when streaming quotes are
     * enabled and page 0 of the index pager is showing.
     */
    private View playPauseOverlay;
    /**
     * Change text for the 000001 index slot in the flipper. updateIndexStocks fills it together
     * with the matching last-price view.
     */
    private TextView sseChangeTopText;
    private TextView sseLastTopText;
    /**
     * Flipper that cycles between the index quote slots. While auto flip is paused, the child that
     * was visible is stored in the settings under indices_auto_flip, so it can be restored.
     */
    private ViewFlipper indexFlipper;
    /**
     * Last-price and change texts for the HSTECH slot. updateIndexStocks fills them through
     * bindStockColors whenever a quote update includes that code.
     */
    private TextView hstechChangeText;
    private TextView hstechLastText;
    /**
     * Two views that play the one-time zoom hint. Every path that hides the zoom button, clicks
     * it, or redraws the header after the hint was shown clears their animation and hides them.
     */
    private ZoomIndicatorImageView zoomIndicator1;
    private ZoomIndicatorImageView zoomIndicator2;
    /**
     * Single-line title. Most page cases in updateTitleBar show either this view or the two-line
     * titleLayout. Both are hidden at the start of each rebuild.
     */
    private TextView titleText;
    /**
     * Two-line title area holding mainTitleText and subTitleText. It is also clickable and is
     * handled like the back button in onClick.
     */
    private View titleLayout;
    private TextView mainTitleText;
    private TextView subTitleText;
    /**
     * Back button. updateTitleBar enables it only when the page stack holds more than one entry,
     * and page 18's done shortcut replays its click.
     */
    private Button backButton;
    /**
     * Three shortcut buttons whose labels change by page. On several pages they act as tabs: the
     * selected one is disabled and, on some pages, given the selected-tab color.
     */
    private Button leftShortcutButton;
    private Button centerShortcutButton;
    private Button rightShortcutButton;
    /**
     * Badge for the news count. setNewsIndicator shows it or makes it INVISIBLE, and
     * updateTitleBar resets it to INVISIBLE on each rebuild.
     */
    private RelativeLayout newsIndicatorLayout;
    private TextView newsIndicatorText;
    /**
     * General-purpose text button whose label and action depend on the page. Its clicks are routed
     * together with sortingButton, because both ids share one case in onClick.
     */
    private Button shortcutButton;
    /**
     * Second general-purpose button. Its clicks share routing with moreButton, and it is shown on
     * chart pages and the price alert page.
     */
    private Button shortcutButton2;
    /**
     * Shown only on pages 63 and 66. Its clicks are forwarded only while page 63 is current.
     */
    private Button futureButton;
    private Button shareButton;
    /**
     * Refresh button. It is hidden by default, shown on pages 34, 35 and 37, and shown by
     * showShortcuts for users without full access.
     */
    private Button refreshButton;
    /**
     * May be missing from the inflated layout, so every use checks it for null. The page-specific
     * icon it shows follows one of two zoom flags.
     */
    private Button zoomButton;
    /**
     * Sorting and more buttons may be missing from the layout, so some uses check for null. On
     * several list pages the more button doubles as a zoom toggle with a tinted zoom icon.
     */
    private ImageView sortingButton;
    private ImageView moreButton;
    /**
     * Help, edu and latest buttons. They appear only on the home page 62, and each dispatches its
     * own MainActivity event.
     */
    private View helpButton;
    private View eduButton;
    private View latestButton;
    /**
     * Shows the last URL title next to the latest button. updateLatestIndicator sets it only while
     * page 62 is current.
     */
    private TextView latestIndicatorText;
    /**
     * Add-note and edit-note-list buttons. Only page 123 shows them, and each sends its own event
     * on click.
     */
    private RelativeLayout addNoteLayout;
    private RelativeLayout editNoteListLayout;
    /**
     * Teletext toggle. It is shown on page 60, and with full access also on pages 0 and 84.
     * updateTitleBar unchecks it each time it shows it.
     */
    private ToggleButton teletextToggle;
    /**
     * Editable title. When visible, setHeaderText and setHeaderTitle write to it first.
     * updateTitleBar gives it the theme background and hides it on every rebuild.
     */
    private EditText titleEditText;
    private TextView despText;
    /**
     * Outer container for the title views. setTitleVisibility and setTitleLayoutVisibility show it
     * but never hide it.
     */
    private LinearLayout titleContainerLayout;
    /**
     * Both animations are loaded once per view creation. They are attached to the flipper whenever
     * auto flip runs and detached when a paused state is restored in onBindViews.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Copied from MainActivity.hasFullAccess in onRestoreState. It is used only to put the pager
     * adapter into wide mode.
     */
    private boolean hasUsMarket = false;
    /**
     * Copied from MainActivity.isFutureEnabled. It controls the play/pause controls, the auto-flip
     * timer, the overlay on page 0, and the adapter's future flag.
     */
    private boolean hasStreamingQuote = false;
    /**
     * Static, so every instance of this fragment shares it, and refreshIndexCodes changes it in
     * place by adding or removing 221000.HK. It is subscribed in full before the first quote
     * update. Each update walks it in order to build the adapter's stock list, so list order
     * decides display order.
     */
    private static final ArrayList<String> allIndexCodes =
            Lists.newArrayList(new String[]{"HSI.HK", "HSTECH.HK", "HSCEI.HK", "000001.SH", "DJIA.US", "NDX.US", "SPX.US"});
    /**
     * Codes subscribed while pager page 0 is selected. refreshIndexCodes keeps it in step with
     * allIndexCodes for 221000.HK.
     */
    private static final ArrayList<String> hkIndexCodes =
            Lists.newArrayList(new String[]{"HSI.HK", "HSTECH.HK", "HSCEI.HK", "000001.SH"});
    /**
     * Codes subscribed while pager page 1 is selected. Nothing in this class changes it after the
     * class is loaded.
     */
    private static final ArrayList<String> usIndexCodes =
            Lists.newArrayList(new String[]{"DJIA.US", "NDX.US", "SPX.US"});
    /**
     * Shared Setting object taken from MainActivity. It is read and written for zoom flags, auto
     * flip, pager position, scroll dates and one-time hint flags, and some writes are saved
     * through PreferenceStore.
     */
    private Setting settings;
    /**
     * True until the first QuoteManager update arrives. While it holds, onPageSelected subscribes
     * to every index code and returns early, so the page position is neither saved nor used to
     * narrow the subscription.
     */
    private boolean pendingQuoteLoad = true;
    /**
     * Tells flipRunnable whether to keep advancing the flipper. onPause leaves it unchanged, so
     * onResume can restart the timer only when it is still set.
     */
    private boolean autoFlipRunning = false;
    /**
     * Only a zoom button click sets this. While it is true, onClick drops every header click until
     * clickUnlockRunnable clears it.
     */
    private boolean clickLocked = false;
    /**
     * Bound to the looper of the thread that creates the fragment. It is used only to post
     * clickUnlockRunnable 800 ms after each accepted click.
     */
    private Handler clickHandler = new Handler();
    private Runnable clickUnlockRunnable = () -> clickLocked = false;
    /**
     * Created in onBindViews. The same instance goes to every subscribe and unsubscribe call, so
     * it must exist before onResume or the page listener first uses it.
     */
    private QuoteManager.QuoteListener quoteCallback;

    /**
     * Page-change callback for the index pager. It keeps the flipper aligned during drags from
     * page 0, saves the chosen page, and switches the quote subscription to that page's codes.
     * refreshIndexCodes registers it and onPause removes it.
     */
    private ViewPager2.OnPageChangeCallback indexPageListener = new ViewPager2.OnPageChangeCallback()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // Only drags from page 0 move the flipper. Its left margin is a base offset, 193 dp
            // for language 0 and 202 dp otherwise, converted to pixels, minus the drag distance.
            // For example, at density 2.0 with language 0 and a 100 px drag, the margin is 386 -
            // 100 = 286 px.
            if (position == 0)
            {
                // Move the index flipper along with the first page
                ((ViewGroup.MarginLayoutParams) indexFlipperLayout.getLayoutParams()).leftMargin =
                        (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                settings.getIntExtra("language", 0) == 0 ? 193.0f : 202.0f,
                                getResources().getDisplayMetrics()) - positionOffsetPixels);
                // Changing the margin on existing LayoutParams takes effect only after a new
                // layout pass, so a layout is requested on every scroll callback that changes it.
                indexFlipperLayout.requestLayout();
            }
        }

        @Override
        public void onPageSelected(int position)
        {
            // Until the first quote update, any selection keeps the subscription on all codes.
            // Each branch pairs unsubscribe with subscribe for the same listener before
            // registering its new code list.
            if (pendingQuoteLoad)
            {
                QuoteManager.getInstance().unsubscribe(quoteCallback);
                QuoteManager.getInstance().subscribe(quoteCallback, allIndexCodes.toArray(new String[0]));
                return;
            }
            // Page 0 saves position 0 to the settings and preferences, narrows quotes to
            // hkIndexCodes and shows the flipper. The play/pause overlay returns only when
            // streaming quotes are enabled.
            if (position == 0)
            {
                settings.putExtra("index_bar_position", 0);
                PreferenceStore.saveIndexBarPosition(getContext(), settings);
                QuoteManager.getInstance().unsubscribe(quoteCallback);
                QuoteManager.getInstance().subscribe(quoteCallback, hkIndexCodes.toArray(new String[0]));
                indexFlipperLayout.setVisibility(View.VISIBLE);
                if (hasStreamingQuote)
                {
                    playPauseOverlay.setVisibility(View.VISIBLE);
                }
            }
            else if (position == 1)
            {
                // Page 1 saves position 1 and switches to usIndexCodes. It also hides the flipper,
                // the arrow layout and the overlay, which stay hidden while page 1 is showing.
                settings.putExtra("index_bar_position", 1);
                PreferenceStore.saveIndexBarPosition(getContext(), settings);
                QuoteManager.getInstance().unsubscribe(quoteCallback);
                QuoteManager.getInstance().subscribe(quoteCallback, usIndexCodes.toArray(new String[0]));
                indexFlipperLayout.setVisibility(View.GONE);
                indexBarArrowLayout.setVisibility(View.GONE);
                playPauseOverlay.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Returns null, so this fragment issues no requests through the base class. Its index data
     * comes only from QuoteManager subscriptions.
     */
    @Override
    protected Request createRequest(final int type)
    {
        return null;
    }

    /**
     * Reads the shared settings and the access and futures flags from the host, which is assumed
     * to be a MainActivity. onBindViews, the page listener and updateTitleBar all use these
     * fields, so they must be set before any of those run.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState)
    {
        super.onRestoreState(savedInstanceState);
        settings = ((MainActivity) getActivity()).getSetting();
        hasUsMarket = ((MainActivity) getActivity()).hasFullAccess();
        hasStreamingQuote = ((MainActivity) getActivity()).isFutureEnabled();
    }

    /**
     * Inflates the header layout and stores each view in a field without binding listeners.
     * findViewById returns null for ids missing from this layout, which is why zoomButton,
     * sortingButton and moreButton are checked for null elsewhere.
     */
    @Override
    protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_title_bar_hd, container, false);
        indexFlipperLayout = v.findViewById(R.id.layout_index_flipper);
        indicesPager = v.findViewById(R.id.view_pager_indices);
        indexBarArrowLayout = v.findViewById(R.id.layout_index_bar_arrow);
        rightArrowImage = v.findViewById(R.id.image_view_right);
        indexFlipper = v.findViewById(R.id.view_flipper);
        playPauseButton = v.findViewById(R.id.btn_play_pause);
        playPauseOverlay = v.findViewById(R.id.btn_play_pause_overlap);
        hstechLastText = v.findViewById(R.id.text_view_indices_hstech_last);
        hstechChangeText = v.findViewById(R.id.text_view_indices_hstech_change);
        sseLastTopText = v.findViewById(R.id.text_view_indices_sse_last_top);
        sseChangeTopText = v.findViewById(R.id.text_view_indices_sse_change_top);
        // Both slide animations are loaded here, before onBindViews may attach them to the
        // flipper.
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.index_bar_slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.index_bar_slide_out);

        zoomIndicator1 = v.findViewById(R.id.image_view_title_bar_zoom_indicator_1);
        zoomIndicator2 = v.findViewById(R.id.image_view_title_bar_zoom_indicator_2);
        titleText = v.findViewById(R.id.text_view_title);
        titleLayout = v.findViewById(R.id.layout_title);
        mainTitleText = v.findViewById(R.id.text_view_main_title);
        subTitleText = v.findViewById(R.id.text_view_sub_title);
        backButton = v.findViewById(R.id.button_back);
        leftShortcutButton = v.findViewById(R.id.button_shortcut_left);
        centerShortcutButton = v.findViewById(R.id.button_shortcut_center);
        rightShortcutButton = v.findViewById(R.id.button_shortcut_right);
        newsIndicatorLayout = v.findViewById(R.id.relative_layout_news_indicator);
        newsIndicatorText = v.findViewById(R.id.text_view_news_indicator);
        shortcutButton = v.findViewById(R.id.button_shortcut);
        shortcutButton2 = v.findViewById(R.id.button_shortcut_2);
        futureButton = v.findViewById(R.id.button_future);
        shareButton = v.findViewById(R.id.button_share);
        refreshButton = v.findViewById(R.id.button_refresh);
        zoomButton = v.findViewById(R.id.button_zoom);
        helpButton = v.findViewById(R.id.button_help);
        eduButton = v.findViewById(R.id.button_edu);
        sortingButton = v.findViewById(R.id.button_sorting);
        moreButton = v.findViewById(R.id.button_more);
        latestButton = v.findViewById(R.id.button_latest);
        latestIndicatorText = v.findViewById(R.id.text_view_latest_indicator);
        addNoteLayout = v.findViewById(R.id.layout_button_add_note);
        editNoteListLayout = v.findViewById(R.id.layout_button_edit_note_list);
        teletextToggle = v.findViewById(R.id.button_teletext_submenu);
        titleEditText = v.findViewById(R.id.edit_text_title);
        despText = v.findViewById(R.id.text_view_desp);
        titleContainerLayout = v.findViewById(R.id.layout_title_container);
        return v;
    }

    /**
     * Wires listeners, configures the pager adapter and the quote listener, draws the header for
     * the current page, and starts or pauses auto flip. It relies on onCreateContentView having
     * filled the view fields and onRestoreState having set settings and the two flags.
     */
    @Override
    protected void onBindViews(View view)
    {
        backButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        leftShortcutButton.setOnClickListener(this);
        centerShortcutButton.setOnClickListener(this);
        rightShortcutButton.setOnClickListener(this);
        shortcutButton.setOnClickListener(this);
        shortcutButton2.setOnClickListener(this);
        futureButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        // Checked for null because the layout may not contain a zoom button. The sorting and more
        // buttons below are handled the same way.
        if (zoomButton != null)
        {
            zoomButton.setOnClickListener(this);
        }
        helpButton.setOnClickListener(this);
        eduButton.setOnClickListener(this);
        latestButton.setOnClickListener(this);
        if (sortingButton != null)
        {
            sortingButton.setOnClickListener(this);
        }
        if (moreButton != null)
        {
            moreButton.setOnClickListener(this);
        }
        addNoteLayout.setOnClickListener(this);
        editNoteListLayout.setOnClickListener(this);
        teletextToggle.setOnClickListener(this);
        // The adapter options come from the access flags and are set before setAdapter, so the
        // pager's first bind already sees them.
        indicesPagerAdapter.setWideMode(hasUsMarket);
        indicesPagerAdapter.setShowFuture(hasStreamingQuote);
        indicesPagerAdapter.setPage2(indexBarArrowLayout);
        indicesPager.setAdapter(indicesPagerAdapter);
        // The overlay toggles auto flip directly instead of going through onClick, so clickLocked
        // never blocks it.
        playPauseOverlay.setOnClickListener(view1 -> onOverlayClick(view1));

        // On each update, collects the Stock for each code in allIndexCodes in list order,
        // skipping codes the manager returns null for. It then refreshes the whole adapter and the
        // flipper texts. For example, if only HSI.HK and SPX.US have quotes, the adapter receives
        // a two-item list in that order.
        quoteCallback = new QuoteManager.QuoteListener()
        {
            @Override
            public void onUpdate()
            {
                // Clearing the flag on the first update means later page selections narrow the
                // subscription to that page's codes.
                pendingQuoteLoad = false;
                QuoteManager manager = QuoteManager.getInstance();
                ArrayList<Stock> stocks = new ArrayList<Stock>();
                for (String code : allIndexCodes)
                {
                    Stock stock = manager.getStock(code);
                    if (stock != null)
                    {
                        stocks.add(stock);
                    }
                }

                indicesPagerAdapter.setStocks(stocks);
                indicesPagerAdapter.notifyDataSetChanged();
                updateIndexStocks(stocks);
            }
        };

        // Passes the full-access flag to QuoteManager each time the views are bound.
        QuoteManager.getInstance().setSubscribed(((MainActivity) getActivity()).hasFullAccess());
        updateTitleBar();

        // scrollIndicesToLatest reads the app version directly, so it runs only once MainActivity
        // has one.
        if (((MainActivity) getActivity()).getAppVersion() != null)
        {
            scrollIndicesToLatest();
        }

        // Determine if to auto flip index
        if (hasStreamingQuote)
        {
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseOverlay.setVisibility(View.VISIBLE);

            // indices_auto_flip is -1 while auto flip is on; any other value is the child that was
            // showing when the user paused. When on, the slide animations are attached, the 5000
            // ms timer starts and the pause icon shows. When paused, the animations are removed so
            // restoring the child does not slide, the timer is cancelled, and that child shows
            // with the play icon.
            if (settings.getIntExtra("indices_auto_flip", -1) == -1)
            {
                indexFlipper.setInAnimation(slideInAnimation);
                indexFlipper.setOutAnimation(slideOutAnimation);
                autoFlipRunning = true;
                flipHandler.postDelayed(flipRunnable, 5000);
                playPauseButton.setImageResource(ThemeResourceSets.pauseButtonIcons[AppUtils.marketType]);
            }
            else
            {
                indexFlipper.setInAnimation(null);
                indexFlipper.setOutAnimation(null);
                autoFlipRunning = false;
                flipHandler.removeCallbacks(flipRunnable);
                indexFlipper.setDisplayedChild(settings.getIntExtra("indices_auto_flip", -1));
                playPauseButton.setImageResource(ThemeResourceSets.playButtonIcons[AppUtils.marketType]);
            }
        }
        else
        {
            // Without streaming quotes, the play/pause controls are hidden and the flipper is held
            // on its first child without animation, whatever the stored setting says.
            autoFlipRunning = false;
            playPauseButton.setVisibility(View.GONE);
            playPauseOverlay.setVisibility(View.GONE);
            indexFlipper.setInAnimation(null);
            indexFlipper.setOutAnimation(null);
            indexFlipper.setDisplayedChild(0);
            flipHandler.removeCallbacks(flipRunnable);
        }
    }

    /**
     * Toggles auto flip from the stored state: -1 means running, so it pauses, and any child index
     * means paused, so it resumes.
     */
    private void onOverlayClick(View view1)
    {
        setAutoFlip(settings.getIntExtra("indices_auto_flip", -1));
    }

    /**
     * Updates the two flipper slots from the collected stocks. The code comes from the string
     * extra for string-coded stocks and from the integer extra otherwise, so an integer code 700
     * becomes "700". Only "000001" and "HSTECH" match, and all other codes are left to the pager
     * adapter.
     */
    private void updateIndexStocks(ArrayList<Stock> stocks)
    {
        for (Stock stock : stocks)
        {
            String code = stock.isStockCodeType() ? stock.getStringExtra("code") :
                    ("" + stock.getIntExtra("code", 0));

            // Guards the switch below, because a switch on a null String throws.
            if (code == null)
            {
                continue;
            }
            switch (code)
            {
            case "000001":
                // Only the 000001 slot checks that its last-price view exists before binding.
                if (sseLastTopText != null)
                {
                    bindStockColors(stock, sseLastTopText, sseChangeTopText);
                }
                break;

            case "HSTECH":
                bindStockColors(stock, hstechLastText, hstechChangeText);
            }
        }
    }

    /**
     * Advances the flipper one child every 5000 ms while autoFlipRunning is set. Removing pending
     * copies first keeps a single repost chain even if the runnable was posted more than once.
     * Once the flag is cleared or the flipper is null, the chain ends without reposting.
     */
    private Runnable flipRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            flipHandler.removeCallbacks(flipRunnable);
            if (autoFlipRunning && indexFlipper != null)
            {
                indexFlipper.showNext();
                flipHandler.postDelayed(this, 5000);
            }
        }
    };

    /**
     * Declared after flipRunnable but read only when the runnable runs, by which time the field is
     * set. Flips run on the looper of the creating thread.
     */
    private Handler flipHandler = new Handler();

    /**
     * index is the stored indices_auto_flip value. -1 means flipping is on, so this pauses: play
     * icon, timer cancelled, and the visible child saved. Any other value resumes: pause icon, a
     * jump to the next child with wrap-around, the slide animations reattached, the timer
     * restarted and -1 stored. Either way the setting is then saved.
     */
    private void setAutoFlip(int index)
    {
        if (index == -1)
        {
            playPauseButton.setImageResource(ThemeResourceSets.playButtonIcons[AppUtils.marketType]);
            autoFlipRunning = false;
            flipHandler.removeCallbacks(flipRunnable);
            settings.putExtra("indices_auto_flip", indexFlipper.getDisplayedChild());
        }
        else
        {
            playPauseButton.setImageResource(ThemeResourceSets.pauseButtonIcons[AppUtils.marketType]);
            // Wrap-around example: with 3 children and child 2 showing, next is 3, which equals
            // the child count, so child 0 is shown. The jump happens before the animations are
            // reattached, so after a pause restored in onBindViews it switches without sliding.
            int next = indexFlipper.getDisplayedChild() + 1;
            if (next == indexFlipper.getChildCount())
            {
                next = 0;
            }
            indexFlipper.setDisplayedChild(next);
            indexFlipper.setInAnimation(slideInAnimation);
            indexFlipper.setOutAnimation(slideOutAnimation);
            autoFlipRunning = true;
            flipHandler.postDelayed(flipRunnable, 5000);
            settings.putExtra("indices_auto_flip", -1);
        }

        // Saves the updated indices_auto_flip value in both branches, using the flipper's context.
        PreferenceStore.saveIndicesAutoFlip(indexFlipper.getContext(), settings);
    }

    /**
     * Writes text into the first title view that is visible: the edit field if visible, else
     * titleText if visible, else mainTitleText whatever its visibility. It checks only each view's
     * own visibility, unlike setHeaderTitle, which uses isShown.
     */
    public void setHeaderText(CharSequence text)
    {
        if (titleEditText != null && titleEditText.getVisibility() == View.VISIBLE)
        {
            titleEditText.setText(text);
        }
        else if (titleText != null && titleText.getVisibility() == View.VISIBLE)
        {
            titleText.setText(text);
        }
        else if (mainTitleText != null)
        {
            mainTitleText.setText(text);
        }
    }

    /**
     * Applies the same visibility to both buttons. There is no null check here, so it needs a
     * layout that has both.
     */
    public void setMoreAndSortingVisibility(int visibility)
    {
        moreButton.setVisibility(visibility);
        sortingButton.setVisibility(visibility);
    }

    /**
     * Ignored when the layout has no more button. res is a drawable resource id.
     */
    public void setMoreIconRes(int res)
    {
        if (moreButton != null)
        {
            moreButton.setImageResource(res);
        }
    }

    /**
     * Does nothing when the layout has no refresh button.
     */
    public void setRefreshVisibility(int visibility)
    {
        if (refreshButton != null)
        {
            refreshButton.setVisibility(visibility);
        }
    }

    /**
     * Shows text as a badge when it is non-null, non-empty and not "0". For example, "5" keeps the
     * normal text size, "12" switches to the small size because it has more than one character,
     * and null, "" or "0" make the layout INVISIBLE, so it still takes its space.
     */
    public void setNewsIndicator(String text)
    {
        // Does nothing unless isAdded() holds and the indicator text view exists in this layout.
        if (isAdded() && newsIndicatorText != null)
        {
            boolean show = text != null && text.length() != 0
                    && !"0".equalsIgnoreCase(text);
            if (show)
            {
                newsIndicatorLayout.setVisibility(View.VISIBLE);
                newsIndicatorText.setText(text);
                if (text.length() > 1)
                {
                    newsIndicatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getActivity().getResources().getDimensionPixelSize(R.dimen.title_bar_news_indicator_text_size_small));
                }
                else
                {
                    newsIndicatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getActivity().getResources().getDimensionPixelSize(R.dimen.title_bar_news_indicator_text_size));
                }
            }
            else
            {
                newsIndicatorLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses the presence of the text view as the test before changing the visibility of its
     * enclosing layout.
     */
    public void setNewsIndicatorVisibility(int visibility)
    {
        if (newsIndicatorText == null)
        {
            return;
        }

        newsIndicatorLayout.setVisibility(visibility);
    }

    public void setShortcut2Visibility(int visibility)
    {
        // Has no null check, so it assumes the layout includes the second shortcut button.
        shortcutButton2.setVisibility(visibility);
    }

    /**
     * Unlike the center color and visibility setters, this one has no null check on the button.
     */
    public void setCenterShortcutEnabled(boolean enable)
    {
        centerShortcutButton.setEnabled(enable);
    }

    /**
     * textColor is a color resource id resolved through getResources, not a packed color value.
     * The left and right variants below work the same way.
     */
    public void setCenterShortcutTextColor(int textColor)
    {
        if (centerShortcutButton != null)
        {
            centerShortcutButton.setTextColor(getResources().getColor(textColor));
        }
    }

    /**
     * Does nothing when the layout lacks a center shortcut.
     */
    public void setCenterShortcutVisibility(int visibility)
    {
        if (centerShortcutButton != null)
        {
            centerShortcutButton.setVisibility(visibility);
        }
    }

    /**
     * Sets the zoom button icon from the general zoom flag: zoom on gives the zoom-in drawable and
     * zoom off the zoom-out one, the same mapping onClick uses. It is skipped when there is no
     * zoom button or marketType is -1, because the theme arrays are indexed by it without clamping
     * here.
     */
    @Override
    protected void onViewCreated(View view)
    {
        if (zoomButton == null || AppUtils.marketType == -1)
        {
            return;
        }

        if (settings.getBooleanExtra("zoom", false))
        {
            zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomInIcons[AppUtils.marketType]), null, null);
        }
        else
        {
            zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomOutIcons[AppUtils.marketType]), null, null);
        }
    }

    /**
     * bgRes is a drawable resource. updateTitleBar passes 0 on several pages to remove the
     * background.
     */
    public void setLeftShortcutBackground(int bgRes)
    {
        if (leftShortcutButton != null)
        {
            leftShortcutButton.setBackgroundResource(bgRes);
        }
    }

    /**
     * Has no null check, unlike the other left shortcut setters.
     */
    public void setLeftShortcutEnabled(boolean enable)
    {
        leftShortcutButton.setEnabled(enable);
    }

    public void setLeftShortcutTextColor(int textColor)
    {
        if (leftShortcutButton != null)
        {
            leftShortcutButton.setTextColor(getResources().getColor(textColor));
        }
    }

    /**
     * Does nothing when the layout has no left shortcut.
     */
    public void setLeftShortcutVisibility(int visibility)
    {
        if (leftShortcutButton != null)
        {
            leftShortcutButton.setVisibility(visibility);

        }
    }

    /**
     * Has no null check, unlike the other right shortcut setters.
     */
    public void setRightShortcutEnabled(boolean enable)
    {
        rightShortcutButton.setEnabled(enable);
    }

    public void setRightShortcutTextColor(int textColor)
    {
        if (rightShortcutButton != null)
        {
            rightShortcutButton.setTextColor(getResources().getColor(textColor));
        }
    }

    public void setRightShortcutVisibility(int visibility)
    {
        if (rightShortcutButton != null)
        {
            rightShortcutButton.setVisibility(visibility);
        }
    }

    /**
     * Accepts a request only if the base class does and the request's quality is not 3, where a
     * missing quality counts as 2. Quality 3 is still accepted when the user has full access or
     * futures enabled. For example, quality 3 with neither flag is rejected, while quality 1
     * depends on the base check alone.
     */
    @Override
    public boolean handles(Request request)
    {
        return super.handles(request)
                && (request.getIntExtra("quality", 2) != 3
                || ((MainActivity) getActivity()).hasFullAccess() || ((MainActivity) getActivity()).isFutureEnabled());
    }

    /**
     * Setting a label also makes the button visible.
     */
    public void setShortcutText(int resId)
    {
        shortcutButton.setText(resId);
        shortcutButton.setVisibility(View.VISIBLE);
    }

    public void setShortcutVisibility(int visibility)
    {
        shortcutButton.setVisibility(visibility);
    }

    /**
     * Takes a string resource and shows the subtitle. Unlike setSubTitle, there is no null check
     * on the view.
     */
    public void setSubTitleRes(int resId)
    {
        subTitleText.setText(resId);
        subTitleText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the subtitle with the given text. The click handlers use it to label the selected tab.
     */
    public void setSubTitle(CharSequence title)
    {
        if (subTitleText != null)
        {
            subTitleText.setText(title);
            subTitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the teletext toggle state without sending any event.
     */
    public void setTeletextChecked(boolean checked)
    {
        teletextToggle.setChecked(checked);
    }

    /**
     * Does nothing when the layout has no single-line title.
     */
    public void setTitle(String title)
    {
        if (titleText != null)
        {
            titleText.setText(title);
        }
    }

    /**
     * Showing the title also shows its outer container, while hiding it leaves the container as it
     * is.
     */
    public void setTitleVisibility(int visibility)
    {
        if (titleText != null)
        {
            titleText.setVisibility(visibility);
        }

        if (titleContainerLayout != null && visibility == View.VISIBLE)
        {
            titleContainerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding the zoom button also clears and hides any zoom hint view that still has an animation
     * attached.
     */
    public void setZoomButtonVisibility(int visibility)
    {
        if (zoomButton != null)
        {
            zoomButton.setVisibility(visibility);
            if (visibility != View.VISIBLE)
            {
                if (zoomIndicator1 != null && zoomIndicator1.getAnimation() != null)
                {
                    zoomIndicator1.setAnimation(null);
                    zoomIndicator1.setVisibility(View.GONE);
                }
                if (zoomIndicator2 != null && zoomIndicator2.getAnimation() != null)
                {
                    zoomIndicator2.setAnimation(null);
                    zoomIndicator2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Configuration orientation 2 is ORIENTATION_LANDSCAPE.
     */
    public boolean isLandscape()
    {
        return getResources().getConfiguration().orientation == 2;
    }

    /**
     * Rebuilds the header for the page at the top of the page stack. It first resets the optional
     * controls, then switches on the page id to show the title and buttons that page uses, and
     * finally runs the one-time zoom hint and arrow hint. Page ids with no case end with only the
     * back button and the index pager visible.
     */
    public void updateTitleBar()
    {
        // Does nothing unless isAdded() holds.
        if (!isAdded())
        {
            return;
        }

        // Clamped so that a marketType of -1 still indexes the theme arrays at 0.
        int marketType = Math.max(0, AppUtils.marketType);
        // Hides every page-specific control, so each case below only needs to show what it uses.
        titleText.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        leftShortcutButton.setVisibility(View.GONE);
        centerShortcutButton.setVisibility(View.GONE);
        rightShortcutButton.setVisibility(View.GONE);

        // Default theme backgrounds and colors for the shortcuts. Some pages below override them,
        // such as page 3 with toggle backgrounds and several list pages with background 0.
        leftShortcutButton.setBackgroundResource(ThemeResourceSets.leftShortcutBackgrounds[marketType]);
        rightShortcutButton.setBackgroundResource(ThemeResourceSets.rightShortcutBackgrounds[marketType]);

        // Text size is reset on every run because page 33 enlarges the left shortcut text. Without
        // this reset, the larger size would carry over to other pages.
        leftShortcutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.title_bar_button_text_size));
        leftShortcutButton.setTextColor(getResources().getColor(ThemeResourceSets.shortcutTextColors[marketType]));
        rightShortcutButton.setTextColor(getResources().getColor(ThemeResourceSets.shortcutTextColors[marketType]));
        // All three shortcuts get the same horizontal padding from the refresh-button dimension,
        // rounded to whole pixels, with no vertical padding.
        leftShortcutButton.setPadding(Math.round(getResources().getDimension(R.dimen.title_bar_refresh_button_padding)), 0,
                Math.round(getResources().getDimension(R.dimen.title_bar_refresh_button_padding)), 0);
        centerShortcutButton.setPadding(Math.round(getResources().getDimension(R.dimen.title_bar_refresh_button_padding)), 0,
                Math.round(getResources().getDimension(R.dimen.title_bar_refresh_button_padding)), 0);
        rightShortcutButton.setPadding(Math.round(getResources().getDimension(R.dimen.title_bar_refresh_button_padding)), 0,
                Math.round(getResources().getDimension(R.dimen.title_bar_refresh_button_padding)), 0);
        shortcutButton.setVisibility(View.GONE);
        futureButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        if (zoomButton != null)
        {
            zoomButton.setVisibility(View.GONE);
        }
        helpButton.setVisibility(View.GONE);
        eduButton.setVisibility(View.GONE);
        latestButton.setVisibility(View.GONE);
        latestIndicatorText.setVisibility(View.GONE);
        addNoteLayout.setVisibility(View.GONE);
        editNoteListLayout.setVisibility(View.GONE);
        teletextToggle.setVisibility(View.GONE);
        if (sortingButton != null)
        {
            sortingButton.setVisibility(View.GONE);
        }

        // The tint is cleared because several list pages tint the more icon. Without this, a tint
        // from a previous page would remain.
        if (moreButton != null)
        {
            moreButton.setImageTintList(null);
            moreButton.setVisibility(View.GONE);
        }

        // The index pager is visible by default; only pages 94, 95 and 123 hide it.
        indicesPager.setVisibility(View.VISIBLE);
        shortcutButton2.setVisibility(View.GONE);

        if (despText != null)
        {
            despText.setVisibility(View.GONE);
        }

        if (newsIndicatorLayout != null)
        {
            newsIndicatorLayout.setVisibility(View.INVISIBLE);
        }

        // Re-enables the shortcuts, because the tab-style click handlers disable the selected one
        // to mark it.
        leftShortcutButton.setEnabled(true);
        centerShortcutButton.setEnabled(true);
        rightShortcutButton.setEnabled(true);

        if(titleEditText != null)
        {
            titleEditText.setBackgroundResource(ThemeResourceSets.titleEditBackgrounds[marketType]);
            titleEditText.setVisibility(View.GONE);
        }

        MainActivity activity = (MainActivity) getActivity();
        // page_stack holds page ids with the current page at index 0. Back is enabled only when
        // more than one page is stacked. The list must not be empty, since get(0) is read
        // unconditionally.
        ArrayList<Integer> pageStack = activity.getSetting().getIntegerArrayListExtra("page_stack");
        if (pageStack.size() > 1)
        {
            backButton.setEnabled(true);
        }
        else
        {
            backButton.setEnabled(false);
        }

        int currentPage = pageStack.get(0);
        switch (currentPage)
        {
        // Quote detail pages: 84, 72 and 134 get the basic quote title, and 0, 73 and 15 the
        // detailed quote title, all with Info and News shortcuts. In portrait the zoom button
        // shows the zoom-in icon for 0, 15 and 73 and the zoom-out icon for the others.
        case 0:
        case 15:
        case 72:
        case 73:
        case 84:
        case 134:
            if (currentPage == 84 || currentPage == 72 || currentPage == 134)
            {
                titleText.setText(R.string.page_title_basic_quote);
            }
            else if (currentPage == 0 || currentPage == 73 || currentPage == 15)
            {
                titleText.setText(R.string.page_title_detailed_quote);
            }
            titleText.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
            teletextToggle.setVisibility(View.GONE);

            if (!isLandscape())
            {
                if (zoomButton != null)
                {
                    zoomButton.setVisibility(View.VISIBLE);
                    if (currentPage != 72 && currentPage != 84 && currentPage != 134)
                    {
                        zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomInIcons[marketType]), null, null);
                    }
                    else
                    {
                        zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomOutIcons[marketType]), null, null);
                    }
                }
            }

            leftShortcutButton.setText(R.string.info);
            rightShortcutButton.setText(R.string.news);
            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setVisibility(View.VISIBLE);

            // With full access, pages 84 and 0 replace the zoom button with an unchecked teletext
            // toggle in either orientation.
            if (activity.hasFullAccess() && (currentPage == 84 || currentPage == 0))
            {
                if (zoomButton != null)
                {
                    zoomButton.setVisibility(View.GONE);
                }
                teletextToggle.setChecked(false);
                teletextToggle.setVisibility(View.VISIBLE);
            }
            break;

        // List pages: 2, 77 and 100 get the portfolio title and the rest the latest search title.
        // All show sorting and more with theme icons, and neither button is checked for null, so
        // the layout must provide them.
        case 1:
        case 2:
        case 76:
        case 77:
        case 100:
        case 125:
            boolean isPortfolio = currentPage == 2 || currentPage == 77 || currentPage == 100;
            titleText.setText(isPortfolio ? R.string.page_title_my_portfolio : R.string.latest_search);
            titleText.setVisibility(View.VISIBLE);
            sortingButton.setVisibility(View.VISIBLE);
            sortingButton.setImageResource(ThemeResourceSets.sortingIcons[marketType]);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(ThemeResourceSets.moreIcons[marketType]);
            break;

        // Forex page: the two shortcuts become a toggle pair with toggle backgrounds and a state
        // color list, labeled against USD and against HKD. onClick marks the chosen side by
        // disabling it.
        case 3:
            titleText.setText(R.string.page_title_forex);
            titleText.setVisibility(View.VISIBLE);
            leftShortcutButton.setBackgroundResource(ThemeResourceSets.leftToggleBackgrounds[marketType]);
            rightShortcutButton.setBackgroundResource(ThemeResourceSets.rightToggleBackgrounds[marketType]);
            leftShortcutButton.setTextColor(getResources().getColorStateList(ThemeResourceSets.toggleTextColors[marketType]));
            rightShortcutButton.setTextColor(getResources().getColorStateList(ThemeResourceSets.toggleTextColors[marketType]));
            leftShortcutButton.setText(R.string.against_usd);
            rightShortcutButton.setText(R.string.against_hkd);
            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setVisibility(View.VISIBLE);
            break;

        // Commodities page: title only.
        case 4:
            titleText.setText(R.string.page_title_commodities);
            titleText.setVisibility(View.VISIBLE);
            break;

        // News list pages: news title only, with refresh kept hidden.
        case 5:
        case 81:
        case 138:
            titleText.setText(R.string.page_title_news);
            titleText.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
            break;

        // News pages with a zoom toggle. The icon follows news_headline_zoom_mode: zoom-in when
        // the mode is off and zoom-out when it is on, the reverse of how the general zoom flag
        // maps.
        case 6:
        case 114:
        case 115:
        case 121:
        case 129:
            titleText.setText(R.string.page_title_news);
            titleText.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);

            if (zoomButton != null)
            {
                zoomButton.setVisibility(View.VISIBLE);
                if (!settings.getBooleanExtra("news_headline_zoom_mode", false))
                {
                    zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomInIcons[marketType]), null, null);
                }
                else
                {
                    zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomOutIcons[marketType]), null, null);
                }
            }
            break;

        // Chart pages: the dynamic shortcut appears only when AppUtils.isDynamicChartSupported
        // accepts the app version. Share and the setting button always appear.
        case 8:
        case 70:
        case 75:
            titleText.setText(R.string.page_title_stock_chart);
            titleText.setVisibility(View.VISIBLE);
            if (AppUtils.isDynamicChartSupported(activity.getAppVersion()))
            {
                shortcutButton.setVisibility(View.VISIBLE);
                shortcutButton.setText(R.string.dynamic);
            }

            shareButton.setVisibility(View.VISIBLE);
            shortcutButton2.setVisibility(View.VISIBLE);
            shortcutButton2.setText(R.string.setting);
            break;

        // Pages 9, 140 and 141 use the more button as a zoom toggle: zoom-in icon when zoom is on,
        // zoom-out when off, tinted for the theme. The right Data shortcut is hidden while zoom is
        // on, and both shortcut backgrounds are removed.
        case 9:
        case 140:
        case 141:
            leftShortcutButton.setBackgroundResource(0);
            rightShortcutButton.setBackgroundResource(0);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_category);
            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.title_bar_data);
            rightShortcutButton.setVisibility(settings.getBooleanExtra("zoom", false) ? View.GONE
                    : View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(
                    settings.getBooleanExtra("zoom", false) ? R.drawable.ic_zoom_in
                            : R.drawable.ic_zoom_out);
            moreButton.setImageTintList(ColorStateList.valueOf(ThemeResourceSets.moreIconTints[marketType]));
            break;

        // Index constituents: the same more-button zoom toggle plus sorting, with only the left
        // Indices shortcut shown.
        case 10:
            leftShortcutButton.setBackgroundResource(0);
            rightShortcutButton.setBackgroundResource(0);
            mainTitleText.setText(R.string.page_title_index_constituents);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_indices);
            leftShortcutButton.setVisibility(View.VISIBLE);
            sortingButton.setVisibility(View.VISIBLE);
            sortingButton.setImageResource(ThemeResourceSets.sortingIcons[marketType]);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(
                    settings.getBooleanExtra("zoom", false) ? R.drawable.ic_zoom_in
                            : R.drawable.ic_zoom_out);
            moreButton.setImageTintList(ColorStateList.valueOf(ThemeResourceSets.moreIconTints[marketType]));
            break;

        // Industry constituents. In landscape the zoom button and both shortcuts stay hidden and
        // only the title shows. Pages 12, 16, 17, 26, 80 and 109 follow the same pattern.
        case 11:
            mainTitleText.setText(R.string.page_title_industry_constituents);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_industry);
            rightShortcutButton.setText(R.string.title_bar_data);

            if (!isLandscape())
            {
                if (zoomButton != null)
                {
                    zoomButton.setVisibility(View.VISIBLE);
                }
                leftShortcutButton.setVisibility(View.VISIBLE);
                rightShortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        case 12:
            mainTitleText.setText(R.string.page_title_etfs);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_etfs);
            rightShortcutButton.setText(R.string.title_bar_data);

            if (!isLandscape())
            {
                if (zoomButton != null)
                {
                    zoomButton.setVisibility(View.VISIBLE);
                }
                leftShortcutButton.setVisibility(View.VISIBLE);
                rightShortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        // A+H page with title only; refresh stays hidden.
        case 13:
            titleText.setText(R.string.page_title_ah);
            titleText.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
            break;

        case 14:
            titleText.setText(R.string.page_title_adr);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 16:
            titleLayout.setVisibility(View.VISIBLE);
            mainTitleText.setText(R.string.page_title_related_warrants);
            leftShortcutButton.setText(R.string.title_bar_type);
            rightShortcutButton.setText(R.string.title_bar_data);
            if (!isLandscape())
            {
                if (zoomButton != null)
                {
                    zoomButton.setVisibility(View.VISIBLE);
                }
                leftShortcutButton.setVisibility(View.VISIBLE);
                rightShortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        case 17:
            titleLayout.setVisibility(View.VISIBLE);
            mainTitleText.setText(R.string.page_title_related_cbbcs);
            leftShortcutButton.setText(R.string.title_bar_type);
            rightShortcutButton.setText(R.string.title_bar_data);
            if (!isLandscape())
            {
                if (zoomButton != null)
                {
                    zoomButton.setVisibility(View.VISIBLE);
                }
                leftShortcutButton.setVisibility(View.VISIBLE);
                rightShortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        // Add-stock page. The single shortcut is labeled done, and its click replays the back
        // button's click.
        case 18:
            titleText.setText(R.string.add_stock);
            titleText.setVisibility(View.VISIBLE);
            shortcutButton.setText(R.string.done);
            shortcutButton.setVisibility(View.VISIBLE);
            break;

        // Indices page: the other-indices shortcut and the zoom button show only in portrait.
        case 19:
            mainTitleText.setText(R.string.page_title_indices);
            titleLayout.setVisibility(View.VISIBLE);
            shortcutButton.setText(R.string.title_bar_other_indices);

            if (!isLandscape())
            {
                if (zoomButton != null)
                {
                    zoomButton.setVisibility(View.VISIBLE);
                }
                shortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        case 20:
            titleText.setText(R.string.page_title_corporate_events);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 21:
        case 92:
        case 136:
            titleText.setText(R.string.page_title_dividend_history);
            titleText.setVisibility(View.VISIBLE);
            break;

        // Basic fundamentals: the subtitle starts as the first entry of the option array. The
        // single shortcut shows the option label, while left and right get labels but stay hidden.
        case 22:
        case 135:
            titleLayout.setVisibility(View.VISIBLE);
            mainTitleText.setText(R.string.page_title_basic_fundamentals);
            subTitleText.setText(getResources().getStringArray(R.array.basic_fundamental_option)[0]);
            shortcutButton.setText(R.string.title_bar_option);
            shortcutButton.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_option);
            rightShortcutButton.setText(R.string.title_bar_data);
            break;

        // Market calendar: the subtitle is formatted with the current year from
        // Calendar.getInstance, and year, month and event are three shortcuts. Pages 29, 40 and 49
        // use the same three shortcuts with their own subtitles.
        case 23:
            mainTitleText.setText(R.string.page_title_market_calendars);
            subTitleText.setText(getString(R.string.title_bar_sub_title_year, Integer.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_year);
            leftShortcutButton.setVisibility(View.VISIBLE);
            centerShortcutButton.setText(R.string.title_bar_month);
            centerShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.title_bar_event);
            rightShortcutButton.setVisibility(View.VISIBLE);
            break;

        // Investment advice: the bullish and bearish shortcuts show only in portrait, and the
        // subtitle starts with the bullish signal.
        case 24:
            titleLayout.setVisibility(View.VISIBLE);
            mainTitleText.setText(R.string.page_title_investment_advice);
            subTitleText.setText(R.string.investment_advice_bullish_signal);
            leftShortcutButton.setText(R.string.investment_advice_bullish);
            rightShortcutButton.setText(R.string.investment_advice_bearish);
            if (!isLandscape())
            {
                leftShortcutButton.setVisibility(View.VISIBLE);
                rightShortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        // 52-week break pages: the same sorting and more-button zoom toggle as page 10, with the
        // left high/low shortcut and no shortcut backgrounds.
        case 25:
        case 146:
        case 147:
        case 148:
            mainTitleText.setText(R.string.page_title_break_52_week);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setBackgroundResource(0);
            rightShortcutButton.setBackgroundResource(0);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_high_low);
            leftShortcutButton.setVisibility(View.VISIBLE);
            sortingButton.setVisibility(View.VISIBLE);
            sortingButton.setImageResource(ThemeResourceSets.sortingIcons[marketType]);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(
                    settings.getBooleanExtra("zoom", false) ? R.drawable.ic_zoom_in
                            : R.drawable.ic_zoom_out);
            moreButton.setImageTintList(ColorStateList.valueOf(ThemeResourceSets.moreIconTints[marketType]));
            break;

        // Industry top 20: the same portrait-only zoom and shortcut pattern as page 11.
        case 26:
            mainTitleText.setText(R.string.page_title_industry_top_20);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_industry);
            rightShortcutButton.setText(R.string.title_bar_data);

            if (!isLandscape())
            {
                if (zoomButton != null)
                {
                    zoomButton.setVisibility(View.VISIBLE);
                }
                leftShortcutButton.setVisibility(View.VISIBLE);
                rightShortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        case 27:
            titleText.setText(R.string.page_title_current_ipos);
            titleText.setVisibility(View.VISIBLE);
            break;

        // Upcoming IPO: the right shortcut shows with no background and the IPO news label.
        // Clicking it sends event 3, the same event the more button sends on this page.
        case 28:
            titleText.setText(R.string.page_title_upcoming_ipo);
            titleText.setVisibility(View.VISIBLE);
            rightShortcutButton.setBackgroundResource(0);
            rightShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.ipo_shortcut_news);
            break;

        case 29:
            mainTitleText.setText(R.string.page_title_ipo_calendar);
            subTitleText.setText(getString(R.string.title_bar_sub_title_year, Integer.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_year);
            leftShortcutButton.setVisibility(View.VISIBLE);
            centerShortcutButton.setText(R.string.title_bar_month);
            centerShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.title_bar_event);
            rightShortcutButton.setVisibility(View.VISIBLE);
            break;

        case 30:
            titleText.setText(R.string.page_title_listed_ipo);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 31:
            titleText.setText(R.string.page_title_sponsor_perform);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 32:
            titleText.setText(R.string.page_title_trade);
            titleText.setVisibility(View.VISIBLE);
            break;

        // News content: left is T+ in a larger text size and right is T-, plus share. Page 36 uses
        // the opposite order, T- then T+, yet both pages send event 6 for a left click and event 7
        // for a right click.
        case 33:
            titleText.setText(R.string.page_title_news_content);
            titleText.setVisibility(View.VISIBLE);

            leftShortcutButton.setText("T+");
            leftShortcutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.title_bar_button_text_size_large));
            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText("T-");
            rightShortcutButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            break;

        // Refresh is shown here and on pages 35 and 37; the reset hides it on every other page.
        case 34:
            titleText.setText(R.string.page_title_financial_special);
            titleText.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            break;

        case 35:
            titleText.setText(R.string.page_title_financial_people);
            titleText.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            break;

        // Page 36 shows titleText without setting it, so it keeps the text from earlier calls or
        // setters.
        case 36:
            titleText.setVisibility(View.VISIBLE);
            leftShortcutButton.setText("T-");
            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText("T+");
            rightShortcutButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            break;

        // Page 37 shows titleLayout without setting its texts, so they keep whatever was set
        // earlier. The shortcut's click sends event 18.
        case 37:
            titleLayout.setVisibility(View.VISIBLE);
            shortcutButton.setText(R.string.page_title_hk_quote);
            shortcutButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            break;

        case 38:
            titleText.setText(R.string.page_title_short_sell);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 39:
            titleText.setText(R.string.page_title_usdi);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 40:
            mainTitleText.setText(R.string.page_title_market_calendars);
            subTitleText.setText(R.string.title_bar_month);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_year);
            leftShortcutButton.setVisibility(View.VISIBLE);
            centerShortcutButton.setText(R.string.title_bar_month);
            centerShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.title_bar_event);
            rightShortcutButton.setVisibility(View.VISIBLE);
            break;

        // Portfolio pages 42 and 43 show their edit or done shortcut only in portrait.
        case 42:
            titleText.setText(R.string.page_title_portfolio_anywhere);
            titleText.setVisibility(View.VISIBLE);
            shortcutButton.setText(R.string.edit);
            if (!isLandscape())
            {
                shortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        case 43:
            titleText.setText(R.string.page_title_portfolio_anywhere_add_portfolio);
            titleText.setVisibility(View.VISIBLE);
            shortcutButton.setText(R.string.portfolio_done);
            if (!isLandscape())
            {
                shortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        case 44:
            titleText.setText(R.string.page_title_portfolio_anywhere_add_stock);
            titleText.setVisibility(View.VISIBLE);
            break;

        // Clears the subtitle to an empty string and shows the edit shortcut in any orientation.
        case 45:
            mainTitleText.setText(R.string.page_title_portfolio_anywhere);
            subTitleText.setText("");
            titleLayout.setVisibility(View.VISIBLE);
            shortcutButton.setText(R.string.edit);
            shortcutButton.setVisibility(View.VISIBLE);
            break;

        case 46:
            titleText.setText(R.string.page_title_portfolio_anywhere_edit_portfolio);
            titleText.setVisibility(View.VISIBLE);
            shortcutButton.setText(R.string.portfolio_done);
            shortcutButton.setVisibility(View.VISIBLE);
            break;

        case 47:
            titleText.setText(R.string.page_title_portfolio_anywhere_edit_stock);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 49:
            mainTitleText.setText(R.string.page_title_market_calendars);
            subTitleText.setText(R.string.title_bar_event);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_year);
            leftShortcutButton.setVisibility(View.VISIBLE);
            centerShortcutButton.setText(R.string.title_bar_month);
            centerShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.title_bar_event);
            rightShortcutButton.setVisibility(View.VISIBLE);
            break;

        // Shows titleLayout with whatever texts were set earlier.
        case 53:
            titleLayout.setVisibility(View.VISIBLE);
            break;

        // Shows titleText with whatever text was set earlier.
        case 57:
        case 145:
            titleText.setVisibility(View.VISIBLE);
            break;

        // Page 60 always offers the teletext toggle, unchecked. Its clicks send event 31.
        case 60:
            titleText.setText(R.string.page_title_hk_quote);
            titleText.setVisibility(View.VISIBLE);
            teletextToggle.setChecked(false);
            teletextToggle.setVisibility(View.VISIBLE);
            break;

        // Home page: help, edu and latest buttons, with the latest indicator refreshed right away
        // from MainActivity.getLastUrl.
        case 62:
            titleText.setText(R.string.page_title_home);
            titleText.setVisibility(View.VISIBLE);
            helpButton.setVisibility(View.VISIBLE);
            eduButton.setVisibility(View.VISIBLE);
            latestButton.setVisibility(View.VISIBLE);
            updateLatestIndicator();
            break;

        // Futures quote page: futureButton shows the select-futures label, and its clicks are
        // forwarded only while this page is current.
        case 63:
            mainTitleText.setText(R.string.page_title_future_quote);
            titleLayout.setVisibility(View.VISIBLE);
            futureButton.setText(R.string.title_bar_select_futures);
            futureButton.setVisibility(View.VISIBLE);
            break;

        // Future chart: dynamic and setting shortcuts plus share, with no version check, unlike
        // the stock chart pages.
        case 64:
            titleText.setText(R.string.page_title_future_chart);
            titleText.setVisibility(View.VISIBLE);
            shortcutButton.setVisibility(View.VISIBLE);
            shortcutButton.setText(R.string.dynamic);
            shareButton.setVisibility(View.VISIBLE);
            shortcutButton2.setVisibility(View.VISIBLE);
            shortcutButton2.setText(R.string.setting);
            break;

        // Forex chart: the single shortcut serves as setting, and its click sends event 74.
        case 65:
            titleText.setText(R.string.page_title_forex_chart);
            titleText.setVisibility(View.VISIBLE);
            shortcutButton.setVisibility(View.VISIBLE);
            shortcutButton.setText(R.string.setting);
            shareButton.setVisibility(View.VISIBLE);
            break;

        // Streaming future quote: with futures enabled, the two-line title and an option-labeled
        // future button are used; otherwise only the single title shows. The future button acts
        // only on page 63.
        case 66:
            if (((MainActivity) getActivity()).isFutureEnabled())
            {
                refreshButton.setVisibility(View.GONE);
                mainTitleText.setText(R.string.page_title_streaming_future_quote);
                titleLayout.setVisibility(View.VISIBLE);
                futureButton.setText(R.string.title_bar_option);
                futureButton.setVisibility(View.VISIBLE);
            }
            else
            {
                refreshButton.setVisibility(View.GONE);
                titleText.setText(R.string.page_title_streaming_future_quote);
                titleText.setVisibility(View.VISIBLE);
            }
            break;

        case 67:
            titleText.setText(R.string.page_title_future_latest_search);
            titleText.setVisibility(View.VISIBLE);
            shortcutButton.setText(R.string.edit);
            shortcutButton.setVisibility(View.VISIBLE);
            break;

        case 68:
            titleText.setText(R.string.page_title_commentary);
            titleText.setVisibility(View.VISIBLE);
            break;

        // Commentary content sets T+, T- and disclaimer labels but keeps those buttons hidden, so
        // only share is shown.
        case 69:
            titleText.setText(R.string.page_title_commentary_content);
            titleText.setVisibility(View.VISIBLE);
            leftShortcutButton.setText("T+");
            leftShortcutButton.setVisibility(View.GONE);
            rightShortcutButton.setText("T-");
            rightShortcutButton.setVisibility(View.GONE);
            shortcutButton.setText(R.string.setting_disclaimer);
            shortcutButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            break;

        // Page 71 shows an empty title.
        case 71:
            titleText.setText("");
            titleText.setVisibility(View.VISIBLE);
            break;

        // A-share top 20: the same zoom-toggle layout as page 9. Pages 87, 107 and 108 match it
        // with their own titles.
        case 78:
            leftShortcutButton.setBackgroundResource(0);
            rightShortcutButton.setBackgroundResource(0);
            mainTitleText.setText(R.string.top20_a_share_title);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_category);
            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.title_bar_data);
            rightShortcutButton.setVisibility(settings.getBooleanExtra("zoom", false) ? View.GONE
                    : View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(
                    settings.getBooleanExtra("zoom", false) ? R.drawable.ic_zoom_in
                            : R.drawable.ic_zoom_out);
            moreButton.setImageTintList(ColorStateList.valueOf(ThemeResourceSets.moreIconTints[marketType]));
            break;

        case 79:
            titleText.setText(R.string.page_title_a_share_indices);
            titleText.setVisibility(View.VISIBLE);
            break;

        // A-share index constituents: the same portrait-only zoom and shortcut pattern as page 11.
        case 80:
            mainTitleText.setText(R.string.page_title_a_share_index_constituents);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_indices);
            rightShortcutButton.setText(R.string.title_bar_data);

            if (!isLandscape())
            {
                if (zoomButton != null)
                {
                    zoomButton.setVisibility(View.VISIBLE);
                }
                leftShortcutButton.setVisibility(View.VISIBLE);
                rightShortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        // A-share fundamentals: the same setup as page 22 with its own title.
        case 82:
            titleLayout.setVisibility(View.VISIBLE);
            mainTitleText.setText(R.string.page_title_a_share_basic_fundamentals);
            subTitleText.setText(getResources().getStringArray(R.array.basic_fundamental_option)[0]);
            shortcutButton.setText(R.string.title_bar_option);
            shortcutButton.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_option);
            rightShortcutButton.setText(R.string.title_bar_data);
            break;

        // Pages 83/105 and 86/106 differ only in subtitle. The three shortcuts act as tabs handled
        // in onClick and show only in portrait.
        case 83:
        case 105:
            titleLayout.setVisibility(View.VISIBLE);
            mainTitleText.setText(R.string.main_menu_header_sh_hk_stock);
            subTitleText.setText(R.string.sh_hk_sh_header);
            leftShortcutButton.setText(R.string.sh_hk_sb_share);
            centerShortcutButton.setText(R.string.sh_hk_nb_share);
            rightShortcutButton.setText(R.string.sz_hk_sz_share);
            if (!isLandscape())
            {
                leftShortcutButton.setVisibility(View.VISIBLE);
                centerShortcutButton.setVisibility(View.VISIBLE);
                rightShortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        // Trading quota pages: two tab shortcuts, southbound and northbound, always visible.
        case 85:
        case 89:
        case 103:
        case 144:
            titleText.setText(R.string.sh_hk_trading_quota);
            titleText.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.sh_hk_sb_share_2);
            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.sh_sz_hk_nb_share);
            rightShortcutButton.setVisibility(View.VISIBLE);
            break;

        case 86:
        case 106:
            titleLayout.setVisibility(View.VISIBLE);
            mainTitleText.setText(R.string.main_menu_header_sh_hk_stock);
            subTitleText.setText(R.string.sh_hk_hk_header);
            leftShortcutButton.setText(R.string.sh_hk_sb_share);
            centerShortcutButton.setText(R.string.sh_hk_nb_share);
            rightShortcutButton.setText(R.string.sz_hk_sz_share);
            if (!isLandscape())
            {
                leftShortcutButton.setVisibility(View.VISIBLE);
                centerShortcutButton.setVisibility(View.VISIBLE);
                rightShortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        case 87:
            leftShortcutButton.setBackgroundResource(0);
            rightShortcutButton.setBackgroundResource(0);
            mainTitleText.setText(R.string.top20_h_share_title);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_category);
            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.title_bar_data);
            rightShortcutButton.setVisibility(settings.getBooleanExtra("zoom", false) ? View.GONE
                    : View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(
                    settings.getBooleanExtra("zoom", false) ? R.drawable.ic_zoom_in
                            : R.drawable.ic_zoom_out);
            moreButton.setImageTintList(ColorStateList.valueOf(ThemeResourceSets.moreIconTints[marketType]));
            break;

        case 88:
            titleText.setText(R.string.page_title_southbound_introduction);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 90:
            titleText.setText(R.string.page_title_northbound_introduction);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 93:
            titleText.setText(R.string.page_title_currency_converter);
            titleText.setVisibility(View.VISIBLE);
            break;

        // Pages 94, 95 and 123 are the only ones that hide the index pager.
        case 94:
            titleText.setText(R.string.page_title_hkd_quote);
            titleText.setVisibility(View.VISIBLE);
            indicesPager.setVisibility(View.GONE);
            break;

        // Price alert: add and service shortcuts, sending events 51 and 53.
        case 95:
            titleText.setText(R.string.page_title_price_alert);
            titleText.setVisibility(View.VISIBLE);
            indicesPager.setVisibility(View.GONE);
            shortcutButton.setVisibility(View.VISIBLE);
            shortcutButton.setText(R.string.price_alert_add);
            shortcutButton2.setVisibility(View.VISIBLE);
            shortcutButton2.setText(R.string.price_alert_service);
            break;

        case 98:
            titleText.setText(R.string.page_title_result_announcement);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 104:
            titleText.setText(R.string.page_title_sz_hk_introduction);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 107:
        case 108:
            leftShortcutButton.setBackgroundResource(0);
            rightShortcutButton.setBackgroundResource(0);
            mainTitleText.setText(R.string.top20_szhk_share_title);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_category);
            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.title_bar_data);
            rightShortcutButton.setVisibility(settings.getBooleanExtra("zoom", false) ? View.GONE
                    : View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(
                    settings.getBooleanExtra("zoom", false) ? R.drawable.ic_zoom_in
                            : R.drawable.ic_zoom_out);
            moreButton.setImageTintList(ColorStateList.valueOf(ThemeResourceSets.moreIconTints[marketType]));
            break;

        case 109:
            mainTitleText.setText(R.string.page_title_leveraged_etfs);
            titleLayout.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.title_bar_product);
            rightShortcutButton.setText(R.string.title_bar_data);

            if (!isLandscape())
            {
                if (zoomButton != null)
                {
                    zoomButton.setVisibility(View.VISIBLE);
                }
                leftShortcutButton.setVisibility(View.VISIBLE);
                rightShortcutButton.setVisibility(View.VISIBLE);
            }
            break;

        case 110:
            titleText.setText(R.string.page_title_transaction_log);
            titleText.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.transcation_log_distribution);
            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.transcation_log_log);
            rightShortcutButton.setVisibility(View.VISIBLE);
            break;

        case 111:
            titleText.setText(R.string.page_title_money_flow);
            titleText.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.money_flow_latest_data);
            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setText(R.string.money_flow_historical_data);
            rightShortcutButton.setVisibility(View.VISIBLE);
            break;

        case 112:
            titleText.setText(R.string.page_title_block_trade);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 117:
            mainTitleText.setText(R.string.page_title_indices);
            titleLayout.setVisibility(View.VISIBLE);
            break;

        // Recommended news: the same zoom toggle as page 6, driven by news_headline_zoom_mode.
        case 119:
        case 120:
        case 139:
            titleText.setText(R.string.page_title_recommended_news);
            titleText.setVisibility(View.VISIBLE);

            if (zoomButton != null)
            {
                zoomButton.setVisibility(View.VISIBLE);
                if (!settings.getBooleanExtra("news_headline_zoom_mode", false))
                {
                    zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomInIcons[marketType]), null, null);
                }
                else
                {
                    zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomOutIcons[marketType]), null, null);
                }
            }
            break;

        // Notes page: add and edit-list buttons, with the index pager hidden.
        case 123:
            titleText.setText(R.string.page_title_note);
            titleText.setVisibility(View.VISIBLE);
            addNoteLayout.setVisibility(View.VISIBLE);
            editNoteListLayout.setVisibility(View.VISIBLE);
            indicesPager.setVisibility(View.GONE);
            break;

        // ADR page 124: the zoom button shows in either orientation, and its icon keeps whatever
        // was set before.
        case 124:
            titleText.setText(R.string.page_title_adr);
            titleText.setVisibility(View.VISIBLE);
            if (zoomButton != null)
            {
                zoomButton.setVisibility(View.VISIBLE);
            }
            break;

        // Sorting plus the more-button zoom toggle. The right shortcut gets the Data label but
        // stays hidden, and both shortcut backgrounds are removed.
        case 126:
        case 127:
        case 142:
        case 143:
        case 150:
            titleText.setVisibility(View.VISIBLE);
            sortingButton.setVisibility(View.VISIBLE);
            sortingButton.setImageResource(ThemeResourceSets.sortingIcons[marketType]);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(
                    settings.getBooleanExtra("zoom", false) ? R.drawable.ic_zoom_in
                            : R.drawable.ic_zoom_out);
            moreButton.setImageTintList(ColorStateList.valueOf(ThemeResourceSets.moreIconTints[marketType]));
            rightShortcutButton.setText(R.string.title_bar_data);
            leftShortcutButton.setBackgroundResource(0);
            rightShortcutButton.setBackgroundResource(0);
            break;

        // Page 128: titleLayout with sorting and the more-button zoom toggle. Its left shortcut
        // click sends notification 69.
        case 128:
            titleLayout.setVisibility(View.VISIBLE);
            sortingButton.setVisibility(View.VISIBLE);
            sortingButton.setImageResource(ThemeResourceSets.sortingIcons[marketType]);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(
                    settings.getBooleanExtra("zoom", false) ? R.drawable.ic_zoom_in
                            : R.drawable.ic_zoom_out);
            moreButton.setImageTintList(ColorStateList.valueOf(ThemeResourceSets.moreIconTints[marketType]));
            break;

        case 130:
            titleText.setText(R.string.page_title_crypto);
            titleText.setVisibility(View.VISIBLE);
            break;

        case 133:
            titleText.setText(R.string.page_title_indices_details);
            titleText.setVisibility(View.VISIBLE);
            break;

        // Page 149 gets Info and News shortcuts and shares their click events, 24 and 25, with the
        // quote detail pages.
        case 149:
            titleText.setText(R.string.page_title_gm_quote);
            titleText.setVisibility(View.VISIBLE);
            leftShortcutButton.setText(R.string.info);
            rightShortcutButton.setText(R.string.news);

            leftShortcutButton.setVisibility(View.VISIBLE);
            rightShortcutButton.setVisibility(View.VISIBLE);

            break;
        }

        // Show the zoom hint animation once
        if (zoomButton != null && zoomButton.getVisibility() == View.VISIBLE) {
            // display_zoom_indicator in the shared settings marks the hint as shown, and it is set
            // before the animations start, so the hint plays only while that flag is false. Later
            // calls with the flag set just clear any hint that is still animating.
            if (!settings.getBooleanExtra("display_zoom_indicator", false)) {
                zoomIndicator1.setVisibility(View.VISIBLE);
                zoomIndicator2.setVisibility(View.VISIBLE);
                settings.putExtra("display_zoom_indicator", true);
                Animation anim =
                        AnimationUtils.loadAnimation(getActivity(), R.anim.title_bar_zoom_indicator_1);
                zoomIndicator1.setAnimation(anim);
                anim.start();
                anim = AnimationUtils.loadAnimation(getActivity(), R.anim.title_bar_zoom_indicator_2);
                zoomIndicator2.setAnimation(anim);
                anim.start();
            } else {
                if (zoomIndicator1 != null && zoomIndicator1.getAnimation() != null) {
                    zoomIndicator1.setAnimation(null);
                    zoomIndicator1.setVisibility(View.GONE);
                }
                if (zoomIndicator2 != null && zoomIndicator2.getAnimation() != null) {
                    zoomIndicator2.setAnimation(null);
                    zoomIndicator2.setVisibility(View.GONE);
                }
            }
        } else {
            // When the zoom button is hidden or absent, any hint still attached is cleared and
            // hidden.
            if (zoomIndicator1 != null && zoomIndicator1.getAnimation() != null) {
                zoomIndicator1.setAnimation(null);
                zoomIndicator1.setVisibility(View.GONE);
            }
            if (zoomIndicator2 != null && zoomIndicator2.getAnimation() != null) {
                zoomIndicator2.setAnimation(null);
                zoomIndicator2.setVisibility(View.GONE);
            }
        }

        // Show the index bar arrow animation once
        if (rightArrowImage != null && rightArrowImage.getVisibility() == View.VISIBLE) {
            // index_bar_arrow_animation works the same way: the flag is set once, then the arrow
            // layout is shown and its image animated. The hint runs only when rightArrowImage is
            // visible.
            if (!settings.getBooleanExtra("index_bar_arrow_animation", false)) {
                indexBarArrowLayout.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.title_bar_indices_arrow_right);
                settings.putExtra("index_bar_arrow_animation", true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the animation, the arrow layout is hidden and passed to the
                        // adapter again as page 2, and a full refresh makes the pager rebind with
                        // it.
                        indexBarArrowLayout.setVisibility(View.GONE);
                        indicesPagerAdapter.setPage2(indexBarArrowLayout);
                        indicesPagerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rightArrowImage.startAnimation(anim);
            }
        }
    }

    /**
     * Shows the left and right shortcuts, shows refresh only for users without full access, and
     * hides the single shortcut. It does not check the page or the orientation.
     */
    public void showShortcuts()
    {
        leftShortcutButton.setVisibility(View.VISIBLE);
        rightShortcutButton.setVisibility(View.VISIBLE);
        if (!((MainActivity) getActivity()).hasFullAccess())
        {
            refreshButton.setVisibility(View.VISIBLE);
        }
        shortcutButton.setVisibility(View.GONE);
    }

    /**
     * Acts only on page 62. An empty last URL makes the text INVISIBLE, so it keeps its space;
     * otherwise the text is shown. Returns early when no activity is attached.
     */
    public void updateLatestIndicator()
    {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null)
        {
            return;
        }

        String lastUrlTitle = mainActivity.getLastUrl();
        int currentPage =
                mainActivity.getSetting().getIntegerArrayListExtra("page_stack")
                .get(0);
        if (currentPage == 62)
        {
            if (lastUrlTitle.equals(""))
            {
                latestIndicatorText.setVisibility(View.INVISIBLE);
            }
            else
            {
                latestIndicatorText.setText(lastUrlTitle);
                latestIndicatorText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Undoes onResume: drops quote updates, removes the page listener that refreshIndexCodes
     * registered, and cancels pending flips. autoFlipRunning stays as it is, so onResume can
     * restart the timer.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        QuoteManager.getInstance().unsubscribe(quoteCallback);
        indicesPager.unregisterOnPageChangeCallback(indexPageListener);
        flipHandler.removeCallbacks(flipRunnable);
    }

    /**
     * Re-applies the futures code and registers the pager listener again each time this runs. onPause
     * undoes both.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the code lists and resubscribes before restarting auto flip.
        refreshIndexCodes();
        if (autoFlipRunning)
        {
            // Restarts with a full 5000 ms delay. Removing pending posts first prevents two flips
            // from being queued.
            flipHandler.removeCallbacks(flipRunnable);
            flipHandler.postDelayed(flipRunnable, 5000);
        }
    }

    /**
     * Fills a last/change pair for one index stock and colors both by the sign of the change. Text
     * is filled only when last is present and non-zero; otherwise both views are cleared. Colors
     * are applied in every case, indexed by AppUtils.marketType without clamping, so that value
     * must be a valid index here.
     */
    public void bindStockColors(final Stock stock, final TextView lastText,
            final TextView changeText)
    {
        if (stock.getFloatExtra("last", 0.0f) != 0.0f && stock.hasExtra("last"))
        {
            // The last value is truncated to an int and formatted with 0 decimals, so 23456.78
            // passes 23456.
            lastText.setText(AppUtils.formatDecimal((int) stock.getFloatExtra("last", 0.0f), 0));
            float change = stock.getFloatExtra("change", 0.0f);
            // Changes strictly between -1 and 1 keep 2 decimals, and larger ones are truncated to
            // an int with 0 decimals: 0.45 passes 0.45 with 2, while -12.7 passes -12 with 0. The
            // percentage is passed as an absolute value with false as the second argument, so
            // -1.23 becomes 1.23.
            String changePrice = (change > -1 && change < 1) ?
                    AppUtils.formatSigned(change, true, 2)
                    : AppUtils.formatSigned((int) change, true, 0);
            String changeRate = AppUtils.formatSigned(
                    Math.abs(stock.getFloatExtra("pct_change", 0.0f)), false, 2);
            changeText.setText(changePrice + " (" + changeRate + "%)");
        }
        else
        {
            lastText.setText("");
            changeText.setText("");
        }

        Context context = lastText.getContext();
        // The up and down branches make the same setColorByChange calls, passing the change and
        // the theme's up, down and unchanged colors. A zero or missing change sets the unchanged
        // color directly.
        if (stock.getFloatExtra("change", 0.0f) > 0.0f)
        {
            AppUtils.setColorByChange(context.getResources(), lastText,
                    stock.getFloatExtra("change", 0.0f),
                    ThemeResourceSets.upColors[AppUtils.marketType],
                    ThemeResourceSets.downColors[AppUtils.marketType],
                    ThemeResourceSets.unchangedColors[AppUtils.marketType]);
            AppUtils.setColorByChange(context.getResources(), changeText,
                    stock.getFloatExtra("change", 0.0f),
                    ThemeResourceSets.upColors[AppUtils.marketType],
                    ThemeResourceSets.downColors[AppUtils.marketType],
                    ThemeResourceSets.unchangedColors[AppUtils.marketType]);
        }
        else if (stock.getFloatExtra("change", 0.0f) < 0.0f)
        {
            AppUtils.setColorByChange(context.getResources(), lastText,
                    stock.getFloatExtra("change", 0.0f),
                    ThemeResourceSets.upColors[AppUtils.marketType],
                    ThemeResourceSets.downColors[AppUtils.marketType],
                    ThemeResourceSets.unchangedColors[AppUtils.marketType]);
            AppUtils.setColorByChange(context.getResources(), changeText,
                    stock.getFloatExtra("change", 0.0f),
                    ThemeResourceSets.upColors[AppUtils.marketType],
                    ThemeResourceSets.downColors[AppUtils.marketType],
                    ThemeResourceSets.unchangedColors[AppUtils.marketType]);
        }
        else
        {
            lastText.setTextColor(context.getResources().getColor(ThemeResourceSets.unchangedColors[AppUtils.marketType]));
            changeText.setTextColor(context.getResources().getColor(ThemeResourceSets.unchangedColors[AppUtils.marketType]));
        }
    }

    /**
     * Routes header clicks by view id, then by the page id at the top of page_stack, into
     * MainActivity.dispatchEvent, notifyFragments or showFullScreen. Button and page pairs with no
     * case do nothing. Shared cases let one handler serve two controls, such as sorting with
     * shortcut and more with shortcut 2.
     */
    @Override
    public void onClick(View v)
    {
        // Clicks are dropped while a zoom click holds the lock. Every accepted click reschedules
        // the unlock 800 ms later, so the lock from a zoom click lasts about 800 ms.
        if (clickLocked)
        {
            return;
        }
        // Unlock clicks again after a short delay
        clickHandler.removeCallbacks(clickUnlockRunnable);
        clickHandler.postDelayed(clickUnlockRunnable, 800);

        MainActivity mainActivity = (MainActivity) getActivity();
        // Reads the current page id on every click, so the routing follows the page that is
        // showing now rather than the one the header was built for.
        int currentPage = mainActivity.getSetting().getIntegerArrayListExtra("page_stack").get(0);
        switch (v.getId())
        {
        // Back, the two-line title and the single title all act as back. Quote detail pages send
        // 33, chart pages 32 and page 39 sends 23. Pages 58 and 62 ignore it, and every other page
        // sends 22.
        case R.id.button_back:
        case R.id.layout_title:
        case R.id.text_view_title:
        {
            switch (currentPage)
            {
            case 0:
            case 15:
            case 72:
            case 73:
            case 84:
            case 134:
                mainActivity.dispatchEvent(33);
                break;
            case 8:
            case 64:
            case 65:
            case 70:
            case 75:
                mainActivity.dispatchEvent(32);
                break;
            case 39:
                mainActivity.dispatchEvent(23);
                break;
            case 58:
            case 62:
                break;
            default:
                mainActivity.dispatchEvent(22);
                break;
            }
            break;
        }

        case R.id.button_edu:
            mainActivity.dispatchEvent(66);
            break;
        case R.id.button_help:
            mainActivity.dispatchEvent(41);
            break;
        case R.id.button_latest:
            mainActivity.dispatchEvent(71);
            break;
        // Taps on either index bar page open the market overview full screen, except on pages 2000
        // and 62.
        case R.id.indices_bar_layout_page_1:
        case R.id.indices_bar_layout_page_2:
            if (currentPage != 2000 && currentPage != 62)
            {
                mainActivity.showFullScreen(56, null, R.id.container_market_overview);
            }
            break;
        case R.id.button_future:
            if (currentPage == 63)
            {
                mainActivity.notifyFragments(42, v);
            }
            break;

        // The toggle flips its own checked state on any click, but event 31 is sent only on pages
        // 0 and 60.
        case R.id.button_teletext_submenu:
            if (currentPage == 0
                    || currentPage == 60)
            {
                mainActivity.dispatchEvent(31);
            }
            break;

        // Share is forwarded as notification 8 only on the chart, content and commentary pages
        // listed.
        case R.id.button_share:
            if (currentPage == 8 || currentPage == 33
                    || currentPage == 36 || currentPage == 75
                    || currentPage == 64 || currentPage == 65
                    || currentPage == 69 || currentPage == 70)
            {
                mainActivity
                        .notifyFragments(8, v);
            }
            break;
        case R.id.button_refresh:
            mainActivity.dispatchEvent(1);
            break;
        // Locks further clicks and clears any zoom hint, then changes a zoom flag by page. News
        // pages toggle news_headline_zoom_mode, quote detail pages change nothing, and all others
        // toggle the general zoom flag. Flags are saved through PreferenceStore, icons follow
        // updateTitleBar's mapping, and event 54 is sent for every page.
        case R.id.button_zoom:
            clickLocked = true;
            if (zoomIndicator1.getAnimation() != null)
            {
                zoomIndicator1.setAnimation(null);
                zoomIndicator1.setVisibility(View.GONE);
            }
            if (zoomIndicator2.getAnimation() != null)
            {
                zoomIndicator2.setAnimation(null);
                zoomIndicator2.setVisibility(View.GONE);
            }
            switch (currentPage)
            {
            case 0:
            case 15:
            case 72:
            case 73:
            case 84:
            case 134:
                break;
            case 6:
            case 114:
            case 115:
            case 119:
            case 120:
            case 121:
            case 129:
            case 139:
                settings.putExtra("news_headline_zoom_mode",
                        !settings.getBooleanExtra("news_headline_zoom_mode", false));
                PreferenceStore.saveZoomSettings(getActivity(), settings);

                if (zoomButton != null)
                {
                    if (!settings.getBooleanExtra("news_headline_zoom_mode",
                            false))
                    {
                        zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomInIcons[AppUtils.marketType]), null, null);
                    }
                    else
                    {
                        zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomOutIcons[AppUtils.marketType]), null, null);
                    }
                }
                break;
            default:
                settings.putExtra("zoom", !settings.getBooleanExtra("zoom", false));
                PreferenceStore.saveZoomSettings(getActivity(), settings);
                if (zoomButton != null)
                {
                    if (settings.getBooleanExtra("zoom", false))
                    {
                        zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomInIcons[AppUtils.marketType]), null, null);
                    }
                    else
                    {
                        zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ThemeResourceSets.titleBarZoomOutIcons[AppUtils.marketType]), null, null);
                    }
                }
                break;
            }
            mainActivity
                    .dispatchEvent(54);
            break;

        case R.id.layout_button_add_note:
            mainActivity.dispatchEvent(67);
            break;
        case R.id.layout_button_edit_note_list:
            mainActivity.dispatchEvent(70);
            break;

        // Sorting and the single shortcut share routing, and each page maps to one notification or
        // event. On page 18, done replays the back button's click, which runs onClick again and
        // reaches the back case's default, event 22.
        case R.id.button_sorting:
        case R.id.button_shortcut:
            switch (currentPage)
            {
            case 1:
            case 2:
            case 10:
            case 25:
            case 76:
            case 77:
            case 100:
            case 125:
            case 126:
            case 127:
            case 128:
            case 142:
            case 143:
            case 146:
            case 147:
            case 148:
            case 150:
                mainActivity.notifyFragments(72, v);
                break;
            case 5:
            case 81:
                mainActivity.dispatchEvent(50);
                break;
            case 8:
            case 64:
            case 70:
            case 75:
                mainActivity.dispatchEvent(54);
                break;
            case 18:
                backButton.performClick();
                break;
            case 19:
                mainActivity.notifyFragments(15, v);
                break;
            // Page 20 sets the search subtitle and sends event 13, as its right shortcut does.
            case 20:
                setSubTitle(mainActivity.getString(R.string.corporate_event_search));
                mainActivity.dispatchEvent(13);
                break;
            case 22:
            case 82:
            case 135:
                mainActivity.notifyFragments(29, v);
                break;
            case 36:
                mainActivity.notifyFragments(8, v);
                break;
            case 37:
                mainActivity.dispatchEvent(18);
                break;
            case 42:
            case 45:
            case 46:
                mainActivity.dispatchEvent(26);
                break;
            case 43:
                mainActivity.dispatchEvent(35);
                break;
            case 65:
                mainActivity.dispatchEvent(74);
                break;
            case 67:
                mainActivity.dispatchEvent(20);
                break;
            case 69:
                mainActivity.notifyFragments(43, v);
                break;
            case 95:
                mainActivity.dispatchEvent(51);
                break;
            }
            break;

        // On zoom-toggle pages, the icon is set from the negated zoom flag, the opposite of what
        // updateTitleBar chose from the same flag, and notification 54 is sent. The flag itself is
        // not changed here.
        case R.id.button_more:
        case R.id.button_shortcut_2:
            switch (currentPage)
            {
            case 1:
            case 2:
            case 76:
            case 77:
            case 100:
            case 125:
                mainActivity.notifyFragments(73, v);
                break;
            case 28:
                mainActivity.dispatchEvent(3);
                break;
            case 8:
            case 64:
            case 70:
            case 75:
                mainActivity.notifyFragments(74, v);
                break;
            case 95:
                mainActivity.dispatchEvent(53);
                break;
            case 9:
            case 10:
            case 25:
            case 78:
            case 87:
            case 107:
            case 108:
            case 126:
            case 127:
            case 128:
            case 140:
            case 141:
            case 142:
            case 143:
            case 146:
            case 147:
            case 148:
            case 150:
                moreButton.setImageResource(
                        !settings.getBooleanExtra("zoom", false) ? R.drawable.ic_zoom_in
                                : R.drawable.ic_zoom_out);
                mainActivity
                        .notifyFragments(54, v);
                break;
            }
            break;

        // The center shortcut acts as a tab: the chosen button is disabled and the others enabled,
        // so it cannot be chosen twice. On pages 83 to 106, the tab colors and subtitle are also
        // updated before event 45 is sent.
        case R.id.button_shortcut_center:
            switch (currentPage)
            {
            case 8:
            case 64:
            case 65:
            case 70:
            case 75:
                leftShortcutButton.setEnabled(true);
                centerShortcutButton.setEnabled(false);
                rightShortcutButton.setEnabled(true);
                mainActivity.dispatchEvent(39);
                break;
            case 20:
                setSubTitle(mainActivity.getString(R.string.corporate_event_event));
                mainActivity.dispatchEvent(12);
                break;
            case 23:
            case 29:
            case 49:
                mainActivity.dispatchEvent(28);
                break;
            case 83:
            case 86:
            case 105:
            case 106:
                setSubTitle(mainActivity.getString(currentPage != 86 && currentPage != 106
                        ? R.string.sh_hk_sh_header : R.string.sh_hk_hk_header));
                setLeftShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                setCenterShortcutTextColor(ThemeResourceSets.selectedTabTextColors[AppUtils.marketType]);
                setRightShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                leftShortcutButton.setEnabled(true);
                centerShortcutButton.setEnabled(false);
                rightShortcutButton.setEnabled(true);
                mainActivity.dispatchEvent(45);
                break;
            }
            break;

        // Left shortcut routing. Quote detail pages and 149 send 24, and tab pages disable the
        // left button and recolor the tabs before sending their event.
        case R.id.button_shortcut_left:
            switch (currentPage)
            {
            case 0:
            case 15:
            case 72:
            case 73:
            case 84:
            case 134:
            case 149:
                mainActivity.dispatchEvent(24);
                break;
            // Pages 1, 76 and 125 replace the left, right and second shortcuts with the single
            // shortcut before sending event 20. Pages 2, 77 and 100 only send event 20.
            case 1:
            case 76:
            case 125:
                leftShortcutButton.setVisibility(View.GONE);
                rightShortcutButton.setVisibility(View.GONE);
                shortcutButton2.setVisibility(View.GONE);
                shortcutButton.setVisibility(View.VISIBLE);
                mainActivity.dispatchEvent(20);
                break;
            case 2:
            case 77:
            case 100:
                mainActivity.dispatchEvent(20);
                break;
            // Forex toggle: market types 2 and 3 get explicit colors, and other types keep the
            // state color list set in updateTitleBar. Disabling left marks it selected before
            // event 4; the right shortcut mirrors this with event 5.
            case 3:
                if (AppUtils.marketType == 2)
                {
                    leftShortcutButton.setTextColor(getResources().getColor(R.color.white));
                    rightShortcutButton.setTextColor(getResources().getColor(R.color.purple));
                }
                else if (AppUtils.marketType == 3)
                {
                    leftShortcutButton.setTextColor(getResources().getColor(R.color.title_bar_bg_color));
                    rightShortcutButton.setTextColor(getResources().getColor(R.color.orange_male));
                }
                leftShortcutButton.setEnabled(false);
                rightShortcutButton.setEnabled(true);
                mainActivity
                        .dispatchEvent(4);
                break;
            case 8:
            case 64:
            case 65:
            case 70:
            case 75:
                leftShortcutButton.setEnabled(false);
                centerShortcutButton.setEnabled(true);
                rightShortcutButton.setEnabled(true);
                mainActivity.dispatchEvent(38);
                break;
            case 33:
            case 36:
            case 69:
                mainActivity.dispatchEvent(6);
                break;
            case 9:
            case 140:
            case 141:
                mainActivity.notifyFragments(14, v);
                break;
            case 10:
            case 11:
            case 12:
            case 26:
            case 80:
                mainActivity.notifyFragments(9, v);
                break;
            case 16:
            case 17:
            case 25:
            case 146:
            case 147:
            case 148:
                mainActivity.notifyFragments(15, v);
                break;
            case 22:
            case 82:
            case 135:
                mainActivity.notifyFragments(29, v);
                break;
            case 24:
                setSubTitle(mainActivity.getString(R.string.investment_advice_bullish_signal));
                mainActivity.dispatchEvent(16);
                break;
            case 40:
            case 49:
                mainActivity.dispatchEvent(27);
                break;
            case 78:
            case 87:
            case 107:
            case 108:
                mainActivity.notifyFragments(47, v);
                break;
            // Trading quota tab: the left tab is colored as selected, the subtitle is set and
            // event 49 is sent. The right tab sends 57.
            case 85:
            case 89:
            case 103:
            case 144:
                setLeftShortcutTextColor(ThemeResourceSets.selectedTabTextColors[AppUtils.marketType]);
                setRightShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                setSubTitle(mainActivity.getString(R.string.sh_hk_sb_share_2));
                mainActivity
                        .dispatchEvent(49);
                break;
            // Cross-market left tab: the subtitle follows the page pair, the tabs are recolored
            // and disabled accordingly, and event 46 is sent. The center and right tabs send 45
            // and 58.
            case 83:
            case 86:
            case 105:
            case 106:
                setSubTitle(mainActivity.getString(currentPage != 86 && currentPage != 106
                        ? R.string.sh_hk_sh_header : R.string.sh_hk_hk_header));
                setLeftShortcutTextColor(ThemeResourceSets.selectedTabTextColors[AppUtils.marketType]);
                setCenterShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                setRightShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                leftShortcutButton.setEnabled(false);
                centerShortcutButton.setEnabled(true);
                rightShortcutButton.setEnabled(true);
                mainActivity
                        .dispatchEvent(46);
                break;
            case 109:
                mainActivity.notifyFragments(59, v);
                break;
            case 110:
                setLeftShortcutTextColor(ThemeResourceSets.selectedTabTextColors[AppUtils.marketType]);
                setRightShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                leftShortcutButton.setEnabled(false);
                rightShortcutButton.setEnabled(true);
                mainActivity
                        .dispatchEvent(62);
                break;
            case 111:
                setLeftShortcutTextColor(ThemeResourceSets.selectedTabTextColors[AppUtils.marketType]);
                setRightShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                leftShortcutButton.setEnabled(false);
                rightShortcutButton.setEnabled(true);
                mainActivity
                        .dispatchEvent(60);
                break;
            case 128:
                mainActivity.notifyFragments(69, v);
                break;
            }
            break;

        // Right shortcut routing. The long list of list and constituent pages all send
        // notification 10, and the remaining cases mirror the left handler with their own events.
        case R.id.button_shortcut_right:
            switch (currentPage)
            {
            case 0:
            case 15:
            case 72:
            case 73:
            case 84:
            case 134:
            case 149:
                mainActivity.dispatchEvent(25);
                break;
            case 1:
            case 2:
            case 9:
            case 10:
            case 11:
            case 12:
            case 16:
            case 17:
            case 22:
            case 25:
            case 26:
            case 76:
            case 77:
            case 78:
            case 80:
            case 82:
            case 87:
            case 100:
            case 107:
            case 108:
            case 109:
            case 125:
            case 126:
            case 127:
            case 128:
            case 135:
            case 140:
            case 141:
            case 142:
            case 143:
            case 146:
            case 147:
            case 148:
            case 150:
                mainActivity.notifyFragments(10, v);
                break;
            case 3:
                if (AppUtils.marketType == 2)
                {
                    leftShortcutButton.setTextColor(getResources().getColor(R.color.purple));
                    rightShortcutButton.setTextColor(getResources().getColor(R.color.white));
                }
                else if (AppUtils.marketType == 3)
                {
                    leftShortcutButton.setTextColor(getResources().getColor(R.color.orange_male));
                    rightShortcutButton.setTextColor(getResources().getColor(R.color.title_bar_bg_color));
                }
                leftShortcutButton.setEnabled(true);
                rightShortcutButton.setEnabled(false);
                mainActivity
                        .dispatchEvent(5);
                break;
            case 28:
                mainActivity.dispatchEvent(3);
                break;
            case 23:
            case 29:
            case 40:
                mainActivity.dispatchEvent(30);
                break;
            case 8:
            case 64:
            case 65:
            case 70:
            case 75:
                leftShortcutButton.setEnabled(true);
                centerShortcutButton.setEnabled(true);
                rightShortcutButton.setEnabled(false);
                mainActivity.dispatchEvent(40);
                break;
            case 33:
            case 36:
            case 69:
                mainActivity.dispatchEvent(7);
                break;
            case 20:
                setSubTitle(mainActivity.getString(R.string.corporate_event_search));
                mainActivity.dispatchEvent(13);
                break;
            case 24:
                setSubTitle(mainActivity.getString(R.string.investment_advice_bearish_signal));
                mainActivity.dispatchEvent(17);
                break;
            case 83:
            case 86:
            case 105:
            case 106:
                setLeftShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                setCenterShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                setRightShortcutTextColor(ThemeResourceSets.selectedTabTextColors[AppUtils.marketType]);
                setSubTitle(mainActivity.getString(currentPage != 86 && currentPage != 106
                        ? R.string.sh_hk_sh_header : R.string.sh_hk_hk_header));
                leftShortcutButton.setEnabled(true);
                centerShortcutButton.setEnabled(true);
                rightShortcutButton.setEnabled(false);
                mainActivity
                        .dispatchEvent(58);
                break;
            case 85:
            case 89:
            case 103:
            case 144:
                setLeftShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                setRightShortcutTextColor(ThemeResourceSets.selectedTabTextColors[AppUtils.marketType]);
                setSubTitle(mainActivity.getString(R.string.sh_sz_hk_nb_share));
                mainActivity
                        .dispatchEvent(57);
                break;
            case 110:
                setLeftShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                setRightShortcutTextColor(ThemeResourceSets.selectedTabTextColors[AppUtils.marketType]);
                leftShortcutButton.setEnabled(true);
                rightShortcutButton.setEnabled(false);
                mainActivity
                        .dispatchEvent(63);
                break;
            case 111:
                setLeftShortcutTextColor(ThemeResourceSets.unselectedTabTextColors[AppUtils.marketType]);
                setRightShortcutTextColor(ThemeResourceSets.selectedTabTextColors[AppUtils.marketType]);
                leftShortcutButton.setEnabled(true);
                rightShortcutButton.setEnabled(false);
                mainActivity
                        .dispatchEvent(61);
                break;
            }
            break;
        }
    }

    /**
     * Adds 221000.HK to both the full and page-0 lists when futures are enabled, and removes it
     * when they are not. Only allIndexCodes is checked, so the two lists change together and no
     * duplicate is added. The page listener is then registered.
     */
    public void refreshIndexCodes()
    {
        if (((MainActivity) getActivity()).isFutureEnabled())
        {
            if (!allIndexCodes.contains("221000.HK"))
            {
                allIndexCodes.add("221000.HK");
                hkIndexCodes.add("221000.HK");
            }
        }
        else if (allIndexCodes.contains("221000.HK"))
        {
            allIndexCodes.remove("221000.HK");
            hkIndexCodes.remove("221000.HK");
        }
        // Registered here and unregistered in onPause. Keep the two calls paired, or the listener is
        // registered twice and fires twice for each page change.
        indicesPager.registerOnPageChangeCallback(indexPageListener);
        // Calling onPageSelected directly resubscribes with the updated lists and saves the
        // current position again. Before the first quote update, this means all codes.
        indexPageListener.onPageSelected(indicesPager.getCurrentItem());
    }

    /**
     * Picks the index pager page once per trading day. When the US market is active and its last
     * trading date sorts after the stored one, position 1 is stored; otherwise, when today's
     * server date sorts after the stored HK date, position 0 is stored. On other days the stored
     * position is kept, so the user's last choice stands.
     */
    public void scrollIndicesToLatest()
    {
        // Any exception inside ends the method silently, without moving the pager.
        try
        {
            AppVersion version = ((MainActivity) getActivity()).getAppVersion();
            if (version.isUsMarketActive())
            {
                String tradingDate = version.getStringExtra("us_market_last_trading_date");
                // Zero-padded yyyy-MM-dd strings sort in calendar order, so compareTo greater than
                // 0 means a later day.
                if (tradingDate.compareTo(settings.getStringExtra("index_bar_scroll_us_date")) > 0)
                {
                    settings.putExtra("index_bar_scroll_us_date", tradingDate);
                    settings.putExtra("index_bar_position", 1);
                    PreferenceStore.saveIndexBarPosition(getContext(), settings);
                }
            }
            else
            {
                // Uses AppUtils.getServerTime rather than the device clock, formatted with
                // SimpleDateFormat's default time zone.
                Date date = new Date(AppUtils.getServerTime());
                String today = new SimpleDateFormat("yyyy-MM-dd").format(date);
                if (today.compareTo(settings.getStringExtra("index_bar_scroll_hk_date")) > 0)
                {
                    settings.putExtra("index_bar_scroll_hk_date", today);
                    settings.putExtra("index_bar_position", 0);
                    PreferenceStore.saveIndexBarPosition(getContext(), settings);
                }
            }
            // Posted so the pager moves after the current main-thread work. It then shows the
            // flipper for page 0, and the overlay as well with streaming quotes, or hides both for
            // page 1.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    indicesPager.setCurrentItem(settings.getIntExtra("index_bar_position", 0));
                    if (settings.getIntExtra("index_bar_position", 0) == 0)
                    {
                        indexFlipperLayout.setVisibility(View.VISIBLE);
                        if (hasStreamingQuote)
                        {
                            playPauseOverlay.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    indexFlipperLayout.setVisibility(View.GONE);
                    playPauseOverlay.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Showing the layout also shows the outer container, while hiding it leaves the container as
     * it is.
     */
    public void setTitleLayoutVisibility(int visibility)
    {
        if (titleLayout != null)
        {
            titleLayout.setVisibility(visibility);
        }

        if (titleContainerLayout != null && visibility == View.VISIBLE)
        {
            titleContainerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No response handling, because this fragment's data comes from QuoteManager.
     */
    @Override
    public void onResponse2(Response response)
    {
    }

    /**
     * Same as the two-argument form without forcing the single title to show.
     */
    public void setHeaderTitle(int resId)
    {
        setHeaderTitle(resId, false);
    }

    /**
     * Writes a string resource into the first title view on screen: the edit field if isShown,
     * else titleText if shown or when forceShow is true (it is then made visible), else
     * mainTitleText. isShown also requires every ancestor to be visible, so a view inside a hidden
     * container is skipped.
     */
    public void setHeaderTitle(int resId, boolean forceShow)
    {
        if (titleEditText != null && titleEditText.isShown())
        {
            titleEditText.setText(resId);
        }
        else if (titleText != null && (titleText.isShown() || forceShow))
        {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(resId);
        }
        else if (mainTitleText != null)
        {
            mainTitleText.setText(resId);
        }
    }
}
