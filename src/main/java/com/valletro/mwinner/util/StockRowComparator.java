/*
 * Orders watchlist rows, wrapped as WatchlistContainerItem, by a sort field and direction set
 * through setSortField and setAscending. The sort field must be set before comparing such rows,
 * because compare calls equals on it. Code fields sort as strings. Any other field first pushes
 * rows lacking a name, suspended rows and zero-priced rows to the end, then compares the field's
 * value. Any pair that is not two WatchlistContainerItems compares as equal.
 */
package com.valletro.mwinner.util;

import com.valletro.android.dm.model.Stock;
import app.highlow.WatchlistContainerItem;

import java.util.Comparator;

public class StockRowComparator implements Comparator<Object> {

    private String sortField;
    private boolean ascending;

    /**
     * The direction flips every result by multiplying by 1 or -1, except the name, suspension and
     * zero-price checks, which always put those rows last.
     */
    @Override
    public int compare(Object o1, Object o2) {
        if (o1 instanceof WatchlistContainerItem && o2 instanceof WatchlistContainerItem) {
            Stock stock1 = ((WatchlistContainerItem) o1).getStock();
            Stock stock2 = ((WatchlistContainerItem) o2).getStock();

            // For code fields, a null code sorts first when ascending and last when descending.
            if (sortField.equals("code") || sortField.equals("us_code")) {
                String code1 = stock1.getStringExtra(sortField);
                String code2 = stock2.getStringExtra(sortField);
                if (code1 == null && code2 == null)
                    return 0;
                if (code1 == null)
                    return ascending ? -1 : 1;
                if (code2 == null)
                    return ascending ? 1 : -1;
                return code1.compareTo(code2) * (ascending ? 1 : -1);
            } else {
                boolean s1 = stock1.getBooleanExtra("suspense", false);
                boolean s2 = stock2.getBooleanExtra("suspense", false);
                String name1 = stock1.getStringExtra("desp");
                String name2 = stock2.getStringExtra("desp");
                float last1 = stock1.getFloatExtra("last", 0);
                float last2 = stock2.getFloatExtra("last", 0);
                // For example, a suspended stock compared with a trading one returns 1, so it
                // sorts after the trading one in either direction.
                if (name1 == null && name2 == null)
                    return 0;
                else if (name1 == null)
                    return 1;
                else if (name2 == null)
                    return -1;
                else if (s1) {
                    if (s2)
                        return 0;
                    else
                        return 1;
                } else if (s2)
                    return -1;
                else if (Float.compare(0F, last1) == 0 && Float.compare(0F, last2) == 0)
                    return 0;
                else if (Float.compare(0F, last1) == 0)
                    return 1;
                else if (Float.compare(0F, last2) == 0)
                    return -1;
                else if (sortField.equals("volume") || sortField.equals("turnover"))
                    return Long.compare(stock1.getLongExtra(sortField, 0), stock2.getLongExtra(sortField, 0)) * (ascending ? 1 : -1);
                else {
                    float v1 = stock1.getFloatExtra(sortField, 0);
                    float v2 = stock2.getFloatExtra(sortField, 0);
                    // A NaN value sorts as smallest: first when ascending and last when
                    // descending.
                    if (Float.isNaN(v1) && Float.isNaN(v2))
                        return 0;
                    else if (Float.isNaN(v1))
                        return ascending ? -1 : 1;
                    else if (Float.isNaN(v2))
                        return ascending ? 1 : -1;
                    else
                        return Float.compare(v1, v2) * (ascending ? 1 : -1);
                }
            }
        } else
            return 0;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }
}
