/*
 * Lists the theme names with the current one checked and saves a tapped choice to shared
 * preferences. It then recreates the activity so it is rebuilt with the new style.
 */
package com.quatetia.adtd.adtlab.activity.settings.theme;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;

/**
 * Lets the user pick the colour theme. The chosen style is stored in preferences and applied by
 * ADTD_Activity.getTheme().
 */
public class ThemeActivity extends ADTD_Activity {

    private static final String TAG_DEBUG = ".activity.settings.theme.ThemeActivity";

    /**
     * THEMES and THEME_NAMES are parallel arrays: index i of one names index i of the other, so
     * both must keep the same order and length.
     */
    private static final int[] THEMES = {
            R.style.MyMaterialTheme,
            R.style.MyGreenTheme,
            R.style.MyRedTheme,
            R.style.MyPurpleTheme,
            R.style.MyOrangeTheme
    };

    private static final int[] THEME_NAMES = {
            R.string.theme_blue,
            R.string.theme_green,
            R.string.theme_red,
            R.string.theme_purple,
            R.string.theme_orange
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        Toolbar toolbar = (Toolbar) findViewById(R.id.theme_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.theme);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String[] names = new String[THEME_NAMES.length];
        // Stays 0, the first row, when the stored theme matches none of the entries in THEMES.
        int checked = 0;
        int currentTheme = SharedPreferenceHelper.getTheme(this);
        for (int i = 0; i < THEMES.length; i++) {
            names[i] = getString(THEME_NAMES[i]);
            // For example, a stored MyRedTheme checks row 2.
            if (THEMES[i] == currentTheme) {
                checked = i;
            }
        }

        ListView listView = (ListView) findViewById(R.id.theme_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        listView.setItemChecked(checked, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Log.d(TAG_DEBUG, "theme chosen " + position);
            // Tapping the theme already in use does nothing. Otherwise the new style is saved
            // before recreate, so the next onCreate reads it and checks the new row.
            if (THEMES[position] != SharedPreferenceHelper.getTheme(this)) {
                SharedPreferenceHelper.setTheme(this, THEMES[position]);
                recreate();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }
}
