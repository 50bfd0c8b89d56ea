// Stand-in for Google Mobile Ads: a banner that shows as a plain grey box with "Ad" in it
// and reports onAdLoaded after loadAd (not the real SDK).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        setMinimumHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));

        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.DKGRAY);
        addView(label, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    // Always "loads": onAdLoaded runs on the main looper after the caller returns
    public void loadAd(AdRequest request) {
        if (destroyed)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    // Drops pending callbacks; later loadAd calls do nothing
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
