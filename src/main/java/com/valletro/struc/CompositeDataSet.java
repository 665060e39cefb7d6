/*
 * Declares a data set whose data is an array of child observable sets, with operations to add,
 * replace, remove, count and index those children and to give all of them one data type.
 * ChildProvider lets a caller supply the children and their count on demand for a given composite.
 */
package com.valletro.struc;

public interface CompositeDataSet extends
        IDataSet<ObservableDataSet<?>[]>{
    
    public void addChild(ObservableDataSet<?> root, boolean strictObserver);
    
    public void clearChildren();
    
    public ObservableDataSet<?> getChild(int dataIndex);
    
    public int getChildCount();
    
    public byte getChildDataType();
    
    public int[] getIndexArray(int ch, boolean reverse);
    
    public int indexOfChild(int delta);
    
    public void removeChild(ObservableDataSet<?> root);
    
    public void removeChildAt(int dataIndex);
    
    public void setAllDataType(byte dataType);
    
    public void setChild(int dataIndex, ObservableDataSet<?> root);

    public interface ChildProvider{
        public ObservableDataSet<?> getChildAt(CompositeDataSet collectionSet, int delta);

        public int getSize(CompositeDataSet collectionSet);
    }
}
