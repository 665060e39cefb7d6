package com.valletro.calculator;

import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.DataSets;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

import java.io.PrintStream;

@FunctionDefinition(
	symbol = "QSORT",
	numberOfSources = 1, 
	numberOfParameters = 3, 
	argumentType = {ObservableDataSet.class, Number.class, Number.class, Number.class},
	contextClass = QSORT.Context.class,
	setCreationMode = FunctionDefinition.SetMode.CUSTOM,
	primarySourceIndex = 0,
	
	onDataUpdate = FunctionDefinition.SyncMode.FULL,
	onDataInsert = FunctionDefinition.SyncMode.FULL,
	onDataAdd = FunctionDefinition.SyncMode.FULL,
	
	onDatumUpdate = FunctionDefinition.SyncMode.FULL,
	onDatumAdd = FunctionDefinition.SyncMode.FULL
)
public class QSORT extends DirectTransformationSetFunction<QSORT.Context>{

	/** The singleton instance. */
	public static final QSORT SINGLETON= new QSORT();
	
	/** The Constant DEBUG. */
	static final boolean DEBUG = false;
	
	/**
	 * The Class Context.
	 */
	static class Context extends DirectTransformationSetFunction.Context{
	
		/**
		 * Instantiates a new context.
		 */
		Context(){
			// Five memory slots hold padding, group index, data type, sync and sort mode.
			super(QSORT.SINGLETON, 5);
		}
		
		/**
		 * Configure.
		 * 
		 * @param padding the padding
		 * @param paddingGroupIndex the padding group index
		 * @param sortMode the sort mode
		 * @param dataType the data type
		 * @param sync the sync
		 */
		private void configure(final int padding, final int paddingGroupIndex, final byte sortMode, final byte dataType, final boolean sync){
			// Slot layout: 0 padding, 1 group index, 2 data type, 3 sync as 1.0 or 0.0, 4 sort
			// mode.
			super.setMemoryValue(0, padding);
			super.setMemoryValue(1, paddingGroupIndex);
			super.setMemoryValue(2, dataType);
			super.setMemoryValue(3, sync ? 1.0d : 0.0d);
			super.setMemoryValue(4, sortMode);
		}
		
		private final byte getDataType(){
			return (byte) super.getMemoryValue(2);
		}
		
		/**
		 * Gets the padding.
		 * 
		 * @return the padding
		 */
		private final int getPadding(){
			return (int) super.getMemoryValue(0);
		}
		
		/**
		 * Gets the padding group index.
		 * 
		 * @return the padding group index
		 */
		private final int getPaddingGroupIndex(){
			return (int) super.getMemoryValue(1);
		}
		
		private final byte getSortMode(){
			return (byte) super.getMemoryValue(4);
		}
		
		/**
		 * Checks if is sync.
		 * 
		 * @return true, if is sync
		 */
		private final boolean isSync(){
			return (int) super.getMemoryValue(3) >= 1;
		}
		
		@Override
		protected final int mapFx2Src(final int i){
			final byte sortMode = getSortMode();
			if(sortMode == QSORT_PER_DATUM_MODE){
				return i;
			}
			else if(sortMode == QSORT_PER_PADDING_MODE){
				// Result index i maps to the first source position of row i. With padding 4,
				// result 3 maps to source 12.
				return i * getPadding(); 
			}
			else
				throw new IllegalArgumentException("Unable to resolve sort mode during #mapFx2Src:" + sortMode);
		}
		
		@Override
		protected final int mapLengthSrc2Fx(final int i){
			final byte sortMode = getSortMode();
			if(sortMode == QSORT_PER_DATUM_MODE){
				return i;
			}
			else if(sortMode == QSORT_PER_PADDING_MODE){
				// A partial trailing row counts as one result. With source length 10 and padding
				// 4, there are 3 results.
				return (int)Math.ceil(i / (double) getPadding());
			}
			else
				throw new IllegalArgumentException("Unable to resolve sort mode during #mapLengthSrc2Fx:" + sortMode);
		}
		
		@Override
		protected final int mapSrc2Fx(final int i){
			final byte sortMode = getSortMode();
			if(sortMode == QSORT_PER_DATUM_MODE){
				return i;
			}
			else if(sortMode == QSORT_PER_PADDING_MODE){
				// With padding 4, source position 10 falls in result row 2.
				return (int)Math.floor(i / (double) getPadding());
			}
			else
				throw new IllegalArgumentException("Unable to resolve sort mode during #mapSrc2Fx:" + sortMode);
		}
	}
	
	private static byte QSORT_PER_DATUM_MODE = 0;
	private static byte QSORT_PER_PADDING_MODE = 1;
	
	@Override
	public ObservableDataSet<?> calculate(final Context context) {
		final int eventType = context.getEventType();
		// An added datum inserts at the last result slot and an updated datum at the event offset.
		// Any other type passes -1, which asks for a full re-sort.
		final int eventIndex = (eventType == Context.EVENT_TYPE_DATUM_ADDED) ? context.getResult().getCapacity() - 1 : (eventType == Context.EVENT_TYPE_DATUM_UPDATED) ? context.getEventOffset() : -1;
		// A second source, when present, breaks ties. Validation is skipped here because configure
		// already ran it.
		return quickSort(context.getSource(), context.getResult(), context.getSourceCount() <= 1 ? null : context.getSource(1), context.getPaddingGroupIndex(), context.getDataType(), context.isSync(), false, eventIndex);
	}

	/**
	 * Configure.
	 * 
	 * @param context the context
	 * @param argList the arguments
	 * @param observables the observables
	 */
	@Override
	public void configure(final Context context, final Object argList,
		final ObservableDataSet<?>... observables) {
		super.configure(context, argList, observables);
		final int padding = context.getSource().getPadding();
		// The group index defaults to 0, and -1 selects per-datum sorting.
		final int paddingGroupIndex = super.getNumericValue(argList, 0, 0);
		final byte sortMode = paddingGroupIndex == -1 ? QSORT_PER_DATUM_MODE : QSORT_PER_PADDING_MODE;
		// -1 lets the data type be determined from the source at sort time.
		final byte dataType = (byte) super.getNumericValue(argList, 1, -1);
		// Sync defaults to on.
		final boolean sync = super.getNumericValue(argList, 2, 1) >= 1;
		// Validation runs before the context is configured, so a bad index leaves the context
		// unchanged.
		this.validate(context.getSource(), padding, paddingGroupIndex);
		context.configure(padding, paddingGroupIndex, sortMode, dataType, sync);
	}
	
	static void dumpEqualToPivot(final PrintStream stream, final int i, final Number num, final Number pivot){
		stream.println("Value: " + num + " Index: " + i + " equal to pivot: " + pivot);
	}
	
	static void dumpGreaterThanPivot(final PrintStream stream, final int i, final Number num, final Number pivot){
		stream.println("Value: " + num + " Index: " + i + " greater than pivot: " + pivot);
	}
	
	static void dumpLesserThanPivot(final PrintStream stream, final int i, final Number num, final Number pivot){
		stream.println("Value: " + num + " Index: " + i + " less than pivot: " + pivot);
	}
	
	static void dumpSortedDataSet(final PrintStream stream, final ObservableDataSet<?> source, final ObservableDataSet<?> result, final int paddingGroupIndex, final int padding, final byte sortMode){
		stream.println("[ Thread : " + Thread.currentThread());
		if(sortMode == QSORT_PER_DATUM_MODE){
			for (int i = 0, l = result.getLength(); i < l; i++) {
				stream.println(i + " - " + source.getDatum( (source != result && !source.isViewSorting() ? result.getDatum2I(i) * padding : i * padding) + paddingGroupIndex));
			}
		}
		else if (sortMode == QSORT_PER_PADDING_MODE){
			for (int i = 0, l = source.getLength() / padding; i < l; i++) {
				final int sortedPos = (source != result && !source.isViewSorting() ? result.getDatum2I(i) * padding : i * padding);
				stream.print(i + " - {");
				stream.print(result.getDatum2I(i) + ", " + source.getDatum2L(sortedPos + paddingGroupIndex));
				stream.println('}');	
			}
		}
		stream.println(']');
	}

	/**
	 * Generate key.
	 */
	@Override
	public String generateKey(final Context context) {
		final int paddingGroupIndex = context.getPaddingGroupIndex();
		final byte dataType = context.getDataType();
		final boolean sync = context.isSync();
		return generateKey(context.getSource(), paddingGroupIndex, dataType, sync).toString();
	}

	@Override
	public Context createContext() {
		return new Context();
	}
	
	private long getLong(final int i, final ObservableDataSet<?> source, final ObservableDataSet<?> result, final int paddingGroupIndex, final int padding){
		// Result entry i holds a source row number. Example: padding 3, group index 1, result[i] =
		// 4 reads source position 13.
		final int sortedPos =  result.getDatum2I(i) * padding;
		return source.getDatum2L(sortedPos + paddingGroupIndex);
	}
	
	/**
	 * Returns the index of the median of the three indexed longs.
	 */
	private final int med3L(final ObservableDataSet<?> source, final ObservableDataSet<?> result, final int paddingGroupIndex, final byte dataType, final int padding, int a, int b, int c, final byte sortMode
	) { 
		// Values are always read as long here, whatever dataType is, and sortMode is not read.
		final long currentVal = getLong(a, source, result, paddingGroupIndex, padding);
		final long targetVal = getLong(b, source, result, paddingGroupIndex, padding);
		final long checkVal = getLong(c, source, result, paddingGroupIndex, padding);
		// Example: values 5, 9, 7 at a, b, c return c.
		return 
			currentVal < targetVal ? 
			 (targetVal < checkVal ? b : currentVal < checkVal ? c : a) : 
		    (targetVal > checkVal ? b : currentVal > checkVal ? c : a);
	} 

	/**
	 * Partitions x[low .. high] around the element at pivotIndex, dispatching on the data type.
	 * 
	 * @param x the index set being sorted
	 * @param comp the secondary comparison set, or null
	 * @param pivotIndex the pivot position
	 * @param low the first position
	 * @param high the last position
	 * @return the final pivot position
	 */
	private final int partition(final ObservableDataSet<?> source, final ObservableDataSet<?> x, final ObservableDataSet<?> comp, final int paddingGroupIndex, final byte dataType, final int padding,final int pivotIndex, final int low, final int high, final byte sortMode){
		// Codes 0 to 3 select byte, int, float and double partitioning. Any other code returns
		// position 0 without moving anything.
		switch (dataType){ 
			case IDataSet.DATA_TYPE_BYTE: return partitionB(source, x, comp, paddingGroupIndex, padding, pivotIndex, low, high);
			case IDataSet.DATA_TYPE_INTEGER: return partitionI(source, x, comp, paddingGroupIndex, padding, pivotIndex, low, high);
			case IDataSet.DATA_TYPE_FLOAT: return partitionF(source, x, comp, paddingGroupIndex, padding, pivotIndex, low, high);
			case IDataSet.DATA_TYPE_DOUBLE: return partitionD(source, x, comp, paddingGroupIndex, padding, pivotIndex, low, high); 
			default: 
				return 0;
		}
	}
	
	/** 
	 * Partitions byte data.
	 */
	private int partitionB(final ObservableDataSet<?> source, final ObservableDataSet<?> x, final ObservableDataSet<?> comp, final int paddingGroupIndex, final int padding, final int pivotIndex, int low, int high
			){		
		// Pivot is based on the cursor position in the source
		int sourceCursor;
		if(source != x){
			sourceCursor = x.getDatum2I(pivotIndex) * padding;
		}
		else{
			sourceCursor = pivotIndex * padding;
		}
		
		final byte pivot = source.getDatum2B(sourceCursor + paddingGroupIndex);
		
		// Oftentimes, two datums is all that is left and it's easier to take a shortcut
		if(high - low == 1 && comp != null && source.getDatum2B(x.getDatum2I(high) * padding + paddingGroupIndex) == pivot){
			// This branch covers positions low and high, two slots with equal source values, and
			// orders them by comp values.
			final double pivotComp = comp.getDatum(pivotIndex);
			final double highComp = comp.getDatum(high);
			// Second pivot is the index of the low
			if(highComp < pivotComp){
				swap(x, high, low);
				return low+1;
			}
			else{
				return low;
			}
		}
		
		// Double.MIN_VALUE is only a placeholder, since comp == null short-circuits before it is
		// read.
		final double pivotComp = comp == null ? Double.MIN_VALUE : comp.getDatum(pivotIndex);
		// The pivot is parked at high so the loop over low..high-1 skips it. It is then swapped to
		// store, after every smaller entry.
		swap(x, pivotIndex, high);

		int store = low;
		for (int i = low; i <= high - 1; i++) {
			final byte k = source.getDatum2B(x.getDatum2I(i) * padding + paddingGroupIndex);
			// Equal source values are ordered by comp. Without comp, equal values go to the left
			// side.
			if (k < pivot || (k == pivot && (comp == null || comp.getDatum(i) < pivotComp))) {
				swap(x, i, store);
				store++;
			}
		}

		swap(x, store, high);
		return store;
	}
	
	/** 
	 * Partitions double data.
	 */
	private int partitionD(final ObservableDataSet<?> source, final ObservableDataSet<?> x, final ObservableDataSet<?> comp, final int paddingGroupIndex, final int padding, final int pivotIndex, int low, int high
			){		
		// Pivot is based on the cursor position in the source
		final int sourceCursor;
		if(source != x){
			sourceCursor = x.getDatum2I(pivotIndex) * padding;
		}
		else{
			sourceCursor = pivotIndex * padding;
		}
		
		final double pivot = source.getDatum2D(sourceCursor + paddingGroupIndex);
		
		// Oftentimes, two datums is all that is left and it's easier to take a shortcut
		if(high - low == 1 && comp != null && source.getDatum2D(x.getDatum2I(high) * padding + paddingGroupIndex) == pivot){
			final double pivotComp = comp.getDatum(pivotIndex);
			final double highComp = comp.getDatum(high);
			// Second pivot is the index of the low
			if(highComp < pivotComp){
				swap(x, high, low);
				return low+1;
			}
			else{
				return low;
			}
		}
		
		final double pivotComp = comp == null ? Double.MIN_VALUE : comp.getDatum(pivotIndex);
		swap(x, pivotIndex, high);

		int store = low;
		for (int i = low; i <= high - 1; i++) {
			final double k = source.getDatum2D(x.getDatum2I(i) * padding + paddingGroupIndex);
			if (k < pivot || (k == pivot && (comp == null || comp.getDatum(i) < pivotComp))) {
				swap(x, i, store);
				store++;
			}
		}

		swap(x, store, high);
		return store;
	}
	
	/** 
	 * Partitions float data.
	 */
	private int partitionF(final ObservableDataSet<?> source, final ObservableDataSet<?> x,  final ObservableDataSet<?> comp, final int paddingGroupIndex, final int padding, final int pivotIndex, int low, int high
	){		
		// Pivot is based on the cursor position in the source
		final int sourceCursor;
		if(source != x){
			sourceCursor = x.getDatum2I(pivotIndex) * padding;
		}
		else{
			sourceCursor = pivotIndex * padding;
		}
		final double pivot = source.getDatum2F(sourceCursor + paddingGroupIndex);
		
		// Oftentimes, two datums is all that is left and it's easier to take a shortcut
		if(high - low == 1 && comp != null && source.getDatum2F(x.getDatum2I(high) * padding + paddingGroupIndex) == pivot){
			final double pivotComp = comp.getDatum(pivotIndex);
			final double highComp = comp.getDatum(high);
			// Second pivot is the index of the low
			if(highComp < pivotComp){
				swap(x, high, low);
				return low+1;
			}
			else
				return low;
		}
		
		final double pivotComp = comp == null ? Double.MIN_VALUE : comp.getDatum(pivotIndex);
		swap(x, pivotIndex, high);

		// If a read throws, the error is passed on and no comparison runs.
		double k = 0;
		int store = low;
		for (int i = low; i <= high - 1; i++) {
			try{
			k = source.getDatum2F(x.getDatum2I(i) * padding + paddingGroupIndex);
			}
			catch(Throwable e){
				throw new RuntimeException(e);
			}
			if (k < pivot || (k == pivot && (comp == null || comp.getDatum(i) < pivotComp))) {
				swap(x, i, store);
				store++;
			}
		}

		swap(x, store, high);
		return store;
	}
	
	/** 
	 * Partitions int data.
	 */
	private int partitionI(final ObservableDataSet<?> source, final ObservableDataSet<?> x, final ObservableDataSet<?> comp, final int paddingGroupIndex, final int padding, final int pivotIndex, int low, int high
	){		
		// Pivot is based on the cursor position in the source
		final int sourceCursor;
		if(source != x){
			sourceCursor = x.getDatum2I(pivotIndex) * padding;
		}
		else{
			sourceCursor = pivotIndex * padding;
		}
		
		// Every int value is exactly representable as a double, so comparisons stay exact.
		final double pivot = source.getDatum2I(sourceCursor + paddingGroupIndex);
		
		// Oftentimes, two datums is all that is left and it's easier to take a shortcut
		if(high - low == 1 && comp != null && source.getDatum2I(x.getDatum2I(high) * padding + paddingGroupIndex) == pivot){
			final double pivotComp = comp.getDatum(pivotIndex);
			final double highComp = comp.getDatum(high);
			// Second pivot is the index of the low
			if(highComp < pivotComp){
				swap(x, high, low);
				return low+1;
			}
			else{
				return low;
			}
		}
		
		final double pivotComp = comp == null ? Double.MIN_VALUE : comp.getDatum(pivotIndex);
		swap(x, pivotIndex, high);

		int store = low;
		for (int i = low; i <= high - 1; i++) {
			final double k = source.getDatum2I(x.getDatum2I(i) * padding + paddingGroupIndex);
			if (k < pivot || (k == pivot && (comp == null || comp.getDatum(i) < pivotComp))) {
				swap(x, i, store);
				store++;
			}
		}

		swap(x, store, high);
		return store;
	}

	/**
	 * Chooses a pivot position in [off .. len] by median-of-three (or ninther for large ranges).
	 * 
	 * @param off the first position
	 * @param len the last position
	 * @return the pivot position
	 */
	private final int pivot(final ObservableDataSet<?> source, final ObservableDataSet<?> x, final int paddingGroupIndex, final byte dataType, final int padding, final int off, final int len, final byte sortMode) {
		final int l = len-off;
		int m = off + (l >> 1);
		if (l > 7) {
			int s = off;
			int n = len;
			if (l > 40) {
				// Ranges over 40 take a median of three medians. Example: off 0, len 48 gives k =
				// 6, sampling 0,6,12 / 18,24,30 / 36,42,48.
				final int k = l/8;
				s = med3L(source, x, paddingGroupIndex, dataType, padding, off, off+k, off+(2*k), sortMode);
				m = med3L(source, x, paddingGroupIndex, dataType, padding, m-k, m, m+k, sortMode);
				n = med3L(source, x, paddingGroupIndex, dataType, padding, n-(2*k), n-k, n, sortMode);
			}
			m = med3L(source, x, paddingGroupIndex, dataType, padding, s, m, n, sortMode);
		}
		return m;
	}

	/**
	 * Quick sort.
	 * 
	 * @param source the source
	 * @param x the index set being sorted
	 * @param b the secondary comparison set, or null
	 * @param paddingGroupIndex the padding group index
	 * @param padding the padding
	 * @param off the first position
	 * @param n the last position
	 * @param pivotIndex the pivot index
	 * @return the sorted index set
	 */
	private final ObservableDataSet<?> quickSort(final ObservableDataSet<?> source, final ObservableDataSet<?> x, final ObservableDataSet<?> b, final int paddingGroupIndex, final byte dataType, final int padding, final int off, final int n, final byte sortMode, final int pivotIndex) {
		int s = 0;
		if(n > off){
			// Only data type 6 takes the three-way long sort. Other types use middle-pivot
			// partitioning, which ignores pivotIndex.
			if(dataType == IDataSet.DATA_TYPE_LONG){
				sort0(source, x, b, paddingGroupIndex, dataType, padding, off, n, sortMode, pivotIndex, 0);
				return x;
			}
			else{
				s = partition(source, x, b, paddingGroupIndex, dataType, padding, (off + n) / 2, off, n, sortMode);
				quickSort(source, x, b, paddingGroupIndex, dataType, padding, off, s-1, sortMode, pivotIndex);
				quickSort(source, x, b, paddingGroupIndex, dataType, padding, s+1, n, sortMode, pivotIndex);
			}
		}
		return x;
    }
	
	private int sort0(final ObservableDataSet<?> source, final ObservableDataSet<?> x, final ObservableDataSet<?> b, final int paddingGroupIndex, final byte dataType, final int padding, final int off, final int len, final byte sortMode, int pivotIndex, int depth) {
		boolean propagateLevelUp = false;
        // Choose a partition element, v
        if (pivotIndex == -1) {
        	pivotIndex = pivot(source, x, paddingGroupIndex, dataType, padding, off, len, sortMode);
        	propagateLevelUp = true;
        }
        
        // Value of the pivot element
        long v = -1L;
        try{
        if(source != x){
        	v = source.getDatum2L( x.getDatum2I(pivotIndex) * padding + paddingGroupIndex );
        }
        else{
        	v = source.getDatum2L( pivotIndex * padding + paddingGroupIndex );
        }
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        
        // Full sort of [off .. len]
        if(propagateLevelUp){
        	// This cast and the swaps need x to be backed by an int[] of source row numbers.
        	final int[] xData = (int[]) x.getData();
        	// Insertion sort on small ranges
        	if (len - off + 1 < 7) {
        		for (int i = off; i < len + 1; i++) {
        			for (int j = i; j > off; j--) {
        				if (getLong(j - 1, source, x, paddingGroupIndex, padding) <= getLong(j, source, x, paddingGroupIndex, padding)) {
        					break;
        				}
        				swap(xData, j, j - 1);
        			}
        		}
        		return 0;
        	}
	        // Establish Invariant: v* (<v)* (>v)* v*
	        int a = off, b1 = a, c = len, d = c;
	        while(true) {
	            while (b1 <= c) {
	            	final long checkNum = source.getDatum2L(xData[b1] * padding + paddingGroupIndex);
	            	if (checkNum > v) break;
	            	else if (checkNum == v) swap(xData, a++, b1);
	            	b1++;
	            }
	            
	            while (c >= b1) {
	            	final long checkNum = source.getDatum2L(xData[c] * padding + paddingGroupIndex);
	            	if (checkNum < v) break;
	            	else if (checkNum == v) swap(xData, c, d--);
	            	c--;
	            }
	            
	            if (b1 > c) break;
	            swap(xData, b1++, c--);
	        }
	        
	        // Swap partition elements back to middle
	        int s;
	        // n is the exclusive end, one past len.
	        final int n = len + 1;
	        // This moves the smaller of the left equal block and the less-than block, so each
	        // block is swapped only once. Example: off 0, a 2, b1 7 gives s = 2, so positions 0..1
	        // swap with 5..6.
	        s = Math.min(a-off, b1-a);
	        vecswap(xData, off, b1-s, s);
	        s = Math.min(d-c, n-d-1);
	        vecswap(xData, b1, n-s, s);
	        
	        // Recursively sort non-partition-elements
	        if ((s = b1-a) > 1)
	        	sort0(source, x, b, paddingGroupIndex, dataType, padding, off, off + s - 1, sortMode, -1, depth+1);
	        if ((s = d-c) > 1)
	        	sort0(source, x, b, paddingGroupIndex, dataType, padding, n-s, n - 1, sortMode, -1, depth+1);
	        return 0;
        }
        else{
        	// Binary search for the insertion index of the single pivot entry, then shift it into place
        	int i = floorL(source, x, padding, paddingGroupIndex, pivotIndex, v, off, len + 1);
        	int l = Math.abs(pivotIndex - i) + 1;
        	if(i > pivotIndex){
				x.leftShift(pivotIndex, l, 1);
			}
			else if(i < pivotIndex){
				// An insertion point above 0 is moved one past the found entry, so the new entry
				// lands after the last smaller value.
				if(i != 0){
					i++;
					l = Math.abs(pivotIndex - i) + 1;
				}
				x.rightShift(i, l, 1);
			}
			x.setDatum2I(i, pivotIndex);
			return 0;
        }
    }

	/**
	 * Swaps x[a] with x[b].
	 * 
	 * @param x
	 * @param a
	 * @param b
	 */
	private final void swap(final ObservableDataSet<?> x, final int a, final int b) {
		final int[] data = (int[]) x.getData();
		final int t = data[a];
		data[a] = data[b];
		data[b] = t;
	}

	/**
	 * Swap a[a .. a+n-1] with a[b .. b+n-1].
	 * 
	 * @param x
	 * @param n
	 * @param b
	 * @param a
	 */
	private final void vecswap(final ObservableDataSet<?> x, int a, int b, final int n) {
		for (int i=0; i<n; i++, a++, b++)
			swap(x, a, b);
	}
	
	// This binary search over [off, n) skips the slot at pivotIndex, because that slot holds the
	// entry being placed. The scan then walks back to the last entry below limit, and the result
	// is clamped to [off, n].
	final int floorL(final ObservableDataSet<?> source, final ObservableDataSet<?> x, final int padding, final int paddingGroupIndex, final int pivotIndex, final long limit, final int off, final int n){
		int center = 0;
		int searchLow = off;
		int searchHigh = n;
		while(searchLow < searchHigh){
			final int range = searchHigh - searchLow;
			center = (range / 2) + searchLow;
			
			// If pivots circle around
			if(center == pivotIndex){
				// Only one entry left in range
				if(range == 1){
					break;
				}
				else if(center - 1 >= off){
					center -= 1;
				}
				else{
					center += 1;
					if(center > n){
						center -= 1;
					}
				}
			}
			
			final long current = source.getDatum2L((x.getDatum2I(center)) * padding + paddingGroupIndex);
			if(current < limit){
				searchLow = center + 1;
			}
			else if(current > limit){
				searchHigh = center;
			}
			else{
				break;
			}
		}
		
		// Step back past entries not less than the limit
		while(source.getDatum2L(x.getDatum2I(center) * padding + paddingGroupIndex) >= limit && --center > 0){
			
		}
		
		return Math.max(off, Math.min(center,n));
	}

	/**
	 * Generate key.
	 * 
	 * @param observable the observable
	 * @param paddingGroupIndex the padding group index
	 * @param dataType the data type
	 * @param sync the sync
	 * @return the object
	 */
	final Object generateKey(final ObservableDataSet<?> observable, 
			final int paddingGroupIndex, final byte dataType, final boolean sync) {

		// Key format is "<source key or hash>_PGIdx-<index>_PDT-<type>_Sync-<flag>".
		return new StringBuilder(50)
				.append((observable.getKey()!=null)? observable.getKey().toString(): String.valueOf(observable.hashCode()))
				.append("_")
				.append("PGIdx-" +paddingGroupIndex + "_")
				.append("PDT-" + dataType + "_")
				.append("Sync-" + sync);
	}

	/**
	 * Validate.
	 * 
	 * @param sourceDataSet the source data set
	 * @param paddingCount the padding count
	 * @param paddingGroupIndex the padding group index
	 */
	final void validate(final ObservableDataSet<?> sourceDataSet, final int paddingCount, final int paddingGroupIndex) {
		// The group index must be below both the padding and the group size. -1 passes both
		// checks.
		if (paddingGroupIndex >= paddingCount) {
			FunctionUtilities.throwIllegalArgumentException(getSymbol(), "PGIdx: " + paddingGroupIndex + " >= PG: " + paddingCount);
		}
		final int paddingGroupSize = sourceDataSet.getPaddingGroupSize();
		if (paddingGroupIndex >= paddingGroupSize) {
			FunctionUtilities.throwIllegalArgumentException(getSymbol(), "PGIdx: " + paddingGroupIndex + " >= PGS " + paddingGroupSize);
		}
	}

	/**
	 * Swaps x[a] with x[b].
	 * 
	 * @param x the x
	 * @param a the a
	 * @param b the b
	 */
	private final void swap(final int[] x, final int a, final int b) {
		final int t = x[a];
		x[a] = x[b];
		x[b] = t;
	}

	/**
	 * Swap a[a .. a+n-1] with a[b .. b+n-1].
	 * 
	 * @param x the x
	 * @param n the n
	 * @param b the b
	 * @param a the a
	 */
	private final void vecswap(final int[] x, int a, int b, final int n) {
		for (int i = 0; i < n; i++, a++, b++)
			swap(x, a, b);
	}
	
	/** 
	 * Sorts the source into an index result set.
	 * 
	 * @param source the source
	 * @param x the existing result set, or null
	 * @param b the secondary comparison set, or null
	 * @param paddingGroupIndex the padding group index, -1 for per-datum sorting
	 * @param dataType the data type, -1 to determine it from the source
	 * @param sync the sync
	 * @param subSortOnly whether to validate the padding group index first
	 * @param pivotIndex the single changed index, or -1 for a full sort
	 * @return the sorted index set
	 */
	final ObservableDataSet<?> quickSort(final ObservableDataSet<?> source, final ObservableDataSet<?> x, final ObservableDataSet<?> b,
			int paddingGroupIndex, final byte dataType, final boolean sync,final boolean subSortOnly, int pivotIndex) {
		long start = System.currentTimeMillis();
		// Validation runs only when subSortOnly is set, and calculate passes false.
		if (subSortOnly) {
			validate(source, source.getPadding(), paddingGroupIndex);
		}
		
		// Determine the mode from the padding group index
		final byte sortMode;
		int off = source.getOffset();
		int len = source.getLimit() - 1;
		final int actualPadding;
		if(paddingGroupIndex == -1){
			// Datum Mode
			sortMode = QSORT_PER_DATUM_MODE;
			actualPadding = 1;
			// Per-datum mode treats each datum as a row with padding 1 and field 0.
			paddingGroupIndex = 0;
		}
		else{
			// Padding mode
			actualPadding = source.getPadding();
			
			// Both are integer divisions, so len also rounds down. Example: limit 10, padding 4
			// gives len 9 / 4 = 2.
			off = (int) Math.floor(off / actualPadding);
			len = (int) Math.ceil(len / actualPadding);
			sortMode = QSORT_PER_PADDING_MODE;
		}
		
		final byte actualDataType;
		if(dataType == -1){
			actualDataType = super.determineActualDataType(source);
		}
		else{
			actualDataType = dataType;
		}
		
		// Capacity is one slot per row, rounded up: capacity 10, padding 4 gives 3. An existing
		// result set keeps its own key.
		final ObservableDataSet<?> ds = createResultSet(x, (byte) 1, (int) Math.ceil(source.getCapacity()/(double)actualPadding),
				( x == null? generateKey(source, paddingGroupIndex, actualDataType, sync).toString() :x.getKey().toString()));
		
		// Ranges of one entry or none return the result set without writing any indices.
		if (off >= len) {
			return ds;
		}

		final boolean viewSorting;
		{
			viewSorting = source.isViewSorting();
			// The view sort is cleared so reads see the underlying order, and it is restored after
			// sorting.
			if(viewSorting){
				source.markAndClearViewSort();
			}
		}
        
        try {
	        if(pivotIndex == -1){
	        	start = System.currentTimeMillis();
	        	// A full sort starts from the identity order.
	        	for (int i = off; i <= len; i++)
	        		ds.setDatum2I(i, i);
	        }
	        else{
	        	if(source instanceof CompositeDataSet){
	        		final CompositeDataSet comp = (CompositeDataSet) source;
	        		// For a composite source, splits[0] picks the child and splits[1] is the
	        		// offset inside it. If that child is view-sorted, pivotIndex is turned into
	        		// the child's sorted position.
	        		final int[] splits = comp.getIndexArray(pivotIndex * actualPadding, true );
	        		final ObservableDataSet<?> child = comp.getChild(splits[0]);
	        		if(child.isViewSorting()){
	        			pivotIndex = comp.indexOfChild(splits[0]) / actualPadding + child.mapToSortedIndex(splits[1] / actualPadding);
	        		}
	        	}
	        	
	        	// When the new entry is not at the end, every stored row index at or above
	        	// pivotIndex is raised by one, since the inserted row pushes later rows down. The
	        	// shift then opens slot pivotIndex for it.
	        	if(pivotIndex != ds.getCapacity() - 1){
	        		// Accomodate for pivot index placed in the middle of the array, shift increase of all indices beyond
	        		for(int i = off; i <= len;i++){
	        			if(ds.getDatum2I(i) >= pivotIndex){
	        				ds.setDatum2I(i, ds.getDatum2I(i) + 1);
	        			}
	        		}
	        		ds.rightShift(pivotIndex, 1);
	        	}
	        	ds.setDatum2I(pivotIndex, pivotIndex);
	        }
        }
        catch(Exception e){
        	// Use default case
        	e.printStackTrace();
        	// If anything above fails, the sort falls back to the pivotIndex -1 path. The index
        	// set is re-filled with the identity first.
        	pivotIndex = -1;
        	for (int i = off; i <= len; i++)
        		ds.setDatum2I(i, i);
        }
        
        // Long data is copied into a flat array before a full sort
		ObservableDataSet<?> sortSource = source;
		int transientPad = paddingGroupIndex;
		int transientPadding = actualPadding;
		// Only a full sort of type 6 copies the values into a flat long array. The sort then reads
		// it with padding 1 and field 0.
		if(pivotIndex == -1 && actualDataType == IDataSet.DATA_TYPE_LONG){
			final long[] longs = new long[len + 1];
			for(int i = off; i <= len;i++){
				longs[i] = sortSource.getDatum2L(i * actualPadding + paddingGroupIndex);
			}
			sortSource = DataSets.LongFactory.wrapLongs(longs);
			transientPad = 0;
			transientPadding = 1;
		}
		
		// The inner quickSort returns ds, so the sorted index set is what comes back.
		try {
			sortSource = quickSort(sortSource, ds, b, transientPad, actualDataType, transientPadding, off, len, sortMode, pivotIndex);
		}
		finally {
			if(viewSorting){
				source.resetViewSort();
			}
		}

		return sortSource;
	}
	
}
