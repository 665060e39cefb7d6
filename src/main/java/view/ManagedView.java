package view;

import app.channel.cache.ChannelCache;
import app.model2.CountedModel;
import app.model2.ValueChangeEvent;

/**
 * A view managed by a {@link ChannelCache}.
 */
public interface ManagedView {

    /**
     * Set up the controller that manages this view.
     * @param cache The ChannelCache manager.
     * @see ChannelCache
     */
    public void setController(ChannelCache cache);

    /**
     * Get the current controller that manages this view.
     * @return The ChannelCache session.
     * @see ChannelCache
     */
    public ChannelCache getController();

    /**
     * Set the data filters.
     * @param filters The filter data models as arguments.
     */
    public void setDataFilters(CountedModel[] filters);

    /**
     * Add an additional data listener which implements the {@code ValueChangeEvent} interface.
     * @param listener The data listener implements the {@code ValueChangeEvent} interface.
     * @see ValueChangeEvent
     */
    public void addDataListener(ValueChangeEvent listener);

}
