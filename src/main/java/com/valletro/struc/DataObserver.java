package com.valletro.struc;

/**
 * The base {@code DataObserver} interface which is used by {@link ObservableDataSet} to
 * notify its viewer for data changes.
 */
public interface DataObserver
{
    /**
     * Called when the data set added new data into the set.
     *
     * @param dsSrc   the source dataset
     * @param iPos    the data position
     * @param iSize   the data count
     * @param iFilled the data count of filled
     */
    void dataAdded(ObservableDataSet<?> dsSrc, int iPos, int iSize, int iFilled);

    /**
     * Called when the data set updated its data.
     *
     * @param dsSrc  the source dataset
     * @param iPos   the data position
     * @param iStart the start position
     * @param iSize  the data count
     */
    void dataUpdated(ObservableDataSet<?> dsSrc, int iPos, int iStart, int iSize);


    /**
     * Called when new values have been inserted into the data set.
     *
     * @param dsSrc  The source dataset
     * @param iPos   The data position
     * @param iStart The start position
     * @param iSize  The data count
     */
    void dataInserted(ObservableDataSet<?> dsSrc, int iPos, int iStart, int iSize);


    /**
     * Called when single datum of the data set was updated.
     *
     * @param dsSrc the source dataset
     * @param iPos  the position of the datum
     * @param dVal  the double value of the datum
     */
    void datumUpdated(ObservableDataSet<?> dsSrc, int iPos, double dVal);


    /**
     * Called when single datum was added to the data set.
     *
     * @param dsSrc  The source dataset
     * @param iPos   The position of the datum
     * @param dVal   The double value of the datum
     * @param iStart The start position of the change.
     */
    void datumAdded(ObservableDataSet<?> dsSrc, int iPos, double dVal, int iStart);


    /**
     * Called when the limit in the data set is changed.
     *
     * @param dsSrc The source dataset
     * @param iPos  The position before changed
     */
    void limitChanged(ObservableDataSet<?> dsSrc, int iPos);


    /**
     * Called when the offset of the dataset is changed.
     *
     * @param dsSrc The source dataset
     * @param iPos  The position before changed
     */
    void offsetChanged(ObservableDataSet<?> dsSrc, int iPos);


    /**
     * Gets the observing set of this observer.
     *
     * @return the set that is being observed
     */
    ObservableDataSet<?> getObservingSet();
}
