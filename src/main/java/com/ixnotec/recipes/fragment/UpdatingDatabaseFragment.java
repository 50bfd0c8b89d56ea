/*
 * Shows how many recipes of the saved language are stored, asks the recipe SOAP service in an
 * AsyncTask how many are newer than the latest stored date_add_rec and, on the button, writes them
 * into myrecipes, myintro and mypreparation in one transaction. LoadingData runs showCount on the
 * main thread, disables the button and starts MyTaskUpd; onPostExecute shows the outcome, enables
 * the button again on an error or when something remains to load, and saves the number in two
 * preferences. Each stored recipe keeps its favorite and view state through a three-character
 * preference keyed by rec_id plus language.
 */
package com.ixnotec.recipes.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixnotec.recipes.R;
import com.ixnotec.recipes.other.DBHelper;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.Locale;

/**
 * Updating database section: shows how many recipes of the chosen language are stored, asks the
 * recipe server how many newer ones it has, and loads them on the button.
 */
public class UpdatingDatabaseFragment extends Fragment implements View.OnClickListener {

    /**
     * iNAMESPACE and iMETHOD_NAME name the request object, iSOAP_ACTION is sent as the SOAP action
     * and iURL is where HttpTransportSE posts the request.
     */
    private final String iNAMESPACE = "http://recipes-api.example/";
    private final String iURL = "http://recipes-api.example/deliciousrecipes.asmx?wsdl";
    private final String iSOAP_ACTION = "http://recipes-api.example/GetNewRecipes";
    private final String iMETHOD_NAME = "GetNewRecipes";

    /** myrecipes columns the server sends for each recipe. */
    private static final String[] COLUMNS = {"rec_id", "rec_name", "language", "category", "kitchen", "complexity",
            "time", "servings", "calories", "composition", "date_add_rec", "programm", "pub_id"};

    Resources localResources;
    /**
     * The trimmed language resource string, both the filter for the language column and the
     * Language value sent to the server.
     */
    String sLanguage;
    DBHelper dbHelper;
    /**
     * The task in flight; onPostExecute sets it back to null and onDestroyView cancels it.
     */
    MyTaskUpd myTaskUpd;

    TextView tvCountUpdatingDatabase, tvNewUpdatingDatabase;
    Button bLoadUpdatingDatabase;
    ProgressBar pbUpdatingDatabase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_updating_database, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tvCountUpdatingDatabase = view.findViewById(R.id.itvCountUpdatingDatabase);
        tvNewUpdatingDatabase = view.findViewById(R.id.itvNewUpdatingDatabase);
        bLoadUpdatingDatabase = view.findViewById(R.id.ibLoadUpdatingDatabase);
        pbUpdatingDatabase = view.findViewById(R.id.ipbUpdatingDatabase);
        bLoadUpdatingDatabase.setOnClickListener(this);

        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        Resources res = getResources();
        Configuration conf = new Configuration();
        conf.locale = new Locale(settings.getString("isLanguage", "en"));
        localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);
        sLanguage = localResources.getString(R.string.language).trim();
        bLoadUpdatingDatabase.setText(localResources.getString(R.string.load_recipes));

        dbHelper = new DBHelper(getContext());
        // The first run passes false: it only asks how many new recipes exist and stores nothing.
        LoadingData(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibLoadUpdatingDatabase) {
            LoadingData(true);
        }
    }

    @Override
    public void onDestroyView() {
        if (myTaskUpd != null) {
            // cancel(false) does not interrupt doInBackground, so a transaction already under way
            // still finishes; AsyncTask then calls onCancelled instead of onPostExecute.
            myTaskUpd.cancel(false);
        }
        super.onDestroyView();
    }

    /**
     * Shows the stored count and asks the server in the background; with load, stores what it sends.
     */
    private void LoadingData(boolean load) {
        showCount();
        // The button stays disabled while a task runs, so a second task can't start before
        // onPostExecute.
        bLoadUpdatingDatabase.setEnabled(false);
        pbUpdatingDatabase.setVisibility(View.VISIBLE);
        myTaskUpd = new MyTaskUpd();
        // The Boolean reaches doInBackground as load[0].
        myTaskUpd.execute(load);
    }

    /** How many recipes of the chosen language the database holds. */
    private void showCount() {
        // Runs on the main thread, both from LoadingData and from onPostExecute after a load.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT count(*) FROM myrecipes WHERE language like ? " +
                " AND category_lower not like '%повторяющий рецепт%' ", new String[]{sLanguage});
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        db.close();
        tvCountUpdatingDatabase.setText(localResources.getString(R.string.count_recipe_list) + " " + count);
    }

    /**
     * Asks the server for the recipes newer than the newest one stored (and stores them when asked).
     * Result: the number of new recipes, -2 without network, -3 when the server fails.
     */
    class MyTaskUpd extends AsyncTask<Boolean, Void, Integer> {
        /**
         * The application context is taken when the task is built, which happens only while the
         * view exists, so the background code needs no attached fragment.
         */
        Context context = getContext().getApplicationContext();
        /**
         * Set only after setTransactionSuccessful; onPostExecute reads it to tell a finished load
         * from a count-only run.
         */
        boolean loaded;

        @Override
        protected Integer doInBackground(Boolean... load) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // With no active, connected network the task returns -2 without opening the database.
            if (ni == null || !ni.isConnected()) {
                return -2;
            }
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // ifnull turns an empty table into "", which is sent as DateRecipes; unlike
                // showCount, this max also covers the rows the count leaves out.
                Cursor c = db.rawQuery("SELECT ifnull(max(date_add_rec), '') FROM myrecipes WHERE language like ?", new String[]{sLanguage});
                String dateRecipes = c.moveToFirst() ? c.getString(0) : "";
                c.close();
                db.close();

                SoapObject request = new SoapObject(iNAMESPACE, iMETHOD_NAME);
                // The password is read from a string resource of the chosen language.
                request.addProperty("Password", localResources.getString(R.string.password));
                request.addProperty("Language", sLanguage);
                request.addProperty("DateRecipes", dateRecipes);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 write the request in the form an .asmx service expects.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                new HttpTransportSE(iURL).call(iSOAP_ACTION, envelope);
                // An empty result comes as a primitive: no new recipes.
                if (!(envelope.getResponse() instanceof SoapObject)) {
                    return 0;
                }
                SoapObject recipes = (SoapObject) envelope.getResponse();
                // Without load the response is only counted.
                if (load[0]) {
                    SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                    db = dbHelper.getWritableDatabase();
                    // One transaction for all recipes: an exception in storeRecipe skips
                    // setTransactionSuccessful, endTransaction rolls everything back and the catch
                    // returns -3.
                    db.beginTransaction();
                    try {
                        for (int i = 0; i < recipes.getPropertyCount(); i++) {
                            storeRecipe(db, (SoapObject) recipes.getProperty(i), settings);
                        }
                        db.setTransactionSuccessful();
                        loaded = true;
                    } finally {
                        db.endTransaction();
                        db.close();
                    }
                }
                // Returned after a load too; onPostExecute then replaces it with 0.
                return recipes.getPropertyCount();
            } catch (Exception e) {
                // Any failure, network, server or a property of the wrong type, becomes -3.
                return -3;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            myTaskUpd = null;
            // Without a view the widget fields belong to a destroyed layout, so nothing is shown
            // or saved; myTaskUpd is cleared before this in either case.
            if (getView() == null) {
                return;
            }
            pbUpdatingDatabase.setVisibility(View.GONE);
            if (result < 0) {
                // -2 shows error_010; any other negative value shows error_003.
                tvNewUpdatingDatabase.setText(localResources.getString(result == -2 ? R.string.error_010 : R.string.error_003));
                bLoadUpdatingDatabase.setEnabled(true);
                return;
            }
            if (loaded) {
                // Everything newer is stored now: the count follows the database, the badge goes to 0.
                showCount();
                result = 0;
            }
            // The badge preferences get the number still waiting on the server, which is 0 after a
            // load.
            saveNewRecipes(result);
            tvNewUpdatingDatabase.setText(localResources.getString(R.string.new_recipes_server) + " " + result);
            // Enabled only when something remains to load, so after a load or when nothing is new
            // the button stays off.
            bLoadUpdatingDatabase.setEnabled(result > 0);
        }
    }

    /** The drawer's "Updating database" badge reads these two preferences. */
    private void saveNewRecipes(int count) {
        SharedPreferences.Editor ed = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
        // iMessageCodeCheckUpdating is 2 when new recipes wait and 0 otherwise; iNewRecipes holds
        // the number.
        ed.putInt("iMessageCodeCheckUpdating", count > 0 ? 2 : 0);
        ed.putInt("iNewRecipes", count);
        ed.commit();
    }

    /**
     * Stores one recipe, replacing a stored one, with its intro and preparation. favorite,
     * view_rec and view_pub come back from the preference <rec_id><language> when it exists.
     */
    private static void storeRecipe(SQLiteDatabase db, SoapObject recipe, SharedPreferences settings) {
        ContentValues cv = new ContentValues();
        for (String column : COLUMNS) {
            // Every value is stored as text; SQLite's column affinity turns numeric text into
            // numbers in the INTEGER columns.
            cv.put(column, recipe.getPropertyAsString(column));
        }
        for (String column : new String[]{"rec_name", "category", "kitchen"}) {
            // The _lower twins are filled with Java's toLowerCase, which is what the list and
            // search conditions match against.
            cv.put(column + "_lower", recipe.getPropertyAsString(column).toLowerCase());
        }
        String recId = recipe.getPropertyAsString("rec_id");
        String language = recipe.getPropertyAsString("language");
        // "000" when no state was saved. Each character is one digit, so "102" gives favorite 1,
        // view_rec 0, view_pub 2.
        String state = settings.getString(recId + language, "000");
        cv.put("favorite", state.substring(0, 1));
        cv.put("view_rec", state.substring(1, 2));
        cv.put("view_pub", state.substring(2, 3));
        // CONFLICT_REPLACE deletes the row with the same (rec_id, language) and inserts the new
        // one, so the three state columns come from the preference and not from the old row.
        db.insertWithOnConflict("myrecipes", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        storeItems(db, recipe, "Intro", "myintro", recId, language, "number_intro", "intro");
        // Intro items carry number_intro and intro; preparation items add count_in_prepar.
        storeItems(db, recipe, "Preparation", "mypreparation", recId, language, "number_prepar", "count_in_prepar", "preparation");
    }

    /** Replaces the recipe's rows of the table with the items of its property, each with these columns. */
    private static void storeItems(SQLiteDatabase db, SoapObject recipe, String property, String table,
                                   String recId, String language, String... columns) {
        // Deleting comes first, even when the recipe brings no items, so a recipe sent without
        // paragraphs ends with none stored.
        db.delete(table, "rec_id = ? and language = ?", new String[]{recId, language});
        // A missing or empty property does not arrive as a SoapObject, so nothing is inserted for
        // it.
        if (!(recipe.getProperty(property) instanceof SoapObject)) {
            return;
        }
        SoapObject items = (SoapObject) recipe.getProperty(property);
        for (int i = 0; i < items.getPropertyCount(); i++) {
            SoapObject item = (SoapObject) items.getProperty(i);
            ContentValues cv = new ContentValues();
            cv.put("rec_id", recId);
            cv.put("language", language);
            for (String column : columns) {
                cv.put(column, item.getPropertyAsString(column));
            }
            db.insert(table, null, cv);
        }
    }
}
