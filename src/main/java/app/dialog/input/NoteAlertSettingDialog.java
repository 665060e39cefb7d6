/*
 * Edits a reminder for a news article: a date and time shown as text, and an on/off toggle kept in
 * the toggle's selected state. setAlert fills both from the article. Opening a date picker is left
 * to the listener, and setDate writes a chosen date back into the view. Confirm sends the shown
 * text, the chosen Date and the toggle state to the listener, then dismisses.
 */
package app.dialog.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;

import app.bubble.NewsArticle;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.fragments.BaseRequestFragment;

public class NoteAlertSettingDialog extends BaseRequestFragment implements View.OnClickListener {

    private Setting setting;
    private NewsArticle alert;
    /**
     * Null until setDate runs. On confirm it is filled from the shown text only when the toggle is
     * on.
     */
    private Date selectedDate;
    private RelativeLayout datePickerContainer;
    private ToggleButton alertToggle;
    private TextView confirmView;
    private TextView cancelView;
    private TextView dateTimeView;
    private AlertSettingListener listener;

    private boolean isFutureDate() {
        // Uses the same "yyyy/MM/dd HH:mm" pattern as the text written by updateUi and setDate.
        // Text that fails to parse, or a time equal to now, gives false.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        try {
            Date inputDate = dateFormat.parse(dateTimeView.getText().toString());
            Date nowDate = new Date();
            return nowDate.before(inputDate);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Nothing is shown until alert is set. It supplies both the shown date and the initial
     * toggle state.
     */
    private void updateUi() {
        if (isAdded() && alert != null) {
            // Defaults to thirty minutes from now when no date is set
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, 30);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String date = sdf.format(alert.getPublishDate() == null ? c.getTime() : alert.getPublishDate());
            dateTimeView.setText(date);
            // The toggle's selected state starts from the article's read flag.
            alertToggle.setSelected(alert.isRead());
        }
    }

    @Override
    protected Request createRequest(int code) {
        Request r = new Request();
        r.setAction("NoteAlertSettingDialog");
        return null;
    }

    @Override
    protected View createView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        setting = PreferenceStore.getSetting(getActivity());
        View view = layoutinflater.inflate(R.layout.dialog_note_alert_setting, viewgroup, false);
        cancelView = view.findViewById(R.id.text_view_cancel);
        confirmView = view.findViewById(R.id.text_view_confirm);
        dateTimeView = view.findViewById(R.id.text_view_alert_date_time);
        alertToggle = view.findViewById(R.id.toggle_button_switch_on_off_alert);
        datePickerContainer = view.findViewById(R.id.layout_date_picker_container);
        return view;
    }

    @Override
    protected void initViews(View view) {
        updateUi();
    }

    @Override
    protected void bindListeners(View view) {
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        alertToggle.setOnClickListener(this);
        datePickerContainer.setOnClickListener(this);
    }

    public void setListener(AlertSettingListener listener) {
        this.listener = listener;
    }

    public void setAlert(NewsArticle alert) {
        this.alert = alert;
        updateUi();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(2, R.style.DialogTheme);
    }

    /**
     * Needs the views to exist, since it writes straight into dateTimeView.
     */
    public void setDate(Date date) {
        selectedDate = date;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        dateTimeView.setText(sdf.format(date.getTime()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_confirm:
                // If the toggle is on and no date was picked, the shown text is parsed so the
                // listener still gets a Date. If parsing fails, null is passed.
                if (alertToggle.isSelected() && selectedDate == null) {
                    try {
                        selectedDate = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(dateTimeView.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The listener must be set. It receives null for the Date when the alert is off
                // and no date was picked.
                listener.onConfirm(dateTimeView.getText().toString(), selectedDate, alertToggle.isSelected());
                dismiss();
                break;
            case R.id.text_view_cancel:
                dismiss();
                break;
            case R.id.toggle_button_switch_on_off_alert:
                // The alert can only be switched on for a date in the future
                alertToggle.setSelected(!alertToggle.isSelected() && isFutureDate());
                break;
            case R.id.layout_date_picker_container:
                listener.onDatePickerClick();
                break;
        }
    }

    public interface AlertSettingListener {
        void onDatePickerClick();

        void onConfirm(String alertDate, Date alertDateTime, boolean isAlertOn);
    }

}
