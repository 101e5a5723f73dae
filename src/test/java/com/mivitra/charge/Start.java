package com.mivitra.charge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivitra.charge.activities.PrivacyActivity;
import com.mivitra.charge.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import wendu.dsbridge.DWebView;

/**
 * Starts the app under Robolectric, its host here (surefire does not run this class): boots the manifest's
 * Application, starts SplashActivity, lets the clock run as a user waits and prints each screen it reaches.
 * Given "agree", it taps agree on the privacy screen as a first-time user would.
 * Run: mvn -q test-compile exec:exec [-Dstart=agree]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.setProperty("start.agree", String.valueOf(args.length > 0 && "agree".equals(args[0])));
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen = show(next());
        if (screen instanceof PrivacyActivity && Boolean.getBoolean("start.agree")) {
            System.out.println("tap: " + ((android.widget.TextView) screen.findViewById(R.id.text_agree_with)).getText());
            screen.findViewById(R.id.text_agree_with).performClick();
            screen = show(next());
        }
        if (screen instanceof MainActivity) {
            DWebView page = screen.findViewById(R.id.wv_page);
            System.out.println("  page loaded: " + shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());
        }
    }

    private static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Activity show(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        return screen;
    }
}
