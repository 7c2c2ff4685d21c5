/*
 * Holds the views of one detail row, looked up once when the holder is created. SimpleListAdapter
 * then reads the package-private fields directly to fill the title, subtitle and cover and to
 * attach its click listener to root.
 */
package ir.quarafen.hoseinie.Madahi.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.R;

public class DetailHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView title, subtitle;
        View root;


        public DetailHolder(View itemView) {
            super(itemView);
            // root is the media_item child found inside the row, not itemView itself, so taps are
            // caught on that container.
            this.root = itemView.findViewById(R.id.media_item);
            this.subtitle = itemView.findViewById(R.id.item_subtitle);
            this.title = itemView.findViewById(R.id.item_title);
            this.cover = itemView.findViewById(R.id.cover);
        }

}
