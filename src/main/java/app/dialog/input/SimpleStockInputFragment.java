/*
 * A keypad dialog that collects a numeric code one digit at a time and echoes it into a text view,
 * closing on the search key or a tap on the search area. createView inflates the layout and caches
 * both text views, initViews empties the code, and bindListeners routes every key to onClick.
 * onClick appends, trims or clears the string and re-renders it through showInputCode.
 */
package app.dialog.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;

import app.fragments.BaseRequestFragment;

public class SimpleStockInputFragment extends BaseRequestFragment implements View.OnClickListener
{
    /**
     * Both views are looked up in createView, so they stay null until that has run.
     */
    private TextView    inputTextView, inputDescView;

    /**
     * inputCode starts empty in initViews. inputDesc is shown in the description view by
     * bindListeners and is not assigned anywhere in this class.
     */
    private String      inputCode, inputDesc;

    /**
     * Redraws the whole code on every change, so the view always matches inputCode exactly.
     */
    private void showInputCode()
    {
        inputTextView.setText(inputCode);
    }

    @Override
    protected Request createRequest(int modeFlags)
    {
        // This dialog sends no network request, so it returns no Request for any mode.
        return null;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_simple_stock_input, container, false);

        inputTextView = (TextView) rootView.findViewById(R.id.text_view_input);
        inputDescView = (TextView) rootView.findViewById(R.id.text_view_input_desp);
        
        return rootView;
    }

    @Override
    protected void initViews(View rootView)
    {
        // Resetting here means each new view starts with an empty code, whatever was typed before.
        inputCode = "";
    }

    @Override
    protected void bindListeners(View rootView)
    {
        rootView.findViewById(R.id.layout_stock_search).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_0).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_1).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_2).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_3).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_4).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_5).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_6).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_7).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_8).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_9).setOnClickListener(this);
        rootView.findViewById(R.id.button_search).setOnClickListener(this);
        rootView.findViewById(R.id.button_delete).setOnClickListener(this);

        // Runs after createView, so inputDescView already exists when its text is set.
        inputDescView.setText(inputDesc);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.DialogTheme);
    }

    @Override
    public void onClick(View v)
    {
        // Each digit key appends exactly one character. The code has no length limit here, so it
        // grows with every press.
        switch (v.getId())
        {
            case R.id.layout_stock_search:
                dismiss();
                break;
            case R.id.button_code_0:
                inputCode += "0";
                showInputCode();
                break;
            case R.id.button_code_1:
                inputCode += "1";
                showInputCode();
                break;
            case R.id.button_code_2:
                inputCode += "2";
                showInputCode();
                break;
            case R.id.button_code_3:
                inputCode += "3";
                showInputCode();
                break;
            case R.id.button_code_4:
                inputCode += "4";
                showInputCode();
                break;
            case R.id.button_code_5:
                inputCode += "5";
                showInputCode();
                break;
            case R.id.button_code_6:
                inputCode += "6";
                showInputCode();
                break;
            case R.id.button_code_7:
                inputCode += "7";
                showInputCode();
                break;
            case R.id.button_code_8:
                inputCode += "8";
                showInputCode();
                break;
            case R.id.button_code_9:
                inputCode += "9";
                showInputCode();
                break;
            case R.id.button_delete:
                // Deleting from an empty code would make substring throw on a negative end index,
                // so that case is skipped. For example, "123" becomes "12".
                if (!inputCode.isEmpty())
                {
                    inputCode = inputCode.substring(0, inputCode.length() - 1);
                    showInputCode();
                    break;
                }
                else
                {
                    // is empty no need to clear
                    break;
                }
            case R.id.button_search:
                // The typed code is cleared from the view and the dialog closes. No value is
                // passed back to any caller from here.
                inputTextView.setText("");
                dismiss();
                break;
        }
    }
}
