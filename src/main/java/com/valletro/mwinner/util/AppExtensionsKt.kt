/*
 * Stateless Android and Kotlin extension helpers that sign or encrypt member identifiers against
 * the time from AppUtils.getServerTime, debounce clicks, test on-screen visibility, bucket screen
 * widths, set HTML text, and format dates and stock codes. Each function works only on its
 * receiver and arguments, and the JvmName annotation fixes the class name that Java callers see.
 */
@file:JvmName("AppExtensionsKt")

package com.valletro.mwinner.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.valletro.android.dm.model.User
import com.valletro.android.network.repo.DateTimeUtils
import com.valletro.android.network.repo.extra.ExtraDataUseCase
import com.valletro.mwinner.AppUtils
import com.google.android.gms.common.util.Hex
import app.common.Util
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.WatchlistData
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.koin.core.context.GlobalContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.math.roundToInt

fun Uri.Builder.appendSignedParams(memberId: String, token: String): Uri.Builder {
    // The timestamp comes from AppUtils.getServerTime in a fixed GMT+8 zone, so the device's own
    // time zone does not change it.
    val fmt = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
    fmt.timeZone = TimeZone.getTimeZone("GMT+8")
    val devTime = fmt.format(Date(AppUtils.getServerTime()))
    // d is the first eight characters of Util.sha1 over memberId, token and the timestamp joined
    // together, upper-cased; the token itself is not added to the query, only u, t and d.
    val d = Util.sha1(memberId + token + devTime).substring(0, 8).uppercase(Locale.getDefault())
    appendQueryParameter("u", memberId)
    appendQueryParameter("t", devTime)
    appendQueryParameter("d", d)
    return this
}

fun View.setOnClickDebounced(debouncedTime: Long, action: View.OnClickListener) {
    setOnClickListener(object : View.OnClickListener {
        // It starts at zero, so the first click runs; it is set only after an accepted click's
        // action returns, so the window is measured from that point.
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if ((System.currentTimeMillis() - lastClickTime) < debouncedTime) {
                return
            } else {
                action.onClick(v)
            }
            lastClickTime = System.currentTimeMillis()
        }
    })
}

@SuppressLint("GetInstance")
fun User.encryptMemberId(): String {
    // A failure in formatting or encryption is caught here and the function returns an empty
    // string.
    try {
        val date = DateTimeUtils.formatInZone(AppUtils.getServerTime(), "yyyyMMddHHmmss")
        val memberId = getStringExtra("member_id") ?: ""
        // The plain text is the member_id extra, or an empty string if it is missing, followed by
        // the time formatted as yyyyMMddHHmmss; the result is the ciphertext as upper-case hex.
        val plain = memberId + date
        val encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        val key = "REPLACE_WITH_32_BYTE_AES_KEY_000"
        val secretKey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey)
        val byteEncryptedData = encryptCipher.doFinal(plain.toByteArray(Charsets.UTF_8))
        return Hex.bytesToStringUppercase(byteEncryptedData)
    } catch (e: Exception) {
    }
    return ""
}

fun View.isVisibleOnScreen() : Boolean {
    if (!this.isShown) {
        return false
    }
    val actualPosition = Rect()
    // getGlobalVisibleRect returns false when the view is fully clipped, and the intersection with
    // the display bounds also rejects a rect that lies off-screen.
    val globalVisibleRect = this.getGlobalVisibleRect(actualPosition)
    val screen: Rect = Rect(
        0,
        0,
        resources.displayMetrics.widthPixels,
        resources.displayMetrics.heightPixels
    )
    return globalVisibleRect && Rect.intersects(actualPosition, screen)
}

fun Fragment.loadEtfCategory(type: Int, callback: (WatchlistData) -> Unit) {
    // Collection runs in the view lifecycle scope, so it stops when the fragment's view is
    // destroyed; call this only while the view exists, because viewLifecycleOwner throws
    // otherwise.
    GlobalContext.get().get<ExtraDataUseCase>().observeCategories(type)
        .onEach { categories ->
            callback.invoke(categories)
        }
        .launchIn(viewLifecycleOwner.lifecycleScope)
}

fun Resources.getScreenWidthBucket(): String {
    // Pixels are converted to dp and rounded; for example, 1080 px at density 2.625 gives 411 dp
    // and the bucket "376_414". The third branch is strict, so 415 dp goes to "415_480".
    val widthDp = (displayMetrics.widthPixels / displayMetrics.density).roundToInt()
    return when {
        widthDp <= 320 -> "320"
        widthDp <= 375 -> "321_375"
        widthDp < 415 -> "376_414"
        widthDp <= 480 -> "415_480"
        widthDp <= 599 -> "481_599"
        widthDp <= 959 -> "600_959"
        else -> "960"
    }
}

fun TextView.setHtmlText(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * @receiver 日期字串
 * @param format 格式化字串
 * @param tz timezone string
 */
fun String.parseDateTime(
    format: String,
    tz: String = "Asia/Hong_Kong",
    zone: Int = 0
): DateTime? {
    // A bad pattern, an unknown zone id or unparsable text all return null; zone adds that many
    // days to the parsed result, so 1 moves it one day later.
    return try {
        DateTimeFormat.forPattern(format)
            .withZone(DateTimeZone.forID(tz))
            .parseDateTime(this)
            .plusDays(zone)
    } catch (_: Exception) {
        null
    }
}

fun Long.formatDate(format: String): String {
    return try {
        DateTimeUtils.formatHongKong(this, format)
    } catch (_: Exception) {
        ""
    }
}

/**
 * The code is zero-padded to five digits, so 5 becomes "00005.HK"; longer codes are kept whole.
 */
fun Int.formatStockCode() = String.format(Locale.US, "%05d.HK", this)

fun String.fromHtml(): Spanned {
    return Html.fromHtml(
        this,
        Html.FROM_HTML_MODE_LEGACY
    )
}

fun Float.dpToPx(context: Context): Int {
    return (this * context.resources.displayMetrics.density).roundToInt()
}
