/*
 * Builds the settings screen: when the view is created it binds the widgets and loads fixed
 * images. It then decides whether to show the ad banner, reads the saved language and grouping
 * choice, and fills the labels from resources configured for that language, including how many
 * recipes the database holds for it. All persistent state lives in one SharedPreferences file
 * named after the package plus "_preferences". The static fields mirror those values so other
 * screens can read them without opening the file. Tapping a flag stores the new language and
 * relaunches the app so every screen is rebuilt in it, while the grouping radio buttons only store
 * their choice. The banner check runs again on every resume, so a banner closed earlier the same
 * day stays hidden.
 */
package com.ixnotec.recipes.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixnotec.recipes.R;
import com.ixnotec.recipes.other.DBHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Static mirrors of saved preferences, filled by LoadingData and VisibleOrGonePub. isLanguage
     * stays empty until LoadingData has run, so onClick compares against the stored language only
     * after the view exists.
     */
    public static String isLanguage = "";
    public static boolean isRecipesGrouping = false;
    /**
     * Starts as true, but VisibleOrGonePub overwrites it from preferences and forces it to false
     * once a close has been recorded for today.
     */
    public static boolean isViewPub = true;
    /**
     * An eight-digit yyyyMMdd string written when a banner is closed, empty until that has
     * happened; the count beside it is read together with it.
     */
    public static String isViewPubDay = "";
    public static int isCountViewPubDay = 0;

    DBHelper dbHelper;
    /**
     * Shared with the cache in isTablet: SetDising writes it directly, and isTablet returns it
     * once isTabletModeDetermined is true.
     */
    public static boolean isTabletMode;
    private static boolean isTabletModeDetermined = false;

    ImageLoader imageLoader;
    /**
     * Resources rebuilt in LoadingData for the chosen locale and used for every label and toast.
     * It is null until onViewCreated has run, so onClick and SaveDateOfBaseDising rely on the view
     * having been created first.
     */
    Resources localResources;
    AdView adView;

    ImageView ivChefOption;
    TextView textOptNameApp;
    TextView textOptDescrip;
    ImageView ivCookWithLoveOptMini;
    TextView textOptWellMet;
    TextView textOptWellMetDesc;
    TextView textOptLangRec;
    ImageButton ibMainLanguageEnglish;
    ImageButton ibMainLanguageRussian;
    TextView tOptGrouping;
    RadioButton rbOptGroupingCaption;
    RadioButton rbOptGroupingKitchen;
    TextView textOptStateList;
    TextView textOptStateDescript;

    TextView tvIconDescOpt;
    TextView tvTextIconFavoritOpt;
    TextView tvTextIconCookLaterOpt;
    TextView tvTextIconAlreadyCookedOpt;
    TextView tvTextIconNewRecOpt;
    TextView tvTextIconViewedRecipesOpt;
    ImageView ivCookWithLoveOpt;
    LinearLayout llPubBannerOption;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * The widgets are bound before VisibleOrGonePub and LoadingData, and dbHelper and imageLoader
     * are created before them, because both methods use these fields.
     */
    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        // getView() returns the view produced by onCreateView, which already exists here, so each
        // lookup resolves against fragment_settings.
        ivChefOption = getView().findViewById(R.id.iivChefOption);
        textOptNameApp = getView().findViewById(R.id.idTextOptNameApp);
        textOptDescrip = getView().findViewById(R.id.idTextOptDescrip);
        ivCookWithLoveOptMini = getView().findViewById(R.id.iivCookWithLoveOptMini);
        textOptWellMet = getView().findViewById(R.id.idTextOptWellMet);
        textOptWellMetDesc = getView().findViewById(R.id.idTextOptWellMetDesc);
        textOptLangRec = getView().findViewById(R.id.idTextOptLangRec);
        ibMainLanguageEnglish = getView().findViewById(R.id.iibMainLanguageEnglish);
        ibMainLanguageRussian = getView().findViewById(R.id.iibMainLanguageRussian);
        tOptGrouping = getView().findViewById(R.id.itOptGrouping);
        rbOptGroupingCaption = getView().findViewById(R.id.irbOptGroupingCaption);
        rbOptGroupingKitchen = getView().findViewById(R.id.irbOptGroupingKitchen);
        textOptStateList = getView().findViewById(R.id.idTextOptStateList);
        textOptStateDescript = getView().findViewById(R.id.idTextOptStateDescript);

        tvIconDescOpt = getView().findViewById(R.id.itvIconDescOpt);
        tvTextIconFavoritOpt = getView().findViewById(R.id.itvTextIconFavoritOpt);
        tvTextIconCookLaterOpt = getView().findViewById(R.id.itvTextIconCookLaterOpt);
        tvTextIconAlreadyCookedOpt = getView().findViewById(R.id.itvTextIconAlreadyCookedOpt);
        tvTextIconNewRecOpt = getView().findViewById(R.id.itvTextIconNewRecOpt);
        tvTextIconViewedRecipesOpt = getView().findViewById(R.id.itvTextIconViewedRecipesOpt);
        ivCookWithLoveOpt = getView().findViewById(R.id.iivCookWithLoveOpt);

        llPubBannerOption = getView().findViewById(R.id.illPubBannerOption);

        ibMainLanguageEnglish.setOnClickListener(this);
        ibMainLanguageRussian.setOnClickListener(this);
        rbOptGroupingCaption.setOnClickListener(this);
        rbOptGroupingKitchen.setOnClickListener(this);

        //инициализация класса помощи работы с БД
        dbHelper = new DBHelper(getContext());
        //init и config загрузчика
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so this init runs on the instance shared with
        // the rest of the app.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));

        imageLoader.displayImage("drawable://" + getResources().getIdentifier("ic_launcher","mipmap", getActivity().getPackageName()), ivChefOption);
        imageLoader.displayImage("drawable://" + getResources().getIdentifier("cook_with_love","drawable", getActivity().getPackageName()), ivCookWithLoveOptMini);

        imageLoader.displayImage("drawable://" + getResources().getIdentifier("flag_usa","drawable", getActivity().getPackageName()), ibMainLanguageEnglish);
        imageLoader.displayImage("drawable://" + getResources().getIdentifier("flag_russia","drawable", getActivity().getPackageName()), ibMainLanguageRussian);

        VisibleOrGonePub();

        LoadingData();
    }

    /**
     * Shows the banner unless a close was recorded today. For example, if the stored day equals
     * today's yyyyMMdd and the count is 1, isViewPub becomes false and the block stays hidden; on
     * the next day the dates differ and the stored flag decides.
     */
    public void VisibleOrGonePub() {
        // Any exception is caught and ignored, so the banner block keeps whatever visibility it
        // had before.
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String vDate = dateFormat.format(cal.getTime());
            SimpleDateFormat dateFormatTime = new SimpleDateFormat("HHmm");
            String vTime = dateFormatTime.format(cal.getTime());

            //проверяем показывать ли рекламу, по приоритетной отметке о просмотре
            SharedPreferences shp = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
            isViewPub = shp.getBoolean("isViewPub", true);
            isViewPubDay = shp.getString("isViewPubDay", "");
            isCountViewPubDay = shp.getInt("isCountViewPubDay", 0);

            // An empty stored day means no close has ever been recorded, so the comparison is
            // skipped. Both strings share the yyyyMMdd format, so compareTo returning 0 means the
            // same calendar day.
            if (isViewPubDay.length() > 0) {
                //если день отметки просмотра равен сегодня и сколько раз - были отмечены просмотры больше или равно чем 1, тогда отключаем рекламу на сегодня
                if ((vDate.compareTo(isViewPubDay) == 0) && (isCountViewPubDay >= 1)) {
                    isViewPub = false;
                }
            }

            // The listener is attached before loadAd so that a fast load still reaches onAdLoaded.
            if (isViewPub) {
                llPubBannerOption.setVisibility(View.GONE);  //делаем блок банера невидимым до полной загрузки страницы

                adView = getView().findViewById(R.id.iAdViewOption);
                AdRequest adRequest = new AdRequest.Builder().build();

                // The callbacks run after loading or closing, possibly long after this method
                // returns, and they reach the fields and the activity at that time.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        //Код чтобы сделать видимым
                        llPubBannerOption.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }
                    @Override
                    public void onAdClosed() {
                        //делаем блок банера невидимым после закрытия его
                        llPubBannerOption.setVisibility(View.GONE);

                        // adView was assigned just before the listener was set, so it is normally
                        // non-null here.
                        if (adView != null) {
                            adView.destroy();
                        }

                        //отметка о состоявшемся просмотре
                        isViewPub = false;

                        // доступ к настройкам
                        SharedPreferences shp = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
                        //сохраняем отметку о состоявшемся просмотре
                        final SharedPreferences.Editor ed = shp.edit();
                        // Hidden for today only, as after a reward: the banners come back the next day.
                        ed.putString("isViewPubDay", new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
                        // The count is always written as 1, which satisfies the ">= 1" test in
                        // VisibleOrGonePub for the rest of that day.
                        ed.putInt("isCountViewPubDay", 1);
                        // commit writes synchronously, so the mark is on disk before the next read
                        // in onResume.
                        ed.commit();

                    }

                });
                // Loading is asynchronous; the banner block turns visible only through onAdLoaded.
                adView.loadAd(adRequest);

            } else {
                llPubBannerOption.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the language (default "en") and grouping (default true), builds locale-specific
     * resources without touching the activity's own configuration, counts the recipes for that
     * language, and then sets every label, the radio state and the localized image.
     */
    private void LoadingData(){
        SharedPreferences shp = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        isLanguage = shp.getString("isLanguage", "en");
        isRecipesGrouping = shp.getBoolean("isRecipesGrouping", true);

        //ресурсы с конфигурацией под выбранный язык
        Resources res = getResources();
        // Locale.setDefault changes the default for the whole process, not only this screen, so
        // later locale-dependent formatting anywhere in the app follows the chosen language.
        Locale locale = new Locale(isLanguage);
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        // A separate Resources instance over the same assets resolves strings for the chosen
        // locale, so labels follow the stored language even while the system locale differs.
        localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);

        //вытаскиваем из БД информацию о локали recipes
        int LocalCount = 0;
        // The cursor and database are closed below only after the loop has read every row.
        SQLiteDatabase db;
        Cursor c;
        //подключаемся к БД на чтение записи
        db = dbHelper.getWritableDatabase();
        //проверка наличия рецептов в базе для данной локали
        //НЕ берем во внимание повторяющиеся рецепты (категория рецепта)
        String sqLiteQuery = " SELECT language, count(*) count_rec " +
                " FROM myrecipes " +
                " WHERE category_lower not like '%повторяющий рецепт%' " +
                " GROUP BY language ";
        // The query returns one row per language with its count of non-repeating recipes. For
        // example, rows (en, 120) and (ru, 80) with the resources' language string equal to "ru"
        // give LocalCount 80; if no row matches, it stays 0.
        c = db.rawQuery(sqLiteQuery, null);
        //ставим позицию курсора на первую строку
        if (c.moveToFirst()) {
            //определяем номера столбцов по имени в выборке
            int ColIndexCountRec = c.getColumnIndex("count_rec");
            // The column names come from the SELECT list, with count_rec being the alias of
            // count(*).
            int ColIndexLocale = c.getColumnIndex("language");
            //перемещаемся по данным
            do {
                //если текущая локаль - совпала с текущей локалью данных в базе
                if (c.getString(ColIndexLocale).compareTo(
                        localResources.getString(R.string.language)) == 0) {
                    //получаем кол-во рецептов для данной локали
                    LocalCount = c.getInt(ColIndexCountRec);
                }
                //если делаем переход на следующую строку, а их больше нет, то
            } while (c.moveToNext());
        }
        //закрываем курсор
        c.close();
        //закрываем подключение БД
        db.close();

        textOptNameApp.setText(localResources.getString(R.string.app_name));
        textOptDescrip.setText(localResources.getString(R.string.all_recipes));
        textOptLangRec.setText(localResources.getString(R.string.recipes_lang));
        textOptWellMet.setText(localResources.getString(R.string.well_met));
        textOptWellMetDesc.setText(localResources.getString(R.string.well_met_desc));
        tOptGrouping.setText(localResources.getString(R.string.recipes_group));
        rbOptGroupingCaption.setText(localResources.getString(R.string.grouping_caption));
        rbOptGroupingKitchen.setText(localResources.getString(R.string.grouping_cuisine));
        // Exactly one button is checked to match the saved flag. setChecked does not fire the
        // click listener, so this does not write the preference back.
        if (isRecipesGrouping) {
            rbOptGroupingCaption.setChecked(true);
        } else {
            rbOptGroupingKitchen.setChecked(true);
        }
        // With a count of zero, the description shows the empty-list text plus the internet
        // message. Otherwise it shows the count label followed by a space and the number, such as
        // "… 80".
        if (LocalCount == 0) {
            textOptStateList.setText(localResources.getString(R.string.state_list));
            textOptStateDescript.setText(localResources.getString(R.string.state_descript) + "\n" + localResources.getString(R.string.internet_conect));
        } else {
            textOptStateList.setText(localResources.getString(R.string.state_list));
            textOptStateDescript.setText(localResources.getString(R.string.count_recipe_list) + " " + LocalCount);
        }

        ivCookWithLoveOpt.setVisibility(View.VISIBLE);
        // The drawable name is built from the localized language string, so each language needs
        // its own "cook_with_love_" image. A missing image gives id 0.
        imageLoader.displayImage("drawable://" + getResources().getIdentifier("cook_with_love_" + localResources.getString(R.string.language),"drawable", getActivity().getPackageName()), ivCookWithLoveOpt);

        tvIconDescOpt.setText(localResources.getString(R.string.icon_desc));
        tvTextIconFavoritOpt.setText(localResources.getString(R.string.s_favorite));
        tvTextIconCookLaterOpt.setText(localResources.getString(R.string.s_cook_later));
        tvTextIconAlreadyCookedOpt.setText(localResources.getString(R.string.s_already_cooked));
        tvTextIconNewRecOpt.setText(localResources.getString(R.string.s_new_rec));
        tvTextIconViewedRecipesOpt.setText(localResources.getString(R.string.s_viewed_recipes));
    }

    /**
     * The flag buttons act only when the tapped language differs from isLanguage. The radio
     * buttons only persist their choice, and the static isRecipesGrouping is refreshed on the next
     * LoadingData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iibMainLanguageEnglish:{
                // For example, with "ru" stored, tapping English saves "en" and relaunches;
                // tapping it again while "en" is stored does nothing.
                if (isLanguage.compareTo("en") != 0) {
                    SaveDateOfBase("en");
                    try {
                        //performing a restart applications
                        Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                        // FLAG_ACTIVITY_CLEAR_TOP together with finish() below removes this
                        // activity so the relaunched screens are built with the new locale.
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mStartActivity);
                        getActivity().finish();
                    } catch (Exception e) {
                        Toast.makeText(getContext(), localResources.getString(R.string.restart), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }
            } break;
            // Same flow as the English case, but for "ru".
            case R.id.iibMainLanguageRussian:{
                if (isLanguage.compareTo("ru") != 0) {
                    SaveDateOfBase("ru");
                    try {
                        //performing a restart applications
                        Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mStartActivity);
                        getActivity().finish();
                    } catch (Exception e) {
                        Toast.makeText(getContext(), localResources.getString(R.string.restart), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }
            } break;
            // Only the preference is written. Screens that group recipes pick the change up when
            // they next read isRecipesGrouping.
            case R.id.irbOptGroupingCaption:{// группировка по рецептам
                //открываем доступ к файлу настроек
                SharedPreferences shp = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
                final SharedPreferences.Editor ed = shp.edit();
                ed.putBoolean("isRecipesGrouping", true);
                ed.commit();
            } break;
            case R.id.irbOptGroupingKitchen:{// группировка по регионам
                //открываем доступ к файлу настроек
                SharedPreferences shp = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
                final SharedPreferences.Editor ed = shp.edit();
                ed.putBoolean("isRecipesGrouping", false);
                ed.commit();
            } break;

        }
    }

    /**
     * commit writes synchronously, so the relaunched activity already reads the new language when
     * LoadingData runs.
     */
    public void SaveDateOfBase(String language) {
        //открываем доступ к файлу настроек
        SharedPreferences shp = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = shp.edit();
        ed.putString("isLanguage", language);
        ed.commit();
    }

    /**
     * 0 stores phone mode and any other value stores tablet mode. Both paths show a restart notice
     * built from localResources, so this must be called after LoadingData.
     */
    public void SaveDateOfBaseDising(int setting_dising) {
        //setting_dising = 0 -> телефон, = 1 -> планшет
        //открываем доступ к файлу настроек
        SharedPreferences shp = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = shp.edit();
        if (setting_dising == 0) {
            ed.putBoolean("isTabletMode", false);
            Toast.makeText(getContext(), localResources.getString(R.string.restart) + "\n" + localResources.getString(R.string.dising) + " " + localResources.getString(R.string.dising_tel), Toast.LENGTH_LONG).show();
        } else {
            ed.putBoolean("isTabletMode", true);
            Toast.makeText(getContext(), localResources.getString(R.string.restart) + "\n" + localResources.getString(R.string.dising) + " " + localResources.getString(R.string.dising_tab), Toast.LENGTH_LONG).show();
        }
        ed.commit();
    }

    /**
     * Below API 13 the device counts as a phone, because smallestScreenWidthDp is only available
     * from that level on. Otherwise the cached result from isTablet is used, and the static field
     * holds the result either way.
     */
    public boolean SetDising() {
        //если версия android ниже 3.2 (API 13) - не планшет
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            isTabletMode = false;
        } else {
            //если это планшет
            if (isTablet(getContext())) {
                isTabletMode = true;
            } else {
                isTabletMode = false;
            }
        }
        //возврат переменной
        return isTabletMode;
    }

    /** Checks if the device is a tablet or a phone
     * @param context The calling context
     * @return boolean indicating whether the device is a phone or a tablet */
    public static boolean isTablet(Context context) {
        // Only the first call inspects a configuration; every later call returns the cached value,
        // even when given a different context.
        if (!isTabletModeDetermined) {
            try {
                // The threshold is 600dp: a width of 800 sets tablet mode, while 411 leaves the
                // field as it was, which is false unless it was set earlier.
                if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                    isTabletMode = true;
                }
            }
            catch (Exception e) {
                isTabletMode = false;
            }
            isTabletModeDetermined = true;
        }
        return isTabletMode;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The banner rule is applied again on every return to this screen, so after a close recorded
     * today the block is hidden on resume.
     */
    @Override
    public void onResume() {
        VisibleOrGonePub();
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
