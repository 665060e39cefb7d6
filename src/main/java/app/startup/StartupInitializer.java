/*
 * Builds a T from a Context and lists the initializer classes it depends on.
 */
package app.startup;

import android.content.Context;

import java.util.List;

public interface StartupInitializer<T> {

    List<Class<? extends StartupInitializer<?>>> dependencies();

    T create(Context context);
}
