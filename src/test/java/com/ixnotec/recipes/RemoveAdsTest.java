/*
 * Robolectric tests of the rewarded-video section and of the banner containers on other screens.
 * The ad state lives in shared preferences under three keys. isViewPubDay is the day banners are
 * off, isViewPubTime is the HHmm time when the button can be used again, and isCountViewPubDay
 * counts that day's videos. The tests read and write these keys directly to move time forward or
 * back. Banner visibility is checked on the settings section and on a recipe list, each opened
 * fresh by a helper.
 */
package com.ixnotec.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.ixnotec.recipes.activity.PhoneNavigationActivity;
import com.ixnotec.recipes.activity.PhoneRecipesActivity;
import com.ixnotec.recipes.fragment.OurCollectionsFragment;
import com.ixnotec.recipes.fragment.RemoveAdsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remove ads section (#10): the rewarded video gives a day without banners on every screen. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }



    /** The banner container of a recipe list opened from the category section. */
    private static int recipeListBanner() {
        // No recipes are seeded, so the list exists only to read the banner container; idling
        // after setup lets the stored day be applied first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneRecipesActivity.class);
        intent.putExtra(PhoneRecipesActivity.EXT_NAME_CATEGORY, "Soups");
        intent.putExtra(PhoneRecipesActivity.EXT_SEARCH_TEXT, "");
        Activity recipes = Robolectric.buildActivity(PhoneRecipesActivity.class, intent).setup().get();
        TestSupport.idle();
        return recipes.findViewById(R.id.illPubCategory).getVisibility();
    }

    private static int settingsBanner() throws Exception {
        // Launches the app again and opens the settings section, then returns the visibility of
        // its banner container.
        AppCompatActivity activity = TestSupport.openSection((AppCompatActivity) NavigationTest.launch().get(), R.id.nav_settings);
        return activity.findViewById(R.id.illPubBannerOption).getVisibility();
    }

    /**
     * Adds five minutes to the given Calendar, which it changes in place, and formats the result
     * as HHmm: 14:58 gives 1503.
     */
    private static String hhmmIn5(Calendar cal) {
        cal.add(Calendar.MINUTE, 5);
        return new SimpleDateFormat("HHmm").format(cal.getTime());
    }

    @Test
    public void rewardHidesBannersForTheDayAndButtonWaitsFiveMinutes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> controller = NavigationTest.launch();
        AppCompatActivity activity = TestSupport.openSection((AppCompatActivity) controller.get(), R.id.nav_remove_ads);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof RemoveAdsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.illPubBannerRemoveAds).getVisibility());
        Button button = activity.findViewById(R.id.ibViewAdsRemoveAds);
        assertTrue(button.isEnabled());
        // The expected text keeps its inner and trailing spaces exactly; 0 is the count before any
        // video.
        assertEquals("Watch video ( 0 ) ", button.getText().toString());

        // Times taken just before and just after the click bracket the stored unlock time, so the
        // check holds even if the minute changes during the click.
        String before = hhmmIn5(Calendar.getInstance());
        button.performClick();
        String after = hhmmIn5(Calendar.getInstance());
        SharedPreferences prefs = TestSupport.prefs(context);
        // daysAgo(0) is today's day string, in the same format the section stores.
        assertEquals(TestSupport.daysAgo(0), prefs.getString("isViewPubDay", ""));
        String unlock = prefs.getString("isViewPubTime", "");
        assertTrue(unlock, Arrays.asList(before, after).contains(unlock));
        assertEquals(1, prefs.getInt("isCountViewPubDay", 0));
        assertEquals("Watch video ( 1 ) ", button.getText().toString());

        // The video is a screen of its own over the section: back from it, the button waits.
        controller.pause().resume();
        TestSupport.idle();
        String now = new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime());
        // Minutes left are the unlock time minus now, both counted from midnight: unlock 1435 and
        // now 1431 give 875 - 871 = 4, which selects the string view_ads_desc_activ_4_minuts.
        int minutes = (Integer.parseInt(unlock.substring(0, 2)) * 60 + Integer.parseInt(unlock.substring(2)))
                - (Integer.parseInt(now.substring(0, 2)) * 60 + Integer.parseInt(now.substring(2)));
        TextView desc = activity.findViewById(R.id.itvViewAdsDescRemoveAds);
        assertEquals("Watch video ( 1 ) ", button.getText().toString());
        if (minutes > 0) { // not past midnight, where the HHmm time wraps and the button stays on
            assertFalse(button.isEnabled());
            int id = context.getResources().getIdentifier("view_ads_desc_activ_" + minutes + "_minuts", "string", context.getPackageName());
            assertEquals(context.getString(R.string.view_ads_desc) + context.getString(id), desc.getText().toString());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.illPubBannerRemoveAds).getVisibility());

        // The other screens show no banner that day.
        assertEquals(View.GONE, settingsBanner());
        assertEquals(View.GONE, recipeListBanner());

        // Once the wait is over, a second video that day counts as well; the next day banners are back.
        prefs.edit().putString("isViewPubTime", "0000").commit();
        controller.pause().resume();
        button.performClick();
        assertEquals(2, prefs.getInt("isCountViewPubDay", 0));
        prefs.edit().putString("isViewPubDay", TestSupport.daysAgo(1)).commit();
        assertEquals(View.VISIBLE, settingsBanner());
    }

    @Test
    public void closedBannerHidesBannersForThatDayOnly() throws Exception {
        AppCompatActivity activity = TestSupport.openSection((AppCompatActivity) NavigationTest.launch().get(), R.id.nav_settings);
        ((AdView) activity.findViewById(R.id.iAdViewOption)).getAdListener().onAdClosed();
        assertEquals(View.GONE, activity.findViewById(R.id.illPubBannerOption).getVisibility());
        assertEquals(View.GONE, recipeListBanner());
        // A stored day other than today counts as no day off, so the banner shows again.
        TestSupport.prefs(activity).edit().putString("isViewPubDay", TestSupport.daysAgo(1)).commit();
        assertEquals(View.VISIBLE, recipeListBanner());
    }

    @Test
    public void bannersShowWithoutRewardOfToday() throws Exception {
        // A reward of yesterday no longer counts.
        TestSupport.prefs(RuntimeEnvironment.getApplication()).edit()
                .putString("isViewPubDay", TestSupport.daysAgo(1)).putInt("isCountViewPubDay", 2).commit();
        assertEquals(View.VISIBLE, settingsBanner());
        assertEquals(View.VISIBLE, recipeListBanner());
    }

    @Test
    public void noNetworkShowsError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection: the click shows the toast and the count stays
        // 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppCompatActivity activity = TestSupport.openSection((AppCompatActivity) NavigationTest.launch().get(), R.id.nav_remove_ads);
        activity.findViewById(R.id.ibViewAdsRemoveAds).performClick();
        assertEquals("No video available. Check the internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.prefs(activity).getInt("isCountViewPubDay", 0));
    }
}
