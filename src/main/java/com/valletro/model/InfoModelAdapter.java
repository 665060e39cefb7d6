/*
 * Wraps another IValues and forwards every read and write to it, adding property change events for
 * some setters. The String, boolean, float and double setters with a flag read the old value,
 * write, then fire a change named by the key ID in decimal. The two-argument String and boolean
 * setters fire, while the two-argument float and double setters and the Object, int, short and
 * long setters never fire. Value methods all dereference the wrapper, so an instance from the
 * no-argument constructor throws NullPointerException on any of them.
 */
package com.valletro.model;

import com.valletro.comp.model.SecurityBaseModel;

/**
 * This class is an adapter class which wraps a IValues and provide property
 * change event firing as a model. The the main usage of this class is to add
 * property change event firing ability to a model.
 * 
 */
public final class InfoModelAdapter extends SecurityBaseModel implements IValues {

	private IValues		m_oWrapper;
	private Object		m_oParam;
	private CharSequence m_csID;

	/**
	 * Create a model with an external wrapper.
	 */
	public InfoModelAdapter(IValues wrapper) {
		m_oWrapper = wrapper;
	}

	public InfoModelAdapter() {
		this(null);
	}

	@Override
	public Object getValueOf(int iKeyID) {
		return m_oWrapper.getValueOf(iKeyID);
	}

	@Override
	public void setValueOf(int iKeyID, Object oValue) {
		m_oWrapper.setValueOf(iKeyID, oValue);
	}

	@Override
	public int getIntValue(int iKeyID) {
		return m_oWrapper.getIntValue(iKeyID);
	}

	@Override
	public void setIntValue(int iKeyID, int iValue) {
		m_oWrapper.setIntValue(iKeyID, iValue);
	}

	@Override
	public String getStringValue(int iKeyID) {
		return m_oWrapper.getStringValue(iKeyID);
	}

	@Override
	public void setStringValue(int iKeyID, String sValue) {
		setStringValue(iKeyID, sValue, true);
	}

	public void setStringValue(int iKeyID, String sValue, boolean bFirePropChange) {
		// The old value is read before the write so the event carries both; with key 30001 the
		// event is named "30001".
		String sOldValue = m_oWrapper.getStringValue(iKeyID);
		m_oWrapper.setStringValue(iKeyID, sValue);
		if (bFirePropChange)
			firePropertyChange(getPropertyNameFromKeyID(iKeyID), sOldValue, sValue);
	}

	@Override
	public Object getObjectValue(int iKeyID) {
		return m_oWrapper.getObjectValue(iKeyID);
	}

	@Override
	public void setObjectValue(int iKeyID, Object oValue) {
		m_oWrapper.setObjectValue(iKeyID, oValue);
	}

	@Override
	public short getShortValue(int iKeyID) {
		return m_oWrapper.getShortValue(iKeyID);
	}

	@Override
	public void setShortValue(int iKeyID, short iValue) {
		m_oWrapper.setShortValue(iKeyID, iValue);
	}

	@Override
	public boolean getBooleanValue(int iKeyID) {
		return m_oWrapper.getBooleanValue(iKeyID);
	}

	@Override
	public void setBooleanValue(int iKeyID, boolean bValue) {
		setBooleanValue(iKeyID, bValue, true);
	}

	public void setBooleanValue(int iKeyID, boolean bValue, boolean bFirePropChange) {
		boolean bOldValue = m_oWrapper.getBooleanValue(iKeyID);
		m_oWrapper.setBooleanValue(iKeyID, bValue);
		if (bFirePropChange) {
			firePropertyChange(getPropertyNameFromKeyID(iKeyID), bOldValue, bValue);
		}
	}

	/**
	 * Writes without firing, unlike the two-argument String and boolean setters.
	 */
	public void setFloatValue(int iKeyID, float fValue) {
		m_oWrapper.setFloatValue(iKeyID, fValue);
	}

	@Override
	public float getFloatValue(int iKeyID) {
		return m_oWrapper.getFloatValue(iKeyID);
	}

	@Override
	public long getLongValue(int iKeyID) {
		return m_oWrapper.getLongValue(iKeyID);
	}

	@Override
	public void setLongValue(int iKeyID, long lValue) {
		m_oWrapper.setLongValue(iKeyID, lValue);
	}

	public void setFloatValue(int iKeyID, float fValue, boolean bFirePropChange) {
		float fOldValue = m_oWrapper.getFloatValue(iKeyID);
		m_oWrapper.setFloatValue(iKeyID, fValue);
		if (bFirePropChange) {
			firePropertyChange(getPropertyNameFromKeyID(iKeyID), fOldValue, fValue);
		}
	}

	@Override
	public double getDoubleValue(int iKeyID) {
		return m_oWrapper.getDoubleValue(iKeyID);
	}

	@Override
	public void setDoubleValue(int iKeyID, double dVal) {
		m_oWrapper.setDoubleValue(iKeyID, dVal);
	}

	public void setDoubleValue(int iKeyID, double dVal, boolean bFirePropChange) {
		double dOldValue = m_oWrapper.getDoubleValue(iKeyID);
		m_oWrapper.setDoubleValue(iKeyID, dVal);
		if (bFirePropChange) {
			firePropertyChange(getPropertyNameFromKeyID(iKeyID), dOldValue, dVal);
		}
	}

	public CharSequence getCode() {
		return m_csID;
	}

	public void setCode(CharSequence csCode) {
		this.m_csID = csCode;
	}

	public Object getParameter() {
		return m_oParam;
	}

	public void setParameter(Object oParam) {
		this.m_oParam = oParam;
	}

	/**
	 * Turns a key into its decimal text, so 42 gives "42".
	 */
	public static String getPropertyNameFromKeyID(int iKeyID) {
		return String.valueOf(iKeyID);
	}

	/**
	 * The inverse of getPropertyNameFromKeyID; a non-numeric name such as Models.PROP_KEY_UPDATE
	 * throws NumberFormatException.
	 */
	public static int getKeyIDFromPropertyName(String sPropertyName) {
		return Integer.parseInt(sPropertyName);
	}
}
