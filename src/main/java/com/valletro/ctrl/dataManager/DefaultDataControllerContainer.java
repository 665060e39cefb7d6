package com.valletro.ctrl.dataManager;

import com.valletro.dataManager.IDataManager;

/**
 * The <code>DefaultDataControllerContainer</code>
 * is a default container class for encapsulating multiple data
 * controller object into a single container.
 */
public class DefaultDataControllerContainer extends DataControllerContainer
{
    /**
     * Constructs a default view controller container owning a chart data
     * controller object and a security news data controller object.
     * 
     * @param dm
     *            The DataManager that is associated with the
     *            Container
     * 
     * @param oChannelAndMsgToMsgIDMapper
     *            The Channel and MSGID mapper
     */
    public DefaultDataControllerContainer(final IDataManager dm, final IChannelAndMsgToMsgIDMapper oChannelAndMsgToMsgIDMapper)
    {
        // CHART
        final DataController ctrlChart = new DataController(dm, oChannelAndMsgToMsgIDMapper);
        // Chart channels use the base DataController, so DataControllerChart's bid-ask hooks do
        // not run. One instance serves all four channels.
        super.addViewControllerListener(5, ctrlChart);
        super.addViewControllerListener(6, ctrlChart);
        super.addViewControllerListener(7, ctrlChart);
        super.addViewControllerListener(8, ctrlChart);

        // SECURITY NEWS
        final DataController ctrlNews = new DataControllerSecurityNews(dm, oChannelAndMsgToMsgIDMapper);
        // These four channels are the ones DataControllerSecurityNews.beforeRequestData handles.
        // Any channel not registered here is logged and dropped by the container.
        super.addViewControllerListener(4, ctrlNews);
        super.addViewControllerListener(21, ctrlNews);
        super.addViewControllerListener(19, ctrlNews);
        super.addViewControllerListener(25, ctrlNews);
    }
}
