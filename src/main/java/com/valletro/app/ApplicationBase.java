/*
 * Holds the application's data masters in one map, keyed either by an integer ID or by a
 * "type_marketType" string, together with an access controller, and passes lifecycle and
 * managed-view calls to an ApplicationContainer. init() creates that container, and start,
 * restart, shutdown, addManangedView, removeManagedView and changeLanguage dereference it, so
 * init() must run before them. initAsDefault registers four masters and a no-access-control
 * controller, then makes this object the global Application instance.
 */
package com.valletro.app;

import com.valletro.core.AccessControlNone;
import com.valletro.core.Application;
import com.valletro.core.ApplicationAdaptor;
import com.valletro.core.IAccessControl;
import com.valletro.ctrl.IViewController;
import com.valletro.data.CommInfoMasterAdaptor;
import com.valletro.data.IDataMaster;
import com.valletro.data.IDataMaster2;
import com.valletro.data.NoneBasicInfoMaster;
import com.valletro.data.NoneDataRelationshipMaster;
import com.valletro.data.NoneMiscDataMaster;
import com.valletro.dataManager.IDataManager;
import com.valletro.lang.Localizable;
import com.valletro.struc.IMarketConstants;
import com.valletro.ui.IManagedViewContainer;
import com.valletro.ui.IView;
import com.valletro.util.DefaultSecuritiesUtilitiesProvider;
import com.valletro.util.ISecurityUtilitiesProvider;
import com.valletro.util.StringUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public class ApplicationBase extends ApplicationAdaptor implements IManagedViewContainer {
	
	private IAccessControl 				m_oAc;

	private ISecurityUtilitiesProvider 	m_oPR;

	private ApplicationContainer	m_oAppContainer;
	
	private Map <Object, IDataMaster>	m_hMaster;
	
	public ApplicationBase () {

		super();
		
	}
	
	public ApplicationBase (int iPurpose) {

		super();
		
	}
	
	public ApplicationBase (Properties oProp) {
		
		super(oProp);
		
	}
    	
    @Override
    public CharSequence getAppName () {
    	CharSequence csAppName = super.getAppName();
    	
    	// Fall back to a default name when the configured one is empty
    	if (StringUtilities.isEmpty(csAppName)) {
    		csAppName = "defapp";
    		
    	}
    	
    	return csAppName; 	
    	
    }
    
    public void initAsDefault () {
		
    	// Masters set here are found by getDataMaster(int, MarketType), whose lookup ignores the
    	// market type.
    	setDataMaster(16, new NoneMiscDataMaster());
		setDataMaster(18, new CommInfoMasterAdaptor());
		setDataMaster(17, new NoneBasicInfoMaster());
		setDataMaster(13, new NoneDataRelationshipMaster());
		
		setAccessController(new AccessControlNone());
		
		// promote runs last, so the masters and access controller are already set when
		// Application.getInstance() starts returning this object.
		promote();
	
	}
    
    public void init () {
		
    	// Subclasses can override createApplicationContainer; the default builds a
    	// DefaultApplicationContainer with true.
    	m_oAppContainer = createApplicationContainer();
	
	}
    
    public void start() {
    	
    	m_oAppContainer.start();
    	
    }
	
    @Override
    public void setDefaultThreadPool(ThreadPoolExecutor tpExec) {
    	
    	super.setDefaultThreadPool(tpExec);
    	
    }
    
    @Override
    public void setDefaultScheduledThreadPool(ScheduledThreadPoolExecutor tpScheduledExec) {
    	
    	super.setDefaultScheduledThreadPool(tpScheduledExec);
    	
    }
    
    @Override
    public IAccessControl getAccessController() {
    	
    	return m_oAc;
    	
    }

    protected IAccessControl createAcccessController() {
    	
    	return new AccessControlNone();
    
    }

    public void setAccessController(IAccessControl oAc) {
    	
    	m_oAc = oAc;
    	
    }

    protected ISecurityUtilitiesProvider createSecuritiesProvider() {
    	
    	return new DefaultSecuritiesUtilitiesProvider ();
    
    }
    
    public void setSecuritiesProvider(ISecurityUtilitiesProvider oProvider) {
    	
    	m_oPR = oProvider;
    	
    }

    protected ApplicationContainer createApplicationContainer() {
    	
    	return new DefaultApplicationContainer(true);
    	
    }
    
    public final ApplicationContainer getContainer() {
    	
    	return m_oAppContainer;
    	
    }
    
    @Override
    public IDataMaster getDataMaster (int iDataMasterID, IMarketConstants.MarketType eType) {
    	
    	// The int is boxed to an Integer, so it matches only entries put by setDataMaster, never
    	// the string keys. The map exists only after a first setDataMaster or registerDataMaster
    	// call. Returns null when the ID is absent.
    	return m_hMaster.get(iDataMasterID);

    }
    
    @Override
    public <M> IDataMaster2<M> getDataMaster (CharSequence csMasterType, IMarketConstants.MarketType eType) {
    	
    	// The key joins the type and the market type's toString with an underscore, for example
    	// "X" and "Y" give "X_Y". Returns null when the stored master does not implement
    	// IDataMaster2.
    	IDataMaster dm = m_hMaster.get(csMasterType + "_" + eType.toString());
    	
    	return (dm instanceof IDataMaster2) ? (IDataMaster2) dm : null;

    }
	
    public void setDataMaster (int iDataMasterID, IDataMaster oDM) {
    	
    	if (m_hMaster == null) {
    		
    		// The map is created lazily with capacity 10 and load factor 1, so it resizes only
    		// after more than 10 entries.
    		m_hMaster = new HashMap <Object, IDataMaster>(10, 1);
    		
    	}
    	
    	// A master with the same ID is replaced silently, unlike registerDataMaster.
    	m_hMaster.put(iDataMasterID, oDM);
    	
    }
    
    @Override
    public <M> IDataMaster2<M> registerDataMaster (CharSequence csMasterType, IMarketConstants.MarketType eType, IDataMaster2<M> oDM) {
    	
    	if (m_hMaster == null) {
    		
    		m_hMaster = new HashMap <Object, IDataMaster>(10, 1);
    		
    	}
    	
    	// A second registration for the same type and market type throws, so the first master
    	// stays registered.
    	if (m_hMaster.containsKey(csMasterType + "_" + eType.toString())) {
    		
    		throw new SecurityException("The master <" + csMasterType + "> has been offended by");
    		
    	}
    	
    	m_hMaster.put(csMasterType + "_" + eType.toString(), oDM);
    	
    	return oDM;
    	
    }
    
    public void restart() {
    	
    	m_oAppContainer.restart();
    	
    }
    
    public void promote() {
    	
    	Application.setInstance(this);
    	
    }
    
    @Override
    public int shutdown() {
    	// The superclass shuts down before the container is terminated, and its result is
    	// returned.
    	int iResult = super.shutdown();
    	
    	m_oAppContainer.terminate();
    	
    	return iResult;
    	
    }

    @Override
    public void addManangedView(IView view) {
        
    	if (view != null) {
    		
    		// Each added view gets its own new default view controller.
    		IViewController ctrlView = m_oAppContainer.createDefaultViewController();
    		
    		m_oAppContainer.addManagedView(view, ctrlView, null);
    	
    	}
    	
    }
    
    @Override
    public void removeManagedView(IView view) {
        
    	if (view != null) {
    		
    		m_oAppContainer.removeManagedView(view);
    	
    	}
    	
    }
    
    @Override
    public boolean isReady() {
    	
    	return isOnline();
    	
    }
    
    @Override
    public boolean isOnline() {
    	
    	boolean isConnected = false;
    	
    	if (m_oAppContainer != null) {
    	
    		IDataManager dm = m_oAppContainer.getDataManager();
    	
    		if (dm != null) {
    		
    			// Online only when the container, its data manager and the root client's
    			// connection all exist and report connected; otherwise false.
    			isConnected = dm.getRootClient().isConnected();
    		
    		}
    		
    	}
    	
    	return isConnected;
    	
    }
    
	public void changeLanguage() {

		// Only views implementing Localizable are updated, using the bundle of the global
		// Application instance, which is this object only after promote() has run.
		Iterator<IView> itr = m_oAppContainer.managedViewIterator();
		while (itr.hasNext()) {

			IView view = itr.next();

			if (view instanceof Localizable) {

				((Localizable) view).changeLanguage(Application.getInstance().getDefaultBundle());

			}

		}

	}

}
