/*
 * Networking and mapping helpers: an OkHttp download to a file, hex and Gson JSON conversion, and
 * copying a gray-market quote into a Stock's extras. populateStock handles each optional message
 * section on its own, so a missing section leaves its extras untouched.
 */
package com.valletro.android.network.repo

import d5.GrayMarketStock
import com.valletro.android.dm.model.Stock
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import org.joda.time.DateTime
import java.io.File
import java.net.URL

/**
 * Replaces any existing file and streams the body into it. Returns the path only when the file
 * exceeds 100,000 bytes; otherwise, or on any error, it returns an empty string.
 */
fun OkHttpClient.downloadToFile(folder: String, url: String, fileName: String? = null): String = try {
	File(folder, fileName ?: url.fileNameFromUrl())
		.also { if (it.exists()) it.delete() }
		.apply {
			parentFile?.takeUnless { it.exists() }
				?.also { parentFile?.mkdirs() }
			createNewFile()
		}
		.let { file ->
			newCall(Request.Builder().url(url).build())
				.execute().use { response ->
					file.sink()
						.buffer()
						.use {
							// A null body throws here, and the catch below turns that into an
							// empty string.
							it.writeAll(response.body!!.source())
						}
						.let {
							if (file.length() > 100_000) file.path else ""
						}
				}
		}
} catch (e: Throwable) {
	e.printStackTrace()
	""
}

fun String.fileNameFromUrl(): String = try {
	// Only the path is used, so the query string is dropped; a malformed URL gives an empty
	// string.
	URL(this).path.substringAfterLast('/')
} catch (e: Exception) {
	""
}

fun String.parseJsonMap(gson: Gson): Map<String, Any> = gson.fromJson<Map<String, Any>>(this, object : TypeToken<Map<String, Any>>() {}.type)

/**
 * toUByte keeps each byte non-negative, so -1 becomes ff and 10 becomes 0a.
 */
fun ByteArray.toHexString() = joinToString("") { it.toUByte().toString(16).padStart(2, '0') }

/**
 * Convert Object to Json String
 *
 * @return String obtained by Gson.toJson()
 */
fun Any.toJsonString(): String = GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create().toJson(this)

fun GrayMarketStock.populateStock(stock: Stock): Stock {
	stock.putExtra("code", this.symbol)

	val today = DateTime.now(DateTimeUtils.hongKongZone())
	stock.putExtra("last_update", today.millis)

	data.prevCloseMessage?.let {
		stock.putExtra("prev_close", it.prevClose)
	}

	data.liveMessage?.let {
		stock.putExtra("id", it.id)
		stock.putExtra("nominal_type", it.nominalType)
		stock.putExtra("high", it.high)
		stock.putExtra("low", it.low)
		stock.putExtra("last", it.close)
		stock.putExtra("open", it.open)
		stock.putExtra("volume", it.vol.toFloat())
		stock.putExtra("turnover", it.turn.toFloat())
		stock.putExtra("iep", it.iep)
		stock.putExtra("iev", it.iev)
		// An integer time such as 93005 is padded to 093005, read as HHmmss, and placed on today's
		// Hong Kong date.
		stock.putExtra("last_update", today.withTime(DateTimeUtils.parseHongKong(it.timestamp.toString().padStart(6, '0'), "HHmmss").toLocalTime()).millis)

		// Depends on prev_close having been written by the section above.
		if (stock.hasExtra("prev_close")) {
			val prevClose = stock.getFloatExtra("prev_close", 0f)
			val change = (it.close - prevClose)
			stock.putExtra("change", change)
			stock.putExtra("pct_change", change / prevClose * 100f)
		}
	}

	data.askQueueMessage?.let {
		stock.putExtra("ask", it.ask)
		stock.putExtra("ask_price_best", it.ask)
		stock.putListExtra("ask_shares_queue", listOf(it.ask1Vol, it.ask2Vol, it.ask3Vol, it.ask4Vol, it.ask5Vol))
		stock.putListExtra("ask_order_queue", listOf(it.ask1c, it.ask2c, it.ask3c, it.ask4c, it.ask5c))
	}

	data.bidQueueMessage?.let {
		stock.putExtra("bid", it.bid)
		stock.putExtra("bid_price_best", it.bid)
		stock.putListExtra("bid_shares_queue", listOf(it.bid1Vol, it.bid2Vol, it.bid3Vol, it.bid4Vol, it.bid5Vol))
		stock.putListExtra("bid_order_queue", listOf(it.bid1c, it.bid2c, it.bid3c, it.bid4c, it.bid5c))
	}

	data.tradeTickerMessageList?.takeIf { it.isNotEmpty() }?.let { tt ->
		val tme = ArrayList<Int>()
		val qty = ArrayList<String>()
		val prc = ArrayList<Float>()
		val typ = ArrayList<String>()
		val sec = ArrayList<String>()

		// Reversed relative to the message order. Each time is split into HHmm as an int and the
		// seconds as a string; for example, 93005 gives 930 and 05.
		tt.reversed().forEach {
			it.tradeTime.toString().padStart(6, '0').let { tt ->
				tme.add(tt.substring(0, 4).toInt())
				sec.add(tt.substring(4))
			}
			qty.add(it.tradeVolume.toString())
			prc.add(it.tradePrice)
			typ.add(it.tradeIndicator)
		}

		stock.putListExtra("trade_ticker_time", tme)
		stock.putListExtra("trade_ticker_quantity", qty)
		stock.putListExtra("trade_ticker_price", prc)
		stock.putListExtra("trade_ticker_type", typ)
		stock.putListExtra("trade_ticker_second", sec)
		// last() is the final element of the original, unreversed list.
		stock.putExtra("total_turn", tt.last().tranxCount)
	}

	// Entries containing '-' start a group, and the numeric IDs that follow are collected under
	// that marker; IDs before any marker go under -0. For example, [-1, 12, 34, -2, 56] gives -1 →
	// [12, 34] and -2 → [56]. A marker with no IDs after it creates no key.
	data.brokerAskQueueMessage?.let { askBroker ->
		val queue = LinkedHashMap<String, ArrayList<Int>?>()
		var prevKey = "-0"
		askBroker.brokerIds.forEach {
			if (it.contains("-")) {
				prevKey = it
			} else {
				if (queue[prevKey] == null) queue[prevKey] = ArrayList()

				queue[prevKey]!!.add(it.toIntOrNull() ?: 0)
			}
		}

		stock.putStringArrayListExtra("broker_ask_order", ArrayList(queue.keys))

		queue.forEach { (key, broker) ->
			stock.putIntegerArrayListExtra("broker_ask_queue$key", broker)
		}
	}

	// Same grouping as the ask side, but with '+' markers and +0 as the default key.
	data.brokerBidQueueMessage?.let { bidBroker ->
		val queue = LinkedHashMap<String, ArrayList<Int>?>()
		var prevKey = "+0"
		bidBroker.brokerIds.forEach {
			if (it.contains("+")) {
				prevKey = it
			} else {
				if (queue[prevKey] == null) queue[prevKey] = ArrayList()

				queue[prevKey]!!.add(it.toIntOrNull() ?: 0)
			}
		}

		stock.putStringArrayListExtra("broker_bid_order", ArrayList(queue.keys))

		queue.forEach { (key, broker) ->
			stock.putIntegerArrayListExtra("broker_bid_queue$key", broker)
		}
	}
	return stock
}
