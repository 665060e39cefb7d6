/*
 * Concrete store that keeps the data type and version set by the header reader and derives, from
 * the current index list, the highest position per segment type. The base class reads those limits
 * through convertIndex to size arrays and to bound isFlagSet.
 */
package app.model2;

public class DefaultDataStore extends AbstractDataStore {

    public static final DefaultDataStore EMPTY_STORE = new DefaultDataStore();
    public static final int[] EMPTY_INDEXES = new int[0];

    private int version = -1;
    private int dataType = -1;

    private int[] initialIndexes = EMPTY_INDEXES;

    private int[] segmentLimits = initialIndexes;

    public DefaultDataStore() {
        super.setValidIndexes(initialIndexes);
        // The base index list starts as DEFAULT_INDEXES, so the limits start as the empty table.
        this.segmentLimits = computeSegmentLimits();
    }

    @Override
    protected final void setDataType(int dt) {
        this.dataType = dt;
    }

    @Override
    public final int convertIndex(int type) {
        // Maps type codes 1000..1008 onto table slots 0..8; e.g. 1003 reads limits[3].
        return this.segmentLimits[type - 1000];
    }

    @Override
    public final void setIndexes(int[] indexes) {
        // An empty list is replaced by DEFAULT_INDEXES, which yields the empty limit table.
        if (indexes.length == 0) {
            indexes = DataField.DEFAULT_INDEXES;
        }
        super.setIndexes(indexes);
        this.segmentLimits = computeSegmentLimits();

    }

    @Override
    protected final void setVersion(int vs) {
        this.version = vs;
    }

    final int[] computeSegmentLimits() {

        int[] arr = this.getIndexes();
        // The comparison is by identity, not by content.
        if (arr == DataField.DEFAULT_INDEXES) {
            return EMPTY_INDEXES;
        }

        int[] limits = new int[9];

        limits[0] = 0;// text
        limits[1] = 0;// boolean
        limits[2] = 10000;
        limits[3] = 30000;
        limits[4] = 60000;
        limits[5] = 100000;// float
        limits[6] = 150000;// double
        limits[7] = 210000;

        // Each limit starts at its segment start and rises to the largest position of that type;
        // e.g. {30000, 30007, 10002} sets limits[3] to 30007 and limits[2] to 10002.
        for (int pos : arr) {
            int type = typeOf(pos);
            if (type != 1008) {
                type -= 1000;
                int maxIndex = Math.max(limits[type], pos);
                limits[type] = maxIndex;
            }
        }

        return limits;

    }

    @Override
    public final int getDataType() {
        return this.dataType;
    }

    @Override
    public final int getVersion() {
        return this.version;
    }

}
