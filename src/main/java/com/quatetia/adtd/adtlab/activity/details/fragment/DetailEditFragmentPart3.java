package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailEditTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.data.ImagesRecyclerViewAdapter;
import com.quatetia.adtd.adtlab.activity.details.data.RecordsRecyclerViewAdapter;
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoicePlayerActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.customViews.multiSelectSpinner.MultiSpinner;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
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
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are bound only in onActivityCreated, so every public setter and onDetach expect
 * that method to have run. The host must implement OnDetailFragmentPart3Listener, or onAttach
 * throws.
 */
public class DetailEditFragmentPart3 extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both must stay in step or
     * onCreate reads a default 0 mode and a null detail.
     */
    public static final String ARG_MODE_EDIT = "mode_edit";
    public static final String ARG_DETAIL = "detail";
    private static final String TAG = "my_logs";
    /**
     * Read from shared preferences under "is_admin" in onCreateView. It decides whether the
     * technician spinner is shown and loaded, or whether the technician id is taken from
     * preferences instead.
     */
    private boolean isAdmin = false;

    private static final String TAG_DEBUG = ".activity.details.fragment.DetailEditFragmentPart3";
    // 901 or 902, taken from the fragment arguments
    public int modeEdit = DetailEditTabsActivity.MODE_EDIT_FULL;
    /**
     * Technician id sent with the saved detail. Non-admins get it from the "technician_id"
     * preference (default "1"); admins get it from the spinner. save refuses null, "-1" and the
     * empty string.
     */
    private String idTechnician = "1";
    /**
     * Doctor, technician, CAD/CAM, cast and colour lists each hold a "-1" placeholder at index 0
     * ahead of the real items, so a spinner position is also the list index. Theme, rise-element
     * and element lists have no placeholder.
     */
    private List<Doctor> doctorsList = new ArrayList<>();
    private List<Technician> techniciansList = new ArrayList<>();
    private List<CAD_CAM> cadCamList = new ArrayList<>();
    private List<Cast> castList = new ArrayList<>();
    private List<RiseElement> riseElementList = new ArrayList<>();
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();
    private List<ColorTheme> colorThemeList = new ArrayList<>();
    private List<Color> colorList = new ArrayList<>();
    private Spinner selectDoctorSpinner;
    private Spinner selectTechnicianSpinner;
    /**
     * Spinner index of the detail's stored technician (0 if none matched). The technician listener
     * jumps back to it when a change is not allowed.
     */
    private int selectedTechnicianPosition = 0;
    private TextView selectCastTextView;
    private Spinner selectCastOptionSpinner;
    private Spinner selectCadCamOptionSpinner;
    private TextView selectCadCamTextView;
    private Spinner selectColorSpinner;
    private Spinner selectColorThemeSpinner;
    private MultiSpinner riseElementsMultiSpinner;
    private MultiSpinner elementsProsthesisMultiSpinner;
    private TextView tvRiseElementsTitle;
    private TextView tvElementsProsthesisTitle;
    private TextView tvSelectedRiseElements;
    private TextView tvSelectedElementsProsthesis;
    /**
     * Set by TeethInfoTypeProsthesisLoader when at least one tooth's prosthesis type needs CAD/CAM
     * or a cast; read in its onPostExecute to request or hide the matching list.
     */
    private boolean needCadCam = false;
    private boolean needCast = false;
    /**
     * True once a fitting or delivery date is loaded from the detail or picked through
     * setFittingDate or setDeliveryDate. save stores them as 1 or 0 next to the millisecond
     * values.
     */
    private boolean isFirstDate = false;
    private boolean isSecondDate = false;
    /**
     * Distinct prosthesis type ids of the current teeth, with each id stored as both key and
     * value; updateTeeth refills it and the loader reads a copy of it.
     */
    private HashMap<String, String> teethHashMap = new HashMap<>();
    //fields
    private String idDoctor;
    /**
     * Holds "-1" when no tooth needs CAD/CAM (set by the loader), otherwise the id picked in the
     * CAD/CAM spinner; it is passed to the Detail as is.
     */
    private String idCadCam;
    private String idCast;
    /**
     * JSON text with a "riseElements" array of {"riseElement": id} objects. It is built in
     * setRiseElementsList and by the multi-spinner callback, and it becomes "" when the user
     * clears every selection in the callback.
     */
    private String riseElements;
    private String color;
    private String colorTheme;
    /**
     * JSON text with an "elementsProsthesis" array of {"elementProsthesis": id, "count": "n"}
     * objects, where the count is written as a quoted string; it becomes "" when the callback sees
     * nothing selected.
     */
    private String elementsProsthesis;
    /**
     * JSON text whose "teeth" array holds objects with "typeProsthesis" and "tooth" strings.
     * updateTeeth and CreatorDetailLoader both parse it.
     */
    private String teeth;
    //end fields
    private EditText patientSonameEditText;
    private RadioButton patientGanderMale;
    private RadioButton patientGanderFemale;
    private EditText patientAge;
    private EditText fittingDate;
    /**
     * Static, so every instance of this fragment shares it. It starts at the moment the class
     * loads; setFittingDate writes the date fields and the time picker writes hour and minute.
     * save always stores its millisecond value, even when no date was chosen.
     */
    private static Calendar fittingDateAndTime = Calendar.getInstance();
    private EditText fittingTime;
    private EditText deliveryDate;
    /**
     * Same sharing and update rules as fittingDateAndTime, driven by setDeliveryDate and the
     * delivery time picker.
     */
    private static Calendar deliveryDateAndTime = Calendar.getInstance();
    private EditText deliveryTime;
    private EditText details;
    private ImageButton btnPhoto;
    private ImageButton btnSound;
    private Button btnVideo;
    private RecyclerView myRecyclerView;
    private Detail detail;
    private RecyclerView myRecordsRecyclerView;
    private FloatingActionButton floatingActionButton;

    /**
     * The framework recreates fragments through this no-argument constructor; use newInstance so
     * the arguments bundle is present.
     */
    public DetailEditFragmentPart3() {
        // Required empty public constructor
    }

    /**
     * Factory method for bind fragment
     * @return A new instance of fragment DetailEditFragmentPart3.
     */
    public static DetailEditFragmentPart3 newInstance(Detail detail, int modeEdit) {
        // The Detail travels as a Parcelable in the arguments, so it survives the fragment being
        // recreated; onCreate reads it back.
        Bundle args = new Bundle();
        args.putInt(ARG_MODE_EDIT, modeEdit);
        args.putParcelable(ARG_DETAIL, detail);
        DetailEditFragmentPart3 fragment = new DetailEditFragmentPart3();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless setArguments was called, so a fragment not built by
        // newInstance fails here. A missing mode key reads as 0.
        modeEdit = getArguments().getInt(ARG_MODE_EDIT);
        detail = getArguments().getParcelable(ARG_DETAIL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        isAdmin = SharedPreferenceHelper.getBoolean(getContext(), "is_admin", false);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.v2_detail_add_fragment_step3,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // All view lookups and listeners are set up here. Anything posted from here, including the
        // teeth loader's onPostExecute, runs on the main thread only after this method returns, so
        // the fields below are bound by then.
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            Log.e(TAG, "onActivityCreated");
            // Parses the detail's teeth and starts TeethInfoTypeProsthesisLoader, which later
            // shows or hides the CAD/CAM and cast rows.
            setTeeth(detail);

            selectDoctorSpinner = (Spinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_doctor_spinner);
            // One adapter with a single "loading" entry is shared by the doctor, colour theme,
            // colour and both multi spinners until each real list arrives through its setter.
            List<String> defaultValues = new ArrayList<String>();
            defaultValues.add(ADTD_Application.getResString(R.string.loading_text));
            ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item,defaultValues);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectDoctorSpinner.setAdapter(arrayAdapter);

            TextView technicianTextView = (TextView) getView().findViewById(R.id.detail_add_fragment_step3_select_technician_textView);
            selectTechnicianSpinner = (Spinner) getView().findViewById(R.id.detail_add_fragment_step3_technician_spinner);
            // Admins see and load the technician spinner; everyone else keeps the preference-based
            // idTechnician and never gets a technician list.
            if (isAdmin) {
                technicianTextView.setVisibility(View.VISIBLE);
                selectTechnicianSpinner .setVisibility(View.VISIBLE);
                List<String> defaultTechniciansValues = new ArrayList<String>();
                defaultTechniciansValues.add(ADTD_Application.getResString(R.string.loading_text));
                ArrayAdapter<String> techniciansArrayAdapter= new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item,defaultTechniciansValues);
                techniciansArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                selectTechnicianSpinner.setAdapter(techniciansArrayAdapter);
            } else {
                idTechnician = SharedPreferenceHelper.getString(getContext(), "technician_id", "1");
            }

            patientSonameEditText = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_patientSoname);
            patientSonameEditText.setText(detail.patientSoname);

            patientGanderMale = (RadioButton) getView().findViewById(R.id.v2_detail_add_fragment_step3_gander_male);
            // detail.patientGander must not be null here. Any value other than "male" or "female"
            // leaves both buttons unchecked, and save then stores "".
            patientGanderMale.setChecked(detail.patientGander.equals("male"));
            patientGanderFemale = (RadioButton) getView().findViewById(R.id.v2_detail_add_fragment_step3_gander_female);
            patientGanderFemale.setChecked(detail.patientGander.equals("female"));
            // Each click unchecks the other button, so at most one gender stays checked.
            patientGanderMale.setOnClickListener(v -> patientGanderFemale.setChecked(false));
            patientGanderFemale.setOnClickListener(v -> patientGanderMale.setChecked(false));

            patientAge = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_age);
            // An age of 0 is shown as an empty field; save turns an empty field back into 0.
            String patAgeStr = String.valueOf(detail.patientAge);
            if (detail.patientAge == 0) {
                patAgeStr = "";
            }

            patientAge.setText(patAgeStr);

            selectColorThemeSpinner = (Spinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_colorTheme_spinner);

            selectColorSpinner = (Spinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_color_spinner);
            selectColorThemeSpinner.setAdapter(arrayAdapter);
            selectColorSpinner.setAdapter(arrayAdapter);

            // firstDate and secondDate are millisecond strings; Long.parseLong throws
            // NumberFormatException if one is flagged but not numeric.
            if (detail.isFirstDate == 1) {
                DetailEditFragmentPart3.fittingDateAndTime.setTimeInMillis(Long.parseLong(detail.firstDate));
            }
            if (detail.isSecondDate == 1) {
                DetailEditFragmentPart3.deliveryDateAndTime.setTimeInMillis(Long.parseLong(detail.secondDate));
            }

            fittingDate = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_fittingDate);


            fittingTime = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_fittingTime);

            deliveryDate = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_deliveryDate);

            deliveryTime = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_deliveryTime);
            // Formats the stored fitting moment into the two fields: the date as two-digit day,
            // abbreviated month name in the default locale and four-digit year, and the time as
            // 24-hour HH:mm.
            if (detail.isFirstDate == 1) {
                DetailEditFragmentPart3.fittingDateAndTime.setTimeInMillis(Long.parseLong(detail.firstDate));
                DateFormat mDateFormat = new SimpleDateFormat("dd.MMM.yyyy");
                String text = mDateFormat.format(DetailEditFragmentPart3.fittingDateAndTime.getTime());
                fittingDate.setText(text);

                SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
                String timeText = mTimeFormat.format(DetailEditFragmentPart3.fittingDateAndTime.getTime());
                fittingTime.setText(timeText);
                isFirstDate = true;
            }
            // Same handling for the delivery moment; without these flags both text fields stay
            // empty and the flags stay false.
            if (detail.isSecondDate == 1) {
                DetailEditFragmentPart3.deliveryDateAndTime.setTimeInMillis(Long.parseLong(detail.secondDate));
                DateFormat mDateFormat = new SimpleDateFormat("dd.MMM.yyyy");
                String text = mDateFormat.format(DetailEditFragmentPart3.deliveryDateAndTime.getTime());
                deliveryDate.setText(text);

                SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
                String timeText = mTimeFormat.format(DetailEditFragmentPart3.deliveryDateAndTime.getTime());
                deliveryTime.setText(timeText);
                isSecondDate = true;
            }

            // TYPE_NULL keeps the soft keyboard away, so these fields only change through the
            // pickers below.
            fittingDate.setInputType(InputType.TYPE_NULL);
            fittingTime.setInputType(InputType.TYPE_NULL);
            deliveryDate.setInputType(InputType.TYPE_NULL);
            deliveryTime.setInputType(InputType.TYPE_NULL);
            // Both focus and click open the picker: the first tap on an unfocused field only gives
            // focus, and later taps only click. Date picking is handed to the host, which is
            // expected to answer through setFittingDate.
            fittingDate.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    listener.onPressSelectFittingDate();
                }
            });
            fittingDate.setOnClickListener(v -> listener.onPressSelectFittingDate());
            fittingTime.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Opens a 24-hour TimePickerDialog preset from the shared calendar. The
                    // callback writes only HOUR_OF_DAY and MINUTE, so the chosen date is kept, and
                    // it does not change isFirstDate.
                    TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), (timePicker, selectedHour, selectedMinute) -> {
                        DetailEditFragmentPart3.fittingDateAndTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        DetailEditFragmentPart3.fittingDateAndTime.set(Calendar.MINUTE, selectedMinute);
                        SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
                        String timeText = mTimeFormat.format(DetailEditFragmentPart3.fittingDateAndTime.getTime());
                        fittingTime.setText(timeText);
                    }, DetailEditFragmentPart3.fittingDateAndTime.get(Calendar.HOUR_OF_DAY), DetailEditFragmentPart3.fittingDateAndTime.get(Calendar.MINUTE), true);//Yes 24 hour time
                    mTimePicker.show();
                }
            });
            // Click path of the same fitting-time picker, for taps while the field already has
            // focus.
            fittingTime.setOnClickListener(v -> {
                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), (timePicker, selectedHour, selectedMinute) -> {
                    DetailEditFragmentPart3.fittingDateAndTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                    DetailEditFragmentPart3.fittingDateAndTime.set(Calendar.MINUTE, selectedMinute);
                    SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
                    String timeText = mTimeFormat.format(DetailEditFragmentPart3.fittingDateAndTime.getTime());
                    fittingTime.setText(timeText);
                }, DetailEditFragmentPart3.fittingDateAndTime.get(Calendar.HOUR_OF_DAY), DetailEditFragmentPart3.fittingDateAndTime.get(Calendar.MINUTE), true);//Yes 24 hour time
                mTimePicker.show();
            });
            // Delivery date picking also goes through the host, which is expected to call
            // setDeliveryDate.
            deliveryDate.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    listener.onPressSelectDeliveryDate();
                }
            });
            deliveryDate.setOnClickListener(v -> listener.onPressSelectDeliveryDate());
            // Delivery time picker, mirroring the fitting one but writing into
            // deliveryDateAndTime.
            deliveryTime.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    TimePickerDialog mTimePicker2 = new TimePickerDialog(getContext(), (timePicker, selectedHour, selectedMinute) -> {
                        DetailEditFragmentPart3.deliveryDateAndTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        DetailEditFragmentPart3.deliveryDateAndTime.set(Calendar.MINUTE, selectedMinute);
                        SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
                        String timeText = mTimeFormat.format(DetailEditFragmentPart3.deliveryDateAndTime.getTime());
                        deliveryTime.setText(timeText);
                    }, DetailEditFragmentPart3.deliveryDateAndTime.get(Calendar.HOUR_OF_DAY), DetailEditFragmentPart3.deliveryDateAndTime.get(Calendar.MINUTE), true);//Yes 24 hour time
                    mTimePicker2.show();
                }
            });
            // Click path of the delivery time picker for taps while the field already has focus.
            deliveryTime.setOnClickListener(v -> {
                TimePickerDialog mTimePicker2 = new TimePickerDialog(getContext(), (timePicker, selectedHour, selectedMinute) -> {
                    DetailEditFragmentPart3.deliveryDateAndTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                    DetailEditFragmentPart3.deliveryDateAndTime.set(Calendar.MINUTE, selectedMinute);
                    SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
                    String timeText = mTimeFormat.format(DetailEditFragmentPart3.deliveryDateAndTime.getTime());
                    deliveryTime.setText(timeText);
                }, DetailEditFragmentPart3.deliveryDateAndTime.get(Calendar.HOUR_OF_DAY), DetailEditFragmentPart3.deliveryDateAndTime.get(Calendar.MINUTE), true);//Yes 24 hour time
                mTimePicker2.show();
            });
            selectCadCamOptionSpinner = (Spinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_spinnerCadCamOption);

            selectCastOptionSpinner = (Spinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_spinnerCastOption);

            selectCadCamTextView = (TextView) getView().findViewById(R.id.v2_detail_add_fragment_step3_selectCadCamOptionTextView);

            selectCastTextView = (TextView) getView().findViewById(R.id.v2_detail_add_fragment_step3_selectCastOptionTextView);

            // Hidden until setCadCamsList or setCastsList makes them visible; the teeth loader
            // hides them again when no prosthesis type needs them.
            selectCadCamOptionSpinner.setVisibility(View.GONE);
            selectCastOptionSpinner.setVisibility(View.GONE);
            selectCadCamTextView.setVisibility(View.GONE);
            selectCastTextView.setVisibility(View.GONE);

            tvRiseElementsTitle = (TextView) getView().findViewById(R.id.v2_detail_add_fragment_step3_selectRiseElementsTextView);
            tvSelectedRiseElements = (TextView) getView().findViewById(R.id.tv_detail_add_fragment_step3_selected_rise_elements);
            riseElementsMultiSpinner = (MultiSpinner)getView().findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerRiseElements);
            // The multi spinners also start on the shared "loading" adapter; in full edit mode
            // setRiseElementsList and setElementsProsthesisList replace it with setItems.
            riseElementsMultiSpinner.setAdapter(arrayAdapter);

            tvElementsProsthesisTitle = (TextView) getView().findViewById(R.id.v2_detail_add_fragment_step3_selectElementsProsthesisTextView);
            tvSelectedElementsProsthesis = (TextView) getView().findViewById(R.id.tv_detail_add_fragment_step3_selected_elements_prosthesis);
            elementsProsthesisMultiSpinner = (MultiSpinner)getView().findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerElementsProsthesis);
            elementsProsthesisMultiSpinner.setAdapter(arrayAdapter);

            details = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_details);
            details.setText(detail.detailInformation);

            btnPhoto = (ImageButton) getView().findViewById(R.id.v2_detail_add_fragment_step3_btnPhoto);
            btnSound = (ImageButton) getView().findViewById(R.id.v2_detail_add_fragment_step3_btnSound);
            btnVideo = (Button) getView().findViewById(R.id.v2_detail_add_fragment_step3_btnVideo);

            // Photo choice is handled here by addPhoto; sound and video are left to the host.
            btnPhoto.setOnClickListener(v -> DetailEditFragmentPart3.this.addPhoto());
            btnSound.setOnClickListener(v -> listener.onPressBtnMakeSoundRecord());
            btnVideo.setOnClickListener(v -> listener.onPressBtnMakeVideo());


            myRecyclerView = (RecyclerView) getView().findViewById(R.id.v2_detail_add_fragment_step3_photosRecycleView);
            // Photos scroll horizontally; the records list below uses the default vertical layout.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            myRecyclerView.setAdapter(null);
            myRecyclerView.setLayoutManager(layoutManager);
            myRecyclerView.setHasFixedSize(true);
            // Stays hidden until prepareGallery finds at least one file for this detail.
            myRecyclerView.setVisibility(View.GONE);

            myRecordsRecyclerView = (RecyclerView) getView().findViewById(R.id.detail_add_fragment_step3_records_RecycleView);
            LinearLayoutManager layoutRecordsManager = new LinearLayoutManager(getActivity());
            myRecordsRecyclerView.setAdapter(null);
            myRecordsRecyclerView.setLayoutManager(layoutRecordsManager);
            myRecordsRecyclerView.setHasFixedSize(true);
            // Stays hidden until prepareRecordsList, called at the end of this method, finds
            // recorded files.
            myRecordsRecyclerView.setVisibility(View.GONE);

            floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_detail_add_fragment_done);
            // Hides the soft keyboard for this view's window before save runs, since save may show
            // a validation toast.
            floatingActionButton.setOnClickListener(v -> {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                DetailEditFragmentPart3.this.save();
            });

            // Each request is answered through the matching public setter. Themes are requested
            // with the detail's colour id, and colours are requested later from the theme
            // spinner's selection. CAD/CAM and cast lists are requested from the teeth loader, not
            // here.
            listener.onDetailFragmentPart3DoctorSpinnerLoad();
            if (isAdmin) {
                listener.onDetailFragmentPart3TechnicianSpinnerLoad();
            }
            listener.onDetailFragmentPart3ElementsProsthesisLoad();
            listener.onDetailFragmentPart3RiseElementsLoad();
            listener.onDetailFragmentPart3ColorThemeSpinnerLoad(detail.colorTeeth);

            Log.d(TAG_DEBUG, "onActivityCreated");
            // Reads the records directory on the main thread and fills the records list if any
            // files exist.
            prepareRecordsList();
        }
    }

    /**
     * Item 0 asks the host to confirm a camera shot, any other item asks it to confirm reading
     * from storage. The host must be a DetailEditTabsActivity, or the cast throws
     * ClassCastException.
     */
    public void addPhoto() {
        String[] items = new String[]{ADTD_Application.getResString(R.string.detail_add_getPhotoFromCamera),
                ADTD_Application.getResString(R.string.detail_add_getPhotoFromGallery)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(ADTD_Application.getResString(R.string.detail_add_getPhotoDialogText));

        builder.setItems(items, (dialog, which) -> {
            if (which == 0) {
                ((DetailEditTabsActivity) getActivity()).showConfirmCameraDialog();
            } else {
                ((DetailEditTabsActivity) getActivity()).showConfirmStoreDialog();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Checks run in order: teeth, then doctor, then technician, each showing its own toast and
     * building nothing on failure. Once they pass, the done button is disabled, so further taps do
     * nothing while CreatorDetailLoader runs; only an age that fails to parse re-enables it here.
     */
    private void save() {
        String gander;
        // The gender text saved with the detail is "male", "female" or "" when neither button is
        // checked.
        if (this.patientGanderMale.isChecked()) {
            gander = "male";
        } else if (this.patientGanderFemale.isChecked()) {
            gander = "female";
        } else {
            gander = "";
        }

        int patientAgeValue = 0;
        // Both moments are always saved from the shared calendars; the isFirstDate and
        // isSecondDate flags tell whether they were actually set.
        String firstDate = String.valueOf(DetailEditFragmentPart3.fittingDateAndTime.getTimeInMillis());
        String secondDate = String.valueOf(DetailEditFragmentPart3.deliveryDateAndTime.getTimeInMillis());
        if (teeth != null) {
            // "-1" is the placeholder doctor and null means nothing is selected yet, for example
            // when the doctor list came back empty.
            if (idDoctor != null && !idDoctor.equals("-1")) {
                if (idTechnician != null && !idTechnician.equals("-1") && !idTechnician.isEmpty()) {
                    floatingActionButton.setEnabled(false);

                    // An empty field keeps age 0; text such as "4a" fails Integer.parseInt, shows
                    // the not-an-integer toast and aborts without saving.
                    if (patientAge.getText().length() > 0) {
                        try {
                            patientAgeValue = Integer.parseInt(patientAge.getText().toString());
                        } catch (NumberFormatException nfe) {
                            System.out.println("Could not parse " + nfe);
                            Toast.makeText(getContext().getApplicationContext(), ADTD_Application.getResString(R.string.detail_add_notIntAge), Toast.LENGTH_LONG).show();
                            floatingActionButton.setEnabled(true);
                            return;
                        }
                    }

                    // in edit mode the stored selection of the detail is kept
                    if (DetailEditFragmentPart3.this.modeEdit == DetailEditTabsActivity.MODE_EDIT_LIMITED) {
                        // In limited mode the stored teeth, elements and rise elements replace
                        // whatever the widgets hold, so edits there are ignored. A fully paid
                        // detail also keeps its stored technician, which matches the lock in the
                        // technician spinner.
                        teeth = detail.teeth;
                        elementsProsthesis = detail.elementsProsthesis;
                        riseElements = detail.riseElements;
                        if (detail.fullPayment == 1) {
                            idTechnician = detail.technician;
                        }
                    }
                    // The constructor receives the current field values, the fixed "photos",
                    // "videos" and "audios" texts and 0.0 prices. CreatorDetailLoader overwrites
                    // endPrice and endPriceForTechnician before the host sees the detail.
                    Detail newDetail = new Detail(detail._id, teeth, color, elementsProsthesis,
                            riseElements, firstDate, secondDate, (isFirstDate ? 1 : 0),
                            (isSecondDate ? 1 : 0), detail.isSended, idDoctor, patientSonameEditText.getText().toString(),
                            gander, patientAgeValue, details.getText().toString(), idCast, idCadCam,
                            "photos", "videos", "audios", detail.payed, 0.0, 1, detail.needSync,
                            idTechnician, detail.fullPayment, 0.0, detail.combinedDetailId,
                            detail.isCombined, detail.typeDetail);

                    // Prices are computed off the main thread and the finished detail goes to
                    // listener.onDetailEdited.
                    new CreatorDetailLoader(newDetail).execute();
                } else {
                    Toast.makeText(getContext().getApplicationContext(),
                            ADTD_Application.getResString(R.string.detail_add_technician_not_selected),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext().getApplicationContext(),
                        ADTD_Application.getResString(R.string.detail_add_doctor_not_selected),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getContext().getApplicationContext(),
                    ADTD_Application.getResString(R.string.detail_add_teethError),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The host is taken from getActivity rather than the context argument; a host that does not
     * implement the listener makes attaching fail at once with IllegalStateException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof OnDetailFragmentPart3Listener) {
            listener = (OnDetailFragmentPart3Listener) getActivity();

        } else {
            throw new IllegalStateException("Activity must implement fragment's OnDetailFragmentPart3Listener.");
        }

    }

    /**
     * Swaps in the no-op listener, so that callbacks arriving after detach, such as a loader's
     * onPostExecute, reach nothing. It then drops the click and focus listeners that capture this
     * fragment. The buttons and fields must already have been bound by onActivityCreated.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;

        btnPhoto.setOnClickListener(null);
        btnSound.setOnClickListener(null);
        btnVideo.setOnClickListener(null);
        patientGanderMale.setOnClickListener(null);
        patientGanderFemale.setOnClickListener(null);
        fittingDate.setOnFocusChangeListener(null);
        fittingDate.setOnClickListener(null);
        fittingTime.setOnFocusChangeListener(null);
        fittingTime.setOnClickListener(null);
        deliveryDate.setOnFocusChangeListener(null);
        deliveryDate.setOnClickListener(null);
        deliveryTime.setOnFocusChangeListener(null);
        deliveryTime.setOnClickListener(null);
        teethHashMap.clear();
    }

   /**
    * Called by the host after its date picker. monthOfYear is zero-based like Calendar.MONTH, and
    * the hour and minute already in the calendar are kept. It needs fittingDate to be bound.
    */
   public void setFittingDate(int year, int monthOfYear, int dayOfMonth) {
       fittingDateAndTime.set(Calendar.YEAR, year);
       fittingDateAndTime.set(Calendar.MONTH, monthOfYear);
       fittingDateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
       DateFormat mDateFormat = new SimpleDateFormat("dd.MMM.yyyy");
       String text = mDateFormat.format(DetailEditFragmentPart3.fittingDateAndTime.getTime());
       fittingDate.setText(text);
       isFirstDate = true;
   }

    /**
     * Delivery counterpart of setFittingDate, with the same zero-based month and kept time of day.
     */
    public void setDeliveryDate(int year, int monthOfYear, int dayOfMonth) {
        deliveryDateAndTime.set(Calendar.YEAR, year);
        deliveryDateAndTime.set(Calendar.MONTH, monthOfYear);
        deliveryDateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        DateFormat mDateFormat = new SimpleDateFormat("dd.MMM.yyyy");
        String text = mDateFormat.format(deliveryDateAndTime.getTime());
        deliveryDate.setText(text);
        isSecondDate = true;
    }

    /**
     * Puts the placeholder doctor first, then preselects the detail's stored doctor at its list
     * index plus one. Example: if detail.doctor matches doctors[2], the spinner shows position 3.
     * With no match, position 0 gives idDoctor "-1" and save refuses until a real doctor is
     * picked.
     */
    public void setDoctorsList(List<Doctor> doctors) {
        doctorsList.clear();
        Doctor defVal = new Doctor("-1", ADTD_Application.getResString(R.string.detail_add_doctor_not_selected_item),
                "", "", "", "", "", "", "", "", 0, 0.0, 0,
                0, 0);
        doctorsList.add(defVal);
        doctorsList.addAll(doctors);

        if (doctors.size() > 0) {
            int selectPosition = 0;
            for (int index = 0; index < doctors.size(); index++) {
                if (doctors.get(index)._id.equals(detail.doctor)) {
                    selectPosition = index + 1;
                    break;
                }
            }
            DoctorSpinnerAdapter adapter = new DoctorSpinnerAdapter(getContext(),
                    android.R.layout.simple_spinner_item, doctorsList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectDoctorSpinner.setAdapter(adapter);
            selectDoctorSpinner.setSelection(selectPosition);
            // setSelection does not call the listener immediately; the spinner reports the
            // selection after layout, and that report sets idDoctor.
            selectDoctorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    DetailEditFragmentPart3.this.idDoctor = doctorsList.get(position)._id;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    idDoctor = null;
                }
            });
        } else {//if list is clear
            List<String> defaultValues = new ArrayList<String>();
            defaultValues.add(ADTD_Application.getResString(R.string.list_empty));
            ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item,defaultValues);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectDoctorSpinner.setAdapter(arrayAdapter);
        }

    }

    /**
     * Works like setDoctorsList, with the placeholder at 0 and the stored technician at index plus
     * one, and it remembers that index in selectedTechnicianPosition. The adapter is built on the
     * application context.
     */
    public void setTechniciansList(List<Technician> technicians) {
        techniciansList.clear();
        Technician defVal = new Technician("-1", ADTD_Application.getResString(R.string.detail_add_technician_not_selected_item),
                "", "", "", "", "", "", "", "", 0,
                0.0, 0, 0, 0, "", 0);
        techniciansList.add(defVal);
        techniciansList.addAll(technicians);

        if (technicians.size() > 0) {
            selectedTechnicianPosition = 0;
            for (int index = 0; index < technicians.size(); index++) {
                if (technicians.get(index)._id.equals(detail.technician)) {
                    selectedTechnicianPosition = index + 1;
                    break;
                }
            }
            TechnicianSpinnerAdapter adapter = new TechnicianSpinnerAdapter(ADTD_Application.getContext(),
                    android.R.layout.simple_spinner_item, techniciansList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Guards against a call before onActivityCreated has bound the spinner.
            if(selectTechnicianSpinner != null) {
                selectTechnicianSpinner.setAdapter(adapter);
                selectTechnicianSpinner.setSelection(selectedTechnicianPosition);
                selectTechnicianSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // a fully paid detail keeps its technician once it is edited
                        if (modeEdit == DetailEditTabsActivity.MODE_EDIT_FULL || detail.fullPayment == 0) {
                            // When the spinner jumps back, it reports position
                            // selectedTechnicianPosition again, which matches neither branch's
                            // action, so the revert does not loop. idTechnician then keeps its
                            // earlier value, and save replaces it with detail.technician anyway.
                            idTechnician = techniciansList.get(position)._id;
                        } else if (position != selectedTechnicianPosition) {
                            selectTechnicianSpinner.setSelection(selectedTechnicianPosition);
                            Toast.makeText(getContext(),
                                    R.string.hint_can_not_change_technician,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        idTechnician = null;
                    }
                });
            }
        } else {//if list is clear
            List<String> defaultValues = new ArrayList<String>();
            defaultValues.add(ADTD_Application.getResString(R.string.list_empty));
            ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item,defaultValues);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if(selectTechnicianSpinner != null)
                selectTechnicianSpinner.setAdapter(arrayAdapter);
        }
    }

    /**
     * Selection rule: a real id equal to detail.cadCam wins and stops the scan; otherwise the last
     * item flagged isDefault wins. Example with [placeholder, A default, B]: stored "-1" matches
     * the placeholder without stopping, then A's default flag gives 1; stored "B" gives 1, then 2
     * and stops. The scan includes the placeholder at index 0.
     */
    public void setCadCamsList(List<CAD_CAM> cadCamsList) {
        cadCamList.clear();
        CAD_CAM defValue = new CAD_CAM("-1",
                ADTD_Application.getResString(R.string.detail_add_cadCam_not_selected_item),
                "", "", "", "", 0, 0, 0);
        cadCamList.add(defValue);
        cadCamList.addAll(cadCamsList);
        android.util.Log.e(TAG, "setCadCamsList cadCamList.size() = " + cadCamList.size());
        if (cadCamsList.size() > 0) {
            int selectPosition = 0;
            for (int index = 0; index < cadCamList.size(); index++) {
                if (cadCamList.get(index)._id.equals(detail.cadCam)) {
                    selectPosition = index;
                    if (!cadCamList.get(index)._id.equals("-1")) {
                        break;
                    }
                }
                if (cadCamList.get(index).isDefault == 1) {
                    selectPosition = index;
                }
            }
            CadCamSpinnerAdapter adapter = new CadCamSpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, cadCamList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectCadCamOptionSpinner.setAdapter(adapter);
            selectCadCamOptionSpinner.setSelection(selectPosition);
            selectCadCamOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    DetailEditFragmentPart3.this.idCadCam = cadCamList.get(position)._id;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Fallback when the spinner reports nothing selected: keep the first real
                    // entry if it is flagged default, otherwise clear the id.
                    if (cadCamList.size() > 1 && cadCamList.get(1).isDefault == 1) {
                        DetailEditFragmentPart3.this.idCadCam = cadCamList.get(1)._id;
                    } else {
                        DetailEditFragmentPart3.this.idCadCam = null;
                    }
                }
            });
        } else {//if list is clear
            List<String> defaultValues = new ArrayList<String>();
            defaultValues.add(ADTD_Application.getResString(R.string.list_empty));
            ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item,defaultValues);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectCadCamOptionSpinner.setAdapter(arrayAdapter);
        }
        // Shown in both branches, so the row is visible even when the list came back empty; the
        // teeth loader is what hides it when no type needs CAD/CAM.
        selectCadCamOptionSpinner.setVisibility(View.VISIBLE);
        selectCadCamTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same selection rule as setCadCamsList, matched against detail.cast. Example with
     * [placeholder, X, Y default] and stored "X": index 1 matches and stops, so Y's default flag
     * is never reached.
     */
    public void setCastsList(List<Cast> casts) {

        castList.clear();
        Cast defValue = new Cast("-1",
                ADTD_Application.getResString(R.string.detail_add_cast_not_selected_item), ""
                , "", "", "", "", "", "",
                0, 0, 0);
        castList.add(defValue);
        castList.addAll(casts);

        if (casts.size() > 0) {
            int selectPosition = 0;
            Log.e(TAG, "castList.size() =" + castList.size() + " casts.size() =" + casts.size());
            for (int index = 0; index < castList.size(); index++) {
                Log.e(TAG, "index =" + index + " detail.cast =" + detail.cast + " castList.get(index).isDefault =" + castList.get(index).isDefault);
                if (castList.get(index)._id.equals(detail.cast)) {
                    selectPosition = index;
                    if (!castList.get(index)._id.equals("-1")) {
                        break;
                    }
                }
                if (castList.get(index).isDefault == 1) {
                    selectPosition = index;
                }
            }
            CastSpinnerAdapter adapter = new CastSpinnerAdapter(getContext(),
                    android.R.layout.simple_spinner_item, castList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectCastOptionSpinner.setAdapter(adapter);
            selectCastOptionSpinner.setSelection(selectPosition);
            selectCastOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    DetailEditFragmentPart3.this.idCast = castList.get(position)._id;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Same fallback as for CAD/CAM: the first real cast if it is flagged default,
                    // otherwise no id.
                    if (castList.size() > 1 && castList.get(1).isDefault == 1) {
                        DetailEditFragmentPart3.this.idCast = castList.get(1)._id;
                    } else {
                        DetailEditFragmentPart3.this.idCast = null;
                    }
                }
            });
        } else {//if list is clear
            List<String> defaultValues = new ArrayList<String>();
            defaultValues.add(ADTD_Application.getResString(R.string.list_empty));
            ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item,defaultValues);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectCastOptionSpinner.setAdapter(arrayAdapter);
        }
        // Shown even for an empty list; TeethInfoTypeProsthesisLoader hides the row and sets
        // idCast to "-1" when no type needs a cast.
        selectCastOptionSpinner.setVisibility(View.VISIBLE);
        selectCastTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the placeholder colour first, then preselects the first entry whose id equals
     * detail.colorTeeth, or the placeholder when none does, in which case "-1" is saved as the
     * colour. It is called again after every theme change, so the stored colour is picked again
     * only if the new theme contains it.
     */
    public void setColorsList(List<Color> colors) {
        colorList.clear();
        Color defValue = new Color("-1", "",
                ADTD_Application.getResString(R.string.detail_add_color_not_selected_item), 0);
        colorList.add(defValue);
        colorList.addAll(colors);

        if (colorList.size() > 0) {
            int selectPosition = 0;
            for (int index = 0; index < colorList.size(); index++) {
                if (colorList.get(index)._id.equals(detail.colorTeeth)) {
                    selectPosition = index;
                    break;
                }
            }
            ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(getContext(),
                    android.R.layout.simple_spinner_item, colorList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectColorSpinner.setAdapter(adapter);
            selectColorSpinner.setSelection(selectPosition);
            selectColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    DetailEditFragmentPart3.this.color = colorList.get(position)._id;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    DetailEditFragmentPart3.this.color = null;
                }
            });
        } else {//if list is clear
            List<String> defaultValues = new ArrayList<String>();
            defaultValues.add(ADTD_Application.getResString(R.string.list_empty));
            ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item,defaultValues);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectColorSpinner.setAdapter(arrayAdapter);
        }
    }

    /**
     * Themes have no placeholder; the theme of the order's colour is preselected. The colors are
     * requested from the item-selected callback, not from here, so the color list always follows
     * the theme currently selected.
     */
    public void setColorsThemesList(List<ColorTheme> colorThemesList, String colorThemeId) {

        // Unlike the other lists, no placeholder is added, so position 0 is the first real theme.
        colorThemeList.clear();
        colorThemeList.addAll(colorThemesList);

        if (colorThemeList.size() > 0) {
            ColorThemeSpinnerAdapter adapter = new ColorThemeSpinnerAdapter(getContext(),
                    android.R.layout.simple_spinner_item, colorThemeList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectColorThemeSpinner.setAdapter(adapter);
            // The scan has no break, so if ids repeat the last match wins; with no match the first
            // theme is selected and its colours are loaded.
            int selectPosition = 0;
            for (int index = 0; index < colorThemeList.size(); index++) {
                if (colorThemeList.get(index)._id.equals(colorThemeId)) {
                    selectPosition = index;
                }
            }
            selectColorThemeSpinner.setSelection(selectPosition);
            selectColorThemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    DetailEditFragmentPart3.this.colorTheme = colorThemeList.get(position)._id;
                    // Runs for the initial setSelection as well, so the colour list is first
                    // requested here, once the theme spinner settles.
                    listener.onDetailFragmentPart3ColorSpinnerLoad(colorTheme);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    DetailEditFragmentPart3.this.colorTheme = null;
                }
            });
        } else {//if list is clear
            List<String> defaultValues = new ArrayList<String>();
            defaultValues.add(ADTD_Application.getResString(R.string.list_empty));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item, defaultValues);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectColorThemeSpinner.setAdapter(arrayAdapter);
        }
    }

    /**
     * Limited mode shows the stored elements as read-only text, or hides the row; full mode fills
     * the multi spinner with names, ticks and counts taken from the stored JSON. Both branches
     * first replace elementProsthesisList with the new list.
     */
    public void setElementsProsthesisList(List<ElementProsthesis> elementsProsthesisList) {
        elementProsthesisList.clear();
        elementProsthesisList.addAll(elementsProsthesisList);
        if (modeEdit == DetailEditTabsActivity.MODE_EDIT_LIMITED) {
            elementsProsthesisMultiSpinner.setVisibility(View.GONE);
            if (elementProsthesisList.size() > 0 && detail.elementsProsthesis != null &&
                    detail.elementsProsthesis.length() > 2) {
                // Drops the first character and the last three of the visualiser's text. For a
                // 10-character result, characters 1 to 6 remain; results of two characters or
                // fewer hide the row and its title.
                String text = OrderVisualiser.countElementsProsthesis(detail);
                if (text.length() > 2) {
                    text = text.substring(1, text.length() - 3);
                    tvSelectedElementsProsthesis.setVisibility(View.VISIBLE);
                    tvSelectedElementsProsthesis.setText(text);
                    // Tapping the read-only text only explains that it cannot be changed.
                    tvSelectedElementsProsthesis.setOnClickListener(v -> Toast.makeText(getContext(),
                            R.string.hint_can_not_change, Toast.LENGTH_SHORT).show());
                } else {
                    tvSelectedElementsProsthesis.setVisibility(View.GONE);
                    tvElementsProsthesisTitle.setVisibility(View.GONE);
                }
            } else {
                tvSelectedElementsProsthesis.setVisibility(View.GONE);
                tvElementsProsthesisTitle.setVisibility(View.GONE);
            }
        } else {
            if (elementProsthesisList.size() > 0) {
                elementsProsthesisMultiSpinner.setAdapter(null);
                List<String> elementProsthesis = new ArrayList<String>();
                // Both arrays run parallel to elementProsthesisList: valuesSelected ticks the
                // items found in the stored JSON and valuesCount holds their counts, with 0 for
                // items not found.
                boolean[] valuesSelected = new boolean[elementProsthesisList.size()];
                int[] valuesCount = new int[elementProsthesisList.size()];
                HashMap<String, Integer> elementsProsthesisHashMap = new HashMap<>();
                // Reads the stored {"elementsProsthesis": [{"elementProsthesis": id, "count": n}]}
                // text. getInt also accepts the quoted count strings this class writes. A parse
                // error is only printed, leaving whatever entries were read before it.
                if (detail.elementsProsthesis != null && detail.elementsProsthesis.length() > 2) {
                    String riseElementTempId;
                    try {
                        JSONObject dataJsonObj = new JSONObject(detail.elementsProsthesis);
                        JSONArray elementsProsthesisJSON = dataJsonObj.getJSONArray("elementsProsthesis");
                        for (int index = 0; index < elementsProsthesisJSON.length(); index++) {
                            JSONObject elementProsthesisJSON = elementsProsthesisJSON.getJSONObject(index);
                            riseElementTempId = elementProsthesisJSON.getString("elementProsthesis");
                            int elementsProsthesisCount = elementProsthesisJSON.getInt("count");
                            elementsProsthesisHashMap.put(riseElementTempId, elementsProsthesisCount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String defValues = "";
                // The JSON is rebuilt now from the stored matches, so save has a value even if the
                // user never opens the spinner. Example for one match: {"data":
                // "elementsProsthesisSelected", "elementsProsthesis": [{"elementProsthesis": "7",
                // "count": "2"}]}. With no matches the array stays empty rather than the text
                // becoming "".
                this.elementsProsthesis = "{\n\"data\": \"elementsProsthesisSelected\",\n\"elementsProsthesis\": [";
                String tempParamList = "";
                for (int index = 0; index < elementProsthesisList.size(); index++) {//let and set position for default
                    elementProsthesis.add(elementProsthesisList.get(index).name);
                    String key = elementProsthesisList.get(index)._id;
                    // Only ids that are still in the current catalogue are kept; stored ids
                    // missing from the list are dropped from both the ticks and the rebuilt JSON.
                    boolean tempValue = elementsProsthesisHashMap.containsKey(key);
                    valuesSelected[index] = tempValue;
                    if (tempValue) {
                        valuesCount[index] = elementsProsthesisHashMap.get(key);
                        defValues += (elementProsthesisList.get(index).name + " - " +
                                String.format(ADTD_Application.getResString(R.string.countFormat), valuesCount[index]));
                        defValues += "; ";
                        if (!tempParamList.equals(""))
                            tempParamList += ", ";
                        tempParamList += "\n{\"elementProsthesis\": \"" + elementsProsthesisList.get(index)._id +
                                "\",\n\"count\": \"" + valuesCount[index] + "\"}";
                    }
                }
                this.elementsProsthesis += tempParamList;
                this.elementsProsthesis += "]}";
                // Removes the trailing "; " left by the last entry; if nothing matched, the
                // spinner caption becomes the "not selected" text.
                if (defValues.length() > 0) {
                    defValues = defValues.substring(0, defValues.length() - 2);
                } else {
                    defValues = ADTD_Application.getResString(R.string.detail_add_elementProsthesis_not_selected_item);
                }
                elementsProsthesisMultiSpinner.setItems(elementProsthesis,
                        defValues,
                        ADTD_Application.getResString(R.string.detail_add_elementProsthesis_selectedAll_item),
                        ADTD_Application.getResString(R.string.detail_add_elementProsthesis_not_selected_item),
                        ADTD_Application.getResString(R.string.detail_add_elementProsthesis_dialogCount),
                        ADTD_Application.getResString(R.string.detail_add_elementProsthesis_dialogCountText),
                        (selected, count) -> {
                            DetailEditFragmentPart3.this.elementsProsthesis = "{\n\"data\": \"elementsProsthesisSelected\",\n\"elementsProsthesis\": [";
                            String tempParam = "";
                            boolean isEmpty = true;
                            for (int i = 0; i < elementProsthesisList.size(); i++) {
                                if (selected[i]) {
                                    isEmpty = false;
                                    if (!tempParam.equals(""))
                                        tempParam += ", ";
                                    tempParam += ("\n{\"elementProsthesis\": \"" + elementsProsthesisList.get(i)._id +
                                            "\",\n\"count\": \"" + count[i] + "\"}");
                                }
                            }
                            DetailEditFragmentPart3.this.elementsProsthesis += tempParam;
                            DetailEditFragmentPart3.this.elementsProsthesis += "]}";
                            if (isEmpty)
                                DetailEditFragmentPart3.this.elementsProsthesis = "";
                        });
                // Applies the initial ticks and counts after setItems, so the spinner opens
                // matching the stored detail.
                elementsProsthesisMultiSpinner.setValues(valuesSelected, valuesCount);
            } else {//if list is clear
                List<String> defaultValues = new ArrayList<String>();
                defaultValues.add(ADTD_Application.getResString(R.string.list_empty));
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item, defaultValues);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                elementsProsthesisMultiSpinner.setAdapter(arrayAdapter);
            }
        }
    }

    /**
     * Mirrors setElementsProsthesisList without counts. Limited mode shows the visualiser text
     * with its first two and last three characters removed; full mode ticks the stored ids and
     * rebuilds the riseElements JSON.
     */
    public void setRiseElementsList(List<RiseElement> riseElementsList) {
        riseElementList.clear();
        riseElementList.addAll(riseElementsList);
        if (modeEdit == DetailEditTabsActivity.MODE_EDIT_LIMITED) {
            riseElementsMultiSpinner.setVisibility(View.GONE);
            if (riseElementList.size() > 0 && detail.riseElements != null &&
                    detail.riseElements.length() > 2) {
                String text = OrderVisualiser.countRiseElements(detail);
                if (text.length() > 2) {
                    text = text.substring(2, text.length() - 3);
                    tvSelectedRiseElements.setVisibility(View.VISIBLE);
                    tvSelectedRiseElements.setText(text);
                    tvSelectedRiseElements.setOnClickListener(v -> Toast.makeText(getContext(),
                            R.string.hint_can_not_change, Toast.LENGTH_SHORT).show());
                } else {
                    tvSelectedRiseElements.setVisibility(View.GONE);
                    tvRiseElementsTitle.setVisibility(View.GONE);
                }
            } else {
                tvSelectedRiseElements.setVisibility(View.GONE);
                tvRiseElementsTitle.setVisibility(View.GONE);
            }
        } else {
            if (riseElementList.size() > 0) {
                riseElementsMultiSpinner.setAdapter(null);
                List<String> riseElement = new ArrayList<String>();
                boolean[] valuesSelected = new boolean[riseElementsList.size()];
                HashMap<String, String> riseElementsHashMap = new HashMap<>();
                // Reads the stored {"riseElements": [{"riseElement": id}]} text into a set of ids,
                // again stopping quietly at the first parse error.
                if (detail.riseElements != null && detail.riseElements.length() > 2) {
                    String riseElementTempId;
                    try {
                        JSONObject dataJsonObj = new JSONObject(detail.riseElements);
                        JSONArray riseElementsJSON = dataJsonObj.getJSONArray("riseElements");
                        for (int index = 0; index < riseElementsJSON.length(); index++) {
                            riseElementTempId = riseElementsJSON.getJSONObject(index).getString("riseElement");
                            riseElementsHashMap.put(riseElementTempId, riseElementTempId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Built from the stored ticks straight away, for the same reason as the elements
                // JSON. Example for two ticks: {"data": "riseElementsSelected", "riseElements":
                // [{"riseElement": "3"}, {"riseElement": "5"}]}.
                this.riseElements = "{\n\"data\": \"riseElementsSelected\",\n\"riseElements\": [";
                String tempListParam = "";
                String defValues = "";
                for (int index = 0; index < riseElementList.size(); index++) {//let and set position for default
                    riseElement.add(riseElementList.get(index).name);
                    boolean tempValue = riseElementsHashMap.containsKey(riseElementList.get(index)._id);
                    valuesSelected[index] = tempValue;
                    if (tempValue) {
                        defValues += (riseElementList.get(index).name + ", ");
                        if (!tempListParam.equals(""))
                            tempListParam += ", ";
                        tempListParam += "\n{\"riseElement\": \"" + riseElementList.get(index)._id + "\"}";
                    }
                }
                this.riseElements += tempListParam;
                this.riseElements += "]}";
                // Strips the trailing ", " from the caption, or uses the "not selected" text when
                // nothing matched.
                if (defValues.length() > 0) {
                    defValues = defValues.substring(0, defValues.length() - 2);
                } else {
                    defValues = ADTD_Application.getResString(R.string.detail_add_riseElement_not_selected_item);
                }

                riseElementsMultiSpinner.setItems(riseElement,
                        defValues,
                        ADTD_Application.getResString(R.string.detail_add_riseElement_selectedAll_item),
                        ADTD_Application.getResString(R.string.detail_add_riseElement_not_selected_item),
                        (selected, none) -> {
                            DetailEditFragmentPart3.this.riseElements = "{\n\"data\": \"riseElementsSelected\",\n\"riseElements\": [";
                            String tempParam = "";
                            boolean isEmpty = true;
                            for (int i = 0; i < riseElementList.size(); i++) {
                                if (selected[i]) {
                                    isEmpty = false;
                                    if (!tempParam.equals("")) {
                                        tempParam += ", ";
                                    }
                                    tempParam += "\n{\"riseElement\": \"" + riseElementList.get(i)._id + "\"}";
                                }
                            }
                            DetailEditFragmentPart3.this.riseElements += tempParam;
                            DetailEditFragmentPart3.this.riseElements += "]}";
                            if (isEmpty) {
                                DetailEditFragmentPart3.this.riseElements = "";
                            }
                        });
                riseElementsMultiSpinner.setValues(valuesSelected);
            } else {//if list is clear
                List<String> defaultValues = new ArrayList<String>();
                defaultValues.add(ADTD_Application.getResString(R.string.list_empty));
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item, defaultValues);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                riseElementsMultiSpinner.setAdapter(arrayAdapter);
            }
        }
    }

    /**
     * Replaces both the detail and the teeth text, then re-parses, so CAD/CAM and cast visibility
     * follow the new teeth.
     */
    public void setTeeth(Detail detail) {
        this.detail = detail;
        this.teeth = detail.teeth;
        Log.e(TAG, "setTeeth " + teeth);
        updateTeeth();
    }

    /**
     * Null or "" teeth leave the map and the CAD/CAM and cast rows as they are. A JSON error is
     * printed and no loader starts, so those rows stay hidden. The local array named teeth shadows
     * the field inside the try.
     */
    public void updateTeeth() {
        Log.e(TAG, "updateTeeth");
        if (teeth != null) {
            if (!teeth.equals("")) {
                try {
                    JSONObject dataJsonObj = new JSONObject(teeth);
                    JSONArray teeth = dataJsonObj.getJSONArray("teeth");
                    teethHashMap.clear();
                    for (int i = 0; i < teeth.length(); i++) {
                        JSONObject tooth = teeth.getJSONObject(i);
                        // Only the prosthesis type of each tooth matters here; teeth sharing a
                        // type collapse into one map entry.
                        teethHashMap.put(tooth.getString("typeProsthesis"), tooth.getString("typeProsthesis"));
                    }
                    new TeethInfoTypeProsthesisLoader(teethHashMap).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The photo folder depends on typeDetail: "order" plus the id for a default detail, or that
     * folder under "temp_orders" for a temporary one. For any other type the path stays empty.
     * Every file found becomes one item of the horizontal list.
     */
    public void prepareGallery() {
        String directoryPath = "";
        if (detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
            directoryPath = FileManager.FILES_DIRECTORY("order" + detail._id);
        } else if (detail.typeDetail == ConstantsValues.TEMP_DETAIL) {
            directoryPath = FileManager.FILES_DIRECTORY(
                    "temp_orders" +
                            File.separator + "order" + detail._id);
        }
        Log.e(TAG_DEBUG, directoryPath);
        File targetDirector = new File(directoryPath);

        List<Uri> listUri = new ArrayList<>();
        File[] files = targetDirector.listFiles();
        if(files != null && files.length > 0) {
            for (File file : files) {
                Uri uri = Uri.fromFile(file);
                listUri.add(uri);
            }
            ImagesRecyclerViewAdapter myRecyclerViewAdapter = new ImagesRecyclerViewAdapter(getActivity(), listUri);
            // Opens the tapped file with any app that views images, through ACTION_VIEW and a file
            // Uri.
            myRecyclerViewAdapter.setOnItemClickListener((item, position) -> {
                String stringURI = item.getItemUri();
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(stringURI);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                startActivity(intent);
            });
            // A long press asks for confirmation, deletes the file and rebuilds the list from
            // disk. A failed delete is only logged, and the list is rebuilt either way.
            myRecyclerViewAdapter.setOnItemLongClickListener((item, position) -> {
                final String stringURI = item.getItemUri();
                AlertDialog.Builder quitDialog = new AlertDialog.Builder(getActivity());
                quitDialog.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));

                quitDialog.setPositiveButton(ADTD_Application.getResString(android.R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File deleteTemp = new File(stringURI);
                        if (deleteTemp.delete()) {
                        } else {
                            Log.d(TAG_DEBUG, "Error deleting file");
                        }
                        prepareGallery();
                    }
                });
                quitDialog.setNegativeButton(ADTD_Application.getResString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                });
                quitDialog.show();
            });

            if (myRecyclerView != null) {
                myRecyclerView.setAdapter(myRecyclerViewAdapter);
                if (listUri.size() > 0) {
                    myRecyclerView.setVisibility(View.VISIBLE);
                    myRecyclerView.setAdapter(myRecyclerViewAdapter);
                } else {
                    myRecyclerView.setAdapter(null);
                    myRecyclerView.setVisibility(View.GONE);
                }
            }
        } else {
            if (myRecyclerView != null) {
                myRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the records list the same way as prepareGallery, from "order_record" plus the id, or
     * that folder under "temp_orders_records" for a temporary detail.
     */
    public void prepareRecordsList() {
        String directoryPath = "";
        if (detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
            directoryPath = FileManager.FILES_DIRECTORY("order_record" + detail._id);
        } else if (detail.typeDetail == ConstantsValues.TEMP_DETAIL) {
            directoryPath = FileManager.FILES_DIRECTORY(
                    "temp_orders_records" +
                            File.separator + "order_record" + detail._id);
        }
        Log.e(TAG, directoryPath);
        File targetDirectory = new File(directoryPath);

        List<Uri> listUri = new ArrayList<>();
        File[] files = targetDirectory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                Uri uri = Uri.fromFile(file);
                listUri.add(uri);
            }
            RecordsRecyclerViewAdapter myRecyclerViewAdapter = new RecordsRecyclerViewAdapter(
                    getActivity(), listUri, -1);
            // Tapping a record opens VoicePlayerActivity with the file path and its list position
            // as extras.
            myRecyclerViewAdapter.setOnItemClickListener((item, position) -> {
                String stringURI = item.getItemUri();
                Intent intent = new Intent(getContext(), VoicePlayerActivity.class);
                File file = new File(stringURI);
                intent.putExtra("record_path", stringURI);
                intent.putExtra("record_position", position);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                startActivity(intent);
            });
            // Same confirm, delete and rebuild flow as the photo list, rebuilding the records
            // list.
            myRecyclerViewAdapter.setOnItemLongClickListener((item, position) -> {
                final String stringURI = item.getItemUri();
                AlertDialog.Builder quitDialog = new AlertDialog.Builder(getActivity());
                quitDialog.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));

                quitDialog.setPositiveButton(ADTD_Application.getResString(android.R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File deleteTemp = new File(stringURI);
                                if (deleteTemp.delete()) {
                                } else {
                                    Log.d(TAG_DEBUG, "Error deleting file");
                                }
                                prepareRecordsList();
                            }
                        });
                quitDialog.setNegativeButton(ADTD_Application.getResString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        });
                quitDialog.show();
            });
            if (myRecordsRecyclerView != null) {
                myRecordsRecyclerView.setAdapter(myRecyclerViewAdapter);
                if (listUri.size() > 0) {
                    myRecordsRecyclerView.setVisibility(View.VISIBLE);
                    myRecordsRecyclerView.setAdapter(myRecyclerViewAdapter);
                } else {
                    myRecordsRecyclerView.setAdapter(null);
                    myRecordsRecyclerView.setVisibility(View.GONE);
                }
            }
        } else {
            if (myRecordsRecyclerView != null) {
                myRecordsRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /** Callbacks from this fragment to its host activity.
     */
    public interface OnDetailFragmentPart3Listener {
        void onDetailFragmentPart3DoctorSpinnerLoad();
        void onDetailFragmentPart3TechnicianSpinnerLoad();
        void onDetailFragmentPart3CadCamSpinnerLoad();
        void onDetailFragmentPart3CastSpinnerLoad();
        void onDetailFragmentPart3RiseElementsLoad();
        void onDetailFragmentPart3ElementsProsthesisLoad();
        void onDetailFragmentPart3ColorThemeSpinnerLoad(String colorId);
        void onDetailFragmentPart3ColorSpinnerLoad(String colorThemeId);
        void onDetailEdited(Detail tempDetail);
        void onPressSelectFittingDate();
        void onPressSelectDeliveryDate();
        void onPressBtnMakePhoto();
        void onPressBtnSelectPhoto();
        void onPressBtnMakeSoundRecord();
        void onPressBtnMakeVideo();

    }

    /**
     * Never null: it holds the no-op listener before onAttach and again after onDetach.
     */
    private OnDetailFragmentPart3Listener listener = systemDummyListener;
    /**
     * Shared no-op implementation whose methods do nothing, so calls made while detached are
     * simply dropped.
     */
    private static final OnDetailFragmentPart3Listener systemDummyListener = new OnDetailFragmentPart3Listener() {
        @Override
        public void onDetailFragmentPart3DoctorSpinnerLoad() {

        }

        @Override
        public void onDetailFragmentPart3TechnicianSpinnerLoad() {

        }

        @Override
        public void onDetailFragmentPart3CadCamSpinnerLoad() {

        }
        @Override
        public void onDetailFragmentPart3CastSpinnerLoad() {

        }

        @Override
        public void onDetailFragmentPart3RiseElementsLoad() {

        }

        @Override
        public void onDetailFragmentPart3ElementsProsthesisLoad() {

        }

        @Override
        public void onDetailFragmentPart3ColorThemeSpinnerLoad(String colorId) {

        }

        @Override
        public void onDetailFragmentPart3ColorSpinnerLoad(String colorThemeId) {

        }

        @Override
        public void onDetailEdited(Detail newDetail) {

        }
        @Override
        public void onPressSelectFittingDate() {

        }

        @Override
        public void onPressSelectDeliveryDate() {

        }

        @Override
        public void onPressBtnMakePhoto() {

        }

        @Override
        public void onPressBtnSelectPhoto() {

        }

        @Override
        public void onPressBtnMakeSoundRecord() {

        }

        @Override
        public void onPressBtnMakeVideo() {

        }
    };

    /**
     * Technician price for all teeth of one prosthesis type. The caller sets the id, count, jaw
     * flags, technician id and rise JSON, then calls start once; each call to start appends to
     * riseElementList, so an instance must not be reused.
     */
    private class TempCalculationTeethForTechnician {
        String technicianID;
        String idTypeProsthesis;
        String riseElements;
        double originalPrice = 0.0;
        double technicianPrice = 0.0;
        int count = 0;
        int down_removable = 0;
        int upper_removable = 0;
        private TypeProsthesis tempTypeProsthesis;
        private List<RiseElement> riseElementList = new ArrayList<>();
        public TempCalculationTeethForTechnician() {
        }
        /**
         * Base price is the technician's own price for this type when it is above 0, otherwise the
         * catalogue price. Non-removable types multiply by count. Removable types charge one price
         * per jaw flagged, or a single price when neither jaw is flagged. Example: catalogue 100,
         * no technician price, removable, both jaws flagged: 200 whatever the count. Non-removable
         * with technician price 50 and count 3: 150.
         */
        public double start() {
            double price = 0;
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(idTypeProsthesis);
            originalPrice = tempTypeProsthesis.price;
            PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
            technicianPrice = pricesDataSource.getPriceByTechnicianVsObject(technicianID, "typeProsthesis:" + idTypeProsthesis).newPrice;
            if(technicianPrice > 0) {
                if (tempTypeProsthesis.removable == 0) {
                    price = technicianPrice * count;
                } else {
                    if (upper_removable == 0 && down_removable == 0) {
                        price = technicianPrice;
                    } else {
                        Log.e(TAG_DEBUG, "REMOVABLE d" + down_removable + " u" + upper_removable);
                        price = 0 + (down_removable == 1 ? (technicianPrice * 1.00) : 0) +
                                (upper_removable == 1 ? (technicianPrice * 1.00) : 0);
                    }
                }
            } else {
                if (tempTypeProsthesis.removable == 0) {
                    price = originalPrice * count;
                } else {
                    if (upper_removable == 0 && down_removable == 0) {
                        price = originalPrice;
                    } else {
                        Log.e(TAG_DEBUG, "REMOVABLE d" + down_removable + " u" + upper_removable);
                        price = 0 + (down_removable == 1 ? (originalPrice * 1.00) : 0) +
                                (upper_removable == 1 ? (originalPrice * 1.00) : 0);
                    }
                }
            }
            Log.d(TAG_DEBUG, "RRR=" + price);
            double originalPriceF = price;
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            // Resolves each stored rise element id through the data source; null or short JSON
            // means no surcharges apply.
            if (riseElements != null && riseElements.length() > 2) {
                try {
                    JSONObject dataJsonObj = new JSONObject(riseElements);
                    JSONArray riseElementsJSON = dataJsonObj.getJSONArray("riseElements");
                    for (int r = 0; r < riseElementsJSON.length(); r++) {
                        JSONObject riseElementJSON = riseElementsJSON.getJSONObject(r);
                        RiseElement tempRiseElement = riseElementsDataSource.getRiseElementById(riseElementJSON.getString("riseElement"));
                        riseElementList.add(tempRiseElement);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // each rise element adds its percent of the base price
            for (int r = 0; r < riseElementList.size(); r++) {
                // A rise element adds to the price only if its criterion lists this prosthesis
                // type. The percent is always taken of the base price, never compounded. Example:
                // base 150 with two matching elements at 10 and 20 percent gives 150 + 15 + 30 =
                // 195. A technician-specific percent above 0 replaces the element's own percent.
                if (riseElementList.get(r).criterion_typeProsthesis != null &&
                        riseElementList.get(r).criterion_typeProsthesis.length() > 2) {
                    try {
                        JSONObject dataJsonObj = new JSONObject(riseElementList.get(r).criterion_typeProsthesis);
                        JSONArray pricesForTypesProsthesisJSON = dataJsonObj.getJSONArray("typesProsthesis");
                        for (int p = 0; p < pricesForTypesProsthesisJSON.length(); p++) {
                            JSONObject priceJSON = pricesForTypesProsthesisJSON.getJSONObject(p);
                            if (priceJSON.getString("typeProsthesis").equals(idTypeProsthesis)) {
                                double risePercent = pricesDataSource.getPriceByTechnicianVsObject(technicianID, "riseElements:"+riseElementList.get(r)._id).newPrice;
                                if (risePercent > 0) {
                                    price += (risePercent / 100) * originalPriceF;
                                } else {
                                    risePercent = riseElementList.get(r).percent;
                                    Log.d(TAG_DEBUG, "originalPrice=" + originalPriceF);
                                    price += (risePercent / 100) * originalPriceF;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.d(TAG_DEBUG, "price=" + price);

            return price;
        }
    }

    /**
     * Doctor-side twin of TempCalculationTeethForTechnician, with the same base price, jaw and
     * surcharge rules; price overrides come from PricesDataSource keyed by the doctor id. start
     * must also run only once per instance.
     */
    private class TempCalculationTeeth {
        String doctorID;
        String idTypeProsthesis;
        String riseElements;
        double originalPrice = 0.0;
        double doctorPrice = 0.0;
        int count = 0;
        int down_removable = 0;
        int upper_removable = 0;
        private TypeProsthesis tempTypeProsthesis;
        private List<RiseElement> riseElementList = new ArrayList<>();

        public TempCalculationTeeth() {
        }
        /**
         * Example: doctor price 0 for this type, catalogue price 80, non-removable, count 2: base
         * 160; a matching 5 percent rise element makes it 168.
         */
        public double start() {
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(idTypeProsthesis);
            double price = 0;
            originalPrice = tempTypeProsthesis.price;
            PricesDataSource pricesDataSource = PricesDataSource.getInstance();
            doctorPrice = pricesDataSource.getPriceByDoctorVsObject(doctorID, "typeProsthesis:" + idTypeProsthesis).newPrice;
            if(doctorPrice > 0) {
                if (tempTypeProsthesis.removable == 0) {
                    price = doctorPrice * count;
                } else {
                    if (upper_removable == 0 && down_removable == 0) {
                        price = doctorPrice;
                    } else {
                        Log.e(TAG_DEBUG, "REMOVABLE d" + down_removable + " u" + upper_removable);
                        price = 0 + (down_removable == 1 ? (doctorPrice * 1.00) : 0) +
                                (upper_removable == 1 ? (doctorPrice * 1.00) : 0);
                    }
                }
            } else {
                if (tempTypeProsthesis.removable == 0) {
                    price = originalPrice * count;
                } else {
                    if (upper_removable == 0 && down_removable == 0) {
                        price = originalPrice;
                    } else {
                        Log.e(TAG_DEBUG, "REMOVABLE d" + down_removable + " u" + upper_removable);
                        price = 0 + (down_removable == 1 ? (originalPrice * 1.00) : 0) +
                                (upper_removable == 1 ? (originalPrice * 1.00) : 0);
                    }
                }
            }
            Log.d(TAG_DEBUG, "RRR=" + price);
            double originalPriceF = price;
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            if (riseElements != null && riseElements.length() > 2) {
                try {
                    JSONObject dataJsonObj = new JSONObject(riseElements);
                    JSONArray riseElementsJSON = dataJsonObj.getJSONArray("riseElements");
                    for (int r = 0; r < riseElementsJSON.length(); r++) {
                        JSONObject riseElementJSON = riseElementsJSON.getJSONObject(r);
                        RiseElement tempRiseElement = riseElementsDataSource.getRiseElementById(riseElementJSON.getString("riseElement"));
                        riseElementList.add(tempRiseElement);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            for (int r = 0; r < riseElementList.size(); r++) {
                if (riseElementList.get(r).criterion_typeProsthesis != null &&
                        riseElementList.get(r).criterion_typeProsthesis.length() > 2) {
                    try {
                        JSONObject dataJsonObj = new JSONObject(riseElementList.get(r).criterion_typeProsthesis);
                        JSONArray pricesForTypesProsthesisJSON = dataJsonObj.getJSONArray("typesProsthesis");
                        for (int p = 0; p < pricesForTypesProsthesisJSON.length(); p++) {
                            JSONObject priceJSON = pricesForTypesProsthesisJSON.getJSONObject(p);
                            if (priceJSON.getString("typeProsthesis").equals(idTypeProsthesis)) {
                                double risePercent = pricesDataSource.getPriceByDoctorVsObject(doctorID, "riseElements:"+riseElementList.get(r)._id).newPrice;
                                if (risePercent > 0) {
                                    price += (risePercent / 100) * originalPriceF;
                                } else {
                                    risePercent = riseElementList.get(r).percent;
                                    price += (risePercent / 100) * originalPriceF;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG_DEBUG, "price=" + price);
            return price;
        }
    }

    /**
     * Technician price for one element of prosthesis: the override, or the catalogue price when
     * the override is not above 0, times count. Rise elements apply only when their
     * criterion_elementProsthesis lists this element id.
     */
    private class TempCalculationElementsProsthesisForTechnician {
        String technicianID;
        String idElementProsthesis;
        String riseElements;

        private List<RiseElement> riseElementList = new ArrayList<>();
        double originalPrice = 0.0;
        double technicianPrice = 0.0;
        int count = 0;
        public TempCalculationElementsProsthesisForTechnician() {
        }
        /**
         * Example: catalogue 20, no override, count 4: base 80; a matching rise element at 25
         * percent adds 20, giving 100. Removable and jaw rules do not apply to elements.
         */
        public double start() {
            double price = 0;
            ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
            originalPrice = elementsProsthesisDataSource.getElementProsthesisById(idElementProsthesis).price;
            PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
            technicianPrice = pricesDataSource.getPriceByTechnicianVsObject(technicianID, "elementProsthesis:" + idElementProsthesis).newPrice;
            if(technicianPrice > 0) {
                price = technicianPrice * count;
            } else {
                price = originalPrice * count;
            }
            double originalPriceF = price;

            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            if (riseElements != null && riseElements.length() > 2) {
                try {
                    JSONObject dataJsonObj = new JSONObject(riseElements);
                    JSONArray riseElementsJSON = dataJsonObj.getJSONArray("riseElements");
                    for (int r = 0; r < riseElementsJSON.length(); r++) {
                        JSONObject riseElementJSON = riseElementsJSON.getJSONObject(r);
                        RiseElement tempRiseElement = riseElementsDataSource.getRiseElementById(riseElementJSON.getString("riseElement"));
                        riseElementList.add(tempRiseElement);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            for (int r = 0; r < riseElementList.size(); r++) {
                if (riseElementList.get(r).criterion_elementProsthesis != null &&
                        riseElementList.get(r).criterion_elementProsthesis.length() > 2) {
                    try {
                        JSONObject dataJsonObj = new JSONObject(riseElementList.get(r).criterion_elementProsthesis);
                        JSONArray pricesForTypesProsthesisJSON = dataJsonObj.getJSONArray("elementsProsthesis");
                        for (int p = 0; p < pricesForTypesProsthesisJSON.length(); p++) {
                            JSONObject priceJSON = pricesForTypesProsthesisJSON.getJSONObject(p);
                            if (priceJSON.getString("elementProsthesis").equals(idElementProsthesis)) {
                                double risePercent = pricesDataSource.getPriceByTechnicianVsObject(technicianID, "riseElements:" + riseElementList.get(r)._id).newPrice;
                                if (risePercent > 0) {
                                    price += (risePercent / 100) * originalPriceF;
                                } else {
                                    risePercent = riseElementList.get(r).percent;
                                    price += (risePercent / 100) * originalPriceF;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG_DEBUG, "price=" + price);
            return price;
        }
    }

    /**
     * Doctor-side twin of the element calculation, reading overrides and rise percents from
     * PricesDataSource for the doctor id.
     */
    private class TempCalculationElementsProsthesis {
        String doctorID;
        String idElementProsthesis;
        String riseElements;

        private List<RiseElement> riseElementList = new ArrayList<>();
        double originalPrice = 0.0;
        double doctorPrice = 0.0;
        int count = 0;
        public TempCalculationElementsProsthesis() {
        }
        public double start() {
            ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
            originalPrice = elementsProsthesisDataSource.getElementProsthesisById(idElementProsthesis).price;
            PricesDataSource pricesDataSource = PricesDataSource.getInstance();
            double price = 0;
            doctorPrice = pricesDataSource.getPriceByDoctorVsObject(doctorID, "elementProsthesis:" + idElementProsthesis).newPrice;
            if(doctorPrice > 0) {
                price = doctorPrice * count;
            } else {
                price = originalPrice * count;
            }
            double originalPriceF = price;

            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            if (riseElements != null && riseElements.length() > 2) {
                try {
                    JSONObject dataJsonObj = new JSONObject(riseElements);
                    JSONArray riseElementsJSON = dataJsonObj.getJSONArray("riseElements");
                    for (int r = 0; r < riseElementsJSON.length(); r++) {
                        JSONObject riseElementJSON = riseElementsJSON.getJSONObject(r);
                        RiseElement tempRiseElement = riseElementsDataSource.getRiseElementById(riseElementJSON.getString("riseElement"));
                        riseElementList.add(tempRiseElement);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            for (int r = 0; r < riseElementList.size(); r++) {
                if (riseElementList.get(r).criterion_elementProsthesis != null &&
                        riseElementList.get(r).criterion_elementProsthesis.length() > 2) {
                    try {
                        JSONObject dataJsonObj = new JSONObject(riseElementList.get(r).criterion_elementProsthesis);
                        JSONArray pricesForTypesProsthesisJSON = dataJsonObj.getJSONArray("elementsProsthesis");
                        for (int p = 0; p < pricesForTypesProsthesisJSON.length(); p++) {
                            JSONObject priceJSON = pricesForTypesProsthesisJSON.getJSONObject(p);
                            if (priceJSON.getString("elementProsthesis").equals(idElementProsthesis)) {
                                double risePercent = pricesDataSource.getPriceByDoctorVsObject(doctorID, "riseElements:"+riseElementList.get(r)._id).newPrice;
                                if (risePercent > 0) {
                                    price += (risePercent / 100) * originalPriceF;
                                } else {
                                    risePercent = riseElementList.get(r).percent;
                                    price += (risePercent / 100) * originalPriceF;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG_DEBUG, "price=" + price);
            return price;
        }
    }

    /**
     * Looks up each distinct prosthesis type of the teeth in the database, off the main thread, to
     * learn whether any of them needs CAD/CAM or a cast. The constructor copies the map, so
     * clearing teethHashMap later does not affect a running task.
     */
    private class TeethInfoTypeProsthesisLoader extends AsyncTask<Void, Void, List<TypeProsthesis>> {

        private HashMap<String, String> teeth = new HashMap<>();

        public TeethInfoTypeProsthesisLoader(HashMap<String, String> teeth) {
            Log.e(TAG, "TeethInfoTypeProsthesisLoader");
            this.teeth.putAll(teeth);
        }

        @Override
        protected List<TypeProsthesis> doInBackground(Void... params) {
            List<TypeProsthesis> typeProsthesisListA = new ArrayList<>();
            List<String> typeProsthesisListTemp = new ArrayList<>(teeth.values());
            int needCadCamCounter = 0, needCastCounter = 0;
            TypesProsthesisDataSource dataSource = TypesProsthesisDataSource.getInstance();
            for (int r = 0; r < typeProsthesisListTemp.size(); r++) {
                TypeProsthesis tempTypeProsthesis = dataSource.getTypeProsthesisById(typeProsthesisListTemp.get(r));
                if(tempTypeProsthesis.needCAD_CAM == 1) {
                    needCadCamCounter++;
                }
                if (tempTypeProsthesis.needCast == 1) {
                    needCastCounter++;
                }
                typeProsthesisListA.add(tempTypeProsthesis);
            }
            // A single type that needs it is enough: for example, three types with needCAD_CAM
            // flags 0, 1 and 0 still set needCadCam.
            needCadCam = needCadCamCounter > 0 ;
            needCast = needCastCounter > 0;
            Log.d(TAG, "needCadCam =" + needCadCam + " needCast =" + needCast);
            return typeProsthesisListA;
        }

        @Override
        protected void onPostExecute(List<TypeProsthesis> list) {
            super.onPostExecute(list);
            // If needed, the host is asked for the list and answers through setCadCamsList or
            // setCastsList. If not, the row is hidden and "-1" is stored, so the saved detail
            // carries "-1" for that option.
            if (needCadCam) {
               listener.onDetailFragmentPart3CadCamSpinnerLoad();
            } else {
                selectCadCamOptionSpinner.setVisibility(View.GONE);
                selectCadCamTextView.setVisibility(View.GONE);
                idCadCam = "-1";
            }
            if (needCast) {
                listener.onDetailFragmentPart3CastSpinnerLoad();
            } else {
                selectCastOptionSpinner.setVisibility(View.GONE);
                selectCastTextView.setVisibility(View.GONE);
                idCast = "-1";
            }
        }

    }

    /**
     * Spinner adapter for doctors that shows "soname name patronymic" in both the closed spinner
     * and the drop-down. It keeps its own copy of the list, so changes made later to doctorsList
     * do not reach it.
     */
    private class DoctorSpinnerAdapter extends ArrayAdapter<Doctor> {
        private List<Doctor> doctorList = new ArrayList<>();

        DoctorSpinnerAdapter(Context context, int textViewResourceId, List<Doctor> objects) {
            super(context, textViewResourceId, objects);
            doctorList.clear();
            doctorList.addAll(objects);
        }

        /**
         * convertView is reused when present, so a row layout is inflated only when none can be
         * recycled.
         */
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = doctorList.get(position).soname + " " +
                    doctorList.get(position).name + " " +
                    doctorList.get(position).patronymic;
            holder.textView.setText(text);
            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = doctorList.get(position).soname + " " +
                    doctorList.get(position).name + " " +
                    doctorList.get(position).patronymic;
            holder.textView.setText(text);
            return rowView;
        }

        /**
         * Caches the row's text view in the view tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Technician spinner adapter built like DoctorSpinnerAdapter, showing surname, name and
     * patronymic from its own copy of the list.
     */
    private class TechnicianSpinnerAdapter extends ArrayAdapter<Technician> {
        private List<Technician> techniciansList = new ArrayList<>();

        TechnicianSpinnerAdapter(Context context, int textViewResourceId, List<Technician> objects) {
            super(context, textViewResourceId, objects);
            techniciansList.clear();
            techniciansList.addAll(objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = techniciansList.get(position).soname + " " +
                    techniciansList.get(position).name + " " +
                    techniciansList.get(position).patronymic;
            holder.textView.setText(text);
            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = techniciansList.get(position).soname + " " +
                    techniciansList.get(position).name + " " +
                    techniciansList.get(position).patronymic;
            holder.textView.setText(text);
            return rowView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * CAD/CAM spinner adapter that shows only each entry's name, including the placeholder's text.
     */
    private class CadCamSpinnerAdapter extends ArrayAdapter<CAD_CAM> {
        private List<CAD_CAM> cad_camList = new ArrayList<>();

        CadCamSpinnerAdapter(Context context, int textViewResourceId, List<CAD_CAM> objects) {
            super(context, textViewResourceId, objects);
            cad_camList.clear();
            cad_camList.addAll(objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = cad_camList.get(position).name;
            holder.textView.setText(text);
            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = cad_camList.get(position).name;
            holder.textView.setText(text);
            return rowView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Cast spinner adapter that joins soname, name and patronymic, as the doctor adapter does.
     */
    private class CastSpinnerAdapter extends ArrayAdapter<Cast> {

        private List<Cast> castList = new ArrayList<>();

        CastSpinnerAdapter(Context context, int textViewResourceId, List<Cast> objects) {
            super(context, textViewResourceId, objects);
            castList.clear();
            castList.addAll(objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = castList.get(position).soname + " " +
                    castList.get(position).name + " " +
                    castList.get(position).patronymic;
            holder.textView.setText(text);
            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = castList.get(position).soname + " " +
                    castList.get(position).name + " " +
                    castList.get(position).patronymic;
            holder.textView.setText(text);
            return rowView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Colour spinner adapter that shows color_name for each entry of its copied list.
     */
    private class ColorSpinnerAdapter extends ArrayAdapter<Color> {
        private List<Color> colors = new ArrayList<>();

        ColorSpinnerAdapter(Context context, int textViewResourceId, List<Color> objects) {
            super(context, textViewResourceId, objects);
            colors.clear();
            colors.addAll(objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = colors.get(position).color_name;
            holder.textView.setText(text);
            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = colors.get(position).color_name;
            holder.textView.setText(text);
            return rowView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Colour theme spinner adapter that shows each theme's name; it has no placeholder row.
     */
    private class ColorThemeSpinnerAdapter extends ArrayAdapter<ColorTheme> {
        private List<ColorTheme> colorThemes = new ArrayList<>();

        ColorThemeSpinnerAdapter(Context context, int textViewResourceId, List<ColorTheme> objects) {
            super(context, textViewResourceId, objects);
            this.colorThemes.clear();
            this.colorThemes.addAll(objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = colorThemes.get(position).name;
            holder.textView.setText(text);
            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.v2_details_spinner_list_item_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            String text = colorThemes.get(position).name;
            holder.textView.setText(text);
            return rowView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Fills in endPrice and endPriceForTechnician of the detail built by save, then returns the
     * same object to the host.
     */
    private class CreatorDetailLoader extends AsyncTask<Void, Void, Detail> {

        private Detail newDetailTemp;

        public CreatorDetailLoader(Detail detail) {
            newDetailTemp = detail;
        }


        /**
         * Counts teeth per prosthesis type and notes which jaws each type touches. Each type is
         * then priced for the doctor and for the technician, and each selected element of
         * prosthesis is added on both sides. Example: teeth (A,"11"), (A,"12"), (B,"36") give
         * counts A=2, B=1, with upper flagged for A and lower for B.
         */
        @Override
        protected Detail doInBackground(Void... params) {
            String teeth_string;
            HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
            HashMap<String, Integer> tempTeethNumbersUpper = new HashMap<>();
            HashMap<String, Integer> tempTeethNumbersDown = new HashMap<>();
            double price = 0.0;
            double priceForTechnician = 0.0;
            teeth_string = newDetailTemp.teeth;

            try {
                JSONObject dataJsonObj = new JSONObject(teeth_string);
                JSONArray teeth = dataJsonObj.getJSONArray("teeth");
                for (int i = 0; i < teeth.length(); i++) {
                    JSONObject explrObject = teeth.getJSONObject(i);

                    String typeProsthesisIdTemp = explrObject.getString("typeProsthesis");
                    String teethNumberTemp = explrObject.getString("tooth");
                    int typeProsthesisTeethCount = 0;
                    // Every tooth flags its jaw: numbers 11 to 28 the upper jaw and 31 to 48 the
                    // lower. In the example above, A gets the upper flag and B the lower.
                    if (tempTypesProsthesis.containsKey(typeProsthesisIdTemp))
                        typeProsthesisTeethCount = tempTypesProsthesis.get(typeProsthesisIdTemp);
                    // The tooth text must parse as an int; a NumberFormatException is not caught
                    // by the JSONException handler. Numbers outside both ranges, such as 51, still
                    // count but flag no jaw.
                    int teethNumberInt = Integer.parseInt(teethNumberTemp);
                    if (teethNumberInt >= 11 && teethNumberInt <= 28) {
                        tempTeethNumbersUpper.put(typeProsthesisIdTemp, 1);
                    }
                    if (teethNumberInt >= 31 && teethNumberInt <= 48) {
                        tempTeethNumbersDown.put(typeProsthesisIdTemp, 1);
                    }
                    typeProsthesisTeethCount++;

                    tempTypesProsthesis.put(typeProsthesisIdTemp, typeProsthesisTeethCount);
                }
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }
            // Each prosthesis type is priced once with its tooth count, so the per-type results
            // add up to the teeth total; both sides use the same rise elements JSON.
            for (String key : tempTypesProsthesis.keySet()) {
                TempCalculationTeeth tempCalculation = new TempCalculationTeeth();
                tempCalculation.idTypeProsthesis = key;
                tempCalculation.count = tempTypesProsthesis.get(key);
                tempCalculation.doctorID = newDetailTemp.doctor;
                tempCalculation.riseElements = newDetailTemp.riseElements;
                if (tempTeethNumbersUpper.containsKey(key)) {
                    tempCalculation.upper_removable = tempTeethNumbersUpper.get(key);
                }
                if (tempTeethNumbersDown.containsKey(key)) {
                    tempCalculation.down_removable = tempTeethNumbersDown.get(key);
                }
                price += tempCalculation.start();

                TempCalculationTeethForTechnician tempCalculationTeethForTechnician = new TempCalculationTeethForTechnician();
                tempCalculationTeethForTechnician.idTypeProsthesis = key;
                tempCalculationTeethForTechnician.count = tempTypesProsthesis.get(key);
                tempCalculationTeethForTechnician.technicianID = newDetailTemp.technician;
                tempCalculationTeethForTechnician.riseElements = newDetailTemp.riseElements;
                if (tempTeethNumbersUpper.containsKey(key)) {
                    tempCalculationTeethForTechnician.upper_removable = tempTeethNumbersUpper.get(key);
                }
                if (tempTeethNumbersDown.containsKey(key)) {
                    tempCalculationTeethForTechnician.down_removable = tempTeethNumbersDown.get(key);
                }
                priceForTechnician += tempCalculationTeethForTechnician.start();
            }
            String elementsProsthesis_string = newDetailTemp.elementsProsthesis;
            // "" means the callback saw nothing selected and the elements part is skipped; the
            // empty-array JSON built up front parses to no entries and adds nothing.
            if (elementsProsthesis_string != null && !elementsProsthesis_string.equals("")) {
                HashMap<String, Integer> tempElementsProsthesis = new HashMap<>();

                try {
                    JSONObject dataJsonObject = new JSONObject(elementsProsthesis_string);
                    JSONArray elementsProsthesisJSONArray = dataJsonObject.getJSONArray("elementsProsthesis");
                    for (int j = 0; j < elementsProsthesisJSONArray.length(); j++) {
                        JSONObject elementProsthesisJSON = elementsProsthesisJSONArray.getJSONObject(j);

                        // Counts are stored as quoted strings and parsed here; a repeated element
                        // id keeps only its last count.
                        tempElementsProsthesis.put(elementProsthesisJSON.getString("elementProsthesis"),
                                Integer.parseInt(elementProsthesisJSON.getString("count")));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (String key : tempElementsProsthesis.keySet()) {
                    TempCalculationElementsProsthesis tempCalculationElementsProsthesis = new TempCalculationElementsProsthesis();
                    tempCalculationElementsProsthesis.idElementProsthesis = key;
                    tempCalculationElementsProsthesis.count = tempElementsProsthesis.get(key);
                    tempCalculationElementsProsthesis.doctorID = newDetailTemp.doctor;
                    tempCalculationElementsProsthesis.riseElements = newDetailTemp.riseElements;
                    price += tempCalculationElementsProsthesis.start();

                    TempCalculationElementsProsthesisForTechnician tempCalculationElPrForTechnician = new TempCalculationElementsProsthesisForTechnician();
                    tempCalculationElPrForTechnician.idElementProsthesis = key;
                    tempCalculationElPrForTechnician.count = tempElementsProsthesis.get(key);
                    tempCalculationElPrForTechnician.technicianID = newDetailTemp.technician;
                    tempCalculationElPrForTechnician.riseElements = newDetailTemp.riseElements;
                    priceForTechnician += tempCalculationElPrForTechnician.start();
                }
            }
            // These two totals replace the 0.0 prices given to the constructor in save.
            newDetailTemp.endPrice = price;
            newDetailTemp.endPriceForTechnician = priceForTechnician;
            return newDetailTemp;
        }

        @Override
        protected void onPostExecute(Detail detail) {
            super.onPostExecute(detail);
            // After onDetach this reaches the no-op listener, so the result is dropped.
            listener.onDetailEdited(detail);
        }

    }


}
