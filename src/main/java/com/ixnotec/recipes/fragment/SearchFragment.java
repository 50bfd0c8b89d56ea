/*
 * Takes a search text and opens PhoneRecipesActivity with an SQL LIKE condition on rec_name_lower
 * as the search extra and the typed text as the category name. The hint and the button caption
 * come from resources rebuilt for the saved language.
 */
package com.ixnotec.recipes.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ixnotec.recipes.R;
import com.ixnotec.recipes.activity.PhoneRecipesActivity;

import java.util.Locale;

/**
 * Search section: opens the recipe list of the recipes whose name holds the text.
 */
public class SearchFragment extends Fragment implements View.OnClickListener {

    EditText etTextSearchFragment;
    Button bSearchFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        etTextSearchFragment = view.findViewById(R.id.ietTextSearchFragment);
        bSearchFragment = view.findViewById(R.id.ibSearchFragment);

        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        Resources res = getResources();
        Configuration conf = new Configuration();
        conf.locale = new Locale(settings.getString("isLanguage", "en"));
        // Built once when the view is made, so a language changed later shows here only when the
        // view is created again.
        Resources localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);
        etTextSearchFragment.setHint(localResources.getString(R.string.search_hint));
        bSearchFragment.setText(localResources.getString(R.string.search));
        bSearchFragment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so text made only of spaces counts as empty and the tap does nothing.
        String text = etTextSearchFragment.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        // The recipe list puts search_text into its SQL as it is, so quotes are doubled here.
        Intent intent = new Intent(getActivity(), PhoneRecipesActivity.class);
        // Lowercased in Java to match rec_name_lower, which holds Java lowercasing; "Mom's Pie"
        // becomes rec_name_lower like '%mom''s pie%'.
        intent.putExtra(PhoneRecipesActivity.EXT_SEARCH_TEXT, "rec_name_lower like '%" + text.toLowerCase().replace("'", "''") + "%'");
        // Carries the trimmed text with its case kept, unlike the condition above.
        intent.putExtra(PhoneRecipesActivity.EXT_NAME_CATEGORY, text);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
}
