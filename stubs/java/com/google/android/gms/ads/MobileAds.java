// Stand-in for Google Mobile Ads: hands out the rewarded video ad of a Context (not the real SDK).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class MobileAds {

    // One rewarded video ad per Context, like the real SDK. Both sides are weak, so a finished
    // Activity (and its ad, whose listener points back at it) can be collected.
    private static final Map<Context, WeakReference<RewardedVideoAd>> instances = new WeakHashMap<>();

    private MobileAds() {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        WeakReference<RewardedVideoAd> ref = instances.get(context);
        RewardedVideoAd ad = ref != null ? ref.get() : null;
        if (ad == null) {
            ad = new RewardedVideoAd(context);
            instances.put(context, new WeakReference<>(ad));
        }
        return ad;
    }
}
