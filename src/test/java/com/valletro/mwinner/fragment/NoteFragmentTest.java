package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.NoteEditActivity;
import com.valletro.mwinner.NoteListEditActivity;

import app.dialog.input.NoteAlertSettingDialog;

/**
 * From the app's start: notes written in the editor page, tagged with stock codes, found
 * by tag on the notes page, and a reminder that shows a notification. The test plays the editor
 * page's part (notes_android.html): its links to the activity and its javatojs.getInfoJson call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NoteFragmentTest {

    /** The alarm the reminder set. */
    private static ShadowAlarmManager.ScheduledAlarm reminder;

    /**
     * The servers start once for the class and stop after all its tests, while the app is closed
     * after each test so every test starts again from the home page.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void notesAreWrittenTaggedFoundAndRemind() throws Exception {
        MainActivity main = AppDriver.startToHome();
        AppDriver.openPage(123);
        write(main, "Tencent results", "Buy on dips", "00700", true);
        // This note sets no reminder, so reminder still holds the first note's alarm.
        write(main, "HSBC dividend", "Hold for the dividend", "00005", false);
        RecyclerView notes = main.findViewById(R.id.recycler_view_notes_list);
        assertEquals(2, notes.getAdapter().getItemCount());

        ((EditText) main.findViewById(R.id.edit_text_search)).setText("#00700");
        AppDriver.settle();
        RecyclerView tagged = main.findViewById(R.id.recycler_view_note_search_custom_tag);
        // Only the note tagged 00700 matches "#00700", so the tag list has one row of the two
        // notes.
        assertEquals(1, tagged.getAdapter().getItemCount());

        // the reminder's alarm goes off
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Sending the alarm's PendingIntent stands in for the alarm going off; the notification
        // permission is granted first so a notification can be posted.
        reminder.operation.send();
        AppDriver.settle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The title ends with the first note's title, which shows the alarm belongs to that note.
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.title").toString().endsWith("Tencent results"));
        AppDriver.screenshot("target/jobs/123-notes.png");
    }

    @Test
    public void aNoteDeletedOnTheListEditPageLeavesItAndTheNotesList() throws Exception {
        MainActivity main = AppDriver.startToHome();
        AppDriver.openPage(123);
        write(main, "Sell on strength", "Take profit", "00883", true);
        RecyclerView notes = main.findViewById(R.id.recycler_view_notes_list);
        // The count is read rather than assumed, so later checks compare against whatever the list
        // held before the deletion.
        int before = notes.getAdapter().getItemCount();
        AppDriver.tap(main.findViewById(R.id.container_header), R.id.layout_button_edit_note_list);
        AppDriver.controller().pause();
        // The list-edit activity is built from the intent the edit button made main start, so it
        // gets that intent's extras.
        ActivityController<NoteListEditActivity> edit = Robolectric.buildActivity(NoteListEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AppDriver.settle();
        RecyclerView rows = edit.get().findViewById(R.id.recycler_view);
        assertEquals(before, rows.getAdapter().getItemCount());
        AppDriver.tapRow(rows, 0);
        AppDriver.tap(edit.get().getWindow().getDecorView(), R.id.text_view_delete);
        // Delete asks for confirmation; the positive button of the latest alert dialog confirms
        // it.
        AppDriver.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.settle();
        assertEquals(before - 1, rows.getAdapter().getItemCount());
        // the deleted note's reminder is cancelled with it
        assertTrue(shadowOf(reminder.operation).isCanceled());
        AppDriver.tap(edit.get().getWindow().getDecorView(), R.id.text_view_done);
        edit.pause().stop().destroy();
        AppDriver.controller().resume();
        AppDriver.settle();
        // Only after main resumes does its notes list show one row fewer.
        assertEquals(before - 1, notes.getAdapter().getItemCount());
    }

    /** Adds a note as the user does: the title bar's add button, the editor page, done, back. */
    private static void write(MainActivity main, String title, String text, String code, boolean remind) throws Exception {
        AppDriver.tap(main.findViewById(R.id.container_header), R.id.layout_button_add_note);
        Intent started = shadowOf(main).getNextStartedActivity();
        AppDriver.controller().pause();
        ActivityController<NoteEditActivity> editor = Robolectric.buildActivity(NoteEditActivity.class, started).setup();
        AppDriver.settle();
        WebView web = editor.get().findViewById(R.id.web_view_note);
        // The editor loads the page from the app's assets; from here the test acts as that page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/notes_android_v1.5/notes_android.html"));
        page(web, "state=edit");
        // content joins the text and the code, and relatedSymbols carries the code as the note's
        // tag that the search finds.
        JSONObject note = new JSONObject().put("title", title).put("content", text + " " + code).put("thumbnail", "")
                .put("imageCount", 0).put("relatedSymbols", new org.json.JSONArray().put(new JSONObject().put("symbol", code)));
        // note.toString() is evaluated before put("raw", ...), so raw holds the note's JSON
        // without the raw field itself.
        editor.get().getInfoJson(note.put("raw", note.toString()).toString());
        AppDriver.tap(editor.get().getWindow().getDecorView(), R.id.text_view_done);
        if (remind) {
            page(web, "showPage=alert");
            NoteAlertSettingDialog dialog = (NoteAlertSettingDialog) editor.get().getSupportFragmentManager().findFragmentByTag("NoteAlertSettingDialog");
            // the date picker: next year in its year list, OK; the time picker's time, OK
            AppDriver.tap(dialog.getView(), R.id.layout_date_picker_container);
            // The date picker is the fragment registered under the tag "NoteEditActivity".
            View picker = editor.get().getSupportFragmentManager().findFragmentByTag("NoteEditActivity").getView();
            AppDriver.tap(picker, R.id.mdtp_date_picker_year);
            // The animator's child at index 1 is taken as the year list and its row 1 as next
            // year, which the assertion below checks.
            AppDriver.tapRow((ListView) ((ViewGroup) picker.findViewById(R.id.mdtp_animator)).getChildAt(1), 1);
            AppDriver.tap(picker, R.id.mdtp_ok);
            // The fragment under the same tag is looked up again because after the date's OK it is
            // the time picker.
            AppDriver.tap(editor.get().getSupportFragmentManager().findFragmentByTag("NoteEditActivity").getView(), R.id.mdtp_ok);
            String at = ((TextView) dialog.getView().findViewById(R.id.text_view_alert_date_time)).getText().toString();
            assertTrue(at, at.startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "/"));
            AppDriver.tap(dialog.getView(), R.id.toggle_button_switch_on_off_alert);
            AppDriver.tap(dialog.getView(), R.id.text_view_confirm);
            reminder = shadowOf((AlarmManager) editor.get().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
            // triggerAtTime is cut to whole minutes to match the minute-precision text, e.g.
            // 1,700,000,123,456 / 60000 * 60000 = 1,700,000,100,000 ms.
            assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(at).getTime(), reminder.triggerAtTime / 60000 * 60000);
        }
        AppDriver.tap(editor.get().getWindow().getDecorView(), R.id.image_view_back);
        // The back button must finish the editor, or the main activity would not get back to the
        // front.
        assertTrue(editor.get().isFinishing());
        // The editor is torn down before main resumes, matching the order of a real return from
        // the editor.
        editor.pause().stop().destroy();
        AppDriver.controller().resume();
        AppDriver.settle();
    }

    /** The editor page's link to the activity. */
    private static void page(WebView web, String query) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mwinner://note?" + query);
        AppDriver.settle();
    }
}
