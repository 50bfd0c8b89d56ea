// Stand-in for Google Mobile Ads: a rewarded video that loads while the device has a
// connected network and, on show(), plays through at once and gives one "day" (not the real SDK).
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    // Error code reported when there is no network (the real SDK's network error)
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    // Made by MobileAds.getRewardedVideoAdInstance
    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    // The unit id is ignored. The outcome is reported at once, before loadAd returns.
    public void loadAd(String adUnitId, AdRequest request) {
        loaded = isNetworkConnected();
        if (listener == null)
            return;
        if (loaded)
            listener.onRewardedVideoAdLoaded();
        else
            listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Plays the whole video at once; a new loadAd is needed afterwards
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        RewardedVideoAdListener l = listener;
        if (l == null)
            return;
        l.onRewardedVideoAdOpened();
        l.onRewardedVideoStarted();
        l.onRewardedVideoCompleted();
        l.onRewarded(new DayReward());
        l.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        loaded = false;
        listener = null;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    // The reward given after each video: one day
    private static class DayReward implements RewardItem {

        @Override
        public String getType() {
            return "day";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    }
}
