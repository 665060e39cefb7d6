/*
 * Holds the title, message and optional button actions that PopupStyleMsgBoxDialog shows.
 */
package app.fragments

import android.view.View

data class PopupStyleMsgBoxData(val title: String?, val msg: String,
                          val posBtnAction: ((view: View) -> Unit)?,
                          val negBtnAction: ((view: View) -> Unit)?
)
