/*
 * Keeps one process-wide ad helper that loads an interstitial into a field and, when asked to run
 * an action, shows the ad and parks the action for the ad's close listener, or runs the action
 * straight away if nothing is loaded. The close listener runs the parked action once, clears it,
 * then loads a fresh ad for the same activity. A separate static check reports whether the device
 * has a connected active network.
 */
package com.app.scratchtowin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial at a time and shows it before an action; the action runs when the ad is
 * closed, or at once when no ad is loaded.
 */
public class InterAd {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static InterAd mInstance;
    private InterstitialAd interstitialAd;
    /**
     * Action waiting for the shown ad to close; set only in displayInterstitial and cleared after
     * it runs, so a later close cannot run it again.
     */
    private MyCallback myCallback;

    public interface MyCallback {
        void callbackCall();
    }

    public static InterAd getInstance() {
        if (mInstance == null) {
            mInstance = new InterAd();
        }
        return mInstance;
    }

    public void loadInterstitialAds(final Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (myCallback != null) {
                    myCallback.callbackCall();
                    myCallback = null;
                }
                // Reloads at once so the next displayInterstitial call can find an ad ready; this
                // recursion happens only on a close, not during the current call.
                loadInterstitialAds(activity);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void displayInterstitial(Activity activity, MyCallback callback) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            myCallback = callback;
            interstitialAd.show();
        } else {
            // With no loaded ad the callback runs synchronously on the caller's thread and
            // myCallback is left as it was.
            callback.callbackCall();
        }
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so null counts as
        // offline.
        return info != null && info.isConnected();
    }
}
