/*
 * Runs a full start as one Robolectric test. It launches the stub server, sets up Activity_Splash
 * and moves the main looper clock on so that the splash starts its next activity. That intent
 * builds MainActivity. The test waits for the three home lists to have rows, prints their rows and
 * draws the decor view into target/home.png.
 */
package ir.quarafen.hoseinie;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: runs the app from its launcher as Android would, against the stub
 * API server, prints what the home page lists and writes a picture of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.server();
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        // This moves the looper's clock a second on, so the splash's posted work runs and records
        // the activity it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building from the recorded intent gives MainActivity the same extras the splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView singers = main.findViewById(R.id.singersRecycler);
        RecyclerView newest = main.findViewById(R.id.lastTracksRecyclerView);
        RecyclerView popular = main.findViewById(R.id.most_viewed_recycler);
        // The lists fill only once the stub server's answers arrive, so the test polls instead of
        // asserting at once.
        Host.waitFor(() -> singers.getChildCount() > 0 && newest.getChildCount() > 0 && popular.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        print("Singers", singers);
        print("Newest", newest);
        print("Most viewed", popular);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        endAnimations(screen);
        // The second draw paints the screen after the animations are cleared, over the first draw.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/home.png");
    }

    /** A manual draw does not move animation time on: the first draw starts the layout animations, then they end. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                endAnimations(((ViewGroup) view).getChildAt(i));
    }

    private static void print(String heading, RecyclerView list) {
        System.out.println(heading + ":");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_title);
            TextView track = list.getChildAt(i).findViewById(R.id.item_subtitle);
            // A row with no subtitle view prints its title alone; every row must have an
            // item_title.
            System.out.println("  " + (track == null ? "" : track.getText() + " - ") + title.getText());
        }
    }
}
