/*
 * Hosts the edit fragment for one prosthesis type received in the intent, and passes a working
 * mode of FULL_EDIT or PRICE_EDIT on to the fragment. When the fragment reports the edited type,
 * the activity records certain ids in shared preferences, returns the type as its result with
 * RESULT_OK, and finishes. TypeProsthesisDetailsActivity then saves that result.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.TypeProsthesisEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.Set;

/**
 * Activity для редактирования типа протеза.
 */
public class TypeProsthesisEditActivity extends ADTD_Activity
        implements TypeProsthesisEditFragment.OnTypeProsthesisEditListener {

    public static final int FULL_EDIT = 101;
    public static final int PRICE_EDIT = 102;

    public static final String ARG_WORKING_ACTION = "working_action";
    private static final String TAG_DEBUG = ".activity.typeProsthesis.TypeProsthesisEditActivity";
    /**
     * Overwritten in onCreate. When the launching intent has no working_action extra, the mode
     * becomes PRICE_EDIT, not the FULL_EDIT value assigned here.
     */
    private int action = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_type_prosthesis_edit_activity);

        Toolbar myToolbar = findViewById(R.id.v2_type_prosthesis_edit_activity_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = this.getIntent();
        TypeProsthesis doctor = intent.getParcelableExtra("editedTypeProsthesis");
        action = intent.getIntExtra(ARG_WORKING_ACTION, PRICE_EDIT);
        // _id is read without a check, so a launch without the editedTypeProsthesis extra throws a
        // NullPointerException here.
        Log.d(TAG_DEBUG, doctor._id);

        Bundle arguments = new Bundle();
        arguments.putParcelable("AppCore.service.managers.TypesProsthesisManagerGetTypeProsthesis", doctor);
        arguments.putInt(ARG_WORKING_ACTION, action);

        TypeProsthesisEditFragment doctorEditFragment = new TypeProsthesisEditFragment();
        doctorEditFragment.setArguments(arguments);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_typeProsthesis_edit_activity_fragmentContainer, doctorEditFragment)
                .commit();
    }

    @Override
    public void onPause() {
        Log.d(TAG_DEBUG, "onPause");
        super.onPause();
    }

    @Override
    public void onTypeProsthesisEdited(TypeProsthesis typeProsthesis) {
        // _id is numeric text. A type whose id is 3 or lower and whose price is nonzero is added
        // to the stored set: id "2" with price 150 is added, while id "5", or any id with price 0,
        // leaves the set unchanged.
        if (Integer.valueOf(typeProsthesis._id) <= 3 && typeProsthesis.price != 0)  {
            Set<String> indexes = SharedPreferenceHelper.getNeedPutPriceTypeProsthesis(this);
            // The set is written back only when the id is new, so repeated edits of the same type
            // do not rewrite the preference.
            if (!indexes.contains(typeProsthesis._id)) {
                indexes.add(typeProsthesis._id);
                SharedPreferenceHelper.setNeedPutPriceTypeProsthesis(this, indexes);
            }

        }
        Intent intent = new Intent();
        // TypeProsthesisDetailsActivity reads the result under the key updated_TypeProsthesis in
        // onActivityResult.
        intent.putExtra("updated_TypeProsthesis", typeProsthesis);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
