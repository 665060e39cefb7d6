/*
 * Lets the user type a query and shows matching suggestions fetched through PlaylistApi, or the
 * saved history when the box is empty; picking one loads authors and then videos for it. Typing
 * flows from the TextWatcher into onQueryChanged and fetchSuggestions. Choosing a suggestion
 * records it in settings.tags, then searchArticles chains into searchVideos, which ends in
 * applyFilter. The itemSelected flag and lastSearchText are the shared state that keep the watcher
 * from fetching again while the chosen text is written back into the box. The five tabs only
 * refilter the videos already in allVideos by upload age.
 */
package com.valletro.aatv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import app.core2.LayoutRes;
import app.core2.ResourceIds;
import app.core2.SettingsStorage;
import app.core2.StringRes;

import app.feed2.ArticleListAdapter;
import app.feed2.SearchResultAdapter;

import util.AppUtils;

import app.model.AppComponent;
import app.model.Author;
import app.model.VideoInfo2;

import api.ApiCallbacks;
import api.PlaylistApi;
import api.PlaylistParser;

/**
 * Searches videos by keyword, showing suggestions, the search history and
 * results that can be filtered by upload time.
 **/

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SearchActivity";
    /**
     * Read in onCreate from the launch extras and passed to every PlaylistApi call and to the
     * video player.
     */
    private String apiParam;

    private ImageView backButton;
    private RecyclerView searchResultsView;
    private RecyclerView articleListView;
    private EditText searchInput;
    private TextView errorText;
    private ImageView clearButton;
    private LinearLayout historyLayout;
    private LinearLayout resultsLayout;

    private RelativeLayout tab0Layout, tab1Layout, tab2Layout, tab3Layout, tab4Layout;

    private View indicator0, indicator1, indicator2, indicator3, indicator4;

    private SearchResultAdapter searchAdapter;
    private ArticleListAdapter articleAdapter;

    private AppComponent settings;

    /**
     * Backs the suggestion grid and holds either fetched suggestions or a copy of the saved
     * history; all four lists are cleared and refilled in place, never reassigned, so the list
     * objects given to the adapters in initAdapters stay the ones being updated.
     */
    private List<String> suggestions;
    private List<VideoInfo2> allVideos;
    private List<VideoInfo2> filteredVideos;
    private List<Author> authors;

    /**
     * True from the moment a suggestion is chosen until the video search starts or the author
     * request fails, so the text written into searchInput does not trigger another suggestion
     * fetch.
     */
    private boolean itemSelected = false;
    /**
     * Trimmed text of the last query passed on by the watcher; used both to skip edits that change
     * nothing and to drop suggestion responses for an older query.
     */
    private String lastSearchText = "";

    /**
     * Index of the active age filter: 0 all, 1 today, 2 three days, 3 a week, 4 thirty days, in
     * the same order as the tabs bound in initViews.
     */
    private int selectedTab = 0;

    /**
     * Starts the screen with the API parameter and keyword stored in the intent extras under
     * w10004 and w10005.
     */
    public static void launch(Context context, String apiParam, String searchKeyword) {
        Intent intent = new Intent(context, SearchActivity.class);
        Bundle extras = new Bundle();
        extras.putString("w10004", apiParam);
        extras.putString("w10005", searchKeyword);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
    /**
     * Same as launch, but also stores the theme and language ints under w10000 and w10001.
     */
    public static void launchWithValues(Context context, String apiParam, String searchKeyword, int theme, int language) {
        Intent intent = new Intent(context, SearchActivity.class);
        Bundle extras = new Bundle();
        extras.putString("w10004", apiParam);
        extras.putString("w10005", searchKeyword);
        extras.putInt("w10000", theme);
        extras.putInt("w10001", language);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Binds the view fields; must run after setContentView and before setupListeners, which
     * attaches listeners and adapters to these views.
     */
    public void initViews() {
        backButton = findViewById(ResourceIds.backButton);
        searchResultsView = findViewById(ResourceIds.suggestionList);
        articleListView = findViewById(ResourceIds.videoList);
        searchInput = findViewById(ResourceIds.searchInput);
        errorText = findViewById(ResourceIds.noResultText);
        clearButton = findViewById(ResourceIds.clearButton);
        historyLayout = findViewById(ResourceIds.historyLayout);
        resultsLayout = findViewById(ResourceIds.resultsLayout);

        tab0Layout = findViewById(ResourceIds.tabAll);
        tab1Layout = findViewById(ResourceIds.tabToday);
        tab2Layout = findViewById(ResourceIds.tabThreeDays);
        tab3Layout = findViewById(ResourceIds.tabWeek);
        tab4Layout = findViewById(ResourceIds.tabMonth);

        indicator0 = findViewById(ResourceIds.tabAllIndicator);
        indicator1 = findViewById(ResourceIds.tabTodayIndicator);
        indicator2 = findViewById(ResourceIds.tabThreeDaysIndicator);
        indicator3 = findViewById(ResourceIds.tabWeekIndicator);
        indicator4 = findViewById(ResourceIds.tabMonthIndicator);
    }

    /**
     * Loads the author list first and only then the videos, so the results are built with authors
     * already parsed; the query is used only when handing over to searchVideos. Every failure path
     * clears itemSelected so typing fetches suggestions again, and only onError shows a toast.
     */
    public void searchArticles(String query) {
        authors.clear();
        PlaylistApi.fetchAuthors(searchKeyword, apiParam, mode, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String requestUrl, Object result) {
                try {
                    // A parse exception skips searchVideos, so no results appear for this query.
                    PlaylistParser.parseAuthors((String) result, authors);
                    searchVideos(query);
                } catch (Exception e) {
                    AppUtils.logException(TAG, e);
                    itemSelected = false;
                }
            }

            @Override
            public void onFailure(String requestUrl) {
                itemSelected = false;
            }

            @Override
            public void onNetworkError() {
                itemSelected = false;
            }

            @Override
            public void onError() {
                itemSelected = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), getString(StringRes.loadFailed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Requests suggestions for the query; the list is cleared at once so stale entries are not
     * kept, and cleared again on success right before parsing.
     */
    public void fetchSuggestions(String query) {
        suggestions.clear();
        PlaylistApi.fetchSuggestions(searchKeyword, apiParam, mode, query, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String requestUrl, Object result) {
                // Responses can arrive out of order, so one for a query the user has since changed
                // is dropped; typing "ca" then "cat" ignores a late reply for "ca".
                if(!query.equals(lastSearchText)) {
                    return;
                }
                suggestions.clear();
                try {
                    PlaylistParser.parseSuggestions((String)result, suggestions);
                    errorText.setVisibility(android.view.View.GONE);
                } catch (Exception e) {
                    AppUtils.logException(TAG, e);
                    // A parse error shows the no-result text; the adapter is still notified below,
                    // so anything parsed before the error is displayed.
                    errorText.setVisibility(android.view.View.VISIBLE);
                }

                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String requestUrl) {

            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), getString(StringRes.loadFailed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Clears itemSelected first, so edits made after this point fetch suggestions again.
     */
    public void searchVideos(String query) {
        itemSelected = false;
        allVideos.clear();
        PlaylistApi.fetchVideos(searchKeyword, apiParam, mode, query, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String requestUrl, Object result) {
                try {
                    // On a parse error the videos parsed so far are kept and are still filtered
                    // and shown.
                    PlaylistParser.parseVideos((String)result, allVideos);
                } catch (Exception e) {
                    AppUtils.logException(TAG, e);
                }

                // Reached only on success; onFailure does nothing, so the results panel is not
                // opened.
                applyFilter();
            }

            @Override
            public void onFailure(String requestUrl) {

            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), getString(StringRes.loadFailed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Creates the shared lists and both adapters; must run after settings is loaded, because the
     * suggestion click handler reads settings.tags.
     */
    public void initAdapters() {
        suggestions = new ArrayList<>();
        allVideos = new ArrayList<>();
        filteredVideos = new ArrayList<>();
        authors = new ArrayList<>();

        searchAdapter = new SearchResultAdapter(this, suggestions, position -> {
            AppUtils.logWarning(TAG, "item : " + position);

            // Set before setText below so the watcher ignores the text being written.
            itemSelected = true;
            // History update: a case-insensitive duplicate is removed, the oldest entry at index 0
            // is dropped if eight remain, and the choice is appended, keeping at most eight with
            // the newest last. With eight tags, picking the third one only moves it to the end;
            // picking a new one drops the first.
            for (int i = 0; i < settings.tags.size(); i++) {
                if(settings.tags.get(i).equalsIgnoreCase(suggestions.get(position))) {
                    settings.tags.remove(i);
                    break;
                }
            }

            if(settings.tags.size() == 8) {
                settings.tags.remove(0);
            }

            settings.tags.add(suggestions.get(position));

            SettingsStorage.saveTags(getBaseContext(), settings);

            AppUtils.hideKeyboard(getBaseContext(), searchInput);
            searchInput.setText(suggestions.get(position));
            clearButton.setVisibility(android.view.View.VISIBLE);
            searchArticles(suggestions.get(position));
        });

        // Tapping a result opens the player with the video at that position in filteredVideos, so
        // the index matches the displayed, filtered list.
        articleAdapter = new ArticleListAdapter(this, filteredVideos, authors, position -> VideoPlayerActivity.startWithVideoOnly(SearchActivity.this, searchKeyword, apiParam, filteredVideos.get(position), mode, theme, sourceId, enabled));
    }

    /**
     * A non-empty query fetches suggestions; an empty one fills the same grid with the saved
     * history instead.
     */
    public void onQueryChanged(String query) {
        searchAdapter.setQuery(query);

        if(query != null && !query.isEmpty()) {
            historyLayout.setVisibility(android.view.View.GONE);
            clearButton.setVisibility(android.view.View.VISIBLE);

            fetchSuggestions(query);
        } else {
            historyLayout.setVisibility(android.view.View.VISIBLE);

            suggestions.clear();
            suggestions.addAll(settings.tags);
            searchAdapter.notifyDataSetChanged();

            clearButton.setVisibility(android.view.View.GONE);
            errorText.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Rebuilds filteredVideos from allVideos for selectedTab without any network call, so
     * switching tabs can be repeated freely on the loaded results.
     */
    public void applyFilter() {
        resultsLayout.setVisibility(android.view.View.VISIBLE);

        indicator0.setVisibility(selectedTab == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        indicator1.setVisibility(selectedTab == 1 ? android.view.View.VISIBLE : android.view.View.GONE);
        indicator2.setVisibility(selectedTab == 2 ? android.view.View.VISIBLE : android.view.View.GONE);
        indicator3.setVisibility(selectedTab == 3 ? android.view.View.VISIBLE : android.view.View.GONE);
        indicator4.setVisibility(selectedTab == 4 ? android.view.View.VISIBLE : android.view.View.GONE);

        filteredVideos.clear();

        // today is taken once so every video is measured against the same moment; videoDate is
        // reused for each video.
        Calendar videoDate = Calendar.getInstance(), today = Calendar.getInstance();

        switch (selectedTab) {
            case 0:
                filteredVideos.addAll(allVideos);
                break;

            case 1:
                for (VideoInfo2 video : allVideos) {
                    // Tab 1 passes the epoch-millisecond publish time to DateUtils.isToday rather
                    // than using daysAgo.
                    if(DateUtils.isToday(video.publishedAt)) {
                        filteredVideos.add(video);
                    }
                }
                break;

            case 2:
                for (VideoInfo2 video : allVideos) {
                    videoDate.setTimeInMillis(video.publishedAt);
                    // Windows are counted in calendar days, not 24-hour spans, so a video from
                    // late yesterday is 1 day old; a publish time later than today gives a
                    // negative count and is kept.
                    if(daysAgo(today, videoDate) <= 3) {
                        filteredVideos.add(video);
                    }
                }
                break;

            case 3:
                for (VideoInfo2 video : allVideos) {
                    videoDate.setTimeInMillis(video.publishedAt);
                    if(daysAgo(today, videoDate) <= 7) {
                        filteredVideos.add(video);
                    }
                }
                break;

            case 4:
                for (VideoInfo2 video : allVideos) {
                    videoDate.setTimeInMillis(video.publishedAt);
                    if(daysAgo(today, videoDate) <= 30 ) {
                        filteredVideos.add(video);
                    }
                }
                break;
        }

        articleAdapter.notifyDataSetChanged();
    }

    // Calendar days between the two dates, counting across year boundaries
    private static int daysAgo(Calendar today, Calendar date) {
        // Starts from the day-of-year difference, then adds the full length of each year from the
        // video's year up to but excluding today's, which offsets the negative start. Example:
        // today is day 2 and the video is day 365 of a 365-day previous year, giving 2 − 365 + 365
        // = 2.
        int days = today.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR);
        for (int year = date.get(Calendar.YEAR); year < today.get(Calendar.YEAR); year++) {
            days += new GregorianCalendar(year, Calendar.JANUARY, 1).getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return days;
    }

    public void setupListeners() {
        // Suggestions and history use a two-column grid; results use a vertical list.
        searchResultsView.setLayoutManager(new GridLayoutManager(this, 2));
        searchResultsView.setAdapter(searchAdapter);

        articleListView.setLayoutManager(new LinearLayoutManager(this));
        articleListView.setAdapter(articleAdapter);

        backButton.setOnClickListener(this);
        tab0Layout.setOnClickListener(this);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        tab4Layout.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Ignored while a chosen suggestion is being written back; otherwise any edit
                // hides the results panel.
                if(!itemSelected) {
                    resultsLayout.setVisibility(View.GONE);
                    // Compared trimmed and case-insensitively, so adding a trailing space or only
                    // changing letter case does not fetch again.
                    if(!lastSearchText.equalsIgnoreCase(editable.toString().trim())) {
                        lastSearchText = editable.toString().trim();
                        onQueryChanged(lastSearchText);
                    }
                }
            }
        });

        // Pressing done picks the first suggestion, with the same history update and search as
        // tapping it; other actions and an empty list do nothing, and returning true consumes
        // every action.
        searchInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                if(!suggestions.isEmpty()) {
                    AppUtils.logWarning(TAG, "item : " + 0);

                    itemSelected = true;
                    for (int i = 0; i < settings.tags.size(); i++) {
                        if(settings.tags.get(i).equalsIgnoreCase(suggestions.get(0))) {
                            settings.tags.remove(i);
                            break;
                        }
                    }

                    if(settings.tags.size() == 8) {
                        settings.tags.remove(0);
                    }

                    settings.tags.add(suggestions.get(0));

                    SettingsStorage.saveTags(getBaseContext(), settings);

                    AppUtils.hideKeyboard(getBaseContext(), searchInput);
                    searchInput.setText(suggestions.get(0));
                    searchArticles(suggestions.get(0));
                }
            }
            return true;
        });

        // Shows the history on open, since no text change has fired yet.
        AppUtils.showKeyboard(this, searchInput);
        onQueryChanged("");
    }

    @Override
    public void onBackPressed() {
        // While results are shown, back returns to the empty search box instead of leaving;
        // itemSelected is reset before setText so the watcher handles the empty text and, when the
        // last query was not empty, restores the history.
        if(resultsLayout.getVisibility() == View.VISIBLE) {
            resultsLayout.setVisibility(android.view.View.GONE);

            itemSelected = false;

            searchInput.setText("");
            AppUtils.showKeyboard(this, searchInput);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Tab clicks only change selectedTab and refilter; the clear button does the same reset as
        // back does while results are open.
        int id = view.getId();
        if(id == ResourceIds.backButton) {
            finish();
        } else if(id == ResourceIds.tabAll) {
            selectedTab = 0;
            applyFilter();
        } else if(id == ResourceIds.tabToday) {
            selectedTab = 1;
            applyFilter();
        } else if(id == ResourceIds.tabThreeDays) {
            selectedTab = 2;
            applyFilter();
        } else if(id == ResourceIds.tabWeek) {
            selectedTab = 3;
            applyFilter();
        } else if(id == ResourceIds.tabMonth) {
            selectedTab = 4;
            applyFilter();
        } else if(id == ResourceIds.clearButton) {
            resultsLayout.setVisibility(android.view.View.GONE);
            itemSelected = false;

            searchInput.setText("");
            AppUtils.showKeyboard(this, searchInput);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activitySearch);

        apiParam = getIntent().getStringExtra("w10005");

        // Loaded before initAdapters and setupListeners, because setupListeners ends with
        // onQueryChanged("") reading settings.tags.
        settings = SettingsStorage.loadSettings(this);

        // Order matters: views first, then adapters, then listeners that attach those adapters to
        // the views.
        initViews();
        initAdapters();
        setupListeners();
    }
}
