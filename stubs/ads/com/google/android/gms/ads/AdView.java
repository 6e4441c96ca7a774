// Stand-in for the Google Mobile Ads banner view: a plain empty view that a layout can hold. No ad is
// ever requested or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty; the real view requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
