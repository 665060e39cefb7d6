/*
 * Extension functions that fill news rows: a date line with an optional prefix and AI-translation
 * icon, a translate badge, and a headline with its sibling views. All of them read their flags and
 * strings from News extras. The is_ai_translated flag drives both the inline icon in the date text
 * and the visibility of the separate views. applyNewsText does all the span work, while
 * setNewsText and setNewsTextWithPrefix only forward to it with default arguments. The JvmName
 * gives Java callers a NewsViewUtilsKt class.
 */
@file:JvmName("NewsViewUtilsKt")

package com.valletro.mwinner.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.theme.ThemeResourceSets
import com.valletro.android.dm.model.News
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.PreferenceStore
import android.util.TypedValue
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import kotlin.math.roundToInt

fun TextView.setNewsText(news: News) = applyNewsText(news)

fun TextView.setNewsTextWithPrefix(
    news: News,
    largeIcon: Boolean,
    prefix: String?
) =
    applyNewsText(news, largeIcon, prefix)

/**
 * Builds the date line, then turns marker characters into styled spans; topNews and largeIcon
 * together pick one of four icon sets indexed by market type.
 */
fun TextView.applyNewsText(
    news: News,
    largeIcon: Boolean = false,
    prefix: String? = null,
    topNews: Boolean = false
) {
    val dateTime = AppUtils.formatTimestamp(
        context,
        news.getLongExtra("date_time", 0L)
    )

    val isAITranslated = news.getBooleanExtra("is_ai_translated", false)
    // For prefix "HK", date "10:30" and a translated item this gives "HK | 10:30 |{_}"; an empty
    // or null prefix adds nothing.
    val displayString =
        ((prefix?.takeIf { it.isNotEmpty() }?.let { "$it | " } ?: "") +
                dateTime + (if (isAITranslated) " |{_}" else ""))
    // Alpha 128 of 255 makes the separators the text colour at about half opacity.
    val grayLineColor = ColorUtils.setAlphaComponent(currentTextColor, 0b1000_0000)
    val spannable = SpannableString(displayString).apply {
        // With a prefix present, the first "|" is the separator right after it, at index 3 in the
        // example above.
        prefix?.takeIf { it.isNotEmpty() }?.let { str ->
            val prefixIndex = displayString.indexOf("|")
            setSpan(
                ForegroundColorSpan(grayLineColor),
                prefixIndex,
                prefixIndex + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        if (isAITranslated) {
            // lastIndexOf finds the separator before the icon even when there is no prefix and it
            // is the only "|".
            val lineIndex = displayString.lastIndexOf("|")
            setSpan(
                ForegroundColorSpan(grayLineColor),
                lineIndex,
                lineIndex + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // The "_" is drawn over by the icon image, so the character itself never shows.
            val iconIndex = displayString.lastIndexOf("_")
            val iconRes = if (topNews) {
                if (largeIcon) ThemeResourceSets.topNewsTranslateLargeCombinedIcons[AppUtils.marketType]
                else ThemeResourceSets.topNewsTranslateCombinedIcons[AppUtils.marketType]
            } else {
                if (largeIcon) ThemeResourceSets.newsTranslateLargeCombinedIcons[AppUtils.marketType]
                else ThemeResourceSets.newsTranslateCombinedIcons[AppUtils.marketType]
            }
            // Bounds must be set, because ImageSpan draws the drawable within its bounds.
            val iconSpan =
                AppCompatResources.getDrawable(context, iconRes)!!.let { drawable ->
                    drawable.setBounds(
                        0,
                        0,
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight
                    )
                    ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
                }
            setSpan(iconSpan, iconIndex, iconIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // Converts 6dp to pixels; the "{" and "}" on either side of the icon each get a
            // FixedWidthSpan of this width.
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics).toInt()
            val openBraceIndex = displayString.lastIndexOf("{")
            setSpan(
                FixedWidthSpan(padding),
                openBraceIndex,
                openBraceIndex + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val closeBraceIndex = displayString.lastIndexOf("}")
            setSpan(
                FixedWidthSpan(padding),
                closeBraceIndex,
                closeBraceIndex + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
    text = spannable
}

fun View.bindTranslateView(news: News) = updateTranslateView(news)

/**
 * Shows the translate badge with the matching icon for translated items.
 */
fun View.updateTranslateView(news: News, largeIcon: Boolean = false) {
    if (news.getBooleanExtra("is_ai_translated", false)) {
        findViewById<View>(R.id.view_translate_container)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.image_view_translate)?.setImageResource(
            if (largeIcon) ThemeResourceSets.newsTranslateLargeCombinedIcons[AppUtils.marketType]
            else ThemeResourceSets.newsTranslateCombinedIcons[AppUtils.marketType]
        )
    } else {
        // For untranslated items, a non-zero language preference removes the badge from the
        // layout, while language 0 keeps its space but hides it.
        findViewById<View>(R.id.view_translate_container)?.visibility =
            if (PreferenceStore.getLanguage(context) != 0) View.GONE else View.INVISIBLE
    }

    // Width in dp, e.g. 1080px at density 3 is 360dp and so is not narrow.
    val screenWidthDp =
        context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density
    // Margins are written only on screens narrower than 360dp; otherwise the existing layout
    // params are left untouched.
    if (screenWidthDp < 360) {
        (findViewById<ImageView>(R.id.image_view_translate)?.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).roundToInt()
            leftMargin = margin
            rightMargin = margin
        }
    }
}

/**
 * Sets the headline and, when the parent is a LinearLayout, keeps its first child visible and
 * shows the other children only for translated news.
 */
fun TextView.setHeadline(news: News) {
    text = news.getStringExtra("headline") ?: ""
    val isAITranslated = news.getBooleanExtra("is_ai_translated", false)
    (parent as? LinearLayout)?.children?.forEachIndexed { i, child ->
        child.visibility = when {
            i == 0 -> View.VISIBLE
            else -> if (isAITranslated) View.VISIBLE else View.GONE
        }
    }
}
