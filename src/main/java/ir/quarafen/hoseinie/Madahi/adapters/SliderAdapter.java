/*
 * Feeds an image slider built on SliderViewAdapter with sections, each slide showing a formatted
 * title and an image. Tapping an enabled slide opens MadahiListFragment through
 * MainActivity.showFragment, passing the section's id, title and image URL as arguments. The tap
 * is accepted only while online and not within a second of the last accepted tap. Disabled slides
 * ignore taps, and offline taps on enabled slides show a no-internet toast.
 */
package ir.quarafen.hoseinie.Madahi.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderViewAdapter;

import network.connection.checker.ConnectionChecker;
import ir.quarafen.hoseinie.MainActivity;
import ir.quarafen.hoseinie.Madahi.MadahiListFragment;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.utils.FormatUtils;
import ir.quarafen.hoseinie.model.Section;

import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderItemHolder> {

    /**
     * One entry per slide; getCount returns its size.
     */
    private List<Section> slides;
    private Context context;
    private long lastClickTime = 0;

    public SliderAdapter(List<Section> slides, Context context) {
        this.context = context;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public void onBindViewHolder(SliderItemHolder viewHolder, final int position) {
        viewHolder.title.setText(FormatUtils.format(slides.get(position).getSection().getTitle()));

        RequestOptions requestOptions = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(16))
                .placeholder(R.drawable.base_section_yellow)
                .error(R.drawable.base_section_yellow);

        // The request manager is bound to the slide's root view, so loads follow that view's
        // lifecycle. The options are applied as the manager's defaults rather than to each
        // request.
        RequestManager requestManager = Glide.with(viewHolder.root);
        requestManager.applyDefaultRequestOptions(requestOptions);
        requestManager
                .load(slides.get(position).getSection().getImageUrl())
                .into(viewHolder.image);

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled slide still shows its image and title but does nothing when tapped,
                // not even the toast.
                if (slides.get(position).isEnabled()) {
                    // Prevent double click
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }

                    ConnectionChecker connectionChecker = new ConnectionChecker(context);
                    // Check if we got active connection
                    if (connectionChecker.getNetworkState().isConnected()) {
                        Fragment fragment = new MadahiListFragment();
                        Bundle args = new Bundle();
                        String author = "\u062e\u0648\u0627\u0646\u062f\u0647 \u0634\u062f\u0647";

                        args.putString(MadahiListFragment.ARG_SIGNER_NAME, author);
                        // The image URL drawn in the slide also becomes the list fragment's header
                        // image.
                        args.putString(MadahiListFragment.ARG_IMAGE_HEADER, slides.get(position).getSection().getImageUrl());
                        args.putInt(MadahiListFragment.ARG_ID, slides.get(position).getSection().getId());
                        args.putString(MadahiListFragment.ARG_TITLE, slides.get(position).getSection().getTitle());
                        args.putBoolean(MadahiListFragment.ARG_ISBACK_MAIN, true);
                        fragment.setArguments(args);

                        MainActivity.showFragment(fragment);

                        lastClickTime = SystemClock.elapsedRealtime();
                    } else {
                        Toast.makeText(context,
                                R.string.no_internet,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public SliderItemHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_madahi_slide_item, null);
        return new SliderItemHolder(view);
    }

    /**
     * Keeps the root view for Glide's lifecycle binding, alongside the image that receives the
     * click and the title.
     */
    class SliderItemHolder extends SliderViewAdapter.ViewHolder {

        View root;
        ImageView image;
        TextView title;

        public SliderItemHolder(View root) {
            super(root);
            this.image = root.findViewById(R.id.image);
            this.title = root.findViewById(R.id.title);
            this.root = root;
        }
    }
}
