/*
 * Exercises the updating database section against the local recipe server. A background check
 * reports how many new recipes the server has, the load button stores them, and preferences hold
 * the outcome code and the new-recipe count. The first test checks counts, badges and the stored
 * rows. The second shows that a network error and a server error both leave the database and those
 * preferences empty. query reads results back as pipe-joined text.
 */
package com.ixnotec.recipes;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixnotec.recipes.fragment.UpdatingDatabaseFragment;
import com.ixnotec.recipes.other.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import recipeserver.RecipeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatingDatabaseTest {

    private RecipeServer server;

    @After
    public void tearDown() throws Exception {
        // Stops the server only if it was started, so the reset still runs when a test fails
        // earlier.
        if (server != null) {
            TestSupport.stopServer(server);
        }
        TestSupport.reset();
    }

    /** Opens the updating section from the drawer, as the user does. */
    private static AppCompatActivity openSection(ActivityController<? extends Activity> controller) {
        AppCompatActivity activity = TestSupport.openSection((AppCompatActivity) controller.get(), R.id.nav_updating_database);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof UpdatingDatabaseFragment);
        return activity;
    }

    /** Runs the looper until the text view ends with the text (the background check posts it). */
    private static void waitText(Activity activity, int id, String end) throws InterruptedException {
        TextView tv = activity.findViewById(id);
        // The check posts its text to the main looper from the background. waitFor keeps idling
        // until the text ends with the expected tail, and endsWith lets any prefix stand before
        // it.
        TestSupport.waitFor(() -> tv.getText().toString().endsWith(end));
    }

    private static String query(String sql, String... args) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Every column is read as a string and joined by "|", one line per row. trim drops
                // the final newline, so one row with 6 and 6 reads "6|6".
                sb.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            sb.append('\n');
        }
        c.close();
        db.close();
        return sb.toString().trim();
    }

    @Test
    public void checksLoadsAndRestoresStateOfStoredRecipes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer("recipes-stand-in");
        // Russian is chosen before launch, and a value is stored under the key 103ru; row 103 is
        // checked after the load.
        TestSupport.prefs(context).edit().putString("isLanguage", "ru").putString("103ru", "310").commit();
        // An old copy of 103, older than everything on the server: the server sends it anew.
        TestSupport.recipe(context, 103, "ru", "Старое имя", "Старое", "Старая", 2000, 0);

        ActivityController<? extends Activity> controller = NavigationTest.launch();
        AppCompatActivity activity = openSection(controller);
        // Only the old copy of 103 is in the base before loading.
        assertEquals("Рецептов в базе: 1", ((TextView) activity.findViewById(R.id.itvCountUpdatingDatabase)).getText().toString());
        waitText(activity, R.id.itvNewUpdatingDatabase, "Новых рецептов на сервере: 6");
        // After the check, outcode code 2 and the count of 6 new recipes are in preferences.
        assertEquals(2, TestSupport.prefs(context).getInt("iMessageCodeCheckUpdating", 0));
        assertEquals(6, TestSupport.prefs(context).getInt("iNewRecipes", 0));
        // Pausing and resuming the activity refreshes the drawer badges.
        controller.pause().resume();
        assertEquals("6", NavigationTest.badge(activity, R.id.nav_updating_database));

        Button load = activity.findViewById(R.id.ibLoadUpdatingDatabase);
        assertTrue(load.isEnabled());
        load.performClick();
        // After the load the server has nothing new and the base holds 6, so the old copy of 103
        // was replaced rather than added.
        waitText(activity, R.id.itvNewUpdatingDatabase, "Новых рецептов на сервере: 0");
        assertEquals("Рецептов в базе: 6", ((TextView) activity.findViewById(R.id.itvCountUpdatingDatabase)).getText().toString());
        assertEquals(0, TestSupport.prefs(context).getInt("iMessageCodeCheckUpdating", -1));
        assertEquals(0, TestSupport.prefs(context).getInt("iNewRecipes", -1));
        // With nothing new to fetch, the load button is disabled.
        assertFalse(load.isEnabled());

        // Java's lower case (Cyrillic too), the server's columns, and the state kept in preferences.
        assertEquals("102|Солянка|солянка|супы;вторые блюда|русская|0|0|0|" + TestSupport.daysAgo(45),
                query("SELECT rec_id, rec_name, rec_name_lower, category_lower, kitchen_lower, favorite, view_rec, view_pub, date_add_rec"
                        + " FROM myrecipes WHERE rec_id = 102 AND language = 'ru'"));
        // Row 103 exists once, with favorite 3 and view_rec 1 and the server's date 250 days back,
        // not the 2000-day-old copy.
        assertEquals("1|3|1|0|" + TestSupport.daysAgo(250),
                query("SELECT count(*), favorite, view_rec, view_pub, date_add_rec FROM myrecipes WHERE rec_id = 103"));
        assertEquals("6|6", query("SELECT count(*), count(DISTINCT rec_id) FROM myrecipes WHERE language = 'ru'"));
        // Recipe 101 has two intro rows, numbered 1 and 2.
        assertEquals("2|1|2", query("SELECT count(*), min(number_intro), max(number_intro) FROM myintro WHERE rec_id = 101 AND language = 'ru'"));
        // In the preparation rows, step 3 has two parts and steps 1 and 2 one each.
        assertEquals("1|1\n2|1\n3|1\n3|2", query("SELECT number_prepar, count_in_prepar FROM mypreparation"
                + " WHERE rec_id = 101 AND language = 'ru' ORDER BY number_prepar, count_in_prepar"));

        controller.pause().resume();
        // No new recipes remain, so the updating badge is empty and the category badge counts 6.
        assertEquals("", NavigationTest.badge(activity, R.id.nav_updating_database));
        assertEquals("6", NavigationTest.badge(activity, R.id.nav_category));
    }

    @Test
    public void noNetworkAndServerFaultStoreNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer("another-password");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the connected network info so it can be restored for the load.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        AppCompatActivity activity = openSection(NavigationTest.launch());
        // With no network the check ends with the error_010 text.
        waitText(activity, R.id.itvNewUpdatingDatabase, context.getString(R.string.error_010));

        // With the network back, the load button asks a server that refuses the app's password.
        shadowOf(cm).setActiveNetworkInfo(connected);
        Button load = activity.findViewById(R.id.ibLoadUpdatingDatabase);
        assertTrue(load.isEnabled());
        load.performClick();
        waitText(activity, R.id.itvNewUpdatingDatabase, context.getString(R.string.error_003));

        // Neither failure stored a recipe or changed the two preferences.
        assertEquals("0", query("SELECT count(*) FROM myrecipes"));
        assertEquals(0, TestSupport.prefs(context).getInt("iNewRecipes", 0));
        assertEquals(0, TestSupport.prefs(context).getInt("iMessageCodeCheckUpdating", 0));
    }
}
