package di;

import org.koin.java.KoinJavaComponent;

/**
 * Looks up the app's shared components in the Koin container that init.ComponentInitializer
 * starts; a type nothing declares throws.
 */
public final class ServiceLocator {

    private ServiceLocator() {
    }

    public static <T> T get(Class<T> type) {
        return KoinJavaComponent.get(type);
    }
}
