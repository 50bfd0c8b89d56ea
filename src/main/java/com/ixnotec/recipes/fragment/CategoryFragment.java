/*
 * Lists recipe groups with their counts and opens PhoneRecipesActivity for the tapped row, passing
 * its name and an empty search text. onResume calls LoadingData every time; it rebuilds the
 * language-specific resources, runs loadRows on the database and fills both the visible labels and
 * the parallel names list that the click listener reads by position. loadRows is the hook that
 * subclasses override, and count, shared with them, puts the language filter and NOT_REPEATED
 * before any extra condition.
 */
package com.ixnotec.recipes.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixnotec.recipes.R;
import com.ixnotec.recipes.activity.PhoneRecipesActivity;
import com.ixnotec.recipes.other.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Category section: all recipes, then each category (or cuisine, by the grouping setting) with
 * its count. A tap opens the recipe list for the row. FavoritesFragment and NewRecipesFragment
 * show their own rows through the same screen.
 */
public class CategoryFragment extends Fragment {

    /** Leaves out rows that every list of the app leaves out. */
    static final String NOT_REPEATED = " AND category_lower not like '%повторяющий рецепт%' ";

    /**
     * Set in LoadingData before loadRows runs, so overrides of loadRows can read localized strings
     * from it.
     */
    Resources localResources;
    DBHelper dbHelper;
    ListView lvCategoryFragment;
    /**
     * Row names in adapter order without the " (count)" suffix; it has to be refilled together
     * with the adapter rows or taps open the wrong group.
     */
    List<String> names = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lvCategoryFragment = view.findViewById(R.id.ilvCategoryFragment);
        dbHelper = new DBHelper(getContext());
        lvCategoryFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), PhoneRecipesActivity.class);
                // Sends the plain name, not the "name (count)" label that is shown.
                intent.putExtra(PhoneRecipesActivity.EXT_NAME_CATEGORY, names.get(position));
                intent.putExtra(PhoneRecipesActivity.EXT_SEARCH_TEXT, "");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up database changes made while another screen was in
        // front.
        LoadingData();
    }

    private void LoadingData() {
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        Resources res = getResources();
        Configuration conf = new Configuration();
        conf.locale = new Locale(settings.getString("isLanguage", "en"));
        localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The language code is itself a localized, trimmed resource string, used as the LIKE
        // argument for the language column.
        String language = localResources.getString(R.string.language).trim();
        List<String> rows = new ArrayList<>();
        // Cleared before loading so that names never holds rows from an earlier load.
        names.clear();
        for (Object[] row : loadRows(db, language, settings)) {
            names.add((String) row[0]);
            rows.add(row[0] + " (" + row[1] + ")");
        }
        db.close();
        lvCategoryFragment.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Rows of this section: name and count, the count taken with the condition the recipe list
     * uses for that name.
     */
    List<Object[]> loadRows(SQLiteDatabase db, String language, SharedPreferences settings) {
        List<Object[]> rows = new ArrayList<>();
        // The first row counts all recipes of the language: count with an empty extra condition.
        rows.add(new Object[]{localResources.getString(R.string.all_rec), count(db, "", language)});

        // Grouping is by category unless isRecipesGrouping is false; the column name goes into the
        // SQL text and is one of these two literals.
        String column = settings.getBoolean("isRecipesGrouping", true) ? "category" : "kitchen";
        // Keyed by the lowercase name, so rows come out sorted by lowercase key and names that
        // differ only in case collapse into one, keeping the first spelling seen.
        TreeMap<String, String> groups = new TreeMap<>();
        Cursor c = db.rawQuery("SELECT " + column + " FROM myrecipes WHERE language like ?" + NOT_REPEATED, new String[]{language});
        while (c.moveToNext()) {
            // One cell may hold several names separated by ";". A null cell becomes "", which
            // splits into one empty piece that the length check skips. Example: "Soup; soup;Salad"
            // yields the keys "soup" and "salad" with the values "Soup" and "Salad".
            for (String name : (c.getString(0) == null ? "" : c.getString(0)).split(";")) {
                if (name.trim().length() > 0 && !groups.containsKey(name.trim().toLowerCase())) {
                    groups.put(name.trim().toLowerCase(), name.trim());
                }
            }
        }
        c.close();
        for (String name : groups.values()) {
            // Matches on the _lower column with %name%, so the match is by substring: a group
            // named "soup" also counts a recipe of the group "cream soup".
            rows.add(new Object[]{name, count(db, " AND " + column + "_lower like ?", language, "%" + name.toLowerCase() + "%")});
        }
        return rows;
    }

    static int count(SQLiteDatabase db, String condition, String... args) {
        // args must give the language first, then one value for each ? that condition adds.
        Cursor c = db.rawQuery("SELECT count(*) FROM myrecipes WHERE language like ?" + NOT_REPEATED + condition, args);
        // An empty result gives 0.
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }
}
