package com.valletro.ctrl.dataManager;

import com.valletro.core.Application;
import com.valletro.core.IAccessControl;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.dataManager.IDataManager;
import com.valletro.message.AAMultiSrcNewsMessage;
import com.valletro.message.AANewsContentMessage;
import com.valletro.message.AASingleSrcNewsMessage;

public class DataControllerSecurityNewsV1 extends DataController {

    /**
     * SecurityNews module specific DataController to request DM SecurityNews.
     * 
     * @param dm the data manager object
     * @param oChannelAndMsgToMsgIDMapper the mapper from channel and request to message id
     */
    public DataControllerSecurityNewsV1(final IDataManager dm, final IChannelAndMsgToMsgIDMapper oChannelAndMsgToMsgIDMapper) {
        super(dm, oChannelAndMsgToMsgIDMapper);
    }

    /**
     * Collects the requested news source ids and checks the news access control.
     *
     * @param oRequest the request message
     * @param iChannelID the channel ID which the request is requested
     */
    @Override
    public void beforeRequestData(final IServiceRequest oRequest, final int iChannelID) {
        // Any other type, or null, is only logged.
        if (instanceofNewsMessage(oRequest)) {
            final IAccessControl oAccessControl = Application.getInstance().getAccessController();
            short[] abSrcList = null;
            boolean bNeedVerify = true;

            // Content requests carry no source list to check.
            if (oRequest instanceof AANewsContentMessage) {
                // No Need
                bNeedVerify = false;
            } else {
                if (oRequest instanceof AAMultiSrcNewsMessage) {
                    final AAMultiSrcNewsMessage oMultiSrcMsg = ((AAMultiSrcNewsMessage) oRequest);
                    abSrcList = oMultiSrcMsg.getSourceIDList();
                } else if (oRequest instanceof AASingleSrcNewsMessage) {
                    final AASingleSrcNewsMessage oSingleSrcMsg = (AASingleSrcNewsMessage) oRequest;
                    // A single source becomes a one-element list so both message kinds are handled
                    // alike.
                    abSrcList = new short[] { oSingleSrcMsg.getSourceID() };
                }
                final short[] abAccessibleSrcList = oAccessControl.getAuthenticatedAllNewsSourceID();
                // A null or empty accessible list is only logged; the request goes on unchanged.
                if (abAccessibleSrcList == null || abAccessibleSrcList.length == 0) {
                    log("NOAUTH", "No News access control");
                } else {
                    if (abSrcList == null || abSrcList.length == 0) {
                        // No Need
                        bNeedVerify = false;
                    }
                }
            }
        }
    }

    private boolean instanceofNewsMessage(final IServiceRequest oMsg) {
        final boolean bResult = oMsg instanceof AANewsContentMessage || oMsg instanceof AASingleSrcNewsMessage || oMsg instanceof AAMultiSrcNewsMessage;

        if (!bResult) {
            // Logs "null" for a null request, which then counts as not a news message.
            log("ERROR", "Invalid news message type for requesting news V1: argument <" + (oMsg == null ? "null" : String.valueOf(oMsg.getClass())) + ">");
        }
        return bResult;
    }

}
