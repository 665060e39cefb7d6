/*
 * Offers three ways to pick a stock inside one dialog: a numeric keypad, a list of recent searches
 * and a keyword search, each shown by the tab button and panel at the same index of mButtonsSearch
 * and mViewSearch. onStart selects the keypad tab and requests details for the stored search
 * history, while typing a keyword and pressing enter or search sends a keyword request. Both use
 * request id 108, and onResponse tells the replies apart by task id. Choosing a code, by the
 * keypad's search key or by a list item, calls OnEditListener, stores the code in the history and
 * dismisses. Keypad digits are mirrored into the caller's TextView, and onStop writes its earlier
 * text back unless a code was chosen.
 */
package com.valletro.mwinner.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.BaseActivity;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.StockSearchAdapter;
import com.valletro.mwinner.fragment.BaseDialogFragment;
import com.valletro.mwinner.model.Setting;

import java.util.Collection;
import java.util.List;

/**
 * Dialog for choosing a stock by code input, latest searches or code search.
 */
public class StockSearchDialog extends BaseDialogFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, View.OnTouchListener, OnResponseListener, AdapterView.OnItemClickListener {

    /**
     * Listener notified when a stock code has been chosen.
     */
    public interface OnEditListener {
        
        /**
         * On edit.
         *
         * @param keycode the chosen stock code
         * @return true, if successful
         */
        boolean onEdit(int keycode);
    }

    /** The Constant CODE_0. */
    protected static final int CODE_0 = 0;
    
    /** The Constant CODE_1. */
    protected static final int CODE_1 = 1;
    
    /** The Constant CODE_2. */
    protected static final int CODE_2 = 2;
    
    /** The Constant CODE_3. */
    protected static final int CODE_3 = 3;
    
    /** The Constant CODE_4. */
    protected static final int CODE_4 = 4;
    
    /** The Constant CODE_5. */
    protected static final int CODE_5 = 5;
    
    /** The Constant CODE_6. */
    protected static final int CODE_6 = 6;
    
    /** The Constant CODE_7. */
    protected static final int CODE_7 = 7;
    
    /** The Constant CODE_8. */
    protected static final int CODE_8 = 8;
    
    /** The Constant CODE_9. */
    protected static final int CODE_9 = 9;
    
    /** The Constant SEARCH. */
    protected static final int SEARCH = -2;
    
    /** The Constant DELETE. */
    protected static final int DELETE = -1;

    /** The Constant JOB_CODE_SEARCH. */
    private static final int JOB_CODE_SEARCH = 0;
    
    /** The Constant JOB_LATEST_SEARCH. */
    private static final int JOB_LATEST_SEARCH = 1;

    /** The Constant TOTAL_SEARCH_METHOD. */
    private static final int TOTAL_SEARCH_METHOD = 3;

    /** The m setting. */
    private Setting mSetting;

    /** The m view search. */
    private View[] mViewSearch;
    
    /** The m buttons search. */
    private Button[] mButtonsSearch;

    /** The m edit text stock search. */
    private EditText mEditTextStockSearch;
    
    /** The m list view code search. */
    private ListView mListViewCodeSearch;
    
    /** The m list view search history. */
    private ListView mListViewSearchHistory;
    
    /** The m adapter code search. */
    private StockSearchAdapter mAdapterCodeSearch;
    /** The m adapter search history. */
    private StockSearchAdapter mAdapterSearchHistory;

    /** The m text view input. */
    private TextView mTextViewInput;
    
    /** The m restore code. */
    private CharSequence mRestoreCode;

    /** The m stock code. */
    private int mStockCode;
    
    /** The m on edit listener. */
    private OnEditListener mOnEditListener;
    
    /** The m on dismiss listener. */
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * True once a code has been handed to mOnEditListener; onStop then leaves the caller's view as
     * the listener set it, and onStart resets the flag for the next showing.
     */
    private boolean bIsOnEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
		com.valletro.mwinner.fragment.BaseDialogFragment#onFindView(android.view
		.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the host activity to be MainActivity; its Setting supplies the language and the
        // search history used by the requests and responses.
        mSetting = ((MainActivity) getActivity()).getSetting();

        View view = inflater.inflate(R.layout.dialog_stock_input, container, false);

        // Index i of mButtonsSearch and mViewSearch must name the same search method, because the
        // tab loop in onClick pairs them by index.
        mButtonsSearch = new Button[TOTAL_SEARCH_METHOD];
        mButtonsSearch[0] = (Button) view.findViewById(R.id.button_input_code);
        mButtonsSearch[1] = (Button) view.findViewById(R.id.button_latest_search);
        mButtonsSearch[2] = (Button) view.findViewById(R.id.button_code_search);

        mViewSearch = new View[TOTAL_SEARCH_METHOD];
        mViewSearch[0] = view.findViewById(R.id.layout_input_code);
        mViewSearch[1] = view.findViewById(R.id.layout_latest_search);
        mViewSearch[2] = view.findViewById(R.id.layout_code_search);

        mListViewSearchHistory = (ListView) view.findViewById(R.id.list_view_latest_search);

        mEditTextStockSearch = (EditText) view.findViewById(R.id.edit_text);
        mListViewCodeSearch = (ListView) view.findViewById(R.id.list_view_code_search);
        return view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
		com.valletro.mwinner.fragment.BaseDialogFragment#onInitView(android.view
		.View)
     */
    @Override
    protected void onInitView(View view) {
        // Two separate adapters, so a keyword search never replaces the history list.
        mAdapterCodeSearch = new StockSearchAdapter(getActivity());
        mAdapterSearchHistory = new StockSearchAdapter(getActivity());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
		com.valletro.mwinner.fragment.BaseDialogFragment#onSetView(android.view
		.View)
     */
    @Override
    protected void onSetView(View view) {
        view.findViewById(R.id.layout_stock_search).setOnClickListener(this);

        mButtonsSearch[0].setOnClickListener(this);
        mButtonsSearch[1].setOnClickListener(this);
        mButtonsSearch[2].setOnClickListener(this);

        view.findViewById(R.id.button_code_0).setOnClickListener(this);
        view.findViewById(R.id.button_code_1).setOnClickListener(this);
        view.findViewById(R.id.button_code_2).setOnClickListener(this);
        view.findViewById(R.id.button_code_3).setOnClickListener(this);
        view.findViewById(R.id.button_code_4).setOnClickListener(this);
        view.findViewById(R.id.button_code_5).setOnClickListener(this);
        view.findViewById(R.id.button_code_6).setOnClickListener(this);
        view.findViewById(R.id.button_code_7).setOnClickListener(this);
        view.findViewById(R.id.button_code_8).setOnClickListener(this);
        view.findViewById(R.id.button_code_9).setOnClickListener(this);
        view.findViewById(R.id.button_search).setOnClickListener(this);
        view.findViewById(R.id.button_delete).setOnClickListener(this);

        mListViewSearchHistory.setAdapter(mAdapterSearchHistory);
        mListViewSearchHistory.setOnItemClickListener(this);
        
        mEditTextStockSearch.setOnEditorActionListener(this);
        mEditTextStockSearch.setOnTouchListener(this);

        mListViewCodeSearch.setAdapter(mAdapterCodeSearch);
        mListViewCodeSearch.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
    	// Keeps the caller's current text so that onStop and a successful pick can write it back
    	// after the keypad has changed it.
    	if(mTextViewInput!=null){
      		mRestoreCode = mTextViewInput.getText();
   		}
        // JOB_CODE_SEARCH is 0 and is used here as a tab index, so every start selects button 0,
        // the keypad tab.
        mButtonsSearch[JOB_CODE_SEARCH].performClick();
        bIsOnEdit=false;

        // Joins the stored codes into one comma-separated keyword, each passed through Util.format
        // with 5 as its width argument.
        List<Integer> searchHistory = mSetting.getIntegerArrayListExtra("search_history");
        String code = "";
        for (Integer stock : searchHistory) {
            if (code.length() > 0) {
                code += ",";
            }
            code += Util.format(stock.intValue(), 5, false);
        }

        Request request = obtainRequest(JOB_LATEST_SEARCH);
        request.putExtra("keyword", code);
        // page_size follows the history length, capped at 100: 7 stored codes ask for 7, and 150
        // would ask for 100.
        request.putExtra("page_size", Math.min(searchHistory.size(), 100));

        ((MainActivity) getActivity()).execute(request, this);
        super.onStart();
    }

	@Override
	public void onPause() {
		// Runs on every pause, not only on dismissal, and gives the listener a null
		// DialogInterface argument.
		if(mOnDismissListener != null){
			mOnDismissListener.onDismiss(null);
		}
		super.onPause();
	}

    @Override
    public void onStop() {
    	// Without a pick, the caller's view gets back the text saved in onStart, undoing the
    	// digits the keypad mirrored into it.
    	if(mRestoreCode!= null && !bIsOnEdit){
    		mTextViewInput.setText(mRestoreCode);
    	}
    	// Clears the keyword, the typed code and the keyword results so the next showing starts
    	// empty; the history list is refilled when onStart's request is answered.
    	mEditTextStockSearch.setText("");
    	mStockCode = 0;
    	mAdapterCodeSearch.clear();
    	mRestoreCode = null;
        super.onStop();
    }

    @Override
    public void onDestroy() {
    	// Listeners and the target view are cleared when the dialog is destroyed, so callers must
    	// set them again before showing a new one.
    	mOnEditListener = null;

    	mTextViewInput = null;
    	mOnDismissListener = null;
        super.onDestroy();
    }

    /**
     * Sets the on dismiss listener.
     *
     * @param l the new on dismiss listener
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener l){
    	mOnDismissListener = l;
    }

    /* (non-Javadoc)
	 * @see com.valletro.mwinner.fragment.BaseDialogFragment#onCreateRequest(int)
	 */
	@Override
	protected Request onCreateRequest(int taskId) {
		Request request = new Request();
		// Both tasks use request id 108 and differ by the second value passed to setRequestId and
		// by their extras; isReady filters on 108.
		request.setAction(TAG);

		switch (taskId) {
            case JOB_CODE_SEARCH:
                request.setRequestId(108, JOB_CODE_SEARCH);
                request.putExtra("language", mSetting.getIntExtra("language", 0));
                // The keyword search asks for the first page of at most 20 matches; onEditorAction
                // adds the keyword.
                request.putExtra("page_no", 1);
                request.putExtra("page_size", 20);
                break;
            case JOB_LATEST_SEARCH:
                request.setRequestId(108, JOB_LATEST_SEARCH);
                request.putExtra("language", mSetting.getIntExtra("language", 0));
                // The history request sets no page_size here; onStart adds it along with the
                // keyword.
                request.putExtra("category_id", "4");
                request.putExtra("page_no", 1);
                break;
            default:
                // Unknown task ids yield a null request.
                request = null;
                break;
        }
        return request;
	}
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Uses the same counter as the simple keypad: code starts at SEARCH (-2) and each case
        // passed adds one, so delete yields -1 and digit n yields n.
        int code = SEARCH;
        switch (v.getId()) {
            case R.id.layout_stock_search:
                this.dismiss();
                break;

            // digit buttons fall through, each step adding one to the code
            case R.id.button_code_9:
                code++;
            case R.id.button_code_8:
                code++;
            case R.id.button_code_7:
                code++;
            case R.id.button_code_6:
                code++;
            case R.id.button_code_5:
                code++;
            case R.id.button_code_4:
                code++;
            case R.id.button_code_3:
                code++;
            case R.id.button_code_2:
                code++;
            case R.id.button_code_1:
                code++;
            case R.id.button_code_0:
            	code++;
            case R.id.button_delete:
            	code++;
            case R.id.button_search:
                if (code == SEARCH) { // search
                    
                    if (mOnEditListener != null) {
                    	// Marked before the view is touched so that onStop will not overwrite what
                    	// the listener shows; the caller's earlier text is put back first, so the
                    	// listener starts from the view as it was before the keypad.
                    	bIsOnEdit=true;
                    	if(mRestoreCode!= null){
                    		mTextViewInput.setText(mRestoreCode);
                    	}
                        mOnEditListener.onEdit(mStockCode);
                        // The chosen code is added to the history and saved at once, so the next
                        // onStart request includes it.
                        mSetting.addSearchHistory(String.valueOf(mStockCode));
                        PreferenceStore.saveSearchHistory(getActivity(), mSetting);
                        
                    }
                    
                    // Dismisses even when no listener is set, in which case nothing is delivered
                    // or recorded.
                    this.dismiss();
                    
                } else {
                    if (code == DELETE) {
                        // Integer division drops the last digit: 123 becomes 12, and 0 stays 0.
                        mStockCode /= 10;
                    } else {
                        // log10(0) is negative infinity, so the first digit is accepted; 9999
                        // (about 3.9999) takes a fifth digit, and 10000 (exactly 4) blocks any
                        // more.
                        if (Math.log10(mStockCode) < 4) {// allow at most five digits
                            mStockCode *= 10;
                            mStockCode += code;
                        }
                    }
                    
                    if (mTextViewInput != null) {
                        // There is no input box in this dialog: digits show only in the caller's
                        // view, and 0 is shown as empty text.
                        mTextViewInput.setText(mStockCode > 0 ? String.valueOf(mStockCode) : "");
                    }
                }
                
                break;
            case R.id.button_input_code:
    		case R.id.button_latest_search:
    		case R.id.button_code_search:
    			// Disables the chosen tab's button and shows only its panel, hiding the other two.
    			for (int i = 0; i < TOTAL_SEARCH_METHOD; i++) {
    				boolean choose = mButtonsSearch[i].getId() == v.getId();
    				mButtonsSearch[i].setEnabled(!choose);
    				mViewSearch[i].setVisibility(choose ? View.VISIBLE : View.GONE);
    			}
    			// Leaving the keyword tab hides the soft keyboard; entering it makes the result
    			// list visible.
    			if (v.getId() != R.id.button_code_search) {
    				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(mEditTextStockSearch.getWindowToken(), 0);
    			} else {
    				mListViewCodeSearch.setVisibility(View.VISIBLE);
    			}
    			break;
    		default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Serves both lists; items that are not Stock objects are ignored and keep the dialog
    	// open.
    	Object result = parent.getItemAtPosition(position);
		if(result instanceof Stock){
			if (mOnEditListener != null) {
            	bIsOnEdit=true;
            	if(mRestoreCode!= null){
            		mTextViewInput.setText(mRestoreCode);
            	}
                // A Stock without a code extra is delivered and stored as 0.
                mOnEditListener.onEdit(((Stock)result).getIntExtra("code", 0));
                mSetting.addSearchHistory(String.valueOf(((Stock)result).getIntExtra("code", 0)));
                PreferenceStore.saveSearchHistory(getActivity(), mSetting);
                
            }
            
            this.dismiss();
		}
    }
    
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// Only key events carrying enter or search are handled; editor actions that arrive with a
		// null event return false and are not consumed here.
		if(event!=null){
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextStockSearch.getWindowToken(), 0);
				Request request = obtainRequest(JOB_CODE_SEARCH);
				// The keyword is the field's raw text, so an empty field still sends a request.
				request.putExtra("keyword", v.getText().toString());
				((BaseActivity) getActivity()).execute(request, this);
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;

		switch (v.getId()) {
		case R.id.edit_text:
			// Each finished tap on the field clears it so that a new keyword starts empty;
			// returning false lets the field handle the touch as usual.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mEditTextStockSearch.setText("");
			}
			break;
		default:
			break;
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.valletro.android.dm.OnResponseListener#isReady(com.valletro.android.dm.model.Request)
	 */
	@Override
	public boolean isReady(Request request) {
		// Responses are accepted only while the fragment is attached and resumed, and only for id
		// 108, so a reply that arrives after the dialog is gone is not applied.
		return isAdded() && isResumed() && !isRemoving() && !isDetached()
				&& request.getRequestId() == 108;
	}

	/* (non-Javadoc)
	 * @see com.valletro.android.dm.OnResponseListener#onResponse(com.valletro.android.dm.model.Response)
	 */
	@Override
	public void onResponse(Response response) {
		// A missing status reads as 5, so only a reply that reports 0 updates a list.
		if (response.getIntExtra("status", 5) == 0) {
			Request request = (Request) response.getParcelableExtra("request");
			@SuppressWarnings("unchecked")
			Collection<Parcelable> body = response.getParcelableArrayListExtra("body");

			switch (request.getTaskId()) {
			case JOB_CODE_SEARCH:
				// Results replace the previous list in the server's order, and entries that are
				// not Stock objects are skipped.
				mAdapterCodeSearch.clear();
				for(Parcelable result : body){
					if(result instanceof Stock){
						mAdapterCodeSearch.add((Stock)result);
					}
				}
				mAdapterCodeSearch.notifyDataSetChanged();
				break;
			case JOB_LATEST_SEARCH:
				mAdapterSearchHistory.clear();
				List<Integer> searchHistory = mSetting.getIntegerArrayListExtra("search_history");

				// Rows follow the stored history order, not the order the server returned.
				for(Integer code : searchHistory){
					boolean flag = true;
					for(Parcelable result : body){
						if(!(result instanceof Stock)){
							continue;
						}
						Stock stock = (Stock)result;
						if(stock.getIntExtra("code", 0)==code.intValue()){
							mAdapterSearchHistory.add((Stock)result);
							// Removing the matched stock means a code stored twice finds no match
							// the second time and gets a placeholder; the break right after the
							// removal ends the inner loop before the iteration continues.
							body.remove(result);
							flag=false;
							break;
						}
					}
					// Codes the server did not return still get a row, holding the code and an
					// empty description.
					if(flag){
						Stock stock = new Stock();
						stock.putExtra("code", code);
						stock.putExtra("desp", "");// no name returned for this code
						mAdapterSearchHistory.add(stock);
					}
				}
				mAdapterSearchHistory.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

    /**
     * Sets the text view input.
     *
     * @param textViewInput the new text view input
     */
    public void setTextViewInput(TextView textViewInput) {
        mTextViewInput = textViewInput;
    }
    
    /**
     * Sets the on edit listener.
     *
     * @param l the new on edit listener
     */
    public void setOnEditListener(OnEditListener l) {
        mOnEditListener = l;
    }

    /**
     * Show code search result.
     *
     * @param codeSearchList the code search list
     */
    public void showCodeSearchResult(List<Stock> codeSearchList) {
    	// Replaces the keyword results with the given list, independent of any server request.
    	mAdapterCodeSearch.clear();
        mAdapterCodeSearch.addAll(codeSearchList);
    	mAdapterCodeSearch.notifyDataSetChanged();
    }

}
