package com.ixnotec.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnotec.recipes.activity.PhoneCaloriiActivity;
import com.ixnotec.recipes.activity.PhoneNavigationActivity;
import com.ixnotec.recipes.fragment.FavoritesFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Table of calories screen (#7). */
@RunWith(RobolectricTestRunner.class)
public class CaloriesTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void drawerOpensTableInChosenLanguageAndBackReturns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.prefs(context).edit().putString("isLanguage", "ru").commit();
        AppCompatActivity navigation = (AppCompatActivity) NavigationTest.launch().get();
        TestSupport.openSection(navigation, R.id.nav_favorit);
        TestSupport.openSection(navigation, R.id.nav_table_of_calories);
        Intent intent = shadowOf(navigation).getNextStartedActivity();
        assertEquals(PhoneCaloriiActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.anim.slide_left_in, shadowOf(navigation).getPendingTransitionEnterAnimationResourceId());

        Activity calorii = Robolectric.buildActivity(PhoneCaloriiActivity.class, intent).setup().get();
        assertEquals("Таблица калорийности", ((TextView) calorii.findViewById(R.id.itvAppNameCalorii)).getText().toString());
        ListView list = calorii.findViewById(R.id.ilvCaloriiCalorii);
        assertEquals(12, list.getCount());
        assertEquals("Яблоко - 52 ккал на 100 г", list.getItemAtPosition(0));
        assertEquals("Помидор - 18 ккал на 100 г", list.getItemAtPosition(11));

        calorii.findViewById(R.id.iibBackCalorii).performClick();
        ShadowActivity shadow = shadowOf(calorii);
        assertTrue(calorii.isFinishing());
        assertEquals(R.anim.slide_right_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_right_out, shadow.getPendingTransitionExitAnimationResourceId());
        // The section that was open stays.
        assertEquals(1, PhoneNavigationActivity.navItemIndex);
        assertTrue(navigation.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FavoritesFragment);
    }
}
