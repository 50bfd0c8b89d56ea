/*
 * Shows a portrait, title-less list of foods with their calories per 100 g, each row built from a
 * "name|kcal" entry of a string array read through resources rebuilt for the language saved in
 * preferences. The back button and the system back both close the screen with the same slide-right
 * animation.
 */
package com.ixnotec.recipes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotec.recipes.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Table of calories: common foods with their calories per 100 g, in the chosen language.
 */
public class PhoneCaloriiActivity extends Activity implements View.OnClickListener {

    ImageButton ibBackCalorii;
    TextView tvAppNameCalorii;
    ListView lvCaloriiCalorii;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window requests come before setContentView, since a window feature can't be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_phone_calorii);

        ibBackCalorii = findViewById(R.id.iibBackCalorii);
        tvAppNameCalorii = findViewById(R.id.itvAppNameCalorii);
        lvCaloriiCalorii = findViewById(R.id.ilvCaloriiCalorii);
        ibBackCalorii.setOnClickListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        Resources res = getResources();
        Configuration conf = new Configuration();
        // isLanguage falls back to "en" when it was never saved; the Resources made from the same
        // assets with this configuration pick that language's strings whatever the device locale
        // is.
        conf.locale = new Locale(sharedPreferences.getString("isLanguage", "en"));
        Resources localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);

        tvAppNameCalorii.setText(localResources.getString(R.string.table_of_calories));
        // Each entry is "name|kcal per 100 g".
        List<String> rows = new ArrayList<>();
        for (String food : localResources.getStringArray(R.array.table_of_calories)) {
            // split takes a regex, so the pipe is escaped; a bare "|" would match the empty string
            // and split between every character.
            String[] parts = food.split("\\|");
            // For an entry "Apple|52" the row reads "Apple - 52 " followed by the localized
            // kcal_100g text.
            rows.add(parts[0] + " - " + parts[1] + " " + localResources.getString(R.string.kcal_100g));
        }
        lvCaloriiCalorii.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the slide-right pair replaces the default exit animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iibBackCalorii) {
            // The back button goes through onBackPressed so both ways out share one animation.
            onBackPressed();
        }
    }
}
