/*
 * Fills the basket from two recipe screens, then checks that the shopping list shows merged,
 * lower-cased, sorted entries with a bought mark per row. Recipe 1 keeps the shared composition
 * from TestSupport, while recipe 2 gets its own composition written straight into the database.
 * The two are added by different routes before the navigation screen is launched. rows turns a
 * struck-through row into a trailing "+", so one list of strings captures both text and bought
 * state.
 */
package com.ixnotec.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnotec.recipes.activity.PhoneCompositionActivity;
import com.ixnotec.recipes.other.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Shopping list section (#6): the products put into the basket on the recipe screen. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** The recipe screen as the recipe list starts it. */
    private static ActivityController<PhoneCompositionActivity> recipe(String recId, String name) {
        // The extras carry the recipe id as a string and its name, as the composition screen
        // expects to be started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneCompositionActivity.class);
        intent.putExtra("rec_id", recId);
        intent.putExtra("rec_name", name);
        ActivityController<PhoneCompositionActivity> controller = Robolectric.buildActivity(PhoneCompositionActivity.class, intent).setup();
        // Lets the screen's queued work finish before the caller clicks anything.
        TestSupport.idle();
        return controller;
    }

    private static ListView list(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.ilvShoppingListFragment);
    }

    /** Each row's text, with "+" after a product shown as bought. */
    private static List<String> rows(AppCompatActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with no view to recycle builds a fresh row, so its strike-through reflects
            // the adapter's current state.
            TextView tv = (TextView) list.getAdapter().getView(i, null, list);
            rows.add(tv.getText() + ((tv.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0 ? "+" : ""));
        }
        return rows;
    }

    @Test
    public void basketFromTwoRecipesIsListedGroupedAndMarkedBought() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.prefs(context).edit().putString("isLanguage", "en").commit();
        TestSupport.recipe(context, 1, "en", "Pancakes", "Breakfast", "French", 400, 0);
        TestSupport.recipe(context, 2, "en", "Omelette", "Breakfast", "French", 400, 0);
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        // Gives recipe 2 two products, one of them flour, so the basket has to merge flour from
        // both recipes.
        db.execSQL("UPDATE myrecipes SET composition = ? WHERE rec_id = 2", new Object[]{"*Flour| 100 g;*Eggs| 2 pcs;"});
        db.close();

        // Recipe 1: the add-all button; recipe 2: a tap on each ingredient.
        Activity pancakes = recipe("1", "Pancakes").get();
        pancakes.findViewById(R.id.iibAddAllShopBasketComposition).performClick();
        pancakes.finish();
        Activity omelette = recipe("2", "Omelette").get();
        ListView ingredients = omelette.findViewById(R.id.ilvSimpleComposition);
        for (int i = 0; i < 2; i++) {
            // Taps both ingredient rows, Flour and Eggs, in turn.
            ingredients.performItemClick(null, i, i);
        }
        omelette.finish();

        AppCompatActivity activity = (AppCompatActivity) NavigationTest.launch().get();
        TestSupport.openSection(activity, R.id.nav_shopping_list);
        // Flour sums 200 g and 100 g into 300 g. "(warm)" and "(fine)" are dropped and 1/2 becomes
        // 0.5. Names are lower-case and sorted, the "For the dough" heading is not listed, and
        // salt has no amount.
        List<String> expected = Arrays.asList("eggs - 2 pcs", "flour - 300 g", "milk - 0.5 cup", "salt", "sugar - 0.5 tbsp");
        assertEquals(expected, rows(activity));
        // The drawer badge equals the row count, 5.
        assertEquals(String.valueOf(expected.size()), NavigationTest.badge(activity, R.id.nav_shopping_list));

        // Bought survives leaving and reopening the section; a second tap undoes it.
        list(activity).performItemClick(null, 1, 1);
        TestSupport.openSection(activity, R.id.nav_category);
        TestSupport.openSection(activity, R.id.nav_shopping_list);
        assertEquals(Arrays.asList("eggs - 2 pcs", "flour - 300 g+", "milk - 0.5 cup", "salt", "sugar - 0.5 tbsp"), rows(activity));
        list(activity).performItemClick(null, 1, 1);
        assertEquals(expected, rows(activity));
    }
}
