/*
 * Shows a custom-themed dialog with up to five parameter rows for a stock chart and reads the
 * edited values back. One caller-supplied click listener receives the cancel, ok and reset buttons
 * and all five value fields, so the caller tells them apart by view id. setTitleAndParams decides
 * which rows are visible and how many values getParams returns. setPresetParams and
 * setDefaultParams only overwrite the texts with values from ChartUrlBuilder and change neither.
 */
package app.dialog.input;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valletro.dzh.R;

import app.theme.ChartUrlBuilder;

/**
 * Dialog for entering up to five stock chart parameters.
 */

public class StockParamInputDialog extends Dialog {
    
    /** params */
    private String[] mParams;
    
    /** param count */
    private int mNumParams = 0;
    

    /**
     * The content view is set here, so the findViewById calls in this constructor and in every
     * method find the dialog's own views.
     */
    public StockParamInputDialog(Context context, View.OnClickListener listener){
        super(context, R.style.Theme_CustomDialog);
        setContentView(R.layout.dialog_stock_para_input);
        
        // add OnClickListener
        findViewById(R.id.button_param_cancel).setOnClickListener(listener);
        findViewById(R.id.button_param_ok).setOnClickListener(listener);
        findViewById(R.id.button_param_reset).setOnClickListener(listener);
        findViewById(R.id.text_view_param1).setOnClickListener(listener);
        findViewById(R.id.text_view_param2).setOnClickListener(listener);
        findViewById(R.id.text_view_param3).setOnClickListener(listener);
        findViewById(R.id.text_view_param4).setOnClickListener(listener);
        findViewById(R.id.text_view_param5).setOnClickListener(listener);
    }
    
    /**
     * Show params
     * @param params params
     */
    private void showParams(String[] params) {
        // Writes as many of the first five entries as exist; extra entries are ignored, and rows
        // without an entry keep their old text.
        if (params.length >= 1) ((TextView) findViewById(R.id.text_view_param1)).setText(params[0]);
        if (params.length >= 2) ((TextView) findViewById(R.id.text_view_param2)).setText(params[1]);
        if (params.length >= 3) ((TextView) findViewById(R.id.text_view_param3)).setText(params[2]);
        if (params.length >= 4) ((TextView) findViewById(R.id.text_view_param4)).setText(params[3]);
        if (params.length >= 5) ((TextView) findViewById(R.id.text_view_param5)).setText(params[4]);
    }
    
    /**
     * Get params
     * @return params
     */
    public String[] getParams() {
        // The length follows the count from the last setTitleAndParams call, or 0 before any call.
        // With more than five params, the entries past index 4 stay null.
        String[] params = new String[mNumParams]; 
        
        if (mNumParams >= 1) params[0] = ((TextView) findViewById(R.id.text_view_param1)).getText().toString();
        if (mNumParams >= 2) params[1] = ((TextView) findViewById(R.id.text_view_param2)).getText().toString();
        if (mNumParams >= 3) params[2] = ((TextView) findViewById(R.id.text_view_param3)).getText().toString();
        if (mNumParams >= 4) params[3] = ((TextView) findViewById(R.id.text_view_param4)).getText().toString();
        if (mNumParams >= 5) params[4] = ((TextView) findViewById(R.id.text_view_param5)).getText().toString();
        
        return params;
    }
    
    /**
     * Sets the title and params
     * @param title title
     * @param params params
     */
    public void setTitleAndParams(String title, String[] params) {
        //title
        ((TextView) findViewById(R.id.text_view_title)).setText(title);
        
        //param
        findViewById(R.id.linear_layout_param1).setVisibility(View.GONE);
        findViewById(R.id.linear_layout_param2).setVisibility(View.GONE);
        findViewById(R.id.linear_layout_param3).setVisibility(View.GONE);
        findViewById(R.id.linear_layout_param4).setVisibility(View.GONE);
        findViewById(R.id.linear_layout_param5).setVisibility(View.GONE);
        
        mParams = new String[params.length];
        mNumParams = params.length;
        // mParams ends up referring to the caller's array itself, not to the array allocated
        // above.
        mParams = params;
        
        // Every row was hidden just above, so only the first params.length rows, at most five, end
        // up visible. For example, a call with 4 params followed by one with 2 leaves only rows 1
        // and 2 shown.
        if (params.length >= 1) {
            findViewById(R.id.linear_layout_param1).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_view_param1)).setText(mParams[0]);
        }
        
        if (params.length >= 2) {
            findViewById(R.id.linear_layout_param2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_view_param2)).setText(mParams[1]);
        }
        
        if (params.length >= 3) {
            findViewById(R.id.linear_layout_param3).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_view_param3)).setText(mParams[2]);
        }
        
        if (params.length >= 4) {
            findViewById(R.id.linear_layout_param4).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_view_param4)).setText(mParams[3]);
        }
        
        if (params.length >= 5) {
            findViewById(R.id.linear_layout_param5).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_view_param5)).setText(mParams[4]);
        }
    }
    
    /**
     * Show preset params
     * @param type type
     */
    public void setPresetParams(int type) {
        String[] params = ChartUrlBuilder.getPresetParams(type);
        
        // Only the texts change; visibility and the count used by getParams stay as
        // setTitleAndParams left them, so a hidden row can receive text yet stay hidden.
        showParams(params);
    }
    
    /**
     * Show default params
     * @param type type
     */
    public void setDefaultParams(int type) {
        String[] params = ChartUrlBuilder.getDefaultParams(type);
        
        showParams(params);
    }
}
