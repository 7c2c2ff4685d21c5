/*
 * Looks up the views of one item_item row once per holder, so ItemAdapter can set the title,
 * number and three button listeners on each bind without searching the layout again. The fields
 * are package-private so the adapter in the same package can read them directly.
 */
package ir.quarafen.hoseinie.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {


    TextView titleView;
    TextView numberView;
    ImageView copyButton;
    ImageView shareButton;
    ImageView telegramButton;


    public ItemViewHolder(View itemView) {
        super(itemView);
        View rowView  = itemView.findViewById(R.id.row_layout);
        titleView = itemView.findViewById(R.id.title);
        numberView = itemView.findViewById(R.id.number);
        copyButton = itemView.findViewById(R.id.copy_button);
        shareButton = itemView.findViewById(R.id.share_button);
        telegramButton = itemView.findViewById(R.id.telegram_button);
    }
}
