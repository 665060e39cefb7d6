/*
 * Groups the payload kinds one decoded message may carry, each under a one-letter JSON key;
 * BrokerQueueMessage serves both keys A and B.
 */
package d5

import com.google.gson.annotations.SerializedName

/**
 * All seven fields are nullable and default to null, so keys absent from the JSON stay null.
 */
data class Data(
        @SerializedName("T")
        val tradeTickerMessageList: List<TradeTickerMessage>? = null,
        @SerializedName("A")
        val brokerAskQueueMessage: BrokerQueueMessage? = null,
        @SerializedName("B")
        val brokerBidQueueMessage: BrokerQueueMessage? = null,
        @SerializedName("P")
        val askQueueMessage: AskQueueMessage? = null,
        @SerializedName("Q")
        val bidQueueMessage: BidQueueMessage? = null,
        @SerializedName("C")
        val prevCloseMessage: PreviousCloseMessage? = null,
        @SerializedName("L")
        val liveMessage: LiveMessage? = null
)
