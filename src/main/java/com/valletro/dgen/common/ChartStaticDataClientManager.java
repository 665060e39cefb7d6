package com.valletro.dgen.common;

import com.valletro.dgen.task.ITask;
import com.valletro.dgen.task.Ins2ActiveModel;

/**
 * The <code>ChartStaticDataClientManager</code> class represents how
 * to receive static chart info file.
 */
public class ChartStaticDataClientManager extends MarketizedStaticDataClientManager {

    /**
     * Creates instance.
     *
     * @param csMarket The market type such as hk, us, cn.
     */
    public ChartStaticDataClientManager(final CharSequence csMarket) {
        super(csMarket);
    }

    @Override
    public void init() throws Exception {
        // super.init() must run first. It clears earlier groups and sets the base URI and ".zip"
        // extension that createUnzipTask reads.
        super.init();

        super.addHomeGroup(ICommInfoConstants.CHART_DATA, ICommInfoConstants.CHART_DATA);

        // If no indicatorschema worker was set, getWorkTask hands back the no-op EMPTY_TASK, never
        // null.
        final ITask oTask = new Ins2ActiveModel();
        oTask.subTask(getWorkTask(ICommInfoConstants.INDICATOR_SCHEMA));
        super.addSubGroup(ICommInfoConstants.CHART_DATA, ICommInfoConstants.INDICATOR_SCHEMA, ICommInfoConstants.INDICATOR_SCHEMA,
                super.createUnzipTask(ICommInfoConstants.CHART_DATA, oTask));
    }
}
