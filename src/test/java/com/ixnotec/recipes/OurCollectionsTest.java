/*
 * Robolectric test of the collections section, which lists the maker's other apps grouped by
 * whether each one is missing, current or outdated on the device. The test fakes installed
 * packages through the shadow package manager and stores the ru language. It then opens the
 * section from a freshly launched navigation screen. Each header, icon and state drawable is
 * checked against resource names built from the language and a collection number, and the test
 * ends by tapping one row.
 */
package com.ixnotec.recipes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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



    /**
     * Resolves a drawable id by name at run time, so expected ids can be built from strings such
     * as collection_4_ru; getIdentifier returns 0 when no such resource exists, and the comparison
     * then fails.
     */
    private static int drawable(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Sends a down and an up event at the view's centre, in window coordinates, to the root view,
     * so the touch passes through the whole hierarchy as a real tap would; a view at (0, 200)
     * sized 1080 by 150 is tapped at (540, 275).
     */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Puts a package on the device, as the package manager then reports it. */
    private static void install(String packageName, int versionCode) {
        // Only packageName and versionCode are filled in, the two values the section's grouping is
        // checked against.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void groupsOtherAppsByDeviceStateInChosenLanguageAndOpensStorePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With the stored language ru, the section is expected to use the _ru headers and
        // drawables.
        TestSupport.prefs(context).edit().putString("isLanguage", "ru").commit();
        install("com.ixnotec.baking", 3); // the collection's newest release
        install("com.ixnotec.salads", 4); // older than the listed 5; drinks is not installed
        AppCompatActivity activity = TestSupport.openSection((AppCompatActivity) NavigationTest.launch().get(), R.id.nav_our_collections);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof OurCollectionsFragment);
        TestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.illPubOurCollectionFragment).getVisibility()); // the banner has loaded

        RecyclerView list = activity.findViewById(R.id.irvOurCollectionsFragment);
        assertEquals(6, list.getAdapter().getItemCount()); // a header and an app per state, not this app
        // The expected header texts come from a separate context with the ru locale, so the app's
        // own configuration stays as it is.
        Configuration ru = new Configuration(context.getResources().getConfiguration());
        ru.setLocale(new Locale("ru"));
        Context ruContext = context.createConfigurationContext(ru);
        int[] headers = {R.string.my_app_install, R.string.my_app_open, R.string.my_app_update};
        String[] states = {"install", "open", "update"};
        for (int i = 0; i < 3; i++) { // drinks (code 4), baking (3), salads (2)
            // Children alternate header then app, so state i has its header at child 2i and its
            // app at child 2i + 1; i = 2 gives the update header at 4 and the salads row at 5.
            assertEquals(ruContext.getString(headers[i]), ((TextView) list.getChildAt(2 * i)).getText().toString());
            ViewGroup row = (ViewGroup) list.getChildAt(2 * i + 1);
            ImageView icon = row.findViewById(R.id.iivIconOurCollections);
            ImageView state = row.findViewById(R.id.iivStateOurCollections);
            // 4 - i yields collection numbers 4, 3 and 2 for install, open and update;
            // getCreatedFromResId reports which resource the drawable was made from.
            assertEquals(drawable("collection_" + (4 - i) + "_ru"), shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(drawable("our_" + states[i] + "_ru"), shadowOf(state.getDrawable()).getCreatedFromResId());
        }

        // The installed, current app's tap launches it and then ends the process: left out here.
        tap(list.getChildAt(5));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Child 5 is the outdated salads row, and its tap is expected to start ACTION_VIEW on that
        // package's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.ixnotec.salads", intent.getDataString());
    }
}
