/*
 * Represents a data service request as an ordered list of request IDs, a map of parameters for
 * each ID, one global parameter map and a few mode settings. Each ID's parameters live in the
 * local map under a composite key built from its list position and the ID, so a parameter set is
 * tied to both index and value; deleting an ID blanks its slot rather than shrinking the list, so
 * later positions keep their keys. Parameter reads try the ID's own map first and then fall back
 * to the global map. clone shares both maps and sets sharing flags, deepClone copies them, and
 * derive uses the flags to build a request for one ID with read-only views of the source's maps.
 */
package com.valletro.data.framework;

import com.valletro.util.BitUtilities;
import com.valletro.util.StringUtilities;
import com.valletro.util.TypeUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceRequest implements IServiceRequest, Cloneable
{
    /**
     * Global parameters, reached through the literal key "glb"; null until the first global write
     * creates it, or replaced by an empty or read-only map in a derived request.
     */
    private Map<CharSequence, Object> m_hGlobalParam;
    /**
     * Per-ID parameter maps keyed by buildKey(id, index), e.g. "0:X"; the inner maps may be
     * read-only views when this request came from derive.
     */
    private Map<CharSequence, Map<CharSequence, Object>> m_hLocalParam;

    /**
     * Request IDs in order; positions are part of the local parameter keys, and deleted entries
     * stay as null slots.
     */
    private List<CharSequence> m_vRequestID;

    private boolean m_bSharedLocalMap; //whether if the m_hLocalParam is shared with other ServiceRequest Object
    private boolean m_bSharedGlobalMap; //whether if the m_hGlobalParam is shared with other ServiceRequest Object

    private DataTransactionMode m_eTransactionMode = DataTransactionMode.AUTO;
    private DataUpdateMode m_eUpdateMode = DataUpdateMode.LIVEUPDATE;
    private DataQuality m_eQuality = DataQuality.REALTIME;
    private DataPeriodHint m_eDataPeriod = DataPeriodHint.ALL;
    /**
     * Session marker where -1 means no session (see isEmptySession); transient, so it is not kept
     * through Java serialization.
     */
    private transient int m_iSessionID = -1;

    public static IServiceRequest create(CharSequence csKey)
    {
        // Starts from an empty ID list, so setCode puts csKey at index 0.
        ServiceRequest request = new ServiceRequest();
        // CHECKSTYLE:OFF
        request.setCode(csKey.toString());
        // CHECKSTYLE:ON
        return request;
    }

    public static IServiceRequest create()
    {
        return new ServiceRequest();
    }

    public final int insertRequestID(CharSequence csKey)
    {
        if (m_vRequestID == null)
        {
            m_vRequestID = new ArrayList<CharSequence>();
        }
        // Appends at the end, so the returned index is the old size, e.g. 2 when two IDs already
        // exist.
        int iIdx = m_vRequestID.size();
        m_vRequestID.add(iIdx, csKey);
        return iIdx;
    }

    public final int[] insertRequestIDs(CharSequence... acsNewKeys)
    {
        return insertRequestIDs(Arrays.asList(acsNewKeys));
    }

    /**
     * Appends all keys and returns their new indexes; with two IDs already present and three new
     * keys the result is [2, 3, 4].
     */
    public final int[] insertRequestIDs(List<CharSequence> vKeys)
    {
        if (m_vRequestID == null)
        {
            m_vRequestID = new ArrayList<CharSequence>();
        }
        int[] aiResult = new int[vKeys.size()];
        int iIdx = m_vRequestID.size();
        m_vRequestID.addAll(iIdx, vKeys);
        for (int i = 0; i < vKeys.size(); i++)
        {
            aiResult[i] = iIdx + i;
        }
        return aiResult;
    }

    /**
     * Checks that csOldKey sits at position iIdx; null matches a null slot, which is how deleted
     * entries look, and an out-of-range index just yields false.
     */
    public final boolean hasRequestID(CharSequence csOldKey, int iIdx)
    {
        boolean result = false;

        if (m_vRequestID != null && iIdx >= 0 && iIdx < m_vRequestID.size())
        {
            final CharSequence csExistingKey = m_vRequestID.get(iIdx);
            if (csExistingKey == null ? csOldKey == null : csExistingKey.equals(csOldKey))
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Uses the first position holding csOldKey; if it is absent the index is -1 and the overload
     * below returns false.
     */
    public final boolean updateRequestID(CharSequence csOldKey, CharSequence csNewKey)
    {
        int iIdx = getRequestIndex(csOldKey);
        return updateRequestID(csOldKey, iIdx, csNewKey);
    }

    public final boolean updateRequestID(CharSequence csOldKey, int iIdx, CharSequence csNewKey)
    {
        return this.updateRequestID(csOldKey, iIdx, csNewKey, false);
    }

    /**
     * Replaces the ID at iIdx only when the slot still holds csOldKey, and drops the parameter map
     * stored under the old composite key. With bRemap the same map is put back under the new ID at
     * the same index, e.g. "1:B" becomes "1:C"; without it the old parameters are discarded.
     */
    public final boolean updateRequestID(CharSequence csOldKey, int iIdx, CharSequence csNewKey, boolean bRemap)
    {
        boolean result = false;

        if (m_vRequestID != null && iIdx >= 0 && iIdx < m_vRequestID.size())
        {
            final CharSequence csExistingKey = m_vRequestID.get(iIdx);

            if (csExistingKey == null ? csOldKey == null : csExistingKey.equals(csOldKey))
            {
                //remove old key
                m_vRequestID.set(iIdx, csNewKey);
                CharSequence csParamKey = buildKey(csOldKey, iIdx);
                Map<CharSequence, Object> hMap = getMapByKey(csParamKey, false);
                if (hMap != null && m_hLocalParam != null)
                {
                    m_hLocalParam.remove(csParamKey);
                    if (bRemap)
                    {
                        m_hLocalParam.put(buildKey(csNewKey, iIdx), hMap);
                    }
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * Deletes the first occurrence of csKey; a missing key gives index -1 and the overload returns
     * false.
     */
    public final boolean deleteRequestID(CharSequence csKey)
    {
        int iIdx = getRequestIndex(csKey);
        return deleteRequestID(csKey, iIdx);
    }

    /**
     * The ID must be present at exactly iIdx; a null or different slot counts as not found.
     */
    public final boolean deleteRequestID(CharSequence csKey, int iIdx)
    {
        boolean result;

        if (m_vRequestID == null)
        {
            result = false;
        }
        else if (iIdx < 0 || iIdx >= m_vRequestID.size())
        {
            result = false;
        }
        else if (m_vRequestID.get(iIdx) == null || !m_vRequestID.get(iIdx).equals(csKey))
        {
            result = false;
        }
        else
        {
            //remove existing key
            m_vRequestID.set(iIdx, null);
            // The slot is set to null instead of removed so every later ID keeps its index and
            // therefore its composite parameter key; the matching entry of the stocks array is
            // blanked as well.
            deleteLegacyRequestID(csKey, iIdx);
            Map<CharSequence, Object> hMap = getMapByKey(buildKey(csKey, iIdx), false);
            if (hMap != null && m_hLocalParam != null)
            {
                m_hLocalParam.remove(buildKey(csKey, iIdx));
            }
            result = true;
        }

        return result;
    }

    /**
     * Only called after the index has been range-checked against the ID list, so iIdx is never
     * negative here; it returns false when stocks is null or shorter than the ID list.
     */
    private boolean deleteLegacyRequestID(CharSequence csKey, int iIdx)
    {
        boolean result;

        if (stocks == null || iIdx >= stocks.length)
        {
            result = false;
        }
        else
        {
            stocks[iIdx] = null;
            result = true;
        }

        return result;
    }

    /**
     * Leaves the local parameter maps in place, so parameters stored under the old composite keys
     * remain.
     */
    public final void clearRequestIDs()
    {
        if (m_vRequestID != null)
        {
            m_vRequestID.clear();
        }
    }

    /**
     * Looks in the ID's own map first and then in the global map, so a local value hides a global
     * one; a local entry holding null counts as absent and the global value is returned.
     */
    public final Object getRequestParam(CharSequence csKey, int iIdx, CharSequence csParamKey)
    {
        Map<CharSequence, Object> hMap = getMapByKey(buildKey(csKey, iIdx), false);
        Object oVal = null;
        if (hMap != null)
        {
            oVal = hMap.get(csParamKey);
        }
        if (oVal == null)
        {
            hMap = getMapByKey("glb", false);
            if (hMap != null)
            {
                oVal = hMap.get(csParamKey);
            }
        }
        return oVal;
    }

    public final boolean setRequestParam(CharSequence csKey, CharSequence csParamKey, Object oVal)
    {
        return setRequestParam(csKey, getRequestIndex(csKey), csParamKey, oVal);
    }

    /**
     * For IDs other than "glb" the write is refused unless the ID sits at iIdx; "glb" skips that
     * check. The target map is created on demand, so this is the only path that adds local maps.
     */
    public final boolean setRequestParam(CharSequence csKey, int iIdx, CharSequence csParamKey, Object oVal)
    {
        if (!csKey.equals("glb"))
        {
            if (m_vRequestID == null)
            {
                return false;
            }
            if (iIdx < 0 || iIdx >= m_vRequestID.size())
            {
                return false;
            }
            if (m_vRequestID.get(iIdx) == null || !m_vRequestID.get(iIdx).equals(csKey))
            {
                return false;
            }
        }
        // With csKey "glb" and iIdx -1, buildKey returns "glb" unchanged and getMapByKey routes
        // the write to the global map.
        Map<CharSequence, Object> hMap = getMapByKey(buildKey(csKey, iIdx), true);
        hMap.put(csParamKey, oVal);
        return true;
    }

    /**
     * Returns the first match only, so with duplicate IDs the by-key overloads always act on the
     * earliest one.
     */
    private int getRequestIndex(CharSequence csKey)
    {
        return m_vRequestID == null ? -1 : m_vRequestID.indexOf(csKey);
    }

    public final Set<CharSequence> getGlobalRequestKeySet()
    {
        // Returns the key view of the global map itself, so later writes show up in it; an empty
        // set when no global map exists.
        return m_hGlobalParam != null ? m_hGlobalParam.keySet() : Collections.<CharSequence>emptySet();
    }

    public final boolean getGlobalRequestParam2B(CharSequence csParamKey)
    {
        // A stored value that is not a Boolean makes the cast fail with ClassCastException; a
        // missing value reads as false.
        Object oVal = getGlobalRequestParam(csParamKey);
        return oVal == null ? false : (Boolean) oVal;
    }

    public final int getGlobalRequestParam2I(CharSequence csParamKey, int iDef)
    {
        // Stored values must be Integer objects; a missing value returns iDef.
        Object oVal = getGlobalRequestParam(csParamKey);
        return oVal != null ? (Integer) oVal : iDef;
    }

    public final CharSequence getGlobalRequestParam2CS(CharSequence csParamKey, CharSequence csDef)
    {
        return TypeUtilities.getType(getGlobalRequestParam(csParamKey), 0, csDef);
    }

    public final Object getGlobalRequestParam(CharSequence csParamKey)
    {
        // buildKey with index -1 leaves "glb" untouched, so this reads the global map only, with
        // no local lookup.
        Map<CharSequence, Object> hMap = getMapByKey(buildKey("glb", -1), false);
        Object oVal = null;
        if (hMap != null)
        {
            oVal = hMap.get(csParamKey);
        }
        return oVal;
    }

    public final void setGlobalRequestParam(CharSequence csParamKey, Object oVal)
    {
        setRequestParam("glb", -1, csParamKey, oVal);
    }

    /**
     * Returns the inner map's key view directly, or an empty set when the ID has no parameters at
     * that index.
     */
    public final Set<CharSequence> getLocalRequestParamsKeySet(CharSequence csKey, int idx)
    {
        Map<CharSequence, Object> hMap = getMapByKey(buildKey(csKey, idx), false);
        return hMap != null ? hMap.keySet() : Collections.<CharSequence>emptySet();
    }

    public final boolean getRequestParam2B(CharSequence csKey, int iIdx, CharSequence csParamKey)
    {
        Object oVal = getRequestParam(csKey, iIdx, csParamKey);
        return oVal == null ? false : (Boolean) oVal;
    }

    public final int getRequestParam2I(CharSequence csKey, int iIdx, CharSequence csParamKey, int iDef)
    {
        return TypeUtilities.getInt(getRequestParam(csKey, iIdx, csParamKey), 0, iDef);
    }

    public final CharSequence getRequestParam2CS(
            CharSequence csKey, int iIdx, CharSequence csParamKey, CharSequence csDef)
    {
        return TypeUtilities.getType(getRequestParam(csKey, iIdx, csParamKey), 0, csDef);
    }

    /**
     * Get request key's parameter.
     *
     * @param csKey
     *        the compare key
     * @param iIdx
     *        the index of the request key
     * @param csParamKey
     *        the param key
     *
     * @return the parameter value.
     */
    public final Object getLocalRequestParam(CharSequence csKey, int iIdx, CharSequence csParamKey)
    {
        // Unlike getRequestParam, does not fall back to global parameters.
        Map<CharSequence, Object> hMap = getMapByKey(buildKey(csKey, iIdx), false);
        Object oVal = null;
        if (hMap != null)
        {
            oVal = hMap.get(csParamKey);
        }
        return oVal;
    }

    /**
     * Clears entries only for the first position holding csKey; the map stays registered, so
     * getAllRequestParamSize does not drop.
     */
    public final void clearParameters(CharSequence csKey)
    {
        int iIdx = getRequestIndex(csKey);
        if (iIdx != -1)
        {
            Map<CharSequence, Object> hMap = getMapByKey(buildKey(csKey, iIdx), false);
            if (hMap != null)
            {
                hMap.clear();
            }
        }
    }

    /**
     * Empties every inner map but keeps them registered. A clone made by clone() shares this outer
     * map, so the clone's local parameters are emptied too.
     */
    public final void clearAllLocalParameters()
    {
        if (m_hLocalParam != null)
        {
            final Iterator<Map<CharSequence, Object>> itr = m_hLocalParam.values().iterator();
            while (itr.hasNext())
            {
                final Map<CharSequence, Object> hKeyParam = itr.next();
                hKeyParam.clear();
            }
        }
    }

    /**
     * With no target, starts from clone(), which shares this request's maps and has both sharing
     * flags set. A derived request that was sharing the global map gets a read-only view of this
     * request's global map; when this request has no global map the result gets an empty one.
     */
    public IServiceRequest derive(CharSequence csKey, int iIdx, IServiceRequest requestTarget)
    {
        ServiceRequest requestDerived = (ServiceRequest) (requestTarget == null ? this.clone() : requestTarget);

        //Global parameter
        if (m_hGlobalParam != null)
        {
            if (requestDerived.m_bSharedGlobalMap)
            {
                requestDerived.m_hGlobalParam = Collections.unmodifiableMap(m_hGlobalParam);
                requestDerived.m_bSharedGlobalMap = false;
            }
        }
        else
        {
            requestDerived.m_hGlobalParam = Collections.emptyMap();
        }

        //Request ID
        if (m_vRequestID != null)
        {
            // The ID at iIdx must equal csKey; otherwise the derived request keeps whatever IDs
            // and local maps it already had.
            final CharSequence csTargetKey = m_vRequestID.get(iIdx);
            if (csKey.equals(csTargetKey))
            {
                // The derived request holds only this ID, now at index 0, which is why its
                // parameters are stored under buildKey(csKey, 0) below.
                requestDerived.m_vRequestID = Arrays.asList(csKey);
                requestDerived.stocks = new String[]
                { csKey.toString() };

                // A local map the target owns can be cleared in place; a shared or missing one is
                // replaced with a new map so this request's local parameters are not touched.
                if (requestDerived.m_hLocalParam != null && !requestDerived.m_bSharedLocalMap)
                {
                    requestDerived.m_hLocalParam.clear();
                }
                else
                {
                    requestDerived.m_hLocalParam = new HashMap<CharSequence, Map<CharSequence, Object>>(3, 1f);
                    requestDerived.m_bSharedLocalMap = false;
                }
                Map<CharSequence, Object> hLocalParam = getMapByKey(buildKey(csKey, iIdx), false);
                if (hLocalParam != null)
                {
                    // A read-only view of the source map, so later changes here are visible in the
                    // derived request but it cannot write back.
                    requestDerived.m_hLocalParam.put(buildKey(csKey, 0), Collections.unmodifiableMap(hLocalParam));
                }
                else
                {
                    requestDerived.m_hLocalParam.put(buildKey(csKey, 0), Collections.EMPTY_MAP);
                }
            }
        }

        return requestDerived;
    }

    public final List<CharSequence> getLocalRequestIDs()
    {
        // Returns the live list, so callers see null slots left by deletions and any later
        // changes.
        return m_vRequestID != null ? m_vRequestID : Collections.<CharSequence>emptyList();
    }

    /**
     * Appends the given IDs after the existing ones rather than replacing them.
     */
    public void setLocalRequestUIDSet(String[] aUID)
    {
        List<CharSequence> vList = new ArrayList<CharSequence>();

        for (String value : aUID)
        {
            vList.add(value);
        }

        insertRequestIDs(vList);
    }

    /**
     * A non-String ID in the list would make toArray fail with ArrayStoreException.
     */
    public String[] getLocalRequestUIDSet()
    {
        if (m_vRequestID == null)
        {
            return new String[0];
        }
        String[] aResult = new String[m_vRequestID.size()];

        return m_vRequestID.toArray(aResult);
    }

    /**
     * Per-index array kept in step with the ID list by deleteRequestID, deepClone and derive.
     */
    public String[] stocks;

    public String[] underlyings;

    public void setLocalRequestUnderlying(String[] asCode)
    {
        underlyings = asCode;
    }

    public void setUnderlying(String... asCode)
    {
        setLocalRequestUnderlying(asCode);
    }

    public String[] getLocalRequestUnderlying()
    {
        return underlyings;
    }

    /**
     * Read as an Object[] cast, so the global value must have been stored by setParameters or be
     * an array of objects.
     */
    public Object[] getParameters()
    {
        return (Object[]) getGlobalRequestParam("param.list");
    }

    public void setParameters(Object[] aPara)
    {
        setGlobalRequestParam("param.list", aPara);
    }

    /**
     * Reads the "param" entry from the ID's own map only, with no global fallback.
     */
    public Object getParameterByCode(CharSequence csKey, int iIdx)
    {
        return getLocalRequestParam(csKey, iIdx, "param");
    }

    //legacy methods

    /**
     * Insert new key placed in the first place
     *
     * @deprecated use the method {@link ServiceRequest#insertRequestID(CharSequence)}
     */
    @Deprecated
    public void setCode(String sCode)
    {
        // Inserting at index 0 shifts every existing ID up one position, while their parameter
        // maps stay under the old composite keys.
        if (m_vRequestID == null)
        {
            m_vRequestID = new ArrayList<CharSequence>();
        }
        m_vRequestID.add(0, sCode);
    }

    /**
     * Replace first key
     */
    public void setFirstRequestID(String sCode)
    {
        // Needs at least one ID already present; on an empty list set(0, ...) throws
        // IndexOutOfBoundsException.
        if (m_vRequestID == null)
        {
            m_vRequestID = new ArrayList<CharSequence>();
        }
        m_vRequestID.set(0, sCode);
    }

    /**
     * Get first key
     *
     * @deprecated use the method {@link ServiceRequest#getFirstRequestID()}
     *
     * @return the first request key
     */
    @Deprecated
    public String getCode()
    {
        // Casts the first ID to String, so a non-String CharSequence there throws
        // ClassCastException; an empty or absent list returns "".
        return m_vRequestID != null && m_vRequestID.size() > 0 ? (String) m_vRequestID.get(0) : "";
    }

    /**
     * Get first key
     *
     * @return the first request key
     */
    public String getFirstRequestID()
    {
        return m_vRequestID != null && m_vRequestID.size() > 0 ? (String) m_vRequestID.get(0) : "";
    }

    /**
     * The active index is fixed at 0; when the first global parameter slot holds null the value is
     * taken from the "param" entry of the local map keyed "0:" (empty ID at index 0).
     */
    public Object getActiveParameter()
    {
        Object[] parameters = getParameters();
        int iActiveIdx = 0;
        Object oVal;
        if (parameters != null && iActiveIdx < parameters.length)
        {
            oVal = parameters[iActiveIdx];
            if (oVal == null)
            {
                oVal = getParameterByCode("", iActiveIdx);
            }
        }
        else
        {
            oVal = null;
        }
        return oVal;
    }

    //public, protected, private method

    /**
     * Determine if it is reload data for current service request
     *
     * @return true if the client requests to reload data
     */
    public boolean isDataReload()
    {
        // Missing flag reads as false, so reload is off by default.
        return getGlobalRequestParam2B("data.reload");
    }

    /**
     * Set whether to reload data for current service request
     *
     * @param bReloadData
     *        true for reload data
     */
    public void setDataReload(boolean bReloadData)
    {
        setGlobalRequestParam("data.reload", bReloadData);
    }

    /**
     * Return the number of local request parameters
     *
     * @return the number
     */
    public final int getAllRequestParamSize()
    {
        // Counts registered per-ID maps, including ones emptied by the clear methods.
        return m_hLocalParam == null ? 0 : m_hLocalParam.size();
    }

    /**
     * Prefixes the index to the ID, e.g. ("X", 2) gives "2:X" and a null ID gives "2:EMPTY"; a
     * negative index leaves the key unchanged, which is how ("glb", -1) stays "glb" and reaches
     * the global map.
     */
    private CharSequence buildKey(CharSequence csKey, int iIdx)
    {
        if (csKey == null)
        {
            csKey = iIdx + ":EMPTY";
        }
        else
        {
            if (iIdx >= 0)
            {
                csKey = iIdx + ":" + csKey;
            }
        }

        return csKey;
    }

    /**
     * The literal "glb" selects the global map; any other key reads the local map. With bCreate
     * the local map for the key is made first and then read back, so the caller gets the
     * registered instance.
     */
    private Map<CharSequence, Object> getMapByKey(CharSequence csCompositeKey, boolean bCreate)
    {
        Map<CharSequence, Object> hMap = null;

        if (csCompositeKey.equals("glb"))
        {
            if (m_hGlobalParam == null && bCreate)
            {
                createGlobalMap();
            }
            hMap = m_hGlobalParam;
        }
        else
        {
            if ((m_hLocalParam == null && bCreate) || bCreate)
            {
                hMap = createLocalMap(csCompositeKey);
            }
            if (m_hLocalParam != null)
            {
                hMap = m_hLocalParam.get(csCompositeKey);
            }
        }
        return hMap;
    }

    private Map<CharSequence, Object> createGlobalMap()
    {
        if (m_hGlobalParam == null)
        {
            m_hGlobalParam = new HashMap<CharSequence, Object>();
        }
        return m_hGlobalParam;
    }

    /**
     * Creates the outer map with capacity 3 and load factor 1 on first use, then adds an empty
     * inner map for csKey if none is there.
     */
    private Map<CharSequence, Object> createLocalMap(CharSequence csKey)
    {
        if (m_hLocalParam == null)
        {
            m_hLocalParam = new HashMap<CharSequence, Map<CharSequence, Object>>(3, 1f);
        }

        Map<CharSequence, Object> hKeyParam = m_hLocalParam.get(csKey);
        if (hKeyParam == null)
        {
            hKeyParam = new HashMap<CharSequence, Object>();
            m_hLocalParam.put(csKey, hKeyParam);
        }

        return hKeyParam;
    }

    /**
     * To indicate if client want the transition mode data to be response for the first time request.
     *
     * @param bRequestFirstTimeResponse
     *        true if client want to response for first time requesting this service; false: otherwise
     */
    public void setRequestFirstTimeResponse(boolean bRequestFirstTimeResponse)
    {
        // Stored as a global Boolean and read back through getGlobalRequestParam2B, so unset means
        // false.
        setGlobalRequestParam("data.FTR", bRequestFirstTimeResponse);
    }

    /**
     * Determine if it is the first time to load data for current service request
     *
     * @return true if the client wants to load data the first time
     */
    public boolean isRequestFirstTimeResponse()
    {
        return getGlobalRequestParam2B("data.FTR");
    }

    /**
     * @see com.valletro.data.framework.IServiceRequest#getDataTransactionMode()
     */
    public final DataTransactionMode getDataTransactionMode()
    {
        return m_eTransactionMode;
    }

    /**
     * @see com.valletro.data.framework.IServiceRequest#setDataTransactionMode(com.valletro.data.framework.IServiceRequest.DataTransactionMode)
     */
    public final void setDataTransactionMode(DataTransactionMode eMode)
    {
        m_eTransactionMode = eMode;
    }

    /**
     * @see com.valletro.data.framework.IServiceRequest#getDataUpdateMode()
     */
    public final DataUpdateMode getDataUpdateMode()
    {
        return m_eUpdateMode;
    }

    /**
     * @see com.valletro.data.framework.IServiceRequest#setDataUpdateMode(com.valletro.data.framework.IServiceRequest.DataUpdateMode)
     */
    public final void setDataUpdateMode(DataUpdateMode eMode)
    {
        m_eUpdateMode = eMode;
    }

    /**
     * Determine if it is to register live update service
     *
     * @return true if it is live update mode
     */
    public final boolean isLiveUpdateMode()
    {
        return m_eUpdateMode == DataUpdateMode.LIVEUPDATE;
    }

    public final DataPeriodHint getDataPeriodHint()
    {
        return m_eDataPeriod;
    }

    public void setDataPeriodHint(DataPeriodHint dp)
    {
        m_eDataPeriod = dp;
    }

    public final DataQuality getDataQuality()
    {
        return m_eQuality;
    }

    public final void setDataQuality(DataQuality eQuality)
    {
        m_eQuality = eQuality;
    }

    public boolean isRTQuality()
    {
        return m_eQuality == DataQuality.REALTIME;
    }

    public boolean isDelayQuality()
    {
        return m_eQuality == DataQuality.DELAY;
    }

    public final void setSessionID(int iSessionID)
    {
        m_iSessionID = iSessionID;
    }

    public final int getSessionID()
    {
        return m_iSessionID;
    }

    public final void clearSessionID()
    {
        m_iSessionID = -1;
    }

    public final boolean isEmptySession()
    {
        return m_iSessionID == -1;
    }

    /**
     * Sync data property from source request to current request
     *
     * @param request
     *        the source request
     *
     */
    public void syncDataProperty(IServiceRequest request)
    {
        // Copies only the transaction, update and quality modes; the period hint and session ID
        // are left as they are.
        setDataTransactionMode(request.getDataTransactionMode());
        setDataUpdateMode(request.getDataUpdateMode());
        setDataQuality(request.getDataQuality());
    }

    /**
     * Sync global request param
     *
     * @param requestSrc
     *        the source request
     */
    public void syncGlobalRequestParam(IServiceRequest requestSrc)
    {
        syncGlobalRequestParam(requestSrc, this);
    }

    /**
     * Sync global parameter from source request to dest request
     *
     * @param requestSrc
     *        the source request
     * @param requestDest
     *        the dest request
     * @return the dest request
     */
    public static IServiceRequest syncGlobalRequestParam(final IServiceRequest requestSrc, IServiceRequest requestDest)
    {
        Set<CharSequence> vGlobalParam = requestSrc.getGlobalRequestKeySet();
        for (CharSequence csKey : vGlobalParam)
        {
            requestDest.setGlobalRequestParam(csKey, requestSrc.getGlobalRequestParam(csKey));
        }
        return requestDest;
    }

    /**
     * To transform formatted stock id from raw string/csbuffer and to something like 000004.HK
     *
     * @param csStockId
     *        stock id
     * @return formatted stock id
     */
    public static final CharSequence transformFormattedStockId(CharSequence csStockId)
    {
        String sMarketID = null;
        String sStockID = null;

        int iInputLen = csStockId.length();
        char c = 0;
        try
        {
            loop: for (int i = 0; i < iInputLen; i++)
            {
                c = csStockId.charAt(i);
                if (c == '.')
                {
                    sMarketID = csStockId.subSequence(i + 1, iInputLen).toString();
                    sStockID = csStockId.subSequence(0, i).toString();
                    break loop;
                }
            }
            if (sMarketID == null)
            {
                sStockID = csStockId.toString();
                sMarketID = "HK";
            }

            StringBuilder oSb = new StringBuilder(8);
            String sStockId = String.valueOf(sStockID);
            int iPadLen = 6 - sStockId.length();
            for (int i = 0; i < iPadLen; i++)
            {
                oSb.append('0');
            }
            oSb.append(sStockId);
            oSb.append('.');
            oSb.append(sMarketID);
            return oSb.toString();
        }
        catch (Exception ex)
        {
            return csStockId;
        }
    }

    /**
     * Set whether to fetch more data for current service request
     *
     * @param bDataFetchMore
     *        true if the client requests to fetch more data
     */
    public void setDataFetchMore(boolean bDataFetchMore)
    {
        // Stored as a global Boolean under "data.fm"; unset means false.
        setGlobalRequestParam("data.fm", bDataFetchMore);
    }

    /**
     * Determine if it is fetching more data for current service request
     *
     * @return true if the client requests to fetch more data
     */
    public boolean isDataFetchMore()
    {
        return getGlobalRequestParam2B("data.fm");
    }

    /**
     * Add model option to current service request
     *
     * @param iOptions
     *        model option, refer to data model interface definition
     */
    public void addModelOptions(int iOptions)
    {
        // Merges iOptions into the current option bits via BitUtilities.markBit and writes the
        // result back as a global parameter.
        setGlobalRequestParam("model.op", BitUtilities.markBit(getModelOptions(), iOptions));
    }

    /**
     * Set model options to current service request
     *
     * @param iOptions
     *        model option, refer to data model interface definition
     */
    public void setModelOptions(int iOptions)
    {
        setGlobalRequestParam("model.op", iOptions);
    }

    /**
     * Check if specific option is set
     *
     * @param iOption
     *        model option, refer to data model interface definition
     *
     * @return true if the option is set
     */
    public boolean isModelOptionSet(int iOption)
    {
        return BitUtilities.isBitSet(getModelOptions(), iOption);
    }

    /**
     * Get model options, refer to data model interface definition
     *
     * @return the model options
     */
    public int getModelOptions()
    {
        // Options are kept as an Integer global parameter, defaulting to 0 when never set.
        return getGlobalRequestParam2I("model.op", 0);
    }

    /**
     * Set criteria to request
     *
     * @param iIndex
     *        criteria index
     * @param oCriteria
     *        the criteria
     */
    public void setCriteria(int iIndex, Object oCriteria)
    {
        // Each criterion is a global parameter named "criteria_" plus its index, e.g. index 3 is
        // stored as "criteria_3".
        setGlobalRequestParam("criteria_" + iIndex, oCriteria);
    }

    /**
     * Set criterias to request
     *
     * @param aoCriteria
     *        list of criteria
     */
    public void setCriteria(Object... aoCriteria)
    {
        // Writes indexes 0 to length-1 only; criteria at higher indexes from an earlier call stay
        // in place.
        for (int i = 0; i < aoCriteria.length; i++)
        {
            Object oCriteria = aoCriteria[i];
            setGlobalRequestParam("criteria_" + i, oCriteria);
        }
    }

    /**
     * Get criteria.
     *
     * @param iIndex
     *        criteria index
     * @return criteria parameter at specific index
     */
    public Object getCriteria(int iIndex)
    {
        return getGlobalRequestParam("criteria_" + iIndex);
    }

    /**
     * Both requests keep the same ID list and parameter maps; the sharing flags on the copy make
     * derive replace rather than modify them.
     */
    public ServiceRequest shallowClone()
    {
        return (ServiceRequest) clone();
    }

    /**
     * Gives the copy its own stocks array, its own local maps one level deep and its own global
     * map, and clears the copy's sharing flags; parameter values themselves are still the same
     * objects.
     */
    public ServiceRequest deepClone()
    {
        ServiceRequest oRequest = (ServiceRequest) clone();
        if (stocks != null)
        {
            oRequest.stocks = new String[stocks.length];
            System.arraycopy(stocks, 0, oRequest.stocks, 0, stocks.length);
        }

        //RequestID
        if (m_vRequestID != null)
        {
            m_vRequestID = new ArrayList<CharSequence>(m_vRequestID);
        }

        //Local parameter
        if (m_hLocalParam != null)
        {
            oRequest.m_hLocalParam = new HashMap<CharSequence, Map<CharSequence, Object>>();
            for (Map.Entry<CharSequence, Map<CharSequence, Object>> e : m_hLocalParam.entrySet())
            {
                oRequest.m_hLocalParam.put(e.getKey(), new HashMap<CharSequence, Object>(e.getValue()));
            }
            oRequest.m_bSharedLocalMap = false;
        }

        //Global parameter
        if (m_hGlobalParam != null)
        {
            oRequest.m_hGlobalParam = new HashMap<CharSequence, Object>(m_hGlobalParam);
            oRequest.m_bSharedGlobalMap = false;
        }
        return oRequest;
    }

    /**
     * Object.clone copies field references, so the clone shares the ID list and both parameter
     * maps; the flags record this for derive.
     */
    public Object clone()
    {
        try
        {
            final ServiceRequest requestCloned = (ServiceRequest) super.clone();
            // No need to create new HashMap, just point to the original one
            // and set the flag of sharing.
            requestCloned.m_bSharedLocalMap = true;
            requestCloned.m_bSharedGlobalMap = true;
            return requestCloned;
        }
        catch (CloneNotSupportedException e)
        {
            // this should never happen since we are cloneable
            throw new InternalError();
        }
    }

    /**
     * Retrieve service request internal information for print debug information use
     *
     * @return the debug info
     */
    public String debugInfo()
    {
        StringBuilder oSb = new StringBuilder();
        oSb.append(toString()).append('\n');
        int iLen = m_vRequestID == null ? 0 : m_vRequestID.size();
        for (int i = 0; i < iLen; i++)
        {
            CharSequence sRID = m_vRequestID.get(i);
            oSb.append('[').append(sRID).append(']').append('\n');
            if (!StringUtilities.isEmpty(sRID))
            {
                Map<CharSequence, Object> hData = getMapByKey(buildKey(sRID, i), false);
                if (hData != null)
                {
                    final Iterator<Map.Entry<CharSequence, Object>> itr = hData.entrySet().iterator();
                    while (itr.hasNext())
                    {
                        final Map.Entry<CharSequence, Object> e = itr.next();
                        oSb.append("    ").append(e.getKey()).append(":").append(e.getValue()).append('\n');
                    }
                }
            }
        }
        return oSb.toString();
    }
}
