/*
 * Binds singers into cells that show the name and a rounded, center-cropped image, and opens a
 * MadahiListFragment for the tapped singer. The constructor flag picks between the grid and list
 * cell layouts and is also passed on to the opened fragment. Taps are throttled by one
 * adapter-wide timestamp and refused with a toast when offline.
 */
package ir.quarafen.hoseinie.Madahi.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import network.connection.checker.ConnectionChecker;

import ir.quarafen.hoseinie.MainActivity;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.Madahi.MadahiListFragment;
import ir.quarafen.hoseinie.model.Passage;

import java.util.ArrayList;
import java.util.List;

public class SingerAdapter extends RecyclerView.Adapter<ListItemHolder> {

    private Activity context;
    /**
     * The constructor assignment replaces this initial empty list with the caller's list itself,
     * not a copy.
     */
    private List<Passage> singers = new ArrayList<>();
    private boolean isGridLayout;
    /**
     * Shared by all rows, so an accepted tap on any row blocks taps on every row for the next
     * second; after a tap accepted at elapsed 10000 ms, one at 10600 returns early and one at
     * 11000 goes through.
     */
    private long lastClickTime = 0;


    public SingerAdapter(List<Passage> singersList,
                         Activity context,
                         boolean isGrid) {
        this.singers = singersList;
        this.context = context;
        isGridLayout = isGrid;
    }

    @Override
    public int getItemCount() {
        return singers.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, final int position) {
        holder.title.setText(singers.get(position).getTitle());

        // The image is center-cropped first and its corners are then rounded with a 16-pixel
        // radius, so the rounding follows the cropped shape.
        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(),new RoundedCorners(16));

        // getSubtitle holds the singer's image link, as filled in by SingerListFragment.
        Glide
                .with(context)
                .load(singers.get(position).getSubtitle())
                .apply(requestOptions)
                .into(holder.cover);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                // An offline tap is rejected before lastClickTime is updated, so it does not start
                // the one-second block.
                if (!new ConnectionChecker(context).getNetworkState().isConnected()) {
                    Toast.makeText(context,
                            R.string.snackbar_no_connection,
                            Toast.LENGTH_SHORT).show();
                    return;
                }


                Fragment fragment = new MadahiListFragment();
                Bundle bundle = new Bundle();
                // The fragment receives the singer name, the header image link kept in body, the
                // id, and this adapter's layout flag under ARG_ISBACK_MAIN.
                bundle.putString(MadahiListFragment.ARG_SIGNER_NAME, singers.get(position).getTitle());
                bundle.putString(MadahiListFragment.ARG_IMAGE_HEADER, singers.get(position).getBody());
                bundle.putInt(MadahiListFragment.ARG_ID, singers.get(position).getId());
                bundle.putBoolean(MadahiListFragment.ARG_ISBACK_MAIN, isGridLayout);
                fragment.setArguments(bundle);

                MainActivity.showFragment(fragment);

                // The timestamp is taken only after navigation has been requested.
                lastClickTime = SystemClock.elapsedRealtime();

            }
        });
    }

    /**
     * Changes the held list in place, so anyone sharing that list object sees the new contents
     * too; every row is then rebound.
     */
    public void setSingers(List<Passage> singersList) {
        this.singers.clear();
        this.singers.addAll(singersList);
        notifyDataSetChanged();
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // isGridLayout chooses singer_grid_cell or singer_list_cell; viewType is not consulted, so
        // every row gets the same layout.
        if (isGridLayout) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.singer_grid_cell, parent, false);
        } else
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.singer_list_cell, parent, false);
        return new ListItemHolder(view);
    }
}
