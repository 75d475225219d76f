/*
 * Stand-in for Google Mobile Ads' ad request, written for this project's build and tests: it
 * carries nothing, as no ad is fetched.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
