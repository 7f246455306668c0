/*
 * Hosts a two-tab editor for an existing Detail: the first tab holds the teeth selection, and the
 * second holds the other order fields, photos and voice records. The second tab calls back into
 * the activity to load its spinner and list data. Each such call starts a small AsyncTask that
 * clears a list field owned by the activity, reads a data source off the main thread and hands the
 * refilled list back to the fragment. Camera, gallery, calendar, recorder and prosthesis-type
 * screens are started for a result, and onActivityResult copies or applies what they return and
 * then refreshes the fragments. A finished edit is routed by detail type and sync settings to a
 * nearby sync task, a GSM sync task or a local UpdateDetail task, and the local task then closes
 * this screen.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.CalendarActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailHelper;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragmentPart2;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailEditFragmentPart3;
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoiceRecorderActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.EditDetailGSMSync;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionClient;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.detail.EditDetailViaNearby;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Both fragments reach the activity only through these two listener interfaces. The class also
 * overrides permission and progress-dialog hooks of ADTD_Activity, further down.
 */
public class DetailEditTabsActivity extends ADTD_Activity implements DetailAddFragmentPart2.OnDetailAddFragmentPart2Listener, DetailEditFragmentPart3.OnDetailFragmentPart3Listener {

    /**
     * Tag for this class's debug logs; several other log calls use "my_logs" instead.
     */
    private static final String TAG_DEBUG = ".activity.details.DetailEditTabsActivity";

    /**
     * Request codes are passed to startActivityForResult and matched again in onActivityResult, so
     * all six must stay distinct. The two date codes are also sent to CalendarActivity as its
     * "type" extra.
     */
    private static final int CODE_RETURN_FITTING_DATE = 101;
    private static final int CODE_RETURN_DELIVERY_DATE = 102;
    private static final int REQUEST_TAKE_PHOTO = 106;
    private static final int REQUEST_TAKE_GALLERY = 107;
    private static final int REQUEST_VOICE_RECORD = 108;
    private static final int REQUEST_TYPE_PROSTHESIS = 109;

    /**
     * Absolute path of the file most recently made by createImageFile. Gallery imports call
     * createImageFile too, so they also overwrite this value. It is kept across recreation through
     * onSaveInstanceState, so a cancelled camera result can still delete its empty file.
     */
    private String currentPhotoPath;

    /**
     * The order being edited. It is read from the "editedDetail" extra and replaced when the
     * prosthesis-type screen returns; its typeDetail and _id choose the folders for new photos and
     * records.
     */
    private Detail detail;
    private DetailEditFragmentPart3 detailEditFragmentPart3;
    /**
     * Created eagerly, but onCreate swaps it for the instance the fragment manager already holds
     * when the activity is recreated.
     */
    private DetailAddFragmentPart2 detailEditFragmentPart2 = new DetailAddFragmentPart2();

    /**
     * These lists belong to the activity and are filled by the Load*List tasks. The same list
     * object is handed to the fragment on every load, so starting a new load also empties the list
     * the fragment received earlier.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    private List<Technician> technicianList = new ArrayList<>();
    private List<CAD_CAM> cadCamList = new ArrayList<>();
    private List<Cast> castList = new ArrayList<>();
    private List<Color> colorList = new ArrayList<>();
    private List<ColorTheme> colorThemeList = new ArrayList<>();
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();
    private List<RiseElement> riseElementList = new ArrayList<>();

    /**
     * Edit modes. onCreate picks MODE_EDIT_LIMITED when the detail's isSended is 1. Only
     * MODE_EDIT_FULL lets the prosthesis-type button open DetailEditActivity, and the mode is also
     * passed to DetailEditFragmentPart3.newInstance.
     */
    public static final int MODE_EDIT_FULL = 901;
    public static final int MODE_EDIT_LIMITED = 902;
    public int modeEdit = MODE_EDIT_FULL;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the photo path kept by onSaveInstanceState, so a camera result delivered to a
        // recreated activity still knows which file was reserved.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }

        Intent intent = getIntent();
        String page = intent.getStringExtra("page");
        // The detail extra is read without a null check and is used right below, so callers must
        // always supply it.
        detail = intent.getParcelableExtra("editedDetail");


        // The mode is set before the second tab is created, so the fragment built a few lines down
        // gets the limited mode for an already sent detail.
        if (detail.isSended == 1) {
            modeEdit = MODE_EDIT_LIMITED;
        }

        setContentView(R.layout.v2_detail_add_tabs_activity);

        // установка toolbar при его наличии
        Toolbar toolbar = findViewById(R.id.v2_detail_add_tabs_activity_toolbar);

        // The toolbar becomes the action bar, but its title is switched off and the bar is hidden.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().hide();
        }

        // A fresh instance is built first; the loop below replaces it with a restored instance if
        // the fragment manager has one.
        detailEditFragmentPart3 = DetailEditFragmentPart3.newInstance(detail, modeEdit);
        // After a recreation the fragment manager already holds the pager fragments, so the
        // fields are pointed at those instances.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DetailAddFragmentPart2) {
                detailEditFragmentPart2 = (DetailAddFragmentPart2) fragment;
            } else if (fragment instanceof DetailEditFragmentPart3) {
                detailEditFragmentPart3 = (DetailEditFragmentPart3) fragment;
            }
        }

        // The first tab gets the detail's teeth before the pager attaches it, both on a fresh
        // start and on a restored instance.
        detailEditFragmentPart2.setParams(detail.teeth);

        /*
        *  Панель табов с вьюпейджером
        * */
        ViewPager viewPager = findViewById(R.id.v2_detail_add_tabs_activity_viewPager);
        // Adds both fragments to the pager and opens the tab named by the "page" extra.
        setupViewPager(viewPager, page);

        TabLayout tabLayout = findViewById(R.id.v2_detail_add_tabs_activity_tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }

        // Asks the second tab to build its gallery after a short delay on a worker thread; see
        // GalleryLoaderUpdater.
        new GalleryLoaderUpdater().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this value, a camera capture finishing after recreation could not delete its
        // empty file when cancelled.
        outState.putString("currentPhotoPath", currentPhotoPath);
    }


    // при нажатии назад
    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly and super is not called. A dialog asks first:
        // yes finishes, and no leaves the editor as it was.
        new AlertDialog.Builder(this)
                .setTitle(ADTD_Application.getResString(R.string.dialog_exit_title))
                .setPositiveButton(ADTD_Application.getResString(android.R.string.yes), (dialog, which) -> {
                    finish();
                })
                .setNegativeButton(ADTD_Application.getResString(android.R.string.no), (dialog, which) -> {})
                .show();
    }

    /**
     * добавление табов во вьюпейджер
     * выставление активного таба в зависимости от принятой из другой активити строки.
     */
    private void setupViewPager(ViewPager viewPager, String page) {
        // The order of addFragment calls fixes the tab indices used below: index 0 is the teeth
        // tab and index 1 is the fields tab.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(detailEditFragmentPart2, ADTD_Application.getResString(R.string.details_add_tabs_step1_text));
        adapter.addFragment(detailEditFragmentPart3, ADTD_Application.getResString(R.string.details_add_tabs_step2_text));

        int activePage;
        // "Step2" opens index 1. "Step1" and any other string open index 0.
        switch (page){
            case "Step1":
                activePage = 0;
                break;
            case "Step2":
                activePage = 1;
                break;
            default:
                activePage = 0;
                break;
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(activePage);
    }

    /**
     *  нажата кнопка замены типа протеза.
     */
    @Override
    public void onPressedTypeProsthesis(TypeProsthesis typeProsthesis) {
        // In limited mode the press is ignored. Otherwise DetailEditActivity gets the current
        // teeth, the chosen type and the whole detail, and its answer arrives in onActivityResult
        // under REQUEST_TYPE_PROSTHESIS.
        if (modeEdit == MODE_EDIT_FULL) {
            Intent intent = new Intent(this, DetailEditActivity.class);
            intent.putExtra("teeth_returned", detail.teeth);
            intent.putExtra("typeProsthesis", typeProsthesis);
            intent.putExtra("detail", detail);

            startActivityForResult(intent, REQUEST_TYPE_PROSTHESIS);
        }
    }

    /**
     * Обновлени деталей
     * выбор типа синхронизации
     * @param newDetail обновленная деталь
     */
    @Override
    public void onDetailEdited(Detail newDetail) {
        // Chooses how an edited detail is saved. Only a DEFAULT_DETAIL goes through sync, and
        // nearby sync wins over SMS sync when both are enabled; with neither, the detail is
        // updated locally. Any other type is updated locally with needUpdateCache set, so
        // ADTD_Application.update() runs after the save.
        Log.d("my_logs", "onDetailEdited id = " + newDetail._id);
        Log.d("DetailDetFragment", "onDetailEdited newDetail = " + newDetail);
        final boolean isSMSSyncEditEnabled = SharedPreferenceHelper.isSMSSyncEnabled(this);
        final boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);

        Log.d("my_logs", "typeDetail = " + newDetail.typeDetail);
        Log.d("my_logs", "isNearbySyncEnabled = " + isWifiSyncEnabled + " isSMSSyncEditEnabled = " + isSMSSyncEditEnabled);
        if (newDetail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
            if (isWifiSyncEnabled) {
                final boolean isWifiSyncRunning = SharedPreferenceHelper.isNearbySyncRunning(ADTD_Application.getContext());
                // If nearby sync is already running, the edit is applied without opening a
                // connection. Otherwise a wait dialog is shown and a NearbyConnectionClient is
                // created around the edit task.
                if (isWifiSyncRunning){
                    editDetailViaNearby = new EditDetailViaNearby(newDetail, this, new Handler());
                    editDetailViaNearby.editDetailWithoutSync();
                } else {
                    // The dialog's "try later" button reads editDetailViaNearby only when pressed,
                    // not when the dialog is built, so assigning the field on the next line is
                    // enough.
                    showProgressWait();
                    editDetailViaNearby = new EditDetailViaNearby(newDetail, this, new Handler());
                    new NearbyConnectionClient(editDetailViaNearby);
                }
            } else if (isSMSSyncEditEnabled) {
                // SMS sync is used only when nearby sync is off; the GSM task receives the
                // activity and the edited detail.
                EditDetailGSMSync editDetailGSMSync = new EditDetailGSMSync(this, newDetail);
                editDetailGSMSync.execute();
            } else {
                UpdateDetail updateDetail = new UpdateDetail(newDetail);
                updateDetail.execute();
            }
        } else {
            UpdateDetail updateDetail = new UpdateDetail(newDetail);
            // Non-default details skip every sync path; they are saved locally and the application
            // cache is refreshed after the save.
            updateDetail.needUpdateCache = true;
            updateDetail.execute();
        }
    }

    @Override
    public void onDetailFragmentPart3DoctorSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3DoctorSpinnerLoad()");
        LoadDoctorsList doctorsList = new LoadDoctorsList(doctorList);
        doctorsList.execute();
    }

    @Override
    public void onDetailFragmentPart3TechnicianSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3TechnicianSpinnerLoad()");
        LoadTechniciansList technicianList = new LoadTechniciansList(this.technicianList);
        technicianList.execute();
    }

    @Override
    public void onDetailFragmentPart3CadCamSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3CadCamSpinnerLoad()");
        LoadCadCamsList cadCamList = new LoadCadCamsList(this.cadCamList);
        cadCamList.execute();
    }

    @Override
    public void onDetailFragmentPart3CastSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3CastSpinnerLoad()");
        LoadCastsList castList = new LoadCastsList(this.castList);
        castList.execute();
    }

    @Override
    public void onDetailFragmentPart3ElementsProsthesisLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3ElementsProsthesisLoad()");
        LoadElementsProsthesisList elementsProsthesisList = new LoadElementsProsthesisList(this.elementProsthesisList);
        elementsProsthesisList.execute();
    }

    @Override
    public void onDetailFragmentPart3RiseElementsLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3RiseElementsLoad()");
        LoadRiseElementsList riseElementsList = new LoadRiseElementsList(this.riseElementList);
        riseElementsList.execute();
    }

    @Override
    public void onDetailFragmentPart3ColorSpinnerLoad(String colorThemeId) {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3ColorSpinnerLoad(String colorThemeId)");
        LoadColorsList colorsList = new LoadColorsList(this.colorList, colorThemeId);
        colorsList.execute();
    }

    @Override
    public void onDetailFragmentPart3ColorThemeSpinnerLoad(String colorId) {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3ColorThemeSpinnerLoad()");
        LoadColorsThemesList colorsThemesList = new LoadColorsThemesList(this.colorThemeList, colorId);
        colorsThemesList.execute();
    }

    @Override
    public void onPressSelectFittingDate() {
        Log.d(TAG_DEBUG, "select fitting date");
        Intent intent = new Intent(this, CalendarActivity.class);
        intent.putExtra("type", CODE_RETURN_FITTING_DATE);
        startActivityForResult(intent, CODE_RETURN_FITTING_DATE);
    }

    @Override
    public void onPressSelectDeliveryDate() {
        Log.d(TAG_DEBUG, "select delivery date");
        Intent intent = new Intent(this, CalendarActivity.class);
        intent.putExtra("type", CODE_RETURN_DELIVERY_DATE);
        startActivityForResult(intent, CODE_RETURN_DELIVERY_DATE);
    }

    @Override
    public void onPressBtnMakePhoto() {
        // The camera intent is built in an AsyncTask and started from its onPostExecute on the
        // main thread; the gallery pick below works the same way.
        new CameraLoader().execute();
    }

    @Override
    public void onPressBtnSelectPhoto() {
        new GalleryLoader().execute();
    }

    @Override
    public void onPressBtnMakeSoundRecord() {
        // The recorder's result carries the recording's URI, and onActivityResult copies that file
        // into this order's record folder.
        Intent intent = new Intent(this, VoiceRecorderActivity.class);
        startActivityForResult(intent, REQUEST_VOICE_RECORD);
    }

    @Override
    public void onPressBtnMakeVideo() {

    }

    /**
     * Sleeps about 100 ms on a worker thread, then, back on the main thread, asks the second tab
     * to rebuild its gallery if that fragment is set. It runs once from onCreate and again after
     * camera results.
     */
    private class GalleryLoaderUpdater extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e(TAG_DEBUG, "11111");
            if (detailEditFragmentPart3 != null) {
                detailEditFragmentPart3.prepareGallery();
                Log.e(TAG_DEBUG, "2222");
            }

        }
    }

    private class GalleryLoader extends AsyncTask<Void, Intent, Intent> {

        @Override
        protected Intent doInBackground(Void... params) {
            Intent pickCropImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickCropImageIntent.setType("image/*");
            pickCropImageIntent.putExtra("return-data", true);
            return pickCropImageIntent;
        }

        @Override
        protected void onPostExecute(Intent aIntent) {
            super.onPostExecute(aIntent);
            startActivityForResult(aIntent, REQUEST_TAKE_GALLERY);
        }
    }

    private class CameraLoader extends AsyncTask<Void, Intent, Intent> {

        /**
         * Prepares a camera intent that writes into a file reserved by createImageFile. On API 23
         * and above the file is shared through a FileProvider content URI, using the authority
         * string from R.string.file_provider; below 23 a plain file URI is used. If no activity
         * resolves the intent, or the file cannot be created, the intent is returned without
         * EXTRA_OUTPUT.
         */
        @Override
        protected Intent doInBackground(Void... params) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= 23) {
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        // createImageFile also sets currentPhotoPath, which onActivityResult uses
                        // to delete this file if the capture is cancelled.
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    if (photoFile != null) {
                        Uri photoURI = FileProvider.getUriForFile(ADTD_Application.getContext(),
                                getString(R.string.file_provider), photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                }
            } else {
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (photoFile != null) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        Log.d(TAG_DEBUG, "photoFile is null");
                    }
                }
                // "return-data" is added only on the pre-23 branch, whether or not an output file
                // was attached.
                takePictureIntent.putExtra("return-data", true);
            }
            return takePictureIntent;
        }

        @Override
        protected void onPostExecute(Intent aIntent) {
            super.onPostExecute(aIntent);
            startActivityForResult(aIntent, REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result is normal for the camera, because the photo goes to the EXTRA_OUTPUT
        // file and no data Intent comes back. Every other null result returns here. Only the
        // REQUEST_TAKE_PHOTO case below falls through with data still null, and that case never
        // reads data.
        if (data == null) {
            if (requestCode != REQUEST_TAKE_PHOTO) {
                return;
            }
            // A cancelled camera capture deletes the empty file reserved for it, so no blank photo
            // stays in the order's folder.
            if (resultCode != RESULT_OK) {
                if (currentPhotoPath != null) {
                    CopyFilesHelper.deleteRecursive(new File(currentPhotoPath));
                }
                return;
            } else {
                Log.e("my_logs", "_____________________Activity.RESULT_OK");
                // For a camera result with data null and RESULT_OK, the updater starts here and
                // then again in the REQUEST_TAKE_PHOTO case of the switch below.
                GalleryLoaderUpdater galleryLoaderUpdater = new GalleryLoaderUpdater();
                galleryLoaderUpdater.execute();
            }
        }
        // Results other than RESULT_OK end here for every request code that got past the null
        // check above.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_RETURN_FITTING_DATE:
                    // When an extra is missing, the defaults written here are used; the three
                    // values go to the fragment unchanged.
                    int year = data.getIntExtra("year", 1970);
                    int month = data.getIntExtra("month", 1);
                    int day = data.getIntExtra("day", 1);
                    detailEditFragmentPart3.setFittingDate(year, month, day);
                    break;
                case CODE_RETURN_DELIVERY_DATE:
                    year = data.getIntExtra("year", 1970);
                    month = data.getIntExtra("month", 1);
                    day = data.getIntExtra("day", 1);
                    detailEditFragmentPart3.setDeliveryDate(year, month, day);
                    break;
                case REQUEST_TAKE_GALLERY:
                    // The picked image is not used in place. Its bytes are copied into a new file
                    // from createImageFile, inside this order's photo folder.
                    Uri imageUri = data.getData();
                    File dstTempFile = null;
                    try {
                        // createImageFile replaces currentPhotoPath. For a default detail with
                        // nearby sync on, it also stores a sync entry for the new file before any
                        // copy is tried.
                        dstTempFile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // From here on the gallery is refreshed in every case. A destination file
                    // that got no copy is removed first.
                    if (dstTempFile != null) {
                        boolean copied = false;
                        // The picked content URI is resolved to a file path through the DATA
                        // column. Without a row or that column nothing is copied.
                        Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
                        if (cursor != null) {
                            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            String dstAbsPath = null;
                            // A cursor without rows, or without a DATA column, leaves the source
                            // path null, so no copy is made.
                            if (cursor.moveToFirst() && idx >= 0) {
                                dstAbsPath = cursor.getString(idx);
                            }
                            cursor.close();
                            File srcTempFile = dstAbsPath != null ? new File(dstAbsPath) : null;
                            if (srcTempFile != null && srcTempFile.exists()) {
                                FileChannel src = null;
                                FileChannel dst = null;
                                try {
                                    src = new FileInputStream(srcTempFile).getChannel();
                                    dst = new FileOutputStream(dstTempFile).getChannel();
                                    // Copies the whole source in one transferFrom call, from
                                    // position 0 up to the source's size.
                                    dst.transferFrom(src, 0, src.size());
                                    copied = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (src != null) {
                                        try {
                                            src.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (dst != null) {
                                        try {
                                            dst.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        if (!copied) {
                            CopyFilesHelper.deleteRecursive(dstTempFile);
                        }
                        // The second tab rebuilds its gallery here only when a destination file
                        // could be created.
                        detailEditFragmentPart3.prepareGallery();
                    }
                    break;

                case REQUEST_TAKE_PHOTO:
                    Log.d("!!!!!", "!!!!!!!!!!!!!!!!!!!");
                    GalleryLoaderUpdater galleryLoaderUpdater = new GalleryLoaderUpdater();
                    galleryLoaderUpdater.execute();
                    break;

                /**
                 * копирование из дефолтной папки,где существует запись во временный файл
                 */
                case REQUEST_VOICE_RECORD:
                    // The recorder's URI is turned into a file path through getPath, so only a URI
                    // whose path names an existing file gets copied.
                    Uri recordUri = data.getData();
                    Log.d("my_logs", "recordUri = " + recordUri);
                    File dstRecordFile = null;
                    try {
                        // The new record file is numbered from the folder's current entries; see
                        // createRecordFile.
                        dstRecordFile = createRecordFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (dstRecordFile != null) {
                        File selectedFile = new File(recordUri.getPath());
                        Log.d("my_logs", "selectedFile.exist = ");
                        boolean recordCopied = false;
                        if (selectedFile.exists()) {
                            Log.d("my_logs", "selectedFile.exist = ");
                            FileChannel src1 = null;
                            FileChannel dst1 = null;
                            try {
                                Log.d("my_logs", "selectedFile = " + selectedFile.getAbsolutePath());
                                Log.d("my_logs", "tempFile = " + dstRecordFile.getAbsolutePath());
                                src1 = new FileInputStream(selectedFile).getChannel();
                                dst1 = new FileOutputStream(dstRecordFile).getChannel();
                                dst1.transferFrom(src1, 0, src1.size());
                                recordCopied = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (src1 != null) {
                                    try {
                                        src1.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (dst1 != null) {
                                    try {
                                        dst1.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The recorder's original is deleted only after a successful copy, so
                        // afterwards only the copy in the order's record folder remains.
                        if (recordCopied) {
                            CopyFilesHelper.deleteRecursive(selectedFile);
                        }
                        // The record list is refreshed whether or not the copy worked, as long as
                        // a destination file could be created.
                        detailEditFragmentPart3.prepareRecordsList();
                    }
                    break;
                case REQUEST_TYPE_PROSTHESIS:
                    // The prosthesis screen returns the whole edited detail under "editedDetail".
                    // It replaces the activity's detail, and both tabs then receive its teeth.
                    detail = data.getParcelableExtra("editedDetail");
                    detailEditFragmentPart2.updateFragment(detail.teeth);
                    detailEditFragmentPart3.setTeeth(detail);
                    break;
                default:

                    // A RESULT_OK answer with any request code not listed above throws.
                    throw new IllegalArgumentException("unknown result");
            }
        }


    }

    /**
     * Reserves a uniquely named empty .jpg file for a new photo. The prefix is "JPEG_", then a
     * yyyyMMdd_HHmmss timestamp, then "_"; File.createTempFile adds a random part, so two calls in
     * the same second still differ. A DEFAULT_DETAIL goes under FILES_DIRECTORY("order" + _id) and
     * a TEMP_DETAIL under "temp_orders/order" + _id. For a default detail with nearby sync on, the
     * file's path is stored as a NeedSyncElement, and Integer.parseInt requires _id to be numeric.
     * The path is also kept in currentPhotoPath.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File("");
        if (detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
            storageDir = new File(FileManager.FILES_DIRECTORY("order" + detail._id));
        } else if (detail.typeDetail == ConstantsValues.TEMP_DETAIL) {
            storageDir = new File(FileManager.FILES_DIRECTORY("temp_orders" + File.separator + "order" + detail._id));
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        if (detail.typeDetail == ConstantsValues.DEFAULT_DETAIL && isWifiSyncEnabled) {
            // The constructor arguments here match those in createRecordFile except the second
            // one; the detail id and the file's absolute path tie the entry to this file.
            NeedSyncElement needSyncElement = new NeedSyncElement(
                    -1,
                    35,
                    2, Integer.parseInt(detail._id), image.getAbsolutePath(), System.currentTimeMillis());
            NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
            needSyncElsDataSource.createNeedSyncElement(needSyncElement);
        }


        currentPhotoPath = image.getAbsolutePath();
        Log.d(TAG_DEBUG, currentPhotoPath);
        return image;
    }

    /**
     * Reserves an empty .3gp file for a voice record, under "order_record" + _id, or under
     * "temp_orders_records/order_record" + _id for a temp detail. The prefix counts the folder's
     * entries: with two files already there it is "RECORD_3_", and createTempFile then appends a
     * random part. Like createImageFile, it stores a sync entry for a default detail when nearby
     * sync is on, but it leaves currentPhotoPath unchanged.
     */
    private File createRecordFile() throws IOException {
        File storageDir = new File("");
        if (detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
            storageDir = new File(FileManager.FILES_DIRECTORY("order_record" + detail._id));
        } else if (detail.typeDetail == ConstantsValues.TEMP_DETAIL) {
            storageDir = new File(FileManager.FILES_DIRECTORY("temp_orders_records" + File.separator + "order_record" + detail._id));
        }
        int counter = storageDir.listFiles().length + 1;
        File image = File.createTempFile(
                "RECORD_" + counter + "_",  /* prefix */
                ".3gp",         /* suffix */
                storageDir      /* directory */
        );

        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        if (detail.typeDetail == ConstantsValues.DEFAULT_DETAIL && isWifiSyncEnabled) {
            NeedSyncElement needSyncElement = new NeedSyncElement(
                    -1,
                    36,
                    2, Integer.parseInt(detail._id), image.getAbsolutePath(), System.currentTimeMillis());
            NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
            needSyncElsDataSource.createNeedSyncElement(needSyncElement);
        }


        String mCurrentRecordPath = "file:" + image.getAbsolutePath();
        Log.d("my_logs", "mCurrentRecordPath = " + mCurrentRecordPath);
        return image;
    }

    /**
     * Loads rise elements. The constructor empties the passed list on the calling thread,
     * doInBackground reads the data source, and onPostExecute appends the result and hands the
     * list to the second tab. A null result, or a missing fragment, leaves the list empty.
     */
    private class LoadRiseElementsList extends AsyncTask<Void, Integer, List<RiseElement>> {
        private List<RiseElement> riseElements;
        private RiseElementsDataSource dataSource = RiseElementsDataSource.getInstance();

        LoadRiseElementsList(List<RiseElement> riseElements) {
            this.riseElements = riseElements;
            this.riseElements.clear();
        }
        protected List<RiseElement> doInBackground(Void... unused) {
            return dataSource.getRiseElementsList();
        }
        protected void onPostExecute(List<RiseElement> result) {
            if (result != null) {
                if (detailEditFragmentPart3 != null) {
                    riseElements.addAll(result);
                    detailEditFragmentPart3.setRiseElementsList(riseElements);
                    Log.d(TAG_DEBUG,"onPostExecute " + riseElements.size());
                }
            }
            Log.d(TAG_DEBUG,"onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Same flow as LoadRiseElementsList, for prosthesis elements read from
     * ElementsProsthesisDataSource.
     */
    private class LoadElementsProsthesisList extends AsyncTask<Void, Integer, List<ElementProsthesis>> {
        private List<ElementProsthesis> elementProsthesisTempList;
        private ElementsProsthesisDataSource dataSource = ElementsProsthesisDataSource.getInstance();

        LoadElementsProsthesisList(List<ElementProsthesis> elementProsthesisList) {
            this.elementProsthesisTempList = elementProsthesisList;
            this.elementProsthesisTempList.clear();
        }
        protected List<ElementProsthesis> doInBackground(Void... unused) {
            return dataSource.getElementsProsthesisList();
        }
        protected void onPostExecute(List<ElementProsthesis> result) {
            if (result != null) {
                if (detailEditFragmentPart3 != null) {
                    elementProsthesisTempList.addAll(result);
                    detailEditFragmentPart3.setElementsProsthesisList(elementProsthesisTempList);
                    Log.d(TAG_DEBUG,"onPostExecute " + elementProsthesisTempList.size());
                }
            }
            Log.d(TAG_DEBUG,"onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads all colour themes, plus the theme id of the given colour when the id is a positive
     * number. An id that is null, empty or "0" leaves the theme id as "". The themes are reversed
     * after being added, so the fragment gets them in the opposite order from the data source.
     */
    private class LoadColorsThemesList extends AsyncTask<Void, Integer, List<ColorTheme>> {
        private List<ColorTheme> colorThemes;
        private ColorThemesDataSource dataSource = ColorThemesDataSource.getInstance();
        private String colorId;
        private String colorThemeId;

        LoadColorsThemesList(List<ColorTheme> colorThemes, String colorId) {
            this.colorId = colorId;
            this.colorThemes = colorThemes;
            this.colorThemes.clear();
        }
        protected List<ColorTheme> doInBackground(Void... unused) {
            // Reset on every run, so a colour id that is skipped below still hands the fragment ""
            // as the theme id.
            colorThemeId = "";

            if (colorId != null && !colorId.equals("")) {
                if (Integer.parseInt(colorId) > 0) {
                    ColorsDataSource colorsDataSource = ColorsDataSource.getInstance();
                    colorThemeId = colorsDataSource.getColorById(colorId).color_theme_id;
                }
            }
            return dataSource.getColorThemes();
        }
        /**
         * The theme id found in doInBackground is passed along with the list, so the fragment can
         * match it against the themes it receives.
         */
        protected void onPostExecute(List<ColorTheme> result) {
            if (result != null) {
                if (detailEditFragmentPart3 != null) {
                    colorThemes.addAll(result);
                    Collections.reverse(colorThemes);
                    detailEditFragmentPart3.setColorsThemesList(colorThemes, colorThemeId);
                    Log.d(TAG_DEBUG,"onPostExecute " + colorThemes.size());
                }
            }
            Log.d(TAG_DEBUG,"onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads only the colours of the given theme id and fills the shared colour list the same way
     * the other loaders do.
     */
    private class LoadColorsList extends AsyncTask<Void, Integer, List<Color>> {
        private List<Color> colors;
        private ColorsDataSource dataSource = ColorsDataSource.getInstance();
        private String colorThemeId;


        LoadColorsList(List<Color> colors, String colorThemeId) {
            this.colors = colors;
            this.colors.clear();
            this.colorThemeId = colorThemeId;
        }
        protected List<Color> doInBackground(Void... unused) {
            return dataSource.getColorsByColorThemeId(colorThemeId);
        }
        protected void onPostExecute(List<Color> result) {
            if (result != null) {
                if (detailEditFragmentPart3 != null) {
                    colors.addAll(result);
                    detailEditFragmentPart3.setColorsList(colors);
                    Log.d(TAG_DEBUG,"onPostExecute " + colors.size());
                }
            }
            Log.d(TAG_DEBUG,"onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads every cast into the activity's cast list and passes that list to the second tab.
     */
    private class LoadCastsList extends AsyncTask<Void, Integer, List<Cast>> {
        private List<Cast> castList1;
        private CastsDataSource dataSource = CastsDataSource.getInstance();

        LoadCastsList(List<Cast> castList1) {
            this.castList1 = castList1;
            this.castList1.clear();
        }
        protected List<Cast> doInBackground(Void... unused) {
            return dataSource.getAllCasts();
        }
        protected void onPostExecute(List<Cast> result) {
            if (result != null) {
                if (detailEditFragmentPart3 != null) {
                    castList1.addAll(result);
                    detailEditFragmentPart3.setCastsList(castList1);
                    Log.d(TAG_DEBUG,"onPostExecute " + castList1.size());
                }
            }
            Log.d(TAG_DEBUG,"onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the CAD/CAM entries the same way; the size is also logged through android.util.Log
     * directly.
     */
    private class LoadCadCamsList extends AsyncTask<Void, Integer, List<CAD_CAM>> {
        private List<CAD_CAM> cad_camList;
        private CAD_CAMsDataSource dataSource = CAD_CAMsDataSource.getInstance();

        LoadCadCamsList(List<CAD_CAM> cad_camList) {
            this.cad_camList = cad_camList;
            this.cad_camList.clear();
        }
        protected List<CAD_CAM> doInBackground(Void... unused) {
            return dataSource.getCAD_CAMs();
        }
        protected void onPostExecute(List<CAD_CAM> result) {
            if (result != null) {
                if (detailEditFragmentPart3 != null) {
                    cad_camList.addAll(result);
                    android.util.Log.e("my_logs", "onPostExecute cad_camList.size() = " + cad_camList.size());
                    detailEditFragmentPart3.setCadCamsList(cad_camList);
                    Log.d(TAG_DEBUG,"onPostExecute " + cad_camList.size());
                }
            }
            Log.d(TAG_DEBUG,"onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads technicians into the activity's technician list for the second tab's spinner.
     */
    private class LoadTechniciansList extends AsyncTask<Void, Integer, List<Technician>> {
        private List<Technician> techniciansList;
        private TechniciansDataSource dataSource = TechniciansDataSource.getInstance();

        LoadTechniciansList(List<Technician> techniciansList) {
            this.techniciansList = techniciansList;
            this.techniciansList.clear();
        }
        protected List<Technician> doInBackground(Void... unused) {
            return dataSource.getTechnicians();
        }
        protected void onPostExecute(List<Technician> result) {
            if (result != null) {
                if (detailEditFragmentPart3 != null) {
                    techniciansList.addAll(result);
                    detailEditFragmentPart3.setTechniciansList(techniciansList);
                    Log.d(TAG_DEBUG,"onPostExecute " + techniciansList.size());
                }
            }
            Log.d(TAG_DEBUG,"onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads doctors. The field below shadows the activity's doctorList, but both refer to the same
     * list object passed in.
     */
    private class LoadDoctorsList extends AsyncTask<Void, Integer, List<Doctor>> {
        private List<Doctor> doctorList;
        private DoctorsDataSource dataSource = DoctorsDataSource.getInstance();

        LoadDoctorsList(List<Doctor> doctorList) {
            this.doctorList = doctorList;
            this.doctorList.clear();
        }
        protected List<Doctor> doInBackground(Void... unused) {
            return dataSource.getDoctors();
        }
        protected void onPostExecute(List<Doctor> result) {
            if (result != null) {
                if (detailEditFragmentPart3 != null) {
                    doctorList.addAll(result);
                    detailEditFragmentPart3.setDoctorsList(doctorList);
                    Log.d(TAG_DEBUG,"onPostExecute " + doctorList.size());
                }
            }
            Log.d(TAG_DEBUG,"onPostExecute!");
            super.onPostExecute(result);
        }
    }


    /**
     * Saves a detail locally through UpdateDetailHelper on a worker thread and then leaves this
     * screen. A combined detail (isCombined 1) goes back to the caller with RESULT_OK under
     * "detail_data"; any other opens DetailDetailsActivity with it. When needUpdateCache is set,
     * ADTD_Application.update() runs after that.
     */
    private class UpdateDetail extends AsyncTask<Void, Void, Long> {

        /**
         * Shadows the activity's detail. It is replaced by what UpdateDetailHelper returns, so
         * onPostExecute passes on the saved version.
         */
        private Detail detail;
        boolean needUpdateCache = false;

        UpdateDetail(Detail detail) {
            this.detail = detail;
        }

        protected Long doInBackground(Void... unused) {
            detail = UpdateDetailHelper.updateDetail(detail, true);
            // The Long result carries nothing; onPostExecute reads the field instead.
            return null;
        }

        protected void onPostExecute(Long aVoid) {
            super.onPostExecute(aVoid);
            if (detail.isCombined == 1) {
                Intent intent = new Intent();
                intent.putExtra("detail_data", detail);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), DetailDetailsActivity.class);
                intent.putExtra("detail_data", detail);

                startActivity(intent);
                finish();
            }
            if (needUpdateCache) {
                ADTD_Application.update();
            }
        }
    }

    /**
     * Set in onDetailEdited when nearby sync is on. The wait dialog's "try later" button calls
     * tryLater on it.
     */
    EditDetailViaNearby editDetailViaNearby;

    @Override
    public void jobAfterGrantedStoragePermission() {
        onPressBtnSelectPhoto();
    }

    @Override
    public void jobAfterGrantedCameraPermission() {
        onPressBtnMakePhoto();
    }


    @Override
    public void showProgressWait() {
        // After cancelDialogs(), builds a non-cancelable wait dialog in the inherited
        // progressDialogWait field. "Try later" dismisses it and calls tryLater on the nearby edit
        // task; "Hide" dismisses it and finishes the activity.
        cancelDialogs();
        progressDialogWait = new ProgressDialog(this);
        progressDialogWait.setTitle(getString(R.string.progress_bar_wait_title));
        progressDialogWait.setMessage(getString(R.string.progress_bar_wait_message));
        progressDialogWait.setCancelable(false);

        progressDialogWait.setButton(DialogInterface.BUTTON_NEUTRAL,
                getString(R.string.try_later), (dialog, which) -> {
                    dialog.dismiss();
                    editDetailViaNearby.tryLater();
                });

        progressDialogWait.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.hide), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });
        progressDialogWait.show();
    }

    @Override
    public void changeProgressDialogMessage() {
        // Acts only while the wait dialog is showing. In that case it is swapped for a new
        // non-cancelable dialog with the sync-in-progress texts and no buttons, so neither button
        // is offered during sync.
        if (progressDialogWait == null || !progressDialogWait.isShowing()) {
            return;
        } else {
            cancelDialogs();
            progressDialogWait = new ProgressDialog(this);
            progressDialogWait.setTitle(getString(R.string.progress_bar_wait_title_1));
            progressDialogWait.setMessage(getString(R.string.sync_in_progress));
            progressDialogWait.setCancelable(false);
            progressDialogWait.show();
        }
    }

    /**
     * Keeps fragments and titles in two index-aligned lists filled by addFragment.
     * FragmentPagerAdapter calls getItem only for positions whose fragment is not already in the
     * manager, which is why onCreate points its fields at the restored fragments.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragments and titles must be added together, so position n in one list always matches
         * position n in the other.
         */
        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
