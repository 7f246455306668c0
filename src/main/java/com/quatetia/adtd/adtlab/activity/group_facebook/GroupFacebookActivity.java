/*
 * Starts a view intent for a configured URL and finishes at once, so this activity never shows a
 * screen of its own.
 */
package com.quatetia.adtd.adtlab.activity.group_facebook;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;

/**
 * Opens the users' group page (R.string.group_facebook_url) in a browser and closes.
 */
public class GroupFacebookActivity extends ADTD_Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.group_facebook_url))));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.browser_not_found, Toast.LENGTH_LONG).show();
        }
        // finish runs whether or not a browser was found. The toast uses the application context
        // because this activity is closing.
        finish();
    }
}
