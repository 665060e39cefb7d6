/*
 * Formats and parses Joda-Time instants, mostly in the Hong Kong zone. getTimeAgo turns the time
 * elapsed since an instant into a localized relative label: a count followed by a string resource.
 * The format helpers render millis in a zone using the US locale. The parse helpers read a string
 * with a pattern and fall back to the current time, or to zero, when the string is null or empty.
 */
package com.valletro.android.network.repo

import android.content.Context
import com.valletro.dzh.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.format.DateTimeFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.floor

object DateTimeUtils {

	@JvmStatic
	fun getTimeAgo(context: Context, millis: Long): String {
		with(hongKongZone()) {
			val time = DateTime(millis).withZone(this)
			val now = DateTime.now(this)
			val diff = Duration(time, now)

			with(diff.standardDays) {
				// Under a whole day, under 60 seconds reads as now, then minutes, then whole
				// hours; for example, 90 minutes falls outside 1..59 and gives 1 plus the hour
				// suffix.
				if (this == 0L) {
					return when {
						diff.standardSeconds < 60 -> context.getString(R.string.diff_now)
						diff.standardMinutes in 1..59 -> diff.standardMinutes.toString() + context.getString(R.string.diff_min)
						else -> diff.standardHours.toString() + context.getString(R.string.diff_hour)
					}
				}

				// Counts 7-day weeks up to 29 days, then 30-day months, then whole years; for
				// example, 45 days reads 1 month and 800 days gives floor(800/365) = 2 years.
				return when {
					this < 7 -> this.toString() + context.getString(R.string.diff_day)
					this < 14 -> "1" + context.getString(R.string.diff_week)
					this < 21 -> "2" + context.getString(R.string.diff_week)
					this < 30 -> "3" + context.getString(R.string.diff_week)
					this < 60 -> "1" + context.getString(R.string.diff_month)
					this < 90 -> "2" + context.getString(R.string.diff_month)
					this < 120 -> "3" + context.getString(R.string.diff_month)
					this < 150 -> "4" + context.getString(R.string.diff_month)
					this < 180 -> "5" + context.getString(R.string.diff_month)
					this < 210 -> "6" + context.getString(R.string.diff_month)
					this < 240 -> "7" + context.getString(R.string.diff_month)
					this < 270 -> "8" + context.getString(R.string.diff_month)
					this < 300 -> "9" + context.getString(R.string.diff_month)
					this < 330 -> "10" + context.getString(R.string.diff_month)
					this < 365 -> "11" + context.getString(R.string.diff_month)
					else -> floor(this / 365F).toInt().toString() + context.getString(R.string.diff_year)
				}
			}
		}
	}

	@JvmStatic
	fun formatInZone(millis: Long, format: String, timeZone: DateTimeZone = hongKongZone()): String =
		DateTime(millis).withZone(timeZone).toString(format, Locale.US)

	@JvmStatic
	fun formatHongKong(millis: Long, format: String): String = formatInZone(millis, format)

	@JvmStatic
	fun hongKongZone() = DateTimeZone.forTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"))
	@JvmStatic
	fun newYorkZone() = DateTimeZone.forTimeZone(TimeZone.getTimeZone("America/New_York"))
	@JvmStatic
	fun utcZone() = DateTimeZone.UTC

	/**
	 * takeUnless keeps the current UTC time only when datetime is null or empty; otherwise the
	 * string is parsed in UTC, and a mismatch with the pattern throws.
	 */
	@JvmStatic
	fun parseUtc(datetime: String?, format: String): DateTime = DateTime.now(utcZone()).takeUnless { !datetime.isNullOrEmpty() }
		?: DateTime.parse(datetime, DateTimeFormat.forPattern(format).withZone(utcZone()))

	@JvmStatic
	fun toHongKongTime(millis: Long): DateTime = DateTime(millis).withZone(hongKongZone())

	@JvmStatic
	fun parseHongKong(datetime: String?, format: String): DateTime = DateTime.now(hongKongZone()).takeUnless { !datetime.isNullOrEmpty() }
		?: DateTime.parse(datetime, DateTimeFormat.forPattern(format).withZone(hongKongZone()))

	/**
	 * A null or empty string yields 0L instead of throwing, but a non-empty string that does not
	 * match the pattern still throws.
	 */
	@JvmStatic
	fun parseToMillis(datetime: String?, format: String, timeZone: DateTimeZone) = datetime.takeUnless { it.isNullOrEmpty() }
		?.let { DateTimeFormat.forPattern(format).withZone(timeZone).parseMillis(datetime) }
		?: 0L
}
