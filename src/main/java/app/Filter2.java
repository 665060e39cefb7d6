package app;

import com.valletro.struc.Market;

/**
 * Group names and Market records are checked by separate methods.
 */
public interface Filter2 {

	public boolean accepts(String package_);

	public boolean acceptsRecord(Market mkt);

}
