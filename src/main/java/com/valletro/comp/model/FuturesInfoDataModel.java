/*
 * Holds futures quote fields by ID on top of AbstractInfoDataModel, plus an optional nominal
 * series field. The nominal series is a fixed-length float array that setOrUpdateNominalSeries
 * shifts by one slot, writing the newest value at index 0. Whether the series is enabled, and its
 * length, are read once from system properties when the class loads. When the series is disabled,
 * any get or set of its field ID throws UnsupportedOperationException.
 */
package com.valletro.comp.model;

import com.valletro.model.AbstractInfoDataModel;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class FuturesInfoDataModel extends AbstractInfoDataModel
{
	public static final int FUTURES_HOLD_POSITION = 100400;
	public static final int FUTURES_OPEN_POSITION = 100401;
	public static final int FUTURES_CLOSE_POSITION = 100402; // QVOLD
	public static final int FUTURES_POSITION_DIFF = 100403;
	public static final int FUTURES_CURRENT_OPEN = 100404; // QV0PEN
	public static final int FUTURES_CURRENT_SETTLE = 100405; // QVSETT
	public static final int FUTURES_SETTLE_OPEN = 100406;
	public static final int FUTURES_CURRENT_SETTLE_OPEN = 100407;
	public static final int FUTURES_CURRENT_POSITION_DIFF = 100408;
	public static final int FUTURES_SETTLEMENT = 100409;
	public static final int FUTURES_PREV_HOLD = 100410;
	public static final int FUTURES_PREV_SETTLE = 100411;
	public static final int FUTURES_HI_LO_LEVEL = 100412; // FUTURISTIC DIFF
	public static final int FUTURES_COP = 100413;

	public static final int FUTURES_TRANS_LOT = 100414;
	public static final int FUTURES_EACH_LOT_PRICE = 100415;
	public static final int FUTURES_CURRENT_MONTH_HIGH = 100416;
	public static final int FUTURES_CURRENT_MONTH_LOW = 100417;
	public static final int FUTURES_CONTRACT_HIGH = 100418;
	public static final int FUTURES_CONTRACT_LOW = 100419;
	public static final int FUTURES_POSSIBLE_SETTLEMENT = 100420;
	public static final int FUTURES_CLOSE_PRICE = 100421;

	public static final int FUTURES_EXPIRY_DATE = 30400; // 到期日 YYYYMMDD
	public static final int FUTURES_DELIVERY_MONTH = 30401;
	public static final int FUTURES_DELIVERY_YEAR = 30402;

	private static final int FIELD_OFFSET = 400;
	private static final int FIELD_INT_USED_OFFSET = 30002;
	private static final int FIELD_FLOAT_USED_OFFSET = 100021;
	private static final int FIELD_OBJECT_USED_OFFSET = 210000;

	/*-Nominal series increase volume-*/
	public static final float FUTURES_AUCTION_ORDER = 9999999;
	/**
	 * Object-type ID of the nominal series; every access to it passes through
	 * throwIfFuturesNominalSeriesNotSupported.
	 */
	public static final int FUTURES_NOMINAL_SERIES = 210400;

	/**
	 * Static finals are evaluated once at class initialization, so changing the properties later
	 * has no effect.
	 */
	private static final boolean COMPILE_FUTURES_NOMINAL_SERIES = isNominalSeriesEnabled();
	private static final int COMPILE_FUTURES_NOMINAL_SERIES_NUM = getNominalSeriesAccumulativeSize();

	FuturesInfoDataModel()
	{
		super.setOffset(FIELD_OFFSET);
	}

	public boolean isAuctionOrder(int iFieldID)
	{
		// Only IDs 100012 and 100013 are checked; because && short-circuits, any other ID returns
		// false without reading a value.
		return (iFieldID == 100012 || iFieldID == 100013) && getFloatValue(iFieldID) == FUTURES_AUCTION_ORDER;
	}

	@Override
	public Object getObjectValue(int iFieldID)
	{
		// When the series is disabled this call throws for the series ID; otherwise it returns
		// false and the base lookup runs.
		if(throwIfFuturesNominalSeriesNotSupported(iFieldID)) return null;
		return super.getObjectValue(iFieldID);
	}

	@Override
	public void setObjectValue(int iFieldID, Object oVal)
	{
		throwIfFuturesNominalSeriesNotSupported(iFieldID);
		super.setObjectValue(iFieldID, oVal);
	}

	public void setOrUpdateNominalSeries(float fNominal)
	{
		throwIfFuturesNominalSeriesNotSupported(FUTURES_NOMINAL_SERIES);

		final int iFieldID = FUTURES_NOMINAL_SERIES;
		Object objectValue = getObjectValue(iFieldID);
		// On the first call the array is created with the configured length (5 by default) and
		// stored. Later calls reuse the array that getObjectValue returns.
		if(objectValue == null)
		{
			objectValue = new float[COMPILE_FUTURES_NOMINAL_SERIES_NUM];
			setObjectValue(iFieldID, objectValue);
		}
		float [] afVal = (float [])objectValue;
		afVal = (float[]) afVal;
		// Walks backward so that each slot is copied before it is overwritten; for example
		// [a,b,c,d,e] with n becomes [n,a,b,c,d], and the oldest value drops off. A length of 1
		// skips the loop. A configured length of 0 fails at afVal[0].
		for(int i = afVal.length-1; i>=1 ; i--)
		{
			final float fTemp = afVal[i-1];
			afVal[i] = fTemp;
		}
		afVal[0] = fNominal;
	}

	public static final boolean isFuturesNominalSeriesSupported()
	{
		return COMPILE_FUTURES_NOMINAL_SERIES;
	}

	private boolean throwIfFuturesNominalSeriesNotSupported(int iFieldID)
	{
		// True only when the series is disabled and the ID is the series field; in that case the
		// method throws instead of returning.
		boolean bNotSupported = !COMPILE_FUTURES_NOMINAL_SERIES && iFieldID == FUTURES_NOMINAL_SERIES;
		if(bNotSupported) throw new UnsupportedOperationException("The field 'futures nominal series' is disabled, please enable it by setting 'rbx.model.futures.nominal.series=true'");
		return bNotSupported;
	}

	private static boolean isNominalSeriesEnabled()
	{
		final String sVal = parseFromSysProperty("rbx.model.futures.nominal.series");
		// A missing property means enabled; any other text goes through Boolean.parseBoolean, so
		// anything but a case-insensitive "true" disables the series.
		return sVal == null ? true: Boolean.parseBoolean(sVal);
	}

	private static int getNominalSeriesAccumulativeSize()
	{
		// Stays 5 when the property is missing (parseInt(null) throws) or is not a number, because
		// the catch swallows the exception.
		int i = 5;
		try
		{
			i = Integer.parseInt(parseFromSysProperty("rbx.model.futures.nominal.series.num"));
		}
		catch (Exception e)
		{
		}
		return i;
	}

	private static String parseFromSysProperty(final String sProp)
	{
		String sVal = null;
		// With no SecurityManager the property is read directly; otherwise the read runs in
		// doPrivileged under this class's permissions.
		if(System.getSecurityManager() == null)
		{
			sVal = System.getProperty(sProp);
		}
		else
		{
			sVal = AccessController.doPrivileged(new PrivilegedAction<String>()
			{
				/*-
				 * @see java.security.PrivilegedAction#run()
				 */
				@Override
				public String run()
				{
					return System.getProperty(sProp);
				}
			});
		}
		return sVal;
	}
	/*-END- Nominal series increase volume-*/

	@Override
	public int[] getPrimayKeyFieldIDs()
	{
		return new int[0];
	}

	@Override
	public int getFieldTypeUsed(int iFieldType)
	{
		int iFieldUsed;

		switch (iFieldType)
		{
			// String and type code 1001 report 0, and unknown codes report -1.
			case 1000:
			case 1001:
				iFieldUsed = 0;
				break;
			case 1002:
				iFieldUsed = 10000;
				break;
			case 1003:
				iFieldUsed = FIELD_INT_USED_OFFSET;
				break;
			case 1004:
				iFieldUsed = 60000;
				break;
			case 1005:
				iFieldUsed = FIELD_FLOAT_USED_OFFSET;
				break;
			case 1006:
				iFieldUsed = 150000;
				break;
			case 1007:
				iFieldUsed = FIELD_OBJECT_USED_OFFSET;
				break;
			default:
				iFieldUsed = -1;
		}
		return iFieldUsed;
	}

	@Override
	public int getVersion()
	{
		return 0;
	}

	@Override
	public int getDataType()
	{
		return 0;
	}
}
