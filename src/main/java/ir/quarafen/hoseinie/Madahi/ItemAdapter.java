/*
 * Adapter for a list in which each BaseItem becomes one single_search row, filled in by a
 * SearchSection. Every bind creates a new SearchSection on the row's thumbnail view and calls
 * postRun, so the row's title, inner list and search request are set up about 50 ms later. Items
 * must be SingerItem instances, since SearchSection casts them.
 */
package ir.quarafen.hoseinie.Madahi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.R;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    private final Activity activity;
    private List<BaseItem> items;

    public ItemAdapter(List<BaseItem> items, Activity activity){
        this.activity = activity;
        this.items = items;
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
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        SearchSection searchSection = new SearchSection(itemViewHolder.thumbnail, activity, items.get(i));
        searchSection.postRun();
    }

    /**
     * Each item id is its own view type, so holders are recycled only between rows with the same
     * id; onCreateViewHolder ignores the type and inflates the same layout for all.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getId();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.single_search, parent, false);
        return new ItemViewHolder(view);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder{

        View thumbnail;

        ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }
}
