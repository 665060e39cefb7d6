package com.valletro.struc;

/**
 * An extended {@link DataObserver} interface which is used by {@link ObservableDataSet} to
 * synchronize with other data sets.
 */
public interface SetSynchronizingObserver extends DataObserver
{
    /**
     * Sets the synchronizing set of this observer.
     *
     * @param dset the {@code ObservableDataSet} to be associated
     */
    void setSynchronizingSet(ObservableDataSet<?> dset);

    /**
     * Sets the synchronizing source set of the associated {@code ObservableDataSet}.
     *
     * @param dsetSrc the source set
     */
    void setSynchronizingSource(ObservableDataSet<?> dsetSrc);

    /**
     * Relays an add seen on the observed set to this observer; iOldLimit and iOldCapacity carry
     * the values from before the add, and iCount the number of data.
     */
    void fireDataAddedFromObserved(ObservableDataSet<?> dset,
                                   int iOldLimit,
                                   int iOldCapacity,
                                   int iCount);


    void fireDataUpdatedFromObserved(ObservableDataSet<?> dset,
                                     int iOldLimit,
                                     int iOldCapacity,
                                     int iCount);


    void fireDataInsertedFromObserved(ObservableDataSet<?> dset,
                                      int iOldLimit,
                                      int iOldCapacity,
                                      int iCount);


    /**
     * The single-datum variants take the previous double value in place of a capacity.
     */
    void fireDatumUpdatedFromObserved(ObservableDataSet<?> dset,
                                      int iOldLimit,
                                      double dOldValue,
                                      int iCount);


    void fireDatumAddedFromObserved(ObservableDataSet<?> dset,
                                       int iOldLimit,
                                       double dOldValue,
                                       int iCount);


    /**
     * Limit and offset changes carry only the previous position.
     */
    void fireLimitChangedFromObserved(ObservableDataSet<?> dset, int iOldLimit);


    void fireOffsetChangedFromObserved(ObservableDataSet<?> dset, int iOldOffset);
}
