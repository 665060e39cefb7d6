/*
 * Checks that Robolectric runs with the app's linked resources: the plain Application it creates
 * carries the manifest's package name, and the generated R class resolves strings from that
 * resource table.
 */
package com.valletro.dzh;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Config;

/** The resource APK that aapt links reaches Robolectric under the app's manifest and package. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {
    @Test
    public void appResourcesResolveThroughR() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.valletro.dzh", app.getPackageName());
        // getString throws if the id is absent from the loaded resource table, so this also checks
        // that R's ids match it.
        assertEquals("MWinner", app.getString(R.string.app_name));
    }
}
