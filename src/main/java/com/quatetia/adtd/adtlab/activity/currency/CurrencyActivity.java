/*
 * Lets the user edit the full and short currency names kept in shared preferences. onCreate fills
 * two text fields from SharedPreferenceHelper, and the done button passes the typed values to
 * validCurrency. Only when both names pass are they written back and the screen closed. A failed
 * check leaves the activity open with an error shown on the first offending field.
 */
package com.quatetia.adtd.adtlab.activity.currency;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;

public class CurrencyActivity extends ADTD_Activity {

    private EditText etFullCurrencyName;
    private EditText etShortCurrencyName;

    private FloatingActionButton floatingActionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);

        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_currency_toolbar);
        setSupportActionBar(toolbar);
        // Hides the toolbar title but shows the up arrow, which onSupportNavigateUp handles.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        etFullCurrencyName = (EditText) findViewById(R.id.currency_full_name);
        etShortCurrencyName = (EditText) findViewById(R.id.currency_short_name);

        floatingActionButton = (FloatingActionButton) findViewById(R.id.currency_activity_done);

        etFullCurrencyName.setText(SharedPreferenceHelper.getFullCurrency(this));
        // Only the text after the first character of the stored short name is shown, while the
        // save below stores the field text exactly as typed.
        etShortCurrencyName.setText(SharedPreferenceHelper.getShortCurrency(this).substring(1));

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fullCurrencyName = etFullCurrencyName.getText().toString();
                String shortCurrencyName = etShortCurrencyName.getText().toString();

                // Both preference writes happen before finish, so the values are already stored by
                // the time the screen closes.
                if(validCurrency(fullCurrencyName, shortCurrencyName)){
                    SharedPreferenceHelper.setFullCurrency(CurrencyActivity.this, fullCurrencyName);
                    SharedPreferenceHelper.setShortCurrency(CurrencyActivity.this, shortCurrencyName);
                    finish();
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, setting the error on that
     * field only. The digit pattern must match the whole string, so the leading and trailing .*
     * let it catch a digit anywhere: "Euro" passes, "Euro2" fails.
     */
    private boolean validCurrency(String fullCurrencyName, String shortCurrencyName) {

        if (fullCurrencyName.isEmpty()) {
            etFullCurrencyName.setError(getString(R.string.empty_value));
            return false;
        } else if (fullCurrencyName.matches(".*\\d+.*")) {
            etFullCurrencyName.setError(getString(R.string.has_numbers));
            return false;
        } else if (shortCurrencyName.isEmpty()) {
            etShortCurrencyName.setError(getString(R.string.empty_value));
            return false;
        } else if (shortCurrencyName.matches(".*\\d+.*")) {
             etShortCurrencyName.setError(getString(R.string.has_numbers));
            return false;
        } else return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
