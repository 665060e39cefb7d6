/*
 * Keeps the latest patch date for each market, news source or indicator key in a map, loads it
 * from a properties file under the user setting folder when constructed, and writes it back
 * through persist. Keys are a known prefix plus an integer ID, e.g. prefix Market_ and ID 2 give
 * Market_2. Get and set pass any other prefix to ExceptionUtilities.throwIAE. A key with no stored
 * date reads as the server date.
 */
package com.valletro.dataManager;

import com.valletro.core.Application;
import com.valletro.core.IApplication;
import com.valletro.io.StreamUtilities;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

class MDFPatchingMaster
{
	public static final String INDICATOR_KEY_PREFIX = "Indicator_";
	public static final String MARKET_KEY_PREFIX = "Market_";
	public static final String NEWS_SRC_ID_KEY_PREFIX = "NewsSrc_";
	/**
	 * Static, so the first constructor builds the list and later instances reuse it; only these
	 * three prefixes pass the checks in get and set.
	 */
	private static ArrayList<String> m_vPrefix;
	public static final String PATCHDATE_PROPERTIES = "config" + File.separator + "patch.properties";
	
	private HashMap<String, Integer> m_hKeyToPatchDate;
	
	MDFPatchingMaster ()
	{
		m_hKeyToPatchDate = new HashMap<String, Integer>(20);
		if (m_vPrefix == null)
		{
			m_vPrefix = new ArrayList<String>(2);
			m_vPrefix.add(MARKET_KEY_PREFIX);
			m_vPrefix.add(NEWS_SRC_ID_KEY_PREFIX);
			m_vPrefix.add(INDICATOR_KEY_PREFIX);
		}
		// Loading runs after the prefix list exists, and a missing or unreadable file leaves the
		// map empty.
		deserialize();
	}
	
	int getLatestPatchDate(String sKeyPrefix, int iKey)
	{
		if (sKeyPrefix == null || m_vPrefix.contains(sKeyPrefix) == false)
			ExceptionUtilities.throwIAE("The key prefix is not correct.");
		// With no entry, the server date is returned but not stored, so repeated calls follow the
		// server date until a value is set.
		return m_hKeyToPatchDate.get(sKeyPrefix + iKey) != null ? m_hKeyToPatchDate.get(sKeyPrefix + iKey) : MDFUtilities.getServerDate();
	}
	
	void setLatestPatchDate(String sKeyPrefix, int iKey, int iPatchDate)
	{
		if (sKeyPrefix == null || m_vPrefix.contains(sKeyPrefix) == false)
			ExceptionUtilities.throwIAE("The key prefix is not correct.");
		// Only the in-memory map changes; nothing reaches disk until persist or serialize is
		// called.
		m_hKeyToPatchDate.put(sKeyPrefix + iKey, iPatchDate);
	}

	@Deprecated
	private void setLatestPatchDate(int iHKPatchDate, int iSZPatchDate, int iSHPatchDate, int iUSPatchDate)
	{
		final int SH = 1;
		final int SZ = 0;
		final int USP = 6;
		final int HK = 2;
		setLatestPatchDate(MARKET_KEY_PREFIX, HK, iHKPatchDate);
		setLatestPatchDate(MARKET_KEY_PREFIX, SZ, iSZPatchDate);
		setLatestPatchDate(MARKET_KEY_PREFIX, SH, iSHPatchDate);
		setLatestPatchDate(MARKET_KEY_PREFIX, USP, iSHPatchDate);
	}
	
	void persist()
	{
		serialize();
	}
	
	private String getPatchingURI()
	{
		IApplication oApp = Application.getInstance(); 
		// The relative path config/patch.properties is placed under the user setting folder, or
		// resolves against the working directory when that folder is empty.
		CharSequence csURI = oApp.getUserSettingFolder();
		if (StringUtilities.isEmpty(csURI))
			csURI = PATCHDATE_PROPERTIES;
		else
			csURI = csURI + File.separator + PATCHDATE_PROPERTIES;
		return csURI.toString();
	}
	
	synchronized void serialize()
	{
		FileOutputStream out = null;
		try
		{
			String sPatchingURI = getPatchingURI();
			File oFile = new File(sPatchingURI);
			// Creates the config folder first so the output stream can open the file inside it.
			oFile.getParentFile().mkdirs();
			out = new FileOutputStream(sPatchingURI);
			Properties oProp = new Properties();
			for (String sKey : m_hKeyToPatchDate.keySet())
			{
				// Values are written as decimal strings so that deserialize can parse them back
				// with Integer.valueOf.
				oProp.put(sKey, String.valueOf(m_hKeyToPatchDate.get(sKey)));
			}
			// Rewrites the whole file from the map; a failure is only printed, and the in-memory
			// map is unchanged.
			oProp.store(out, "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			StreamUtilities.closeSafe(out);
		}
	}
	
	synchronized void deserialize()
	{
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(getPatchingURI());
			Properties oProp = new Properties();
			oProp.load(in);
			String sKey;
			int iVal;
			for (Object oKey : oProp.keySet())
			{
				sKey = oKey.toString();
				// A value that does not parse as an integer throws and ends the whole load.
				iVal = Integer.valueOf(oProp.get(sKey).toString());
				m_hKeyToPatchDate.put(sKey, iVal);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including a missing file, drops entries already read, so the map holds
			// either the whole file or nothing.
			m_hKeyToPatchDate.clear();
		}
		finally
		{
			StreamUtilities.closeSafe(in);
		}
	}
}
