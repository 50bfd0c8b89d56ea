/*
 * Hosts the main phone screen: a toolbar, a navigation drawer and one frame whose fragment is
 * swapped for the chosen section. A drawer click or the toolbar search action sets the shared
 * navItemIndex and CURRENT_TAG. loadHomeFragment then checks the matching menu item, sets the
 * title and, unless a fragment with that tag already exists, posts a replacement through the
 * Handler. The drawer's badge counts come from loadCount, which reads the saved language and
 * update flags from preferences and counts rows in the local SQLite database. It runs on creation,
 * on each resume and whenever the drawer opens. Back first closes the drawer, then returns to the
 * category section, and only then leaves.
 */
package com.ixnotec.recipes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixnotec.recipes.R;
import com.ixnotec.recipes.fragment.CategoryFragment;
import com.ixnotec.recipes.fragment.FavoritesFragment;
import com.ixnotec.recipes.fragment.NewRecipesFragment;
import com.ixnotec.recipes.fragment.OurCollectionsFragment;
import com.ixnotec.recipes.fragment.RemoveAdsFragment;
import com.ixnotec.recipes.fragment.SearchFragment;
import com.ixnotec.recipes.fragment.SettingsFragment;
import com.ixnotec.recipes.fragment.ShoppingListFragment;
import com.ixnotec.recipes.fragment.UpdatingDatabaseFragment;
import com.ixnotec.recipes.other.DBHelper;
import com.google.android.material.navigation.NavigationView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PhoneNavigationActivity extends AppCompatActivity {

    /**
     * Saved language code, static so it outlives this instance; onCreate and loadCount reread it
     * from the "isLanguage" preference and keep the previous value when the key is absent.
     */
    private static String sLanguage = "";

    private DrawerLayout drawer;
    private View navHeader;
    /**
     * Section index shared statically. It is the position of the checked drawer menu item, the
     * index into activityTitles and the key getHomeFragment maps to a fragment, so all three must
     * stay in the same order.
     */
    public static int navItemIndex = 0;

    // Ресурсы с учетом выбранного языка
    Resources localResources;

    private static final String TAG_CATEGORY = "category";
    private static final String TAG_FAVORITES = "favorites";
    private static final String TAG_NEW_RECIPES = "nav_new_recipes";
    private static final String TAG_SHOPPING_LIST = "shopping_list";
    private static final String TAG_OUR_COLLECTIONS = "our_collections";
    private static final String TAG_REMOVE_ADS = "remove_ads";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_RATE_APP = "rate_app";
    private static final String TAG_SEARCH = "search";
    private static final String TAG_UPDATING_DATABASE = "updating_database";
    /**
     * Tag under which the current section's fragment is added; loadHomeFragment skips the
     * replacement when a fragment with this tag is already present.
     */
    public static String CURRENT_TAG = TAG_CATEGORY;
    private String[] activityTitles;

    private Toolbar toolbar;

    private NavigationView navigationView;
    private Handler mHandler;
    /**
     * Only read in the shown code, so while it stays true Back returns to the category section
     * before letting the activity finish.
     */
    private boolean shouldLoadHomeFragOnBackPress = true;

    DBHelper dbHelper;

    /**
     * Update indicator state read from preferences in loadCount: 1 shows "1" on the update item, 2
     * shows iNewRecipes, and any other value leaves the badge blank.
     */
    private static int iMessageCheckUpdating = 0;
    private static int iNewRecipes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Блокировка вращения в вертикальном положении
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Не даем отключать экран
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Builds a Resources object whose configuration carries the saved locale, so strings read
        // through localResources follow the chosen language; any exception here is ignored.
        try {
            // Определяем язык, установленный ранее
            SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
            sLanguage = settings.getString("isLanguage", sLanguage);

            Resources res = this.getResources();
            Locale locale = new Locale(sLanguage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), config);
        } catch (Exception err) {
        }

        setContentView(R.layout.phone_navigation_view);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mHandler = new Handler();

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);

        // Заголовок навигационного меню
        navHeader = navigationView.getHeaderView(0);

        // Загрузка названий элементов навигационного меню
        activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);

        // Needs drawer and toolbar already assigned, since the drawer toggle is built from both.
        setUpNavigationView();

        // On a fresh start the category section is loaded explicitly.
        if (savedInstanceState == null) {
            navItemIndex = 0;
            CURRENT_TAG = TAG_CATEGORY;
            loadHomeFragment();
        } else {
            // The section's index comes back with its fragment, and so do its title and checked item.
            navItemIndex = savedInstanceState.getInt("navItemIndex", navItemIndex);
            selectNavMenu();
            setToolbarTitle();
        }

        // Must exist before loadCount runs, because loadCount opens the database through it.
        dbHelper = new DBHelper(PhoneNavigationActivity.this);

        loadCount(); // подсчитываем количество рецептов и т.д.
    }


    //--------------------------------------------------------------------------------------

    private void loadCount() {
        // Preferences are reread on every call, so values saved elsewhere show up when the drawer
        // opens or the activity resumes.
        SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        sLanguage = settings.getString("isLanguage", sLanguage);
        iMessageCheckUpdating = settings.getInt("iMessageCodeCheckUpdating", 0);
        iNewRecipes = settings.getInt("iNewRecipes", 0);

        try {
            // Восстанавливаем значение locale
            Resources res = this.getResources();
            Locale locale = new Locale(sLanguage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), config);
        } catch (Exception err) {
        }

        // Подсчитываем рецепты: всего, избранные и новые
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Вычисляем дату 90 дней назад
        Calendar cal = Calendar.getInstance();
        // The cutoff is formatted as yyyyMMdd, and such strings sort in the same order as the
        // dates they encode. The string comparison date_add_rec >= cutoff therefore selects rows
        // from the last 90 days when that column uses the same format.
        cal.add(Calendar.DATE, -90);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");


        // Returns one aggregate row: the total, the rows with favorite > 0 and the rows on or
        // after the cutoff. It covers only rows whose language matches the localized language
        // string and skips rows whose category_lower matches the fixed pattern. count(case ...)
        // counts only rows where the case yields a non-null rec_id.
        Cursor cursor = database.rawQuery(" SELECT count(*) count_rec, " +
                        "\t\t count(case when favorite > 0 then rec_id end) count_favorite_rec, " +
                        "\t\t count(case when date_add_rec >= '" + f.format(cal.getTime()) + "' then rec_id end) new_rec " +
                        "  FROM myrecipes " +
                        "  WHERE language like '" + localResources.getString(R.string.language).trim() + "'" +
                        "    AND category_lower not like '%повторяющий рецепт%' ",
                null);

        try {
            // An aggregate query without GROUP BY yields exactly one row, so the loop body runs
            // once.
            if (cursor.moveToFirst()) {
                do {

                    // Категория
                    TextView vCategory = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_category));

                    String sCount = cursor.getString(cursor.getColumnIndex("count_rec"));
                    try {
                        // Groups digits with the default locale's separator set above; for example
                        // 1234567 becomes 1,234,567 in an English locale. If formatting fails, the
                        // raw string from the cursor is kept.
                        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
                        sCount = decimalFormat.format(cursor.getInt(cursor.getColumnIndex("count_rec")));
                    } catch (Exception err) {
                    }
                    vCategory.setText(sCount);

                    //Избранное
                    TextView vFavorite = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_favorit));
                    // A zero count shows an empty badge rather than "0".
                    if (cursor.getInt(cursor.getColumnIndex("count_favorite_rec")) > 0) {
                        vFavorite.setText(cursor.getString(cursor.getColumnIndex("count_favorite_rec")));
                    } else {
                        vFavorite.setText("");
                    }

                    //Новые рецепты за 90 дней
                    TextView vNewRec = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_new_recipes));
                    if (cursor.getInt(cursor.getColumnIndex("new_rec")) > 0) {
                        vNewRec.setText(cursor.getString(cursor.getColumnIndex("new_rec")));
                    } else {
                        vNewRec.setText("");
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception err) {
        }
        cursor.close();

        // Подсчитываем продукты в списке покупок
        Cursor cursorShoppingList = database.rawQuery("SELECT COUNT(*) CountProduct FROM (SELECT comp_name, comp_type FROM myshopbasket GROUP BY comp_name, comp_type) Gr ", null);
        try {
            if (cursorShoppingList.moveToFirst()) {
                do {
                    //Количество продуктов в списке покупок
                    TextView vShoppingBasket = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_shopping_list));
                    if (cursorShoppingList.getInt(cursorShoppingList.getColumnIndex("CountProduct")) > 0) {
                        vShoppingBasket.setText(cursorShoppingList.getString(cursorShoppingList.getColumnIndex("CountProduct")));
                    } else {
                        vShoppingBasket.setText("");
                    }

                } while (cursorShoppingList.moveToNext());
            }
            cursorShoppingList.close();
        } catch (Exception err) {
        }
        // Closed after both queries; every call to loadCount opens the database again through
        // dbHelper.
        database.close();

        // Индикатор обновления базы данных
        TextView vUpdatingDatabase = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_updating_database));
        if (1 == iMessageCheckUpdating) {
            vUpdatingDatabase.setText("1");
        } else if (2 == iMessageCheckUpdating) {
            vUpdatingDatabase.setText(String.valueOf(iNewRecipes));
        } else {
            vUpdatingDatabase.setText("");
        }
    }

    //--------------------------------------------------------------------------------------

    /***
     * Загрузить фрагмент на основе ID навигационного меню
     */
    private void loadHomeFragment() {

        selectNavMenu();

        // установить название панели инструментов
        setToolbarTitle();

        // если пользователь выбрал один и тот же элемент навигации, закройте
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            drawer.closeDrawers();
            return;
        }

        // Замена фрагмента выполняется через Handler
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // обновление содержимого основного контента с помощью операции замены фрагмента
                Fragment fragment = getHomeFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // Posting defers the transaction to a later pass of the main loop, so the drawer close and
        // menu refresh below are issued first. commitAllowingStateLoss lets the commit proceed
        // even if state was saved in the meantime, but such a change is not kept in the saved
        // state.
        mHandler.post(mPendingRunnable);

        // закрываем drawer
        drawer.closeDrawers();

        // перенарисовать текущую панель действия
        invalidateOptionsMenu();
    }

    /**
     * Maps navItemIndex to a new fragment instance; indices 5 and 9 and any other unmatched value
     * fall back to the category fragment.
     */
    private Fragment getHomeFragment() {

        switch (navItemIndex) {
            case 0:
                return new CategoryFragment();

            case 1:
                return new FavoritesFragment();

            case 2:
                return new NewRecipesFragment();

            case 3:
                return new SearchFragment();

            case 4:
                return new ShoppingListFragment();

            case 6:
                return new UpdatingDatabaseFragment();

            case 7:
                return new OurCollectionsFragment();

            case 8:
                return new RemoveAdsFragment();

            case 10:
                return new SettingsFragment();

            default:
                return new CategoryFragment();
        }
    }

    private void setToolbarTitle() {
        // activityTitles must have an entry at every index navItemIndex can take, up to 10, or
        // this lookup throws.
        getSupportActionBar().setTitle(activityTitles[navItemIndex]);
    }

    private void selectNavMenu() {
        // Checks the top-level menu item at position navItemIndex, counted in menu order, which is
        // why the indices follow the menu layout.
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    private void setUpNavigationView() {
        //Установка выбора слушателя для обработки событий click
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // При нажатии на элемент навигационного меню
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                //Проверьте, чтобы отобразить фрагмент в главном контейнере

                switch (menuItem.getItemId()) {
                    case R.id.nav_category:
                        navItemIndex = 0;
                        CURRENT_TAG = TAG_CATEGORY;
                        break;

                    case R.id.nav_favorit:
                        navItemIndex = 1;
                        CURRENT_TAG = TAG_FAVORITES;
                        break;

                    case R.id.nav_new_recipes:
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_NEW_RECIPES;
                        break;

                    case R.id.nav_search:
                        navItemIndex = 3;
                        CURRENT_TAG = TAG_SEARCH;
                        break;

                    case R.id.nav_shopping_list:
                        navItemIndex = 4;
                        CURRENT_TAG = TAG_SHOPPING_LIST;
                        break;

                    // Opens a separate activity instead of a fragment and returns early, leaving
                    // navItemIndex, CURRENT_TAG and the shown section unchanged.
                    case R.id.nav_table_of_calories:
                        startActivity(new Intent(PhoneNavigationActivity.this, PhoneCaloriiActivity.class));
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        drawer.closeDrawers();
                        return true;

                    case R.id.nav_our_collections:
                        navItemIndex = 7;
                        CURRENT_TAG = TAG_OUR_COLLECTIONS;
                        break;

                    case R.id.nav_remove_ads:
                        navItemIndex = 8;
                        CURRENT_TAG = TAG_REMOVE_ADS;
                        break;

                    case R.id.nav_settings:
                        navItemIndex = 10;
                        CURRENT_TAG = TAG_SETTINGS;
                        break;

                    // Leaves navItemIndex and CURRENT_TAG unchanged, so the loadHomeFragment call
                    // below finds the current fragment by its tag, rechecks its menu item and only
                    // closes the drawer.
                    case R.id.nav_rate_app:

                        String strURL = "";

                        // Ссылка на Samsung Apps или Google Play в зависимости от канала
                        if (localResources.getString(R.string.samsungapps).compareTo("0") != 0) {
                            strURL = "http://apps.samsung.com/earth/appquery/appDetail.as?appId=" + localResources.getString(getResources().getIdentifier("package_name", "string", getPackageName()));
                        } else {
                            strURL = "https://play.google.com/store/apps/details?id=" + localResources.getString(getResources().getIdentifier("package_name", "string", getPackageName()));
                        }

                        // If no app can handle the view intent, the exception from startActivity
                        // is ignored and nothing opens.
                        try {
                            Uri uriUrl = Uri.parse(strURL);
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                            startActivity(launchBrowser);
                        } catch (Exception err) {
                        }
                        break;

                    case R.id.nav_updating_database:
                        navItemIndex = 6;
                        CURRENT_TAG = TAG_UPDATING_DATABASE;
                        break;

                    default:
                        navItemIndex = 0;
                }

                //Проверяем, выбран ли элемент
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                menuItem.setChecked(true);

                loadHomeFragment();

                return true;
            }
        });


        //Настройка действия переключения приведения  + иконка в панели инструментов
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(PhoneNavigationActivity.this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Код здесь будет вызываться после закрытия drawer
                super.onDrawerClosed(drawerView);
            }

            // Recounts each time the drawer finishes opening, so the badges reflect changes made
            // in the sections since the last count.
            @Override
            public void onDrawerOpened(View drawerView) {
                // Обновляем
                loadCount();

                // Код здесь будет вызываться после открытия drawer
                super.onDrawerOpened(drawerView);
            }
        };


        // The toggle both drives the toolbar icon and receives the drawer's open and close events,
        // which is how loadCount runs on each open; syncState aligns the icon with the drawer's
        // current state.
        drawer.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onResume() {
        // On first start this runs after onCreate's own call, so the counts are computed twice
        // then. Later it refreshes the badges on return from other activities such as the calorie
        // table.
        loadCount();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the checked item and the toolbar title.
        outState.putInt("navItemIndex", navItemIndex);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        // Кнопка назад загружает домашний фрагмент,
        // прежде чем позволить выйти из приложения
        if (shouldLoadHomeFragOnBackPress) {
            // В «Категории»
            if (navItemIndex != 0) {
                navItemIndex = 0;
                CURRENT_TAG = TAG_CATEGORY;
                loadHomeFragment();
                return;
            }

        }

        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Переход к поиску
        if (item.getItemId() == R.id.action_search) {
            // Uses the same index and tag as the drawer's search item, so both paths lead to one
            // fragment tag and a repeat tap only closes the drawer.
            navItemIndex = 3;
            CURRENT_TAG = TAG_SEARCH;
            loadHomeFragment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
