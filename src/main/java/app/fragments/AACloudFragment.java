/*
 * Shows a list of data categories and, in mode 100, uploads the checked ones from the device or,
 * in mode 200, downloads them, one request at a time. onRestoreState picks the mode, and onResume
 * sends an info request. Its response in onResponse2 adds local counts and times to each
 * AACloudMessage before refreshList builds one row per message. Confirm queues the checked row
 * types in pendingTypes and calls sendNextRequest, and each response records the type as succeeded
 * or failed and sends the next. After the last one, a second info request sets infoPending, which
 * ends the header arrow loop in stopSyncAnimation, where the results are shown.
 */
package app.fragments;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.dm.model.AACloudMessage;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.common.LogonConfig;
import app.common.RequestHandler;

import app.bubble.NewsArticle;
import app.bubble.NewsAttachment;
import app.bubble.PortfolioStore;
import app.bubble.SinglePortfolio;

import app.chart.ui.ChartSettings;

import storage.ContentStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class AACloudFragment extends BaseDataFragment implements View.OnClickListener, RequestHandler {

    /**
     * Screen mode: 100 sets up the backup screen in onBindViews and 200 the restore one. Most
     * branches below test only mode == 100, so any other value takes the restore path there. That
     * includes 0, which comes from an argument bundle without "type", and onBindViews matches no
     * case for it.
     */
    int mode = 100;
    /**
     * Page value from the arguments, -1 when absent. refreshList pre-checks the one row whose type
     * matches: 1 for ALL-LS, 2 for ALL-P, 95 for PA, 2000 for C and 123 for N. -1 and any other
     * value pre-check nothing.
     */
    int page = -1;
    /**
     * Outcome lists for one run, cleared when confirm or retry starts. A type is added once per
     * response, so "N", which is sent in several pages, can appear here more than once.
     * stopSyncAnimation tests these lists with contains() for each row and uses size() for its
     * summary.
     */
    List<String> succeededTypes = new ArrayList<String>();
    List<String> failedTypes = new ArrayList<String>();
    /**
     * Queue of type tags still to send, in row order from the confirm click. sendNextRequest
     * removes the head, and for "N" may append it again, so each note page takes its own request.
     */
    List<String> pendingTypes = new ArrayList<String>();
    /**
     * Rows from the latest successful info response whose response_code was not 110, null until
     * one arrives. refreshList and stopSyncAnimation index it directly, so it must be set before
     * they run. The follow-up info response after a run replaces it, so it then carries the
     * post-run counts and times.
     */
    List<AACloudMessage> messages;
    RelativeLayout backupArrowLayout;
    RelativeLayout restoreArrowLayout;
    Button confirmBackupButton;
    Button confirmRestoreButton;
    RelativeLayout autoBackupLayout;
    RelativeLayout checkBackupTab;
    RelativeLayout checkRestoreTab;
    RelativeLayout backupFinishErrorLayout;
    RelativeLayout restoreFinishErrorLayout;
    LinearLayout listLayout;
    TextView modeText;
    TextView userIdText;
    TextView restoreHintsText;
    TextView restoreInProgressText;
    TextView restoreCompletedText;
    TextView restoreErrorQtyText;
    TextView restoreAllFailText;
    Button cancelButton;
    Button finishButton;
    Button errorCancelButton;
    Button errorRetryButton;
    LinearLayout bottomLayout;
    /**
     * Set when the response to an info request sent with "info" true arrives, whether it
     * succeeded, returned code 110 or failed. The header arrow listener checks it at the end of
     * each cycle to call stopSyncAnimation. sendNextRequest clears it, so the arrows keep looping
     * while queued requests are still going out.
     */
    private boolean infoPending = false;
    /**
     * Note counts copied from the "N" message when a run starts, -1 when that message lacks the
     * key. localCount bounds the upload pages and the local note deletions after a download run;
     * remoteCount bounds the download pages.
     */
    private int localCount = 0;
    private int remoteCount = 0;
    /**
     * Shared setting taken from the activity in onRestoreState. It supplies the device id for
     * every request, the language, the auto-backup flag and time, and the mode kept across the
     * login screen.
     */
    private Setting setting;
    RelativeLayout backupRestoreIconLayout;
    TextView selectApplyText;
    ImageView localIcon;
    ImageView cloudIcon;
    ImageView backButton;
    LinearLayout autoBackupTab;
    LinearLayout autoBackupToggleLayout;
    TextView autoBackupDisableText;
    TextView autoBackupEnableText;
    TextView autoBackupLastUpdateText;
    TextView autoBackupActivationText;
    TextView backupFinishMessageText;
    TextView backupErrorQtyText;
    TextView backupInProgressText;
    TextView backupAllFailText;
    TextView autoBackupDisableToggleText;
    TextView autoBackupEnableToggleText;
    ToggleButton autoBackupToggle;
    /**
     * Zero-based position of the next note page. Confirm resets it to 0; each "N" request sends it
     * plus one as "index" and then advances it.
     */
    private int noteIndex = 0;

    View loginMessageContainer;
    TextView loginToUseText;
    Button loginButton;

    /**
     * Runs updateModeViews first so the header matches the current login state. It then sends the
     * method-0 request with "info" false, so its response rebuilds the list through refreshList
     * instead of setting infoPending. The member id is attached only when signed in; a signed-out
     * request is still sent without it. onResponse2 hides the progress dialog shown here for
     * whatever response comes back.
     */
    private void requestInfo() {
        updateModeViews();
        MainActivity activity = (MainActivity) getActivity();
        Request request = getRequest(0);
        request.putExtra("info", false);
        if (activity.isLoggedIn()) {
            request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
            AppUtils.logMessage("AACloudFragment", "member id:" + activity.getCurrentUser().getStringExtra("member_id"));
        } else {
            AppUtils.logMessage("AACloudFragment", "member id: null , User not login");
        }
        activity.sendRequest(request, this);
        activity.showProgressDialog();
    }

    /**
     * Adjusts only the parts that depend on sign-in. Signed in, the tab and auto-backup block of
     * the current mode are shown. Signed out, both confirm buttons read as login, both tabs and
     * the auto-backup block are hidden, and the hint names backup or restore by mode. The login
     * label matches onClick, where a confirm while signed out performs a click on the login
     * button.
     */
    private void updateModeViews() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity.isLoggedIn()) {
            userIdText.setText(activity.getCurrentUser().getStringExtra("user_id"));
            confirmBackupButton.setText(R.string.aacloud_confirm_backup);
            confirmRestoreButton.setText(R.string.aacloud_confirm_restore);
            checkBackupTab.setVisibility(mode == 100 ? View.VISIBLE : View.GONE);
            checkRestoreTab.setVisibility(mode == 200 ? View.VISIBLE : View.GONE);
            loginMessageContainer.setVisibility(View.GONE);

            autoBackupLayout.setVisibility(mode == 100 ? View.VISIBLE : View.GONE);
        } else {
            confirmBackupButton.setText(R.string.login_login);
            confirmRestoreButton.setText(R.string.login_login);
            userIdText.setText(R.string.price_alert_account_not_log_in);
            checkBackupTab.setVisibility(View.GONE);
            checkRestoreTab.setVisibility(View.GONE);
            loginMessageContainer.setVisibility(View.VISIBLE);
            autoBackupLayout.setVisibility(View.GONE);

            loginToUseText.setText(
                getString(R.string.aacloud_login_to_use_2,
                    getString(mode == 100 ? R.string.aacloud_login_backup : R.string.aacloud_login_restore)
                )
            );
        }
    }

    @Override
    protected Request createRequest(int method) {
        Request request = new Request();
        request.setAction("AACloudFragment");

        request.putExtra("device_id", setting.getStringExtra("aa_device_id"));
        switch (method) {
            case 0:
                request.addMainFlags(412);
                break;
            case 1:
                request.addMainFlags(404);
                break;
            case 2:
                request.addMainFlags(408);
                break;
            case 3:
                request.addMainFlags(384);
                // Only method 3 adds the language, 0 when unset, and the app version name.
                request.putExtra("language", setting.getIntExtra("language", 0));
                request.putExtra("app_version", ((MainActivity) getActivity()).getAppVersionName());
                break;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aacloud, container, false);
        modeText = (TextView) view.findViewById(R.id.text_view_aacloud_mode);
        userIdText = (TextView) view.findViewById(R.id.text_view_user_id);
        listLayout = (LinearLayout) view.findViewById(R.id.layout_aacloud_list);
        bottomLayout = (LinearLayout) view.findViewById(R.id.layout_page_bottom);
        autoBackupTab = (LinearLayout) view.findViewById(R.id.layout_auto_backup_tab);
        autoBackupToggleLayout = (LinearLayout) view.findViewById(R.id.layout_auto_backup_toggle_button);
        autoBackupLayout = (RelativeLayout) view.findViewById(R.id.layout_auto_backup);
        checkBackupTab = (RelativeLayout) view.findViewById(R.id.layout_check_backup_tab);
        checkRestoreTab = (RelativeLayout) view.findViewById(R.id.layout_check_restore_tab);
        backupRestoreIconLayout = (RelativeLayout) view.findViewById(R.id.layout_backup_restore_icon);
        backupFinishErrorLayout = (RelativeLayout) view.findViewById(R.id.layout_backup_finish_error_message);
        restoreFinishErrorLayout = (RelativeLayout) view.findViewById(R.id.layout_restore_finish_error_message);
        backupArrowLayout = (RelativeLayout) view.findViewById(R.id.layout_aacloud_syncing_arrow_backup_large);
        restoreArrowLayout = (RelativeLayout) view.findViewById(R.id.layout_aacloud_syncing_arrow_restore_large);
        localIcon = (ImageView) view.findViewById(R.id.image_view_icon_to_local);
        cloudIcon = (ImageView) view.findViewById(R.id.image_view_icon_to_cloud);
        backButton = (ImageView) view.findViewById(R.id.image_view_back_button);
        selectApplyText = (TextView) view.findViewById(R.id.layout_select_and_apply_settings);
        restoreHintsText = (TextView) view.findViewById(R.id.text_view_restore_hints);
        backupFinishMessageText = (TextView) view.findViewById(R.id.text_view_backup_finish_message);
        backupErrorQtyText = (TextView) view.findViewById(R.id.text_view_aacloud_backup_finish_error_message_qty);
        backupInProgressText = (TextView) view.findViewById(R.id.text_view_back_up_process_in_progress);
        restoreInProgressText = (TextView) view.findViewById(R.id.text_view_restore_process_in_progress);
        restoreCompletedText = (TextView) view.findViewById(R.id.text_view_restore_proces_is_completed);
        restoreErrorQtyText = (TextView) view.findViewById(R.id.text_view_aacloud_restore_finish_error_message_qty);
        backupAllFailText = (TextView) view.findViewById(R.id.text_view_backup_error_message_all_fail);
        restoreAllFailText = (TextView) view.findViewById(R.id.text_view_restore_error_message_all_fail);
        autoBackupActivationText = (TextView) view.findViewById(R.id.text_view_auto_backup_activation_message);
        autoBackupDisableToggleText = (TextView) view.findViewById(R.id.text_view_auto_backup_disable_toggle_button);
        autoBackupEnableToggleText = (TextView) view.findViewById(R.id.text_view_auto_backup_enable_toggle_button);
        autoBackupDisableText = (TextView) view.findViewById(R.id.text_view_auto_backup_disable);
        autoBackupEnableText = (TextView) view.findViewById(R.id.text_view_auto_backup_enable);
        autoBackupLastUpdateText = (TextView) view.findViewById(R.id.text_view_auto_backup_last_update_time);
        confirmBackupButton = (Button) view.findViewById(R.id.button_confirm_backup);
        confirmRestoreButton = (Button) view.findViewById(R.id.button_confirm_restore);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        finishButton = (Button) view.findViewById(R.id.button_finish);
        errorRetryButton = (Button) view.findViewById(R.id.button_error_retry);
        errorCancelButton = (Button) view.findViewById(R.id.button_error_cancel);
        autoBackupToggle = (ToggleButton) view.findViewById(R.id.toggle_button_aacloud_auto_backup);

        loginMessageContainer = view.findViewById(R.id.layout_login_message_container);
        loginToUseText = (TextView) view.findViewById(R.id.text_view_login_to_use_2);
        loginButton = (Button) view.findViewById(R.id.button_login);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
    }

    @Override
    protected void onRestoreState(Bundle state) {
        super.onRestoreState(state);
        setting = ((MainActivity) getActivity()).getSetting();
        BaseBundle config = getArguments();
        if (config != null) {
            mode = config.getInt("type");
            page = config.getInt("page", -1);
        } else {
            mode = setting.getIntExtra("aacloud_mode", 100);
        }
    }

    @Override
    public void onReceiveEvent(int eventId) {
        switch (eventId) {
            case 55:
                requestInfo();
                break;
        }
    }

    @Override
    protected void onBindViews(View view) {
        final MainActivity activity = (MainActivity) getActivity();

        autoBackupToggle.setSelected(setting.getBooleanExtra("aacloud_auto_backup", false));
        if (setting.getBooleanExtra("aacloud_auto_backup", false)) {
            autoBackupDisableText.setVisibility(View.GONE);
            autoBackupEnableText.setVisibility(View.VISIBLE);
            autoBackupLastUpdateText.setTextColor(autoBackupEnableText.getCurrentTextColor());
        } else {
            autoBackupDisableText.setVisibility(View.VISIBLE);
            autoBackupEnableText.setVisibility(View.GONE);
            autoBackupLastUpdateText.setTextColor(autoBackupDisableText.getCurrentTextColor());
        }
        String migrateTimeString = setting.getStringExtra("aacloud_auto_backup_last_update_time");
        if (migrateTimeString != null && !"".equals(migrateTimeString)) {
            autoBackupLastUpdateText.setVisibility(View.VISIBLE);
            autoBackupLastUpdateText.setText(migrateTimeString);
        } else {
            autoBackupLastUpdateText.setVisibility(View.GONE);
        }

        switch (mode) {
            case 100:
                modeText.setText(R.string.aacloud_backup);
                confirmBackupButton.setVisibility(View.VISIBLE);
                confirmRestoreButton.setVisibility(View.GONE);
                backupArrowLayout.setVisibility(View.VISIBLE);
                restoreArrowLayout.setVisibility(View.GONE);
                autoBackupLayout.setVisibility(View.VISIBLE);
                restoreHintsText.setVisibility(View.GONE);
                checkBackupTab.setVisibility(View.VISIBLE);
                checkRestoreTab.setVisibility(View.GONE);
                localIcon.setVisibility(View.GONE);
                cloudIcon.setVisibility(View.VISIBLE);
                break;

            case 200:
                modeText.setText(R.string.aacloud_restore);
                confirmBackupButton.setVisibility(View.GONE);
                confirmRestoreButton.setVisibility(View.VISIBLE);
                backupArrowLayout.setVisibility(View.GONE);
                restoreArrowLayout.setVisibility(View.VISIBLE);
                autoBackupLayout.setVisibility(View.GONE);
                restoreHintsText.setVisibility(View.VISIBLE);
                checkBackupTab.setVisibility(View.GONE);
                checkRestoreTab.setVisibility(View.VISIBLE);
                localIcon.setVisibility(View.VISIBLE);
                cloudIcon.setVisibility(View.GONE);
                break;
        }
        // Every control here reports to onClick; refreshList gives the per-row check images the
        // same listener when it makes the rows.
        confirmBackupButton.setOnClickListener(this);
        confirmRestoreButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        errorRetryButton.setOnClickListener(this);
        errorCancelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        autoBackupTab.setOnClickListener(this);
        autoBackupToggle.setOnClickListener(this);

        loginButton.setOnClickListener(this);
    }

    @Override
    public void onRequestPrepared(Request request) {
    }

    /**
     * Loops the three small arrows inside one list row while its type is being sent. Each call
     * loads new Animation objects, so rows do not share animation state. The listener sits on the
     * third animation only: when it ends, all three restart together. The loop therefore runs
     * until stopSyncAnimation clears the arrows.
     */
    public void startArrowAnimation(View view) {
        if (mode == 100) {
            RelativeLayout pollBackupClip = (RelativeLayout) view.findViewById(R.id.layout_aacloud_syncing_arrow_backup);
            final ImageView pollBackupLeft = (ImageView) view.findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_left);
            final ImageView pollBackupMiddle = (ImageView) view.findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_middle);
            final ImageView pollBackupRight = (ImageView) view.findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_right);
            final Animation pollAnimationFirst = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_first);
            final Animation pollAnimationSecond = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_second);
            final Animation pollAnimationThird = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_third);
            pollAnimationThird.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    pollBackupLeft.startAnimation(pollAnimationFirst);
                    pollBackupMiddle.startAnimation(pollAnimationSecond);
                    pollBackupRight.startAnimation(pollAnimationThird);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // empty
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // empty
                }
            });
            // The row's clip container is made visible before the arrows start. stopSyncAnimation
            // hides it again only for checked rows that got a result.
            pollBackupClip.setVisibility(View.VISIBLE);
            pollBackupLeft.startAnimation(pollAnimationFirst);
            pollBackupMiddle.startAnimation(pollAnimationSecond);
            pollBackupRight.startAnimation(pollAnimationThird);
        } else {
            RelativeLayout pollRestoreClip = (RelativeLayout) view.findViewById(R.id.layout_aacloud_syncing_arrow_restore);
            final ImageView pollRestoreLeft = (ImageView) view.findViewById(R.id.image_view_aacloud_syncing_arrow_restore_animation_left);
            final ImageView pollRestoreMiddle = (ImageView) view.findViewById(R.id.image_view_aacloud_syncing_arrow_restore_animation_middle);
            final ImageView pollRestoreRight = (ImageView) view.findViewById(R.id.image_view_aacloud_syncing_arrow_restore_animation_right);

            final Animation pollAnimationThird = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_third);
            final Animation pollAnimationSecond = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_second);
            final Animation pollAnimationFirst = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_first);
            // Restore arrows run right to left
            pollAnimationThird.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    pollRestoreRight.startAnimation(pollAnimationFirst);
                    pollRestoreMiddle.startAnimation(pollAnimationSecond);
                    pollRestoreLeft.startAnimation(pollAnimationThird);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // empty
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // empty
                }
            });
            pollRestoreClip.setVisibility(View.VISIBLE);
            pollRestoreRight.startAnimation(pollAnimationFirst);
            pollRestoreMiddle.startAnimation(pollAnimationSecond);
            pollRestoreLeft.startAnimation(pollAnimationThird);
        }
    }

    /**
     * Runs the same three-step loop as startArrowAnimation, but on the large header arrows, with
     * one difference. At the end of each cycle the listener checks infoPending, and once the
     * follow-up info response has set it, calls stopSyncAnimation instead of restarting. The stop
     * therefore waits for the current cycle to finish after the last response.
     */
    public void startLargeArrowAnimation() {
        if (mode == 100) {
            final ImageView pollBackupLeft = (ImageView) backupArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_left_large);
            final ImageView pollBackupMiddle = (ImageView) backupArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_middle_large);
            final ImageView pollBackupRight = (ImageView) backupArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_right_large);
            final Animation pollAnimationFirst = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_first);
            final Animation pollAnimationSecond = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_second);
            final Animation pollAnimationThird = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_third);
            pollAnimationThird.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // infoPending is set only by responses to info requests sent with "info" true,
                    // and those go out after the queue has emptied. Until then this branch
                    // restarts the cycle.
                    if (infoPending) {
                        stopSyncAnimation();
                    } else {
                        pollBackupLeft.startAnimation(pollAnimationFirst);
                        pollBackupMiddle.startAnimation(pollAnimationSecond);
                        pollBackupRight.startAnimation(pollAnimationThird);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // empty
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // empty
                }
            });
            // The large arrow container is shown before starting; stopSyncAnimation stops these
            // arrows but leaves the container visible.
            backupArrowLayout.setVisibility(View.VISIBLE);
            pollBackupLeft.startAnimation(pollAnimationFirst);
            pollBackupMiddle.startAnimation(pollAnimationSecond);
            pollBackupRight.startAnimation(pollAnimationThird);
        } else { // Restore
            final ImageView pollRestoreLeft = (ImageView) restoreArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_restore_animation_left_large);
            final ImageView pollRestoreMiddle = (ImageView) restoreArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_restore_animation_middle_large);
            final ImageView pollRestoreRight = (ImageView) restoreArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_restore_animation_right_large);
            final Animation pollAnimationThird = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_third);
            final Animation pollAnimationSecond = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_second);
            final Animation pollAnimationFirst = AnimationUtils.loadAnimation(getContext(),
                R.anim.aacloud_syncing_arrow_timing_first);
            pollAnimationThird.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (infoPending) {
                        stopSyncAnimation();
                    } else {
                        // Restarts with the same view-to-animation pairing as the initial start
                        // below: right gets the first timing and left the third.
                        pollRestoreLeft.startAnimation(pollAnimationThird);
                        pollRestoreMiddle.startAnimation(pollAnimationSecond);
                        pollRestoreRight.startAnimation(pollAnimationFirst);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // empty
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // empty
                }
            });
            restoreArrowLayout.setVisibility(View.VISIBLE);
            pollRestoreRight.startAnimation(pollAnimationFirst);
            pollRestoreMiddle.startAnimation(pollAnimationSecond);
            pollRestoreLeft.startAnimation(pollAnimationThird);
        }
    }

    /**
     * Sends the request for the head of pendingTypes and returns; with an empty queue it does
     * nothing. onResponse2 calls it again after each 404, 408 or 384 response while the queue is
     * not empty, so requests go out one after another. It clears infoPending first so the header
     * arrows keep looping during the run.
     */
    public void sendNextRequest() {
        infoPending = false;
        int total = 0;
        final MainActivity activity = (MainActivity) getActivity();
        Request request = null;
        if (pendingTypes.size() > 0) {
            // Backup: PA goes with method 3 and action "D2M". Every other type goes with method 1,
            // with the local data serialised into "code_list".
            if (mode == 100) {
                String typeToBeRemove = pendingTypes.remove(0);
                if ("PA".equals(typeToBeRemove)) {
                    request = getRequest(3);
                    request.putExtra("action", "D2M");
                    if (activity.isLoggedIn()) {
                        request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
                        AppUtils.logMessage("AACloudFragment", "member id:" + activity.getCurrentUser().getStringExtra("member_id"));
                    } else {
                        AppUtils.logMessage("AACloudFragment", "member id: null , User not login");
                    }
                    activity.sendRequest(request, this);
                } else {
                    String codeList = "";
                    if ("ALL-LS".equals(typeToBeRemove)) {
                        final List<String> array = PortfolioManager.getInstance().getLatestSearch().codes;
                        // Latest-search codes joined by "|" with nulls skipped; for codes A, null,
                        // B the list is "A|B".
                        codeList = com.google.common.base.Joiner.on("|").skipNulls().join(array);
                    } else if ("ALL-P".equals(typeToBeRemove)) {
                        // Each portfolio becomes "P", its 1-based number, "#", its URI-encoded
                        // name, "#", and its codes joined by "|", with ";" only between
                        // portfolios. Two portfolios, Tech with codes X and Y and My List with
                        // code Z, give "P1#Tech#X|Y;P2#My%20List#Z". A portfolio with a null code
                        // list contributes only "P1#Tech#".
                        int i = 0;
                        for (i = 0; i < PortfolioManager.getInstance().getPortfolioStore().getPortfolioCount(); i++) {
                            String name = PortfolioManager.getInstance().getPortfolioItem(i).name;
                            // Uri.encode escapes "#", ";" and "|" in a name, so a name containing
                            // them cannot split the fields above.
                            name = Uri.encode(name);
                            codeList = codeList + "P" + (i + 1) + "#" + name + "#";

                            List<String> array = PortfolioManager.getInstance().getPortfolioItem(i)
                                .codes;
                            if (array != null) {
                                for (int j = 0; j < array.size(); j++) {
                                    codeList = codeList + array.get(j);
                                    if (j + 1 != (array.size())) {
                                        codeList = codeList + "|";
                                    }
                                }
                            }
                            if (i + 1 != PortfolioManager.getInstance().getPortfolioStore().getPortfolioCount()) {
                                codeList = codeList + ";";
                            }
                        }
                    } else if ("C".equals(typeToBeRemove)) {
                        // Dynamic chart data is read from ContentStore as one string. If reading
                        // throws, the error is logged and an empty code list is sent for "C".
                        codeList = "";
                        try {
                            ContentStore store = new ContentStore(getActivity());
                            codeList = store.readAll(getActivity());
                        } catch (Exception ex) {
                            AppUtils.logThrowable("AACloudFragment", ex);
                        }
                    } else if ("N".equals(typeToBeRemove)) {
                        // Notes are uploaded one per request as a JSON object. While noteIndex is
                        // below total - 1, "N" is appended to the queue again, so the next call
                        // sends the next note. With localCount 3, the three calls send index 1, 2
                        // and 3 with total 3, and only the first two re-queue "N". With no stored
                        // notes, total is 0 and "{}" is sent with index 1.
                        Realm noteRealm = Realm.getDefaultInstance();
                        RealmResults articles = noteRealm
                            .where(NewsArticle.class).findAll();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        JSONObject json = new JSONObject();
                        if (articles.size() == 0) {
                            noteIndex = 0;
                            total = 0;
                        } else {
                            // total is localCount from the confirm click, not the current article
                            // count, so the number of pages follows the count captured from the
                            // "N" message when the run started.
                            total = localCount;
                            if (noteIndex < total - 1) {
                                pendingTypes.add("N");
                            }
                            try {
                                NewsArticle target = (NewsArticle) articles.get(noteIndex);
                                json.put("id", target.getNewsId());
                                json.put("raw", target.getSource());
                                json.put("title", target.getTitle());
                                json.put("content", target.getContent());
                                json.put("thumbnail", target.getAuthor());
                                json.put("imageCount", target.getRank());
                                json.put("alertEnable", target.isRead());
                                // alertDate is added only when a publish date exists. A null
                                // update date throws at the next line, and the catch below then
                                // sends only the keys filled so far.
                                if (target.getPublishDate() != null) {
                                    json.put("alertDate", target.getPublishDate().getTime());
                                }
                                json.put("lastUpdate", target.getUpdateDate().getTime());
                                // tags and relatedSymbols are sent as arrays of id and tag pairs
                                // built from each attachment's key and value. Each array is
                                // omitted entirely when its list is empty.
                                if (!target.getAttachments().isEmpty()) {
                                    JSONArray tagArray = new JSONArray();
                                    for (NewsAttachment tag : target.getAttachments()) {
                                        JSONObject tagEntry = new JSONObject();
                                        tagEntry.put("id", tag.getKey());
                                        tagEntry.put("tag", tag.getValue());
                                        tagArray.put(tagEntry);
                                    }
                                    json.put("tags", tagArray);
                                }
                                if (!target.getLinks().isEmpty()) {
                                    JSONArray symbolArray = new JSONArray();
                                    for (NewsAttachment tag : target.getLinks()) {
                                        JSONObject tagEntry = new JSONObject();
                                        tagEntry.put("id", tag.getKey());
                                        tagEntry.put("tag", tag.getValue());
                                        symbolArray.put(tagEntry);
                                    }
                                    json.put("relatedSymbols", symbolArray);
                                }
                            } catch (Exception ex) {
                                // ignored: whatever was collected so far is sent
                            }
                        }
                        AppUtils.logMessage("AACloudFragment", json.toString());
                        codeList = json.toString();
                        // The Realm is closed only after the JSON string is built, since the
                        // article objects are read from it.
                        noteRealm.close();
                    }

                    // type_id names the category; onResponse2 reads it back from the echoed
                    // request to record the outcome.
                    request = getRequest(1);
                    request.putExtra("type_id", typeToBeRemove);
                    request.putExtra("code_list", codeList);
                    // index is the 1-based page number and total the page count; noteIndex
                    // advances only after being sent.
                    if ("N".equals(typeToBeRemove)) {
                        request.putExtra("total", total);
                        request.putExtra("index", noteIndex + 1);
                        noteIndex++;
                    }

                    if (activity.isLoggedIn()) {
                        request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
                        AppUtils.logMessage("AACloudFragment", "member id:" + activity.getCurrentUser().getStringExtra("member_id"));
                    } else {
                        AppUtils.logMessage("AACloudFragment", "member id: null , User not login");
                    }
                    activity.sendRequest(request, this);
                }
            } else {
                // Restore: PA goes with method 3 and action "M2D". Every other type asks with
                // method 2 for just its type id, and the device data is written when the 408
                // response arrives.
                String typeToBeRemove = pendingTypes.remove(0);
                if ("PA".equals(typeToBeRemove)) {
                    request = getRequest(3);
                    request.putExtra("action", "M2D");
                } else {
                    request = getRequest(2);
                    request.putExtra("type_id", typeToBeRemove);
                    // Note pages use remoteCount the same way uploads use localCount, but no total
                    // is sent. With remoteCount -1 or 1, only index 1 is requested.
                    if ("N".equals(typeToBeRemove)) {
                        if (noteIndex < remoteCount - 1) {
                            pendingTypes.add("N");
                        }
                        request.putExtra("index", noteIndex + 1);
                        noteIndex++;
                    }
                }

                if (activity.isLoggedIn()) {
                    request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
                    AppUtils.logMessage("AACloudFragment", "member id:" + activity.getCurrentUser().getStringExtra("member_id"));
                } else {
                    AppUtils.logMessage("AACloudFragment", "member id: null , User not login");
                }
                activity.sendRequest(request, this);
            }
        }
    }

    /**
     * Rebuilds every row from messages, dropping the earlier row views and with them any check or
     * result state; it needs messages set. Rows of type "C" are left out when the app version does
     * not support dynamic charts, so there can be fewer rows than messages.
     */
    public void refreshList() {
        boolean isLoggedIn = ((MainActivity) getActivity()).isLoggedIn();
        boolean isDynamicChartSupported = AppUtils.isDynamicChartSupported(((MainActivity) getActivity()).getAppVersion());
        listLayout.removeAllViews();
        for (int index = 0; index < messages.size(); index++) {
            final AACloudMessage msg = messages.get(index);
            if (!isDynamicChartSupported && "C".equals(msg.getStringExtra("type"))) {
                AppUtils.logMessage("AACloudFragment", "Dynamic chart is disabled...bypassing");
            } else {
                View item = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_aacloud, listLayout, false);

                // The row tag lets the auto-backup panel in onClick find the "N" row and hide it.
                item.findViewById(R.id.layout_item_aacloud).setTag(msg.getStringExtra("type"));

                View remoteRecordContainerLayout = item.findViewById(R.id.layout_remote_record_container);
                RelativeLayout localRecordQtyLayout = (RelativeLayout) item.findViewById(R.id.layout_local_record_qty);
                RelativeLayout remoteRecordQtyLayout = (RelativeLayout) item.findViewById(R.id.layout_remote_record_qty);
                RelativeLayout localTimeLayout = (RelativeLayout) item.findViewById(R.id.layout_local_record_last_update_time);
                RelativeLayout remoteTimeLayout = (RelativeLayout) item.findViewById(R.id.layout_remote_record_last_update_time);
                ImageView backupArrowImage = (ImageView) item.findViewById(R.id.image_view_aacloud_icon_arrow_backup);
                ImageView restoreArrowImage = (ImageView) item.findViewById(R.id.image_view_aacloud_icon_arrow_restore);
                TextView titleText = (TextView) item.findViewById(R.id.text_view_aacloud_title);
                TextView localRecordQtyText = (TextView) item.findViewById(R.id.text_view_aacloud_local_record_qty);
                TextView localTimeText = (TextView) item.findViewById(R.id.text_view_aacloud_local_record_last_update_time);
                TextView remoteRecordQtyText = (TextView) item.findViewById(R.id.text_view_aacloud_remote_record_qty);
                TextView remoteTimeText = (TextView) item.findViewById(R.id.text_view_aacloud_remote_record_last_update_time);
                TextView localRecordQtyNoRecordText = (TextView) item.findViewById(R.id.text_view_local_record_qty_no_record);
                TextView remoteRecordQtyNoRecordText = (TextView) item.findViewById(R.id.text_view_remote_record_qty_no_record);
                ImageView backupCheckImage = null;
                ImageView restoreCheckImage = null;
                // In restore mode the two check views swap roles. From here on, backupCheckImage
                // names the check box of the current mode and restoreCheckImage the other one.
                // Confirm and stopSyncAnimation look up the same id for each mode.
                if (mode == 100) {
                    backupArrowImage.setVisibility(View.VISIBLE);
                    restoreArrowImage.setVisibility(View.GONE);
                    backupCheckImage = (ImageView) item.findViewById(R.id.image_view_aacloud_check_backup);
                    restoreCheckImage = (ImageView) item.findViewById(R.id.image_view_aacloud_check_restore);
                } else { // Restore
                    backupArrowImage.setVisibility(View.GONE);
                    restoreArrowImage.setVisibility(View.VISIBLE);
                    backupCheckImage = (ImageView) item.findViewById(R.id.image_view_aacloud_check_restore);
                    restoreCheckImage = (ImageView) item.findViewById(R.id.image_view_aacloud_check_backup);
                }

                if ("ALL-LS".equals(msg.getStringExtra("type"))) {
                    titleText.setText(R.string.aacloud_latest_search);
                    if (page == 1) {
                        backupCheckImage.setSelected(true);
                    }
                } else if ("ALL-P".equals(msg.getStringExtra("type"))) {
                    titleText.setText(R.string.aacloud_my_portfolio);
                    if (page == 2) {
                        backupCheckImage.setSelected(true);
                    }
                } else if ("PA".equals(msg.getStringExtra("type"))) {
                    titleText.setText(R.string.aacloud_target_price_alert);
                    if (page == 95) {
                        backupCheckImage.setSelected(true);
                    }
                } else if ("C".equals(msg.getStringExtra("type"))) {
                    titleText.setText(R.string.page_title_dynamic_chart);
                    if (page == 2000) {
                        backupCheckImage.setSelected(true);
                    }
                } else if ("N".equals(msg.getStringExtra("type"))) {
                    titleText.setText(R.string.page_title_note);
                    if (page == 123) {
                        backupCheckImage.setSelected(true);
                    }
                }
                // The active check box carries the type tag that confirm queues and that
                // stopSyncAnimation matches against messages.
                backupCheckImage.setVisibility(View.VISIBLE);
                restoreCheckImage.setVisibility(View.GONE);
                backupCheckImage.setTag(msg.getStringExtra("type"));
                backupCheckImage.setOnClickListener(this);
                // A non-empty local time marks a local record, and its count is shown. In backup
                // mode, a count of 0 hides the check box and arrow in either branch, so an empty
                // category cannot be queued for upload.
                if (msg.getStringExtra("local_last_update_time") != null && !msg.getStringExtra("local_last_update_time").equals("")) {
                    localRecordQtyLayout.setVisibility(View.VISIBLE);
                    localTimeLayout.setVisibility(View.VISIBLE);
                    localRecordQtyNoRecordText.setVisibility(View.GONE);
                    localRecordQtyText.setText("" + msg.getIntExtra("local_content_list_count", 0));
                    if (mode == 100) {
                        if (msg.getIntExtra("local_content_list_count", 0) == 0) {
                            backupCheckImage.setVisibility(View.GONE);
                            backupArrowImage.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    localRecordQtyLayout.setVisibility(View.GONE);
                    localTimeLayout.setVisibility(View.INVISIBLE);
                    localRecordQtyNoRecordText.setVisibility(View.VISIBLE);
                    if (mode == 100) {
                        if (msg.getIntExtra("local_content_list_count", 0) == 0) {
                            backupCheckImage.setVisibility(View.GONE);
                            backupArrowImage.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // The remote side mirrors this for restore, with one difference. A missing remote
                // time hides the check box whatever the count; a present time hides it only when
                // the count is 0.
                if (msg.getStringExtra("remote_last_update_time") != null && !msg.getStringExtra("remote_last_update_time").equals("")) {
                    remoteRecordQtyLayout.setVisibility(View.VISIBLE);
                    remoteTimeLayout.setVisibility(View.VISIBLE);
                    remoteRecordQtyNoRecordText.setVisibility(View.GONE);
                    remoteRecordQtyText.setText("" + msg.getIntExtra("remote_content_list_count", 0));
                    if (mode == 200) {
                        if (msg.getIntExtra("remote_content_list_count", 0) == 0) {
                            backupCheckImage.setVisibility(View.GONE);
                            restoreArrowImage.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    remoteRecordQtyLayout.setVisibility(View.GONE);
                    remoteTimeLayout.setVisibility(View.INVISIBLE);
                    remoteRecordQtyNoRecordText.setVisibility(View.VISIBLE);
                    if (mode == 200) {
                        backupCheckImage.setVisibility(View.GONE);
                        restoreArrowImage.setVisibility(View.INVISIBLE);
                    }
                }
                // The chart row hides both quantities, since its local count is only 0 or 1 from
                // the edit time; its times stay visible.
                if ("C".equals(msg.getStringExtra("type"))) {
                    localRecordQtyLayout.setVisibility(View.INVISIBLE);
                    remoteRecordQtyLayout.setVisibility(View.INVISIBLE);

                }
                localTimeText.setText(msg.getStringExtra("local_last_update_time"));
                remoteTimeText.setText(msg.getStringExtra("remote_last_update_time"));

                // Signed out, the remote column, the arrows and both check boxes are made
                // invisible, so nothing can be selected.
                if (!isLoggedIn) {
                    remoteRecordContainerLayout.setVisibility(View.INVISIBLE);
                    backupArrowImage.setVisibility(View.INVISIBLE);
                    restoreArrowImage.setVisibility(View.INVISIBLE);
                    backupCheckImage.setVisibility(View.INVISIBLE);
                    restoreCheckImage.setVisibility(View.INVISIBLE);
                }

                listLayout.addView(item);
            }
        }
    }

    /**
     * Ends a run: stops the header and row arrows, then shows the results for each row and
     * overall. It returns at once when signed out. The row results read messages, which the
     * follow-up info response replaced just before setting infoPending, so a successful row shows
     * its post-run count and time.
     */
    public void stopSyncAnimation() {
        if (!((MainActivity) getActivity()).isLoggedIn()) {
            return;
        }
        final ImageView pollBackupLeft;
        final ImageView pollBackupMiddle;
        final ImageView pollBackupRight;

        if (mode == 100) {
            pollBackupLeft = (ImageView) backupArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_left_large);
            pollBackupMiddle = (ImageView) backupArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_middle_large);
            pollBackupRight = (ImageView) backupArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_right_large);
        } else {
            pollBackupLeft = (ImageView) restoreArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_restore_animation_left_large);
            pollBackupMiddle = (ImageView) restoreArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_restore_animation_middle_large);
            pollBackupRight = (ImageView) restoreArrowLayout.findViewById(R.id.image_view_aacloud_syncing_arrow_restore_animation_right_large);
        }

        // Removing the set animation, clearing the running one and cancelling any property
        // animator together leave these arrows static.
        pollBackupLeft.setAnimation(null);
        pollBackupMiddle.setAnimation(null);
        pollBackupRight.setAnimation(null);
        pollBackupLeft.clearAnimation();
        pollBackupMiddle.clearAnimation();
        pollBackupRight.clearAnimation();
        pollBackupLeft.animate().cancel();
        pollBackupMiddle.animate().cancel();
        pollBackupRight.animate().cancel();

        for (int index = 0; index < listLayout.getChildCount(); index++) {
            ImageView backupCheckImage = null;
            if (mode == 100) {
                backupCheckImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_check_backup);
            } else { // Restore
                backupCheckImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_check_restore);
            }

            final ImageView arrowLeft = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_left);
            final ImageView arrowMiddle = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_middle);
            final ImageView arrowRight = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_syncing_arrow_backup_animation_right);
            arrowLeft.setAnimation(null);
            arrowMiddle.setAnimation(null);
            arrowRight.setAnimation(null);
            arrowLeft.clearAnimation();
            arrowMiddle.clearAnimation();
            arrowRight.clearAnimation();
            arrowLeft.animate().cancel();
            arrowMiddle.animate().cancel();
            arrowRight.animate().cancel();

            // Finds the message whose type equals the row's check-box tag; tempMsg stays null when
            // none matches.
            AACloudMessage tempMsg = null;
            for (int num = 0; num < messages.size(); num++) {
                if (messages.get(num).getStringExtra("type").equals(
                    backupCheckImage.getTag().toString())) {
                    tempMsg = messages.get(num);
                    break;
                }
            }

            // Only checked rows get a result. A type in succeededTypes shows the new count, time
            // and finish icon. A type in failedTypes hides the progress text and arrows and shows
            // the fail text and icon. Checked rows in neither list keep their updating state.
            if (backupCheckImage.isSelected()) {
                if (succeededTypes.contains(backupCheckImage.getTag().toString())) {
                    if (mode == 100) {
                        TextView updatingText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_remote_record_updating);
                        ImageView successImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_icon_finish_backup);
                        RelativeLayout arrowLayout = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_aacloud_syncing_arrow_backup);
                        RelativeLayout remoteRecordTimeLayout = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_remote_record_last_update_time);
                        RelativeLayout remoteRecordQtyLayout = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_remote_record_qty);
                        TextView remoteRecordQty = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_aacloud_remote_record_qty);
                        TextView remoteRecordTimeText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_aacloud_remote_record_last_update_time);
                        remoteRecordQty.setText("" + tempMsg.getIntExtra("remote_content_list_count", 0));
                        remoteRecordTimeText.setText(tempMsg.getStringExtra("remote_last_update_time"));
                        remoteRecordQtyLayout.setVisibility(View.VISIBLE);
                        remoteRecordTimeLayout.setVisibility(View.VISIBLE);
                        updatingText.setVisibility(View.GONE);
                        arrowLayout.setVisibility(View.GONE);
                        successImage.setVisibility(View.VISIBLE);
                    } else { // Restore
                        TextView updatingText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_local_record_updating);
                        ImageView successImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_icon_finish_restore);
                        RelativeLayout arrowLayout = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_aacloud_syncing_arrow_restore);
                        RelativeLayout localRecordTimeLayout = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_local_record_last_update_time);
                        RelativeLayout localRecordQtyLayout = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_local_record_qty);
                        TextView localRecordQty = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_aacloud_local_record_qty);
                        TextView localRecordTimeText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_aacloud_local_record_last_update_time);
                        localRecordQty.setText("" + tempMsg.getIntExtra("local_content_list_count", 0));
                        localRecordTimeText.setText(tempMsg.getStringExtra("local_last_update_time"));
                        localRecordQtyLayout.setVisibility(View.VISIBLE);
                        localRecordTimeLayout.setVisibility(View.VISIBLE);
                        updatingText.setVisibility(View.GONE);
                        arrowLayout.setVisibility(View.GONE);
                        successImage.setVisibility(View.VISIBLE);
                    }
                } else if (failedTypes.contains(backupCheckImage.getTag().toString())) {
                    if (mode == 100) {
                        RelativeLayout arrowLayout = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_aacloud_syncing_arrow_backup);
                        ImageView failImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_icon_backup_restore_fail);
                        TextView updatingText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_remote_record_updating);
                        TextView failText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_remote_record_backup_fail);
                        updatingText.setVisibility(View.GONE);
                        failText.setVisibility(View.VISIBLE);
                        failImage.setVisibility(View.VISIBLE);
                        arrowLayout.setVisibility(View.GONE);
                    } else { // Restore
                        RelativeLayout arrowLayout = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_aacloud_syncing_arrow_restore);
                        ImageView failImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_icon_backup_restore_fail);
                        TextView updatingText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_local_record_updating);
                        TextView failText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_local_record_backup_fail);
                        updatingText.setVisibility(View.GONE);
                        failText.setVisibility(View.VISIBLE);
                        failImage.setVisibility(View.VISIBLE);
                        arrowLayout.setVisibility(View.GONE);
                    }
                }
            }
            if ("C".equals(tempMsg.getStringExtra("type"))) {
                RelativeLayout localRecordQtyLayout = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_local_record_qty);
                RelativeLayout remoteRecordQtyLayout = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_remote_record_qty);
                localRecordQtyLayout.setVisibility(View.INVISIBLE);
                remoteRecordQtyLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Overall result: failures with no success show the all-fail message and swap the finish
        // button for retry and cancel. A mix shows the failure count, so 2 failed types out of 3
        // show "2". No failures shows the completed message and leaves the finish button as
        // confirm set it.
        if (failedTypes.size() > 0 && succeededTypes.size() == 0) {
            if (mode == 100) {
                backupAllFailText.setVisibility(View.VISIBLE);
            } else {
                restoreAllFailText.setVisibility(View.VISIBLE);
            }
            finishButton.setVisibility(View.GONE);
            errorRetryButton.setVisibility(View.VISIBLE);
            errorCancelButton.setVisibility(View.VISIBLE);
        } else if (failedTypes.size() > 0 && succeededTypes.size() > 0) {
            if (mode == 100) {
                backupErrorQtyText.setText("" + failedTypes.size());
                backupFinishErrorLayout.setVisibility(View.VISIBLE);
            } else {
                restoreErrorQtyText.setText("" + failedTypes.size());
                restoreFinishErrorLayout.setVisibility(View.VISIBLE);
            }
            finishButton.setVisibility(View.GONE);
            errorRetryButton.setVisibility(View.VISIBLE);
            errorCancelButton.setVisibility(View.VISIBLE);
        } else {
            if (mode == 100) {
                backupFinishMessageText.setVisibility(View.VISIBLE);
            } else {
                restoreCompletedText.setVisibility(View.VISIBLE);
            }
        }
        // Whatever the outcome, the progress texts are hidden and the bottom bar, hidden when the
        // run started, comes back.
        backupInProgressText.setVisibility(View.GONE);
        restoreInProgressText.setVisibility(View.GONE);
        checkBackupTab.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View view) {
        final MainActivity activity = (MainActivity) getActivity();
        switch (view.getId()) {
            case R.id.button_login: {
                // The mode is stored so that onRestoreState, which reads it when no arguments are
                // given, reopens the page in the same mode.
                setting.putExtra("aacloud_mode", mode);
                activity.showFullScreen(51, null, R.id.container_login);
                break;
            }
            // Leaves the auto-backup panel: brings back the selection view, the check boxes and
            // the "N" row. It then re-reads the saved flag so the labels reflect a change made
            // with the toggle.
            case R.id.image_view_back_button:
                backButton.setVisibility(View.GONE);
                autoBackupToggleLayout.setVisibility(View.GONE);
                autoBackupTab.setVisibility(View.VISIBLE);
                selectApplyText.setVisibility(View.VISIBLE);
                autoBackupActivationText.setVisibility(View.GONE);
                checkBackupTab.setVisibility(View.VISIBLE);
                backupRestoreIconLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                for (int index = 0; index < listLayout.getChildCount(); index++) {
                    ImageView backupCheckImage = null;
                    if (mode == 100) {
                        backupCheckImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_check_backup);
                    } else { // Restore
                        backupCheckImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_check_restore);
                    }
                    backupCheckImage.setVisibility(View.VISIBLE);
                    View listLayer = listLayout.getChildAt(index).findViewById(R.id.layout_item_aacloud);
                    // The panel hides only the "N" row, matched case-insensitively by the tag
                    // refreshList set on the row layout.
                    if (listLayer != null && listLayer.getTag() != null && ((String) listLayer.getTag()).equalsIgnoreCase("N")) {
                        listLayer.setVisibility(View.VISIBLE);
                    }
                }
                backButton.setVisibility(View.GONE);
                if (setting.getBooleanExtra("aacloud_auto_backup", false)) {
                    autoBackupDisableText.setVisibility(View.GONE);
                    autoBackupEnableText.setVisibility(View.VISIBLE);
                    autoBackupLastUpdateText.setTextColor(autoBackupEnableText.getCurrentTextColor());
                } else {
                    autoBackupDisableText.setVisibility(View.VISIBLE);
                    autoBackupEnableText.setVisibility(View.GONE);
                    autoBackupLastUpdateText.setTextColor(autoBackupDisableText.getCurrentTextColor());
                }
                String migrateTimeString = setting.getStringExtra("aacloud_auto_backup_last_update_time");
                if (migrateTimeString != null && !"".equals(migrateTimeString)) {
                    autoBackupLastUpdateText.setVisibility(View.VISIBLE);
                    autoBackupLastUpdateText.setText(migrateTimeString);
                } else {
                    autoBackupLastUpdateText.setVisibility(View.GONE);
                }
                break;
            // Opens the auto-backup panel: shows the toggle with labels matching its selected
            // state. It hides the selection view, check boxes, "N" row and bottom bar, so no run
            // can start from the panel.
            case R.id.layout_auto_backup_tab:
                if (autoBackupToggle.isSelected()) {
                    autoBackupDisableToggleText.setVisibility(View.GONE);
                    autoBackupEnableToggleText.setVisibility(View.VISIBLE);
                } else {
                    autoBackupDisableToggleText.setVisibility(View.VISIBLE);
                    autoBackupEnableToggleText.setVisibility(View.GONE);
                }
                autoBackupToggleLayout.setVisibility(View.VISIBLE);
                autoBackupTab.setVisibility(View.GONE);
                selectApplyText.setVisibility(View.GONE);
                autoBackupActivationText.setVisibility(View.VISIBLE);
                checkBackupTab.setVisibility(View.GONE);
                backupRestoreIconLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                for (int index = 0; index < listLayout.getChildCount(); index++) {
                    ImageView backupCheckImage = null;
                    if (mode == 100) {
                        backupCheckImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_check_backup);
                    } else { // Restore
                        backupCheckImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_check_restore);
                    }
                    backupCheckImage.setVisibility(View.GONE);
                    View listLayer = listLayout.getChildAt(index).findViewById(R.id.layout_item_aacloud);
                    if (listLayer != null && listLayer.getTag() != null && ((String) listLayer.getTag()).equalsIgnoreCase("N")) {
                        listLayer.setVisibility(View.GONE);
                    }
                }
                backButton.setVisibility(View.VISIBLE);
                break;
            case R.id.toggle_button_aacloud_auto_backup:
                // The selected state is flipped by hand rather than read from the checked state.
                // The new value is saved at once, without a server request.
                view.setSelected(!view.isSelected());
                if (view.isSelected()) {
                    autoBackupDisableToggleText.setVisibility(View.GONE);
                    autoBackupEnableToggleText.setVisibility(View.VISIBLE);
                    setting.putExtra("aacloud_auto_backup", true);
                    PreferenceStore.saveAacloudBackup(activity, setting);
                } else {
                    autoBackupDisableToggleText.setVisibility(View.VISIBLE);
                    autoBackupEnableToggleText.setVisibility(View.GONE);
                    setting.putExtra("aacloud_auto_backup", false);
                    PreferenceStore.saveAacloudBackup(activity, setting);
                }
                break;
            case R.id.button_confirm_backup:
            case R.id.button_confirm_restore:
            case R.id.button_error_retry:
                // Signed out, confirm and retry act as the login button, matching the login label
                // set by updateModeViews.
                if (!activity.isLoggedIn()) {
                    loginButton.performClick();
                    break;
                }

                // A new run starts with empty outcome and queue lists, so a retry sends every
                // still-checked type again, not only the failed ones.
                boolean isAnySelected = false;
                succeededTypes.clear();
                failedTypes.clear();
                pendingTypes.clear();
                for (int index = 0; index < listLayout.getChildCount(); index++) {
                    ImageView backupCheckImage = null;
                    if (mode == 100) {
                        backupCheckImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_check_backup);
                    } else {
                        backupCheckImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_check_restore);
                    }
                    // Fail icons from the previous run are hidden on every row before deciding
                    // what to send.
                    ImageView failImage = (ImageView) listLayout.getChildAt(index).findViewById(R.id.image_view_aacloud_icon_backup_restore_fail);
                    failImage.setVisibility(View.GONE);
                    if (backupCheckImage.isSelected()) {
                        if (mode == 100) {
                            RelativeLayout remoteQtyLayer = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_remote_record_qty);
                            TextView updateText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_remote_record_updating);
                            TextView noRecordText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_remote_record_qty_no_record);
                            noRecordText.setVisibility(View.GONE);
                            updateText.setVisibility(View.VISIBLE);
                            remoteQtyLayer.setVisibility(View.GONE);
                            TextView updatingBackupText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_remote_record_backup_fail);
                            updatingBackupText.setVisibility(View.GONE);
                            updateText.setVisibility(View.VISIBLE);
                            backupInProgressText.setVisibility(View.VISIBLE);
                            backupFinishErrorLayout.setVisibility(View.GONE);
                            backupAllFailText.setVisibility(View.GONE);
                        } else { // Restore
                            RelativeLayout localQtyLayer = (RelativeLayout) listLayout.getChildAt(index).findViewById(R.id.layout_local_record_qty);
                            TextView localUpdateText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_local_record_updating);
                            TextView localNoRecordText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_local_record_qty_no_record);
                            localNoRecordText.setVisibility(View.GONE);
                            localUpdateText.setVisibility(View.VISIBLE);
                            localQtyLayer.setVisibility(View.GONE);
                            restoreHintsText.setVisibility(View.GONE);
                            TextView updatingRestoreText = (TextView) listLayout.getChildAt(index).findViewById(R.id.text_view_local_record_backup_fail);
                            updatingRestoreText.setVisibility(View.GONE);
                            localUpdateText.setVisibility(View.VISIBLE);
                            restoreInProgressText.setVisibility(View.VISIBLE);
                            restoreFinishErrorLayout.setVisibility(View.GONE);
                            restoreAllFailText.setVisibility(View.GONE);
                        }
                        // Types are queued in row order, and the row's own arrows start now; the
                        // request chain starts only after the loop.
                        final String tag = backupCheckImage.getTag().toString();
                        pendingTypes.add(tag);
                        startArrowAnimation(listLayout.getChildAt(index));
                        isAnySelected = true;
                    }
                    // This pass runs inside the outer loop, once for each row from the first
                    // checked one on. It hides the arrows and check boxes of all rows, plus the
                    // target-side time. Hiding does not change the selected state, so later
                    // checked rows are still queued.
                    if (isAnySelected) {
                        for (int index2 = 0; index2 < listLayout.getChildCount(); index2++) {
                            ImageView backupArrowImage = (ImageView) listLayout.getChildAt(index2).findViewById(R.id.image_view_aacloud_icon_arrow_backup);
                            ImageView restoreArrowImage = (ImageView) listLayout.getChildAt(index2).findViewById(R.id.image_view_aacloud_icon_arrow_restore);
                            ImageView checkImage = null;
                            if (mode == 100) {
                                checkImage = (ImageView) listLayout.getChildAt(index2).findViewById(R.id.image_view_aacloud_check_backup);
                            } else {
                                checkImage = (ImageView) listLayout.getChildAt(index2).findViewById(R.id.image_view_aacloud_check_restore);
                            }
                            backupArrowImage.setVisibility(View.GONE);
                            restoreArrowImage.setVisibility(View.GONE);
                            checkImage.setVisibility(View.GONE);

                            if (mode == 100) {
                                RelativeLayout backUpLastUpdateTime = (RelativeLayout) listLayout.getChildAt(index2).findViewById(R.id.layout_remote_record_last_update_time);
                                backUpLastUpdateTime.setVisibility(View.INVISIBLE);
                            } else if (mode == 200) {
                                RelativeLayout restoreLastUpdateTime = (RelativeLayout) listLayout.getChildAt(index2).findViewById(R.id.layout_local_record_last_update_time);
                                restoreLastUpdateTime.setVisibility(View.INVISIBLE);
                            }

                        }
                    }
                }
                // With something queued, the page switches to the progress view, and the bottom
                // bar stays hidden until stopSyncAnimation shows it.
                if (isAnySelected) {
                    if (mode == 100) {
                        checkBackupTab.setVisibility(View.GONE);
                        backupInProgressText.setVisibility(View.VISIBLE);
                    } else {
                        checkRestoreTab.setVisibility(View.INVISIBLE);
                        restoreInProgressText.setVisibility(View.VISIBLE);
                    }
                    confirmRestoreButton.setVisibility(View.GONE);
                    confirmBackupButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.VISIBLE);
                    errorRetryButton.setVisibility(View.GONE);
                    errorCancelButton.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    startLargeArrowAnimation();
                    // Note paging state is reset before the first request. localCount and
                    // remoteCount come from the "N" message, -1 when a key is missing. When no "N"
                    // message exists, they keep their values from before.
                    noteIndex = 0;
                    if (messages != null) {
                        for (int i = 0; i < messages.size(); i++) {
                            AACloudMessage message = messages.get(i);
                            if ("N".equals(message.getStringExtra("type"))) {
                                localCount = message.getIntExtra("local_content_list_count", -1);
                                remoteCount = message.getIntExtra("remote_content_list_count", -1);
                                break;
                            }
                        }
                    }
                    // Starts the chain; onResponse2 sends the rest, one per response.
                    sendNextRequest();
                } else {
                    // Nothing checked: a dialog asks the user to select an item, and nothing is
                    // sent.
                    if (mode == 100) {
                        progressDialog = AppUtils.createSimpleDialog(getActivity(),
                            getString(R.string.aacloud_backup_please_select_item),
                            getString(R.string.ok), null);
                    } else {
                        progressDialog = AppUtils.createSimpleDialog(getActivity(),
                            getString(R.string.aacloud_restore_please_select_item),
                            getString(R.string.ok), null);
                    }
                    progressDialog.show();
                }
                break;
            case R.id.button_cancel:
            case R.id.button_error_cancel:
                // Both cancel buttons leave the page by passing a back key press to the activity.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            case R.id.button_finish:
                // Returns to the selection view and rebuilds the rows from messages. This clears
                // the per-row results and shows the post-run counts.
                cancelButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
                if (mode == 100) {
                    checkBackupTab.setVisibility(View.VISIBLE);
                    confirmBackupButton.setVisibility(View.VISIBLE);
                } else {
                    confirmRestoreButton.setVisibility(View.VISIBLE);
                    restoreHintsText.setVisibility(View.VISIBLE);
                    checkRestoreTab.setVisibility(View.VISIBLE);
                }
                backupFinishMessageText.setVisibility(View.GONE);
                restoreCompletedText.setVisibility(View.GONE);
                refreshList();
                break;
            case R.id.image_view_aacloud_check_backup:
            case R.id.image_view_aacloud_check_restore:
                // Row check boxes toggle their selected state, which confirm reads to build the
                // queue.
                view.setSelected(!view.isSelected());
                break;
            default:
                break;
        }
    }

    /**
     * Every call re-requests the info, which also refreshes the mode views and shows the progress
     * dialog. The page asks it each time it shows (and again once a sign-in from it succeeds).
     */
    @Override
    public void onResume() {
        super.onResume();
        requestInfo();
    }

    @Override
    public void onResponse2(Response response) {
        final MainActivity activity = (MainActivity) getActivity();
        activity.hideProgressDialog();
        final Request request = (Request) response.getParcelableExtra("request");
        final int flags = request.getMainFlags();
        switch (flags) {
            // PA outcome. If more types are queued, the chain continues. After the last one, event
            // 52 is dispatched and an info request with "info" true is sent, whose response sets
            // infoPending.
            case 384:
                if (response.getIntExtra("status", 5) == 0) {
                    succeededTypes.add("PA");
                } else {
                    failedTypes.add("PA");
                }
                if (pendingTypes.size() > 0) {
                    sendNextRequest();
                } else {
                    activity.dispatchEvent(52);

                    final Request request2 = getRequest(0);
                    if (activity.isLoggedIn()) {
                        request2.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
                        AppUtils.logMessage("AACloudFragment", "member id:" + activity.getCurrentUser().getStringExtra("member_id"));
                    } else {
                        AppUtils.logMessage("AACloudFragment", "member id: null , User not login");
                    }
                    request2.putExtra("info", true);
                    activity.sendRequest(request2, this);
                }

                break;
            case 408:
            case 404:
                // Category outcome for uploads (404) and downloads (408), keyed by the type_id
                // echoed in the request. Downloaded data is written to the device only for a
                // successful 408.
                String typeId = request.getStringExtra("type_id");
                if (response.getIntExtra("status", 5) == 0) {
                    succeededTypes.add(typeId);
                    if (flags == 408) {
                        if ("ALL-LS".equals(typeId)) {
                            // Latest search is cleared and refilled from the first body message,
                            // adding codes from the last one to the first, and then saved. An
                            // empty body leaves the list untouched.
                            ArrayList<AACloudMessage> msgList = response.getParcelableArrayListExtra("body");
                            if (msgList.size() > 0) {
                                AACloudMessage msg = msgList.get(0);
                                PortfolioManager.getInstance().getLatestSearch().clear();
                                for (int index = msg.getIntegerArrayListExtra("code_list")
                                    .size() - 1; index >= 0; index--) {
                                    PortfolioManager.getInstance().addLatestSearch(msg.getStringArrayListExtra("code_list").get(index));
                                }
                                PortfolioManager.getInstance().save(getContext());
                            }
                        } else if ("ALL-P".equals(typeId)) {
                            // Portfolios are rebuilt from the body, one per message with its name
                            // and codes, then set on the store with 0 and saved. An empty body
                            // sets an empty list.
                            ArrayList<AACloudMessage> msgList = response.getParcelableArrayListExtra("body");
                            PortfolioStore store = PortfolioManager.getInstance().getPortfolioStore();
                            List<SinglePortfolio> portfolios = com.google.common.collect.Lists.newArrayList();
                            for (int i = 0; i < msgList.size(); i++) {
                                AACloudMessage msg = msgList.get(i);
                                SinglePortfolio portfolio = SinglePortfolio.create(msg.getStringExtra("name"));
                                for (int i1 = 0; i1 < msg.getIntegerArrayListExtra("code_list").size(); i1++) {
                                    portfolio.codes.add(
                                        msg.getStringArrayListExtra("code_list").get(i1)
                                    );
                                }
                                portfolios.add(portfolio);
                            }
                            store.setPortfolios(portfolios, 0);
                            PortfolioManager.getInstance().save(getContext());
                        } else if ("N".equals(typeId)) {
                            ArrayList<AACloudMessage> noteList = response.getParcelableArrayListExtra("body");
                        }

                        // Event 75 follows each successful download of any type.
                        activity.dispatchEvent(75);
                    }
                } else {
                    failedTypes.add(typeId);
                }

                // After the last queued response, the run is closed: notes are trimmed, a
                // follow-up info request goes out, and for downloads event 1 is dispatched.
                if (pendingTypes.size() > 0) {
                    sendNextRequest();
                } else {
                    // After a download run that included notes, stored notes are trimmed in one
                    // transaction. Deletion goes from the highest index down, so it cannot move a
                    // lower index still to be visited. On failure, notes past the first localCount
                    // are deleted; on success, the first localCount are. With localCount 2 and 5
                    // stored notes, failure deletes indices 4, 3 and 2, and success deletes 1 and
                    // 0.
                    if ((succeededTypes.contains("N") || failedTypes.contains("N")) && flags == 408) {
                        Realm realm = Realm.getDefaultInstance();
                        try {
                        realm.beginTransaction();
                        RealmResults articles = realm.where(NewsArticle.class).findAll();
                        if (failedTypes.contains("N")) {
                            for (int index = articles.size() - 1; index >= 0; index--) {
                                if (index + 1 > localCount) {
                                    articles.deleteFromRealm(index);
                                }
                            }
                        } else if (succeededTypes.contains("N")) {
                            for (int index = localCount - 1; index >= 0; index--) {
                                articles.deleteFromRealm(index);
                            }
                        }
                        realm.commitTransaction();
                        } finally {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            realm.close();
                        }
                    }
                    // The follow-up info request, sent with "info" true, refreshes messages and
                    // sets infoPending, which ends the header arrow loop.
                    final Request request2 = getRequest(0);

                    if (activity.isLoggedIn()) {
                        request2.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
                        AppUtils.logMessage("AACloudFragment", "member id:" + activity.getCurrentUser().getStringExtra("member_id"));
                    } else {
                        AppUtils.logMessage("AACloudFragment", "member id: null , User not login");
                    }

                    request2.putExtra("info", true);
                    activity.sendRequest(request2, this);

                    if (flags == 408) {
                        activity.dispatchEvent(1);
                    }
                }
                break;
            // Info response. A successful status with response_code 110 leads to a notice that
            // closes the page. Any other success refreshes messages with local figures. A failure
            // changes only infoPending.
            case 412:
                if (response.getIntExtra("status", 5) == 0) {
                    if (response.getIntExtra("response_code", 100) == 110) {
                        if (request.getBooleanExtra("info", false)) {
                            // Setting infoPending here lets a finished run still stop its arrows
                            // even though no list data came back.
                            infoPending = true;
                        }
                        progressDialog =
                            AppUtils.createSimpleDialog(activity, getString(R.string.aacloud_migration_message),
                                getString(R.string.ok),
                                null);
                        // Dismissing the notice leaves the page through a back key press.
                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                            }
                        });
                        progressDialog.show();
                        break;
                    } else {
                        // The body replaces messages, and each message then gets its local count
                        // and time computed on the device.
                        messages = response.getParcelableArrayListExtra("body");
                        for (int i = 0; i < messages.size(); i++) {
                            AACloudMessage msg = messages.get(i);
                            AppUtils.logMessage("AACloudFragment", "Type:" + msg.getStringExtra("type"));
                            AppUtils.logMessage("AACloudFragment", "LOCAL_CONTENT_LIST_COUNT:" + msg.getIntExtra("local_content_list_count", -1));
                            AppUtils.logMessage("AACloudFragment", "LOCAL_LAST_UPDATE_TIME:"
                                + msg.getStringExtra("local_last_update_time"));
                            AppUtils.logMessage("AACloudFragment", "REMOTE_CONTENT_LIST_COUNT:" + msg.getIntExtra("remote_content_list_count", -1));
                            AppUtils.logMessage("AACloudFragment", "REMOTE_LAST_UPDATE_TIME:"
                                + msg.getStringExtra("remote_last_update_time"));
                            // Unsupported chart messages are only logged here and stay in
                            // messages; refreshList skips them when building rows.
                            if (!AppUtils.isDynamicChartSupported(activity.getAppVersion())
                                && "C".equals(msg.getStringExtra("type"))) {
                                AppUtils.logMessage("AACloudFragment", "Dynamic chart is disabled...bypassing");
                            } else if ("ALL-LS".equals(msg.getStringExtra("type"))) {
                                // The stored latest-search time is formatted even when it is 0, so
                                // the row then counts as having a local record and shows its
                                // count.
                                long time = PortfolioManager.getInstance().getPortfolioStore().latestSearchLastUpdate;

                                msg.putExtra("local_last_update_time", LogonConfig.dateTimeSlashFormat.format(new Date(time)));
                                final List<String> array = PortfolioManager.getInstance().getLatestSearch().codes;
                                msg.putExtra("local_content_list_count", array.size());
                            } else if ("ALL-P".equals(msg.getStringExtra("type"))) {
                                // The count is the total number of codes across all portfolios,
                                // not the number of portfolios: portfolios with 3 and 2 codes give
                                // 5.
                                int count = 0;
                                long time = PortfolioManager.getInstance().getPortfolioStore().portfolioLastUpdate;
                                msg.putExtra("local_last_update_time", LogonConfig.dateTimeSlashFormat.format(new Date(time)));
                                for (int i1 = 0; i1 < PortfolioManager.getInstance().getPortfolioStore().getPortfolioCount(); i1++) {
                                    count += PortfolioManager.getInstance().getPortfolioItem(i1).codes.size();
                                }
                                msg.putExtra("local_content_list_count", count);
                            } else if ("C".equals(msg.getStringExtra("type"))) {
                                // The chart counts as one record once it has an edit time, and the
                                // ternary is always 1 inside this branch. With no edit time, the
                                // message keeps whatever count and time the body gave it.
                                long time = ChartSettings.getLastEditTime(getContext());
                                if (time > 0) {
                                    try {
                                        msg.putExtra("local_content_list_count", time > 0 ? 1 : 0);
                                        msg.putExtra("local_last_update_time", LogonConfig.dateTimeSlashFormat.format(time));
                                    } catch (Exception ex) {
                                        AppUtils.logThrowable("AACloudFragment", ex);
                                    }

                                }
                            } else if ("N".equals(msg.getStringExtra("type"))) {
                                // The note time is the newest lastUpdate over all stored notes,
                                // left as in the body when there are none. The count is the number
                                // of stored notes. The Realm is closed after both reads.
                                Realm realm = Realm.getDefaultInstance();
                                Date lastUpdate = realm
                                    .where(NewsArticle.class).maximumDate("lastUpdate");
                                if (lastUpdate != null) {
                                    msg.putExtra("local_last_update_time", LogonConfig.dateTimeSlashFormat.format(lastUpdate));
                                }
                                msg.putExtra(
                                    "local_content_list_count",
                                    realm.where(NewsArticle.class).findAll().size()
                                );
                                realm.close();
                            }
                        }
                        // A follow-up info response only sets infoPending and leaves the rows
                        // alone until stopSyncAnimation and finish use the new messages. A plain
                        // info response rebuilds the list.
                        if (request.getBooleanExtra("info", false)) {
                            infoPending = true;
                        } else {
                            refreshList();
                        }
                    }
                } else if (request.getBooleanExtra("info", false)) {
                    infoPending = true;
                }
                break;
            default:
        }
    }
}
