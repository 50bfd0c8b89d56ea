/*
 * Drives the settings screen in two forms: the settings fragment inside the phone navigation
 * activity, and the standalone TabletSettingsActivity. Both tests seed recipes and compare
 * displayed texts with the app's own resources resolved per locale through strings, so
 * expectations follow the string files rather than fixed text. The phone test covers stored
 * grouping, a no-op click on the current language and the restart into Russian. The tablet test
 * covers the ad views, in-place relabelling, grouping and the back transition.
 */
package com.ixnotec.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixnotec.recipes.activity.PhoneNavigationActivity;
import com.ixnotec.recipes.activity.TabletSettingsActivity;
import com.ixnotec.recipes.fragment.OurCollectionsFragment;
import com.ixnotec.recipes.fragment.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings section and tablet settings screen (#11). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }



    /** The app's strings in one language. */
    private static Resources strings(String language) {
        // Copies the application's configuration so only the locale differs, then resolves
        // resources through a configuration context, leaving the application's own resources as
        // they were.
        Configuration conf = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        conf.setLocale(new Locale(language));
        return RuntimeEnvironment.getApplication().createConfigurationContext(conf).getResources();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsSectionCountsRecipesAndRestartsInRussian() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.recipe(context, 1, "en", "Soup", "Soups", "Italian", 10, 0);
        TestSupport.recipe(context, 2, "en", "Pie", "Desserts", "French", 400, 0);
        TestSupport.recipe(context, 101, "ru", "Борщ", "Супы", "Русская", 5, 0);
        AppCompatActivity activity = TestSupport.openSection((AppCompatActivity) NavigationTest.launch().get(), R.id.nav_settings);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SettingsFragment);
        Resources en = strings("en");
        assertEquals(en.getString(R.string.app_name), text(activity, R.id.idTextOptNameApp));
        assertEquals(en.getString(R.string.recipes_group), text(activity, R.id.itOptGrouping));
        // Only the two English recipes are counted under the default language; the Russian one is
        // not.
        assertEquals(en.getString(R.string.count_recipe_list) + " 2", text(activity, R.id.idTextOptStateDescript));

        // Grouping buttons store the setting.
        activity.findViewById(R.id.irbOptGroupingKitchen).performClick();
        // The default passed to getBoolean is the opposite of the expected value, so the assertion
        // fails if the click wrote nothing.
        assertFalse(TestSupport.prefs(context).getBoolean("isRecipesGrouping", true));
        activity.findViewById(R.id.irbOptGroupingCaption).performClick();
        assertTrue(TestSupport.prefs(context).getBoolean("isRecipesGrouping", false));

        // The language already chosen: nothing happens.
        activity.findViewById(R.id.iibMainLanguageEnglish).performClick();
        // getNextStartedActivity returns null when the click started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Russian: stored, and the app starts again through its launch intent.
        activity.findViewById(R.id.iibMainLanguageRussian).performClick();
        // The Russian click stores "ru" in preferences before the activity restarts.
        assertEquals("ru", TestSupport.prefs(context).getString("isLanguage", ""));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneNavigationActivity.class.getName(), restart.getComponent().getClassName());
        // Clears the static language as a new process would, so the relaunch has to take Russian
        // from preferences rather than from the earlier run.
        TestSupport.reset();

        AppCompatActivity relaunched = Robolectric.buildActivity(PhoneNavigationActivity.class, restart).setup().get();
        // Runs queued main-looper work before labels and badges are read.
        TestSupport.idle();
        Resources ru = strings("ru");
        assertEquals(ru.getStringArray(R.array.nav_item_activity_titles)[0], relaunched.getSupportActionBar().getTitle());
        // The category badge counts the single Russian recipe.
        assertEquals("1", NavigationTest.badge(relaunched, R.id.nav_category));
        TestSupport.openSection(relaunched, R.id.nav_settings);
        assertEquals(ru.getString(R.string.app_name), text(relaunched, R.id.idTextOptNameApp));
        assertEquals(ru.getString(R.string.count_recipe_list) + " 1", text(relaunched, R.id.idTextOptStateDescript));
    }

    @Test
    public void tabletSettingsRelabelsInPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.recipe(context, 101, "ru", "Борщ", "Супы", "Русская", 5, 0);
        TestSupport.recipe(context, 102, "ru", "Щи", "Супы", "Русская", 5, 0);
        Activity activity = Robolectric.buildActivity(TabletSettingsActivity.class,
                new Intent(context, TabletSettingsActivity.class)).setup().get();
        // Lets work queued during setup run before texts and ad views are read.
        TestSupport.idle();
        Resources en = strings("en");
        assertEquals(en.getString(R.string.well_met), text(activity, R.id.itvWellMetTabSetings));
        // With no language chosen the tablet screen is English, and its state text is two resource
        // strings joined by a newline, not yet a recipe count.
        assertEquals(en.getString(R.string.state_descript) + "\n" + en.getString(R.string.internet_conect),
                text(activity, R.id.itvOptStateDescriptTabSetings));
        // both banners have loaded; the rewarded video plays and counts the day's reward
        assertEquals(View.VISIBLE, activity.findViewById(R.id.illAdsPubTabSetings).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.illAdsPubLeaderBoardTabSetings).getVisibility());
        activity.findViewById(R.id.ibViewAdsTabSetings).performClick();
        // One rewarded view raises the daily counter from 0 to 1.
        assertEquals(1, TestSupport.prefs(context).getInt("isCountViewPubDay", 0));

        // Unlike the phone screen, the tablet switches language without finishing, so the same
        // activity is then checked in Russian.
        activity.findViewById(R.id.iibMainLanguageRussianTabSetings).performClick();
        assertEquals("ru", TestSupport.prefs(context).getString("isLanguage", ""));
        Resources ru = strings("ru");
        assertEquals(ru.getString(R.string.well_met), text(activity, R.id.itvWellMetTabSetings));
        assertEquals(ru.getString(R.string.grouping_cuisine), text(activity, R.id.irbOptGroupingKitchenTabSetings));
        // Both seeded rows are Russian, so the count now reads 2.
        assertEquals(ru.getString(R.string.count_recipe_list) + " 2", text(activity, R.id.itvOptStateDescriptTabSetings));

        activity.findViewById(R.id.irbOptGroupingKitchenTabSetings).performClick();
        assertFalse(TestSupport.prefs(context).getBoolean("isRecipesGrouping", true));

        activity.findViewById(R.id.iibBackTabSetings).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes the activity with the slide-right enter and exit animations.
        assertEquals(R.anim.slide_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
