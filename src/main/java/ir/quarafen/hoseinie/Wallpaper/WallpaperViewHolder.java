package ir.quarafen.hoseinie.Wallpaper;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.R;

public class WallpaperViewHolder extends RecyclerView.ViewHolder {

    ImageView thumbnail;

    public WallpaperViewHolder(View itemView) {
        super(itemView);
        final View itemView1 = itemView;
        // The result of this lookup is discarded; only the thumbnail lookup below is kept.
        itemView1.findViewById(2131362067);
        this.thumbnail = itemView1.findViewById(R.id.thumbnail);
    }

}
