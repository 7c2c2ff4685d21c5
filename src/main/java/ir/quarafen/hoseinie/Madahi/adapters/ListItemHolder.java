/*
 * Caches the cover, title and clickable container of a list row, so an adapter in this package can
 * bind them through the package-private fields without looking up views again.
 */
package ir.quarafen.hoseinie.Madahi.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.R;

public class ListItemHolder extends RecyclerView.ViewHolder{

    ImageView cover;
    TextView title;
    View root;


    public ListItemHolder(View itemView) {
        super(itemView);
        this.root = itemView.findViewById(R.id.media_item);
        this.title = itemView.findViewById(R.id.item_title);
        this.cover = itemView.findViewById(R.id.cover);
    }
}
