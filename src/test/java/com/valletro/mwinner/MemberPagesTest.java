/*
 * Drives the app from its start through the settings page, signing in and out, activation,
 * password changes, registration and cloud backup, checking both the screens and the HTTP requests
 * the app sent. The servers run for the whole class. Each test begins and ends with freshInstall,
 * which clears stored preferences, the saved portfolio list and the Realm database, and close also
 * resets the static clock offset, theme index and default locale. Pages are reached through
 * footer, which taps a home-page footer button and waits for the fragment with the given tag to
 * have a view, and through overlay, which looks a shown fragment up by tag. Steps that start work
 * are followed by AppDriver.settle or waitFor, so later assertions see the finished state.
 */
package com.valletro.mwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.bubble.NewsArticle;
import app.bubble.SinglePortfolio;
import app.fragments.AACloudFragment;
import app.fragments.AccountActivationFragment;
import app.fragments.LoginFragment;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.fragment.MainMenuFragment;
import com.valletro.mwinner.fragment.MyPageFragment;
import com.valletro.mwinner.fragment.SettingFragment;
import com.valletro.mwinner.util.PortfolioManager;
import io.realm.Realm;

/**
 * From the app's start, against the stand-ins: the settings page, members signing in
 * and out, the cloud backup and the server clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MemberPagesTest {

    /**
     * Started once and shared by all tests of the class, so what one test changes on the servers
     * is seen by the tests after it.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    /**
     * The default locale from before the test, restored in close because choosing a language in
     * the app can change it.
     */
    private Locale locale;

    /** Each test starts as a new install does, whatever earlier tests of the run left. */
    @org.junit.Before
    public void newInstall() {
        locale = Locale.getDefault();
        freshInstall();
    }

    /**
     * What the app keeps process-wide goes back too (portfolios, notes, the clock offset, the
     * theme index, the default locale), so later tests start as a new install does.
     */
    @After
    public void close() {
        AppDriver.closeApp();
        // Drops the server clock offset the first test sets, so later starts see the machine's
        // time.
        System.clearProperty("standin.clock.offset");
        freshInstall();
        // timeOffset and the theme index are static in AppUtils, so they outlive the activity and
        // must be reset by hand.
        AppUtils.timeOffset = 0;
        AppUtils.setThemeIndex(0);
        Locale.setDefault(locale);
    }

    /**
     * The start asks the server's time and the app's clock runs by the server's (two hours
     * ahead of the machine's here). On the settings page: the theme and the
     * language change and the app takes them; the device's alert categories show as the alert
     * server keeps them, and one switched off there is sent with the device's token and shows off
     * when the page opens again.
     */
    @Test
    public void startClockAndSettingsThemeLanguageAndAlertCategories() throws Exception {
        // The servers add 7200 seconds to their clock, so the app should compute an offset of
        // 7,200,000 ms.
        System.setProperty("standin.clock.offset", "7200");
        AppDriver.startToHome();
        // The 10,000 ms tolerance absorbs the time between the server's answer and the app's
        // computation.
        AppDriver.waitFor(() -> Math.abs(AppUtils.timeOffset - 7200000L) < 10000L);
        assertTrue(Math.abs(AppUtils.getServerTime() - System.currentTimeMillis() - 7200000L) < 10000L);
        // The settings page's alert toggles need the device id the start stores, so the page is
        // opened only once it is there.
        AppDriver.waitFor(() -> AppDriver.activity().getSetting().getStringExtra("aa_device_id") != null);
        SettingFragment settings = footer(R.id.button_main_menu_footer_setting, "54");
        android.widget.ToggleButton dividend = settings.getView().findViewById(R.id.toggle_button_dividend_alert);
        // Waits for the server's categories to turn the toggle on before tapping, so the tap
        // switches it off rather than on.
        AppDriver.waitFor(dividend::isChecked);
        AppDriver.tap(dividend);
        // The switch-off is checked on the wire: a setdevicealert request carrying
        // dividendAlert=0.
        AppDriver.waitFor(() -> AppDriver.http().getRequests().stream().anyMatch(r -> r.contains("setdevicealert.ashx") && r.contains("dividendAlert=0")));
        AppDriver.back();
        // Reopening the page reloads the categories; waiting until the top-news toggle is on marks
        // that the load finished before the dividend toggle is read.
        settings = footer(R.id.button_main_menu_footer_setting, "54");
        AppDriver.waitFor(((android.widget.ToggleButton) settings.getView().findViewById(R.id.toggle_button_top_news_alert))::isChecked);
        assertFalse(((android.widget.ToggleButton) settings.getView().findViewById(R.id.toggle_button_dividend_alert)).isChecked());

        AppDriver.tap(settings.getView(), R.id.relative_layout_change_theme);
        AppDriver.tap(settings.getView(), R.id.layout_change_theme_dark);
        AppDriver.tap(settings.getView(), R.id.button_back);
        AppDriver.settle();
        // The stored theme index is 1 for dark, and marketType following it to 1 shows the app
        // applied the choice, not only saved it.
        assertEquals(1, PreferenceStore.getSetting(app()).getIntExtra("theme", -1));
        assertEquals(1, AppUtils.marketType);
        // Looked up again by tag so the checks read the page as it is shown after the change.
        settings = overlay("54");
        assertEquals(app().getString(R.string.setting_change_theme_dark), text(settings.getView(), R.id.text_view_change_theme_selection));
        int background = ((android.graphics.drawable.ColorDrawable) settings.getView().getBackground()).getColor();
        // A red channel below 0x80 (128) counts as dark; the background must be a ColorDrawable or
        // the cast fails.
        assertTrue("the page is drawn dark", android.graphics.Color.red(background) < 0x80);

        AppDriver.tap(settings.getView(), R.id.button_setting_tc);
        AppDriver.settle();
        // The traditional-Chinese button stores language 2 and switches the activity's resources
        // to Locale.TRADITIONAL_CHINESE.
        assertEquals(2, PreferenceStore.getSetting(app()).getIntExtra("language", -1));
        assertEquals(Locale.TRADITIONAL_CHINESE, AppDriver.activity().getResources().getConfiguration().getLocales().get(0));
        settings = overlay("54");
        // The button for the language already in use is disabled.
        assertFalse(settings.getView().findViewById(R.id.button_setting_tc).isEnabled());
        AppDriver.tap(settings.getView(), R.id.relative_layout_disclaimer);
        // The disclaimer web view asks for the page in the chosen language through its lang
        // parameter.
        assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) settings.getView().findViewById(R.id.web_view))
                .getLastLoadedUrl().contains("lang=tc"));
        AppDriver.screenshot("target/jobs/39-settings.png");
    }

    /**
     * A wrong password is refused; two members sign in (unpaid) and out; a member not yet
     * activated asks for activation, then signs in and changes the password on My page; the
     * sign-in is kept across starts.
     */
    @Test
    public void membersSignInOutActivateAndChangePassword() throws Exception {
        AppDriver.startToHome();
        LoginFragment login = footer(R.id.button_main_menu_footer_login, "51");
        AppDriver.settle();
        assertEquals("the login background the version names", View.VISIBLE, login.getView().findViewById(R.id.image_view_promote).getVisibility());
        AppDriver.screenshot("target/jobs/40-login.png");
        AppDriver.back();
        // A wrong password shows the failure message and leaves the user signed out; the dialog is
        // dismissed and back closes the login page, so the next signIn starts from home.
        signIn("demo1", "wrong");
        assertEquals(app().getString(R.string.login_fail), dialogText());
        assertFalse(AppDriver.activity().isLoggedIn());
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.back();

        // Each row holds the user id, the password and the member id the sign-in returns; sign-out
        // must send logout.ashx with that member id.
        for (String[] member : new String[][] {{"demo1", "demo1pw", "100001"}, {"demo2", "demo2pw", "100002"}}) {
            signIn(member[0], member[1]);
            // The success text may be the dialog's title or its message, so dialogTitleOrText
            // checks the title first.
            assertEquals(app().getString(R.string.login_success), dialogTitleOrText());
            ShadowDialog.getLatestDialog().dismiss();
            AppDriver.settle();
            assertTrue(AppDriver.activity().isLoggedIn());
            assertEquals(member[2], AppDriver.activity().getCurrentUser().getStringExtra("member_id"));
            assertFalse("the sign-in service answers unpaid", AppDriver.activity().isPaidUser());
            signOut();
            assertFalse(AppDriver.activity().isLoggedIn());
            assertTrue(AppDriver.http().getRequests().stream().anyMatch(r -> r.contains("logout.ashx?MemberID=" + member[2])));
        }

        // An account not yet activated opens the activation page, prefilled with the email the
        // server holds, instead of signing in.
        signIn("newbie", "newbiepw");
        AccountActivationFragment activation = overlay("59");
        assertEquals("newbie@mail.example", text(activation.getView(), R.id.edit_text_email));
        AppDriver.tap(activation.getView(), R.id.button_confirm);
        AppDriver.settle();
        assertEquals(app().getString(R.string.account_activation_message_success), text(activation.getView(), R.id.text_view_message));
        AppDriver.tap(activation.getView(), R.id.button_exit);
        AppDriver.back();

        // After activation the same credentials sign in; the dialog is dismissed without checking
        // its text.
        signIn("newbie", "newbiepw");
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.settle();
        assertTrue(AppDriver.activity().isLoggedIn());
        MyPageFragment myPage = footer(R.id.button_main_menu_footer_my, "118");
        // Opens the change-password panel; the three fields are the current, the new and the
        // retyped new password.
        AppDriver.tap(myPage.getView(), R.id.text_view_change_pwd);
        type(myPage.getView(), R.id.edit_text_current_pw, "newbiepw");
        type(myPage.getView(), R.id.edit_text_new_pw, "newbie2");
        type(myPage.getView(), R.id.edit_text_retype_pw, "newbie2");
        AppDriver.tap(myPage.getView(), R.id.btn_change_pwd);
        AppDriver.settle();
        AppDriver.screenshot("target/jobs/40-my-page.png");
        // Picks the first profile-picture request among all recorded ones; when none was sent the
        // empty string fails the assertion with its message.
        String image = AppDriver.http().getRequests().stream().filter(r -> r.contains("getprofileimage.ashx")).findFirst().orElse("");
        assertTrue("the profile picture comes over TLS: " + image, image.startsWith("GET https://"));
        assertEquals(app().getString(R.string.setting_update_success), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.back(); // closes the change-password panel, the next back My page
        AppDriver.back();
        signOut();
        // Signing in with the new password shows the change reached the server.
        signIn("newbie", "newbie2");
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.settle();
        assertTrue(AppDriver.activity().isLoggedIn());

        // the sign-in stored on the device is renewed at the next start (the member's record comes
        // back); one the sign-in service refuses (the password changed elsewhere) signs the user out
        restart(null);
        assertTrue(AppDriver.activity().isLoggedIn());
        // The renewed record carries newbie's member id, not one of the demo members'.
        assertEquals("100003", AppDriver.activity().getCurrentUser().getStringExtra("member_id"));
        restart(() -> app().getSharedPreferences("MWinner", Context.MODE_PRIVATE).edit().putString("market_plus_password", "0BSOLETE").commit());
        assertFalse(AppDriver.activity().isLoggedIn());
        // After the refused renewal the user record has no member id left.
        assertEquals(null, AppDriver.activity().getCurrentUser().getStringExtra("member_id"));
    }

    /** Portfolios and notes backed up to the member's cloud come back on a fresh start. */
    @Test
    public void cloudBackupRestoredOnAFreshStart() throws Exception {
        AppDriver.startToHome();
        signIn("demo1", "demo1pw");
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.settle();
        // A portfolio with two codes and one Realm note make up the backup; freshInstall wipes
        // both, so finding them later proves the cloud brought them back.
        SinglePortfolio tech = SinglePortfolio.create("Tech & Co");
        tech.codes.add("700");
        tech.codes.add("5");
        PortfolioManager.getInstance().getPortfolioStore().setPortfolios(java.util.Arrays.asList(tech), 0);
        PortfolioManager.getInstance().save(app());
        addNote("Buy 700", "below 300");

        SettingFragment settings = footer(R.id.button_main_menu_footer_setting, "54");
        // The backup entry opens the cloud page; runCloud ticks its rows and confirms.
        AppDriver.tap(settings.getView(), R.id.layout_backup);
        AppDriver.settle();
        runCloud(R.id.image_view_aacloud_check_backup, R.id.button_confirm_backup);

        // freshInstall runs while the app is closed, so the start finds no settings, portfolios or
        // notes, and with the cleared preferences the sign-in is gone too.
        restart(MemberPagesTest::freshInstall);
        assertEquals(0, PortfolioManager.getInstance().getPortfolioStore().getPortfolioCount());
        signIn("demo1", "demo1pw");
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.settle();
        settings = footer(R.id.button_main_menu_footer_setting, "54");
        AppDriver.tap(settings.getView(), R.id.layout_restore);
        AppDriver.settle();
        runCloud(R.id.image_view_aacloud_check_restore, R.id.button_confirm_restore);
        AppDriver.screenshot("target/jobs/41-cloud-restore.png");

        // One portfolio, with its name and the order of its codes intact, and the single note came
        // back.
        assertEquals(1, PortfolioManager.getInstance().getPortfolioStore().getPortfolioCount());
        assertEquals("Tech & Co", PortfolioManager.getInstance().getPortfolioItem(0).name);
        assertEquals(java.util.Arrays.asList("700", "5"), PortfolioManager.getInstance().getPortfolioItem(0).codes);
        java.util.List<NewsArticle> notes = Realm.getDefaultInstance().where(NewsArticle.class).findAll();
        assertEquals(1, notes.size());
        assertEquals("Buy 700", notes.get(0).getTitle());
        assertEquals("below 300", notes.get(0).getContent());
    }

    /**
     * On My page a change the service refuses (the current password typed is the one just changed away from) shows
     * the wrong-password note alone, not the "updated" of the change before; the last change puts the password back.
     */
    @Test
    public void refusedPasswordChangeIsNotShownAsUpdated() throws Exception {
        AppDriver.startToHome();
        signIn("demo2", "demo2pw");
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.settle();
        MyPageFragment myPage = footer(R.id.button_main_menu_footer_my, "118");
        AppDriver.tap(myPage.getView(), R.id.text_view_change_pwd);
        // refused[0] records whether the current-password error shows, refused[1] whether a dialog
        // is showing after the refused change; both are asserted after the loop.
        boolean[] refused = new boolean[2];
        // Three changes: the first succeeds, the second types the password just changed away from
        // and is refused, the third changes back to demo2pw.
        for (String[] change : new String[][] {{"demo2pw", "demo2b"}, {"demo2pw", "demo2c"}, {"demo2b", "demo2pw"}}) {
            type(myPage.getView(), R.id.edit_text_current_pw, change[0]);
            type(myPage.getView(), R.id.edit_text_new_pw, change[1]);
            type(myPage.getView(), R.id.edit_text_retype_pw, change[1]);
            AppDriver.tap(myPage.getView(), R.id.btn_change_pwd);
            AppDriver.settle();
            // Only the second change is the refused one.
            if (change[1].equals("demo2c")) {
                refused[0] = myPage.getView().findViewById(R.id.text_view_current_pw_error).getVisibility() == View.VISIBLE;
                // If the refusal opens no dialog, the latest is the first change's dismissed one
                // and isShowing is false.
                refused[1] = ShadowDialog.getLatestDialog().isShowing();
                ShadowDialog.getLatestDialog().dismiss();
            } else {
                assertEquals(app().getString(R.string.setting_update_success), dialogText());
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        assertTrue("the wrong password is marked", refused[0]);
        assertFalse("no dialog says the password is updated", refused[1]);
    }

    /** Not signed in, My page's "Register" opens the registration form, and sending the form goes on to its answer. */
    @Test
    public void registrationFormGoesOnToItsAnswer() throws Exception {
        AppDriver.startToHome();
        MyPageFragment myPage = footer(R.id.button_main_menu_footer_my, "118");
        AppDriver.tap(myPage.getView(), R.id.text_view_register);
        android.webkit.WebView web = myPage.getView().findViewById(R.id.web_view);
        String form = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(form, form.contains("/mobile/mwregistration.aspx"));
        // the form sends its fields to its own page
        String sent = form.substring(0, form.indexOf('?')) + "?userid=joiner&password=joinerpw&email=joiner%40mail.example";
        // shouldOverrideUrlLoading returning false means the web view loads the URL itself, so the
        // form's answer stays in the page.
        assertFalse("the web view loads the form's answer", org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sent));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps a footer button of the home page and returns the page it lays over the body. */
    private static <T extends Fragment> T footer(int button, String pageId) {
        // The footer buttons are on the main menu; when another page is in front, openPage(62) is
        // called first.
        if (!(AppDriver.page() instanceof MainMenuFragment)) {
            AppDriver.openPage(62);
        }
        AppDriver.tap(AppDriver.page().getView(), button);
        // The tag is the page id; waiting for a view means the fragment transaction has run and
        // the page's view exists.
        AppDriver.waitFor(() -> {
            Fragment page = AppDriver.activity().getSupportFragmentManager().findFragmentByTag(pageId);
            return page != null && page.getView() != null;
        });
        return overlay(pageId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T overlay(String pageId) {
        Fragment page = AppDriver.activity().getSupportFragmentManager().findFragmentByTag(pageId);
        // A fragment without a view is either not yet created or already torn down, so it counts
        // as not shown.
        if (page == null || page.getView() == null) {
            throw new AssertionError("page " + pageId + " is not shown");
        }
        // Unchecked cast: a wrong T at the call site fails with ClassCastException where the
        // result is assigned.
        return (T) page;
    }

    private static void signIn(String user, String password) {
        LoginFragment login = footer(R.id.button_main_menu_footer_login, "51");
        // The fields are filled directly; settle after the tap lets the sign-in request get its
        // answer.
        type(login.getView(), R.id.edit_text_user_id, user);
        type(login.getView(), R.id.edit_text_password, password);
        AppDriver.tap(login.getView(), R.id.button_login);
        AppDriver.settle();
    }

    /** The home page's footer button signs out after its confirmation. */
    private static void signOut() {
        AppDriver.tap(AppDriver.page().getView(), R.id.button_main_menu_footer_login);
        // The confirmation is an AlertDialog; its positive button confirms the sign-out.
        AppDriver.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        AppDriver.settle();
    }

    private static void runCloud(int check, int confirm) {
        AACloudFragment cloud = overlay("102");
        // Waits until the cloud list has built all five of its rows before reading them.
        AppDriver.waitFor(() -> ((android.view.ViewGroup) cloud.getView().findViewById(R.id.layout_aacloud_list)).getChildCount() == 5);
        android.view.ViewGroup rows = cloud.getView().findViewById(R.id.layout_aacloud_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View box = rows.getChildAt(i).findViewById(check);
            // Only rows tagged ALL-P or N are ticked, and their boxes must be visible to be
            // tapped.
            if ("ALL-P".equals(box.getTag()) || "N".equals(box.getTag())) {
                assertEquals(View.VISIBLE, box.getVisibility());
                AppDriver.tap(box);
            }
        }
        // confirm is the backup or restore button matching the check id passed in.
        AppDriver.tap(cloud.getView(), confirm);
        AppDriver.settle();
    }

    private static void addNote(String title, String content) {
        // Realm only allows creating objects inside a write transaction; a second note with key
        // note-1 would throw, which freshInstall prevents by deleting all objects first.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        NewsArticle note = realm.createObject(NewsArticle.class, "note-1");
        note.setTitle(title);
        note.setContent(content);
        note.setUpdateDate(new java.util.Date());
        realm.commitTransaction();
    }

    /** The app is closed, what the device keeps changes (when whileClosed is given), and the app starts again. */
    private static void restart(Runnable whileClosed) throws Exception {
        // Closing first makes the change made while closed what the next start reads.
        AppDriver.closeApp();
        if (whileClosed != null) {
            whileClosed.run();
        }
        // Repeats the initialisation on the same Application object, since Robolectric does not
        // create a new one for the second start.
        init.ComponentInitializer.initialize(RuntimeEnvironment.getApplication());
        AppDriver.startToHome();
    }

    /** What a new install has: no settings, portfolios or notes. */
    private static void freshInstall() {
        // commit() writes synchronously, so the cleared settings are on disk before any later
        // read.
        app().getSharedPreferences("MWinner", Context.MODE_PRIVATE).edit().clear().commit();
        PortfolioManager.getInstance().getPortfolioStore().setPortfolios(new java.util.ArrayList<SinglePortfolio>(), 0);
        PortfolioManager.getInstance().save(app());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // deleteAll removes every object of every model in the default Realm, notes included, and
        // needs the write transaction around it.
        realm.deleteAll();
        realm.commitTransaction();
    }

    /**
     * setText bypasses the keyboard but still fires any text-change listeners on the field.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fails with ClassCastException if the latest dialog is not an AlertDialog, and with
     * NullPointerException if it has no message.
     */
    private static String dialogText() {
        return org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Uses the title when it is non-empty, otherwise falls back to the message.
     */
    private static String dialogTitleOrText() {
        org.robolectric.shadows.ShadowAlertDialog d = org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
        return d.getTitle() != null && d.getTitle().length() > 0 ? d.getTitle().toString() : d.getMessage().toString();
    }
}
