/*
 * Exercises the texts page (index 2) and the wallpaper page (index 3) against the host. It covers
 * paged loading of numbered texts, the error and offline views, the copy, share and send actions
 * on a text row, and setting a wallpaper through SetAsWallpaperActivity. openPage switches pages
 * with MainActivity.showPage and waits for the toolbar icon. nextStarted pops the next activity
 * intent the application recorded, so each call consumes one start.
 */
package ir.quarafen.hoseinie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.Wallpaper.SetAsWallpaperActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextWallpaperTest {

    @After
    public void cancelRequests() {
        Host.cancelRequests();
    }

    /**
     * The toolbar icon marks the new page's layout as inflated; the returned list may still be
     * empty.
     */
    private static RecyclerView openPage(MainActivity activity, int page) {
        MainActivity.showPage(page);
        Host.waitFor(() -> activity.findViewById(R.id.Toolbar_Icon) != null);
        return activity.findViewById(R.id.recyclerView);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void textsAreNumberedAndPagedUntil400() {
        MainActivity activity = ShellTest.launch();
        RecyclerView texts = openPage(activity, 2);
        // The first load brings 10 items.
        Host.waitFor(() -> texts.getAdapter().getItemCount() == 10 && texts.getChildCount() > 0);
        assertEquals("\u0634\u0645\u0627\u0631\u0647 1", ((TextView) texts.getChildAt(0).findViewById(R.id.number)).getText().toString());
        // Each long scroll reaches the end of the list, where the last item is view type 0 while
        // another page is due. The count then grows from 10 to 20, and from 20 to 25.
        for (int expected : new int[] {20, 25}) {
            texts.scrollBy(0, 100000);
            assertEquals(0, texts.getAdapter().getItemViewType(texts.getAdapter().getItemCount() - 1));
            Host.waitFor(() -> texts.getAdapter().getItemCount() == expected);
        }
        texts.scrollBy(0, 100000);
        // A third scroll brings nothing more. The count stays 25, and the last item, index 24,
        // turns into view type 1.
        Host.waitFor(() -> texts.getAdapter().getItemCount() == 25 && texts.getAdapter().getItemViewType(24) == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.LoadingFailedButton).getVisibility());
    }

    @Test
    public void textsShowUpdatingOn503() {
        MainActivity activity = ShellTest.launch();
        // The flag is cleared in finally, so a failed assertion does not leave the server in this
        // state.
        Host.server().updating = true;
        try {
            openPage(activity, 2);
            TextView error = activity.findViewById(R.id.LoadingFailedButton);
            Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
            // The failure button shows the updating text, not a generic error.
            assertEquals(activity.getString(R.string.updating_text), error.getText().toString());
        } finally {
            Host.server().updating = false;
        }
    }

    @Test
    public void textsOfflineShowOfflineViewAndRetryLoads() {
        MainActivity activity = ShellTest.launch();
        // Going offline before the page opens sends it straight to the offline view.
        Host.offline();
        RecyclerView texts = openPage(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offlineView).getVisibility());
        activity.findViewById(R.id.retryB).performClick();
        // A retry while still offline only shows the no-internet toast; the view stays.
        assertEquals(activity.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
        Host.online();
        activity.findViewById(R.id.retryB).performClick();
        Host.waitFor(() -> texts.getAdapter().getItemCount() == 10);
        // After a successful retry the offline view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.offlineView).getVisibility());
    }

    @Test
    public void textRowCopiesSharesAndSendsToTelegram() {
        MainActivity activity = ShellTest.launch();
        RecyclerView texts = openPage(activity, 2);
        Host.waitFor(() -> texts.getChildCount() > 0);
        View row = texts.getChildAt(0);
        String text = ((TextView) row.findViewById(R.id.title)).getText().toString();

        row.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the row's title text, and a fixed toast confirms the
        // copy.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("\u0645\u062a\u0646 \u06a9\u067e\u06cc \u0634\u062f", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.share_button).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share opens a chooser wrapping a send intent whose text begins with the row's text; more
        // may follow it.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith(text));

        row.findViewById(R.id.telegram_button).performClick();
        // With no package of that name installed, the button shows a fixed toast instead of
        // starting anything.
        assertEquals("\u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0644\u06af\u0631\u0627\u0645 \u0631\u0648\u06cc \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0646\u0635\u0628 \u0646\u06cc\u0633\u062a. \u0628\u0631\u0627\u06cc \u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc \u0627\u0632 \u06af\u0632\u06cc\u0646\u0647 \u062f\u06cc\u06af\u0631 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f", ShadowToast.getTextOfLatestToast());
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        // Once a package with that name is installed, the same button sends directly to it with
        // ACTION_SEND.
        shadowOf(activity.getPackageManager()).installPackage(telegram);
        row.findViewById(R.id.telegram_button).performClick();
        // The chooser intent was already consumed above, so this is the send started by the second
        // tap.
        Intent sent = nextStarted();
        assertEquals("org.telegram.messenger", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
    }

    @Test
    public void wallpaperTappedInGridIsSetAsWallpaper() {
        MainActivity activity = ShellTest.launch();
        RecyclerView grid = openPage(activity, 3);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 10 && grid.getChildCount() > 0);
        // One long scroll loads the second page, which takes the grid from 10 to 20 items.
        grid.scrollBy(0, 100000);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 20);
        grid.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        Intent open = nextStarted();
        assertEquals(SetAsWallpaperActivity.class.getName(), open.getComponent().getClassName());
        // The tapped thumbnail passes the host's wallpaper file link in the "STREAM" extra.
        assertEquals(Host.BASE + "files/wallpaper.png", open.getStringExtra("STREAM"));

        SetAsWallpaperActivity wallpaper = Robolectric.buildActivity(SetAsWallpaperActivity.class, open).setup().get();
        View fab = wallpaper.findViewById(R.id.fab);
        // The button shows only once the image behind the link has loaded.
        Host.waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        Host.waitFor(() -> "\u062a\u0635\u0648\u06cc\u0631 \u0632\u0645\u06cc\u0646\u0647 \u062a\u0646\u0638\u06cc\u0645 \u0634\u062f".equals(ShadowToast.getTextOfLatestToast()));
        // The system wallpaper slot must now hold a bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(wallpaper)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void wallpaperLinkThatFailsShowsConnectionError() {
        Host.server();
        // The activity is built straight from an intent whose link the host cannot serve.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SetAsWallpaperActivity.class).putExtra("STREAM", Host.BASE + "files/missing.png");
        SetAsWallpaperActivity wallpaper = Robolectric.buildActivity(SetAsWallpaperActivity.class, open).setup().get();
        Host.waitFor(() -> wallpaper.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(wallpaper.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // On failure the error view shows, a connection-error toast appears, and the set button
        // stays INVISIBLE.
        assertEquals(View.INVISIBLE, wallpaper.findViewById(R.id.fab).getVisibility());
    }
}
