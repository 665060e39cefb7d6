/*
 * Cache layer that holds no entries of its own: getAllForId and load are rejected as unsupported,
 * and flush only makes the factory's provider load its descriptors. With forkOnPreload set, that
 * work runs on the application thread pool and flush returns its Future. Otherwise it runs inline
 * and flush returns null.
 */
package com.valletro.dataManager;

import app.AppRegistry;
import com.valletro.util.ExceptionThrower;
import java.util.concurrent.Future;
import app.model2.CountedModel;
import app.params.Criteria;

class UBDGV1Adaptor extends AbstractCacheResolver<CountedModel, Criteria> {
    final UBDGCacheResolverFactoryV1 factory;

    UBDGV1Adaptor(UBDGCacheResolverFactoryV1 f, String name) {
        super(name);
        this.factory = f;
    }

    private void preloadData() {
        try {
            this.factory.getDataMaster().loadDescriptors();
        } catch (Exception e) {
            // A failed preload is logged with its message and not rethrown, so neither flush nor
            // the pooled task reports it.
            log("ERROR", "Unable to preload UBDG data:" + e.getMessage());
        }
    }

    @Override
    public CountedModel[] getAllForId(int id) {
        ExceptionThrower.throwUnsupported(getName() + " does not support create cache array!");
        return null;
    }

    @Override
    public CountedModel load(int id, Object param) {
        ExceptionThrower.throwUnsupported(getName() + " does not support create empty cache!");
        return null;
    }

    @Override
    public Future<Object> flush() {
        if (this.factory.isForkOnPreload()) {
            return AppRegistry.getCurrent().getThreadPool().submit(new PreloadTask(this));
        }
        preloadData();
        return null;
    }

    static void runPreload(UBDGV1Adaptor cache) {
        cache.preloadData();
    }
}
