// Replacement for the unserved auto image slider library: shows an adapter's slides one at a
// time and moves to the next one every scroll period.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {

    private SliderViewAdapter adapter;
    private int position;
    private long periodMillis;
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            showSlide(position + 1);
            postDelayed(this, periodMillis);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        showSlide(0);
    }

    /**
     * Here cycling starts as soon as the period is set, whereas the library's setScrollTimeInSec
     * only sets it and startAutoCycle starts cycling.
     */
    public void setScrollTimeInSec(int seconds) {
        periodMillis = seconds * 1000L;
        removeCallbacks(advance);
        postDelayed(advance, periodMillis);
    }

    @SuppressWarnings("unchecked")
    private void showSlide(int index) {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0)
            return;
        position = index % adapter.getCount();
        SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, position);
        addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
