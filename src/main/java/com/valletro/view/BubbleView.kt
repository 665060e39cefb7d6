/*
 * Draws a text bubble whose font size, inner height, padding, text colour and background depend on
 * the message length, a numeric level and a theme. Level and index come from XML attributes,
 * default to 0, and stay publicly writable. setMessage is the entry point: it sets the text, sizes
 * it, applies the theme's colour and background, then sizes the inner container and attaches it
 * with the text view. The inner views are built in the constructor but do not become children of
 * this view until setMessage has run once. Any level outside 1 to 3 leaves the colours, background
 * and container size untouched.
 */
package com.valletro.view

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import bubble.BubbleColorRes
import bubble.BubbleDrawableRes
import bubble.BubbleStyleable

class BubbleView : RelativeLayout {
    /**
     * Wraps textView and carries the themed background. updateLayout gives it a height for each
     * level.
     */
    private var container: RelativeLayout
    private var textView: TextView

    /**
     * Index used to define the background
     */
    var index: Int

    /**
     * Level used to define the text size, height and colors
     */
    var level: Int

    /**
     * This is the only constructor, so the view can be inflated from XML but not built from a
     * context alone. context is dereferenced only when attrs is non-null.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        var typedArray: TypedArray?
        index = 0
        level = 0
        if (attrs != null) {
            typedArray =
                context!!.obtainStyledAttributes(attrs, BubbleStyleable.BubbleView)
            index = typedArray.getInteger(BubbleStyleable.BubbleView_index, 0)
            level = typedArray.getInteger(BubbleStyleable.BubbleView_level, 0)
            typedArray.recycle()
        }

        gravity = Gravity.CENTER_HORIZONTAL
        // These paddings are raw pixels, unlike the dp-converted values used elsewhere in this
        // view.
        setPadding(5, 0, 5, 0)

        // create inner views
        container = RelativeLayout(context)
        container.gravity = Gravity.CENTER
        textView = TextView(context)
        textView.setTypeface(null, Typeface.BOLD)
    }

    /**
     * Converts with the system display metrics rather than with this view's own resources.
     */
    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp,
            Resources.getSystem().displayMetrics
        )
    }

    /**
     * Both padding choices treat four characters or fewer as short. For example, "Hi" at level 2
     * gets 12 dp and 15 dp side padding in a 75 dp tall container, while a ten-character message
     * at level 1 gets 7 dp and 10 dp in an 83 dp container. Any other level keeps the text view's
     * previous padding and the container's previous layout params.
     */
    private fun updateLayout(length: Int, level: Int) {
        var paddingStart = dpToPx(7f).toInt()
        var paddingEnd = dpToPx(10f).toInt()
        if (length < 5) {
            paddingStart = dpToPx(12f).toInt()
            paddingEnd = dpToPx(15f).toInt()
        }
        when (level) {
            1 -> {
                textView.setPadding(paddingStart, 0, paddingEnd, 0)
                container.layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dpToPx(83f).toInt()
                )
            }

            2 -> {
                textView.setPadding(paddingStart, 0, paddingEnd, 0)
                container.layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dpToPx(75f).toInt()
                )
            }

            3 -> {
                textView.setPadding(paddingStart, 0, paddingEnd, 0)
                container.layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dpToPx(65f).toInt()
                )
            }
        }
        // Removing and re-adding the views on every call keeps exactly one container holding
        // exactly one text view, however often setMessage runs.
        removeAllViews()
        addView(container)
        container.removeAllViews()
        container.addView(textView)
    }

    /**
     * Starts from 18 and adjusts by level. Level 1 gives 20 for four characters or fewer, level 2
     * gives 16 above four, and level 3 gives 14 above four and 16 otherwise. Any other level gives
     * 20. Sizes are in dp, so they do not follow the user's font-scale setting.
     */
    private fun updateTextSize(length: Int, level: Int) {
        var sizeText = 18f
        when (level) {
            1 -> if (length <= 4) {
                sizeText = 20f
            }

            2 -> if (length > 4) {
                sizeText = 16f
            }

            3 -> if (length > 4) {
                sizeText = 14f
            } else {
                sizeText = 16f
            }

            else -> sizeText = 20f
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeText)
    }

    private fun setTextColor(@ColorRes color: Int) {
        textView.setTextColor(resources.getColor(color))
    }

    /**
     * Method to set Messages.
     *
     * @param message Messages
     */
    fun setMessage(message: String, theme: SpeechBubbleView.Theme) {
        // Size and colour are applied to the text view before updateLayout attaches it, so the
        // first call shows the finished styling at once.
        textView.text = message
        updateTextSize(message.length, level)
        setTheme(theme)
        updateLayout(message.length, level)
    }

    /**
     * Indices 0, 1, 5 and 8 pick the theme's first drawable, and 2, 3, 4, 6 and 7 pick the second.
     * Any other index leaves the container's background as it was. The background is set on the
     * inner container, not on this view.
     */
    fun setBackground(theme: SpeechBubbleView.Theme) {
        when (theme) {
            SpeechBubbleView.Theme.MALE -> when (index) {
                0, 1, 5, 8 -> container.setBackgroundResource(
                    BubbleDrawableRes.maleGroup1
                )

                2, 3, 4, 6, 7 -> container.setBackgroundResource(
                    BubbleDrawableRes.maleGroup2
                )
            }

            SpeechBubbleView.Theme.FEMALE -> when (index) {
                0, 1, 5, 8 -> container.setBackgroundResource(
                    BubbleDrawableRes.femaleGroup1
                )

                2, 3, 4, 6, 7 -> container.setBackgroundResource(
                    BubbleDrawableRes.femaleGroup2
                )
            }

            SpeechBubbleView.Theme.CLASSIC -> when (index) {
                0, 1, 5, 8 -> container.setBackgroundResource(
                    BubbleDrawableRes.classicGroup1
                )

                2, 3, 4, 6, 7 -> container.setBackgroundResource(
                    BubbleDrawableRes.classicGroup2
                )
            }

            SpeechBubbleView.Theme.DARK -> when (index) {
                0, 1, 5, 8 -> container.setBackgroundResource(
                    BubbleDrawableRes.darkGroup1
                )

                2, 3, 4, 6, 7 -> container.setBackgroundResource(
                    BubbleDrawableRes.darkGroup2
                )
            }
        }
    }

    /**
     * Each branch sets a text colour specific to the level and theme, then the background. A level
     * outside 1 to 3 changes neither.
     */
    fun setTheme(theme: SpeechBubbleView.Theme) {
        when (level) {
            1 -> when (theme) {
                SpeechBubbleView.Theme.MALE -> {
                    setTextColor(BubbleColorRes.level1Male)
                    setBackground(theme)
                }

                SpeechBubbleView.Theme.FEMALE -> {
                    setTextColor(BubbleColorRes.level1Female)
                    setBackground(theme)
                }

                SpeechBubbleView.Theme.DARK -> {
                    setTextColor(BubbleColorRes.level1Dark)
                    setBackground(theme)
                }

                SpeechBubbleView.Theme.CLASSIC -> {
                    setTextColor(BubbleColorRes.level1Classic)
                    setBackground(theme)
                }
            }

            2 -> when (theme) {
                SpeechBubbleView.Theme.MALE -> {
                    setTextColor(BubbleColorRes.level2Male)
                    setBackground(theme)
                }

                SpeechBubbleView.Theme.FEMALE -> {
                    setTextColor(BubbleColorRes.level2Female)
                    setBackground(theme)
                }

                SpeechBubbleView.Theme.DARK -> {
                    setTextColor(BubbleColorRes.level2Dark)
                    setBackground(theme)
                }

                SpeechBubbleView.Theme.CLASSIC -> {
                    setTextColor(BubbleColorRes.level2Classic)
                    setBackground(theme)
                }
            }

            3 -> {
                // Level 3 applies the classic colour first as a default. Each theme branch then
                // sets its own colour, and the classic branch reapplies the same one.
                var textColor = BubbleColorRes.level3Classic
                setTextColor(textColor)
                when (theme) {
                    SpeechBubbleView.Theme.MALE -> {
                        textColor = BubbleColorRes.level3Male
                        setTextColor(textColor)
                        setBackground(theme)
                    }

                    SpeechBubbleView.Theme.FEMALE -> {
                        textColor = BubbleColorRes.level3Female
                        setTextColor(textColor)
                        setBackground(theme)
                    }

                    SpeechBubbleView.Theme.DARK -> {
                        textColor = BubbleColorRes.level3Dark
                        setTextColor(textColor)
                        setBackground(theme)
                    }

                    SpeechBubbleView.Theme.CLASSIC -> {
                        setTextColor(textColor)
                        setBackground(theme)
                    }
                }
            }
        }
    }
}
