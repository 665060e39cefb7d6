package d5

import com.google.gson.annotations.SerializedName

/**
 * One side of the broker queue ("A" asks, "B" bids): the broker ids in queue order, with level
 * markers such as "-1" or "+1" among them. Defaults let Gson use the no-arg constructor.
 */
data class BrokerQueueMessage(
        @SerializedName("secID")
        val secId: Int = 0,
        @SerializedName("brokers")
        val brokerIds: List<String> = emptyList()
)
