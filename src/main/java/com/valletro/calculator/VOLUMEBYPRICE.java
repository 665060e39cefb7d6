/*
 * Builds a volume-by-price histogram. The price range of the first source, over a window read from
 * the third source, is split into buckets, and the second source's volumes are summed into the
 * bucket holding each bar's price. The result is a composite set: child 0 holds the summed volume
 * per bucket and child 1 the starting price of each bucket. A full recalculation also records min,
 * max, spread, last price, last volume and window in the Context. The append and update handlers
 * use those recorded values to adjust one bucket in place, and fall back to a full recalculation
 * when a change could move the bucket layout.
 */
package com.valletro.calculator;

import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

@FunctionDefinition
(
	symbol	= "VOLUMEBYPRICE",
	argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class},
	contextClass = VOLUMEBYPRICE.Context.class, 
	numberOfParameters = 1, 
	numberOfSources = 3,

	syncOnAllSources = true,

	onDataAdd = FunctionDefinition.SyncMode.FULL,
	onDataInsert = FunctionDefinition.SyncMode.FULL,
	onDataUpdate = FunctionDefinition.SyncMode.FULL,

	onDatumAdd = FunctionDefinition.SyncMode.FULL,
	onDatumUpdate = FunctionDefinition.SyncMode.FULL,

	setCreationMode = FunctionDefinition.SetMode.CUSTOM
)
public class VOLUMEBYPRICE extends AbstractSetFunction<VOLUMEBYPRICE.Context>
{

	// Per-use state shared by the handlers: bounds and last values recorded by the full
	// calculation, plus two flags that hold off recalculation until both the price and the volume
	// sources have reported.
	static class Context extends AbstractSetContext
	{
		/**
		 * These starting values are replaced with the window's real bounds each time the full
		 * calculation gets past its capacity check.
		 */
		private double dMinPrice 		= Double.MAX_VALUE;
		private double dMaxPrice 		= Double.MIN_VALUE;
		private double m_dlastPrice 	= Double.MIN_VALUE;
		private double m_dLastVolume 	= Double.MIN_VALUE;
		private double m_lastChartSpread= Double.MIN_VALUE;
		private int	   m_iLastOffset	= 0;
		private int	   m_iLastLimit		= 0;

		private boolean bPriceDataSetReady 	= false;
		private boolean bVolumeDataSetReady = false;
		
		Context()
		{
			super(SINGLETON, 1);
		}
		
		/**
		 * The window end is datum 1 of the third source, read as an int and capped at the price
		 * set's limit, so the accumulation loop never reads past the available prices.
		 */
		private int getAbsLimit()
		{
			return Math.min(getSource(2).getDatum2I(1), getPriceDataSet().getLimit());
		}
		
		/**
		 * The window start is datum 0 of the third source, read as an int.
		 */
		private int getAbsOffset()
		{
			return getSource(2).getDatum2I(0);
		}

		/**
		 * Minimum bucket width, stored in memory slot 0 by configure.
		 */
		private double getStockPriceSpread()
		{
			return super.getMemoryValue(0);
		}

		/**
		 * Only the spread parameter is stored; offset and limit are read live from the third
		 * source through getAbsOffset and getAbsLimit.
		 */
		public void configure(double dParam, int offset, int limit)
		{
			super.setMemoryValue(0, dParam);
		}
		
		public int getLastAbsLimit()
		{
			return m_iLastLimit;
		}
		
		public int getLastAbsOffset()
		{
			return m_iLastOffset;
		}
		
		public double getLastPrice()
		{
			return m_dlastPrice;
		}
		
		public double getLastSpread()
		{
			return m_lastChartSpread;
		}
		
			
			
		public double getLastVolume()
		{
			return m_dLastVolume;
		}
		
		public double getMaxPrice()
		{
			return dMaxPrice;
		}
		
		public double getMinPrice()
		{
			return dMinPrice;
		}
		
		public ObservableDataSet<?> getPriceDataSet()
		{
			return getSource(0);
		}
		
		public ObservableDataSet<?> getVoulmnDataSet()
		{
			return getSource(1);
		}
		
		public final boolean isBothDataSetReady()
		{
			return bPriceDataSetReady && bVolumeDataSetReady;
		}
		public final boolean isPriceDataSetReady()
		{
			return bPriceDataSetReady;
		}

		public final boolean isVolumeDataSetReady()
		{
			return bVolumeDataSetReady;
		}

		/**
		 * Cleared after each successful readiness check, so the next recalculation again waits for
		 * both sources.
		 */
		public final void resetBothDataSet()
		{
			bVolumeDataSetReady = false;
			bPriceDataSetReady = false;
		}
	
		public void setLastAbsLimit(int iNewLimit)
		{
			m_iLastLimit = iNewLimit;
		}
		
		public void setLastAbsOffset(int iNewOffset)
		{
			m_iLastOffset = iNewOffset;
		}
		
		public void setLastPrice(double dNewPrice)
		{
			m_dlastPrice =dNewPrice;
		}
		
		public void setLastSpread(double dNewSpread)
		{
			m_lastChartSpread = dNewSpread;
		}

		public void setLastVolume(double dNewVolume)
		{
			m_dLastVolume = dNewVolume;
		}

		public void setMaxPrice(double dNewMaxPrice)
		{
			this.dMaxPrice = dNewMaxPrice;
		}
		
		public void setMinPrice(double dNewMinPrice)
		{
			this.dMinPrice = dNewMinPrice;
		}

		public final void setPriceDataSetToReady()
		{
			bPriceDataSetReady = true;
		}

		public final  void setVolumeDataSetToReady()
		{
			 bVolumeDataSetReady = true;
		}
	}
	
	// Target number of buckets: the spread is the price range divided by this count unless that
	// falls under the minimum spread.
	final private int MAX_NUMBER_OF_BAR;
	static VOLUMEBYPRICE SINGLETON = new VOLUMEBYPRICE();

	public VOLUMEBYPRICE()
	{
		MAX_NUMBER_OF_BAR = 50;
	}
	
	// Marks whichever of price or volume raised the current event as ready. Returns true only once
	// both have fired, and then clears both flags. For example, a price event followed by a volume
	// event yields false and then true, so the histogram is rebuilt once per pair. Events from the
	// third source mark nothing.
	private final boolean checkDataSetReady(final Context context)
	{
		  
		ObservableDataSet<?> setSource = context.getEventSource();
		
		if (setSource == context.getVoulmnDataSet())
		{
			context.setVolumeDataSetToReady();
		}
		
		if (setSource == context.getPriceDataSet())
		{
			context.setPriceDataSetToReady();
		}
		
		if( context.isBothDataSetReady())
		{
			context.resetBothDataSet();
			return true;
		}
	
		return false;
	}
	
	// Bucket count, rounded to the nearest int: a range from 100 to 110 with a spread of 0.5 gives
	// 20. A zero range gives 0, which makes the full calculation return early.
	private int findCapacity(final double dMax, final double dMin, final double dMinSpread) 
	{
		double dCapacity = (dMax - dMin) / dMinSpread;
		
		return (int) Math.round(dCapacity);
	}

	// Finds a price's bucket by truncating its distance from the minimum, measured in spreads.
	// With min 100, spread 0.5 and 20 buckets, price 103.2 maps to 6. The maximum, 110, maps to 20
	// and is clamped to 19, so the top price lands in the last bucket.
	private int findIndex(final double dPrice, final double dMin, final double dMax, final double dSpread, final int iCapacity) 
	{
		int i = (int) ((dPrice - dMin) / dSpread);
		
		if (i >= iCapacity)
		{
			return iCapacity -1 ;
		}
		return i;
	}

	// Range divided by the bar count, floored at the minimum spread: 100 to 110 over 50 bars gives
	// 0.2, but with a minimum of 0.5 the result is 0.5.
	private double findSpread(final double dMaxPrice, final double dMinPrice, double dMinSpread, final int iNumberOfBar) 
	{
		double dSpread =  (dMaxPrice - dMinPrice) / iNumberOfBar;
		
		if (dSpread < dMinSpread)
		{
			dSpread = dMinSpread;
		}

		return dSpread;
	}

	// Lower edge of bucket i. The full calculation passes the actual spread as the last argument,
	// so with min 100 and spread 0.5, bucket 3 starts at 101.5.
	private double findStartingPriceByIndex(final int i, final double dMinPrice, double dMaxPrice, final double dMinSpread) 
	{
		return dMinPrice + dMinSpread* i;
	}




	// Writes zero at every index from the set's offset up to, but not including, its limit, using
	// the typed setter that matches the set's data type code.
	private void setEverythingToZero(ObservableDataSet<?> set) 
	{
		final byte type = set.getDataType();
		int offset =  set.getOffset();
		int limit =   set.getLimit();

		if (type == 3 /* double */) 
		{
			while (offset < limit) 
			{
				set.setDatum2D(offset++, 0);
			}
		} 
		else if( type == 2 /* float */) 
		{
			while (offset < limit) 
			{
				set.setDatum2F(offset++, 0);
			}
		} 
		else 
		{
			while (offset < limit) 
			{
				set.setDatum(offset++, 0.0);
			}
		}
		
	}


	// When offset and limit are both -1 the check is skipped; otherwise only a negative offset is
	// rejected.
	final void validate(final ObservableDataSet<?> priceSource, ObservableDataSet<?> voulmeSource, int absOffset, int absLimit) 
	{
		if (absOffset != -1 || absLimit != -1) 
		{
			if (absOffset < 0)
				FunctionUtilities.throwIllegalArgumentException(this.getSymbol(), "MinIndex of a DataSet should be greater than or equal to zero.");
		}
	}

	@Override
	public ObservableDataSet<?> calculate(Context context)
	{
		// reuse the previous result when the range has not changed
		Object m_oPreviousResult = context.getResult();
		
		// Skips recomputing when the event came from the window source, the window equals the one
		// last computed and the previous result already has buckets.
		if ((context.getEventSource() == context.getSource(2))
				&& (context.getAbsOffset() == context.getLastAbsOffset()) 
				&& (context.getAbsLimit() == context.getLastAbsLimit()) 
				&& (m_oPreviousResult != null) 
				&& (((CompositeDataSet)m_oPreviousResult).getChild(0).getCapacity() > 0) )
		{
			return (CompositeDataSet)m_oPreviousResult;
		}
		
		 // Otherwise the whole histogram is rebuilt from the current window.
		 return calculate(context, context.getPriceDataSet(), context.getVoulmnDataSet(), context.getResult(), context.getStockPriceSpread(), context.getAbsOffset(), context.getAbsLimit());
	}

	@Override
	public void addData(Context context, int offset, int limit, int added)
	{
		// Waits until both price and volume have reported data before recalculating.
		if (!checkDataSetReady(context))
		{
			return;
		}

		calculate(context) ;
	}

	@Override
	public void append(Context context,int indexAfterApproxUpdate , double dNewPriceValue)
	{
		// Ignores events from the window source, and events that arrive before both price and
		// volume have fired.
		if ((context.getEventSource() == context.getSource(2)) || !checkDataSetReady(context))
		{
			return;
		}

		// A price outside the recorded range would change the bucket layout, so the histogram is
		// rebuilt.
		if (!(context.getMaxPrice() >= dNewPriceValue && context.getMinPrice() <= dNewPriceValue))
		{
			calculate(context);
		}
		else
		{
			// Inside the range the buckets stay valid, so only the bucket of the price at the
			// given index gains that bar's volume. Spread and capacity are recomputed from the
			// recorded bounds exactly as the full calculation derived them.
			double dMax = context.getMaxPrice();
			double dMin  =context.getMinPrice();
			double dNewVolume = context.getVoulmnDataSet().getDatum(indexAfterApproxUpdate);
			double dNewPrice = context.getPriceDataSet().getDatum(indexAfterApproxUpdate);
			double dSpread = findSpread(dMax, dMin, context.getStockPriceSpread(),MAX_NUMBER_OF_BAR);
			int  iCapacity  =  findCapacity(dMax, dMin, dSpread);
	
			CompositeDataSet oldComposite = (CompositeDataSet) context.getResult();
	
			ObservableDataSet<?> indexVolume = oldComposite.getChild(0);
			
			int i =  findIndex(dNewPrice, dMin, dMax, dSpread, iCapacity);
	
			indexVolume.setDatum(i, indexVolume.getDatum(i) + dNewVolume, false);
			// Recorded so that update can later replace this bar's contribution.
			context.setLastPrice(dNewPrice);
			context.setLastVolume(dNewVolume);
		}
	}

	public ObservableDataSet<?> calculate(Context context, ObservableDataSet<?> setPrice, ObservableDataSet<?> setVolume, ObservableDataSet<?> set2Result, double dStockPriceSpread, final int iOffset, final int iLimit)
	{
		// Reuses the previous composite when one is passed; otherwise a new one is created.
		final CompositeDataSet setResult = (CompositeDataSet)((set2Result == null) ? DataSets.CompositeFactory.create(null) : set2Result);
		
		// A composite with fewer than two children gets its volume and price children set up with
		// zero capacity and a shared key.
		if (setResult.getChildCount() < 2)
		{
			String volumeChildKey = generateKey(context).toString();

			String priceChildKey = generateKey(context).toString();
	
			setResult.removeChild(super.createResultSet(null, setVolume.getDataType(), 0, volumeChildKey));
			
			setResult.removeChild(super.createResultSet(null, setPrice.getDataType(), 0, priceChildKey));
		
			setResult.setKey(generateSharedKey(context));
			
		}


		// An empty window, or both bounds equal to zero, leaves every bucket at zero.
		if ((iOffset == 0 && iLimit == 0) || iOffset == iLimit)
		{
			setEverythingToZero(setResult.getChild(0));
			setEverythingToZero(setResult.getChild(1));

			return setResult;
		}

		// Index 0 holds the window's minimum price and index 1 its maximum.
		final double[]  dMinMax = Functions.MIN_MAX(setPrice, iOffset, iLimit); 

		double dMaxPrice = dMinMax[1];
		double dMinPrice = dMinMax[0];
		
		double dSpread = findSpread(dMaxPrice, dMinPrice,	dStockPriceSpread, MAX_NUMBER_OF_BAR);

		int Capacity = findCapacity(dMaxPrice, dMinPrice, dSpread);
		
		// All prices are equal, so there is no range to split.
		if (Capacity == 0)
		{
			return setResult;
		}

		// Records the values the incremental handlers rely on; the last price and last volume come
		// from the final bar of the window.
		if(context != null)
		{
			context.setMaxPrice(dMaxPrice);
			context.setMinPrice(dMinPrice);
			context.setLastPrice(setPrice.getDatumLAbs(iLimit -1));
			context.setLastVolume(setVolume.getDatumLAbs(iLimit -1));
			context.setLastSpread(dSpread);
			context.setLastAbsOffset(iOffset);
			context.setLastAbsLimit(iLimit);
		}
	
		String volumeChildKey = setResult.getChild(0).getKey().toString();

		String priceChildKey = setResult.getChild(1).getKey().toString();

		ObservableDataSet<?> indexMax = setResult.getChild(0);
	
		ObservableDataSet<?> indexPrice= setResult.getChild(1);
		
		// Both children are sized to the bucket count before the loops below write into them.
		super.createResultSet(indexPrice, setPrice.getDataType(), Capacity, volumeChildKey);
		
		super.createResultSet(indexMax, setVolume.getDataType(), Capacity, priceChildKey);
   
		// Child 1 receives each bucket's starting price, and child 0 is cleared before
		// accumulation.
		for (int i = 0; i < Capacity; i++) 
		{
			indexPrice.setDatum(i, findStartingPriceByIndex(i, dMinPrice, dMaxPrice, dSpread), false);
			indexMax.setDatum(i, 0.0, false);
		}
		
		// Range tracking of the volume child restarts at zero and grows as each bucket sum is
		// written.
		indexMax.setMin(0.0);
		indexMax.setMax(0.0);
			
		// Adds each bar's volume to the bucket of its price. For example, prices 100, 103.2 and
		// 110 with spread 0.5 and volumes 5, 7 and 9 add 5 to bucket 0, 7 to bucket 6 and 9 to
		// bucket 19.
		for (int i = iOffset; i < iLimit; i++) 
		{
			double dPrice =  setPrice.getDatumLAbs(i);
			double dVolume = setVolume.getDatumLAbs(i);
			int j =  findIndex(dPrice, dMinPrice, dMaxPrice, dSpread, Capacity);
	
			double dValue  =  indexMax.getDatumLAbs(j) + dVolume;
			
			indexMax.setDatum(j, dValue, false);
			FunctionUtilities.calculateRange(indexMax, dValue);
		}
		
		// The reported maximum is three times the largest bucket sum.
		indexMax.setMax(indexMax.getMax() * 3.0);
		return setResult;
	}

	@Override
	public void configure(final Context context, final Object oParam, final ObservableDataSet<?>... sources) 
	{
		super.configure(context, oParam, sources);

		// Parameter 0, defaulting to 0, is the minimum spread.
		double	dParam1	= super.getDoubleValue(oParam, 0, 0);
		int		iNewSpan 	= (int) context.getSource(2).getDatum(0);
		int		iNewOffset 	= (int) context.getSource(2).getDatum(1);
		
		validate(context.getSource(), context.getSource(1), iNewSpan, iNewOffset);
		
		context.configure(dParam1, iNewSpan, iNewOffset);
	}

	@Override
	public String generateKey(Context context) 
	{
		return super.generateSharedKey(context);
	}

	@Override
	public void insertData(Context context, int offset, int limit, int added) 
	{
		if (!checkDataSetReady(context))
		{
			return;
		}
		calculate(context) ;
	}

	@Override
	public void update(Context context, int iIndex, double dNewVolume)
	{	
		// Only a change to the last element is patched in place; a change at any other index
		// rebuilds the histogram.
		if (iIndex != (context.getVoulmnDataSet().getLimit() -1))
		{
			calculate(context);
			return;
		}

		final double dVolume = context.getLastVolume();
		final double dMaxPrice = context.getMaxPrice();
		final double dMinPrice = context.getMinPrice();
		
		// The current layout is recomputed from the recorded bounds to locate buckets.
		double dSpace =  findSpread(dMaxPrice, dMinPrice, context.getStockPriceSpread(), MAX_NUMBER_OF_BAR);
		int iCapacity  =  findCapacity(dMaxPrice, dMinPrice, dSpace);
		
		// A new volume on the last bar: the bucket of the last recorded price ends up with the old
		// last volume replaced by the new one. For example, a bucket of 20 with a last volume of 5
		// becomes 23 when the new volume is 8.
		if (context.getEventSource() == context.getVoulmnDataSet())
		{
			final double dLastPrice = context.getLastPrice();

			ObservableDataSet<?> indexVolume = ((CompositeDataSet)context.getResult()).getChild(0);
			
			int i =  findIndex(dLastPrice, dMinPrice, dMaxPrice, dSpace, iCapacity);
			
			double dValue = indexVolume.getDatum(i);
			
			indexVolume.setDatum(i, dValue - dVolume, false);
			indexVolume.setDatum(i, dValue - dVolume + dNewVolume, false);
			
			context.setLastVolume(dNewVolume);
		}
		else if (context.getEventSource() == context.getPriceDataSet())
		{
			final double dLastPrice = context.getLastPrice();

			// From the price source, the argument named dNewVolume is the new last price. A new
			// price outside the range, or an old last price sitting on the minimum or maximum,
			// could change the bounds, so the histogram is rebuilt.
			if (!(dNewVolume <= dMaxPrice && dNewVolume >= dMinPrice && dLastPrice != dMinPrice && dLastPrice != dMaxPrice))
			{
				calculate(context);
				return;
			}
			

			// Otherwise the last bar's volume moves from the old price's bucket to the new price's
			// bucket.
			CompositeDataSet oldComposite = (CompositeDataSet) context.getResult();
			int iOldIndex = findIndex(dLastPrice, dMinPrice, dMaxPrice, dSpace, iCapacity);
			int iNewIndex = findIndex(dNewVolume, dMinPrice, dMaxPrice, dSpace, iCapacity);
			
			ObservableDataSet<?> indexVolume = oldComposite.getChild(0);
			
			indexVolume.setDatum(iOldIndex, indexVolume.getDatum(iOldIndex) - dVolume, false);
			indexVolume.setDatum(iNewIndex, indexVolume.getDatum(iNewIndex) + dVolume, false);
			
			context.setLastPrice(dNewVolume);
		}
		else
		{
			// Events from the window source rebuild the histogram.
			calculate(context);
		}
	}

	@Override
	public void updateData(Context context, int offset, int limit, int added)
	{
		// Updates always rebuild, without going through the readiness check.
		calculate(context) ;
	}
	

	@Override
	public VOLUMEBYPRICE.Context createContext()
	{
		return new VOLUMEBYPRICE.Context();
	}
	
}
