/*
 * Drives the app through Robolectric to check three features: each card on one page opens
 * Activity_Show_Ziarat with its type number and the lines of the matching string array; the
 * counter on another page counts, resets and keeps its sound and vibration toggles after leaving
 * and returning; and the report dialog either sends its fields to the local server or stops at
 * each failure branch. Reports are read by index from Host.server().reports. The server's key is
 * put back in a finally block so that a failed assertion cannot leave it changed.
 */
package ir.quarafen.hoseinie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.quarafen.hoseinie.Ziarat.Activity_Show_Ziarat;
import ir.quarafen.hoseinie.report.ReportDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import ir.quarafen.hoseinie.network.ApiConstants;

@RunWith(RobolectricTestRunner.class)
public class ZiaratCounterReportTest {

    @After
    public void cancelRequests() {
        Host.cancelRequests();
    }

    /**
     * Kept in step with TEXTS: the card at index i is expected to open type i + 1 and to show the
     * lines of TEXTS[i].
     */
    private static final int[] CARDS = {R.id.ck1, R.id.ck2, R.id.ck3, R.id.ck4, R.id.ck5, R.id.ck6};
    private static final int[] TEXTS = {R.array.ziarat1_text, R.array.ziarat2_text, R.array.ziarat3_text,
            R.array.ziarat4_text, R.array.ziarat5_text, R.array.ziarat6_text};

    @Test
    public void eachZiaratCardOpensItsTypesLines() {
        MainActivity activity = ShellTest.launch();
        MainActivity.showPage(4);
        // The page's views appear only after showPage, so lookups wait until ck1 can be found.
        Host.waitFor(() -> activity.findViewById(R.id.ck1) != null);
        for (int i = 0; i < CARDS.length; i++) {
            activity.findViewById(CARDS[i]).performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            // The default of 0 makes an intent without the Type extra fail here, because every
            // expected value is at least 1.
            assertEquals(i + 1, open.getIntExtra("Type", 0));
            // Robolectric records started intents without launching them, so the intent is
            // replayed into a freshly built activity.
            Activity_Show_Ziarat ziarat = Robolectric.buildActivity(Activity_Show_Ziarat.class, open).setup().get();
            ListView lines = ziarat.findViewById(R.id.ziarat_list);
            String[] expected = activity.getResources().getStringArray(TEXTS[i]);
            assertEquals(expected.length, lines.getCount());
            // Only row 0 is built, through the adapter with no recycled view, to check its title
            // and that its description is not empty.
            View row = lines.getAdapter().getView(0, null, lines);
            assertEquals(expected[0], ((TextView) row.findViewById(R.id.ziarat_title)).getText().toString());
            assertFalse(((TextView) row.findViewById(R.id.ziarat_description)).getText().toString().isEmpty());
        }
    }

    @Test
    public void counterCountsResetsAndKeepsTogglesAcrossVisits() {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every player reports 150 ms of media with no preparation delay, so the one-second idle
        // below is long enough for a sound to finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // Each new player's shadow is collected, so sounds.size() counts how many sounds the
        // clicks have started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MainActivity activity = ShellTest.launch();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        MainActivity.showPage(5);
        Host.waitFor(() -> activity.findViewById(R.id.iB) != null);
        activity.findViewById(R.id.iB).performClick();
        activity.findViewById(R.id.iB).performClick();
        assertEquals("2", ((TextView) activity.findViewById(R.id.c)).getText().toString());
        assertEquals(2, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(1).getState());
        // 50 is the length in milliseconds of the last vibration the shadow recorded.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());

        // The sA and vA clicks turn sound and vibration off, as the asserts after the idle show:
        // the third click adds no player and starts no vibration.
        activity.findViewById(R.id.sA).performClick();
        activity.findViewById(R.id.vA).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Once 150 ms of playback has passed, the second player is expected to be released, which
        // puts it in END.
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(1).getState());
        activity.findViewById(R.id.iB).performClick();
        assertEquals(2, sounds.size());
        assertFalse(shadowOf(vibrator).isVibrating());

        // Going to page 0 removes iB, so returning rebuilds the counter and shows what it kept: a
        // count of 3 and sound still off, since the next click adds no player.
        MainActivity.showPage(0);
        Host.waitFor(() -> activity.findViewById(R.id.iB) == null);
        MainActivity.showPage(5);
        Host.waitFor(() -> activity.findViewById(R.id.iB) != null);
        assertEquals("3", ((TextView) activity.findViewById(R.id.c)).getText().toString());
        activity.findViewById(R.id.iB).performClick();
        assertEquals(2, sounds.size());

        // rA zeroes both the display and the stored zekr_count; the default of -1 makes a missing
        // key fail the check.
        activity.findViewById(R.id.rA).performClick();
        assertEquals("0", ((TextView) activity.findViewById(R.id.c)).getText().toString());
        assertEquals("\u0630\u06a9\u0631 \u0634\u0645\u0627\u0631 \u0634\u0645\u0627 \u0631\u06cc\u0633\u062a \u0634\u062f.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getInt("zekr_count", -1));
        // Turning sound back on makes the next click create the third player.
        activity.findViewById(R.id.sA).performClick();
        activity.findViewById(R.id.iB).performClick();
        assertEquals(3, sounds.size());
    }

    /**
     * Shows the request page and takes the latest dialog; the cast fails if that dialog is not a
     * ReportDialog.
     */
    private static ReportDialog openReport(MainActivity activity) {
        MainActivity.showPage(MainActivity.requestPage);
        return (ReportDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Only fills the field and clicks send; callers check the outcome, because some branches
     * finish later.
     */
    private static void send(ReportDialog dialog, String message) {
        ((EditText) dialog.findViewById(R.id.report_edit)).setText(message);
        dialog.findViewById(R.id.report_send).performClick();
    }

    @Test
    public void reportReachesServerWithItsFieldsAndClosesWithAlert() throws Exception {
        MainActivity activity = ShellTest.launch();
        ReportDialog dialog = openReport(activity);
        Spinner types = dialog.findViewById(R.id.report_spinner);
        // Index 1 picks the second report type; waiting for the hint to change confirms the
        // selection was handled before sending.
        types.setSelection(1);
        Host.waitFor(() -> "\u0627\u06af\u0631 \u0646\u0638\u0631 \u062e\u0627\u0635\u06cc \u062f\u0627\u0631\u06cc\u062f \u0628\u0627 \u0645\u0627 \u062f\u0631 \u0645\u06cc\u0648\u0646 \u0628\u0630\u0627\u0631\u06cc\u062f.".equals(((EditText) dialog.findViewById(R.id.report_edit)).getHint().toString()));
        // Counting first lets the new report be read by index even when earlier sends have already
        // filled the list.
        int before = Host.server().reports.size();
        send(dialog, "salam");
        Host.waitFor(() -> !dialog.isShowing());
        JSONObject report = Host.server().reports.get(before);
        assertEquals("\u0646\u0638\u0631 \u0648 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u0627\u062a", report.getString("report_title"));
        assertEquals("salam", report.getString("report_text"));
        // Besides title and text, the report carries the running SDK level and the app's version
        // string.
        assertEquals(Build.VERSION.SDK_INT, report.getInt("report_android"));
        assertEquals("2.0.4", report.getString("report_version"));
        // The success alert is found by walking the decor view, where Alerter.show adds its bar.
        assertTrue(holdsText(activity.getWindow().getDecorView(), activity.getString(R.string.success_reported)));
    }

    /**
     * Depth-first search of the view tree: true at the first TextView whose whole text equals the
     * given one, false when no view matches.
     */
    private static boolean holdsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (holdsText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void reportBranchesEmptyOfflineRefusedAndUnauthorized() {
        MainActivity activity = ShellTest.launch();
        ReportDialog dialog = openReport(activity);
        int before = Host.server().reports.size();
        send(dialog, "");
        // Checked with no wait: an empty message is refused on the field itself, before any
        // request is made.
        assertEquals("\u0646\u0645\u06cc\u062a\u0648\u0627\u0646\u062f \u062e\u0627\u0644\u06cc \u0628\u0627\u0634\u062f", ((EditText) dialog.findViewById(R.id.report_edit)).getError().toString());

        // While offline, the send stops at the no_internet toast.
        Host.offline();
        send(dialog, "text");
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        Host.online();

        // Whitespace gets past the empty check; the server refuses a report whose trimmed text is
        // empty with 400, and the dialog is expected to stay open behind the generic error toast.
        send(dialog, "   ");
        Host.waitFor(() -> activity.getString(R.string.somethings_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        // Toasts are cleared so that the null check below proves the 401 branch showed none.
        ShadowToast.reset();
        // Once the server accepts a different key, the app's header no longer matches and the
        // server answers 401.
        Host.server().key = "other";
        try {
            send(dialog, "text");
            android.app.Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog is taken right after the send, and the test waits until it
            // closes.
            Host.waitFor(() -> !loading.isShowing());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        } finally {
            // Restored in finally so that a failed assertion cannot leave the server refusing
            // every later request.
            Host.server().key = new String(ApiConstants.HEADER_VALUE);
        }
        // None of the four branches stored a report.
        assertEquals(before, Host.server().reports.size());
    }

    @Test
    public void serverRefusesRequestWithWrongHeader() throws Exception {
        // The result is unused; the call is made before the raw connection is opened.
        Host.server();
        HttpURLConnection connection = (HttpURLConnection) new URL(Host.BASE + new String(ApiConstants.dashboardPath)).openConnection();
        connection.setRequestProperty(new String(ApiConstants.HEADER_NAME), "wrong");
        // The server checks the header before routing, so even the dashboard path answers 401
        // instead of content.
        assertEquals(401, connection.getResponseCode());
    }
}
