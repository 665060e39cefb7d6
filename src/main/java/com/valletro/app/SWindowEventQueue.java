/*
 * Replaces the AWT event queue so that, after each event is dispatched, queued messages of the
 * container's managed view controllers and then its default controller are flushed on the event
 * thread.
 */
package com.valletro.app;

import com.valletro.ctrl.IViewController;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.util.List;

/**
 * Event queue that flushes the queued messages of the managed and default view controllers
 * after each dispatched event.
 * @deprecated
 */
@Deprecated
public class SWindowEventQueue extends EventQueue {

    /**
     * May be null, in which case events are only dispatched.
     */
    private final ApplicationContainer m_oAppContainer;

    public SWindowEventQueue (ApplicationContainer oAppContainer) {
        super ();

        m_oAppContainer = oAppContainer;
    }

    @Override
    public void dispatchEvent (AWTEvent awtEvent) {
        // The event is handled first, so messages queued by its handlers are flushed right after.
        super.dispatchEvent (awtEvent);

        if (m_oAppContainer != null) {
            List<IViewController> vCtrlView = m_oAppContainer.getManagedViewControllers();
            for (IViewController ctrlView : vCtrlView) {
                if (ctrlView != null) {
                    ctrlView.flushQueuedAllMessage();
                }
            }

            IViewController	ctrl = m_oAppContainer.getDefaultViewController();
            if (ctrl != null) {
                ctrl.flushQueuedAllMessage();
            }
        }
    }

}
