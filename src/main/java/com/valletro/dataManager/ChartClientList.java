/*
 * Caches ItemContainer entries by int key: load wraps raw data in a container captioned with the
 * formatted key, and getAllForId allocates an empty array.
 */
package com.valletro.dataManager;

import app.model2.CountedModel;
import app.model2.ItemContainer;

public class ChartClientList<M extends CountedModel> extends BaseCache<ItemContainer<M>>
{
    public ChartClientList(String caption)
    {
        super(caption);
    }

    @Override
    public ItemContainer<M>[] getAllForId(int startIndex)
    {
        // The argument is used as the array length, so the returned array holds only nulls.
        return new ItemContainer[startIndex];
    }

    @Override
    public ItemContainer<M> load(int key, Object data)
    {
        ItemContainer<M> chart = new ItemContainer<M>();
        chart.setCaption(MarketCodes.formatCode(key));
        chart.setPayload2(data);

        return chart;
    }
}
