/*
 * Builds AnalysisInfo analytics reports: createAnalysisInfo gathers app, device, OS, channel and
 * carrier fields, and the create*Report wrappers add limit-ad-tracking, network-connection and
 * ad-record details on top. Every wrapper goes through createReportWithConsent, which passes on
 * the null that createAnalysisInfo returns on refusal or failure. The fill helpers ignore a null
 * report, so callers need only one null check at the end. The channel set through setChannel is
 * shared by every later report from the same instance.
 */
package com.huawei.openalliance.ad.ppskit.analysis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.openalliance.ad.ppskit.AdLogger;
import com.huawei.openalliance.ad.ppskit.ServiceConfig;
import com.huawei.openalliance.ad.ppskit.db.bean.ContentRecord;
import com.huawei.openalliance.ad.ppskit.handlers.ConfigSpHandler;
import com.huawei.openalliance.ad.ppskit.utils.AppInstallUtils;
import com.huawei.openalliance.ad.ppskit.utils.AppUtils;
import com.huawei.openalliance.ad.ppskit.utils.DeviceIdUtil;
import com.huawei.openalliance.ad.ppskit.utils.DeviceInfoUtil;
import com.huawei.openalliance.ad.ppskit.utils.NetworkUtil;
import com.huawei.openalliance.ad.ppskit.utils.OperatorUtil;
import com.huawei.openalliance.ad.ppskit.utils.SdkUtil;
import com.huawei.openalliance.ad.ppskit.LimitAdTrackManager;

public abstract class AbstractAnalysisReport {
    protected static final String LOG_TAG = "AnalysisReport";

    protected static final String FAST_APP_PACKAGE = "com.huawei.fastapp";

    protected Context context;

    /**
     * Copied into each report's channel by createAnalysisInfo. It stays empty until setChannel is
     * called and, unlike serviceChannel, has no fallback.
     */
    protected String channel = "";

    public AbstractAnalysisReport(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Copies the ad's identifiers, types, extra info and event time. When either argument is null
     * the report is returned untouched, so a null from createReport passes straight through.
     */
    protected static AnalysisInfo fillRecordInfo(AnalysisInfo report, ContentRecord record) {
        if (record != null && report != null) {
            report.setSlotId(record.getSlotId());
            report.setContentId(record.getContentId());
            report.setAdType(record.getAdType());
            report.setShowId(record.getShowId());
            report.setCreativeType(Integer.valueOf(record.getCreativeType()));
            report.setInteractionType(Integer.valueOf(record.getInteractionType()));
            report.setExtraInfo(record.getExtraInfo());
            report.setEventTime(record.getEventTime());
        }
        return report;
    }

    protected static void fillDeviceInfo(Context context, AnalysisInfo report) {
        // Nothing is set when offline. Otherwise the flag is "0" for an active connection and "1"
        // for an inactive one.
        if (report != null && NetworkUtil.isNetworkAvailable(context)) {
            NetworkUtil.ConnectionState connectionState = NetworkUtil.getConnectionState(context);
            if (connectionState != null) {
                report.setConnectionType(connectionState.getType());
                report.setConnectionFlag(connectionState.isActive() ? "0" : "1");
            }
        }
    }

    protected static void fillLimitAdTrack(Context context, AnalysisInfo report) {
        if (report != null) {
            // The lookup is for the host app's own package, not the report's package. A true
            // Boolean becomes flag "0" and false becomes "1", and the String is stored as the
            // OAID.
            Pair<String, Boolean> result = LimitAdTrackManager.getInstance().getOaidInfo(context, context.getPackageName());
            if (result != null) {
                report.setLimitTrackingFlag(result.second ? "0" : "1");
                report.setOaid(result.first);
            }
        }
    }

    protected AnalysisInfo createReport(String packageName) {
        return createReportWithConsent(true, packageName);
    }

    protected AnalysisInfo createRecordReport(ContentRecord contentRecord) {
        // A null record gives an empty package name, which createAnalysisInfo then replaces with
        // the host app's package.
        String packageName = contentRecord == null ? "" : contentRecord.getPackageName();
        return createRecordReportFor(packageName, contentRecord);
    }

    /**
     * Returns null in three cases: consent is required and analysis is switched off, there is no
     * PackageManager, or any step throws. Otherwise it returns a populated report.
     */
    protected AnalysisInfo createAnalysisInfo(String packageName, boolean needConsent) {
        try {
            boolean switchRet = ConfigSpHandler.getInstance(context).isAnalysisEnabled();
            // This local channel from the service config feeds serviceChannel below. The report's
            // channel field instead takes the instance field set by setChannel.
            String channel = ServiceConfig.getInstance(context).getServiceChannel();
            AdLogger.info(LOG_TAG, "createAnalysisInfo enable: " + switchRet);
            if (needConsent && !switchRet) {
                return null;
            }
            PackageManager manager = context.getPackageManager();
            if (manager == null) {
                AdLogger.warn(LOG_TAG, "createAnalysisInfo - manager is null");
                return null;
            }
            AnalysisInfo analysisInfo = new AnalysisInfo();

            analysisInfo.setAnalysisId(SdkUtil.getAnalysisId());
            analysisInfo.setSdkVersion("3.4.73.300");
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageName();
            }
            analysisInfo.setPackageName(packageName);
            analysisInfo.setDeviceId(DeviceIdUtil.getDeviceId(context));
            analysisInfo.setChannel(this.channel);
            // Version fields stay unset for a package that is not installed. Without this check
            // getPackageInfo would throw NameNotFoundException, and the catch would discard the
            // whole report.
            if (AppInstallUtils.isInstalled(context, packageName)) {
                PackageInfo packageInfo = manager.getPackageInfo(packageName, 16384);
                analysisInfo.setAppVersionName(packageInfo.versionName);
                analysisInfo.setAppVersionCode(AppInstallUtils.getVersionCode(context, packageName));
            }
            analysisInfo.setOsType("android");
            analysisInfo.setDeviceModel(DeviceIdUtil.getDeviceModel());
            analysisInfo.setOsVersion(Build.VERSION.RELEASE);
            analysisInfo.setRomVersion(DeviceInfoUtil.getRomVersion());
            analysisInfo.setHmsVersion(AppUtils.getHmsVersion(context));
            analysisInfo.setServiceChannel(TextUtils.isEmpty(channel)
                    ? ServiceConfig.getInstance(context).getDefaultServiceChannel() : channel);
            analysisInfo.setKitVersion(AppUtils.getKitVersion(context));
            analysisInfo.setAgVersion(AppUtils.getAgVersion(context));
            analysisInfo.setNetworkType(String.valueOf(OperatorUtil.getNetworkType(context)));
            // The second element of the carrier pair is itself an (MCC, MNC) pair of strings. If
            // either level is null, both codes stay unset.
            Pair<?, ?> threeProviderPair = OperatorUtil.getCarrierInfo(context);
            if (threeProviderPair != null) {
                Pair<?, ?> mccMnc = (Pair<?, ?>) threeProviderPair.second;
                if (mccMnc != null) {
                    analysisInfo.setMcc((String) mccMnc.first);
                    analysisInfo.setMnc((String) mccMnc.second);
                }
            }
            return analysisInfo;
        } catch (Throwable th) {
            // Any failure, including a bad cast on the carrier pair, is logged by class name only
            // and yields null.
            AdLogger.warn(LOG_TAG, "createAnalysisInfo:" + th.getClass().getSimpleName());
        }
        return null;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    protected AnalysisInfo createReportWithType(String packageName, int processType) {
        AnalysisInfo report = createReportWithConsent(true, packageName);
        if (report != null) {
            report.setProcessType(processType);
        }
        return report;
    }

    protected AnalysisInfo createRecordReportFor(String packageName, ContentRecord record) {
        AnalysisInfo report = createReport(packageName);
        return fillRecordInfo(report, record);
    }

    protected AnalysisInfo createReportWithConsent(boolean needConsent, String packageName) {
        // True is always passed here, so the analysis switch applies to every caller. needConsent
        // only decides whether the OAID and limit-tracking flag are filled. Connection info is
        // added in every case.
        AnalysisInfo report = createAnalysisInfo(packageName, true);
        if (needConsent) {
            fillLimitAdTrack(context, report);
        }
        fillDeviceInfo(context, report);
        return report;
    }
}
