/*
 * Implements Filter2 so that every group name and every market record is accepted.
 */
package app;

import com.valletro.struc.Market;

public class AcceptAllFilter implements Filter2 {

	@Override
	public boolean accepts(String group) {
		return true;
	}

	@Override
	public boolean acceptsRecord(Market mkt) {
		return true;
	}

}
