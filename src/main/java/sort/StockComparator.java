/*
 * Compares stocks by one extra field, chosen with setSortKey, and reverses the result when
 * ascending is false. Sort type 3 compares strings. Types 0, 1 and 2 compare int, float or long
 * values, and an unknown type treats every pair as equal.
 */
package sort;

import com.valletro.android.dm.model.Stock;

import java.util.Comparator;

public class StockComparator implements Comparator<Stock> {

    /**
     * sortKey stays null until setSortKey is called.
     */
    private String sortKey;
    private boolean ascending;
    private int sortType;
    
    @Override
    public int compare(Stock s1, Stock s2) {
    	int result = 0;

    	switch (sortType) {
		case 3:
			final String str1 = s1.getStringExtra(sortKey);
			final String str2 = s2.getStringExtra(sortKey);
			// Null strings compare as empty, so they sort before any non-empty value when
			// ascending.
			result = (str1 == null ? "" : str1).compareTo(str2 == null ? "" : str2);
			break;
			
		default:
			// A "code" key on numeric types compares case-insensitively and returns early; if
			// either value is null, it falls through to the numeric comparison.
			if ("code".equals(sortKey) && s1.getStringExtra(sortKey) != null && s2.getStringExtra(sortKey) != null) {
				return s1.getStringExtra(sortKey).compareToIgnoreCase(s2.getStringExtra(sortKey)) * (ascending ? 1 : -1);
			}

	    	final double num1;
	    	final double num2;
	    	
			switch (sortType) {
			case 0:
				num1 = s1.getIntExtra(sortKey, 0);
				num2 = s2.getIntExtra(sortKey, 0);
				break;
			
			case 1:
				num1 = s1.getFloatExtra(sortKey, 0);
				num2 = s2.getFloatExtra(sortKey, 0);
				break;
				
			case 2:
				num1 = s1.getLongExtra(sortKey, 0);
				num2 = s2.getLongExtra(sortKey, 0);
				break;

			default:
				num1 = num2 = 0;
				break;
			}

	    	final boolean nan1 = Double.isNaN(num1);
	    	final boolean nan2 = Double.isNaN(num2);
	    	
	    	// A NaN returns early, before the direction is applied, so it always sorts last
	    	// whether the order is ascending or descending.
	    	if (nan1 && nan2) {
	    		result = 0;
	    	} else if (nan1 && !nan2) {
	    		return 1;
	    	} else if (!nan1 && nan2) {
	    		return -1;
	    	} else {
	    		result = Double.compare(num1, num2);	
	    	}
			break;
		}
    	
    	return result * (ascending ? 1 : -1);
    }
    
    public void setAscending(boolean ascending) {
    	this.ascending = ascending;
    }
    
    public void setSortKey(String sortKey, int type) {
    	// The "etf_nav" key, matched case-insensitively, reads the "nav_hk" extra instead.
    	if (sortKey.equalsIgnoreCase("etf_nav")) {
    		this.sortKey = "nav_hk";
    	}else{
    		this.sortKey = sortKey;
    	}
    	this.sortType = type;
    }
}
