/*
 * Callback interface that receives ValueChangeEvent notifications when a value changes.
 */
package app.model2;

import java.util.EventListener;

public interface ValueChangeListener extends EventListener {

    void onValueChanged(ValueChangeEvent event);
}
