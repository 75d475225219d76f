/*
 * Stand-in for Google Mobile Ads' listener, written for this project's build and tests: the
 * interstitial stand-in reports its close here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
