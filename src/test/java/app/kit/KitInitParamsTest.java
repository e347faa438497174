/*
 * Checks the checks in KitInitParamsBuilder.build. It refuses an empty production id, a missing or
 * negative first open time, and debug mode when the app lacks the debuggable flag. Valid input
 * builds params that keep the id and the debug setting. The builder reads its ApplicationInfo
 * flags from Robolectric's application context, which the second test changes.
 */
package app.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.kit.KitInitParams.KitInitParamsBuilder;

@RunWith(RobolectricTestRunner.class)
public class KitInitParamsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildRefusesMissingProductionIdFirstOpenTimeAndDebugOnRelease() {
        assertThrows(IllegalArgumentException.class, () -> new KitInitParamsBuilder("", context).setFirstOpenTime(1).build());
        // Leaving out setFirstOpenTime is refused with the same NullPointerException as a negative
        // value.
        assertThrows(NullPointerException.class, () -> new KitInitParamsBuilder("game", context).build());
        assertThrows(NullPointerException.class, () -> new KitInitParamsBuilder("game", context).setFirstOpenTime(-1).build());
        // The test app is not debuggable, so it counts as a release build.
        RuntimeException release = assertThrows(RuntimeException.class,
                () -> new KitInitParamsBuilder("game", context).setFirstOpenTime(1).setDebug(true).build());
        assertTrue(release.getMessage().startsWith("Apk is release"));
        assertEquals("game", new KitInitParamsBuilder("game", context).setFirstOpenTime(1).build().getProductionId());
    }

    @Test
    public void debugBuildsOnDebuggableApp() {
        // Setting the flag on the application info makes the same builder call accept debug mode.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(new KitInitParamsBuilder("game", context).setFirstOpenTime(1).setDebug(true).build().isDebug());
    }
}
