/*
 * Brings root groups up to date from a remote site by comparing digest descriptors, then runs each
 * child group's task. reload fetches the remote descriptor and loads the local one. It downloads
 * each root group whose digest, timestamp or local file is out of date, records the new values,
 * and then calls loadLocalFile. The local descriptor is rewritten only when a download happened
 * and every task succeeded. The on* methods are hooks around these steps.
 */
package com.valletro.dgen;

import com.valletro.dgen.task.PipelineTaskException;
import com.valletro.dgen.task.URILoader;
import com.valletro.dgen.task.WriteFileTask;
import com.valletro.dgen.task.WriteInputStream;
import com.valletro.dgen.task.WriteProperties;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * This class implements the default behavior for the client/server appearance.
 * <p>
 * The reload work of this class is to pull the remote digest files,
 * compare the remote versus local copies. For non-matching entries,
 * pull the files from the remote.
 *
 */
public abstract class DefaultStaticDataClientManager extends AbstractStaticDataManager
{
	protected long m_lTimeoutInterval = 15000L;

	public long getTimeoutInterval()
	{
		return m_lTimeoutInterval;
	}

	public void setTimeoutInterval(long lTimeoutInMs)
	{
		m_lTimeoutInterval = lTimeoutInMs;
	}
	
	public void onBeforeLoad() throws Exception
	{
		// can-be-overrided
	}
	
	public void onGroupLoadingStart(IGroupInfo oGP)
	{
		// can-be-overrided
	}
	
	public void onGroupLoadingCompleted(IGroupInfo oGP)
	{
		// can-be-overrided
	}
	
	public void onGroupParsingStart(IGroupInfo oGP)
	{
		// can-be-overrided
	}
	
	public void onGroupParsingCompleted(IGroupInfo oGP)
	{
		// can-be-overrided
	}

	@Override
	public final void reload() throws Exception
	{
		onBeforeLoad();
		
		Properties oRemoteProp = new Properties();
		Properties oLocalProp = new Properties();
		// Extension, descriptor, remote and base URIs must all be set before reload; a null one
		// throws NullPointerException here.
		String sExt = getExtension().toString();
		String sDescURI = getDescriptorURI().toString();
		String sRemoteURI = getRemoteURI().toString();
		String sLocalURI = getBaseURI().toString();

		URILoader oLoader = new URILoader((int) m_lTimeoutInterval);

		int iRemoteRetry = 0;
		
		// Load remote digest properties
		final int MAX_RETRY = 5;
		// A MAX_RETRY of 5 allows six attempts (counts 0 through 5); only a successful load
		// reaches break, so a count of 6 after the loop means every attempt failed.
		do
		{
		    try
		    {
				try
				{
					oRemoteProp.load((InputStream)oLoader.work(createNoCacheURL(new StringBuilder().append(sRemoteURI).append(sDescURI).toString())));
				}
				finally
				{
					oLoader.work(URILoader.CLOSE);
				}
				break;
		    }
			catch (Exception e)
			{
				L.e("FAIL","#" + iRemoteRetry + " Unable to fetch remote properties file: " + e.getMessage());
			}
			iRemoteRetry++;
		}
		while (iRemoteRetry <= MAX_RETRY);
		
		if (iRemoteRetry > MAX_RETRY)
		{
			// Giving up here skips every group, loadLocalFile, onAfterReload and success.
			failure(null, new Exception("Exceeding retries count for fetching digest properties"));
			return;
		}
		
		// Load local digest properties
		try
		{
			try
			{
				oLocalProp.load((InputStream) oLoader.work(new StringBuilder().append(sLocalURI).append(sDescURI).toString()));
			}
			finally
			{
				oLoader.work(URILoader.CLOSE);
			}
		}
		catch (Exception e)
		{
			// A missing local descriptor is not fatal: each lookup below falls back to its
			// default, and since "nolocalMD5" never equals the remote digest, every root group is
			// downloaded.
			L.e("No local properties file: " + e.getMessage());
		}


		boolean bPropChange = false;
		for (IGroupInfo oGroup : getGroups())
		{
			// Only groups without a parent are synchronized from the remote site
			if (getParentGroup(oGroup) == null)
			{
				GroupInfo oGP = (GroupInfo) oGroup;

				String sGroupName = oGroup.getOutputURI().toString();

				String sRemoteMD5 = oRemoteProp.getProperty(sGroupName + "Digest", "noremoteMD5");
				String sLocalMD5 = oLocalProp.getProperty(sGroupName + "Digest", "nolocalMD5");
				String sRemoteTs = oRemoteProp.getProperty(sGroupName + "Ts", "0");
				String sLocalTs = oLocalProp.getProperty(sGroupName + "Ts", "0");


				// Throw event to notify the group loading start
				try
				{
					onGroupLoadingStart(oGP);
				}
				catch (Exception ex)
				{
					L.i("ERROR", "Notify 'onGroupLoadingStart' exception:" + ex);
					ex.printStackTrace();
				}

				// Paths are joined without a separator, e.g. base "/data/", output "items" and
				// extension ".zip" give "/data/items.zip", so the base URI needs its own trailing
				// separator.
				File oFile = new File(new StringBuilder().append(sLocalURI).append(sGroupName).append(sExt).toString());

				// A group is fetched again when the digests differ, the remote timestamp is newer
				// or the local file is missing; a timestamp that is not a number throws
				// NumberFormatException out of reload.
				if (!sRemoteMD5.equals(sLocalMD5) || Long.parseLong(sRemoteTs) > Long.parseLong(sLocalTs) || !oFile.exists())
				{
					oGP.setDigest(sRemoteMD5);
					oGP.setTimestamp(Long.parseLong(sRemoteTs));
					L.i("EXPIRED", "SData - " + oGroup.getDebugInfo());
	
					int iSyncRetry = 0;
					do
					{
						try
						{
							String sURL = createNoCacheURL(new StringBuilder().append(sRemoteURI).append(sGroupName).append(sExt).toString());
							L.i("SYNCHRONIZE", "HRef: " + sURL);
							
							URILoader oSyncLoader = new URILoader((int) m_lTimeoutInterval);
							try
							{
								oSyncLoader.subTask(new WriteInputStream(oFile));
								oSyncLoader.work(sURL);
							}
							finally
							{
								oSyncLoader.work(WriteFileTask.CLOSE);
								oSyncLoader.work(URILoader.CLOSE);
							}
							
							// The local properties change only after a download completes without
							// exception, so the descriptor records only groups that were written.
							oLocalProp.setProperty(sGroupName + "Digest", sRemoteMD5);
							oLocalProp.setProperty(sGroupName + "Ts", sRemoteTs);
							
							bPropChange = true;
							
							L.i("SYNCHRONIZE", "SData - " + oGroup.getDebugInfo());
	
							break;
						}
						catch (Exception ex)
						{
							L.i("FAIL", "#" + iSyncRetry + " SData - " + oGroup.getDebugInfo());
							failure(ex);
						}
						iSyncRetry++;
					}
					while (iSyncRetry <= oGP.getMaxRetries());
					// With GroupInfo's limit of 5 this means six failed attempts; a false result
					// from failure ends the group loop, skips this group's onGroupLoadingCompleted
					// and goes on to loadLocalFile.
					if (iSyncRetry > oGP.getMaxRetries())
					{
						if (!failure(oGP, new Exception("Exceeding retries count for the group:" + oGP)))
						{
							break;
						}
					}
				}
				else
				{
					oGP.setDigest(sLocalMD5);
					oGP.setTimestamp(Long.parseLong(sLocalTs));
					L.i("FRESH", "SData - " + oGroup.getDebugInfo());
				}

				// Throw event to notify the group loading completed
				try
				{
					onGroupLoadingCompleted(oGP);
				}
				catch (Exception ex)
				{
					L.i("ERROR", "Notify 'onGroupLoadingCompleted' exception:" + ex);
					ex.printStackTrace();
				}
			}
		}

		boolean bAllFileLoadedSuccessfully = loadLocalFile();

		// Write updated local properties file
		if (bPropChange && bAllFileLoadedSuccessfully)
		{
			WriteProperties oWP = new WriteProperties(new File(sLocalURI + sDescURI));
			try
			{
				oWP.work(oLocalProp);
			}
			finally
			{
				oWP.work(WriteFileTask.CLOSE);
			}
		}
		
		// Throw event after reloading successfully
		onAfterReload();

		success("LOAD SUCCESS");
	}
	
	public void onAfterReload() throws Exception
	{
		// can-be-overrided
	}
	
	protected boolean validateGroup(IGroupInfo oGP)
	{
		return true;
	}

	public boolean loadLocalFile()
	{
		boolean bAllSuccess = true;
		for (IGroupInfo oGP : getGroups())
		{
			IGroupInfo oGPParent = getParentGroup(oGP);
			// Only groups whose parent name resolves to a registered group are parsed here; root
			// groups are handled only by reload's download pass.
			if (oGPParent != null)
			{
				L.d("LOADING",  oGP.getName() + " -[Parent: " + (oGPParent.getDebugInfo()) + "] " +  Arrays.toString(oGP.getInput()));

				GroupInfo oGPInfo = (GroupInfo) oGP;
				
				// Children take the digest and timestamp that reload has just set on their parent,
				// so this must run after that pass.
				oGPInfo.setTimestamp(oGPParent.getTimestamp());
				oGPInfo.setDigest(oGPParent.getDigest());
				
				try
				{
					onGroupParsingStart(oGP);
				}
				catch (Exception ex)
				{
					L.i("ERROR", "Notify 'onGroupParsingStart' exception:" + ex);
					ex.printStackTrace();
				}
				
				// validateGroup defaults to true; an override returning false skips the task but
				// still fires both parsing hooks.
				if (validateGroup(oGP))
				{
					try
					{
						oGP.getTask().work(oGP.getInput());
					}
					catch (PipelineTaskException e)
					{
						e.printStackTrace();
						L.d("WORKFAIL", oGP.getName().toString());
						// Only PipelineTaskException is caught here; a false result from failure
						// returns at once, skipping later groups and this group's
						// onGroupParsingCompleted.
						if (!failure(oGP, e))
						{
							return false;
						}
						bAllSuccess = false;
					}
				}
				try
				{
					onGroupParsingCompleted(oGP);
				}
				catch (Exception ex)
				{
					L.i("ERROR", "Notify 'onGroupParsingCompleted' exception:" + ex);
					ex.printStackTrace();
				}
			}
		}
		return bAllSuccess;
	}
	
	private String createNoCacheURL(String sURL)
	{
		// Appends the current time in milliseconds as a query parameter, e.g.
		// "desc.properties?t=12345", so each request URL differs from the last.
		return sURL + "?t=" + System.currentTimeMillis();
	}
}
