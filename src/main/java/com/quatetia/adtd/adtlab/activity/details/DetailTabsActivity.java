/*
 * Puts an interstitial ad in front of opening a detail or a doctor's list of details. Each click
 * handler stores the clicked item and the pending action kind, then calls showAd. showAd either
 * shows a loaded ad and leaves the action to onAdClosed, or runs doAction at once. Every close
 * asks for a new ad, so a later click can show one again.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

public class DetailTabsActivity extends DetailTabsParentActivity {
    private InterstitialAd mInterstitialAd;
    private Detail clickedDetail;
    private Doctor clickedDoctor;
    /**
     * Static and not final, so all instances of this class share it. Its starting value 0 matches
     * no case, so doAction does nothing until a click handler sets it.
     */
    public static int CURRENT_ACTION_CLICK = 0;
    public static final int ACTION_CLICK_DETAIL = 101;
    public static final int ACTION_CLICK_DOCTOR = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupAd();
    }

    /**
     * Reads the action saved by the last click handler; clickedDetail or clickedDoctor must have
     * been set with it, and any other value does nothing.
     */
    protected void doAction() {
        switch (CURRENT_ACTION_CLICK) {
            case ACTION_CLICK_DETAIL:
                showDetail(clickedDetail);
                break;
            case ACTION_CLICK_DOCTOR:
                Intent intent = new Intent(this, DetailsByDoctorListActivity.class);
                intent.putExtra("selectedDoctor", clickedDoctor);
                startActivity(intent);
                break;
        }
    }

    private void showAd() {
        // When no ad is ready, because it is still loading or failed, the action runs right away,
        // so a click always leads somewhere.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            doAction();
        }
    }

    private void setupAd() {
        MobileAds.initialize(this, getString(R.string.DTLAB_ADMOB_APP_ID));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.DTLAB_ADMOB_ADVERT_ID));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // The listener is set after loadAd is called; only onAdClosed does anything.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }
            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }
            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                AdRequest adRequest = new AdRequest.Builder().build();
                // The next ad is requested before doAction, so it can load while the user is on
                // the opened screen.
                mInterstitialAd.loadAd(adRequest);
                doAction();
            }
        });
    }

    @Override
    public void showFoundedDetail(Detail detail) {
        clickedDetail = detail;
        CURRENT_ACTION_CLICK = ACTION_CLICK_DETAIL;
        showAd();
    }

    @Override
    public void onDetailClicked(Detail detail) {
        clickedDetail = detail;
        CURRENT_ACTION_CLICK = ACTION_CLICK_DETAIL;
        showAd();
    }

    @Override
    public void onDetailItemClicked(Detail detail) {
        clickedDetail = detail;
        CURRENT_ACTION_CLICK = ACTION_CLICK_DETAIL;
        showAd();
    }

    @Override
    public void onDoctorItemClicked(Doctor doctor, int hashCode) {
        // The hashCode argument is not used; only the doctor is stored.
        CURRENT_ACTION_CLICK = ACTION_CLICK_DOCTOR;
        clickedDoctor = doctor;
        showAd();
    }
}
