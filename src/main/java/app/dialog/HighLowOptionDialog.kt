/*
 * Shows a chooser for a high-or-low type and one of six periods, stored in
 * WatchlistPrefs.highLowType as one combined string such as "ALL3MHIGH". A selection is marked by
 * disabling a view: the chosen high/low view and the chosen period view are disabled and their
 * siblings enabled. bindListeners attaches the click handlers first and then replays the saved
 * string through performClick, so the same handlers restore the state. Confirm builds the string
 * from pos and the high view's enabled flag, saves it, runs the optional callback and dismisses.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.fragments.BaseRequestFragment
import com.valletro.android.dm.model.Request
import com.valletro.dzh.R
import com.valletro.mwinner.util.WatchlistPrefs

class HighLowOptionDialog : BaseRequestFragment() {

    /**
     * Returns null, so this dialog builds no request of its own.
     */
    override fun createRequest(flag: Int): Request? {
        return null
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_high_low_option, container, false)
    }

    /**
     * These are lateinit, so reading any of them before initViews has assigned it throws.
     */
    private lateinit var tvHigh: View
    private lateinit var tvLow: View
    private lateinit var tv1Month: View
    private lateinit var tv3Month: View
    private lateinit var tv6Month: View
    private lateinit var tv1Year: View
    private lateinit var tv3Year: View
    private lateinit var tvRecord: View
    private lateinit var vConfirm: View

    private lateinit var setting: WatchlistPrefs

    /**
     * Holds one of the POS_* constants. It starts at 0 (POS_1MONTH), so if no period is restored
     * or clicked, confirming saves a one-month value.
     */
    private var pos = 0

    override fun initViews(root: View) {
        tvHigh = root.findViewById(R.id.text_view_high)
        tvLow = root.findViewById(R.id.text_view_low)
        tv1Month = root.findViewById(R.id.text_view_1month)
        tv3Month = root.findViewById(R.id.text_view_3month)
        tv6Month = root.findViewById(R.id.text_view_6month)
        tv1Year = root.findViewById(R.id.text_view_1year)
        tv3Year = root.findViewById(R.id.text_view_3year)
        tvRecord = root.findViewById(R.id.text_view_historical)
        vConfirm = root.findViewById(R.id.text_view_confirm)

        setting = WatchlistPrefs(requireActivity())
    }

    override fun bindListeners(view: View) {
        view.setOnClickListener { onDismissClick(it) }
        tvHigh.setOnClickListener { onHighClick(it) }
        tvLow.setOnClickListener { onLowClick(it) }
        tv1Month.setOnClickListener { on1MonthClick(it) }
        tv3Month.setOnClickListener { on3MonthClick(it) }
        tv6Month.setOnClickListener { on6MonthClick(it) }
        tv1Year.setOnClickListener { on1YearClick(it) }
        tv3Year.setOnClickListener { on3YearClick(it) }
        tvRecord.setOnClickListener { onRecordClick(it) }
        vConfirm.setOnClickListener { onConfirmClick(it) }

        // Restore the saved high/low type and period selection
        val savedType = setting.highLowType
        // For example, "ALL3MLOW" clicks the low view. If neither word is present, both views stay
        // enabled and confirm treats the choice as low.
        when {
		savedType.contains("LOW") -> tvLow.performClick()
		savedType.contains("HIGH") -> tvHigh.performClick()
		}

		// Stripping the fixed words leaves only the period, e.g. "ALLHISTHIGH" becomes "HIST". Any
		// other leftover clicks nothing and leaves pos unchanged.
		val period = savedType.replace("ALL", "").replace("HIGH", "").replace("LOW", "")
		when (period) {
		"1M" -> tv1Month.performClick()
		"3M" -> tv3Month.performClick()
		"6M" -> tv6Month.performClick()
		"1Y" -> tv1Year.performClick()
		"3Y" -> tv3Year.performClick()
		"HIST" -> tvRecord.performClick()
		}
    }

    /**
     * A tap on the root view closes the dialog without saving.
     */
    private fun onDismissClick(ignored: View) {
        dismiss()
    }

    private fun onHighClick(highView: View) {
        tvHigh.isEnabled = false
        tvLow.isEnabled = true
    }

    private fun onLowClick(lowView: View) {
        tvHigh.isEnabled = true
        tvLow.isEnabled = false
    }

    private fun on1MonthClick(oneMonthView: View) {
        pos = POS_1MONTH
        updateSelection(oneMonthView)
    }

    private fun on3MonthClick(threeMonthView: View) {
        pos = POS_3MONTH
        updateSelection(threeMonthView)
    }

    private fun on6MonthClick(sixMonthView: View) {
        pos = POS_6MONTH
        updateSelection(sixMonthView)
    }

    private fun on1YearClick(oneYearView: View) {
        pos = POS_1YEAR
        updateSelection(oneYearView)
    }

    private fun on3YearClick(threeYearView: View) {
        pos = POS_3YEAR
        updateSelection(threeYearView)
    }

    private fun onRecordClick(recordView: View) {
        pos = POS_RECORD
        updateSelection(recordView)
    }

    /**
     * Optional callback run after a confirmed choice is saved. It stays null until
     * setOnItemSelectedListener is called.
     */
    private var onItemSelected: (() -> Unit)? = null

    fun setOnItemSelectedListener(onItemSelected: () -> Unit) {
        this.onItemSelected = onItemSelected
    }

    private fun onConfirmClick(confirmView: View) {
        // A disabled "high" view means "high" is the selected option
        val isEnabled = tvHigh.isEnabled
        // Example: pos 3 with the high view disabled gives "ALL1YHIGH", and with it enabled gives
        // "ALL1YLOW". The handlers only ever assign the six constants.
        val position = when (pos) {
            POS_1MONTH -> {
                if (!isEnabled) {
                    "ALL1MHIGH"
                } else {
                    "ALL1MLOW"
                }
            }

            POS_3MONTH -> {
                if (!isEnabled) {
                    "ALL3MHIGH"
                } else {
                    "ALL3MLOW"
                }
            }

            POS_6MONTH -> {
                if (!isEnabled) {
                    "ALL6MHIGH"
                } else {
                    "ALL6MLOW"
                }
            }

            POS_1YEAR -> {
                if (!isEnabled) {
                    "ALL1YHIGH"
                } else {
                    "ALL1YLOW"
                }
            }

            POS_3YEAR -> {
                if (!isEnabled) {
                    "ALL3YHIGH"
                } else {
                    "ALL3YLOW"
                }
            }

            POS_RECORD -> {
                if (!isEnabled) {
                    "ALLHISTHIGH"
                } else {
                    "ALLHISTLOW"
                }
            }

            else -> {
                throw IllegalArgumentException("Unknown pos: $pos")
            }
        }

        // The new value is written before the callback runs and before the dialog closes.
        setting.highLowType = position
        onItemSelected?.invoke()
        dismiss()
    }

    /**
     * Disables only the tapped period view and re-enables the other five. For example, passing
     * tv6Month leaves every period enabled except six months.
     */
    private fun updateSelection(view: View) {
        tv1Month.isEnabled = view != tv1Month
        tv3Month.isEnabled = view != tv3Month
        tv6Month.isEnabled = view != tv6Month
        tv1Year.isEnabled = view != tv1Year
        tv3Year.isEnabled = view != tv3Year
        tvRecord.isEnabled = view != tvRecord
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the frameless style with DialogTheme when the fragment is created.
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme)
    }

    companion object {
        /**
         * These values are only compared in onConfirmClick, so they just need to be distinct. 0
         * also serves as the starting value of pos.
         */
        private const val POS_1MONTH = 0

        private const val POS_3MONTH = 1

        private const val POS_6MONTH = 2

        private const val POS_1YEAR = 3

        private const val POS_3YEAR = 4

        private const val POS_RECORD = 5
    }
}
