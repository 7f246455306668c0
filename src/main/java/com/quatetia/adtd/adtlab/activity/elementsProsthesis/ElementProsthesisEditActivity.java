/*
 * Hosts the edit form for one ElementProsthesis. onCreate reads the item from the launching
 * Intent's "editedElementProsthesis" extra, hands it to a new ElementProsthesisEditFragment as an
 * argument, and places that fragment in the container. When the fragment reports an edit through
 * onElementProsthesisEdited, the activity returns the item to its caller with RESULT_OK and
 * finishes. Up navigation behaves like Back.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.ElementProsthesisEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;

public class ElementProsthesisEditActivity extends ADTD_Activity implements ElementProsthesisEditFragment.OnElementProsthesisEditListener {

    private static final String TAG_DEBUG = ".activity.elementsProsthesis.ElementProsthesisEditActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_element_prosthesis_edit_activity);

        Toolbar toolbar = findViewById(R.id.v2_element_prosthesis_edit_activity_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent inIntent = getIntent();
        ElementProsthesis doctor = inIntent.getParcelableExtra("editedElementProsthesis");
        Log.d(TAG_DEBUG, doctor._id);

        Bundle args = new Bundle();
        // ElementProsthesisDetailFragment reads its element argument under this same key string.
        args.putParcelable("AppCore.service.managers.ElementsProsthesisManagerGetElementsProsthesis", doctor);
        ElementProsthesisEditFragment doctorEditFragment = new ElementProsthesisEditFragment();
        doctorEditFragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_elementProsthesis_edit_activity_fragmentContainer, doctorEditFragment)
                .commit();

    }

    @Override
    public void onElementProsthesisEdited(ElementProsthesis doctor) {
        Intent intent = new Intent();
        // The caller receives the edited item under this key, and RESULT_OK tells it that the
        // extra is present.
        intent.putExtra("updated_ElementProsthesis", doctor);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so the caller gets no RESULT_OK result from this path.
        onBackPressed();
        return true;
    }
}
