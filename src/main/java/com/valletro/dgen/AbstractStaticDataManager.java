/*
 * Keeps a manager's settings (base, remote and descriptor URIs, file extension) and a registry of
 * groups keyed by name. It also gives subclasses default failure reporting that logs the problem
 * and asks callers to continue. Adding, removing and clearing groups run under one lock, which
 * subclasses reach through getGroupLock. The registry is a LinkedHashMap, so getGroups yields
 * groups in the order they were first added.
 */
package com.valletro.dgen;

import com.valletro.dgen.task.ITask;
import com.valletro.util.Log;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * This abstract class implements the interface {@link IStaticDataManager}.
 * Concrete classes should defined additional behavior for client/server appearance.
 *
 */
public abstract class AbstractStaticDataManager implements IStaticDataManager
{

	private CharSequence m_csExt;

	private CharSequence m_csBaseURI = null;
	private CharSequence m_csRemoteURI = null;
	private URI m_oDescURI = null;
	private CharSequence m_csName = "StaticDataManager";

	/**
	 * Set up with the instance fields, so getName here sees m_csName's initial value; the random
	 * suffix tells apart the loggers of instances that share a name.
	 */
	protected Log L = createLogger();

	private Map<CharSequence,IGroupInfo> m_hGroup = new LinkedHashMap<CharSequence,IGroupInfo>();
	private Object m_oLock = new Object();

	protected Log createLogger()
	{
		return Log.createLogger(getName() + "-" + generateInstanceID());
	}

	

	@Override
	public void load(Properties oProp)
	{
		// Do nothing
	}

	@Override
	public CharSequence getName()
	{
		return m_csName;
	}

	@Override
	public final CharSequence getBaseURI()
	{
		return m_csBaseURI;
	}

	@Override
	public final void setBaseURI(CharSequence csURL)
	{
		m_csBaseURI = csURL;
	}

	@Override
	public final CharSequence getRemoteURI()
	{
		return m_csRemoteURI;
	}

	@Override
	public final void setRemoteURI(CharSequence csURI)
	{
		// A null argument is ignored and the earlier remote URI stays, whereas setBaseURI stores
		// null as given.
		if (csURI != null)
		{
			m_csRemoteURI = csURI;
		}
	}

	public final URI getDescriptorURI()
	{
		return m_oDescURI;
	}

	public final void setDescriptorURI(URI oURI)
	{
		if (oURI != null)
		{
			m_oDescURI = oURI;
		}
	}

	@Override
	public final void setExtension(CharSequence csExt)
	{
		m_csExt = csExt;
	}

	public final CharSequence getExtension()
	{
		return m_csExt;
	}
	
	protected final Object getGroupLock()
	{
		return m_oLock;
	}
	

	@Override
	public final void addGroup(CharSequence csHomeGroup, CharSequence csGroup, CharSequence csURI, Object[] aoInputs, ITask oTask)
	{
		synchronized(m_oLock)
		{
			// A name that is already registered keeps its existing GroupInfo: the new parent,
			// output name, inputs and task are ignored, and the put only stores the same object
			// again.
			IGroupInfo oGInfo = m_hGroup.get(csGroup);
			if (oGInfo == null)
			{
				oGInfo = new GroupInfo(csHomeGroup, csGroup, csURI, aoInputs, oTask);
			}
			m_hGroup.put(csGroup, oGInfo);
		}
	}

	@Override
	public final void removeGroup(CharSequence csGroup)
	{
		synchronized(m_oLock)
		{
			if (m_hGroup != null)
			{
				m_hGroup.remove(csGroup);
			}
		}
	}

	@Override
	public final IGroupInfo getGroup(CharSequence csGroup)
	{
		return m_hGroup.get(csGroup);
	}

	public final IGroupInfo getParentGroup(IGroupInfo oGroup)
	{
		return m_hGroup.get(oGroup.getParent());
	}

	@Override
	public final boolean isGroupExist(CharSequence csGroup)
	{
		synchronized(m_oLock)
		{
			return m_hGroup.containsKey(csGroup);
		}
	}

	@Override
	public final Collection<IGroupInfo> getGroups()
	{
		// Returns the map's live values view, not a copy, so later addGroup or removeGroup calls
		// show through it.
		return m_hGroup.values();
	}

	@Override
	public final void clearGroups()
	{
		synchronized(m_oLock)
		{
			m_hGroup.clear();
		}
	}

	/**
	 * Trigger when the thread finish loading the group.
	 * <p>
	 * Put usual restore task here.
	 */
	public void success(String sDesc)
	{
		// Put restore tasks after thread success
	}


	@Override
	public boolean failure(String sFailureReason)
	{
		// By default return true to continue
		L.e(sFailureReason);
		return true;
	}

	@Override
	public boolean failure(Exception exFailureException)
	{
		// By default return true to continue
		L.e(generateErrorLog(exFailureException));
		return true;
	}

	public boolean failure(IGroupInfo oGP, Exception exFailureException)
	{
		L.e((oGP != null ? oGP.getDebugInfo() : "") + generateErrorLog(exFailureException));
		// Reload code checks this result: true lets it go on with the remaining groups, and false
		// makes it stop.
		return true;
	}

	protected final String generateErrorLog(Exception eFailureException)
	{
		StringBuilder oSb = new StringBuilder();
		oSb.append("ERROR:").append(eFailureException.getMessage()).append(" - stackTrace\n");
		StackTraceElement[] aoStackTraceElem = eFailureException.getStackTrace();
		for (StackTraceElement oElem : aoStackTraceElem)
		{
			oSb.append(oElem.toString());
		}
		return oSb.toString();
	}

	@Override
	public void failure(List<Exception> vExceptions)
	{
		try
		{
			for (Exception ex : vExceptions)
			{
				// Each exception goes through the overridable single-exception failure; if an
				// override throws, the loop ends and the remaining exceptions are not reported.
				failure(ex);
			}
		}
		catch (Exception e)
		{
			this.L.e("CRITICAL_ERROR", "Failure to boardcast during #failure(List)");
		}
	}

	protected final String buildBaseURL(CharSequence csContext)
	{
		// Joins with the platform separator, e.g. base "/data" and context "maps" give
		// "/data/maps" on Unix; a null base gives "null/maps".
		return m_csBaseURI + File.separator + csContext.toString();
	}
	private String generateInstanceID()
	{
		Random oRand = new Random();
		// nextInt may be negative, and toHexString then prints its two's-complement form, e.g. -1
		// becomes "ffffffff".
		return Integer.toHexString(oRand.nextInt());
	}
}
