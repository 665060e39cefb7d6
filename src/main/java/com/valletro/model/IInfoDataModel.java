/*
 * Declares a data model whose values are read and written by integer field ID through IValues, and
 * which can be cloned, duplicated and serialized in two ways. Field IDs are grouped into fixed ID
 * bands per value type, and type codes 1000 to 1008 name the types. Implementations also report
 * and limit their supported fields, carry metadata, merge with another model, keep primary key
 * fields and convert listed fields.
 */
package com.valletro.model;

import com.valletro.io.INIOSerializable;
import com.valletro.io.ISerializable;
import com.valletro.lang.IDuplicable;
import com.valletro.model.convert.IFieldConvertor;

import java.io.PrintStream;
import java.io.Serializable;

public interface IInfoDataModel extends Cloneable, ISerializable, INIOSerializable,
		IDuplicable<IInfoDataModel>, IValues {

	int	EMPTYFIELD	= -1;
	int	EMPTYVALUE	= 0;

	/**
	 * START and END bound the type codes 1000 to 1008, with END one past UNKNOWN.
	 */
	int															FIELD_TYPE_START		= 1000;
	int															FIELD_TYPE_END			= 1009;
	int															FIELD_TYPE_STRING		= 1000;
	int															FIELD_TYPE_BOOL			= 1001;
	int															FIELD_TYPE_SHORT		= 1002;
	int															FIELD_TYPE_INT			= 1003;
	int															FIELD_TYPE_LONG			= 1004;
	int															FIELD_TYPE_FLOAT		= 1005;
	int															FIELD_TYPE_DOUBLE		= 1006;
	int															FIELD_TYPE_OBJECT		= 1007;
	int															FIELD_TYPE_UNKNOWN		= 1008;

	/**
	 * Each type owns an inclusive ID band, so field 30500 is an int field (30000 to 59999);
	 * FIELD_MAX_OFFSET is one past the object band, and all bands move together with FIELD_OFFSET.
	 */
	int FIELD_OFFSET = 0;
	int FIELD_STRING_OFFSET = FIELD_OFFSET + 0;
	int FIELD_STRING_MAX_OFFSET = FIELD_OFFSET + 9999;
	int FIELD_SHORT_OFFSET = FIELD_OFFSET + 10000;
	int FIELD_SHORT_MAX_OFFSET = FIELD_OFFSET + 29999;
	int FIELD_INT_OFFSET = FIELD_OFFSET + 30000;
	int FIELD_INT_MAX_OFFSET = FIELD_OFFSET + 59999;
	int FIELD_LONG_OFFSET = FIELD_OFFSET + 60000;
	int FIELD_LONG_MAX_OFFSET = FIELD_OFFSET + 99999;
	int FIELD_FLOAT_OFFSET = FIELD_OFFSET + 100000;
	int FIELD_FLOAT_MAX_OFFSET = FIELD_OFFSET + 149999;
	int FIELD_DOUBLE_OFFSET = FIELD_OFFSET + 150000;
	int FIELD_DOUBLE_MAX_OFFSET = FIELD_OFFSET + 209999;
	int FIELD_OBJECT_OFFSET = FIELD_OFFSET + 210000;
	int FIELD_OBJECT_MAX_OFFSET = FIELD_OFFSET + 279999;
	int FIELD_MAX_OFFSET = FIELD_OFFSET + 280000;

	/**
	 * Its single value 999999 lies above FIELD_MAX_OFFSET, so it falls in none of the type bands.
	 */
	int[] NO_SUPPORTED_FIELD_INFO = new int[] { 999999 };

	enum MergeType {
		SOURCE,
		DEST
	}

	/**
	 * Metadata that can be serialized both ways, reporting a length and holding a last-updated
	 * value.
	 */
	public interface Meta extends INIOSerializable, Serializable {
		public int getMetaLength();

		public long getLastUpdated();

		public void setLastUpdated(long lastUpdated);
	}

	public Object clone();

	public void merge(IInfoDataModel model, MergeType type);

	public boolean isShiftOffset();

	public void setShiftOffset(boolean shiftOffset);

	public boolean isSupportedField(int iFieldID);

	public void setSupportedFields(int[] iFieldID);

	public int getOffset();

	public void setOffset(int offset);

	public int getDataType();

	public Meta getMeta();

	public int getFieldType(int iFieldID);

	public int getFieldTypeUsed(int iFieldID);

	public int getFieldTypeStart(int iFieldID);

	public int getFieldTypeEnd(int iFieldID);

	public int getMaxFieldID();

	public int getMinFieldID();

	public int[] getSupportedFields();

	public int getVersion();

	void printTo(PrintStream pwout);

	int[] getPrimayKeyFieldIDs();

	void setPrimaryKeyFields(int[] aiFieldIDs);

	<R> R convertFields(CharSequence csFieldIDs, IFieldConvertor<IInfoDataModel, R> oConvertor, Object oParam, boolean bKeepNull);

	/**
	 * Implementations decide per field ID whether it is handled.
	 */
	boolean shouldProcessFieldID(int iFieldID);
}
