package com.ixnotec.recipes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotec.recipes.activity.PhoneCompositionActivity;
import com.ixnotec.recipes.other.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import recipeserver.RecipeServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recipe screen (PhoneCompositionActivity), opened as the recipe list opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps, so a shown picture can be compared with its file
public class CompositionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();
    private RecipeServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null)
            TestSupport.stopServer(server);
        TestSupport.reset();
        Locale.setDefault(locale); // the screen sets the chosen language as the default locale
    }

    @Test
    public void showsRecipeTextsInChosenLanguageAndSharesIt() throws Exception {
        TestSupport.recipe(context, 7, "en", "Pancakes", "Breakfast;Desserts", "French", 91, 0);
        sql("INSERT INTO myintro VALUES (7, 1, 'Thin and light.', 'en'), (7, 1, 'Тонкие.', 'ru')");
        sql("INSERT INTO mypreparation VALUES (7, 1, 1, 'Mix the batter.', 'en'), (7, 1, 2, 'Let it rest.', 'en'),"
                + " (7, 2, 1, 'Fry them.', 'en')");
        Activity a = open("7", "Pancakes").get();

        assertEquals("Pancakes", text(a.findViewById(R.id.itvRecipesNameComposition)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.illPubBanner).getVisibility()); // the banner has loaded
        assertEquals(asList("Category: ", "* Breakfast", "* Desserts", "Cuisine: ", "* French", "Complexity: EASY",
                "Cooking time: 30 min", "Servings: 2", "Calories: 250"), texts(a.findViewById(R.id.illComplexityComposition)));
        ListView lv = a.findViewById(R.id.ilvSimpleComposition);
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("for the dough:||||black", row(lv, 0));
        assertEquals("milk|warm|0.5|cup|shop_basket_add", row(lv, 2));
        assertEquals("sugar|fine|1/2|tbsp|shop_basket_add", row(lv, 3));
        assertEquals(asList("Thin and light."), texts(a.findViewById(R.id.illIntroComposition)));
        // an old recipe (91 days) shows its preparation at once
        assertEquals(View.GONE, a.findViewById(R.id.illLockPreparComposition).getVisibility());
        assertEquals(asList("1. Mix the batter.", "Let it rest.", "2. Fry them."), texts(a.findViewById(R.id.illPreparationComposition)));
        assertEquals("Bon appetit!", text(a.findViewById(R.id.itvBonAppetitComposition)));
        // the first opening stores view_rec = 1 in the row and in the preference <rec_id><language>
        assertEquals(asList("0|1|0"), query("SELECT favorite, view_rec, view_pub FROM myrecipes WHERE rec_id = 7"));
        assertEquals("010", TestSupport.prefs(context).getString("7en", ""));

        a.findViewById(R.id.iivImageSendRecipesComposition).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Pancakes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertInOrder(mail.getStringExtra(Intent.EXTRA_TEXT), "* Desserts", "Cuisine: ", "Calories: 250", "Ingredients",
                "Milk (warm)| 0.5 cup", "Thin and light.", "1. Mix the batter.", "Let it rest.", "2. Fry them.",
                "Bon appetit!", "https://publisher-one.example/");

        // the publisher of pub_id 1, and one other app of the collection with its picture and store page
        assertEquals(a.getString(R.string.link_1), text(a.findViewById(R.id.itvLinkWebsiteComposition)));
        TestSupport.waitFor(() -> shows(a.findViewById(R.id.iivPublisherComposition), picture(R.drawable.pub1)));
        a.findViewById(R.id.iivPublisherComposition).performClick();
        assertEquals(a.getString(R.string.link_1), shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.iivPublisherMyApp1Composition).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        String app = store.getData().getQueryParameter("id");
        assertEquals("https://play.google.com/store/apps/details?id=" + app, store.getDataString());
        List<String> code = query("SELECT package_code FROM myappinstall WHERE package_name = ? AND package_name <> ?",
                app, "com.ixnotec.recipes");
        assertEquals(1, code.size());
        int collection = a.getResources().getIdentifier("collection_" + code.get(0) + "_en", "drawable", a.getPackageName());
        TestSupport.waitFor(() -> shows(a.findViewById(R.id.iivPublisherMyApp1Composition), picture(collection)));
        // storage is not mounted here: the image task reports error_006
        TestSupport.waitFor(() -> a.findViewById(R.id.ipbLoadedImageComposition).getVisibility() == View.GONE);
        assertEquals(a.getString(R.string.error_006), text(a.findViewById(R.id.itvErrorMessageComposition)));

        TestSupport.prefs(context).edit().putString("isLanguage", "ru").commit();
        TestSupport.recipe(context, 8, "ru", "Блины", "Завтрак", "Русская", 91, 0);
        sql("INSERT INTO myintro VALUES (8, 1, 'Тонкие блины.', 'ru'), (8, 1, 'Thin.', 'en')");
        Activity ru = open("8", "Блины").get();
        assertEquals("Категория: ", texts(ru.findViewById(R.id.illComplexityComposition)).get(0));
        assertEquals("Ингредиенты", text(ru.findViewById(R.id.itvIngredientsNameComposition)));
        assertEquals(asList("Тонкие блины."), texts(ru.findViewById(R.id.illIntroComposition)));
        assertEquals("Приятного аппетита!", text(ru.findViewById(R.id.itvBonAppetitComposition)));
    }

    @Test
    public void basketFollowsTapsAddAllRemoveAllAndResume() {
        TestSupport.recipe(context, 7, "en", "Pancakes", "Breakfast", "French", 91, 0);
        ActivityController<PhoneCompositionActivity> controller = open("7", "Pancakes");
        Activity a = controller.get();
        ListView lv = a.findViewById(R.id.ilvSimpleComposition);
        String basket = "SELECT comp_id, comp_name, comp_count, comp_type FROM myshopbasket WHERE rec_id = 7 ORDER BY comp_id";

        tap(lv, 0); // a section header has no basket toggle
        tap(lv, 2);
        tap(lv, 3); // "Sugar(fine)": the name ends where "(" starts
        assertEquals(asList("2|milk|0.5|cup", "3|sugar|0.5|tbsp"), query(basket));
        assertEquals(asList("black", "shop_basket_add", "shop_basket_del", "shop_basket_del", "shop_basket_add"), icons(lv));
        tap(lv, 2);
        assertEquals(asList("3|sugar|0.5|tbsp"), query(basket));
        assertEquals("shop_basket_add", icons(lv).get(2));

        // add-all reads the quantities as a tap does ("0.5 cup" stays 0.5 cup)
        a.findViewById(R.id.iibAddAllShopBasketComposition).performClick();
        assertEquals(asList("1|flour|200|g", "2|milk|0.5|cup", "3|sugar|0.5|tbsp", "4|salt|0|"), query(basket));
        assertEquals(asList("black", "shop_basket_del", "shop_basket_del", "shop_basket_del", "shop_basket_del"), icons(lv));
        a.findViewById(R.id.iibDellAllShopBasketComposition).performClick();
        assertEquals(asList(), query(basket));
        assertEquals(asList("black", "shop_basket_add", "shop_basket_add", "shop_basket_add", "shop_basket_add"), icons(lv));

        // the basket changed elsewhere: the icons follow it on resume
        sql("INSERT INTO myshopbasket VALUES (7, 4, 'salt', 0, '', 0)");
        controller.pause().resume();
        assertEquals(asList("black", "shop_basket_add", "shop_basket_add", "shop_basket_add", "shop_basket_del"), icons(lv));
    }

    @Test
    public void favouriteDialogOffersOtherChoicesAndStoresOne() {
        TestSupport.recipe(context, 7, "en", "Pancakes", "Breakfast", "French", 91, 0);
        Activity a = open("7", "Pancakes").get();

        a.findViewById(R.id.iibFavoriteComposition).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.ilvSimpleDialogFavorit);
        assertEquals(asList("Add to favorites", "Cook later", "Already cooked"), column(choices, R.id.tvTextItemFavorit));
        tap(choices, 1);
        assertFalse(dialog.isShowing());
        assertEquals(asList("2|1|0"), query("SELECT favorite, view_rec, view_pub FROM myrecipes WHERE rec_id = 7"));
        assertEquals("210", TestSupport.prefs(context).getString("7en", ""));
        assertTrue(shows(a.findViewById(R.id.iibFavoriteComposition), picture(R.drawable.cook_later)));

        a.findViewById(R.id.iibFavoriteComposition).performClick();
        assertEquals(asList("Remove from lists", "Add to favorites", "Already cooked"),
                column(ShadowDialog.getLatestDialog().findViewById(R.id.ilvSimpleDialogFavorit), R.id.tvTextItemFavorit));
    }

    @Test
    public void newRecipeIsLockedUntilRewardedVideo() {
        TestSupport.recipe(context, 7, "en", "Pancakes", "Breakfast", "French", 90, 0);
        sql("INSERT INTO mypreparation VALUES (7, 1, 1, 'Mix the batter.', 'en')");
        Activity a = open("7", "Pancakes").get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.illLockPreparComposition).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.illPreparationComposition).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.illImageSendRecipesComposition).getVisibility());

        // the rewarded video was loaded by the screen; it plays at once and unlocks the recipe
        a.findViewById(R.id.ibViewAdsComposition).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.illLockPreparComposition).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.illPreparationComposition).getVisibility());
        assertEquals(asList("1. Mix the batter."), texts(a.findViewById(R.id.illPreparationComposition)));
        assertEquals(asList("0|1|1"), query("SELECT favorite, view_rec, view_pub FROM myrecipes WHERE rec_id = 7"));
        assertEquals("011", TestSupport.prefs(context).getString("7en", ""));
    }

    @Test
    public void serverRecipeImagesAreFetchedIntoCacheAndShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestSupport.startServer("recipes-stand-in");
        serverRecipe("1", "en");
        sql("UPDATE myrecipes SET view_pub = 1"); // unlocked earlier
        Activity a = open("1", "Tomato soup").get();
        TestSupport.waitFor(() -> a.findViewById(R.id.ipbLoadedImageComposition).getVisibility() == View.GONE);

        assertEquals("Tomato soup", text(a.findViewById(R.id.itvRecipesNameComposition)));
        assertEquals(View.GONE, a.findViewById(R.id.illInstallAppComposition).getVisibility());
        File folder = new File(a.getExternalCacheDir(), "folder/image/" + TestSupport.daysAgo(5) + "/1");
        TestSupport.waitFor(() -> shows(a.findViewById(R.id.iivImageMainComposition), picture(new File(folder, "main.jpg")))
                && shows(a.findViewById(R.id.iivImageIngredientsComposition), picture(new File(folder, "ingredient.jpg")))
                && shows(a.findViewById(1), picture(new File(folder, "prepar_1.jpg")))
                && shows(a.findViewById(2), picture(new File(folder, "prepar_2.jpg")))
                && shows(a.findViewById(3), picture(new File(folder, "prepar_3.jpg"))));
    }

    @Test
    public void noNetworkShowsRetryWhichFetchesOnceNetworkIsBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestSupport.startServer("recipes-stand-in");
        serverRecipe("2", "en");
        sql("UPDATE myrecipes SET view_pub = 1");
        // main and step 1 are cached already, so the rest is fetched one by one (GetImage)
        File folder = new File(context.getExternalCacheDir(), "folder/image/" + TestSupport.daysAgo(30) + "/2");
        folder.mkdirs();
        for (String name : new String[]{"main.jpg", "prepar_1.jpg"})
            Files.copy(Paths.get("stubs/server/data/images/en/2", name), new File(folder, name).toPath());
        network(false);
        Activity a = open("2", "Chicken noodle soup").get();
        TestSupport.waitFor(() -> a.findViewById(R.id.ipbLoadedImageComposition).getVisibility() == View.GONE);
        assertEquals(a.getString(R.string.error_010), text(a.findViewById(R.id.itvErrorMessageComposition)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iibRefreshDownloadImageComposition).getVisibility());
        assertFalse(new File(folder, "prepar_2.jpg").exists());

        network(true);
        a.findViewById(R.id.iibRefreshDownloadImageComposition).performClick();
        TestSupport.waitFor(() -> a.findViewById(R.id.ipbLoadedImageComposition).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.illInstallAppComposition).getVisibility());
        TestSupport.waitFor(() -> shows(a.findViewById(2), picture(new File(folder, "prepar_2.jpg")))
                && shows(a.findViewById(3), picture(new File(folder, "prepar_3.jpg"))));
    }

    /** Starts the screen as the recipe list does: rec_id and rec_name extras. */
    private ActivityController<PhoneCompositionActivity> open(String recId, String recName) {
        Intent intent = new Intent(context, PhoneCompositionActivity.class);
        intent.putExtra("rec_id", recId);
        intent.putExtra("rec_name", recName);
        ActivityController<PhoneCompositionActivity> controller = Robolectric.buildActivity(PhoneCompositionActivity.class, intent).setup();
        TestSupport.idle();
        return controller;
    }

    /** Stores a recipe of the server stand-in's data file with its intro and steps, as the updating section does. */
    private void serverRecipe(String recId, String language) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data/recipes.txt")), StandardCharsets.UTF_8);
        for (String block : data.split("\n\n")) {
            if (!block.contains("rec_id=" + recId + "\n") || !block.contains("language=" + language + "\n"))
                continue;
            ContentValues cv = new ContentValues();
            int intro = 0;
            for (String line : block.split("\n")) {
                String[] kv = line.split("=", 2);
                if (line.startsWith("#") || kv.length < 2)
                    continue;
                if (kv[0].equals("age"))
                    cv.put("date_add_rec", TestSupport.daysAgo(Integer.parseInt(kv[1])));
                else if (kv[0].equals("intro"))
                    sql("INSERT INTO myintro VALUES (?, ?, ?, ?)", recId, ++intro, kv[1], language);
                else if (kv[0].equals("prep"))
                    sql("INSERT INTO mypreparation VALUES (?, ?, ?, ?, ?)", recId, kv[1].split("\\|", 3)[0], kv[1].split("\\|", 3)[1],
                            kv[1].split("\\|", 3)[2], language);
                else
                    cv.put(kv[0], kv[1]);
            }
            SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
            db.insert("myrecipes", null, cv);
            db.close();
        }
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void sql(String sql, Object... args) {
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    /** Rows of a query, columns joined by "|". */
    private List<String> query(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++)
                    sb.append('|').append(c.getString(i));
                rows.add(sb.toString());
            }
        }
        db.close();
        return rows;
    }


    private static void tap(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof TextView)
                texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }

    /** An ingredient row as item_composition draws it: name|bracket text|count|unit|icon. */
    private static String row(ListView lv, int position) {
        View v = lv.getAdapter().getView(position, null, lv);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tvTextNameItem, R.id.tvTextAddDescItem, R.id.tvTextCountItem, R.id.tvTextTypeItem})
            sb.append(text(v.findViewById(id))).append('|');
        return sb + icon(v.findViewById(R.id.ivImgItem));
    }

    /** One view of every row of a list: its text, or the name of its picture. */
    private static List<String> column(ListView lv, int id) {
        List<String> column = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv).findViewById(id);
            column.add(v instanceof ImageView ? icon((ImageView) v) : text(v));
        }
        return column;
    }

    private static List<String> icons(ListView lv) {
        return column(lv, R.id.ivImgItem);
    }

    private static String icon(ImageView v) {
        return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    private Bitmap picture(int drawable) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), drawable, opts);
    }

    private static Bitmap picture(File f) {
        try {
            byte[] bytes = Files.readAllBytes(f.toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean shows(ImageView v, Bitmap picture) {
        return picture != null && v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(picture);
    }

    private static void assertInOrder(String text, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = text.indexOf(part, from);
            assertTrue("missing in order: " + part + "\n" + text, at >= 0);
            from = at + part.length();
        }
    }
}
