/*
 * Drives the singer, track list, search and home pages through MainActivity against the stub API
 * server, and also tests Activity_Singers, the JSON parser and FormatUtils. Network answers arrive
 * later through the main looper, so each check that depends on them polls with Host.waitFor.
 * Checks made right after a click or a text change test what the page does at once. After each
 * test the app's pending requests are cancelled, so no answer reaches the next test's views.
 */
package ir.quarafen.hoseinie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.Madahi.Activity_Singers;
import ir.quarafen.hoseinie.Madahi.MadahiSearchFragment;
import ir.quarafen.hoseinie.Madahi.SingerListFragment;
import ir.quarafen.hoseinie.model.ContentItem;
import ir.quarafen.hoseinie.network.JsonParser;
import ir.quarafen.hoseinie.utils.FormatUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MadahiTest {

    /**
     * This runs after every test, failing ones included.
     */
    @After
    public void cancelRequests() {
        Host.cancelRequests();
    }

    /**
     * Reads the text of the view with that id found under root; root must hold a TextView with
     * that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void singersListShowsTheirTracksWithPersianCount() {
        MainActivity activity = ShellTest.launch();
        RecyclerView grid = ShellTest.singersGrid(activity);
        // Row 1 is the second singer in the grid; the stub server gives that singer seven tracks.
        grid.getChildAt(1).findViewById(R.id.media_item).performClick();
        RecyclerView tracks = ShellTest.trackList(activity);
        Host.waitFor(() -> tracks.getChildCount() > 0);
        assertEquals("\u062a\u0639\u062f\u0627\u062f : \u06f7", text(activity.findViewById(R.id.count).getRootView(), R.id.count));
        assertEquals(7, tracks.getAdapter().getItemCount());
        assertEquals("\u0631\u0648\u0636\u0647 1", text(tracks.getChildAt(0), R.id.item_title));
        // Only the end is checked, so the text before the singer's name may change.
        assertTrue(text(activity.getWindow().getDecorView(), R.id.subtitle).endsWith("\u062d\u0633\u0646 \u0627\u062d\u0645\u062f\u06cc"));
    }

    @Test
    public void newestListPagesOnScrollAndStopsAt400() {
        MainActivity activity = ShellTest.launch();
        activity.findViewById(R.id.btn_newest).performClick();
        RecyclerView tracks = ShellTest.trackList(activity);
        // The first page holds ten tracks, newest first.
        Host.waitFor(() -> tracks.getAdapter().getItemCount() == 10 && tracks.getChildCount() > 0);
        assertEquals("\u0631\u0648\u0636\u0647 28", text(tracks.getChildAt(0), R.id.item_title));

        tracks.scrollBy(0, 100000);
        // Reaching the end at once appends a null entry, the loading row of view type 0, while the
        // next page loads.
        assertEquals(11, tracks.getAdapter().getItemCount());
        assertEquals(0, tracks.getAdapter().getItemViewType(10));
        Host.waitFor(() -> tracks.getAdapter().getItemCount() == 20);
        tracks.scrollBy(0, 100000);
        // The third page holds the last eight tracks: 20 + 8 = 28.
        Host.waitFor(() -> tracks.getAdapter().getItemCount() == 28);
        tracks.scrollBy(0, 100000);
        // Another scroll adds the loading row again; the empty answer removes it and shows no
        // error.
        assertEquals(29, tracks.getAdapter().getItemCount());
        Host.waitFor(() -> tracks.getAdapter().getItemCount() == 28);
        assertEquals(View.GONE, activity.findViewById(R.id.error_text).getVisibility());
        tracks.scrollBy(0, 100000);
        // Paging has stopped: scrolling now adds no loading row.
        assertEquals(28, tracks.getAdapter().getItemCount());

        // Tapping a row puts its title into the player panel's track_title.
        tracks.getChildAt(0).findViewById(R.id.media_item).performClick();
        assertEquals(((TextView) tracks.getChildAt(0).findViewById(R.id.item_title)).getText().toString(),
                text(activity.getWindow().getDecorView(), R.id.track_title));
    }

    @Test
    public void mostViewedListComesMostViewedFirstAndGoesBackHome() {
        MainActivity activity = ShellTest.launch();
        activity.findViewById(R.id.btn_favorite).performClick();
        RecyclerView tracks = ShellTest.trackList(activity);
        Host.waitFor(() -> tracks.getChildCount() > 0);
        // The top row is the track the stub server counts as most viewed.
        assertEquals("\u0631\u0648\u0636\u0647 19", text(tracks.getChildAt(0), R.id.item_title));
        activity.findViewById(R.id.back).performClick();
        // Back must show the same HomeFragment object kept in MainActivity.firstFragment, not a
        // new one.
        Host.waitFor(() -> ShellTest.page(activity) == MainActivity.firstFragment);
    }

    @Test
    public void searchListsResultsAfterThreeCharactersAndHintsBelow() {
        MainActivity activity = ShellTest.launch();
        activity.findViewById(R.id.search_btn).performClick();
        Host.waitFor(() -> ShellTest.page(activity) instanceof MadahiSearchFragment);
        EditText input = activity.findViewById(R.id.et_search);
        TextView error = activity.findViewById(R.id.error_text);
        input.setText("\u0646\u0648");
        // Two characters are too few: the hint shows in error_text, with its digit turned Persian
        // by FormatUtils just as the page does.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(FormatUtils.format("\u062a\u0639\u062f\u0627\u062f \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631 \u062c\u0633\u062a\u062c\u0648 \u0628\u0627\u06cc\u062f \u0628\u06cc\u0634\u062a\u0631 \u0627\u0632 3 \u062d\u0631\u0641 \u0628\u0627\u0634\u062f."), error.getText().toString());

        input.setText("\u0646\u0648\u062d\u0647");
        RecyclerView results = activity.findViewById(R.id.rv_madahi_list);
        // Four characters start a search; the stub server's answer has nine tracks, and the hint
        // is hidden again.
        Host.waitFor(() -> results.getAdapter().getItemCount() == 9);
        assertEquals(View.GONE, error.getVisibility());

        // A query cut below three characters empties the list, which can be scrolled straight away.
        Host.waitFor(() -> results.getChildCount() > 0);
        input.setText("\u0646\u0648");
        results.scrollBy(0, 100000);
        Host.waitFor(() -> results.getChildCount() == 0);
    }

    @Test
    public void searchOfflineShowsNoInternet() {
        MainActivity activity = ShellTest.launch();
        MainActivity.showPage(MainActivity.searchPage);
        Host.waitFor(() -> ShellTest.page(activity) instanceof MadahiSearchFragment);
        // The test goes offline after the page is open but before typing, so the search shows
        // no_internet in error_text instead of results.
        Host.offline();
        ((EditText) activity.findViewById(R.id.et_search)).setText("\u0646\u0648\u062d\u0647");
        assertEquals(activity.getString(R.string.no_internet), text(activity.getWindow().getDecorView(), R.id.error_text));
    }

    @Test
    public void singersGridFiltersByNameAndShowsEmptyText() {
        MainActivity activity = ShellTest.launch();
        RecyclerView grid = ShellTest.singersGrid(activity);
        EditText box = activity.findViewById(R.id.search_box);
        // The count is right at once, with no wait after typing.
        box.setText("\u0631\u0636\u0627");
        assertEquals(2, grid.getAdapter().getItemCount());
        box.setText("\u0632\u0632\u0632");
        // With no match, the empty text shows and the grid hides as INVISIBLE, which keeps its
        // place in the layout.
        Host.waitFor(() -> activity.findViewById(R.id.empty_set_text).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, grid.getVisibility());
    }

    @Test
    public void singersTypedBeforeTheirLoadAnswersStillLoad() {
        MainActivity activity = ShellTest.launch();
        MainActivity.showPage(1);
        // This runs the pending replace now, so the singer page's views exist before the text is
        // typed.
        activity.getSupportFragmentManager().executePendingTransactions();
        ((EditText) activity.findViewById(R.id.search_box)).setText("\u0631\u0636\u0627");
        RecyclerView grid = activity.findViewById(R.id.singer_recyclerview);
        // Four rows, the full list, appear even though the same text leaves two once the list has
        // loaded: text typed before the answer does not hold the loaded list back.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 4);
    }

    @Test
    public void singersActivityListsAndFiltersToo() {
        Host.server();
        // The activity is only created, not started, so the text below is typed before the singers
        // load.
        ActivityController<Activity_Singers> controller = Robolectric.buildActivity(Activity_Singers.class).create();
        // Typed before the load has answered.
        ((EditText) controller.get().findViewById(R.id.searchBox)).setText("\u0645\u0647\u062f\u06cc");
        Activity_Singers activity = controller.start().resume().visible().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // As on the singer page, the full list of four shows despite the earlier text; typing
        // again then filters it down to one.
        Host.waitFor(() -> grid.getChildCount() == 4);
        ((EditText) activity.findViewById(R.id.searchBox)).setText("\u0645\u0647\u062f\u06cc");
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void singersOfflineShowErrorAndRetryLoadsThem() {
        MainActivity activity = ShellTest.launch();
        // The test goes offline before the page opens, so its first load fails and shows
        // connection_error.
        Host.offline();
        MainActivity.showPage(1);
        Host.waitFor(() -> ShellTest.page(activity) instanceof SingerListFragment);
        View error = activity.findViewById(R.id.connection_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        Host.online();
        activity.findViewById(R.id.btn_retry).performClick();
        RecyclerView grid = activity.findViewById(R.id.singer_recyclerview);
        Host.waitFor(() -> grid.getChildCount() == 4);
        // After a successful retry the error is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, error.getVisibility());
    }

    @Test
    public void homeBannerSectionAndSingerRowOpenTheirLists() {
        MainActivity activity = ShellTest.launch();
        RecyclerView sections = activity.findViewById(R.id.dashboardRecycler);
        // The test waits for two sections, the first holding nine items, before any is opened.
        Host.waitFor(() -> sections.getChildCount() == 2 && ((RecyclerView) sections.getChildAt(0).findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 9);
        View section = sections.getChildAt(0);
        assertEquals("\u0646\u0648\u062d\u0647 \u0647\u0627", text(section, R.id.categoryTitle));
        // The section's action button opens a track list with the section's nine tracks.
        section.findViewById(R.id.actionButton).performClick();
        RecyclerView found = ShellTest.trackList(activity);
        Host.waitFor(() -> found.getAdapter().getItemCount() == 9);

        MainActivity.showPage(0);
        // The home page is shown again, so its views are looked up afresh once they are present.
        Host.waitFor(() -> activity.findViewById(R.id.banner_slider) != null && activity.findViewById(R.id.image) != null);
        // The banner image opens its archive's tracks, nine from the stub server.
        activity.findViewById(R.id.image).performClick();
        RecyclerView archive = ShellTest.trackList(activity);
        Host.waitFor(() -> archive.getAdapter().getItemCount() == 9);

        MainActivity.showPage(0);
        Host.waitFor(() -> activity.findViewById(R.id.singersRecycler) != null);
        RecyclerView singers = activity.findViewById(R.id.singersRecycler);
        Host.waitFor(() -> singers.getChildCount() == 4);
        // Coming back home twice must not add sections: the reused HomeFragment still holds two.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.dashboardRecycler)).getAdapter().getItemCount());
        // The fourth singer row opens that singer's seven tracks.
        singers.getChildAt(3).findViewById(R.id.media_item).performClick();
        RecyclerView tracks = ShellTest.trackList(activity);
        Host.waitFor(() -> tracks.getAdapter().getItemCount() == 7);
        activity.findViewById(R.id.back).performClick();
        Host.waitFor(() -> ShellTest.page(activity) == MainActivity.firstFragment);
    }

    @Test
    public void homeOfflineShowsOfflineViewAndRefreshLoadsOnceOnline() {
        // The test goes offline before launch, so the home page starts on its offline view.
        Host.offline();
        MainActivity activity = ShellTest.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_layout).getVisibility());
        activity.findViewById(R.id.refresh).performClick();
        // Refreshing while still offline only shows the no_internet toast.
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        Host.online();
        activity.findViewById(R.id.refresh).performClick();
        RecyclerView singers = activity.findViewById(R.id.singersRecycler);
        Host.waitFor(() -> singers.getChildCount() == 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentLayout).getVisibility());
        // Once loaded, the content shows and the offline view is INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.offline_layout).getVisibility());
    }

    @Test
    public void homeShows503WhileServerUpdates() {
        // While updating is set, the home page must show error_503 in errortext; the finally block
        // clears it whatever the assertions do.
        Host.server().updating = true;
        try {
            MainActivity activity = ShellTest.launch();
            TextView error = activity.findViewById(R.id.errortext);
            Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.error_503), error.getText().toString());
        } finally {
            Host.server().updating = false;
        }
    }

    @Test
    public void parserSkipsOnlyTheTrackWithNoSinger() throws Exception {
        // This is a track's JSON, with its id, name and singer_tracks filled in by String.format.
        String track = "{\"track_id\":%d,\"track_viewed\":0,\"track_name\":\"t%d\",\"track_text\":\"\",\"track_year\":\"1399\",\"track_link\":\"\","
                + "\"track_media_link\":\"\",\"track_media_type\":1,\"track_type\":1,\"track_event\":1,\"singer_tracks\":%s}";
        // One page with one event, one type and one singer, and two tracks: id 1 with an empty
        // singer_tracks, and id 2 linked to singer 1.
        JSONObject page = new JSONObject("{\"event\":[{\"event_id\":1,\"event_name\":\"e\"}],\"type\":[{\"type_id\":1,\"type_name\":\"t\"}],"
                + "\"singer\":[{\"singer_id\":1,\"singer_name\":\"s\",\"singer_image_link\":\"\",\"singer_image_header_link\":\"\"}]}")
                .put("track", new JSONArray().put(new JSONObject(String.format(track, 1, 1, "[]")))
                        .put(new JSONObject(String.format(track, 2, 2, "[{\"singer_track_singer\":1}]"))));
        List<ContentItem> items = new JsonParser().parseTracks(page);
        // Only the track without a singer is dropped; the other keeps its singer's name, s.
        assertEquals(1, items.size());
        assertEquals("s", items.get(0).getSinger().getTitle());
    }

    @Test
    public void formatTurnsOnlyDigitsPersian() {
        assertEquals("\u0646\u0633\u062e\u0647 \u06f1\u06f2.\u06f0 - a", FormatUtils.format("\u0646\u0633\u062e\u0647 12.0 - a"));
    }
}
