/*
 * Manages a view's lifecycle against the application, which must act as an IManagedViewContainer,
 * and a view controller that delivers data per channel. init registers the view with the
 * application container; activate registers it with the controller for each data channel and
 * re-sends every stored service request; deactivate unregisters the channels; destroy also leaves
 * the container and drops the controller and requests. Channel IDs, requests and status are shared
 * state guarded by one lock, and Java's reentrant monitors let lifecycle methods call each other
 * while holding it.
 */
package com.valletro.ui;

import com.valletro.core.Application;
import com.valletro.core.IApplication;
import com.valletro.ctrl.IViewController;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.lang.ResourceConsuming;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.LoggingUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public abstract class ManagedView implements IManagedView, ResourceConsuming {

	/**
	 * Lifecycle states: INITIAL or DESTROYED may init, INITIALIZED or DEACTIVATED may activate,
	 * ACTIVATED or DEACTIVATED may be destroyed; FINALIZED is set only by clearResource and every
	 * lifecycle method rejects it.
	 */
	private enum Status {
		INITIAL,
		INITIALIZED,
		ACTIVATED,
		DEACTIVATED,
		DESTROYED,
		FINALIZED
	}

	@Override
	public IManagedView.ControllerType getControllerType () {
		return m_eType;
	}

	@Override
	public void setControllerType (final IManagedView.ControllerType eType) {
		m_eType = eType;
	}

	/**
	 * The view controller.
	 */
	private IViewController m_oController;

	/**
	 * Service requests.
	 */
	private Map<Integer, IServiceRequest> m_hServiceReq;

	/**
	 * The data channel IDs that the ui is interested in.
	 */
	private List<Integer> m_vDataChannelIDs;

	/**
	 * The name of the view.
	 */
	private String m_sName;

	/**
	 * Status of the managed view.
	 */
	private Status m_eStatus = Status.INITIAL;

	/**
	 * Guards status, channel list and request map; nested calls such as activate to init or
	 * requestDataAll to requestData re-enter it safely.
	 */
	private Object m_oStatusLock = new Object ();

	/**
	 * Only stored and returned in this class.
	 */
	private boolean m_bCascadeLifecycle = true;

	/**
	 * Only stored and returned in this class; EXCLUSIVE unless changed.
	 */
	private IManagedView.ControllerType m_eType = IManagedView.ControllerType.EXCLUSIVE;

	public final String getName () {
		return m_sName;
	}

	public final void setName (final String sName) {
		m_sName = sName;
	}

	public final void setLifecycleCascading (final boolean bCascadingLifecycle) {
		m_bCascadeLifecycle = bCascadingLifecycle;
	}

	public final boolean isLifecycleCascading () {
		return m_bCascadeLifecycle;
	}

	@Override
	public final IViewController getViewController () {
		return m_oController;
	}

	@Override
	public final void setViewController (final IViewController ctrlView) {
		m_oController = ctrlView;
	}

	@Override
	public final void init () {
		synchronized (m_oStatusLock) {
			// A DESTROYED view may be initialized again, so init accepts INITIAL and DESTROYED.
			if (m_eStatus!=Status.INITIAL && m_eStatus!=Status.DESTROYED)
				throwIllegalStatusException("super.initialize()", m_eStatus, Status.INITIAL, Status.DESTROYED);
			final IManagedViewContainer uiManagedViewContainer = checkAndGetInstance();

			uiManagedViewContainer.addManangedView(this);
			m_eStatus = Status.INITIALIZED;
		}
	}

	@Override
	public final void activate () {
		synchronized (m_oStatusLock) {
			// activate lazily initializes, so a new or destroyed view can be activated directly.
			if (m_eStatus==Status.INITIAL || m_eStatus==Status.DESTROYED) {
				init();
				if (m_eStatus==Status.INITIAL)
					throwIllegalStatusException("super.initialize()", m_eStatus, Status.INITIALIZED);
			}
			if (m_eStatus!=Status.DEACTIVATED && m_eStatus!=Status.INITIALIZED)
				throwIllegalStatusException("super.activate()", m_eStatus, Status.DEACTIVATED, Status.INITIALIZED);

			// An exception from the controller is logged and leaves the status unchanged, yet the
			// stored requests are still re-sent below.
			try {
				addViewToController(m_vDataChannelIDs);
				m_eStatus = Status.ACTIVATED;
			} catch (Exception ex) {
				log("Error: this.activate(): " + ex.getMessage());
				ex.printStackTrace();
			}

			// Replays each request stored by earlier requestData calls, so data lost while
			// deactivated is fetched again.
			requestDataAll();
		}
	}

	@Override
	public void start () {
		activate();
	}

	/**
	 * Uses whichever controller is set at call time; a null list means zero iterations.
	 */
	private final void addViewToController (final List<Integer> vChannelList) {
		final IViewController ctrlView = getViewController();
		final int iLen = vChannelList!=null ? vChannelList.size() : 0;
		for (int i = 0; i < iLen; i++)
			ctrlView.addView(this, vChannelList.get(i));
	}

	private final void removeViewFromController (final List<Integer> vChannelList) {
		final IViewController ctrl = getViewController();
		final int iLen = vChannelList!=null ? vChannelList.size() : 0;
		for (int i = 0; i < iLen; i++)
			ctrl.removeView(this, vChannelList.get(i));
	}

	@Override
	public final void deactivate () {
		synchronized (m_oStatusLock) {
			// DESTROYED only logs and INITIALIZED is a no-op, since neither has channels
			// registered with a controller.
			if (m_eStatus==Status.DESTROYED)
				log("Deactivating destoryed view");
			else if (m_eStatus!=Status.INITIALIZED) {
				// DEACTIVATED is accepted here too, so a repeated deactivate unregisters the
				// channels again.
				if (m_eStatus!=Status.ACTIVATED && m_eStatus!=Status.DEACTIVATED)
					throwIllegalStatusException("super.deactivate()", m_eStatus, Status.ACTIVATED);

				try {
					removeViewFromController(m_vDataChannelIDs);
					m_eStatus = Status.DEACTIVATED;
				} catch (Exception ex) {
					log("Error: this.deactivate(): " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void reactivate () {
		// From INITIALIZED the deactivate step does nothing and this acts as a plain activate.
		synchronized (m_oStatusLock) {
			deactivate();
			activate();
		}
	}

	@Override
	public final void destroy () {
		synchronized (m_oStatusLock) {
			// An ACTIVATED view is deactivated first, so destroy is accepted from ACTIVATED or
			// DEACTIVATED; INITIALIZED fails the check below.
			if (m_eStatus==Status.ACTIVATED)
				deactivate();
			if (m_eStatus!=Status.DEACTIVATED)
				throwIllegalStatusException("super.deactivated()", m_eStatus, Status.DEACTIVATED);

			final IManagedViewContainer uiManagedViewContainer = checkAndGetInstance();
			uiManagedViewContainer.removeManagedView(this);

			try {
				// The channel list survives, so a later init and activate re-registers the same
				// channels.
				partialClear();
				m_eStatus = Status.DESTROYED;
			} catch (Exception ex) {
				log("Error: this.destroy(): " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * @return the application as managed view container
	 */
	private IManagedViewContainer checkAndGetInstance () {
		// The application singleton doubles as the managed view container; any other type is
		// reported through ExceptionUtilities.throwRT.
		final IApplication oApp = Application.getInstance();
		if (! (oApp instanceof IManagedViewContainer)) {
			ExceptionUtilities
					.throwRT("Illegal application from application#getInstance(),"
							+ "managed view must tie to an instance of IManagedViewContainer as application object");
			return null;
		} else
			return (IManagedViewContainer) oApp;
	}

	public final boolean isInitialized () {
		return m_eStatus==Status.INITIALIZED;
	}

	public final boolean isActivated () {
		return m_eStatus==Status.ACTIVATED;
	}

	public final boolean isDestroyed () {
		return m_eStatus==Status.DESTROYED;
	}

	@Override
	public void addDataChannel (final int iChannelID) {
		synchronized (m_oStatusLock) {
			if (m_vDataChannelIDs==null)
				m_vDataChannelIDs = new ArrayList<Integer>(5);
			// Duplicates are reported through throwIAE, so each channel is registered with the
			// controller once.
			if (isRegisteredDataChannel(iChannelID))
				ExceptionUtilities.throwIAE("The channel IDs <" + iChannelID + "> has been already added!");
			m_vDataChannelIDs.add(iChannelID);
			// While activated the controller is told at once; otherwise the channel is picked up
			// at the next activate.
			if (isActivated())
				m_oController.addView(this, iChannelID);
		}
	}

	@Override
	public void removeDataChannel (final int iChannelID) {
		synchronized (m_oStatusLock) {
			if (m_vDataChannelIDs!=null) {
				// The cast selects List.remove(Object); with channel 7 in [3, 7] an int argument
				// would mean index 7.
				m_vDataChannelIDs.remove((Integer)iChannelID);
				if (isActivated())
					m_oController.removeView(this, iChannelID);
			}
		}
	}

	@Override
	public boolean isRegisteredDataChannel (final int iChannelID) {
		synchronized (m_oStatusLock) {
			return m_vDataChannelIDs==null ? false : m_vDataChannelIDs.contains(iChannelID);
		}
	}

	@Override
	public void removeAllDataChannels () {
		synchronized (m_oStatusLock) {
			if (m_vDataChannelIDs!=null)
				m_vDataChannelIDs.clear();
		}
	}

	@Override
	public int[] getDataChannels () {
		synchronized (m_oStatusLock) {
			if (m_vDataChannelIDs==null)
				return new int[0];
			// Returns an unboxed copy, for example [3, 7] becomes {3, 7}, so callers cannot alter
			// the internal list; a never-used list gives an empty array.
			final Integer[] aiDataChannels = m_vDataChannelIDs.toArray(new Integer[0]);
			final int[] aiResult = new int[aiDataChannels.length];
			for (int i = 0, iLen = aiDataChannels.length; i < iLen; i++)
				aiResult[i] = aiDataChannels[i];
			return aiResult;
		}
	}

	@Override
	public void requestData (final int iChannelID) {
		if (m_hServiceReq==null) {

		}
		requestData(iChannelID, m_hServiceReq.get(iChannelID));
	}

	@Override
	public void requestData (final int iChannelID, final IServiceRequest req) {
		synchronized (m_oStatusLock) {
			if (req==null)
				ExceptionUtilities.throwNPE("Missing 'req' in the arguments at #requestData()");
			// The request is stored before sending so requestDataAll can replay it later even if
			// no controller is set now.
			addServiceRequest(iChannelID, req);
			final IViewController ctrlView = getViewController();
			if (ctrlView!=null)
				ctrlView.requestData(req, iChannelID);
		}
	}

	/**
	 * clear all the request
	 */
	protected void clearServiceRequests () {
		if (m_hServiceReq!=null)
			m_hServiceReq.clear();
	}

	/**
	 * Register the service request with the channel ID.
	 * 
	 * @param iChannelID
	 * 			the service channelID.
	 * @param req
	 * 			the service request that will be send to the datachannel.
	 */
	private void addServiceRequest (final int iChannelID, final IServiceRequest req) {
		if (m_hServiceReq==null)
			m_hServiceReq = new HashMap<Integer, IServiceRequest>();
		if (req!=null)
			m_hServiceReq.put(iChannelID, req);
	}

	@Override
	public void requestDataAll () {
		synchronized (m_oStatusLock) {
			if (m_hServiceReq==null)
				log("No request needed to re-send");
			else {
				// requestData puts each request back under its existing key, which replaces a
				// value rather than changing the map's structure, so this iteration continues.
				final Iterator<Entry<Integer, IServiceRequest>> itr = m_hServiceReq.entrySet().iterator();
				while (itr.hasNext()) {
					final Entry<Integer, IServiceRequest> e = itr.next();
					log("RESEND: " + e.getKey() + " value: " + e.getValue());
					// Must run before the resend so the request carries a new handler rather than
					// one already used.
					reattachProgressHandler(e.getValue());

					requestData(e.getKey(), e.getValue());
				}
			}
		}
	}

	/*
	 * install a new instance of the progress handler before the request is re-sent.
	 */
	private void reattachProgressHandler (final IServiceRequest request) {
		// Looks up the handler stored under "cb.progress"; requests without one are sent
		// unchanged.
		final IServiceRequest.ProgressHandler oPgrHandler = (IServiceRequest.ProgressHandler) request
				.getGlobalRequestParam("cb.progress");
		if (oPgrHandler!=null)
			request.setGlobalRequestParam("cb.progress", oPgrHandler.newInstance());
	}

	@Override
	public IServiceRequest request (final int iChannelID) {
		synchronized (m_oStatusLock) {
			return m_hServiceReq==null ? null : m_hServiceReq.get(iChannelID);
		}
	}

	@Override
	public void clearResource () {
		synchronized (m_oStatusLock) {
			// Unlike destroy this does not leave the application container.
			partialClear();
			m_eStatus = Status.FINALIZED;
		}
		
	}

	private void partialClear () {
		// Dropping the controller stops further requestData calls from reaching the server until a
		// controller is set again.
		setViewController(null);
		if (m_hServiceReq!=null)
			m_hServiceReq.clear();
	}

	private final void log (final String sMessage) {
		// Tags entries with the view name, or with the concrete class's simple name when no name
		// was set.
		LoggingUtilities.log("ManagedView:" + (m_sName==null ? getClass().getSimpleName() : m_sName), sMessage);
	}

	private static final void throwIllegalStatusException (final String sMethod, final Status eCurrent,
			final Status ... eExpected) {
		// The message lists every accepted state through Arrays.toString and names the method the
		// subclass likely failed to call first.
		ExceptionUtilities.throwIGS("Illegal view status encoutered: current <" + eCurrent + ">, expected <" + Arrays
				.toString(eExpected) + "> did you missed to invoke " + sMethod
				+ " at the first statement of the lifecycle method?");
	}
}
