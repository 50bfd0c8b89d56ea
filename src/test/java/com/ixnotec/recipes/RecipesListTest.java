/*
 * Robolectric tests of the recipe list screen opened for one category. The first test seeds 150
 * recipes in one category to check paging by hundreds, with a navigation row at the end or start
 * of each page. It also checks the error shown when external storage is unmounted. The second test
 * runs a local recipe server to check that row images land in the external cache and that row
 * texts and state icons follow each recipe's data. It then checks that a tap starts the recipe
 * screen and that a second opening keeps the cached files untouched.
 */
package com.ixnotec.recipes;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnotec.recipes.activity.PhoneCompositionActivity;
import com.ixnotec.recipes.activity.PhoneRecipesActivity;
import com.ixnotec.recipes.other.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import recipeserver.RecipeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipesListTest {

    /**
     * Set only by the test that needs the local server, which is why tearDown stops it only when
     * it is non-null.
     */
    private RecipeServer server;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            TestSupport.stopServer(server);
        }
        TestSupport.reset();
    }

    /** Starts the list as CategoryFragment does for a tapped category. */
    private static ActivityController<PhoneRecipesActivity> open(String category) {
        // Both extras are set: the category name, which the screen is expected to show as its
        // title, and an empty search text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneRecipesActivity.class);
        intent.putExtra(PhoneRecipesActivity.EXT_NAME_CATEGORY, category);
        intent.putExtra(PhoneRecipesActivity.EXT_SEARCH_TEXT, "");
        return Robolectric.buildActivity(PhoneRecipesActivity.class, intent).setup();
    }


    /** The background task has ended: the list is shown and its progress bars are gone. */
    private static boolean done(PhoneRecipesActivity a) {
        // All three conditions must hold at once; the tests pass this to TestSupport.waitFor to
        // wait for the background load.
        return a.findViewById(R.id.irvRecipesCategory).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.ipbLoadedImageCategory).getVisibility() == View.GONE
                && a.findViewById(R.id.illProgresCategory).getVisibility() == View.GONE;
    }

    /** The row at the position, scrolled into view and laid out. */
    private static View row(PhoneRecipesActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.irvRecipesCategory);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is scrolled there and idled first; position 100 of the first page is the case
        // this covers.
        rv.scrollToPosition(position);
        TestSupport.idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int stateIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iivStateItemRecipes)).getDrawable()).getCreatedFromResId();
    }

    /** A finger tap on the row, which the list's RecyclerTouchListener reads as a click. */
    private static void tap(PhoneRecipesActivity a, int position) {
        View row = row(a, position);
        RecyclerView rv = a.findViewById(R.id.irvRecipesCategory);
        // The coordinates are relative to the RecyclerView, not the window, because the events are
        // dispatched to it directly.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        rv.dispatchTouchEvent(down);
        rv.dispatchTouchEvent(up);
        // MotionEvent.obtain takes events from a shared pool, so both are recycled once
        // dispatched.
        down.recycle();
        up.recycle();
        TestSupport.idle();
    }

    private static int itemCount(PhoneRecipesActivity a) {
        return ((RecyclerView) a.findViewById(R.id.irvRecipesCategory)).getAdapter().getItemCount();
    }

    @Test
    public void categoryOfHundredFiftyPagesByHundred() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 150; i++) {
            // %03d pads the numbers to three digits, so names run Soup 001 to Soup 150 and sort in
            // number order.
            TestSupport.recipe(context, 1000 + i, "en", String.format("Soup %03d", i), "Soups", "Italian", 400, 0);
        }
        // A recipe in another category, which must not appear in the Soups list.
        TestSupport.recipe(context, 2000, "en", "Cake", "Desserts", "French", 400, 0);
        // Storage unmounted: the list still shows, then the missing cache is reported.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        PhoneRecipesActivity activity = open("Soups").get();
        TextView error = activity.findViewById(R.id.itvErrorMessageCategory);
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.error_006), error.getText().toString());
        assertEquals("Soups", ((TextView) activity.findViewById(R.id.itvAppNameCategory)).getText().toString());

        // First page: 100 recipes plus a row leading to the next page, 101 items; the next page
        // holds the other 50 plus a row leading back, 51 items.
        assertEquals(101, itemCount(activity));
        assertEquals("Soup 001", text(row(activity, 0), R.id.itvNameItemRecipes));
        assertEquals("Soup 100", text(row(activity, 99), R.id.itvNameItemRecipes));
        assertEquals("Next page: 101 - 150", text(row(activity, 100), R.id.itvNameItemRecipes));

        // Tapping the navigation row reloads the list in place, and the storage error is expected
        // again because storage is still unmounted.
        tap(activity, 100);
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(51, itemCount(activity));
        assertEquals("Previous page: 1 - 100", text(row(activity, 0), R.id.itvNameItemRecipes));
        assertEquals("Soup 101", text(row(activity, 1), R.id.itvNameItemRecipes));
        assertEquals("Soup 150", text(row(activity, 50), R.id.itvNameItemRecipes));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        tap(activity, 0);
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(101, itemCount(activity));
        assertEquals("Soup 001", text(row(activity, 0), R.id.itvNameItemRecipes));

        // Hardware back closes the list with the slide-right animation.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void imagesFromServerRowsStateAndRecipeTap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer("recipes-stand-in");
        // The fifth argument matches the day folders used below: recipe 1 is added 5 days back and
        // recipe 3 200 days back.
        TestSupport.recipe(context, 1, "en", "Tomato soup", "Soups", "Italian", 5, 0);
        TestSupport.recipe(context, 3, "en", "Spaghetti carbonara", "Soups", "Italian", 200, 0);

        ActivityController<PhoneRecipesActivity> controller = open("Soups");
        PhoneRecipesActivity activity = controller.get();
        // Images are expected at folder/image/<day>/<recipe id>/main.jpg under the external cache,
        // with the day from TestSupport.daysAgo.
        File cache = new File(context.getExternalCacheDir(), "folder/image");
        File image1 = new File(cache, TestSupport.daysAgo(5) + "/1/main.jpg");
        File image3 = new File(cache, TestSupport.daysAgo(200) + "/3/main.jpg");
        // The wait needs both row images as well as the finished list, because images can still
        // arrive after the list is shown.
        TestSupport.waitFor(() -> done(activity) && ((ImageView) row(activity, 0).findViewById(R.id.iivImageItemRecipes)).getDrawable() != null
                && ((ImageView) row(activity, 1).findViewById(R.id.iivImageItemRecipes)).getDrawable() != null);
        assertTrue(image1.length() > 0);
        assertTrue(image3.length() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.itvErrorMessageCategory).getVisibility());

        // A new recipe shows its date; both show their time and state.
        View newRow = row(activity, 1);
        assertEquals("Tomato soup", text(newRow, R.id.itvNameItemRecipes));
        assertEquals("30 min", text(newRow, R.id.itvTimeItemRecipes));
        Calendar added = Calendar.getInstance();
        added.add(Calendar.DATE, -5);
        // The 5-day-old recipe shows its date in dd.MM.yyyy, while the 200-day-old one at row 0
        // shows an empty date and another state icon.
        assertEquals("added: " + new SimpleDateFormat("dd.MM.yyyy").format(added.getTime()), text(newRow, R.id.itvDateItemRecipes));
        assertEquals(R.drawable.state5, stateIcon(newRow));
        assertEquals("", text(row(activity, 0), R.id.itvDateItemRecipes));
        assertEquals(R.drawable.state1, stateIcon(row(activity, 0)));

        // A tap opens the recipe; on return (the recipe screen has set view_rec) the row shows it viewed.
        tap(activity, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneCompositionActivity.class.getName(), started.getComponent().getClassName());
        // Both extras are read as strings, the id included.
        assertEquals("3", started.getStringExtra("rec_id"));
        assertEquals("Spaghetti carbonara", started.getStringExtra("rec_name"));
        ContentValues cv = new ContentValues();
        cv.put("view_rec", 1);
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        db.update("myrecipes", cv, "rec_id = 3", null);
        db.close();
        // These lifecycle steps stand for leaving to the recipe screen and coming back; the viewed
        // icon is expected right after resume, before the reload ends.
        controller.pause().stop().restart().start().resume();
        assertEquals(R.drawable.state2, stateIcon(row(activity, 0)));
        TestSupport.waitFor(() -> done(activity));

        // The back button closes it with the slide-right animation.
        activity.findViewById(R.id.iibBackCategory).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        controller.pause().stop().destroy();

        // A second opening finds the images in the cache and fetches nothing.
        assertTrue(image1.setLastModified(1000000000L) && image3.setLastModified(1000000000L));
        PhoneRecipesActivity again = open("Soups").get();
        TestSupport.waitFor(() -> done(again) && ((ImageView) row(again, 0).findViewById(R.id.iivImageItemRecipes)).getDrawable() != null
                && ((ImageView) row(again, 1).findViewById(R.id.iivImageItemRecipes)).getDrawable() != null);
        assertEquals(1000000000L, image1.lastModified());
        assertEquals(1000000000L, image3.lastModified());
    }
}
