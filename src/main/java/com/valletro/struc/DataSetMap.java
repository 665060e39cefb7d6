/*
 * Maps arbitrary key objects to observable data sets, and as a Clearable it can be cleared.
 */
package com.valletro.struc;

import app.core.Clearable;

public interface DataSetMap extends Clearable{
    
    ObservableDataSet<?> get(Object key);
    public void put(Object key, ObservableDataSet<?> set);
    public ObservableDataSet<?> remove(Object key);
}
