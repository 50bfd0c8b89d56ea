/*
 * Offers a button that plays a rewarded video. Each reward adds to today's count, hides banners
 * for the rest of the day and disables the button for five minutes. LoadingData builds localized
 * resources and sets the first texts, then VisibleOrGonePub reads the preference keys shared with
 * the collections screen, shows or hides the banner, sets the button from the stored unlock time
 * and loads a video. onClick shows the video once it is loaded, onRewarded stores the new count,
 * day and unlock time, and onResume runs VisibleOrGonePub again. The pause, resume and destroy
 * callbacks pass the lifecycle on to the video object.
 */
package com.ixnotec.recipes.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixnotec.recipes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RemoveAdsFragment extends Fragment implements View.OnClickListener {

    RewardedVideoAd mRewardedVideoAd;
    Button bViewAdsRemoveAds;
    TextView tvViewAdsRemoveAds;
    TextView tvViewAdsDescRemoveAds;

    public static String isLanguage = "";
    /**
     * These static values are reloaded from the preferences at the start of each VisibleOrGonePub
     * call, and onRewarded updates the count and the day.
     */
    public static boolean isViewPub = true;
    public static String isViewPubDay = "";
    public static String isViewPubTime = "";
    public static int isCountViewPubDay = 0;
    Resources localResources;

    LinearLayout llPubBannerRemoveAds;
    AdView adView;

    public RemoveAdsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_remove_ads, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tvViewAdsRemoveAds = getView().findViewById(R.id.itvViewAdsRemoveAds);
        bViewAdsRemoveAds = getView().findViewById(R.id.ibViewAdsRemoveAds);
        tvViewAdsDescRemoveAds = getView().findViewById(R.id.itvViewAdsDescRemoveAds);
        llPubBannerRemoveAds = getView().findViewById(R.id.illPubBannerRemoveAds);
        bViewAdsRemoveAds.setOnClickListener(this);
        // LoadingData makes localResources, which VisibleOrGonePub reads.
        LoadingData();
        VisibleOrGonePub();
    }

    /**
     * Does three jobs in order: decides the banner, sets the button from the cooldown, and then
     * requests a rewarded video. Any exception outside the inner cooldown block is swallowed.
     */
    public void VisibleOrGonePub() {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
            final String sCurrentDate = formatDate.format(calendar.getTime());

            SimpleDateFormat formatTime = new SimpleDateFormat("HHmm");
            String sCurrentTime = formatTime.format(calendar.getTime());

            SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
            isViewPub = settings.getBoolean("isViewPub", true);
            isViewPubDay = settings.getString("isViewPubDay", "");
            // The default "0001" is already past for almost the whole day, so the button starts
            // enabled when no reward has been recorded.
            isViewPubTime = settings.getString("isViewPubTime", "0001");
            isCountViewPubDay = settings.getInt("isCountViewPubDay", 0);
            // The count is per day: one stored on another day shows as 0.
            if (sCurrentDate.compareTo(isViewPubDay) != 0)
            {
                isCountViewPubDay = 0;
            }

            if(isViewPubTime.length() == 0)
            {
                isViewPubTime = "0001";
            }

            // A count from another day was already reset to 0, so only today's rewards can hide
            // the banner.
            if (isViewPubDay.length() > 0 && sCurrentDate.compareTo(isViewPubDay) == 0 && isCountViewPubDay >= 1)
            {
                isViewPub = false;
            }

            if (isViewPub) {
                llPubBannerRemoveAds.setVisibility(View.GONE);
                adView = getView().findViewById(R.id.iAdViewRemoveAds);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        llPubBannerRemoveAds.setVisibility(View.VISIBLE);
                    }


                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdClosed() {
                        llPubBannerRemoveAds.setVisibility(View.GONE);
                        if(adView!=null)
                        {
                            adView.destroy();
                        }
                        isViewPub = false;
                        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor Ed = settings.edit();
                        // Hidden for today only, as after a reward: the banners come back the next day.
                        Ed.putString("isViewPubDay", new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
                        Ed.putInt("isCountViewPubDay", 1);
                        Ed.commit();
                    }
                });
                adView.loadAd(adRequest);
            }
            else
            {
                llPubBannerRemoveAds.setVisibility(View.GONE);
            }

            // delay Time Video Ads
            try{
                // Both times are parsed from hours and minutes only, so they fall on the same base
                // day and their difference is the minutes left. For example, a stored 1415 at
                // 14:12 gives 3 and disables the button, while at 14:20 it gives -5 and enables
                // it.
                SimpleDateFormat fdTime = new SimpleDateFormat("HHmm");
                Date d1 = fdTime.parse(sCurrentTime);
                Date d2 = fdTime.parse(isViewPubTime);
                long diff = d2.getTime() - d1.getTime();
                long diffMinutes = diff / (60 * 1000);
                int iDelayTime = (int) diffMinutes;

                if (iDelayTime <= 0) {
                    bViewAdsRemoveAds.setEnabled(true);
                    bViewAdsRemoveAds.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
                    bViewAdsRemoveAds.setBackgroundResource(R.drawable.button_green_selector);
                    tvViewAdsDescRemoveAds.setText(localResources.getString(R.string.view_ads_desc));
                }
                else {
                    bViewAdsRemoveAds.setEnabled(false);
                    bViewAdsRemoveAds.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
                    bViewAdsRemoveAds.setBackgroundResource(R.drawable.button_gray_selector);
                    // This needs a string named after the exact minute count, for example
                    // view_ads_desc_activ_3_minuts. If no such string exists, getIdentifier
                    // returns 0, getString throws, and the catch below enables the button.
                    String my_view_ads_desc_activ = "view_ads_desc_activ_" + iDelayTime + "_minuts";
                    int resIdMy_view_ads_desc_activ = getResources().getIdentifier(my_view_ads_desc_activ, "string", getActivity().getPackageName());
                    my_view_ads_desc_activ = localResources.getString(resIdMy_view_ads_desc_activ);
                    tvViewAdsDescRemoveAds.setText(localResources.getString(R.string.view_ads_desc) + my_view_ads_desc_activ);
                }
            }
            catch (Exception e){
                // The catch is also taken when the stored time does not parse as HHmm.
                bViewAdsRemoveAds.setEnabled(true);
                bViewAdsRemoveAds.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
                bViewAdsRemoveAds.setBackgroundResource(R.drawable.button_green_selector);
                tvViewAdsDescRemoveAds.setText(localResources.getString(R.string.view_ads_desc));
            }

            // The video object is fetched and loaded on every call, so a video is requested again
            // each time the fragment resumes.
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
            String UnitId1DayNoAds = localResources.getString(R.string.UnitId1DayNoAds);
            AdRequest adRequestVideoDay = new AdRequest.Builder().build();

            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                @Override
                public void onRewarded(RewardItem reward) {
                    Calendar calendar = Calendar.getInstance();
                    // The reward's own day: the screen may have stayed open past midnight.
                    String sRewardDate = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
                    calendar.add(Calendar.MINUTE, 5); // +5 min
                    SimpleDateFormat formatTime = new SimpleDateFormat("HHmm");
                    // Only HHmm is kept, without the date. For example, a reward at 14:10 stores
                    // 1415, which the cooldown check compares with the current time.
                    String sCurrentTime = formatTime.format(calendar.getTime());
                    // The count is per day: the first reward of a day starts it again.
                    if (sRewardDate.compareTo(isViewPubDay) != 0)
                        isCountViewPubDay = 0;
                    // For example, a second reward today raises a stored 1 to 2, while the first
                    // reward after midnight goes from 0 to 1.
                    isCountViewPubDay++;
                    isViewPubDay = sRewardDate;

                    SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor Ed = settings.edit();
                    // The day mark hides the banners for that day; the stored flag stays on.
                    Ed.putBoolean("isViewPub", true);
                    Ed.putString("isViewPubDay", sRewardDate);
                    Ed.putString("isViewPubTime", sCurrentTime);
                    Ed.putInt("isCountViewPubDay", isCountViewPubDay);
                    Ed.commit();

                    // Only the button text changes here. The cooldown and the banner are updated
                    // when VisibleOrGonePub runs again on resume.
                    bViewAdsRemoveAds.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
            mRewardedVideoAd.loadAd(UnitId1DayNoAds, adRequestVideoDay);

        }
        catch (Exception e){}
    }

    /**
     * The default language here is en. This must run before VisibleOrGonePub and needs the views
     * found in onViewCreated.
     */
    private void LoadingData() {
        isLanguage = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE).getString("isLanguage", "en");

        // language on settings
        Resources res = getResources();
        Locale locale = new Locale(isLanguage);
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        DisplayMetrics dm = res.getDisplayMetrics();
        localResources = new Resources(res.getAssets(), dm, conf);

        tvViewAdsRemoveAds.setText(localResources.getString(R.string.disable_view_ads));
        // Shows the static count as it stands, which VisibleOrGonePub then replaces with the
        // stored value.
        bViewAdsRemoveAds.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
        tvViewAdsDescRemoveAds.setText(localResources.getString(R.string.view_ads_desc));
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ibViewAdsRemoveAds) {
            // mRewardedVideoAd is set in VisibleOrGonePub. While the video is still loading and
            // the device is online, a tap does nothing.
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
            else
            {
                ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork == null || !activeNetwork.isConnected())
                {
                    // The toast appears only when there is no active connected network.
                    Toast.makeText(getContext(), localResources.getString(R.string.error_001), Toast.LENGTH_LONG).show();
                }

            }
        }
    }


    @Override
    public void onResume() {
        // This refreshes the count, cooldown and banner after the video screen closes and the
        // fragment comes back.
        VisibleOrGonePub();
        mRewardedVideoAd.resume(getContext());
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(getContext());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(getContext());
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
