/*
 * Pair of tests deciding whether a group name and a market record are accepted.
 */
package app;

import com.valletro.struc.Market;

public interface Filter2 {

	public boolean accepts(String group);

	public boolean acceptsRecord(Market mkt);

}
