/*
 * Shows the notes stored locally in Realm on a screen with three states: a main list with a
 * today's-alerts panel, a search view with keyword and tag results, and a no-record view.
 * onCreateContentView finds the views, and onViewCreated builds the four backing lists and their
 * adapters. onBindViews then wires clicks, recyclers and the search box, so it needs those
 * adapters to exist first. The search text drives the display: empty text shows the main list, a
 * leading '#' switches to tag results, and opening with a stock symbol prefills '#symbol' to list
 * that stock's related notes. Each change to a note goes through Realm and then refreshNoteList.
 * Alert times are chosen with a date picker followed by a time picker, and both report back to
 * this fragment.
 */
package com.valletro.mwinner.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.NoteEditActivity;
import com.valletro.mwinner.NoteListEditActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.StockCodes;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.adapter.NoteAdapter;
import app.adapter.NoteTodayAlertAdapter;
import app.bubble.NewsArticle;
import app.common.RequestHandler;
import app.dialog.input.NoteAlertSettingDialog;
import app.popup.SpacingItemDecoration;
import app.theme.ThemeResourceSets;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener and as the listener for both pickers, so onClick, onDateSet and
 * onTimeSet all run against this fragment's shared fields.
 */
public class NoteFragment extends BaseDataFragment implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, RequestHandler {
    
    private View headerView;
    private View restoreLayout;
    private View backupLayout;
    private ImageButton infoButton;
    /**
     * Assigned only in onRestoreState from the activity; onResume reads and resets flags in it, so
     * it must be set before the first resume.
     */
    private Setting setting;
    private View aaCloudStatusContainer;
    private TextView loginStateText;
    private TextView loginNameText;
    private View aaCloudStatusHeaderContainer;
    private View aaCloudStatusFooterContainer;
    private View aaCloudArrowDown;

    private LinearLayout inputContainer;
    //Main View
    private LinearLayout noteMainContainer;
    private RecyclerView notesRecycler;
    private NoteAdapter noteListAdapter;
    private List<NewsArticle> noteList;
    private RecyclerView todayAlertRecycler;
    private NoteTodayAlertAdapter todayAlertAdapter;
    private List<NewsArticle> todayAlertNotes;
    private TextView notesQtyText;
    private TextView todayAlertQtyText;
    private TextView todayAlertTitleText;
    private TextView todayAlertContentText;
    private RelativeLayout addNoteContainer;
    private RelativeLayout addNoteButton;
    private int selectedIndex = -1;
    private ImageView todayAlertThumbnail;
    private LinearLayout todayAlertContainer;

    private LinearLayout todayAlertSecondEmptyItem;
    private LinearLayout todayAlertThirdEmptyItem;
    private FrameLayout todayAlertItemsContainer;
    private View closeListButton;
    private TextView showAllNoteText;

    //Search View
    private LinearLayout searchContainer;
    private NestedScrollView noteScrollView;
    private RelativeLayout tagSearchClearButton;
    private TextView keywordQtyText;

    private LinearLayout keywordResultContainer;
    private RecyclerView keywordResultRecycler;
    private List<NewsArticle> keywordResultNotes;
    private NoteAdapter keywordResultAdapter;

    private TextView customTagQtyText;
    private View tagHeaderSpace;
    private LinearLayout searchCustomTagContainer;
    private RecyclerView customTagRecycler;
    private List<NewsArticle> customTagNotes;
    private NoteAdapter customTagAdapter;
    /**
     * True while the search text starts with '#'; refreshSearchResults then strips '#' from the
     * query, and the keyword section stays hidden.
     */
    private boolean tagSearchMode = false;

    //No Record View
    private RelativeLayout noRecordContainer;
    private RelativeLayout noRecordAddButton;
    private TextView noRecordShowAllText;

    /**
     * One dialog instance is reused for every note; showAlertSettings swaps in the note and a
     * fresh listener each time, and onTimeSet pushes the chosen time into it.
     */
    private NoteAlertSettingDialog alertDialog;
    private EditText searchEditText;

    /**
     * Set from the fragment arguments when the screen opens for a stock; non-null starts the
     * screen on that stock's related notes and lets new notes carry the symbol.
     */
    private String symbol = null;
    private String symbolName = null;

    /**
     * Filled by onDateSet and read by onTimeSet, which runs after the date is chosen, to build the
     * full alert time.
     */
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;
    private int pickedHour;
    private int pickedMinute;
    /**
     * True once the user leaves the related-notes view for the full list; with a symbol present,
     * Back returns to related notes, and new notes are then not linked to the symbol.
     */
    private boolean showingAllNotes = false;
    /**
     * Set in onViewCreated so that only the first onResume after a new view reads the arguments;
     * later resumes just refresh.
     */
    private boolean pendingInit;
    /**
     * Page value from the arguments; -1, the default, gives the 'quote' referral when a note is
     * added, and any other value gives 'quickquote'.
     */
    private int page = -1;

    /**
     * Builds the same request for every index, carrying only this fragment's action name.
     */
    @Override
    protected Request createRequest(int index) {
        Request r = new Request();
        r.setAction("NoteFragment");
        return r;
    }

    /**
     * Only looks up views; listeners and adapters are attached later in onBindViews. The cloud
     * status, login, info and backup/restore views are found under the header view rather than the
     * root.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_note, container, false);
        headerView = v.findViewById(R.id.view_header_1 );
        restoreLayout = headerView.findViewById(R.id.layout_restore);
        backupLayout = headerView.findViewById(R.id.layout_backup);
        infoButton = headerView.findViewById(R.id.button_info);
        loginStateText  = headerView.findViewById(R.id.text_view_login_state);
        loginNameText  = headerView.findViewById(R.id.text_view_login_name);
        aaCloudStatusContainer = headerView.findViewById(R.id.layout_aacloud_status_container);
        aaCloudStatusHeaderContainer = headerView.findViewById(R.id.layout_aacloud_status_header_container);
        aaCloudStatusFooterContainer = headerView.findViewById(R.id.layout_aacloud_status_footer_container);
        aaCloudArrowDown  = headerView.findViewById(R.id.image_view_arrow_down);
        noteMainContainer = v.findViewById(R.id.layout_note_main_container);
        searchContainer = v.findViewById(R.id.layout_note_search_container);
        addNoteContainer = v.findViewById(R.id.layout_add_note_container);
        noRecordContainer = v.findViewById(R.id.layout_no_record_container);

        keywordResultContainer = v.findViewById(R.id.layout_note_keyword_result_container);
        searchCustomTagContainer = v.findViewById(R.id.layout_note_search_custom_tag_container);
        inputContainer = v.findViewById(R.id.layout_input_container);

        addNoteButton = v.findViewById(R.id.layout_add_note_btn);
        noRecordAddButton = v.findViewById(R.id.layout_no_record_add_note_btn);

        todayAlertItemsContainer = v.findViewById(R.id.layout_today_alert_item_notes_container);
        notesRecycler = v.findViewById(R.id.recycler_view_notes_list);
        todayAlertRecycler = v.findViewById(R.id.recycler_view_today_alert_notes_list);
        keywordResultRecycler = v.findViewById(R.id.recycler_view_note_keyword_result);
        customTagRecycler = v.findViewById(R.id.recycler_view_note_search_custom_tag);
        tagHeaderSpace  = v.findViewById(R.id.view_tag_header_space);
        showAllNoteText = v.findViewById(R.id.text_view_show_all_note);
        noRecordShowAllText = v.findViewById(R.id.text_view_no_record_show_all_note);
        noteScrollView = v.findViewById(R.id.scroll_view_note_list);


        tagSearchClearButton = v.findViewById(R.id.layout_tag_search_clear_button);
        searchEditText = v.findViewById(R.id.edit_text_search);
        notesQtyText = v.findViewById(R.id.text_view_notes_qty);
        todayAlertQtyText = v.findViewById(R.id.text_view_today_alert_notes_qty);
        customTagQtyText  = v.findViewById(R.id.text_view_note_search_custom_tag_qty);
        keywordQtyText  = v.findViewById(R.id.text_view_note_search_keyword_qty);

        closeListButton = v.findViewById(R.id.view_today_alert_notes_close_list_btn);

        todayAlertTitleText = v.findViewById(R.id.text_view_today_alert_first_item_title);
        todayAlertContentText = v.findViewById(R.id.text_view_today_alert_first_item_content);
        todayAlertThumbnail = v.findViewById(R.id.image_view_today_alert_first_item_thumbnail);
        todayAlertContainer = v.findViewById(R.id.layout_today_alert_notes_container);

        todayAlertSecondEmptyItem = v.findViewById(R.id.layout_today_alert_second_empty_item);
        todayAlertThirdEmptyItem = v.findViewById(R.id.layout_today_alert_third_empty_item);

        return v;
    }

    /**
     * Creates the four lists once and hands each one to its adapter. Later refreshes clear and
     * refill these same list objects so the adapters keep seeing them. Each adapter's callbacks
     * index into their own list, so a position from one adapter is never looked up in another
     * list.
     */
    @Override
    protected void onViewCreated(View v) {
        pendingInit = true;
        noteList = new ArrayList<>();
        todayAlertNotes = new ArrayList<>();
        customTagNotes = new ArrayList<>();
        keywordResultNotes = new ArrayList<>();

        // The today-alert list only opens notes; it offers no delete or alert action.
        todayAlertAdapter = new NoteTodayAlertAdapter(getActivity(), todayAlertNotes, new NoteTodayAlertAdapter.OnNoteClickListener() {
            @Override
            public void onItemClick(int index) {
                NoteEditActivity.startWithSymbol(getActivity(), todayAlertNotes.get(index).getNewsId(), ((MainActivity) getActivity()).hasFullAccess() , 12348);
            }
        });

        // The main, tag and keyword adapters share three actions: open the note for editing, ask
        // before deleting it, or edit its alert.
        noteListAdapter = new NoteAdapter(getActivity(), noteList, new NoteAdapter.NoteActionListener() {
            @Override
            public void onItemClick(int index) {
                NoteEditActivity.startWithSymbol(getActivity(), noteList.get(index).getNewsId(), ((MainActivity) getActivity()).hasFullAccess() , 12348);
            }

            @Override
            public void onDeleteClick(int index) {
                confirmDeleteNote(noteList.get(index));
            }

            @Override
            public void onAlertClick(int index) {
                showAlertSettings(noteList.get(index));
            }
        });

        customTagAdapter = new NoteAdapter(getActivity(), customTagNotes, new NoteAdapter.NoteActionListener() {
            @Override
            public void onItemClick(int index) {
                NoteEditActivity.startWithSymbol(getActivity(), customTagNotes.get(index).getNewsId(), ((MainActivity) getActivity()).hasFullAccess(), 12348);
            }

            @Override
            public void onDeleteClick(int index) {
                confirmDeleteNote(customTagNotes.get(index));
            }

            @Override
            public void onAlertClick(int index) {
                showAlertSettings(customTagNotes.get(index));
            }
        });

        keywordResultAdapter = new NoteAdapter(getActivity(), keywordResultNotes, new NoteAdapter.NoteActionListener() {
            @Override
            public void onItemClick(int index) {
                NoteEditActivity.startWithSymbol(getActivity(), keywordResultNotes.get(index).getNewsId(), ((MainActivity) getActivity()).hasFullAccess(), 12348);
            }

            @Override
            public void onDeleteClick(int index) {
                confirmDeleteNote(keywordResultNotes.get(index));
            }

            @Override
            public void onAlertClick(int index) {
                showAlertSettings(keywordResultNotes.get(index));
            }
        });
    }

    /**
     * Back is intercepted only when the screen was opened for a stock and the user switched to all
     * notes; it then restores the related view and consumes the key. Every other case goes to the
     * base class.
     */
    @Override
    public boolean handleKeyEvent(int key, KeyEvent event) {
        if (key == KeyEvent.KEYCODE_BACK && showingAllNotes && symbol != null) {
            showingAllNotes = false;
            showRelatedNotes();
            return true;
        }

        return super.handleKeyEvent(key, event);
    }

    /**
     * Caches the activity's setting object, which onResume later depends on.
     */
    @Override
    protected void onRestoreState( Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        MainActivity a = (MainActivity) getActivity();
        setting = a.getSetting();
    }

    /**
     * Event 1 reloads the lists, 70 opens the list-editing screen, and 67 acts as a tap on the add
     * button, including its 30-note check. Any other id is passed to the base onReceiveEvent.
     */
    @Override
    public void onEventClick(int eventId, View v) {
        switch (eventId) {
            case 1:
                refreshNoteList();
                break;
            case 70:
                NoteListEditActivity.launch(getActivity());
                break;
            case 67:
                addNoteButton.performClick();
                break;
            default:
                super.onReceiveEvent(eventId);
                break;
        }
    }

    /**
     * Must run after onViewCreated, because it sets the adapters created there on the recyclers.
     * It shows the login state once from the activity; the user id text is made visible only when
     * logged in and is not hidden again here.
     */
    @Override
    protected void onBindViews(View v) {
        addNoteButton.setOnClickListener(this);
        noRecordAddButton.setOnClickListener(this);
        todayAlertItemsContainer.setOnClickListener(this);
        closeListButton.setOnClickListener(this);
        tagSearchClearButton.setOnClickListener(this);
        aaCloudStatusHeaderContainer.setOnClickListener(this);
        aaCloudStatusFooterContainer.setOnClickListener(this);
        showAllNoteText.setOnClickListener(this);
        noRecordShowAllText.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        restoreLayout.setOnClickListener(this);
        backupLayout.setOnClickListener(this);
        MainActivity a = (MainActivity) getActivity();
        loginStateText.setText(a.isLoggedIn() ? R.string.price_alert_account_logged_in : R.string.price_alert_account_not_log_in);
        if (a.isLoggedIn())
        {
            loginNameText.setText(a.getCurrentUser().getStringExtra("user_id"));
            loginNameText.setVisibility(View.VISIBLE);
        }

        // 10dp converted to pixels for the current screen, e.g. 30 px at a density of 3. It spaces
        // the items in three of the four lists; the today-alert list gets no spacing.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP /*units*/, 10 /*size*/, getResources().getDisplayMetrics() /* resources */);
        notesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        notesRecycler.setAdapter(noteListAdapter);
        // Nested scrolling is turned off on each list, so the list does not start nested scrolls
        // with its parent.
        notesRecycler.setNestedScrollingEnabled(false);
        notesRecycler.addItemDecoration(new SpacingItemDecoration(padding, 0, padding, padding));

        todayAlertRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        todayAlertRecycler.setAdapter(todayAlertAdapter);
        todayAlertRecycler.setNestedScrollingEnabled(false);

        keywordResultRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        keywordResultRecycler.setAdapter(keywordResultAdapter);
        keywordResultRecycler.setNestedScrollingEnabled(false);
        keywordResultRecycler.addItemDecoration(new SpacingItemDecoration(padding, 0, padding, padding));

        customTagRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        customTagRecycler.setAdapter(customTagAdapter);
        customTagRecycler.setNestedScrollingEnabled(false);
        customTagRecycler.addItemDecoration(new SpacingItemDecoration(padding, 0, padding, padding));

        // Enter only hides the keyboard; searching needs no submit because the text watcher below
        // reacts to every edit. Returning true consumes the key-up of Enter.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((v.getId() == R.id.edit_text_search) && (event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    AppUtils.hideKeyboard(getActivity(), searchEditText);
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text restores the main list and hides the search, no-record and
                // clear-button views without running any query.
                if (s.toString().isEmpty()) {
                    noteMainContainer.setVisibility(View.VISIBLE);
                    searchContainer.setVisibility(View.GONE);
                    noRecordContainer.setVisibility(View.GONE);
                    tagSearchClearButton.setVisibility(View.GONE);
                    noteScrollView.setVisibility(View.VISIBLE);
                    return;
                }

                // The first character chooses the mode: '#abc' is a tag search that shows only tag
                // matches, while 'abc' also shows keyword results. The text is non-empty here, so
                // substring(0, 1) cannot fail.
                if (s.toString().substring(0, 1).equals("#")) {
                    tagSearchMode = true;
                    keywordResultContainer.setVisibility(View.GONE);
                } else {
                    tagSearchMode = false;
                    keywordResultContainer.setVisibility(View.VISIBLE);
                }

                noteMainContainer.setVisibility(View.GONE);
                searchContainer.setVisibility(View.VISIBLE);
                tagSearchClearButton.setVisibility(View.VISIBLE);
                // Every edit re-runs both Realm queries.
                refreshSearchResults();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment pauses.
        AppUtils.hideKeyboard(getContext(), searchEditText);
    }

    /**
     * Second step of choosing an alert time. It combines the date stored by onDateSet with this
     * hour and minute, sets the seconds to zero, and hands the result to the open alert dialog.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        AppUtils.logMessage("NoteFragment", "Time Picker :: [ Hour : " + hourOfDay + ", Minute : " + minute + "]");

        pickedHour = hourOfDay;
        pickedMinute = minute;

        Calendar c = Calendar.getInstance();
        c.set(pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute, 0);

        alertDialog.setDate(c.getTime());
    }

    /**
     * Shows a confirmation; only the delete button calls deleteNote, and cancel has no action.
     */
    public void confirmDeleteNote(final NewsArticle a) {
        AppUtils.createDialogWithNegative(getActivity(), getString(R.string.note_list_remove_msg), getString(R.string.delete), (dialog, which) -> deleteNote(a, dialog, which), getString(R.string.cancel), null).show();
    }

    /**
     * Order matters here. The scheduled alert is cancelled from the in-memory note first, and then
     * the stored note is found by id and removed in a transaction. The tracking referral is
     * 'quote' when the screen was opened for a stock and 'menu' otherwise.
     */
    private void deleteNote(final NewsArticle a, DialogInterface dialog, int which) {
        MainActivity activity = (MainActivity) getActivity();
        int language = activity.getSetting().getIntExtra("language",0);
        activity.trackEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + "notepad_note_remove", symbol==null?"menu":"quote");
        AppUtils.cancelNoteAlert(getContext(), a);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                NewsArticle alert = realm.where(NewsArticle.class).equalTo("id", a.getNewsId()).findFirst();
                alert.deleteFromRealm();
            }
        });
        realm.close();



        // Reads the full list again only to report how many notes remain after the deletion.
        List<NewsArticle> recordList = getAllNotes();
        activity.trackEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + "notepad_count", "" + recordList.size());

        refreshNoteList();
    }

    /**
     * Query notes which are tagged with current stock symbol and show them on screen
     */
    private void showRelatedNotes() {
        // Setting '#symbol' fires the text watcher, which switches to tag mode and fills the
        // results, so the related list comes from the tag query. The search input is then hidden,
        // the show-all link is offered, and the activity header switches to this stock.
        searchEditText.setText("#" + symbol);
        inputContainer.setVisibility(View.GONE);
        tagHeaderSpace.setVisibility(View.GONE);
        showAllNoteText.setVisibility(View.VISIBLE);
        MainActivity activity = (MainActivity) getActivity();
        activity.setFragmentTab(8);
        activity.setSymbolHeaderVisibility(0);
        activity.setSymbolHeader(symbol);
        activity.updateFragmentTab(R.string.note_list_related_notes);
    }



    /**
     * Argument handling runs only while pendingInit is set. The arguments are cleared after use,
     * so a recreated view finds no symbol and starts on the plain list. Every resume reloads the
     * lists and reports a page view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingInit) {
            if (getArguments() != null && getArguments().getString("symbol") != null) {
                symbol = getArguments().getString("symbol");
                symbolName = getArguments().getString("name");
                page = getArguments().getInt("page", -1);
                showRelatedNotes();

                getArguments().clear();
            } else {
                symbol = null;
                symbolName = null;
                // Clearing the search box also fires the watcher, which returns the screen to the
                // main list.
                searchEditText.setText("");
            }
            pendingInit = false;
        }
        refreshNoteList();
        // A pending request to open a note is consumed once: both stored values are reset before
        // the editor opens, so the next resume does not open the note again.
        if (setting.getBooleanExtra("is_note_to_quote_page", false)) {
            String uniqueID = setting.getStringExtra("note_to_quote_page_note_id");
            setting.putExtra("is_note_to_quote_page", false);
            setting.putExtra("note_to_quote_page_note_id", "");
            NoteEditActivity.startWithSymbol(getActivity(), uniqueID, ((MainActivity) getActivity()).hasFullAccess(), 12348);
        }
        MainActivity activity = (MainActivity) getActivity();
        int language = activity.getSetting().getIntExtra("language",0);
        activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + "notepad");
    }

    public NoteFragment() {
        super();
    }

    /**
     * Exact match on either a note's tags or its related symbols, newest lastUpdate first. Results
     * are copied out of Realm before the instance closes, so the returned objects stay readable
     * afterwards but are detached from the database.
     */
    public List<NewsArticle> searchNotesByTag(String str) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<NewsArticle> query = realm.where(NewsArticle.class)
                .equalTo("tags.tag", str)
                .or()
                .equalTo("relatedSymbols.tag", str)
                .sort("lastUpdate", Sort.DESCENDING)
                .findAll();
        List<NewsArticle> notes = new ArrayList<NewsArticle>(realm.copyFromRealm(query));
        realm.close();
        return notes;
    }

    /**
     * Case-insensitive substring match in the title or the content, e.g. 'abc' matches a title 'My
     * ABC note'; newest lastUpdate first, copied out before close.
     */
    public List<NewsArticle> searchNotesByKeyword(String str) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<NewsArticle> query = realm.where(NewsArticle.class)
                .contains("title", str, Case.INSENSITIVE)
                .or()
                .contains("content", str, Case.INSENSITIVE)
                .sort("lastUpdate", Sort.DESCENDING)
                .findAll();
        List<NewsArticle> notes = new ArrayList<NewsArticle>(realm.copyFromRealm(query));
        realm.close();
        return notes;
    }

    /**
     * Every stored note, newest update first; callers compare its size with the 30-note limit.
     */
    public List<NewsArticle> getAllNotes() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<NewsArticle> query = realm.where(NewsArticle.class)
                .sort("lastUpdate", Sort.DESCENDING)
                .findAll();
        List<NewsArticle> notes = new ArrayList<NewsArticle>(realm.copyFromRealm(query));
        realm.close();
        return notes;
    }

    /**
     * Builds today's window in local time, from midnight to the next midnight, with the lower
     * bound included and the upper bound excluded. An alert at 00:00 today counts; one at 00:00
     * tomorrow does not. Only enabled alerts are kept, earliest first.
     */
    public List<NewsArticle> queryTodayAlertNotes() {
        Realm realm = Realm.getDefaultInstance();

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date startDate = new Date(c.getTimeInMillis());

        c.add(Calendar.DAY_OF_MONTH, 1);
        Date endDate = new Date(c.getTimeInMillis());

        RealmResults<NewsArticle> query = realm.where(NewsArticle.class)
                .greaterThanOrEqualTo("alertDate", startDate)
                .lessThan("alertDate", endDate)
                .equalTo("alertEnable", true)
                .sort("alertDate", Sort.ASCENDING)
                .findAll();
        List<NewsArticle> notes = new ArrayList<NewsArticle>(realm.copyFromRealm(query));
        realm.close();
        return notes;
    }

    /**
     * First step of choosing an alert time: it stores the date and opens the time picker, which
     * reports to onTimeSet. The picker starts at the current time. For today's date the preset is
     * moved 30 minutes ahead, e.g. 14:45 becomes 15:15 and 14:10 becomes 14:40. From 23:30 on, the
     * shift gives hour 24, so the preset is skipped and the current time stays.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Calendar months are zero-based, so one is added only for the log. The stored value stays
        // zero-based to match Calendar.set in onTimeSet.
        AppUtils.logMessage("NoteFragment", "Date Picker :: [ Year : " + year + ", Month : " + (monthOfYear + 1) + ", Day : " + dayOfMonth + "]");

        pickedYear = year;
        pickedMonth = monthOfYear;
        pickedDay = dayOfMonth;

        Calendar c = Calendar.getInstance();
        TimePickerDialog timePicker = TimePickerDialog.newInstance(this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), false);

        if (pickedYear == c.get(Calendar.YEAR)
                && pickedMonth == c.get(Calendar.MONTH)
                && pickedDay == c.get(Calendar.DAY_OF_MONTH)) {

            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            if (minute >= 30) {
                hour++;
                minute -= 30;
            } else {
                minute += 30;
            }

            if (hour < 24) {
                timePicker.setInitialSelection(hour, minute, 0);
            }
        }

        timePicker.show(getChildFragmentManager(), "NoteFragment");
    }

    /**
     * Points the reused dialog at this note and installs a listener bound to it. On confirm, the
     * note is changed inside a Realm transaction and written back with insertOrUpdate, so edits to
     * a copied note reach the database.
     */
    public void showAlertSettings(NewsArticle a) {
        if (alertDialog == null) {
            alertDialog = new NoteAlertSettingDialog();
        }
        alertDialog.setAlert(a);
        alertDialog.setListener(new NoteAlertSettingDialog.AlertSettingListener() {
            @Override
            public void onConfirm(String title, Date date, boolean enable) {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                try {
                    a.setRead(enable);
                    if (date != null) {
                        a.setPublishDate(date);
                    }

                    // An alert is scheduled only when it is enabled and has a date; otherwise any
                    // existing alert for the note is cancelled.
                    if (enable && date != null) {

                        //Generate insert Alarm ID
                        if (a.getStatus() == -1) {
                            // A status of -1 marks a note with no alarm id yet. The counter in
                            // preferences is raised, e.g. a stored 4 gives id 5, and commit writes
                            // it before the id is stored on the note, so later changes reuse it.
                            SharedPreferences prefs = getActivity().getSharedPreferences("MWinner", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            int alarmId = prefs.getInt("alarm_id", 0) + 1;
                            editor.putInt("alarm_id", alarmId);
                            editor.commit();

                            a.setStatus(alarmId);
                        }
                        AppUtils.scheduleNoteAlert(getActivity(), a);
                    } else {
                        AppUtils.cancelNoteAlert(getActivity(), a);
                    }
                    realm.insertOrUpdate(a);
                    realm.commitTransaction();
                } finally {
                    // If anything before the commit throws, the still-open transaction is rolled
                    // back here; the instance is closed in either case.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }
                // Runs after the transaction is closed, so the reloaded lists show the new alert
                // state.
                refreshNoteList();
            }

            // The picker starts from the note's current alert date, or from today if the note has
            // none; dates before today cannot be picked.
            @Override
            public void onDatePickerClick() {
                Calendar c = Calendar.getInstance();
                if(a.getPublishDate() != null) {
                    c.setTime(a.getPublishDate());
                }

                DatePickerDialog datePicker = DatePickerDialog.newInstance(NoteFragment.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePicker.setMinDate(Calendar.getInstance());
                datePicker.show(getChildFragmentManager(), "NoteFragment");
            }
        });
        alertDialog.show(getFragmentManager(), "NoteAlertSettingDialog");
    }

    @Override
    public void onClick(View v) {
        final MainActivity a = (MainActivity) getActivity();
        switch (v.getId()) {
            // Restore and backup open the same full-screen page on the second surface; only the
            // type value in the bundle differs.
            case R.id.layout_restore:
                Bundle data = new Bundle();
                data.putInt("type", 200);
                data.putInt("page", 123);
                a.showFullScreen(102, data, R.id.container_surface_2);
                break;
            case R.id.layout_backup:
                data = new Bundle();
                data.putInt("type", 100);
                data.putInt("page", 123);
                a.showFullScreen(102, data, R.id.container_surface_2);
                break;
            case R.id.button_info:
                // The info dialog is kept in the shared progressDialog field, so both its own
                // button handler and the popup-confirm case can dismiss it.
                progressDialog = AppUtils.createInfoDialog(getActivity(), getString(R.string.setting_aa_cloud_backup_info_title),
                        AppUtils.InfoDialogType.AACLOUD, null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                            }
                        });
                progressDialog.show();
                break;

            case R.id.button_popup_confirm:
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }

                break;


            // A footer tap collapses the status panel and shows the arrow. A header tap expands
            // the panel and hides the arrow while keeping its space.
            case R.id.layout_aacloud_status_footer_container:
                aaCloudArrowDown.setVisibility(View.VISIBLE);
                aaCloudStatusContainer.setVisibility(View.GONE);
                break;
            case R.id.layout_aacloud_status_header_container:
                aaCloudArrowDown.setVisibility(View.INVISIBLE);
                aaCloudStatusContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_add_note_btn:
            case R.id.layout_no_record_add_note_btn:
                // Builds the tracking referral: 'menu' without a stock. With a stock, page is
                // 'quote' or 'quickquote' and the market is appended, e.g. an HK symbol on the
                // quote page gives 'quote_hk_' plus the symbol; UNDEFINE keeps 'menu'.
                int language = a.getSetting().getIntExtra("language",0);

                String baseUrl = a.getBaseUrl(a.hasFullAccess(), language);
                String url = baseUrl +  "notepad_note_add";
                String referral = "menu";
                if (symbol !=  null) {
                    String page;
                    if (this.page == -1){
                        page = "quote";
                    }else{
                        page = "quickquote";
                    }
                    switch (StockCodes.detectMarket(symbol)) {
                        case HK: referral = page + "_hk_" + symbol;
                            break;
                        case SZ:
                        case SH: referral = page + "_cn_" + symbol;
                            break;
                        case US: referral = page + "_us_" + symbol;
                            break;
                        case UNDEFINE:
                            break;
                        default: referral = page;
                    }
                }
                a.trackEvent(url, referral);
                Realm realm = Realm.getDefaultInstance();

                // The limit counts every stored note, not only this stock's. At 30 or more, an
                // error is shown and no editor opens.
                boolean maxRecordReached = realm.where(NewsArticle.class)
                                                .findAll().size() >=30;
                realm.close();

                if (maxRecordReached) {
                    AppUtils.showSuccessFailDialog(getFragmentManager(), getString(R.string.note_list_error_message_max_30_notes),
                            false, getString(R.string.ok), null, null);
                } else {
                    // Pass symbol to new note if it is relative to that stock
                    if (symbol == null || showingAllNotes) {
                        // In the all-notes view a new note is not tied to the stock, even when one
                        // was given.
                        NoteEditActivity.startNewNote(getActivity(), ((MainActivity) getActivity()).hasFullAccess(), 12348);
                    } else {
                        try {
                            NoteEditActivity.start(getActivity(), null, symbol, symbolName, ((MainActivity) getActivity()).hasFullAccess(), 12348);
                        } catch (Exception exp) {
                        }
                    }
                }
                break;
            // Leaves the related view. Clearing the text returns to the main list through the
            // watcher, the search input comes back, and the activity header reverts to the general
            // notes title.
            case R.id.text_view_show_all_note:
            case R.id.text_view_no_record_show_all_note:
                showingAllNotes = true;
                searchEditText.setText("");
                inputContainer.setVisibility(View.VISIBLE);
                tagHeaderSpace.setVisibility(View.VISIBLE);
                showAllNoteText.setVisibility(View.GONE);
                a.setFragmentTab(0);
                a.setSymbolHeaderVisibility(8);
                a.setHeaderTitle(R.string.note_list_note);
                break;
            // Tapping the stacked summary expands today's alerts into the full list. The close
            // button toggles between the two views and is rotated 180 while the summary shows.
            case R.id.layout_today_alert_item_notes_container:
                closeListButton.setRotation(0);
                todayAlertItemsContainer.setVisibility(View.GONE);
                todayAlertRecycler.setVisibility(View.VISIBLE);
                break;
            case R.id.view_today_alert_notes_close_list_btn:
                if (todayAlertItemsContainer.getVisibility() == View.GONE) {
                    closeListButton.setRotation(180);
                    todayAlertItemsContainer.setVisibility(View.VISIBLE);
                    todayAlertRecycler.setVisibility(View.GONE);
                } else {
                    closeListButton.setRotation(0);
                    todayAlertItemsContainer.setVisibility(View.GONE);
                    todayAlertRecycler.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.layout_tag_search_clear_button:
                // Clearing the text also leaves search mode through the watcher.
                tagSearchClearButton.setVisibility(View.GONE);
                searchEditText.setText("");
                break;
        }
    }

    /**
     * Both queries always run. In tag mode every '#' is removed first, e.g. '#ABC' queries 'ABC'.
     * The no-record view appears only when both results are empty, and its show-all link is
     * visible only in a stock's related view. The counts are updated only when something was
     * found.
     */
    public void refreshSearchResults() {
        String queryStr = searchEditText.getText().toString();

        if (tagSearchMode) {
            queryStr = queryStr.replace("#", "");
        }

        keywordResultNotes.clear();
        keywordResultNotes.addAll(searchNotesByKeyword(queryStr));

        customTagNotes.clear();
        customTagNotes.addAll(searchNotesByTag(queryStr));

        if (customTagNotes.isEmpty() && keywordResultNotes.isEmpty()) {
            noRecordContainer.setVisibility(View.VISIBLE);
            noRecordShowAllText.setVisibility(
                    symbol != null && !showingAllNotes
                    ? View.VISIBLE
                    : View.INVISIBLE);
            noteScrollView.setVisibility(View.GONE);
        } else {
            noRecordContainer.setVisibility(View.GONE);
            noteScrollView.setVisibility(View.VISIBLE);

            keywordQtyText.setText(
                    getString(R.string.note_list_total_note_qty_total) +
                            keywordResultNotes.size() +
                            getString(R.string.note_list_item));

            customTagQtyText.setText(
                    getString(R.string.note_list_total_note_qty_total) +
                            customTagNotes.size() +
                            getString(R.string.note_list_item));
        }
        keywordResultAdapter.notifyDataSetChanged();
        customTagAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the main list and today's alerts from Realm, and re-runs the search when the search
     * view is showing, so every section is current after any change. The add prompt shows only
     * when there are no notes.
     */
    public void refreshNoteList() {
        AppUtils.logMessage("NoteFragment", "updateNoteList");
        noteList.clear();
        noteList.addAll(getAllNotes());
        noteListAdapter.notifyDataSetChanged();
        addNoteContainer.setVisibility(noteList.isEmpty() ? View.VISIBLE : View.GONE);
        // The count reads like '12/30' and switches to the highlight color at exactly 30, the most
        // the add button allows. Colors come from the theme arrays, indexed by market type.
        if (noteList.size() == 30) {
            notesQtyText.setTextColor(getResources().getColor(ThemeResourceSets.noteListTotalQtyHighlightTextColors[AppUtils.marketType]));
        }
        else {
            notesQtyText.setTextColor(getResources().getColor(ThemeResourceSets.noteListQtyTextColors[AppUtils.marketType]));
        }
        notesQtyText.setText(noteList.size() + "/30");

        todayAlertNotes.clear();
        todayAlertNotes.addAll(queryTodayAlertNotes());
        if (!todayAlertNotes.isEmpty()) {
            // The first, earliest alert fills the summary card. Its thumbnail comes from the
            // author field decoded as Base64 image bytes; invalid Base64 leaves a null bitmap.
            NewsArticle article = todayAlertNotes.get(0);
            todayAlertTitleText.setText(article.getTitle());
            todayAlertContentText.setText(article.getContent());

            if(article.getAuthor() != null && !article.getAuthor().isEmpty()) {
                Bitmap bitmap = null;
                try {
                    byte[] byteArray = Base64.decode(article.getAuthor(), Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                } catch (IllegalArgumentException e) {
                    // Not valid Base64; the thumbnail shows no image.
                }
                todayAlertThumbnail.setImageBitmap(bitmap);
            }


            todayAlertContainer.setVisibility(View.VISIBLE);

            todayAlertQtyText.setText("(" + todayAlertNotes.size() + ")");
            // The card starts collapsed, showing the summary with the close button rotated.
            closeListButton.setRotation(180);

            // With one alert the plain list shows and there is nothing to toggle. With two alerts,
            // one placeholder is stacked under the card; with three or more, two are stacked, so
            // the pile shows at most three.
            if (todayAlertNotes.size() == 1) {
                closeListButton.setVisibility(View.GONE);
                todayAlertItemsContainer.setVisibility(View.GONE);
                todayAlertSecondEmptyItem.setVisibility(View.GONE);
                todayAlertThirdEmptyItem.setVisibility(View.GONE);
                todayAlertRecycler.setVisibility(View.VISIBLE);
            }
            if (todayAlertNotes.size() == 2) {
                closeListButton.setVisibility(View.VISIBLE);
                todayAlertItemsContainer.setVisibility(View.VISIBLE);
                todayAlertSecondEmptyItem.setVisibility(View.VISIBLE);
                todayAlertThirdEmptyItem.setVisibility(View.GONE);
                todayAlertRecycler.setVisibility(View.GONE);
            }
            if (todayAlertNotes.size() > 2) {
                closeListButton.setVisibility(View.VISIBLE);
                todayAlertItemsContainer.setVisibility(View.VISIBLE);
                todayAlertSecondEmptyItem.setVisibility(View.VISIBLE);
                todayAlertThirdEmptyItem.setVisibility(View.VISIBLE);
                todayAlertRecycler.setVisibility(View.GONE);
            }

            todayAlertAdapter.notifyDataSetChanged();

        } else {
            todayAlertContainer.setVisibility(View.GONE);
        }

        if (searchContainer.getVisibility() == View.VISIBLE) {
            refreshSearchResults();
        }
    }

    /**
     * Only a status of 0 goes on to read the original request; a response with no status defaults
     * to 5 and is ignored.
     */
    @Override
    public void onResponse2(Response response) {

        int status = response.getIntExtra("status", 5);
        if (status == 0) {
            Request request = response.getParcelableExtra("request");
            response.getParcelableArrayListExtra("body");
            switch (request.getMainFlags()) {

            }
        }

    }
}
