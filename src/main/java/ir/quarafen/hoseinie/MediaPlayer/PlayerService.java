/*
 * Plays the tracks of a Playlist with one MediaPlayer and a media session, both made in onCreate
 * and released in onDestroy. Callers never bind: each static helper starts the service with an
 * action intent, and onStartCommand dispatches on that action. ACTION_SET_PLAYLIST must come
 * first, since until a track is loaded every other action is dropped. Track changes go through
 * moveTo and loadTrack, which prepare asynchronously, and onPrepared starts playback if playing is
 * set by then. The playing and prepared flags are the shared state the handlers check before
 * touching the player.
 */
package ir.quarafen.hoseinie.MediaPlayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import ir.quarafen.hoseinie.model.ContentItem;

import java.io.File;
import java.io.IOException;

/**
 * Plays a Playlist in the foreground. Its static helpers and PlayerNotification's buttons start it
 * with an action; it reports its state to PlayerFragment through GUI_UPDATE_ACTION broadcasts and
 * DELETE_ACTION when it stops.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    public static final String ACTION_PLAY = "ir.quarafen.hoseinie.MediaPlayer.action.ACTION_PLAY";
    public static final String ACTION_PAUSE = "ir.quarafen.hoseinie.MediaPlayer.action.ACTION_PAUSE";
    public static final String ACTION_NEXT = "ir.quarafen.hoseinie.MediaPlayer.action.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "ir.quarafen.hoseinie.MediaPlayer.action.ACTION_PREVIOUS";
    public static final String ACTION_SET_PLAYLIST = "ir.quarafen.hoseinie.MediaPlayer.action.ACTION_SET_PLAYLIST";
    public static final String ACTION_SEEK = "ir.quarafen.hoseinie.MediaPlayer.action.ACTION_SEEK";
    public static final String ACTION_GUI_UPDATE = "ir.quarafen.hoseinie.MediaPlayer.action.ACTION_GUI_UPDATE";

    ContentItem currentTrack;
    private Playlist playlist;
    private MediaPlayer player;
    private MediaSessionCompat session;
    private PlayerNotification notification;
    private boolean prepared;
    private boolean playing;
    /**
     * Each run broadcasts the times and posts itself again a second later while playing is set;
     * once playing is cleared, the next run ends the loop.
     */
    private final Handler handler = new Handler();
    private final Runnable guiUpdater = new Runnable() {
        @Override
        public void run() {
            sendGuiUpdate(false);
            if (playing)
                handler.postDelayed(this, 1000);
        }
    };

    private static void start(Context context, Intent intent) {
        context.startService(intent.setClass(context, PlayerService.class));
    }

    public static void setPlaylist(Context context, Playlist playlist) {
        start(context, new Intent(ACTION_SET_PLAYLIST).putExtra("PLAYLIST", playlist));
    }

    public static void play(Context context) {
        start(context, new Intent(ACTION_PLAY));
    }

    public static void pause(Context context) {
        start(context, new Intent(ACTION_PAUSE));
    }

    public static void next(Context context) {
        start(context, new Intent(ACTION_NEXT));
    }

    public static void previous(Context context) {
        start(context, new Intent(ACTION_PREVIOUS));
    }

    public static void seekTo(Context context, int milliseconds) {
        start(context, new Intent(ACTION_SEEK).putExtra("POSITION", milliseconds));
    }

    public static void requestGuiUpdate(Context context) {
        start(context, new Intent(ACTION_GUI_UPDATE));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        session = new MediaSessionCompat(this, "PlayerService");
        notification = new PlayerNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches none of the action branches below.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_SET_PLAYLIST.equals(action)) {
            playlist = (Playlist) intent.getSerializableExtra("PLAYLIST");
            // This loads and prepares the track at the playlist's position without changing
            // playing, so the new playlist sounds only if playback was already on or a later
            // ACTION_PLAY comes.
            loadTrack();
        } else if (currentTrack == null) {
            return START_NOT_STICKY;
        } else if (ACTION_PLAY.equals(action)) {
            playing = true;
            // When the player is not yet prepared, onPrepared starts playback instead, because
            // playing is already set.
            if (prepared)
                player.start();
            showNotification();
            // Removing first keeps a single update loop: two plays in a row would otherwise post
            // two runnables, each reposting itself every second.
            handler.removeCallbacks(guiUpdater);
            handler.post(guiUpdater);
        } else if (ACTION_PAUSE.equals(action)) {
            if (prepared)
                player.pause();
            showPaused();
        } else if (ACTION_NEXT.equals(action)) {
            // Example: at position 2 of a three-track playlist, moveTo(3) is out of range and
            // nothing happens.
            moveTo(playlist.getPosition() + 1);
        } else if (ACTION_PREVIOUS.equals(action)) {
            moveTo(playlist.getPosition() - 1);
        } else if (ACTION_SEEK.equals(action)) {
            if (prepared)
                player.seekTo(intent.getIntExtra("POSITION", 0));
            sendGuiUpdate(false);
        } else if (ACTION_GUI_UPDATE.equals(action)) {
            sendGuiUpdate(true);
        }
        return START_NOT_STICKY;
    }

    /**
     * Goes to that index of the playlist and plays it when playing; an index outside the playlist
     * is ignored.
     */
    private void moveTo(int index) {
        if (index < 0 || index >= playlist.getItems().size())
            return;
        playlist.setPosition(index);
        loadTrack();
        // While paused, the notification is left as it is; the new track is prepared, but
        // onPrepared will not start it.
        if (playing)
            showNotification();
    }

    /**
     * Prepares the playlist's current track: the downloaded file when it exists, else its link.
     */
    private void loadTrack() {
        currentTrack = playlist.getItems().get(playlist.getPosition());
        // For a track titled t with id 5, the file looked for is Hoseinie2/t_5.MP3 under the
        // external storage directory.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Hoseinie2/"
                + currentTrack.getTitle() + "_" + currentTrack.getId() + ".MP3");
        prepared = false;
        // reset brings the player back to its idle state, the only state in which setDataSource is
        // accepted, whatever the previous track was doing.
        player.reset();
        try {
            player.setDataSource(file.exists() ? file.getPath() : currentTrack.getMedia().getLink());
            player.prepareAsync();
        } catch (IOException e) {
            Log.d("PlayerService", "cannot play " + currentTrack.getTitle(), e);
        }
        // The new track is sent at once, before preparing ends; the times follow from onPrepared.
        sendGuiUpdate(true);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (playing)
            player.start();
        sendGuiUpdate(false);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Example: when the last of three tracks ends at position 2, 3 is not below 3, so the else
        // branch runs.
        if (playlist.getPosition() + 1 < playlist.getItems().size()) {
            moveTo(playlist.getPosition() + 1);
        } else {
            // The playlist has ended: the service stays, paused, so the panel stays usable.
            showPaused();
        }
    }

    /**
     * Stops counting as playing and keeps the notification, out of the foreground.
     */
    private void showPaused() {
        playing = false;
        showNotification();
        // Passing false keeps the notification shown while the service leaves the foreground.
        stopForeground(false);
    }

    private void showNotification() {
        // Every call reuses id 1, so the one notification is replaced with one built for the
        // current playing state.
        startForeground(1, notification.createNotification(playing, session.getSessionToken()));
    }

    /**
     * Sends the track when it changes or is asked for, else the times: the fragment resets the
     * elapsed time when it shows a track.
     */
    private void sendGuiUpdate(boolean withTrack) {
        if (currentTrack == null)
            return;
        Intent intent = new Intent("GUI_UPDATE_ACTION");
        if (withTrack) {
            intent.putExtra("DATA_EXTRA", currentTrack);
        } else if (prepared) {
            intent.putExtra("TOTAL_TIME_VALUE_EXTRA", player.getDuration());
            intent.putExtra("ACTUAL_TIME_VALUE_EXTRA", player.getCurrentPosition());
        }
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Clearing playing and the callbacks before release keeps a pending guiUpdater from
        // reading the released player.
        playing = false;
        handler.removeCallbacks(guiUpdater);
        player.release();
        session.release();
        stopForeground(true);
        sendBroadcast(new Intent("DELETE_ACTION"));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
