/*
 * Runs a two-page pager for entering a new detail, seeded from the teeth, doctor and page extras
 * of the starting Intent. The second page calls back here to fill its spinners. Each callback
 * starts an AsyncTask that clears one of the activity's lists, reads a data source off the main
 * thread and hands the refilled list back to the fragment. Dates, gallery pictures, camera shots
 * and voice records come back through onActivityResult, which stages files in the temp_order and
 * temp_voice directories and asks the fragment to rebuild its gallery or record list. A finished
 * detail is sent by nearby sync, SMS sync or a local insert, in that order of preference.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.app.ProgressDialog;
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
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragmentPart2;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragmentPart3;
import com.quatetia.adtd.adtlab.activity.details.fragment.ParentDetailAddFragmentPart3;
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoiceRecorderActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.AddDetailGSMSync;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionClient;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.detail.AddDetailViaNearby;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for both pager fragments. The two fragment fields are the instances the
 * pager shows, so lists, dates and media delivered here reach the visible pages.
 */
public class DetailAddTabsActivity extends ADTD_Activity implements DetailAddFragmentPart2.OnDetailAddFragmentPart2Listener, ParentDetailAddFragmentPart3.OnDetailFragmentPart3Listener {

    /**
     * The date request codes double as the "type" extra sent to CalendarActivity. onActivityResult
     * tells a fitting date from a delivery date only by these values, so they must stay distinct
     * from the media codes below.
     */
    private static final int CODE_RETURN_FITTING_DATE = 101;
    private static final int CODE_RETURN_DELIVERY_DATE = 102;

    /**
     * Media request codes. A code that has no case in onActivityResult and returns RESULT_OK with
     * data makes it throw IllegalArgumentException, so each new request needs its own case there.
     */
    private static final int REQUEST_TAKE_PHOTO = 106;
    private static final int REQUEST_TAKE_GALLERY = 107;
    private static final int REQUEST_VOICE_RECORD = 108;

    public static final String TAG = "my_logs";
    private static final String TAG_DEBUG = ".activity.details.DetailAddTabsActivity";

    /**
     * Created eagerly so the listener callbacks always have a target. After a recreation onCreate
     * swaps them for the restored instances before they are handed to the pager.
     */
    private DetailAddFragmentPart2 detailAddFragmentPart2 = new DetailAddFragmentPart2();
    private DetailAddFragmentPart3 detailAddFragmentPart3 = new DetailAddFragmentPart3();

    /**
     * Teeth selection from the starting Intent. It is passed to both fragments and carried back to
     * DetailAddActivity under "teeth_returned" when a prosthesis type is picked.
     */
    private String teeth;

    /**
     * Optional doctor from the Intent. When it is present it becomes the second fragment's
     * "doctor" argument.
     */
    private Doctor doctor;
    /**
     * Backing lists owned by the activity and shared with the load tasks. Each task clears its
     * list on construction and refills it when done, and the fragment is handed this same list
     * object rather than a new one.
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
     * Nearby sync task for the detail being sent. It is kept in a field because the wait dialog's
     * try-later button uses it after onDetailCreated has returned.
     */
    AddDetailViaNearby addDetailViaWifi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // page must not be null, because setupViewPager switches on it and a switch on a null
        // String throws NullPointerException.
        String page = intent.getStringExtra("page");
        teeth = intent.getStringExtra("teeth");
        if (intent.hasExtra("doctor")){
            doctor = intent.getParcelableExtra("doctor");
        }

        Log.e(TAG_DEBUG, "page=" + page + "teeth" + teeth);
        setContentView(R.layout.v2_detail_add_tabs_activity);

        Toolbar toolbar = findViewById(R.id.v2_detail_add_tabs_activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().hide();
        }
        // After a recreation the fragment manager already holds the pager fragments, so the
        // fields are pointed at those instances.
        List<Fragment> restoredFragments = getSupportFragmentManager().getFragments();
        if (restoredFragments != null) {
            for (Fragment fragment : restoredFragments) {
                if (fragment instanceof DetailAddFragmentPart2) {
                    detailAddFragmentPart2 = (DetailAddFragmentPart2) fragment;
                } else if (fragment instanceof DetailAddFragmentPart3) {
                    detailAddFragmentPart3 = (DetailAddFragmentPart3) fragment;
                }
            }
        }
        // Teeth are pushed into both fragments on every creation, including onto instances
        // restored by the fragment manager.
        detailAddFragmentPart2.setParams(teeth);
        detailAddFragmentPart3.setTeeth(teeth);
        // Restored instances already carry the arguments they were saved with, so a bundle is
        // attached only when none exists yet. The key matches the Intent extra.
        if (doctor != null && detailAddFragmentPart3.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("doctor", doctor);
            detailAddFragmentPart3.setArguments(bundle);
        }

        ViewPager viewPager = findViewById(R.id.v2_detail_add_tabs_activity_viewPager);
        setupViewPager(viewPager, page);

        TabLayout tabLayout = findViewById(R.id.v2_detail_add_tabs_activity_tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }

        // Rebuilds the gallery once per creation so pictures already staged in temp_order show up.
        // The records list is refreshed in onResume instead.
        new GalleryLoaderUpdater().execute();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from VoiceRecorderActivity, so the record
        // list follows what is on disk.
        new RecordsListLoaderUpdater().execute();
    }

    @Override
    public void onBackPressed() {
        // Leaving always asks first. Confirming deletes both staging directories, temp_order for
        // pictures and temp_voice for records, before finishing. No leaves the files in place and
        // stays on the screen.
        AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
        quitDialog.setTitle(ADTD_Application.getResString(R.string.dialog_exit_title));
        quitDialog.setPositiveButton(ADTD_Application.getResString(android.R.string.yes), (dialog, which) -> {

            File deleteTemp = new File(FileManager.FILES_DIRECTORY("temp_order"));
            FileManager.deleteRecursive(deleteTemp);
            File deleteTemp1 = new File(FileManager.FILES_DIRECTORY("temp_voice"));
            FileManager.deleteRecursive(deleteTemp1);

            finish();

        });
        quitDialog.setNegativeButton(ADTD_Application.getResString(android.R.string.no), (dialog, which) -> {
        });
        quitDialog.show();
    }

    /**
     * Page order follows the addFragment calls. Index 0 is the Part2 fragment with the step-one
     * title, and index 1 is the Part3 fragment with the step-two title.
     */
    private void setupViewPager(ViewPager viewPager, String page) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(detailAddFragmentPart2, ADTD_Application.getResString(R.string.details_add_tabs_step1_text));
        adapter.addFragment(detailAddFragmentPart3, ADTD_Application.getResString(R.string.details_add_tabs_step2_text));
        int activePage = 0;
        // Every branch, the default included, selects index 1, so the pager opens on the second
        // page whatever value page holds.
        switch (page) {
            case "Step1":
                activePage = 1;
                break;
            case "Step2":
                activePage = 1;
                break;
            default:
                activePage = 1;
                break;
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(activePage);
    }

    @Override
    public void onPressedTypeProsthesis(TypeProsthesis typeProsthesis) {
        // Hands over to DetailAddActivity with the teeth and the chosen type, then finishes so
        // this screen does not stay under the new one.
        Intent intent = new Intent(this, DetailAddActivity.class);
        intent.putExtra("teeth_returned", teeth);
        intent.putExtra("typeProsthesis", typeProsthesis);
        intent.putExtra("not_launcher", "launcher");
        startActivity(intent);
        finish();
    }

    @Override
    public void onDetailCreated(Detail newDetail) {
        Log.d(TAG_DEBUG, "current price = " + newDetail.endPrice);

        // Nearby sync wins over SMS sync, and the local insert runs only when neither setting is
        // on. For example, with both enabled only the nearby path is taken.
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(this);

        Log.d(TAG_DEBUG, "isNearbySyncEnabled = " + isWifiSyncEnabled
                + " isSMSSyncEnabled = " + isSMSSyncCreateEnabled);

        if (isWifiSyncEnabled) {
            // The running flag is read from the application context. When a session is already
            // running the detail goes out at once via createDetail(1), the flag is set again and
            // the screen closes.
            boolean isWifiSyncRunning = SharedPreferenceHelper.isNearbySyncRunning(ADTD_Application.getContext());
            if (isWifiSyncRunning) {
                // если мы тут, значит обрабатываем процесс создания заказа в ручную. Можно завершать работу активити.
                addDetailViaWifi = new AddDetailViaNearby(newDetail, this, new Handler());
                addDetailViaWifi.createDetail(1);
                SharedPreferenceHelper.setNearbySyncRunning(ADTD_Application.getContext(), true);
                finish();
            } else {
                // Если мы тут, значит нужно подключиться и дождаться когда понадобится отправка данных
                showProgressWait();
                addDetailViaWifi = new AddDetailViaNearby(newDetail, this, new Handler());
                new NearbyConnectionClient(addDetailViaWifi);
            }


        } else if (isSMSSyncCreateEnabled) {
            // The SMS task gets the activity and the detail. This branch does not call finish
            // itself.
            new AddDetailGSMSync(this, newDetail).execute();
        } else {
            // The local insert finishes the activity from its onPostExecute once the detail has
            // been saved.
            new AddNewDetail(newDetail).execute();
        }
    }

    @Override
    public void onDetailFragmentPart3DoctorSpinnerLoad() {
        // При выборе доктора происходит асинк задача по подгрузке списка докторов
        Log.d(TAG_DEBUG, "onDetailFragmentPart3DoctorSpinnerLoad()");

        // Each spinner callback follows the same pattern. The task's constructor clears the shared
        // list at once, so the fragment's list stays empty until onPostExecute refills it.
        new LoadDoctorsList(doctorList).execute();
    }

    @Override
    public void onDetailFragmentPart3TechnicianSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3DoctorSpinnerLoad()");

        new LoadTechniciansList(technicianList).execute();
    }

    @Override
    public void onDetailFragmentPart3CadCamSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3CadCamSpinnerLoad()");

        new LoadCadCamsList(cadCamList).execute();
    }

    @Override
    public void onDetailFragmentPart3CastSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3CastSpinnerLoad()");

        new LoadCastsList(castList).execute();
    }

    @Override
    public void onDetailFragmentPart3ElementsProsthesisLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3ElementsProsthesisLoad()");

        new LoadElementsProsthesisList(elementProsthesisList).execute();
    }

    @Override
    public void onDetailFragmentPart3RiseElementsLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3RiseElementsLoad()");

        new LoadRiseElementsList(riseElementList).execute();
    }

    @Override
    public void onDetailFragmentPart3ColorSpinnerLoad(String colorThemeId) {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3ColorSpinnerLoad(String colorThemeId)");

        // Colors are loaded per theme. Asking for a new theme id clears the earlier theme's colors
        // before the query runs.
        new LoadColorsList(colorList, colorThemeId).execute();
    }

    @Override
    public void onDetailFragmentPart3ColorThemeSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3ColorThemeSpinnerLoad()");

        new LoadColorsThemesList(colorThemeList).execute();
    }

    /**
     * Loads rise elements into riseElementList. A null result, or a null fragment, leaves the list
     * empty and the fragment untouched.
     */
    private class LoadRiseElementsList extends AsyncTask<Void, Integer, List<RiseElement>> {

        private List<RiseElement> riseElements;
        private RiseElementsDataSource dataSource;

        LoadRiseElementsList(List<RiseElement> list) {
            this.dataSource = RiseElementsDataSource.getInstance();
            this.riseElements = list;
            this.riseElements.clear();
        }

        @Override
        protected List<RiseElement> doInBackground(Void... params) {
            return dataSource.getRiseElementsList();
        }

        @Override
        protected void onPostExecute(List<RiseElement> result) {
            if (result != null) {
                if (detailAddFragmentPart3 != null) {
                    // The list is filled here, on the main thread after the background read, and
                    // not inside doInBackground.
                    riseElements.addAll(result);
                    detailAddFragmentPart3.setRiseElementsList(riseElements);
                    Log.d(TAG_DEBUG, "onPostExecute " + riseElements.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Follows the same clear-then-refill flow for prosthesis elements. Its data source is taken in
     * the field initializer instead of the constructor, which does not change the order of steps.
     */
    private class LoadElementsProsthesisList extends AsyncTask<Void, Integer, List<ElementProsthesis>> {

        private List<ElementProsthesis> elementProsthesisTempList;
        private ElementsProsthesisDataSource dataSource = ElementsProsthesisDataSource.getInstance();

        LoadElementsProsthesisList(List<ElementProsthesis> list) {
            this.elementProsthesisTempList = list;
            this.elementProsthesisTempList.clear();
        }

        @Override
        protected List<ElementProsthesis> doInBackground(Void... params) {
            return dataSource.getElementsProsthesisList();
        }

        @Override
        protected void onPostExecute(List<ElementProsthesis> result) {
            if (result != null) {
                if (detailAddFragmentPart3 != null) {
                    elementProsthesisTempList.addAll(result);
                    detailAddFragmentPart3.setElementsProsthesisList(elementProsthesisTempList);
                    Log.d(TAG_DEBUG, "onPostExecute " + elementProsthesisTempList.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads colour themes into colorThemeList for the theme spinner.
     */
    private class LoadColorsThemesList extends AsyncTask<Void, Integer, List<ColorTheme>> {

        private List<ColorTheme> colorThemes;
        private ColorThemesDataSource dataSource;

        LoadColorsThemesList(List<ColorTheme> list) {
            this.dataSource = ColorThemesDataSource.getInstance();
            this.colorThemes = list;
            this.colorThemes.clear();
        }

        @Override
        protected List<ColorTheme> doInBackground(Void... params) {
            return dataSource.getColorThemes();
        }

        @Override
        protected void onPostExecute(List<ColorTheme> result) {
            if (result != null) {
                if (detailAddFragmentPart3 != null) {
                    colorThemes.addAll(result);
                    detailAddFragmentPart3.setColorsThemesList(colorThemes);
                    Log.d(TAG_DEBUG, "onPostExecute " + colorThemes.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the colours of one theme into colorList. Its background step also rewrites one stored
     * name before returning the list.
     */
    private class LoadColorsList extends AsyncTask<Void, Integer, List<Color>> {

        private List<Color> colors;
        private ColorsDataSource dataSource;
        private String colorThemeId;

        LoadColorsList(List<Color> list, String colorThemeId) {
            this.dataSource = ColorsDataSource.getInstance();
            this.colors = list;
            this.colors.clear();
            this.colorThemeId = colorThemeId;
        }

        @Override
        protected List<Color> doInBackground(Void... params) {
            // Any colour stored under exactly "Bleach" is renamed to " Bleach", with a leading
            // space, and written back. The list is then read again so the result shows the new
            // name. For example, a theme holding A1 and Bleach ends up stored and returned as A1
            // and " Bleach". Later loads find no match, because equals is exact and
            // case-sensitive.
            List<Color> tmpList =  dataSource.getColorsByColorThemeId(colorThemeId);
            for (Color color : tmpList) {
                if (color.getColor_name().equals("Bleach")) {
                    color.color_name = " Bleach";
                    dataSource.updateColor(color);
                }
            }
            return dataSource.getColorsByColorThemeId(colorThemeId);
        }

        @Override
        protected void onPostExecute(List<Color> result) {
            if (result != null) {
                if (detailAddFragmentPart3 != null) {
                    colors.addAll(result);
                    detailAddFragmentPart3.setColorsList(colors);
                    Log.d(TAG_DEBUG, "onPostExecute " + colors.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads all casts into castList, using the same clear-then-refill flow.
     */
    private class LoadCastsList extends AsyncTask<Void, Integer, List<Cast>> {

        private List<Cast> castList1;
        private CastsDataSource dataSource;

        LoadCastsList(List<Cast> list) {
            this.dataSource = CastsDataSource.getInstance();
            this.castList1 = list;
            this.castList1.clear();
        }

        @Override
        protected List<Cast> doInBackground(Void... params) {
            return dataSource.getAllCasts();
        }

        @Override
        protected void onPostExecute(List<Cast> result) {
            if (result != null) {
                if (detailAddFragmentPart3 != null) {
                    castList1.addAll(result);
                    detailAddFragmentPart3.setCastsList(castList1);
                    Log.d(TAG_DEBUG, "onPostExecute " + castList1.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads CAD_CAM entries into cadCamList, using the same clear-then-refill flow.
     */
    private class LoadCadCamsList extends AsyncTask<Void, Integer, List<CAD_CAM>> {

        private List<CAD_CAM> cad_camList;
        private CAD_CAMsDataSource dataSource;

        LoadCadCamsList(List<CAD_CAM> list) {
            this.dataSource = CAD_CAMsDataSource.getInstance();
            this.cad_camList = list;
            this.cad_camList.clear();
        }

        @Override
        protected List<CAD_CAM> doInBackground(Void... params) {
            return dataSource.getCAD_CAMs();
        }

        @Override
        protected void onPostExecute(List<CAD_CAM> result) {
            if (result != null) {
                if (detailAddFragmentPart3 != null) {
                    cad_camList.addAll(result);
                    detailAddFragmentPart3.setCadCamsList(cad_camList);
                    Log.d(TAG_DEBUG, "onPostExecute " + cad_camList.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads technicians into technicianList, using the same clear-then-refill flow.
     */
    private class LoadTechniciansList extends AsyncTask<Void, Integer, List<Technician>> {

        private List<Technician> techniciansList;
        private TechniciansDataSource dataSource;

        LoadTechniciansList(List<Technician> list) {
            this.dataSource = TechniciansDataSource.getInstance();
            this.techniciansList = list;
            this.techniciansList.clear();
        }

        @Override
        protected List<Technician> doInBackground(Void... params) {
            return dataSource.getTechnicians();
        }

        @Override
        protected void onPostExecute(List<Technician> result) {
            if (result != null) {
                if (detailAddFragmentPart3 != null) {
                    techniciansList.addAll(result);
                    detailAddFragmentPart3.setTechniciansList(techniciansList);
                    Log.d(TAG_DEBUG, "onPostExecute " + techniciansList.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Loads doctors. Its doctorList field shadows the activity field of the same name, but it
     * points to the same list object.
     */
    private class LoadDoctorsList extends AsyncTask<Void, Integer, List<Doctor>> {

        private List<Doctor> doctorList;
        private DoctorsDataSource dataSource;

        LoadDoctorsList(List<Doctor> list) {
            this.dataSource = DoctorsDataSource.getInstance();
            this.doctorList = list;
            this.doctorList.clear();
        }

        @Override
        protected List<Doctor> doInBackground(Void... params) {
            return dataSource.getDoctors();
        }

        @Override
        protected void onPostExecute(List<Doctor> result) {
            if (result != null) {
                if (detailAddFragmentPart3 != null) {
                    doctorList.addAll(result);
                    detailAddFragmentPart3.setDoctorsList(doctorList);
                    Log.d(TAG_DEBUG, "onPostExecute " + doctorList.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Saves a detail locally in the background and then closes the activity.
     */
    private class AddNewDetail extends AsyncTask<Void, Void, Detail> {

        private Detail detail;

        AddNewDetail(Detail detail) {
            this.detail = detail;
        }

        @Override
        protected Detail doInBackground(Void... params) {
            // Before the insert, setPlus1Rating is called with false for the detail's doctor and
            // then for its technician. The order is created through createOrderWithUpdateCache,
            // and its return value reaches onPostExecute without being inspected.
            DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
            doctorsDataSource.setPlus1Rating(detail.doctor, false);
            TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
            techniciansDataSource.setPlus1Rating(detail.technician, false);
            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            return detailsDataSource.createOrderWithUpdateCache(detail);
        }

        @Override
        protected void onPostExecute(Detail detail) {
            super.onPostExecute(detail);
            // A NullPointerException thrown while finishing is printed instead of ending the
            // post-execute step.
            try {
                finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPressSelectFittingDate() {
        Log.d(TAG_DEBUG, "select fitting date");
        // Opens CalendarActivity with the request code also passed as "type". The picked year,
        // month and day come back in onActivityResult.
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
        // The camera is not opened here directly. CameraLoader is started from the permission
        // callbacks further down.
        showConfirmCameraDialog();
    }

    @Override
    public void onPressBtnSelectPhoto() {
        // Builds and launches the gallery picker through GalleryLoader. The pick comes back under
        // REQUEST_TAKE_GALLERY.
        new GalleryLoader().execute();
    }

    @Override
    public void onPressBtnMakeSoundRecord() {
        Intent intent = new Intent(this, VoiceRecorderActivity.class);
        // The recorder's result data URI is read in onActivityResult as the path of the recorded
        // file.
        startActivityForResult(intent, REQUEST_VOICE_RECORD);
    }

    @Override
    public void onPressBtnMakeVideo() {
    }

    /**
     * Routes results by request code. A null data Intent is normal for a camera capture that was
     * given EXTRA_OUTPUT, so with null data only the photo request goes further. There a success
     * refreshes the gallery, and anything else deletes the file reserved for the shot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data == null) {
            // Before API 23, a null data Intent ends handling at once unless it answers the photo
            // request. From 23 on, the else branch below returns for any other code as well, so
            // both levels behave the same.
            if (Build.VERSION.SDK_INT < 23 && requestCode != REQUEST_TAKE_PHOTO) {
                return;
            }
            if (requestCode == REQUEST_TAKE_PHOTO) {
                if (resultCode == RESULT_OK) {
                    Log.e(TAG, "_____________________Activity.RESULT_OK");
                    // After this refresh the code falls through to the switch below, whose photo
                    // case queues a second gallery refresh.
                    new GalleryLoaderUpdater().execute();
                } else {
                    // currentPhotoPath names the most recent file from createImageFile, so a
                    // cancelled capture removes the file reserved for that shot.
                    if (currentPhotoPath != null) {
                        CopyFilesHelper.deleteRecursive(new File(currentPhotoPath));
                    }
                    return;
                }
            } else {
                return;
            }
        }

        // Only RESULT_OK results are dispatched. A cancelled date pick, gallery pick or recording
        // that still returns data is ignored.
        if (resultCode == RESULT_OK) {
            Log.e(TAG, "_____________________Activity.RESULT_OK");
            switch (requestCode) {
                case CODE_RETURN_FITTING_DATE:
                    // Missing extras fall back to the defaults given here instead of failing, so a
                    // result without them still sets a date.
                    int year = data.getIntExtra("year", 1970);
                    int month = data.getIntExtra("month", 1);
                    int day = data.getIntExtra("day", 1);
                    detailAddFragmentPart3.setFittingDate(year, month, day);
                    break;
                case CODE_RETURN_DELIVERY_DATE:
                    year = data.getIntExtra("year", 1970);
                    month = data.getIntExtra("month", 1);
                    day = data.getIntExtra("day", 1);
                    detailAddFragmentPart3.setDeliveryDate(year, month, day);
                    break;
                case REQUEST_TAKE_PHOTO:
                    Log.d("!!!!!", "!!!!!!!!!!!!!!!!!!!");
                    new GalleryLoaderUpdater().execute();
                    break;
                case REQUEST_TAKE_GALLERY:
                    // The file path of the picked image is read from the DATA column of this URI,
                    // and it is copied only when that path exists on disk.
                    Uri imageUri = data.getData();
                    Log.d(TAG, "imageUri = " + (imageUri != null ? imageUri.toString() : null));

                    File tempFile = null;
                    try {
                        // A fresh temp file is created in temp_order first. If that throws
                        // IOException, the whole pick is dropped without a gallery refresh.
                        tempFile = createImageFile();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (tempFile != null) {
                        boolean copied = false;

                        Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
                        if (cursor != null) {
                            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            String selectedPath = null;
                            // An empty cursor or a missing DATA column, where getColumnIndex gives
                            // -1, leaves selectedPath null and skips the copy.
                            if (cursor.moveToFirst() && idx >= 0) {
                                selectedPath = cursor.getString(idx);
                            }
                            cursor.close();
                            File selectedFile = selectedPath != null ? new File(selectedPath) : null;
                            if (selectedFile != null && selectedFile.exists()) {
                                FileChannel source = null;
                                FileChannel destination = null;
                                try {
                                    Log.d(TAG, "selectedFile = " + selectedFile.getAbsolutePath());
                                    Log.d(TAG, "tempFile = " + tempFile.getAbsolutePath());
                                    source = new FileInputStream(selectedFile).getChannel();
                                    destination = new FileOutputStream(tempFile).getChannel();
                                    // copied is set only when transferFrom returns without
                                    // throwing.
                                    destination.transferFrom(source, 0, source.size());
                                    copied = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Each channel is closed in its own try block, so a failure
                                    // closing one still lets the other close.
                                    if (source != null) {
                                        try {
                                            source.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (destination != null) {
                                        try {
                                            destination.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        // The gallery is rebuilt whenever a temp file was created, even if the
                        // query returned no cursor or the copy failed. In that case the new temp
                        // file is first removed from temp_order.
                        if (!copied) {
                            CopyFilesHelper.deleteRecursive(tempFile);
                        }
                        detailAddFragmentPart3.prepareGallery();
                    }
                    break;
                case REQUEST_VOICE_RECORD:
                    Uri recordUri = data.getData();
                    Log.d(TAG, "recordUri = " + recordUri);

                    File tempFile1 = null;
                    try {
                        // The file is named by how many entries temp_voice already holds. An
                        // IOException here skips both the copy and the list refresh.
                        tempFile1 = createRecordFile();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (tempFile1 != null) {
                        boolean copied = false;
                        // The recorder's URI is treated as a plain file path. Its content is
                        // copied into temp_voice, and the source file is deleted only once the
                        // copy has happened.
                        File selectedFile = new File(recordUri.getPath());
                        Log.d(TAG, "selectedFile.exist = ");
                        if (selectedFile.exists()) {
                            Log.d(TAG, "selectedFile.exist = ");
                            FileChannel source = null;
                            FileChannel destination = null;
                            try {
                                Log.d(TAG, "selectedFile = " + selectedFile.getAbsolutePath());
                                Log.d(TAG, "tempFile = " + tempFile1.getAbsolutePath());
                                source = new FileInputStream(selectedFile).getChannel();
                                destination = new FileOutputStream(tempFile1).getChannel();
                                destination.transferFrom(source, 0, source.size());
                                copied = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (source != null) {
                                    try {
                                        source.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (destination != null) {
                                    try {
                                        destination.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        if (copied) {
                            CopyFilesHelper.deleteRecursive(selectedFile);
                        }
                        // The record list is rebuilt whenever the temp file was created, whether
                        // or not the copy succeeded.
                        detailAddFragmentPart3.prepareRecordsList();
                    }
                    break;
                default:
                    // Any other request code that returns RESULT_OK with data throws, so each new
                    // request code needs a case here.
                    throw new IllegalArgumentException("unknown result");
            }
        }
    }

    /**
     * Absolute path of the last file from createImageFile. Each call overwrites it, and
     * onActivityResult deletes that file after a cancelled capture.
     */
    private String currentPhotoPath;

    /**
     * Reserves an empty .jpg in temp_order. Its prefix is JPEG_, a yyyyMMdd_HHmmss timestamp and
     * an underscore. createTempFile adds a unique number before the suffix, so two calls within
     * the same second still get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File directory = new File(FileManager.FILES_DIRECTORY("temp_order"));
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                directory      /* directory */

        );

        // Remembered so that a cancelled capture can delete the file
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Reserves an empty .3gp in temp_voice whose prefix counts the existing entries plus one. With
     * two files already there the prefix is RECORD_3_, and createTempFile appends a unique number,
     * so a repeated count still yields a new name. The directory must exist, since the result of
     * listFiles is used directly.
     */
    private File createRecordFile() throws IOException {

        File directory = new File(FileManager.FILES_DIRECTORY("temp_voice"));
        int directorySize = directory.listFiles().length + 1;

        File record = File.createTempFile(
                "RECORD_" + directorySize + "_",
                ".3gp",
                directory
        );

        String mCurrentRecordPath = "file:" + record.getAbsolutePath();
        Log.d(TAG, "mCurrentRecordPath = " + mCurrentRecordPath);
        return record;
    }

    /**
     * Does no background work. Running it only moves prepareGallery into onPostExecute on the main
     * thread, after the empty background step, instead of calling it inline.
     */
    private class GalleryLoaderUpdater extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e(TAG_DEBUG, "11111");
            if (detailAddFragmentPart3 != null) {
                detailAddFragmentPart3.prepareGallery();
                Log.e(TAG_DEBUG, "2222");
            }
        }
    }

    /**
     * Works like GalleryLoaderUpdater, but for the record list.
     */
    private class RecordsListLoaderUpdater extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e(TAG_DEBUG, "11111");
            if (detailAddFragmentPart3 != null) {
                detailAddFragmentPart3.prepareRecordsList();
                Log.e(TAG_DEBUG, "2222");
            }
        }
    }

    private class GalleryLoader extends AsyncTask<Void, Intent, Intent> {

        @Override
        protected Intent doInBackground(Void... params) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            pickIntent.putExtra("return-data", true);
            return pickIntent;
        }

        @Override
        protected void onPostExecute(Intent aIntent) {
            super.onPostExecute(aIntent);
            startActivityForResult(aIntent, REQUEST_TAKE_GALLERY);
        }
    }

    /**
     * Builds the capture intent and launches it for REQUEST_TAKE_PHOTO. The output file is
     * reserved in the background step through createImageFile, which also updates
     * currentPhotoPath.
     */
    private class CameraLoader extends AsyncTask<Void, Intent, Intent> {

        @Override
        protected Intent doInBackground(Void... params) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 23 the output location is a FileProvider content URI under the authority in
            // R.string.file_provider. Handing a plain file URI to another app throws
            // FileUriExposedException from API 24.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (takePictureIntent.resolveActivity(DetailAddTabsActivity.this.getPackageManager()) != null) {

                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // If the file could not be created, no EXTRA_OUTPUT is set and the intent is
                    // still launched.
                    if (photoFile != null) {
                        Uri photoURI = FileProvider.getUriForFile(ADTD_Application.getContext(), DetailAddTabsActivity.this.getString(R.string.file_provider), photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                }
            } else {
                // Below API 23 a plain file URI is used, and "return-data" is added even when no
                // camera app resolved.
                if (takePictureIntent.resolveActivity(DetailAddTabsActivity.this.getPackageManager()) != null){
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (photoFile!=null){
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        Log.d(TAG_DEBUG, "photoFile is null");
                    }
                }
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
    public void showProgressWait() {
        // Closes any open dialog through cancelDialogs first, so only one wait dialog shows. It
        // cannot be cancelled by back: Try later dismisses it and calls tryLater on the nearby
        // task, and Hide dismisses it and finishes the activity.
        cancelDialogs();
        progressDialogWait = new ProgressDialog(this);
        progressDialogWait.setTitle(getString(R.string.progress_bar_wait_title));
        progressDialogWait.setMessage(getString(R.string.progress_bar_wait_message));
        progressDialogWait.setCancelable(false);
        progressDialogWait.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.try_later), (dialog, which) -> {
                    dialog.dismiss();
                    addDetailViaWifi.tryLater();
                }
        );
        progressDialogWait.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.hide), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }
        );
        progressDialogWait.show();
    }

    @Override
    public void changeProgressDialogMessage(){
        // Acts only while the wait dialog is showing. That dialog is swapped for a non-cancelable
        // one with the in-progress title and message and no buttons, so the user cannot dismiss
        // it.
        if (progressDialogWait != null && progressDialogWait.isShowing()) {
            cancelDialogs();
            progressDialogWait = new ProgressDialog(this);
            progressDialogWait.setTitle(getString(R.string.progress_bar_wait_title_1));
            progressDialogWait.setMessage(getString(R.string.sync_in_progress));
            progressDialogWait.setCancelable(false);
            progressDialogWait.show();
        }
    }

    @Override
    public void jobAfterGrantedStoragePermission() {
        // A storage permission grant leads to the fragment's addPhoto.
        detailAddFragmentPart3.addPhoto();
    }

    @Override
    public void jobAfterGrantedReadStoragePermission() {
        // Both the read-storage grant and the camera grant start the capture through CameraLoader.
        new CameraLoader().execute();
    }

    @Override
    public void jobAfterGrantedCameraPermission() {
        new CameraLoader().execute();
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of one matches index i of the
     * other. addFragment is the only way to add a page, and it is called before setAdapter so the
     * count is fixed when the pager first reads it.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
            // position. This is why onCreate points the fields at the restored instances.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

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
