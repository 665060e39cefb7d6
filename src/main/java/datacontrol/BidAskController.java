/*
 * Forwards single-name bid/ask chart requests to the client connection: onRequestData posts them
 * with postMessage, and onCancel sends the same message with sendMessage. Both methods apply the
 * same filter and choose between the same two message IDs by the request's period, so any change
 * to one path should be mirrored in the other.
 */
package datacontrol;

import app.channel.cache.ChannelCache;
import app.chart.transform.PeriodCodes;
import app.model2.CountedModel;
import app.params.Criteria;
import app.request.ChartRequest;
import com.valletro.dataManager.ClientConnection;

public class BidAskController extends BaseDataController {

    public BidAskController(CodeResolver codeResolver) {
        super(codeResolver);
    }

    @Override
    public void onCancel(Criteria msg, ChannelCache channel, int chan) {
        if (msg instanceof ChartRequest) {
            ChartRequest chartRequest = (ChartRequest) msg;

            // Anything other than a bid/ask chart request for exactly one name is ignored, so
            // nothing is sent for it.
            if (!chartRequest.isBidAsk("req.chart.bidAsk") || chartRequest.names().length != 1) {
                return;
            }

            int start = chartRequest.getPeriod();
            ClientConnection manager = getConnection();

            // A period of 0 sends nothing and logs nothing.
            if (start != 0) {
                short msgID;
                // Periods that PeriodCodes.isInRange0to35 accepts use the first ID, and every
                // other nonzero period uses the second.
                if (PeriodCodes.isInRange0to35(start)) {
                    msgID = (short) 16945;
                } else {
                    msgID = (short) 16964;
                }
                log("CANCEL", "CHAN: " + chan + " MSGID: " + msgID + " MSG: " + msg);
                manager.sendMessage(msgID, msg);
            }
        }
    }

    @Override
    public void onRequestData(Criteria msg, int chan, CountedModel[] model) {
        if (msg instanceof ChartRequest) {
            ChartRequest chartRequest = (ChartRequest) msg;

            if (!chartRequest.isBidAsk("req.chart.bidAsk") || chartRequest.names().length != 1) {
                return;
            }

            int start = chartRequest.getPeriod();
            ClientConnection manager = getConnection();

            if (start != 0) {
                short msgID;
                if (PeriodCodes.isInRange0to35(start)) {
                    msgID = (short) 16945;
                } else {
                    msgID = (short) 16964;
                }
                log("REQUEST", "CHAN: " + chan + " MSGID: " + msgID + " MSG: " + msg);
                // The request path posts the message, while onCancel sends it.
                manager.postMessage(msgID, msg);
            }
        }
    }
}
