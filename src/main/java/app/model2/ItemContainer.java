/*
 * Holds a caption, an opaque payload and a list of counted models on top of the inherited security
 * flags; only caption and payload have setters.
 */
package app.model2;

import app.chart.SecurityFlags;

import java.util.ArrayList;
import java.util.List;

public class ItemContainer<M extends CountedModel>
        extends SecurityFlags {
    private CharSequence caption;
    private List<M> items = new ArrayList(1);
    private Object payload2;

    public void setCaption(CharSequence caption) {
        this.caption = caption;
    }

    public void setPayload2(Object payload) {
        this.payload2 = payload;
    }
}
