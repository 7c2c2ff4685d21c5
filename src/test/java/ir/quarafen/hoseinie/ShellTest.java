package ir.quarafen.hoseinie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.fragments.HomeFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /** Starts MainActivity a second after boot, as the taps' one-second guards expect of a device. */
    static MainActivity launch() {
        Host.server();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void mainShowsHomeFilledFromServer() {
        MainActivity activity = launch();
        assertTrue(page(activity) instanceof HomeFragment);
        RecyclerView singers = activity.findViewById(R.id.singersRecycler);
        Host.waitFor(() -> singers.getAdapter().getItemCount() == 4 && singers.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentLayout).getVisibility());
        TextView first = singers.getChildAt(0).findViewById(R.id.item_title);
        assertEquals("\u0639\u0644\u06cc \u0631\u0636\u0627\u06cc\u06cc", first.getText().toString());
    }
}
