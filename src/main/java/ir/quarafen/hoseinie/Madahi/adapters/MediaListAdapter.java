/*
 * Binds a paged list of content items to a RecyclerView and turns a tap on a row into a playlist
 * published to PlaylistRepository. The constructor attaches a scroll listener that, near the end
 * of the list, increments the page counter and hands the new page number to the load-more
 * listener. The loading flag it sets stays true until resetLoading is called, so the caller must
 * call resetLoading after each page arrives. Null entries take the other view type and are drawn
 * with the header layout through ProgressViewHolder, which binds nothing. One click timestamp is
 * shared by all rows.
 */
package ir.quarafen.hoseinie.Madahi.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import network.connection.checker.ConnectionChecker;
import ir.quarafen.hoseinie.ItemSelectListener;
import ir.quarafen.hoseinie.ProgressViewHolder;
import ir.quarafen.hoseinie.MediaPlayer.Playlist;
import ir.quarafen.hoseinie.MediaPlayer.PlaylistRepository;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.utils.FormatUtils;
import ir.quarafen.hoseinie.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ContentItem> items = new ArrayList<>();

    private Activity activity;

    private long lastClickTime = 0;

    private ItemSelectListener loadMoreListener;

    /**
     * Number of rows that may remain between the last visible row and the end of the list before
     * the next page is requested.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private boolean showSubtitle;
    private String playlistTitle;

    /**
     * Starts at 1, so the first request made from scrolling asks for page 2.
     */
    private int page = 1;

    public MediaListAdapter(List<ContentItem> items, Activity activity, RecyclerView rv, boolean showSubtitle, String playlistTitle) {
        this.items = items;
        this.activity = activity;
        this.showSubtitle = showSubtitle;
        this.playlistTitle = playlistTitle;

        // Paging works only with a LinearLayoutManager; with any other manager no scroll listener
        // is added and more pages are never requested.
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Upward scrolls and layout passes (dy 0) never trigger paging.
                    if (dy <= 0)
                        return; //check for scroll down
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and item 18 the last visible, 20 <= 18 + 2 triggers a
                    // request, while at item 17 it does not. The loading check stops further
                    // scrolling from asking again before resetLoading is called.
                    if (!loading && totalItemCount <= (lastVisibleItem +  visibleThreshold)) {
                        if (loadMoreListener != null) {
                            page += 1;
                            loadMoreListener.onItemSelected(page);
                        }
                        // The flag is set even when no listener is attached, so paging stays
                        // blocked until resetLoading is called.
                        loading = true;
                    }
                }
            });
        }
    }
    private void bindMediaItem(MediaItemHolder holder, final int position) {
        // set title
        if (position != getItemCount()) {
            holder.title.setText(items.get(position).getTitle());

            StringBuffer subtitle = new StringBuffer();
            StringBuffer artist = new StringBuffer();
            // With subtitles, the artist line reads "singer - type" and the subtitle reads event
            // and year. Without them, the artist view is hidden and the type moves to the end of
            // the subtitle. showSubtitle is fixed for each adapter, so a recycled holder never
            // needs the artist view shown again.
            if (showSubtitle) {
                artist.append(items.get(position).getSinger().getTitle()).append(" - ").append(items.get(position).getType().getLabel());
                holder.artist.setText(artist.toString());

                String event = items.get(position).getEvent().getName();
                String year = items.get(position).getYear();

                subtitle.append(FormatUtils.format(event))
                        .append(" ")
                        .append(FormatUtils.format(year));

            } else {
                holder.artist.setVisibility(View.GONE);
                String year = items.get(position).getYear();
                String type = items.get(position).getType().getLabel();

                subtitle.append(FormatUtils.format(items.get(position).getEvent().getName()))
                        .append(" ")
                        .append(FormatUtils.format(year))
                        .append(" - ")
                        .append(type);
            }


            holder.subtitle.setText(subtitle.toString());

            // Applies a center crop and then a 16-pixel corner radius. The yellow base cover shows
            // while the image loads and when the load fails.
            RequestOptions requestOptions = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(16))
                    .placeholder(R.drawable.base_cover_yellow)
                    .error(R.drawable.base_cover_yellow);

            Glide
                    .with(activity)
                    .load(items.get(position).getUrl())
                    .apply(requestOptions)
                    .into(holder.cover);

            // The listener captures this bind's position and is replaced whenever the holder is
            // rebound.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Prevent double click
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }

                    ConnectionChecker connectionChecker = new ConnectionChecker(activity);

                    // Check if we got active connection after the click
                    if (connectionChecker.getNetworkState().isConnected()) {
                        vibrate(5);

                        // The playlist carries the whole adapter list and the tapped position, so
                        // the player can start at this row and go on through the rest.
                        Playlist playlist = new Playlist();
                        playlist.setName(playlistTitle);
                        playlist.setItems(items);
                        playlist.setPosition(position);

                        PlaylistRepository.getInstance().publish(playlist);

                        lastClickTime = SystemClock.elapsedRealtime();
                    } else {
                        Toast.makeText(activity,
                                R.string.no_internet,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void bindHeader(ProgressViewHolder holder, final int position) {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setLoadMoreListener(ItemSelectListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns type 1 for real items and type 0 for null entries; onCreateViewHolder maps type
        // 0 to the header layout.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_playlist_item, parent, false);
            return new MediaItemHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_playlist_header, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the class of the holder created for the view type, not on the type value.
        if (holder instanceof MediaItemHolder) {
            bindMediaItem((MediaItemHolder) holder, position);
        } else if (holder instanceof ProgressViewHolder) {
            bindHeader((ProgressViewHolder) holder, position);
        }
    }

    /**
     * playButton is bound to the whole media_item container, so a tap anywhere on the row starts
     * playback.
     */
    public class MediaItemHolder extends RecyclerView.ViewHolder {
        View playButton;
        TextView title, artist, subtitle;
        ImageView cover;

        public MediaItemHolder(View itemView) {
            super(itemView);
            playButton = itemView.findViewById(R.id.media_item);
            subtitle = itemView.findViewById(R.id.item_subtitle);
            title = itemView.findViewById(R.id.item_title);
            artist = itemView.findViewById(R.id.item_artist);
            cover = itemView.findViewById(R.id.cover);
        }
    }

    /**
     * Must be called once the requested page has arrived; otherwise the scroll listener never asks
     * for another page.
     */
    public void resetLoading() {
        loading = false;
    }

    public void vibrate(int duration) {
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect exists from API 26; older releases use the overload that takes a plain
        // duration in milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(duration);
        }
    }
}
