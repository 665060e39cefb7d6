package com.valletro.ctrl.dataManager;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.ds.idata2.IDataConstants;
import com.valletro.message.AAChartMessage;

/**
 * The <code>DefaultChannelAndMsgToMsgIDMapper</code>
 * is a default model class for mapping from channelID and request objects to MSGID. 
 * 
 */
public class DefaultChannelAndMsgToMsgIDMapper implements IChannelAndMsgToMsgIDMapper
{
    /**
     * Mapped from channelID and request objects to MSGID.
     * 
     * @param iChannelID  the channel ID to be checked
     * @param oRequest  the request object
     * @return  the associated MSGID according to the channelID and object, 0 if the channel is unknown
     */
    @SuppressWarnings("null")
    public short mapToMSGID(final int iChannelID, final IServiceRequest oRequest)
    {
        // Channels not listed below map to 0.
        short bMSGID = 0;

        switch (iChannelID)
        {
            case 0:
            case 16:
            case 17:
                bMSGID = 0x0015;
                break;

            case 1:
            case 3:
            case 12:
            case 34:
            case 37:
                bMSGID = 0x0051;
                break;

            case 4:
            case 19:
            case 21:
            case 23:
            case 25:
            case 33:
            case 35:
            case 39:
            case 41:
                bMSGID = 0x003D;
                break;

            case 5:
            case 6:
            case 7:
            case 8:
            case 18:
                // These channels require an AAChartMessage; any other type throws
                // ClassCastException.
                final AAChartMessage aaChartMessage = (AAChartMessage) oRequest;
                final int iPeriod = aaChartMessage.getDataPeriod();
                bMSGID = 0x4254;
                // Period 0 keeps 0x4254. Any non-zero period up to 9, including negative ones,
                // gives 0x4331.
                if (iPeriod != 0) {
                    // The interday test reads m_iPeriod rather than getDataPeriod(), so both must
                    // hold the same value.
                    bMSGID = iPeriod <= 9 ? (short) 0x4331
                            : IDataConstants.isInterday(aaChartMessage.m_iPeriod) ? (short) 0x4344 : (short) 0x4335;
                }
                break;

            case 9:
            case 13:
            case 14:
            case 15:
                bMSGID = 0x0001;
                break;

            case 10:
                bMSGID = 0x0029;
                break;

            case 11:
            case 22:
                bMSGID = 0x005B;
                break;

            case 20:
            case 26:
            case 27:
            case 28:
                bMSGID = 0x000B;
                break;

            case 24:
            case 31:
            case 32:
                // Clears the flag as a side effect. DataController reads it after mapping, so
                // these requests take its full replace path. Without the flag the result is -1.
                if(oRequest.isDataFetchMore()){
                    bMSGID = 0x20;
                    oRequest.setDataFetchMore(false);
                }else{                    
                    bMSGID = -1;
                }
                break;

            case 29:
            case 40:
                bMSGID = 0x0040;
                break;

            case 36:
                bMSGID = 0x0038;
                break;

            case 42:
                bMSGID = 0x0047;
                break;

            case 43:
            case 44:
                // Period 0 gives 0x4254, 1 to 9 give 0x5431, intraday gives 0x5435, interday gives
                // 0x5444, and anything else gives -1.
                bMSGID = mapToChartMSGID((AAChartMessage)oRequest, (short)0x4254, (short)0x5431, (short)0x5435, (short)0x5444);
                break;

            case 45:
                bMSGID = 0x0259;
                break;

            case 47:
                if (oRequest != null) {
                    // A missing "action" parameter counts as "login", as does a null request.
                    final String sActionToken = String.valueOf(oRequest.getGlobalRequestParam2CS("action", "login"));
                    if ("login".equals(sActionToken)) {
                        bMSGID = 0x02BC;
                    } else {
                        bMSGID = 0x02BD;
                    }
                } else {
                    bMSGID = 0x02BC;
                }
                break;

            case 48:
                bMSGID = 0x0259;
                break;

            default:
        }
        return bMSGID;
    }

    /**
     * Checking the data period of the chart message and return the mapped value.
     * @param oChartMsg the chart message
     * @param bTickMSGID the value when no period is given
     * @param b1MinMSGID the value for periods up to 1 minute
     * @param b5MinMSGID the value for other intraday periods
     * @param bDailyMSGID the value for interday periods
     * 
     * @return mapped value based on the data period, -1 for an unknown period.
     */
    @SuppressWarnings("null")
    short mapToChartMSGID(
            final AAChartMessage oChartMsg,
            short bTickMSGID, short b1MinMSGID, short b5MinMSGID, short bDailyMSGID)
    {
        int iPeriod = oChartMsg.getDataPeriod();

        if (iPeriod != 0) {
            // Checked before isIntraday, so periods up to 9 always take the first-level ID.
            if (iPeriod <= 9) {
                bTickMSGID = b1MinMSGID;
            } else if (IDataConstants.isIntraday(iPeriod)) {
                bTickMSGID = b5MinMSGID;
            } else if (IDataConstants.isInterday(iPeriod)) {
                bTickMSGID = bDailyMSGID;
            } else {
                // A period that is neither intraday nor interday gives -1.
                bTickMSGID = -1;
            }
        }
        return bTickMSGID;

    }
}
