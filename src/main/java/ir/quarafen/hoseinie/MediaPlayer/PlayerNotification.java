/*
 * Builds the player notification for PlayerService. Previous, play-or-pause and next actions send
 * intents back to the service, and a MediaStyle is tied to the session token. The title and text
 * come from the service's current track. Picasso loads the track's cover in the background. When
 * the load finishes, or when it fails and a placeholder is used, the same builder is rebuilt and
 * posted under id 1. On API 26 and above, a low-importance channel is created the first time and
 * reused after that.
 */
package ir.quarafen.hoseinie.MediaPlayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ir.quarafen.hoseinie.R;

public class PlayerNotification {
    private final PlayerService service;
    private final NotificationManager notificationManager;

    private final NotificationCompat.Action playAction;
    private final NotificationCompat.Action pauseAction;
    private final NotificationCompat.Action nextAction;
    private final NotificationCompat.Action previousAction;
    /**
     * All notifications use this one channel id, and createChannel only creates the channel if it
     * does not exist yet.
     */
    private String channelId = "0";

    /**
     * Holds the loaded cover, or the placeholder if loading failed. It is set only by the Picasso
     * callbacks.
     */
    private Bitmap coverBitmap;

    private String logTag = PlayerNotification.class.getName();

    public PlayerNotification(PlayerService service) {
        this.service = service;
        Intent nextIntent = new Intent(service, PlayerService.class);
        nextIntent.setAction(PlayerService.ACTION_NEXT);
        // Next and previous share request code 0 but are still separate pending intents, because
        // their intent actions differ.
        PendingIntent nextPendingIntent = PendingIntent.getService(service, 0, nextIntent, 0);

        Intent previousIntent = new Intent(service, PlayerService.class);
        previousIntent.setAction(PlayerService.ACTION_PREVIOUS);
        PendingIntent previousPendingIntent = PendingIntent.getService(service, 0, previousIntent, 0);

        Intent pauseIntent = new Intent(service, PlayerService.class);
        pauseIntent.setAction(PlayerService.ACTION_PAUSE);
        PendingIntent pausePendingIntent = PendingIntent.getService(service, 2, pauseIntent, 0);

        Intent playIntent = new Intent(service, PlayerService.class);
        playIntent.setAction(PlayerService.ACTION_PLAY);
        PendingIntent playPendingIntent = PendingIntent.getService(service, 3, playIntent, 0);

        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        playAction = new NotificationCompat.Action(R.drawable.ic_play_white_24dp, "Play", playPendingIntent);
        pauseAction = new NotificationCompat.Action(R.drawable.ic_pause_white_24dp, "Pause", pausePendingIntent);
        nextAction = new NotificationCompat.Action(R.drawable.ic_next_white_24dp, "Next", nextPendingIntent);
        previousAction = new NotificationCompat.Action(R.drawable.ic_previous_white_24dp, "Previous", previousPendingIntent);

        // Removes every notification the app currently has posted, so none from an earlier player
        // stays next to the new one.
        notificationManager.cancelAll();
    }

    /**
     * The actions are added in a fixed order: previous, then play or pause, then next. The
     * compact-view indices 0, 1 and 2 point at these slots, so changing the order changes which
     * buttons show when the notification is collapsed.
     */
    private NotificationCompat.Builder buildNotification(MediaSessionCompat.Token token, boolean playing) {
        if (supportsChannels())
            createChannel();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, channelId);
        notificationBuilder
                .setSmallIcon(supportsChannels() ? R.mipmap.ic_launcher : R.drawable.ic_notification)
                .setContentTitle(service.currentTrack.getTitle())
                .setContentText(service.currentTrack.getSinger().getTitle() + " - " + service.currentTrack.getEvent().getName());

        // This ImageView is never put in a layout. It only gives Picasso a target, so the loaded
        // drawable can be read back as a bitmap.
        final ImageView imageView = new ImageView(service);
        RequestCreator requestCreator = Picasso.get().load(service.currentTrack.getUrl());
        requestCreator.placeholder(R.drawable.music_placeholder2);
        // The cover loads asynchronously, so once it is set on the builder the notification is
        // posted again, under the service's foreground id, to show it.
        requestCreator.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // The cast assumes Picasso put a BitmapDrawable into the view.
                coverBitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                notificationBuilder.setLargeIcon(coverBitmap);
                notificationManager.notify(1, notificationBuilder.build());
                Log.d(logTag, "loadCover onSuccess");
            }

            @Override
            public void onError(Exception e) {
                // If loading fails, the placeholder resource is decoded so the reposted
                // notification still has a large icon.
                coverBitmap = BitmapFactory.decodeResource(service.getResources(), R.drawable.music_placeholder2);
                notificationBuilder.setLargeIcon(coverBitmap);
                notificationManager.notify(1, notificationBuilder.build());
                Log.d(logTag, "loadCover onError");
            }
        });

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        // previous, play/pause and next in the compact view
        mediaStyle.setShowActionsInCompactView(0, 1, 2);
        // Linking the session token lets the system connect this notification with the session's
        // playback state and controls.
        mediaStyle.setMediaSession(token);
        notificationBuilder.setStyle(mediaStyle);

        notificationBuilder.addAction(previousAction);
        // The middle slot switches by state: pause while playing, play otherwise.
        notificationBuilder.addAction(playing ? pauseAction : playAction);
        notificationBuilder.addAction(nextAction);

        return notificationBuilder;
    }

    /**
     * Required on API 26 and above to create a {@link android.app.NotificationChannel}
     */
    private void createChannel() {
        // A channel's settings cannot be changed once it exists, so edits to the values below only
        // take effect when the channel has not been created yet.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "MediaSession", NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setDescription("MediaSession and MediaPlayer");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(
                    new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(notificationChannel);
            Log.d(logTag, "createChannel: New channel created");
        } else {
            Log.d(logTag, "createChannel: Existing channel reused");
        }
    }

    private boolean supportsChannels() {
        // Notification channels exist from Android O (API 26).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The argument order here is playing first, then token, which is the reverse of
     * buildNotification.
     */
    public Notification createNotification(boolean playing, MediaSessionCompat.Token token) {
        NotificationCompat.Builder playerNotificationBuilder = buildNotification(token, playing);

        // Built from the builder before the cover callback has run, so the first notification may
        // lack the cover until the callback posts it again.
        return playerNotificationBuilder.build();

    }

}
