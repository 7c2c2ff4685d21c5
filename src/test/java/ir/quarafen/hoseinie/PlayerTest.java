/*
 * Drives the audio player end to end under Robolectric. Tracks reach the player in two ways: a
 * list is tapped, or a Playlist is published to the shared PlaylistRepository. runService then
 * hands every queued service start to one PlayerService controller, as the system would for a
 * single running service. The tests read the sliding panel's labels, and the service's MediaPlayer
 * shadow fetched by reflection, to check playback, seeking, track changes and shutdown. Other
 * tests cover downloading a track to external storage, the database of downloaded tracks, the
 * downloads list and the notification built from session metadata.
 */
package ir.quarafen.hoseinie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Environment;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ir.quarafen.hoseinie.Database.HoseinieDatabase;
import ir.quarafen.hoseinie.Madahi.DownloadedTrackActivity;
import ir.quarafen.hoseinie.Madahi.DownloadedTrackFragment;
import ir.quarafen.hoseinie.MediaPlayer.NotificationBuilderHelper;
import ir.quarafen.hoseinie.MediaPlayer.PlayerService;
import ir.quarafen.hoseinie.MediaPlayer.Playlist;
import ir.quarafen.hoseinie.MediaPlayer.PlaylistRepository;
import ir.quarafen.hoseinie.model.Category;
import ir.quarafen.hoseinie.model.ContentItem;
import ir.quarafen.hoseinie.model.Media;
import ir.quarafen.hoseinie.model.Passage;
import ir.quarafen.hoseinie.model.Topic;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Runs after every test, so whatever Host.cancelRequests stops does not carry into the next
     * test.
     */
    @After
    public void cancelRequests() {
        Host.cancelRequests();
    }

    /**
     * JUnit makes a new instance for each test, so this starts null every time. Between runService
     * calls it holds the one live service; null means none was started yet, or the last one
     * stopped itself.
     */
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Every data source reports a 65000 ms length and finishes preparing 10 ms after it is
        // asked. Later steps rely on this: idling 66 seconds carries a track past its end, and
        // state checks poll instead of asserting right after a start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 10));
        Application app = RuntimeEnvironment.getApplication();
        // Acquires a client for the provider under this authority before any activity is built.
        app.getContentResolver().acquireContentProviderClient("ir.quarafen.hoseinie.com.squareup.picasso");
        // Downloads write under external storage, so the permission is granted before any test
        // taps download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Hands the intents the app started the service with to the one service, as Android would. */
    private PlayerService runService() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the queue of started-service intents. The first one builds and creates the
        // service, and each intent, the first included, is then delivered in order through
        // startCommand.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null)
                service = Robolectric.buildService(PlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        // A service that stopped itself is destroyed and dropped. The caller then gets null, and
        // the next queued start builds a fresh service.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        return service == null ? null : service.get();
    }

    /**
     * Builds a track in which only the id, title and media link vary. Each test gives distinct ids
     * and titles, because file() and the database both key on them.
     */
    private static ContentItem track(int id, String title, String media) {
        return new ContentItem(id, 3, title, "text", "1399", Host.BASE + "files/cover.png",
                new Topic(1, "\u0646\u0648\u062d\u0647"), new Media(media, 1), new Category(2, "\u0635\u0641\u0631"),
                new Passage(4, "\u0631\u0636\u0627", "s.png", "h.png"));
    }

    /**
     * Download path derived from title and id. For example, track(7, "down", ...) maps to
     * Hoseinie2/down_7.MP3 under external storage.
     */
    private static File file(ContentItem item) {
        return new File(Environment.getExternalStorageDirectory(), "Hoseinie2/" + item.getTitle() + "_" + item.getId() + ".MP3");
    }

    /**
     * Puts a playlist starting at the given index on the repository. Any service start this causes
     * sits in the queue until the next runService call.
     */
    private static void publish(List<ContentItem> items, int position) {
        Playlist playlist = new Playlist();
        playlist.setItems(items);
        playlist.setPosition(position);
        PlaylistRepository.getInstance().publish(playlist);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newestTrackTappedOnHomePlaysAndPanelShowsIt() throws Exception {
        MainActivity activity = ShellTest.launch();
        RecyclerView newest = activity.findViewById(R.id.lastTracksRecyclerView);
        // Rows exist only after the home data has loaded, so the tap waits for the first child.
        Host.waitFor(() -> newest.getChildCount() > 0);
        // The view count for item 28 is taken before the tap, so the later wait can look for one
        // more than this baseline.
        int viewed = Host.server().views(28);
        newest.getChildAt(0).findViewById(R.id.media_item).performClick();
        // These labels are checked before runService is called, so they are filled from the tap
        // alone and not by the service.
        assertEquals("\u0631\u0648\u0636\u0647 28", text(activity, R.id.track_title));
        assertEquals("\u0639\u0644\u06cc \u0631\u0636\u0627\u06cc\u06cc", text(activity, R.id.collapsed_track_artist));
        assertEquals("\u0631\u0648\u0636\u0647 - \u0635\u0641\u0631 \u06f1\u06f3\u06f9\u06f8", text(activity, R.id.track_album));

        // The tap only queued a start; the service exists from this point.
        PlayerService player = runService();
        // Polled, because the duration label can only change after the 10 ms prepare delay set in
        // setUp has passed.
        Host.waitFor(() -> text(activity, R.id.track_duration).equals("\u06f0\u06f1:\u06f0\u06f5"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowPlayer(player).getState());
        // Waits until the server has counted one more view of item 28 than the baseline.
        Host.waitFor(() -> Host.server().views(28) == viewed + 1);
        assertNotNull(shadowOf(player).getLastForegroundNotification());
    }

    @Test
    public void serviceMovesOnPausesSeeksAndHidesPanelWhenStopped() {
        MainActivity activity = ShellTest.launch();
        // Both tracks share one media file, so only the titles tell them apart in the panel.
        List<ContentItem> items = new ArrayList<>(Arrays.asList(track(1, "a", Host.BASE + "files/track.wav"), track(2, "b", Host.BASE + "files/track.wav")));
        publish(items, 0);
        PlayerService player = runService();
        Host.waitFor(() -> shadowPlayer(player).getState() == ShadowMediaPlayer.State.STARTED);

        // 66 seconds of idle time passes the 65-second length from setUp. Track "a" completes and
        // the service moves on to "b" by itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(66));
        Host.waitFor(() -> text(activity, R.id.track_title).equals("b") && shadowPlayer(player).getState() == ShadowMediaPlayer.State.STARTED);
        // Each panel button only queues a service start; the following runService delivers it.
        activity.findViewById(R.id.button_previous).performClick();
        runService();
        Host.waitFor(() -> text(activity, R.id.track_title).equals("a"));
        activity.findViewById(R.id.button_next).performClick();
        runService();
        Host.waitFor(() -> text(activity, R.id.track_title).equals("b") && shadowPlayer(player).getState() == ShadowMediaPlayer.State.STARTED);

        // Playback is running here, so this press of the play button pauses it.
        activity.findViewById(R.id.button_play).performClick();
        runService();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowPlayer(player).getState());

        // Plays back a user drag through the bar's own listener: start tracking, move to 30, stop.
        // The player then sits at 30000 ms, so one bar step stands for one second.
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        listener.onProgressChanged(seekBar, 30, true);
        listener.onStopTrackingTouch(seekBar);
        runService();
        Host.waitFor(() -> text(activity, R.id.track_elapsed_time).equals("\u06f0\u06f0:\u06f3\u06f0"));
        assertEquals(30000, shadowPlayer(player).getCurrentPositionRaw());
        // Resumes from the seek point. The elapsed label then reaches a further expected value
        // only if playback carries on from 30 seconds.
        activity.findViewById(R.id.button_play).performClick();
        runService();
        Host.waitFor(() -> text(activity, R.id.track_elapsed_time).equals("\u06f0\u06f0:\u06f3\u06f2"));

        // The last track ends; a track tapped afterwards plays in the panel still shown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(40));
        // Hands over any start the track's end caused. If the service stopped itself, runService
        // destroys it and clears the field.
        runService();
        publish(new ArrayList<>(Arrays.asList(track(3, "c", Host.BASE + "files/track.wav"))), 0);
        // Taken again rather than reusing player, because the earlier service may have been
        // replaced.
        PlayerService next = runService();
        Host.waitFor(() -> shadowPlayer(next).getState() == ShadowMediaPlayer.State.STARTED);
        // Steps the panel's scroller 50 times with 20 ms of idle time each, about one second of
        // frames, so any slide settles before the state is read.
        for (int frame = 0; frame < 50; frame++) {
            MainActivity.slidingPanel.computeScroll();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // A track published after the list ran out brings the panel back collapsed, not hidden.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, MainActivity.slidingPanel.getPanelState());
        assertEquals("c", text(activity, R.id.track_title));

        // Destroys the current service held by the field, not the one captured before the last
        // track ended.
        service.destroy();
        // The panel slides away as it is drawn; here each wait step stands for a frame.
        Host.waitFor(() -> {
            MainActivity.slidingPanel.computeScroll();
            return MainActivity.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN;
        });
    }

    @Test
    public void downloadSavesTheFileAndTheTrackItStartedWith() {
        MainActivity activity = ShellTest.launch();
        List<Runnable> background = new ArrayList<>();
        // Background tasks are captured instead of run. The download stays pending while the
        // player moves on, and it finishes only when the captured runnable is run by hand.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ContentItem item = track(7, "down", Host.BASE + "files/track.wav");
        publish(new ArrayList<>(Arrays.asList(item, track(9, "next", Host.BASE + "files/track.wav"))), 0);
        activity.findViewById(R.id.button_download).performClick();
        // The download has been handed off once a task is queued.
        Host.waitFor(() -> !background.isEmpty());
        // The notification's next button moves the player on while the file is still coming.
        PlayerService.next(activity);
        runService();
        Host.waitFor(() -> text(activity, R.id.track_title).equals("next"));
        // The download finishes only after the panel shows "next". The file and row checked below
        // must therefore belong to "down", the track that was current when download was tapped.
        background.get(0).run();
        Host.waitFor(() -> activity.getString(R.string.done_download_track).equals(ShadowToast.getTextOfLatestToast()));
        // More than 1000 bytes shows that real content arrived, not just an empty file.
        assertTrue(file(item).length() > 1000);
        List<ContentItem> stored = HoseinieDatabase.getInstance(activity).trackDao().getAllTracks();
        assertEquals(1, stored.size());
        assertEquals("down", stored.get(0).getTitle());
        // The panel now shows "next", which is not stored, so its download button stays fully
        // opaque.
        assertEquals(1f, activity.findViewById(R.id.button_download).getAlpha(), 0f);

        PlayerService.previous(activity);
        runService();
        Host.waitFor(() -> text(activity, R.id.track_title).equals("down"));
        // Returning to the stored track dims its button to 0.1, marking it as already downloaded.
        assertEquals(0.1f, activity.findViewById(R.id.button_download).getAlpha(), 0f);
        activity.findViewById(R.id.button_download).performClick();
        // A second tap on a downloaded track shows this fixed toast text, and the test stores
        // nothing more.
        assertEquals("\u0627\u06cc\u0646 \u0641\u0627\u06cc\u0644 \u0642\u0628\u0644\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u0634\u062f\u0647.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadStoresNothing() {
        MainActivity activity = ShellTest.launch();
        // The host has nothing at this link, so the download fails.
        ContentItem item = track(8, "gone", Host.BASE + "files/missing.wav");
        publish(new ArrayList<>(Arrays.asList(item)), 0);
        activity.findViewById(R.id.button_download).performClick();
        Host.waitFor(() -> activity.getString(R.string.error_download_track).equals(ShadowToast.getTextOfLatestToast()));
        // A failed download leaves no row, and the button keeps full opacity.
        assertTrue(HoseinieDatabase.getInstance(activity).trackDao().getAllTracks().isEmpty());
        assertEquals(1f, activity.findViewById(R.id.button_download).getAlpha(), 0f);
    }

    @Test
    public void downloadsListPlaysDropsMissingFilesAndDeletesOnConfirm() throws Exception {
        MainActivity activity = ShellTest.launch();
        HoseinieDatabase database = HoseinieDatabase.getInstance(activity);
        // The media link is never fetched here, since each file is created locally below.
        ContentItem[] items = {track(1, "one", "x"), track(2, "two", "x"), track(3, "three", "x")};
        for (ContentItem item : items) {
            database.trackDao().insertTrack(item);
            // The parent folder is made first, because createNewFile fails when the directory does
            // not exist.
            file(item).getParentFile().mkdirs();
            file(item).createNewFile();
        }
        activity.findViewById(R.id.download_btn).performClick();
        Host.waitFor(() -> ShellTest.page(activity) instanceof DownloadedTrackFragment && activity.findViewById(R.id.recyclerView) != null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Three rows, one for each stored track whose file exists.
        Host.waitFor(() -> list.getChildCount() == 3);

        list.getChildAt(1).findViewById(R.id.song_row).performClick();
        Host.waitFor(() -> text(activity, R.id.track_title).equals("two"));

        // The first row's file is deleted behind the list's back. The two seconds of idle time
        // then clear the one-second tap guard named in ShellTest.launch, so the next tap counts.
        file(items[0]).delete();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Tapping a row whose file is gone drops it from both the adapter and the database,
        // instead of playing it.
        list.getChildAt(0).findViewById(R.id.song_row).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, database.trackDao().getAllTracks().size());

        Host.waitFor(() -> list.getChildCount() == 2);
        // A real press: down, held past the long-press time, then up.
        View row = list.getChildAt(1).findViewById(R.id.song_row);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A long press does not change the playing track; it only raises the confirm dialog.
        assertEquals("two", text(activity, R.id.track_title));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !file(items[2]).exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // After the delete, "two" is the only stored track left.
        assertEquals("two", database.trackDao().getAllTracks().get(0).getTitle());
    }

    @Test
    public void downloadsActivityOpensWithTheStoredTracks() throws Exception {
        ContentItem item = track(5, "kept", "x");
        HoseinieDatabase.getInstance(RuntimeEnvironment.getApplication()).trackDao().insertTrack(item);
        file(item).getParentFile().mkdirs();
        file(item).createNewFile();
        // The activity is built without MainActivity, straight from the stored row and its file.
        DownloadedTrackActivity activity = Robolectric.buildActivity(DownloadedTrackActivity.class).setup().get();
        // With one stored track, the empty-list view is gone and the adapter holds that one row.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.emptyList).getVisibility());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void playerStopsHearingPlaylistsWhenItsViewGoes() {
        Host.server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The cast assumes the repository's subject is a PublishSubject, which is what
        // hasObservers is read from.
        PublishSubject<Playlist> playlists = (PublishSubject<Playlist>) PlaylistRepository.getInstance().getSubject();
        // Setup leaves the activity subscribed to playlists, and a full teardown must remove every
        // observer.
        assertTrue(playlists.hasObservers());
        main.pause().stop().destroy();
        assertFalse(playlists.hasObservers());
    }

    @Test
    public void databaseKeepsEveryColumnAndDeletesOnlyTheGivenRow() {
        HoseinieDatabase database = HoseinieDatabase.getInstance(RuntimeEnvironment.getApplication());
        ContentItem item = track(11, "kept", "m.wav");
        // A non-default progress value shows that this column round-trips too.
        item.setProgress(42);
        database.trackDao().insertTrack(item);
        database.trackDao().insertTrack(track(12, "other", "n.wav"));
        ContentItem back = database.trackDao().getAllTracks().get(0);
        // The database assigns the stored row an index, while the built item keeps 0. Only that
        // field is patched in the expected text. If back.getIndex() is 1, "index":0 becomes
        // "index":1, and every other field must match exactly.
        assertEquals(item.toString().replace("\"index\":0", "\"index\":" + back.getIndex()), back.toString());
        assertEquals("\u0646\u0648\u062d\u0647", back.getType().getLabel());
        assertEquals("m.wav", back.getMedia().getLink());

        // Deletes by the database index, not by the content id. The other row must survive.
        database.trackDao().deleteTrackById(back.getIndex());
        List<ContentItem> left = database.trackDao().getAllTracks();
        assertEquals(1, left.size());
        assertEquals("other", left.get(0).getTitle());
    }

    @Test
    public void notificationHelperFillsFromSessionMetadata() {
        MediaSessionCompat session = new MediaSessionCompat(RuntimeEnvironment.getApplication(), "test");
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, "title")
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "singer").build();
        session.setMetadata(metadata);
        // The host's controller does not hear the session by itself: it is told the same metadata.
        shadowOf((MediaController) session.getController().getMediaController()).setMetadata((MediaMetadata) metadata.getMediaMetadata());
        // The builder is expected to read title and text from the session's metadata.
        NotificationCompat.Builder builder = NotificationBuilderHelper.createNotificationBuilder(RuntimeEnvironment.getApplication(), session);
        android.app.Notification notification = builder.build();
        assertEquals("title", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertEquals("singer", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        // A delete intent is set, so dismissing the notification reaches the app.
        assertNotNull(notification.deleteIntent);
    }

    /**
     * Reads PlayerService's private field named "player" by reflection. Renaming that field makes
     * every caller fail with IllegalStateException.
     */
    private static ShadowMediaPlayer shadowPlayer(PlayerService player) {
        try {
            Field field = PlayerService.class.getDeclaredField("player");
            field.setAccessible(true);
            return shadowOf((android.media.MediaPlayer) field.get(player));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
