/*
 * Tests one column of a source data set against a predicate and collects the indices whose values
 * pass into an int set. filter makes a fresh pass over either every source index or the positions
 * listed in a base set, splitting large inputs into two ranges run on a shared cached thread pool.
 * filterRange tests newly added rows, shifts previously stored indices to make room, merges the
 * new matches and resorts. Both passes test values through matches and readValue and store into
 * result.
 */
package app.filter;

import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.ResampledDataSet;
import com.valletro.util.ThreadPools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class SingleFieldFilter implements FieldFilter {

    /**
     * Passed unchanged to the character accessor in readValue; nothing in this class modifies it.
     */
    private int cursor = 0;

    private ObservableDataSet<?> result = null;

    private Predicate predicate;

    private ObservableDataSet<?> source;

    /**
     * Builds the predicate from the type code and value through PredicateFactory.
     */
    public SingleFieldFilter(ObservableDataSet<?> source, byte type, Object value) {
        this(source, PredicateFactory.createPredicate(type, value));
    }

    private int sourceLength() {
        boolean resampled = source instanceof ResampledDataSet;
        return source.getLength();
    }

    /**
     * collect matched data from specific range of data set. range of [fromIndex, toIndex]
     */
    private ObservableDataSet<?> collectRange(ObservableDataSet<?> baseDataSet, int fromIndex, int toIndex, int change) {
        ObservableDataSet<?> result = DataSets.IntFactory.createIntSet(16);
        int id;
        int limit = 1;
        int count = 0;

        // Both ends are inclusive. With a base set, i is a position in it and the stored entry is
        // tested; without one, i itself is the source index.
        for (int i = fromIndex; i <= toIndex; i++) {
            if (baseDataSet != null) {
                id = baseDataSet.getDatum2I(i);
            } else {
                id = i;
            }

            if (matches(id, false)) {
                if (result.getRemaining() == 0) {
                    // Capacity grows in steps of change: with change 100, the first full buffer at
                    // 16 entries grows to 116, the next to 200 plus the count so far.
                    result.ensureCapacity(change * limit + count);
                    limit++;
                }
                result.addDatum2I(id);
                count++;
            }
        }

        return result;
    }

    private Object readValue(int id, boolean sorted) {
        // dispatch on the data type code of the source set
        switch (source.getDataType()) {
            // Each code selects a typed accessor, and the sorted flag reaches only the accessors
            // that take it; unlisted codes are read as ints.
            case 0:
                return source.getDatum2B(id);
            case 6:
                return source.getDatum2L(id, sorted);
            case 2:
                return source.getDatum2F(id);
            case 3:
                return source.getDatum2D(id);
            case 5:
                // The int read is narrowed to char so predicates compare it as a Character.
                return (char) source.getDatum2I(id, sorted);
            case 9:
                return source.getDatum2C(id, cursor, sorted);
            case -127:
                return source.getDatum(id);
            default:
                return source.getDatum2I(id, sorted);
        }
    }

    @Override
    public ObservableDataSet<?> filterRange( ObservableDataSet<?> baseSet, int fromIndex, int maxIndex,
                                     int inc) {

        int length = sourceLength();
        int value = 0, limit = 1;
        ObservableDataSet<?> observingSet = source.getObservingSet();
        // Row bounds are fromIndex and maxIndex divided by the observing set's padding, or used
        // unchanged when there is none; e.g. padding 4 with 40 and 60 scans rows 10 through 13,
        // top being exclusive.
        int padding = observingSet != null ? observingSet.getPadding() : 1;
        int startIndex, top;
        startIndex = fromIndex / padding;
        top = maxIndex / padding;

        System.err.println(source.getKey() + " Single field length: " + length + " added: " + inc);

        long t1 = System.currentTimeMillis();
        if (result == null)
            result = DataSets.IntFactory.createIntSet(length);

        int preLength = result.getLength();

        // The temporary list grows in steps of inc/20, e.g. 50 for an inc of 1000.
        value = inc / 20;

        ObservableDataSet<?> list = DataSets.IntFactory.createIntSet(16);

        int accu = Integer.MAX_VALUE;
        int currentIndex = 0;

        for (int i = startIndex; i < top; i++) {
            // Rows are tested by their own index but stored by their position in the base set's
            // sorted order.
            int mapped = baseSet.mapToSortedIndex(i);
            // accu keeps the lowest mapped index of any inserted row; stored indices at or above
            // it are moved past the inserted rows.
            accu = Math.min(accu, mapped);
            // matching and storing mapped index into temporary list
            if (matches(i, true)) {
                if (list.getRemaining() == 0) {
                    list.ensureCapacity(value * limit + currentIndex);
                    limit++;
                }
                list.addDatum2I(mapped);

                currentIndex++;
            }
        }

        ObservableDataSet<?> ret = result;
        int bottom = ret.getLength();
        ret.setLimit(preLength);

        long t2 = System.currentTimeMillis();
        System.err.println("Filtering: " + source.getKey() + " " + ((double) t2 - t1) / 1000);
        int tmpLength = preLength + list.getLength();

        // shift existing indices at or after the lowest newly matched one
        if (accu == Integer.MAX_VALUE) {
            // With no rows scanned the threshold drops to 0, so every stored index is shifted by
            // inc.
            accu = 0;
        }
        for (int i = 0; i < bottom; i++) {
            value = ret.getDatum2I(i);

            if (value >= accu) {
                // E.g. stored {2,5,9} with threshold 5 and inc 3 become {2,8,12}.
                ret.setDatum2I(i, ret.getDatum2I(i) + inc);
            }
        }

        if (currentIndex > 0) {
            ret.addAll(list, false);

            // Sorting the backing int array over the first tmpLength entries restores ascending
            // order once the shifted old entries and the appended new ones are combined.
            Arrays.sort((int[]) ret.getData(), 0, tmpLength);
            ret.setLimit(tmpLength);
        }
        // Only this range's matches are returned; the merged set stays in result.
        return list;
    }

    @Override
    public ObservableDataSet<?> filter(ObservableDataSet<?> baseSet) {
        int length = sourceLength();

        if (baseSet != null) {
            length = baseSet.getLength();
        }

        // The previous result is released first; if the parallel branch fails, result stays null
        // and an exception is thrown.
        if (result != null) {
            result.clearResource();
            result = null;
        }

        // A tenth of the input length serves as the growth step for collectRange.
        int inc = length / 10;
        if (length > 65535) {

            // setup two tasks for upper and lower half of data set
            ArrayList<Callable<ObservableDataSet<?>>> tasks = new ArrayList<>();

            // E.g. a length of 100000 gives two tasks over [0,50000] and [50001,99999]; the second
            // end is clamped to length - 1.
            int chunkDiv = length / 2;
            int chunks = (int) Math.ceil(length / chunkDiv);
            int start = 0, end = chunkDiv;
            for (int i = 0; i < chunks; i++) {
                final int fstart = start;
                final int fend = end;
                final ObservableDataSet<?> fSet = baseSet;

                System.err.println("Segment range:" + start + "," + end);
                tasks.add(new Callable<ObservableDataSet<?>>() {

                    @Override
                    public ObservableDataSet<?> call() throws Exception {
                        return collectRange(fSet, fstart, fend, inc);
                    }

                });

                start = end + 1;
                end = Math.min(end + chunkDiv, length - 1);
            }

            ExecutorService pool;

            try {
                ObservableDataSet<?> fullyList = DataSets.IntFactory.createIntSet(16);

                System.err.println(source.getKey() + " Spanning thread: " + tasks.size());
                pool = ThreadPools.getInstance().getCachedPool();
                // invokeAll blocks until every task finishes; get then rethrows any task failure
                // as an ExecutionException.
                List<Future<ObservableDataSet<?>>> myfuture = pool.invokeAll(tasks);

                ObservableDataSet<?>[] subFullyList = new ObservableDataSet<?>[myfuture.size()];
                int index = 0;
                for (Future<ObservableDataSet<?>> future : myfuture) {
                    subFullyList[index++] = future.get();
                }

                long t1 = System.currentTimeMillis();
                for (int i = 0; i < myfuture.size(); i++) {
                    // Appending in task order keeps the indices in the same order that a single
                    // sequential scan would give.
                    fullyList.addAll(subFullyList[i], false);
                }
                long t2 = System.currentTimeMillis();
                System.err.println("Time taken for joining result - " + ((double) t2 - t1) / 1000);

                result = fullyList;

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                throw new IllegalStateException(e);
            }
        } else {
            // Small inputs are scanned on the calling thread over the inclusive range 0 to length
            // - 1.
            result = collectRange(baseSet, 0, length - 1, inc);
        }

        return result;
    }

    @Override
    public ObservableDataSet<?> getResult() {
        return result;
    }

    /**
     * Reads the value at keySeq through readValue and returns the predicate's verdict on it.
     */
    protected boolean matches(int keySeq, boolean sorted) {
        Object value = readValue(keySeq, sorted);
        return predicate.evaluate(value);
    }

    public SingleFieldFilter(ObservableDataSet<?> source, Predicate predicate) {
        this.source = source;
        this.predicate = predicate;
    }

}
