// Stand-in for the StartApp ad object: no ad is ever shown, on back or otherwise.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void onBackPressed() {
    }
}
