/*
 * Checks the splash screen. It shows a fixed version label, and after one second of main-looper
 * time it starts MainActivity and finishes itself.
 */
package ir.quarafen.hoseinie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsVersionAndLeadsToMain() {
        Host.server();
        ActivityController<Activity_Splash> splash = Robolectric.buildActivity(Activity_Splash.class).setup();
        TextView label = splash.get().findViewById(R.id.tv_v);
        assertEquals("\u0646\u0633\u062e\u0647 \u06f2.\u06f0.\u06f4", label.getText().toString());

        // The clock moves forward exactly 1000 ms, so the hand-off must be due within one second
        // of setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
