/*
 * Shows an account-activation form prefilled with an email from the fragment arguments, sends an
 * activation request through MainActivity when confirm is tapped, and replaces the form with a
 * status message when the reply arrives. onPreCreateView reads the Setting and the arguments,
 * onFindView binds the views, and onSetView fills the email field and wires the buttons.
 * onCreateRequest builds the request from the email as currently typed plus the stored name and
 * password, and onResponse chooses the message from the returned status. Cancel and exit both act
 * like a back key press.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.model.Setting;

public class AccountActivationFragment extends BaseFragment implements View.OnClickListener, OnResponseListener {

    public static final String TAG = "AccountActivationFragment";

    private EditText mEditTextEmail;
    private Button mButtonCancel;
    private Button mButtonConfirm;
    private Button mButtonExit;
    private TextView mTextView;
    private View mLayoutEmail;
    private View mLayoutMessage;

    /**
     * Filled from the arguments in onPreCreateView; each stays null when no arguments were passed.
     * mEmail only prefills the field, and the request reads the field's text instead.
     */
    private String mEmail;
    private String mPassword;
    private String mName;

    private Setting mSetting;

    public AccountActivationFragment() {
        super();
    }

    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
        super.onPreCreateView(savedInstanceState);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        mSetting = activity.getSetting();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The value stored under "message" is the one shown in the email field.
            mEmail = arguments.getString("message");
            mName = arguments.getString("name");
            mPassword = arguments.getString("password");
            Util.e(TAG, mEmail);
            Util.e(TAG, mName);
        }
    }

    @Override
    protected Request onCreateRequest(int jobId) {
        Request request = new Request();
        request.setAction(TAG);

        request.setRequestId(140);

        // Language falls back to 2 when the setting holds none; the email is whatever the field
        // contains at confirm time, not the original argument.
        request.putExtra("language", mSetting.getIntExtra("language", 2));
        request.putExtra("email", mEditTextEmail.getText().toString());
        // The server's user_id field is filled from the "name" argument.
        request.putExtra("user_id", mName);
        request.putExtra("password", mPassword);

        return request;
    }

    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_activation, container, false);
        // Root-view clicks also reach onClick, which ignores any id other than the three buttons.
        view.setOnClickListener(this);

        mLayoutEmail = view.findViewById(R.id.layout_email);
        mLayoutMessage = view.findViewById(R.id.layout_message);

        mEditTextEmail = (EditText) view.findViewById(R.id.edit_text_email);

        mButtonCancel = (Button) view.findViewById(R.id.button_cancel);
        mButtonConfirm = (Button) view.findViewById(R.id.button_confirm);
        mButtonExit = (Button) view.findViewById(R.id.button_exit);

        mTextView = (TextView) view.findViewById(R.id.text_view_message);
        return view;
    }

    @Override
    protected void onInitView(View view) {}

    @Override
    protected void onSetView(View view) {
        // A null mEmail leaves the field empty, because TextView treats null text as empty.
        mEditTextEmail.setText(mEmail);

        mButtonCancel.setOnClickListener(this);
        mButtonConfirm.setOnClickListener(this);
        mButtonExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        switch (v.getId()) {
        case R.id.button_cancel:
        case R.id.button_exit:
            // A null KeyEvent is passed, so MainActivity.onKeyDown must not read the event.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            break;
        case R.id.button_confirm:
            // The reply comes back to this fragment's onResponse because it passes itself as the
            // listener.
            Request request = obtainRequest();
            activity.execute(request, this);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResponse(Response response) {
        // Only on status 0, 3 or 4 is the email form hidden and the message panel shown. Any other
        // status leaves the form in place.
        int status = response.getIntExtra("status", 5);
        if (status == 0 || status == 3 || status == 4) {
            mLayoutEmail.setVisibility(View.GONE);
            mLayoutMessage.setVisibility(View.VISIBLE);

            // Status 0 is the only success case; for example, status 4 shows the send-error text
            // and status 3 the system-error text.
            if (status == 4) {
                mTextView.setText(R.string.account_activation_message_send_error);
            } else if (status == 3) {
                mTextView.setText(R.string.account_activation_message_system_error);
            } else {
                mTextView.setText(R.string.account_activation_message_success);
            }
        }
    }

}
