// Replacement for the unserved Alerter library: a bar of text in a given colour over the top of
// an activity.
package com.tapadoo.alerter;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Alerter {

    private final Activity activity;
    private final TextView bar;

    private Alerter(Activity activity) {
        this.activity = activity;
        bar = new TextView(activity);
        bar.setPadding(32, 48, 32, 32);
        bar.setTextColor(0xFFFFFFFF);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setText(int textRes) {
        bar.setText(textRes);
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        bar.setBackgroundColor(activity.getResources().getColor(colorRes));
        return this;
    }

    /**
     * Returns the bar, a TextView, whereas the library's show returns its own Alert view.
     */
    public TextView show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bar.postDelayed(() -> decor.removeView(bar), 3000);
        return bar;
    }
}
