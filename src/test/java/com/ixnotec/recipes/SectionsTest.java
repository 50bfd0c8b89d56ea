/*
 * Checks the category, favorites and new recipes sections. Each test seeds rows through
 * TestSupport.recipe and launches the navigation screen. It then hands that screen to
 * checkSection, which opens the section and compares the row labels. For each row, checkSection
 * clicks it, inspects the started intent and runs that intent in a fresh PhoneRecipesActivity
 * through recipes, so a row's count must equal what the started list loads.
 */
package com.ixnotec.recipes;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixnotec.recipes.activity.PhoneRecipesActivity;
import com.ixnotec.recipes.other.RecipesInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Category, favorites and new recipes sections (#4): each row's count is what its list shows. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    @After
    public void tearDown() throws Exception {
        // Resets the ImageLoader singleton and the static language so the next test starts as a
        // new process would.
        TestSupport.reset();
    }


    private static List<String> rows(AppCompatActivity activity) {
        // Reads labels from the adapter of the list inside the fragment now in R.id.frame. Items
        // are cast to String, so the adapter must hold plain strings such as "Soups (1)".
        ListView list = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.ilvCategoryFragment);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    /** Starts the recipe list with the intent and returns the names of the recipes it lists. */
    @SuppressWarnings("unchecked")
    static List<String> recipes(Intent intent) throws Exception {
        // setup() runs create, start and resume, which starts the background load; the fields are
        // only read after it has finished.
        PhoneRecipesActivity list = Robolectric.buildActivity(PhoneRecipesActivity.class, intent).setup().get();
        // Both fields are private and are reached by reflection, so renaming either in
        // PhoneRecipesActivity makes getDeclaredField throw NoSuchFieldException.
        Field task = PhoneRecipesActivity.class.getDeclaredField("myTaskCr");
        Field infos = PhoneRecipesActivity.class.getDeclaredField("recipesInfoList");
        task.setAccessible(true);
        infos.setAccessible(true);
        // The load counts as done once myTaskCr is null; waitFor idles the main looper between
        // polls so the posted result can land, and fails after 10 s.
        TestSupport.waitFor(() -> {
            try {
                return task.get(list) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        List<String> names = new ArrayList<>();
        for (RecipesInfo info : (List<RecipesInfo>) infos.get(list)) {
            // Entries with an empty rec id are left out, so the size compared with a row label
            // covers only entries that carry an id.
            if (info.getRecId().length() > 0) {
                names.add(info.getNameRecipes());
            }
        }
        return names;
    }

    /** Shows the section and taps each row: the list it starts holds the row's count. */
    private static void checkSection(AppCompatActivity activity, int itemId, String... expected) throws Exception {
        TestSupport.openSection(activity, itemId);
        assertEquals(Arrays.asList(expected), rows(activity));
        ListView list = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.ilvCategoryFragment);
        for (int i = 0; i < expected.length; i++) {
            // Clicks position i with no view; position and id are both i.
            list.performItemClick(null, i, i);
            ShadowActivity shadow = shadowOf(activity);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(PhoneRecipesActivity.class.getName(), intent.getComponent().getClassName());
            // Row taps pass an empty search text, so only the category extra selects the recipes.
            assertEquals("", intent.getStringExtra(PhoneRecipesActivity.EXT_SEARCH_TEXT));
            assertEquals(R.anim.slide_left_in, shadow.getPendingTransitionEnterAnimationResourceId());
            // Rebuilds the label from the category extra and the number of loaded recipes: extra
            // "Lunch" with two loaded recipes gives "Lunch (2)".
            assertEquals(expected[i], intent.getStringExtra(PhoneRecipesActivity.EXT_NAME_CATEGORY) + " (" + recipes(intent).size() + ")");
        }
    }

    @Test
    public void categorySectionFollowsGroupingAndEmptyDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppCompatActivity empty = (AppCompatActivity) NavigationTest.launch().get();
        // With no rows, only the all-recipes row appears, at zero.
        checkSection(empty, R.id.nav_category, "All recipes (0)");

        TestSupport.recipe(context, 1, "en", "Tomato soup", "Soups;Lunch", "Italian", 400, 0);
        TestSupport.recipe(context, 2, "en", "Apple pie", "Desserts", "French", 400, 0);
        TestSupport.recipe(context, 3, "en", "Salad", "lunch", "Italian;Greek", 400, 0);
        TestSupport.recipe(context, 4, "en", "Twin", "Soups;Повторяющий рецепт", "Spanish", 400, 0);
        TestSupport.recipe(context, 101, "ru", "Борщ", "Супы", "Русская", 400, 0);
        AppCompatActivity activity = (AppCompatActivity) NavigationTest.launch().get();
        // Every favorite value is 0, so all three favorites rows show 0.
        checkSection(activity, R.id.nav_favorit, "Favorites (0)", "Cook later (0)", "Already cooked (0)");
        // Recipe 4, with category "Повторяющий рецепт", is left out of every count, so All recipes
        // is 3 and Soups is 1. "Lunch" and "lunch" merge into Lunch (2), and Russian recipe 101 is
        // not counted under the default language.
        checkSection(activity, R.id.nav_category, "All recipes (3)", "Desserts (1)", "Lunch (2)", "Soups (1)");

        // The cuisine grouping, chosen in settings.
        TestSupport.openSection(activity, R.id.nav_settings);
        // Switches grouping to the kitchen column. Italian counts recipes 1 and 3 because Salad
        // lists "Italian;Greek", and no Spanish row appears because recipe 4 is left out.
        activity.findViewById(R.id.irbOptGroupingKitchen).performClick();
        checkSection(activity, R.id.nav_category, "All recipes (3)", "French (1)", "Greek (1)", "Italian (2)");
    }

    @Test
    public void favoritesSectionInRussian() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The language is stored before launch, so labels and counted rows are the Russian ones.
        TestSupport.prefs(context).edit().putString("isLanguage", "ru").commit();
        TestSupport.recipe(context, 101, "ru", "Борщ", "Супы", "Русская", 400, 1);
        TestSupport.recipe(context, 102, "ru", "Щи", "Супы", "Русская", 400, 1);
        TestSupport.recipe(context, 103, "ru", "Блины", "Выпечка", "Русская", 400, 2);
        TestSupport.recipe(context, 104, "ru", "Каша", "Завтраки", "Русская", 400, 0);
        TestSupport.recipe(context, 105, "ru", "Двойник", "Повторяющий рецепт", "Русская", 400, 3);
        TestSupport.recipe(context, 1, "en", "Soup", "Soups", "Italian", 400, 3);
        AppCompatActivity activity = (AppCompatActivity) NavigationTest.launch().get();
        // Two Russian rows have favorite 1 and one has 2. Row 105, with favorite 3, has the
        // left-out category and the English row is another language, so the third row shows 0.
        checkSection(activity, R.id.nav_favorit, "Избранное (2)", "Приготовить позже (1)", "Уже приготовлено (0)");
    }

    @Test
    public void newRecipesSectionCountsTheLast90Days() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.recipe(context, 1, "en", "Soup", "Soups", "Italian", 0, 0);
        TestSupport.recipe(context, 2, "en", "Pie", "Desserts", "French", 90, 0);
        TestSupport.recipe(context, 3, "en", "Salad", "Salads", "Greek", 91, 0);
        TestSupport.recipe(context, 4, "en", "Twin", "Повторяющий рецепт", "Greek", 5, 0);
        TestSupport.recipe(context, 101, "ru", "Борщ", "Супы", "Русская", 5, 0);
        AppCompatActivity activity = (AppCompatActivity) NavigationTest.launch().get();
        // Ages 0 and 90 count but 91 does not, so day 90 is inside the window. The left-out
        // English row and the Russian row are not counted, giving 2.
        checkSection(activity, R.id.nav_new_recipes, "New recipes (2)");
    }
}
