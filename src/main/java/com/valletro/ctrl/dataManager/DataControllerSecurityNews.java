package com.valletro.ctrl.dataManager;

import com.valletro.comp.model.NewsInfoModel;
import com.valletro.core.Application;
import com.valletro.core.IAccessControl;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.dataManager.IDataManager;
import com.valletro.lang.Localizable;
import com.valletro.message.AACachedNewsMessage;
import com.valletro.model.AbstractModel;
import com.valletro.struc.idata2.NewsTimedInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DataControllerSecurityNews extends DataController {
    /**
     * Lookup uses Locale.equals, unlike determineSourceList, which compares by identity.
     */
    private Map<Locale, short[]> m_hAllSrc = new HashMap<Locale, short[]>();

    /**
     * SecurityNews module specific DataController to request DM SecurityNews.
     * It sets the cache type and the source ids of AACachedNewsMessage by channel.
     * 
     * @param dm the data manager object
     * @param oChannelAndMsgToMsgIDMapper the mapper from channel and request to message id
     */
    public DataControllerSecurityNews(final IDataManager dm, final IChannelAndMsgToMsgIDMapper oChannelAndMsgToMsgIDMapper) {
        super(dm, oChannelAndMsgToMsgIDMapper);
        // Adds the default level mapping
        m_hAllSrc.put(Localizable.SIMPLIFIED_CHINESE, new short[] { 0x03, 0x0d, 0x12 });
        m_hAllSrc.put(Localizable.TRADITIONAL_CHINESE, new short[] { 0x01, 0x0b, 0x11 });
        m_hAllSrc.put(Localizable.ENGLISH, new short[] { 0x09, 0x0f });
    }

    @Override
    protected boolean isForceModelFlushing() {
        return true;
    }

    /**
     * Sets the cache type and the news source ids of the request according to the channel.
     */
    @Override
    public void beforeRequestData(final IServiceRequest oRequest, final int iChannelID) {
        // Other request types are logged and left unchanged.
        if (instanceofNewsMessage(oRequest)) {
            final AACachedNewsMessage oCachedMsg = (AACachedNewsMessage) oRequest;

            // Getting the preferred language
            final Locale oLocale = Application.getInstance().getDefaultLocale();
            final IAccessControl oAccessControl = Application.getInstance().getAccessController();

            // These channels match the ones DefaultDataControllerContainer registers for this
            // controller.
            switch (iChannelID)
            {
                // Corporate event sources
                case 4:
                    oCachedMsg.setCacheType(523);
                    // Without an access controller, the request keeps the source IDs it already
                    // had.
                    if (oAccessControl != null) {
                        oCachedMsg.setSourceID(determineSourceList(NewsTimedInfo.CORP_EVENT_SRC_ID, oLocale));
                    }
                    break;
                // All sources of the locale
                case 19:
                    oCachedMsg.setCacheType(522);
                    if (oAccessControl != null) {
                        // Gives null for a locale with no entry, which clears the source list of
                        // the request.
                        oCachedMsg.setSourceID(m_hAllSrc.get(oLocale));
                    }
                    break;
                // AA&MM sources
                case 21:
                    oCachedMsg.setCacheType(521);
                    if (oAccessControl != null) {
                        oCachedMsg.setSourceID(determineSourceList(NewsTimedInfo.AAMM_SRC_ID, oLocale));
                    }
                    break;
                // Channel 25 sets only the cache type and never touches the source IDs.
                case 25:
                    oCachedMsg.setCacheType(524);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Copies the source ids and the cache type of the request to the received news models.
     */
    @Override
    public void afterRequestData(final IServiceRequest oRequest, final int iChannelID, final AbstractModel[] aoMdl) {
        // The base hook does nothing but is called so that behavior added there still runs.
        super.afterRequestData(oRequest, iChannelID, aoMdl);

        // A non-news request is logged a second time here, after beforeRequestData.
        if (instanceofNewsMessage(oRequest) && aoMdl != null) {
            final AACachedNewsMessage oCachedMsg = (AACachedNewsMessage) oRequest;
            for (final AbstractModel oModel : aoMdl) {
                if (oModel != null && oModel instanceof NewsInfoModel) {
                    // A model that fails, for example when getChartInfo is not a NewsTimedInfo, is
                    // printed and skipped; the rest are still updated.
                    try {
                        final NewsInfoModel oNewsInfoModel = (NewsInfoModel) oModel;

                        ((NewsTimedInfo) oNewsInfoModel.getChartInfo()).setSourceIDList(oCachedMsg.getSourceIDList());
                        oNewsInfoModel.setCacheType(oCachedMsg.getCacheType());
                    }
                    catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private boolean instanceofNewsMessage(final IServiceRequest oRequest) {
        final boolean bResult = oRequest instanceof AACachedNewsMessage;

        if (!bResult) {
            log("ERROR", "Invalid news message for requesting security based news");
        }
        return bResult;
    }

    /**
     * To determine the source id by the language of the locale
     * @param abSrcList the source ids for traditional chinese, simplified chinese and english
     * @param oLocale the locale
     * @return the source id of the locale, or null for other locales
     */
    private short[] determineSourceList(final short[] abSrcList, final Locale oLocale) {
        // Expects at least three entries, in the order traditional Chinese, simplified Chinese,
        // English. For simplified Chinese, { a, b, c } gives { b }. Locales are matched by
        // identity.
        return oLocale == Localizable.TRADITIONAL_CHINESE ? new short[] { abSrcList[0] } : oLocale == Localizable.SIMPLIFIED_CHINESE ? new short[] { abSrcList[1] }
                : oLocale == Localizable.ENGLISH ? new short[] { abSrcList[2] } : null;
    }

}
