package aggregate;

import app.core.Clearable;
import app.core.Duplicable;
import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.CursorDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.SetSynchronizingObserver;
import com.valletro.util.ObserverSubject;

/**
 * Keeps target in step with source: each group of source rows becomes one output row, holding the
 * last group-key value followed by one aggregate per handled column. Each change is only recorded;
 * it is fired to target listeners on the next fire*FromObserved callback.
 */
public class GroupedAggregate implements Cloneable, Duplicable<GroupedAggregate>, Clearable, SetSynchronizingObserver {
    private GroupIterator groups;

    /**
     * Specify which padding index to map the GroupIterator against
     */
    private int groupIndex;

    private AggregateFunction[] aggregates;

    private ObservableDataSet<?> source;
    private ObservableDataSet<?> target;

    private int changeStart;
    private int changeEnd;

    /**
     * -1 means nothing pending; 0 to 4 select the notification sent by flushPending.
     */
    private byte pendingChange = -1;

    /**
     * Sends out the fire actions to its own listeners together with the correct notification states.
     */
    private void flushPending ()
    {
        // If there are no change being listened or the required information is unavailable, do not fire.
        if (pendingChange == -1 || changeStart == -1 || changeEnd == -1)
        {
            return;
        }

        // An empty range is widened to cover one group.
        if (changeStart == changeEnd)
        {
            // For example, start 3 and end 3 become 3..4, so one group is reported.
            changeEnd += 1;
        }

        getGroups();


        final int limit = target.getLimit();

        final int offset;
        final int end;

        // Group ids are scaled to element offsets by the target padding. For example, groups 2..4
        // with padding 5 give offsets 10..20, with the end clamped to the limit.
        offset = Math.max(changeStart * target.getPadding(), 0);
        end = Math.min(changeEnd * target.getPadding(), limit);



        // Sends notification
        switch (pendingChange)
        {
            case 0:     // data added
                target.fireDataAdded(target, offset, end, limit);
                break;
            case 1:     // data inserted
                target.fireDataInserted(target, offset, end, limit);
                break;
            case 2:     // data updated
                target.fireDataUpdated(target, offset, end, limit);
                break;
            case 3:     // limit changed
                target.fireLimitChangedFromObserved(target, target.getLimit());
                target.fireOffsetChangedFromObserved(target, target.getOffset());
                break;
            case 4:     // offset changed
                target.fireOffsetChangedFromObserved(target, target.getOffset());
                break;
            default:
        }

        // Clears the state once fired
        pendingChange = -1;
        changeStart = -1;
        changeEnd = -1;
    }


    
    /**
     * Only grows. Existing functions keep their index, and new slots stay null until set.
     */
    private void ensureCapacity(int capacity)
    {
    	if(aggregates != null && aggregates.length >= capacity)
    		return;
    	
    	AggregateFunction[] newAggregates = new AggregateFunction[capacity];
    	
    	if(aggregates != null)
    	{
    		System.arraycopy(aggregates, 0, newAggregates, 0, aggregates.length);
    	}
    	
    	aggregates = newAggregates;
    }

    /**
     * Returns the size in bytes of the given data type, or -1 when unknown.
     */
    static int dataTypeSize(int dataType)
    {
        // computeSeries uses these sizes to advance the input column index by as many output-type
        // slots as a column spans.
        switch(dataType)
        {
            case 0:
                return 1;
            case 1:
                return 4;
            case 2:
                return 4;
            case 3:
                return 8;
            case 4:
                return 2;
            case 6:
                return 8;
            default:
                return -1;
        }
    }

    /**
     * Recomputes the group holding aOffset. When that is the last group, the range runs to the end
     * of the input; otherwise it covers that group and the next.
     */
    private synchronized void updateGroup(ObservableDataSet<?> aObservedSet, int aOffset)
    {
        if(aObservedSet != source)
        {
            return;
        }

        final GroupIterator groups = getGroups();
        final int oldSize = groups.size();

        final int groupId = groups.indexOfOffset(aOffset / aObservedSet.getPadding());
        final int nextId;
        if(groupId == oldSize - 1)           // The last group
        {
            // Sentinel for "through the last group", which aggregateRange maps to the input limit.
            nextId = 2147483645;
        }
        else
        {
            nextId = groupId + 1;
        }

        // Recompute the affected groups
        aggregateRange(aObservedSet, target, groupId, nextId);
        final int newSize = groups.size();

        // An unchanged group count is reported as an update of the last group. A higher count is
        // reported as the new groups being added.
        if(oldSize == newSize) {
            changeStart = oldSize - 1;
            changeEnd = oldSize;

            pendingChange = 2;
        }
        else
        {
            changeStart = oldSize;
            changeEnd = newSize;

            pendingChange = 0;
        }
    }

    /**
     * Columns with these type codes get no aggregate output, and the column index advances by one.
     */
    private static boolean isSkippedType(ObservableDataSet<?> aTarget, int paddingId)
    {
        final byte dataType = aTarget.getPaddingGroupDataType(paddingId);
        return dataType == 7 || dataType == -127 || dataType == 8;
    }

    private static void throwInvalidGroupIndex(int aGroupIdx, int aPadding)
    {
        throw new IllegalArgumentException("Invalid 'groupIdx': " + aGroupIdx + " It is greater than number of datum for a padding:" + aPadding);
    }

    /**
     * Creates a copy of this aggregate.
     * @return  a copy of this aggregate.
     */
    public GroupedAggregate copy ()
    {
        return (GroupedAggregate) clone();
    }

    /**
     * Duplicable's name for copy().
     */
    @Override
    public GroupedAggregate duplicate ()
    {
        return copy();
    }

    /**
     * Releases all resources allocated by this aggregate.
     */
    @Override
    public void clearResource ()
    {
        // Groups, the source observer link and the target are all released here, so they belong to
        // this aggregate.
        if(groups != null)
        {
            groups.clearResource();
            groups = null;
        }

        if(source != null)
        {
            ((ObserverSubject) source).deleteObserver(this);
            source = null;
        }

        if(target != null)
        {
            target.clearResource();
            target = null;
        }

        aggregates = null;
    }

    /**
     * super.clone() is shallow: groups, source and target stay shared with the original. Only the
     * aggregates array is copied, so setAggregate on the copy leaves the original unchanged.
     */
    protected Object clone ()
    {
        try
        {
            GroupedAggregate clone = (GroupedAggregate) super.clone();

            // Clone the aggregates
            final AggregateFunction[] oldArray = clone.aggregates;
            clone.aggregates = null;

            if(oldArray != null)
            {
                // Copy all existing ones
                clone.ensureCapacity(oldArray.length);
                System.arraycopy(oldArray, 0, clone.aggregates, 0, oldArray.length);
            }

            return clone;
        }
        catch ( CloneNotSupportedException ex )
        {
            // Not reached while the class implements Cloneable.
            return null;
        }
    }

    /**
     * Appends one row per group to aOutput, or to a new set when aOutput is null. A group clause
     * must be set first, and groupIndex must be below the padding group size. dateId goes to
     * groups.begin: -32144 rewinds the groups, and any other value keeps the current position.
     */
    public synchronized ObservableDataSet<?> computeSeries(ObservableDataSet<?> aInputSet, ObservableDataSet<?> aOutput, int dateId)
    {
        if(aInputSet == null)
            return null;

        final int padding = aInputSet.getPaddingGroupSize();
        if(groupIndex >= padding)
        {
            throwInvalidGroupIndex(groupIndex, padding);
        }

        final byte groupType = aInputSet.getPaddingGroupDataType(groupIndex);

        // One-column view of the key column, used to find the group boundaries.
        ObservableDataSet<?> colView = aInputSet.deriveView(groupIndex, aInputSet.getOffset(), aInputSet.getPadding(), 1, aInputSet.getLimit(),
                groupType, 0.0, 0.0);

        colView.setKey(aInputSet.getKey() + "Column-View");
        // The cursor is re-ranged to each column and each group below.
        CursorDataSet<?> cursor = aInputSet.deriveCursor(0, 0, aInputSet.getPadding(), aInputSet.getPaddingGroupSize(), aInputSet.getLimit(), 0.0, 0.0);

        groups.begin(colView, dateId);

        // For example, 4 groups with padding 3 need 12 slots.
        final int capacity = groups.size() * aInputSet.getPadding();
        if(aOutput == null)
        {
            aOutput = aInputSet.derive(0, 0, capacity);
        }
        else
        {
            aOutput.ensureCapacity(capacity);
        }

        final int funcSize = aggregates == null ? 0 : aggregates.length;
        final int inputPadding = aInputSet.getPadding();

        // A composite set reports its child type, so the size ratio below compares element sizes.
        byte outputType = aInputSet.getDataType();
        if(aInputSet instanceof CompositeDataSet)
        {
            outputType = ((CompositeDataSet) aInputSet).getChildDataType();
        }

        try
        {
            while (groups.hasNext())
            {
                ObservableDataSet<?> groupSet = groups.next();

                if(groupSet == null)
                    continue;

                // First value of each row: the last key-column value inside the group.
                aOutput.addDatum(groupSet.getDatum2F(groupSet.getLength() - 1), false);

                if(aggregates == null)
                {
                    continue;
                }

                // j walks the aggregate slots and idx walks the input columns. The loop stops when
                // either runs out.
                for(int j=0,idx=0;j < funcSize && idx < aInputSet.getPadding();j++)
                {
                    // No aggregate is written for slot groupIndex, for null slots, or for skipped
                    // column types.
                    if (aggregates[j] != null && j != groupIndex && !isSkippedType(aInputSet, idx))
                    {
                        final byte dataType = aInputSet.getPaddingGroupDataType(idx);
                        cursor.setRange(idx, inputPadding, 1, dataType);
                        cursor.setOffset(groupSet.getOffset());
                        cursor.setLimit(groupSet.getLimit());

                        aOutput.addDatum(((Double) aggregates[j].evaluate(cursor)).doubleValue(), dataType, false);
                        // A wide column spans several output slots. For example, an 8-byte column
                        // with a 4-byte output type advances idx by 2.
                        idx += dataTypeSize(dataType) / dataTypeSize(outputType);
                    }
                    else
                    {
                        idx++;
                    }
                }
            }
        }
        catch(Throwable t)
        {
            // Errors are printed and passed on, so a partly filled output is not returned.
            t.printStackTrace();
            if(t instanceof RuntimeException)
                throw (RuntimeException) t;
            if(t instanceof Error)
                throw (Error) t;
            throw new RuntimeException(t);
        }
        finally       // End of the column view as the grouping is completed.
        {
            // Releases the temporary view and cursor even after a failure.
            aInputSet.deleteObserver(colView);                              // Clears up the remaining view
            colView.clearResource();

            if(cursor != null)
            {
                cursor.clearResource();
            }
        }

        return aOutput;
    }

    /**
     * Updates the aggregation when new data are added.
     * @param aObservedSet The observed data set that issue the augmentation of data.
     * @param aOffset The start index of newly added data.
     * @param aLimit The last index of newly added data.
     * @param aCurrentLimit The last index of data.
     */
    public synchronized void dataAdded(ObservableDataSet<?> aObservedSet, int aOffset, int aLimit, int aCurrentLimit)
    {
        if(aObservedSet != source) // Ensure we can only read this set.
        {
            return;
        }

        final GroupIterator groups = getGroups();
        final int oldSize = groups.size();

        // closingGroupId is the last group, or 0 when there are none.
        final int oldTargetLimit = oldSize - 1;
        final int closingGroupId = Math.max(0, oldTargetLimit);

        // Re-aggregate from the closing group when the data are added at or after its start.
        if(groups.startOf(closingGroupId) <= aOffset)        // Merge last grouping.
        {
            // Recomputing from the closing group to the end lets new rows either extend it or open
            // new groups.
            aggregateRange(aObservedSet, target, closingGroupId, 2147483645);
        }

        final int newSize = groups.size();
        if(oldSize == newSize)
        {
            // Only need to update the value, since all is in the same group.

            changeStart = oldTargetLimit;
            changeEnd = oldSize;

            pendingChange = 2;
        }
        else
        {
            changeStart = oldSize;
            changeEnd = newSize;

            pendingChange = 0;
        }
    }


    /**
     * Recomputes all groups when data are inserted at the start. Otherwise, it redirects the request to the update listener.
     * @param aObservedSet The observed data set that triggers this action.
     * @param aOffset The offset where is being insert.
     * @param aLimit The limit
     * @param aCurrentLimit The current limit of the data set.
     */
    public synchronized void dataInserted(ObservableDataSet<?> aObservedSet, int aOffset, int aLimit, int aCurrentLimit)
    {
        if(aObservedSet != source)
        {
            return;
        }

        // Only an insertion at the front rebuilds all groups; anywhere else it is treated as an
        // update.
        if(aOffset != 0)
        {
            dataUpdated(aObservedSet, aOffset, aLimit, aCurrentLimit);
            return;
        }

        final GroupIterator groups = getGroups();
        final int oldSize = groups.size();

        // Set the limit to zero to allow re-computation
        target.setLimit(0);

        // Set the groups to the top to allow re-aggregation
        groups.reset();

        // Compute the results
        computeSeries(aObservedSet, target, 0);

        final int newSize = groups.size();

        // Prepare fire state
        changeStart = 0;
        // For example, 5 groups before and 7 after report 0..2. A shrink reports 0..0, which
        // flushPending widens to one group.
        changeEnd = Math.max(0, newSize - oldSize);
        pendingChange = 1;
    }


    /**
     * Updates the aggregation when data are updated.
     * @param aObservedSet The observed data set that issue the set of data.
     * @param aOffset The start index of updated data.
     * @param aLimit The last index of updated data.
     * @param aCurrentLimit The last index of data.
     */
    public synchronized void dataUpdated(ObservableDataSet<?> aObservedSet, int aOffset, int aLimit, int aCurrentLimit)
    {
        if(aObservedSet != source)
        {
            return;
        }

        // An update at the first row rebuilds every group and is reported as an update.
        if(aOffset == 0)
        {
            reset();
            markChange(aObservedSet, "Test", (byte) 2);
            return;
        }

        final ObservableDataSet<?> target = this.target;
        final GroupIterator groups = getGroups();
        final int oldSize = groups.size();

        final int padding = aObservedSet.getPadding();

        // Element offsets become row indices. For example, offset 12 with padding 4 is row 3.
        final int begin = groups.indexOfOffset(aOffset / padding);
        final int end = groups.indexOfOffset(aLimit / padding);

        aggregateRange(aObservedSet, target, begin, end);

        final int newSize = groups.size();
        // Only an update to the recomputed groups.
        if(oldSize == newSize)
        {
            changeStart = begin;
            changeEnd = end + 1;

            pendingChange = 2;
        }
        else
        {
            changeStart = oldSize;
            changeEnd = newSize;

            pendingChange = 0;
        }
    }

    public synchronized void datumAdded(ObservableDataSet<?> aObservedSet, int aOffset, double aValue, int aCapacity)
    {
        // Update the resultant aggregate at the given range.
        updateGroup(aObservedSet, aOffset);
    }

    public synchronized void datumUpdated(ObservableDataSet<?> aObservedSet, int aOffset, double aValue)
    {
        // Update the resultant aggregate at the given range.
        updateGroup(aObservedSet, aOffset);
    }


    public synchronized ObservableDataSet<?> aggregateRange(ObservableDataSet<?> aInputData, ObservableDataSet<?> aOutputData, int begin, int end)
    {
        if(aInputData == null)
            return aOutputData;

        final GroupIterator groups = getGroups();

        if(begin == end)
        {
            end = Math.min(end + 1, groups.size());
        }

        // Remembered so that the final limit never drops below the old one.
        final int limit = aOutputData.getLimit();

        // Split out all segments to be computed
        ObservableDataSet<?> colView = aInputData.duplicate();

        groups.setPosition(begin);

        final int padding = aInputData.getPadding();
        // The group start in rows is scaled to elements; -1 from startOf is clamped to 0.
        final int offset = Math.max(0, groups.startOf(begin)) * padding;         // Get the actual offset of the first group to begin with.

        // Output rows are written from the row of group begin. For example, begin 3 with output
        // padding 4 starts at element 12.
        final int convOffset = begin * aOutputData.getPadding();

        final int limitPos;
        // The sentinel, or a group past the last, reads to the input limit. Otherwise the range
        // ends at group end, clamped to capacity.
        if(end == 2147483645 || end >= groups.size())
            limitPos = aInputData.getLimit();
        else
            limitPos = Math.max(0, Math.min(groups.endOf(end) * aInputData.getPadding(), aInputData.getCapacity()));

        colView.setOffsetAndLimit(offset, limitPos, false, false);

        // With offset and limit both equal to convOffset, addDatum in computeSeries appends from
        // that row.
        aOutputData.setOffsetAndLimit(convOffset, convOffset, false, false);      // To derive series to let it append from this position.

        // Do the series computation
        computeSeries(colView, aOutputData, offset / padding);

        // Reset in the output as it may accept fixed dataset
        aOutputData.setOffset(0);
        aOutputData.setLimit(Math.max(aOutputData.getLimit(), limit));

        return aOutputData;
    }

    /**
     * Every fire*FromObserved callback flushes the same pending state; which callback arrives does
     * not matter.
     */
    public synchronized void fireDataAddedFromObserved(ObservableDataSet<?> aSrc, int aOffset, int aLimit, int aOldSize)
    {
        flushPending();
    }

    public synchronized void fireDataInsertedFromObserved(ObservableDataSet<?> aSrc, int aOffset, int aLimit, int aOldSize)
    {
        flushPending();
    }

    public synchronized void fireDataUpdatedFromObserved(ObservableDataSet<?> aSrc, int aOffset, int aLimit, int aOldSize)
    {
        flushPending();
    }

    public synchronized void fireDatumAddedFromObserved(ObservableDataSet<?> aSrc, int aOffset, double aValue, int aOldCapacity)
    {
        flushPending();
    }

    public synchronized void fireDatumUpdatedFromObserved(ObservableDataSet<?> aSrc, int aOffset, double aVal, int aOldLimit)
    {
        flushPending();
    }

    public synchronized void fireLimitChangedFromObserved(ObservableDataSet<?> aSrc, int aOldLimit)
    {
        flushPending();
    }

    public synchronized void fireOffsetChangedFromObserved(ObservableDataSet<?> aSrc, int aOldOffset)
    {
        flushPending();
    }

    public GroupIterator getGroups()
    {
        return groups;
    }

    /**
     * Full rebuild into target, without rewinding the groups; callers reset first when needed. The
     * range reported is 0..|diff|. For example, 6 groups down to 4 gives 0..2, and no change gives
     * 0..0, which is widened to one group when flushed.
     */
    public synchronized void markChange(ObservableDataSet<?> aObservedSet, String aReason, byte aChange)
    {
        if(aObservedSet != source)
        {
            return;
        }

        final GroupIterator groups = getGroups();

        final int size = groups.size();

        // Makes use of the target as a holder of the result.
        target.setLimit(0);

        computeSeries(aObservedSet, target, 0);

        final int diff = groups.size() - size;

        if(diff >= 0)
        {
            changeStart = 0;
            changeEnd = diff;
        }
        else
        {
            changeStart = 0;
            changeEnd = -diff;
        }

        // Ends up with a state of change after the update
        pendingChange = aChange;
    }

    public synchronized void limitChanged(ObservableDataSet<?> aObservedSet, int aCurrentLimit)
    {
        // A limit of 0 rewinds the groups, so the rebuild starts empty.
        if(aCurrentLimit == 0)      // handle clearOffset
        {
            reset();
        }

        markChange(aObservedSet, "LIMIT_CHG Src(LT" + aCurrentLimit + ")", (byte) 3);
    }

    /**
     * Slots left between set indexes stay null and are skipped by computeSeries.
     */
    public void setAggregate(int targetIndex, AggregateFunction cluAggregate)
    {
        if(targetIndex < 0)
            throw new IllegalArgumentException("Invalid 'iIndex' less than zero");

        if(cluAggregate == null)
            throw new NullPointerException("Missing 'cluAggregate' in the arguments.");

        ensureCapacity(targetIndex + 1);
        aggregates[targetIndex] = cluAggregate;
    }

    /**
     * There is no upper bound check here; computeSeries checks groupIndex against the padding
     * group size.
     */
    public void setGroupClause(int targetIndex, GroupIterator clause)
    {
        if(clause == null)
            throw new NullPointerException("Missing 'group clause' in the argument.");

        if(targetIndex < 0)
        {
            throw new IllegalArgumentException("Invalid 'index' less than zero.");
        }

        this.groupIndex = targetIndex;
        this.groups = clause;
    }

    public synchronized void offsetChanged(ObservableDataSet<?> aObservedSet, int aOldOffset)
    {
        reset();
        markChange(aObservedSet, "OFFSET_CHG Src(OF" + aOldOffset + ")", (byte) 4);
    }

    /**
     * Only rewinds the group iterator; the target keeps its data.
     */
    public void reset()
    {
        groups.reset();
    }

    /**
     * A null argument is ignored, and the previous set is kept.
     */
    public void setSynchronizingSet(ObservableDataSet<?> aTargetSet)
    {
        if(aTargetSet == null)
            return;

        target = aTargetSet;
    }

    public void setSynchronizingSource(ObservableDataSet<?> aSourceSet)
    {
        if(aSourceSet == null)
            return;

        source = aSourceSet;
    }

    /**
     * The observed set is the source, not the target it keeps in step.
     */
    @Override
    public ObservableDataSet<?> getObservingSet()
    {
        return source;
    }
}
