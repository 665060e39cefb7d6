/*
 * Model store over a map passed to its constructor; findFirst scans that map's values in iteration
 * order, and getMap returns the same map object.
 */
package chart;

import app.core.Transformer;
import app.staticdata.LazyLoadingMap;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModelCache<M> implements ModelStore<M> {
    private final ModelSource<M> source;

    /**
     * Always replaced by the constructor's target, so the cache and the caller share one map.
     */
    private Map<CharSequence, M> models = new LinkedHashMap<>();

    public ModelCache(ModelSource<M> source, Map<CharSequence, M> target) {
        this.source = source;
        this.models = target;
    }

    /**
     * Returns the first value that criteria maps to true, or null when none does or the map is
     * empty; a null answer from criteria throws on unboxing.
     */
    @Override
    public M findFirst(Transformer<M, Boolean> criteria) {
        for (M item : models.values()) {
            if (criteria.apply(item)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public Map<CharSequence, M> getMap() {
        Class<? extends Map> mapClass = models.getClass();
        String className = mapClass.getName();
        boolean isUnmodifiable = className.contains("UnmodifiableMap");
        if (isUnmodifiable) {
            models.size();
        }
        if (models instanceof LazyLoadingMap) {
            ((LazyLoadingMap) models).onFirstAccess();
        }
        return models;
    }

    public interface ModelSource<M> {
    }
}
