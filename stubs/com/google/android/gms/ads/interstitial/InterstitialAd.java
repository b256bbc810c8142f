// Stand-in for Google's ads service: no ad is ever shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

public abstract class InterstitialAd {
    public void show(Activity activity) {
    }
}
