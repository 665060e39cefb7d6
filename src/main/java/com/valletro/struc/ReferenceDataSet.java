/*
 * Presents a view over another ObservableDataSet. Data, data type and padding unit come straight
 * from the reference; typed reads and writes are forwarded to it, with plain reads and the setters
 * mapped first through AbstractDataSet's index mapping and the Abs reads passed through unmapped.
 * Min and max are kept locally. Shifts, swaps, capacity growth and derivation all act on the
 * reference, so they change data that other users of the reference also see.
 */
package com.valletro.struc;

/**This class use the limit dataset of its reference data set while managing
 * offset internally.*/
public class ReferenceDataSet<E> extends AbstractDataSet<E>{
    /**
     * Written only through setMax and setMin; copied from the reference once in the constructor,
     * so later bound changes in the reference are not reflected here.
     */
    private double m_dMax, m_dMin;
    /**
     * Set by beforeConstructor and set to null by clearDataImpl. It must keep no initializer: a
     * field initializer runs after the superclass constructor returns and would overwrite a value
     * stored by a call made from there.
     */
    protected ObservableDataSet<E> m_dsReference;
    
    public ReferenceDataSet(ObservableDataSet<E> reference){
        // Reads offset, padding group size, limit and capacity from the reference for the
        // superclass call and passes the reference itself as the data object; a null reference
        // throws NullPointerException at reference.getOffset().
        super(0,reference.getOffset(), 1,
                reference.getPaddingGroupSize(), reference.getLimit(), reference.getCapacity(), reference,null, null);
        setMax(reference.getMax());
        setMin(reference.getMin());
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void beforeConstructor(Object data){
        // Unchecked cast: whatever data object the superclass hands over is taken as the reference
        // set.
        this.m_dsReference = (ObservableDataSet<E>) data;
    }
    
    @Override
    protected void clearDataImpl(){
        // The null check makes a second clear do nothing; after clearing, every delegating method
        // throws NullPointerException.
        if(m_dsReference != null){
            m_dsReference.deleteObserver(this);
            m_dsReference = null;
        }
    }
    
    @Override
    protected E createOrphanData(int limit){
        return null;
    }
    
    @Override
    public ObservableDataSet<E> deriveImpl(int offset, int limit,
            int padding){
        // The reference performs the derivation with the offset, limit and padding given here.
        return m_dsReference.derive(offset, limit, padding);
    }
    
    @Override
    public IDataSet<E> duplicate(){
        // Throws ClassCastException if the superclass copy is not a ReferenceDataSet.
        return (ReferenceDataSet<E>) super.duplicate();
    }

    @Override
    final public E getData(){
        return m_dsReference.getData();
    }

    @Override
    final public byte getDataType(){
        return m_dsReference.getDataType();
    }
    
    @Override
    public byte getDatum2B(int index){
        // Plain reads map the index with AbstractDataSet's own mapToGetIndex, bypassing any
        // override, and then call the reference's relative accessor with the result.
        return m_dsReference.getDatum2B(super.mapToGetIndex(index));
    }

    @Override
    public byte getDatum2BAbs(int index){
        return m_dsReference.getDatum2BAbs(index);
    }

    @Override
    public CharSequence getDatum2C(int groupOffset, int eidx){
        return m_dsReference.getDatum2C(groupOffset, eidx);
    }

    @Override
    public CharSequence getDatum2CAbs(int groupOffset, int eidx){
        return m_dsReference.getDatum2CAbs(groupOffset, eidx);
    }

    @Override
    public double getDatum2D(int index){
        return m_dsReference.getDatum2D(super.mapToGetIndex(index));
    }

    @Override
    public double getDatum2DAbs(int index){
        return m_dsReference.getDatum2DAbs(index);
    }

    @Override
    public float getDatum2F(int index){
        return m_dsReference.getDatum2F(super.mapToGetIndex(index));
    }

    @Override
    public float getDatum2FAbs(int index){
        return m_dsReference.getDatum2FAbs(index);
    }

    @Override
    public int getDatum2I(int index){
        return m_dsReference.getDatum2I(super.mapToGetIndex(index));
    }

    @Override
    public int getDatum2IAbs(int index){
        return m_dsReference.getDatum2IAbs(index);
    }

    @Override
    public long getDatum2L(int index){
        return m_dsReference.getDatum2L(super.mapToGetIndex(index));
    }

    @Override
    public long getDatum2LAbs(int index){
        return m_dsReference.getDatum2LAbs(index);
    }

    @Override
    public short getDatum2S(int index){
        return m_dsReference.getDatum2S(super.mapToGetIndex(index));
    }

    @Override
    public short getDatum2SAbs(int index){
        return m_dsReference.getDatum2SAbs(index);
    }

    @Override
    public double getMax(){
        return m_dMax;
    }

    @Override
    public double getMin(){
        return m_dMin;
    }

    @Override
    final public int getPaddingUnit(){
        return m_dsReference.getPaddingUnit();
    }
    
    public ObservableDataSet<?> getReferenceSet(){
        return m_dsReference;
    }

    @Override
    public int leftShift(int amount){
        // The one-argument shifts move the reference's data; shiftImpl here only returns -1.
        return m_dsReference.leftShift(amount);
    }

    @Override
    public int rightShift(int amount){
        return m_dsReference.rightShift(amount);
    }

    @Override
    public void setDatum2B(int index, byte abyte){
        // Writes map through super.mapToSetIndex before they reach the reference.
        m_dsReference.setDatum2B(super.mapToSetIndex(index),abyte);
    }

    @Override
    public int setDatum2C(int groupOffset, CharSequence cs, int csl, int eidx){
        return m_dsReference.setDatum2C(groupOffset, cs, csl, eidx);
    }

    @Override
    public void setDatum2D(int index, double adouble){
        m_dsReference.setDatum2D(super.mapToSetIndex(index),adouble);
    }

    @Override
    public void setDatum2F(int index, float afloat){
        m_dsReference.setDatum2F(super.mapToSetIndex(index),afloat);
    }

    @Override
    public void setDatum2I(int index, int anint){
        m_dsReference.setDatum2I(super.mapToSetIndex(index),anint);
    }

    @Override
    public void setDatum2L(int index, long along){
        m_dsReference.setDatum2L(super.mapToSetIndex(index),along);
    }

    @Override
    public void setDatum2S(int index, short ashort){
        m_dsReference.setDatum2S(super.mapToSetIndex(index),ashort);
    }

    @Override
    public void setMax(double max){
        super.setMax(max);
        this.m_dMax = max;
    }

    @Override
    public void setMin(double min){
        super.setMin(min);
        this.m_dMin = min;
    }

    @Override
    protected int shiftImpl(int byPaddingUnit, int mini, int excludeIndex){
        return -1;
    }

    @Override
    protected void sizeChanged(int paddingType, byte capacityType){
    }

    @Override
    public Object swap(int byPaddingUnit, int subSetSize, int excludeIndex,
            int subSetDestOffset, Object aux){
        // aux is dropped, and the reference always receives null.
        return m_dsReference.swap(byPaddingUnit, subSetSize, excludeIndex, subSetDestOffset, null);
    }
    
    @Override
    public void ensureCapacity(int newCapacity, byte paddingGroupDataType){
        // Grows the reference first, then copies its capacity into the inherited m_iCapacity so
        // that both report the same value.
        m_dsReference.ensureCapacity(newCapacity,paddingGroupDataType);
        m_iCapacity = m_dsReference.getCapacity();
    }

	@Override
	public CharSequence getDatum2C(int groupOffset, int eidx, boolean abolute) {
		return m_dsReference.getDatum2C(groupOffset, eidx, abolute);
	}

	@Override
	public CharSequence getDatum2CAbs(int groupOffset, int eidx, boolean abolute) {
		return m_dsReference.getDatum2CAbs(groupOffset, eidx, abolute);
	}

	@Override
	public double getDatum2DAbs(int index, boolean abolute) {
		return m_dsReference.getDatum2DAbs(index, abolute);
	}

	@Override
	public float getDatum2FAbs(int index, boolean abolute) {
		return m_dsReference.getDatum2FAbs(index, abolute);
	}

	@Override
	public int getDatum2I(int index, boolean abolute) {
		// The int, long and short boolean overloads map with mapToGetIndex(index, abolute) and
		// then call the reference's one-argument accessor, so the flag is not passed on; the Abs
		// boolean overloads forward the flag instead.
		return m_dsReference.getDatum2I(super.mapToGetIndex(index, abolute));
	}

	@Override
	@Deprecated
	public int getDatum2IAbs(int index, boolean abolute) {
		return m_dsReference.getDatum2IAbs(index, abolute);
	}

	@Override
	public long getDatum2L(int index, boolean abolute) {
		return m_dsReference.getDatum2L(super.mapToGetIndex(index, abolute));
	}

	@Override
	public long getDatum2LAbs(int index, boolean abolute) {
		return m_dsReference.getDatum2LAbs(index, abolute);
	}

	@Override
	public short getDatum2S(int index, boolean abolute) {
		return m_dsReference.getDatum2S(super.mapToGetIndex(index, abolute));
	}

	@Override
	@Deprecated
	public short getDatum2SAbs(int index, boolean abolute) {
		return m_dsReference.getDatum2SAbs(index, abolute);
	}
}
