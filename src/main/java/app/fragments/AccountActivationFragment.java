/*
 * Shows an email form that, on confirm, sends MainActivity a request with main flag 140 carrying
 * the language, the entered email, and the user id and password taken from the fragment's
 * arguments. The reply reaches onResponse2, which on status 0, 3 or 4 swaps the form for a
 * success, system-error or send-error message. Cancel and exit both leave through MainActivity's
 * back-key handling.
 */
package app.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.common.RequestHandler;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

public class AccountActivationFragment extends BaseDataFragment implements View.OnClickListener, RequestHandler {

    /**
     * Read from the "message" argument and used as the email box's starting text.
     */
    private String message;
    private String userId;
    private String password;
    private Setting setting;

    private View emailLayout;
    private View messageLayout;

    private EditText emailEdit;
    private Button cancelButton;
    private Button confirmButton;
    private Button exitButton;

    private TextView messageText;

    @Override
    protected Request createRequest(int index) {
        // Ignores index and reads the email box and stored credentials each time it runs, so the
        // request holds whatever is typed at that moment.
        Request request = new Request();
        request.setAction("AccountActivationFragment");
        request.addMainFlags(140);
        request.putExtra("language", setting.getIntExtra("language", 2));
        request.putExtra("email", emailEdit.getText().toString());
        request.putExtra("user_id", userId);
        request.putExtra("password", password);

        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_activation, container, false);
        // With a click listener the root view takes taps itself; its id falls into onClick's
        // default branch and nothing happens.
        view.setOnClickListener(this);
        emailLayout = view.findViewById(R.id.layout_email);
        messageLayout = view.findViewById(R.id.layout_message);
        emailEdit = (EditText) view.findViewById(R.id.edit_text_email);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        confirmButton = (Button) view.findViewById(R.id.button_confirm);
        exitButton = (Button) view.findViewById(R.id.button_exit);
        messageText = (TextView) view.findViewById(R.id.text_view_message);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        setting = activity.getSetting();

        Bundle data = getArguments();
        // Without arguments, message, userId and password stay null.
        if (data != null) {
            message = data.getString("message");
            userId = data.getString("name");
            password = data.getString("password");
            AppUtils.logMessage("AccountActivationFragment", message);
            AppUtils.logMessage("AccountActivationFragment", userId);
        }
    }

    @Override
    protected void onBindViews(View view) {
        emailEdit.setText(message);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        switch (view.getId()) {
        case R.id.button_cancel:
        case R.id.button_exit:
            // Both buttons hand a back key press, with no KeyEvent, to MainActivity.onKeyDown,
            // which decides how to leave.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);

            break;
        case R.id.button_confirm:
            // Passing this fragment as the handler is how the reply gets back to onResponse2.
            activity.sendRequest(getDefaultRequest(), this);

            break;
        default:
            break;
        }
    }

    @Override
    public void onResponse2(Response response) {
        // A missing status or one other than 0, 3 or 4 leaves the email form on screen.
        int status = response.getIntExtra("status", 5);
        if (status != 0 && status != 3 && status != 4) {
            return;
        }

        // Any of the three accepted statuses swaps the form for the message area; the checks below
        // only choose the text, e.g. status 3 shows the system-error message and 0 the success
        // one.
        emailLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);

        if (response.getIntExtra("status", 5) == 4) {
            messageText.setText(R.string.account_activation_message_send_error);
            return;
        }
        if (response.getIntExtra("status", 5) == 3) {
            messageText.setText(R.string.account_activation_message_system_error);
            return;
        }
        messageText.setText(R.string.account_activation_message_success);
    }

}
