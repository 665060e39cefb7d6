/*
 * A fixed data store with offset 300 that lists the data codes it supports and maps the indexes
 * 1000 to 1007 to data codes; it reports no values, data type 0 and version 0.
 */
package app.chart;

import app.model2.AbstractDataStore;

public class CodeMapping extends AbstractDataStore {

	public static final int[] supportedCodes = new int[] { 300, 301, 302, 303, 304, 310, 30300, 60300, 100300, 100301,
			100302, 100303, 100304, 100305, 100306, 100307, 100308, 100311, 150300 };

	public CodeMapping() {
		super.setOffset(300);
	}

	@Override
	public int[] getValues() {
		return new int[0];
	}

	@Override
	public int getDataType() {
		return 0;
	}

	@Override
	public int getVersion() {
		return 0;
	}

	// Maps an index to its data code; -1 when the index is not known.
	@Override
	public int convertIndex(int index) {

		// Only these eight indexes are mapped, so for example 1003 yields 30005 and 999 falls
		// through to -1.
		switch (index) {
		case 1000:
			return 11;
		case 1001:
			return 0;
		case 1002:
			return 10001;
		case 1003:
			return 30005;
		case 1004:
			return 60016;
		case 1005:
			return 100026;
		case 1006:
			return 150001;
		case 1007:
			return 210009;
		}

		return -1;
	}

}
