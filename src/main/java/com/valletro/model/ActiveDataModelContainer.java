/*
 * Presents several child data models as one model: requests for a field id are routed to the first
 * child that accepts it, and the container's supported-field list is rebuilt as the ordered,
 * de-duplicated union of the children's lists whenever a child is added or removed. Getters return
 * a default value and setters do nothing when no child accepts the field. Children are held by
 * reference, so values set through the container are written into the child objects.
 */
package com.valletro.model;

import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.List;

public class ActiveDataModelContainer extends ActiveDataModel {
 
    /**
     * List order decides routing: when two children accept the same field id, the one added
     * earlier serves it. The list allows duplicate entries.
     */
    List<IInfoDataModel> m_vChildren = new ArrayList<IInfoDataModel>();
    
    /**
     * ArrayList.add always returns true, so every call rebuilds the supported fields, even when
     * the same child is added again.
     */
    public void add(final IInfoDataModel oIDM) {
        boolean bResult = m_vChildren.add(oIDM);
        if (bResult) {
            determineSupportedFields();
        }
    }
    
    /**
     * Removes only the first child equal to the argument; the supported fields are rebuilt only if
     * something was removed.
     */
    public boolean remove(final IValues oIDM) {
        boolean bResult = m_vChildren.remove(oIDM);
        if (bResult) {
            determineSupportedFields();
        }
        return bResult;
    }
        
    /**
     * A bad index throws IndexOutOfBoundsException; the fields are rebuilt only when the removed
     * entry was non-null.
     */
    public boolean remove(final int iIndex) {
        boolean bResult = m_vChildren.remove(iIndex) != null ? true : false;
        if (bResult) {
            determineSupportedFields();
        }
        return bResult;
    }
     
    /**
     * Returns the stored child itself; a bad index throws IndexOutOfBoundsException.
     */
    public IValues get(final int iIndex) {
        return m_vChildren.get(iIndex);
    }
    
    /**
     * Must run after every change to the child list, because setSupportedFields also recomputes
     * the per-type ranges that getFieldTypeUsed reads. For example, children with [5,7] and [7,9]
     * give a temporary array of size 4, three unique ids, and a final [5,7,9].
     */
    void determineSupportedFields() {
        // determine total size
        int iSize = 0;
        // Sizing by the total count, duplicates included, means the temporary array can never
        // overflow.
        for (final IInfoDataModel oIDM : m_vChildren) {
            iSize += oIDM.getSupportedFields().length;
        }
        // determine removing duplicated
        int[] aiTempFieldsResult = new int[iSize];
        // i is both the next write position and the number of unique ids so far; limiting the
        // search to the first i slots stops the unfilled zero slots from matching a field id of 0.
        int i = 0;
        for (final IInfoDataModel oIDM : m_vChildren) {
            final int[] aiSupportedFields = oIDM.getSupportedFields();
            for (int iSupportedField : aiSupportedFields) {
                // Keeps the first occurrence of each id in child order; for example, [1,2] and
                // [2,3] give [1,2,3]. Each check scans the filled part of the temporary array.
                if (!Ints.asList(aiTempFieldsResult).subList(0, i).contains(iSupportedField)) {
                    aiTempFieldsResult[i++] = iSupportedField;
                }
            }
        }
        // final copy
        int[] aiSupportedFieldsResult = new int[i];
        System.arraycopy(aiTempFieldsResult, 0, aiSupportedFieldsResult, 0, i);
        // With no children, or only children without fields, the empty result becomes
        // NO_SUPPORTED_FIELD_INFO in the overridden setSupportedFields.
        setSupportedFields(aiSupportedFieldsResult);
    }
    
    /*
     * @see com.valletro.model.IValues#getStringValue(int)
     */
    @Override
    public String getStringValue(final int iFieldName) {
        IValues oIDM = getShouldProcessIDM(iFieldName);
        return oIDM != null ? oIDM.getStringValue(iFieldName) : null;
    }

    /*
     * @see com.valletro.model.IValues#setStringValue(int, java.lang.String)
     */
    @Override
    public void setStringValue(final int iFieldID, final String sVal) {
        IValues oIDM = getShouldProcessIDM(iFieldID);
        // A value for a field that no child accepts is silently dropped; every setter below
        // behaves the same way.
        if (oIDM != null) {
            oIDM.setStringValue(iFieldID, sVal);
        }
    }
    
    /*
     * @see com.valletro.model.IValues#getBooleanValue(int)
     */
    @Override
    public boolean getBooleanValue(final int iFieldName) {
        IValues oIDM = getShouldProcessIDM(iFieldName);
        return oIDM != null ? oIDM.getBooleanValue(iFieldName) : false;
    }
    
    /*
     * @see com.valletro.model.IValues#getDoubleValue(int)
     */
    @Override
    public double getDoubleValue(final int iFieldName) {
        IValues oIDM = getShouldProcessIDM(iFieldName);
        return oIDM != null ? oIDM.getDoubleValue(iFieldName) : 0.0d;
    }
    
    /*
     * @see com.valletro.model.IValues#setDoubleValue(int, double)
     */
    @Override
    public void setDoubleValue(final int iFieldID, final double dVal) {
        IValues oIDM = getShouldProcessIDM(iFieldID);
        if (oIDM != null) {
            oIDM.setDoubleValue(iFieldID, dVal);
        }
    }
    
    /*
     * @see com.valletro.model.IValues#getFloatValue(int)
     */
    @Override
    public float getFloatValue(final int iFieldName) {
        IValues oIDM = getShouldProcessIDM(iFieldName);
        return oIDM != null ? oIDM.getFloatValue(iFieldName) : 0.0f;
    }
    
    /*
     * @see com.valletro.model.IValues#setFloatValue(int, float)
     */
    @Override
    public void setFloatValue(final int iFieldID, final float fVal) {
        IValues oIDM = getShouldProcessIDM(iFieldID);
        if (oIDM != null) {
            oIDM.setFloatValue(iFieldID, fVal);
        }
    }
    
    /*
     * @see com.valletro.model.IValues#getIntValue(int)
     */
    @Override
    public int getIntValue(final int iFieldName) {
        IInfoDataModel oIDM = getShouldProcessIDM(iFieldName);
        return oIDM != null ? oIDM.getIntValue(iFieldName) : 0;
    }
    
    /*
     * @see com.valletro.model.IValues#setIntValue(int, int)
     */
    @Override
    public void setIntValue(final int iFieldID, final int iVal) {
        IValues oIDM = getShouldProcessIDM(iFieldID);
        if (oIDM != null) {
            oIDM.setIntValue(iFieldID, iVal);
        }
    }
    
    /*
     * @see com.valletro.model.IValues#getLongValue(int)
     */
    @Override
    public long getLongValue(final int iFieldName) {
        IValues oIDM = getShouldProcessIDM(iFieldName);
        return oIDM != null ? oIDM.getLongValue(iFieldName) : 0L;
    }
    
    /*
     * @see com.valletro.model.IValues#setLongValue(int, long)
     */
    @Override
    public void setLongValue(final int iFieldID, final long lVal) {
        IValues oIDM = getShouldProcessIDM(iFieldID);
        if (oIDM != null) {
            oIDM.setLongValue(iFieldID, lVal);
        }
    }
    
    /*
     * @see com.valletro.model.IValues#getObjectValue(int)
     */
    @Override
    public Object getObjectValue(final int iFieldName) {
        IValues oIDM = getShouldProcessIDM(iFieldName);
        // Unlike the other getters, an unclaimed field here yields a boxed Integer 0 rather than
        // null.
        return oIDM != null ? oIDM.getObjectValue(iFieldName) : Integer.valueOf(0);
    }

    /*
     * @see com.valletro.model.IValues#setObjectValue(int, java.lang.Object)
     */
    @Override
    public void setObjectValue(final int iFieldID, final Object oVal) {
        IValues oIDM = getShouldProcessIDM(iFieldID);
        if (oIDM != null) {
            oIDM.setObjectValue(iFieldID, oVal);
        }
    }
    
    /*
     * @see com.valletro.model.IValues#getShortValue(int)
     */
    @Override
    public short getShortValue(final int iFieldName) {
        IValues oIDM = getShouldProcessIDM(iFieldName);
        return oIDM != null ? oIDM.getShortValue(iFieldName) : 0;
    }

    /*
     * @see com.valletro.model.IValues#setShortValue(int, short)
     */
    @Override
    public void setShortValue(final int iFieldID, final short sVal) {
        IValues oIDM = getShouldProcessIDM(iFieldID);
        if (oIDM != null) {
            oIDM.setShortValue(iFieldID, sVal);
        }
    }
    
    /*
     * @see com.valletro.model.IInfoDataModel#shouldProcessFieldID(int)
     */
    @Override
    public boolean shouldProcessFieldID(final int iFieldID) {
        // Answers from the children's own checks, not from the container's merged supported-field
        // list.
        IValues oIDM = getShouldProcessIDM(iFieldID);
        return oIDM != null;
    }
    
    /**
     * Scans the list in order on every value access; a null result means no child accepts the id,
     * and each caller then falls back to its default.
     */
    private IInfoDataModel getShouldProcessIDM(final int iFieldID) {
        IInfoDataModel oResult = null;
        for (IInfoDataModel oIDM : m_vChildren) {
            if (oIDM.shouldProcessFieldID(iFieldID)) {
                oResult = oIDM;
                break;
            }
        }
        return oResult;
    }
   
    @Override
    public Object clone() {
        ActiveDataModelContainer oIDM = (ActiveDataModelContainer) super.clone();
        // copy only the list, the children themselves stay shared with this container
        oIDM.m_vChildren = new ArrayList<IInfoDataModel>(this.m_vChildren);
        return oIDM;
    }
}
