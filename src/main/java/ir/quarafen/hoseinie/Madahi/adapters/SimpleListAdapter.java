/*
 * Shows content items as rows with the singer name, the item title and a rounded cover, and turns
 * a tap into a playlist published to PlaylistRepository that starts at the tapped row. Rows are
 * created as DetailHolder from the detail item layout. replaceItems swaps the content in place
 * inside the list given to the constructor, so the caller's list changes too, and then redraws
 * every row.
 */
package ir.quarafen.hoseinie.Madahi.adapters;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import network.connection.checker.ConnectionChecker;
import ir.quarafen.hoseinie.MediaPlayer.Playlist;
import ir.quarafen.hoseinie.MediaPlayer.PlaylistRepository;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleListAdapter extends RecyclerView.Adapter<DetailHolder> {

    private List<ContentItem> items = new ArrayList<>();

    private Activity activity;

    private long lastClickTime = 0;
    private String playlistTitle;

    public SimpleListAdapter(List<ContentItem> items, Activity activity, String playlistTitle) {
        this.items = items;
        this.activity = activity;
        this.playlistTitle = playlistTitle;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final DetailHolder holder, final int position) {
        holder.title.setText(items.get(position).getSinger().getTitle());
        // Visibility is set in both branches because holders are recycled: a holder that hid its
        // subtitle for a null title must show it again for an item that has one.
        if (items.get(position).getTitle() == null) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(items.get(position).getTitle());
        }

        // Uses a 60-pixel corner radius after the center crop, with the yellow base cover as both
        // placeholder and error image.
        RequestOptions requestOptions = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(60))
                .placeholder(R.drawable.base_cover_yellow)
                .error(R.drawable.base_cover_yellow);

        Glide
                .with(activity)
                .load(items.get(position).getUrl())
                .apply(requestOptions)
                .into(holder.cover);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent double click
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                ConnectionChecker connectionChecker = new ConnectionChecker(activity);

                // Check if we got active connection after the click
                if (connectionChecker.getNetworkState().isConnected()) {

                    Playlist playlist = new Playlist();
                    playlist.setName(playlistTitle);
                    // The whole list and the tapped position go to the player, so playback can
                    // continue past this row.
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

    public void replaceItems(List<ContentItem> items) {
        // Clears and refills the list held since construction instead of replacing the reference,
        // so anyone holding that list sees the new content.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_detail_item, parent, false);
        return new DetailHolder(v);
    }
}
