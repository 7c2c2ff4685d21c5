/*
 * Drives a RecyclerView of wallpaper thumbnails with endless paging. A null entry in items renders
 * as a loading row (view type 0), and any other entry renders as an image (type 1). The scroll
 * listener set up in the constructor advances page and passes it to the listener when the user
 * nears the end. After that, loading blocks further requests until the caller invokes
 * resetLoading. Tapping a thumbnail opens SetAsWallpaperActivity with that item's URL under
 * "STREAM".
 */
package ir.quarafen.hoseinie.Wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import ir.quarafen.hoseinie.ItemSelectListener;
import ir.quarafen.hoseinie.ProgressViewHolder;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.model.WallpaperItem;

import java.util.ArrayList;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * True from the moment a page is requested until resetLoading is called.
     */
    private boolean loading;
    private ItemSelectListener listener;
    private int totalItemCount;
    /**
     * Starts at 1, so the first request passes page 2.
     */
    private int page = 1;
    private int lastVisible;
    /**
     * Trigger threshold: with 20 items and last visible position 18, 20 <= 18 + 2 fires; at
     * position 17, 20 <= 19 does not.
     */
    private int loadMore = 2;
    /**
     * Replaced in the constructor by the caller's own list, so the caller's additions and nulls
     * are what this adapter renders.
     */
    List<WallpaperItem> items = new ArrayList<>();

    Activity activity;

    public WallpaperAdapter(List<WallpaperItem> items, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;

        // Paging is wired only for LinearLayoutManager and its subclasses, such as
        // GridLayoutManager; any other layout manager gets no scroll listener.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Upward scrolls and layout passes (dy 0) are ignored, so only scrolling toward the
                    // end can trigger a page request.
                    if (dy <= 0) //check for scroll down
                        return;
                    totalItemCount = layoutManager.getItemCount();
                    lastVisible = layoutManager.findLastVisibleItemPosition();
                    // ask the listener for the next page once, until resetLoading() is called
                    if (!loading && totalItemCount <= lastVisible + loadMore) {
                        // page only advances when a listener exists, but loading is set either
                        // way.
                        if (listener != null) {
                            page++;
                            // The listener is used as the load-more callback and receives the page
                            // number to fetch.
                            listener.onItemSelected(page);
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setOnLoadMoreListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks the loading row, so a caller shows the spinner by adding null at the end of
        // items.
        return this.items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_item_image, parent, false);
            holder = new WallpaperViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_more, parent, false);
            holder = new ProgressViewHolder(itemView);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class, which follows the view type chosen in getItemViewType.
        if (holder instanceof WallpaperViewHolder) {
            bindImageHolder((WallpaperViewHolder) holder, position);
        } else if (holder instanceof ProgressViewHolder) {
            bindLoadingHolder((ProgressViewHolder) holder, position);
        }
    }


    private void bindImageHolder(final WallpaperViewHolder holder, final int position) {
        // position is always below getItemCount() here, so this check always passes.
        if (position != getItemCount()) {
            // CenterCrop runs first so the image fills the view, then corners are rounded with a
            // 16-pixel radius.
            RequestOptions options = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(16));
            Glide.with(activity).load(items.get(position).getUrl()).apply(options).into(holder.thumbnail);
            // The handler captures this bind's position and reads items at click time.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, SetAsWallpaperActivity.class);
                    Bundle bundle = new Bundle();
                    // Same key that SetAsWallpaperActivity reads in onCreate.
                    bundle.putString("STREAM", items.get(position).getUrl());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }
    }

    private void bindLoadingHolder(ProgressViewHolder holder, int position) {
        //your loading holder may show Spinner
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The caller calls this after adding a page, which lets the next scroll near the end request
     * another.
     */
    public void resetLoading() {
        loading = false;
    }
}
