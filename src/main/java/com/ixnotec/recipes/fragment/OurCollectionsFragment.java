/*
 * Shows a list of other apps read from the local myappinstall table, grouped under a heading for
 * each install state, with an optional banner ad above it. Once the view exists, onViewCreated
 * opens the database helper, decides the banner from the shared preference keys isViewPub,
 * isViewPubDay and isCountViewPubDay, and then builds the list. LoadingData fills
 * ourCollectionsInfoList, hands it to the adapter and attaches RecyclerTouchListener, whose taps
 * come back through ClickListener. A tap on an app in the open state launches that app, and other
 * taps open the row's store link.
 */
package com.ixnotec.recipes.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotec.recipes.R;
import com.ixnotec.recipes.other.DBHelper;
import com.ixnotec.recipes.other.OurCollectionsInfo;
import com.ixnotec.recipes.other.OurCollectionsRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class OurCollectionsFragment extends Fragment {

    DBHelper dbHelper;

    LinearLayout llPubOurCollectionFragment;
    AdView AdViewOurCollectionFragment;
    /**
     * These are static, so every instance of this fragment shares them, and each VisibleOrGonePub
     * call reloads them from the preferences.
     */
    private static boolean bViewPub = true;
    private static int iCountViewPubDay = 0;
    private static String sViewPubDay = "";
    private static String sLanguage = "";
    /**
     * Built by LoadingData with the locale named in the isLanguage preference. All visible text
     * and the image-set choice are read from it, while getResources() is still used for identifier
     * lookups.
     */
    Resources localResources;

    /**
     * Holds heading rows and app rows in query order. LoadingData clears and refills it, and the
     * click handler indexes it with the adapter position.
     */
    List<OurCollectionsInfo> ourCollectionsInfoList = new ArrayList<OurCollectionsInfo>();

    private RecyclerView mRecyclerView;
    private OurCollectionsRecyclerAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    public OurCollectionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_our_collections, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This container is found before VisibleOrGonePub runs, because that method hides or shows
        // it and its ad listener refers to it later.
        llPubOurCollectionFragment = getView().findViewById(R.id.illPubOurCollectionFragment);

        dbHelper = new DBHelper(getContext());
        VisibleOrGonePub();
        LoadingData();
    }

    /**
     * A banner is requested only when the stored flag is on and today has no recorded view. The
     * container stays hidden until an ad has actually loaded. Any exception is swallowed, leaving
     * the container as it was.
     */
    public void VisibleOrGonePub() {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
            String sCurrentDate = formatDate.format(calendar.getTime());

            SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
            bViewPub = settings.getBoolean("isViewPub", true);
            sViewPubDay = settings.getString("isViewPubDay", "");
            iCountViewPubDay = settings.getInt("isCountViewPubDay", 0);

            // Ads are hidden only if at least one rewarded video was watched (or an ad closed) and the saved day
            // equals today. Both dates are yyyyMMdd strings, so a plain string compare is enough.
            if (sViewPubDay.length() > 0 && sCurrentDate.compareTo(sViewPubDay) == 0 && iCountViewPubDay >= 1)
            {
                bViewPub = false;
            }

            // The container is hidden first, so no empty space shows while the request is pending
            // or if it never loads.
            if (bViewPub) {
                llPubOurCollectionFragment.setVisibility(View.GONE);
                AdViewOurCollectionFragment = getView().findViewById(R.id.iAdViewOurCollectionFragment);
                AdRequest adRequest = new AdRequest.Builder().build();
                AdViewOurCollectionFragment.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        llPubOurCollectionFragment.setVisibility(View.VISIBLE);
                    }


                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        llPubOurCollectionFragment.setVisibility(View.GONE);
                        if(AdViewOurCollectionFragment!=null)
                        {
                            AdViewOurCollectionFragment.destroy();
                        }
                        bViewPub = false;
                        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor Ed = settings.edit();
                        // Hidden for today only, as after a reward: the banners come back the next day.
                        Ed.putString("isViewPubDay", new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
                        Ed.putInt("isCountViewPubDay", 1);
                        Ed.commit();
                    }
                });
                AdViewOurCollectionFragment.loadAd(adRequest);


            }
            else
            {
                llPubOurCollectionFragment.setVisibility(View.GONE);
            }

        }
        catch (Exception e){}
    }

    /**
     * Builds the localized resources, queries the apps, turns each row into list items and wires
     * up the RecyclerView. It needs dbHelper and the view that onViewCreated has already set up.
     */
    private void LoadingData() {

        // When the preference is absent, this keeps the previous static value. On the first call
        // that value is the empty string, which gives the root locale.
        sLanguage = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE).getString("isLanguage", sLanguage);

        try {
            // language on settings
            Resources res = getResources();
            Locale locale = new Locale(sLanguage);
            Locale.setDefault(locale);
            Configuration conf = new Configuration();
            conf.locale = locale;
            DisplayMetrics dm = res.getDisplayMetrics();
            // Only this Resources object carries the chosen locale, and the fragment's own
            // resources are left unchanged.
            localResources = new Resources(res.getAssets(), dm, conf);
        }
        catch (Exception e){}

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        String sPackName = "";
        try {
            // This app's own package name is read from a string resource so the query can leave
            // this app out. If the lookup fails it stays empty, and an empty LIKE pattern matches
            // only empty names.
            sPackName = localResources.getString(getResources().getIdentifier("package_name", "string", getContext().getPackageName()));
        }
        catch (Exception e){}

        ourCollectionsInfoList.clear();

        // Starts at -1, so the first row always starts a heading unless its install value is
        // itself -1.
        int iLastInstall = -1;
        // state image id is kept from the previous row when install has no known value
        int imageResIdMy_App_Cstate = 0;
        // Sorting by install keeps rows of one state together, so a heading is added once per
        // state. For example, install values 0, 0, 1 give heading, app, app, heading, app.
        Cursor cursor = database.rawQuery("SELECT * FROM myappinstall WHERE package_name not like ? ORDER BY install, package_code", new String[]{sPackName.trim()});
        if (cursor.moveToFirst()) {
            do {
                if (iLastInstall != cursor.getInt(cursor.getColumnIndex("install"))) {
                    iLastInstall = cursor.getInt(cursor.getColumnIndex("install"));
                    String sCState = "";
                    // Only states 0, 1 and 2 have heading text. Any other value still gets a
                    // heading, but with empty text.
                    if (cursor.getInt(cursor.getColumnIndex("install")) == 0) {
                        sCState = localResources.getString(R.string.my_app_install);
                    }
                    if (cursor.getInt(cursor.getColumnIndex("install")) == 1) {
                        sCState = localResources.getString(R.string.my_app_open);
                    }
                    if (cursor.getInt(cursor.getColumnIndex("install")) == 2) {
                        sCState = localResources.getString(R.string.my_app_update);
                    }
                    // A heading row has no images, package or link, only the state text, and
                    // passes 1 as the last argument where app rows pass 0.
                    OurCollectionsInfo ourCollectionsInfo = new OurCollectionsInfo(0, 0, "", "", sCState, 1);
                    ourCollectionsInfoList.add(ourCollectionsInfo);
                }

                int imageResIdMy_App_Icon = 0;
                try
                {
                    // The language string from the localized resources selects the _en image set,
                    // and any other value uses the _ru names. For example, package_code 7 looks up
                    // collection_7_en.
                    if (localResources.getString(R.string.language).compareTo("en") == 0) {
                        imageResIdMy_App_Icon = getResources().getIdentifier("collection_" + cursor.getString(cursor.getColumnIndex("package_code")) + "_en", "drawable", getContext().getPackageName());
                        if (cursor.getInt(cursor.getColumnIndex("install")) == 0) {
                            imageResIdMy_App_Cstate = getResources().getIdentifier("our_install_en", "drawable", getContext().getPackageName());
                        }
                        if (cursor.getInt(cursor.getColumnIndex("install")) == 1) {
                            imageResIdMy_App_Cstate = getResources().getIdentifier("our_open_en", "drawable", getContext().getPackageName());
                        }
                        if (cursor.getInt(cursor.getColumnIndex("install")) == 2) {
                            imageResIdMy_App_Cstate = getResources().getIdentifier("our_update_en", "drawable", getContext().getPackageName());
                        }
                    }
                    else
                    {
                        imageResIdMy_App_Icon = getResources().getIdentifier("collection_" + cursor.getString(cursor.getColumnIndex("package_code")) + "_ru", "drawable", getContext().getPackageName());
                        if (cursor.getInt(cursor.getColumnIndex("install")) == 0) {
                            imageResIdMy_App_Cstate = getResources().getIdentifier("our_install_ru", "drawable", getContext().getPackageName());
                        }
                        if (cursor.getInt(cursor.getColumnIndex("install")) == 1) {
                            imageResIdMy_App_Cstate = getResources().getIdentifier("our_open_ru", "drawable", getContext().getPackageName());
                        }
                        if (cursor.getInt(cursor.getColumnIndex("install")) == 2) {
                            imageResIdMy_App_Cstate = getResources().getIdentifier("our_update_ru", "drawable", getContext().getPackageName());
                        }
                    }

                }catch(Exception e){
                    imageResIdMy_App_Icon = getResources().getIdentifier("black", "drawable", getContext().getPackageName());
                    imageResIdMy_App_Cstate = getResources().getIdentifier("black", "drawable", getContext().getPackageName());
                }

                // getIdentifier returns 0 when no drawable has the name, and such rows are
                // dropped. The heading already added for their state remains.
                if (imageResIdMy_App_Icon > 0) {
                    String my_Link_off = "";
                    // A samsungapps string of "0" picks the first store address, and any other
                    // value picks the second. Both end with the row's trimmed package name.
                    if (localResources.getString(R.string.samsungapps).compareTo("0") == 0) {
                        my_Link_off = "https://play.google.com/store/apps/details?id=" + cursor.getString(cursor.getColumnIndex("package_name")).trim();
                    } else {
                        my_Link_off = "http://apps.samsung.com/earth/appquery/appDetail.as?appId=" + cursor.getString(cursor.getColumnIndex("package_name")).trim();
                    }
                    OurCollectionsInfo ourCollectionsInfo = new OurCollectionsInfo(imageResIdMy_App_Icon, imageResIdMy_App_Cstate, cursor.getString(cursor.getColumnIndex("package_name")).trim(), my_Link_off, "", 0);
                    ourCollectionsInfoList.add(ourCollectionsInfo);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        // The adapter takes this list directly, so the list must be complete before this point.
        mRecyclerView = getView().findViewById(R.id.irvOurCollectionsFragment);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new OurCollectionsRecyclerAdapter(ourCollectionsInfoList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {
                    String sPackageName = "";
                    // position is the adapter position reported by RecyclerTouchListener. It
                    // equals the list index because the adapter was built on this same list.
                    OurCollectionsInfo ourCollectionsInfo = ourCollectionsInfoList.get(position);
                        try {
                            sPackageName = ourCollectionsInfo.getPackageName();
                        }catch(Exception e){}

                    String sStateName = "";
                    try {
                        // The state image id is turned back into its resource name to decide
                        // between launching and opening a link. Header rows have state id 0, so
                        // the lookup throws and sStateName stays empty.
                        sStateName = getResources().getResourceEntryName(ourCollectionsInfo.getCState());
                    }catch(Exception e){}

                    // Only a row whose state image is an open image and that has a package name is
                    // launched. Headings and install or update rows fall through to their link,
                    // and any failure is caught by the outer catch.
                    if ((sStateName.compareTo("our_open_en") == 0 || sStateName.compareTo("our_open_ru") == 0) && sPackageName.length() > 0) {
                        Intent StartIn = getContext().getPackageManager().getLaunchIntentForPackage(sPackageName.trim());
                        startActivity(StartIn);
                        // The process of this app ends right after the other app is started.
                        System.exit(0);
                    } else {
                        Uri uriUrl = Uri.parse(ourCollectionsInfo.getLink());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(intent);
                    }
                }catch (Exception e) {}
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * RecyclerTouchListener uses this to report a tap or a long press, passing the child view and
     * its adapter position.
     */
    public static interface ClickListener{
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches on the list into ClickListener calls by running them through a
     * GestureDetector, without ever consuming them.
     */
    class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{
        private GestureDetector gestureDetector;
        private OurCollectionsFragment.ClickListener clicklistener;
        public RecyclerTouchListener(final Context context, final RecyclerView recycleView, final OurCollectionsFragment.ClickListener clicklistener){
            this.clicklistener=clicklistener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true for the lift
                    // of a single tap, and that result is what fires onClick below.
                    return true;
                }
                @Override
                public void onLongPress(MotionEvent e) {

                    View child =recycleView.findChildViewUnder(e.getX(),e.getY());
                    if(child!=null && clicklistener!=null){
                        // Long presses are reported as well, though the listener in this fragment
                        // does nothing with them.
                        clicklistener.onLongClick(child,recycleView.getChildAdapterPosition(child));

                    }
                }
            });
        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)  {
            View child =recyclerView.findChildViewUnder(motionEvent.getX(),motionEvent.getY());
            // The child is checked first, so the detector sees only touches that land on a row.
            if(child!=null && clicklistener!=null && gestureDetector.onTouchEvent(motionEvent)){

                clicklistener.onClick(child,recyclerView.getChildAdapterPosition(child));
            }
            // Returning false never claims the touch stream, so scrolling and the row views still
            // receive every event.
            return false;
        }
        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        }
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }
}
