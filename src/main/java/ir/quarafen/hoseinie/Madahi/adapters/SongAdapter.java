/*
 * Lists downloaded tracks for a DownloadedTrackFragment host, binding the title, the singer and
 * type, the event and year, and a cover image. A tap checks that the track's MP3 is still on
 * external storage. If so, it publishes a playlist of every listed track, starting at that row,
 * through PlaylistRepository; otherwise it deletes the track's database row and its list entry. A
 * long press asks for confirmation and deletes the file, and only a successful delete removes the
 * database row and the list entry. Each removal goes through removeSong and is followed by the
 * host's updateEmptyView, so the host's empty state follows the list.
 */
package ir.quarafen.hoseinie.Madahi.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import ir.quarafen.hoseinie.Database.HoseinieDatabase;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.Madahi.DownloadedTrackFragment;
import ir.quarafen.hoseinie.MediaPlayer.Playlist;
import ir.quarafen.hoseinie.MediaPlayer.PlaylistRepository;
import ir.quarafen.hoseinie.model.ContentItem;
import ir.quarafen.hoseinie.utils.FormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    private List<ContentItem> songs = new ArrayList<>();
    /**
     * Supplies the Glide scope, the activity for toasts, dialogs, vibration and fonts, the context
     * for the database, and updateEmptyView after removals.
     */
    private DownloadedTrackFragment playlistHost;
    /**
     * One timestamp for the whole adapter, set only when a playlist is published, so taps on
     * missing files and long presses do not start the one-second block.
     */
    private long lastClickTime = 0;

    public SongAdapter(List<ContentItem> songsList,
                       DownloadedTrackFragment playlistHost) {
        this.songs = songsList;
        this.playlistHost = playlistHost;
    }

    /**
     * Files are looked up as <external storage>/Hoseinie2/<title>_<id>.MP3, with an upper-case
     * extension. For example, title "Noha" with id 3 gives Hoseinie2/Noha_3.MP3.
     */
    private boolean fileExists(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Hoseinie2/" + fileName + ".MP3");
        return file.exists();
    }

    /**
     * Rebuilds the same path that fileExists checks, from buildFileName; returns false when
     * nothing was deleted, which the long-press handler reports with a toast.
     */
    private boolean deleteSongFile(ContentItem contentItem) {
        String songName = buildFileName(contentItem);

        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Hoseinie2/" + songName + ".MP3");
        return file.delete();
    }

    /**
     * The id is part of the name, so two tracks with the same title map to different files.
     */
    private String buildFileName(ContentItem contentItem) {
        StringBuffer songName = new StringBuffer();

        songName
                .append(contentItem.getTitle())
                .append("_")
                .append(contentItem.getId());
        return songName.toString();
    }

    /**
     * A new list holding the same item objects, so later removals from songs do not change a
     * playlist that was already published.
     */
    private List<ContentItem> copySongs() {
        List<ContentItem> newSongs = new ArrayList<>();

        for (ContentItem song : songs) {
            newSongs.add(song);
        }

        return newSongs;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, final int position) {

        if (position != getItemCount()) {
            holder.titleText.setText(songs.get(position).getTitle());

            StringBuffer authorStr = new StringBuffer();
            StringBuffer detailsStr = new StringBuffer();
            // For a singer titled A and a type labelled B, the artist line reads A - B.
            authorStr
                    .append(songs.get(position).getSinger().getTitle())
                    .append(" - ")
                    .append(songs.get(position)
                            .getType()
                            .getLabel());

            holder.artistText.setText(authorStr.toString());

            // The details line is the event name, then the year.
            String year = songs.get(position).getYear();
            // Both parts pass through FormatUtils.format before they are joined with one space.
            detailsStr
                    .append(FormatUtils.format(songs.get(position).getEvent().getName()))
                    .append(" ")
                    .append(FormatUtils.format(year));

            holder.detailsText.setText(detailsStr.toString());


            // The error drawable also serves as the placeholder, so a cover that is still loading
            // and one that failed look the same.
            RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(),new RoundedCorners(16)).placeholder(R.drawable.bg_error_image).error(R.drawable.bg_error_image);
            // Glide is scoped to the host fragment, so image loads follow that fragment's
            // lifecycle.
            Glide.with(playlistHost)
                    .load(songs.get(position).getUrl())
                    .apply(requestOptions)
                    .into(holder.coverImage);

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preventing multiple clicks, using threshold of 1 second
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }

                    // Reads the holder's current position instead of the bound one, because
                    // removeSong shifts rows with notifyItemRemoved without rebinding them.
                    int index = holder.getAdapterPosition();

                    if (fileExists(buildFileName(songs.get(index)))) {
                        // A 5 ms vibration confirms the tap before the playlist is handed off.
                        vibrate(5);

                        // Every listed track goes in, with position set to the tapped row; tapping
                        // the third of five tracks gives five items at position 2.
                        Playlist playlist = new Playlist();
                        playlist.setName("test");
                        playlist.setItems(copySongs());
                        playlist.setPosition(index);

                        // The adapter only hands the playlist to PlaylistRepository and plays
                        // nothing itself.
                        PlaylistRepository.getInstance().publish(playlist);
                        lastClickTime = SystemClock.elapsedRealtime();

                    } else {
                        Toast.makeText(playlistHost.getActivity(), "فایل این مداحی در حافظه دستگاه موجود نمی باشد.", Toast.LENGTH_SHORT).show();
                        // The database row is found by getIndex, not getId; the id is used only in
                        // the file name.
                        HoseinieDatabase
                                .getInstance(playlistHost.getContext())
                                .trackDao()
                                .deleteTrackById(songs.get(index).getIndex());

                        // Runs after the database delete, since that delete also reads
                        // songs.get(index).
                        SongAdapter.this.removeSong(songs.get(index));
                        playlistHost.updateEmptyView();
                    }

                }
            });

            holder.rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Read once when the long press starts and reused when the user confirms.
                    final int index = holder.getAdapterPosition();
                    AlertDialog.Builder builder = new AlertDialog.Builder(playlistHost.getActivity());
                    builder.setMessage("آیا میخواهید این فایل حذف گردد؟");
                    builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only a successful file delete removes the database row and the list
                            // entry, so after a failed delete the track stays listed.
                            if (deleteSongFile(songs.get(index))) {
                                HoseinieDatabase
                                        .getInstance(playlistHost.getContext())
                                        .trackDao()
                                        .deleteTrackById(songs.get(index).getIndex());

                                SongAdapter.this.removeSong(songs.get(index));
                                playlistHost.updateEmptyView();
                            } else
                                Toast.makeText(playlistHost.getActivity(),
                                        "مشکلی پیش آمده لطفا مجددا تلاش فرمایید.",
                                        Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The message view is looked up after the dialog is built and shown by show(),
                    // since before that findViewById would find nothing to style.
                    AlertDialog dialog = builder.show();
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_background);

                    TextView textView = dialog.findViewById(android.R.id.message);
                    textView.setTextColor(Color.WHITE);
                    // The font is loaded from the app assets again on each long press.
                    Typeface typeface = Typeface.createFromAsset(playlistHost.getActivity().getAssets(), "fonts/_iransans_regular.ttf");
                    textView.setTypeface(typeface);
                    // Returning true consumes the long press, so lifting the finger does not also
                    // play the row.
                    return true;
                }
            });


        }

    }

    /**
     * Finds the item with indexOf, which compares by equals, then removes it at that position and
     * notifies only that row, so later rows shift without a full rebind.
     */
    public void removeSong(ContentItem song) {
        int item = songs.indexOf(song);
        songs.remove(item);
        notifyItemRemoved(item);

    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_cell, parent, false);
        return new SongViewHolder(view);
    }

    public void vibrate(int time_in_millis) {
        // Reaches the service through the host's activity, so the fragment must be attached.
        Vibrator v = (Vibrator) playlistHost.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and above use a one-shot VibrationEffect at default amplitude; older versions use
        // the plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(time_in_millis, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(time_in_millis);
        }
    }

    /**
     * Caches the five views of song_cell, looked up once per holder so that binding does not
     * search the view tree again.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView titleText;
        TextView artistText;
        ImageView coverImage;
        TextView detailsText;

        public SongViewHolder(View itemView) {
            super(itemView);
            rowView = itemView.findViewById(R.id.song_row);
            titleText = itemView.findViewById(R.id.song_title);
            artistText = itemView.findViewById(R.id.song_artist);
            coverImage = itemView.findViewById(R.id.song_cover);
            detailsText = itemView.findViewById(R.id.song_details);
        }
    }
}
