/*
 * Shows one recipe picked by the rec_id and rec_name extras. LoadDateOfView reads it from SQLite,
 * builds the info block, the ingredient list and the preparation steps, and gathers the same text
 * into EmailBody for sharing. Preparation of a recipe added within 90 days stays locked until a
 * rewarded video is watched, and VisibleOrGonePub decides from SharedPreferences whether banners
 * load and when the reward button works again. MyTaskCom starts after LoadDateOfView fills
 * EXIST_IMAGE and iCountPrepar; it fetches missing pictures over SOAP into the external cache,
 * swaps them in, and crosses configuration changes through unLink and link.
 */
package com.ixnotec.recipes.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotec.recipes.R;
import com.ixnotec.recipes.other.DBHelper;
import com.ixnotec.recipes.other.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Serves as the click listener for the back, favorite, refresh, send, add-all, remove-all and
 * view-ads buttons registered in onCreate; onClick tells them apart by view id.
 */
public class PhoneCompositionActivity extends Activity implements OnClickListener {

    // Идентификаторы для извлечения extra
    public static final String EXT_REC_ID = "rec_id";
    /**
     * Key of the recipe name extra. The name is used as a LIKE prefix when the myrecipes row is
     * read and updated, and as the subject of the shared text.
     */
    public static final String EXT_REC_NAME = "rec_name";
    public static final String EXT_DATE_ADD_REC = "date_add_rec";
    /**
     * Static and overwritten from the pub_id column on every LoadDateOfView run; it picks the
     * link_<id> string and the pub<id> drawable for the publisher block.
     */
    public static int PUB_ID = 0;

    /**
     * Assigned inside LoadDateOfView rather than with the other findViewById calls in onCreate, so
     * it stays null until that method has run once.
     */
    ListView lvSimpleComposition;
    ImageButton ibBackComposition;
    ImageButton ibFavoriteComposition;
    ImageView ivImageMainComposition;
    TextView tvNameComposition;
    TextView tvErrorMessageComposition;
    ScrollView svScrollerComposition;
    LinearLayout llInstallAppComposition;
    ImageButton ibRefreshDownloadImageComposition;
    TextView tvRecipesNameComposition;
    LinearLayout llComplexityComposition;
    TextView tvSendRecipesToMailComposition;
    LinearLayout llImageSendRecipesComposition;
    ImageView ivImageSendRecipesComposition;
    TextView tvIntroNameComposition;
    LinearLayout llIntroComposition;
    TextView tvIngredientsNameComposition;
    ImageButton ibAddAllShopBasketComposition;
    ImageButton ibDellAllShopBasketComposition;
    ImageView ivImageIngredientsComposition;
    TextView tvPreparationNameComposition;
    LinearLayout llPreparationComposition;
    TextView tvBonAppetitComposition;
    ImageView ivCookWithLoveComposition;
    LinearLayout llCookWithLoveComposition;
    TextView tvPublisherMyAppComposition;
    LinearLayout llPublisherMyAppComposition;
    ImageView ivPublisherMyApp1Composition;
    ImageView ivPublisherComposition;
    TextView tvPublisherComposition;
    TextView tvLinkWebsiteComposition;

    /**
     * The image download task, or null. The task clears this field itself when it finishes or is
     * cancelled, and the field is handed to the next instance through
     * onRetainNonConfigurationInstance.
     */
    MyTaskCom myTaskCom;/* Объект AsyncTask */
	ProgressBar pbLoadedImageComposition;
	
    /**
     * Both web methods share this namespace and endpoint: GetImage returns one picture per call,
     * while GetImageMultiple returns every picture of a recipe in one response as a list of
     * records.
     */
    private final String iNAMESPACE = "http://recipes-api.example/";
    private final String iURL = "http://recipes-api.example/deliciousrecipes.asmx?wsdl";
    private final String iSOAP_ACTION = "http://recipes-api.example/GetImage";
    private final String iMETHOD_NAME = "GetImage";
    private final String SA_GetImageMultiple = "http://recipes-api.example/GetImageMultiple";
    private final String MN_GetImageMultiple = "GetImageMultiple";
	
    /**
     * Keys of each ingredient row map, bound in this order by the SimpleAdapter in LoadDateOfView
     * to the five views of item_composition. ATTRIBUTE_NAME_RECYCLE holds a drawable id whose
     * resource name also records the basket state. ATTRIBUTE_NAME_IMAGE keys the rows of the
     * favorite dialog.
     */
    final String ATTRIBUTE_NAME_TEXT = "text";
    final String ATTRIBUTE_NAME_TEXT_ADD = "text_add";
    final String ATTRIBUTE_NAME_COUNT = "count";
    final String ATTRIBUTE_NAME_TYPE = "type";
    final String ATTRIBUTE_NAME_RECYCLE = "recycle";
    final String ATTRIBUTE_NAME_IMAGE = "image";
    /**
     * Recipe id from the extras. It is concatenated into SQL text and folder paths and parsed with
     * Integer.valueOf for basket rows, so it has to be a plain number string.
     */
    String REC_ID = "";
    String REC_NAME = "";
    /**
     * Taken from the recipe row, not from the extras. It names the cache folder level above the
     * recipe id, so a recipe whose date changes looks for its pictures in a new, empty folder and
     * downloads them again.
     */
    String DATE_ADD_REC = "";
    /**
     * Rebuilt by every LoadDateOfView run in the order the sections are drawn, then passed as the
     * share text by sendEmail.
     */
    String EmailBody = "";
	
    /**
     * Language code read from preferences in LoadDateOfView, "en" by default. It filters the intro
     * and preparation queries, is sent with every image request, and is appended to REC_ID to form
     * the per-recipe preference key.
     */
    public static String isLanguage = "";
	/**
	 * isViewPubDay holds a "yyyyMMdd" day and isViewPubTime an "HHmm" time, both stored by
	 * onRewarded (the day also by onAdClosed). The time marks when the ad button becomes active again.
	 */
	public static String isViewPubDay = "";
	/**
	 * Stored as "HHmm" by onRewarded, five minutes after the reward; a stored empty string is
	 * replaced by "0001" when read.
	 */
	public static String isViewPubTime = "";
	/**
	 * Rewards collected on the day held in isViewPubDay; it is shown in brackets on the reward
	 * button and reset to 0 when the stored day is not today.
	 */
	public static int isCountViewPubDay = 0;
	/**
	 * After the checks in VisibleOrGonePub, true means both ad views request ads; onAdClosed sets
	 * it to false in memory only.
	 */
	public static boolean isViewPub = true;

    /**
     * Favorite state of this recipe: 0 none, 1 favorite, 2 cook later, 3 already cooked. It
     * selects the button icon and is written back with the viewed flags.
     */
    int iFavorid = 0;
    /**
     * Becomes 1 the first time the preparation is shown unlocked; it is then stored in the recipe
     * row and in the preference value.
     */
    int iViewRec = 0;
    /**
     * 1 once a rewarded video has unlocked this new recipe; read from the view_pub column and
     * written back after a reward.
     */
    int iViewPubNewRec = 0;
    /**
     * 1 when the recipe's date_add_rec is within the last 90 days, as computed in LoadDateOfView.
     * Together with iViewPubNewRec it decides whether the preparation is locked.
     */
    int iNewRec = 0;
    int iSingleView = 0;
    /**
     * Slot 0 records whether main.jpg was shown at load, and slot n whether prepar_n.jpg was. A 1
     * means the view already holds the picture, so MyTaskCom neither counts that slot as missing
     * nor redraws it.
     */
    int[] EXIST_IMAGE = new int[50];
    /**
     * Number of preparation steps drawn by the last LoadDateOfView. MyTaskCom walks slots 0 to
     * this value, and link uses it for the progress bar maximum.
     */
    int iCountPrepar = 0;
    /**
     * Set to 0 before the preparation pass, to 1 when main.jpg exists, and to 3 when external
     * storage is not mounted. Step pictures are read from disk only while it is 1, so without
     * main.jpg every step starts with a placeholder.
     */
    int LOCAL_IMAGE = 0;
	
    int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
    int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * Opened per operation with getWritableDatabase, and the returned database is closed again by
     * the method that opened it; onStop closes the helper as well.
     */
    DBHelper dbHelper;
    DisplayMetrics metrics;
	LinearLayout llPubBanner;
	LinearLayout llPubRectangle;
	Button bViewAdsComposition;
	TextView tvViewAdsComposition;
	TextView tvViewAdsDescComposition;
	LinearLayout llLockPreparComposition;
	TextView tvLockPreparDescComposition;
    ImageLoader imageLoader;
    /**
     * Resources rebuilt with the preferred language in LoadDateOfView. Most user-facing strings
     * here are read through it, so the screen follows the app's language setting rather than the
     * device's.
     */
    Resources localResources;		
	
    //////////////////////////////
    // AdMob
    //////////////////////////////
    AdView adView;
    /**
     * The rectangle ad. Like adView it is looked up and loaded only when banners are allowed, and
     * a close on either ad destroys both.
     */
    AdView adViewR;
	
    //////////////////////////////
    // AdMob Video
    //////////////////////////////
	RewardedVideoAd mRewardedVideoAd;	
	
    //////////////////////////////
    // onCreate
    //////////////////////////////
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //////////////////////////////
        // Скрываем Title
        //////////////////////////////
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //////////////////////////////
        // Ориентация экрана портретная
        //////////////////////////////
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //////////////////////////////
        // Делаем его постоянно включенным
        //////////////////////////////
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //////////////////////////////
        // layout
        //////////////////////////////
        setContentView(R.layout.activity_phone_composition);

        //////////////////////////////
        // DataBase
        //////////////////////////////
        dbHelper = new DBHelper(this);
        /////////////////////////////////
        // ImageLoader
        /////////////////////////////////
        imageLoader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton. Here it gets a 2,000,000-byte FIFO memory
        // cache and an unlimited disk cache under the external cache dir. When that dir is
        // unavailable, getExternalCacheDir returns null, toString throws, and the catch falls back
        // to the library's default configuration.
        try {
            File cacheDir = new File(getExternalCacheDir().toString() + "/Cache");
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).memoryCache(new FIFOLimitedMemoryCache(2000000))
                    .discCache(new UnlimitedDiskCache(cacheDir)).build();
            imageLoader.init(config);
        } catch (Exception e) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        //////////////////////////////
        // Из Intent берем значения передаваемые в Activity
        //////////////////////////////
        Bundle extras = getIntent().getExtras();
        // getExtras is dereferenced directly, so the activity must be started with both extras. A
        // missing rec_id leaves REC_ID null, and LoadDateOfView throws at its first REC_ID.trim().
        REC_ID = extras.getString(EXT_REC_ID);
        REC_NAME = extras.getString(EXT_REC_NAME);

        //////////////////////////////
        // находим объекты
        //////////////////////////////
        ibBackComposition = findViewById(R.id.iibBackComposition);
        tvNameComposition = findViewById(R.id.itvNameComposition);
        ibFavoriteComposition = findViewById(R.id.iibFavoriteComposition);
        svScrollerComposition = findViewById(R.id.isvScrollerComposition);
		
		tvErrorMessageComposition = findViewById(R.id.itvErrorMessageComposition);
		llInstallAppComposition = findViewById(R.id.illInstallAppComposition);		
		ibRefreshDownloadImageComposition = findViewById(R.id.iibRefreshDownloadImageComposition);
		
        tvRecipesNameComposition = findViewById(R.id.itvRecipesNameComposition);
        ivImageMainComposition = findViewById(R.id.iivImageMainComposition);
        llComplexityComposition = findViewById(R.id.illComplexityComposition);
        tvSendRecipesToMailComposition = findViewById(R.id.itvSendRecipesToMailComposition);
        llImageSendRecipesComposition = findViewById(R.id.illImageSendRecipesComposition);
        ivImageSendRecipesComposition = findViewById(R.id.iivImageSendRecipesComposition);
        tvIntroNameComposition = findViewById(R.id.itvIntroNameComposition);
        llIntroComposition = findViewById(R.id.illIntroComposition);
        tvIngredientsNameComposition = findViewById(R.id.itvIngredientsNameComposition);
        ibAddAllShopBasketComposition = findViewById(R.id.iibAddAllShopBasketComposition);
        ibDellAllShopBasketComposition = findViewById(R.id.iibDellAllShopBasketComposition);
        ivImageIngredientsComposition = findViewById(R.id.iivImageIngredientsComposition);
        tvPreparationNameComposition = findViewById(R.id.itvPreparationNameComposition);
        llPreparationComposition = findViewById(R.id.illPreparationComposition);
        tvBonAppetitComposition = findViewById(R.id.itvBonAppetitComposition);
        llCookWithLoveComposition = findViewById(R.id.illCookWithLoveComposition);
        ivCookWithLoveComposition = findViewById(R.id.iivCookWithLoveComposition);
		
        llLockPreparComposition = findViewById(R.id.illLockPreparComposition);
        tvLockPreparDescComposition = findViewById(R.id.itvLockPreparDescComposition);
        tvViewAdsComposition = findViewById(R.id.itvViewAdsComposition);
		bViewAdsComposition = findViewById(R.id.ibViewAdsComposition);
		tvViewAdsDescComposition = findViewById(R.id.itvViewAdsDescComposition);
		
        tvPublisherMyAppComposition = findViewById(R.id.itvPublisherMyAppComposition);
        llPublisherMyAppComposition = findViewById(R.id.illPublisherMyAppComposition);
        ivPublisherMyApp1Composition = findViewById(R.id.iivPublisherMyApp1Composition);
        tvPublisherComposition = findViewById(R.id.itvPublisherComposition);
        tvLinkWebsiteComposition = findViewById(R.id.itvLinkWebsiteComposition);
        ivPublisherComposition = findViewById(R.id.iivPublisherComposition);
		
        pbLoadedImageComposition = findViewById(R.id.ipbLoadedImageComposition);
        llPubBanner = findViewById(R.id.illPubBanner);
        llPubRectangle = findViewById(R.id.illPubRectangle);
		
		//////////////////////////////
		// setOnClickListener 
		//////////////////////////////
		ibBackComposition.setOnClickListener(this);
		ibFavoriteComposition.setOnClickListener(this);
		ibRefreshDownloadImageComposition.setOnClickListener(this);
		ivImageSendRecipesComposition.setOnClickListener(this);
        ibAddAllShopBasketComposition.setOnClickListener(this);
        ibDellAllShopBasketComposition.setOnClickListener(this);
		bViewAdsComposition.setOnClickListener(this);
		
        //////////////////////////////
        // Банер и Прямоугольник
        //////////////////////////////
		llPubBanner.setVisibility(View.VISIBLE);
		
        ////////////////////////////////
        // Кнопки
		////////////////////////////////
		imageLoader.displayImage("drawable://" + getResources().getIdentifier("back", "drawable", this.getPackageName()), ibBackComposition);
		
		// LoadDateOfView assigns lvSimpleComposition and localResources, so it has to run before
		// the item listener below is attached, and before VisibleOrGonePub reads localResources.
		LoadDateOfView();
		// Also has to follow LoadDateOfView because the reward button's state depends on iNewRec
		// and iViewPubNewRec, which are set there.
		VisibleOrGonePub();
		
        //////////////////////////////
        // Программируем реакцию
		//////////////////////////////
		lvSimpleComposition.setOnItemClickListener(new OnItemClickListener() {
			// Toggles one ingredient in the basket. The row's current icon name tells whether it
			// is in the basket (shop_basket_del) or out (shop_basket_add), and the list position
			// is stored as comp_id, the same index LoadDateOfView and onResume use to read the
			// basket back. Header rows carry the black icon, match neither branch, and only get
			// redrawn.
			public void onItemClick(AdapterView<?> parent, View view, 
                                    int position, long id) {
                try {
                    SimpleAdapter adapter = (SimpleAdapter) lvSimpleComposition.getAdapter();
                    Map<String, Object> o = (Map<String, Object>) adapter.getItem(position);
                    String sImgItem = getResources().getResourceEntryName(Integer.valueOf(o.get(ATTRIBUTE_NAME_RECYCLE).toString()));
                    String strCompName = o.get(ATTRIBUTE_NAME_TEXT).toString();
                    String strCompType = "";
                    double iCompCount = 0;
                    try {
                        // Turns the count text into a number: "1/2" is split at the slash into 1 /
                        // 2 = 0.5, and "200" parses to 200.0. A row without a count key, or a
                        // count such as "a", throws; the catch then stores 0 with an empty type.
                        String strCount = o.get(ATTRIBUTE_NAME_COUNT).toString();
                        int iSlash = 0;
                        // The scan stops before index 0, so a slash in the first position is not
                        // read as a fraction mark, and the whole text then fails to parse as a
                        // number.
                        for (int j = strCount.length() - 1; j > 0; j--) {
                            if (strCount.substring(j, j + 1).compareTo("/") == 0) {
                                Double dblNumerator = Double.valueOf(strCount.substring(0, j).toLowerCase().trim());
                                Double dblDenominator = Double.valueOf(strCount.substring(j + 1, strCount.length()).toLowerCase().trim());
                                iCompCount = dblNumerator / dblDenominator;
                                iSlash = 1;
                            }
                        }
                        if (iSlash == 0)
                            iCompCount = Double.valueOf(o.get(ATTRIBUTE_NAME_COUNT).toString());
                        strCompType = o.get(ATTRIBUTE_NAME_TYPE).toString();
                    } catch (Exception e) {
                        strCompType = "";
                        iCompCount = 0;
                    }
                    if (sImgItem.compareTo("shop_basket_del") == 0) {
                        // The row map is the only record of the state shown on screen, so the icon
                        // id is swapped there and notifyDataSetChanged below redraws the row.
                        o.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
                        delProductShotBasket(Integer.valueOf(REC_ID), position);
                    } else if (sImgItem.compareTo("shop_basket_add") == 0) {
                        o.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
                        addProductShotBasket(Integer.valueOf(REC_ID), position, strCompName, iCompCount, strCompType);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
			}
		});
		
		// The error text, the install block and the retry button stay hidden until MyTaskCom's
		// onPostExecute reports no network, no storage or another failure.
		tvErrorMessageComposition.setVisibility(View.GONE);
		llInstallAppComposition.setVisibility(View.GONE);
	    ibRefreshDownloadImageComposition.setVisibility(View.GONE);
		
		//////////////////////////////
		// Асинхронный поток
		// техника сохранения задачи при смене
		// конфигурации (переворот экрана)
		//////////////////////////////
		
		//////////////////////////////
		// myTaskCom
		//////////////////////////////
        // Пытаемся получить задачу, которая в фоновом режиме загружала изображения
        try {
			// Returns what the previous instance gave back from onRetainNonConfigurationInstance,
			// or null on a fresh start. A download begun before a configuration change therefore
			// continues instead of starting over.
			myTaskCom = (MyTaskCom) getLastNonConfigurationInstance();
		} catch (Exception e) {myTaskCom = null;}
		
        // Если задача есть, передаем ей ссылку на activity
        if (myTaskCom != null) {
          pbLoadedImageComposition.setVisibility(View.VISIBLE);
        } else {
          // Если задачи не существует - создаем и запускаем ее
          myTaskCom = new MyTaskCom();
          // execute runs before link. This works because onProgressUpdate and onPostExecute are
          // posted to the main thread and cannot run until onCreate has returned, by which time
          // link has set the activity.
          myTaskCom.execute(true);
        }
        // link also sets the progress bar maximum from iCountPrepar, which LoadDateOfView has
        // already counted.
        myTaskCom.link(this);
		
    }// onCreate(Bundle savedInstanceState)
    // //////////////////////////////
  
    public void VisibleOrGonePub() {
		// Reads the ad state from preferences, loads or hides the banner and rectangle ads, sets
		// the reward button's state and text, and prepares a rewarded video. The video's callback
		// either grants an ad-free day or unlocks a new recipe. The outer catch ends the method
		// silently at the first exception.
		try {
                Calendar cal1 = Calendar.getInstance();
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
                // sCurrentDate is a "yyyyMMdd" day compared with the stored day; sCurrentTime is
                // an "HHmm" time compared with the stored cooldown time below.
                String sCurrentDate = sdf1.format(cal1.getTime());

                Calendar cal2 = Calendar.getInstance();
                SimpleDateFormat sdf2 = new SimpleDateFormat("HHmm");
                String sCurrentTime = sdf2.format(cal2.getTime());

                // Same preference file that LoadDateOfView, onRewarded, onAdClosed and the
                // favorite dialog read and write.
                SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                isViewPub = prefs.getBoolean("isViewPub", true);
                isViewPubDay = prefs.getString("isViewPubDay", "");
                // With no stored time, the default "0001" lies before any current time except
                // "0000", so the reward button starts out enabled.
                isViewPubTime = prefs.getString("isViewPubTime", "0001");
                isCountViewPubDay = prefs.getInt("isCountViewPubDay", 0);
                // The count is per day: one stored on another day shows as 0.
                if (sCurrentDate.compareTo(isViewPubDay) != 0)
                    isCountViewPubDay = 0;
                // An empty string stored under the key gets the same default as a missing one.
                if (isViewPubTime.length() == 0)
                    isViewPubTime = "0001";
                // Banners are suppressed only when a reward or a closed ad was recorded for today's date and the
                // daily count is at least 1. The dates are "yyyyMMdd" strings compared as text. On
                // any other day the stored isViewPub decides.
                if (isViewPubDay.length() > 0)
                    if (sCurrentDate.compareTo(isViewPubDay) == 0 && isCountViewPubDay >= 1)
                        isViewPub = false;

                // Banner
                if (isViewPub) {
                    // Both containers are hidden before the requests, and each reappears only in
                    // its own onAdLoaded, so a request that fails leaves no empty space on screen.
                    llPubBanner.setVisibility(View.GONE);
                    llPubRectangle.setVisibility(View.GONE);
                    adView = findViewById(R.id.iAdViewComposition);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            llPubBanner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdClosed() {
                            // Closing either ad hides and destroys both views, so the rectangle
                            // goes away with the banner and vice versa; the false isViewPub set
                            // here lasts only in memory.
                            llPubBanner.setVisibility(View.GONE);
                            llPubRectangle.setVisibility(View.GONE);
                            if (adView != null)
                                adView.destroy();
                            if (adViewR != null)
                                adViewR.destroy();
                            isViewPub = false;
                            SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                            SharedPreferences.Editor ed = prefs.edit();
                            // Hidden for today only, as after a reward: the banners come back the next day.
                            ed.putString("isViewPubDay", new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
                            // Count 1 meets the ">= 1" test of the day check in VisibleOrGonePub.
                            // The stored cooldown time and the stored isViewPub flag stay as they
                            // were.
                            ed.putInt("isCountViewPubDay", 1);
                            ed.commit();
                        }

                        @Override
                        public void onAdLeftApplication() {
                        }

                    });
                    adView.loadAd(adRequest);

                    // Rectangle
                    adViewR = findViewById(R.id.iAdViewCompositionRectangle);
                    AdRequest adRequestR = new AdRequest.Builder().build();
                    adViewR.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            llPubRectangle.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdClosed() {
                            // Same handling as the banner's onAdClosed: both ads go, and today is
                            // recorded with a count of 1.
                            llPubBanner.setVisibility(View.GONE);
                            llPubRectangle.setVisibility(View.GONE);
                            if (adView != null)
                                adView.destroy();
                            if (adViewR != null)
                                adViewR.destroy();
                            isViewPub = false;
                            SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                            SharedPreferences.Editor ed = prefs.edit();
                            // Hidden for today only, as after a reward: the banners come back the next day.
                            ed.putString("isViewPubDay", new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
                            ed.putInt("isCountViewPubDay", 1);
                            ed.commit();
                        }

                        @Override
                        public void onAdLeftApplication() {
                        }

                    });
                    adViewR.loadAd(adRequestR);

                } else {
                    llPubBanner.setVisibility(View.GONE);
                    llPubRectangle.setVisibility(View.GONE);
                }

                //////////////////////////////
                // Время ожидания для просмотра рецепта
                //////////////////////////////
                try {
                    // Java binds && before ||, so this reads: new and rewarded, or not new, or
                    // iSingleView. In that case the recipe is open and the button offers a
                    // cooldown-limited ad-free day; otherwise the else branch offers it as the
                    // unlock button.
                    if (iNewRec == 1 && iViewPubNewRec == 1 || iNewRec == 0 || iSingleView == 1) {
                        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
                        Date currentDate = sdf.parse(sCurrentTime);
                        Date realDate = sdf.parse(isViewPubTime);
                        // Both "HHmm" strings parse onto the same epoch day, so the difference is
                        // plain minutes within a day. Stored "1415" at current "1412" gives 3 and
                        // disables the button; stored "1410" at "1412" gives -2 and enables it.
                        long diff = realDate.getTime() - currentDate.getTime();
                        int iTime = (int) (diff / 60000);
                        if (iTime <= 0) {
                            bViewAdsComposition.setEnabled(true);
                            bViewAdsComposition.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
                            bViewAdsComposition.setBackgroundResource(R.drawable.button_green_selector);
                            tvViewAdsDescComposition.setText(localResources.getString(R.string.view_ads_desc));
                        } else {
                            bViewAdsComposition.setEnabled(false);
                            bViewAdsComposition.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
                            bViewAdsComposition.setBackgroundResource(R.drawable.button_gray_selector);
                            String strText = localResources.getString(
                                    getResources().getIdentifier("view_ads_desc_activ_" + iTime + "_minuts", "string", this.getPackageName()));
                            tvViewAdsDescComposition.setText(localResources.getString(R.string.view_ads_desc) + strText);
                        }
                    } else {
                        // A new recipe that is still locked: the button is usable at once and
                        // shows no count or cooldown, because watching the video is what opens the
                        // preparation.
                        bViewAdsComposition.setEnabled(true);
                        bViewAdsComposition.setText(localResources.getString(R.string.view_ads));
                        bViewAdsComposition.setBackgroundResource(R.drawable.button_green_selector);
                        tvViewAdsDescComposition.setText("");
                    }
                } catch (Exception ex) {
                    // Also reached when the stored time is not valid "HHmm"; the button is then
                    // enabled with the count shown.
                    bViewAdsComposition.setEnabled(true);
                    bViewAdsComposition.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
                    bViewAdsComposition.setBackgroundResource(R.drawable.button_green_selector);
                    tvViewAdsDescComposition.setText(localResources.getString(R.string.view_ads_desc));
                }
                //////////////////////////////
                // AdMob Video
                //////////////////////////////
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                String strUnitId = localResources.getString(R.string.UnitId1DayNoAds);
                AdRequest adRequest = new AdRequest.Builder().build();
                mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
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
                    public void onRewarded(RewardItem item) {
                        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                        // Same gate as the button without iSingleView: for an open recipe the
                        // reward becomes an ad-free day, and for a locked one it unlocks this
                        // recipe.
                        if (iNewRec == 1 && iViewPubNewRec == 1 || iNewRec == 0) {
                            Calendar cal2 = Calendar.getInstance();
                            // The reward's own day: the screen may have stayed open past midnight.
                            String sRewardDate = new SimpleDateFormat("yyyyMMdd").format(cal2.getTime());
                            // The next reward is allowed five minutes later: a reward at "1410"
                            // stores "1415". The day is taken before the minutes are added, so it
                            // is the day the reward arrived.
                            cal2.add(Calendar.MINUTE, 5);
                            SimpleDateFormat sdf2 = new SimpleDateFormat("HHmm");
                            String sTime = sdf2.format(cal2.getTime());
                            // The count is per day: the first reward of a day starts it again.
                            if (sRewardDate.compareTo(isViewPubDay) != 0)
                                isCountViewPubDay = 0;
                            // The first reward of a day moves the count from 0 to 1, which is
                            // enough for the day check in VisibleOrGonePub to turn banners off. A
                            // second reward that day makes it 2.
                            ++isCountViewPubDay;
                            isViewPubDay = sRewardDate;
                            bViewAdsComposition.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
                            SharedPreferences.Editor ed1 = prefs.edit();
                            // The day mark hides the banners for that day; the stored flag stays on.
                            ed1.putBoolean("isViewPub", true);
                            ed1.putString("isViewPubDay", sRewardDate);
                            ed1.putString("isViewPubTime", sTime);
                            ed1.putInt("isCountViewPubDay", isCountViewPubDay);
                            ed1.commit();
                        } else {
                            // Сохраняем просмотр
                            iViewPubNewRec = 1;
                            // The reward opens only this recipe: view_pub 1 is written to its row
                            // and to the preference value, and LoadDateOfView then redraws the
                            // screen with the gate open.
                            bViewAdsComposition.setText(localResources.getString(R.string.view_ads));
                            ContentValues cv = new ContentValues();
                            cv.put("view_rec", iViewRec); // Просмотр
                            cv.put("view_pub", iViewPubNewRec); // Просмотр рекламы
                            cv.put("favorite", iFavorid); // 1-Избранное
                            // Rows are matched by id plus name prefix, the same selection
                            // LoadDateOfView reads, so every row it displayed gets the new flags.
                            String strWhere = "rec_id = " + REC_ID.trim() + " and rec_name like ? ";
                            SQLiteDatabase dbUpdate = dbHelper.getWritableDatabase();
                            dbUpdate.update("myrecipes", cv, strWhere, new String[] { REC_NAME.trim() + "%" });
                            dbUpdate.close();
                            SharedPreferences.Editor ed = prefs.edit();
                            // The value is three digits, favorite, viewed and ad watched in that
                            // order: favorite 2, viewed 1 and ad 1 give "211".
                            ed.putString(REC_ID.trim() + isLanguage,
                                    String.valueOf(iFavorid) + String.valueOf(iViewRec) + String.valueOf(iViewPubNewRec));
                            ed.commit();
                            // Redrawing rebuilds the adapter on the same ListView, so the item
                            // listener attached in onCreate stays in effect.
                            LoadDateOfView();
                        }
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
                // The unit id comes from the UnitId1DayNoAds string resource. The view-ads case of
                // onClick checks isLoaded before calling show.
                mRewardedVideoAd.loadAd(strUnitId, adRequest);
        } catch (Exception e) {
        }		
	}// VisibleOrGonePub
	///////////////////////////////////////
	
	///////////////////////////////////////
	// здесь хранится задача Object
	// которая была во время изменения конфигурации
	///////////////////////////////////////	
	@Override
	public Object onRetainNonConfigurationInstance() {
      try {
       // Detaching first drops the task's reference to the instance being torn down; the new
       // instance relinks it in onCreate. With no task, unLink throws inside the try and null is
       // returned.
       myTaskCom.unLink();
	  } catch (Exception e) {}
      return myTaskCom;
	}//onRetainNonConfigurationInstance
	///////////////////////////////////////
	
	///////////////////////////////////////
	// Отмена задачи
	///////////////////////////////////////
	private void cancelTask() {
      if (myTaskCom == null)
        return;

      // cancel(false) does not interrupt the thread. doInBackground stops at its next isCancelled
      // check, after the current slot, and onCancelled then runs instead of onPostExecute.
      myTaskCom.cancel(false);
	}//cancelTask
	
    ///////////////////////////////////////
    // Download picture only for one
    ///////////////////////////////////////
    private int DownloadImage(String REC_ID, String LANGUAGE, String DATE_REC, String TYPE, File f, Integer NUMBER) {
        // Returns a status: 1 file written, 2 no active network, 4 call, response or Base64
        // failure for any type but ingredient, 0 the same failure for an ingredient picture, 6 the
        // request could not be built, 7 decoding into a bitmap or writing failed. Besides the
        // task's own 3, only 2 and 4 produce a message in onPostExecute.
        int resultDownLoad = 0;
		//////////////////////////////
		// Проверяем доступность интернета
		//////////////////////////////
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
          try {
            //////////////////////////////
            //Подключаемся и получаем данные
            //////////////////////////////
            SoapObject request = new SoapObject(iNAMESPACE, iMETHOD_NAME);
            request.addProperty("Password", localResources.getString(R.string.password));
            request.addProperty("RecId", REC_ID);
            request.addProperty("Language", LANGUAGE);
            request.addProperty("DateRecipes", DATE_REC);
            request.addProperty("Type", TYPE);
            // iNumber selects the picture within its type. The task passes the slot number: 0 for
            // chef, main and ingredient, and k for prepar_k.
            request.addProperty("iNumber", NUMBER); 

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 encode the request the way an ASMX web service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Создание HTTP соединения
            HttpTransportSE httpTransport = new HttpTransportSE(iURL);
            try {
              httpTransport.call(iSOAP_ACTION, envelope);
				  
              // Получаем ответ
              SoapObject response = (SoapObject) envelope.getResponse();
              String sImage = response.getPropertyAsString("Image");
			  
			  // Создание переменной изображения
              byte[] decodedString = Base64.decode(sImage, Base64.DEFAULT);
              // decodeByteArray returns null for bytes that are not an image; compress then throws
              // inside the try, and the result is 7.
              Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
              try (FileOutputStream out = new FileOutputStream(f)) {
                // Whatever format the server sent is re-encoded as JPEG at quality 100, matching
                // the .jpg names every reader looks for.
                decodedByte.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                if (decodedByte != null)
                  decodedByte.recycle();
                resultDownLoad = 1;
              } catch (Exception e) {
                // Пишем в файл
                resultDownLoad = 7;
              }
			  
            } catch (Exception e) {
              // A missing ingredient picture yields 0, so it does not raise the error message in
              // onPostExecute.
              if (TYPE.compareTo("ingredient") == 0) {
                resultDownLoad = 0;
              } else {
			    // Выход в интернет есть, данных нет
                resultDownLoad = 4;
              }
            }
          } catch (Exception e) {
            resultDownLoad = 6;
          }
		} else {
		  resultDownLoad = 2;
		}
		return resultDownLoad;
    }// DownloadImage
    ///////////////////////////////////////
	
	///////////////////////////////////////
    // Download picture multiple
    ///////////////////////////////////////
    private int DownloadImageMultiple(String REC_ID, String LANGUAGE, String DATE_REC, String FstrFile) {
        // Returns 1 when at least one picture was written, 8 with no active network, and 0
        // otherwise. Failures of single rows or of the whole call are swallowed, and the task then
        // fetches whatever is still missing one file at a time.
        Integer resultDownLoad = 0;
		//////////////////////////////
		// Проверяем доступность интернета
		//////////////////////////////
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
          try {
            //////////////////////////////
            //Подключаемся и получаем данные
            //////////////////////////////
            SoapObject request = new SoapObject(iNAMESPACE, MN_GetImageMultiple); 
            request.addProperty("Password", localResources.getString(R.string.password));
            request.addProperty("RecId", REC_ID);
            request.addProperty("Language", LANGUAGE);
            request.addProperty("DateRecipes", DATE_REC);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Создание HTTP соединения
            HttpTransportSE httpTransport = new HttpTransportSE(iURL);
            try {
              httpTransport.call(SA_GetImageMultiple, envelope);
			 
              // Получаем ответ
              SoapObject response = (SoapObject) envelope.getResponse();
              // Each child of Image is a record with Name, Number and a Base64 Image; every record
              // is written to its own file.
              SoapObject objImage = (SoapObject) response.getProperty("Image");
              int iRowIndex = objImage.getPropertyCount();
              for (int row = 0; row < iRowIndex; row++) {
                SoapObject objDetail = (SoapObject) objImage.getProperty(row);
                File f = null;
                // Number 0 names the file <Name>.jpg, and any other number <Name>_<Number>.jpg.
                // E.g. Name "prepar" with Number 3 gives prepar_3.jpg, the same name
                // LoadDateOfView and the task look for. "chef" is kept only for package
                // com.ixnotec.recipes.
                if (Integer.valueOf(objDetail.getPropertyAsString("Number")) == 0) {
                  if (objDetail.getPropertyAsString("Name").compareTo("chef") == 0) {
                    if (localResources.getString(R.string.package_name).compareTo("com.ixnotec.recipes") == 0) {
                      f = new File(FstrFile + "/" + objDetail.getPropertyAsString("Name") + ".jpg");
                    }
                  } else {
                    f = new File(FstrFile + "/" + objDetail.getPropertyAsString("Name") + ".jpg");
                  }
                } else {
                  f = new File(FstrFile + "/" + objDetail.getPropertyAsString("Name") + "_" + objDetail.getPropertyAsString("Number") + ".jpg");
                }
                // Name and Number come from the response. A path that resolves outside FstrFile,
                // for example through "..", fails the check, and the row is skipped.
                if (f != null && !isInsideFolder(new File(FstrFile), f)) {
                  f = null;
                }
                if (f != null) {
                  byte[] decodedString = Base64.decode(objDetail.getPropertyAsString("Image"), Base64.DEFAULT);
                  Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                  try {
                    FileOutputStream out = new FileOutputStream(f);
                    decodedByte.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    if (decodedByte != null)
                      decodedByte.recycle();
                    // Any one written file makes the whole call count as 1, even if other rows
                    // failed.
                    resultDownLoad = 1;
                  } catch (Exception e) {
                    // Пишем в файл
                  }
                }
              }
            } catch (Exception e) {
              // Выход в интернет есть, данных нет
            }
          } catch (Exception e) {
            // Выход в интернет есть - данных нет
          }
		} else {
		  // Выхода в интернет нет
          resultDownLoad = 8;
		}
		return resultDownLoad;
    }

    private static boolean isInsideFolder(File folder, File f) {
        try {
            // Compares canonical paths, which resolve ".", ".." and symbolic links, and requires
            // the folder plus a separator as prefix. With folder /c/12, /c/12/main.jpg passes, but
            // /c/123/main.jpg does not, though it starts with the same characters. Any IOException
            // counts as outside.
            String base = folder.getCanonicalPath();
            String path = f.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    ///////////////////////////////////////
	
    ///////////////////////////////////////
    // LoadDateOfView
    ///////////////////////////////////////
	public void LoadDateOfView() {	    
		// Scrolls to the top because this method also runs after a reward unlocks the recipe, when
		// the user may be further down the page.
		svScrollerComposition.fullScroll(ScrollView.FOCUS_UP);
        svScrollerComposition.pageScroll(ScrollView.FOCUS_UP);
		
        //////////////////////////////
        // Язык
        //////////////////////////////
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		// Locale.setDefault changes the process-wide default, so later default-locale formatting,
		// such as the SimpleDateFormat stamps in VisibleOrGonePub, follows the chosen language
		// too.
		isLanguage = prefs.getString("isLanguage", "en");
        Resources res = getResources();
        Locale loc = new Locale(isLanguage);
        Locale.setDefault(loc);
        Configuration configuration = new Configuration();
        configuration.locale = loc;
        // Resources over the same assets with only the locale set in the configuration; the
        // localized labels below come from it.
        localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), configuration);
		tvNameComposition.setText(localResources.getString(R.string.pre_name));
		
		  // *** Символ ( ; ) в название ингредиентов не использовать. Используется для определения конца массива.
          String sSQLMyShopBasketQuery = "SELECT * FROM myshopbasket WHERE rec_id = " + REC_ID.trim();
          SQLiteDatabase myrecipesDB = dbHelper.getWritableDatabase();
          Cursor cReadMyShopBasketQuery = myrecipesDB.rawQuery(sSQLMyShopBasketQuery, null);
          int[] iMyProduct;
          iMyProduct = new int[100];
          for (int i = 0; i < 100; i++)
            iMyProduct[i] = 0;
          if (cReadMyShopBasketQuery.moveToFirst()) {
            int nComp_id = cReadMyShopBasketQuery.getColumnIndex("comp_id");
            do {
              iMyProduct[cReadMyShopBasketQuery.getInt(nComp_id)] = 1;
            } while (cReadMyShopBasketQuery.moveToNext());
          }
          cReadMyShopBasketQuery.close();
		  
          // LIKE with the name plus "%" matches every row whose name starts with REC_NAME. Each
          // matching row redraws the info block and appends its own ingredients, and the last one
          // leaves its values in the scalar fields.
          String sSQLQuery = "SELECT * FROM myrecipes WHERE rec_id = ? and rec_name like ?  ";
          Cursor cReadQuery = myrecipesDB.rawQuery(sSQLQuery, new String[] { REC_ID.trim(), REC_NAME.trim() + "%" });
		  
          LinearLayout.LayoutParams lpStandartDesc = new LinearLayout.LayoutParams(wrapContent, wrapContent);
          LinearLayout.LayoutParams lpStandartAlign = new LinearLayout.LayoutParams(matchParent, wrapContent);
		  
          //////////////////////////////
          // *** Символ ( ; ) в название ингредиентов не использовать. Используется для определения конца массива.
          //////////////////////////////
          List<Map<String, Object>> listComposition = new ArrayList<Map<String, Object>>();
		
          /////////////////////////////////
          // Вывод на экран основных данных
          /////////////////////////////////
          EmailBody = "";
          // EmailBody has just been reset; the category label below starts it afresh instead of
          // appending.
          if (cReadQuery.moveToFirst()) {
            int nRec_name = cReadQuery.getColumnIndex("rec_name"); // Рецепт
            int nFavorit = cReadQuery.getColumnIndex("favorite"); // 1-Избранное
            int nView_rec = cReadQuery.getColumnIndex("view_rec"); // Просмотр
            int nView_pub = cReadQuery.getColumnIndex("view_pub"); // Просмотр рекламы
            int nComposition = cReadQuery.getColumnIndex("composition"); // Продукты
            int nDate_add_rec = cReadQuery.getColumnIndex("date_add_rec"); // Дата изменения рецепта

            do {
              //////////////////////////////
              // Идентификатор учетной записи издателя
              //////////////////////////////
              PUB_ID = cReadQuery.getInt(cReadQuery.getColumnIndex("pub_id"));

              // Names the cache folder for this recipe's pictures, both in the lookups below and
              // in MyTaskCom.
              DATE_ADD_REC = cReadQuery.getString(nDate_add_rec);
              try {
                tvRecipesNameComposition.setText(cReadQuery.getString(nRec_name)); // Рецепт
              } catch (Exception e) {
                tvRecipesNameComposition.setText("");
              }
              // These two values, with iNewRec computed next, decide the gate at the end of this
              // method and the reward button in VisibleOrGonePub.
              iViewRec = cReadQuery.getInt(nView_rec); // Просмотр
              iViewPubNewRec = cReadQuery.getInt(nView_pub); // Просмотр рекламы
              iNewRec = 0;
              
              //////////////////////////////
              // Дата меньше 90 дней - считается новое.
              // Рецепты увеличивается, то есть ты должен посмотреть 
              // рекламу перед тем как его увидеть
              //////////////////////////////
              Calendar cal = Calendar.getInstance();
              // A recipe counts as new when it was added on or after the day 90 days back: added
              // 89 days ago it is new and locked, added 91 days ago it is open.
              cal.add(Calendar.DATE, -90);
              SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

              try {
                if (cReadQuery.getString(nDate_add_rec).length() > 0) {
                  //////////////////////////////
                  // Рецепт новый
                  //////////////////////////////
                  Date dateAddRec = sdf.parse(cReadQuery.getString(nDate_add_rec));
                  // Formatting and reparsing drops the time of day, so whole days are compared.
                  Date dateNewFrom = sdf.parse(sdf.format(cal.getTime()));
                  if (dateAddRec.compareTo(dateNewFrom) >= 0)
                    iNewRec = 1;
                  else
                    iNewRec = 0;
                } else
                  iNewRec = 0;
              } catch (Exception e) {
                // An empty or unparsable date leaves the recipe open, as a not-new one.
                iNewRec = 0;
              }
			  
              //////////////////////////////
              // Кнопка Избранное
              //////////////////////////////
              iFavorid = cReadQuery.getInt(nFavorit);
              // The stored favorite state picks the button icon: 1 favorit_add2, 2 cook_later, 3
              // already_cooked_white, and anything else favorit_delete2.
              String sImg = cReadQuery.getInt(nFavorit) == 1 ? String.valueOf(getResources().getIdentifier("favorit_add2", "drawable", getPackageName()))
                      : cReadQuery.getInt(nFavorit) == 2 ? String.valueOf(getResources().getIdentifier("cook_later", "drawable", getPackageName()))
                      : cReadQuery.getInt(nFavorit) == 3 ? String.valueOf(getResources().getIdentifier("already_cooked_white", "drawable", getPackageName()))
                      : String.valueOf(getResources().getIdentifier("favorit_delete2", "drawable", getPackageName()));
              imageLoader.displayImage("drawable://" + sImg, ibFavoriteComposition);

              //////////////////////////////
              // Область: категория, сложность, время приготовления, кухня,
              //////////////////////////////
              llComplexityComposition.removeAllViews();
              try {
                // The category text is split on ';'. "Soup;Hot" becomes "Soup;Hot;" and yields "*
                // Soup" and "* Hot". Appending ';' to text that already ends in one gives ";;",
                // which the replace folds back to a single ';'.
                String string = cReadQuery.getString(cReadQuery.getColumnIndex("category")) + ";";
                string = string.replace(";;", ";");
                String strText = "";
                TextView tv1 = new TextView(this);
                tv1.setTextSize(14);
                tv1.setTextColor(Color.parseColor("#605a5d"));
                tv1.setPadding(10, 0, 10, 0);
                tv1.setText(this.localResources.getString(R.string.text_info_category) + ": ");
                EmailBody = this.localResources.getString(R.string.text_info_category) + ": ";
                llComplexityComposition.addView(tv1, lpStandartDesc);
                int i = 0;
                while (i < string.length()) {
                  if (string.substring(i, i + 1).compareTo(";") == 0) {
                    TextView tv2 = new TextView(this);
                    tv2.setTextSize(14);
                    tv2.setTextColor(Color.parseColor("#605a5d"));
                    tv2.setPadding(10, 0, 10, 0);
                    // Each ';' emits the text gathered since the previous one; an empty segment,
                    // such as one before a leading ';', still yields a "* " line.
                    tv2.setText("* " + strText.trim().replace(";", ""));
                    EmailBody = EmailBody + "\n* " + strText.trim().replace(";", "");
                    llComplexityComposition.addView(tv2, lpStandartDesc);
                    strText = "";
                  } else
                    strText = strText + string.substring(i, i + 1);
                  i++;
                }
                EmailBody = EmailBody + "\n";
              } catch (Exception e) {
              }
			  
              //////////////////////////////
              // Кухня
              //////////////////////////////
              if (cReadQuery.getString(cReadQuery.getColumnIndex("kitchen")).length() > 0) {
                try {
                  String string = cReadQuery.getString(cReadQuery.getColumnIndex("kitchen")) + ";";
                  string = string.replace(";;", ";");
                  String strText = "";
                  TextView tv1 = new TextView(this);
                  tv1.setTextSize(14);
                  tv1.setTextColor(Color.parseColor("#605a5d"));
                  tv1.setPadding(10, 0, 10, 0);
                  tv1.setText(this.localResources.getString(R.string.text_info_kitchen) + ": ");
                  EmailBody = EmailBody + "\n" + this.localResources.getString(R.string.text_info_kitchen) + ": ";
                  llComplexityComposition.addView(tv1, lpStandartDesc);
                  int i = 0;
                  while (i < string.length()) {
                    if (string.substring(i, i + 1).compareTo(";") == 0) {
                      TextView tv2 = new TextView(this);
                      tv2.setTextSize(14);
                      tv2.setTextColor(Color.parseColor("#605a5d"));
                      tv2.setPadding(10, 0, 10, 0);
                      tv2.setText("* " + strText.trim().replace(";", ""));
                      EmailBody = EmailBody + "\n* " + strText.trim().replace(";", "");
                      llComplexityComposition.addView(tv2, lpStandartDesc);
                      strText = "";
                    } else
                      strText = strText + string.substring(i, i + 1);
                    i++;
                  }
                  EmailBody = EmailBody + "\n";
                } catch (Exception e) {
                }
              }
              //////////////////////////////
              // Сложность
              //////////////////////////////
              if (cReadQuery.getString(cReadQuery.getColumnIndex("complexity")).length() > 0) {
                TextView tv2 = new TextView(this);
                tv2.setTextSize(14);
                tv2.setTextColor(Color.parseColor("#605a5d"));
                tv2.setPadding(10, 0, 10, 0);
                tv2.setText(this.localResources.getString(R.string.text_info_full_1) + ": "
                        + cReadQuery.getString(cReadQuery.getColumnIndex("complexity")).toUpperCase());
                EmailBody = EmailBody + "\n" + this.localResources.getString(R.string.text_info_full_1) + ": " + cReadQuery.getString(cReadQuery.getColumnIndex("complexity")).toUpperCase();
                llComplexityComposition.addView(tv2, lpStandartDesc);
              }
              //////////////////////////////
              // Время приготовления
              //////////////////////////////
              if (cReadQuery.getInt(cReadQuery.getColumnIndex("time")) > 0) {
                TextView tv2 = new TextView(this);
                tv2.setTextSize(14);
                tv2.setTextColor(Color.parseColor("#605a5d"));
                tv2.setPadding(10, 0, 10, 0);
                tv2.setText(this.localResources.getString(R.string.text_info_full_2) + ": " + String.valueOf(cReadQuery.getInt(cReadQuery.getColumnIndex("time"))) + " "
                        + this.localResources.getString(R.string.text_info_full_7));
                EmailBody = EmailBody + "\n" + this.localResources.getString(R.string.text_info_full_2) + ": " + String.valueOf(cReadQuery.getInt(cReadQuery.getColumnIndex("time"))) + " "
                        + this.localResources.getString(R.string.text_info_full_7);
                llComplexityComposition.addView(tv2, lpStandartDesc);
              }
              //////////////////////////////
              // Служить
              //////////////////////////////
              if (cReadQuery.getInt(cReadQuery.getColumnIndex("servings")) > 0) {
                TextView tv2 = new TextView(this);
                tv2.setTextSize(14);
                tv2.setTextColor(Color.parseColor("#605a5d"));
                tv2.setPadding(10, 0, 10, 0);
                tv2.setText(this.localResources.getString(R.string.text_info_full_3) + ": " + cReadQuery.getInt(cReadQuery.getColumnIndex("servings")));
                EmailBody = EmailBody + "\n" + this.localResources.getString(R.string.text_info_full_3) + ": " + cReadQuery.getInt(cReadQuery.getColumnIndex("servings"));
                llComplexityComposition.addView(tv2, lpStandartDesc);
              }
              //////////////////////////////
              // Ккал
              //////////////////////////////
              if (cReadQuery.getInt(cReadQuery.getColumnIndex("calories")) > 0) {
                TextView tv2 = new TextView(this);
                tv2.setTextSize(14);
                tv2.setTextColor(Color.parseColor("#605a5d"));
                tv2.setPadding(10, 0, 10, 0);
                tv2.setText(this.localResources.getString(R.string.text_info_full_4) + ": " + cReadQuery.getInt(cReadQuery.getColumnIndex("calories")));
                EmailBody = EmailBody + "\n" + this.localResources.getString(R.string.text_info_full_4) + ": " + cReadQuery.getInt(cReadQuery.getColumnIndex("calories"));
                llComplexityComposition.addView(tv2, lpStandartDesc);
              }
			
              //////////////////////////////
              // Ингредиенты
              //////////////////////////////
              tvIngredientsNameComposition.setText(localResources.getString(R.string.ingr_name));
              EmailBody = EmailBody + "\n\n" + localResources.getString(R.string.ingr_name);
              // The composition column is a list of entries, each ending at a ';'; text after the
              // final ';' is not emitted. Inside an entry a '|' separates the name from the
              // quantity. Without one, the entry is a plain line or, when it ends with ':', a
              // section header with no basket icon.
              String string = cReadQuery.getString(nComposition);
              svScrollerComposition.fullScroll(ScrollView.FOCUS_UP);
              String strText = "";
              // Counts every emitted row, headers included, so it equals the row's adapter
              // position and indexes iMyProduct the same way comp_id does.
              int tInBasket = 0;
              for (int i = 0; i < string.length(); i++) {
                int j1 = i + 1;
                if (string.substring(i, j1).compareTo(";") == 0) {
                  try {
                    boolean bQuantity = false;
                    // Ищем с конца разделитель "|" между названием и количеством
                    for (int iText = strText.length() - 1; iText > 0; iText--) {
                      int iText1 = iText + 1;
                      if (strText.substring(iText, iText1).compareTo("|") == 0) {
                        bQuantity = true;
                        Map<String, Object> m = new HashMap<String, Object>();
                        // For entry "Xflour (wheat)| 200 g", whose first character is skipped, the
                        // name part is "flour (wheat)". '(' sits at strText index 7, so the text
                        // becomes "flour" and the added text "wheat", with brackets stripped. A
                        // '(' right at the start of the name is not split off.
                        if (strText.substring(1, iText).indexOf("(") > 0) {
                          int i2 = strText.substring(1, iText).indexOf("(") + 1;
                          m.put(ATTRIBUTE_NAME_TEXT, strText.substring(1, i2).toLowerCase().replace("(", "").replace(")", "").trim());
                          m.put(ATTRIBUTE_NAME_TEXT_ADD, strText.substring(i2, iText).toLowerCase().replace("(", "").replace(")", "").trim());
                        } else {
                          m.put(ATTRIBUTE_NAME_TEXT, strText.substring(1, iText).toLowerCase().trim());
                          m.put(ATTRIBUTE_NAME_TEXT_ADD, "");
                        }
                        // Starts two characters past the '|', skipping the bar and the character
                        // after it; a '|' as the last character makes this throw.
                        String FstrCountType = strText.substring(iText + 2, strText.length()).toLowerCase().trim(); // 1 лимон
                        boolean bCountType = false;
                        // Scans from the end for a space after index 0: "200 g" gives count "200"
                        // and type "g". The loop does not stop at the first hit, so with several
                        // spaces the earliest one after index 0 makes the final split.
                        for (int iCountType = FstrCountType.length() - 1; iCountType > 0; iCountType--) {
                          int iCountType1 = iCountType + 1;
                          if (FstrCountType.substring(iCountType, iCountType1).compareTo(" ") == 0) {
                            m.put(ATTRIBUTE_NAME_COUNT, FstrCountType.substring(0, iCountType).toLowerCase().trim());
                            m.put(ATTRIBUTE_NAME_TYPE, FstrCountType.substring(iCountType1, FstrCountType.length()).toLowerCase().trim());
                            bCountType = true;
                          }
                        }
                        // With no space, "lemon" becomes count 1, stored as an Integer, and type
                        // "lemon". An empty quantity leaves both keys unset, and the click handler
                        // then reads a count of 0.
                        if (bCountType == false)
                          if (FstrCountType.length() > 0) {
                            m.put(ATTRIBUTE_NAME_COUNT, 1);
                            m.put(ATTRIBUTE_NAME_TYPE, FstrCountType.toLowerCase().trim());
                          }
                        // A trailing ':' marks a section header: it gets the black icon, takes no
                        // basket state, and still counts as a position.
                        if (strText.trim().substring(strText.length() - 1, strText.length()).compareTo(":") == 0) {
                          m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.black);
                        } else {
                          // The basket state comes from the row for this position in myshopbasket,
                          // read at the top of the method.
                          if (iMyProduct[tInBasket] == 1)
                            m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
                          else
                            m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
                        }
                        listComposition.add(m);
                        EmailBody = EmailBody + "\n" + strText;
                        tInBasket = tInBasket + 1;
                        // Only the last '|' in the entry counts; any earlier bars stay inside the
                        // name.
                        break;
                      }
                    }
                    // Without a '|' the name starts at index 2, not 1, and a header keeps its ':'
                    // in the text: "XYSauce (optional):", with its first two characters skipped,
                    // becomes text "sauce:" and added text "optional".
                    if (bQuantity == false) {
                      if (strText.length() > 0) {
                        Map<String, Object> m = new HashMap<String, Object>();
                        if (strText.trim().substring(strText.length() - 1, strText.length()).compareTo(":") == 0) {
                          if (strText.indexOf("(") > 0) {
                            int i2 = strText.indexOf("(");
                            m.put(ATTRIBUTE_NAME_TEXT, strText.substring(2, i2).toLowerCase().replace("(", "").replace(")", "").trim() + ":");
                            m.put(ATTRIBUTE_NAME_TEXT_ADD, strText.substring(i2, strText.length() - 1).toLowerCase().replace("(", "").replace(")", "").trim());
                          } else {
                            m.put(ATTRIBUTE_NAME_TEXT, strText.substring(2, strText.length()).toLowerCase().trim());
                            m.put(ATTRIBUTE_NAME_TEXT_ADD, "");
                          }
                          m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.black);
                        } else {
                          if (strText.indexOf("(") > 0) {
                            int i2 = strText.indexOf("(");
                            m.put(ATTRIBUTE_NAME_TEXT, strText.substring(2, i2).toLowerCase().replace("(", "").replace(")", "").trim());
                            m.put(ATTRIBUTE_NAME_TEXT_ADD, strText.substring(i2, strText.length()).toLowerCase().replace("(", "").replace(")", "").trim());
                          } else {
                            m.put(ATTRIBUTE_NAME_TEXT, strText.substring(2, strText.length()).toLowerCase().trim());
                            m.put(ATTRIBUTE_NAME_TEXT_ADD, "");
                          }
                          if (iMyProduct[tInBasket] == 1)
                            m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
                          else
                            m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
                        }
                        listComposition.add(m);
                        EmailBody = EmailBody + "\n" + strText;
                        tInBasket = tInBasket + 1;
                      }
                    }
                  } catch (Exception e) {
                    // Index errors land here, such as a '|' as the last character. The row is kept
                    // with only its text from index 2, with no added text, count or type, and it
                    // still takes a position.
                    if (strText.length() > 0) {
                      Map<String, Object> m = new HashMap<String, Object>();
                      m.put(ATTRIBUTE_NAME_TEXT, strText.substring(2, strText.length()).toLowerCase().trim()); // 1 лимон
                      if (strText.trim().substring(strText.length() - 1, strText.length()).compareTo(":") == 0) {
                        m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.black);
                      } else {
                        if (iMyProduct[tInBasket] == 1)
                          m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
                        else
                          m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
                      }
                      listComposition.add(m);
                      EmailBody = EmailBody + "\n" + strText;
                      tInBasket = tInBasket + 1;
                    }
                  }
                  strText = "";
                } else
                  strText = strText + string.substring(i, j1);
              }
            } while (cReadQuery.moveToNext());
          }
          cReadQuery.close();
			
          // Заполняем список адаптера
          int[] to = { R.id.tvTextNameItem, R.id.tvTextAddDescItem, R.id.tvTextCountItem, R.id.tvTextTypeItem, R.id.ivImgItem };
          // SimpleAdapter binds the Integer stored under ATTRIBUTE_NAME_RECYCLE as an image
          // resource id and other values as text; the click handlers read the id back with
          // getResourceEntryName to learn the basket state.
          SimpleAdapter sAdapter = new SimpleAdapter(this, listComposition, R.layout.item_composition,
				  new String[] { ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_TEXT_ADD, ATTRIBUTE_NAME_COUNT, ATTRIBUTE_NAME_TYPE, ATTRIBUTE_NAME_RECYCLE }, to);
          // определяем список и присваиваем ему адаптер
          lvSimpleComposition = findViewById(R.id.ilvSimpleComposition);
          lvSimpleComposition.setAdapter(sAdapter);
          Utility.setListViewHeightBasedOnChildren(lvSimpleComposition);
			
          ///////////////////////////////////////
          // Отправить по e-mail
          ///////////////////////////////////////
          tvSendRecipesToMailComposition.setText(localResources.getString(R.string.send_to_e_mail));
			
          ///////////////////////////////////////
          // Вывод введения - при желании
          ///////////////////////////////////////
          tvIntroNameComposition.setText(localResources.getString(R.string.intro_name));
          // The intro label always goes into the e-mail, but its header on screen stays hidden
          // unless at least one intro row has text.
          EmailBody = EmailBody + "\n\n" + localResources.getString(R.string.intro_name);
          tvIntroNameComposition.setVisibility(View.GONE);
          llIntroComposition.removeAllViews();
          Cursor cReadQueryIntro;
          try {
            // Intro rows for this recipe and language are taken in number_intro order, numbers 0
            // and above.
            cReadQueryIntro = myrecipesDB
                    .rawQuery(
							"SELECT i.rec_id, i.number_intro, i.intro FROM myintro i WHERE i.rec_id = ? and i.number_intro >= 0 and i.language like ? ORDER BY i.number_intro"
						    , new String[] { REC_ID.trim(), isLanguage });
            if (cReadQueryIntro.moveToFirst()) {
              do {
                if (cReadQueryIntro.getString(cReadQueryIntro.getColumnIndex("intro")).length() > 0) {
                  TextView tv2 = new TextView(this);
                  tv2.setTextSize(16);
                  tv2.setTextColor(Color.parseColor("#000000"));
                  tv2.setGravity(Gravity.FILL_HORIZONTAL);
                  tv2.setPadding(10, 10, 10, 0);
                  tv2.setText(cReadQueryIntro.getString(cReadQueryIntro.getColumnIndex("intro")));
                  EmailBody = EmailBody + "\n" + cReadQueryIntro.getString(cReadQueryIntro.getColumnIndex("intro"));
                  llIntroComposition.addView(tv2, lpStandartDesc);
                  tvIntroNameComposition.setVisibility(View.VISIBLE);
                }
              } while (cReadQueryIntro.moveToNext());
            }
            cReadQueryIntro.close();
          } catch (Exception e) {
          }

          //////////////////////////////
          // Приготовление
          //////////////////////////////
          tvPreparationNameComposition.setText(localResources.getString(R.string.pre_name));
          EmailBody = EmailBody + "\n\n" + localResources.getString(R.string.pre_name);
          llPreparationComposition.removeAllViews();
          Cursor cReadQueryPrepar = null;
          try {
            // Selects the first part (count_in_prepar = 1) of each step numbered above 0 in the
            // current language; the inner query then fetches every part of that step in count
            // order.
            cReadQueryPrepar = myrecipesDB
                    .rawQuery(
							"SELECT p.rec_id, p.number_prepar, p.preparation, p.count_in_prepar "
							+ "FROM mypreparation p "
							+ "WHERE p.rec_id = ? "
							+ "and p.number_prepar > 0 and p.count_in_prepar = 1 "
							+ "and p.language like ? "
							+ "ORDER BY p.number_prepar, p.count_in_prepar"
						    , new String[] { REC_ID.trim(), isLanguage });
            if (cReadQueryPrepar.moveToFirst()) {
              // The disk is checked once per load: unmounted storage gives 3, and otherwise the
              // presence of main.jpg decides LOCAL_IMAGE.
              LOCAL_IMAGE = 0;
              if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //////////////////////////////
                // SD-карта не доступна (3)
                //////////////////////////////
                LOCAL_IMAGE = 3;
              } else {
                File f = new File(getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/main.jpg");
                if (f.exists()) {
                  //////////////////////////////
                  // Если существует - выводим изображение на экран
                  //////////////////////////////
                  LOCAL_IMAGE = 1;
                  // Slot 0 is set only when main.jpg is found; otherwise it keeps its earlier
                  // value, 0 on a first load.
                  EXIST_IMAGE[0] = 1;
                  imageLoader.displayImage("file://" + getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/main.jpg", ivImageMainComposition);
                  ivImageMainComposition.setAdjustViewBounds(true);
                  ivImageMainComposition.setScaleType(ScaleType.FIT_CENTER);
                  ivImageMainComposition.setVisibility(View.VISIBLE);
                }

                //////////////////////////////
                // Изображения
                //////////////////////////////
                File file1 = new File(getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/ingredient.jpg");
                if (file1.exists()) {
                  imageLoader.displayImage("file://" + getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/ingredient.jpg", ivImageIngredientsComposition);
                  ivImageIngredientsComposition.setAdjustViewBounds(true);
                  ivImageIngredientsComposition.setScaleType(ScaleType.FIT_CENTER);
                  ivImageIngredientsComposition.setVisibility(View.VISIBLE);
                } else {
                  ivImageIngredientsComposition.setVisibility(View.GONE);
                }
              }
              iCountPrepar = 0;
              do {
                // Step 2 stored as part 1 "Boil water" and part 2 "Add salt" shows "2. Boil water"
                // with 10 px top padding, then "Add salt" with none; the e-mail gets both lines,
                // each followed by a blank line.
                Cursor cReadQueryPrepar1 = myrecipesDB
                        .rawQuery(
					" SELECT p.rec_id, p.number_prepar, p.preparation, p.count_in_prepar "
                    + " FROM mypreparation p "
                    + " WHERE p.rec_id = ? "
                    + " AND p.number_prepar = " + cReadQueryPrepar.getString(cReadQueryPrepar.getColumnIndex("number_prepar")) + " "
                    + " AND p.language like ? "
                    + " ORDER BY p.number_prepar, p.count_in_prepar"
								  , new String[] { REC_ID.trim(), isLanguage });
                if (cReadQueryPrepar1.moveToFirst()) {
                  do {
                    try {
                      String strPrepar = "";
                      // Only the first part of a step carries the step number prefix.
                      if (cReadQueryPrepar1.getInt(cReadQueryPrepar1.getColumnIndex("count_in_prepar")) == 1)
                        strPrepar = cReadQueryPrepar1.getString(cReadQueryPrepar1.getColumnIndex("number_prepar")) + ". " + cReadQueryPrepar1.getString(cReadQueryPrepar1.getColumnIndex("preparation"));
                      else
                        strPrepar = cReadQueryPrepar1.getString(cReadQueryPrepar1.getColumnIndex("preparation"));
                      if (strPrepar.length() > 0) {
                        if (cReadQueryPrepar1.getInt(cReadQueryPrepar1.getColumnIndex("count_in_prepar")) == 1) {
                          TextView tv2 = new TextView(this);
                          tv2.setTextSize(16);
                          tv2.setTextColor(Color.parseColor("#000000"));
                          tv2.setGravity(Gravity.FILL_HORIZONTAL);
                          tv2.setPadding(10, 10, 10, 0);
                          tv2.setText(strPrepar);
                          EmailBody = EmailBody + "\n" + strPrepar + "\n";
                          llPreparationComposition.addView(tv2, lpStandartDesc);
                        } else {
                          TextView tv2 = new TextView(this);
                          tv2.setTextSize(16);
                          tv2.setTextColor(Color.parseColor("#000000"));
                          tv2.setGravity(Gravity.FILL_HORIZONTAL);
                          tv2.setPadding(10, 0, 10, 0);
                          tv2.setText(strPrepar);
                          EmailBody = EmailBody + "\n" + strPrepar + "\n";
                          llPreparationComposition.addView(tv2, lpStandartDesc);
                        }
                      }
                    } catch (Exception e) {
                    }
                  } while (cReadQueryPrepar1.moveToNext());
				
                  // Counts steps in display order, not by number_prepar: steps numbered 1, 2 and 4
                  // look for prepar_1.jpg, prepar_2.jpg and prepar_3.jpg. The outer row guarantees
                  // the inner query finds at least one part, so each outer row is counted.
                  iCountPrepar++;
                  if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    LOCAL_IMAGE = 3;
                  }
                  // Reset for each step and set to 1 only when the picture is shown now; MyTaskCom
                  // downloads and fills the slots still at 0.
                  EXIST_IMAGE[iCountPrepar] = 0;
                  // Step pictures are read from disk only when main.jpg was found; otherwise every
                  // step gets a placeholder and relies on the task.
                  if (LOCAL_IMAGE == 1) {
                    File f = new File(getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/prepar_" + iCountPrepar + ".jpg");
                    if (f.exists()) {
                      //////////////////////////////
                      // Если существует - выводим изображение на экран
                      //////////////////////////////
                      ImageView imageView1 = new ImageView(this);
                      imageLoader.displayImage("file://" + getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/prepar_" + iCountPrepar + ".jpg",
                              imageView1);
                      imageView1.setAdjustViewBounds(true);
                      imageView1.setScaleType(ScaleType.FIT_CENTER);
                      imageView1.setPadding(0, 0, 0, 0);
                      // The view's id is the step index, so onProgressUpdate can find it with
                      // findViewById(i) once prepar_i.jpg has been written.
                      imageView1.setId(iCountPrepar);
                      llPreparationComposition.addView(imageView1);
                      LOCAL_IMAGE = 1;
                      EXIST_IMAGE[iCountPrepar] = 1;
                    }
                  }
                  // The placeholder shows the black drawable centered; MyTaskCom later replaces
                  // it, in the same view, with the downloaded picture scaled FIT_CENTER.
                  if (EXIST_IMAGE[iCountPrepar] == 0) {
                    ImageView imageView = new ImageView(this);
                    imageLoader.displayImage("drawable://" + String.valueOf(getResources().getIdentifier("black", "drawable", this.getPackageName())), imageView);
                    imageView.setScaleType(ScaleType.CENTER);
                    imageView.setPadding(0, 0, 0, 0);
                    imageView.setId(iCountPrepar);
                    llPreparationComposition.addView(imageView);
                  }// EXIST_IMAGE = 0
                }
                cReadQueryPrepar1.close();
              } while (cReadQueryPrepar.moveToNext());
            }
          } catch (Exception e) {
          }
          cReadQueryPrepar.close();

          //////////////////////////////
          // Приятного аппетита
          //////////////////////////////
          tvBonAppetitComposition.setText(localResources.getString(R.string.bon_appetit));
          EmailBody = EmailBody + "\n" + localResources.getString(R.string.bon_appetit);
          ivCookWithLoveComposition.setVisibility(View.VISIBLE);
          // The drawable is chosen by the language string resource, as cook_with_love_<language>.
          imageLoader.displayImage("drawable://" + String.valueOf(
						  getResources().getIdentifier("cook_with_love_" + localResources.getString(R.string.language), "drawable", this.getPackageName())
					      ), ivCookWithLoveComposition);
			
          // Same gate as in VisibleOrGonePub. Open recipes show the preparation, the send block
          // and the closing image; locked ones show the lock panel and the button that plays the
          // video.
          if (iNewRec == 1 && iViewPubNewRec == 1 || iNewRec == 0 || iSingleView == 1) {
            tvSendRecipesToMailComposition.setVisibility(View.VISIBLE);
            llImageSendRecipesComposition.setVisibility(View.VISIBLE);
            tvBonAppetitComposition.setVisibility(View.VISIBLE);
            llCookWithLoveComposition.setVisibility(View.VISIBLE);
            llPreparationComposition.setVisibility(View.VISIBLE);
            llLockPreparComposition.setVisibility(View.GONE);
            tvLockPreparDescComposition.setVisibility(View.GONE);
			
            tvViewAdsComposition.setVisibility(View.VISIBLE);
            bViewAdsComposition.setVisibility(View.VISIBLE);
            tvViewAdsDescComposition.setVisibility(View.VISIBLE);
			
            // Marks the recipe viewed the first time it is shown unlocked, writing the row and the
            // three-digit preference value; later loads skip the write.
            if (iViewRec == 0) {
              ///////////////////////////////////////
              // Сохраняем прочитанное
              ///////////////////////////////////////
              iViewRec = 1;// Просмотр
              ContentValues cvPrepar = new ContentValues();
              cvPrepar.put("view_rec", iViewRec); // Просмотр
              cvPrepar.put("view_pub", iViewPubNewRec); // Просмотр рекламы
              cvPrepar.put("favorite", iFavorid); // 1-Избранное
              String strWhere = "rec_id = " + REC_ID.trim() + " and rec_name like ? ";
              myrecipesDB.update("myrecipes", cvPrepar, strWhere, new String[] { REC_NAME.trim() + "%" });
              SharedPreferences.Editor ed = prefs.edit();
              ed.putString(REC_ID.trim() + isLanguage, String.valueOf(iFavorid) + String.valueOf(iViewRec) + String.valueOf(iViewPubNewRec));
              ed.commit();
            }
          } else {
            tvSendRecipesToMailComposition.setVisibility(View.GONE);
            llImageSendRecipesComposition.setVisibility(View.GONE);
            tvBonAppetitComposition.setVisibility(View.GONE);
            llCookWithLoveComposition.setVisibility(View.GONE);
            llPreparationComposition.setVisibility(View.GONE);
			
            llLockPreparComposition.setVisibility(View.VISIBLE);
            tvLockPreparDescComposition.setVisibility(View.VISIBLE);
            tvViewAdsComposition.setVisibility(View.GONE);
            bViewAdsComposition.setVisibility(View.VISIBLE);
            tvViewAdsDescComposition.setVisibility(View.VISIBLE);
          }
		  
          //////////////////////////////
          // Публикация приложения
          //////////////////////////////
          int iPublisherMyApp1 = 0;
          String strPackageName = "";
          try {
            strPackageName = localResources.getString(getResources().getIdentifier("package_name", "string", this.getPackageName()));
          } catch (Exception e) {
            strPackageName = "";
          }
          // ORDER BY RANDOM() LIMIT 1 picks one other app whose install status is 0 or 2, so the
          // loop body runs at most once; the current package is excluded by a NOT LIKE on its own
          // name.
          Cursor cReadQueryInstall = myrecipesDB
                  .rawQuery(
						  "SELECT package_name, package_code, install FROM myappinstall WHERE package_name not like '" 
                          + strPackageName.trim() + "' and (install = 0 or install = 2) ORDER BY RANDOM() LIMIT 1 ", null);
          String strPackageName1 = "";
          String strFileCollection = "";
          if (cReadQueryInstall.moveToFirst()) {
            do {
              if (iPublisherMyApp1 == 0) {
                String sPackageCode = cReadQueryInstall.getString(cReadQueryInstall.getColumnIndex("package_code"));
                strPackageName1 = cReadQueryInstall.getString(cReadQueryInstall.getColumnIndex("package_name"));
                // The promotion image is collection_<code>_en when the language string is "en",
                // and collection_<code>_ru for any other language.
                if (localResources.getString(R.string.language).compareTo("en") == 0)
                  strFileCollection = String.valueOf(getResources().getIdentifier("collection_" + sPackageCode
                          + "_en", "drawable", this.getPackageName()));
                else
                  strFileCollection = String.valueOf(getResources().getIdentifier("collection_" + sPackageCode
                          + "_ru", "drawable", this.getPackageName()));
                iPublisherMyApp1 = 1;
              }
            } while (cReadQueryInstall.moveToNext());
          }
          cReadQueryInstall.close();
          // The database is closed here; every later method opens its own handle through dbHelper.
          myrecipesDB.close();
		  
          if (iPublisherMyApp1 == 0) {
            llPublisherMyAppComposition.setVisibility(View.GONE);
          } else {
            llPublisherMyAppComposition.setVisibility(View.VISIBLE);
			  
            if (iPublisherMyApp1 != 0) {
              final String FstrPackageName1 = strPackageName1.trim();
              imageLoader.displayImage("drawable://" + strFileCollection, ivPublisherMyApp1Composition);
              ivPublisherMyApp1Composition
						.setOnClickListener(new View.OnClickListener() {
						  public void onClick(View v) {
							try {
							  Intent intent = new Intent();
							  intent.setAction("android.intent.action.VIEW");
							  intent.addCategory("android.intent.category.BROWSABLE");
							  // The samsungapps string "0" selects the first store page URL, and
							  // any other value the second; the same rule builds the app's own
							  // share link below.
							  if (localResources.getString(R.string.samsungapps).compareTo("0") == 0) {
								intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + FstrPackageName1));
							  } else {
								intent.setData(Uri.parse("http://apps.samsung.com/earth/appquery/appDetail.as?appId=" + FstrPackageName1));
							  }
							  startActivity(intent);
							} catch (Exception e) {}
						  }
						});
			  }
			  
			}
		
          try {
            // Looked up through the activity's own resources, not localResources. With no
            // link_<PUB_ID> string, getIdentifier returns 0, getString throws, and the link line
            // stays empty and out of the e-mail.
            String string = getString(getResources().getIdentifier("link_" + PUB_ID, "string", this.getPackageName()));
            tvLinkWebsiteComposition.setText(string);
            tvLinkWebsiteComposition.setVisibility(View.VISIBLE);
            Linkify.addLinks(tvLinkWebsiteComposition, Linkify.WEB_URLS);

            EmailBody = EmailBody + "\n\n" + this.localResources.getString(R.string.publisher);
            EmailBody = EmailBody + "\n" + string;
          } catch (Exception e) {
            tvLinkWebsiteComposition.setText("");
            tvLinkWebsiteComposition.setVisibility(View.VISIBLE);
          }

          if (localResources.getString(R.string.samsungapps).compareTo("0") == 0) {
            EmailBody = EmailBody + "\n\n" + "https://play.google.com/store/apps/details?id=" + localResources.getString(R.string.package_name);
          } else {
            EmailBody = EmailBody + "\n\n" + "http://apps.samsung.com/earth/appquery/appDetail.as?appId=" + localResources.getString(R.string.package_name);
          }
          imageLoader.displayImage(
						"drawable://" + String.valueOf(getResources().getIdentifier("pub" + PUB_ID, "drawable", this.getPackageName()))
						, ivPublisherComposition);	
          // Re-reads the link on every tap and opens it only when the string resource exists; an
          // empty lookup does nothing.
          ivPublisherComposition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
			  String string = "";
			  try {
                string = getString(getResources()
						.getIdentifier("link_" + PUB_ID, "string", getPackageName()));
              } catch (Exception e) {
              }
              try {
                if (string.length() > 0) {
                  Intent intent = new Intent();
                  intent.setAction("android.intent.action.VIEW");
                  intent.addCategory("android.intent.category.BROWSABLE");
                  intent.setData(Uri.parse(string));
                  startActivity(intent);
                }
              } catch (Exception e) {
              }
            }
          });
  }
  //////////////////////////////////////
	
  //////////////////////////////////////
  // OnBackPressed
  //////////////////////////////////////
  public void onBackPressed() {
      // Cancels the download and finishes without calling super, then plays the slide-right
      // transition, the same path as the back image button.
      cancelTask(); // Завершить работу асинхронной задачи
	  // закрываем окно
	  finish();
	  overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
  }	 
  //////////////////////////////////////
	  
  //////////////////////////////////////
  // setOnClickListener 
  //////////////////////////////////////  
  public void onClick(View v) {
	// по id определим кнопку, вызвавшую этот обработчик
	switch (v.getId()) {
	  case R.id.iibBackComposition: // Назад
		cancelTask(); // Завершить работу асинхронной задачи
		// закрываем окно
		finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		break;
		
	  // Opens the state dialog; the chosen state is stored and the button icon is updated there.
	  case R.id.iibFavoriteComposition: // Избранное
        ShowDialogFavoritRecipes(REC_ID.trim(), REC_NAME.trim());		
		break;
		
	  // Reuses the task retained from a configuration change if getLastNonConfigurationInstance
	  // still returns one, and otherwise starts a new run. Either way link shows the progress bar
	  // and hides the error block.
	  case R.id.iibRefreshDownloadImageComposition:
          try {
            myTaskCom = (MyTaskCom) getLastNonConfigurationInstance();
          } catch (Exception e) {
            myTaskCom = null;
          }
          if (myTaskCom != null) {
              pbLoadedImageComposition.setVisibility(View.VISIBLE);
          } else {
            myTaskCom = new MyTaskCom();
            myTaskCom.execute(true);
          }
          myTaskCom.link(this);
		break;
		
      // The download is cancelled before the share chooser opens; EmailBody is whatever the last
      // LoadDateOfView built.
      case R.id.iivImageSendRecipesComposition: // Отправить по e-mail
		cancelTask(); // Завершить работу асинхронной задачи
		sendEmail();
		break;
	
      case R.id.ibViewAdsComposition:
		///////////////////////////////////////
		// Показываем рекламу
		///////////////////////////////////////
		if (mRewardedVideoAd.isLoaded()) {
		  mRewardedVideoAd.show();
		} else {
		  ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		  if (activeNetwork != null && activeNetwork.isConnected()) {
            Toast.makeText(this, localResources.getString(R.string.error_001), Toast.LENGTH_LONG).show();
		  } else {
            Toast.makeText(this, localResources.getString(R.string.error_001), Toast.LENGTH_LONG).show();			  
		  }
		}
		break;        
	
      // Puts every basket-capable row into the basket, with position j as comp_id, and leaves
      // header rows alone. addProductShotBasket updates existing rows, so rows already in the
      // basket are rewritten rather than duplicated.
      case R.id.iibAddAllShopBasketComposition: // Добавить все в корзину
        SimpleAdapter adapterAll = (SimpleAdapter) lvSimpleComposition.getAdapter();
        for (int j = 0; j < adapterAll.getCount(); j++) {
          @SuppressWarnings("unchecked")
          Map<String, Object> o = (Map<String, Object>) adapterAll.getItem(j);
          String sImgItem = getResources().getResourceEntryName(Integer.valueOf(o.get(ATTRIBUTE_NAME_RECYCLE).toString()));
          String strCompName = o.get(ATTRIBUTE_NAME_TEXT).toString();
          if (sImgItem.compareTo("shop_basket_del") == 0 || sImgItem.compareTo("shop_basket_add") == 0) {
            String strCompType = "";
            double iCompCount = 0;
            try {
              String strCount = o.get(ATTRIBUTE_NAME_COUNT).toString();
              int iSlash = 0;
              for (int j1 = strCount.length() - 1; j1 > 0; j1--) {
                if (strCount.substring(j1, j1 + 1).compareTo("/") == 0) {
                  Double dblNumerator = Double.valueOf(strCount.substring(0, j1).toLowerCase().trim());
                  Double dblDenominator = Double.valueOf(strCount.substring(j1 + 1, strCount.length()).toLowerCase().trim());
                  iCompCount = dblNumerator / dblDenominator;
                  iSlash = 1;
                }
              }
              if (iSlash == 0)
                iCompCount = Double.valueOf(o.get(ATTRIBUTE_NAME_COUNT).toString());
              strCompType = o.get(ATTRIBUTE_NAME_TYPE).toString();
            } catch (Exception e) {
              strCompType = "";
              iCompCount = 0;
            }
			o.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
			addProductShotBasket(Integer.valueOf(REC_ID), j, strCompName, iCompCount, strCompType);
          }
        }
        adapterAll.notifyDataSetChanged();
        break;

      case R.id.iibDellAllShopBasketComposition: // Убрать все из корзины
        SimpleAdapter adapterDell = (SimpleAdapter) lvSimpleComposition.getAdapter();
        for (int j = 0; j < adapterDell.getCount(); j++) {
          @SuppressWarnings("unchecked")
          Map<String, Object> m = (Map<String, Object>) adapterDell.getItem(j);
          // Header rows keep their black icon, as in add-all and onResume.
          if (!m.get(ATTRIBUTE_NAME_RECYCLE).equals(R.drawable.black))
            m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
        // Runs for every position, headers included; header positions never get a basket row, so
        // their delete matches nothing.
        delProductShotBasket(Integer.valueOf(REC_ID), j);
        }
        adapterDell.notifyDataSetChanged();
        break;

      case R.id.iivPublisherComposition: // Сайт издателя
		String string = "";
		try {
          string = getString(getResources().getIdentifier("link_" + PUB_ID, "string", this.getPackageName()));
		} catch (Exception e) {
          string = "";
		}
		if (string.length() > 0) {
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          intent.addCategory("android.intent.category.BROWSABLE");
          intent.setData(Uri.parse(string));
          startActivity(intent);
		}
		break;
		
	}
  }
  //////////////////////////////////////
  
  //////////////////////////////////////
  // ShowDialogFavoritRecipes(String REC_ID, String REC_NAME)
  //////////////////////////////////////
  private void ShowDialogFavoritRecipes(String REC_ID, String REC_NAME) {
    // Lists the three states other than the current one: with iFavorid 1 the dialog offers remove,
    // cook later and already cooked. A tap maps the row's image name back to a state from 0 to 3,
    // sets the button icon, writes view_rec, view_pub and favorite to the recipe row and the
    // preference value, then closes the dialog.
    try {
      Dialog dialog = new Dialog(this);
      ArrayList<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
      final SimpleAdapter adapter;
      dialog.getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      dialog.setContentView(R.layout.favorit);
      dialog.setTitle(localResources.getString(R.string.add));
      final ListView lvSimpleDialogFavorit = dialog.findViewById(R.id.ilvSimpleDialogFavorit);

      //////////////////////////////
      // Программируем реакцию
      //////////////////////////////
      lvSimpleDialogFavorit.setOnItemClickListener(new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
          String sImgItem = "";
          try {
            SimpleAdapter adapter = (SimpleAdapter) lvSimpleDialogFavorit.getAdapter();
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) adapter.getItem(position);
            // The row's drawable id, turned back into its resource name, is the only link between
            // the tapped row and the state it stands for.
            sImgItem = getResources().getResourceEntryName(Integer.valueOf(m.get(ATTRIBUTE_NAME_IMAGE).toString()));      
          } catch (Exception e) {
          }			
          Bitmap bm1 = null;
          if (sImgItem.compareTo("favorit_delete2") == 0) {
            iFavorid = 0;
            bm1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("favorit_delete2", "drawable", getPackageName()));
          }
          if (sImgItem.compareTo("favorit_add2") == 0) {
            iFavorid = 1;
            bm1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("favorit_add2", "drawable", getPackageName()));
          }
          if (sImgItem.compareTo("cook_later") == 0) {
            iFavorid = 2;
            bm1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("cook_later", "drawable", getPackageName()));
          }
          if (sImgItem.compareTo("already_cooked") == 0) {
            iFavorid = 3;
            // The list row uses already_cooked, while the button shows already_cooked_white, the
            // same icon LoadDateOfView picks for state 3.
            bm1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("already_cooked_white", "drawable", getPackageName()));
          }		
          
		  ibFavoriteComposition.setImageBitmap(bm1);
          ContentValues cvViewAndFavorit = new ContentValues();
          SQLiteDatabase myrecipesDB = dbHelper.getWritableDatabase();
          cvViewAndFavorit.put("view_rec", iViewRec); // Просмотр
          cvViewAndFavorit.put("view_pub", iViewPubNewRec); // Просмотр рекламы
          cvViewAndFavorit.put("favorite", iFavorid); // 1-Избранное
          String strWhere = "rec_id = " + REC_ID.trim() + " and rec_name like ? ";
          myrecipesDB.update("myrecipes", cvViewAndFavorit, strWhere, new String[] { REC_NAME.trim() + "%" });
          myrecipesDB.close();
          SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
          SharedPreferences.Editor ed = prefs.edit();
          ed.putString(REC_ID.trim() + isLanguage, String.valueOf(iFavorid) + String.valueOf(iViewRec) + String.valueOf(iViewPubNewRec));
          ed.commit();
		  
          dialog.dismiss();
        }
      });
	  
      //////////////////////////////
      // Не равно Удалить из избранного
      //////////////////////////////
      if (iFavorid != 0) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.clear();
        m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.favorit_delete2);
        m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.delete_favorite));
        data1.add(m);
      }
      //////////////////////////////
      // Не равно Добавить в избранное
      //////////////////////////////
      if (iFavorid != 1) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.clear();
        m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.favorit_add2);
        m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.add_favorite));
        data1.add(m);
      }
      //////////////////////////////
      // Не равно Приготовить позже
      //////////////////////////////
      if (iFavorid != 2) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.clear();
        m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.cook_later);
        m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.cook_later));
        data1.add(m);
      }
      //////////////////////////////
      // Не равно Уже приготовил
      //////////////////////////////
      if (iFavorid != 3) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.clear();
        m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.already_cooked);
        m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.already_cooked));
        data1.add(m);
      }
      String[] from2 = { ATTRIBUTE_NAME_IMAGE, ATTRIBUTE_NAME_TEXT };
      int[] to2 = { R.id.ivImageItemFavorit, R.id.tvTextItemFavorit };
      adapter = new SimpleAdapter(this, data1, R.layout.item_favorit, from2, to2);
      lvSimpleDialogFavorit.setAdapter(adapter);
      dialog.show();
    } catch (Exception e) {
    }
  }

  //////////////////////////////////////
  // Email
  //////////////////////////////////////
  private void sendEmail() {
    // Shares the recipe as plain text through any ACTION_SEND handler, with the recipe name as
    // subject and EmailBody as body. With no handler installed, startActivity throws and nothing
    // happens.
    try {
	  Intent emailIntent = new Intent();
	  emailIntent.setAction(Intent.ACTION_SEND);
	  emailIntent.putExtra(Intent.EXTRA_SUBJECT, REC_NAME.trim());
	  emailIntent.putExtra(Intent.EXTRA_TEXT, EmailBody);
	  emailIntent.setType("text/plain");
	  startActivity(emailIntent);
	} catch (Exception e) {
    }		
  }
  //////////////////////////////////////
	  
  //////////////////////////////////////
  // onResume
  //////////////////////////////////////
  @Override
  protected void onResume() {
    // Refreshes the ad state and resyncs each ingredient icon with myshopbasket, so changes made
    // to the table while the screen was paused show up. On the first resume after onCreate the
    // adapter already exists, because LoadDateOfView ran there.
    try {
		VisibleOrGonePub();

        // *** Символ ( ; ) в название ингредиентов не использовать. Используется для определения конца массива.
        String sSQLMyShopBasketQuery = "SELECT * FROM myshopbasket WHERE rec_id = " + REC_ID.trim();
        SQLiteDatabase MyShopBasketDB = dbHelper.getWritableDatabase();
        Cursor cReadMyShopBasketQuery = MyShopBasketDB.rawQuery(sSQLMyShopBasketQuery, null);
        int[] iMyProduct = new int[100];
        for (int i = 0; i < iMyProduct.length; i++)
          iMyProduct[i] = 0;
        if (cReadMyShopBasketQuery.moveToFirst()) {
          int nComp_id = cReadMyShopBasketQuery.getColumnIndex("comp_id");
          do {
            iMyProduct[cReadMyShopBasketQuery.getInt(nComp_id)] = 1;
          } while (cReadMyShopBasketQuery.moveToNext());
        }
        cReadMyShopBasketQuery.close();
        MyShopBasketDB.close();

        SimpleAdapter adapter = (SimpleAdapter) lvSimpleComposition.getAdapter();
        for (int j = 0; j < adapter.getCount(); j++) {
          @SuppressWarnings("unchecked")
          Map<String, Object> o = (Map<String, Object>) adapter.getItem(j);
          String strCompName = o.get(ATTRIBUTE_NAME_TEXT).toString();
          // Header rows are recognized by a trailing ':' in their stored text and keep the black
          // icon; all other rows follow the basket row at their position.
          if (strCompName.trim().substring(strCompName.length() - 1, strCompName.length()).compareTo(":") == 0) {
            o.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.black);
          } else {
            if (iMyProduct[j] == 1) {
              o.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
            } else {
              o.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
            }
          }
        }
        adapter.notifyDataSetChanged();
    } catch (Exception e) {
	}
	// super.onResume runs after the refresh, even when the try above failed.
	super.onResume();	
  }//onResume()
	  
  //////////////////////////////////////
  // Устанавливаем Корзину
  //////////////////////////////////////
  public void setCountProductBasket(ImageButton ibShopBasket) {
    // Counts distinct name and type pairs across the whole basket table, all recipes together. It
    // shows shop_basket_01 to shop_basket_20 for 1 to 20, shop_basket_not_limit above 20, and
    // plain shop_basket for 0. Flour in g from two recipes counts once; flour in g and in kg
    // counts twice.
    Bitmap bmShopBasket1 = null;
    try {
      SQLiteDatabase MyShopBasketDB = dbHelper.getWritableDatabase();
      Cursor cReadMyShopBasketQuery = MyShopBasketDB.rawQuery(
          " SELECT COUNT(*) CountProduct " 
		+ " FROM ( SELECT comp_name, comp_type FROM myshopbasket GROUP BY comp_name, comp_type ) Gr "
		, null);
      bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket", "drawable", this.getPackageName()));
      if (cReadMyShopBasketQuery.moveToFirst()) {
        do {
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 1)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_01", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 2)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_02", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 3)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_03", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 4)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_04", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 5)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_05", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 6)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_06", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 7)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_07", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 8)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_08", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 9)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_09", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 10)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_10", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 11)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_11", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 12)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_12", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 13)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_13", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 14)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_14", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 15)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_15", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 16)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_16", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 17)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_17", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 18)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_18", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 19)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_19", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) == 20)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_20", "drawable", this.getPackageName()));
          if (cReadMyShopBasketQuery.getInt(cReadMyShopBasketQuery.getColumnIndex("CountProduct")) > 20)
            bmShopBasket1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_not_limit", "drawable", this.getPackageName()));
        } while (cReadMyShopBasketQuery.moveToNext());
      }
      cReadMyShopBasketQuery.close();
      MyShopBasketDB.close();
    } catch (java.lang.OutOfMemoryError e) {
      // Running out of memory while decoding leaves the button with no image instead of ending the
      // app.
      bmShopBasket1 = null;
    }
    ibShopBasket.setImageBitmap(bmShopBasket1);
  }// setCountProductBasket

  //////////////////////////////////////
  // Добавить Корзину
  //////////////////////////////////////
  public void addProductShotBasket(int REC_ID, int COMP_ID, String COMP_NAME, double COMP_COUNT, String COMP_TYPE) {
    // Upsert keyed by rec_id and comp_id: the update rewrites name, count and type and resets pay
    // to 0, and when it matches no row the same values are inserted. Tapping row 3 adds it, a
    // second tap deletes it, and a third inserts it again.
    SQLiteDatabase MyShopBasketDB = dbHelper.getWritableDatabase();
	ContentValues cv = new ContentValues();
    cv.clear();
    cv.put("rec_id", REC_ID);
    cv.put("comp_id", COMP_ID);
    cv.put("comp_name", COMP_NAME);
    cv.put("comp_count", COMP_COUNT);
    cv.put("comp_type", COMP_TYPE);
    cv.put("pay", 0);
    int iUpdate = MyShopBasketDB.update("myshopbasket", cv, "rec_id=" + REC_ID + " and comp_id = " + COMP_ID, null);
    // Если нет записи, то добавляем
    if (iUpdate == 0)
      MyShopBasketDB.insert("myshopbasket", null, cv);
	MyShopBasketDB.close();	
  }// addProductShotBasket

  //////////////////////////////////////
  // Удалить Корзину
  //////////////////////////////////////
  public void delProductShotBasket(int REC_ID, int COMP_ID) {
	// Removes the basket row for one list position of this recipe; a position with no row is left
	// as it is.
	SQLiteDatabase MyShopBasketDB = dbHelper.getWritableDatabase();
	MyShopBasketDB.delete("myshopbasket", "rec_id=" + REC_ID + " and comp_id = " + COMP_ID, null);
	MyShopBasketDB.close();	  
  }// delProductShotBasket

  //////////////////////////////////////
  // onStop
  //////////////////////////////////////
  @Override
  protected void onStop() {
    // Closes the helper's database; the next getWritableDatabase call, as in onResume, opens it
    // again.
    try {
		dbHelper.close();
    } catch (Exception e) {
    }
	super.onStop();	
  }//onStop()
  //////////////////////////////////////
  
  //////////////////////////////////////
  // onDestroy
  //////////////////////////////////////
  @Override
  protected void onDestroy() {
    // Releases the bitmaps held by the image views and requests a collection before the activity
    // is destroyed.
    try {
      if (ivImageMainComposition.getDrawable() != null)
        ivImageMainComposition.setImageBitmap(null);
      if (ivImageIngredientsComposition.getDrawable() != null)
        ivImageIngredientsComposition.setImageBitmap(null);
      if (ivCookWithLoveComposition.getDrawable() != null)
        ivCookWithLoveComposition.setImageBitmap(null);
      if (ivPublisherMyApp1Composition.getDrawable() != null)
        ivPublisherMyApp1Composition.setImageBitmap(null);
      if (ivPublisherComposition.getDrawable() != null)
        ivPublisherComposition.setImageBitmap(null);
	  System.gc();
	  Runtime.getRuntime().gc();
    } catch (Exception e) {
    }
	super.onDestroy();
  }//onDestroy()

  //////////////////////////////////////
  // AsyncTask - загружаем фонновой процесс, 
  //             что бы не блокировать программу
  //////////////////////////////////////
  class MyTaskCom extends AsyncTask<Boolean, Integer, Integer> {
    // ссылка на activity, будет всегда актуальной
    PhoneCompositionActivity activity;

    // при связывании с activity, обновляем ссылку на него  
    void link(PhoneCompositionActivity act) {
      // Called from onCreate and from the retry button. It points the task's UI work at the
      // current instance and resets the error block and progress bar there.
      activity = act;
	  
	  activity.tvErrorMessageComposition.setVisibility(View.GONE);
	  activity.llInstallAppComposition.setVisibility(View.GONE);

      activity.pbLoadedImageComposition.setVisibility(View.VISIBLE);
      // Progress runs from slot 0 to slot iCountPrepar, hence a maximum of iCountPrepar + 1.
      activity.pbLoadedImageComposition.setMax(iCountPrepar + 1);
    }// link(PhoneCompositionActivity act)

    // при отсоединении обнуляем ссылку  
    void unLink() {
      // Called from onRetainNonConfigurationInstance, so the task holds no instance until the next
      // link.
      activity = null;
    }

    // Реализация AsyncTask
    // Выполняем загрузку файлов изображений
    @Override
    protected Integer doInBackground(Boolean... p) {
      // Unqualified names such as REC_ID, DATE_ADD_REC, EXIST_IMAGE and getExternalCacheDir()
      // belong to the activity that created this inner task, while views are reached through
      // activity, the instance linked last. The result is the status of the last counted download,
      // so a later success hides an earlier failure: main failing with 4 and prepar_1 then written
      // gives 1.
      int result = 0;
      try {
        //////////////////////////////
        // SD-карта не доступна (3)
        //////////////////////////////
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          result = 3;
        } else {
          // k counts the missing slots among 0 to iCountPrepar, and the bulk call is used when at
          // most one slot is present and at least one is missing. With 3 steps (4 slots) and only
          // main.jpg shown, k is 3 and the bulk call runs; with two shown, k is 2 and each file is
          // fetched singly.
          int k = 0;
          int AllOk = 0;
          for (int i = 0; i <= iCountPrepar; i++)
            if (EXIST_IMAGE[i] == 0)
              k = k + 1;
          if (k >= iCountPrepar)
            if (k != 0) 
              AllOk = 1;
          if (AllOk == 1) {
            String fstrFile = getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID;
            new File( fstrFile ).mkdirs();
            // The bulk result is overwritten by any single download below; files the bulk call
            // wrote already exist and are skipped there.
            result = DownloadImageMultiple(REC_ID, isLanguage, DATE_ADD_REC, fstrFile);
          }
          for (int i = 0; i <= iCountPrepar; i++) {
            if (EXIST_IMAGE[i] == 0) {
              new File( getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID ).mkdirs();
              // Slot 0 covers chef.jpg (only for package com.ixnotec.recipes), main.jpg and
              // ingredient.jpg. The ingredient result is not kept.
              if (i == 0) {
			    if (localResources.getString(R.string.package_name).compareTo("com.ixnotec.recipes") == 0) {
                  File f = new File( getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/chef.jpg" );
                  if (!f.exists()) {
                    result = DownloadImage(REC_ID, isLanguage, DATE_ADD_REC, "chef", f, i);
                  }
                }
                File f = new File( getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/main.jpg" );
                if (!f.exists()) {
                  result = DownloadImage(REC_ID, isLanguage, DATE_ADD_REC, "main", f, i);
                }
                File fingr = new File( getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/ingredient.jpg" );
                if (!fingr.exists()) {
                  DownloadImage(REC_ID, isLanguage, DATE_ADD_REC, "ingredient", fingr, i);
                }
              } else {
                File ff = new File( getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/prepar_" + i + ".jpg" );
                if (!ff.exists()) {
                  result = DownloadImage(REC_ID, isLanguage, DATE_ADD_REC, "prepar", ff, i);
                }
              }
            }
            // Published for every slot, present or not, so the bar advances evenly and
            // onProgressUpdate can show whatever was just written.
            publishProgress(i);
            // обязательно проверяем на отмену задачи в прогрессе
            if (isCancelled()) {
              return result;
            }
          }
        }
      } catch (Exception e) {
        //////////////////////////////
        // Любая другая не понятная проблема (4)
        //////////////////////////////
        result = 4;
      }
      return result;
    }// doInBackground(Boolean... p)

	///////////////////////////////////////
	// Прогресс
	///////////////////////////////////////
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      // Runs on the main thread for slot values[0], after the files of that slot have been
      // handled.
      activity.pbLoadedImageComposition.setProgress(values[0]);

      // Slot 0 shows main.jpg and ingredient.jpg once they exist, but only when main.jpg was not
      // already shown at load, as EXIST_IMAGE[0] records.
      if (values[0] == 0) {
        //////////////////////////////
        // SD-карта доступна для чтения и записи
        //////////////////////////////
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          File f = new File(getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/main.jpg");
          if (f.exists()) {
            if (EXIST_IMAGE[values[0]] == 0) {
              activity.imageLoader.displayImage("file://" + getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/main.jpg"
							  , activity.ivImageMainComposition);
              activity.ivImageMainComposition.setPadding(0, 0, 0, 0);
              activity.ivImageMainComposition.setAdjustViewBounds(true);
              activity.ivImageMainComposition.setScaleType(ScaleType.FIT_CENTER);
              activity.ivImageMainComposition.setVisibility(View.VISIBLE);
            }
          }
          File fingr = new File(getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/ingredient.jpg");
          if (fingr.exists()) {
            if (EXIST_IMAGE[values[0]] == 0) {
              activity.imageLoader.displayImage("file://" + getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/"
						  + REC_ID + "/ingredient.jpg", activity.ivImageIngredientsComposition);
              activity.ivImageIngredientsComposition.setPadding(0, 0, 0, 0);
              activity.ivImageIngredientsComposition.setAdjustViewBounds(true);
              activity.ivImageIngredientsComposition.setScaleType(ScaleType.FIT_CENTER);
              activity.ivImageIngredientsComposition.setVisibility(View.VISIBLE);
            }
          }
        }
      } else {
        if (values[0] > 0) {
          try {
            //////////////////////////////
            // SD-карта доступна для чтения и записи
            //////////////////////////////
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
              File ff = new File(getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/prepar_" + values[0] + ".jpg");
              if (ff.exists()) {
                if (EXIST_IMAGE[values[0]] == 0) {
                  // Finds the step's placeholder by the id LoadDateOfView gave it, the step index,
                  // and loads the new picture scaled FIT_CENTER in place of the centered
                  // placeholder.
                  ImageView imageViewPrepar = activity.findViewById(values[0]);
                  activity.imageLoader.displayImage(
						  "file://" + getExternalCacheDir().toString() + "/folder/image/" + DATE_ADD_REC + "/" + REC_ID + "/prepar_" + values[0] + ".jpg"
				          , imageViewPrepar);
                  imageViewPrepar.setPadding(0, 0, 0, 0);
                  imageViewPrepar.setAdjustViewBounds(true);
                  imageViewPrepar.setScaleType(ScaleType.FIT_CENTER);
                }
              }
            }
          } catch (Exception e) {
          }
        }
      }
    }// onProgressUpdate(Integer... values)

	///////////////////////////////////////
	// Отработка результата
	///////////////////////////////////////
	@Override
	protected void onPostExecute(Integer result) {
      super.onPostExecute(result);
      activity.pbLoadedImageComposition.setVisibility(View.GONE);
      activity.pbLoadedImageComposition.setProgress(0);
	  
      // Codes 2, 3 and 4 show their message along with the retry button and the install block; 0,
      // 1 and the other download codes show nothing.
      if (result == 2) {
        //////////////////////////////
        // выход в интернет отсутствует (2)
        //////////////////////////////
        activity.tvErrorMessageComposition.setText(localResources.getString(R.string.error_010));
		activity.tvErrorMessageComposition.setVisibility(View.VISIBLE);
        activity.ibRefreshDownloadImageComposition.setVisibility(View.VISIBLE);
        activity.llInstallAppComposition.setVisibility(View.VISIBLE);
      }
      if (result == 3) {
        //////////////////////////////
        // SD-карта не доступна (3)
        //////////////////////////////
        activity.tvErrorMessageComposition.setText(localResources.getString(R.string.error_006));
		activity.tvErrorMessageComposition.setVisibility(View.VISIBLE);
        activity.ibRefreshDownloadImageComposition.setVisibility(View.VISIBLE);
        activity.llInstallAppComposition.setVisibility(View.VISIBLE);
      }
	  if (result == 4) {
        //////////////////////////////
        // Любая другая не понятная проблема (4)
        //////////////////////////////
        activity.tvErrorMessageComposition.setText(localResources.getString(R.string.error_003));
		activity.tvErrorMessageComposition.setVisibility(View.VISIBLE);
        activity.ibRefreshDownloadImageComposition.setVisibility(View.VISIBLE);
        activity.llInstallAppComposition.setVisibility(View.VISIBLE);
	  }
	  
      // With the field cleared, cancelTask finds nothing to cancel, and the retry button starts a
      // new task unless a retained one is still returned.
      activity.myTaskCom = null;
	}
	//////////////////////////////////////

    ///////////////////////////////////////
    // Отменена задача
    ///////////////////////////////////////
    @Override
    protected void onCancelled() {
      super.onCancelled();
      // Mirrors onPostExecute's cleanup but shows no message, since cancelling comes from the user
      // leaving or sharing.
      activity.myTaskCom = null;
	  activity.pbLoadedImageComposition.setVisibility(View.GONE);
      activity.pbLoadedImageComposition.setProgress(0);
    }
  }

}
