/*
 * Builds a market data directory from Properties: reload sets the local and remote base locations,
 * registers one static-data client manager per listed market, and fills the task and group name
 * lists. The inner client managers report load progress to the shared static progress handler and
 * use those lists to reject stale time-sensitive groups and to decide which failures stop loading.
 * getStockInfoModel and the securities provider both read per-security models by cache object id,
 * and the provider classifies Hong Kong securities by their market id field.
 */
package com.valletro.dgen;

import com.valletro.comp.model.StockInfoModel;
import com.valletro.core.Application;
import com.valletro.data.ICommInfoMaster;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.dataManager.MDFUtilities;
import com.valletro.dgen.common.CommInfoStaticDataClientManager;
import com.valletro.dgen.suite.CommInfoStaticDataClientManagerContainer;
import com.valletro.message.AAMessage;
import com.valletro.model.ActiveDataModel;
import com.valletro.model.IInfoDataModel;
import com.valletro.model.IValues;
import com.valletro.struc.IMarketConstants;
import com.valletro.struc.IStockConstants;
import com.valletro.util.DatetimeUtilities;
import com.valletro.util.DefaultSecuritiesUtilitiesProvider;
import com.valletro.util.ISecurityUtilitiesProvider;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.SecuritiesUtilities;
import com.valletro.util.StringUtilities;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

public class UBDGCommInfoMaster extends CommInfoStaticDataClientManagerContainer implements ICommInfoMaster
{
	public static final String PROP_REMOTE_URI = "UBDG.remoteURI";
	public static final String PROP_LOCAL_URI = "UBDG.localURI";
	public static final String PROP_MARKETS_LIST = "UBDG.markets";
	public static final String PROP_TIME_SENSITIVE_TASKS = "UBDG.timeSensitveTasks";
	public static final String PROP_TIME_SENSITIVE_GROUP = "UBDG.timeSensitveGroups";
	public static final String PROP_ESSENTIAL_TASKS = "UBDG.essentialTasks";
	public static final String PROP_ESSENTIAL_GROUP = "UBDG.essentialGroups";
	public static final String PROP_SUFFIC_TASK_TO_DM = "tasksToDataMaster";
	/**
	 * Static, so one handler is shared by every instance and by every inner client manager; when
	 * it is null, progress reporting and the failure rules in the inner class are skipped.
	 */
	private static IServiceRequest.ProgressHandler g_pgrHandler = null;

	/**
	 * Lowercased, trimmed names that isTimeSensitiveGroup and isEssentialGroup compare against
	 * group names with the market prefix removed.
	 */
	private List<CharSequence> m_vTimeSensitiveTasks, m_vTimeSensitiveGroups, m_vMandantoryTasks, m_vMandantoryGroups;

	public UBDGCommInfoMaster()
	{
		m_vTimeSensitiveTasks = new ArrayList<CharSequence>();
		m_vTimeSensitiveGroups = new ArrayList<CharSequence>();
		m_vMandantoryTasks = new ArrayList<CharSequence>();
		m_vMandantoryGroups = new ArrayList<CharSequence>();

		// Replaces the process-wide securities provider, so creating an instance changes what
		// SecuritiesUtilities.getProvider returns everywhere, including in getStockInfoModel.
		SecuritiesUtilities.setProvider(new UBDGSecurityUtilitiesProvider());
	}

	public static void setProgressHandler(IServiceRequest.ProgressHandler oPgrHandler)
	{
		g_pgrHandler = oPgrHandler;
	}

	public void reload(Properties oProp)
	{
		String sLocalURI = oProp.getProperty(PROP_LOCAL_URI);
		if (StringUtilities.isEmpty(sLocalURI))
		{
			// With no local location configured, data lives under the user setting folder in a
			// data subfolder.
			setBaseURI(Application.getInstance().getUserSettingFolder() + "/data/");
		} else
			setBaseURI(sLocalURI);

		String sRemoteURI = oProp.getProperty(PROP_REMOTE_URI);
		if (StringUtilities.isEmpty(sRemoteURI))
		{
			// A running mode not listed here leaves the remote location unchanged.
			switch (Application.getInstance().getApplicationRunningMode())
			{
				case DEVELOPMENT:
					setRemoteURI("http://10.3.2.104:8091/ubdg/");
					break;
				case UAT:
					setRemoteURI("http://data-uat.marketdata.example/ubdg/");
					break;
				case PRODUCTION:
					setRemoteURI("http://data1.marketdata.example/ubdg/");
					break;
			}
		} else
			setRemoteURI(sRemoteURI);

		String sMarketList = oProp.getProperty(PROP_MARKETS_LIST, "");
		if (!StringUtilities.isEmpty(sMarketList))
		{
			// Market names are separated by "|"; each is uppercased to find its type and
			// lowercased to name its manager.
			IStringTokenizer st = UtilitiesFactory.createTokenizer(sMarketList, "|");
			String sMarket;
			IMarketConstants.MarketType eType;
			while (st.hasMoreTokens())
			{
				sMarket = st.nextToken().toUpperCase();
				// This call is outside the try, so an unknown market name makes valueOf throw out
				// of reload, while a failing add is only printed and the loop moves on.
				eType = mapPackageToMarketType(sMarket);
				try
				{
					add(eType, new UBDGCommInfoStaticDataClientManager(sMarket.toLowerCase()));
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		// Each call appends to its list without clearing it, so later lookups see every name
		// parsed so far.
		parsePropertyToList(oProp, PROP_TIME_SENSITIVE_TASKS, m_vTimeSensitiveTasks);
		parsePropertyToList(oProp, PROP_TIME_SENSITIVE_GROUP, m_vTimeSensitiveGroups);
		parsePropertyToList(oProp, PROP_ESSENTIAL_GROUP, m_vMandantoryGroups);
		parsePropertyToList(oProp, PROP_ESSENTIAL_TASKS, m_vMandantoryTasks);

	}

	public IMarketConstants.MarketType mapPackageToMarketType(String sMarket)
	{
		// Cuts the name at the first TABLET and then at the first MOBILE, so "hkmobile" becomes
		// "HK"; IX maps to FX and any other text must match a MarketType constant or valueOf
		// throws.
		String s = sMarket.toUpperCase();
		if (s.contains("TABLET"))
			s = s.substring(0, s.indexOf("TABLET"));
		if (s.contains("MOBILE"))
			s = s.substring(0, s.indexOf("MOBILE"));
		return s.equalsIgnoreCase("IX") ? IMarketConstants.MarketType.FX : IMarketConstants.MarketType.valueOf(s);
	}

	private void parsePropertyToList(Properties oProp, String sKey, List<CharSequence> v)
	{
		String sTimeSensitiveTasks = oProp.getProperty(sKey, "");
		if (!StringUtilities.isEmpty(sTimeSensitiveTasks))
		{
			IStringTokenizer st = UtilitiesFactory.createTokenizer(sTimeSensitiveTasks, "|");
			String sTask;
			while (st.hasMoreTokens())
			{
				sTask = st.nextToken().trim().toLowerCase();
				v.add(sTask);
			}
		}
	}

	/**
	 * Looks up the security by the cache object id derived from its code; when no model is found
	 * the passed model is left untouched.
	 */
	public void getStockInfoModel(StockInfoModel oSIM)
	{
		ActiveDataModel oCIM = null;
		IInfoDataModel oSIDM = null;
		double dPClose;
		CharSequence csCode = oSIM.getCode();
		int iCacheObjUID = AAMessage.transformSecurityCode(csCode);
		oCIM = (ActiveDataModel) super.getModelByCacheObjUID(iCacheObjUID);

		if (oCIM != null)
		{
			oSIDM = super.getStatisticsByCacheObjUID(iCacheObjUID);
			if (oSIDM != null)
			{
				oSIDM.setOffset(500);
				oSIM.setStatInfoDataModel(oSIDM);
			}
			dPClose = oCIM.getDoubleValue(150000);
			// A zero previous close in the main model falls back to the statistics model, when
			// there is one.
			if (dPClose == 0 && oSIDM != null)
				dPClose = oSIDM.getDoubleValue(150500);

			oSIM.setFloatValue(100005, (float) dPClose);
			oSIM.setShortValue(10000, oCIM.getShortValue(10000));
			oSIM.setStringValue(1, oCIM.getStringValue(1));
			oSIM.setStringValue(3, oCIM.getStringValue(3));
			oSIM.setStringValue(2, oCIM.getStringValue(2));
			oSIM.setStringValue(6, oCIM.getStringValue(6));
			oSIM.setStringValue(7, getMarketSymbol(oCIM.getShortValue(10000)).toString());
			// Passing the close as both bounds makes the tick band depend on that single price.
			oSIM.setDoubleValue(150001, resolveSpread(dPClose, dPClose));
			oSIM.flush();

			ISecurityUtilitiesProvider oSUP = SecuritiesUtilities.getProvider();

			// Type flags are set only when the provider places the code in the HK market, using
			// the market id copied just above.
			if (oSUP != null && oSUP.determineMarket(csCode, IMarketConstants.MarketType.HK) == IMarketConstants.MarketType.HK)
			{
				short bMarketId = oCIM.getShortValue(10000);
				if (bMarketId == 1) //stock
					oSIM.setIsStock(true);
				else if (bMarketId == 2 || bMarketId == 3 || bMarketId == 21 || bMarketId == 22 || bMarketId == 23) //warrant
					oSIM.setIsWarrant(true);
				else if (bMarketId == 24)
					oSIM.setIsCBBC(true);
				else if (bMarketId == 4 || bMarketId == 5)
					oSIM.setIsStock(true);
				else if (bMarketId == 7)
					oSIM.setIsIndex(true);
			}
		}
	}

	/**
	 * Only code type 2 requests are rewritten; other requests, and null, come back as the same
	 * object.
	 */
	public IServiceRequest validateMessage(IServiceRequest msg)
	{
		if (msg != null)
		{
			AAMessage oMsg = (AAMessage) msg;
			if (oMsg.getCodeType() == 2)
			{
				//process for symbol id message
				AAMessage message = (AAMessage) oMsg.deepClone();
				// replacing the stock list
				int iLen = message.stocks.length;
				int iCacheObjUID;
				for (int i = 0; i < iLen; i++)
				{
					iCacheObjUID = getCacheObjIDBySymbol(message.stocks[i]);
					if (iCacheObjUID != -1)
						message.stocks[i] = AAMessage.transformSecurityCode(iCacheObjUID).toString();
					else
					{
						// Unresolved symbols become empty strings so the array keeps its length
						// and positions.
						message.stocks[i] = "";
					}
				}

				return message;
			} else
				return msg;
		} else
			return msg;
	}

	private int getCacheObjIDBySymbol(String sSymbol)
	{
		// Only the text before the first dot is looked up, so "ABC.X" is found as "ABC"; -1 means
		// no model.
		IValues oInfoMdl = super.getModelBySymbol((sSymbol.indexOf('.') != -1) ? sSymbol.substring(0, sSymbol.indexOf('.')) : sSymbol);

		return (oInfoMdl != null) ? oInfoMdl.getIntValue(30000) : -1;
	}

	private CharSequence getMarketSymbol(int iMId)
	{
		IInfoDataModel oMInfo = super.getMarketInfoByMID(iMId);
		return oMInfo == null ? "" : oMInfo.getStringValue(1);
	}

	public final boolean isAccessible(String sStockCode)
	{
		return true;
	}

	public final boolean isWarrant(String sInput)
	{
		return false;
	}

	public final boolean isCBBC(String sInput)
	{
		return false;
	}

	public final boolean isFutures(String sInput)
	{
		return false;
	}

	/**
	 * Picks a price tick from the smaller absolute bound: for example dMin 12.3 falls in the
	 * under-30 band and gives 0.05, and -0.3 becomes 0.3 and gives 0.005.
	 */
	public double resolveSpread(double dMin, double dMax)
	{
		double dSpread;

		if (dMin < 0)
			dMin = -dMin;

		if (dMax < dMin)
			dMin = dMax;

		if (dMin < 0.25)
			dSpread = 0.001;
		else if (dMin < 0.5)
			dSpread = 0.005;
		else if (dMin < 10)
			dSpread = 0.01;
		else if (dMin < 30)
			dSpread = 0.05;
		else if (dMin < 100)
			dSpread = 0.05;
		else if (dMin < 200)
			dSpread = 0.2;
		else if (dMin < 500)
			dSpread = 0.5;
		else if (dMin > 5000)
			dSpread = 1.0;
		else
			dSpread = 1.0;

		return dSpread;
	}

	//---------- IStaticDataManager ----------------------
	@Override
	public void onBeforeLoad() throws Exception
	{
		// The superclass hook and the onInit call for each market manager run only when a progress
		// handler is set.
		if (g_pgrHandler != null)
		{
			g_pgrHandler.reset();
			super.onBeforeLoad();

			Collection<IStaticDataManager> v = values();

			for (IStaticDataManager mgr : v)
			{
				g_pgrHandler.onInit(mgr);
			}
		}
	}

	@Override
	public void onAfterReload() throws Exception
	{
		// Completion is reported per market manager after the superclass reload finishes, and only
		// with a handler set.
		if (g_pgrHandler != null)
		{
			super.onAfterReload();
			Collection<IStaticDataManager> v = values();

			for (IStaticDataManager mgr : v)
				g_pgrHandler.onCompleted(mgr);
		}
	}

	/**
	 * One per market; its group callbacks turn loading and parsing progress into handler events.
	 */
	private class UBDGCommInfoStaticDataClientManager extends CommInfoStaticDataClientManager
	{
		public UBDGCommInfoStaticDataClientManager(CharSequence csMarket)
		{
			super(csMarket);
		}

		@Override
		public void onBeforeLoad() throws Exception
		{
			// top-level groups are initialised before child groups
			if (g_pgrHandler != null)
			{
				Collection<IGroupInfo> v = getGroups();
				IGroupInfo oGP;
				Iterator<IGroupInfo> itr = v.iterator();
				while (itr.hasNext())
				{
					oGP = itr.next();
					// Disabled groups are never reported.
					if (oGP.isEnabled() && getParentGroup(oGP) == null)
						g_pgrHandler.onInit(oGP);
				}

				itr = v.iterator();
				while (itr.hasNext())
				{
					oGP = itr.next();
					if (oGP.isEnabled() && getParentGroup(oGP) != null)
						g_pgrHandler.onInit(oGP);
				}
			}
		}

		@Override
		public void onGroupLoadingStart(IGroupInfo oGP)
		{
		}

		@Override
		public void onGroupLoadingCompleted(IGroupInfo oGP)
		{
			if (g_pgrHandler != null)
			{
				g_pgrHandler.onCompleted(oGP);
			}
		}

		@Override
		public void onGroupParsingStart(IGroupInfo oGP)
		{
		}

		@Override
		public void onGroupParsingCompleted(IGroupInfo oGP)
		{
			if (g_pgrHandler != null)
			{
				g_pgrHandler.onCompleted(oGP);
			}
		}

		@Override
		public void success(String sDesc)
		{
		}

		@Override
		public boolean failure(IGroupInfo oGP, Exception ex)
		{
			if (g_pgrHandler != null)
			{
				super.failure(ex);
				boolean bRet = true;
				if (oGP != null)
				{
					if (isEssentialGroup(oGP))
					{
						g_pgrHandler.onFail(oGP, ex);
						bRet = false;
					} else
					{
						g_pgrHandler.onException(oGP, ex);
					}
				} else
				{
					g_pgrHandler.onFail(oGP, ex);
					bRet = false;
				}

				return bRet;
			} else
				return true;

		}

		@Override
		public boolean failure(Exception ex)
		{
			// Passing a null group routes every group-less failure into the onFail branch, which
			// returns false.
			return failure(null, ex);
		}

		@Override
		public void onAfterReload() throws Exception
		{
			super.onAfterReload();
		}

		@Override
		protected boolean validateGroup(IGroupInfo oGP)
		{
			// Groups that are not time-sensitive always pass.
			boolean bRet = true;
			if (isTimeSensitiveGroup(oGP))
			{
				L.i("VALIDATE", Calendar.getInstance().getTime().toString());
				long lTimestamp = oGP.getTimestamp();

				// The cache timestamp is read as a Hong Kong calendar day so it compares
				// day-for-day with the live trading date.
				Calendar oCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
				oCal.setTimeInMillis(lTimestamp);
				int iEffectiveTradingDateYYYYMMDD = DatetimeUtilities.convertDateToYYYYMMDD(MDFUtilities.getLiveTradingCalendar(getTradingProfile()));
				int iLocalCacheDateYYYYMMDD = DatetimeUtilities.convertDateToYYYYMMDD(oCal);

				// Compared as YYYYMMDD integers, a cache stamped on the day before the effective
				// trading date fails, while the same day or later passes.
				boolean bInvalidData = iLocalCacheDateYYYYMMDD < iEffectiveTradingDateYYYYMMDD;
				L.i("VERIFY", new StringBuilder().append(oGP.getDebugInfo()).append(iLocalCacheDateYYYYMMDD).append(" < ").append(iEffectiveTradingDateYYYYMMDD).append(" Valid: ").append(!bInvalidData).toString());

				if (bInvalidData)
					bRet = false;
			}
			return bRet;
		}

		private boolean isTimeSensitiveGroup(IGroupInfo oGP)
		{
			String sName = oGP.getName().toString().toLowerCase();
			// The market prefix is removed so configured names need no market prefix: with market
			// "hk", group "hkquote" is matched as "quote".
			if (sName.startsWith(getMarket().toString()))
				sName = sName.substring(getMarket().length(), sName.length());
			return m_vTimeSensitiveTasks.contains(sName) || m_vTimeSensitiveGroups.contains(sName);
		}

		private boolean isEssentialGroup(IGroupInfo oGP)
		{
			String sName = oGP.getName().toString().toLowerCase();
			if (sName.startsWith(getMarket().toString()))
				sName = sName.substring(getMarket().length(), sName.length());
			return m_vMandantoryTasks.contains(sName) || m_vMandantoryGroups.contains(sName);
		}

	}

	/**
	 * Answers type questions from the loaded models; types not modelled here (futures, bonds,
	 * funds, options) always answer false.
	 */
	private class UBDGSecurityUtilitiesProvider extends DefaultSecuritiesUtilitiesProvider
	{
		public boolean isIndex(CharSequence csFormattedStockId)
		{
			return determineHKType(csFormattedStockId) == IStockConstants.Type.INDEX;
		}

		public boolean isWarrant(CharSequence csFormattedStockId)
		{
			return determineHKType(csFormattedStockId) == IStockConstants.Type.WARRANT;
		}

		public boolean isCBBC(CharSequence csFormattedStockId)
		{
			return determineHKType(csFormattedStockId) == IStockConstants.Type.CBBC;
		}

		public boolean isFutures(CharSequence csFormattedStockId)
		{
			return false;
		}

		public boolean isStock(CharSequence csFormattedStockId)
		{
			return determineHKType(csFormattedStockId) == IStockConstants.Type.STOCK;
		}

		public boolean isBond(CharSequence csFormattedStockId)
		{
			return false;
		}

		public boolean isFund(CharSequence csFormattedStockId)
		{
			return false;
		}

		public boolean isOptions(CharSequence csFormattedStockId)
		{
			return false;
		}

		public CharSequence getSecurityName(CharSequence csFormattedStockId, byte bLang)
		{
			int iCacheObjUID = AAMessage.transformSecurityCode(csFormattedStockId);
			IValues oCIM = UBDGCommInfoMaster.this.getModelByCacheObjUID(iCacheObjUID);

			// Language 0 reads field 1, language 1 field 2, language 2 field 3; other languages
			// and unknown securities give an empty string.
			if (oCIM == null)
				return "";
			else if (bLang == 0)
				return oCIM.getStringValue(1);
			else if (bLang == 2)
				return oCIM.getStringValue(3);
			else if (bLang == 1)
				return oCIM.getStringValue(2);
			else
				return "";
		}

		public boolean isValidSecurity(CharSequence csFormattedStockId)
		{
			int iCacheObjUID = AAMessage.transformSecurityCode(csFormattedStockId);
			IValues oIDM = UBDGCommInfoMaster.this.getModelByCacheObjUID(iCacheObjUID);
			return oIDM != null;
		}

		@Override
		public boolean isHKCategory(CharSequence csFormattedStockId)
		{
			return determineMarket(csFormattedStockId, IMarketConstants.MarketType.HK) == IMarketConstants.MarketType.HK;
		}

		@Override
		public boolean isCNCategory(CharSequence csFormattedStockId)
		{
			// Both checks default to HK, so a code that cannot be placed counts as not CN.
			return determineMarket(csFormattedStockId, IMarketConstants.MarketType.HK) == IMarketConstants.MarketType.SZ || determineMarket(csFormattedStockId, IMarketConstants.MarketType.HK) == IMarketConstants.MarketType.SH;
		}

		private IStockConstants.Type determineHKType(CharSequence csFormattedStockId)
		{
			IStockConstants.Type type;
			// Non-HK codes, codes without a loaded model and unlisted market ids all resolve to
			// STOCK.
			IMarketConstants.MarketType mkType = determineMarket(csFormattedStockId, IMarketConstants.MarketType.HK);
			if (mkType != IMarketConstants.MarketType.HK)
				type = IStockConstants.Type.STOCK;
			else
			{
				IInfoDataModel oCIM = UBDGCommInfoMaster.this.getModelByCacheObjUID(MDFUtilities.transformToMDFSecurityCode(csFormattedStockId));
				if (oCIM == null)
					type = IStockConstants.Type.STOCK;
				else
				{
					short bMarketId = oCIM.getShortValue(10000);
					if (bMarketId == 1) //stock
						type = IStockConstants.Type.STOCK;
					else if (bMarketId == 21 || bMarketId == 22 || bMarketId == 23) //warrant
						type = IStockConstants.Type.WARRANT;
					else if (bMarketId == 24)
						type = IStockConstants.Type.CBBC;
					else if (bMarketId == 4 || bMarketId == 5)
						type = IStockConstants.Type.STOCK;
					else if (bMarketId == 7)
						type = IStockConstants.Type.INDEX;
					else
						type = IStockConstants.Type.STOCK;
				}
			}
			return type;
		}
	}
}
