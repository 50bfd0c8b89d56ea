/*
 * Launches the app on a 360x640 dp xhdpi screen with external storage mounted and the recipe
 * server running, then opens the drawer over the category section. It prints the toolbar title and
 * each drawer item with its badge, and saves the rendered window as target/screens/start.png.
 * Native graphics mode lets the decor view draw real pixels into the bitmap.
 */
package com.ixnotec.recipes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixnotec.recipes.fragment.CategoryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import recipeserver.RecipeServer;

import static org.junit.Assert.assertTrue;

/**
 * The README's start: does the device's part (external storage mounted), starts the recipe server
 * stand-in, launches the app as the
 * launcher does, opens the drawer over the category section, prints what the screen shows and
 * saves a picture of it to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    private RecipeServer server;

    @After
    public void tearDown() throws Exception {
        // Stops the server, clears the proxy properties it set, then resets shared statics.
        TestSupport.stopServer(server);
        TestSupport.reset();
    }

    @Test
    public void startOpensCategorySectionWithDrawer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The recipe server stand-in, which the updating database section fetches from.
        server = TestSupport.startServer("recipes-stand-in");
        AppCompatActivity activity = (AppCompatActivity) NavigationTest.launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so after one idle it already reports open.
        drawer.openDrawer(GravityCompat.START, false);
        TestSupport.idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof CategoryFragment);

        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // An item without a badge has no action view and prints only its title.
            View badge = menu.getItem(i).getActionView();
            System.out.println("Drawer: " + menu.getItem(i).getTitle() + (badge == null ? "" : " [" + ((TextView) badge).getText() + "]"));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out window's size, and ARGB_8888 keeps full colour.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The folder is created if missing, relative to the working directory of the test run.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/start.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
