package com.ixnotec.recipes.activity;

/**
 * The tablet main screen is not part of this app; only the flag that TabletSettingsActivity
 * clears, so that the tablet's recipe list loads anew, stands here.
 */
public class TabletMainActivity {

    public static boolean isListLoadRecipes = false;
}
