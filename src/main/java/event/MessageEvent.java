package event;

import java.util.HashMap;
import java.util.Map;

/**
 * Event posted on the app's EventBus: a type code and named extras, e.g.
 * {@code new MessageEvent(5).put("w10002", id).put("w10001", position)}.
 */
public class MessageEvent {

    public final int type;
    /** Delivered to every live screen, not only the resumed one (BaseActivity). */
    public final boolean broadcastToAll;
    private final Map<String, Object> extras = new HashMap<>();

    public MessageEvent(int type) {
        this(type, false);
    }

    public MessageEvent(int type, boolean broadcastToAll) {
        this.type = type;
        this.broadcastToAll = broadcastToAll;
    }

    public MessageEvent put(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    /**
     * The extra stored under the key, or the default when there is none.
     */
    public Object getExtra(String key, Object defaultValue) {
        return extras.containsKey(key) ? extras.get(key) : defaultValue;
    }

    /** The extra under the key as text, or the default when there is none. */
    public String getParam(String key, String defaultValue) {
        Object value = extras.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }
}
