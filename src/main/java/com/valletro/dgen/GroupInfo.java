package com.valletro.dgen;

import com.valletro.dgen.task.ITask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The structure of a group info.
 * <p>
 * To create this object, one must use {@link IStaticDataManager}.
 */
public final class GroupInfo implements IGroupInfo
{
	// Basic group info
	private CharSequence m_csParent;
	final CharSequence m_csName;
	private boolean m_bEnabled = true;
	final CharSequence m_csExt;
	/**
	 * Fixed at 5 with no setter, which gives 6 download attempts in reload.
	 */
	private int m_iMaxRetries = 5;

	// The group target
	private List<IGroupInfo> m_aoSubGroup;	// The subgroups of this group
	private Object[] m_aoInputs;	// The inputs passed to the task

	// Execution time information
	CharSequence m_csOutputURI; 	// The group name to be pulled from remote site or to be generated to client site
	CharSequence m_csRemoteURL; 	// The remote URI of this group
	CharSequence m_csDigest;
	long m_lTimestamp;

	private ITask m_oTask;


	/**
	 * GroupInfo package-level constructor
	 * <p>
	 * The constructor is package private.
	 * <p>
	 * To create this object, one must use {@link IStaticDataManager}.
	 * @param csParent The parent group name
	 * @param csGroup The group name
	 * @param csOuputName The output file name of this group
	 * @param aoInputs The inputs of this group
	 * @param oTask The execution task
	 */
	GroupInfo(CharSequence csParent, CharSequence csGroup, CharSequence csOuputName, Object[] aoInputs, ITask oTask)
	{
		m_csName = csGroup;
		setOutputURI(csOuputName);
		// Always ".zip", whatever extension is set on the manager. reload builds file names from
		// the manager's extension instead.
		m_csExt = ".zip";
		// Digest "" and timestamp 0 stand until reload or loadLocalFile sets real values.
		m_csDigest = "";
		m_lTimestamp = 0;
		m_csParent = csParent;
		m_aoInputs = aoInputs;
		m_oTask = oTask;
	}

	/**
	 * @see com.valletro.dgen.IGroupInfo#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean bEnabled)
	{
		m_bEnabled = bEnabled;
	}

	/**
	 * @see com.valletro.dgen.IGroupInfo#isEnabled()
	 */
	@Override
	public boolean isEnabled()
	{
		return m_bEnabled;
	}
	
	/**
	 * @see com.valletro.dgen.IGroupInfo#getName()
	 */
	@Override
	public CharSequence getName()
	{
		return m_csName;
	}
	
	/**
	 * @see com.valletro.dgen.IGroupInfo#getExtension()
	 */
	@Override
	public CharSequence getExtension()
	{
		return m_csExt;
	}
	
	/**
	 * @see com.valletro.dgen.IGroupInfo#getOutputURI()
	 */
	@Override
	public CharSequence getOutputURI()
	{
		return m_csOutputURI;
	}

	/**
	 * @see com.valletro.dgen.IGroupInfo#setOutputURI(CharSequence)
	 */
	@Override
	public void setOutputURI(CharSequence csURI)
	{
		m_csOutputURI = csURI;
	}
	
	/**
	 * @see com.valletro.dgen.IGroupInfo#getRemoteURI()
	 */
	@Override
	public CharSequence getRemoteURI()
	{
		return m_csRemoteURL;
	}

	/**
	 * @see com.valletro.dgen.IGroupInfo#setRemoteURI(CharSequence)
	 */
	@Override
	public void setRemoteURI(CharSequence csURI)
	{
		m_csRemoteURL = csURI;
	}
	
	/**
	 * @see com.valletro.dgen.IGroupInfo#getMaxRetries()
	 */
	@Override
	public int getMaxRetries()
	{
		return m_iMaxRetries;
	}

	/**
	 * @see com.valletro.dgen.IGroupInfo#getDigest()
	 */
	@Override
	public String getDigest()
	{
		// This relies on the digest being non-null. It is "" from construction, and only
		// setDigest(null) can break that.
		return m_csDigest.toString();
	}

	/**
	 * @see com.valletro.dgen.IGroupInfo#getTimestamp()
	 */
	@Override
	public long getTimestamp()
	{
		return m_lTimestamp;
	}

	public void setTimestamp(long lTimestamp)
	{
		m_lTimestamp = lTimestamp;
	}

	public void setDigest(String sDigest)
	{
		m_csDigest = sDigest;
	}

	/**
	 * @see com.valletro.dgen.IGroupInfo#getDebugInfo()
	 */
	@Override
	public String getDebugInfo()
	{
		StringBuilder oSb = new StringBuilder();
		oSb.append("Group").append("[")
		.append(m_csName)
		.append(" output: ")
		.append(getOutputURI())
		.append(" digest: ").append(getDigest())
		.append(" ts: ").append(getTimestamp())
		.append("]");
		return oSb.toString();
	}

	@Override
	public String toString()
	{
		return getDebugInfo();
	}

	static String buildAbsoluteURI(CharSequence csBaseURI, CharSequence csContext)
	{
		// Joins with the platform separator, e.g. "data" and "g1" give "data/g1" on Unix and
		// "data\g1" on Windows.
		return csBaseURI + File.separator + csContext;
	}

	/**
	 * @see com.valletro.dgen.IGroupInfo#setTask(ITask)
	 */
	@Override
	public void setTask(ITask oTask)
	{
		m_oTask = oTask;
	}

	/**
	 * @see com.valletro.dgen.IGroupInfo#getTask()
	 */
	@Override
	public ITask getTask()
	{
		return m_oTask;
	}

	/**
	 * @see com.valletro.dgen.IGroupInfo#getParent()
	 */
	@Override
	public CharSequence getParent()
	{
		return m_csParent;
	}

	/**
	 * @see com.valletro.dgen.IGroupInfo#addSubGroup(IGroupInfo)
	 */
	@Override
public void addSubGroup(IGroupInfo oGroup)
{
		// The list is created on the first add.
		if (m_aoSubGroup != null)
		{
			m_aoSubGroup.add(oGroup);
		}
		else
		{
			m_aoSubGroup = new ArrayList<IGroupInfo>();
			m_aoSubGroup.add(oGroup);
		}
}

	/**
	 * @see com.valletro.dgen.IGroupInfo#getSubGroups()
	 */
	@Override
	public Collection<IGroupInfo> getSubGroups()
	{
		// Returns null until the first subgroup is added. Otherwise it returns the internal list
		// itself.
		return m_aoSubGroup;
	}

	@Override
	public void setInput(Object[] aoInputs)
	{
		m_aoInputs = aoInputs;
	}

	@Override
	public Object[] getInput()
	{
		// Returns the array as held, so changes to it are seen by the task.
		return m_aoInputs;
	}
	
}
