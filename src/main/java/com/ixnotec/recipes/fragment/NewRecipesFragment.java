/*
 * Reuses CategoryFragment's list with a single row that counts the recipes whose date_add_rec is
 * no earlier than 90 days before today.
 */
package com.ixnotec.recipes.fragment;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.ixnotec.recipes.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * New recipes section: the recipes added in the last 90 days.
 */
public class NewRecipesFragment extends CategoryFragment {

    @Override
    List<Object[]> loadRows(SQLiteDatabase db, String language, SharedPreferences settings) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -90);
        // yyyyMMdd text sorts in date order, so the >= comparison on date_add_rec holds as long as
        // the column uses the same format.
        String date = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{localResources.getString(R.string.new_rec), count(db, " AND date_add_rec >= ?", language, date)});
        return rows;
    }
}
