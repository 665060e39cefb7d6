/*
 * Reports OAID-related events: consent changes, OAID setting changes, limit-OAID switches, OAID
 * requests from other apps, channel info and recommendation settings. Each one builds an
 * AnalysisInfo with the inherited report helpers, adds event-specific fields and hands the report
 * to a ClickEventProcessor. OAID, UDID and extra info are added only when OaidHelper reports that
 * tracking is not limited. Setting events and OAID requests are throttled through per-key
 * OaidRecord counters kept in OaidRecordStore. When ConfigSpHandler allows a report, the
 * accumulated count is sent, the count is reset and the report time is stored.
 */
package com.huawei.openalliance.ad.ppskit.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.openalliance.ad.ppskit.AdLogger;
import com.huawei.openalliance.ad.ppskit.OaidReportListener;
import com.huawei.openalliance.ad.ppskit.ProcessConfig;
import com.huawei.openalliance.ad.ppskit.ChannelRequestHandler;
import com.huawei.openalliance.ad.ppskit.beans.metadata.AdditionalInfo;
import com.huawei.openalliance.ad.ppskit.beans.metadata.LocalChannelInfo;
import com.huawei.openalliance.ad.ppskit.beans.metadata.OaidRecord;
import com.huawei.openalliance.ad.ppskit.handlers.ConfigSpHandler;
import com.huawei.openalliance.ad.ppskit.handlers.OaidRecordStore;
import com.huawei.openalliance.ad.ppskit.handlers.BlockProvider;
import com.huawei.openalliance.ad.ppskit.processor.ClickEventProcessor;
import com.huawei.openalliance.ad.ppskit.utils.DeviceInfoUtil;
import com.huawei.openalliance.ad.ppskit.utils.ConsentUtil;
import com.huawei.openalliance.ad.ppskit.utils.ContentSerializer;
import com.huawei.openalliance.ad.ppskit.utils.StringUtils;

import oaid.OaidException;
import oaid.OaidHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OaidAnalysisReport extends AnalysisReporter implements OaidReportListener {
    private static final String OAID_TAG = "OaidAnalysisReport";

    public OaidAnalysisReport(Context context) {
        super(context);
    }

    /**
     * Does nothing when ConsentUtil says to skip the report. The limit-tracking flag set by
     * createReport is then overwritten from the scene: "0" for "limit_oaid_open" in any letter
     * case, and "1" for anything else.
     */
    private void reportConsentConfirm(String confirmScene) {
        if (ConsentUtil.shouldSkipConsentReport(context)) {
            return;
        }
        try {
            String pkgName = context.getPackageName();
            AnalysisInfo report = createReport(pkgName);
            if (report == null) {
                return;
            }
            AdLogger.info(OAID_TAG, "onConsentConfirm");
            report.setEventType("66");
            report.setLimitTrackingFlag("limit_oaid_open".
                    equalsIgnoreCase(confirmScene) ? "0" : "1");

            ClickEventProcessor processor = new ClickEventProcessor(context,
                    ProcessConfig.create(context, -1));
            processor.report(pkgName, report, true, true);
        } catch (Throwable th) {
            AdLogger.warn(OAID_TAG, "onFatConsentConfirm:" + th.getClass().getSimpleName());
        }
    }

    protected void fillOaid(AnalysisInfo report) {
        // Leaves the OAID unset when tracking is limited or when the lookup throws OaidException.
        // Reports built with needConsent false get no OAID from anywhere else.
        if (OaidHelper.isLimitTracking(context)) {
            return;
        }
        try {
            report.setOaid(OaidHelper.getOaid(context));
        } catch (OaidException e) {
            AdLogger.warn(OAID_TAG, "get oaid error");
        }
    }

    @Override
    public void onOaidSettingReport(String event, String type) {
        // Only the two limit_oaid scenes also send a consent-confirm event. Every type, these two
        // included, then goes through the throttled counter keyed by the type string.
        if ("limit_oaid_open".equalsIgnoreCase(type)
                || "limit_oaid_close".equalsIgnoreCase(type)) {
            reportConsentConfirm(type);
        }
        try {
            OaidRecord oaidRecord = OaidRecordStore.getInstance(context).getRecord(type);
            if (oaidRecord == null) {
                oaidRecord = new OaidRecord();
            }
            // The count covers every call since the last report. For example, three calls that are
            // not allowed leave 3 stored; a fourth call that is allowed sends 4 and resets the
            // count to 0.
            oaidRecord.increaseCount();
            if (ConfigSpHandler.getInstance(context).isOaidReportAllowed(oaidRecord.getLastReportTime())) {
                AdLogger.info(OAID_TAG, "report oaid setting event");
                String pkgName = context.getPackageName();
                AnalysisInfo report = createReportWithConsent(false, pkgName);
                if (report == null) {
                    return;
                }
                fillOaid(report);
                report.setEventType(event);
                // Despite its name, this object carries the count and, when tracking is not
                // limited, the UDID, as the report's additional info.
                JSONObject empty = new JSONObject();
                empty.put("count", oaidRecord.getCount());
                fillUdid(empty);
                report.setAdditionalInfo(StringUtils.normalize(empty.toString()));

                ClickEventProcessor processor = new ClickEventProcessor(context,
                        ProcessConfig.create(context, -1));
                processor.report(pkgName, report, false, true);

                // The count is reset only after the report is handed to the processor, so calls
                // that are not allowed keep adding up.
                oaidRecord.setLastReportTime(System.currentTimeMillis());
                oaidRecord.setCount(0);
            }
            // The record is saved whether or not a report was sent, so the new count or the reset
            // carries over to the next call.
            OaidRecordStore.getInstance(context).saveRecord(type, oaidRecord);
        } catch (Throwable th) {
            AdLogger.warn(OAID_TAG, "onOaidSettingReport:" + th.getClass().getSimpleName());
        }
    }

    @Override
    public void onLimitOaidReport(String type, boolean isLimitOaid) {
        // Builds the report without the limit-tracking lookup and stamps it with the current time.
        // Unlike the other listener methods, nothing here is caught, so any failure reaches the
        // caller.
        String pkgName = context.getPackageName();
        AnalysisInfo report = createReportWithConsent(false, pkgName);
        if (report == null) {
            return;
        }
        report.setEventType(type);
        report.setEventTime(System.currentTimeMillis());
        // Event "53" increments the stored policy version and reports the new value: a stored 4
        // gives eventCount "5", and 5 is saved.
        if ("53".equals(type)) {
            long curPolicyVersion = ConfigSpHandler.getInstance(context).getPolicyVersion();
            report.setEventCount(String.valueOf(++curPolicyVersion));
            ConfigSpHandler.getInstance(context).setPolicyVersion(curPolicyVersion);
        }
        report.setLimitOaidFlag(isLimitOaid ? "1" : "0");
        fillOaid(report);
        // The UDID is sent only when the limit-OAID switch is off. This is in addition to the
        // limit-tracking check inside fillOaid.
        if (!isLimitOaid) {
            report.setUdid(DeviceInfoUtil.getUdid(context));
        }

        ClickEventProcessor processor = new ClickEventProcessor(context,
                ProcessConfig.create(context, -1));
        processor.report(pkgName, report, false, true);
    }

    protected void fillExtraInfo(AnalysisInfo report, String extra) {
        if (OaidHelper.isLimitTracking(context)) {
            return;
        }
        report.setExtraInfo(extra);
    }

    @Override
    public void onOaidRequest(String packageName, int errorCode) {
        // Requests with an empty package name are ignored. Counters are keyed by the requesting
        // package, so each app is throttled separately.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            OaidRecord oaidRecord = OaidRecordStore.getInstance(context).getRecord(packageName);
            if (oaidRecord == null) {
                oaidRecord = new OaidRecord();
                // A new record is stamped with the current time, so isOaidReportAllowed is judged
                // against this first request rather than an unset time.
                oaidRecord.setLastReportTime(System.currentTimeMillis());
            }
            oaidRecord.increaseCount();
            if (ConfigSpHandler.getInstance(context).isOaidReportAllowed(oaidRecord.getLastReportTime())) {
                AdLogger.info(OAID_TAG, "try to report oaid event");
                BlockProvider blockProvider = BlockProvider.getInstance(context);
                LocalChannelInfo localChannelInfo = blockProvider.getLocalChannelInfo(packageName);
                if (localChannelInfo == null) {
                    localChannelInfo = new LocalChannelInfo();
                }
                // The accumulated request count travels inside the channel info that is sent as
                // event "25".
                localChannelInfo.setOaidCount(oaidRecord.getCount());
                reportChannelInfo("25", packageName, localChannelInfo, errorCode);
                oaidRecord.setLastReportTime(System.currentTimeMillis());
                oaidRecord.setCount(0);
            }
            OaidRecordStore.getInstance(context).saveRecord(packageName, oaidRecord);
        } catch (Throwable th) {
            AdLogger.error(OAID_TAG, "onOaidRequest:" + th.getClass().getSimpleName());
        }
    }

    protected void reportChannelInfo(String type, String packageName, LocalChannelInfo channelInfo, Integer error) {
        try {
            // Returns without reporting when channelInfo or type is missing. Any failure is logged
            // by class name and swallowed.
            if (channelInfo == null || TextUtils.isEmpty(type)) {
                AdLogger.warn(OAID_TAG, "onChannelInfoRequested, param is null");
                return;
            }
            // event "13" is built without the given package's app info
            String reportPackage = packageName;
            boolean needPackage = true;
            if ("13".equals(type)) {
                reportPackage = null;
                needPackage = false;
            }
            AnalysisInfo report = createReportWithConsent(false, reportPackage);
            if (report == null) {
                return;
            }
            report.setEventType(type);
            fillExtraInfo(report, channelInfo.getExtraInfo());

            JSONObject retInfo = channelInfo.getContentJson();
            // This makes "25" always take the JSON branch. Other events without content JSON send
            // the serialized AdditionalInfo instead.
            if (retInfo == null && "25".equals(type)) {
                retInfo = new JSONObject();
            }
            String extra;
            if (retInfo != null) {
                report.setSlotId(retInfo.optString("slotId"));
                report.setContentId(retInfo.optString("contentId"));
                report.setAdType(retInfo.optInt("adType", -1));
                // Event "25" gets no event time or count here. Other events use the channel's
                // install time and read count.
                if (!"25".equals(type)) {
                    report.setEventTime(channelInfo.getInstallTime());
                    report.setEventCount(String.valueOf(channelInfo.getReadCount()));
                }
                report.setUdid(channelInfo.getUdid());
                fillOaid(report);
                // Events "25" and "12" put the UDID into the JSON, subject to limit tracking.
                // Other types put the install time there instead.
                if ("25".equals(type)
                        || "12".equals(type)) {
                    fillUdid(retInfo);
                } else {
                    retInfo.put("installTime", channelInfo.getInstallTime());
                }
                retInfo.put("readCount", channelInfo.getReadCount());
                if ("13".equals(type)) {
                    // The given package is recorded here because, for "13", the report's own
                    // package fields describe the host app.
                    retInfo.put("uninstalledApp", packageName);
                }
                extra = extraType(retInfo, error);
            } else {
                extra = ContentSerializer.toJson(new AdditionalInfo(context, packageName, channelInfo.getChannelInfo()));
            }
            report.setAdditionalInfo(StringUtils.normalize(extra));
            if ("25".equals(type)) {
                report.setDeviceStatus(DeviceInfoUtil.getDeviceStatus(context));
            }
            ClickEventProcessor processor = new ClickEventProcessor(context,
                    new ChannelRequestHandler(context));
            // Sent through a ChannelRequestHandler rather than the ProcessConfig used by the other
            // events. needPackage is false only for "13".
            processor.reportEvent(packageName, report, true, needPackage, false);
        } catch (Throwable th) {
            AdLogger.warn(OAID_TAG, "onAdResDownloadFailed:" + th.getClass().getSimpleName());
        }
    }

    @Override
    public void onRecommendationSettingReport(String type, boolean limitOaid) {
        try {
            String pkgName = context.getPackageName();
            AnalysisInfo report = createReportWithConsent(false, pkgName);
            if (report == null) {
                return;
            }
            report.setEventType(type);
            fillOaid(report);

            ClickEventProcessor processor = new ClickEventProcessor(context,
                    ProcessConfig.create(context, -1));
            processor.report(pkgName, report, false, true);
        } catch (Throwable th) {
            AdLogger.warn(OAID_TAG, "onRecommdationSettingReport:" + th.getClass().getSimpleName());
        }
    }

    protected void fillUdid(JSONObject retInfo) {
        // Adds "udid" to the given JSON unless tracking is limited. A JSONException is logged and
        // leaves the object without it.
        if (OaidHelper.isLimitTracking(context)) {
            return;
        }
        try {
            retInfo.put("udid", DeviceInfoUtil.getUdid(context));
        } catch (JSONException e) {
            AdLogger.error(OAID_TAG, "setUdid JSONException");
        }
    }
}
