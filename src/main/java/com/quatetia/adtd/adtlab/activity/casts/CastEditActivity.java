/*
 * Hosts the cast editing screen: it reads the Cast passed by the caller and hands it to a
 * CastEditFragment as that fragment's argument. When the fragment reports an edit, the updated
 * Cast and an avatar-changed flag go back to the caller as the activity result, and the screen
 * closes. The storage-permission callback is routed to the same fragment, so it relies on onCreate
 * having created that fragment first.
 */
package com.quatetia.adtd.adtlab.activity.casts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.casts.fragment.CastEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;

public class CastEditActivity extends ADTD_Activity implements CastEditFragment.OnCastEditListener
{
    private static final String TAG_DEBUG=".adtd.adtd.activity.v2.casts.CastEditActivity";
    /**
     * Created in onCreate and kept here so the permission callback can reach the fragment that is
     * on screen.
     */
    CastEditFragment castEditFragment;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_cast_edit_activity);

        Toolbar toolbar =  findViewById(R.id.v2_cast_edit_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // receive doctor parcelable
        Cast doctor = getIntent().getParcelableExtra("editedCast");
        // The caller must put a Cast under "editedCast"; its _id is read on this line, so a
        // missing extra fails here.
        Log.d(TAG_DEBUG, doctor._id);


        // pass doctor to fragment
        Bundle bundle = new Bundle();
        // The fragment reads the cast back under this key, so both sides must use the same string.
        bundle.putParcelable("AppCore.service.managers.CastsManagerGetCast", doctor);

        castEditFragment = new CastEditFragment();
        castEditFragment.setArguments(bundle);

        // switch fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_cast_edit_activity_fragmentContainer, castEditFragment).commit();
    }


    @Override
    public void onPause() {
        Log.d(TAG_DEBUG, "onPause");
        super.onPause();
    }
    @Override
    public void onCastEdited(Cast doctor,boolean isAvatarChanged) {
        // Prepare data intent
        Intent data = new Intent();
        data.putExtra("updated_Cast", doctor);
        data.putExtra("isAvatarChanged", isAvatarChanged);
        // RESULT_OK with these two extras is what the launching screen receives in its
        // onActivityResult.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void jobAfterGrantedStoragePermission() {
        // Starts the image pick and crop in the fragment once storage access has been granted.
        castEditFragment.picCropImage();
    }
}
