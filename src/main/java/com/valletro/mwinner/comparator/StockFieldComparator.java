/*
 * Orders Stock objects by one numeric extra field, read as int, float or long according to the
 * configured data type and compared as doubles. The order is descending unless setAscending(true)
 * is called.
 */
package com.valletro.mwinner.comparator;

import com.valletro.android.dm.model.Stock;

import java.util.Comparator;

public class StockFieldComparator implements Comparator<Stock> {

    public interface FieldDataType {
        public static final int INTEGER = 0;
        public static final int FLOAT = 1;
        public static final int LONG = 2;
        public static final int NONE = -1;
    }

    private boolean bAscending = false;

    private String mCompareField;
    private int mFieldDataType;

    public void setCompareField(String field, int dataType) {
        // A field of etf_nav, in any letter case, is read from nav_hk instead; a null field throws
        // here.
        mCompareField = (field.equalsIgnoreCase("etf_nav") ? "nav_hk" : field);
        mFieldDataType = dataType;
    }

    public void setAscending(boolean ascending) {
        bAscending = ascending;
    }

    public boolean isAscending() {
        return bAscending;
    }

    @Override
    public int compare(Stock obj1, Stock obj2) {
        // A missing field reads as 0. For NONE or any unknown type, both values stay 0, so every
        // pair compares equal.
        double value1 = 0;
        double value2 = 0;

        switch (mFieldDataType) {
            case FieldDataType.INTEGER:
                value1 = obj1.getIntExtra(mCompareField, 0);
                value2 = obj2.getIntExtra(mCompareField, 0);
                break;
            case FieldDataType.FLOAT:
                value1 = obj1.getFloatExtra(mCompareField, 0.0f);
                value2 = obj2.getFloatExtra(mCompareField, 0.0f);
                break;
            case FieldDataType.LONG:
                value1 = obj1.getLongExtra(mCompareField, 0l);
                value2 = obj2.getLongExtra(mCompareField, 0l);
                break;
            default:
                break;
        }

        // Descending by default: comparing 3 with 5 gives -1, which is flipped to 1, so 5 sorts
        // first.
        return (value1 > value2 ? 1 : (value1 == value2 ? 0 : -1)) * (bAscending ? 1 : -1);
    }
}
