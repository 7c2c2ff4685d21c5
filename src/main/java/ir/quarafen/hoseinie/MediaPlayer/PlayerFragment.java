/*
 * Shows the now-playing screen for tracks played through PlayerService, lets the user control
 * playback and saves the current track to external storage. A playlist pushed by
 * PlaylistRepository's subject reaches the observer, which picks the current item, fills the
 * views, hands the playlist to PlayerService and starts it. After that, state comes back as
 * broadcasts to PlaybackReceiver, registered in onResume and unregistered in onPause, which moves
 * the seek bar, updates the times and replaces the track. The isSeeking flag is shared by the seek
 * bar listener and the receiver. Downloads run in DownloadTrackTask after permission and
 * connectivity checks, and finished tracks are stored in the local database, which also sets how
 * dim the download button is.
 */
package ir.quarafen.hoseinie.MediaPlayer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import network.connection.checker.ConnectionChecker;

import ir.quarafen.hoseinie.Database.HoseinieDatabase;
import ir.quarafen.hoseinie.MainActivity;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.model.ContentItem;
import ir.quarafen.hoseinie.network.ApiConstants;
import ir.quarafen.hoseinie.network.JsonRequester;
import ir.quarafen.hoseinie.network.ResponseListener;
import ir.quarafen.hoseinie.utils.FormatUtils;
import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerFragment extends Fragment {

    /**
     * Both are assigned in onCreateView and stay null until the layout is inflated.
     */
    public View contentView;
    public ImageView overlayImage;
    /**
     * A new dialog is made for each download in startDownload; the task shows it in onPreExecute
     * and dismisses it in onPostExecute.
     */
    ProgressDialog downloadDialog;
    HoseinieDatabase database;
    /**
     * Bound to the thread that constructs the fragment; here it only clears isSeeking after a
     * delay.
     */
    private Handler handler = new Handler();
    private SeekBar seekBar;
    private TextView elapsedTimeText;
    private TextView durationText;
    private TextView titleText;
    private TextView artistText;
    private TextView albumText;
    private TextView collapsedTitleText;
    private TextView collapsedArtistText;
    private ImageView playPauseButton;
    private ImageView downloadButton;
    private ImageView addToPlaylistButton;
    private ImageView albumArtImage;
    private ImageView albumArtBackground;
    private ImageView nextButton;
    private ImageView previousButton;
    /**
     * Created lazily in onResume and then kept, so each resume registers the same instance again.
     */
    private PlaybackReceiver playbackReceiver;
    /**
     * True from the moment the user touches the seek bar until 150 ms after release; meanwhile
     * PlaybackReceiver ignores elapsed-time updates.
     */
    private boolean isSeeking;
    /**
     * Local view of playback state that chooses between pause and play on the play button; set by
     * playCurrentTrack, pausePlayback and resumePlayback, never by broadcasts.
     */
    private boolean isPlaying;
    /**
     * Last playlist received from the subject; its position selects currentTrack in
     * playCurrentTrack.
     */
    private Playlist playlist;
    /**
     * Set from the playlist or from a DATA_EXTRA broadcast; track info and the download button
     * both read it, so they need it to be non-null.
     */
    private ContentItem currentTrack;
    private TapsellBannerView bannerAdView;
    /**
     * Captured in onSubscribe so that onDestroyView can dispose it.
     */
    private Disposable playlistSubscription;


    /**
     * Builds the base file name as title, underscore, id; title "Song" with id 42 gives "Song_42".
     * The id keeps tracks with equal titles apart, and the download task appends ".MP3".
     */
    private String buildTrackFileName(ContentItem track) {
        StringBuffer stringBuilder = new StringBuffer();
        stringBuilder.append(track.getTitle());
        stringBuilder.append("_");
        stringBuilder.append(track.getId());

        return stringBuilder.toString();
    }

    /**
     * Logs an event with no parameters; needs the fragment to be attached, since getActivity() is
     * passed.
     */
    private void logAnalyticsEvent(String event) {
        FirebaseAnalytics.getInstance(getActivity()).logEvent(event, null);
    }

    /**
     * Counts a track as downloaded when any stored row has the same id; titles are not compared.
     * All rows are loaded on each call, and an empty table gives false.
     */
    private boolean isTrackDownloaded(ContentItem currentTrack) {
        List<ContentItem> trackList = database.trackDao().getAllTracks();
        boolean isDownloaded = false;

        for (ContentItem item : trackList) {
            if (item.getId() == currentTrack.getId()) {
                isDownloaded = true;
                break;
            } else {
                isDownloaded = false;
            }
        }
        return isDownloaded;
    }

    /**
     * Formats seconds as mm:ss, or as hh:mm:ss once an hour is reached. For 75: second 15, minute
     * 1, hour 0, giving "01:15". For 3725: hour 1, minute 2, second 5, giving "01:02:05". Hours
     * are not capped, so 90000 gives "25:00:00".
     */
    private static String formatTime(int seconds) {
        long second = seconds % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60));
        if (hour != 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);

        } else
            return String.format("%02d:%02d", minute, second);

    }

    /**
     * The URL is the base URL, then the track path, then the id, so id 7 ends in "7". Errors are
     * only logged under the "Volley" tag.
     */
    private void fetchTrackDetails(int trackId) {
        JsonRequester requester = new JsonRequester(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response, JSONArray pureResponse) {
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("Volley", String.valueOf(error));
            }
        }, getActivity());
        requester.requestJsonObject(new String(ApiConstants.BASE_URL) + new String(ApiConstants.TRACK_PATH) + trackId);
    }

    /**
     * The seek bar counts whole seconds, because its max is set from the total time divided by
     * 1000, so progress is turned back into milliseconds: 95 becomes 95000.
     */
    private void seekTo(int progress) {
        PlayerService.seekTo(getActivity(), progress * 1000);
    }

    /**
     * From API 23 the storage permission is requested at runtime through Dexter; below that the
     * install-time grant applies and only connectivity is checked. Both paths need a live
     * connection before startDownload runs.
     */
    private void checkStoragePermissionAndDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(getActivity()).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            ConnectionChecker connectionChecker = new ConnectionChecker(getActivity());
                            if (connectionChecker.getNetworkState().isConnected()) {
                            startDownload(); }
                            else
                                Toast.makeText(getActivity(), R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // check for permanent denial of permission
                            if (response.isPermanentlyDenied()) {
                                // navigate user to app settings
                                Toast.makeText(getActivity(), "\u0628\u0631\u0627\u06cc \u062f\u0627\u0646\u0644\u0648\u062f \u0628\u0627\u06cc\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u062d\u0627\u0641\u0638\u0647 \u062f\u0627\u062f\u0647 \u0634\u0648\u062f.", Toast.LENGTH_SHORT).show();
                                // For a permanent denial the system dialog can no longer appear,
                                // so this intent opens this package's app details page, where the
                                // permission can be granted by hand; a non-permanent denial does
                                // nothing.
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continuing the request lets the system dialog show again without a
                            // rationale screen first.
                            token.continuePermissionRequest();
                        }
                    }).check();
        } else {
            ConnectionChecker connectionChecker = new ConnectionChecker(getActivity());
            if (connectionChecker.getNetworkState().isConnected()) {
                startDownload();
            }
            else
                Toast.makeText(getActivity(), R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each onNext plays the pushed playlist from its stored position. onError and onComplete do
     * nothing, and under RxJava's contract no further playlists arrive on this subscription after
     * either one.
     */
    private Observer<Playlist> createPlaybackListener() {
        return new Observer<Playlist>() {
            @Override
            public void onSubscribe(Disposable d) {
                playlistSubscription = d;
            }

            @Override
            public void onNext(Playlist item) {
                playlist = item;
                // The pause icon is set before playback starts, matching the isPlaying value that
                // playCurrentTrack sets.
                playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
                playCurrentTrack();
                logAnalyticsEvent("Play_Track");
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Returns early when detached, since every later step needs an activity. The playlist position
     * must be within its items, or List.get throws. The views are filled before the service is
     * told to play.
     */
    private void playCurrentTrack() {
        if (getActivity() == null) return;
        currentTrack = playlist.getItems().get(playlist.getPosition());
        updateTrackInfo();
        fetchTrackDetails(currentTrack.getId());
        // The whole playlist goes to the service, which then handles next and previous on its own.
        PlayerService.setPlaylist(getActivity(), playlist);
        PlayerService.play(getActivity());
        isPlaying = true;
        // A banner ad is loaded again for every track that starts.
        bannerAdView.loadAd(getActivity(),"YOUR_TAPSELL_ZONE_ID",TapsellBannerType.BANNER_320x50);}

    /**
     * The dialog is built here and shown by the task's onPreExecute, which execute() runs on the
     * main thread before it returns.
     */
    private void startDownload() {
        downloadDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogTheme);
        downloadDialog.setMessage("\u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f...");
        // The dialog starts indeterminate and turns into a 0 to 100 bar at the first progress
        // update, which only comes when the content length is known.
        downloadDialog.setIndeterminate(true);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(false);
        Window window = downloadDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_background);

        // execute this when the downloader must be fired
        final DownloadTrackTask downloadTask = new DownloadTrackTask(getActivity());
        // The track's media link is the download URL; the task has already captured currentTrack
        // when it was constructed.
        downloadTask.execute(currentTrack.getMedia().getLink());

        // The dialog is not cancelable, so this listener only runs if the dialog is cancelled from
        // code; cancel(true) sets the flag that the read loop checks on every chunk.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });
    }

    // Progress broadcasts are ignored until shortly after the user releases the seek bar.
    private void clearSeekingDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSeeking = false;
            }
        }, 150);
    }

    /**
     * Copies one URL into a file on external storage on a background thread, holding a partial
     * wake lock so the CPU stays awake. doInBackground returns null on success or an error text,
     * and onPostExecute uses that to choose between recording the track and showing an error.
     */
    private class DownloadTrackTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock wakeLock;
        // The track shown when the download starts; the player may move on before it ends.
        private ContentItem track = currentTrack;

        public DownloadTrackTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Only the first URL passed to execute is used.
                URL url = new URL(sUrl[0]);
                // Firebase Performance wraps the connection so the request is measured; the cast
                // holds for http and https URLs.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // A status other than 200 is returned as text rather than thrown, so it takes the
                // same error path in onPostExecute.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // Gives -1 when the server sends no length; then no progress is published and the
                // dialog stays indeterminate.
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/Hoseinie2/");
                // If the folder cannot be made, the FileOutputStream below throws and the catch
                // returns that exception as text.
                if (!folder.exists())
                    //If there is no folder it will be created.
                    folder.mkdirs();
                String fileName = buildTrackFileName(track);
                // A file with the same name is overwritten.
                output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/Hoseinie2/"
                        + fileName + ".MP3");

                // Copies in 4096-byte chunks. The percentage is worked out in long, so total*100
                // does not overflow: 2048000 bytes of 4096000 gives 50.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }

                    total += count;
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Streams are closed on every path; errors while closing are ignored and do not
                // change the result.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. It releases the lock taken in onPreExecute and dismisses
            // the dialog, and it logs the event for both success and failure.
            wakeLock.release();
            downloadDialog.dismiss();

            logAnalyticsEvent("Download_Track");

            if (result != null) {
                Toast.makeText(context, R.string.error_download_track, Toast.LENGTH_LONG).show();
                Log.d("Download error: ", result);
            } else {
                // Stores the task's own track but sets the button alpha from currentTrack, so the
                // button matches whichever track is shown now.
                database.trackDao().insertTrack(track);
                downloadButton.setAlpha(isTrackDownloaded(currentTrack) ? 0.1f : 1f);
                Toast.makeText(context, R.string.done_download_track, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread for each publishProgress call.
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            downloadDialog.setIndeterminate(false);
            downloadDialog.setMax(100);
            downloadDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wake lock tag is the task's class name.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            wakeLock.acquire();
            downloadDialog.show();

            // The dialog's standard message view only exists after show(), so it is styled here
            // and not before.
            TextView view = downloadDialog.findViewById(android.R.id.message);
            view.setTextColor(Color.WHITE);
            Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/_iransans_regular.ttf");
            view.setTypeface(font2);
        }
    }

    @Override
    public void onPause() {
        // The receiver is unregistered so broadcasts stop while paused; the instance is kept for
        // onResume.
        super.onPause();
        if (playbackReceiver != null) {
            getActivity().unregisterReceiver(playbackReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is a static class, so the fragment reference is given to it explicitly.
        if (playbackReceiver == null) {
            playbackReceiver = new PlaybackReceiver();
            playbackReceiver.setFragment(this);
        }
        // onReceive acts only on GUI_UPDATE_ACTION and DELETE_ACTION; the other registered actions
        // reach it and have no effect.
        IntentFilter filter = new IntentFilter();
        filter.addAction("GUI_UPDATE_ACTION");
        filter.addAction("NEXT_ACTION");
        filter.addAction("PREVIOUS_ACTION");
        filter.addAction("PLAY_ACTION");
        filter.addAction("PAUSE_ACTION");
        filter.addAction("LOADED_ACTION");
        filter.addAction("LOADING_ACTION");
        filter.addAction("DELETE_ACTION");
        filter.addAction("COMPLETE_ACTION");

        getActivity().registerReceiver(playbackReceiver, filter);
        // Asks the service for a fresh state broadcast so the views catch up with anything that
        // happened while paused.
        PlayerService.requestGuiUpdate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container, Bundle savedInstanceState) {
        View rootView = i.inflate(R.layout.fragment_player, container, false);

        // The database is set before any listener that reads it can run.
        database = HoseinieDatabase.getInstance(getContext());
        Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_path));
        // The medium font is applied to the time, title, artist and album text views.
        Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/_iransans_medium.ttf");

        titleText = rootView.findViewById(R.id.track_title);
        collapsedTitleText = rootView.findViewById(R.id.collapsed_track_title);
        collapsedArtistText = rootView.findViewById(R.id.collapsed_track_artist);
        artistText = rootView.findViewById(R.id.track_artist);
        durationText = rootView.findViewById(R.id.track_duration);
        elapsedTimeText = rootView.findViewById(R.id.track_elapsed_time);
        albumText = rootView.findViewById(R.id.track_album);
        contentView = rootView.findViewById(R.id.player_content);

        bannerAdView = rootView.findViewById(R.id.banner_ad_view);

        elapsedTimeText.setTypeface(font2);
        durationText.setTypeface(font2);
        titleText.setTypeface(font2);
        artistText.setTypeface(font2);
        albumText.setTypeface(font2);
        playPauseButton = rootView.findViewById(R.id.button_play);
        downloadButton = rootView.findViewById(R.id.button_download);
        addToPlaylistButton = rootView.findViewById(R.id.button_add_to_playlist);
        albumArtImage = rootView.findViewById(R.id.album_art);
        albumArtBackground = rootView.findViewById(R.id.background_album_art);
        overlayImage = rootView.findViewById(R.id.blur_image);

        nextButton = rootView.findViewById(R.id.button_next);
        previousButton = rootView.findViewById(R.id.button_previous);
        seekBar = rootView.findViewById(R.id.seek_bar);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    pausePlayback();
                    playPauseButton.setImageResource(R.drawable.ic_play_white_24dp);
                } else {
                    resumePlayback();
                    playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
                }
            }
        });

        // Subscribes each time the view is created; onDestroyView disposes the subscription taken
        // in onSubscribe.
        PlaylistRepository.getInstance().getSubject().subscribe(createPlaybackListener());
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentTrack must already be set by a playlist or a DATA_EXTRA broadcast, or the
                // id lookup dereferences null.
                if (!isTrackDownloaded(currentTrack))
                    checkStoragePermissionAndDownload();
                else
                    Toast.makeText(getActivity(), "\u0627\u06cc\u0646 \u0641\u0627\u06cc\u0644 \u0642\u0628\u0644\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u0634\u062f\u0647.", Toast.LENGTH_SHORT).show();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });

        addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a fixed message only; no playlist is changed.
                Toast.makeText(getActivity(), "\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u0645\u0648\u0631\u062f \u0639\u0644\u0627\u0642\u0647 \u0647\u0627 \u0628\u0632\u0648\u062f\u06cc \u0627\u0636\u0627\u0641\u0647 \u0645\u06cc\u0634\u0648\u062f.", Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
    }

    /**
     * Disposing stops onNext from touching views of a destroyed layout, and it keeps a recreated
     * view from running two observers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's subscription ends with it; onCreateView subscribes again.
        playlistSubscription.dispose();
    }

    /**
     * The service moves to the next track; a state broadcast is requested right after so the
     * receiver refreshes the screen.
     */
    public void playNext() {
        PlayerService.next(getActivity());
        PlayerService.requestGuiUpdate(getActivity());
    }

    /**
     * isPlaying changes at once, without waiting for a broadcast from the service.
     */
    public void pausePlayback() {
        PlayerService.pause(getActivity());
        isPlaying = false;
    }

    public void resumePlayback() {
        PlayerService.play(getActivity());
        isPlaying = true;
    }

    public void playPrevious() {
        PlayerService.previous(getActivity());
        PlayerService.requestGuiUpdate(getActivity());
    }

    /**
     * Fills the views from currentTrack; type, event and singer must be non-null. The album line
     * reads "<label> - <event> <year>", with event and year passed through FormatUtils. Elapsed
     * time resets to "00:00" because m and s stay zero. Each call installs a new seek bar listener
     * in place of the old one.
     */
    public void updateTrackInfo() {
        StringBuffer stringBuilder = new StringBuffer();
        stringBuilder.append(currentTrack.getType().getLabel());
        stringBuilder.append(" - ");
        stringBuilder.append(FormatUtils.format(currentTrack.getEvent().getName()));
        stringBuilder.append(" ");
        stringBuilder.append(FormatUtils.format(currentTrack.getYear()));
        int m = 0, s = 0;

        titleText.setText(currentTrack.getTitle());
        collapsedTitleText.setText(currentTrack.getTitle());
        artistText.setText(currentTrack.getSinger().getTitle());
        collapsedArtistText.setText(currentTrack.getSinger().getTitle());
        albumText.setText(stringBuilder.toString());
        String elapsedTime = String.format("%02d:%02d", m, s);
        elapsedTimeText.setText(FormatUtils.format(elapsedTime));
        if (isTrackDownloaded(currentTrack))
            downloadButton.setAlpha(0.1f);
        else
            downloadButton.setAlpha(1f);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last reported value, read in onStopTrackingTouch as the seek target.
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
                PlayerFragment.this.seekBar.setProgress(progress);
                // Only drags update the elapsed text here; positions from broadcasts set it in the
                // receiver.
                if (fromUser) {
                    elapsedTimeText.setText(FormatUtils.format(formatTime(progress)));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // isSeeking is cleared after a delay, and the seek uses the last progress value in
                // seconds.
                clearSeekingDelayed();
                seekTo(progress);
            }
        });

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.music_placeholder2)
                .error(R.drawable.music_placeholder2);
        // The same image URL is loaded into the foreground and the background; the placeholder
        // shows while loading and on failure.
        Glide.with(getActivity()).load(currentTrack.getUrl())
                .apply(requestOptions).into(albumArtImage);
        Glide.with(getActivity()).load(currentTrack.getUrl())
                .apply(requestOptions).into(albumArtBackground);

    }

    /**
     * Keeps a fragment reference given by setFragment, and only gets broadcasts between onResume
     * and onPause.
     */
    public static class PlaybackReceiver extends BroadcastReceiver {
        private PlayerFragment fragment;
        private int currentSeconds;

        public void setFragment(PlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("GUI_UPDATE_ACTION")) {
                if (intent.hasExtra("TOTAL_TIME_VALUE_EXTRA")) {
                    // Extras are in milliseconds and are cut to whole seconds, so 185999 becomes
                    // 185 and shows as "03:05".
                    int totalTime = intent.getIntExtra("TOTAL_TIME_VALUE_EXTRA", 0) / 1000;
                    String totalString = formatTime(totalTime);

                    if (fragment.seekBar != null) {
                        // The max is in seconds, matching the factor of 1000 in seekTo.
                        fragment.seekBar.setMax(totalTime);
                    }
                    if (fragment.durationText != null) {
                        fragment.durationText.setText(FormatUtils.format(totalString));
                    }
                }
                if (intent.hasExtra("ACTUAL_TIME_VALUE_EXTRA")) {
                    String actualTime;
                    // While seeking, this return drops the rest of the broadcast, including any
                    // DATA_EXTRA in the same intent.
                    if (fragment.isSeeking) return;
                    int actualSeconds = intent.getIntExtra("ACTUAL_TIME_VALUE_EXTRA", 0)/1000;

                    actualTime = formatTime(actualSeconds);
                    currentSeconds= actualSeconds;
                    if (fragment.seekBar != null) {
                        fragment.seekBar.setProgress(actualSeconds);
                    }
                    if (fragment.elapsedTimeText != null) {
                        fragment.elapsedTimeText.setText(FormatUtils.format(actualTime));
                    }
                }

                if (intent.hasExtra("DATA_EXTRA")) {
                    // Replaces the shown track with the service's copy; the fragment's playlist is
                    // left unchanged.
                    fragment.currentTrack = (ContentItem) intent.getSerializableExtra("DATA_EXTRA");
                    fragment.updateTrackInfo();

                }

            }
            // A delete broadcast hides the player's sliding panel through MainActivity's static
            // slidingPanel.
            if (intent.getAction().equals("DELETE_ACTION")) {
                if (fragment != null) {
                    MainActivity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                } else
                    PlayerService.requestGuiUpdate(fragment.getActivity());
            }
        }
    }
}
