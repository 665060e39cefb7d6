/*
 * Builds the chart screens' fragments and shows them in one container. The constructor and the
 * update methods store theme, language, alert level, header texts and user info. Each factory
 * method copies the current values into an argument Bundle made by
 * BaseChartFragment.createArguments and registers this object as the fragment's chart listener, so
 * later updates reach only fragments built afterwards. showFragment then swaps a built fragment
 * into the stored container, and subclasses supply onSelected and onClose.
 */
package app.chart.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.aadc.AadcSettings;
import app.chart3.BaseChartFragment;
import app.chart3.ChartFragment;
import app.chart3.IndicatorListFragment;
import app.chart3.IndicatorSettingsFragment;

public abstract class BaseSettings {
    private static final String TAG = "b";

    /**
     * Static and assigned by every constructor, so all instances share the tag of the most
     * recently constructed one.
     */
    public static String sessionTag = "";

    private int containerId;
    private String[] contentHeaders;
    private int alertLevel;
    private String leftContentTitle;
    private String leftKeyTitle;
    private int languageId;

    private String username;
    private String lastUser;
    private String[] headKeyHeaders;
    private int themeId;
    private String[] userShortcuts;

    public BaseSettings(
            String sessionTag, int containerId,
            int themeId, int languageId, int alertLevel,
            String leftKeyTitle, String leftContentTitle,
            String[] headKeyHeaders, String[] contentHeaders) {
        BaseSettings.sessionTag = sessionTag;
        this.containerId = containerId;
        this.themeId = themeId;
        this.languageId = languageId;
        this.alertLevel = alertLevel;

        this.leftKeyTitle = leftKeyTitle;
        this.leftContentTitle = leftContentTitle;
        this.headKeyHeaders = headKeyHeaders;
        this.contentHeaders = contentHeaders;
    }

    public abstract void onSelected(int viewId);

    public abstract void onClose();

    /**
     * Same as newDialogWithCode with -1 stored under d_csm.
     */
    public BaseChartFragment newDialog(int viewId, boolean ismc, String name, String emToken) {
        return newDialogWithCode(viewId, ismc, name, emToken, -1);
    }

    /**
     * All five values go into the Bundle as given, nulls included; viewId is stored under d_from.
     */
    public BaseChartFragment newDialogWithCode(
            int viewId, boolean ismc, String name, String emToken, int csmParam) {
        IndicatorSettingsFragment dialog = new IndicatorSettingsFragment();
        Bundle        bundle = BaseChartFragment.createArguments(themeId, languageId);
        bundle.putString("d_title", name);
        bundle.putBoolean("d_ismc", ismc);
        bundle.putString("d_em", emToken);
        bundle.putInt("d_csm", csmParam);
        bundle.putInt("d_from", viewId);

        dialog.setArguments(bundle);
        dialog.setChartListener(this);
        return dialog;
    }

    /**
     * Optional extras are added only when present: d_lustd is skipped when lastUser is null or
     * empty and d_ushd when userShortcuts is null, so the reader sees a missing key rather than a
     * null value.
     */
    public BaseChartFragment newDetailFragment() {
        ChartFragment chartFragment = new ChartFragment();
        Bundle        bundle   = BaseChartFragment.createArguments(themeId, languageId);

        bundle.putInt("d_al", alertLevel);
        bundle.putString("d_lhktd", leftKeyTitle);
        bundle.putString("d_lcntd", leftContentTitle);
        bundle.putStringArray("d_hkhd", headKeyHeaders);
        bundle.putStringArray("d_cnhd", contentHeaders);
        if (!TextUtils.isEmpty(lastUser)) {
            bundle.putString("d_lustd", lastUser);
        }
        if (userShortcuts != null) {
            bundle.putStringArray("d_ushd", userShortcuts);
        }

        chartFragment.setArguments(bundle);
        chartFragment.setChartListener(this);
        return chartFragment;
    }

    public BaseChartFragment newKeypadFragment() {
        IndicatorListFragment dialog = new IndicatorListFragment();
        Bundle        bundle = BaseChartFragment.createArguments(themeId, languageId);
        dialog.setArguments(bundle);

        dialog.setChartListener(this);
        return dialog;
    }

    public String getUsername() {
        return username;
    }

    /**
     * False for both null and empty usernames; SettingsViewBinder uses this to pick which views to
     * show and which selection id to report.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(username);
    }

    /**
     * replace removes whatever fragments are already in containerId, and commit only schedules the
     * change, so the fragment attaches on a later main-thread pass; containerId must already be
     * updated if the layout changed.
     */
    public void showFragment(FragmentActivity activity, BaseChartFragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, fragment.logTag);
        transaction.commit();
    }

    public void updateContainerId(int containerId) {
        Util.logDebug(TAG, "[updateContainerId] id: " + containerId);
        this.containerId = containerId;
    }

    /**
     * Writes a global AadcSettings flag rather than a field of this object, so it affects every
     * instance.
     */
    public void updateHandSetting(boolean isRightOfHand) {
        Util.logDebug(TAG, "[updateHandSetting] isRight: " + isRightOfHand);
        AadcSettings.defaultEnabled = isRightOfHand;
    }

    public void updateLanguage(int languageId) {
        Util.logDebug(TAG, "[updateLanguage] langId: " + languageId);
        this.languageId = languageId;
    }

    public void updateTheme(int themeId) {
        Util.logDebug(TAG, "[updateTheme] themeId: " + themeId);
        this.themeId = themeId;
    }

    /**
     * The new alertLevel is read only by fragments created later by newDetailFragment.
     */
    public void updateUserInfo(String username, int alertLevel) {
        Util.logDebug(TAG, "[updateUserInfo] username: " + username + " ,AL: " + alertLevel);
        this.username = username;
        this.alertLevel = alertLevel;
    }
}
