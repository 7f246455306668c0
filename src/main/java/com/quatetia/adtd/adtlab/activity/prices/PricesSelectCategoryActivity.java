/*
 * Lets the user pick a price category for a doctor or technician, then opens PricesListActivity
 * for it. onCreate stores the participant from the "price_for" extra according to "type_price".
 * When the category fragment reports a click, the item id is mapped to a category string and sent
 * on together with the participant and the price kind.
 */
package com.quatetia.adtd.adtlab.activity.prices;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.PricesSelectCategoryFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

public class PricesSelectCategoryActivity extends ADTD_Activity implements PricesSelectCategoryFragment.onPricesCategoryClickListener {
    private static final String TAG_DEBUG = ".activity.prices.PricesSelectCategoryActivity";

    /**
     * Item ids reported by the category fragment. Each maps to one category string that
     * PricesListActivity switches on, so the strings must match its cases exactly.
     */
    private static final String ITEM_PriseSelect_ADMIN_ElementsProsthesis = "1";
    private static final String ITEM_PriseSelect_ADMIN_RiseElements = "2";
    private static final String ITEM_PriseSelect_ADMIN_TypesProsthesis = "3";

    private Doctor doctor;
    private Technician technician;
    private int typePrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_prices_select_category_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_prices_select_category_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // Defaults to the doctor kind. Only the one of doctor or technician that matches is
        // filled; the other stays null.
        typePrice = intent.getIntExtra("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
        if(typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            doctor = intent.getParcelableExtra("price_for");
        }else if(typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
            technician = intent.getParcelableExtra("price_for");
        }
    }

    @Override
    public void onPricesCategoryItemClicked(String id) {
        Log.d(TAG_DEBUG, "pressed "+id);
        Intent intent = new Intent(this, PricesListActivity.class);
        // Example: id "2" sends "riseElements:". An id outside "1" to "3" throws before any screen
        // starts.
        switch (id) {
            case ITEM_PriseSelect_ADMIN_ElementsProsthesis:{
                    intent.putExtra("selectedType", "elementProsthesis:");
                    break;
                }

            case ITEM_PriseSelect_ADMIN_RiseElements:{
                    intent.putExtra("selectedType", "riseElements:");
                    break;
                }
            case ITEM_PriseSelect_ADMIN_TypesProsthesis:{
                    intent.putExtra("selectedType", "typeProsthesis:");
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown id");
            }
        }
        // Both kinds forward the participant under the "doctor" key, which is the key
        // PricesListActivity reads for either kind.
        if(typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            intent.putExtra("doctor", doctor);
        }else if(typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
            intent.putExtra("doctor", technician);
        }
        intent.putExtra("type_price", typePrice);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
