/*
 * Provides an inert data set: each typed read shown here returns 0 or null, each write and size
 * hook does nothing, and getData, derive and swap return null. A caller can therefore hold a real
 * ObservableDataSet object that never carries data, but it must accept null wherever an object
 * result is expected.
 */
package com.valletro.struc;

public class NullDataSet<E> extends AbstractDataSet<E>{
    /**
     * Private and never assigned in this class, so getMax and getMin always return 0.0.
     */
    private double m_dMax, m_dMin;
    
    /**
     * Protected, so only subclasses or code in this package can create one.
     */
    protected NullDataSet(int offset, int limit, int paddingUnit){
        super(offset, limit, paddingUnit);
    }
    
    @Override
    protected void clearDataImpl(){
    }
    
    /**
     * With no storage to copy, the orphan data is null, and so is the set returned by deriveImpl.
     */
    @Override
    protected E createOrphanData(int limit){
        return null;
    }
    @Override
    public ObservableDataSet<E> deriveImpl(int offset, int limit, int padding){
        return null;
    }

    @Override
    public E getData(){
        return null;
    }

    @Override
    public byte getDataType(){
        return 0;
    }
    
    @Override
    public byte getDatum2B(int index){
        return 0;
    }

    @Override
    public byte getDatum2BAbs(int index){
        return 0;
    }

    @Override
    public CharSequence getDatum2C(int eidx, int size){
        return null;
    }

    @Override
    public CharSequence getDatum2CAbs(int eidx, int size){
        return null;
    }

    @Override
    public double getDatum2D(int index){
        return 0;
    }

    @Override
    public double getDatum2DAbs(int index){
        return 0;
    }

    @Override
    public float getDatum2F(int index){
        return 0;
    }

    @Override
    public float getDatum2FAbs(int index){
        return 0;
    }

    @Override
    public int getDatum2I(int index){
        return 0;
    }

    @Override
    public int getDatum2IAbs(int index){
        return 0;
    }

    @Override
    public long getDatum2L(int index){
        return 0;
    }

    @Override
    public long getDatum2LAbs(int index){
        return 0;
    }

    @Override
    public short getDatum2S(int index){
        return 0;
    }

    @Override
    public short getDatum2SAbs(int index){
        return 0;
    }

    @Override
    public double getMax(){
        return m_dMax;
    }

    @Override
    public double getMin(){
        return m_dMin;
    }

    /**
     * Reports 1 whatever paddingUnit the constructor received.
     */
    @Override
    public int getPaddingUnit(){
        return 1;
    }

    /**
     * Writes are discarded, so a later read at the same index still gives 0.
     */
    @Override
    public void setDatum2B(int index, byte abyte){
    }

    @Override
    public int setDatum2C(int eidx, CharSequence cs, int csl, int groupOffset){
        return 0;
    }

    @Override
    public void setDatum2D(int index, double adouble){
    }

    @Override
    public void setDatum2F(int index, float afloat){
    }

    @Override
    public void setDatum2I(int index, int anint){
    }

    @Override
    public void setDatum2L(int index, long along){
    }

    @Override
    public void setDatum2S(int index, short ashort){
    }

    /**
     * Nothing moves, and the result is 0 for every input.
     */
    @Override
    protected int shiftImpl(int amount, int newCurIndex, int paddingType){
        return 0;
    }

    @Override
    protected void sizeChanged(int offset, byte lengthPaddingType){
    }

    @Override
    public Object swap(int byPaddingUnit, int subSetSize, int excludeIndex, int subSetDestOffset, Object aux){
        return null;
    }

	/**
	 * The boolean overloads follow the same rule: absolute or not, reads give 0 or null.
	 */
	@Override
	public CharSequence getDatum2C(int eidx, int size, boolean abolute) {
		return null;
	}

	@Override
	public CharSequence getDatum2CAbs(int eidx, int size, boolean abolute) {
		return null;
	}

	@Override
	public double getDatum2DAbs(int index, boolean abolute) {
		return 0;
	}

	@Override
	public float getDatum2FAbs(int index, boolean abolute) {
		return 0;
	}

	@Override
	public int getDatum2I(int index, boolean abolute) {
		return 0;
	}

	@Override
	public int getDatum2IAbs(int index, boolean abolute) {
		return 0;
	}

	@Override
	public long getDatum2L(int index, boolean abolute) {
		return 0;
	}

	@Override
	public long getDatum2LAbs(int index, boolean abolute) {
		return 0;
	}

	@Override
	public short getDatum2S(int index, boolean abolute) {
		return 0;
	}

	@Override
	public short getDatum2SAbs(int index, boolean abolute) {
		return 0;
	}
}
