/*
 * Presents one security's quote fields as a single integer-keyed store by routing each field ID to
 * one of several backing data models. The constructor builds up to five default models in a fixed
 * priority array, and putStaticInfoModel adds per-offset overrides that getShouldProcessIDM
 * consults first. Each typed getter and setter resolves the model, removes the model's offset from
 * the ID when that model does not shift, and delegates. The typed setters fire a property change
 * named by the decimal field ID, and some of them also fire changes for related IDs, using values
 * captured before the write.
 */
package com.valletro.comp.model;

import com.valletro.calculator.DataCalculator;
import com.valletro.core.Application;
import com.valletro.lang.Localizable;
import com.valletro.model.AbstractInfoDataModel;
import com.valletro.model.ActiveDataModel;
import com.valletro.model.IInfoDataModel;
import com.valletro.model.IValues;
import com.valletro.struc.cbbc.CBBCInfo;
import com.valletro.struc.warrant.WarrantInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This is the object to hold all stock info field values
 */
public class StockInfoModel extends SecurityBaseModel implements IValues 
{
	/**
	 * Pseudo field ID used only as a property name: doFireReceivedFirstTimeResponse fires it as
	 * "-1000", and no model is ever asked for it.
	 */
	public static final int CRTL_RECEIVED_FIRST_TIME_RESPONSE = -1000;
	
	private boolean m_isReadDerivativeStaticData = false;
	
	/**
	 * Override models keyed by the offset they were registered for. A key present here bypasses
	 * the default array for every field with that offset, even a field the registered model would
	 * not itself process.
	 */
	private Map<Integer, IInfoDataModel> m_htAIDM = new HashMap<Integer, IInfoDataModel>();
	private CommInfoDataModel m_oCIDM;
	private FinancialInfoDataModel m_oFIDM;
	private IInfoDataModel m_oSIDM;
	private FuturesInfoDataModel m_oFutIDM;
	private WarrantInfoDataModel m_oWIDM;
	
	/**
	 * Default models in lookup priority order. A null slot is a model the constructor was told to
	 * omit and is skipped during lookup. Slot 2 is the stat model, which setStatInfoDataModel
	 * replaces; the array reference is final but its slots are not.
	 */
	private final IInfoDataModel[] m_aIDM;
	
	private StockBasicInfoModel m_oStockBasicInfoModel;
	
	/**
	 * Each flag decides whether the matching default model is created. A false flag leaves both
	 * the field and its array slot null, so methods that use that model directly, such as getCode,
	 * setStockBasicInfoModel or updateStaticalFields, then throw NullPointerException.
	 */
	public StockInfoModel(final boolean bHasCommInfoData, final boolean bHasFinancialData, final boolean bHasStatData, final boolean bHasFuturesData, final boolean bHasWarrantData)
	{
		if (bHasCommInfoData) m_oCIDM = new CommInfoDataModel();
		if (bHasFinancialData) m_oFIDM = new FinancialInfoDataModel();
		if (bHasStatData) m_oSIDM = new ActiveDataModel();
		if (bHasFuturesData) m_oFutIDM = new FuturesInfoDataModel();
		if (bHasWarrantData) m_oWIDM = new WarrantInfoDataModel();
		
		// This order fixes which model wins when two claim the same field ID: comm, then
		// financial, stat, futures and warrant.
		m_aIDM = new IInfoDataModel[] { m_oCIDM, m_oFIDM, m_oSIDM, m_oFutIDM, m_oWIDM };
	}
	
	public StockInfoModel()
	{
		this(true, true, true, true, true);
	}
	
	public void setStatInfoDataModel(final IInfoDataModel oSIDM)
	{
		if (m_aIDM[2] != null) 
		{
			
		}
		// The lookup slot and m_oSIDM both change, so updateStaticalFields reads and writes the
		// new model.
		m_aIDM[2] = oSIDM;
		m_oSIDM = oSIDM;
	}

	public StockBasicInfoModel getStockBasicInfoModel()
	{
		return m_oStockBasicInfoModel;
	}
	
	/**
	 * Registers a model for the given offset; it takes precedence over the default models
	 * for all field IDs with that offset.
	 * @param iOffset
	 * @param oModel
	 */
	public void putStaticInfoModel(final int iOffset, final IInfoDataModel oModel)
	{
		m_htAIDM.put(iOffset, oModel);
		// With shiftOffset false, every accessor subtracts iOffset before delegating. For offset
		// 500, a read of field 100501 reaches this model as 100001. A second call with the same
		// offset replaces the earlier model in the map.
		oModel.setOffset(iOffset);
		oModel.setShiftOffset(false);
	}
	
	/**
	 * 
	 * @param oStockBasicInfoModel
	 */
	public void setStockBasicInfoModel(final StockBasicInfoModel oStockBasicInfoModel)
	{
		m_oStockBasicInfoModel = oStockBasicInfoModel;
	
		// Requires both the comm and financial models to exist.
		m_oCIDM.setStockBasicInfoModel(oStockBasicInfoModel);
		m_oFIDM.setStockBasicInfoModel(oStockBasicInfoModel);
	}
	
	private int m_iLastUpdateTime;
	private CatInfoModel m_oCatInfoModel;
	private Object m_oParam;
	
	private WarrantInfo m_oWarrantInfo;
	private CBBCInfo m_oCBBCInfo;
	
	public CatInfoModel getCatInfoModel()
	{
		return m_oCatInfoModel;
	}
	
	public void setCatInfoModel(final CatInfoModel oCatInfoModel)
	{
		m_oCatInfoModel = oCatInfoModel;
	}
	
	public void setWarrantInfo(final WarrantInfo oWarrantInfo)
	{
		m_oWarrantInfo = oWarrantInfo;
	}
	
	public WarrantInfo getWarrantInfo()
	{
		return m_oWarrantInfo;
	}
	
	public void setCBBCInfo(final CBBCInfo oCBBCInfo)
	{
		m_oCBBCInfo = oCBBCInfo;
	}
	
	public CBBCInfo getCBBCInfo()
	{
		return m_oCBBCInfo;
	}

	public boolean isReadDerivativeStatData() {
		return m_isReadDerivativeStaticData;
	}

	public void setIsReadDerivativeStaticData(boolean isRead) {
		m_isReadDerivativeStaticData = isRead;
	}
	
	private float m_fNominalBeforeDelayMin;
	public float getNominalBeforeDelayMin()
	{
		return m_fNominalBeforeDelayMin;
	}
	public void setNomainLBeforeDelayMin(final float fNominalBeforeDelayMin)
	{
		m_fNominalBeforeDelayMin = fNominalBeforeDelayMin;
	}
	
	public int getLastUpdateTime()
	{
		// Reads field 30005 through normal routing, so the result comes from whichever model
		// claims that ID, or is 0 when none does.
		return getIntValue(30005);
	}
	
	public void setLastUpdateTime(final int iLastUpdateTime)
	{
		// Zero and negative times are ignored, so the stored value stays unchanged and no event
		// fires.
		if (iLastUpdateTime > 0)
		{
			setIntValue(30005, iLastUpdateTime);
		}
	}
	
	private int m_iDelayMin;
	public int getDelayMin()
	{
		return m_iDelayMin;
	}
	
	public void setDelayMin(final int iDelayMin)
	{
		m_iDelayMin = iDelayMin;
	}
	
	@Override
	public CharSequence getCode()
	{
		// Field 4 is read straight from the comm model with the raw ID, bypassing routing and
		// offset overrides.
		String sCode = m_oCIDM.getStringValue(4);
		if (sCode == null) sCode = "";
		return sCode;
	}
	
	@Override
	public Object getParameter()
	{
		return m_oParam;
	}
	
	@Override
	public void setParameter(Object oParam)
	{
		m_oParam = oParam;
	}

	public static String getPropertyNameFromKeyID(final int iKeyID)
	{
		// A property name is the decimal field ID, for example 100009 gives "100009".
		// getKeyIDFromPropertyName reverses this and throws NumberFormatException for a name that
		// is not numeric.
		return iKeyID + "";
	}
	
	public static int getKeyIDFromPropertyName(final String sPropertyName)
	{
		return Integer.parseInt(sPropertyName);
	}
	
	public CharSequence getName()
	{
		String sResult = null;
		Locale oLocale = Application.getInstance().getDefaultLocale();
		// Locales are compared by identity with the Localizable constants, so a distinct but equal
		// Locale instance, or any other language, falls through to the empty string.
		if (oLocale == Localizable.TRADITIONAL_CHINESE)
		{
			sResult = m_oCIDM.getStringValue(2);
		}
		else if (oLocale == Localizable.ENGLISH)
		{
			sResult = m_oCIDM.getStringValue(1);
		}
		else if (oLocale == Localizable.SIMPLIFIED_CHINESE)
		{
			sResult = m_oCIDM.getStringValue(3);
		}
		if (sResult == null) sResult = "";
		return sResult;
	}
	
	public void flush()
	{
		// Fires the pseudo property "-1", which is not a model field, with old value 0 and new
		// value 1.
		firePropertyChange("-1", 0, 1);
	}
	
	/**
	 * Recalculates the statistical change fields from the given nominal.
	 */
	public void updateStaticalFields(final float fNominal)
	{
		// Each close sits at 100001 + 5k and its change is written at that ID + 3, for example
		// 100006 gives 100009. Needs the stat model. The IDs are shifted by the model's offset, as
		// the lookups in this class do, so a stat model set with offset 500 is read at 100501.
		final int iOff = m_oSIDM.isShiftOffset() ? m_oSIDM.getOffset() : 0;
		// m_oSIDM is used directly here, so a model registered with putStaticInfoModel is never
		// consulted, and a null stat model throws.
		float f10DClose = m_oSIDM.getFloatValue(100001 + iOff);
		float f20DClose = m_oSIDM.getFloatValue(100006 + iOff);
		float f30DClose = m_oSIDM.getFloatValue(100011 + iOff);
		float f1MClose = m_oSIDM.getFloatValue(100016 + iOff);
		float f3MClose = m_oSIDM.getFloatValue(100021 + iOff);
		float f6MClose = m_oSIDM.getFloatValue(100026 + iOff);
		float f1YClose = m_oSIDM.getFloatValue(100031 + iOff);
		
		m_oSIDM.setFloatValue(100004 + iOff, DataCalculator.calculateStaticialChange(fNominal, f10DClose));
		m_oSIDM.setFloatValue(100009 + iOff, DataCalculator.calculateStaticialChange(fNominal, f20DClose));
		m_oSIDM.setFloatValue(100014 + iOff, DataCalculator.calculateStaticialChange(fNominal, f30DClose));
		m_oSIDM.setFloatValue(100019 + iOff, DataCalculator.calculateStaticialChange(fNominal, f1MClose));
		m_oSIDM.setFloatValue(100024 + iOff, DataCalculator.calculateStaticialChange(fNominal, f3MClose));
		m_oSIDM.setFloatValue(100029 + iOff, DataCalculator.calculateStaticialChange(fNominal, f6MClose));
		m_oSIDM.setFloatValue(100034 + iOff, DataCalculator.calculateStaticialChange(fNominal, f1YClose));
		
	}
	
	public void doFireReceivedFirstTimeResponse(final short bMsgID)
	{
		// The old value is (short) 0 and the new value is the message ID, both boxed as Short.
		firePropertyChange(getPropertyNameFromKeyID(CRTL_RECEIVED_FIRST_TIME_RESPONSE), (short) 0, bMsgID);
	}
	
	//////////////////////////
	// boolean
	@Override
	public boolean getBooleanValue(final int iFieldID)
	{
		// An unrouted field reads as false. The other typed getters follow the same pattern and
		// return 0 or null on a miss.
		boolean bResult = false;
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			// A shifting model receives the caller's ID unchanged, while a non-shifting one gets
			// the ID minus its offset. For example, offset 2400 turns 102401 into 100001.
			bResult = oIDM.getBooleanValue(oIDM.isShiftOffset() ? iFieldID : (iFieldID - oIDM.getOffset()));
		}
		return bResult;
	}
	
	@Override
	public void setBooleanValue(final int iFieldID, final boolean bVal)
	{
		setBooleanValue(iFieldID, bVal, true);
	}
	
	/**
	 * 
	 * @param iFieldID
	 * @param bVal
	 * @param bFire
	 */
	public void setBooleanValue(final int iFieldID, final boolean bVal, final boolean bFire)
	{
		// The old value is read before the write so the event can carry both values. With bFire
		// false, the model is updated without an event. A field that no model claims is dropped
		// without error.
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			int iNewFieldID = iFieldID;
			if (!oIDM.isShiftOffset())
			{
				iNewFieldID -= oIDM.getOffset();
			}
			boolean bOldVal = oIDM.getBooleanValue(iNewFieldID);
			oIDM.setBooleanValue(iNewFieldID, bVal);
			if (bFire) firePropertyChange(getPropertyNameFromKeyID(iFieldID), bOldVal, bVal);
		}
	}
	
	////////////////////////////
	// double
	@Override
	public double getDoubleValue(final int iFieldID)
	{
		double dResult = 0;
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			dResult = oIDM.getDoubleValue(oIDM.isShiftOffset() ? iFieldID : (iFieldID - oIDM.getOffset()));
		}
		return dResult;
	}
	
	@Override
	public void setDoubleValue(final int iFieldID, final double dVal)
	{
		setDoubleValue(iFieldID, dVal, true);
	}
	
	public void setDoubleValue(final int iFieldID, final double dVal, final boolean bFire)
	{
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			int iNewFieldID = iFieldID;
			if (!oIDM.isShiftOffset())
			{
				iNewFieldID -= oIDM.getOffset();
			}
			
			double dOldVal = oIDM.getDoubleValue(iNewFieldID);
			oIDM.setDoubleValue(iNewFieldID, dVal);
			if (bFire) firePropertyChange(getPropertyNameFromKeyID(iFieldID), dOldVal, dVal);
		}
	}
	
	///////////////////////////
	// float
	@Override
	public float getFloatValue(final int iFieldID)
	{
		float fResult = 0.0f;
		IInfoDataModel	oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			fResult = oIDM.getFloatValue(oIDM.isShiftOffset() ? iFieldID : (iFieldID - oIDM.getOffset()));
		}
		return fResult;
	}
	
	@Override
	public void setFloatValue(final int iFieldID, final float fVal)
	{
		setFloatValue(iFieldID, fVal, true);
	}
	
	public void setFloatValue(final int iFieldID, final float fVal, final boolean bFire)
	{
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			// Fields 100010, 100011 and 100020 are captured through routing before the write. This
			// lets a change to 100005 or 100009 report before and after values for those fields.
			float fOldChg = getFloatValue(100010);
			float fOldChgPct = getFloatValue(100011);
			float fOldPE = getFloatValue(100020);
			
			int iNewFieldID = iFieldID;
			if (!oIDM.isShiftOffset())
			{
				iNewFieldID -= oIDM.getOffset();
			}
			float fOldVal = oIDM.getFloatValue(iNewFieldID);
			oIDM.setFloatValue(iNewFieldID, fVal);
			if (bFire) 
			{
				firePropertyChange(getPropertyNameFromKeyID(iFieldID), fOldVal, fVal);
				// A write to 100005 or 100009 also fires 100010 and 100011, and fires 100020 only
				// while 100019 is nonzero. Any exception from these reads or listeners is printed
				// and swallowed, after the primary change has already been fired.
				if (iFieldID == 100005 || iFieldID == 100009)
				{
					try
					{
						firePropertyChange(getPropertyNameFromKeyID(100010), fOldChg, getFloatValue(100010));
						firePropertyChange(getPropertyNameFromKeyID(100011), fOldChgPct, getFloatValue(100011));
						if ((getFloatValue(100019)) != 0)
						{
							firePropertyChange(getPropertyNameFromKeyID(100020), fOldPE, getFloatValue(100020));
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	/////////////////////////
	// int
	@Override
	public int getIntValue(final int iFieldID)
	{
		int iResult = 0;
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			iResult = oIDM.getIntValue(oIDM.isShiftOffset() ? iFieldID : (iFieldID - oIDM.getOffset()));
		}
		return iResult;
	}
	
	@Override
	public void setIntValue(final int iFieldID, final int iVal)
	{
		setIntValue(iFieldID, iVal, true);
	}
	
	public void setIntValue(final int iFieldID, final int iVal, final boolean bFire)
	{
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			int iNewFieldID = iFieldID;
			if (!oIDM.isShiftOffset())
			{
				iNewFieldID -= oIDM.getOffset();
			}
			int iOldVal = oIDM.getIntValue(iNewFieldID);
			oIDM.setIntValue(iNewFieldID, iVal);
			if (bFire)	firePropertyChange(getPropertyNameFromKeyID(iFieldID), iOldVal, iVal);
		}
	}
	
	///////////////////////////
	// long
	@Override
	public long getLongValue(final int iFieldID)
	{
		long lResult = 0;
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			lResult = oIDM.getLongValue(oIDM.isShiftOffset() ? iFieldID : (iFieldID - oIDM.getOffset()));
		}
		return lResult;
	}
	
	@Override
	public void setLongValue(final int iFieldID, final long lVal)
	{
		setLongValue(iFieldID, lVal, true);
	}
	
	public void setLongValue(final int iFieldID, final long lVal, final boolean bFire)
	{
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			int iNewFieldID = iFieldID;
			if (!oIDM.isShiftOffset())
			{
				iNewFieldID -= oIDM.getOffset();
			}
			// Field 100001 is captured before the write, so a change to 60005 or 60006 can report
			// its old value.
			float fOldAP = getFloatValue(100001);
			long lOldVal = oIDM.getLongValue(iNewFieldID);
			oIDM.setLongValue(iNewFieldID, lVal);
			if (bFire)	
			{
				firePropertyChange(getPropertyNameFromKeyID(iFieldID), lOldVal, lVal);
				if (iFieldID == 60005 || iFieldID == 60006)
				{
					firePropertyChange(getPropertyNameFromKeyID(100001), fOldAP, getFloatValue(100001));
					
					// The futures nominal series is rebuilt only when the value really changed, a
					// futures model exists and the series is supported. The 210400 event carries
					// null as its old value.
					if (lOldVal != lVal && m_oFutIDM != null && FuturesInfoDataModel.isFuturesNominalSeriesSupported())
					{
						m_oFutIDM.getObjectValue(210400);
						// The current routed value of field 100009 is passed as the nominal.
						m_oFutIDM.setOrUpdateNominalSeries(getFloatValue(100009));
						Object oNewVal = m_oFutIDM.getObjectValue(210400);
						firePropertyChange(getPropertyNameFromKeyID(210400), null, oNewVal);
					}
				}
			}
		}
	}
	
	
	//////////////////////////////
	// Object
	@Override
	public Object getObjectValue(final int iFieldID)
	{
		Object oResult = null;
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			oResult = oIDM.getObjectValue(oIDM.isShiftOffset() ? iFieldID : (iFieldID - oIDM.getOffset()));
		}
		return oResult;
	}
	
	@Override
	public void setObjectValue(final int iFieldID, final Object oVal)
	{
		setObjectValue(iFieldID, oVal, true);
	}
	
	public void setObjectValue(final int iFieldID, final Object oVal, final boolean bFire)
	{
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			// Four values are captured straight from the comm model with raw IDs, before the
			// write, for the follow-up events. Any routed object write therefore needs the comm
			// model to exist, even when the field itself belongs to another model.
			float fOldBidPrice = m_oCIDM.getFloatValue(100012);
			float fOldAskPrice = m_oCIDM.getFloatValue(100013);
			long lOldBidVol = m_oCIDM.getLongValue(60008);
			long lOldAskVol = m_oCIDM.getLongValue(60009);
			
			int iNewFieldID = iFieldID;
			if (!oIDM.isShiftOffset())
			{
				iNewFieldID -= oIDM.getOffset();
			}
			Object oOldVal = oIDM.getObjectValue(iNewFieldID);
			oIDM.setObjectValue(iNewFieldID, oVal);
			if (bFire) 
			{
				firePropertyChange(getPropertyNameFromKeyID(iFieldID), oOldVal, oVal);
				// Each ID from 210001 to 210004 fires one related field: 100012, 100013, 60008 and
				// 60009 in turn. Other IDs fire nothing extra.
				switch (iFieldID) 
				{
					case 210001:
						firePropertyChange(getPropertyNameFromKeyID(100012), fOldBidPrice, getFloatValue(100012));
						break;
					case 210002:
						firePropertyChange(getPropertyNameFromKeyID(100013), fOldAskPrice, getFloatValue(100013));
						break;
					case 210003:
						firePropertyChange(getPropertyNameFromKeyID(60008), lOldBidVol, getLongValue(60008));
						break;
					case 210004:
						firePropertyChange(getPropertyNameFromKeyID(60009), lOldAskVol, getLongValue(60009));
						break;
					default:
						break;
				}
			}
		}
	}
	
	//////////////////////////////
	// short
	@Override
	public short getShortValue(final int iFieldID)
	{
		short bResult = (short) 0;
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			bResult = oIDM.getShortValue(oIDM.isShiftOffset() ? iFieldID : (iFieldID - oIDM.getOffset()));
		}
		return bResult;
	}
	
	@Override
	public void setShortValue(final int iFieldID, final short bVal)
	{
		setShortValue(iFieldID, bVal, true);
	}
	
	public void setShortValue(final int iFieldID, final short bVal, final boolean bFire)
	{
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			int iNewFieldID = iFieldID;
			if (!oIDM.isShiftOffset())
			{
				iNewFieldID -= oIDM.getOffset();
			}
			short bOldVal = oIDM.getShortValue(iNewFieldID);
			oIDM.setShortValue(iNewFieldID, bVal);
			if (bFire) firePropertyChange(getPropertyNameFromKeyID(iFieldID), bOldVal, bVal);
		}
	}

	//////////////////////////////
	// String
	@Override
	public String getStringValue(final int iFieldID)
	{
		String sResult = null;
		IInfoDataModel oIDM;
		switch (iFieldID)
		{
		// Field 0 returns the localized name. Field 302 is read from the warrant model with the
		// raw ID. Both bypass routing and overrides, and 302 needs the warrant model to exist.
		case 0:
			sResult = getName().toString();
			break;
		case 302:
			sResult = m_oWIDM.getStringValue(iFieldID);
			break;
		default:
			if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
			{
				sResult = oIDM.getStringValue(oIDM.isShiftOffset() ? iFieldID : (iFieldID - oIDM.getOffset()));
			}
		}
		return sResult;
	}
	
	@Override
	public void setStringValue(final int iFieldID, final String sVal)
	{
		setStringValue(iFieldID, sVal, true);
	}
	
	public void setStringValue(final int iFieldID, final String sVal, final boolean bFire)
	{
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			int iNewFieldID = iFieldID;
			if (!oIDM.isShiftOffset())
			{
				iNewFieldID -= oIDM.getOffset();
			}
			String sOldVal = oIDM.getStringValue(iNewFieldID);
			oIDM.setStringValue(iNewFieldID, sVal);
			if (bFire)	firePropertyChange(getPropertyNameFromKeyID(iFieldID), sOldVal, sVal);
		}
	}
	
	///////////////////////////////
	// IValues
	@Override
	public Object getValueOf(final int iFieldID)
	{
		Object oResult = null;
		IInfoDataModel oIDM;
		switch (iFieldID)
		{
		// Fields 0, 300 and 302 are answered by getStringValue. Field 300 goes through its routed
		// default branch, while 0 and 302 hit its special cases.
		case 0:
		case 300:
		case 302:
			oResult = getStringValue(iFieldID);
			break;
		default:
			if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
			{
				oResult = oIDM.getValueOf(oIDM.isShiftOffset() ? iFieldID : (iFieldID - oIDM.getOffset()));
			}
		}
		return oResult;
	}
	
	@Override
	public void setValueOf(final int iFieldID, final Object oVal)
	{
		IInfoDataModel oIDM;
		if ((oIDM = getShouldProcessIDM(iFieldID)) != null)
		{
			// Unlike the typed setters, this fires no property change. A field that no model
			// claims is ignored.
			oIDM.setValueOf(oIDM.isShiftOffset() ? iFieldID : (iFieldID - oIDM.getOffset()), oVal);
		}
	}
	
	//////////////////////////////
	// Foundation
	public boolean shouldProcessFieldID(final int iFieldID)
	{
		IInfoDataModel oIDM;
		// True exactly when getShouldProcessIDM finds a model. That includes every field whose
		// offset has an override, whether or not the override model processes that field.
		return (oIDM = getShouldProcessIDM(iFieldID)) != null;
	}
	
	// Returns the field type of the given field id, or 1008 if no model handles it.
	public int getFieldType(final int iFieldID)
	{
		int iFieldType = 1008; 
		IInfoDataModel oIDM = getShouldProcessIDM(iFieldID);
		if (oIDM != null)
		{
			// The model receives the field ID as given, without the offset subtraction that the
			// value accessors apply.
			iFieldType = oIDM.getFieldType(iFieldID);
		}
		return iFieldType;
	}
	
	//////////////////////////////
	// Foundation
	// A model registered for the field's offset wins over the default models.
	private IInfoDataModel getShouldProcessIDM(final int iFieldID)
	{
		IInfoDataModel oIDM;
		// The offset key derived here decides the branch: if the key is present, the override is
		// returned without asking it anything.
		int iOffset = AbstractInfoDataModel.getCalculatedOffset(iFieldID);
		if (!m_htAIDM.containsKey(iOffset))
		{
			for (IInfoDataModel oIMD: m_aIDM)
			{
				// The first match wins, so array order sets the priority.
				if (oIMD != null && oIMD.shouldProcessFieldID(iFieldID))
				{
					return oIMD;
				}
			}
		}
		else
		{
			oIDM = m_htAIDM.get(iOffset);
			return oIDM;
		}
		// Null means no model handles the field. Callers then return defaults or drop the write.
		return null;
	}
	
	@Override
	public String toString()
	{
		// Field 4 is read through routing here, unlike in getCode, so a missing code appears as
		// "null".
		return (new StringBuilder())
				.append(this.getClass().getSimpleName())
				.append('[')
				.append(getStringValue(4))
				.append(" dq: ")
				.append(getDataQuality() != null ? getDataQuality().toString() : " UNDEFINED ")
				.append(" hc: ")
				.append(hashCode())
				.append(']').toString();
	}
}
