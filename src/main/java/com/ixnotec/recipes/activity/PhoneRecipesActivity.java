/*
 * Shows one category, favorite list, new-recipe list or search result as a paged list of recipes
 * read from the local myrecipes table. It also downloads each recipe's missing main image into the
 * external cache through a SOAP call, and may show a banner ad. onCreate reads the intent extras
 * and preferences, builds localized Resources, wires the ad and the row touch handler, then resets
 * the paging window and calls LoadDateListView. That starts MyTaskCr, which fills recipesInfoList
 * in the background and reports through prefixed progress strings; the UI thread attaches the
 * adapter to that same list. Paging, the open-recipe guard and the tapped row are kept in static
 * fields, which outlive the activity instance.
 */
package com.ixnotec.recipes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotec.recipes.R;
import com.ixnotec.recipes.other.DBHelper;
import com.ixnotec.recipes.other.RecipesInfo;
import com.ixnotec.recipes.other.RecipesRecyclerAdapter;
import com.ixnotec.recipes.other.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Also acts as the click listener for the on-screen back button; row taps go through
 * RecyclerTouchListener instead.
 */
public class PhoneRecipesActivity extends Activity implements View.OnClickListener {

    private final String iNAMESPACE = "http://recipes-api.example/";
    private final String iURL = "http://recipes-api.example/deliciousrecipes.asmx?wsdl";
    private final String iSOAP_ACTION = "http://recipes-api.example/GetImage";
    private final String iMETHOD_NAME = "GetImage";

    /**
     * Intent extra key whose value is copied into SEARCH_TEXT in onCreate; the query builder
     * splices it directly into the WHERE clause, so callers must pass a SQL condition, not plain
     * words.
     */
    public static final String EXT_SEARCH_TEXT = "search_text";
    public static String SEARCH_TEXT = "";
    /**
     * Intent extra key for the title shown in the header; the task compares this value with
     * localized list names to choose which query to run.
     */
    public static final String EXT_NAME_CATEGORY = "name_category";
    public static String NAME_CATEGORY = "";

    /**
     * Language code read from preferences, defaulting to "en"; onCreate builds localResources from
     * it, so every string the task shows and every language filter in the SQL follows this setting
     * rather than the device locale.
     */
    public static String isLanguage = "";
    /**
     * When another screen leaves this at 1, onResume resets it to 0 and reloads the list instead
     * of refreshing a single row.
     */
    public static int REFRESH = 0;
    /**
     * Adapter position of the last tapped recipe; onResume uses it together with REC_ID to refresh
     * that one row's state icon.
     */
    public static int POSITION_LIST = -1;
    /**
     * True once the adapter holds the queried list; while true, MyTaskCr skips the query and only
     * runs the image passes. Each paging step and onCreate set it back to false to force a new
     * query.
     */
    public static boolean isListLoadRecipes = false;
    /**
     * Chooses, for a plain category name, whether the match is against category_lower (true, the
     * default) or kitchen_lower.
     */
    public static boolean isRecipesGrouping;
    /**
     * Ad display state loaded from preferences by VisibleOrGonePub: the stored day (yyyyMMdd) and
     * the count for that day decide whether isViewPub is turned off.
     */
    public static int isCountViewPubDay = 0;
    public static String isViewPubDay = "";
    public static boolean isViewPub = true;

    /**
     * Id and name of the recipe opened from the list; onCreate clears both, so onResume after a
     * fresh start does not try to refresh a row.
     */
    public static String REC_ID = "";
    public static String REC_NAME = "";
    /**
     * Page size of the list. MinRecId and MaxRecId form a 1-based inclusive window over query
     * rows: with the default 100, the first page holds rows 1 to 100, the next page 101 to 200.
     */
    public static int LimitRecipes = 100;
    public static int MinRecId = 1;  // Минимальный код рецепта для отображения списка
    public static int MaxRecId = LimitRecipes;  // Максимальный код рецепта для отображения списка
    /**
     * Tap guard: 0 lets a row tap act, 1 blocks further taps until onResume, a paging step or a
     * failed tap sets it back to 0, so a double tap cannot open two screens.
     */
    public static int VIEW_RECIPE = 0;

    private RecyclerView rvRecipesCategory;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecipesRecyclerAdapter mAdapter;

    DBHelper dbHelper;
    ImageLoader imageLoader;
    MyTaskCr myTaskCr;

    Resources localResources;

    /**
     * Count of images found missing while building the list, lowered by one for each successful
     * download; static, so it carries over between loads and activity instances.
     */
    private static int iLoadedImage = 0;

    AdView adView;

    /**
     * Rows shown by the adapter. The background task clears and refills it, and the same instance
     * is handed to RecipesRecyclerAdapter, so UI refreshes only need notifyDataSetChanged.
     */
    List<RecipesInfo> recipesInfoList = new ArrayList<>();

    ImageButton ibBackCategory;
    TextView tvAppNameCategory, tvErrorMessageCategory, tvProgressBarTextCategory;
    LinearLayout llProgresCategory, llPubCategory;
    ProgressBar pbProgressBarCategory, pbLoadedImageCategory;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the platform rejects window feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the screen on while images load; onPostExecute clears the flag again when the task
        // finishes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_phone_recipes);

        dbHelper = new DBHelper(this);

        // ImageLoader is a process-wide singleton, and init is repeated on every create of this
        // screen.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        REC_ID = "";
        REC_NAME = "";
        VIEW_RECIPE = 0;

        ibBackCategory = findViewById(R.id.iibBackCategory);

        tvAppNameCategory = findViewById(R.id.itvAppNameCategory);
        tvErrorMessageCategory = findViewById(R.id.itvErrorMessageCategory);
        tvErrorMessageCategory.setVisibility(View.GONE);

        llProgresCategory = findViewById(R.id.illProgresCategory);
        pbProgressBarCategory = findViewById(R.id.ipbProgressBarCategory);
        tvProgressBarTextCategory = findViewById(R.id.itvProgressBarTextCategory);

        rvRecipesCategory = findViewById(R.id.irvRecipesCategory);

        pbLoadedImageCategory = findViewById(R.id.ipbLoadedImageCategory);
        pbLoadedImageCategory.setVisibility(View.GONE);

        llPubCategory = findViewById(R.id.illPubCategory);

        ibBackCategory.setOnClickListener(this);
        llProgresCategory.setVisibility(View.GONE);
        pbProgressBarCategory.setVisibility(View.GONE);
        tvProgressBarTextCategory.setText("");

        // Получаем текст поиска и категорию из Intent
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the starting intent carries no extras, in which case this
        // line throws; callers must always pass both keys.
        SEARCH_TEXT = extras.getString(EXT_SEARCH_TEXT);
        NAME_CATEGORY = extras.getString(EXT_NAME_CATEGORY);

        // Same preference file name is reused in VisibleOrGonePub and in the ad close handler, so
        // all three read and write the same keys.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        isLanguage = sharedPreferences.getString("isLanguage", "en");
        isRecipesGrouping = sharedPreferences.getBoolean("isRecipesGrouping", true);

        Resources res = this.getResources();
        Locale myLocale = new Locale(isLanguage);
        Locale.setDefault(myLocale);
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        // A separate Resources object with the chosen locale: strings fetched through
        // localResources follow isLanguage, while getResources() in the click handler is used only
        // for resource entry names, which do not depend on locale.
        localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);


        // Определяем нужно ли показывать всплывающую рекламу
        VisibleOrGonePub();

        // Задаем действие при нажатии и удержание пункта списка
        rvRecipesCategory.addOnItemTouchListener(new RecyclerTouchListener(PhoneRecipesActivity.this, rvRecipesCategory, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Any failure here, such as a position of -1 from getChildAdapterPosition during
                // layout, lands in the outer catch, which only frees the tap guard.
                try {
                    if (VIEW_RECIPE == 0) {
                        VIEW_RECIPE = 1;
                        cancelTask();

                        RecipesInfo cn = recipesInfoList.get(position);
                        String name = "";
                        try {
                            // The row's state is a drawable id; its entry name (for example
                            // "state1" or "black") tells recipe rows from paging rows. The
                            // empty-result row carries state 0, which has no entry name, so it
                            // throws and name stays "" and the tap does nothing.
                            name = getResources().getResourceEntryName(cn.getState());
                        } catch (Exception e) {
                            name = "";
                        }

                        REC_ID = cn.getRecId();
                        REC_NAME = cn.getNameRecipes();
                        POSITION_LIST = position;

                        // Paging and placeholder rows carry an empty rec id, so only real recipes
                        // reach the two state checks that open the composition screen with the id
                        // and name as extras.
                        if (REC_ID.length() > 0) {
                            if (name.compareTo("state1") == 0
                                    || name.compareTo("state2") == 0
                                    || name.compareTo("state3_1") == 0
                                    || name.compareTo("state3_2") == 0
                                    || name.compareTo("state3_3") == 0
                                    || name.compareTo("state4_1") == 0
                                    || name.compareTo("state4_2") == 0
                                    || name.compareTo("state4_3") == 0
                                    ) {

                                Intent intent = new Intent();
                                intent.setClass(PhoneRecipesActivity.this, PhoneCompositionActivity.class);
                                intent.putExtra("rec_id", REC_ID);
                                intent.putExtra("rec_name", REC_NAME);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_left_in,
                                        R.anim.slide_left_out);
                            }

                            if (name.compareTo("state5") == 0
                                    || name.compareTo("state6") == 0
                                    || name.compareTo("state7_1") == 0
                                    || name.compareTo("state7_2") == 0
                                    || name.compareTo("state7_3") == 0
                                    || name.compareTo("state8_1") == 0
                                    || name.compareTo("state8_2") == 0
                                    || name.compareTo("state8_3") == 0
                                    || name.compareTo("state9") == 0
                                    || name.compareTo("state10") == 0
                                    || name.compareTo("state11_1") == 0
                                    || name.compareTo("state11_2") == 0
                                    || name.compareTo("state11_3") == 0
                                    || name.compareTo("state12_1") == 0
                                    || name.compareTo("state12_2") == 0
                                    || name.compareTo("state12_3") == 0
                                    ) {

                                Intent intent = new Intent();
                                intent.setClass(PhoneRecipesActivity.this, PhoneCompositionActivity.class);
                                intent.putExtra("rec_id", REC_ID);
                                intent.putExtra("rec_name", REC_NAME);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_left_in,
                                        R.anim.slide_left_out);
                            }
                        }
                        // A page_up row moves the window back by one page, for example 101..200 to
                        // 1..100, clears isListLoadRecipes so the task queries again, and frees
                        // the tap guard at once because no other screen is opened.
                        if (cn.getFile().compareTo("page_up") == 0
                                && name.compareTo("black") == 0) {
                            cancelTask();
                            MinRecId = MinRecId - LimitRecipes;
                            MaxRecId = MaxRecId - LimitRecipes;
                            isListLoadRecipes = false;
                            LoadDateListView();
                            VIEW_RECIPE = 0;
                        }

                        // A page_down row moves the window forward by one page, for example 1..100
                        // to 101..200; the task then skips the first 100 query rows and adds a
                        // page_up row on top.
                        if (cn.getFile().compareTo("page_down") == 0
                                && name.compareTo("black") == 0) {
                            cancelTask();
                            MinRecId = MinRecId + LimitRecipes;
                            MaxRecId = MaxRecId + LimitRecipes;
                            isListLoadRecipes = false;
                            LoadDateListView();
                            VIEW_RECIPE = 0;
                        }
                    }
                } catch (Exception ex) {
                    VIEW_RECIPE = 0;
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The paging window is reset on every create, so a new category or search always starts at
        // its first page even though the fields are static.
        MinRecId = 1;  // Минимальный код рецепта для отображения списка
        MaxRecId = LimitRecipes;  // Максимальный код рецепта для отображения списка
        isListLoadRecipes = false;

        LoadDateListView();
    }

    /**
     * Отображаем или нет рекламу
     *
     */
    private void VisibleOrGonePub(){
        try {

            // Today's date in yyyyMMdd form, the same format the close handler stores, so a plain
            // string comparison tells whether the stored day is today.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            String dateR = df.format(c.getTime());

            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
            isViewPub = sharedPreferences.getBoolean("isViewPub", true);
            isViewPubDay = sharedPreferences.getString("isViewPubDay", "");
            isCountViewPubDay = sharedPreferences.getInt("isCountViewPubDay", 0);
            // The banner stays hidden only when the stored day equals today and its count is at
            // least 1; on any later day the stored isViewPub value decides again.
            if (isViewPubDay.length() > 0){
                if (dateR.compareTo(isViewPubDay) == 0){
                    if (isCountViewPubDay >= 1){
                        isViewPub = false;
                    }
                }
            }
            // The banner container stays hidden until onAdLoaded reports an ad, so an ad that
            // fails to load never leaves an empty strip.
            if (isViewPub) {
                llPubCategory.setVisibility(View.GONE);
                adView = findViewById(R.id.iAdViewCategory);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        llPubCategory.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAdClosed() {
                        llPubCategory.setVisibility(View.GONE);
                        if (adView != null) {
                            adView.destroy();
                        }

                        // Updating the static flag in addition to preferences makes the change
                        // visible to code that reads isViewPub without reloading preferences.
                        isViewPub = false;

                        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sharedPreferences.edit();
                        // Hidden for today only, as after a reward: the banners come back the next day.
                        ed.putString("isViewPubDay", new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
                        ed.putInt("isCountViewPubDay", 1);
                        // commit writes synchronously, so the next VisibleOrGonePub, run from
                        // onResume, already sees today's date and count.
                        ed.commit();
                    }
                    @Override
                    public void onAdLeftApplication() {
                    }
                });
                adView.loadAd(adRequest);
            } else {
                llPubCategory.setVisibility(View.GONE);
            }
        } catch (Exception e){
        }
    }

    /**
     * Загрузка данных в listview
     */
    private void LoadDateListView() {
        // Runs on every load, including reloads from paging and onResume, and picks up a task
        // handed over across a configuration change before creating a new one.
        tvAppNameCategory.setText(NAME_CATEGORY);
        try {
            myTaskCr = (MyTaskCr) getLastNonConfigurationInstance();
        } catch (Exception ex) {
            myTaskCr = null;
        }

        // A retained task is still running: it is relinked to this instance so its callbacks
        // update the new views, and the spinner is shown again.
        if (myTaskCr != null) {
            llProgresCategory.setVisibility(View.VISIBLE);
            pbProgressBarCategory.setVisibility(View.VISIBLE);
            myTaskCr.link(this);
        } else {
            // Linked before it runs: doInBackground reads activity.
            myTaskCr = new MyTaskCr();
            myTaskCr.link(this);
            myTaskCr.execute(true);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        try {
            myTaskCr.unLink();
        } catch (Exception e) {
        }
        return myTaskCr;
    }

    /**
     * Фоновая загрузка списка рецептов и их изображений
     *
     */
    class MyTaskCr extends AsyncTask<Boolean, String, Integer> {
        PhoneRecipesActivity activity;
        Map<String, Object> m;

        /**
         * Called on the UI thread before execute or after a hand-over; it shows the loading
         * spinner only when a new query is due and otherwise keeps the existing list visible
         * during the image passes.
         */
        void link(PhoneRecipesActivity activity) {
            this.activity = activity;
            activity.tvErrorMessageCategory.setVisibility(View.GONE);
            if (!isListLoadRecipes) {
                activity.rvRecipesCategory.setVisibility(View.GONE);
                activity.llProgresCategory.setVisibility(View.VISIBLE);
                activity.pbProgressBarCategory.setVisibility(View.VISIBLE);
                activity.tvProgressBarTextCategory.setVisibility(View.VISIBLE);
                activity.tvProgressBarTextCategory.setText(activity.localResources.getString(R.string.load_list));
            } else {
                activity.rvRecipesCategory.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * After unLink, any callback that reaches activity would throw, so the task must be
         * relinked before it publishes again.
         */
        void unLink() {
            activity = null;
        }

        @Override
        protected Integer doInBackground(Boolean... arg0) {

            String folder_main = "";
            try {
                folder_main = getExternalCacheDir().toString();
            } catch (Exception e) {
                folder_main = "";
            }

            // 0 - список уже был загружен, 1 - список загружен заново
            int iResult = 0;
            try {
                // The query step runs only when no list is loaded; otherwise the task goes
                // straight to the image passes over the rows already in recipesInfoList.
                if (!isListLoadRecipes) {

                    folder_main = "";
                    try {
                        folder_main = activity.getExternalCacheDir().toString();
                    } catch (Exception e) {
                        folder_main = "";
                    }

                    // Read recipes name from database
                    String SQL_SELECT = "";
                    String[] SQL_ARGS = null;
                    // The table is opened writable but only read here; the database is closed
                    // again right after the cursor.
                    SQLiteDatabase db_main = dbHelper.getWritableDatabase();

                    boolean isMountedMainDir = false;

                    // isMountedMainDir only decides whether missing image files are counted; the
                    // image passes below check the storage state again on their own.
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        isMountedMainDir = false;
                    } else {
                        isMountedMainDir = true;
                    }

                    Calendar c = Calendar.getInstance();
                    // Cut-off date 90 days before now. In yyyyMMdd form it sorts the same way as
                    // dates, so the SQL comparison date_add_rec >= dateR selects recipes added in
                    // the last 90 days, and the same cut-off marks rows as new below.
                    c.add(Calendar.DAY_OF_MONTH, -90);
                    SimpleDateFormat df_main = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat df_info_full = new SimpleDateFormat("dd.MM.yyyy");
                    String dateR = df_main.format(c.getTime());

                    try {
                        // The header title chooses the query: the localized favorite, cook-later
                        // and already-cooked names map to favorite values 1, 2 and 3, the
                        // new-recipes name uses the 90-day cut-off, the all-recipes name drops the
                        // category filter, a non-empty SEARCH_TEXT becomes the condition, and any
                        // other title is matched as a substring of a category or kitchen. Every
                        // branch keeps the language filter and excludes rows whose category
                        // contains one fixed phrase.
                        if (NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.favorite)) == 0) {
                            SQL_SELECT = " SELECT * FROM myrecipes " +
                                    " WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "' " +
                                    "   AND favorite = 1" +
                                    "   AND category_lower not like '%повторяющий рецепт%' " +
                                    " ORDER BY rec_name_lower ";
                        } else if (NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.cook_later)) == 0) {
                            SQL_SELECT = " SELECT * FROM myrecipes " +
                                    " WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "' " +
                                    "   AND favorite = 2" +
                                    "   AND category_lower not like '%повторяющий рецепт%' " +
                                    " ORDER BY rec_name_lower ";
                        } else if (NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.already_cooked)) == 0) {
                            SQL_SELECT = " SELECT * FROM myrecipes " +
                                    " WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "' " +
                                    "   AND favorite = 3" +
                                    "   AND category_lower not like '%повторяющий рецепт%' " +
                                    " ORDER BY rec_name_lower ";
                        } else if (NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.new_rec)) == 0) {
                            SQL_SELECT = " SELECT * FROM myrecipes " +
                                    " WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "' " +
                                    "   AND date_add_rec >= '" + dateR + "'" +
                                    "   AND category_lower not like '%повторяющий рецепт%' " +
                                    " ORDER BY date_add_rec desc, rec_name_lower ";
                        } else if (NAME_CATEGORY.compareTo(localResources.getString(R.string.all_rec)) == 0) {
                            SQL_SELECT = " SELECT * FROM myrecipes " +
                                    " WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "' " +
                                    "   AND category_lower not like '%повторяющий рецепт%' " +
                                    " ORDER BY rec_name_lower ";
                        } else if (SEARCH_TEXT.trim().length() > 0) {
                            // Текст поиска уже является готовым условием SQL
                            SQL_SELECT = " SELECT * FROM myrecipes " +
                                    " WHERE " + SEARCH_TEXT.trim().toLowerCase() + " " +
                                    "   AND language like '" + activity.localResources.getString(R.string.language).trim() + "' " +
                                    "   AND category_lower not like '%повторяющий рецепт%' " +
                                    " ORDER BY rec_name_lower ";
                        } else {
                            if (isRecipesGrouping){
                                // Only this branch binds a parameter: the category name is wrapped
                                // in % so LIKE finds it anywhere in category_lower or
                                // kitchen_lower, and quotes in the name cannot break the
                                // statement.
                                SQL_ARGS = new String[]{"%" + NAME_CATEGORY.trim().toLowerCase() + "%"};
                                SQL_SELECT = " SELECT * FROM myrecipes " +
                                        " WHERE category_lower like ? " +
                                        "   AND language like '" + activity.localResources.getString(R.string.language).trim() + "' " +
                                        "   AND category_lower not like '%повторяющий рецепт%' " +
                                        " ORDER BY rec_name_lower ";
                            } else {
                                SQL_ARGS = new String[]{"%" + NAME_CATEGORY.trim().toLowerCase() + "%"};
                                SQL_SELECT = " SELECT * FROM myrecipes " +
                                        " WHERE kitchen_lower like ? " +
                                        "   AND language like '" + activity.localResources.getString(R.string.language).trim() + "' " +
                                        "   AND category_lower not like '%повторяющий рецепт%' " +
                                        " ORDER BY rec_name_lower ";
                            }
                        }
                    } catch (Exception e) {
                        // If a localized string cannot be read the query is left empty with no
                        // arguments, and the failure from rawQuery is left to the outer catch,
                        // which returns 5.
                        SQL_SELECT = "";
                        SQL_ARGS = null;
                    }

                    Cursor cList = db_main.rawQuery(SQL_SELECT, SQL_ARGS);
                    int iCountAll = 0;

                    // Cleared on the background thread while the adapter may already hold this
                    // list; the screen is refreshed only on the next "2." or "3." progress update.
                    recipesInfoList.clear();

                    String text_info = "";

                    if (cList.moveToFirst()) {
                        // Создаем строку для отображения страниц
                        if (MinRecId > 1) {
                            text_info = activity.localResources.getString(R.string.page_up) + ": " + String.valueOf(MinRecId - LimitRecipes) + " - " + String.valueOf(MaxRecId - LimitRecipes);
                            RecipesInfo tempRecipesInfo = new RecipesInfo(
                                    text_info,
                                    "",
                                    "",
                                    "page_up",
                                    R.drawable.black,
                                    "", "", "", "", "", 0);
                            recipesInfoList.add(tempRecipesInfo);
                        }
                        do {
                            // iCountAll counts every query row, not only the ones kept, so after
                            // the loop it holds the total match count used for the page_down row.
                            iCountAll = iCountAll + 1;

                            // Keeps only rows inside the inclusive window; with MinRecId 101 and
                            // MaxRecId 200, rows 1 to 100 are skipped and row 201 onward is
                            // counted but not added.
                            if ((MinRecId <= iCountAll) && (iCountAll <= MaxRecId)) {
                                String iFolder = "";
                                String iFile = "";
                                String iText_full = "";
                                String iDate_info_full = "";
                                String iTime_info = "";
                                int iTime = 0;

                                // Each recipe's image lives under the external cache dir in
                                // folder/image/<date_add_rec>/<rec_id>/main.jpg; when the cache
                                // dir is unavailable, folder_main is "" and the path becomes
                                // relative.
                                iFolder = folder_main + "/folder/image/" + cList.getString(cList.getColumnIndex("date_add_rec")) + "/" + cList.getInt(cList.getColumnIndex("rec_id"));
                                iFile = "main.jpg";

                                Date itDate = null;
                                int iNew = 0;
                                try {
                                    if (cList.getString(cList.getColumnIndex("date_add_rec")).length() > 0) {
                                        itDate = df_main.parse(cList.getString(cList.getColumnIndex("date_add_rec")));
                                        try {
                                            // The cut-off is formatted and parsed back to drop its
                                            // time of day, so a recipe added exactly on the
                                            // cut-off day still counts as new; any parse failure
                                            // simply marks the row as not new.
                                            if (itDate.compareTo(df_main.parse(df_main.format(c.getTime()))) >= 0) {
                                                iNew = 1;
                                            } else {
                                                iNew = 0;
                                            }
                                        } catch (Exception ex) {
                                            iNew = 0;
                                        }
                                    } else {
                                        iNew = 0;
                                    }
                                } catch (Exception ex) {
                                    itDate = null;
                                    iNew = 0;
                                }
                                if (iNew == 1) {
                                    iDate_info_full = localResources.getString(R.string.text_info_full_6).toLowerCase() + ": " + df_info_full.format(itDate);
                                }
                                iText_full = cList.getString(cList.getColumnIndex("rec_name"));
                                // Without a cooking time the second line is two line breaks rather
                                // than empty text; a positive time becomes, for example, "45 "
                                // plus the lower-cased localized unit.
                                iTime_info = "\n\n";
                                iTime = cList.getInt(cList.getColumnIndex("time"));
                                if (iTime > 0) {
                                    iTime_info = String.valueOf(iTime) + " " + localResources.getString(R.string.text_info_full_7).toLowerCase();
                                }

                                // The state drawable id comes from Utility.GetState with the view
                                // flag, favorite value and date; onClick and onResume depend on
                                // its resource entry name.
                                int iState = Utility.GetState(cList.getInt(cList.getColumnIndex("view_rec")), cList.getInt(cList.getColumnIndex("favorite")), cList.getString(cList.getColumnIndex("date_add_rec")), "V");

                                RecipesInfo tempRecipesInfo = new RecipesInfo(
                                        iText_full,
                                        iTime_info,
                                        iFolder,
                                        iFile,
                                        iState,
                                        cList.getString(cList.getColumnIndex("rec_id")),
                                        cList.getString(cList.getColumnIndex("date_add_rec")),
                                        cList.getString(cList.getColumnIndex("programm")),
                                        cList.getString(cList.getColumnIndex("category")),
                                        iDate_info_full,
                                        0);
                                recipesInfoList.add(tempRecipesInfo);
                                // Reports the running row count, for example "1.<load text>: 57";
                                // onProgressUpdate strips the two-character prefix before showing
                                // it.
                                publishProgress("1." + activity.localResources.getString(R.string.load_list) + ": " + iCountAll);
                                if (isMountedMainDir) {
                                    // Only counts the missing file; the download itself happens in
                                    // the image passes below.
                                    if (!new File(iFolder + "/" + iFile).exists()) {
                                        iLoadedImage = iLoadedImage + 1;
                                    }
                                }
                            }
                        } while (cList.moveToNext());
                    }
                    cList.close();
                    db_main.close();
                    // No query rows at all yields one placeholder row with state 0 and no rec id,
                    // which the tap handler ignores.
                    if (iCountAll == 0) {
                        RecipesInfo tempRecipesInfo = new RecipesInfo(
                                localResources.getString(R.string.no_recipes_category),
                                "",
                                "",
                                "",
                                0, "", "", "", "", "", 0);
                        recipesInfoList.add(tempRecipesInfo);

                    } else {
                        // A page_down row is added only when rows remain past the window. With 250
                        // matches and window 1..100, 250 > 200 gives "101 - 200"; with window
                        // 101..200, 250 is not above 300, so the text ends at the real count, "201
                        // - 250".
                        if (iCountAll > MaxRecId) {
                            if (iCountAll > (MaxRecId + LimitRecipes)) {
                                text_info = activity.localResources.getString(R.string.page_down ) + ": " + String.valueOf(MinRecId + LimitRecipes) + " - " + String.valueOf(MaxRecId + LimitRecipes);
                            } else {
                                text_info = activity.localResources.getString(R.string.page_down) + ": " + String.valueOf(MinRecId + LimitRecipes) + " - " + String.valueOf(iCountAll);
                            }
                            RecipesInfo tempRecipesInfo = new RecipesInfo(
                                    text_info,
                                    "",
                                    "",
                                    "page_down",
                                    R.drawable.black,
                                    "", "", "", "", "", 0);
                            recipesInfoList.add(tempRecipesInfo);
                        }
                    }
                    iResult = 1;
                }
                // Sent on both paths, so a relinked or paging task also makes the list visible and
                // sizes the image progress bar to the row count.
                publishProgress("2." + recipesInfoList.size());

                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // Without mounted storage no images can be cached; result 3 makes
                    // onPostExecute show the matching error text.
                    return 3;
                } else {
                        int iDownload = 0;
                        int iIterationsDownload = 0;
                        // Repeats the pass over all rows up to three times while fewer rows than
                        // the list size ended a pass with an image present, so a failed download
                        // gets two more tries in the same run.
                        do {
                            iIterationsDownload = iIterationsDownload + 1;
                            iDownload = 0;
                            publishProgress("3." + iDownload);
                            for (int i = 0; i < recipesInfoList.size(); i++) {
                                try {
                                    int iDown = 0;
                                    RecipesInfo readRecipesInfo = recipesInfoList.get(i);
                                    // Paging and placeholder rows have an empty folder and are
                                    // skipped; an image already on disk counts as present without
                                    // a network call.
                                    if (readRecipesInfo.getFolder().length() > 0) {
                                        new File(readRecipesInfo.getFolder()).mkdirs();
                                        File fMain = new File(readRecipesInfo.getFolder() + "/" + readRecipesInfo.getFile());
                                        if (fMain.exists()) {
                                            iDown = 1;
                                        } else {
                                            iDown = DownloadImage(readRecipesInfo.getRecId(),
                                                    activity.localResources.getString(R.string.language).trim(),
                                                    readRecipesInfo.getDateAddRec(),
                                                    "main",
                                                    fMain);
                                            if (iDown == 1) {
                                                // A successful download lowers the missing-image
                                                // count raised while the list was built.
                                                iLoadedImage = iLoadedImage - 1;
                                                iDown = 1;
                                            }
                                        }
                                    }

                                    if (iDown == 1) {
                                        iDownload = iDownload + 1;
                                    }
                                    // Sends the row index, not the number downloaded, so the bar
                                    // tracks position in the pass; each update also refreshes the
                                    // adapter so new images appear as they arrive.
                                    publishProgress("3." + i);
                                    // cancel(false) does not interrupt the thread, so cancellation
                                    // takes effect only at these per-row and per-pass checks.
                                    if (isCancelled()) return 0;
                                } catch (Exception ex){

                                }
                            }
                            if (isCancelled()) return 0;
                        } while ((iDownload < recipesInfoList.size()) && (iIterationsDownload < 3));
                    }
            }
            catch (Exception e) {
                // Any exception outside the per-row catch, including a failed query, ends the task
                // with 5.
                return 5;
            }
            return iResult;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // The first character of the progress string selects the action; everything from index
            // 2 on is the payload.
            if ((values[0].substring(0, 1)).compareTo("1") == 0) {
                try {
                    activity.tvProgressBarTextCategory.setText(values[0].substring(2));
                } catch (Exception ex) {
                    activity.tvProgressBarTextCategory.setText(values[0]);
                }
            }

            if ((values[0].substring(0, 1)).compareTo("2") == 0) {
                // The adapter and layout manager are created only once per query, on the first
                // "2." message after a new list; isListLoadRecipes is set here, on the UI thread,
                // which is what makes later loads skip the query.
                if (!isListLoadRecipes) {
                    activity.llProgresCategory.setVisibility(View.GONE);
                    activity.tvProgressBarTextCategory.setVisibility(View.GONE);
                    activity.pbProgressBarCategory.setVisibility(View.GONE);

                    rvRecipesCategory.setHasFixedSize(true);

                    // use a linear layout manager
                    mLayoutManager = new LinearLayoutManager(activity);
                    rvRecipesCategory.setLayoutManager(mLayoutManager);

                    // specify an adapter
                    mAdapter = new RecipesRecyclerAdapter(recipesInfoList);
                    rvRecipesCategory.setAdapter(mAdapter);
                    isListLoadRecipes = true;
                }
                activity.rvRecipesCategory.setVisibility(View.VISIBLE);
                // The payload is the list size, so the image bar runs from 0 to the number of
                // rows, paging rows included.
                activity.pbLoadedImageCategory.setMax(Integer.valueOf(values[0].substring(2).trim()));
                activity.pbLoadedImageCategory.setVisibility(View.VISIBLE);
            }

            if ((values[0].substring(0, 1)).compareTo("3") == 0) {
                try {
                    // A payload that is not a number resets the bar to 0 instead of failing the
                    // update.
                    activity.pbLoadedImageCategory.setProgress(Integer.valueOf(values[0].substring(2).trim()));
                } catch (Exception ex){
                    activity.pbLoadedImageCategory.setProgress(0);
                }
                try {
                    if (activity.mAdapter != null) {
                        activity.mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ix) {
                }
            }
        }

        @Override
        protected void onPostExecute(Integer nError) {
            super.onPostExecute(nError);

            // Clearing the activity's reference lets the next LoadDateListView start a new task
            // instead of relinking this finished one.
            activity.myTaskCr = null;
            PhoneRecipesActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Codes above 1 hide all progress views and show the error text for 2, 3, 4 or 5;
            // codes 0 and 1 hide the same views, clear the error text and refresh the adapter once
            // more.
            if (nError > 1) {
                activity.llProgresCategory.setVisibility(View.GONE);
                activity.tvProgressBarTextCategory.setVisibility(View.GONE);
                activity.pbProgressBarCategory.setVisibility(View.GONE);
                activity.pbLoadedImageCategory.setVisibility(View.GONE);
                activity.pbLoadedImageCategory.setProgress(0);
                if (nError == 2) {
                    activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_010));
                    activity.tvErrorMessageCategory.setVisibility(View.VISIBLE);
                }
                if (nError == 3) {
                    activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_006));
                    activity.tvErrorMessageCategory.setVisibility(View.VISIBLE);
                }
                if (nError == 4) {
                    activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_003));
                    activity.tvErrorMessageCategory.setVisibility(View.VISIBLE);
                }
                if (nError == 5) {
                    activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_009));
                    activity.tvErrorMessageCategory.setVisibility(View.VISIBLE);
                }
            } else {
                activity.llProgresCategory.setVisibility(View.GONE);
                activity.tvProgressBarTextCategory.setVisibility(View.GONE);
                activity.pbProgressBarCategory.setVisibility(View.GONE);
                activity.pbLoadedImageCategory.setVisibility(View.GONE);
                activity.pbLoadedImageCategory.setProgress(0);
                activity.tvErrorMessageCategory.setText("");
                activity.tvErrorMessageCategory.setVisibility(View.GONE);
                try {
                    if (activity.mAdapter != null) {
                        activity.mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ix) {
                }

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            activity.llProgresCategory.setVisibility(View.GONE);
            activity.tvProgressBarTextCategory.setVisibility(View.GONE);
            activity.pbProgressBarCategory.setVisibility(View.GONE);
            activity.tvProgressBarTextCategory.setText("");
            activity.pbLoadedImageCategory.setVisibility(View.GONE);
            activity.pbLoadedImageCategory.setProgress(0);
        }
    }

    /**
     * This class RecyclerTouchListener
     */
    class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private PhoneRecipesActivity.ClickListener clicklistener;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final PhoneRecipesActivity.ClickListener clicklistener){

            this.clicklistener=clicklistener;
            gestureDetector=new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
                // Returning true makes gestureDetector.onTouchEvent report true for the tap-up
                // event, which is the signal onInterceptTouchEvent uses to fire onClick.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are reported from the detector's own callback, since
                    // onInterceptTouchEvent only forwards taps.
                    View child=recycleView.findChildViewUnder(e.getX(),e.getY());
                    if(child!=null && clicklistener!=null){
                        clicklistener.onLongClick(child,recycleView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child=rv.findChildViewUnder(e.getX(),e.getY());
            // Every event is fed to the detector even when no child is under it, so its gesture
            // state stays consistent; the click fires only for a completed tap on a row.
            if(child!=null && clicklistener!=null && gestureDetector.onTouchEvent(e)){
                clicklistener.onClick(child,rv.getChildAdapterPosition(child));
            }
            // Never intercepts, so the RecyclerView keeps its own scrolling and fling handling.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept){

        }
    }

    /**
     * This interface ClickListener.
     */
    public interface ClickListener {
        /**
         * Called when the view is clicked
         *
         * @param view The view.
         * @param position The position.
         */
        void onClick(View view, int position);

        /**
         *  Called when the view is long-clicked
         *
         * @param view The view.
         * @param position The position.
         */
        void onLongClick(View view, int position);
    }

    /**
     * Обработка касания экрана
     */
    public boolean onTouch(View v, MotionEvent event) {
        // Reads the x position on finger-up without using it and returns true for every event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                event.getX();
                break;
        }
        return true;
    }

    /**
     * Нажатие кнопки (аппаратной) назад
     */
    @Override
    public void onBackPressed() {
        // Cancels the loader before finishing, so no image pass keeps downloading for a closed
        // screen.
        cancelTask();
        finish();
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
    }

    /**
     * Нажатие кнопки на экране
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iibBackCategory:
                cancelTask();
                finish();
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        VIEW_RECIPE = 0;
        VisibleOrGonePub();
        if (REFRESH == 1) {
            REFRESH = 0;
            LoadDateListView();
        } else {
            // Returning from an opened recipe: only that recipe's state icon is recomputed,
            // because viewing or marking it may have changed its view and favorite values.
            if ((POSITION_LIST >= 0) && (REC_ID.trim().length() > 0)) {
                SQLiteDatabase db_main = dbHelper.getWritableDatabase();
                String SQL_SELECT = "SELECT * FROM myrecipes " +
                        "WHERE rec_id = ?" +
                        " and rec_name like ? " +
                        " ";
                // Matches the id exactly and the name as a prefix; if several rows match, the
                // state of the last one wins, and with no match the row falls back to state0.
                Cursor cfor = db_main.rawQuery(SQL_SELECT, new String[]{REC_ID.trim(), REC_NAME.trim() + "%"});
                int r = R.drawable.state0;
                if (cfor.moveToFirst()) {
                    do {
                        r = Utility.GetState(cfor.getInt(cfor.getColumnIndex("view_rec")),
                                cfor.getInt(cfor.getColumnIndex("favorite")),
                                cfor.getString(cfor.getColumnIndex("date_add_rec")),
                                "V");
                    } while (cfor.moveToNext());
                }
                cfor.close();
                db_main.close();
                try{
                    // POSITION_LIST may no longer fit the current list, for example after paging,
                    // in which case the update is skipped by the catch.
                    recipesInfoList.get(POSITION_LIST).setState(r);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception evm){
                }
                // Since isListLoadRecipes is still true, this load skips the query and only runs
                // the image passes over the current rows.
                LoadDateListView();
            }
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            // Closes the helper when the screen stops; later database work opens it again through
            // getWritableDatabase.
            dbHelper.close();
        } catch (Exception e){
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e){
        }
        super.onDestroy();
    }

    /**
     * Requests cancellation without interrupting the thread; the task stops at its next
     * isCancelled check and then runs onCancelled.
     */
    private void cancelTask() {
        if (myTaskCr == null) {
            return;
        }
        myTaskCr.cancel(false);
    }

    /**
     * Загружаем изображение в кэш
     */
    private int DownloadImage(String iRid, String iLanguage, String iDateRec, String iType, File cacheFile) {
        int iSuccess = 0;
        if (!iRid.equals("0")) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                try {
                    SoapObject request = new SoapObject(iNAMESPACE, iMETHOD_NAME);
                    request.addProperty("Password", localResources.getString(R.string.password));
                    request.addProperty("RecId", iRid);
                    request.addProperty("Language", iLanguage);
                    request.addProperty("DateRecipes", iDateRec);
                    request.addProperty("Type", iType);
                    request.addProperty("iNumber", 0);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // The dotNet flag makes the envelope serialize in the form .NET web services
                    // expect.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(iURL);
                    androidHttpTransport.call(iSOAP_ACTION, envelope);
                    SoapObject result = (SoapObject) envelope.getResponse();
                    // The response carries the image as Base64 text in its Image property; it is
                    // decoded to bytes and then to a Bitmap.
                    byte[] array = Base64.decode(result.getPropertyAsString("Image"), Base64.DEFAULT);
                    Bitmap b = BitmapFactory.decodeByteArray(array, 0, array.length);

                    try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                        // The image is re-encoded as JPEG at quality 100 rather than stored as the
                        // received bytes, so the cache file is always a JPEG whatever format the
                        // service sent.
                        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        iSuccess = 1;
                    } catch (Exception e) {
                        iSuccess = 7;
                    }

                } catch (Exception e) {
                    iSuccess = 6;
                }
            } else {
                iSuccess = 2;
            }
        }
        return iSuccess;
    }
}
