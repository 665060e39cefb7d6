/*
 * Handles a deep-link intent whose data URI carries "cnt" and "sig" query parameters: the pair is
 * verified through ApiProcessor and "cnt" is parsed into a ContentRecord. onCreate runs
 * parseApiData and then launchContent, so contentRecord is set (or left null) before
 * tryOpenContent reads it. tryOpenContent opens the record in one of two ApiProcessor modes, or by
 * starting the record's app and reporting the click. When it returns false the record is
 * forwarded, serialized, to PPSActivity, and launchContent ends with finish() after either branch.
 */
package com.huawei.openalliance.ad.ppskit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.openalliance.ad.ppskit.analysis.Analyzer;
import com.huawei.openalliance.ad.ppskit.db.bean.ContentRecord;
import com.huawei.openalliance.ad.ppskit.inter.data.AppInfo;
import com.huawei.openalliance.ad.ppskit.inter.data.MaterialClickInfo;
import com.huawei.openalliance.ad.ppskit.Logger;
import com.huawei.openalliance.ad.ppskit.processor.EventProcessor;
import com.huawei.openalliance.ad.ppskit.ApiProcessor;
import com.huawei.openalliance.ad.ppskit.ClickInfo;
import com.huawei.openalliance.ad.ppskit.utils.SerializeUtils;
import com.huawei.openalliance.ad.ppskit.utils.ContextUtils;
import com.huawei.openalliance.ad.ppskit.utils.PackageUtils;
import com.huawei.openalliance.ad.ppskit.ReporterFactory;
import com.huawei.openalliance.ad.ppskit.OpenOptions;
import res.AnimResources;

public class PPSActivityByDp extends SafeActivity {
    private static final String TAG = "PPSActivityByDp";
    /**
     * Final and initialized here, so it is never null; it verifies, parses and opens content.
     */
    private final ApiProcessor apiProcessor = new ApiProcessor();
    /**
     * Stays null unless verification passes; a null record makes tryOpenContent return false,
     * which sends control to the PPSActivity fallback.
     */
    private ContentRecord contentRecord;
    /**
     * Set before parseContent is called, so it reflects the signature check rather than whether
     * parsing produced a record.
     */
    private boolean isValid;

    public PPSActivityByDp() {
        this.isValid = false;
    }

    /**
     * On a failed check the method returns early, leaving isValid false and contentRecord
     * untouched.
     */
    private void verifyApiData(String cnt, String sig) {
        if (!TextUtils.isEmpty(cnt) && !TextUtils.isEmpty(sig)) {
            if (!this.apiProcessor.verify(cnt, sig)) {
                Logger.info(TAG, "api verify failed");
                return;
            }
            this.isValid = true;
            this.contentRecord = this.apiProcessor.parseContent(this, cnt);
        }
    }

    private void launchContent() {
        if (tryOpenContent()) {
            Logger.info(TAG, "open true");
        } else {
            // Fallback for every false result: no record, no app info, an app that must be
            // installed first, or startApp failing.
            Intent jumpIntent = new Intent(this, PPSActivity.class);
            jumpIntent.setFlags(268435456);
            // contentRecord may still be null here; whatever value it holds is serialized.
            jumpIntent.putExtra("contentRecord", SerializeUtils.serialize(this.contentRecord));
            jumpIntent.putExtra("is_from_api", true);
            startActivity(jumpIntent);
        }
        finish();
    }

    private void parseApiData() {
        Uri uri = getIntent().getData();
        // Without a data URI nothing is parsed, but onCreate still calls launchContent, which
        // falls back to PPSActivity.
        if (uri == null) {
            Logger.warn(TAG, "uri data is null");
            return;
        }
        Logger.info(TAG, "intent data not null, parseApiData");
        // getQueryParameter throws on a non-hierarchical URI; catching Throwable keeps onCreate
        // going with contentRecord unset.
        try {
            String cnt = uri.getQueryParameter("cnt");
            String sig = uri.getQueryParameter("sig");
            if (!TextUtils.isEmpty(cnt) && !TextUtils.isEmpty(sig)) {
                verifyApiData(cnt, sig);
            }
            Logger.info(TAG, "parseApiData finish, isValid: %s", Boolean.valueOf(this.isValid));
        } catch (Throwable th) {
            Logger.warn(TAG, "get intent data error: %s", th.getClass().getSimpleName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Logger.info(TAG, "onCreate");
            // The same animation resource is used for both enter and exit, applied before
            // super.onCreate.
            int transitionAnim = AnimResources.transitionAnim;
            overridePendingTransition(transitionAnim, transitionAnim);
            super.onCreate(savedInstanceState);
            // Parsing must finish first because launchContent reads the contentRecord it produces.
            parseApiData();
            launchContent();
        } catch (Throwable th) {
            Logger.warn(TAG, "PPSActivityByDp deal err: %s", th.getClass().getSimpleName());
        }
    }

    protected boolean tryOpenContent() {
        ContentRecord contentRecord = this.contentRecord;
        if (contentRecord == null) {
            return false;
        }
        OpenOptions.Builder optionsConfig = new OpenOptions.Builder();
        optionsConfig.setContentRecord(contentRecord);
        // The null check on the final apiProcessor always passes, so only the record's first-mode
        // flag decides this branch.
        if (this.contentRecord.isFirstOpenMode() && this.apiProcessor != null) {
            this.apiProcessor.openInFirstMode(this, this.contentRecord, optionsConfig.build());
            return true;
        } else if (this.contentRecord.isSecondOpenMode()) {
            this.apiProcessor.openInSecondMode(this, this.contentRecord, optionsConfig.build());
            return true;
        } else {
            // Built before the app checks but used only after the app starts successfully.
            EventProcessor clickEventProcessor = new EventProcessor(this, ReporterFactory.create(this, this.contentRecord.getReportType()));
            clickEventProcessor.setContentRecord(this.contentRecord);
            String failedReason = null;
            AppInfo appInfo = this.contentRecord.getAppInfo();
            if (appInfo == null) {
                failedReason = "appInfo is null";
            } else if (!PackageUtils.isInstalled(this, appInfo.getPackageName()) && PackageUtils.isInstallRequired()) {
                failedReason = "app not installed, need download";
            }
            if (failedReason != null) {
                Logger.info(TAG, failedReason);
                return false;
            }
            optionsConfig.setAppInfo(appInfo);
            // The value startApp returns becomes this method's result; false makes launchContent
            // use the PPSActivity fallback.
            boolean isAppStarted = PackageUtils.startApp(this, appInfo.getPackageName(), appInfo.getIntentUri(), optionsConfig.build());
            if (isAppStarted) {
                MaterialClickInfo addClickInfo = new MaterialClickInfo();
                addClickInfo.setClickStatus(1);
                ClickInfo.Builder clickInfoBuilder = new ClickInfo.Builder();
                clickInfoBuilder.setDestination("app").setClickSource((Integer) 2).setClickExtra(this.contentRecord.getClickExtra()).setMaterialClickInfo(addClickInfo).setOpenedByIntent(Boolean.TRUE).setContextInfo(ContextUtils.getContextInfo(this));
                clickEventProcessor.reportClick(clickInfoBuilder.build());
                clickEventProcessor.reportEvent("intentSuccess", (Integer) 1, (String) null);
                String logOpenApp = "App Activation Intent Success";
                // Case-insensitive match on the fast-app package adds an Analyzer report and
                // changes the debug message.
                if ("com.huawei.fastapp".equalsIgnoreCase(appInfo.getPackageName())) {
                    new Analyzer(getApplicationContext()).reportFastAppOpen(appInfo.getAppName(), this.contentRecord);
                    logOpenApp = "fastApp Activation Intent By HMS";
                }
                Logger.debug(TAG, logOpenApp);
            }
            return isAppStarted;
        }
    }
}
