/*
 * Gives typed read and write access to values keyed by an integer ID, with getter and setter pairs
 * for Object (twice), int, String, short, boolean, float, long and double. Storage is left to
 * implementations; InfoModelAdapter forwards every call to another IValues.
 */
package com.valletro.model;

public interface IValues {
	public abstract Object getValueOf(int iKeyID);

	public abstract void setValueOf(int iKeyID, Object oValue);

	public abstract int getIntValue(int iKeyID);

	public abstract void setIntValue(int iKeyID, int iValue);

	public abstract String getStringValue(int iKeyID);

	public abstract void setStringValue(int iKeyID, String sValue);

	public abstract Object getObjectValue(int iKeyID);

	public abstract void setObjectValue(int iKeyID, Object oValue);

	public abstract short getShortValue(int iKeyID);

	public abstract void setShortValue(int iKeyID, short sValue);

	public abstract boolean getBooleanValue(int iKeyID);

	public abstract void setBooleanValue(int iKeyID, boolean bValue);

	public abstract void setFloatValue(int iKeyID, float fValue);

	public abstract float getFloatValue(int iKeyID);

	public abstract long getLongValue(int iKeyID);

	public abstract void setLongValue(int iKeyID, long fValue);

	public abstract void setDoubleValue(int iKeyID, double dVal);

	public abstract double getDoubleValue(int iKeyID);
}
