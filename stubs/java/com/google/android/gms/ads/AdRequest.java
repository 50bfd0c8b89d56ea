// Stand-in for Google Mobile Ads: an ad request that carries nothing (not the real SDK).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    // Builds an empty request: new AdRequest.Builder().build()
    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
