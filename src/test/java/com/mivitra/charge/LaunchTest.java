/*
 * Robolectric tests of the splash screen. It shows its loading icon, waits, and then starts either
 * the privacy screen or the main shell, depending on the stored agreement flag.
 */
package com.mivitra.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.mivitra.charge.activities.PrivacyActivity;
import com.mivitra.charge.activities.SplashActivity;
import com.mivitra.charge.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String screenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.loading_icon)).getDrawable());
        // Nothing may start within the first 500 ms, and something must start by 1100 ms, so the
        // splash delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Returns the class name of the started screen, which each test compares with the screen
        // it expects.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunGoesToThePrivacyScreen() {
        assertEquals(PrivacyActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void runAfterAgreeingGoesToTheShell() {
        // Storing the agreement flag that PreferencesUtil keeps under "hasAgreePrivacy" sends the
        // splash straight to MainActivity.
        PreferencesUtil.saveBoolean(app, "hasAgreePrivacy", true);
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }
}
