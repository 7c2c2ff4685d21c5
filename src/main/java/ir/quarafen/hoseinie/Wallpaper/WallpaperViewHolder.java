/*
 * Keeps the thumbnail ImageView of one wallpaper row so WallpaperAdapter can load images and
 * attach clicks to it.
 */
package ir.quarafen.hoseinie.Wallpaper;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.R;

public class WallpaperViewHolder extends RecyclerView.ViewHolder {

    ImageView thumbnail;

    public WallpaperViewHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.wallpaper_card);
        this.thumbnail = itemView.findViewById(R.id.thumbnail);
    }

}
