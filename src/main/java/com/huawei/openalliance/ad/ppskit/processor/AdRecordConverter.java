/*
 * Converts between stored database records and the beans used to exchange data with the server.
 * Content from a server response becomes ContentRecord or TemplateRecord rows, and stored
 * EventRecord rows become AdEvent objects for reporting. The public build methods call
 * toContentRecord, which copies and sanitizes fields, fills defaults and derives sizes; the
 * callers then stamp the request id, the ad content slot and the content kind. toAdEvents fetches
 * one secret key and sets it on every record so that toAdEvent can decrypt the encrypted fields.
 * It then either appends events in input order or, when an app id is required, groups them by
 * package name and fills in the app ids per package. All members are static, and no state is kept
 * between calls.
 */
package com.huawei.openalliance.ad.ppskit.processor;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.openalliance.ad.ppskit.AppNameUtils;
import com.huawei.openalliance.ad.ppskit.beans.metadata.AdEvent;
import com.huawei.openalliance.ad.ppskit.beans.metadata.Content;
import com.huawei.openalliance.ad.ppskit.beans.metadata.FeedbackInfo;
import com.huawei.openalliance.ad.ppskit.beans.metadata.ImageInfo;
import com.huawei.openalliance.ad.ppskit.beans.metadata.MetaData;
import com.huawei.openalliance.ad.ppskit.beans.metadata.NegativeFb;
import com.huawei.openalliance.ad.ppskit.beans.metadata.ParamFromServer;
import com.huawei.openalliance.ad.ppskit.beans.metadata.Precontent;
import com.huawei.openalliance.ad.ppskit.beans.metadata.RewardItem;
import com.huawei.openalliance.ad.ppskit.beans.metadata.Skip;
import com.huawei.openalliance.ad.ppskit.beans.metadata.Template;
import com.huawei.openalliance.ad.ppskit.beans.metadata.VideoInfo;
import com.huawei.openalliance.ad.ppskit.db.bean.ContentRecord;
import com.huawei.openalliance.ad.ppskit.db.bean.EncryptionField;
import com.huawei.openalliance.ad.ppskit.db.bean.EventRecord;
import com.huawei.openalliance.ad.ppskit.db.bean.TemplateRecord;
import com.huawei.openalliance.ad.ppskit.utils.ConsentUtil;
import com.huawei.openalliance.ad.ppskit.utils.ContentSerializer;
import com.huawei.openalliance.ad.ppskit.utils.CollectionUtils;
import com.huawei.openalliance.ad.ppskit.utils.CryptoUtils;
import com.huawei.openalliance.ad.ppskit.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class AdRecordConverter {

    private static final String TAG = "t";

    /**
     * 将EventRecord转为AdEvent
     * @param record EventRecord
     * @param context Context
     * @return AdEvent
     */
    private static AdEvent toAdEvent(EventRecord record, Context context) {
        // A null record yields null, which both callers skip, so it never adds an event.
        if (record == null) {
            return null;
        }

        AdEvent event = new AdEvent();
        event.setType(record.getType());
        event.setShowId(record.getShowId());
        event.setContentId(record.getContentId());
        event.setSlotId(record.getSlotId());
        event.setRequestId(record.getRequestId());
        event.setTaskId(record.getTaskId());
        event.setCategory(record.getCategory());
        event.setOccurTime(record.getOccurTime());
        event.setCustomData(record.getCustomData());
        event.setUserId(record.getUserId());
        event.setPlacement(record.getPlacement());
        event.setClickX(record.getClickX());
        event.setClickY(record.getClickY());
        // List-valued fields are stored as single strings and are expanded back into lists with
        // StringUtils.parseList; close reason types use the int variant.
        event.setKeyWords(StringUtils.parseList(record.getKeyWords()));
        event.setRequestType(record.getRequestType());
        event.setFilteredKeywords(StringUtils.parseList(record.getFilteredKeywords()));
        event.setImpMonitorUrls(StringUtils.parseList(record.getImpMonitorUrls()));
        event.setClickMonitorUrls(StringUtils.parseList(record.getClickMonitorUrls()));
        event.setVideoMonitorUrls(StringUtils.parseList(record.getVideoMonitorUrls()));
        event.setLabel(record.getLabel());
        event.setScene(record.getScene());
        event.setDetailedReasons(StringUtils.parseList(record.getDetailedReasons()));
        event.setExposureInfos(StringUtils.parseList(record.getExposureInfos()));
        event.setOpportunity(record.getOpportunity());
        event.setCloseReasons(StringUtils.parseList(record.getCloseReasons()));
        event.setCloseReasonTypes(StringUtils.parseIntList(record.getCloseReasonTypes()));
        event.setAdReasons(StringUtils.parseList(record.getAdReasons()));
        event.setTrackUrls(StringUtils.parseList(record.getTrackUrls()));
        event.setRewardType(record.getRewardType());
        event.setRewardAmount(record.getRewardAmount());
        event.setCreativeType(record.getCreativeType());
        event.setTemplateId(record.getTemplateId());
        event.setTargetUrl(record.getTargetUrl());
        event.setInstallSource(record.getInstallSource());
        event.setChannel(record.getChannel());
        event.setSwipeCount(record.getSwipeCount());
        event.setErrorReason(record.getErrorReason());
        event.setMaterialId(record.getMaterialId());
        event.setLinkedId(record.getLinkedId());
        event.setRecallSource(record.getRecallSource());
        event.setPackageVersion(record.getPackageVersion());
        // -111111 marks a value that was never set
        if (-111111 != record.getDownloadMode()) {
            event.setDownloadMode(record.getDownloadMode());
        }
        if (-111111 != record.getShowRatio()) {
            event.setShowRatio(record.getShowRatio());
        }
        if (-111111 != record.getMaxShowRatio()) {
            event.setMaxShowRatio(record.getMaxShowRatio());
        }
        if (-111111 != record.getAdType()) {
            event.setAdType(record.getAdType());
        }
        if (-111111L != record.getShowDuration()) {
            event.setShowDuration(record.getShowDuration());
        }
        event.setSource(record.getSource());
        if (-111111L != record.getVideoStartTime()) {
            event.setVideoStartTime(record.getVideoStartTime());
        }
        if (-111111L != record.getVideoEndTime()) {
            event.setVideoEndTime(record.getVideoEndTime());
        }
        if (-111111 != record.getVideoStartProgress()) {
            event.setVideoStartProgress(record.getVideoStartProgress());
        }
        if (-111111 != record.getVideoEndProgress()) {
            event.setVideoEndProgress(record.getVideoEndProgress());
        }
        // Request time must also be positive, so a stored time of zero or less leaves the event's
        // request time unset, just like the sentinel.
        if (-111111L != record.getRequestTime() && record.getRequestTime() > 0) {
            event.setRequestTime(record.getRequestTime());
        }
        if (-111111 != record.getDownloadReason()) {
            event.setDownloadReason(record.getDownloadReason());
        }
        if (-111111 != record.getDestination()) {
            // The stored destination fills both destination and actual destination, so the two
            // always match on converted events.
            event.setDestination(record.getDestination());
            event.setActualDestination(record.getDestination());
        }
        if (-111111 != record.getRetryCount()) {
            event.setRetryCount(record.getRetryCount());
        }
        if (-111111L != record.getFirstShowTime()) {
            event.setFirstShowTime(record.getFirstShowTime());
        }
        if (-111111L != record.getLastShowTime()) {
            event.setLastShowTime(record.getLastShowTime());
        }
        if (-111111 != record.getInteractionMode()) {
            event.setInteractionMode(record.getInteractionMode());
        }
        if (-111111 != record.getInstallMode()) {
            event.setInstallMode(record.getInstallMode());
        }
        // A blank extension parameter is left unset instead of being copied as an empty value.
        if (!StringUtils.isBlank(record.getExtensionParam())) {
            event.setExtensionParam(record.getExtensionParam());
        }
        event.setCustomEvent(record.getCustomEvent());

        // Encrypted fields are decrypted with the record's own secret key when appendAdEvents or
        // groupAdEvents attached one, and with the context-based decrypt otherwise; a blank result
        // leaves the event field unset.
        EncryptionField<String> paramServerField = record.getParamFromServerField();
        if (paramServerField != null) {
            byte[] secretKey = record.getSecretKey();
            String paramFromServer = secretKey != null
                    ? paramServerField.decryptWithKey(secretKey) : paramServerField.decrypt(context);
            if (!StringUtils.isBlank(paramFromServer)) {
                // The decrypted text is JSON, which is parsed into a ParamFromServer; the sub
                // event below stays a plain string.
                event.setParamFromServer(ContentSerializer.fromJson(paramFromServer, ParamFromServer.class));
            }
        }

        EncryptionField<String> subEventField = record.getSubEventField();
        if (subEventField != null) {
            byte[] secretKey = record.getSecretKey();
            String subEventStr = secretKey != null
                    ? subEventField.decryptWithKey(secretKey) : subEventField.decrypt(context);
            if (!StringUtils.isBlank(subEventStr)) {
                event.setSubEvent(subEventStr);
            }
        }

        return event;
    }

    /**
     * 逐条转换EventRecord并加入事件列表
     * @param adEvents 总事件列表
     * @param records 事件记录
     * @param secKey 密钥
     * @param context Context
     */
    private static void appendAdEvents(List<AdEvent> adEvents,
            Collection<EventRecord> records, byte[] secKey, Context context) {
        // Each input record is mutated: the shared key is stored on it before conversion because
        // toAdEvent reads the key from the record, not from a parameter. Output order follows the
        // collection's iteration order.
        for (EventRecord record : records) {
            record.setSecretKey(secKey);
            AdEvent event = toAdEvent(record, context);
            if (event == null) {
                continue;
            }
            adEvents.add(event);
        }
    }

    /**
     * Content转 ContentRecord
     * @param slotId 广告位id
     * @param content 广告content
     * @param orderNum 排序
     * @param extraInfo 拓展信息
     * @return ContentRecord
     */
    private static ContentRecord toContentRecord(String slotId, Content content, int orderNum,
                                                 String extraInfo, boolean filterSlot) {
        // Null content is always rejected. A blank slot id is rejected only when filterSlot is
        // false, so precontent records, which are built with filterSlot true, may carry a blank
        // slot id.
        if (content == null || !filterSlot && StringUtils.isBlank(slotId)) {
            return null;
        }
        ContentRecord record = new ContentRecord();
        // A new record starts with zero displays and zero clicks, the display date set to today in
        // yyyy-MM-dd form, and the update time set to now.
        record.setDisplayCount(0);
        record.setDisplayDate(ConsentUtil.formatCurrentTime("yyyy-MM-dd"));
        record.setPriority(content.getPriority());
        record.setContentId(content.getContentId());
        record.setTaskId(content.getTaskId());
        record.setValidTime(content.getValidTime());
        record.setSlotId(slotId);
        record.setStartTime(content.getStartTime());
        record.setEndTime(content.getEndTime());
        record.setWeight(content.getWeight());
        record.setClickCount(0);
        record.setUpdateTime(ConsentUtil.currentTimeMillis());
        // Any nonzero autoDownload value counts as true.
        record.setAutoDownload(content.getAutoDownload() != 0);
        record.setShowMode(content.getShowMode());
        record.setExtraData(content.getExtraData());
        record.setRecordType(content.getRecordType());
        List<String> clickUrls = content.getClickUrls();
        // Click URLs and why-this-ad entries are passed one by one through StringUtils.sanitize
        // into fresh lists; a null or empty list leaves the record field untouched.
        if (clickUrls != null && clickUrls.size() > 0) {
            List<String> clickUrlsTemp = new ArrayList<>();
            for (String url : clickUrls) {
                clickUrlsTemp.add(StringUtils.sanitize(url));
            }
            record.setClickUrls(clickUrlsTemp);
        }
        List<String> whyThisAd = content.getWhyThisAd();
        if (whyThisAd != null && whyThisAd.size() > 0) {
            List<String> whyThisAdTemp = new ArrayList<>();
            for (String url : whyThisAd) {
                whyThisAdTemp.add(StringUtils.sanitize(url));
            }
            record.setWhyThisAd(whyThisAdTemp);
        }
        record.setLabel(content.getLabel());
        String thirdExData = content.getThirdExData();
        if (!StringUtils.isBlank(thirdExData)) {
            record.setThirdExData(thirdExData);
        }
        RewardItem rewardItem = content.getRewardItem();
        if (rewardItem != null) {
            record.setRewardType(rewardItem.getType());
            record.setRewardAmount(rewardItem.getAmount());
        }
        record.setOrderNum(orderNum);
        record.setStyle(content.getStyle());
        // The content's skip text is set first and is replaced by the Skip object's text when that
        // text is non-empty; text size and text height are copied only when positive.
        record.setSkipText(content.getSkipText());
        Skip skip = content.getSkip();
        if (null != skip) {
            if (!TextUtils.isEmpty(skip.getText())) {
                record.setSkipText(skip.getText());
            }
            if (skip.getTextSize() > 0) {
                record.setSkipTextSize(skip.getTextSize());
            }
            if (skip.getTextHeight() > 0) {
                record.setSkipTextHeight(skip.getTextHeight());
            }
        }
        record.setAdType(content.getAdType());

        MetaData metaData = content.getMetaData();
        if (null != metaData) {
            record.setTitle(metaData.getTitle());
            record.setFileSize(metaData.getFileSize());
            record.setOrientation(metaData.getOrientation());
            record.setDuration(metaData.getDuration());

            VideoInfo videoInfo = metaData.getVideoInfo();
            // A video takes precedence over images. When video info exists, the image URL and
            // image size are never used, even if the ratio is null and so no size gets set.
            if (videoInfo != null) {
                // 宽度固定为720，按视频宽高比计算高度
                Float ratio = videoInfo.getRatio();
                if (ratio != null) {
                    // Width is fixed at 720, and height is 720 divided by the width-to-height
                    // ratio, truncated to int. For example, a ratio of 1.6 gives 720 / 1.6 = 450,
                    // and a ratio of 0.5625 gives 1280.
                    record.setWidth(720);
                    record.setHeight((int) (720 * 1.0F
                            / ratio));
                }
            } else {
                // 否则取第一张图片的地址和宽高
                List<ImageInfo> imageInfos = metaData.getImageInfos();
                if (null != imageInfos && imageInfos.size() > 0) {
                    // Only the first image supplies the URL and size; the rest of the list is
                    // ignored here.
                    ImageInfo imageInfo = imageInfos.get(0);
                    record.setImageUrl(imageInfo.getUrl());
                    record.setWidth(imageInfo.getWidth());
                    record.setHeight(imageInfo.getHeight());
                }
            }
            record.setAdSource(metaData.getAdSource());
            record.setLogoUrl(metaData.getLogoUrl());
        }
        record.setMinEffectiveShowTime(content.getMinEffectiveShowTime());
        record.setInteractionType(content.getInteractionType());
        record.setLandingUrl(StringUtils.sanitize(content.getLandingUrl()));
        record.setDisplayType(content.getDisplayType());
        record.setShowRatio(content.getShowRatio());
        record.setExpireTime(content.getExpireTime());
        record.setWebConfig(content.getWebConfig());
        record.setShareUrl(content.getShareUrl());
        record.setProcessType(content.getProcessType());
        record.setPromotionChannel(content.getPromotionChannel());
        record.setCreativeType(content.getCreativeType());
        record.setFeedbackStyle(content.getFeedbackStyle());
        record.setAdChoiceUrl(content.getAdChoiceUrl());
        // The show delay time is stored in string form, or as null when it is absent.
        record.setShowDelayTime(null == content.getShowDelayTime()
                ? null : String.valueOf(content.getShowDelayTime()));
        record.setLogoPosition(content.getLogoPosition());
        record.setDownloadMethod(content.getDownloadMethod());
        if (content.getHorizontalOffset() != null) {
            record.setHorizontalOffset(content.getHorizontalOffset());
        }
        if (content.getVerticalOffset() != null) {
            record.setVerticalOffset(content.getVerticalOffset());
        }
        record.setBlurEnabled(content.getBlurEnabled());
        record.setRecallSource(content.getRecallSource());
        record.setPrice(content.getPrice());
        record.setExtraInfo(extraInfo);
        record.setApkInfo(content.getApkInfo());
        List<NegativeFb> accurateNegFb = content.getNegativeFeedbacks();
        // Negative feedback entries become FeedbackInfo objects with sanitized labels. Null
        // entries are dropped, so the stored list can be shorter than the input.
        if (!CollectionUtils.isEmpty(accurateNegFb)) {
            List<FeedbackInfo> fbs = new ArrayList<>();
            FeedbackInfo tempFb = null;
            for (NegativeFb fb : accurateNegFb) {
                if (fb == null) {
                    continue;
                }
                tempFb = new FeedbackInfo();
                tempFb.setId(fb.getId());
                tempFb.setLabel(StringUtils.sanitize(fb.getLabel()));
                tempFb.setType(fb.getType());
                fbs.add(tempFb);
            }
            record.setFeedbackInfos(fbs);
        }
        // Template V3 fields are copied only when the content carries a template; otherwise they
        // keep the record's defaults.
        if (null != content.getTemplateV3()) {
            record.setTemplateV3Id(content.getTemplateV3().getId());
            record.setTemplateV3Context(content.getTemplateV3().getContext());
            record.setTemplateV3Style(content.getTemplateV3().getStyle());
            record.setTemplateV3Version(content.getTemplateV3().getVersion());
            record.setTemplateV3Extra(content.getTemplateV3().getExtra());
        }
        record.setInteractConfig(content.getInteractConfig());
        // A missing show position is stored as -1.
        record.setShowPosition(null == content.getShowPosition() ? -1 : content.getShowPosition());
        record.setContentUnique(content.getContentUnique());
        record.setLandingTitle(StringUtils.sanitize(content.getLandingTitle()));
        record.setShowCloseButton(content.getShowCloseButton());
        record.setCreativeConfig(content.getCreativeConfig());
        // Every conversion gets a fresh random UUID, so converting the same content twice yields
        // two records with different unique ids.
        record.setUniqueId(UUID.randomUUID().toString());
        record.setVideoAutoPlay(content.getVideoAutoPlay());
        record.setCompliance(content.getCompliance());
        record.setTransparencyOpen(content.getTransparencyOpen().booleanValue());
        record.setSponsor(content.getSponsor());
        record.setChannelId(content.getChannelId());
        record.setAdvertiser(content.getAdvertiser());
        record.setInteractive(content.getInteractive());
        record.setTrackingConfig(content.getTrackingConfig());
        record.setFeedbackConfig(content.getFeedbackConfig());
        // RecordSyncHelper.sync runs after every field has been set, so it sees the completed
        // record.
        RecordSyncHelper.sync(record);
        return record;
    }

    /**
     * build contentRecord
     * @param requestId 请求id
     * @param adContentSlotId 广告位
     * @param slotId 广告位id
     * @param content 广告content
     * @param orderNum 排序
     * @param extraInfo 拓展信息
     * @return record
     */
    public static ContentRecord buildContentRecord(String requestId, String adContentSlotId,
            String slotId, Content content, int orderNum, String extraInfo) {
        // Server content is converted with the slot check on, so a blank slot id returns null.
        // Content kind 1 marks these as regular content records.
        ContentRecord contentRecord = toContentRecord(slotId, content, orderNum, extraInfo, false);
        if (contentRecord != null) {
            contentRecord.setRequestId(requestId);
            contentRecord.setAdContentSlotId(adContentSlotId);
            contentRecord.setContentKind(1);
        }
        return contentRecord;
    }

    /**
     * build precontentRecord
     * @param requestId 请求id
     * @param adContentSlotId 广告位
     * @param slotId 广告位id
     * @param precontent 预广告元数据
     * @param orderNum 排序
     * @return record
     */
    public static ContentRecord buildPrecontentRecord(String requestId,
            String adContentSlotId, String slotId, Precontent precontent, int orderNum) {
        // The Precontent is wrapped in a Content so it can go through toContentRecord. The slot
        // check is skipped, no extra info is stored, and content kind 0 marks precontent records.
        ContentRecord preContentRecord = toContentRecord(slotId, new Content(precontent), orderNum,
                null, true);
        if (preContentRecord != null) {
            preContentRecord.setRequestId(requestId);
            preContentRecord.setAdContentSlotId(adContentSlotId);
            preContentRecord.setContentKind(0);
        }
        return preContentRecord;
    }

    /**
     * toTemplateRecord
     * @param template 模板元数据
     * @return TemplateRecord
     */
    public static TemplateRecord toTemplateRecord(Template template) {
        // Only a valid template produces a record; an invalid one returns null for the caller to
        // skip.
        if (!template.isValid()) {
            return null;
        }
        TemplateRecord templateRecord = new TemplateRecord();
        templateRecord.setTemplateId(template.getTemplateId());
        templateRecord.setContent(template.getContent());
        return templateRecord;
    }

    /**
     * toAdEvents
     * @param records List<EventRecord>
     * @param context Context
     * @return List<AdEvent>
     */
    public static List<AdEvent> toAdEvents(
            Collection<EventRecord> records, Context context) {
        // A null or empty collection returns a new empty list without fetching the key.
        List<AdEvent> adEvents = new ArrayList<>();
        if (CollectionUtils.isEmpty(records)) {
            return adEvents;
        }

        // The secret key is fetched once and shared by every record in the batch.
        byte[] secKey = CryptoUtils.getSecretKey(context);
        // When no app id is required, events keep the input order. Otherwise groupAdEvents returns
        // them grouped by package name, in HashMap iteration order, with app ids filled in.
        if (!ConsentUtil.isAppIdRequired(context)) {
            appendAdEvents(adEvents, records, secKey, context);
        } else {
            groupAdEvents(adEvents, records, secKey, context);
        }
        return adEvents;
    }

    /**
     * fillAppIds
     * 为每个包中的点击、曝光、安装、下载事件填充appId，然后存入总列表
     * @param context Context
     * @param adEvents List<AdEvent> 总事件列表
     * @param appIdEvents Map<String, List<AdEvent>> 事件分包列表
     */
    private static void fillAppIds(Context context, List<AdEvent> adEvents,
            Map<String, List<AdEvent>> appIdEvents) {
        for (Map.Entry<String, List<AdEvent>> entry : appIdEvents.entrySet()) {
            String packageName = entry.getKey();
            List<AdEvent> appEvents = entry.getValue();
            // The app id is looked up lazily, only when a package has a trackable event, and it is
            // reused for later trackable events of that package. Because remainingQueries starts
            // at 1 and is checked with >= 0, at most two lookups happen. The first trackable event
            // queries and drops the count to 0. If that result was empty, the next trackable event
            // queries again and drops the count to -1. After that, any remaining events get the
            // empty id.
            String appId = "";
            int remainingQueries = 1;
            for (AdEvent e : appEvents) {
                if (isTrackableEvent(e)) {
                    if (TextUtils.isEmpty(appId) && remainingQueries >= 0) {
                        appId = AppNameUtils.getAppId(context, packageName);
                        remainingQueries--;
                    }
                    e.setAppId(appId);
                }
            }
            // All events of the package, trackable or not, are added to the output list.
            adEvents.addAll(appEvents);
        }
    }

    private static void groupAdEvents(List<AdEvent> adEvents, Collection<EventRecord> records,
            byte[] secKey, Context context) {
        Map<String, List<AdEvent>> appIdEvents = new HashMap<>();
        // Records that share a package name go into the same list; a null package name forms its
        // own group because HashMap accepts a null key.
        for (EventRecord record : records) {
            String packageName = record.getPackageName();
            record.setSecretKey(secKey);
            AdEvent event = toAdEvent(record, context);
            if (event == null) {
                continue;
            }
            if (!appIdEvents.containsKey(packageName)) {
                appIdEvents.put(packageName, new ArrayList<AdEvent>());
            }
            appIdEvents.get(packageName).add(event);
        }
        fillAppIds(context, adEvents, appIdEvents);
    }

    /**
     * Click, impression, install and download are the only event types that receive an app id; the
     * types are compared exactly, so case matters.
     */
    private static boolean isTrackableEvent(AdEvent e) {
        String type = e.getType();
        return "click".equals(type)
                || "imp".equals(type)
                || "install".equals(type)
                || "download".equals(type);
    }
}
