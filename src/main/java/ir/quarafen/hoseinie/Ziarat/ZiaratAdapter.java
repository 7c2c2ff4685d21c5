/*
 * Fills a ListView from two parallel arrays, showing the title and description at the same index
 * in each row. Views are recycled through a ViewHolder stored as the row's tag, and every bind
 * plays the bounce animation.
 */
package ir.quarafen.hoseinie.Ziarat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.quarafen.hoseinie.R;

public class ZiaratAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final String[] descriptions;
    private final String[] titles;

    public ZiaratAdapter(Activity activity, String[] titles, String[] descriptions) {
        // The row count comes from titles, so descriptions must be at least as long or getView
        // goes out of bounds.
        super(activity, R.layout.listview_ziarat, titles);
        this.activity = activity;
        this.descriptions = descriptions;
        this.titles = titles;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;
        ViewHolder viewHolder = null;
        // A new row is inflated only when no recycled view is passed in; its holder is stored as
        // the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            activity.getLayoutInflater();
            rowView = View.inflate(activity, R.layout.listview_ziarat, null);
            viewHolder.title = rowView.findViewById(R.id.ziarat_title);
            viewHolder.description = rowView.findViewById(R.id.ziarat_description);
            rowView.setTag(viewHolder);
        }

        // The holder is read from the tag on both paths, whether the row was just inflated or
        // recycled.
        viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.title.setText(titles[position]);
        viewHolder.description.setText(descriptions[position]);
        // Plays on every bind, including rows recycled while scrolling.
        rowView.startAnimation(AnimationUtils.loadAnimation( getContext(), R.anim.bounce));
        return rowView;
    }

    class ViewHolder {
        TextView title;
        TextView description;
    }
}
