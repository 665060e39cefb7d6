/*
 * Builds ContentRecord lists for ad content. The precontent and Ad30 sections of a server
 * AdContentRsp are converted through AdRecordConverter, and each record is stamped with
 * response-level data. Stored records for locally held content can also be reloaded by request id.
 * Every record built from a response gets the response id, template id, config map and server
 * strategy; only Ad30 records also get the business type. Each method returns a new list, which is
 * empty when there is nothing to convert.
 */
package com.huawei.openalliance.ad.ppskit.processor;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.openalliance.ad.ppskit.AdLogger;
import com.huawei.openalliance.ad.ppskit.beans.inner.AdContentData;
import com.huawei.openalliance.ad.ppskit.beans.metadata.Ad30;
import com.huawei.openalliance.ad.ppskit.beans.metadata.Content;
import com.huawei.openalliance.ad.ppskit.beans.metadata.Precontent;
import com.huawei.openalliance.ad.ppskit.beans.metadata.v3.TemplateV3;
import com.huawei.openalliance.ad.ppskit.beans.server.AdContentRsp;
import com.huawei.openalliance.ad.ppskit.db.bean.ContentRecord;
import com.huawei.openalliance.ad.ppskit.handlers.ContentRecordHandler;
import com.huawei.openalliance.ad.ppskit.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络请求结果转换
 */
public abstract class NetContentRecordGetter {

    private static final String TAG = "NetElementGetter";

    /**
     * queryContentRecords
     * @param context Context
     * @param requestId 请求id
     * @param localContentMap 本地广告内容
     * @return ContentRecord列表
     */
    public static List<ContentRecord> queryContentRecords(Context context, String requestId,
                                                          Map<String, List<AdContentData>> localContentMap) {
        // Null or empty inputs, a null context or an empty request id give an empty list rather
        // than null.
        List<ContentRecord> contentRecords = new ArrayList<>();
        if (localContentMap == null || localContentMap.isEmpty()
                || context == null || TextUtils.isEmpty(requestId)) {
            return contentRecords;
        }
        // One database query runs per local content item, keyed by request id, content id and slot
        // id. Each result is added as returned, in map iteration order.
        for (List<AdContentData> list : localContentMap.values()) {
            for (AdContentData content : list) {
                String contentId = content.getContentId();
                String slotId = content.getSlotId();
                ContentRecord record = ContentRecordHandler.getInstance(context).queryContentRecord(
                        requestId, contentId, slotId);
                contentRecords.add(record);
            }
        }
        return contentRecords;
    }

    /**
     * 将网络返回的广告信息结构 转换成 List<ContentRecord>
     *
     * @param requestId 请求id
     * @param adContentsRsp 广告内容数据
     * @return list record
     */
    public static List<ContentRecord> toPrecontentRecords(String requestId,
                                                          String adContentSlotId, AdContentRsp adContentsRsp, int posId) {
        List<ContentRecord> records = new ArrayList<>();
        // A null response, or one with no precontents, yields an empty list.
        if (null != adContentsRsp) {
            List<Precontent> prelist = adContentsRsp.getPrecontents();
            String templateId = adContentsRsp.getTemplateId();
            if (CollectionUtils.isEmpty(prelist)) {
                return records;
            }
            for (Precontent pre : prelist) {
                // The response config is applied to each precontent with posId before conversion,
                // and posId also serves as the order number of every record.
                pre.applyConfig(adContentsRsp.getRspConfig(), posId);
                ContentRecord precontentRecord = AdRecordConverter.buildPrecontentRecord(requestId,
                        adContentSlotId, pre.getSlotId(), pre, posId);
                // Records that the converter rejects are skipped, so the result can be shorter
                // than the precontent list.
                if (null == precontentRecord) {
                    continue;
                }
                precontentRecord.setResponseId(adContentsRsp.getResponseId());
                precontentRecord.setTemplateId(templateId);
                precontentRecord.setConfigMap(adContentsRsp.getConfigMap());
                precontentRecord.setServerStrategy(adContentsRsp.getServerStrategy());
                List<TemplateV3> mList = pre.getTemplates();
                // Each template overwrites the same five fields, so with several templates the
                // last one's values remain. These are set after conversion, so they replace
                // whatever the converter stored.
                if (!CollectionUtils.isEmpty(mList)) {
                    for (TemplateV3 v3 : mList) {
                        precontentRecord.setTemplateV3Id(v3.getId());
                        precontentRecord.setTemplateV3Context(v3.getContext());
                        precontentRecord.setTemplateV3Style(v3.getStyle());
                        precontentRecord.setTemplateV3Version(v3.getVersion());
                        precontentRecord.setTemplateV3Extra(v3.getExtra());
                    }
                }
                records.add(precontentRecord);
            }
        }
        return records;
    }

    /**
     * 将网络返回的广告信息结构 转换成 List<ContentRecord>
     *
     * @param requestId 请求id
     * @param adContentsRsp 广告内容数据
     * @return list record
     */
    public static List<ContentRecord> toAd30ContentRecords(String requestId,
                                                           String adContentSlotId, AdContentRsp adContentsRsp, int posId) {
        // The response must not be null here, because it is dereferenced at once. A null or empty
        // Ad30 list returns an empty list.
        List<Ad30> adList = adContentsRsp.getAd30List();
        List<ContentRecord> records = new ArrayList<>();
        if (CollectionUtils.isEmpty(adList)) {
            return records;
        }
        for (Ad30 ad : adList) {
            String slotId = ad.getSlotId();
            int retCode30Temp = ad.getRetCode();
            String extraInfo = ad.getExtraInfo();

            // A non-200 return code is only logged; any contents the ad still carries are
            // converted.
            if (200 != retCode30Temp) {
                AdLogger.info(TAG, "ad failed, retcode30: %s, slotId: %s.",
                        retCode30Temp, slotId);
            }
            // Contents are copied into a new list, so a null contents list is treated as empty and
            // that ad is skipped.
            List<Content> contents = new ArrayList<>();
            if (ad.getContents() != null) {
                contents.addAll(ad.getContents());
            }
            if (CollectionUtils.isEmpty(contents)) {
                continue;
            }
            for (Content content : contents) {
                // Each content gets the response config for posId and is then converted with the
                // ad's slot id and extra info. A null result, such as one for a blank slot id, is
                // skipped.
                content.applyConfig(adContentsRsp.getRspConfig(), posId);
                ContentRecord contentRecord = AdRecordConverter.buildContentRecord(
                        requestId, adContentSlotId, slotId, content, posId, extraInfo);
                if (null == contentRecord) {
                    continue;
                }

                contentRecord.setResponseId(adContentsRsp.getResponseId());
                contentRecord.setTemplateId(adContentsRsp.getTemplateId());
                contentRecord.setConfigMap(adContentsRsp.getConfigMap());
                contentRecord.setServerStrategy(adContentsRsp.getServerStrategy());
                contentRecord.setBusinessType(adContentsRsp.getBusinessType());
                records.add(contentRecord);
            }
        }
        return records;
    }
}
