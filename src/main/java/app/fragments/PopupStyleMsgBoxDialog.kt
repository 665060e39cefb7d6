/*
 * Shows a two-button message box built from a PopupStyleMsgBoxData. newInstance stores the data,
 * onCreateView fills in the title and message and wires both buttons, and each button runs its
 * optional action before closing the dialog. The data is held in a plain field rather than in
 * arguments or saved state.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.binding.PopupTwoButtonMessageBoxBinding
import com.valletro.dzh.R

class PopupStyleMsgBoxDialog: DialogFragment() {

    /**
     * The getter force-unwraps the field, so reading binding before onCreateView assigns it
     * throws.
     */
    private var binding: PopupTwoButtonMessageBoxBinding? = null
        get() = field!!

    /**
     * Stays null until setData runs, so an instance created without newInstance has no data.
     */
    private var data: PopupStyleMsgBoxData? = null

    companion object {

        @JvmStatic
        fun newInstance(data: PopupStyleMsgBoxData): DialogFragment {
            val frg = PopupStyleMsgBoxDialog()
            frg.setData(data)

            return frg
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PopupTwoButtonMessageBoxBinding.inflate(inflater, container, false)
        val data  = this.data
        // With no data set (the system recreated the dialog; its actions can't be saved), it is dismissed.
        data?.let {
            // A null title hides the title view instead of showing empty text.
            if (it.title != null) {
                binding!!.titleText.text = it.title
            } else {
                binding!!.titleText.visibility = View.GONE
            }
            binding!!.messageText.text = it.msg
            binding!!.confirmButton.setOnClickListener(::onPosButtonClick)
            binding!!.cancelButton.setOnClickListener(::onNegButtonClick)
        } ?: dismiss()
        return binding!!.root
    }

    /**
     * Both buttons run the caller's action first, then dismiss().
     */
    private fun onPosButtonClick(view: View) {
        // data is non-null here because onCreateView sets the click listeners only when it finds
        // data.
        data!!.posBtnAction?.invoke(view)
        dismiss()
    }
    private fun onNegButtonClick(view: View) {
        data!!.negBtnAction?.invoke(view)
        dismiss()
    }

    fun setData(data: PopupStyleMsgBoxData) {
        this.data = data
    }

    override fun getTheme(): Int = R.style.AddPortfolioDialog
}
