/*
 * Fills stock search result rows with a code, a name, an optional add button and an arrow. Integer
 * codes are turned into fixed-width text, with 6 digits for SZ exchanges and 5 for others. In
 * highlight mode, the first match of the upper-cased keyword in the code or name is coloured. When
 * a MyPortfolioRecord is given, the constructor decides once whether the portfolio still has room
 * (`canAdd`). Each row's add button is then enabled only if there is room and the stock is not
 * already in the record's list, which holds either string codes or integer codes with SZ codes
 * negated. A shared add-click listener gets the row position from a tag on the button.
 */
package app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class StockSearchAdapter extends ArrayAdapter<Stock> {
    private static final String TAG = "k3";
    private final MyPortfolioRecord portfolioRecord;
    private final LayoutInflater inflater;
    private final View.OnClickListener addClickListener;
    private boolean showAddButton = false;
    private boolean showArrow = false;
    private boolean highlightKeyword = false;
    /**
     * Set only by the highlight constructor, the only one that turns highlightKeyword on, so the
     * highlight code always finds it set.
     */
    private WeakReference<Context> contextRef;
    private String keyword = "";
    private int maxPortfolioSize = 60;
    /**
     * True unless the constructor finds the portfolio list at or above maxPortfolioSize; setCanAdd
     * overrides it later.
     */
    private boolean canAdd = true;

    public StockSearchAdapter(Context context) {
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
        this.addClickListener = null;
        this.portfolioRecord = null;
    }

    public StockSearchAdapter(Context context, List<Stock> data) {
        this(context, data, null, null);
    }

    public StockSearchAdapter(Context context, List<Stock> data, boolean highlight) {
        this(context, data, null, null);
        contextRef = new WeakReference<>(context);
        this.highlightKeyword = highlight;
    }

    public StockSearchAdapter(Context context, List<Stock> data, View.OnClickListener addClickListener, MyPortfolioRecord portfolioRecord) {
        this(context, data, addClickListener, portfolioRecord, 60);
    }

    public StockSearchAdapter(Context context, List<Stock> data, View.OnClickListener addClickListener, MyPortfolioRecord portfolioRecord, int maxPortfolioSize) {
        super(context, 0, data);
        this.inflater = LayoutInflater.from(context);
        this.addClickListener = addClickListener;
        this.portfolioRecord = portfolioRecord;
        this.maxPortfolioSize = maxPortfolioSize;
        // Any failure while reading the list is logged and canAdd stays true.
        if (portfolioRecord != null) {
            try {
                List<?> myPortfolioList;
                // Type 0 (also the default) means an integer code list, and any other value means
                // a string code list.
                if (portfolioRecord.getIntExtra("my_portfolio_stock_code_type", 0) == 0) {
                    myPortfolioList = portfolioRecord.getIntegerArrayListExtra("my_portfolio_list");
                } else {
                    myPortfolioList = portfolioRecord.getStringArrayListExtra("my_portfolio_list");
                }
                this.canAdd = myPortfolioList.size() < maxPortfolioSize;
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        } else {
            this.canAdd = true;
        }
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public void setShowAddButton(boolean b) {
        showAddButton = b;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        // The add listener is attached only when a row is first inflated; recycled rows keep the
        // one set then.
        if (convertView == null) {
            if (highlightKeyword) {
                convertView = this.inflater.inflate(R.layout.list_item_news_main_page_stock_search, parent, false);
            } else {
                convertView = this.inflater.inflate(R.layout.list_item_stock_search, parent, false);
            }
            if (addClickListener != null) {
                convertView.findViewById(R.id.button_add).setOnClickListener(addClickListener);
            }
        }
        // Matching is case-sensitive against the upper-cased keyword, so only upper-case text in
        // codes and names can match.
        String upperKeyword = keyword.toUpperCase();

        Stock s = getItem(position);
        // A null item leaves the row as it was, without binding any fields.
        if (s == null) {
            return convertView;
        }
        TextView code = (TextView) convertView.findViewById(R.id.text_view_stock_code);
        if (s.isStockCodeType()) {
            String stockcode = s.getStringExtra("code");
            // Only the first occurrence is coloured; any exception, including a cleared context
            // reference, falls back to plain text.
            if (highlightKeyword && stockcode.contains(upperKeyword)) {
                try {
                    int start = stockcode.indexOf(upperKeyword);
                    int end = start + upperKeyword.length();
                    Spannable stockCodeSpan = new SpannableString(stockcode);
                    stockCodeSpan.setSpan(
                            new ForegroundColorSpan(contextRef.get().getResources().getColor(R.color.search_keyword_highlight_text_color)),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    code.setText(stockCodeSpan);
                } catch (Exception e) {
                    AppUtils.logMessage(TAG, "Spannable Format Error: " + stockcode);
                    code.setText(stockcode);
                }
            } else {
                code.setText(stockcode);
            }
        } else {
            int codeIntegerLength;
            // Codes of 0 or below skip the exchange check and highlighting and are shown with a
            // width of 6 from their absolute value.
            if (s.getIntExtra("code", 0) > 0) {
                if (s.getStringExtra("exchange") != null && s.getStringExtra("exchange").contains("SZ")) {
                    codeIntegerLength = 6;
                } else {
                    codeIntegerLength = 5;
                }
                // For example, code 5 on an SZ exchange uses width 6, and on any other exchange
                // width 5.
                String formattedCode = AppUtils.formatFixed(Math.abs(s.getIntExtra("code", 0)), codeIntegerLength, false);
                if (highlightKeyword && formattedCode.contains(upperKeyword)) {
                    try {
                        int start = formattedCode.indexOf(upperKeyword);
                        int end = start + upperKeyword.length();
                        Spannable spannableCode = new SpannableString(formattedCode);
                        spannableCode.setSpan(
                                new ForegroundColorSpan(contextRef.get().getResources().getColor(R.color.search_keyword_highlight_text_color)),
                                start,
                                end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        code.setText(spannableCode);
                    } catch (Exception e) {
                        AppUtils.logMessage(TAG, "Spannable Format Error: " + formattedCode);
                        code.setText(formattedCode);
                    }
                } else {
                    code.setText(AppUtils.formatFixed(Math.abs(s.getIntExtra("code", 0)), codeIntegerLength, false));
                }
            } else {
                code.setText(AppUtils.formatFixed(Math.abs(s.getIntExtra("code", 0)), 6, false));
            }
        }
        TextView desp = (TextView) convertView.findViewById(R.id.text_view_stock_name);
        String description = s.getStringExtra("desp");
        // A missing name becomes empty text so the contains and highlight checks do not fail on
        // null.
        if (description == null) {
            description = "";
        }
        if (highlightKeyword && description.contains(upperKeyword)) {
            try {
                int start = description.indexOf(upperKeyword);
                int end = start + upperKeyword.length();
                Spannable spannableCode = new SpannableString(description);
                spannableCode.setSpan(
                        new ForegroundColorSpan(contextRef.get().getResources().getColor(R.color.search_keyword_highlight_text_color)),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                desp.setText(spannableCode);
            } catch (Exception e) {
                AppUtils.logMessage(TAG, "Spannable Format Error: " + description);
                desp.setText(description);
            }
        } else {
            desp.setText(description);
        }
        View addButton = convertView.findViewById(R.id.button_add);
        // The position is tagged under the button's own id so addClickListener can tell which
        // stock was tapped.
        addButton.setTag(R.id.button_add, pos);
        addButton.setVisibility(showAddButton ? View.VISIBLE : View.GONE);
        if (portfolioRecord != null) {
            // Here type 1 selects the string list, and any other value the integer list.
            if (portfolioRecord.getIntExtra("my_portfolio_stock_code_type", 0) == 1) {
                //string
                addButton.setEnabled(canAdd && !portfolioRecord.getStringArrayListExtra("my_portfolio_list").contains(s.getStringExtra("code")));
            } else {
                //integer
                int stockCode = s.getIntExtra("code", 0);
                // The integer list stores SZ codes negated, so SZ code 1 is looked up as -1.
                if (s.getStringExtra("exchange") != null && s.getStringExtra("exchange").contains("SZ"))
                    stockCode = stockCode * -1;
                addButton.setEnabled(canAdd && !portfolioRecord.getIntegerArrayListExtra("my_portfolio_list").contains(stockCode));
            }
        }
        convertView.findViewById(R.id.image_view_arrow).setVisibility(showArrow ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
