/*
 * Describes a column configuration for a data store. The constructor registers every column index
 * the store accepts, and convertIndex translates the codes 1000 to 1007 into indexes. The
 * remaining overrides report a fixed data type, version and default values.
 */
package app.columns;

import app.model2.AbstractDataStore;

public class WatchlistColumnConfig extends AbstractDataStore {

    public WatchlistColumnConfig() {
        setValidIndexes(new int[] {
                30000, 0, 1, 2, 3, 5, 6, 7, 4,
                210000, 210001, 30001, 10000, 10001, 10002,
                30002, 30003, 30004,
                210002, 210003, 210004, 210005, 210006, 210007, 210008, 210009, 210010,
                30005, 30006, 30007
        });
    }

    /**
     * Maps each code from 1000 to 1007 to one fixed index and returns -1 for any other code; for
     * example, 1003 gives 30007.
     */
    @Override
    public int convertIndex(int i) {
        switch (i) {
            case 1000:
                return 6;
            case 1001:
                return 0;
            case 1002:
                return 10002;
            case 1003:
                return 30007;
            case 1004:
                return 60000;
            case 1005:
                return 100000;
            case 1006:
                return 150000;
            case 1007:
                return 210010;
            default:
                return -1;
        }
    }

    @Override
    public int getDataType() {
        return 10005;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * Builds a new one-element array on every call, so a caller can change the result without
     * affecting later calls.
     */
    @Override
    public int[] getValues() {
        return new int[] {30000};
    }
}
