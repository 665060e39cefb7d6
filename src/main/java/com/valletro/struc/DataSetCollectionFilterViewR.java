/*
 * Read-only view of a data set collection under a filter. Queries such as capacity, data set
 * count, lookup, iteration and index resolution are forwarded to the referenced collection
 * m_dsRef, so they answer for that collection as a whole. Adding, removing, expanding and
 * compaction settings are rejected through throwReadOnlyException, while the resource free mode
 * setter is passed through to the referenced collection.
 */
package com.valletro.struc;

import com.valletro.struc.filter.IDataSetFilter;

import java.util.Iterator;

class DataSetCollectionFilterViewR extends DataSetFilteredSetViewR<IDataSet<?>[]> implements IDataSetCollection
{
	private IDataSetCollection m_dsRef;
	
	// ##### CONSTRUCTOR #####
	
	public DataSetCollectionFilterViewR(IDataSetCollection oRef, IDataSetFilter oFilter)
	{
		super(oRef, oFilter);
		// Assigned again after super returns, since the field initialisation order would otherwise
		// leave only beforeConstructor setting it.
		m_dsRef = oRef;
	}
	
	// ##### PROTECTED METHODS #####

	@Override
	protected void
	beforeConstructor(Object oParam)
	{
		super.beforeConstructor(oParam);
		// Casts the parameter to IDataSetCollection, so a parameter of another type throws
		// ClassCastException.
		m_dsRef = (IDataSetCollection)oParam;
	}
	
	// ##### METHODS INHERITED FROM IDataSetCollection #####

	@Override
	public int getCapacity()
	{
		return m_dsRef.getCapacity();
	}

	@Override
	public IDataSetCollection.Handler getHandler()
	{
		return m_dsRef.getHandler();
	}
	
	@Override
	public void addDataSet(int idx, IDataSet<?> ds)
	{
		// Each add and expand call is rejected through throwReadOnlyException.
		DataSetUtilities.throwReadOnlyException("addDataSet#(I,IDataSet)");
	}
	
	@Override
	public void addDataSet(IDataSet<?> ds)
	{
		DataSetUtilities.throwReadOnlyException("addDataSet#(I,IDataSet)");
	}
	
	@Override
	public void addDataSet(IDataSet<?> ds, boolean bFireEvent)
	{
		DataSetUtilities.throwReadOnlyException("addDataSet#(I,B)");
	}
	
	@Override
	public void expandDataSet(IDataSet<?> ds, boolean bSync)
	{
		DataSetUtilities.throwReadOnlyException("expandDataSet#(I,IDataSet)");
	}
	
	@Override
	public IDataSet<?> removeDataSet(int iIndex)
	{
		// Removal is rejected through throwReadOnlyException.
		DataSetUtilities.throwReadOnlyException("removeDataSet#(I)");
		return null;
	}

	@Override
	public IDataSet<?>[] removeDataSet(int iStartIdx, int iEndIdx)
	{
		DataSetUtilities.throwReadOnlyException("removeDataSet#(I,I)");
		// The null return only satisfies the declared type.
		return null;
	}

	@Override
	public void removeAllDataSet()
	{
		DataSetUtilities.throwReadOnlyException("removeAllDataSet#()");
	}

	@Override
	public int getCompactThreshold()
	{
		return m_dsRef.getCompactThreshold();
	}

	@Override
	public int getAccumulatedLength(int iIdx)
	{
		return m_dsRef.getAccumulatedLength(iIdx);
	}

	@Override
	public IDataSet<?> getDataSet(int idx)
	{
		// Indexes the referenced collection directly, with no filtering applied.
		return m_dsRef.getDataSet(idx);
	}

	@Override
	public int getDataSetCount()
	{
		return m_dsRef.getDataSetCount();
	}

	@Override
	public int getDataSetPadding()
	{
		return m_dsRef.getDataSetPadding();
	}

	@Override
	public byte getDataSetType()
	{
		return m_dsRef.getDataSetType();
	}

	@Override
	public byte getInternalDataSetResourceFreeMode()
	{
		return m_dsRef.getInternalDataSetResourceFreeMode();
	}
	
	@Override
	public Iterator<IDataSet<?>> iterator()
	{
		// Iterates every data set of the referenced collection.
		return m_dsRef.iterator();
	}

	@Override
	public int[] resolveIndexToDataSetIndex(int idx)
	{
		return m_dsRef.resolveIndexToDataSetIndex(idx);
	}

	@Override
	public int[] resolveIndexToDataSetIndex(int idx, boolean bUnsorted)
	{
		return m_dsRef.resolveIndexToDataSetIndex(idx, bUnsorted);
	}

	@Override
	public void setCompactThreshold(int iThreshold)
	{
		// Compaction settings and compact() are rejected through throwReadOnlyException.
		DataSetUtilities.throwReadOnlyException("setCompactThreshold#(I)");
	}

	@Override
	public void setCompactStart(int iIndex)
	{
		DataSetUtilities.throwReadOnlyException("setCompactStart#(I)");
	}

	@Override
	public void compact()
	{
		DataSetUtilities.throwReadOnlyException("compact#()");
	}

	@Override
	public void setInternalDataSetResourceFreeMode(byte bMode)
	{
		// Unlike the other setters here, this one is not rejected and changes the referenced
		// collection's mode.
		m_dsRef.setInternalDataSetResourceFreeMode(bMode);
	}
}
