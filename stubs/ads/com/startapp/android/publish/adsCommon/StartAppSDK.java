// Stand-in for the StartApp SDK entry point: init does nothing, so no ad is ever loaded.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
