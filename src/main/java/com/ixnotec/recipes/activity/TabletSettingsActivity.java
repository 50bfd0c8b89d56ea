/*
 * Shows a landscape settings screen for tablets where the user picks the recipe language and the
 * grouping mode, sees how many recipes the database holds for that language, and can watch a
 * rewarded video to hide the ad banners for the day. onCreate binds the views, creates the
 * database helper and initialises the image loader, then calls VisibleOrGonePub for the banners
 * and LoadFirstExecut for the labels and the rewarded video. Both methods and the click handler
 * share state through the default shared preferences file and the public static fields. Language
 * and grouping clicks write preferences and set TabletMainActivity.isListLoadRecipes to false.
 */
package com.ixnotec.recipes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotec.recipes.R;
import com.ixnotec.recipes.other.DBHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TabletSettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * The static fields hold the values of the preference keys with the same names.
	 * VisibleOrGonePub and LoadFirstExecut load them, and the reward callback and the language
	 * clicks update them.
	 */
	public static String isLanguage = "";
	public static String isViewPubDay = "";
	public static String isViewPubTime = "";
	/**
	 * Counts rewards on the day stored in isViewPubDay. A banner close stores 1 here.
	 */
	public static int isCountViewPubDay;
	public static boolean isViewPub = true;
	public static boolean isRecipesGrouping;
	/**
	 * A copy of the app resources set to the chosen locale. Every label reads from it, so the
	 * screen follows isLanguage while getResources() keeps the activity's own configuration.
	 */
	Resources localResources;
	ImageButton ibBackTabSetings;
	ImageButton ibMainLanguageEnglishTabSetings;
	ImageButton ibMainLanguageRussianTabSetings;
	ImageView ivCookWithLoveTabSetings;
	RadioButton rbOptGroupingCaptionTabSetings;
	RadioButton rbOptGroupingKitchenTabSetings;
	TextView tvWellMetTabSetings;
	TextView tvWellMetDescTabSetings;
	TextView tvGroupTabSetings;
	TextView tvLangRecTabSetings;
	TextView tvViewAdsTabSetings;
	Button bViewAdsTabSetings;
	TextView tvViewAdsDescTabSetings;
	TextView tvIconDescTabSetings;
	TextView tvTextIconFavoritTabSetings;
	TextView tvTextIconCookLaterTabSetings;
	TextView tvTextIconAlreadyCookedTabSetings;
	TextView tvTextIconNewRecTabSetings;
	TextView tvTextIconViewedRecipesTabSetings;
	TextView tvOptStateListTabSetings;
	TextView tvOptStateDescriptTabSetings;
	RewardedVideoAd mRewardedVideoAd;
	LinearLayout llAdsPubTabSetings;
	LinearLayout llAdsPubLeaderBoardTabSetings;
	AdView adViewMF;
	AdView adViewMFL;
	DBHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.tablet_settings);

		ibBackTabSetings = findViewById(R.id.iibBackTabSetings);
		tvWellMetTabSetings = findViewById(R.id.itvWellMetTabSetings);
		tvWellMetDescTabSetings = findViewById(R.id.itvWellMetDescTabSetings);
		tvLangRecTabSetings = findViewById(R.id.itvLangRecTabSetings);
		ibMainLanguageEnglishTabSetings = findViewById(R.id.iibMainLanguageEnglishTabSetings);
		ibMainLanguageRussianTabSetings = findViewById(R.id.iibMainLanguageRussianTabSetings);
		tvGroupTabSetings = findViewById(R.id.itvGroupTabSetings);
		rbOptGroupingCaptionTabSetings = findViewById(R.id.irbOptGroupingCaptionTabSetings);
		rbOptGroupingKitchenTabSetings = findViewById(R.id.irbOptGroupingKitchenTabSetings);
		tvViewAdsTabSetings = findViewById(R.id.itvViewAdsTabSetings);
		bViewAdsTabSetings = findViewById(R.id.ibViewAdsTabSetings);
		tvViewAdsDescTabSetings = findViewById(R.id.itvViewAdsDescTabSetings);
		tvOptStateListTabSetings = findViewById(R.id.itvOptStateListTabSetings);
		tvOptStateDescriptTabSetings = findViewById(R.id.itvOptStateDescriptTabSetings);
		ivCookWithLoveTabSetings = findViewById(R.id.iivCookWithLoveTabSetings);
		tvIconDescTabSetings = findViewById(R.id.itvIconDescTabSetings);
		tvTextIconFavoritTabSetings = findViewById(R.id.itvTextIconFavoritTabSetings);
		tvTextIconCookLaterTabSetings = findViewById(R.id.itvTextIconCookLaterTabSetings);
		tvTextIconAlreadyCookedTabSetings = findViewById(R.id.itvTextIconAlreadyCookedTabSetings);
		tvTextIconNewRecTabSetings = findViewById(R.id.itvTextIconNewRecTabSetings);
		tvTextIconViewedRecipesTabSetings = findViewById(R.id.itvTextIconViewedRecipesTabSetings);
		llAdsPubTabSetings = findViewById(R.id.illAdsPubTabSetings);
		llAdsPubLeaderBoardTabSetings = findViewById(R.id.illAdsPubLeaderBoardTabSetings);

		ibBackTabSetings.setOnClickListener(this);
		ibMainLanguageEnglishTabSetings.setOnClickListener(this);
		ibMainLanguageRussianTabSetings.setOnClickListener(this);
		rbOptGroupingCaptionTabSetings.setOnClickListener(this);
		rbOptGroupingKitchenTabSetings.setOnClickListener(this);
		bViewAdsTabSetings.setOnClickListener(this);

		// The helper must exist before LoadFirstExecut opens the database.
		dbHelper = new DBHelper(this);
		// Started by intent, this screen sets up the image loader it uses (a second init only warns).
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		// onResume runs after onCreate and calls this again, so on first start the banner check
		// runs twice.
		VisibleOrGonePub("");

		LoadFirstExecut();
	}

	/**
	 * Reads the ad preferences, decides whether banners may show today, and requests both banners
	 * if so. Any exception is swallowed, and the layouts keep whatever visibility they had.
	 */
	public void VisibleOrGonePub(String NamePart) {
		try {

			Calendar Cal = Calendar.getInstance();
			SimpleDateFormat formatyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
			String NowDate = formatyyyyMMdd.format(Cal.getTime());

			// The file name is the package name plus "_preferences", which is the name Android
			// uses for default shared preferences.
			SharedPreferences saveOptions = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
			isViewPub = saveOptions.getBoolean("isViewPub", true);
			isViewPubDay = saveOptions.getString("isViewPubDay", "");
			isCountViewPubDay = saveOptions.getInt("isCountViewPubDay", 0);

			// Banners stay hidden on a day where at least one reward was earned or an ad closed. yyyyMMdd strings
			// are equal only within the same calendar day, so they come back the next day unless
			// isViewPub was stored as false.
			if (isViewPubDay.length() > 0) {
				if (NowDate.compareTo(isViewPubDay) == 0) {
					if (isCountViewPubDay >= 1) {
						isViewPub = false;
					}
				}
			}
			
			if (isViewPub) {
				
				// The container stays GONE until onAdLoaded fires, so a failed request never
				// leaves an empty box on screen.
				llAdsPubTabSetings.setVisibility(View.GONE);
				adViewMF = findViewById(R.id.iAdViewTabSetings);
				AdRequest adRequestMF = new AdRequest.Builder().build();
				adViewMF.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						llAdsPubTabSetings.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAdClosed() {
						// Closing either banner hides both containers and destroys both views, not
						// only the one that closed.
						llAdsPubTabSetings.setVisibility(View.GONE);
						llAdsPubLeaderBoardTabSetings.setVisibility(View.GONE);
						/*
						 * finalizes the ads "viewable" object before cleaning up the app's resources
						 */
						if (adViewMF != null) {
							adViewMF.destroy();
						}
						if (adViewMFL != null) {
							adViewMFL.destroy();
						}
						
						// Only the in-memory flag changes. The stored isViewPub stays as it was,
						// and the date mark below does the hiding.
						isViewPub = false;
						SharedPreferences.Editor savePref = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit();
						// Hidden for today only, as after a reward: the banners come back the next day.
						savePref.putString("isViewPubDay", new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
						// This overwrites any higher reward count for today with 1. For example,
						// after two rewards, the next LoadFirstExecut shows "( 1 )" on the button.
						savePref.putInt("isCountViewPubDay", 1);
						savePref.commit();
					}

					@Override
					public void onAdLeftApplication() {
						
					}
				});
				adViewMF.loadAd(adRequestMF);
				
							// The leaderboard banner follows the same pattern: hidden until it
							// loads, and both banners are torn down when it closes.
							llAdsPubLeaderBoardTabSetings.setVisibility(View.GONE);
							adViewMFL = findViewById(R.id.iAdViewLeaderBoardSecondTabSetings);
							AdRequest adRequestMFL = new AdRequest.Builder().build();
							adViewMFL.setAdListener(new AdListener() {
								@Override
								public void onAdLoaded() {
									llAdsPubLeaderBoardTabSetings.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAdClosed() {
									llAdsPubTabSetings.setVisibility(View.GONE);
									llAdsPubLeaderBoardTabSetings.setVisibility(View.GONE);
						
									/*
									 * finalizes the ads "viewable" object before cleaning up the app's resources
									 */
									if (adViewMF != null) {
										adViewMF.destroy();
									}
									if (adViewMFL != null) {
										adViewMFL.destroy();
									}

									isViewPub = false;
									SharedPreferences.Editor savePref = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit();
									// Hidden for today only, as after a reward: the banners come back the next day.
									savePref.putString("isViewPubDay", new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
									savePref.putInt("isCountViewPubDay", 1);
									savePref.commit();
								}

								@Override
								public void onAdLeftApplication() {
									
								}
							});
							adViewMFL.loadAd(adRequestMFL);

			} else {
				// No request is made in this branch, so adViewMF and adViewMFL stay null unless an
				// earlier call set them.
				llAdsPubTabSetings.setVisibility(View.GONE);
				llAdsPubLeaderBoardTabSetings.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reloads the preferences, builds the localised resources, counts the recipes, fills every
	 * label, sets the state of the rewarded button, and then creates and loads the rewarded video.
	 * It runs on create and after each language click, and each run replaces the video listener
	 * and requests another ad.
	 */
	private void LoadFirstExecut() {
		Calendar Cal = Calendar.getInstance();
		SimpleDateFormat formatyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
		String NowDate = formatyyyyMMdd.format(Cal.getTime());
		SimpleDateFormat formatHHmm = new SimpleDateFormat("HHmm");
		// The current hour and minute as "HHmm", compared below with the stored cooldown end.
		String NowTime = formatHHmm.format(Cal.getTime());

		int countRec = 0;

		SharedPreferences saveOptions = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		isLanguage = saveOptions.getString("isLanguage", "en");
		isRecipesGrouping = saveOptions.getBoolean("isRecipesGrouping", true);
		// The default "0001" is earlier than almost any current time, so with nothing stored the
		// button starts enabled.
		isViewPubTime = saveOptions.getString("isViewPubTime", "0001");
		isCountViewPubDay = saveOptions.getInt("isCountViewPubDay", 0);
		// The count is per day: one stored on another day shows as 0.
		if (NowDate.compareTo(saveOptions.getString("isViewPubDay", "")) != 0) {
			isCountViewPubDay = 0;
		}

		Resources res = getResources();
		Locale loc = new Locale(isLanguage);
		Locale.setDefault(loc);
		Configuration conf = new Configuration();
		conf.locale = loc;
		// The new Resources shares the assets and display metrics but uses the chosen locale.
		// getIdentifier below still goes through getResources(), which works because resource ids
		// do not depend on locale.
		localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Counts myrecipes rows per language, leaving out rows whose category_lower contains the
		// fixed text in the LIKE pattern.
		Cursor cursor = db.rawQuery(" SELECT language, count(*) count_rec " 
									+ "              FROM myrecipes " 
									+ "              WHERE category_lower not like '%\u043f\u043e\u0432\u0442\u043e\u0440\u044f\u044e\u0449\u0438\u0439 \u0440\u0435\u0446\u0435\u043f\u0442%' " 
									+ "              GROUP BY language ", null);

		if (cursor.moveToFirst()) {
			int LanguageIndex = cursor.getColumnIndex("language");
			int count_recIndex = cursor.getColumnIndex("count_rec");
			do {
				// Only the row whose language equals this locale's R.string.language sets countRec.
				// With no match it stays 0 and the connection hint is shown below.
				if (cursor.getString(LanguageIndex).compareTo(localResources.getString(R.string.language)) == 0) {
					countRec = cursor.getInt(count_recIndex);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		// The connection is closed right after the query. A later call reopens it through
		// getWritableDatabase.
		db.close();

		tvWellMetTabSetings.setText(localResources.getString(R.string.well_met));
		tvWellMetDescTabSetings.setText(localResources.getString(R.string.well_met_desc));
		tvWellMetDescTabSetings.setGravity(Gravity.CENTER);
		tvLangRecTabSetings.setText(localResources.getString(R.string.recipes_lang));
		tvGroupTabSetings.setText(localResources.getString(R.string.recipes_group));
		rbOptGroupingCaptionTabSetings.setText(localResources.getString(R.string.grouping_caption));
		rbOptGroupingKitchenTabSetings.setText(localResources.getString(R.string.grouping_cuisine));

		// A stored true checks the caption option, and false checks the cuisine option.
		if (isRecipesGrouping) {
			rbOptGroupingCaptionTabSetings.setChecked(true);
		} else {
			rbOptGroupingKitchenTabSetings.setChecked(true);
		}

		tvViewAdsTabSetings.setText(localResources.getString(R.string.disable_view_ads));

		// An empty stored time is treated like the default "0001".
		if (isViewPubTime.length() == 0) {
			isViewPubTime = "0001";
		}

		try {
			SimpleDateFormat DateFormat = new SimpleDateFormat("HHmm");
			Date date1 = DateFormat.parse(NowTime);
			Date date2 = DateFormat.parse(isViewPubTime);
			// Both times are parsed against the same base date, so the difference is the number of
			// minutes until the cooldown ends. Example: stored "1405" and now "1402" give 3, which
			// disables the button and looks up view_ads_desc_activ_3_minuts. Stored "0001" and now
			// "1402" give a negative number, which enables the button.
			long difference = date2.getTime() - date1.getTime();
			int minutesInMilli = 1000 * 60;
			int minutes = (int) (difference / minutesInMilli);

			if (minutes <= 0) {
				bViewAdsTabSetings.setEnabled(true);
				bViewAdsTabSetings.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
				bViewAdsTabSetings.setBackgroundResource(R.drawable.button_green_selector);
				tvViewAdsDescTabSetings.setText(localResources.getString(R.string.view_ads_desc));
			} else {
				bViewAdsTabSetings.setEnabled(false);
				bViewAdsTabSetings.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
				bViewAdsTabSetings.setBackgroundResource(R.drawable.button_gray_selector);
				String sMinKey = "view_ads_desc_activ_" + String.valueOf(minutes) + "_minuts";
				// getIdentifier returns 0 when no such string exists, and getString(0) then throws
				// Resources.NotFoundException. The catch below handles that case.
				String sMinVal = localResources.getString(getResources().getIdentifier(sMinKey, "string", getPackageName()));
				tvViewAdsDescTabSetings.setText(localResources.getString(R.string.view_ads_desc) + sMinVal);
			}

		} catch (Exception e) {
			// Any parse or lookup failure falls back to the enabled green button with the plain
			// description.
			bViewAdsTabSetings.setEnabled(true);
			bViewAdsTabSetings.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
			bViewAdsTabSetings.setBackgroundResource(R.drawable.button_green_selector);
			tvViewAdsDescTabSetings.setText(localResources.getString(R.string.view_ads_desc));
		}

		// When no rows match the language, the description adds the internet connection hint
		// instead of a count.
		if (countRec == 0) {
			tvOptStateListTabSetings.setText(localResources.getString(R.string.state_list));
			tvOptStateDescriptTabSetings.setText(localResources.getString(R.string.state_descript) + '\n' + localResources.getString(R.string.internet_conect));
		} else {
			tvOptStateListTabSetings.setText(localResources.getString(R.string.state_list));
			tvOptStateDescriptTabSetings.setText(localResources.getString(R.string.count_recipe_list) + " " + countRec);
		}

		ivCookWithLoveTabSetings.setVisibility(View.VISIBLE);
		int resID = getResources().getIdentifier("cook_with_love_" + localResources.getString(R.string.language), "drawable", getPackageName());
		ImageLoader.getInstance().displayImage("drawable://" + resID, ivCookWithLoveTabSetings);

		tvIconDescTabSetings.setText(localResources.getString(R.string.icon_desc));
		tvTextIconFavoritTabSetings.setText(localResources.getString(R.string.s_favorite));
		tvTextIconCookLaterTabSetings.setText(localResources.getString(R.string.s_cook_later));
		tvTextIconAlreadyCookedTabSetings.setText(localResources.getString(R.string.s_already_cooked));
		tvTextIconNewRecTabSetings.setText(localResources.getString(R.string.s_new_rec));
		tvTextIconViewedRecipesTabSetings.setText(localResources.getString(R.string.s_viewed_recipes));

		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		// The unit id is read through localResources, so it comes from the chosen locale's
		// strings.
		final String STR_UNIT_ID = localResources.getString(R.string.UnitId1DayNoAds);
		AdRequest adRequestPV = new AdRequest.Builder().build();

		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

			@Override
			public void onRewarded(RewardItem reward) {
				// the next rewarded view is allowed five minutes from now
				Calendar CalIn = Calendar.getInstance();
				// The reward's own day: the screen may have stayed open past midnight.
				String RewardDate = formatyyyyMMdd.format(CalIn.getTime());
				// Example: a reward at 14:02 stores "1407", and the button stays disabled until
				// then.
				CalIn.add(Calendar.MINUTE, 5);
				SimpleDateFormat formatHHmmIn = new SimpleDateFormat("HHmm");
				String NowTimeIn = formatHHmmIn.format(CalIn.getTime());

				// A count of 1 or more on the same day makes VisibleOrGonePub hide the banners.
				// The count is per day: the first reward of a day starts it again.
				if (RewardDate.compareTo(isViewPubDay) != 0) {
					isCountViewPubDay = 0;
				}
				isCountViewPubDay++;
				isViewPubDay = RewardDate;

				SharedPreferences.Editor savePref = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit();
				// The day mark hides the banners for that day; the stored flag stays on.
				savePref.putBoolean("isViewPub", true);
				savePref.putString("isViewPubDay", RewardDate);
				savePref.putString("isViewPubTime", NowTimeIn);
				savePref.putInt("isCountViewPubDay", isCountViewPubDay);
				// commit writes synchronously, so the new count and day are stored before this
				// callback returns.
				savePref.commit();
			}

			@Override
			public void onRewardedVideoAdLoaded() {

			}

			@Override
			public void onRewardedVideoAdOpened() {

			}

			@Override
			public void onRewardedVideoStarted() {

			}

			@Override
			public void onRewardedVideoAdClosed() {

			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {

			}

			@Override
			public void onRewardedVideoCompleted() {

			}
		});
		// The button only shows the video once this load has finished, because onClick checks
		// isLoaded.
		mRewardedVideoAd.loadAd(STR_UNIT_ID, adRequestPV);
	}

	@Override
	public void onBackPressed() {
		finish();
		// Plays the slide-right transition as the screen closes, the same as the back button does.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View view) {
		try {

			switch (view.getId()) {
			case R.id.ibViewAdsTabSetings:
				// If the ad is not loaded, a toast appears only when there is no connected
				// network. Online with no loaded ad, the click does nothing.
				if (mRewardedVideoAd.isLoaded()) {
					mRewardedVideoAd.show();
				} else {
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = cm.getActiveNetworkInfo();
					if (netInfo == null || !netInfo.isConnected()) {
						Toast.makeText(this, localResources.getString(R.string.error_001), Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.iibBackTabSetings:
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;

			case R.id.iibMainLanguageEnglishTabSetings:
				// Stores the language, then LoadFirstExecut relabels the whole screen in it.
				TabletMainActivity.isListLoadRecipes = false;
				SaveDateOfBase("en");
				LoadFirstExecut();
				break;

			case R.id.iibMainLanguageRussianTabSetings:
				TabletMainActivity.isListLoadRecipes = false;
				SaveDateOfBase("ru");
				LoadFirstExecut();
				break;

			case R.id.irbOptGroupingCaptionTabSetings:
				// The grouping clicks only store the preference. The static isRecipesGrouping is
				// updated on the next LoadFirstExecut call.
				SharedPreferences.Editor savePrefGroupingCaption = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit();
				savePrefGroupingCaption.putBoolean("isRecipesGrouping", true);
				savePrefGroupingCaption.commit();
				TabletMainActivity.isListLoadRecipes = false;
				break;

			case R.id.irbOptGroupingKitchenTabSetings:
				SharedPreferences.Editor savePrefGroupingKitchen = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit();
				savePrefGroupingKitchen.putBoolean("isRecipesGrouping", false);
				savePrefGroupingKitchen.commit();
				TabletMainActivity.isListLoadRecipes = false;
				break;

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Updates the static and stored language. commit is synchronous, so the LoadFirstExecut call
	 * that follows reads the new value.
	 */
	private void SaveDateOfBase(String pLan) {

		isLanguage = pLan;
		SharedPreferences.Editor savePref = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit();
		savePref.putString("isLanguage", isLanguage);
		savePref.commit();
	}

	@Override
	protected void onResume() {
		try {
			// Checks the banners again each time the screen comes back, so a reward or a close
			// recorded in the meantime hides them.
			VisibleOrGonePub("");
		} catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		try {
			// The helper is closed on every stop. The next LoadFirstExecut call reopens the
			// database through getWritableDatabase.
			dbHelper.close();
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			// The banners and the rewarded video hold this screen until they are destroyed.
			if (adViewMF != null) {
				adViewMF.destroy();
			}
			if (adViewMFL != null) {
				adViewMFL.destroy();
			}
			if (mRewardedVideoAd != null) {
				// The rewarded video is released with this activity as its context, after both
				// banners.
				mRewardedVideoAd.destroy(this);
			}
			System.gc();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
