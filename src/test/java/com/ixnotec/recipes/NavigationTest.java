/*
 * Robolectric tests of the main navigation screen. The screen is started through the manifest's
 * launcher intent by launch(), and the other test classes reuse that helper. One test seeds
 * recipes, shopping basket lines and preferences, then reads the counters shown as action views in
 * the drawer menu. The other test walks through the drawer items, the back press and the toolbar
 * search action, then checks the two items that start other screens. TestSupport.reset runs after
 * every test.
 */
package com.ixnotec.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;
import com.ixnotec.recipes.activity.PhoneCaloriiActivity;
import com.ixnotec.recipes.activity.PhoneNavigationActivity;
import com.ixnotec.recipes.fragment.CategoryFragment;
import com.ixnotec.recipes.fragment.SearchFragment;
import com.ixnotec.recipes.fragment.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** Starts the app the way the launcher does: the MAIN/LAUNCHER activity of the manifest. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the entry the manifest declares, so the test never
        // names the first activity itself; if the package had no launcher entry, intent would be
        // null and the next line would throw.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName returns Class<?>, hence the unchecked cast, so that buildActivity can
        // create the resolved class with the same intent.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible in order; TestSupport.idle()
        // then runs before the controller is handed back, so callers continue from the idled
        // activity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        TestSupport.idle();
        return controller;
    }

    /**
     * Reads a drawer item's counter by casting the menu item's action view to TextView; an item
     * with no action view, or with another view type, makes this throw instead of returning text.
     */
    static String badge(Activity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        return ((TextView) MenuItemCompat.getActionView(nav.getMenu().findItem(itemId))).getText().toString();
    }

    @Test
    public void startShowsCategorySectionAndBadgesFromDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Three English recipes and one Russian one; the counters below are expected from these
        // rows, for example 2 categories for the English Soups and Desserts, with the twin row's
        // category and the Russian row adding nothing.
        TestSupport.recipe(context, 1, "en", "Soup", "Soups", "Italian", 10, 1);
        TestSupport.recipe(context, 2, "en", "Pie", "Desserts", "French", 400, 0);
        TestSupport.recipe(context, 3, "en", "Twin", "Повторяющий рецепт", "French", 5, 1);
        TestSupport.recipe(context, 4, "ru", "Борщ", "Супы", "Русская", 5, 1);
        // One ContentValues is reused for every row: each pass overwrites the same five keys
        // before insert.
        android.content.ContentValues cv = new android.content.ContentValues();
        android.database.sqlite.SQLiteDatabase db = new com.ixnotec.recipes.other.DBHelper(context).getWritableDatabase();
        // Three basket lines over two recipe ids (1 twice, 2 once); the shopping list counter is
        // expected to show 2, the number of distinct recipes, not 3 lines.
        for (String[] row : new String[][]{{"1", "0", "onion"}, {"1", "1", "flour"}, {"2", "0", "onion"}}) {
            cv.put("rec_id", row[0]);
            cv.put("comp_id", row[1]);
            cv.put("comp_name", row[2]);
            cv.put("comp_count", 1);
            cv.put("comp_type", "pcs");
            db.insert("myshopbasket", null, cv);
        }
        db.close();
        // commit() writes synchronously, so both values are stored before launch; the 7 is
        // expected unchanged on the update counter.
        TestSupport.prefs(context).edit().putInt("iMessageCodeCheckUpdating", 2).putInt("iNewRecipes", 7).commit();

        Activity activity = launch().get();

        assertTrue(activity instanceof PhoneNavigationActivity);
        assertTrue(((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame) instanceof CategoryFragment);
        assertEquals("2", badge(activity, R.id.nav_category));
        assertEquals("1", badge(activity, R.id.nav_favorit));
        assertEquals("1", badge(activity, R.id.nav_new_recipes));
        assertEquals("2", badge(activity, R.id.nav_shopping_list));
        assertEquals("7", badge(activity, R.id.nav_updating_database));
    }

    @Test
    public void drawerItemsBackAndSearchAction() throws Exception {
        AppCompatActivity activity = (AppCompatActivity) launch().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        String[] titles = activity.getResources().getStringArray(R.array.nav_item_activity_titles);
        // The menu holds eleven items; the loop visits only the indices that swap the fragment in
        // R.id.frame, and indices 5 and 9 are not visited.
        assertEquals(11, nav.getMenu().size());

        int[] fragmentItems = {0, 1, 2, 3, 4, 6, 7, 8, 10};
        for (int index : fragmentItems) {
            MenuItem item = nav.getMenu().getItem(index);
            // Each pass reopens the drawer without animation, the way a user chooses from it, and
            // settle(drawer) runs before the checks.
            drawer.openDrawer(GravityCompat.START, false);
            nav.getMenu().performIdentifierAction(item.getItemId(), 0);
            TestSupport.settle(drawer);
            // navItemIndex is a static field of the activity, so it holds the last chosen item;
            // the expected title comes from the same index in nav_item_activity_titles.
            assertEquals(index, PhoneNavigationActivity.navItemIndex);
            assertEquals(titles[index], activity.getSupportActionBar().getTitle());
        }
        // The loop ends on index 10, so that item's fragment is the one left in the frame.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SettingsFragment);

        // Back returns to the category section.
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(0, PhoneNavigationActivity.navItemIndex);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof CategoryFragment);

        // The toolbar's search action opens the search section.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SearchFragment);

        // Table of calories is a screen of its own; rate app opens the store page.
        nav.getMenu().performIdentifierAction(R.id.nav_table_of_calories, 0);
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // activity started by the rate item.
        assertEquals(PhoneCaloriiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_rate_app, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.ixnotec.recipes",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
