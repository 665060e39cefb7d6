/*
 * Combines filters in disjunctive form: the filters inside one group are intersected, and the
 * group results are unioned into one ascending index set. filter runs the full pass and stores the
 * union as the result. It must be called before filterRange, which otherwise throws
 * NullPointerException. filterRange reruns every group over a range and appends the new indices to
 * the stored result. Timing output goes to standard error.
 */
package app.filter;

import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ParallelFilterChain implements FieldFilter {

    private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    /**
     * Each inner list is one AND group; an empty group contributes an empty set and so adds
     * nothing to the union.
     */
    private ArrayList<ArrayList<FieldFilter>> groups;

    private ObservableDataSet<?> result = null;

    public ParallelFilterChain(ArrayList<ArrayList<FieldFilter>> groups) {
        super();
        this.groups = groups;
    }

    /**
     * Returns an empty set for an empty group. The first filter scans the whole source, and each later
     * filter gets the running intersection as its base set.
     */
    private ObservableDataSet<?> filterGroup(ArrayList<FieldFilter> filters) {
        if (filters.size() == 0) {
            return DataSets.IntFactory.createIntSet(0);
        }

        // A single filter is scanned over its whole source with no base set, and its result is
        // returned directly.
        if (filters.size() == 1) {
            return filters.get(0).filter(null);
        } else {
            ObservableDataSet<?> ads = null;
            if (filters.size() > 1) {
                long t1 = System.currentTimeMillis();
                ObservableDataSet<?> dataSet = filters.get(0).filter( null);
                long t2 = System.currentTimeMillis();
                System.err.println("Time taken for sub-filtering: #0 - " + ((double)t2 - t1) / 1000);
                // The first result is copied because intersect releases its first argument;
                // copying keeps the first filter's own stored result intact.
                ads = DataSets.IntFactory.createIntSet(dataSet.getLength());
                ads.addAll(dataSet, false);

                t1 = System.currentTimeMillis();
                for (int i = 1; i < filters.size(); i++) {
                    // Once the intersection is empty no later filter can add to it, so the
                    // remaining filters are skipped.
                    if (ads.getLength() == 0)
                        break;
                    // Passing ads as the base set lets the next filter test only the indices that
                    // have survived so far.
                    ads = IndexSets.intersect(ads, filters.get(i).filter(ads));
                }
                t2 = System.currentTimeMillis();
                System.err.println("Time taken for sub-filtering: #1 - " + ((double)t2 - t1) / 1000);
            }

            return ads;
        }
    }

    private ObservableDataSet<?> filterGroupRange( ArrayList<FieldFilter> filters,  ObservableDataSet<?> baseSet, int fromIndex, int maxIndex, int inc) {
        if (filters.size() == 0) {
            return DataSets.IntFactory.createIntSet(0);
        }
        if (filters.size() == 1) {
            return filters.get(0).filterRange(baseSet, fromIndex, maxIndex, inc);
        } else {
            ObservableDataSet<?> ads = null;
            if (filters.size() > 1) {
                // Unlike filterGroup, every filter here receives the same caller's base set rather
                // than the running intersection.
                ObservableDataSet<?> dataSet = filters.get(0).filterRange(baseSet, fromIndex, maxIndex, inc);
                ads = DataSets.IntFactory.createIntSet(dataSet.getLength());
                ads.addAll(dataSet, false);
                for (int i = 1; i < filters.size(); i++) {
                    if (ads.getLength() == 0)
                        break;
                    ads = IndexSets.intersect(ads, filters.get(i).filterRange(baseSet, fromIndex, maxIndex, inc));
                }
            }
            return ads;
        }
    }

    @Override
    public ObservableDataSet<?> filterRange( ObservableDataSet<?> baseSet, int fromIndex, int maxIndex,
            int inc) {

        // The stored result from filter is the set that the new range matches get appended to.
        if (result == null)
            throw new NullPointerException("No filtering result");

        ObservableDataSet<?> ads = DataSets.IntFactory.createIntSet(0);
        System.err.println(" Base field filter");
        long t1 = System.currentTimeMillis();
        for (ArrayList<FieldFilter> filters : groups) {
            ads = IndexSets.union(ads, filterGroupRange(filters, baseSet, fromIndex, maxIndex, inc));
        }

        int rowFrom = fromIndex / baseSet.getPadding();
        int rowTo = maxIndex / baseSet.getPadding();
        ObservableDataSet<?> ret = ((ObservableDataSet<?>) result);
        int preLength = ret.getLength();

        // New indices are appended after the existing ones without resorting; the return value
        // holds only this range's matches.
        ret.addAll(ads, false);
        System.err.println(" Base field filter");
        long t2 = System.currentTimeMillis();
        System.err.println("Filtering: " + ((double) t2 - t1) / 1000);
        return ads;
    }

    @Override
    public ObservableDataSet<?> filter( ObservableDataSet<?> baseSet) {

        ObservableDataSet<?> ads = DataSets.IntFactory.createIntSet(0);
        for (ArrayList<FieldFilter> filters : groups) {
            // Starting from an empty set, each union releases the previous accumulator and
            // replaces it.
            ads = IndexSets.union(ads, filterGroup(filters));
        }

        result = ads;

        return ads;
    }

    @Override
    public ObservableDataSet<?> getResult() {
        return result;
    }
}
