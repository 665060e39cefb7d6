/*
 * Decides when to remind the user that US daylight saving time is about to start or end, and shows
 * that reminder. The switch dates come from the AppVersion extras as yyyy-MM-dd in UTC+8, or else
 * from computed defaults, and each is resolved once per helper. A window around each date,
 * measured against server time, gates the reminder. A day-of-month value in the sp_us_time_change
 * preferences limits it to once per day: callers check shouldShowEdtReminder or
 * shouldShowEstReminder, call showReminderDialog, then markReminderPrompted.
 */
package com.valletro.mwinner.util

import android.content.Context
import android.view.View
import com.valletro.android.dm.model.AppVersion
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.MainActivity
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class UsTimeChangeHelper(private val appVersionData: AppVersion?) {
    /**
     * Second Sunday of March in the current UTC+8 year: withDayOfWeek(7) moves to the Sunday
     * ending the week that contains March 1, e.g. a Friday March 1 gives March 3, and adding 7
     * days gives March 10.
     */
    private val defaultDstStart: DateTime
        get() = DateTime
            .now(DateTimeZone.forOffsetHours(8))
            .withMonthOfYear(3)
            .withDayOfMonth(1)
            .withDayOfWeek(7)
            .plusDays(7)
            .withTimeAtStartOfDay()
    /**
     * First Sunday on or after November 1 at UTC+8 midnight, e.g. a Friday November 1 gives
     * November 3.
     */
    private val defaultDstEnd: DateTime
        get() = DateTime
            .now(DateTimeZone.forOffsetHours(8))
            .withMonthOfYear(11)
            .withDayOfMonth(1)
            .withDayOfWeek(7)
            .withTimeAtStartOfDay()
    /**
     * Null, empty or unparsable config values fall back to the default; lazy keeps the first
     * result for the life of the helper.
     */
    private val dstStartLazy = lazy {
        appVersionData?.getStringExtra("us_daylight_saving_time_start_date").run {
            when (this) {
                null, "" -> defaultDstStart
                else -> try {
                    DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forOffsetHours(8)).parseDateTime(this) // ISO8601 format (yyyy-MM-dd)
                } catch (e: Exception) {
                    defaultDstStart
                }
            }
        }
    }
    private val dstEndLazy = lazy {
        appVersionData?.getStringExtra("us_daylight_saving_time_end_date").run {
            when (this) {
                null, "" -> defaultDstEnd
                else -> try {
                    DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forOffsetHours(8)).parseDateTime(this) // ISO8601 format (yyyy-MM-dd)
                } catch (e: Exception) {
                    defaultDstEnd
                }
            }
        }
    }

    private val dstStart: DateTime
        get() = dstStartLazy.value

    private val dstEnd: DateTime
        get() = dstEndLazy.value

    /**
     * Recomputed on each read, so the window checks and day-of-month values follow the current
     * server time.
     */
    private val now: DateTime
        get() = DateTime(AppUtils.getServerTime())

    private val isEdtPeriod: Boolean
        get() {
            val now = now
            // For a start date of March 10 at 00:00 the window runs from March 7 16:00 to March 12
            // 08:00, and both ends are excluded.
            val edtPeriodStart = dstStart.minusDays(3).withHourOfDay(16).withMinuteOfHour(0).withSecondOfMinute(0)
            val edtPeriodEnd = dstStart.plusDays(2).withHourOfDay(8).withMinuteOfHour(0).withSecondOfMinute(0)
            return edtPeriodStart.isBefore(now) && edtPeriodEnd.isAfter(now)
        }

    private val isEstPeriod: Boolean
        get() {
            val now = now
            // Same shape one hour later, e.g. an end date of November 3 gives October 31 17:00 to
            // November 5 09:00.
            val estPeriodStart = dstEnd.minusDays(3).withHourOfDay(17).withMinuteOfHour(0).withSecondOfMinute(0)
            val estPeriodEnd = dstEnd.plusDays(2).withHourOfDay(9).withMinuteOfHour(0).withSecondOfMinute(0)
            return estPeriodStart.isBefore(now) && estPeriodEnd.isAfter(now)
        }

    /**
     * Passed as the dialog callback, so dismissing the dialog writes no prompt state here.
     */
    private fun dismissReminder(view: View) {
        // do nothing
    }

    /**
     * shouldShowEdtReminder and shouldShowEstReminder compare now.dayOfMonth against this stored value.
     * Writing it suppresses the reminder while now.dayOfMonth stays equal to it. Outside both periods
     * nothing is written.
     */
    fun markReminderPrompted(context: Context) {
        // EDT is checked first, and both branches write the same key with today's day of month.
        when {
            isEdtPeriod -> {
                context.getSharedPreferences("sp_us_time_change", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("is_reminder_edt_prompted", now.dayOfMonth)
                    .apply()
            }
            isEstPeriod -> {
                context.getSharedPreferences("sp_us_time_change", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("is_reminder_edt_prompted", now.dayOfMonth)
                    .apply()
            }
        }
    }

    /**
     * Formats the switch date and the following day, then shows them in an info dialog whose title
     * and body use the EDT or EST strings.
     */
    fun showReminderDialog(anchor: View, edt: Boolean) {
        val context: Context? = anchor.context
        if (context == null) return

        // edt picks the start date, otherwise the end date.
        val dateTime = if (edt) dstStart else dstEnd
        val format = SimpleDateFormat("MMMM", Locale.US)
        // Language 0 spells the month out in the US locale; any other value shows the month number
        // instead.
        val currentLangIsEng =
            (anchor.context as MainActivity).getSetting().getIntExtra("language", 0) == 0

        val startTime = context.getString(
            R.string.mix_portfolio_us_reminder_time_format,
            if (currentLangIsEng) {
                // e.g., November
                format.format(dateTime.toDate())
            } else {
                // e.g., 十一月 -> 11
                dateTime.monthOfYear().get().toString()
            },
            dateTime.dayOfMonth().get().toString()
        )

        // The second date shown is always the day after the switch date.
        val endTime = dateTime.plusDays(1).run {
            context.getString(
                R.string.mix_portfolio_us_reminder_time_format,
                if (currentLangIsEng) {
                    // e.g., November
                    format.format(toDate())
                } else {
                    // e.g., 十一月 -> 11
                    monthOfYear().get().toString()
                },
                dayOfMonth().get().toString()
            )
        }

        AppUtils.createInfoDialog(
            context,
            context.getString(
                if (edt) R.string.mix_portfolio_edt_reminder_title
                else R.string.mix_portfolio_est_reminder_title,
                startTime,
                endTime
            ),
            AppUtils.InfoDialogType.GENERAL,
            context.getString(
                if (edt) R.string.mix_portfolio_edt_reminder_content
                else R.string.mix_portfolio_est_reminder_content,
                startTime,
                endTime
            ),
            context.getString(R.string.noted),
            ::dismissReminder
        ).show()
    }

    /**
     * True only inside the EDT window and when now.dayOfMonth differs from the stored value, or when
     * nothing has been stored yet (0).
     */
    fun shouldShowEdtReminder(context: Context): Boolean {
        val nowDate = now.dayOfMonth
        val sp = context.getSharedPreferences("sp_us_time_change", Context.MODE_PRIVATE)
        return isEdtPeriod && nowDate != sp.getInt("is_reminder_edt_prompted", 0)
    }

    /**
     * Same check as shouldShowEdtReminder but inside the EST window; it reads the same
     * is_reminder_edt_prompted key that markReminderPrompted writes in either window.
     */
    fun shouldShowEstReminder(context: Context): Boolean {
        val nowDate = now.dayOfMonth
        val sp = context.getSharedPreferences("sp_us_time_change", Context.MODE_PRIVATE)
        return isEstPeriod && nowDate != sp.getInt("is_reminder_edt_prompted", 0)
    }
}
