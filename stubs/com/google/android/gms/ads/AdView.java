// Stands in for Google Mobile Ads' banner AdView. Loading an ad adds a plain view in the banner's
// place; no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first load adds the banner view, full width and 50dp high; later loads keep it.
     */
    public void loadAd(AdRequest request) {
        // No ad size or unit id is checked; Google's AdView throws IllegalStateException from
        // loadAd when either is unset.
        if (getChildCount() == 0) {
            int height = (int) (50 * getResources().getDisplayMetrics().density);
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Nothing runs while the banner is shown, so there is nothing to resume or pause.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        removeAllViews();
    }
}
