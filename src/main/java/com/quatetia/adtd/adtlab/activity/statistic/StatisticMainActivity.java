/*
 * Hosts the date-range selection screen: onCreate installs a toolbar with an up arrow and puts a
 * StatisticSelectDateFragment into the fragment container, and the activity serves as that
 * fragment's listener. When the fragment reports the Next button, the two range bounds are read
 * back from the application cache and handed to StatisticTabsActivity as long extras.
 */
package com.quatetia.adtd.adtlab.activity.statistic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.statistic.fragment.StatisticSelectDateFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;

/* Здесь пользователь может выбрать диапазон выборки данных, за который
 * желает увидеть статистику и перейти на следующую Activity.
 */

public class StatisticMainActivity extends ADTD_Activity implements StatisticSelectDateFragment.OnStatisticDateSelectListener{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_statistic_main_activity);

        Toolbar toolbar = findViewById(R.id.v2_statistic_main_activity_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        StatisticSelectDateFragment statisticSelectDateFragment = new StatisticSelectDateFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_statistic_main_activity_fragmentContainer, statisticSelectDateFragment).commit();
    }


    @Override
    public boolean onSupportNavigateUp(){
        // Up navigation reuses the back handling, so both leave the screen the same way.
        onBackPressed();
        return true;
    }




    @Override
    public void onFirstDateChanged(long firstDateMillis) {

    }

    @Override
    public void onSecondDateChanged(long secondDateMillis) {

    }

    @Override
    public void onBtnNextPressed(View view) {
        // The bounds come from the cache, not from the date-change callbacks. Both keys must hold
        // decimal millisecond strings, because Long.parseLong throws NumberFormatException on null
        // or non-numeric text.
        long f = Long.parseLong(ADTD_Application.cacheManager.getParamValue("STWFirstDateKey"));
        long s = Long.parseLong(ADTD_Application.cacheManager.getParamValue("STWSecondDateKey"));

        Intent intent = new Intent(StatisticMainActivity.this, StatisticTabsActivity.class);
        intent.putExtra("FirstDate", f);
        intent.putExtra("SecondDate", s);
        startActivity(intent);

    }
}
