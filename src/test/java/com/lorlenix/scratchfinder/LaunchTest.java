/*
 * Builds SplashActivity through setup (create, start, resume, visible), then advances the paused
 * main looper by two seconds of clock time so that work the splash posts with a delay can run. It
 * then expects a started MyAccountActivity and a splash that is finishing.
 */
package com.lorlenix.scratchfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorlenix.scratchfinder.activities.MyAccountActivity;
import com.lorlenix.scratchfinder.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** Starts the app's launcher activity as its host would; the README's launch command runs this. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensAccountScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // getNextStartedActivity gives null when nothing was started, so a missing launch fails
        // here on next.getComponent() rather than on the assertion.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
