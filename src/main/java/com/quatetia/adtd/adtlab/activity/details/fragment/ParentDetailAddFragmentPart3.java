package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.app.Activity;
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
import android.widget.TimePicker;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailAddTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.data.ImagesRecyclerViewAdapter;
import com.quatetia.adtd.adtlab.activity.details.data.RecordsRecyclerViewAdapter;
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoicePlayerActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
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

public class ParentDetailAddFragmentPart3 extends Fragment {

    private static final String TAG_DEBUG = ".activity.details.fragment.ParentDetailAddFragmentPart3";
    /**
     * Static, so this calendar and its delivery twin are shared by every instance of this fragment
     * and keep their values from one form to the next within a process. The date setters and time
     * pickers write into them field by field, and onClickFloatingButton reads their millisecond
     * value even when the user never picked a date.
     */
    private static Calendar fittingDateAndTime = Calendar.getInstance();
    /**
     * Delivery counterpart of fittingDateAndTime, written by setDeliveryDate and by the two
     * delivery time pickers.
     */
    private static Calendar deliveryDateAndTime = Calendar.getInstance();
    /**
     * No-op listener that listener holds before onAttach and again after onDetach. Because of it,
     * the listener calls in this class never dereference null: calls from AsyncTask.onPostExecute,
     * spinner callbacks or dialogs that arrive while detached simply do nothing.
     */
    private static final OnDetailFragmentPart3Listener systemDummyListener = new OnDetailFragmentPart3Listener() {
        /**
         * Notification with created detail
         *
         * @param newDetail     - new detail
         */
        @Override
        public void onDetailCreated(Detail newDetail) {

        }

        /**
         * Notification for loading Fragment data
         */
        @Override
        public void onDetailFragmentPart3CadCamSpinnerLoad() {

        }

        /**
         * Notification for loading Fragment data
         */
        @Override
        public void onDetailFragmentPart3CastSpinnerLoad() {

        }

        /**
         * Notification for loading Fragment data
         */
        @Override
        public void onDetailFragmentPart3ColorSpinnerLoad(String colorThemeId) {

        }

        /**
         * Notification for loading Fragment data
         */
        @Override
        public void onDetailFragmentPart3ColorThemeSpinnerLoad() {

        }

        /**
         * Notification for loading Fragment data
         */
        @Override
        public void onDetailFragmentPart3DoctorSpinnerLoad() {

        }

        /**
         * Notification for loading Fragment data
         */
        @Override
        public void onDetailFragmentPart3TechnicianSpinnerLoad() {

        }

        /**
         * Notification for loading Fragment data
         */
        @Override
        public void onDetailFragmentPart3ElementsProsthesisLoad() {

        }

        /**
         * Notification for loading Fragment data
         */
        @Override
        public void onDetailFragmentPart3RiseElementsLoad() {

        }

        /**
         * Notification for select fitting date
         */
        @Override
        public void onPressSelectFittingDate() {

        }

        /**
         * Notification for select delivery date
         */
        @Override
        public void onPressSelectDeliveryDate() {

        }

        /**
         * Notification for Cliking by this button
         */
        @Override
        public void onPressBtnMakePhoto() {

        }

        /**
         * Notification for Cliking by this button
         */
        @Override
        public void onPressBtnSelectPhoto() {

        }

        /**
         * Notification for Cliking by this button
         */
        @Override
        public void onPressBtnMakeSoundRecord() {

        }

        /**
         * Notification for Cliking by this button
         */
        @Override
        public void onPressBtnMakeVideo() {

        }
    };
    /**
     * Assigned in onActivityCreated, and no click listener is set on it in this class.
     * onClickFloatingButton disables it once validation passes, and within this class it is
     * enabled again only when the age text fails to parse.
     */
    protected FloatingActionButton floatingActionButton;
    /**
     * Starts as the no-op listener; onAttach replaces it with the host activity and onDetach puts
     * the no-op back.
     */
    private OnDetailFragmentPart3Listener listener = systemDummyListener;
    /**
     * Read from the "is_admin" preference in onCreateView. Only when it is true are the technician
     * label and spinner shown and the technician list requested; otherwise idTechnician comes from
     * the "technician_id" preference.
     */
    private boolean isAdmin = false;
    /**
     * Set in onAttach and set to null in onDetach. The set...List methods test it so they skip all
     * view work while detached, and hideKeyBoard and the delete dialogs use it directly.
     */
    private Context context;
    /**
     * isFirstDate and isSecondDate become true once setFittingDate or setDeliveryDate has run.
     * They go into the Detail as 1 or 0 beside the millisecond values, which are sent in either
     * case.
     */
    private boolean isFirstDate = false;
    private boolean isSecondDate = false;
    private EditText fittingDate;
    private EditText deliveryDate;
    private EditText fittingTime;
    private EditText deliveryTime;
    private Spinner selectDoctorSpinner;
    private Spinner selectTechnicianSpinner;
    private TextView doctorName;
    private Spinner selectColorThemeSpinner;
    private Spinner selectColorSpinner;
    private Spinner selectCadCamOptionSpinner;
    private Spinner selectCastOptionSpinner;
    private MultiSpinner riseElementsMultiSpinner;
    private MultiSpinner elementsProsthesisMultiSpinner;
    /**
     * Each of these lists matches its spinner position for position. For doctors, technicians,
     * cad/cam, casts and colors, the setters put a not-selected entry with id "-1" at index 0, so
     * spinner position p always reads list index p.
     */
    private List<Doctor> doctorsList = new ArrayList<>();
    private List<Technician> techniciansList = new ArrayList<>();
    private List<CAD_CAM> cadCamList = new ArrayList<>();
    private List<Cast> castList = new ArrayList<>();
    private List<RiseElement> riseElementList = new ArrayList<>();
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();
    /**
     * Unlike the lists above, colorThemeList gets no not-selected entry, so its index 0 is a real
     * theme.
     */
    private List<ColorTheme> colorThemeList = new ArrayList<>();
    private List<Color> colorList = new ArrayList<>();
    private TextView selectCadCamTextView;
    private TextView selectCastTextView;
    private EditText patientSonameEditText;
    private RadioButton patientGanderMale;
    private RadioButton patientGanderFemale;
    private EditText patientAge;
    private EditText details;
    private ImageButton btnPhoto;
    private ImageButton btnSound;
    private Button btnVideo;
    private RecyclerView myImageRecyclerView;
    private RecyclerView myRecordsRecyclerView;
    /**
     * Teeth JSON from setTeeth: an object whose "teeth" array holds entries with string fields
     * "typeProsthesis" and "tooth". It is read in onActivityCreated and again by
     * CreatorDetailLoader, and onClickFloatingButton refuses to submit while it is null.
     */
    private String teeth;
    /**
     * Id of the chosen doctor. setDoctor fixes it when a doctor came in the arguments; otherwise
     * the doctor spinner sets it. The values "-1", "" and null all block submission.
     */
    protected String idDoctor;
    /**
     * Chosen by admins in the spinner. For non-admins, and at submit time whenever it is null, ""
     * or "-1", it falls back to the "technician_id" preference with default "1".
     */
    private String idTechnician;
    /**
     * Ids chosen in the cad/cam and cast spinners. setTeeth resets both to "", and they are placed
     * in the Detail as they stand.
     */
    private String idCadCam;
    private String idCast;
    private Doctor doctor;
    /**
     * Written by TeethInfoTypeProsthesisLoader on its background thread and read in its
     * onPostExecute to decide whether to request the cad/cam and cast lists.
     */
    private boolean needCadCam = false;
    private boolean needCast = false;
    /**
     * JSON text built by hand from the multi-spinner selections, or "" when nothing is selected.
     * The TempCalculation classes skip any rise element value of two characters or fewer.
     */
    private String riseElements;
    private String elementsProsthesis;
    /**
     * Id of the chosen color, which goes into the Detail. colorTheme holds the chosen theme id,
     * and choosing a theme makes the host load that theme's colors.
     */
    private String color;
    private String colorTheme;
    /**
     * Distinct prosthesis type ids from the teeth JSON, each keyed and valued by the same id so
     * that repeats collapse. For entries of types A, A and B it holds only A and B.
     */
    private HashMap<String, String> teethHashMap = new HashMap<>();
    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

   /**
    * Reads the admin flag and an optional preset Doctor from the "doctor" argument before
    * inflating the layout. setDoctor applies that doctor later, in onActivityCreated, once its
    * views exist.
    */
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isAdmin must be known before onActivityCreated, which uses it to decide whether to show
        // the technician spinner and request its list.
        this.isAdmin = SharedPreferenceHelper.getBoolean(getContext(), "is_admin", false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            doctor = bundle.getParcelable("doctor");
        }
        return inflater.inflate(R.layout.v2_detail_add_fragment_step3, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every lookup below needs the inflated layout, so nothing runs when getView() is null.
        if (getView() != null) {
            //---CREATE_JSON_LIST---
            if(this.teeth!=null && !this.teeth.equals(""))
            {
                // Parses the teeth set by setTeeth and collects its distinct type ids. A malformed
                // string is only printed; no loader starts, so the cad/cam and cast controls stay
                // hidden.
                try
                {
                    JSONObject dataJsonObj = new JSONObject(this.teeth);
                    JSONArray teeth = dataJsonObj.getJSONArray("teeth");
                    // Cleared so that a second run of onActivityCreated, after the view is
                    // rebuilt, keeps no types from an earlier teeth string.
                    teethHashMap.clear();

                    for(int i=0;i<teeth.length();i++)
                    {
                        JSONObject tooth = teeth.getJSONObject(i);
                        teethHashMap.put(tooth.getString("typeProsthesis"),tooth.getString("typeProsthesis"));
                    }
                    // The loader looks up each type off the UI thread and asks the host for
                    // cad/cam or cast lists only if some type needs them. It works on its own copy
                    // of the map.
                    new TeethInfoTypeProsthesisLoader(teethHashMap).execute();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            //doctor settings
            selectDoctorSpinner = (Spinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_doctor_spinner);
            doctorName = (TextView) getView().findViewById(R.id.detail_add_fragment_step3_doctor_name);

            // Must follow the two findViewById calls above, because with a preset doctor setDoctor
            // hides selectDoctorSpinner and writes the short name into doctorName.
            setDoctor();
            // One "loading" adapter is shared by the doctor, color theme and color spinners and by
            // both multi-spinners until the host delivers each real list through its setter.
            List<String> defaultValues = new ArrayList<>();
            defaultValues.add(ADTD_Application.getResString(R.string.loading_text));

            // Uses the context stored in onAttach. The same adapter instance is reused for four
            // more controls further down.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, defaultValues);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            selectDoctorSpinner.setAdapter(dataAdapter);

            //technician settings
            TextView selectTechnicianTextView = (TextView) getView().findViewById(R.id.detail_add_fragment_step3_select_technician_textView);
            selectTechnicianSpinner = (Spinner) getView().findViewById(R.id.detail_add_fragment_step3_technician_spinner);

            // Only admins choose a technician. For everyone else the id is fixed here from the
            // "technician_id" preference, default "1", and the technician list is never requested.
            if(isAdmin)
            {
                selectTechnicianTextView.setVisibility(View.VISIBLE);
                selectTechnicianSpinner.setVisibility(View.VISIBLE);
                List<String> technicianDefaultValues = new ArrayList<>();
                technicianDefaultValues.add(ADTD_Application.getResString(R.string.loading_text));

                ArrayAdapter<String> technicianDataAdapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, technicianDefaultValues);
                technicianDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                selectTechnicianSpinner.setAdapter(technicianDataAdapter);
            }
            else
            {
                idTechnician = SharedPreferenceHelper.getString(context,"technician_id","1");
            }


            patientSonameEditText = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_patientSoname);
            // Hides the soft keyboard when the surname field loses focus; the age and details
            // fields below do the same.
            patientSonameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus)
                    {
                        Log.d("my_logs","patientSonameEditText.setOnFocusChangeListener");
                        hideKeyBoard(patientSonameEditText);
                    }

                }
            });

            // Each radio button unchecks the other when clicked, so at most one ends up checked.
            // With neither checked, onClickFloatingButton sends "" as gander.
            patientGanderMale = (RadioButton) getView().findViewById(R.id.v2_detail_add_fragment_step3_gander_male);
            patientGanderMale.setChecked(false);
            patientGanderFemale = (RadioButton) getView().findViewById(R.id.v2_detail_add_fragment_step3_gander_female);

            patientGanderMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     patientGanderFemale.setChecked(false);
                }
            });

            patientGanderFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    patientGanderMale.setChecked(false);
                }
            });

            patientAge = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_age);
            patientAge.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus)
                    {
                        hideKeyBoard(patientAge);
                    }
                }
            });
                    //colors themes
            selectColorThemeSpinner = (Spinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_colorTheme_spinner);
            selectColorSpinner = (Spinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_color_spinner);
            // Theme and color spinners show the loading text until setColorsThemesList replaces
            // the first, and setColorsList replaces the second after a theme is selected.
            selectColorThemeSpinner.setAdapter(dataAdapter);
            selectColorSpinner.setAdapter(dataAdapter);
            //first date settings
            fittingDate = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_fittingDate);
            fittingTime = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_fittingTime);

            deliveryDate = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_deliveryDate);
            deliveryTime = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_deliveryTime);


            // TYPE_NULL keeps the soft keyboard from editing these four fields, so their text
            // changes only through the date setters and the time pickers.
            fittingDate.setInputType(InputType.TYPE_NULL);
            fittingTime.setInputType(InputType.TYPE_NULL);

            deliveryDate.setInputType(InputType.TYPE_NULL);
            deliveryTime.setInputType(InputType.TYPE_NULL);

            // Both a focus listener and a click listener notify the host. On a focusable field the
            // first tap moves focus instead of clicking, and later taps while focused arrive as
            // clicks. The host picks the date, and setFittingDate is the public way to write it
            // back.
            fittingDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, final boolean hasFocus) {
                    if(hasFocus)
                    {
                        hideKeyBoard(fittingDate);
                        listener.onPressSelectFittingDate();
                    }

                }
            });

            fittingDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPressSelectFittingDate();
                }
            });

            // Opens a 24-hour TimePickerDialog seeded from fittingDateAndTime. The chosen hour and
            // minute go into the shared calendar without touching its date, and are shown as
            // "HH:mm", so hour 9 and minute 5 display as "09:05".
            fittingTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, final boolean hasFocus) {
                    if(hasFocus)
                    {
                        hideKeyBoard(fittingTime);
                        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                                new TimePickerDialog.OnTimeSetListener() {

                                    public void onTimeSet(TimePicker view, int hourOfDay,
                                                          int minute) {
                                        fittingDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        fittingDateAndTime.set(Calendar.MINUTE, minute);
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                                        String text = dateFormat.format(fittingDateAndTime.getTime());
                                        fittingTime.setText(text);
                                    }
                                }, fittingDateAndTime.get(Calendar.HOUR_OF_DAY), fittingDateAndTime.get(Calendar.MINUTE),
                                true);
                        timePickerDialog.show();
                    }
                }
            });

            // Same picker as the focus listener above, for taps while the field already has focus.
            fittingTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard(fittingTime);
                    TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                            new TimePickerDialog.OnTimeSetListener() {

                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                      int minute) {
                                    fittingDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    fittingDateAndTime.set(Calendar.MINUTE, minute);
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                                    String text = dateFormat.format(fittingDateAndTime.getTime());
                                    fittingTime.setText(text);
                                }
                            }, fittingDateAndTime.get(Calendar.HOUR_OF_DAY), fittingDateAndTime.get(Calendar.MINUTE),
                            true);
                    timePickerDialog.show();
                }
            });

            // The delivery date works like the fitting date: the host picks the date and writes it
            // back through setDeliveryDate.
            deliveryDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, final boolean hasFocus) {
                    if(hasFocus)
                    {
                        hideKeyBoard(deliveryDate);
                        listener.onPressSelectDeliveryDate();
                    }

                }
            });

            deliveryDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard(deliveryDate);
                    listener.onPressSelectDeliveryDate();
                }
            });

            // Delivery counterpart of the fitting time picker; it writes into deliveryDateAndTime
            // and shows "HH:mm".
            deliveryTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, final boolean hasFocus) {
                    if(hasFocus)
                    {
                        hideKeyBoard(deliveryTime);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                                new TimePickerDialog.OnTimeSetListener() {

                                    public void onTimeSet(TimePicker view, int hourOfDay,
                                                          int minute) {
                                        deliveryDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        deliveryDateAndTime.set(Calendar.MINUTE, minute);
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                                        String text = dateFormat.format(deliveryDateAndTime.getTime());
                                        deliveryTime.setText(text);
                                    }
                                }, deliveryDateAndTime.get(Calendar.HOUR_OF_DAY), deliveryDateAndTime.get(Calendar.MINUTE),
                                true);
                        timePickerDialog.show();
                    }
                }
            });

            // Repeats the delivery time picker for taps while the field is already focused.
            deliveryTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard(deliveryTime);
                    TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                            new TimePickerDialog.OnTimeSetListener() {

                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                      int minute) {
                                    deliveryDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    deliveryDateAndTime.set(Calendar.MINUTE, minute);
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                                    String text = dateFormat.format(deliveryDateAndTime.getTime());
                                    deliveryTime.setText(text);
                                }
                            }, deliveryDateAndTime.get(Calendar.HOUR_OF_DAY), deliveryDateAndTime.get(Calendar.MINUTE),
                            true);
                    timePickerDialog.show();
                }
            });
            //CadCams and casts
            selectCadCamOptionSpinner = (Spinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_spinnerCadCamOption);
            selectCastOptionSpinner = (Spinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_spinnerCastOption);
            selectCadCamTextView = (TextView) getView().findViewById(R.id.v2_detail_add_fragment_step3_selectCadCamOptionTextView);
            selectCastTextView = (TextView) getView().findViewById(R.id.v2_detail_add_fragment_step3_selectCastOptionTextView);
            // The cad/cam and cast controls start hidden. setCadCamsList and setCastsList make
            // them visible, and those lists are requested only when TeethInfoTypeProsthesisLoader
            // finds a type that needs them.
            selectCadCamOptionSpinner.setVisibility(View.GONE);
            selectCastOptionSpinner.setVisibility(View.GONE);
            selectCadCamTextView.setVisibility(View.GONE);
            selectCastTextView.setVisibility(View.GONE);

            //risesElements and elementsProsthesis
            riseElementsMultiSpinner = (MultiSpinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerRiseElements);
            // Both multi-spinners show the shared loading adapter until setRiseElementsList and
            // setElementsProsthesisList give them real items.
            riseElementsMultiSpinner.setAdapter(dataAdapter);
            elementsProsthesisMultiSpinner = (MultiSpinner) getView().findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerElementsProsthesis);
            elementsProsthesisMultiSpinner.setAdapter(dataAdapter);

            //details
            details = (EditText) getView().findViewById(R.id.v2_detail_add_fragment_step3_details);
            details.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus)
                    {
                        hideKeyBoard(details);
                    }
                }
            });


            //buttons

            btnPhoto = (ImageButton) getView().findViewById(R.id.v2_detail_add_fragment_step3_btnPhoto);
            btnSound = (ImageButton) getView().findViewById(R.id.v2_detail_add_fragment_step3_btnSound);
            btnVideo = (Button) getView().findViewById(R.id.v2_detail_add_fragment_step3_btnVideo);

            // The photo button calls DetailAddTabsActivity.showConfirmStoreDialog directly instead
            // of the listener, so the cast throws ClassCastException unless the host is that
            // activity.
            btnPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard(btnPhoto);
                    DetailAddTabsActivity tabs = (DetailAddTabsActivity) getActivity();

                    tabs.showConfirmStoreDialog();
                }
            });

            // The sound and video buttons only notify the host. prepareRecordsList shows whatever
            // files are in the temp_voice directory when it runs.
            btnSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard(btnSound);
                    listener.onPressBtnMakeSoundRecord();
                }
            });

            btnVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPressBtnMakeVideo();
                }
            });

            // Horizontal strip for the files in the temp_order directory. It stays hidden with no
            // adapter until prepareGallery finds files.
            myImageRecyclerView = (RecyclerView) getView().findViewById(R.id.v2_detail_add_fragment_step3_photosRecycleView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);

            myImageRecyclerView.setAdapter(null);
            myImageRecyclerView.setLayoutManager(linearLayoutManager);
            myImageRecyclerView.setHasFixedSize(true);


            myImageRecyclerView.setVisibility(View.GONE);

            // Vertical list for the files in the temp_voice directory, hidden until
            // prepareRecordsList finds any.
            myRecordsRecyclerView = (RecyclerView) getView().findViewById(R.id.detail_add_fragment_step3_records_RecycleView);
            LinearLayoutManager linearLayoutManagerRecords = new LinearLayoutManager(getActivity());
            myRecordsRecyclerView.setAdapter(null);
            myRecordsRecyclerView.setLayoutManager(linearLayoutManagerRecords);
            myRecordsRecyclerView.setHasFixedSize(true);

            myRecordsRecyclerView.setVisibility(View.GONE);
            //Floating button
            floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_detail_add_fragment_done);

            // Asks the host for each list now that every target view exists, and for technicians
            // only when the user is an admin. Cad/cam and cast are not requested here but by
            // TeethInfoTypeProsthesisLoader, and colors only after a theme is selected.
            listener.onDetailFragmentPart3DoctorSpinnerLoad();
            if(isAdmin)
                listener.onDetailFragmentPart3TechnicianSpinnerLoad();
            listener.onDetailFragmentPart3ElementsProsthesisLoad();
            listener.onDetailFragmentPart3RiseElementsLoad();
            listener.onDetailFragmentPart3ColorThemeSpinnerLoad();
            // Shows any photos and records already sitting in the temporary directories.
            prepareGallery();
            prepareRecordsList();
            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    /**
     * Public submit handler, run from outside this class. Checks run in order: teeth must be set,
     * then the doctor id must be something other than null, "" or "-1". Each failure shows its own
     * toast and nothing is created. On success the button is disabled and CreatorDetailLoader
     * prices the Detail and passes it to onDetailCreated.
     */
    public void onClickFloatingButton()
    {
        // Stays "" when neither radio button is checked.
        String gander="";
        hideKeyBoard(floatingActionButton);
        if(patientGanderMale.isChecked())
            gander = "male";
        else if(patientGanderFemale.isChecked())
            gander="female";

        // Both dates are sent as epoch milliseconds of the shared calendars whether or not the
        // user set them; isFirstDate and isSecondDate record which ones were set.
        String firstDate = String.valueOf(fittingDateAndTime.getTimeInMillis());
        String secondDate = String.valueOf(deliveryDateAndTime.getTimeInMillis());

        Log.e(TAG_DEBUG, "teeth="+teeth+"\n doctor="+idDoctor+" \npatientSoname="+patientSonameEditText.getText().toString()+"\ngander="+gander);

        if(teeth!=null)
        {
            if(idDoctor!=null && !idDoctor.equals("-1") && !idDoctor.isEmpty())
            {
                // Disabled before the background task starts, so further taps cannot create a
                // second Detail. Within this class, only the age parse failure below enables it
                // again.
                floatingActionButton.setEnabled(false);
                // Admins who leave the not-selected technician entry chosen get the preference
                // value here, just as non-admins do.
                if(idTechnician==null || idTechnician.equals("-1") || idTechnician.isEmpty())
                    idTechnician = SharedPreferenceHelper.getString(getContext(),"technician_id","1");
                // An empty age field gives 0. Text that is not an int, such as "12a" or a number
                // beyond int range, shows a toast, enables the button again and returns without
                // creating anything.
                int patientAgeInt = 0;
                if(patientAge.getText().length()>0)
                {
                    try
                    {
                        patientAgeInt = Integer.parseInt(patientAge.getText().toString());
                    }
                    catch(NumberFormatException nfe)
                    {
                        System.out.println("Could not parse " + nfe);
                        floatingActionButton.setEnabled(true);
                        Toast toast = Toast.makeText(context.getApplicationContext(),
                                ADTD_Application.getResString(R.string.detail_add_notIntAge), Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                }

                // Built with id "-1" and the current selections. CreatorDetailLoader sets its
                // endPrice and endPriceForTechnician fields before the host receives it.
                Detail newDetail = new Detail("-1",
                        teeth,
                        color,
                        elementsProsthesis,
                        riseElements,
                        firstDate,
                        secondDate,
                        (isFirstDate?1:0),
                        (isSecondDate?1:0),
                        0,
                        idDoctor,
                        patientSonameEditText.getText().toString(),
                        gander,
                        patientAgeInt,
                        details.getText().toString(),
                        idCast,
                        idCadCam,
                        "photos",
                        "videos",
                        "audios",
                        0.0,
                        900.80,
                        1,
                        0,
                        idTechnician,
                        0,
                        300.851,
                        0,
                        0,
                        0);

                new CreatorDetailLoader(newDetail).execute();
            }
            else
            {
                Toast toast = Toast.makeText(getContext().getApplicationContext(),
                        ADTD_Application.getResString(R.string.detail_add_doctor_not_selected), Toast.LENGTH_LONG);
                toast.show();
            }
        }
        else
        {
            Toast toast = Toast.makeText(getContext().getApplicationContext(),
                    ADTD_Application.getResString(R.string.detail_add_teethError), Toast.LENGTH_LONG);
            toast.show();
        }


    }

    /**
     * Shows a two-item chooser dialog built on the activity context. The host performs the actual
     * camera capture or gallery pick through the listener callbacks.
     */
    public void addPhoto()
    {
        String[] animalsArray = {
                ADTD_Application.getResString(R.string.detail_add_getPhotoFromCamera),
                ADTD_Application.getResString(R.string.detail_add_getPhotoFromGallery) };

        Context context = (Context)getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // заголовок
        builder.setTitle(ADTD_Application.getResString(R.string.detail_add_getPhotoDialogText));
        // иконка
        builder.setIcon(R.mipmap.ic_launcher);
        // адаптер
        builder.setItems(animalsArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 is the camera entry. Every other index, which here is only the gallery
                // entry, asks the host to select an existing photo.
                if(item==0)
                {
                    listener.onPressBtnMakePhoto();
                }
                else
                {
                    listener.onPressBtnSelectPhoto();
                }


            }
        });

        // создаем диалоговое окно
        AlertDialog alertDialog = builder.create();
        // отображаем диалоговое окно
        alertDialog.show();
    }

    /**
     * Stores the context and requires the activity to implement OnDetailFragmentPart3Listener,
     * throwing IllegalStateException otherwise. From here until onDetach, listener calls therefore
     * reach the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Activity activity = getActivity();

        if (activity instanceof OnDetailFragmentPart3Listener) {
            listener = (OnDetailFragmentPart3Listener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's OnDetailFragmentPart3Listener.");
        }
    }

    /**
     * Puts the no-op listener back, so results of background tasks or spinner events that arrive
     * after detaching go nowhere, then drops the view listeners and the context. The set...List
     * methods still update their lists afterwards but skip the views, because context is null.
     */
    @SuppressWarnings("unused")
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

        // Clearing the type set does not affect a TeethInfoTypeProsthesisLoader that is still
        // running, because the loader copied the map in its constructor.
        teethHashMap.clear();


        context = null;



    }

    /**
     * Needs the context from onAttach. It uses the given view's window token, so any attached view
     * of this window works.
     */
    private void hideKeyBoard(View view)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // установка начальных даты и времени
    public void setFittingDate(int year, int month, int day) {
        fittingDateAndTime.set(Calendar.YEAR, year);
        fittingDateAndTime.set(Calendar.MONTH, month);
        fittingDateAndTime.set(Calendar.DAY_OF_MONTH, day);
        DateFormat df = new SimpleDateFormat("dd.MMM.yyyy");
        String text = df.format(fittingDateAndTime.getTime());
        if (fittingDate != null)
            fittingDate.setText(text);
        isFirstDate = true;
    }

    /**
     * Delivery counterpart of setFittingDate, with the same zero-based month and the same handling
     * when the view is not yet built.
     */
    public void setDeliveryDate(int year, int month, int day) {
        deliveryDateAndTime.set(Calendar.YEAR, year);
        deliveryDateAndTime.set(Calendar.MONTH, month);
        deliveryDateAndTime.set(Calendar.DAY_OF_MONTH, day);
        DateFormat df = new SimpleDateFormat("dd.MMM.yyyy");
        String text = df.format(deliveryDateAndTime.getTime());
        if (deliveryDate != null)
            deliveryDate.setText(text);
        isSecondDate = true;
    }

    /**
     * Attach list of doctors
     *
     * @param doctors - attached list
     */
    public void setDoctorsList(final List<Doctor> doctors)
    {
        // Filled in answer to onDetailFragmentPart3DoctorSpinnerLoad. The not-selected entry goes
        // first, so for doctors D1 and D2 the list is [not-selected, D1, D2] and spinner position
        // 2 selects D2.
        this.doctorsList.clear();

        Doctor defVal = new Doctor("-1",
                ADTD_Application.getResString(R.string.detail_add_doctor_not_selected_item),
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                0,
                0.0,
                0,
                0,
                0);
        this.doctorsList.add(defVal);
        this.doctorsList.addAll(doctors);

        // Without a context the list is stored but no adapter is made. With no real doctors the
        // spinner shows the empty-list text and gets no selection listener, so idDoctor keeps its
        // earlier value.
        if (context != null)
        {
            if(doctors.size()>0)
            {
                DoctorSpinnerAdapter doctorSpinnerAdapter = new DoctorSpinnerAdapter(context, android.R.layout.simple_spinner_item, this.doctorsList);
                doctorSpinnerAdapter.setDropDownViewResource(android.R.layout
                        .simple_spinner_dropdown_item);
                if(selectDoctorSpinner!=null)
                {
                    selectDoctorSpinner.setAdapter(doctorSpinnerAdapter);

                    selectDoctorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // устанавливаем обработчик нажатия
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Choosing the not-selected entry stores "-1", which
                            // onClickFloatingButton rejects with the doctor-not-selected toast.
                            idDoctor = doctorsList.get(position)._id;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            idDoctor = null;
                        }
                    });
                }

            }
            else
            {
                List<String> defaultValues = new ArrayList<>();
                defaultValues.add(ADTD_Application.getResString(R.string.list_empty));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, defaultValues);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(selectDoctorSpinner!=null)
                {
                    selectDoctorSpinner.setAdapter(dataAdapter);
                }
            }
        }
    }

    /**
     * Applies a doctor passed in the arguments: it fixes idDoctor, hides the doctor spinner and
     * shows a short name instead. It needs selectDoctorSpinner and doctorName assigned, so it only
     * works from onActivityCreated on.
     */
    public void setDoctor()
    {
        if(doctor!=null)
        {
            idDoctor = doctor._id;
            selectDoctorSpinner.setVisibility(View.GONE);

            // With a surname, the text is the surname plus initials: soname "Ab", name "Cd" and
            // patronymic "Ef" give "Ab C. E.". Without a surname the full first name is kept,
            // giving "Cd E.". Empty or null parts are skipped.
            String doctorNameText = "";

            if(doctor.soname!=null && doctor.soname.length()>0)
                doctorNameText += doctor.soname+" ";
            if(doctorNameText.length()>0)
                doctorNameText += doctor.name!=null&&doctor.name.length()>0?doctor.name.substring(0,1)+". ":"";
            else
                doctorNameText += doctor.name!=null&&doctor.name.length()>0?doctor.name+" ":"";
            doctorNameText += doctor.patronymic!=null&&doctor.patronymic.length()>0?doctor.patronymic.substring(0,1)+".":"";

            doctorName.setText(doctorNameText);
            doctorName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attach list of technicians
     *
     * @param technicians - attached list
     */
    public void setTechniciansList(final List<Technician> technicians)
    {
        // Same scheme as setDoctorsList: the not-selected entry with id "-1" at index 0 and the
        // real technicians after it. onActivityCreated requests this list only for admins.
        this.techniciansList.clear();

        Technician defVal = new Technician("-1",
                ADTD_Application.getResString(R.string.detail_add_technician_not_selected_item),
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                0,
                0.0,
                0,
                0,
                0,
                "",
                0);
        this.techniciansList.add(defVal);
        this.techniciansList.addAll(technicians);

        if (context != null)
        {
            if(technicians.size()>0)
            {
                TechnicianSpinnerAdapter spinnerAdapter = new TechnicianSpinnerAdapter(context, android.R.layout.simple_spinner_item, this.techniciansList);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(selectTechnicianSpinner !=null)
                {
                    selectTechnicianSpinner.setAdapter(spinnerAdapter);
                    selectTechnicianSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // устанавливаем обработчик нажатия
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Choosing the not-selected entry stores "-1"; onClickFloatingButton
                            // then uses the preference value instead.
                            idTechnician = techniciansList.get(position)._id;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            idTechnician = null;
                        }
                    });
                }

            }
            else
            {
                List<String> defaultValues = new ArrayList<>();
                defaultValues.add(ADTD_Application.getResString(R.string.list_empty));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, defaultValues);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(selectTechnicianSpinner!=null)
                {
                    selectTechnicianSpinner.setAdapter(dataAdapter);
                }
            }
        }
    }

    /**
     * Attach list of cadCams
     *
     * @param cadCamsList - attached list
     */
    public void setCadCamsList(final List<CAD_CAM> cadCamsList)
    {
        // Filled after TeethInfoTypeProsthesisLoader asks for cad/cam options. The not-selected
        // entry leads the list. Only index 1, the first real option, is checked for isDefault ==
        // 1, and if so it is preselected; a default further down is not.
        this.cadCamList.clear();

        CAD_CAM defValue = new CAD_CAM("-1",
                ADTD_Application.getResString(R.string.detail_add_cadCam_not_selected_item),
                "",
                "",
                "",
                "",
                0,
                0,
                0);
        this.cadCamList.add(defValue);
        this.cadCamList.addAll(cadCamsList);

        if (context != null)
        {
            if(cadCamsList.size()>0)
            {
                CadCamSpinnerAdapter cadCamSpinnerAdapter = new CadCamSpinnerAdapter(context, android.R.layout.simple_spinner_item, this.cadCamList);
                cadCamSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(selectCadCamOptionSpinner!=null)
                {
                    selectCadCamOptionSpinner.setAdapter(cadCamSpinnerAdapter);
                    if(cadCamList.size()>1)
                    {
                        if(cadCamList.get(1).isDefault==1)
                        {
                            selectCadCamOptionSpinner.setSelection(1);
                        }
                    }


                    selectCadCamOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // устанавливаем обработчик нажатия
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // When the first real option is the default, choosing the not-selected
                            // entry still yields that default's id. For [not-selected, X
                            // (default), Y], positions 0 and 1 give X and position 2 gives Y.
                            if((position == 0)&&(cadCamList.size()>1)&&(cadCamList.get(1).isDefault==1))
                            {
                                idCadCam = cadCamList.get(1)._id;
                            }
                            else
                            {
                                idCadCam = cadCamList.get(position)._id;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // With nothing selected, the id is the default's when index 1 is a
                            // default, otherwise the not-selected entry's "-1".
                            if((cadCamList.size()>1)&&(cadCamList.get(1).isDefault==1))
                            {
                                idCadCam = cadCamList.get(1)._id;
                            }
                            else
                            {
                                idCadCam = cadCamList.get(0)._id;
                            }
                        }
                    });
                }

            }
            else
            {
                List<String> defaultValues = new ArrayList<>();
                defaultValues.add(ADTD_Application.getResString(R.string.list_empty));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, defaultValues);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(selectCadCamOptionSpinner!=null)
                {
                    selectCadCamOptionSpinner.setAdapter(dataAdapter);
                }
            }
        }

        // The controls become visible once any answer arrives, including an empty list, so the
        // user then sees the empty-list text. The label is assigned together with the spinner,
        // which is why only the spinner is checked.
        if(selectCadCamOptionSpinner!=null)
        {
            selectCadCamOptionSpinner.setVisibility(View.VISIBLE);
            selectCadCamTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attach list of casts
     *
     * @param casts - attached list
     */
    @SuppressWarnings("SameParameterValue")
    public void setCastsList(final List<Cast> casts)
    {
        // Mirrors setCadCamsList for casts: the same leading not-selected entry, the same
        // preselection of a default at index 1, and the same mapping of position 0 to that
        // default.
        this.castList.clear();

        Cast defValue = new Cast("-1",
                ADTD_Application.getResString(R.string.detail_add_cast_not_selected_item),
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                0,
                0,
                0);
        this.castList.add(defValue);
        this.castList.addAll(casts);

        if (context != null)
        {
            if(casts.size()>0)
            {
                CastSpinnerAdapter castSpinnerAdapter = new CastSpinnerAdapter(context, android.R.layout.simple_spinner_item, this.castList);
                castSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(selectCastOptionSpinner !=null)
                {
                    selectCastOptionSpinner.setAdapter(castSpinnerAdapter);
                    if(castList.size()>1)
                    {
                        if(castList.get(1).isDefault==1)
                        {
                            selectCastOptionSpinner.setSelection(1);
                        }
                    }
                    selectCastOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // устанавливаем обработчик нажатия
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // For [not-selected, C1 (default)], positions 0 and 1 both give C1's
                            // id. Without a default at index 1, position 0 gives "-1".
                            if((position == 0) && (castList.size()>1) && (castList.get(1).isDefault==1))
                            {
                                idCast = castList.get(1)._id;
                            }
                            else
                            {
                                idCast = castList.get(position)._id;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            if((castList.size()>1)&&(castList.get(1).isDefault==1))
                            {
                                idCast = castList.get(1)._id;
                            }
                            else
                            {
                                idCast = castList.get(0)._id;
                            }
                        }
                    });
                }

            }
            else
            {
                List<String> defaultValues = new ArrayList<>();
                defaultValues.add(ADTD_Application.getResString(R.string.list_empty));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, defaultValues);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(selectCastOptionSpinner !=null)
                {
                    selectCastOptionSpinner.setAdapter(dataAdapter);
                }
            }
        }

        // Shows the cast controls once any answer has arrived, an empty list included.
        if(selectCastOptionSpinner !=null)
        {
            selectCastOptionSpinner.setVisibility(View.VISIBLE);
            selectCastTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attach list of Colors
     *
     * @param colors - attached list
     */
    @SuppressWarnings("SameParameterValue")
    public void setColorsList(final List<Color> colors)
    {
        // Filled in answer to onDetailFragmentPart3ColorSpinnerLoad, which the theme spinner sends
        // on every selection. Each theme change therefore replaces this list and its adapter, with
        // the not-selected entry at index 0.
        this.colorList.clear();

        Color defValue = new Color("-1",
                "",
                ADTD_Application.getResString(R.string.detail_add_color_not_selected_item)
                ,0);
        this.colorList.add(defValue);
        this.colorList.addAll(colors);

        if (context != null)
        {
            if(colorList.size()>0)
            {
                ColorSpinnerAdapter colorSpinnerAdapter = new ColorSpinnerAdapter(context, android.R.layout.simple_spinner_item, this.colorList);
                colorSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(selectColorSpinner!=null)
                {
                    selectColorSpinner.setAdapter(colorSpinnerAdapter);

                    selectColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // устанавливаем обработчик нажатия
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Stores the chosen color's id, or "-1" for the not-selected entry.
                            // This is the color value later placed in the Detail.
                            color = colorList.get(position)._id;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            color = null;
                        }
                    });
                }

            }
            else
            {
                List<String> defaultValues = new ArrayList<>();
                defaultValues.add(ADTD_Application.getResString(R.string.list_empty));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, defaultValues);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(selectColorSpinner!=null)
                {
                    selectColorSpinner.setAdapter(dataAdapter);
                }
            }
        }
    }

    /**
     * Attach list of ColorThemes
     *
     * @param colorThemesList - attached list
     */
    public void setColorsThemesList(final List<ColorTheme> colorThemesList)
    {
        // No not-selected entry is added here. With at least two themes, the second one (index 1)
        // is preselected; a single theme stays at index 0.
        this.colorThemeList.clear();
        this.colorThemeList.addAll(colorThemesList);

        if (context != null)
        {
            if(colorThemeList.size()>0)
            {
                ColorThemeSpinnerAdapter colorThemeSpinnerAdapter = new ColorThemeSpinnerAdapter(context, android.R.layout.simple_spinner_item, this.colorThemeList);
                colorThemeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(selectColorThemeSpinner != null)
                {
                    selectColorThemeSpinner.setAdapter(colorThemeSpinnerAdapter);
                    if(colorThemeList.size()>1)
                        selectColorThemeSpinner.setSelection(1);
                    selectColorThemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // устанавливаем обработчик нажатия
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Each theme selection asks the host for that theme's colors, which
                            // come back through setColorsList. A selection while detached reaches
                            // only the no-op listener.
                            colorTheme = colorThemeList.get(position)._id;
                            listener.onDetailFragmentPart3ColorSpinnerLoad(colorTheme);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            colorTheme = null;
                        }
                    });
                }

            }
            else
            {
                List<String> defaultValues = new ArrayList<>();
                defaultValues.add(ADTD_Application.getResString(R.string.list_empty));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, defaultValues);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(selectColorThemeSpinner != null)
                {
                    selectColorThemeSpinner.setAdapter(dataAdapter);
                }
            }
        }
    }

    /**
     * Attach list of elementsProsthesisList
     *
     * @param elementsProsthesisList - attached list
     */
    public void setElementsProsthesisList(final List<ElementProsthesis> elementsProsthesisList)
    {
        // Names are added in list order, so the selected and count arrays that MultiSpinner passes
        // back line up with elementProsthesisList by index. The adapter is cleared before setItems
        // installs the names, the resource texts and the selection listener.
        elementProsthesisList.clear();
        elementProsthesisList.addAll(elementsProsthesisList);

        if (context != null)
        {
            if(elementsProsthesisList.size()>0)
            {
                if(elementsProsthesisMultiSpinner!=null)
                    elementsProsthesisMultiSpinner.setAdapter(null);
                List<String> elementProsthesis = new ArrayList<>();
                for (int i = 0; i < elementProsthesisList.size(); i++)
                {
                    elementProsthesis.add(elementProsthesisList.get(i).name);
                }
                if(elementsProsthesisMultiSpinner!=null)
                    elementsProsthesisMultiSpinner.setItems(
                        elementProsthesis,
                        ADTD_Application.getResString(R.string.detail_add_elementProsthesis_not_selected_item),
                        ADTD_Application.getResString(R.string.detail_add_elementProsthesis_selectedAll_item),
                        ADTD_Application.getResString(R.string.detail_add_elementProsthesis_not_selected_item),
                        ADTD_Application.getResString(R.string.detail_add_elementProsthesis_dialogCount),
                        ADTD_Application.getResString(R.string.detail_add_elementProsthesis_dialogCountText),
                        new MultiSpinner.MultiSpinnerListener()
                        {
                            @Override
                            public void onItemsSelected(boolean[] selected, int[] count)
                            {
                                // Builds the selection as JSON text by hand. Picking id "4" with
                                // count 2 and id "9" with count 1 gives {"data":
                                // "elementsProsthesisSelected", "elementsProsthesis":
                                // [{"elementProsthesis": "4", "count": "2"}, {"elementProsthesis":
                                // "9", "count": "1"}]} with newlines added. CreatorDetailLoader
                                // reads "elementProsthesis" and "count" back and parses count as
                                // an int.
                                elementsProsthesis = "{\n\"data\": \"elementsProsthesisSelected\",\n\"elementsProsthesis\": [";
                                String tempParam="";
                                boolean isEmpty = true;
                                for(int i=0;i<elementProsthesisList.size();i++)
                                {
                                    if(selected[i])
                                    {
                                        isEmpty=false;
                                        // tempParam starts empty, so the comma separator goes only
                                        // before the second and later entries.
                                        if(!tempParam.equals(""))
                                            tempParam+=", ";
                                        tempParam += "\n{\"elementProsthesis\": \""+elementsProsthesisList.get(i)._id+"\",\n" +
                                                "\"count\": \""+count[i]+"\"}";
                                    }
                                }
                                elementsProsthesis+=tempParam;
                                elementsProsthesis+="]}";
                                // With nothing selected the whole value becomes "", which
                                // CreatorDetailLoader treats as no elements at all.
                                if(isEmpty)
                                    elementsProsthesis="";
                                Log.e("ContentValues", "elProsthesis=" + elementsProsthesis);
                            }

                        });

            }
            else
            {
                List<String> defaultValues = new ArrayList<>();
                defaultValues.add(ADTD_Application.getResString(R.string.list_empty));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, defaultValues);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(elementsProsthesisMultiSpinner!=null)
                    elementsProsthesisMultiSpinner.setAdapter(dataAdapter);
            }

        }
    }

    /**
     * Attach list of riseElementsList
     *
     * @param riseElementsList - attached list
     */
    public void setRiseElementsList(final List<RiseElement> riseElementsList)
    {
        // Same pattern as the element list but without counts; the second array the listener
        // receives is ignored.
        riseElementList.clear();
        riseElementList.addAll(riseElementsList);

        if (context != null)
        {
            if(riseElementList.size()>0)
            {
                if(riseElementsMultiSpinner!=null)
                    riseElementsMultiSpinner.setAdapter(null);
                List<String> riseElement = new ArrayList<>();
                for (int i = 0; i < riseElementList.size(); i++)
                {
                    riseElement.add(riseElementList.get(i).name);
                }
                if(riseElementsMultiSpinner!=null)
                    riseElementsMultiSpinner.setItems(riseElement,
                        ADTD_Application.getResString(R.string.detail_add_riseElement_not_selected_item),
                        ADTD_Application.getResString(R.string.detail_add_riseElement_selectedAll_item),
                        ADTD_Application.getResString(R.string.detail_add_riseElement_not_selected_item),
                        new MultiSpinner.MultiSpinnerListener()
                        {

                            @Override
                            public void onItemsSelected(boolean[] selected, int[] none)
                            {
                                // Selected ids become {"data": "riseElementsSelected",
                                // "riseElements": [{"riseElement": "3"}, ...]}. Each
                                // TempCalculation class parses this "riseElements" array to find
                                // the surcharges that apply to it.
                                riseElements = "{\n\"data\": \"riseElementsSelected\",\n\"riseElements\": [";
                                String tempParam="";
                                boolean isEmpty = true;
                                for(int i=0;i<riseElementList.size();i++)
                                {
                                    if(selected[i])
                                    {
                                        isEmpty=false;
                                        if(!tempParam.equals(""))
                                            tempParam+=", ";
                                        tempParam += "\n{\"riseElement\": \""+riseElementList.get(i)._id+"\"}";
                                    }
                                }
                                riseElements+=tempParam;
                                riseElements+="]}";
                                // An empty selection gives "". The price classes skip it because
                                // its length is not above 2.
                                if(isEmpty)
                                    riseElements="";
                                Log.e(TAG_DEBUG, "riseEl=" + riseElements);
                            }
                        });

            }
            else
            {
                List<String> defaultValues = new ArrayList<>();
                defaultValues.add(ADTD_Application.getResString(R.string.list_empty));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, defaultValues);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(riseElementsMultiSpinner!=null)
                    riseElementsMultiSpinner.setAdapter(dataAdapter);
            }

        }
    }

    /**
     * Resets every selection to "", except that a preset doctor keeps its id. Note that "" for idDoctor differs from the "-1" placeholder
     * id.
     */
    public void setTeeth(String teeth)
    {
        // onActivityCreated parses teeth only if they are already set when it runs. A later call
        // still feeds submission and pricing but does not start the cad/cam and cast check.
        this.teeth = teeth;
        idDoctor = doctor!=null ? doctor._id : "";
        idCadCam="";
        idCast="";
        riseElements = "";
        elementsProsthesis = "";
        color="";
        colorTheme = "";
    }

    /**
     * Rebuilds the photo strip from the files in the temp_order directory each time it is called,
     * including after a delete. listFiles returns null for a missing directory, so a missing or
     * empty directory hides the strip.
     */
    public void prepareGallery() {
        String ExternalStorageDirectoryPath = FileManager.FILES_DIRECTORY("temp_order");
        Log.e(TAG_DEBUG,ExternalStorageDirectoryPath);
        File targetDirector = new File(ExternalStorageDirectoryPath);
        List<Uri> photos = new ArrayList<>();

        File[] files = targetDirector.listFiles();

        // Each file becomes one item, in whatever order listFiles returns; that order is not
        // guaranteed.
        if (files!=null && files.length>0)
        {
            for (File file : files)
            {
                Log.e("ContentValues", "FFFFFFFFFFFFFFFFFFFFFFFFFFFF File " + file.getFreeSpace());
                Uri file1 = Uri.fromFile(file);
                photos.add(file1);
            }

            ImagesRecyclerViewAdapter imageAdapter = new ImagesRecyclerViewAdapter(getActivity(), photos);
            imageAdapter.setOnItemClickListener(new ImagesRecyclerViewAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(ImagesRecyclerViewAdapter.ItemHolder item, int position)
                {

                    String stringItemUri = item.getItemUri();

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    File file = new File(stringItemUri);
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    startActivity(intent);


                }
            });
            // A long press asks for confirmation, deletes the file and calls prepareGallery again,
            // so the strip shows the remaining files. A failed delete is only logged.
            imageAdapter.setOnItemLongClickListener(new ImagesRecyclerViewAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(ImagesRecyclerViewAdapter.ItemHolder item, int position) {
                    final String stringItemUri = item.getItemUri();

                    AlertDialog.Builder quitDialog
                            = new AlertDialog.Builder(context);
                    quitDialog.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));

                    quitDialog.setPositiveButton(ADTD_Application.getResString(android.R.string.yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File deleteTemp = new File(stringItemUri);
                            if(!deleteTemp.delete())
                                Log.d(TAG_DEBUG,"Error deleting file");
                            prepareGallery();

                        }
                    });

                    quitDialog.setNegativeButton(ADTD_Application.getResString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    quitDialog.show();
                }
            });
            // Skipped when the view is not built yet, since prepareGallery is public and can run
            // before onActivityCreated.
            if (myImageRecyclerView != null) {
                myImageRecyclerView.setAdapter(imageAdapter);
                if (photos.size() > 0) {
                    myImageRecyclerView.setVisibility(View.VISIBLE);
                    myImageRecyclerView.setAdapter(imageAdapter);
                } else {
                    myImageRecyclerView.setAdapter(null);
                    myImageRecyclerView.setVisibility(View.GONE);
                }
            }

        }
        else if(myImageRecyclerView!=null)
        {
            myImageRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rebuild as prepareGallery, but for the temp_voice directory and shown as a vertical
     * list.
     */
    public void prepareRecordsList() {
        String ExternalStorageDirectoryPath = FileManager.FILES_DIRECTORY("temp_voice");
        Log.e("my_logs",ExternalStorageDirectoryPath);
        File targetDirectory = new File(ExternalStorageDirectoryPath);
        List<Uri> photos = new ArrayList<>();

        File[] files = targetDirectory.listFiles();

        if (files!=null && files.length>0)
        {
            for (File file : files)
            {
                Uri file1 = Uri.fromFile(file);
                photos.add(file1);
            }

            RecordsRecyclerViewAdapter recordsAdapter = new RecordsRecyclerViewAdapter(getActivity(), photos,-1);
            recordsAdapter.setOnItemClickListener(new RecordsRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecordsRecyclerViewAdapter.ItemHolder item, int position) {
                    String stringItemUri = item.getItemUri();

                    // A tap opens VoicePlayerActivity with the file path under "record_path" and
                    // the tapped position under "record_position".
                    Intent intent = new Intent(getContext(), VoicePlayerActivity.class);
                    File file = new File(stringItemUri);
                    intent.putExtra("record_path",stringItemUri);
                    intent.putExtra("record_position",position);
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    startActivity(intent);
                }
            });
            recordsAdapter.setOnItemLongClickListener(new RecordsRecyclerViewAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(RecordsRecyclerViewAdapter.ItemHolder item, int position) {
                    final String stringItemUri = item.getItemUri();

                    AlertDialog.Builder quitDialog
                            = new AlertDialog.Builder(context);
                    quitDialog.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));

                    quitDialog.setPositiveButton(ADTD_Application.getResString(android.R.string.yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes after confirmation and rebuilds the list. When the last
                            // record goes, the empty directory hides the view.
                            File deleteTemp = new File(stringItemUri);
                            if(!deleteTemp.delete())
                                Log.d(TAG_DEBUG,"Error deleting file");
                            prepareRecordsList();
                        }
                    });

                    quitDialog.setNegativeButton(ADTD_Application.getResString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    quitDialog.show();
                }
            });
            if (myRecordsRecyclerView != null) {
                myRecordsRecyclerView.setAdapter(recordsAdapter);
                if (photos.size() > 0) {
                    myRecordsRecyclerView.setVisibility(View.VISIBLE);
                    myRecordsRecyclerView.setAdapter(recordsAdapter);
                } else {
                    myRecordsRecyclerView.setAdapter(null);
                    myRecordsRecyclerView.setVisibility(View.GONE);
                }
            }

        }
        else if(myRecordsRecyclerView!=null)
        {
            myRecordsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Container Activity must implement this interface
     */
    public interface OnDetailFragmentPart3Listener {
        /**
         * Notification with created detail
         *
         * @param newDetail     - new detail
         */
        void onDetailCreated(Detail newDetail);

        /**
         * Notification for loading Fragment data
         */
        void onDetailFragmentPart3CadCamSpinnerLoad();

        /**
         * Notification for loading Fragment data
         */
        void onDetailFragmentPart3CastSpinnerLoad();

        /**
         * Notification for loading Fragment data
         */
        void onDetailFragmentPart3ColorSpinnerLoad(String colorThemeId);

        /**
         * Notification for loading Fragment data
         */
        void onDetailFragmentPart3ColorThemeSpinnerLoad();

        /**
         * Notification for loading Fragment data
         */
        void onDetailFragmentPart3DoctorSpinnerLoad();

        /**
         * Notification for loading Fragment data
         */
        void onDetailFragmentPart3ElementsProsthesisLoad();

        /**
         * Notification for loading Fragment data
         */
        void onDetailFragmentPart3RiseElementsLoad();

        /**
         * Notification for loading Fragment data
         */
        void onDetailFragmentPart3TechnicianSpinnerLoad();

        /**
         * Notification for select fitting date
         */
        void onPressSelectFittingDate();

        /**
         * Notification for select delivery date
         */
        void onPressSelectDeliveryDate();

        /**
         * Notification for Cliking by this button
         */
        void onPressBtnMakePhoto();

        /**
         * Notification for Cliking by this button
         */
        void onPressBtnSelectPhoto();

        /**
         * Notification for Cliking by this button
         */
        void onPressBtnMakeSoundRecord();

        /**
         * Notification for Cliking by this button
         */
        void onPressBtnMakeVideo();
    }

    /**
     * Shows each theme's name in a v2_details_spinner_list_item row, both in the closed spinner
     * and in the drop-down. It reads names by position from its own copy of the list.
     */
    private class ColorThemeSpinnerAdapter extends ArrayAdapter<ColorTheme> {

        private List<ColorTheme> colorThemes = new ArrayList<>();
        ColorThemeSpinnerAdapter(Context context, int resource, List<ColorTheme> objects)
        {
            super(context,resource, objects);
            this.colorThemes.clear();
            this.colorThemes.addAll(objects);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ColorThemeSpinnerAdapter.ViewHolder holder;
            // Reuses a recycled row and its ViewHolder tag when convertView is given, and inflates
            // a new row only when it is null.
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ColorThemeSpinnerAdapter.ViewHolder)row.getTag();
            }


            String text = colorThemes.get(position).name;
            holder.textView.setText(text);

            return row;
        }
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ColorThemeSpinnerAdapter.ViewHolder holder;
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder=new ColorThemeSpinnerAdapter.ViewHolder();
                holder.textView=(TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ColorThemeSpinnerAdapter.ViewHolder)row.getTag();
            }

            String text = colorThemes.get(position).name;
            holder.textView.setText(text);

            return row;
        }

        /**
         * Caches the row's TextView in the row tag, so recycled rows skip findViewById.
         */
        class ViewHolder{
            TextView textView;
        }
    }

    /**
     * Same row handling as the theme adapter, but shows each color's color_name by position; index
     * 0 is the not-selected entry.
     */
    private class ColorSpinnerAdapter extends ArrayAdapter<Color> {

        private List<Color> colors = new ArrayList<>();
        ColorSpinnerAdapter(Context context, int resource, List<Color> objects)
        {
            super(context,resource, objects);
            this.colors.clear();
            this.colors.addAll(objects);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ColorSpinnerAdapter.ViewHolder holder;
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ColorSpinnerAdapter.ViewHolder();
                holder.textView = (TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ColorSpinnerAdapter.ViewHolder)row.getTag();
            }


            String text = colors.get(position).color_name;
            holder.textView.setText(text);

            return row;
        }
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ColorSpinnerAdapter.ViewHolder holder;
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder=new ColorSpinnerAdapter.ViewHolder();
                holder.textView=(TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ColorSpinnerAdapter.ViewHolder)row.getTag();
            }

            String text = colors.get(position).color_name;
            holder.textView.setText(text);

            return row;
        }

        class ViewHolder{
            TextView textView;
        }
    }

    /**
     * Rows show soname, name and patronymic joined by single spaces, read by position from its own
     * copy of the list.
     */
    private class CastSpinnerAdapter extends ArrayAdapter<Cast> {

        private List<Cast> castList = new ArrayList<>();
        CastSpinnerAdapter(Context context, int resource, List<Cast> objects)
        {
            super(context,resource, objects);
            this.castList.clear();
            this.castList.addAll(objects);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ViewHolder holder;
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)row.getTag();
            }


            String text = castList.get(position).soname+" "+castList.get(position).name+" "+castList.get(position).patronymic;
            holder.textView.setText(text);

            return row;
        }
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ViewHolder holder;
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder=new ViewHolder();
                holder.textView=(TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)row.getTag();
            }

            String text = castList.get(position).soname+" "+castList.get(position).name+" "+castList.get(position).patronymic;
            holder.textView.setText(text);

            return row;
        }

        class ViewHolder{
            TextView textView;
        }
    }

    /**
     * Rows show each option's name, read by position from its own copy of the list, with the
     * not-selected entry at index 0.
     */
    private class CadCamSpinnerAdapter extends ArrayAdapter<CAD_CAM> {

        private List<CAD_CAM> cad_camList = new ArrayList<>();
        CadCamSpinnerAdapter(Context context, int resource, List<CAD_CAM> objects)
        {
            super(context,resource, objects);
            this.cad_camList.clear();
            this.cad_camList.addAll(objects);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ViewHolder holder;
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)row.getTag();
            }


            String text = cad_camList.get(position).name;
            holder.textView.setText(text);

            return row;
        }
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ViewHolder holder;
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder=new ViewHolder();
                holder.textView=(TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)row.getTag();
            }

            String text = cad_camList.get(position).name;
            holder.textView.setText(text);

            return row;
        }

        class ViewHolder{
            TextView textView;
        }
    }

    /**
     * Rows show each technician's soname, name and patronymic joined by spaces, with the
     * not-selected entry at index 0.
     */
    private class TechnicianSpinnerAdapter extends ArrayAdapter<Technician> {

        private List<Technician> techniciansList = new ArrayList<>();
        TechnicianSpinnerAdapter(Context context, int resource, List<Technician> objects)
        {
            super(context,resource, objects);
            this.techniciansList.clear();
            this.techniciansList.addAll(objects);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ViewHolder holder;
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)row.getTag();
            }


            String text = techniciansList.get(position).soname+" "+techniciansList.get(position).name+" "+techniciansList.get(position).patronymic;
            holder.textView.setText(text);

            return row;
        }
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ViewHolder holder;
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder=new ViewHolder();
                holder.textView=(TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)row.getTag();
            }

            String text = techniciansList.get(position).soname+" "+techniciansList.get(position).name+" "+techniciansList.get(position).patronymic;
            holder.textView.setText(text);

            return row;
        }

        class ViewHolder{
            TextView textView;
        }
    }

    /**
     * Rows show each doctor's soname, name and patronymic joined by spaces; positions match
     * doctorsList, so the selection listener in setDoctorsList reads the same index.
     */
    private class DoctorSpinnerAdapter extends ArrayAdapter<Doctor> {

        private List<Doctor> doctorList = new ArrayList<>();
        DoctorSpinnerAdapter(Context context, int resource, List<Doctor> objects)
        {
            super(context,resource, objects);
            this.doctorList.clear();
            this.doctorList.addAll(objects);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ViewHolder holder;
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)row.getTag();
            }


            String text = doctorList.get(position).soname+" "+doctorList.get(position).name+" "+doctorList.get(position).patronymic;
            holder.textView.setText(text);

            return row;
        }
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View row = convertView;
            ViewHolder holder;
            if(row==null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row=inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
                holder=new ViewHolder();
                holder.textView=(TextView)row.findViewById(R.id.v2_details_spinner_list_item_name);
                row.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)row.getTag();
            }

            String text = doctorList.get(position).soname+" "+doctorList.get(position).name+" "+doctorList.get(position).patronymic;
            holder.textView.setText(text);

            return row;
        }

        class ViewHolder{
            TextView textView;
        }
    }

    /**
     * Looks up each distinct prosthesis type off the UI thread and records whether any of them
     * needs cad/cam or a cast. onPostExecute then requests only the lists that are needed.
     */
    private class TeethInfoTypeProsthesisLoader extends AsyncTask<Void,Void,List<TypeProsthesis>>
    {
        private HashMap<String, String> teeth = new HashMap<>();
        TeethInfoTypeProsthesisLoader(HashMap<String, String> teeth)
        {
            // Copies the map, so clearing teethHashMap later, as onDetach does, cannot change the
            // work in progress.
            this.teeth.putAll(teeth);
        }
        @Override
        protected List<TypeProsthesis> doInBackground(Void... params)
        {
            List<TypeProsthesis> typeProsthesisListA = new ArrayList<>();
            List<String> typeProsthesisListTemp = new ArrayList<>(teeth.values());
            TypesProsthesisDataSource dataSource = TypesProsthesisDataSource.getInstance();
            int needCadCamCounter = 0;
            int needCastCounter = 0;

            for(int i = 0;i<typeProsthesisListTemp.size();i++)
            {
                // Each type id is resolved through TypesProsthesisDataSource, and its needCAD_CAM
                // and needCast values are compared with 1.
                TypeProsthesis typeProsthesisTemp = dataSource.getTypeProsthesisById(typeProsthesisListTemp.get(i));
                if(typeProsthesisTemp.needCAD_CAM==1)
                    needCadCamCounter++;
                if(typeProsthesisTemp.needCast==1)
                    needCastCounter++;
                typeProsthesisListA.add(typeProsthesisTemp);
            }

            // One type is enough: types with needCAD_CAM values 0, 1 and 0 give needCadCam true.
            needCadCam = needCadCamCounter > 0;
            needCast = needCastCounter > 0;
            return typeProsthesisListA;
        }

        @Override
        protected void onPostExecute(List<TypeProsthesis> typeProsthesisList)
        {
            super.onPostExecute(typeProsthesisList);

            // If the fragment was detached in the meantime, the listener is the no-op one and
            // nothing is requested.
            if(needCadCam)
                listener.onDetailFragmentPart3CadCamSpinnerLoad();
            if(needCast)
                listener.onDetailFragmentPart3CastSpinnerLoad();
        }
    }

    /**
     * Technician-side price for one prosthesis type in the order. The caller sets
     * idTypeProsthesis, count, technicianId, riseElements and the jaw flags, then calls start
     * once. The formula is the same as in TempCalculationTeeth, but prices come from
     * PricesForTechniciansDataSource.
     */
    private class TempCalculationTeethForTechnician
    {
        /**
         * count is how many teeth use this type. upper_removable and down_removable are 1 when at
         * least one of those teeth lies in that jaw, and stay 0 otherwise.
         */
        double originalPrice = 0.0;
        double technicianPrice = 0.0;
        int count = 0;
        String idTypeProsthesis;
        String technicianId;
        String riseElements;
        int down_removable = 0;
        int upper_removable = 0;
        private TypeProsthesis tempTypeProsthesis;
        private List<RiseElement> riseElementList = new ArrayList<>();

        /**
         * Reads the fields assigned by the caller, so they must be set first. riseElementList
         * keeps growing with every call, so each instance serves exactly one call, as
         * CreatorDetailLoader does.
         */
        @SuppressWarnings("unused")
        public double start()
        {
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(idTypeProsthesis);
            originalPrice = tempTypeProsthesis.price;
            PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
            // A technician-specific price for the key "typeProsthesis:<id>" wins when it is above
            // 0; otherwise the type's base price is used.
            technicianPrice = pricesDataSource.getPriceByTechnicianVsObject(technicianId,"typeProsthesis:"+idTypeProsthesis).newPrice;
            Log.d(TAG_DEBUG,"newPrice = "+technicianPrice+" originalPrice="+originalPrice);
            double rResult = 0.0;
            if(technicianPrice>0.0)
            {
                // Fixed types cost the price times the tooth count. Removable types cost one price
                // per flagged jaw, so at most two, and a removable type with neither flag costs
                // one price. With price 100: fixed on 3 teeth gives 300, removable on both jaws
                // 200, removable on one jaw 100.
                if(tempTypeProsthesis.removable==0)
                {
                    rResult=technicianPrice*count;
                }
                else if(upper_removable==1 || down_removable==1) {

                    Log.e(TAG_DEBUG,"REMOVABLE d"+down_removable+" u"+upper_removable);
                    if (down_removable==1)
                        rResult = rResult + technicianPrice * 1.0;

                    if (upper_removable==1)
                        rResult = rResult + technicianPrice * 1.0;
                }
                else
                {
                    rResult=technicianPrice;
                }

            }
            else if(tempTypeProsthesis.removable==0)
            {
                rResult=originalPrice*count;
            }
            else if(upper_removable==1 || down_removable==1) {

                Log.e(TAG_DEBUG,"REMOVABLE d"+down_removable+" u"+upper_removable);
                if (down_removable==1)
                    rResult = rResult + originalPrice * 1.0;

                if (upper_removable==1)
                    rResult = rResult + originalPrice * 1.0;
            }
            else
            {
                rResult=originalPrice;
            }
            Log.d(TAG_DEBUG,"RRR="+rResult);

            // Surcharges are added to a copy, and each is a percentage of the base result rResult
            // rather than of the running total. With 10% and 20% on 300 the result is 300 + 30 +
            // 60 = 390.
            double price = rResult;
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            // Resolves the selected rise element ids into RiseElement objects; "" and null skip
            // this step. A parse error keeps the elements added before it.
            if(riseElements!=null && (riseElements.length()>2))
            {
                try
                {
                    JSONObject dataJsonObj = new JSONObject(riseElements);
                    JSONArray riseElementsJSON = dataJsonObj.getJSONArray("riseElements");

                    for(int i = 0; i < riseElementsJSON.length(); i++)
                    {
                        JSONObject riseElement = riseElementsJSON.getJSONObject(i);
                        RiseElement tempRiseElement = riseElementsDataSource.getRiseElementById(riseElement.getString("riseElement"));
                        riseElementList.add(tempRiseElement);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            for(int i = 0; i<riseElementList.size();i++)
            {

                // A rise element applies only when its criterion_typeProsthesis JSON lists this
                // type under "typesProsthesis". Elements whose criterion is null or no longer than
                // 2 characters add nothing.
                if(riseElementList.get(i).criterion_typeProsthesis!=null && (riseElementList.get(i).criterion_typeProsthesis.length()>2))
                {
                    Log.e(TAG_DEBUG, riseElementList.get(i).name+" criterion = " + riseElementList.get(i).criterion_typeProsthesis);
                    try
                    {
                        JSONObject dataJsonObj = new JSONObject(riseElementList.get(i).criterion_typeProsthesis);
                        JSONArray pricesForTypesProsthesisJSON = dataJsonObj.getJSONArray("typesProsthesis");

                        for(int k = 0; k < pricesForTypesProsthesisJSON.length(); k++)
                        {
                            JSONObject priceForTypeProsthesis = pricesForTypesProsthesisJSON.getJSONObject(k);
                            Log.d(TAG_DEBUG,"typePrsId="+priceForTypeProsthesis.getString("typeProsthesis"));
                            if(priceForTypeProsthesis.getString("typeProsthesis").equals(idTypeProsthesis))
                            {
                                Log.d(TAG_DEBUG,"current idTP="+idTypeProsthesis);
                                // The technician's own percentage for "riseElements:<id>" replaces
                                // the element's default percent when it is above 0.
                                double newPrice = pricesDataSource.getPriceByTechnicianVsObject(technicianId,"riseElements:"+riseElementList.get(i)._id).newPrice;
                                if(newPrice>0.0)
                                {
                                    Log.d(TAG_DEBUG,"personalPrice="+rResult);
                                    price+= rResult *(newPrice/100.0);
                                }
                                else
                                {
                                    double rAndP = riseElementList.get(i).percent;
                                    Log.d(TAG_DEBUG,"originalPrice="+rResult);
                                    price+= rResult *(rAndP/100.0);
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            Log.d(TAG_DEBUG,"price="+price);
            return price;
        }
    }

    /**
     * Doctor-side price for one prosthesis type, added by CreatorDetailLoader into endPrice. The
     * result is the base or doctor-specific price, taken per tooth or per jaw, plus the matching
     * rise element percentages.
     */
    private class TempCalculationTeeth
    {
        double originalPrice = 0.0;
        double doctorPrice = 0.0;
        int count = 0;
        String idTypeProsthesis;
        String doctorID;
        String riseElements;
        int down_removable = 0;
        int upper_removable = 0;
        private TypeProsthesis tempTypeProsthesis;
        private List<RiseElement> riseElementList = new ArrayList<>();

        /**
         * Same one-call rule as the technician class: set the fields first, because
         * riseElementList only grows.
         */
        @SuppressWarnings("unused")
        public double start()
        {
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(idTypeProsthesis);
            originalPrice = tempTypeProsthesis.price;
            PricesDataSource pricesDataSource = PricesDataSource.getInstance();
            // The doctor-specific price for "typeProsthesis:<id>" from PricesDataSource replaces
            // the base price when above 0.
            doctorPrice = pricesDataSource.getPriceByDoctorVsObject(doctorID,"typeProsthesis:"+idTypeProsthesis).newPrice;
            Log.d(TAG_DEBUG,"doctorPrice = "+doctorPrice+" originalPrice="+originalPrice);
            double rResult = 0.0;
            if(doctorPrice>0.0)
            {
                if(tempTypeProsthesis.removable==0)
                {
                    Log.d(TAG_DEBUG,"tempTypeProsthesis.removable == 0");
                    rResult=doctorPrice*count;
                    Log.d(TAG_DEBUG,"doctorPrice * count resultPrice ="+rResult);
                }
                else if(upper_removable==1 || down_removable==1) {

                    Log.e(TAG_DEBUG,"REMOVABLE d"+down_removable+" u"+upper_removable);
                    if (down_removable==1)
                        rResult = rResult + doctorPrice * 1.0;

                    if (upper_removable==1)
                        rResult = rResult + doctorPrice * 1.0;
                }
                else
                {
                    rResult=doctorPrice;
                }

            }
            else if(tempTypeProsthesis.removable==0)
            {
                rResult=originalPrice*count;
            }
            else if(upper_removable==1 || down_removable==1) {

                Log.e(TAG_DEBUG,"REMOVABLE d"+down_removable+" u"+upper_removable);
                if (down_removable==1)
                    rResult = rResult + originalPrice * 1.0;

                if (upper_removable==1)
                    rResult = rResult + originalPrice * 1.0;
            }
            else
            {
                rResult=originalPrice;
            }
            Log.d(TAG_DEBUG,"resultPrice="+rResult);

            double price = rResult;
            Log.e(TAG_DEBUG, "riseElements=" + riseElements);
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            // Parses the selected rise elements; the length check skips "" and null.
            if(riseElements!=null && (riseElements.length()>2))
            {
                try
                {
                    JSONObject dataJsonObj = new JSONObject(riseElements);
                    JSONArray riseElementsJSON = dataJsonObj.getJSONArray("riseElements");

                    for(int i = 0; i < riseElementsJSON.length(); i++)
                    {
                        JSONObject riseElement = riseElementsJSON.getJSONObject(i);
                        RiseElement tempRiseElement = riseElementsDataSource.getRiseElementById(riseElement.getString("riseElement"));
                        riseElementList.add(tempRiseElement);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            Log.e(TAG_DEBUG,"riseElementList.size() ="+riseElementList.size());
            for(int i = 0; i<riseElementList.size();i++)
            {

                // Only rise elements whose criterion names this type add a surcharge; a 15 percent
                // surcharge on an rResult of 200 adds 30.
                if(riseElementList.get(i).criterion_typeProsthesis!=null && (riseElementList.get(i).criterion_typeProsthesis.length()>2))
                {
                    Log.e(TAG_DEBUG, riseElementList.get(i).name+" criterion = " + riseElementList.get(i).criterion_typeProsthesis);
                    try
                    {
                        JSONObject dataJsonObj = new JSONObject(riseElementList.get(i).criterion_typeProsthesis);
                        JSONArray pricesForTypesProsthesisJSON = dataJsonObj.getJSONArray("typesProsthesis");

                        for(int k = 0; k < pricesForTypesProsthesisJSON.length(); k++)
                        {
                            JSONObject priceForTypeProsthesis = pricesForTypesProsthesisJSON.getJSONObject(k);
                            Log.e(TAG_DEBUG,"typePrsId="+priceForTypeProsthesis.getString("typeProsthesis"));
                            if(priceForTypeProsthesis.getString("typeProsthesis").equals(idTypeProsthesis))
                            {
                                Log.e(TAG_DEBUG,"current idTP="+idTypeProsthesis);
                                // A doctor-specific percentage for the rise element wins over its
                                // default percent when above 0.
                                double newPrice = pricesDataSource.getPriceByDoctorVsObject(doctorID,"riseElements:"+riseElementList.get(i)._id).newPrice;
                                if(newPrice>0.0)
                                {
                                    Log.e(TAG_DEBUG,"personalPrice="+rResult);
                                    price+= rResult *(newPrice/100.0);
                                }
                                else
                                {
                                    double rAndP = riseElementList.get(i).percent;
                                    Log.e(TAG_DEBUG,"originalPrice="+rResult);
                                    price+= rResult *(rAndP/100.0);
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            Log.d(TAG_DEBUG,"price="+price);
            return price;
        }
    }

    /**
     * Technician-side price for one prosthesis element and its count. There is no removable or jaw
     * logic: the price times the count, plus the rise element percentages.
     */
    private class TempCalculationElementsProsthesisForTechnician
    {
        /**
         * count is the quantity chosen for this element in the multi-spinner dialog, parsed from
         * the "count" field.
         */
        double originalPrice = 0.0;
        double technicianPrice = 0.0;
        int count = 0;
        String idElementProsthesis;
        String technicianId;
        String riseElements;
        private List<RiseElement> riseElementList = new ArrayList<>();

        @SuppressWarnings("unused")
        public double start()
        {
            ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
            ElementProsthesis tempElementProsthesis = elementsProsthesisDataSource.getElementProsthesisById(idElementProsthesis);
            originalPrice = tempElementProsthesis.price;
            PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
            // The technician price for "elementProsthesis:<id>" is used if above 0, otherwise the
            // element's base price. With price 50 and count 4 the base result is 200.
            technicianPrice = pricesDataSource.getPriceByTechnicianVsObject(technicianId,"elementProsthesis:"+idElementProsthesis).newPrice;
            Log.d(TAG_DEBUG,"newPrice ElProsthesis = "+technicianPrice+" originalPrice="+originalPrice);
            double rResult = 0.0;
            if(technicianPrice>0.0)
            {
               rResult = technicianPrice*count;

            }
            else
            {
                rResult = originalPrice*count;
            }
            Log.d(TAG_DEBUG,"RRR El Prosthesis="+rResult);

            double price = rResult;
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            if(riseElements!=null && (riseElements.length()>2))
            {
                try
                {
                    JSONObject dataJsonObj = new JSONObject(riseElements);
                    JSONArray riseElementsJSON = dataJsonObj.getJSONArray("riseElements");

                    for(int i = 0; i < riseElementsJSON.length(); i++)
                    {
                        JSONObject riseElement = riseElementsJSON.getJSONObject(i);
                        RiseElement tempRiseElement = riseElementsDataSource.getRiseElementById(riseElement.getString("riseElement"));
                        riseElementList.add(tempRiseElement);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            for(int i = 0; i<riseElementList.size();i++)
            {

                // Here the rise element's criterion_elementProsthesis JSON is searched under
                // "elementsProsthesis" for this element id, instead of the type criterion used for
                // teeth.
                if(riseElementList.get(i).criterion_elementProsthesis!=null && (riseElementList.get(i).criterion_elementProsthesis.length()>2))
                {
                    Log.e(TAG_DEBUG, riseElementList.get(i).name+" criterion = " + riseElementList.get(i).criterion_elementProsthesis);
                    try
                    {
                        JSONObject dataJsonObj = new JSONObject(riseElementList.get(i).criterion_elementProsthesis);
                        JSONArray pricesForTypesProsthesisJSON = dataJsonObj.getJSONArray("elementsProsthesis");

                        for(int k = 0; k < pricesForTypesProsthesisJSON.length(); k++)
                        {
                            JSONObject priceForTypeProsthesis = pricesForTypesProsthesisJSON.getJSONObject(k);
                            Log.d(TAG_DEBUG,"elPrsId="+priceForTypeProsthesis.getString("elementProsthesis"));
                            if(priceForTypeProsthesis.getString("elementProsthesis").equals(idElementProsthesis))
                            {
                                Log.d(TAG_DEBUG,"current idElP="+idElementProsthesis);
                                double newPrice = pricesDataSource.getPriceByTechnicianVsObject(technicianId,"riseElements:"+riseElementList.get(i)._id).newPrice;
                                if(newPrice>0.0)
                                {
                                    Log.d(TAG_DEBUG,"personalPrice EP="+rResult);
                                    price+= rResult *(newPrice/100.0);
                                }
                                else
                                {
                                    double rAndP = riseElementList.get(i).percent;
                                    Log.d(TAG_DEBUG,"originalPrice eP="+rResult);
                                    price+= rResult *(rAndP/100.0);
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            Log.d(TAG_DEBUG,"price="+price);
            return price;
        }
    }

    /**
     * Doctor-side counterpart for elements, using PricesDataSource with doctorID;
     * CreatorDetailLoader adds its result into endPrice.
     */
    private class TempCalculationElementsProsthesis
    {
        double originalPrice = 0.0;
        double doctorPrice = 0.0;
        int count = 0;
        String idElementProsthesis;
        String doctorID;
        String riseElements;
        private List<RiseElement> riseElementList = new ArrayList<>();

        @SuppressWarnings("unused")
        public double start()
        {
            ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
            ElementProsthesis tempElementProsthesis = elementsProsthesisDataSource.getElementProsthesisById(idElementProsthesis);
            originalPrice = tempElementProsthesis.price;
            PricesDataSource pricesDataSource = PricesDataSource.getInstance();
            // The doctor price for "elementProsthesis:<id>" replaces the base price when above 0.
            doctorPrice = pricesDataSource.getPriceByDoctorVsObject(doctorID,"elementProsthesis:"+idElementProsthesis).newPrice;
            Log.d(TAG_DEBUG,"newPrice ElProsthesis = "+doctorPrice+" originalPrice="+originalPrice);
            double rResult = 0.0;
            if(doctorPrice>0.0)
            {
                rResult = doctorPrice*count;

            }
            else
            {
                rResult = originalPrice*count;
            }
            Log.d(TAG_DEBUG,"RRR El Prosthesis="+rResult);

            double price = rResult;
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            if(riseElements!=null && (riseElements.length()>2))
            {
                try
                {
                    JSONObject dataJsonObj = new JSONObject(riseElements);
                    JSONArray riseElementsJSON = dataJsonObj.getJSONArray("riseElements");

                    for(int i = 0; i < riseElementsJSON.length(); i++)
                    {
                        JSONObject riseElement = riseElementsJSON.getJSONObject(i);
                        RiseElement tempRiseElement = riseElementsDataSource.getRiseElementById(riseElement.getString("riseElement"));
                        riseElementList.add(tempRiseElement);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            for(int i = 0; i<riseElementList.size();i++)
            {

                if(riseElementList.get(i).criterion_elementProsthesis!=null && (riseElementList.get(i).criterion_elementProsthesis.length()>2))
                {
                    Log.e(TAG_DEBUG, riseElementList.get(i).name+" criterion = " + riseElementList.get(i).criterion_elementProsthesis);
                    try
                    {
                        JSONObject dataJsonObj = new JSONObject(riseElementList.get(i).criterion_elementProsthesis);
                        JSONArray pricesForTypesProsthesisJSON = dataJsonObj.getJSONArray("elementsProsthesis");

                        for(int k = 0; k < pricesForTypesProsthesisJSON.length(); k++)
                        {
                            JSONObject priceForTypeProsthesis = pricesForTypesProsthesisJSON.getJSONObject(k);
                            Log.d(TAG_DEBUG,"elPrsId="+priceForTypeProsthesis.getString("elementProsthesis"));
                            // Each matching entry adds rResult times the percentage divided by
                            // 100, so a criterion that lists this element twice adds its surcharge
                            // twice.
                            if(priceForTypeProsthesis.getString("elementProsthesis").equals(idElementProsthesis))
                            {
                                Log.d(TAG_DEBUG,"current idElP="+idElementProsthesis);
                                double newPrice = pricesDataSource.getPriceByDoctorVsObject(doctorID,"riseElements:"+riseElementList.get(i)._id).newPrice;
                                if(newPrice>0.0)
                                {
                                    Log.d(TAG_DEBUG,"personalPrice EP="+rResult);
                                    price+= rResult *(newPrice/100.0);
                                }
                                else
                                {
                                    double rAndP = riseElementList.get(i).percent;
                                    Log.d(TAG_DEBUG,"originalPrice eP="+rResult);
                                    price+= rResult *(rAndP/100.0);
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            Log.d(TAG_DEBUG,"price="+price);
            return price;
        }
    }

    /**
     * Prices a Detail off the UI thread. Teeth are grouped by type with counts and jaw flags, and
     * elements by id with counts. Each group is priced once for the doctor and once for the
     * technician, and both totals are written onto the Detail before onPostExecute hands it on.
     */
    private class CreatorDetailLoader extends AsyncTask<Void,Void,Detail>
    {
        private Detail newDetailTemp;
        CreatorDetailLoader(Detail newDetail)
        {
            this.newDetailTemp = newDetail;
        }


        @Override
        protected Detail doInBackground(Void... params)
        {
            double endPrice = 0.0;
            double endPriceForTechnician = 0.0;

            // Same string that onClickFloatingButton checked for null before starting this task.
            String teeth_string = newDetailTemp.teeth;
            HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
            HashMap<String, Integer> tempTeethNumbersUpper = new HashMap<>();
            HashMap<String, Integer> tempTeethNumbersDown = new HashMap<>();
            try
            {
                JSONObject dataJsonObj = new JSONObject(teeth_string);
                JSONArray teeth = dataJsonObj.getJSONArray("teeth");

                for(int i=0;i<teeth.length();i++)
                {
                    JSONObject tooth = teeth.getJSONObject(i);
                    String key = tooth.getString("typeProsthesis");
                    String teethNumber = tooth.getString("tooth");
                    int value = 0;

                    // Every tooth marks its jaw. Example: type A on teeth 11, 21 and 36 gives
                    // count 3, an upper and a lower flag. Type B on tooth 46 alone gives count 1
                    // and a lower flag.
                    if(tempTypesProsthesis.containsKey(key))
                        value=tempTypesProsthesis.get(key);
                    // Tooth numbers 11 to 28 flag the upper jaw and 31 to 48 the lower jaw. Any
                    // other number still counts toward the type but flags neither jaw.
                    int teethN = Integer.parseInt(teethNumber);
                    if(teethN>=11&&teethN<=28)
                    {
                        tempTeethNumbersUpper.put(key,1);
                    }
                    if(teethN>=31&&teethN<=48)
                    {
                        tempTeethNumbersDown.put(key,1);
                    }

                    value++;
                    // The count is stored after incrementing, so the first tooth of a type records
                    // 1.
                    tempTypesProsthesis.put(key,value);
                    Log.e(TAG_DEBUG,"typeProsthesisIdTemp ="+key+" typeProsthesisTeethCount = "+value);
                }
            }
            catch (JSONException e)
            {
                // After a parse error, the types counted up to that point are still priced below.
                e.printStackTrace();
            }



            // Each type is priced twice with the same count, jaw flags and rise elements: once for
            // the doctor into endPrice and once for the technician into endPriceForTechnician.
            for(String key : tempTypesProsthesis.keySet())
            {
                Log.e(TAG_DEBUG, "key ="+key);
                TempCalculationTeeth tempCalculationTeeth = new TempCalculationTeeth();
                tempCalculationTeeth.idTypeProsthesis = key;
                tempCalculationTeeth.count = tempTypesProsthesis.get(key);
                tempCalculationTeeth.doctorID = newDetailTemp.doctor;
                tempCalculationTeeth.riseElements =  newDetailTemp.riseElements;
                // A type with no tooth in one of the ranges keeps the class default 0 for that
                // jaw.
                if(tempTeethNumbersUpper.containsKey(key))
                    tempCalculationTeeth.upper_removable = tempTeethNumbersUpper.get(key);
                if(tempTeethNumbersDown.containsKey(key))
                    tempCalculationTeeth.down_removable = tempTeethNumbersDown.get(key);
                endPrice+= tempCalculationTeeth.start();

                TempCalculationTeethForTechnician tempCalculationTeethForTechnician = new TempCalculationTeethForTechnician();
                tempCalculationTeethForTechnician.idTypeProsthesis = key;
                tempCalculationTeethForTechnician.count = tempTypesProsthesis.get(key);
                tempCalculationTeethForTechnician.technicianId = newDetailTemp.technician;
                tempCalculationTeethForTechnician.riseElements =  newDetailTemp.riseElements;
                if(tempTeethNumbersUpper.containsKey(key))
                    tempCalculationTeethForTechnician.upper_removable = tempTeethNumbersUpper.get(key);
                if(tempTeethNumbersDown.containsKey(key))
                    tempCalculationTeethForTechnician.down_removable = tempTeethNumbersDown.get(key);
                endPriceForTechnician+= tempCalculationTeethForTechnician.start();
            }

            String elementsProsthesis_string = newDetailTemp.elementsProsthesis;
            // Elements are optional; a null or "" value adds nothing to either total.
            if(elementsProsthesis_string!=null && !elementsProsthesis_string.equals(""))
            {
                HashMap<String, Integer> tempElementsProsthesis = new HashMap<>();
                try
                {
                    JSONObject dataJsonObject = new JSONObject(elementsProsthesis_string);
                    JSONArray elementsProsthesisJSONArray = dataJsonObject.getJSONArray("elementsProsthesis");

                    for(int i=0; i<elementsProsthesisJSONArray.length();i++)
                    {
                        JSONObject elementProsthesisJSON = elementsProsthesisJSONArray.getJSONObject(i);
                        // Counts arrive as strings and are parsed to int. If an id appears twice,
                        // the later count replaces the earlier one.
                        tempElementsProsthesis.put(elementProsthesisJSON.getString("elementProsthesis"),Integer.parseInt(elementProsthesisJSON.getString("count")));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Elements are priced like types but without jaw flags, again once for each side.
                for(String key : tempElementsProsthesis.keySet())
                {
                    TempCalculationElementsProsthesis tempCalculationElementsProsthesis = new TempCalculationElementsProsthesis();
                    tempCalculationElementsProsthesis.idElementProsthesis = key;
                    tempCalculationElementsProsthesis.count = tempElementsProsthesis.get(key);
                    tempCalculationElementsProsthesis.doctorID = newDetailTemp.doctor;
                    tempCalculationElementsProsthesis.riseElements = newDetailTemp.riseElements;
                    endPrice+= tempCalculationElementsProsthesis.start();

                    TempCalculationElementsProsthesisForTechnician tempCalculationElementsProsthesisForTechnician = new TempCalculationElementsProsthesisForTechnician();
                    tempCalculationElementsProsthesisForTechnician.idElementProsthesis = key;
                    tempCalculationElementsProsthesisForTechnician.count = tempElementsProsthesis.get(key);
                    tempCalculationElementsProsthesisForTechnician.technicianId = newDetailTemp.technician;
                    tempCalculationElementsProsthesisForTechnician.riseElements = newDetailTemp.riseElements;
                    endPriceForTechnician+= tempCalculationElementsProsthesisForTechnician.start();
                }

            }

            // Both totals are stored on the same Detail object that onClickFloatingButton built.
            newDetailTemp.endPrice = endPrice;
            newDetailTemp.endPriceForTechnician = endPriceForTechnician;
            Log.e(TAG_DEBUG,"endPriceOrder="+endPrice);

            return newDetailTemp;
        }

        @Override
        protected void onPostExecute(Detail detail)
        {
            super.onPostExecute(detail);

            // Runs on the UI thread. After onDetach this reaches only the no-op listener, so the
            // Detail is dropped.
            listener.onDetailCreated(detail);
        }
    }
}
