/*
 * Holds one record's field values in typed arrays (string, boolean, short, int, long, float,
 * double, object), where each type owns a range of field IDs bounded by constants from
 * IInfoDataModel and a value sits at its ID minus that range's start. When shift mode is on, every
 * public accessor first subtracts the instance offset from the ID it is given, so callers work
 * with offset "view" IDs while the supported-field list holds unshifted IDs. Getters return null,
 * 0 or false for IDs outside their range or arrays never written, and setters allocate arrays
 * lazily. Merge, printTo, serialize and deserialize all walk the supported-field list in its
 * stored order, so the content stream is only readable by a model whose list matches the writer's.
 * The inner MetaInfo writes and reads the header that carries that list and the primary keys, so
 * its deserialize must run before the content deserialize.
 */
package com.valletro.model;

import com.valletro.model.convert.IFieldConvertor;
import com.valletro.util.ExceptionUtilities;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.google.common.primitives.Shorts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class AbstractInfoDataModel implements IInfoDataModel {
	/**
	 * When true, shiftField subtracts m_iOffset from every incoming ID and toView adds it back;
	 * when false, IDs pass through unchanged.
	 */
	private boolean m_bShiftOffset = true;
	/**
	 * Starts at 0, so shifting leaves IDs unchanged until setOffset is called.
	 */
	private int m_iOffset;
	/**
	 * Unshifted field IDs; their order fixes the byte layout of serialize and deserialize and the
	 * line order of printTo.
	 */
	private int[] m_aiSupportedFld = NO_SUPPORTED_FIELD_INFO;

	private int[] m_aiPrimaryKeyFieldIDs;

	/**
	 * Each typed array is indexed by shifted ID minus its type's range start and stays null until
	 * the first in-range set of that type.
	 */
	private String[] m_aStringFld;
	private boolean[] m_aBoolFld;
	private short[] m_aShortFld;
	private int[] m_aIntFld;
	private float[] m_aFloatFld;
	private long[] m_aLongFld;
	private double[] m_aDoubleFld;
	private Object[] m_aObjectFld;
	/**
	 * Results of convertFields under caller-chosen keys; created on the first cached call and
	 * reset to null in clone.
	 */
	private Map<CharSequence, Object> m_hConvertedCache;

	/**
	 * Created on first use by getMeta.
	 */
	private MetaInfo m_oMeta;

	/**
	 * No-op hook that MetaInfo.deserialize calls with the version read from the header; subclasses
	 * can override it to record that value.
	 */
	@SuppressWarnings("unused")
	protected void setVersion(final int iVersion) {
	};

	/**
	 * No-op hook that MetaInfo.deserialize calls with the data type read from the header.
	 */
	@SuppressWarnings("unused")
	protected void setDataType(final int iDataType) {
	};

	@Override
	public void setShiftOffset(final boolean bValue) {
		m_bShiftOffset = bValue;
	}

	@Override
	public boolean isShiftOffset() {
		return m_bShiftOffset;
	}

	@Override
	public int getOffset() {
		return m_iOffset;
	}

	@Override
	public void setOffset(final int iOffset) {
		m_iOffset = iOffset;
	}

	/**
	 * Subtracts the start of the type range that the raw ID falls into, then rounds down to a
	 * whole hundred by integer division; for example, if a range started at 2000, ID 2345 gives
	 * (345 / 100) * 100 = 300.
	 */
	public static int getCalculatedOffset(final int iFieldID) {
		final int iOffset = ((iFieldID - getFieldTypeStartStatic(getFieldTypeStatic(iFieldID))) / 100) * 100;
		return iOffset;
	}

	@Override
	public int[] getPrimayKeyFieldIDs() {
		return m_aiPrimaryKeyFieldIDs;
	}

	@Override
	public void setPrimaryKeyFields(final int[] aiPrimaryKeyFields) {
		m_aiPrimaryKeyFieldIDs = aiPrimaryKeyFields;
	}

	/**
	 * Runs the convertor on this model and optionally memoises the result under csKey. The
	 * unchecked cast means every caller that uses a given key must expect the same result type, or
	 * a ClassCastException surfaces at the caller.
	 */
	@Override
	public final <R> R convertFields(final CharSequence csKey, final IFieldConvertor<IInfoDataModel, R> oFieldConvertor,
			final Object oParam, final boolean bCache) {
		Object obj = null;

		if (bCache) {
			if (m_hConvertedCache == null) {
				m_hConvertedCache = new HashMap<CharSequence, Object>();
			}

			obj = m_hConvertedCache.get(csKey);
		}

		// A cached null looks the same as a miss, so a convertor that returns null runs again on
		// every call.
		if (obj == null) {
			obj = oFieldConvertor.convert(this);

			if (bCache) {
				m_hConvertedCache.put(csKey, obj);
			}
		}

		return (R) obj;
	}

	/**
	 * Copies every field listed in oModel's supported list from oModel into this model; fields
	 * absent from that list keep their current values. Merging a model into itself does nothing,
	 * and a model of another concrete class is rejected before anything is copied.
	 */
	@Override
	public final void merge(final IInfoDataModel oModel, final MergeType eType) {
		if (this != oModel) {
			if (!getClass().equals(oModel.getClass())) {
				ExceptionUtilities.throwIAE("Illegal 'type:" + oModel.getClass().getSimpleName() + " to merge!");
			}

			final int[] aiSupportedFields = oModel.getSupportedFields();
			final int iOffset = oModel.getOffset();
			for (int iFieldId : aiSupportedFields) {
				// The list holds unshifted IDs; adding the source's offset gives the view ID,
				// which the source's getters shift back by its own offset and this model's setters
				// shift by this model's offset.
				iFieldId += iOffset;
				final int iFieldType = getFieldType(iFieldId);

				switch (iFieldType) {
					case FIELD_TYPE_STRING:
						setStringValue(iFieldId, oModel.getStringValue(iFieldId));
						break;
					case FIELD_TYPE_BOOL:
						setBooleanValue(iFieldId, oModel.getBooleanValue(iFieldId));
						break;
					case FIELD_TYPE_SHORT:
						setShortValue(iFieldId, oModel.getShortValue(iFieldId));
						break;
					case FIELD_TYPE_INT:
						setIntValue(iFieldId, oModel.getIntValue(iFieldId));
						break;
					case FIELD_TYPE_LONG:
						setLongValue(iFieldId, oModel.getLongValue(iFieldId));
						break;
					case FIELD_TYPE_FLOAT:
						setFloatValue(iFieldId, oModel.getFloatValue(iFieldId));
						break;
					case FIELD_TYPE_DOUBLE:
						setDoubleValue(iFieldId, oModel.getDoubleValue(iFieldId));
						break;
					case FIELD_TYPE_OBJECT:
						setObjectValue(iFieldId, oModel.getObjectValue(iFieldId));
						break;
					case FIELD_TYPE_UNKNOWN:
						throw new UnsupportedOperationException("Does not support deserialize unknown type");
				}
			}
		}
	}

	/**
	 * Turns a comma-separated list of constant names into their int values by reading a public
	 * static field of that name, trimmed and upper-cased, from the runtime class. The result
	 * always has one slot per token; the index is taken before the reflective lookup runs, so a
	 * name that fails is printed and leaves its slot at 0. For example, " int_a , str_b" looks up
	 * INT_A and STR_B.
	 */
	public final int[] getFieldIndice(final String sInput) {
		final StringTokenizer token = new StringTokenizer(sInput, ",");
		int index = 0;
		final int[] result = new int[token.countTokens()];
		while (token.hasMoreTokens()) {
			final String fieldName = token.nextToken().trim().toUpperCase();
			try {
				result[index++] = getClass().getField(fieldName).getInt(null);
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final SecurityException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			} catch (final NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * True only when the ID has a known type and its shifted value lies between that type's range
	 * start and its used bound from getFieldTypeUsed, which can be tighter than the range end.
	 */
	@Override
	public boolean shouldProcessFieldID(final int iFieldID) {
		boolean bShouldProcess = false;
		final int iFieldType = getFieldType(iFieldID);
		final int shiftField = shiftField(iFieldID);
		if (iFieldType != FIELD_TYPE_UNKNOWN) {
			final int iFieldStart = getFieldTypeStart(iFieldType);
			final int iFieldUsed = getFieldTypeUsed(iFieldType);
			if (shiftField >= iFieldStart && shiftField <= iFieldUsed) {
				bShouldProcess = true;
			}
		}
		return bShouldProcess;
	}

	@Override
	public String getStringValue(final int iFieldID) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_STRING);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_STRING);
		if (shiftField >= iFieldStart && shiftField <= iFieldEnd) {
			final int iIdx = shiftField - iFieldStart;
			// setStringValue grows this array only as far as the highest index written, so the
			// length has to be checked here as well.
			if ((m_aStringFld != null) && (iIdx < m_aStringFld.length)) {
				return m_aStringFld[iIdx];
			}
		}
		return null;
	}

	/**
	 * With bMapToOffset true, iFieldID is a zero-based position inside the string range: 3 becomes
	 * the range start plus 3, which is then shifted as usual.
	 */
	public final String getStringValue(final int iFieldID, final boolean bMapToOffset) {
		return bMapToOffset ? getStringValue(getFieldTypeStart(FIELD_TYPE_STRING) + iFieldID) : getStringValue(iFieldID);
	}

	/**
	 * IDs outside the string range are ignored. The array is first sized to exactly index + 1; a
	 * later write past its end copies it into a new array of index + 2. For example, a first write
	 * at index 2 gives length 3, and a later write at index 5 gives length 7.
	 */
	@Override
	public void setStringValue(final int iFieldID, final String sVal) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_STRING);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_STRING);
		final int iFieldUsed = getFieldTypeUsed(FIELD_TYPE_STRING);
		if (shiftField >= iFieldStart && shiftField <= iFieldEnd) {
			final int iLen = (shiftField - iFieldStart) + 1;
			if (m_aStringFld == null) {
				m_aStringFld = new String[iLen];
			} else if (m_aStringFld.length < iLen) {
				final String[] asTemp = new String[iLen + 1];
				System.arraycopy(m_aStringFld, 0, asTemp, 0, m_aStringFld.length);
				m_aStringFld = asTemp;
			}
			m_aStringFld[shiftField - iFieldStart] = sVal;
		}
	}

	public final void setStringValue(final int iFieldID, final String sVal, final boolean bMapToOffset) {
		if (bMapToOffset) {
			setStringValue(getFieldTypeStart(FIELD_TYPE_STRING) + iFieldID, sVal);
		} else {
			setStringValue(iFieldID, sVal);
		}
	}

	@Override
	public boolean getBooleanValue(final int iFieldID) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_BOOL);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_BOOL);
		return (shiftField >= iFieldStart && shiftField <= iFieldEnd && m_aBoolFld != null) ? m_aBoolFld[shiftField - iFieldStart] : false;
	}

	@Override
	public void setBooleanValue(final int iFieldID, final boolean bVal) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_BOOL);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_BOOL);
		final int iFieldUsed = getFieldTypeUsed(FIELD_TYPE_BOOL);

		if (shiftField >= iFieldStart && shiftField <= iFieldEnd) {
			// Allocated once with one slot per ID from the range start up to getFieldTypeUsed; it
			// is never resized afterwards.
			if (m_aBoolFld == null) {
				m_aBoolFld = new boolean[(iFieldUsed - iFieldStart) + 1];
			}
			m_aBoolFld[shiftField - iFieldStart] = bVal;
		}
	}

	@Override
	public double getDoubleValue(final int iFieldID) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_DOUBLE);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_DOUBLE);

		// Reads without a length check; setDoubleValue sizes the array from the range start to
		// getFieldTypeUsed on its first write.
		return ((shiftField >= iFieldStart) && (shiftField <= iFieldEnd) && (m_aDoubleFld != null)) ? m_aDoubleFld[shiftField - iFieldStart] : 0.0;
	}

	public final double getDoubleValue(final int iFieldID, final boolean bMapToOffset) {
		return bMapToOffset ? getDoubleValue(getFieldTypeStart(FIELD_TYPE_DOUBLE) + iFieldID) : getDoubleValue(iFieldID);
	}

	@Override
	public void setDoubleValue(final int iFieldID, final double dVal) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_DOUBLE);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_DOUBLE);
		final int iFieldUsed = getFieldTypeUsed(FIELD_TYPE_DOUBLE);
		if (shiftField >= iFieldStart && shiftField <= iFieldEnd) {
			// Allocated once to cover the range start through the used bound, and never grown
			// afterwards.
			if (m_aDoubleFld == null) {
				m_aDoubleFld = new double[(iFieldUsed - iFieldStart) + 1];
			}

			m_aDoubleFld[shiftField - iFieldStart] = dVal;
		}
	}

	public final void setDoubleValue(final int iFieldID, final double dVal, final boolean bMapToOffset) {
		if (bMapToOffset) {
			setDoubleValue(getFieldTypeStart(FIELD_TYPE_DOUBLE) + iFieldID, dVal);
		} else {
			setDoubleValue(iFieldID, dVal);
		}
	}

	@Override
	public float getFloatValue(final int iFieldID) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_FLOAT);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_FLOAT);
		if (shiftField >= iFieldStart && shiftField <= iFieldEnd) {
			final int iIdx = shiftField - iFieldStart;
			// The length check is needed because setFloatValue grows the array only to the highest
			// index written so far.
			if ((m_aFloatFld != null) && (iIdx < m_aFloatFld.length)) {
				return m_aFloatFld[shiftField - iFieldStart];
			}
		}
		return 0;
	}

	public final float getFloatValue(final int iFieldID, final boolean bMapToOffset) {
		return bMapToOffset ? getFloatValue(getFieldTypeStart(FIELD_TYPE_FLOAT) + iFieldID) : getFloatValue(iFieldID);
	}

	@Override
	public void setFloatValue(final int iFieldID, final float fVal) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_FLOAT);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_FLOAT);
		final int iFieldUsed = getFieldTypeUsed(FIELD_TYPE_FLOAT);
		if (shiftField >= iFieldStart && shiftField <= iFieldEnd) {
			final int iLen = (shiftField - iFieldStart) + 1;
			if (m_aFloatFld == null) {
				m_aFloatFld = new float[iLen];
			} else if (m_aFloatFld.length < iLen) {
				// Guava's ensureCapacity returns a copy of length iLen plus a padding of 1
				// whenever the array is shorter than iLen, matching the string growth rule:
				// writing index 5 into a length-3 array yields length 7.
				m_aFloatFld = Floats.ensureCapacity(m_aFloatFld, iLen, 1);
			}
			m_aFloatFld[shiftField - iFieldStart] = fVal;
		}
	}

	public final void setFloatValue(final int iFieldID, final float fVal, final boolean bMapToOffset) {
		if (bMapToOffset) {
			setFloatValue(getFieldTypeStart(FIELD_TYPE_FLOAT) + iFieldID, fVal);
		} else {
			setFloatValue(iFieldID, fVal);
		}
	}

	@Override
	public int getIntValue(final int iFieldID) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_INT);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_INT);

		if (shiftField >= iFieldStart && shiftField <= iFieldEnd) {
			final int iIdx = shiftField - iFieldStart;
			// setIntValue grows this array on demand, so an index past its current length simply
			// reads as 0.
			if ((m_aIntFld != null) && (iIdx < m_aIntFld.length)) {
				return m_aIntFld[shiftField - iFieldStart];
			}
		}
		return 0;
	}

	public final int getIntValue(final int iFieldID, final boolean bMapToOffset) {
		return bMapToOffset ? getIntValue(getFieldTypeStart(FIELD_TYPE_INT) + iFieldID) : getIntValue(iFieldID);
	}

	@Override
	public void setIntValue(final int iFieldID, final int iVal) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_INT);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_INT);
		final int iFieldUsed = getFieldTypeUsed(FIELD_TYPE_INT);

		if (shiftField >= iFieldStart && shiftField <= iFieldEnd) {
			final int iLen = (shiftField - iFieldStart) + 1;
			if (m_aIntFld == null) {
				m_aIntFld = new int[iLen];
			} else if (m_aIntFld.length < iLen) {
				// Grows to iLen + 1 with the existing values copied across, the same rule as for
				// floats.
				m_aIntFld = Ints.ensureCapacity(m_aIntFld, iLen, 1);
			}
			m_aIntFld[shiftField - iFieldStart] = iVal;
		}
	}

	public final void setIntValue(final int iFieldID, final int iVal, final boolean bMapToOffset) {
		if (bMapToOffset) {
			setIntValue(getFieldTypeStart(FIELD_TYPE_INT) + iFieldID, iVal);
		} else {
			setIntValue(iFieldID, iVal);
		}
	}

	@Override
	public long getLongValue(final int iFieldID) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_LONG);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_LONG);
		// Reads without a length check; the array's length is fixed by its first allocation in
		// setLongValue.
		return (shiftField >= iFieldStart && shiftField <= iFieldEnd && m_aLongFld != null) ? m_aLongFld[shiftField - iFieldStart] : 0L;
	}

	public final long getLongValue(final int iFieldID, final boolean bMapToOffset) {
		return bMapToOffset ? getLongValue(getFieldTypeStart(FIELD_TYPE_LONG) + iFieldID) : getLongValue(iFieldID);
	}

	@Override
	public void setLongValue(final int iFieldID, final long lVal) {

		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_LONG);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_LONG);
		final int iFieldUsed = getFieldTypeUsed(FIELD_TYPE_LONG);

		if (shiftField >= iFieldStart && shiftField <= iFieldEnd) {
			// Allocated once from the range start to the used bound, and never grown afterwards.
			if (m_aLongFld == null) {
				m_aLongFld = new long[(iFieldUsed - iFieldStart) + 1];
			}
			m_aLongFld[shiftField - iFieldStart] = lVal;
		}
	}

	public final void setLongValue(final int iFieldID, final long lVal, final boolean bMapToOffset) {
		if (bMapToOffset) {
			setLongValue(getFieldTypeStart(FIELD_TYPE_LONG) + iFieldID, lVal);
		} else {
			setLongValue(iFieldID, lVal);
		}
	}

	@Override
	public Object getObjectValue(final int iFieldID) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_OBJECT);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_OBJECT);
		// Returns null for IDs outside the object range or before any object has been set.
		return (shiftField >= iFieldStart && shiftField <= iFieldEnd && m_aObjectFld != null) ? m_aObjectFld[shiftField - iFieldStart] : null;
	}

	public final Object getObjectValue(final int iFieldID, final boolean bMapToOffset) {
		return bMapToOffset ? getObjectValue(getFieldTypeStart(FIELD_TYPE_OBJECT) + iFieldID) : getObjectValue(iFieldID);
	}

	@Override
	public void setObjectValue(final int iFieldID, final Object oVal) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_OBJECT);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_OBJECT);
		final int iFieldUsed = getFieldTypeUsed(FIELD_TYPE_OBJECT);

		if (shiftField >= iFieldStart && shiftField <= iFieldEnd) {
			if (m_aObjectFld == null) {
				// The first write sizes the array to cover both the written index and the used
				// bound, so a first write beyond getFieldTypeUsed still fits.
				m_aObjectFld = new Object[Math.max(shiftField, iFieldUsed) - iFieldStart + 1];
			}
			m_aObjectFld[shiftField - iFieldStart] = oVal;
		}
	}

	public final void setObjectValue(final int iFieldID, final Object oVal, final boolean bMapToOffset) {
		if (bMapToOffset) {
			setObjectValue(getFieldTypeStart(FIELD_TYPE_OBJECT) + iFieldID, oVal);
		} else {
			setObjectValue(iFieldID, oVal);
		}
	}

	@Override
	public short getShortValue(final int iFieldID) {

		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_SHORT);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_SHORT);

		// Returns 0 for out-of-range IDs or before any short has been set; the array length is
		// fixed by the first setShortValue.
		return (shiftField >= iFieldStart && shiftField <= iFieldEnd && m_aShortFld != null) ? m_aShortFld[shiftField - iFieldStart] : 0;
	}

	public final short getShortValue(final int iFieldID, final boolean bMapToOffset) {
		return bMapToOffset ? getShortValue(getFieldTypeStart(FIELD_TYPE_SHORT) + iFieldID) : getShortValue(iFieldID);
	}

	@Override
	public void setShortValue(final int iFieldID, final short sVal) {
		final int shiftField = shiftField(iFieldID);
		final int iFieldStart = getFieldTypeStart(FIELD_TYPE_SHORT);
		final int iFieldEnd = getFieldTypeEnd(FIELD_TYPE_SHORT);
		final int iFieldUsed = getFieldTypeUsed(FIELD_TYPE_SHORT);

		if (shiftField >= iFieldStart && shiftField <= iFieldEnd) {
			// Allocated once from the range start to the used bound.
			if (m_aShortFld == null) {
				m_aShortFld = new short[(iFieldUsed - iFieldStart) + 1];
			}
			m_aShortFld[shiftField - iFieldStart] = sVal;
		}
	}

	public final void setShortValue(final int iFieldID, final short sVal, final boolean bMapToOffset) {
		if (bMapToOffset) {
			setShortValue(getFieldTypeStart(FIELD_TYPE_SHORT) + iFieldID, sVal);
		} else {
			setShortValue(iFieldID, sVal);
		}
	}

	/**
	 * Picks a getter by testing the shifted ID against the ranges in a fixed order (string, short,
	 * int, long, float, double, object) and boxes primitive results. The string test starts at
	 * getMinFieldID, the long, float, double and object tests exclude their upper bound, and no
	 * branch reads booleans; an ID that matches none returns null.
	 */
	@Override
	public final Object getValueOf(final int iFieldID) {
		final int shiftField = shiftField(iFieldID);
		return (shiftField >= getMinFieldID() && shiftField <= getFieldTypeEnd(FIELD_TYPE_STRING)) ? getStringValue(iFieldID) : (shiftField >= getFieldTypeStart(FIELD_TYPE_SHORT) && shiftField <= getFieldTypeEnd(FIELD_TYPE_SHORT)) ? Short.valueOf(getShortValue(iFieldID)) : (shiftField >= getFieldTypeStart(FIELD_TYPE_INT) && shiftField <= getFieldTypeEnd(FIELD_TYPE_INT)) ? Integer.valueOf(getIntValue(iFieldID)) : (shiftField >= getFieldTypeStart(FIELD_TYPE_LONG) && shiftField <getFieldTypeEnd(FIELD_TYPE_LONG)) ? Long.valueOf(getLongValue(iFieldID)) : (shiftField >= getFieldTypeStart(FIELD_TYPE_FLOAT) && shiftField <getFieldTypeEnd(FIELD_TYPE_FLOAT)) ? Float.valueOf(getFloatValue(iFieldID)) : (shiftField >= getFieldTypeStart(FIELD_TYPE_DOUBLE) && shiftField <getFieldTypeEnd(FIELD_TYPE_DOUBLE)) ? Double.valueOf(getDoubleValue(iFieldID)) : (shiftField >= getFieldTypeStart(FIELD_TYPE_OBJECT) && shiftField <getMaxFieldID()) ? getObjectValue(iFieldID) : null;
	}

	/**
	 * Walks the same range order as getValueOf and casts oVal to the matching wrapper. A wrapper
	 * of the wrong type throws ClassCastException, null for a primitive range throws
	 * NullPointerException, and an ID that matches no range is ignored.
	 */
	@Override
	public final void setValueOf(final int iFieldID, final Object oVal) {
		final int shiftField = shiftField(iFieldID);
		if (shiftField >= getMinFieldID() && shiftField <= getFieldTypeEnd(FIELD_TYPE_STRING)) {
			setStringValue(iFieldID, (String) oVal);
		} else if (shiftField >= getFieldTypeStart(FIELD_TYPE_SHORT) && shiftField <= getFieldTypeEnd(FIELD_TYPE_SHORT)) {
			setShortValue(iFieldID, ((Short) oVal).shortValue());
		} else if (shiftField >= getFieldTypeStart(FIELD_TYPE_INT) && shiftField <= getFieldTypeEnd(FIELD_TYPE_INT)) {
			setIntValue(iFieldID, ((Integer) oVal).intValue());
		}else if (shiftField >= getFieldTypeStart(FIELD_TYPE_LONG) && shiftField < getFieldTypeEnd(FIELD_TYPE_LONG)) {
			setLongValue(iFieldID, ((Long) oVal).longValue());
		} else if ((shiftField >= getFieldTypeStart(FIELD_TYPE_FLOAT)) && (shiftField <getFieldTypeEnd(FIELD_TYPE_FLOAT))) {
			setFloatValue(iFieldID, ((Float) oVal).floatValue());
		} else if (shiftField >= getFieldTypeStart(FIELD_TYPE_DOUBLE) && shiftField < getFieldTypeEnd(FIELD_TYPE_DOUBLE)) {
			setDoubleValue(iFieldID, ((Double) oVal).doubleValue());
		} else if (shiftField >= getFieldTypeStart(FIELD_TYPE_OBJECT) && shiftField <getMaxFieldID()) {
			setObjectValue(iFieldID, oVal);
		}
	}
	/**
	 * Classifies a raw, unshifted ID using the same range order and bounds as getFieldType; the
	 * initial SHORT value is always overwritten, and no branch returns the boolean type.
	 */
	public static int getFieldTypeStatic(final int iFieldID) {
		int iFieldType = FIELD_TYPE_SHORT;
		if ((iFieldID >= getMinFieldIDStatic()) && (iFieldID <= getFieldTypeEndStatic(FIELD_TYPE_STRING))) {
			iFieldType = FIELD_TYPE_STRING;
		} else if ((iFieldID >= getFieldTypeStartStatic(FIELD_TYPE_SHORT)) && (iFieldID <= getFieldTypeEndStatic(FIELD_TYPE_SHORT))) {
			iFieldType = FIELD_TYPE_SHORT;
		} else if ((iFieldID >= getFieldTypeStartStatic(FIELD_TYPE_INT))
				&& (iFieldID <= getFieldTypeEndStatic(FIELD_TYPE_INT))) {
			iFieldType = FIELD_TYPE_INT;
		} else if ((iFieldID >= getFieldTypeStartStatic(FIELD_TYPE_LONG))
				&& (iFieldID < getFieldTypeEndStatic(FIELD_TYPE_LONG))) {
			iFieldType = FIELD_TYPE_LONG;
		} else if ((iFieldID >= getFieldTypeStartStatic(FIELD_TYPE_FLOAT))
				&& (iFieldID < getFieldTypeEndStatic(FIELD_TYPE_FLOAT))) {
			iFieldType = FIELD_TYPE_FLOAT;
		} else if ((iFieldID >= getFieldTypeStartStatic(FIELD_TYPE_DOUBLE))
				&& (iFieldID < getFieldTypeEndStatic(FIELD_TYPE_DOUBLE))) {
			iFieldType = FIELD_TYPE_DOUBLE;
		} else if ((iFieldID >= getFieldTypeStartStatic(FIELD_TYPE_OBJECT))
				&& (iFieldID < getMaxFieldIDStatic())) {
			iFieldType = FIELD_TYPE_OBJECT;
		} else {
			iFieldType = FIELD_TYPE_UNKNOWN;
		}
		return iFieldType;
	}

	@Override
	public final int getFieldType(final int iFieldID) {
		int iFieldType = FIELD_TYPE_SHORT;
		final int shiftField = shiftField(iFieldID);
		if ((shiftField >= getMinFieldID()) && (shiftField <= getFieldTypeEnd(FIELD_TYPE_STRING))) {
			iFieldType = FIELD_TYPE_STRING;
		} else if ((shiftField >= getFieldTypeStart(FIELD_TYPE_SHORT))
				&& (shiftField <= getFieldTypeEnd(FIELD_TYPE_SHORT))) {
			iFieldType = FIELD_TYPE_SHORT;
		} else if ((shiftField >= getFieldTypeStart(FIELD_TYPE_INT))
				&& (shiftField <= getFieldTypeEnd(FIELD_TYPE_INT))) {
			iFieldType = FIELD_TYPE_INT;
		} else if ((shiftField >= getFieldTypeStart(FIELD_TYPE_LONG))
				&& (shiftField < getFieldTypeEnd(FIELD_TYPE_LONG))) {
			iFieldType = FIELD_TYPE_LONG;
		} else if ((shiftField >= getFieldTypeStart(FIELD_TYPE_FLOAT))
				&& (shiftField < getFieldTypeEnd(FIELD_TYPE_FLOAT))) {
			iFieldType = FIELD_TYPE_FLOAT;
		} else if ((shiftField >= getFieldTypeStart(FIELD_TYPE_DOUBLE))
				&& (shiftField < getFieldTypeEnd(FIELD_TYPE_DOUBLE))) {
			iFieldType = FIELD_TYPE_DOUBLE;
		} else if ((shiftField >= getFieldTypeStart(FIELD_TYPE_OBJECT))
				&& (shiftField < getMaxFieldID())) {
			iFieldType = FIELD_TYPE_OBJECT;
		} else {
			iFieldType = FIELD_TYPE_UNKNOWN;
		}
		return iFieldType;
	}

	@Override
	public final int[] getSupportedFields() {
		// Returns the stored array itself, holding unshifted IDs; callers pass each entry through
		// toView before using an accessor.
		return m_aiSupportedFld;
	}

	@Override
	public void setSupportedFields(final int[] aiSupportedFields) {
		m_aiSupportedFld = aiSupportedFields;
	}

	@Override
	public boolean isSupportedField(final int iFieldIdx) {
		boolean bSupported = false;
		final int shiftField = shiftField(iFieldIdx);
		int iLen;
		if (m_aiSupportedFld == null) {
			iLen = 0;
		} else {
			iLen = m_aiSupportedFld.length;
		}
		for (int i = 0; i < iLen; i++) {
			if (m_aiSupportedFld[i] == shiftField) {
				bSupported = true;
				break;
			}
		}
		return bSupported;
	}

	/**
	 * Maps a type to the first ID of its range from the interface constants, returns 0 for
	 * booleans and returns -1 for a type it does not recognise.
	 */
	public static int getFieldTypeStartStatic(final int iFieldType) {
		int iFieldStart = 0;
		switch (iFieldType) {
			case FIELD_TYPE_STRING:
				iFieldStart = FIELD_STRING_OFFSET;
				break;
			case FIELD_TYPE_BOOL:
				iFieldStart = 0;
				break;
			case FIELD_TYPE_SHORT:
				iFieldStart = FIELD_SHORT_OFFSET;
				break;
			case FIELD_TYPE_INT:
				iFieldStart = FIELD_INT_OFFSET;
				break;
			case FIELD_TYPE_LONG:
				iFieldStart = FIELD_LONG_OFFSET;
				break;
			case FIELD_TYPE_FLOAT:
				iFieldStart = FIELD_FLOAT_OFFSET;
				break;
			case FIELD_TYPE_DOUBLE:
				iFieldStart = FIELD_DOUBLE_OFFSET;
				break;
			case FIELD_TYPE_OBJECT:
				iFieldStart = FIELD_OBJECT_OFFSET;
				break;
			default:
				iFieldStart = -1;
		}
		return iFieldStart;
	}

	@Override
	public final int getFieldTypeStart(final int iFieldType) {
		return getFieldTypeStartStatic(iFieldType);
	}

	/**
	 * Maps a type to its range's upper bound, 0 for booleans and -1 for an unrecognised type;
	 * callers treat this bound as inclusive for string, short and int and as exclusive for long,
	 * float and double.
	 */
	public static int getFieldTypeEndStatic(final int iFieldType) {
		int iFieldEnd = 0;
		switch (iFieldType) {
			case FIELD_TYPE_STRING:
				iFieldEnd = FIELD_STRING_MAX_OFFSET;
				break;
			case FIELD_TYPE_BOOL:
				iFieldEnd = 0;
				break;
			case FIELD_TYPE_SHORT:
				iFieldEnd = FIELD_SHORT_MAX_OFFSET;
				break;
			case FIELD_TYPE_INT:
				iFieldEnd = FIELD_INT_MAX_OFFSET;
				break;
			case FIELD_TYPE_LONG:
				iFieldEnd = FIELD_LONG_MAX_OFFSET;
				break;
			case FIELD_TYPE_FLOAT:
				iFieldEnd = FIELD_FLOAT_MAX_OFFSET;
				break;
			case FIELD_TYPE_DOUBLE:
				iFieldEnd = FIELD_DOUBLE_MAX_OFFSET;
				break;
			case FIELD_TYPE_OBJECT:
				iFieldEnd = FIELD_OBJECT_MAX_OFFSET;
				break;
			default:
				iFieldEnd = -1;
		}
		return iFieldEnd;
	}

	@Override
	public final int getFieldTypeEnd(final int iFieldType) {
		return getFieldTypeEndStatic(iFieldType);
	}

	public static int getMinFieldIDStatic() {
		return FIELD_OFFSET;
	}

	@Override
	public final int getMinFieldID() {
		return getMinFieldIDStatic();
	}

	public static int getMaxFieldIDStatic() {
		return FIELD_MAX_OFFSET;
	}

	@Override
	public final int getMaxFieldID() {
		return getMaxFieldIDStatic();
	}

	@Override
	public Object clone() {
		try {
			final AbstractInfoDataModel oModel = (AbstractInfoDataModel) super.clone();
			if (m_aStringFld != null) {
				oModel.m_aStringFld = new String[m_aStringFld.length];
				System.arraycopy(m_aStringFld, 0, oModel.m_aStringFld, 0, m_aStringFld.length);
			}
			if (m_aBoolFld != null) {
				oModel.m_aBoolFld = m_aBoolFld.clone();
			}
			if (m_aShortFld != null) {
				oModel.m_aShortFld = Shorts.concat(new short[][] { m_aShortFld });
			}
			if (m_aIntFld != null) {
				oModel.m_aIntFld = Ints.concat(new int[][] { m_aIntFld });
			}
			if (m_aLongFld != null) {
				oModel.m_aLongFld = Longs.concat(new long[][] { m_aLongFld });
			}
			if (m_aFloatFld != null) {
				oModel.m_aFloatFld = Floats.concat(new float[][] { m_aFloatFld });
			}
			if (m_aDoubleFld != null) {
				oModel.m_aDoubleFld = Doubles.concat(new double[][] { m_aDoubleFld });
			}
			if (m_aObjectFld != null) {
				oModel.m_aObjectFld = new Object[m_aObjectFld.length];
				System.arraycopy(m_aObjectFld, 0, oModel.m_aObjectFld, 0, m_aObjectFld.length);
			}
			// Converted values belong to the original model, so the copy starts with no cache.
			oModel.m_hConvertedCache = null;
			return oModel;
		} catch (final CloneNotSupportedException t) {
			throw new Error();
		}
	}

	@Override
	public final IInfoDataModel duplicate() {
		return (IInfoDataModel) clone();
	}

	@Override
	public final Meta getMeta() {
		// MetaInfo is an inner class, so the instance created here reads and writes this model's
		// supported fields and primary keys.
		if (m_oMeta == null) {
			m_oMeta = new MetaInfo();
		}
		return m_oMeta;
	}

	@Override
	public final void printTo(final PrintStream ps) {
		final int[] aiSupportedFields = getSupportedFields();
		for (int iFieldIdx : aiSupportedFields) {
			printField(ps, toView(iFieldIdx), this.getValueOf(toView(iFieldIdx)));
		}
		ps.print("\n");
	}

	/**
	 * Pads the ID text to 9 characters and the value to 30, with no truncation of longer text. A
	 * primary key gets "[PK]" appended, so ID 12 becomes "12[PK]" followed by 3 spaces.
	 */
	private final void printField(final PrintStream ps, final int iFieldIdx, final Object oObj) {
		final StringBuilder oSb = new StringBuilder();
		String sFieldIdx = String.valueOf(iFieldIdx);
		if ((getPrimayKeyFieldIDs() != null) && (Ints.contains(getPrimayKeyFieldIDs(), shiftField(iFieldIdx)))) {
			sFieldIdx = sFieldIdx + "[PK]";
		}
		oSb.append(sFieldIdx);
		int i = 0;
		while (i < (9 - sFieldIdx.length())) {
			oSb.append(' ');
			i++;
		}
		oSb.append(":");
		String sObj = String.valueOf(oObj);
		oSb.append(oObj);
		i = 0;
		while (i < 30 - sObj.length()) {
			oSb.append(' ');
			i++;
		}
		ps.print(oSb);
	}

	/**
	 * Converts a view ID to the stored form: with offset 100 and shift on, 105 becomes 5.
	 */
	private final int shiftField(final int iFieldIdx) {
		return m_bShiftOffset ? iFieldIdx - m_iOffset : iFieldIdx;
	}

	/**
	 * The inverse of shiftField: with offset 100, stored ID 5 becomes view ID 105.
	 */
	private final int toView(final int iFieldIdx) {
		return m_bShiftOffset ? iFieldIdx + m_iOffset : iFieldIdx;
	}

	@Override
	public final void serialize(final OutputStream oos) throws IOException {
		// The stream is wrapped in a channel that this method does not close.
		serialize(Channels.newChannel(oos));
	}

	@Override
	public final void deserialize(final InputStream ins) throws IOException {
		deserialize(Channels.newChannel(ins));
	}
	@Override
	public final void deserialize(final ReadableByteChannel oRbChan) throws IOException {
		ByteBuffer bbLen = ByteBuffer.allocate(4);
		// A single read that returns fewer than 4 bytes is treated as a bad header; it is not
		// retried.
		if (oRbChan.read(bbLen) < 4) {
			throw new IOException("invalid header");
		}
		((Buffer) bbLen).flip();
		final int iLen = bbLen.getInt();
		if (iLen < 0) {
			throw new IOException("invalid header");
		}
		// Starts at no more than 8 KiB and doubles toward iLen as it fills; for iLen 20000 the
		// capacity goes 8192, then 16384, then 20000. A length of 0 skips the loop entirely.
		ByteBuffer bbContent = ByteBuffer.allocate(Math.min(iLen, 1024 * 8));
		while (bbContent.position() < iLen) {
			bbContent = growBuffer(bbContent, iLen);
			if (oRbChan.read(bbContent) < 0) {
				throw new IOException("unexpected end of stream");
			}
		}
		((Buffer) bbContent).flip();

		final int[] aiSupportedFields = getSupportedFields();
		final int iLen2 = aiSupportedFields.length;
		for (int i = 0; i < iLen2; i++) {
			final int iFieldID = toView(aiSupportedFields[i]);
			final int iFieldType = getFieldType(iFieldID);

			switch (iFieldType) {
				case FIELD_TYPE_STRING:
					final int iContentLen = bbContent.getInt();
					// Rejects string lengths that are negative or above 102400 bytes before
					// allocating the byte array.
					if (iContentLen < 0 || iContentLen > (1024 * 100)) {
						throw new IOException("suspect to invalid segment!");
					}
					// Length 0 leaves the current value unchanged; serialize writes 0 for both
					// null and empty strings.
					if (iContentLen != 0) {
						final byte[] abContent = new byte[iContentLen];
						bbContent.get(abContent);
						String sVal = new String(abContent, "UTF-8");
						setStringValue(iFieldID, sVal);
					}
					break;
				case FIELD_TYPE_BOOL:
					setBooleanValue(iFieldID, bbContent.get() == 0x01);
					break;
				case FIELD_TYPE_SHORT:
					setShortValue(iFieldID, bbContent.getShort());
					break;
				case FIELD_TYPE_INT:
					setIntValue(iFieldID, bbContent.getInt());
					break;
				case FIELD_TYPE_LONG:
					setLongValue(iFieldID, bbContent.getLong());
					break;
				case FIELD_TYPE_FLOAT:
					setFloatValue(iFieldID, bbContent.getFloat());
					break;
				case FIELD_TYPE_DOUBLE:
					setDoubleValue(iFieldID, bbContent.getDouble());
					break;
				case FIELD_TYPE_OBJECT:
					setObjectValue(iFieldID, deserializeObject(bbContent));
					break;
				case FIELD_TYPE_UNKNOWN:
					throw new UnsupportedOperationException("Does not support deserialize unknown type");
			}
		}
	}

	/**
	 * Reads one tagged value: 'N' yields null, while 'A' is followed by an element tag, an int
	 * count and the elements. Any other leading tag throws UnsupportedOperationException.
	 */
	private final Object deserializeObject(ByteBuffer bb) throws IOException {
		Object obj = null;
		final byte bObjectType = bb.get();
		if (bObjectType == 'A') {
			final byte bArrayType = bb.get();
			final int iLen = bb.getInt();
			// Each element needs at least 4 bytes, so a count above remaining / 4 cannot be
			// genuine and is rejected before any array is allocated.
			if (iLen < 0 || iLen > bb.remaining() / 4) {
				throw new IOException("suspect to invalid segment!");
			}
			if (bArrayType == 'S') {
				String[] aS = new String[iLen];
				for (int i = 0; i < iLen; i++) {
					final int iContentLen = bb.getInt();
					if (iContentLen < 0 || iContentLen > (1024 * 100)) {
						throw new IOException("suspect to invalid segment!");
					}
					final byte[] abContent = new byte[iContentLen];
					bb.get(abContent);
					aS[i] = new String(abContent, "UTF-8");
				}
				obj = aS;
			} else if (bArrayType == 'I') { // Integer
				int[] aI = new int[iLen];
				for (int i = 0; i < iLen; i++) {
					aI[i] = bb.getInt();
				}

				obj = aI;
			}
		} else if (bObjectType == 'N') { // NULL
			obj = null;
		} else {
			throw new UnsupportedOperationException("Does not support deserialize unknown type");
		}
		return obj;
	}

	@Override
	public final void serialize(final WritableByteChannel oWbChan) throws IOException {
		final int[] aiSupportedFields = getSupportedFields();
		final int iLen = aiSupportedFields.length;
		ByteBuffer bb = ByteBuffer.allocate(1024 * 8);
		bb.putInt(0);

		for (int i = 0; i < iLen; i++) {
			final int iFieldID = toView(aiSupportedFields[i]);
			final int iFieldType = getFieldType(iFieldID);
			// Remembered so that a field which overflows partway through can be discarded and
			// written again in full.
			final int iFieldPos = bb.position();
			try {
				switch (iFieldType) {
					case FIELD_TYPE_STRING:
						final String sVal = getStringValue(iFieldID);
						if (sVal != null) {
							final byte[] aContent = sVal.getBytes(Charset.forName("UTF-8"));
							bb.putInt(aContent.length);
							bb.put(aContent);
						} else {
							bb.putInt(0);
						}
						break;
					case FIELD_TYPE_BOOL:
						bb.put(getBooleanValue(iFieldID) ? (byte) 0x01 : (byte) 0x00);
						break;
					case FIELD_TYPE_SHORT:
						bb.putShort(getShortValue(iFieldID));
						break;
					case FIELD_TYPE_INT:
						bb.putInt(getIntValue(iFieldID));
						break;
					case FIELD_TYPE_LONG:
						bb.putLong(getLongValue(iFieldID));
						break;
					case FIELD_TYPE_FLOAT:
						bb.putFloat(getFloatValue(iFieldID));
						break;
					case FIELD_TYPE_DOUBLE:
						bb.putDouble(getDoubleValue(iFieldID));
						break;
					case FIELD_TYPE_OBJECT:
						serializeObject(bb, getObjectValue(iFieldID));
						break;
					case FIELD_TYPE_UNKNOWN:
						throw new UnsupportedOperationException("Does not support serialize unknown type:");
				}
			} catch (final BufferOverflowException e) {
				((Buffer) bb).position(iFieldPos);
				bb = enlargeBuffer(bb);
				i--;
			}
		}

		// write the content length into the leading header slot
		((Buffer) bb).flip();
		// After the flip, the limit equals the bytes written; the absolute-position putInt at 0
		// replaces the placeholder with that total minus the 4 header bytes. Three int fields give
		// 16 bytes and a header value of 12.
		bb.putInt(bb.remaining() - 4);
		((Buffer) bb).position(0);

		while (bb.hasRemaining()) {
			oWbChan.write(bb);
		}

		((Buffer) bb).clear();
	}

	/**
	 * Encodes a String[] as 'A', 'S', a count and then a length plus UTF-8 bytes per element, an
	 * int[] as 'A', 'I', a count and the ints, and null as 'N'. Every String[] element must be
	 * non-null, and any other object type throws.
	 */
	private final void serializeObject(final ByteBuffer bb, final Object obj) throws IOException {
		if (obj instanceof String[]) {
			bb.put((byte) 'A'); //[Array]
			bb.put((byte) 'S'); //[String]
			final String[] aS = (String[]) obj;
			bb.putInt(aS.length);
			for (int i = 0; i < aS.length; i++) {
				byte[] aContent = aS[i].getBytes(Charset.forName("UTF-8"));
				bb.putInt(aContent.length);
				bb.put(aContent);
			}
		} else if (obj instanceof int[]) {
			bb.put((byte) 'A');
			bb.put((byte) 'I');
			final int[] aA = (int[]) obj;
			bb.putInt(aA.length);
			for (int i = 0; i < aA.length; i++) {
				bb.putInt(aA[i]);
			}
		} else if (obj == null) {
			bb.put((byte) 'N');
		} else {
			throw new UnsupportedOperationException("Does not support serialize object");
		}
	}
	
	/**
	 * Header layout, with all ints big-endian: a length prefix, data type, version, field count,
	 * four reserved ints, then three ints per supported field (unshifted ID, type, flag). From
	 * version 3 on, a flag of 1 marks a primary key.
	 */
	public class MetaInfo implements Meta {
		private static final long serialVersionUID = 782280377516395249L;
		/**
		 * Total bytes consumed by the last deserialize, including the 4-byte length prefix.
		 */
		private int m_iMetaLength;
		/**
		 * Held in memory only; the header methods neither write nor read it.
		 */
		private long m_lTimestamp;

		@Override
		public void setLastUpdated(final long lTimestamp) {
			m_lTimestamp = lTimestamp;
		}

		@Override
		public long getLastUpdated() {
			return m_lTimestamp;
		}

		@Override
		public int getMetaLength() {
			return m_iMetaLength;
		}

		/**
		 * Reads the length prefix, then pulls payload bytes until the declared length has arrived
		 * or 1000 reads have been made. It passes data type and version to the setDataType and
		 * setVersion hooks, then installs the supported-field list and, from version 3 on, the
		 * primary keys.
		 */
		@Override
		public final void deserialize(final ReadableByteChannel rbChan) throws IOException {
			final ByteBuffer bbMetaLen = ByteBuffer.allocate(4);
			final int iRead = rbChan.read(bbMetaLen);
			m_iMetaLength = iRead;

			((Buffer) bbMetaLen).flip();
			final int iMetaLen = bbMetaLen.getInt();
			if (iMetaLen < 0) {
				throw new IOException("invalid header");
			}
			ByteBuffer bb = ByteBuffer.allocate(Math.min(iMetaLen, 1024 * 8));
			for (int iCount = 0; bb.position() < iMetaLen && iCount < 1000; iCount++) {
				bb = growBuffer(bb, iMetaLen);
				m_iMetaLength += rbChan.read(bb);
			}

			((Buffer) bb).flip();

			// set data type
			final int iDataType = bb.getInt();
            setDataType(iDataType);
			if (iDataType != getDataType()) {
				// invalid data type??
			}

			final int iVersion = bb.getInt();
			setVersion(iVersion);
			if (iVersion != getVersion()) {
				// invalid version
			}

			final int iSupportedFieldLen = bb.getInt();
			((Buffer) bb).position(bb.position() + 16);
			// Each field entry takes 12 bytes, so a count above remaining / 12 is rejected before
			// any array is allocated.
			if (iSupportedFieldLen < 0 || iSupportedFieldLen > bb.remaining() / 12) {
				throw new IOException("invalid header");
			}

			// The layout is chosen by the version just read from the stream, not by getVersion.
			if (iVersion < 3) {
				final int[] aiSupportedFields = new int[iSupportedFieldLen];
				for (int i = 0; i < iSupportedFieldLen; i++) {
					aiSupportedFields[i] = bb.getInt();
					// field type, not used
					bb.getInt();
					// flag, not used
					bb.getInt();
				}
                setSupportedFields(aiSupportedFields);				
			} else {
				int[] aiSupportedFields = new int[iSupportedFieldLen];
				int[] aiPrimaryKeyFields = new int[iSupportedFieldLen];
				int j = 0;
				for (int i = 0; i < iSupportedFieldLen; i++) {
					aiSupportedFields[i] = bb.getInt();
					// field type, not used
					bb.getInt();
					if (bb.getInt() == 1) {
						aiPrimaryKeyFields[j++] = aiSupportedFields[i];
					}
				}
				// Trims the key array to the j flagged entries: with flags 0, 1, 0, 1 across four
				// fields, j is 2 and the array has length 2.
				aiPrimaryKeyFields = AbstractInfoDataModel.copyOf(aiPrimaryKeyFields, j);
                setSupportedFields(aiSupportedFields);	
                setPrimaryKeyFields(aiPrimaryKeyFields);
			}
		}

		@Override
		public final void serialize(final WritableByteChannel wbChan) throws IOException {
			final int[] aiSupportedFields = getSupportedFields();
			final int iSupportedFieldsLen = aiSupportedFields.length;
			final int[] aiPrimaryKeyFields = getPrimayKeyFieldIDs();

			if (getVersion() < 3) {
				final int iLen = iSupportedFieldsLen * 12 + 32;
				final ByteBuffer bb = ByteBuffer.allocate(iLen);
				bb.putInt(iLen - 4).putInt(getDataType()).putInt(getVersion()).putInt(iSupportedFieldsLen).putInt(0).putInt(0).putInt(0).putInt(0);
				for (int i = 0; i < iSupportedFieldsLen; i++) {
					bb.putInt(aiSupportedFields[i]).putInt(getFieldType(toView(aiSupportedFields[i]))).putInt(0);
				}
				((Buffer) bb).flip();
				while (bb.hasRemaining()) {
					wbChan.write(bb);
				}
			} else {
				final int iLen = iSupportedFieldsLen * 12 + 32;
				final ByteBuffer bb = ByteBuffer.allocate(iLen);
				bb.putInt(iLen - 4).putInt(getDataType()).putInt(getVersion()).putInt(iSupportedFieldsLen).putInt(0).putInt(0).putInt(0).putInt(0);
				for (int i = 0; i < iSupportedFieldsLen; i++) {
					// Primary keys are compared in unshifted form, the same form the supported
					// list uses.
					bb.putInt(aiSupportedFields[i]).putInt(getFieldType(toView(aiSupportedFields[i]))).putInt((aiPrimaryKeyFields != null && Ints.contains(aiPrimaryKeyFields, aiSupportedFields[i])) ? 1 : 0);
				}
				((Buffer) bb).flip();
				while (bb.hasRemaining()) {
					wbChan.write(bb);
				}
			}
		}
	};


	/**
	 * Returns the same buffer while it still has room; once it is full, copies its contents into a
	 * new one of min(iLen, twice the capacity). The long arithmetic keeps the doubling from
	 * overflowing int.
	 */
	private static ByteBuffer growBuffer(final ByteBuffer bb, final int iLen) {
		if (bb.hasRemaining()) {
			return bb;
		}
		final ByteBuffer bbNew = ByteBuffer.allocate((int) Math.min((long) iLen, (long) bb.capacity() * 2));
		((Buffer) bb).flip();
		bbNew.put(bb);
		return bbNew;
	}

	/**
	 * Copies bytes 0 to position into a buffer twice the capacity; the caller has already rewound
	 * position past any partially written field.
	 */
	private static ByteBuffer enlargeBuffer(final ByteBuffer bb) {
		final ByteBuffer bbNew = ByteBuffer.allocate(bb.capacity() * 2);
		((Buffer) bb).flip();
		bbNew.put(bb);
		return bbNew;
	}

	/**
	 * Copies into a new array of newLength, truncating or zero-padding: {4, 7, 9} with length 2
	 * gives {4, 7}, and with length 5 gives {4, 7, 9, 0, 0}.
	 */
	public static int[] copyOf(final int[] original, final int newLength) {
		int[] copy = new int[newLength];
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
		return copy;
	}
}
