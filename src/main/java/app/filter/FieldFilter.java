/*
 * Contract for index-set filters: a full pass, an incremental range pass, and access to the stored
 * result.
 */
package app.filter;

import com.valletro.struc.ObservableDataSet;

public interface FieldFilter {

	ObservableDataSet<?> filterRange(ObservableDataSet<?> baseSet, int fromIndex, int maxIndex, int inc);

	ObservableDataSet<?> filter(ObservableDataSet<?> baseSet);
	
	ObservableDataSet<?> getResult();
}
