package com.valletro.ctrl.dataManager;

import com.valletro.ctrl.IViewController;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.dataManager.IDataManager;
import com.valletro.ds.idata2.IDataConstants;
import com.valletro.message.AAChartMessage;
import com.valletro.model.AbstractModel;

/**
 * Chart query by interday/intraday getData mode, so the message id to request Bid Ask, depending on Intraday/Interday chart mode 
 */
public class DataControllerChart extends DataController
{
    /**
     * Bid-ask requests are chained to chart requests through the after-hooks below.
     */
    public DataControllerChart(final IDataManager dm, final IChannelAndMsgToMsgIDMapper oChannelAndMsgToMsgIDMapper) {
        super(dm, oChannelAndMsgToMsgIDMapper);
    }
    
    /**
     * To request BidAsk from Chart query
     * (1) After request Chart data, send the request of BidAsk 
     * (2) Depending on Chart mode is Intraday or Interday, send notification to BidAsk/BidAskInterDay Dm respectively 
     */
    @Override
    public void afterRequestData(final IServiceRequest oRequest, final int iChannelID, final AbstractModel[] oModel){
        if(oRequest instanceof AAChartMessage){
            final AAChartMessage oChartMsg = (AAChartMessage) oRequest;
            // Bid-ask is requested only when the request asks for it and covers exactly one stock.
            if(oChartMsg.requestParam2B("req.chart.bidAsk")
                    && oChartMsg.stocks.length == 1){
                final int iIDataPeriod = oChartMsg.getDataPeriod(); 
                final IDataManager dm = super.getDataManager();
                
                // A period of 0 adds no bid-ask request.
                if(iIDataPeriod != 0 ){
                    // Intraday periods use 0x4231 and all others use 0x4244.
                    // afterCancelRequestData must choose the same ID for the same request.
                    final short bMSGID =
                            IDataConstants.isIntraday(iIDataPeriod) ?
                                    (short) 0x4231 : (short) 0x4244;
                    log("REQUEST", "CHAN: " + iChannelID + " MSGID: " + bMSGID + " MSG: " + oRequest);
                    // The same chart message is registered again under the second message ID.
                    dm.requestDataUpdate(bMSGID, oRequest);
                }
            }
        }
    }

    /**
     * To cancel BidAsk from Chart query
     * (1) After cancel Chart data, send the Cancellation of BidAsk 
     * (2) Depending on Chart mode is Intraday or Interday, send notification to BidAsk/BidAskInterDay Dm respectively 
     */
    @Override
    public void afterCancelRequestData(final IServiceRequest oRequest, final IViewController ctrl, final int iChannelID)
    {
        if(oRequest instanceof AAChartMessage){
            final AAChartMessage oChartMsg = (AAChartMessage) oRequest;
            if(oChartMsg.requestParam2B("req.chart.bidAsk")
                    && oChartMsg.stocks.length == 1){
                final int iIDataPeriod = oChartMsg.getDataPeriod();
                final IDataManager dm = super.getDataManager();
                
                if(iIDataPeriod != 0 ){
                    final short bMSGID =
                            IDataConstants.isIntraday(iIDataPeriod) ?
                                    (short) 0x4231 : (short) 0x4244;
                    log("CANCEL", "CHAN: " + iChannelID + " MSGID: " + bMSGID + " MSG: " + oRequest);
                    // Mirrors afterRequestData so that the bid-ask registration is removed under
                    // the same ID.
                    dm.requestDataCancel(bMSGID, oRequest);
                }
            }
        }
    }

}
