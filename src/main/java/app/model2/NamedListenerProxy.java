/*
 * Pairs a value-change listener with a property key; ValueChangeNotifier unwraps it and registers
 * the inner listener under that key.
 */
package app.model2;

import java.util.EventListenerProxy;

public class NamedListenerProxy extends EventListenerProxy implements ValueChangeListener {
    private String key;

    public String getKey() {
        return key;
    }

    @Override
    public void onValueChanged(ValueChangeEvent evt) {
        ((ValueChangeListener) getListener()).onValueChanged(evt);
    }

    protected NamedListenerProxy() {
        super(null);
    }
}
