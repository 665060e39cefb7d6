/*
 * Sets the local and remote data locations from Properties, with the same defaults and property
 * keys as the market info master, and passes every data operation to the data master given at
 * construction.
 */
package com.valletro.dgen;

import com.valletro.core.Application;
import com.valletro.data.IDataMaster2;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.dgen.suite.DefaultStaticDataClientManagerContainer;
import com.valletro.lang.Function;
import com.valletro.util.StringUtilities;

import java.util.Properties;

public class UBdgDataMaster2<M> extends DefaultStaticDataClientManagerContainer implements IDataMaster2<M>
{
	public static final String PROP_REMOTE_URI = "UBDG.remoteURI";
	public static final String PROP_LOCAL_URI = "UBDG.localURI";
	public static final String PROP_MARKETS_LIST = "UBDG.markets";

	/**
	 * Every query, lookup and insert goes to this master, so it must be non-null for them to work.
	 */
	private final IDataMaster2<M> m_dmAnother;

	public UBdgDataMaster2(Properties oProp, IDataMaster2<M> dmAnother)
	{
		m_dmAnother = dmAnother;
		// Calling reload here sets both locations before the object is first used.
		reload(oProp);
	}

	public void reload(Properties oProp)
	{
		String sLocalURI = oProp.getProperty(PROP_LOCAL_URI);

		if (StringUtilities.isEmpty(sLocalURI))
			setBaseURI(Application.getInstance().getUserSettingFolder() + "/data/");
		else
			setBaseURI(sLocalURI);

		String sRemoteURI = oProp.getProperty(PROP_REMOTE_URI);
		if (StringUtilities.isEmpty(sRemoteURI))
		{
			// A running mode not listed here leaves the remote location unchanged.
			switch (Application.getInstance().getApplicationRunningMode())
			{
				case DEVELOPMENT:
					setRemoteURI("http://10.3.2.104:8080/ubdg/");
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
	}

	@Override
	public M first(Function<M, Boolean> fxFilter)
	{
		return m_dmAnother.first(fxFilter);
	}

	@Override
	public java.util.Iterator<M> query(IServiceRequest request)
	{
		return m_dmAnother.query(request);
	}

	@Override
	public void insert(M oMdl)
	{
		m_dmAnother.insert(oMdl);
	}

	@Override
	public java.util.Map<CharSequence, M> asMap()
	{
		return m_dmAnother.asMap();
	}
}
