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
    private val defaultDstStart: DateTime
        get() = DateTime
            .o0(DateTimeZone.forOffsetHours(8))
            .R0(3)
            .I0(1)
            .K0(7)
            .r0(7)
            .V0()
    private val defaultDstEnd: DateTime
        get() = DateTime
            .o0(DateTimeZone.forOffsetHours(8))
            .R0(11)
            .I0(1)
            .K0(7)
            .V0()
    /**
     * Parsed once per instance on first access. A missing, empty or unparseable date falls back to
     * defaultDstStart.
     */
    private val dstStartLazy = lazy {
        appVersionData?.getStringExtra("us_daylight_saving_time_start_date").run {
            when (this) {
                null, "" -> defaultDstStart
                else -> try {
                    DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forOffsetHours(8)).e(this) // ISO8601 format (yyyy-MM-dd)
                } catch (e: Exception) {
                    defaultDstStart
                }
            }
        }
    }
    /**
     * Same rule as dstStartLazy: one parse, and the default end date for empty or bad input.
     */
    private val dstEndLazy = lazy {
        appVersionData?.getStringExtra("us_daylight_saving_time_end_date").run {
            when (this) {
                null, "" -> defaultDstEnd
                else -> try {
                    DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forOffsetHours(8)).e(this) // ISO8601 format (yyyy-MM-dd)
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

    private val now: DateTime
        get() = DateTime(AppUtils.getServerTime())

    private val isEdtPeriod: Boolean
        get() {
            val now = now
            // Both bounds of the window come from dstStart, so the window follows the configured
            // start date.
            val edtPeriodStart = dstStart.j0(3).O0(16).Q0(0).S0(0)
            val edtPeriodEnd = dstStart.r0(2).O0(8).Q0(0).S0(0)
            return edtPeriodStart.s(now) && edtPeriodEnd.o(now)
        }

    private val isEstPeriod: Boolean
        get() {
            val now = now
            // This window comes from dstEnd, in the same way the EDT window comes from dstStart.
            val estPeriodStart = dstEnd.j0(3).O0(17).Q0(0).S0(0)
            val estPeriodEnd = dstEnd.r0(2).O0(9).Q0(0).S0(0)
            return estPeriodStart.s(now) && estPeriodEnd.o(now)
        }

    private fun dismissReminder(view: View) {
        // do nothing
    }

    /**
     * shouldShowEdtReminder and shouldShowEstReminder compare now.Q() against this stored value.
     * Writing it suppresses the reminder while now.Q() stays equal to it. Outside both periods
     * nothing is written.
     */
    fun markReminderPrompted(context: Context) {
        when {
            isEdtPeriod -> {
                context.getSharedPreferences("sp_us_time_change", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("is_reminder_edt_prompted", now.Q())
                    .apply()
            }
            isEstPeriod -> {
                context.getSharedPreferences("sp_us_time_change", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("is_reminder_edt_prompted", now.Q())
                    .apply()
            }
        }
    }

    /**
     * The anchor's context must be a MainActivity, because its language setting is read. Language
     * 0 is treated as English.
     */
    fun showReminderDialog(anchor: View, edt: Boolean) {
        val context: Context? = anchor.context
        if (context == null) return

        val dateTime = if (edt) dstStart else dstEnd
        val format = SimpleDateFormat("MMMM", Locale.US)
        // When this is false, the month is shown as a number from the date instead of a US-locale
        // month name.
        val currentLangIsEng =
            (anchor.context as MainActivity).getSetting().getIntExtra("language", 0) == 0

        val startTime = context.getString(
            R.string.mix_portfolio_us_reminder_time_format,
            if (currentLangIsEng) {
                // e.g., November
                format.format(dateTime.G())
            } else {
                // e.g., 十一月 -> 11
                dateTime.l0().l().toString()
            },
            dateTime.d0().l().toString()
        )

        val endTime = dateTime.r0(1).run {
            context.getString(
                R.string.mix_portfolio_us_reminder_time_format,
                if (currentLangIsEng) {
                    // e.g., November
                    format.format(G())
                } else {
                    // e.g., 十一月 -> 11
                    l0().l().toString()
                },
                d0().l().toString()
            )
        }

        // The title and the content both receive the start and end texts as format arguments.
        // Closing the dialog runs dismissReminder.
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
     * True only inside the EDT window and when now.Q() differs from the stored value, or when
     * nothing has been stored yet (0).
     */
    fun shouldShowEdtReminder(context: Context): Boolean {
        val nowDate = now.Q()
        val sp = context.getSharedPreferences("sp_us_time_change", Context.MODE_PRIVATE)
        return isEdtPeriod && nowDate != sp.getInt("is_reminder_edt_prompted", 0)
    }

    fun shouldShowEstReminder(context: Context): Boolean {
        val nowDate = now.Q()
        val sp = context.getSharedPreferences("sp_us_time_change", Context.MODE_PRIVATE)
        return isEstPeriod && nowDate != sp.getInt("is_reminder_edt_prompted", 0)
    }
}
