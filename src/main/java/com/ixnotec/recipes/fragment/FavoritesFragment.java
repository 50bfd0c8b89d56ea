/*
 * Reuses CategoryFragment's list and tap handling, but loadRows gives three fixed rows whose
 * counts come from favorite values 1, 2 and 3 in that order.
 */
package com.ixnotec.recipes.fragment;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.ixnotec.recipes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites section: favorite, cook later and already cooked (favorite = 1, 2, 3) with their counts.
 */
public class FavoritesFragment extends CategoryFragment {

    @Override
    List<Object[]> loadRows(SQLiteDatabase db, String language, SharedPreferences settings) {
        int[] names = {R.string.favorite, R.string.cook_later, R.string.already_cooked};
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // The index plus one is the favorite value, so the order of names decides the mapping:
            // index 0 counts favorite = 1.
            rows.add(new Object[]{localResources.getString(names[i]), count(db, " AND favorite = " + (i + 1), language)});
        }
        return rows;
    }
}
