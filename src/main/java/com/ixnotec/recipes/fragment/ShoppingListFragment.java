/*
 * Loads myshopbasket grouped by product name and unit into a ListView, keeping a parallel products
 * list of name, formatted sum, unit and min(pay), filled in the same loop so that positions line
 * up. A tap flips pay for every basket row of that name and unit and then reloads; the adapter
 * strikes through and greys the rows whose pay is 1.
 */
package com.ixnotec.recipes.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixnotec.recipes.R;
import com.ixnotec.recipes.other.DBHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shopping list section: the products put into the basket from recipes, one row per name and unit
 * with the summed quantity. A tap marks a product bought, or not bought again.
 */
public class ShoppingListFragment extends Fragment {

    DBHelper dbHelper;
    ListView lvShoppingListFragment;
    /**
     * Each entry is {comp_name, formatted sum, unit or "", min(pay) as text}, read by position in
     * the tap handler and in getView.
     */
    List<String[]> products = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lvShoppingListFragment = view.findViewById(R.id.ilvShoppingListFragment);
        dbHelper = new DBHelper(getContext());
        lvShoppingListFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String[] product = products.get(position);
                ContentValues cv = new ContentValues();
                // The grouped pay is min(pay), so "1" only when every row of the product is
                // bought; a tap on a partly bought product marks all its rows bought.
                cv.put("pay", "1".equals(product[3]) ? 0 : 1);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // ifnull here matches the ifnull in the query, so rows with a null comp_type are
                // found with the empty unit that products holds for them.
                db.update("myshopbasket", cv, "comp_name = ? and ifnull(comp_type, '') = ?", new String[]{product[0], product[2]});
                db.close();
                // Reloading rebuilds both lists and the adapter, so the new pay state and
                // strike-through show at once.
                LoadingData();
            }
        });
        LoadingData();
    }

    private void LoadingData() {
        products.clear();
        List<String> rows = new ArrayList<>();
        // "#.##" keeps at most two decimals and drops trailing zeros: 1.5 gives "1.5", 2.0 gives
        // "2", 0.333 gives "0.33".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Grouped as the drawer's badge counts them; a product is bought when all its rows are.
        Cursor c = db.rawQuery("SELECT comp_name, sum(comp_count) comp_count, ifnull(comp_type, '') comp_type, min(pay) pay FROM myshopbasket " +
                "GROUP BY comp_name, comp_type ORDER BY comp_name", null);
        while (c.moveToNext()) {
            products.add(new String[]{c.getString(0), decimalFormat.format(c.getDouble(1)), c.getString(2), c.getString(3)});
            // A product without a quantity (salt) shows its name only.
            rows.add((c.getString(0) + (c.getDouble(1) > 0 ? " - " + decimalFormat.format(c.getDouble(1)) + " " + c.getString(2) : "")).trim());
        }
        c.close();
        db.close();
        lvShoppingListFragment.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // Positions match products because both lists are filled in the same loop.
                boolean bought = "1".equals(products.get(position)[3]);
                // The flag is cleared when not bought because convertView may be a recycled row
                // that was struck through.
                tv.setPaintFlags(bought ? tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                tv.setTextColor(bought ? Color.parseColor("#9e9e9e") : Color.parseColor("#000000"));
                return tv;
            }
        });
    }
}
