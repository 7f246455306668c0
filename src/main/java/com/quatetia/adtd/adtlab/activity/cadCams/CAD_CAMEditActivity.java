/*
 * Shows an edit form for the CAD_CAM passed under "editedCadCam" and returns the edited record to
 * the caller as an activity result. It stores and syncs nothing itself; CAD_CAMDetailsActivity
 * does that once it receives the result.
 */
package com.quatetia.adtd.adtlab.activity.cadCams;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.fragment.CAD_CAMEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

public class CAD_CAMEditActivity extends ADTD_Activity
        implements CAD_CAMEditFragment.OnCadCamEditListener {
    private static final String TAG_DEBUG = ".adtd.adtd.activity.v2.cadCams.CAD_CAMEditActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_cad_cam_edit_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_cad_cam_edit_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        CAD_CAM doctor = getIntent().getParcelableExtra("editedCadCam");
        // Logs the record's _id. The intent must carry the record, or this dereference throws.
        Log.d(TAG_DEBUG, doctor._id);

        Bundle bundle = new Bundle();
        bundle.putParcelable("AppCore.service.managers.CAT_CAMsManagerGetCAT_CAM", doctor);

        CAD_CAMEditFragment cad_camEditFragment = new CAD_CAMEditFragment();
        cad_camEditFragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_cadCams_edit_activity_fragmentContainer, cad_camEditFragment)
                .commit();
    }

    @Override
    public void onCadCamEdited(CAD_CAM doctor) {
        Intent intent = new Intent();
        // The caller reads this key in onActivityResult. It sets RESULT_OK, but the caller only
        // checks that the data is non-null.
        intent.putExtra("updated_CadCam", doctor);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaves without setting a result, so the caller gets null data and makes no update.
        onBackPressed();
        return true;
    }
}
