package com.ixnotec.recipes;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixnotec.recipes.activity.PhoneNavigationActivity;
import com.ixnotec.recipes.fragment.OurCollectionsFragment;
import com.ixnotec.recipes.other.DBHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import recipeserver.RecipeServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the recipe server stand-in, rows in the app's database, preferences. */
public class TestSupport {

    public static final String COMPOSITION = "* For the dough:;*Flour| 200 g;*Milk (warm)| 0.5 cup;*Sugar(fine)| 1/2 tbsp;* Salt;";

    /** Starts the recipe server stand-in and points the JVM's HTTP proxy at it. */
    public static RecipeServer startServer(String password) {
        RecipeServer server = RecipeServer.start(0, password, Paths.get("stubs/server/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static void stopServer(RecipeServer server) {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * What outlives a test in the JVM: the ImageLoader singleton, and the language the launcher and
     * the collections keep as a static default (a fresh process has "").
     */
    public static void reset() throws Exception {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        for (Class<?> c : new Class<?>[]{PhoneNavigationActivity.class, OurCollectionsFragment.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("sLanguage");
            f.setAccessible(true);
            f.set(null, "");
        }
    }

    /** Picks a drawer item of the launched app as the user does and lets the drawer close. */
    public static AppCompatActivity openSection(AppCompatActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle(drawer);
        return activity;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
    }

    /** Stores a recipe as the updating section does. */
    public static void recipe(Context context, int recId, String language, String name, String category,
                              String kitchen, int ageDays, int favorite) {
        ContentValues cv = new ContentValues();
        cv.put("rec_id", recId);
        cv.put("rec_name", name);
        cv.put("rec_name_lower", name.toLowerCase());
        cv.put("language", language);
        cv.put("category", category);
        cv.put("category_lower", category.toLowerCase());
        cv.put("kitchen", kitchen);
        cv.put("kitchen_lower", kitchen.toLowerCase());
        cv.put("complexity", "easy");
        cv.put("time", 30);
        cv.put("servings", 2);
        cv.put("calories", 250);
        cv.put("composition", COMPOSITION);
        cv.put("favorite", favorite);
        cv.put("date_add_rec", daysAgo(ageDays));
        cv.put("programm", "recipes");
        cv.put("pub_id", 1);
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        db.insert("myrecipes", null, cv);
        db.close();
    }

    /** Lets the drawer finish closing: its animation only moves when the looper's clock does. */
    public static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 200 && drawer.isDrawerVisible(GravityCompat.START); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // As the next frame would: the closed drawer's scrim no longer takes taps.
        drawer.computeScroll();
        idle();
    }

    /** Polls the main looper until done, at most 10 s: background tasks post their results there. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 10000; Thread.sleep(20)) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs what the main looper has queued, as the device would after a frame. */
    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
