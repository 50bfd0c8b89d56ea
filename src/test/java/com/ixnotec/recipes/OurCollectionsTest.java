package com.ixnotec.recipes;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixnotec.recipes.activity.PhoneNavigationActivity;
import com.ixnotec.recipes.fragment.OurCollectionsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Our collections section (#12): the maker's other apps from myappinstall. */
@RunWith(RobolectricTestRunner.class)
public class OurCollectionsTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }



    private static int drawable(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listsOtherAppsInChosenLanguageAndOpensStorePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.prefs(context).edit().putString("isLanguage", "ru").commit();
        AppCompatActivity activity = TestSupport.openSection((AppCompatActivity) NavigationTest.launch().get(), R.id.nav_our_collections);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof OurCollectionsFragment);
        TestSupport.idle();

        RecyclerView list = activity.findViewById(R.id.irvOurCollectionsFragment);
        assertEquals(4, list.getAdapter().getItemCount()); // header and three apps, not this one
        Configuration ru = new Configuration(context.getResources().getConfiguration());
        ru.setLocale(new Locale("ru"));
        assertEquals(context.createConfigurationContext(ru).getString(R.string.my_app_install),
                ((TextView) list.getChildAt(0)).getText().toString());
        for (int code = 2; code <= 4; code++) {
            ViewGroup row = (ViewGroup) list.getChildAt(code - 1);
            ImageView icon = row.findViewById(R.id.iivIconOurCollections);
            ImageView state = row.findViewById(R.id.iivStateOurCollections);
            assertEquals(drawable("collection_" + code + "_ru"), shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(drawable("our_install_ru"), shadowOf(state.getDrawable()).getCreatedFromResId());
        }

        tap(list.getChildAt(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixnotec.salads", intent.getDataString());
    }
}
