package ir.quarafen.hoseinie;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of the loading row that a null list entry stands for; it binds nothing.
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {

    /**
     * There are no fields to set; the row stays as it was inflated.
     */
    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}
