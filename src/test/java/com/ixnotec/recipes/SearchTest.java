/*
 * Robolectric test of the search section. search() types a query into the fragment's field, clicks
 * its button and returns the intent of the started screen, or null when nothing starts. The
 * expected lists show that matching ignores case, keeps to the stored language, leaves out the
 * Soup twin row and sorts names alphabetically.
 */
package com.ixnotec.recipes;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnotec.recipes.activity.PhoneRecipesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Search section (#5). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static Intent search(AppCompatActivity activity, String text) {
        // The view is reached through the fragment currently in R.id.frame, so the search section
        // must have been opened first.
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        ((EditText) view.findViewById(R.id.ietTextSearchFragment)).setText(text);
        view.findViewById(R.id.ibSearchFragment).performClick();
        // getNextStartedActivity removes the intent it returns, so each search sees only its own
        // result.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchListsMatchingRecipesOfTheLanguage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.recipe(context, 1, "en", "Tomato Soup", "Soups", "Italian", 400, 0);
        TestSupport.recipe(context, 2, "en", "Mushroom soup", "Soups", "French", 400, 0);
        TestSupport.recipe(context, 3, "en", "Mama's pie", "Desserts", "French", 400, 0);
        TestSupport.recipe(context, 4, "en", "Soup twin", "Повторяющий рецепт", "French", 400, 0);
        TestSupport.recipe(context, 101, "ru", "Суп гороховый", "Супы", "Русская", 400, 0);
        TestSupport.recipe(context, 102, "ru", "Soup по-русски", "Супы", "Русская", 400, 0);
        AppCompatActivity activity = (AppCompatActivity) NavigationTest.launch().get();
        TestSupport.openSection(activity, R.id.nav_search);

        // SOUP is expected to match Tomato Soup and Mushroom soup, but not Soup twin or either
        // Russian row.
        Intent intent = search(activity, "SOUP");
        assertEquals(PhoneRecipesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SOUP", intent.getStringExtra(PhoneRecipesActivity.EXT_NAME_CATEGORY));
        assertEquals(R.anim.slide_left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(Arrays.asList("Mushroom soup", "Tomato Soup"), SectionsTest.recipes(intent));
        assertEquals(Collections.singletonList("Mama's pie"), SectionsTest.recipes(search(activity, "mama's")));
        // A query of only spaces starts no screen.
        assertNull(search(activity, "  "));

        // After switching to ru the app is launched again; the upper-case Cyrillic query matches
        // only the Russian row whose name begins with the same word, not the row containing Soup.
        TestSupport.prefs(context).edit().putString("isLanguage", "ru").commit();
        activity = (AppCompatActivity) NavigationTest.launch().get();
        TestSupport.openSection(activity, R.id.nav_search);
        assertEquals(Collections.singletonList("Суп гороховый"), SectionsTest.recipes(search(activity, "СУП")));
    }
}
