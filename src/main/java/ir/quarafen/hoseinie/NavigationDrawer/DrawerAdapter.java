/*
 * RecyclerView adapter for the navigation drawer. Each row inflates nav_drawer_row, shows its
 * item's title, and uses Glide to load the icon stored at the same position in a fixed array of
 * six drawables.
 */
package ir.quarafen.hoseinie.NavigationDrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.quarafen.hoseinie.R;

import java.util.Collections;
import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts as an empty list and is replaced by the constructor's list.
     */
    List<DrawerItem> items = Collections.emptyList();
    // icon for each drawer entry, by position
    Integer icons[] = {R.drawable.ic_drawer_home, R.drawable.ic_drawer_singers,
            R.drawable.ic_drawer_text, R.drawable.ic_drawer_wallpaper, R.drawable.ic_drawer_ziarat, R.drawable.ic_drawer_counter};
    private Context context;

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, int i) {
        DrawerItem current = items.get(i);
        holder.titleView.setText(current.getTitle());
        // Icons are looked up by row position, so the adapter supports at most six items. A
        // seventh item would throw ArrayIndexOutOfBoundsException, and reordering the drawer
        // labels changes which icon each title gets.
        Glide.with(context).load(icons[i]).into(holder.iconView);
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the row
        // still takes its layout params from the parent.
        View view = inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);
        return new DrawerViewHolder(view);
    }

    /**
     * Keeps the title and icon views found once at creation, so binding does no view lookups.
     */
    class DrawerViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon);
        }
    }
}
