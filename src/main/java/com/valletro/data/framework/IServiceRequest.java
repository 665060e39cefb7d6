package com.valletro.data.framework;

import java.util.List;
import java.util.Set;

/**
 * Request holding a list of request IDs, local parameters per ID and index, global parameters,
 * criteria and data-mode settings; derive() gives a view of one ID at a time.
 */
public interface IServiceRequest {
	/**
	 * Parameter key strings; parameters are matched on these exact texts, so changing one stops
	 * lookups of parameters already set under the old text.
	 */
	public static final String GLOBAL = "glb";

	public static final String CRITERIA = "criteria";

	public static final String PARAMETER = "param";

	public static final String PARAMETER_LIST = "param.list";

	public static final String FIRST_TIME_RESPONSE = "data.FTR";

	public static final String DATA_RELOAD = "data.reload";

	public static final String DATA_FETCH_MORE = "data.fm";

	public static final String ACTIVE_INDEX = "data.active";

	public static final String DATA_QUALITY = "data.quality";
	/**
	 * Model option which suggests resetting ready flag of InfoDataModel in
	 * backend
	 */
	public static final int MODEL_OPS_RESET_READY = 0x01;

	/**
	 * Model option which enables to synchronize data of information model
	 * during insert data model
	 */
	public static final int MODEL_INCREMENT_REF = 0x02;

	/**
	 * Parameter key of the model options
	 */
	public static final String MODEL_OPTION = "model.op";

	/**
	 * Empty Criteria which means the server should ignore this field in
	 * consideration
	 */
	public static final Object EMPTY_CRITERIA = createEmptyCriteria();

	/**
	 * Returns the same interned string literal on every call, so EMPTY_CRITERIA is equal, and even
	 * ==, to any later result.
	 */
	public static Object createEmptyCriteria() {
		return "EMPTYCRITERIA";
	}

	/**
	 * @see {@link IServiceRequest#getDataQuality()}
	 */
	public static enum DataQuality {
		/**
		 * Two quality levels, read through isRTQuality and isDelayQuality.
		 */
		DELAY, REALTIME
	}

	/**
	 * Key name for a ProgressHandler parameter.
	 */
	public static final String PROGRESS_HANDLER = "cb.progress";

	/**
	 * Progress Handler with control on summation and total
	 */
	public static interface ProgressHandler extends Cloneable {
		/**
		 * State flags are distinct powers of two (1, 2, 4, 8, 16), so several can share one int,
		 * e.g. COMPLETED | FAIL is 18 and each bit is tested with &.
		 */
		int RUNNING = 1;
		int COMPLETED = 1 << 1;
		int TIMEOUT = 1 << 2;
		int EXCEPTION = 1 << 3;
		int FAIL = 1 << 4;

		/**
		 * callback function when starting a request. {@link #onInit(Object)}
		 * will not invoke if the progress already completed, exception occur,
		 * Timeout. {@link #onProgressUpdate(Object, long, long)} will not
		 * invoke if the progress already completed, exception occur, Timeout.
		 */
		void onRequested(Object oRequestTag);

		/**
		 * callback function when performing a request done. {@link #onInit(Object)}
		 * will <b>NOT</b> invoke if the progress already completed, exception occur,
		 * Timeout.
		 */
		void onInit(Object oRequestTag);

		/**
		 * callback function when completing a request
		 *
		 * @param oRequestTag
		 */
		void onCompleted(Object oRequestTag);

		/**
		 * callback function when timeout a request. It will invoke when Timeout.
		 */
		void onTimeout(Object oRequestTag, Exception oException);

		/**
		 * callback function when an exception occur.
		 */
		void onException(Object oRequestTag, Exception oException);

		/**
		 * callback function when a request failed. It will invoke when fail.
		 */
		void onFail(Object oRequestTag, Exception oException);

		/**
		 * perform progress update. Invoke by sender side. {@link #onProgressUpdate(Object, long, long)}
		 * will not invoke if the progress already completed, exception occur,
		 * Timeout.
		 * @param oRequestTag
		 */
		void onProgressUpdate(Object oRequestTag, long lValue, long lMaximum);

		/**
		 * last update
		 *
		 * @return previous update period
		 */
		long getLastUpdate();

		/**
		 * current update value
		 *
		 * @return value
		 */
		long getValue();

		/**
		 * amount of multi-Service callbacks
		 *
		 * @return size of the Service
		 */
		int getTagCount();

		/**
		 * maximum value
		 *
		 * @return total value
		 */
		long getTotal();

		/**
		 * reset action
		 */
		void reset();

		/**
		 * completion percentage
		 *
		 * @return percentage
		 */
		double getProgress();

		/**
		 * start a new
		 *
		 * @return a new ProgressHandler
		 */
		ProgressHandler newInstance();
	}

	public static enum DataTransactionMode {
		POLL, PUSH, AUTO
	}

	/**
	 * The trailing comma after the last constant is allowed by Java and adds no value.
	 */
	public static enum DataUpdateMode {
		/**
		 * single snapshot
		 */
		SNAPSHOT,
		/**
		 * live chain without hibernate interval
		 */
		LIVEUPDATE,
	}

	public static enum DataPeriodHint {
		/**
		 * prefer live data & recently historical data; not real-time quality
		 * guaranteed
		 */
		LIVE,
		/**
		 * prefer long term historical data(> 1day)
		 */
		HISTORICAL,
		/**
		 * prefer fetching both live & historical data; not real-time quality
		 * guaranteed
		 */
		ALL,
	}

	/**
	 * derive a request for the specified request ID
	 *
	 * @param oRequestID
	 *            request ID
	 * @param iIndex
	 *            MiscDataReference index
	 * @param oReuse
	 *            previously derived request, can be null
	 * @return derived request
	 */
	public IServiceRequest derive(CharSequence oRequestID, int iIndex, IServiceRequest oReuse);

	public void clearRequestIDs();

	/**
	 * Per setSessionID, a request whose session ID matches the previous one is treated as an old
	 * request.
	 */
	public void clearSessionID();

	public int getAllRequestParamSize();

	public Set<CharSequence> getGlobalRequestKeySet();

	/**
	 * Local keys are scoped by request ID and index, like the indexed get and set parameter
	 * methods.
	 */
	public Set<CharSequence> getLocalRequestParamsKeySet(CharSequence sRequestID, int iIndex);

	/**
	 * Set a session ID of the data request. Session ID is used to assume that a
	 * request is a new or just a new information of an old request. If session
	 * ID is equals to previous one, the request can be thought as an old
	 * request. If a client is disconnected and connected again with session ID
	 * unchanged, the client can receive the missing updated information without
	 * asking all of the information again.
	 *
	 * @param iSessionID
	 */
	public void setSessionID(int iSessionID);

	/**
	 *
	 * @return The session ID of the request.
	 * @see {@link IServiceRequest#setSessionID(int)}
	 */
	public int getSessionID();

	// -------------------------Referencing & Excluding Data----------------

	/**
	 * Insert data request parameter to request ID
	 *
	 * @param oRequestID
	 *            request ID
	 * @param iIndex
	 *            index for MiscDataReference
	 * @param sKey
	 *            parameter key
	 * @param oObj
	 *            data request parameter
	 * @return true if the parameter list has successfully updated, false
	 *         otherwise
	 */
	public boolean setRequestParam(CharSequence oRequestID, int iIndex, CharSequence sKey, Object oObj);

	/**
	 * Same as the indexed form, but with no index given.
	 */
	public boolean setRequestParam(CharSequence oRequestID, CharSequence sKey, Object oObj);

	/**
	 * Get data request parameter with request ID
	 *
	 * @param oRequestID
	 *            request ID
	 * @param iIndex
	 *            index for MiscDataReference
	 * @param sKey
	 *            parameter key
	 * @return data request parameter
	 */
	public Object getRequestParam(CharSequence oRequestID, int iIndex, CharSequence sKey);

	public Object getLocalRequestParam(CharSequence oRequestID, int iIndex, CharSequence sKey);

	/**
	 * Get data request parameter as boolean with request ID
	 *
	 * @param oRequestID
	 *            request ID
	 * @param iIndex
	 *            index for MiscDataReference
	 * @param sKey
	 *            parameter key
	 * @return data request parameter as boolean
	 */
	public boolean getRequestParam2B(CharSequence oRequestID, int iIndex, CharSequence sKey);

	/**
	 * Typed read with a default, in the style of getRequestParam2I.
	 */
	public CharSequence getRequestParam2CS(CharSequence oRequestID, int iIndex, CharSequence sKey, CharSequence sDefault);

	/**
	 * Get data request parameter as integer with request ID
	 *
	 * @param oRequestID
	 *            request ID
	 * @param iIndex
	 *            index for MiscDataReference
	 * @param sKey
	 *            parameter key
	 * @param iDefault
	 *            default value
	 * @return data request parameter as integer
	 */
	public int getRequestParam2I(CharSequence oRequestID, int iIndex, CharSequence sKey, int iDefault);

	/**
	 * Insert data request parameter to all requests
	 *
	 * @param oKey
	 *            parameter key
	 * @param oObj
	 *            data request parameter
	 */
	public void setGlobalRequestParam(CharSequence oKey, Object oObj);

	/**
	 * @see {@link IServiceRequest#getRequestParam(CharSequence, int, CharSequence)}
	 */
	public Object getGlobalRequestParam(CharSequence oKey);

	public IServiceRequest shallowClone();

	/**
	 * If DataQuality is set & the value is not null, downgrade request quality
	 *
	 * @return DataQuality
	 */
	public DataQuality getDataQuality();

	/**
	 * Get flag on whether the data is realtime data, the system will try to
	 * reduce any time wasted in redirecting the data request to realtime data
	 * provider like NAMA if need be.
	 *
	 * @return if the data is realtime data
	 */
	public boolean isRTQuality();

	/**
	 * Counterpart of isRTQuality for the DELAY level.
	 */
	public boolean isDelayQuality();

	/**
	 * Get data request parameter as boolean
	 *
	 * @param oKey
	 *            parameter key
	 * @return a data request parameter as boolean
	 */
	public boolean getGlobalRequestParam2B(CharSequence oKey);

	/**
	 * Typed global reads with defaults, alongside getGlobalRequestParam2B.
	 */
	public CharSequence getGlobalRequestParam2CS(CharSequence oKey, CharSequence sDefault);

	public int getGlobalRequestParam2I(CharSequence oKey, int iDefault);

	public void syncDataProperty(IServiceRequest oOther);

	/**
	 * Get empty flag. <br>
	 * Empty indicates that the request can used for path finding, but not for
	 * data query
	 *
	 * @return true if the request is empty, false otherwise
	 */
	public boolean isEmptySession();

	/**
	 * Update a request ID to a new one on specified index of specified request
	 *
	 * @param oRequestID
	 *            the request ID to be updated
	 * @param iIndex
	 *            MiscDataReference index
	 * @param oNewRequestID
	 *            new request ID to be added
	 */
	public boolean updateRequestID(CharSequence oRequestID, int iIndex, CharSequence oNewRequestID);

	/**
	 * Update a request ID to a new one on specified index of specified
	 * request
	 *
	 * @param oRequestID
	 *            the request ID to be updated
	 * @param iIndex
	 *            MiscDataReference index
	 * @param oNewRequestID
	 *            new request ID to be added
	 * @return true if * the request ID is successfully updated, false otherwise
	 */
	public boolean updateRequestID(CharSequence oRequestID, int iIndex, CharSequence oNewRequestID, boolean bMatchType);

	/**
	 * Update all of requests with the same old request to new one
	 *
	 * @param oRequestID
	 *            the request ID to be updated
	 * @param oNewRequestID
	 *            new request ID to be added
	 */
	public boolean updateRequestID(CharSequence oRequestID, CharSequence oNewRequestID);

	/**
	 * Removes the ID at one index only; the one-argument form removes it from all requests.
	 */
	public boolean deleteRequestID(CharSequence oRequestID, int iIndex);

	/**
	 * delete a request ID of all requests
	 *
	 * @param oRequestID
	 *            the request ID to be deleted
	 * @return true if * successfully deletes a request ID, false otherwise
	 */
	public boolean deleteRequestID(CharSequence oRequestID);

	/**
	 * Get RequestIDs of the request. Request ID represents the security referred
	 * by the request. RequestID can be a security ID, a MiscDataReference
	 * Collector ID, a security group ID, or security group parameter.
	 */
	public List<CharSequence> getLocalRequestIDs();

	/**
	 * Insert a request ID into the request.
	 *
	 * @return the request position of the inserted request ID
	 */
	public int insertRequestID(CharSequence oRequestID);

	/**
	 * Batch forms of insertRequestID, returning one position per inserted ID.
	 */
	public int[] insertRequestIDs(CharSequence... aoRequestIDs);

	public int[] insertRequestIDs(List<CharSequence> aoRequestIDs);

	/**
	 * check if the security is referred by the request
	 *
	 * @param oRequestID
	 *            request ID
	 * @param iIndex
	 *            MiscDataReference index
	 * @return true if the security is referred by the request
	 */
	public boolean hasRequestID(CharSequence oRequestID, int iIndex);

	// ----------------------Basic Request functions----------------------

	/**
	 * Criteria are parameters which used to filter and limit the amount of
	 * request. They have to be added beforehand, otherwise no raw info model can
	 * be matched.
	 *
	 * @param iIndex
	 *            index of the criteria.
	 * @return argument for index.
	 */
	public Object getCriteria(int iIndex);

	/**
	 *
	 * @param iIndex
	 *            index of the criteria.
	 * @param oValue
	 */
	public void setCriteria(int iIndex, Object oValue);

	/**
	 * A two-argument call whose first argument is an int or Integer, e.g. setCriteria(0, x), binds
	 * to setCriteria(int, Object), because Java tries fixed-arity overloads before varargs; pass
	 * an Object[] to set both as criteria.
	 */
	public void setCriteria(Object... aoValues);

	/**
	 *
	 * @return Parameter as a IRequestObjectSetting object. You need to check the
	 *         type before casting.
	 */
	public Object getActiveParameter();

	/**
	 * Set data quality of the request.
	 */
	public void setDataQuality(DataQuality oQuality);

	/**
	 * Set whether the system should try to reduce any time wasted in
	 * redirecting the request to realtime data provider like NAMA.
	 */
	public void setDataTransactionMode(DataTransactionMode oMode);

	/**
	 * @return if the request has setting on whether the system should try to
	 *         reduce any time wasted in redirecting the request to realtime
	 *         data provider like NAMA.
	 */
	public DataTransactionMode getDataTransactionMode();

	/**
	 * The parameter is a mode enum, SNAPSHOT or LIVEUPDATE, despite its name.
	 */
	public void setDataUpdateMode(DataUpdateMode oIsLiveUpdate);

	public DataUpdateMode getDataUpdateMode();

	public void setDataPeriodHint(DataPeriodHint oHint);

	public DataPeriodHint getDataPeriodHint();

	public boolean isLiveUpdateMode();

	@Deprecated
	public void setRequestFirstTimeResponse(boolean bFTR);

	@Deprecated
	public boolean isRequestFirstTimeResponse();

	public void setDataFetchMore(boolean bFetchMore);

	public boolean isDataFetchMore();

	@Deprecated
	public void setDataReload(boolean bDataReload);

	@Deprecated
	public boolean isDataReload();

	/**
	 * Set request flag. Request flag can be defined for complying with specific
	 * according to other conditions of the request.
	 *
	 * @param aoParam
	 *            object to be set as the flag.
	 *
	 * @deprecated
	 */
	@Deprecated
	public void setParameters(Object[] aoParam);

	@Deprecated
	public Object[] getParameters();

	/**
	 * Get Clone of IServiceRequest
	 *
	 * @return return IServiceRequest object which are Cloned
	 */
	public IServiceRequest deepClone();

	/**
	 * Declared here so clone() is public through this interface; Object.clone is protected.
	 */
	public Object clone();

	/**
	 * Get request flag with specified index.
	 *
	 * @param iIndex
	 *            index number of the flag.
	 * @return argument for index.
	 */
	public Object getParameterByCode(CharSequence oRequestID, int iIndex);

	/**
	 * Request IDs as strings; DataMaster2.query reads one model per entry, and the entry's
	 * position is the index passed to derive.
	 */
	public String[] getLocalRequestUIDSet();

	public void setLocalRequestUIDSet(String[] asRequestIDs);

	public String[] getLocalRequestUnderlying();

	public void setLocalRequestUnderlying(String[] asUnderlying);

	public void setUnderlying(String... aUnderlying);

	public void setFirstRequestID(String sSecID);

	public String getFirstRequestID();

	/**
	 * Get security code ID of the request.
	 *
	 * @return security code ID. Null if the request doesn't contain any security
	 *         code ID.
	 * @deprecated please use getLocalRequestIDs()
	 */
	@Deprecated
	public String getCode();

	/**
	 * Set security code ID of the request.
	 *
	 * @param sCode
	 *            security code.
	 */
	@Deprecated
	public void setCode(String sCode);

	/**
	 * Debug Method
	 *
	 * @return debug message
	 */
	public String debugInfo();

	/**
	 * Set Model Options
	 *
	 * @param bOption
	 *            flag on model handling
	 */
	public void setModelOptions(int bOption);

	/**
	 * Get the Model Options
	 *
	 * @return model option
	 */
	public int getModelOptions();

	/**
	 * Remove all local parameters from request. Criteria will not be removed.
	 */
	public void clearAllLocalParameters();

	/**
	 * Clear parameters stored under the specified key in request.
	 *
	 * @param sKey
	 *            parameter key to clear.
	 */
	public void clearParameters(CharSequence sKey);

	/**
	 * Return whether the specified bitwise model option is set.
	 *
	 * @param iModelOption
	 *            bitwise flag in integer.
	 * @return true if the flag is set; false otherwise.
	 */
	public boolean isModelOptionSet(int iModelOption);

	/**
	 *
	 * @param iModelOptions
	 *            bitwise model options in integer.
	 */
	public void addModelOptions(int iModelOptions);

}
