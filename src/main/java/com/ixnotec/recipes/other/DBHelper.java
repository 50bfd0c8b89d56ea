package com.ixnotec.recipes.other;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * The app's SQLite database: recipes, their intro and preparation paragraphs, the shopping
 * basket and the maker's app collection. Recipes arrive from the recipe server through the
 * updating database section; the collection is stored when the database is created, and its
 * install states follow the device each time the database is opened.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "recipes.db";
    private static final int DB_VERSION = 1;

    /**
     * The maker's apps: package name, package_code, which names the collection_<code>_<en|ru>
     * images, and the version code of its newest release. The first one is this app, never shown
     * in its own collection.
     */
    private static final String[][] COLLECTION = {
            {"com.ixnotec.recipes", "1", "1"},
            {"com.ixnotec.salads", "2", "5"},
            {"com.ixnotec.baking", "3", "3"},
            {"com.ixnotec.drinks", "4", "7"}};

    private final Context context;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // *_lower columns hold Java's toLowerCase of their twin: SQLite's lower() leaves Cyrillic alone.
        db.execSQL("CREATE TABLE myrecipes (rec_id INTEGER, rec_name TEXT, rec_name_lower TEXT, language TEXT, "
                + "category TEXT, category_lower TEXT, kitchen TEXT, kitchen_lower TEXT, complexity TEXT, "
                + "time INTEGER, servings INTEGER, calories INTEGER, composition TEXT, "
                + "favorite INTEGER DEFAULT 0, view_rec INTEGER DEFAULT 0, view_pub INTEGER DEFAULT 0, "
                + "date_add_rec TEXT, programm TEXT, pub_id INTEGER DEFAULT 0, PRIMARY KEY (rec_id, language))");
        db.execSQL("CREATE TABLE myintro (rec_id INTEGER, number_intro INTEGER, intro TEXT, language TEXT)");
        db.execSQL("CREATE TABLE mypreparation (rec_id INTEGER, number_prepar INTEGER, count_in_prepar INTEGER, "
                + "preparation TEXT, language TEXT)");
        db.execSQL("CREATE TABLE myshopbasket (rec_id INTEGER, comp_id INTEGER, comp_name TEXT, comp_count REAL, "
                + "comp_type TEXT, pay INTEGER DEFAULT 0)");
        // install: 0 install, 1 open, 2 update
        db.execSQL("CREATE TABLE myappinstall (package_name TEXT, package_code INTEGER, install INTEGER DEFAULT 0)");
        for (String[] app : COLLECTION) {
            ContentValues cv = new ContentValues();
            cv.put("package_name", app[0]);
            cv.put("package_code", Integer.valueOf(app[1]));
            cv.put("install", 0);
            db.insert("myappinstall", null, cv);
        }
    }

    /** Sets install from the package manager: 0 not installed, 1 installed, 2 older than the newest release. */
    @Override
    public void onOpen(SQLiteDatabase db) {
        PackageManager pm = context.getPackageManager();
        for (String[] app : COLLECTION) {
            int install;
            try {
                install = PackageInfoCompat.getLongVersionCode(pm.getPackageInfo(app[0], 0)) < Long.parseLong(app[2]) ? 2 : 1;
            } catch (PackageManager.NameNotFoundException e) {
                install = 0;
            }
            ContentValues cv = new ContentValues();
            cv.put("install", install);
            db.update("myappinstall", cv, "package_name = ?", new String[]{app[0]});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
