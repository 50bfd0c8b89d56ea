// Stand-in for Google Mobile Ads: what a rewarded video gives (not the real SDK).
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
