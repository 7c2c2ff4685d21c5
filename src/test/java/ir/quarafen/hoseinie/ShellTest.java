/*
 * Holds the launch and navigation helpers that PlayerTest and TextWallpaperTest also use, plus
 * tests of the main shell: the home page filled from the host, the drawer rows, the request dialog
 * and the way back from a singer's tracks. launch resets Host and moves the clock forward a second
 * before building MainActivity. page reads whichever fragment fills the main container, and every
 * navigation check is made through it.
 */
package ir.quarafen.hoseinie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.Madahi.MadahiListFragment;
import ir.quarafen.hoseinie.Madahi.SingerListFragment;
import ir.quarafen.hoseinie.fragments.CounterFragment;
import ir.quarafen.hoseinie.fragments.HomeFragment;
import ir.quarafen.hoseinie.fragments.TextFragment;
import ir.quarafen.hoseinie.fragments.WallpaperFragment;
import ir.quarafen.hoseinie.fragments.ZiaratMenuFragment;
import ir.quarafen.hoseinie.report.ReportDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @After
    public void cancelRequests() {
        Host.cancelRequests();
    }

    /** Starts MainActivity a second after boot, as the taps' one-second guards expect of a device. */
    static MainActivity launch() {
        Host.server();
        Host.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the singers page and waits for its grid of four singers. */
    static RecyclerView singersGrid(MainActivity activity) {
        // Page index 1 is the singers page; the call is static and acts on the running
        // MainActivity.
        MainActivity.showPage(1);
        Host.waitFor(() -> activity.findViewById(R.id.singer_recyclerview) != null);
        RecyclerView grid = activity.findViewById(R.id.singer_recyclerview);
        Host.waitFor(() -> grid.getChildCount() == 4);
        return grid;
    }

    /** Waits for a track list to become the page, and gives its list. */
    static RecyclerView trackList(MainActivity activity) {
        // Both conditions are needed: the fragment can be in place before its list view exists.
        Host.waitFor(() -> page(activity) instanceof MadahiListFragment && activity.findViewById(R.id.rv_madahi_list) != null);
        return activity.findViewById(R.id.rv_madahi_list);
    }

    /**
     * Returns the fragment in container_body. It is null while none has been added.
     */
    static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void mainShowsHomeFilledFromServer() {
        MainActivity activity = launch();
        assertTrue(page(activity) instanceof HomeFragment);
        RecyclerView singers = activity.findViewById(R.id.singersRecycler);
        // Waits for all four singers in the adapter and at least one laid-out row, so
        // getChildAt(0) is safe.
        Host.waitFor(() -> singers.getAdapter().getItemCount() == 4 && singers.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentLayout).getVisibility());
        TextView first = singers.getChildAt(0).findViewById(R.id.item_title);
        assertEquals("\u0639\u0644\u06cc \u0631\u0636\u0627\u06cc\u06cc", first.getText().toString());
    }

    @Test
    public void tappingDrawerRowsShowsTheirPages() {
        MainActivity activity = launch();
        RecyclerView drawer = activity.findViewById(R.id.drawerList);
        Host.waitFor(() -> drawer.getChildCount() == 6);
        Class<?>[] pages = {TextFragment.class, WallpaperFragment.class, ZiaratMenuFragment.class, CounterFragment.class, SingerListFragment.class};
        // rows[i] is tapped to reach pages[i]. Row 0 is never tapped, and row 1 comes last, so
        // every tap leaves the page it was on.
        int[] rows = {2, 3, 4, 5, 1};
        for (int i = 0; i < rows.length; i++) {
            View row = drawer.getChildAt(rows[i]);
            // The tap goes to the drawer at the row's centre as a down and up 10 ms apart, so the
            // drawer's own touch handling sees it instead of a performClick.
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            drawer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            Class<?> expected = pages[i];
            Host.waitFor(() -> expected.isInstance(page(activity)));
        }
        // The sixth row's label is checked against a fixed text.
        assertEquals("\u0630\u06a9\u0631 \u0634\u0645\u0627\u0631", ((TextView) drawer.getChildAt(5).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void homeRequestButtonShowsReportDialog() {
        MainActivity activity = launch();
        activity.findViewById(R.id.request).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void singerOpenedFromSingersPageGoesBackThere() {
        MainActivity activity = launch();
        singersGrid(activity).getChildAt(0).findViewById(R.id.media_item).performClick();
        trackList(activity);
        activity.findViewById(R.id.back).performClick();
        // Back must return to the same fragment instance MainActivity keeps in singerListFragment,
        // not a new one.
        Host.waitFor(() -> page(activity) == MainActivity.singerListFragment && activity.findViewById(R.id.singer_recyclerview) != null);
        RecyclerView grid = activity.findViewById(R.id.singer_recyclerview);
        // The grid is rebuilt after returning, so its adapter and rows are awaited before the
        // count of four is read.
        Host.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(4, grid.getAdapter().getItemCount());
    }
}
