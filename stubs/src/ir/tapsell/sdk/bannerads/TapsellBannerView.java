// Stand-in for the Tapsell ad SDK: an empty banner view that loads and shows no ad.
package ir.tapsell.sdk.bannerads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TapsellBannerView extends FrameLayout {

    public TapsellBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(Context context, String zoneId, TapsellBannerType type) {
    }
}
