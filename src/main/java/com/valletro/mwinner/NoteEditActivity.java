/*
 * Hosts a note editor whose editing surface is a local HTML page in a WebView, while the activity
 * stores notes in Realm and supplies native features. The page reaches Java by navigating to
 * mwinner: URLs, which shouldOverrideUrlLoading parses, and by calling getInfoJson through the
 * javatojs bridge. Java answers by running page functions such as setAlert, setTags, setImage and
 * setSuggestedSymbol. onCreate loads the note named by the intent, setupWebView loads the page,
 * and onPageFinished pushes the stored note into it. Images are read on one background thread and
 * posted back to the WebView, stock suggestions come from a request answered in onResponse2, and
 * alert times come from a dialog followed by date and time pickers.
 */
package com.valletro.mwinner;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StockSuggestionAdapter;
import app.bubble.NewsArticle;
import app.bubble.NewsAttachment;
import app.common.RequestHandler;
import app.dialog.input.MessageAlertDialog;
import app.dialog.input.NoteAlertSettingDialog;
import app.popup.SpacingItemDecoration;
import app.theme.AnalyticsTracker;
import app.theme.ThemeResourceSets;

import kotlin.Unit;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PermissionHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteEditActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener, RequestHandler {

    /**
     * Static foreground flag: onResume sets it and onPause clears it, so other code can tell
     * whether this editor is on screen.
     */
    public static boolean isActive = false;
    private Setting setting;
    private boolean paidUser = false;
    private TextView doneView;
    private ImageView backView;
    private WebView webView;
    private RelativeLayout galleryLayout;
    private RelativeLayout cameraLayout;
    private ImageView cameraIcon;
    private ImageView galleryIcon;
    private TextView galleryLabel;
    private TextView cameraLabel;

    private LinearLayout toolContainer;
    private RecyclerView suggestionList;
    private StockSuggestionAdapter suggestionAdapter;
    private LinearLayout stockSuggestionLayout;
    private View emptyView;
    private View suggestionCloseView;
    private PermissionHelper permissionHelper;
    private String customTagSymbol;
    private String customTagName;
    /**
     * Shared with suggestionAdapter, which reads this same list, so it is cleared and refilled in
     * place and then the adapter is notified.
     */
    private ArrayList<Stock> stockList = new ArrayList<>();
    private AnalyticsTracker analyticsLogger;
    /**
     * Mirrors the page's image count; 5 is the cap, and at 5 the camera and gallery buttons are
     * disabled and drawn in the disabled colour.
     */
    private int imageCount = 0;
    private NoteAlertSettingDialog alertDialog;
    /**
     * Stays null for a new note until the first getInfoJson call creates it in Realm; afterwards
     * it is a managed Realm object, so every change to it must happen inside a transaction.
     */
    private NewsArticle note;
    private EditMode mode = EditMode.READ;
    private boolean alertEnabled = false;
    /**
     * True only for a note opened without an id and not yet confirmed with Done; backing out of
     * edit mode while it is true deletes the note.
     */
    private boolean isNewNote = false;
    /**
     * The picked date fields are filled by onDateSet and read by onTimeSet, so the date picker
     * must finish before the time picker.
     */
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;
    private int pickedHour;
    private int pickedMinute;

    /**
     * One worker thread, so images are read and inserted in the order they were picked; onDestroy
     * shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Used on Android 13 and later, where the system content picker needs no storage permission;
     * the chosen URIs go to submitImageInsertion.
     */
    private final androidx.activity.result.ActivityResultLauncher<String> imagePickerLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.GetMultipleContents(),
            this::submitImageInsertion
    );

    public static void startWithSymbol(Activity from, String symbol, boolean paidUser, int resultCode) {
        NoteEditActivity.start(from, symbol, "", null, paidUser, resultCode);
    }

    /**
     * No note id and an empty symbol means start adds only the paid-user extra, so
     * loadNoteFromIntent treats the note as new.
     */
    public static void startNewNote(Activity from, boolean paidUser, int resultCode) {
        NoteEditActivity.start(from, null, "", null, paidUser, resultCode);
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // An existing note is pushed into the freshly loaded page; its rank field holds the
            // image count and its read flag holds whether the alert is on.
            if (note != null) {
                imageCount = note.getRank();
                cameraLayout.setEnabled(imageCount != 5);
                galleryLayout.setEnabled(imageCount != 5);
                // Each of these four lines picks the disabled or the normal colour for the current
                // market type, so the buttons look greyed out exactly when five images are
                // present.
                galleryLabel.setTextColor(getResources().getColor(imageCount == 5 ? ThemeResourceSets.noteEditTextDisableColors[AppUtils.marketType] : ThemeResourceSets.noteEditTextColors[AppUtils.marketType]));
                cameraLabel.setTextColor(getResources().getColor(imageCount == 5 ? ThemeResourceSets.noteEditTextDisableColors[AppUtils.marketType] : ThemeResourceSets.noteEditTextColors[AppUtils.marketType]));
                galleryIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getBaseContext(), imageCount == 5 ? ThemeResourceSets.noteEditTextDisableColors[AppUtils.marketType] : ThemeResourceSets.noteEditTextColors[AppUtils.marketType]), PorterDuff.Mode.SRC_IN);
                cameraIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getBaseContext(), imageCount == 5 ? ThemeResourceSets.noteEditTextDisableColors[AppUtils.marketType] : ThemeResourceSets.noteEditTextColors[AppUtils.marketType]), PorterDuff.Mode.SRC_IN);
                alertEnabled = note.isRead();
                if (alertEnabled) {
                    // The alert time is kept in the note's publish date and sent to the page as
                    // text such as 2024/05/01 09:30.
                    String timestamp = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(note.getPublishDate());
                    webView.loadUrl("javascript:setAlert(" + alertEnabled + ",'" + timestamp + "')");
                } else {
                    webView.loadUrl("javascript:setAlert(" + alertEnabled + ")");
                }
                if (note.getSource() != null) {
                    // quote() turns the stored raw content into an escaped JavaScript string
                    // literal, so quotes and line breaks in it cannot end the call early.
                    webView.evaluateJavascript("setWebContent(" + JSONObject.quote(note.getSource()) + ")", null);
                }
                updateTagsInWeb();
            } else {
                // A new note has nothing to restore, so the page is asked to show the keyboard and
                // a tap is sent 200 ms later to give it input focus.
                webView.loadUrl("javascript:showKeyboard()");
                scheduleTap();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Util.log("NoteEditActivity", "shouldOverrideUrlLoading: fromContent=" + (view == webView) + " ;url:" + url);
            Uri uri = Uri.parse(url);
            // A URL without a scheme is left for the WebView to handle itself.
            if (uri.getScheme() == null)
                return false;
            // mwinner: URLs are messages from the page rather than pages to open. Each query
            // parameter below is checked on its own, so one URL may carry several, and true is
            // returned so the WebView never navigates to it.
            if (uri.getScheme().equals("mwinner")) {
                if (uri.getQueryParameter("target") != null) {
                    // Hands the tapped stock code and the note id back to the caller as the
                    // activity result and closes the editor.
                    if ("quote".equalsIgnoreCase(uri.getQueryParameter("target"))) {
                        Util.log("NoteEditActivity", "stock code:" + uri.getQueryParameter("stockcode"));
                        try {
                            String stockCode = uri.getQueryParameter("stockcode");
                            Intent resultData = new Intent();
                            resultData.putExtra("stockcode", stockCode);
                            resultData.putExtra("note_id", note != null ? note.getNewsId() : null);
                            setResult(RESULT_OK, resultData);
                            finish();
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (uri.getQueryParameter("showPage") != null) {
                    String showPage = uri.getQueryParameter("showPage");
                    // Opens the tag search screen with the note's current symbols: links go under
                    // w10002 and attachments under w10001, trimmed, and the chosen tags come back
                    // in onActivityResult under request code 10001.
                    if ("relatedSymbol".equalsIgnoreCase(showPage) && note != null) {
                        Intent intent = new Intent(getApplication(), NoteTagSearchActivity.class);
                        if (note.getLinks().size() > 0) {
                            ArrayList<String> links = new ArrayList<>();
                            for (NewsAttachment newsSymbol : note.getLinks()) {
                                links.add(newsSymbol.getValue().trim());
                            }
                            intent.putStringArrayListExtra("w10002", links);
                        }
                        if (note.getAttachments().size() > 0) {
                            ArrayList<String> attachments = new ArrayList<>();
                            for (NewsAttachment newsSymbol : note.getAttachments()) {
                                attachments.add(newsSymbol.getValue().trim());
                            }
                            intent.putStringArrayListExtra("w10001", attachments);
                        }
                        startActivityForResult(intent, 10001);

                    }
                    if ("alert".equalsIgnoreCase(showPage) && note != null) {
                        // The dialog is created once and reused, but its note and listener are set
                        // again each time it opens.
                        if (alertDialog == null) {
                            alertDialog = new NoteAlertSettingDialog();
                        }
                        alertDialog.setAlert(note);
                        alertDialog.setListener(
                                new NoteAlertSettingDialog.AlertSettingListener() {

                                    @Override
                                    public void onDatePickerClick() {
                                        // The date picker starts at the stored alert date, or at
                                        // today when none is set, and cannot go earlier than
                                        // today; onDateSet and then onTimeSet carry the choice
                                        // back to the dialog.
                                        Calendar calendar = Calendar.getInstance();
                                        if (note.getPublishDate() != null) {
                                            calendar.setTime(note.getPublishDate());
                                        }
                                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                                                NoteEditActivity.this,
                                                calendar.get(Calendar.YEAR),
                                                calendar.get(Calendar.MONTH),
                                                calendar.get(Calendar.DAY_OF_MONTH));
                                        Calendar minDate = Calendar.getInstance();
                                        datePickerDialog.setMinDate(minDate);
                                        datePickerDialog.show(getSupportFragmentManager(), "NoteEditActivity");
                                    }

                                    @Override
                                    public void onConfirm(String timestamp, Date date, boolean alert) {
                                        // note is a managed Realm object, so the alert flag and
                                        // date are changed inside this transaction and written
                                        // with insertOrUpdate before commit.
                                        Realm realm = Realm.getDefaultInstance();
                                        realm.beginTransaction();
                                        note.setRead(alert);
                                        if (date == null) {
                                            webView.loadUrl("javascript:setAlert(" + alert + ",'')");
                                        } else {
                                            note.setPublishDate(date);
                                            webView.loadUrl("javascript:setAlert(" + alert + ",'" + timestamp + "')");
                                        }
                                        if (alert && date != null) {
                                            // A status of -1 means no alarm id yet. The next id
                                            // comes from a counter in shared preferences: a stored
                                            // 7 gives this note 8 and stores 8. commit() writes
                                            // synchronously, so the id is saved before the alert
                                            // is scheduled, and a note that already has an id
                                            // keeps it.
                                            if (note.getStatus() == -1) {
                                                SharedPreferences preferences = getSharedPreferences("MWinner", MODE_PRIVATE);
                                                int alarmId = preferences.getInt("alarm_id", 0);
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putInt("alarm_id", ++alarmId);
                                                editor.commit();
                                                note.setStatus(alarmId);
                                            }
                                            // Only an enabled alert with a date is scheduled and
                                            // logged; turning the alert off just stores the flag.
                                            Util.scheduleNoteAlert(getBaseContext(), note);
                                            String subKey = analyticsLogger.buildPagePrefix(paidUser, setting.getIntExtra("language", 0)) + "notepad_note_notification";
                                            analyticsLogger.logPageView(subKey, setting.getIntExtra("user_gender", -1));
                                        }
                                        realm.insertOrUpdate(note);
                                        realm.commitTransaction();
                                        realm.close();
                                    }
                                });
                        alertDialog.show(getSupportFragmentManager(), "NoteAlertSettingDialog");
                    }
                    if ("maxLengthError".equalsIgnoreCase(showPage)) {
                        Util.showMessageDialog(getSupportFragmentManager(), getString(R.string.note_edit_cannot_exceed_3000_words), false, getString(R.string.ok), null, null);
                    }
                    if ("maxAShareError".equalsIgnoreCase(showPage)) {
                        Util.showMessageDialog(getSupportFragmentManager(), String.format(getString(R.string.note_edit_max_a_share), "20"), false, getString(R.string.ok), null, null);
                    }
                }
                if (uri.getQueryParameter("state") != null) {
                    String state = uri.getQueryParameter("state");
                    if ("edit".equalsIgnoreCase(state)) {
                        // The page entered editing, so the native Done button and tool bar are
                        // shown.
                        setMode(EditMode.EDIT);
                    }
                    if ("read".equalsIgnoreCase(state)) {
                        // The page left editing; running its getInfoJson function leads to the
                        // bridge method of the same name, which saves the JSON it receives.
                        webView.loadUrl("javascript:getInfoJson()");
                    }
                }
                if (uri.getQueryParameter("imageCount") != null) {
                    String count = uri.getQueryParameter("imageCount");
                    try {
                        imageCount = Integer.parseInt(count);
                    } catch (Exception e) {
                        // A count that cannot be parsed is treated as the cap, which disables both
                        // image buttons.
                        imageCount = 5;
                    }
                    cameraLayout.setEnabled(imageCount != 5);
                    galleryLayout.setEnabled(imageCount != 5);
                    galleryLabel.setTextColor(getResources().getColor(imageCount == 5 ? ThemeResourceSets.noteEditTextDisableColors[AppUtils.marketType] : ThemeResourceSets.noteEditTextColors[AppUtils.marketType]));
                    cameraLabel.setTextColor(getResources().getColor(imageCount == 5 ? ThemeResourceSets.noteEditTextDisableColors[AppUtils.marketType] : ThemeResourceSets.noteEditTextColors[AppUtils.marketType]));
                    galleryIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getBaseContext(), imageCount == 5 ? ThemeResourceSets.noteEditTextDisableColors[AppUtils.marketType] : ThemeResourceSets.noteEditTextColors[AppUtils.marketType]), PorterDuff.Mode.SRC_IN);
                    cameraIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getBaseContext(), imageCount == 5 ? ThemeResourceSets.noteEditTextDisableColors[AppUtils.marketType] : ThemeResourceSets.noteEditTextColors[AppUtils.marketType]), PorterDuff.Mode.SRC_IN);
                }
                if (uri.getQueryParameter("event") != null) {
                    String event = uri.getQueryParameter("event");
                    if ("paste".equalsIgnoreCase(event)) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = clipboard.getPrimaryClip();
                        // Only the text of the first clipboard item is pasted; an empty clipboard
                        // or a non-text item does nothing.
                        if (clip != null && clip.getItemCount() > 0) {
                            ClipData.Item item = clip.getItemAt(0);
                            if (item.getText() != null) {
                                String content = item.getText().toString();
                                // quote() yields an escaped JavaScript string literal
                                webView.evaluateJavascript("setClipboardContent(" + JSONObject.quote(content) + ")", null);
                            }
                        }
                    } else if ("showKeyboard".equalsIgnoreCase(event)) {
                        webView.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(webView, 0);
                        // After the keyboard is shown the page is asked for its info JSON again,
                        // which saves the note's current state.
                        webView.loadUrl("javascript:getInfoJson()");
                    }
                }
                if (uri.getQueryParameter("suggestedSymbol") != null) {
                    String symbol = uri.getQueryParameter("suggestedSymbol");
                    Util.log("NoteEditActivity", "symbol " + symbol);
                    if (symbol != null && !symbol.isEmpty()) {
                        // Codes of up to six characters start a search; longer ones clear the
                        // page's suggested symbol, and an empty one hides the suggestion bar.
                        if (symbol.length() <= 6) {
                            showSuggestion(symbol);
                        } else {
                            webView.loadUrl("javascript:setSuggestedSymbol('','')");
                        }
                    } else {
                        stockSuggestionLayout.setVisibility(View.GONE);
                    }
                }
                return true;
            }
            return false;
        }
    };

    // Sends a tap to the centre of the web view so that it takes the input focus
    private void simulateTap() {
        float x = webView.getWidth() / 2f;
        float y = webView.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        // The up event comes 100 ms after the down event at the same point, so the pair reads as a
        // single tap.
        long eventTime = downTime + 100;

        MotionEvent motionDown = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent motionUp = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);

        webView.dispatchTouchEvent(motionDown);
        webView.dispatchTouchEvent(motionUp);

        // Events from obtain() are returned to the system pool once dispatched.
        motionDown.recycle();
        motionUp.recycle();
    }

    private void pushGalleryImage(String content) {
        webView.evaluateJavascript("setImage(" + JSONObject.quote(content) + ");", null);
    }

    private void insertImagesFromUris(List<Uri> uris) {
        // Runs on the executor thread so reading the images stays off the main thread; each result
        // is posted back because the WebView must be used from the UI thread. A failing URI is
        // logged and the rest still go in.
        for (Uri uri : uris) {
            try {
                String content = Util.readImage(this, uri);
                webView.post(() -> pushGalleryImage(content));
            } catch (Exception e) {
                Util.logException("NoteEditActivity", e);
            }
        }
    }

    private void submitImageInsertion(List<Uri> uris) {
        // Entry point for the Android 13+ picker result; the work is queued on the single worker
        // thread.
        executor.submit(() -> insertImagesFromUris(uris));
    }

    private void pushImageFromUri(String content) {
        webView.evaluateJavascript("setImage(" + JSONObject.quote(content) + ");", null);
    }

    /**
     * Same work as insertImagesFromUris, used for Matisse results on older Android versions.
     */
    private void insertGalleryImages(List<Uri> uris) {
        for (Uri uri : uris) {
            try {
                String content = Util.readImage(this, uri);
                webView.post(() -> pushImageFromUri(content));
            } catch (Exception e) {
                Util.logException("NoteEditActivity", e);
            }
        }
    }

    private void pushCameraImage(String content) {
        webView.evaluateJavascript("setImage(" + JSONObject.quote(content) + ");", null);
    }

    /**
     * Reads the photo the camera app wrote to the cache file and posts it to the page; a read
     * failure is logged and nothing is inserted.
     */
    private void insertCameraImage(File file) {
        try {
            String content = Util.readImageFile(this, file);
            webView.post(() -> pushCameraImage(content));
        } catch (Exception e) {
            Util.logException("NoteEditActivity", e);
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Opens this app's system settings page so the user can grant the storage permission that
        // was refused.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private Unit onPermissionResult(Boolean granted) {
        if (granted) {
            // Only the free slots can be picked: with 3 images already in the note, maxSelectable
            // is 5 - 3 = 2.
            if (imageCount < 5) {
                com.zhihu.matisse.SelectionCreator specificActivity = com.zhihu.matisse.Matisse.from(this)
                        .choose(com.zhihu.matisse.MimeType.ofImage(), false)
                        .countable(true)
                        .maxSelectable(5 - imageCount)
                        .restrictOrientation(1)
                        .thumbnailScale(0.85f);

                int theme = AppUtils.marketType;
                // Market types 0 and 2 get the Matisse Zhihu theme, all others the Dracula theme;
                // the picked URIs come back under request code 10002.
                boolean useZhihuStyle = theme == 0 || theme == 2;
                specificActivity.theme(useZhihuStyle ? R.style.Matisse_Zhihu : R.style.Matisse_Dracula)
                        .forResult(10002);
            }
        } else {
            // A refused permission shows a dialog whose positive button opens the app settings
            // page.
            Util.buildDialog(
                    this,
                    getString(R.string.error_msg_permission_not_granted),
                    getString(R.string.open_setting),
                    this::openAppSettings,
                    getString(R.string.cancel_no_need),
                    null
            ).show();
        }
        return null;
    }

    private void scheduleTap() {
        // The 200 ms delay gives the page time to be ready before the synthetic tap.
        webView.postDelayed(this::simulateTap, 200);
    }

    public static void start(Activity from, String noteId, String symbol, String symbolName, boolean paidUser, int resultCode) {
        // The caller is flagged as active while the editor runs.
        if (from instanceof MainActivity) {
            ((MainActivity) from).setAppActive(true);
        }
        Intent intent = new Intent(from, NoteEditActivity.class);
        intent.putExtra("paid_user", paidUser);
        // The note id travels as w10002 and the symbol and its name as ks and ksn; onCreate and
        // loadNoteFromIntent read them back.
        if (!TextUtils.isEmpty(noteId)) {
            intent.putExtra("w10002", noteId);
        }
        if (symbol != null && !TextUtils.isEmpty(symbol)) {
            Bundle bundle = new Bundle();
            bundle.putString("ks", symbol);
            bundle.putString("ksn", symbolName);
            intent.putExtras(bundle);
        }
        // The result code becomes the request code the caller sees when the editor finishes, for
        // example after a quote link is tapped.
        androidx.core.app.ActivityCompat.startActivityForResult(from, intent, resultCode, null);
    }

    /**
     * Shows the note's alert again after a reminder has fired; a note not saved yet, or one that
     * never had an alert time, has none to show.
     */
    public void refreshAlertText() {
        if (note == null || note.getPublishDate() == null) {
            return;
        }
        String timestamp = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(note.getPublishDate());
        webView.loadUrl("javascript:setAlert(" + note.isRead() + ",'" + timestamp + "')");
    }

    @Override
    public boolean handles(Request request) {
        // Only responses to the 492 request built in searchStocks are routed to this activity.
        return request.getMainFlags() == 492;
    }

    /**
     * Must run after setContentView, since every lookup needs the inflated layout.
     */
    public void bindViews() {
        galleryIcon = findViewById(R.id.image_view_gallery_label);
        cameraIcon = findViewById(R.id.image_view_camera_label);
        galleryLabel = findViewById(R.id.text_view_gallery_label);
        cameraLabel = findViewById(R.id.text_view_camera_label);

        doneView = findViewById(R.id.text_view_done);
        galleryLayout = findViewById(R.id.layout_gallery);
        cameraLayout = findViewById(R.id.layout_camera);
        toolContainer = findViewById(R.id.layout_tool_container);
        webView = findViewById(R.id.web_view_note);
        backView = findViewById(R.id.image_view_back);
        stockSuggestionLayout = findViewById(R.id.layout_stock_code_suggestion);
        suggestionList = findViewById(R.id.recycler_stock_code_suggestion);
        suggestionCloseView = findViewById(R.id.view_stock_code_suggestion_close);
        emptyView = findViewById(R.id.view_empty);
    }

    @Override
    public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
        Util.log("NoteEditActivity", "Time Picker :: [ Hour : " + hourOfDay + ", Minute : " + minute + "]");
        // Combines the date kept by onDateSet with the chosen time at zero seconds and hands it to
        // the alert dialog, which must already be open.
        pickedHour = hourOfDay;
        pickedMinute = minute;
        Calendar now = Calendar.getInstance();
        now.set(pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute, 0);
        alertDialog.setDate(now.getTime());
    }

    public List<NewsArticle> listNotes() {
        // The results are copied out of Realm so they stay usable after this instance is closed;
        // they are sorted newest update first.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<NewsArticle> results = realm
                .where(NewsArticle.class)
                .sort("lastUpdate", Sort.DESCENDING)
                .findAll();
        List<NewsArticle> copies = new ArrayList<>(realm.copyFromRealm(results));
        realm.close();
        return copies;
    }

    public void loadNoteFromIntent() {
        // With an id the stored note is looked up, and it can still be null if no note has that
        // id; without one the note counts as new.
        if (getIntent().getStringExtra("w10002") != null) {
            String newsId = getIntent().getStringExtra("w10002");
            note = findNoteById(newsId);
        } else {
            isNewNote = true;
        }
    }

    /**
     * Called by the page through the javatojs bridge, which runs off the UI thread, so all work is
     * moved to the UI thread where the Realm instance and WebView are used.
     */
    @JavascriptInterface
    public void getInfoJson(final String json) {
        Util.log("NoteEditActivity", json);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                boolean created = note == null;
                if (note == null) {
                    // The first save of a new note creates it with a random UUID as its primary
                    // key.
                    note = realm.createObject(NewsArticle.class, UUID.randomUUID().toString());
                }
                try {
                    JSONObject object = new JSONObject(json);
                    note.setSource(object.optString("raw"));
                    note.setTitle(object.optString("title"));
                    note.setContent(object.optString("content"));
                    // The page's thumbnail value is stored in the author field and its image count
                    // in rank, the field onPageFinished reads back.
                    note.setAuthor(object.optString("thumbnail"));
                    note.setRank(object.optInt("imageCount"));
                    note.setUpdateDate(Calendar.getInstance().getTime());
                    // Links are rebuilt from the page's relatedSymbols on every save, so symbols
                    // removed in the page also disappear here.
                    note.getLinks().clear();
                    JSONArray symbolsArray = object.optJSONArray("relatedSymbols");
                    if (symbolsArray != null && symbolsArray.length() > 0) {
                        for (int i = 0; i < symbolsArray.length(); i++) {
                            JSONObject symbolObject = symbolsArray.optJSONObject(i);
                            NewsAttachment newsSymbol = realm.createObject(NewsAttachment.class, UUID.randomUUID().toString());
                            newsSymbol.setValue(symbolObject.optString("symbol"));
                            note.getLinks().add(newsSymbol);
                        }
                    } else if (customTagSymbol != null) {
                        NewsAttachment newsSymbol = realm.createObject(NewsAttachment.class, UUID.randomUUID().toString());
                        newsSymbol.setValue(customTagSymbol);
                        note.getAttachments().add(newsSymbol);
                        webView.evaluateJavascript("setSuggestedSymbol(" + JSONObject.quote(customTagSymbol) + "," + JSONObject.quote(customTagName) + ")", null);
                        customTagName = "";
                        customTagSymbol = null;
                    }
                } catch (JSONException e) {
                    Util.logException("NoteEditActivity", e);
                }
                realm.commitTransaction();
                // The total number of notes is logged to analytics after every save, and only when
                // there is at least one.
                int size = listNotes().size();
                if (size > 0) {
                    String event = analyticsLogger.buildPagePrefix(paidUser, setting.getIntExtra("language", 0)) + "notepad_count";
                    analyticsLogger.logScreen(event, setting.getIntExtra("user_gender", -1), "" + size);
                }
                updateTagsInWeb();
                if (!created) {
                    realm.close();
                }
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Util.log("NoteEditActivity", "Date Picker :: [ Year : " + year + ", Month : " + (monthOfYear + 1) + ", Day : " + dayOfMonth + "]");
        pickedYear = year;
        pickedMonth = monthOfYear;
        pickedDay = dayOfMonth;
        // onTimeSet combines this date with the chosen time.
        Calendar now = Calendar.getInstance();
        // The time picker starts at the current time. When today is picked, it is preset 30
        // minutes ahead: 14:45 becomes 15:15, and 14:10 becomes 14:40, unless that passes midnight.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND),
                false);
        if (pickedYear == now.get(Calendar.YEAR)
                && pickedMonth == now.get(Calendar.MONTH)
                && pickedDay == now.get(Calendar.DAY_OF_MONTH)) {
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            // Adding 30 minutes in hour and minute parts: 14:45 gives 15 and 15, 14:10 gives 14
            // and 40.
            if (minute >= 30) {
                hour = hour + 1;
                minute = minute - 30;
            } else {
                minute = minute + 30;
            }
            // If the result reaches hour 24 the preset is skipped and the picker keeps the current
            // time.
            if (hour < 24) {
                timePickerDialog.setInitialSelection(hour, minute, 0);
            }
        }
        timePickerDialog.show(getSupportFragmentManager(), "NoteEditActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.log("NoteEditActivity", "requestCode:" + requestCode + " resultCode:" + resultCode);
        // Gallery picks from Matisse, queued on the worker thread.
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            final List<Uri> mSelected = com.zhihu.matisse.Matisse.obtainResult(data);
            executor.submit(() -> insertGalleryImages(mSelected));
        }
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            // The same cache path the camera click handler passed to the camera app as its output
            // file.
            File tempFile = new File(getCacheDir().getAbsolutePath() + "/images/tmp.jpg");
            executor.submit(() -> insertCameraImage(tempFile));
        }

        if (requestCode == 10001 && resultCode == RESULT_OK) {
            // The tag search returns the full chosen tag list, which replaces all attachments;
            // links are left as they are.
            ArrayList<String> tags = data.getStringArrayListExtra("w10001");
            if (tags != null) {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                note.getAttachments().clear();
                for (int i = 0; i < tags.size(); i++) {
                    NewsAttachment newsSymbol = realm.createObject(NewsAttachment.class, UUID.randomUUID().toString());
                    newsSymbol.setValue(tags.get(i));
                    note.getAttachments().add(newsSymbol);
                }
                realm.commitTransaction();
                realm.close();
                String subKey = analyticsLogger.buildPagePrefix(paidUser, setting.getIntExtra("language", 0)) + "notepad_note_tag";
                analyticsLogger.logPageView(subKey, setting.getIntExtra("user_gender", -1));
            }
            // The page is refreshed on every OK result, even when no tag list came back.
            updateTagsInWeb();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving edit mode asks for confirmation; cancelling keeps the editor open.
        if (mode == EditMode.EDIT) {
            Util.showMessageDialog(getSupportFragmentManager(), getString(R.string.note_edit_cancel_editing), true, getString(R.string.ok),
                 null, new MessageAlertDialog.AlertListener() {
                @Override
                public void onConfirm() {
                    // A note that is still new was created only by the page's automatic saves, so
                    // confirming the exit deletes it from Realm.
                    if (isNewNote) {
                        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                NewsArticle article = realm.where(NewsArticle.class)
                                        .equalTo("id", note.getNewsId())
                                        .findFirst();
                                article.deleteFromRealm();
                            }
                        });
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                    finish();
                }
                @Override
                public void onCancel() {

                }
            });
        } else {
            // In read mode the activity closes at once, with the keyboard hidden first.
            super.onBackPressed();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_back:
                onBackPressed();
                break;
            case R.id.text_view_done:
                // Done confirms the note, so a later back press no longer deletes it, and the
                // native and page editors both switch to read mode.
                isNewNote = false;
                setMode(EditMode.READ);
                webView.loadUrl("javascript:setEditMode(false)");
                break;
            case R.id.layout_camera:
                // The camera opens only while fewer than 5 images are present and only if some app
                // handles the capture intent.
                if (imageCount < 5) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            File path = new File(getCacheDir().getAbsolutePath() + "/images/");
                            if (!path.exists()) {
                                path.mkdir();
                            }
                            File tempFile = new File(path, "tmp.jpg");
                            if (!tempFile.exists()) {
                                tempFile.createNewFile();
                            }
                            // The camera app writes the photo through this FileProvider content
                            // URI into the cache file, which onActivityResult reads under request
                            // code 10003.
                            Uri contentUri = FileProvider.getUriForFile(this, "com.valletro.dzh.fileprovider", tempFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                            startActivityForResult(intent, 10003);
                        }
                    } catch (Exception e) {
                        Util.logException("NoteEditActivity", e);
                    }
                }
                break;
            case R.id.view_stock_code_suggestion_close:
                stockSuggestionLayout.setVisibility(View.GONE);
                // Closing the bar also clears the page's suggested symbol.
                webView.loadUrl("javascript:setSuggestedSymbol('','')");
                break;
            case R.id.layout_gallery:
                // Android 13 and later use the system picker without asking for a permission;
                // older versions first request storage access and then open Matisse.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    imagePickerLauncher.launch("image/*");

                } else {
                    permissionHelper.requestStoragePermission(this::onPermissionResult);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are loaded first because analytics, theme and language all read them.
        setting = PreferenceStore.getSetting(this);
        paidUser = getIntent().getBooleanExtra("paid_user", false);
        if (getIntent().getExtras() != null) {
            // A symbol passed by start becomes the custom tag that getInfoJson attaches to a note
            // with no related symbols.
            customTagSymbol = getIntent().getExtras().getString("ks", null);
            customTagName = getIntent().getExtras().getString("ksn", "");
            Util.log("NoteEditActivity", "mCustomTagSymbol:" + customTagSymbol);
        }
        analyticsLogger = new AnalyticsTracker(this);
        String event = analyticsLogger.buildPagePrefix(paidUser, setting.getIntExtra("language", 0)) + "notepad_note_open";
        // The open source is logged as quote when a symbol came with the intent and as menu
        // otherwise.
        analyticsLogger.logScreen(event, setting.getIntExtra("user_gender", -1),(customTagSymbol==null?"menu":"quote"));
        permissionHelper = new PermissionHelper(this);
        // Theme and language are applied before setContentView so the inflated views use them.
        Util.applyTheme(this, setting.getIntExtra("theme", 0));
        Util.applyLanguage(this, setting.getIntExtra("language", 2));
        setContentView(R.layout.activity_note_edit);
        // Views are bound before the WebView is set up, because setupWebView and the page
        // callbacks use them.
        bindViews();
        loadNoteFromIntent();
        setupWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null && !executor.isShutdown()) {
            // Stops queued image reads; running ones are interrupted.
            executor.shutdownNow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    public NewsArticle findNoteById(String newsId) {
        // The Realm instance is left open, so the managed note returned stays usable in the later
        // transactions on this thread.
        Realm realm = Realm.getDefaultInstance();
        NewsArticle article = realm.where(NewsArticle.class)
                .equalTo("id", newsId)
                .findFirst();
        return article;
    }

    public void searchStocks(String query) {
        Request request = new Request();
        // The main flag 492 is what handles and onResponse2 check; the request asks for up to 20
        // results for the keyword.
        request.addMainAndModeFlags(492, 0);
        request.putExtra("language", setting.getIntExtra("language", 0));
        request.putExtra("type", 2);
        request.putExtra("page_size", 20);
        request.putExtra("keyword", query);
        sendRequest(request, this);
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
        // ADD only records the mode. EDIT shows Done and the tool bar and taps the page for focus;
        // READ hides them and the suggestion bar, hides the keyboard and moves focus to emptyView
        // so the WebView loses it.
        switch (mode) {
            case ADD:
                break;
            case EDIT:
                doneView.setVisibility(View.VISIBLE);
                toolContainer.setVisibility(View.VISIBLE);
                scheduleTap();
                break;
            case READ:
                doneView.setVisibility(View.GONE);
                toolContainer.setVisibility(View.GONE);
                stockSuggestionLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                emptyView.requestFocus();
                break;
        }
    }

    /**
     * Requires a non-null note. Attachments come first, then links, and the LinkedHashSet drops
     * repeats in first-seen order: attachments A, B and links B, C give setTags(["A","B","C"]); no
     * symbols give setTags([]).
     */
    public void updateTagsInWeb() {
        StringBuilder sb = new StringBuilder();
        Set<String> links = new LinkedHashSet<>();
        if (note.getAttachments() != null) {
            for (NewsAttachment newsSymbol : note.getAttachments()) {
                links.add(newsSymbol.getValue());
            }
        }
        if (note.getLinks() != null) {
            for (NewsAttachment newsSymbol : note.getLinks()) {
                links.add(newsSymbol.getValue());
            }
        }
        List<String> linkList = new ArrayList<>();
        linkList.addAll(links);
        if (linkList.size() > 0) {
            for (int i = 0; i < linkList.size(); i++) {
                // Each tag is quoted as a JavaScript string literal before it is joined into the
                // array.
                sb.append(JSONObject.quote(linkList.get(i)));
                if (i != linkList.size() - 1) {
                    sb.append(",");
                }
            }
        }
        webView.evaluateJavascript("setTags([" + sb.toString() + "])", null);
    }

    public void setupWebView() {
        // The editor always starts in read mode; the page later reports state=edit when editing
        // begins.
        setMode(EditMode.READ);
        doneView.setOnClickListener(this);
        backView.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        suggestionCloseView.setOnClickListener(this);
        suggestionAdapter = new StockSuggestionAdapter(this, stockList, new StockSuggestionAdapter.OnSuggestionClickListener() {
            @Override
            public void onItemClick(int position) {
                // A US code is preferred when present; otherwise the plain code is sent to the
                // page with the stock's description.
                Stock stock = stockList.get(position);
                String usCode = stock.getStringExtra("us_code");
                String stockCode = usCode == null || TextUtils.isEmpty(usCode) ? stock.getStringExtra("code") : usCode;
                String stockDesp = stock.getStringExtra("desp");
                webView.evaluateJavascript("setSuggestedSymbol(" + JSONObject.quote(stockCode) + "," + JSONObject.quote(stockDesp) + ")", null);
            }
        });
        suggestionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.addItemDecoration(new SpacingItemDecoration(10));
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // Exposes this activity's @JavascriptInterface methods, here getInfoJson, to the page as
        // the javatojs object.
        webView.addJavascriptInterface(this, "javatojs");
        // The page is loaded 300 ms after setup and never before onCreate returns.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page gets pn 2 when colorSign is 1 and 1 otherwise, a style number mapped
                // from the market type (1 by default), the language code for the stored language
                // index, and real=1 for paid users.
                int pn = AppUtils.colorSign == 1 ? 2 : 1;
                int style = 1;
                switch (AppUtils.marketType) {
                    case 0: {
                        style = 1;
                        break;
                    }
                    case 1: {
                        style = 4;
                        break;
                    }
                    case 2: {
                        style = 6;
                        break;
                    }
                    case 3: {
                        style = 5;
                        break;
                    }
                }
                String lang = AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 0)];
                webView.loadUrl("file:///android_asset/notes_android_v1.5/notes_android.html?style=" + style + "&lang=" + lang + "&pn=" + pn + "&real=" + (paidUser ? "1" : "0"));
            }
        }, 300);
    }

    @Override
    public void onResponse2(Response response) {
        // A missing status reads as 5, so only an explicit status 0 for a 492 request refreshes
        // the list.
        int status = response.getIntExtra("status", 5);
        if (status == 0) {
            Request request = response.getParcelableExtra("request");
            if (request.getMainFlags() == 492) {
                List<Stock> results = response.getParcelableArrayListExtra("body");
                stockList.clear();
                if (results != null && !results.isEmpty()) {
                    stockList.addAll(results);
                }
            }
        }
        // The bar is shown after every response; after a failed request the previous list stays,
        // and if the list is empty the page's suggestion is cleared.
        suggestionAdapter.notifyDataSetChanged();
        stockSuggestionLayout.setVisibility(View.VISIBLE);
        if (stockList.isEmpty()) {
            webView.loadUrl("javascript:setSuggestedSymbol('','')");
        }
    }

    public void showSuggestion(String symbol) {
        // The bar is shown at once while the search runs; the list is filled in onResponse2.
        stockSuggestionLayout.setVisibility(View.VISIBLE);
        searchStocks(symbol);

    }

    /**
     * The editor's display state: READ and EDIT change what is shown and where focus goes, while
     * ADD is only stored.
     */
    public enum EditMode {
        ADD,
        EDIT,
        READ
    }
}
