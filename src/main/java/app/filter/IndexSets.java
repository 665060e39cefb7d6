/*
 * Merges two index sets by walking both in step, so both inputs must hold ints in ascending order
 * for the output to be correct. Both operations size the output to the sum of the input lengths,
 * which is an upper bound for either result. Both release the first input's resources before
 * returning, so callers must not read the first argument afterwards. ParallelFilterChain passes
 * its own running accumulator first in every call.
 */
package app.filter;

import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

public class IndexSets {

    /**
     * Advances whichever cursor points at the smaller value and emits a value only when both
     * agree, e.g. {1,3,5} and {3,4,5} give {3,5}.
     */
    public static ObservableDataSet<?> intersect(ObservableDataSet<?> dataSet1, ObservableDataSet<?> dataSet2) {
        ObservableDataSet<?> result = DataSets.IntFactory.createIntSet(dataSet1.getLength() + dataSet2.getLength());

        int pos1 = 0, pos2 = 0;
        while (pos1 < dataSet1.getLength() && pos2 < dataSet2.getLength()) {
            int i1 = dataSet1.getDatum2I(pos1);
            int i2 = dataSet2.getDatum2I(pos2);

            if (i1 < i2) {
                pos1++;
            } else if (i1 > i2) {
                pos2++;
            } else {
                if (i1 == i2) {
                    result.addDatum2I(i1);
                    pos1++;
                    pos2++;
                }
            }
        }

        dataSet1.clearResource();

        return result;
    }

    /**
     * Emits the smaller head at each step, equal heads once, and then drains whichever side is
     * left, e.g. {1,3,5} and {3,4,5} give {1,3,4,5}.
     */
    public static ObservableDataSet<?> union(ObservableDataSet<?> dataSet1, ObservableDataSet<?> dataSet2) {
        ObservableDataSet<?> result = DataSets.IntFactory.createIntSet(dataSet1.getLength() + dataSet2.getLength());

        int pos1 = 0, pos2 = 0;
        while (pos1 != dataSet1.getLength() || pos2 != dataSet2.getLength()) {
            if (pos1 < dataSet1.getLength() && pos2 < dataSet2.getLength()) {
                int i1 = dataSet1.getDatum2I(pos1);
                int i2 = dataSet2.getDatum2I(pos2);

                if (i1 < i2) {
                    result.addDatum2I(i1);
                    pos1++;
                } else if (i1 > i2) {
                    result.addDatum2I(i2);
                    pos2++;
                } else {
                    if (i1 == i2) {
                        result.addDatum2I(i1);
                        pos1++;
                        pos2++;
                    }
                }
            } else if (pos1 == dataSet1.getLength() && pos2 < dataSet2.getLength()) {
                result.addDatum2I(dataSet2.getDatum2I(pos2));
                pos2++;
            } else if (pos2 == dataSet2.getLength() && pos1 < dataSet1.getLength()) {
                result.addDatum2I(dataSet1.getDatum2I(pos1));
                pos1++;
            }
        }

        dataSet1.clearResource();

        return result;
    }
}
