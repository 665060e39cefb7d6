/*
 * Flushes queued messages on every AWT event it receives: first each managed view controller of
 * the application container, then its default view controller. A null container or null
 * controllers are skipped.
 */
package com.valletro.app;

import com.valletro.ctrl.IViewController;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.util.List;

public class AppEventListener implements AWTEventListener {

	private final ApplicationContainer	m_oAppContainer;
	
	public AppEventListener (ApplicationContainer oAppContainer) {
		
		super();
		
		m_oAppContainer = oAppContainer;
		
	}
	
	@Override
	public void eventDispatched(AWTEvent event) {
		
		if (m_oAppContainer != null) {
			
			List <IViewController> vCtrlView = m_oAppContainer.getManagedViewControllers();
			
			for (IViewController ctrlView : vCtrlView) {
				
				if (ctrlView != null) {
					
					ctrlView.flushQueuedAllMessage();
					
				}
				
			}
			
			// The default controller is flushed after the managed ones, even when it is not among
			// them.
			IViewController ctrl = m_oAppContainer.getDefaultViewController();
			
			if (ctrl != null) {
				
				ctrl.flushQueuedAllMessage();
				
			}
			
		}
		
	}

}
