/*
 * Displays one order's details: patient data, dates, prices, cast and CAD/CAM choices, selected
 * teeth, attached photos and voice records. The Detail arrives in the fragment arguments or, after
 * recreation, in the saved state. onActivityCreated binds every view and then calls fillFragment,
 * prepareGallery and prepareRecordsList. fillFragment fills the fields it can set directly and
 * starts a DataLoader task. That task resolves doctor, technician, cast, CAD/CAM, color and
 * prosthesis summaries on a background thread, writes them into the views and sends a broadcast.
 * The admin flag and the current technician id, read from shared preferences, decide which price
 * rows appear.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.ImagesRecyclerViewAdapter;
import com.quatetia.adtd.adtlab.activity.details.data.RecordsRecyclerViewAdapter;
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoicePlayerActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.customViews.teethView.TeethView;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DetailDetailFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the current Detail and onActivityCreated
     * reads it back.
     */
    private static final String STATE_SAVED_DETAIL = "DetailDetFragment_detail";
    private static final String TAG_DEBUG = "DetailDetFragment";

    /**
     * Read from shared preferences in onActivityCreated; showPrices uses it to reveal or hide all
     * price rows, and it also shows the technician row.
     */
    private boolean isAdmin = false;
    /**
     * Holds the application context rather than the activity, so DataLoader can still send its
     * broadcast after the activity has gone.
     */
    private Context context;
    private RecyclerView myRecyclerView;
    private TextView teethText, elementsProsthesis, riseElements, technicianData, patientSoname, patientAge, patientAgeTitle, patientGander, patientGanderTitle, castValue, cadCamValue, teethColor, firstDateValue, secondDateValue, taskInformation, tvTechnicianPrice, tvOrderPrice, tvPrepaidExpense, tvDebt, tvTechnicianPriceValue, tvOrderPriceValue, tvPrepaidExpenseValue, tvDebtValue, doctor_prefs;
    private TeethView teethView;
    private LinearLayout castLinearLayout, cadCamLinearLayout, technicianLayout;
    private Detail detail;
    private RecyclerView myRecordsRecyclerView;
    /**
     * Id of the technician using the app, read from shared preferences; "-1" when none is stored.
     * showPrices compares it with the order's technician.
     */
    private String currentTechnicianId = "-1";

    /**
     * Action of the broadcast DataLoader sends once the lookup results are in the views; receivers
     * can use it to learn that loading finished.
     */
    public static final String BROADCAST_ACTION = "com.quatetia.adtd.adtlab.activity.details.fragment.DetailDetailFragment.Data_Loaded";

    private boolean isCombinedDetail = false;

    /**
     * Original text of the debt label from the layout, kept so showPrices can restore it after
     * switching the label to the debt-to-doctor wording.
     */
    private CharSequence debtLabel;

    public DetailDetailFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        detail = getArguments().getParcelable("detail_data");
        // An order counts as combined only when the flag is exactly 1.
        isCombinedDetail = detail.isCombined == 1;
        // Needs "detail_data" in the arguments; without it detail is null and this line throws.
        context = getActivity().getApplicationContext();
        return inflater.inflate(R.layout.v2_detail_details_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getView() != null) {
                // A saved Detail replaces the one from the arguments, so changes made through
                // setDetail survive recreation.
                if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_DETAIL)) {
                    detail = savedInstanceState.getParcelable(STATE_SAVED_DETAIL);
                }
                Log.d("DetailDetFragment", "detail =" + detail);
                // Both preference values must be read before fillFragment runs, because showPrices
                // depends on them.
                isAdmin = SharedPreferenceHelper.getBoolean(getContext(), "is_admin", false);
                currentTechnicianId = SharedPreferenceHelper.getString(getContext(), "technician_id", "-1");
                technicianData = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_technicianData);
                technicianLayout = (LinearLayout) getView().findViewById(R.id.detail_details_technician_layout);
                patientSoname = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_patient_soname);
                patientAge = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_patient_age);
                patientAgeTitle = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_patient_age_title);
                patientGander = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_patient_gander);
                patientGanderTitle = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_patient_gander_title);
                teethColor = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_color);
                teethText = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_teethTest);
                elementsProsthesis = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_elementsProsthesis);
                riseElements = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_riseElements);
                castLinearLayout = (LinearLayout) getView().findViewById(R.id.v2_detail_details_fragment_castLinearLayout);
                castValue = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_castValue);
                cadCamLinearLayout = (LinearLayout) getView().findViewById(R.id.v2_detail_details_fragment_cadCamLinearLayout);
                cadCamValue = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_cadCamValue);
                firstDateValue = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_firstDateValue);
                secondDateValue = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_secondDateValue);
                taskInformation = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_taskInformation);
                tvTechnicianPrice = (TextView) getView().findViewById(R.id.tv_technician_price);
                tvOrderPrice = (TextView) getView().findViewById(R.id.tv_end_price);
                tvPrepaidExpense = (TextView) getView().findViewById(R.id.tv_prepaid_expense);
                tvDebt = (TextView) getView().findViewById(R.id.tv_debt);
                // Captured before showPrices can change the label, so this is the text the layout
                // defines.
                debtLabel = tvDebt.getText();
                tvTechnicianPriceValue = (TextView) getView().findViewById(R.id.tv_technician_price_value);
                tvOrderPriceValue = (TextView) getView().findViewById(R.id.tv_end_price_value);
                tvPrepaidExpenseValue = (TextView) getView().findViewById(R.id.tv_prepaid_expense_value);
                tvDebtValue = (TextView) getView().findViewById(R.id.tv_debt_value);

                doctor_prefs = (TextView) getView().findViewById(R.id.v2_detail_details_fragment_doctorsPreferences);
                teethView = (TeethView) getView().findViewById(R.id.v2_detail_details_fragment_teethViewForm);
                myRecyclerView = (RecyclerView) getView().findViewById(R.id.v2_detail_details_fragment_photosRecycleView);
                // Photos scroll horizontally; the records list below keeps the default vertical
                // orientation.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                myRecyclerView.setAdapter(null);
                myRecyclerView.setLayoutManager(linearLayoutManager);
                myRecyclerView.setHasFixedSize(true);
                // Starts hidden; prepareGallery shows it only when the order's photo directory has
                // files.
                myRecyclerView.setVisibility(View.GONE);

                myRecordsRecyclerView = (RecyclerView) getView().findViewById(R.id.detail_details_fragment_records_RecycleView);
                LinearLayoutManager recordsLinearLayoutManager = new LinearLayoutManager(getActivity());
                myRecordsRecyclerView.setAdapter(null);
                myRecordsRecyclerView.setLayoutManager(recordsLinearLayoutManager);
                myRecordsRecyclerView.setHasFixedSize(true);
                myRecordsRecyclerView.setVisibility(View.GONE);
                // fillFragment sets the teeth again, so setDetail also refreshes them.
                teethView.setSelectedTeeth(detail.teeth);

                // Only admins see the technician row; non-admins keep the visibility the layout
                // gives it.
                if(isAdmin) technicianLayout.setVisibility(View.VISIBLE);
                // Must come after every findViewById above, because fillFragment and its helpers
                // write into these fields.
                fillFragment();
                prepareGallery();
                prepareRecordsList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the Detail so a recreated fragment shows the same order even if setDetail replaced
        // the one from the arguments.
        outState.putParcelable(STATE_SAVED_DETAIL, detail);
    }

    /**
     * Re-renders the text fields and starts a new DataLoader, but does not reload photos or
     * records. It needs the views bound, so it is only usable after onActivityCreated.
     */
    public void setDetail(Detail newDetail) {
        detail = newDetail;
        fillFragment();
    }

    /**
     * The show methods run synchronously on the main thread; the lookups that need data sources
     * run in DataLoader. Each call starts a new task, and its onPostExecute overwrites the lookup
     * views when it finishes.
     */
    private void fillFragment() {

        showPatient();
        showCast();
        showCadCam();
        showOrderInformation();
        showPrices();
        showDates();

        teethView.setSelectedTeeth(detail.teeth);
        // The second argument is the doctor-preferences view; DataLoader stores it as the
        // doctor-preferences reference.
        new DataLoader(technicianData, doctor_prefs, teethColor, teethText, elementsProsthesis, riseElements, castValue, cadCamValue, detail).execute();
    }

    private void showPatient() {
        String text;
        // A surname needs at least two characters to be shown; a one-character value hides the
        // row.
        if(detail.patientSoname != null && detail.patientSoname.length() > 1) {
            text = detail.patientSoname;
            patientSoname.setText(text);
            patientSoname.setVisibility(View.VISIBLE);
        } else patientSoname.setVisibility(View.GONE);

        // An age of zero or below counts as unset and hides both the label and the value.
        if(detail.patientAge > 0) {
            text = "" + detail.patientAge;
            patientAge.setText(text);
            patientAge.setVisibility(View.VISIBLE);
            patientAgeTitle.setVisibility(View.VISIBLE);
        } else {
            patientAge.setVisibility(View.GONE);
            patientAgeTitle.setVisibility(View.GONE);
        }
        // Requires patientGander to be non-null; an empty string hides the gender row.
        if(detail.patientGander.length() > 0) {
            patientGander.setVisibility(View.VISIBLE);
            patientGanderTitle.setVisibility(View.VISIBLE);
            patientGander.setText(detail.patientGander);
        }
        else {
            patientGander.setVisibility(View.GONE);
            patientGanderTitle.setVisibility(View.GONE);
        }
    }

    private void showCadCam() {
        // Null, empty, "-1" and "0" all count as no CAD/CAM selection; DataLoader uses the same
        // rule when it resolves the name.
        if(detail.cadCam == null || detail.cadCam.length() <= 0 || detail.cadCam.equals("-1") || detail.cadCam.equals("0")) {
            cadCamLinearLayout.setVisibility(View.GONE);
        } else cadCamLinearLayout.setVisibility(View.VISIBLE);
    }

    private void showCast() {
        // Unlike CAD/CAM, only null, empty and "-1" count as no cast; "0" still shows the row.
        if(detail.cast == null || detail.cast.length() <= 0 || detail.cast.equals("-1")) {
            castLinearLayout.setVisibility(View.GONE);
        } else castLinearLayout.setVisibility(View.VISIBLE);
    }

    private void showOrderInformation() {
        if(detail.detailInformation == null || detail.detailInformation.length() <= 0 ) {
            taskInformation.setVisibility(View.GONE);
        } else {
            taskInformation.setVisibility(View.VISIBLE);
            taskInformation.setText(detail.detailInformation);
        }
    }

    private void showPrices() {
        if(isAdmin) {
            String endPriceStr, technicianEndPriceStr;
            tvOrderPrice.setVisibility(View.VISIBLE);
            tvOrderPriceValue.setVisibility(View.VISIBLE);

            // The money format resource and the short currency are joined into one format string;
            // the currency text becomes a literal suffix after the formatted amount.
            endPriceStr = String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(getContext()), detail.endPrice);
            tvOrderPriceValue.setText(endPriceStr);

            // The prepaid and debt rows appear only when something was paid and isSended is 0;
            // otherwise all four views go INVISIBLE, so they keep their space in the layout.
            if(detail.payed > 0 && detail.isSended == 0) {
                double endPrice, paid, debt;
                String paidStr, debtStr;
                paid = detail.payed;
                tvPrepaidExpense.setVisibility(View.VISIBLE);
                tvPrepaidExpenseValue.setVisibility(View.VISIBLE);
                tvDebtValue.setVisibility(View.VISIBLE);
                endPrice = detail.endPrice;
                // Example: endPrice 100 and payed 120 give debt -20, so the label switches to the
                // debt-to-doctor text and the value shows 20; with payed 30 the debt is 70 under
                // the original label.
                debt = endPrice - paid;
                paidStr = String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(getContext()), paid);

                if(debt < 0) {
                    tvDebt.setText(ADTD_Application.getResString(R.string.debt_to_doctor));
                    debt = Math.abs(debt);
                } else {
                    // Restores the layout's label, because an earlier render of the same views may
                    // have switched it to the debt-to-doctor text.
                    tvDebt.setText(debtLabel);
                }
                tvDebt.setVisibility(View.VISIBLE);
                debtStr = String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(getContext()), debt);
                tvPrepaidExpenseValue.setText(paidStr);
                tvDebtValue.setText(debtStr);
            } else {
                tvPrepaidExpense.setVisibility(View.INVISIBLE);
                tvDebt.setVisibility(View.INVISIBLE);
                tvPrepaidExpenseValue.setVisibility(View.INVISIBLE);
                tvDebtValue.setVisibility(View.INVISIBLE);
            }

            // The technician's price is shown only when the order belongs to a technician other
            // than the current one. Comparing against "-1" means an unset id shows the row for
            // every order that has a technician.
            if(!currentTechnicianId.equals(detail.technician)) {
                tvTechnicianPrice.setVisibility(View.VISIBLE);
                tvTechnicianPriceValue.setVisibility(View.VISIBLE);
                // fullPayment 1 marks the technician as paid, shown in green; any other value
                // shows the amount still owed in red. Both branches print endPriceForTechnician.
                if(detail.fullPayment == 1) {
                    tvTechnicianPrice.setTextColor(getResources().getColor(R.color.green));
                    tvTechnicianPrice.setText(R.string.made_payment_to_technician);
                    technicianEndPriceStr = String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(getContext()), detail.endPriceForTechnician);
                    tvTechnicianPriceValue.setText(technicianEndPriceStr);
                } else {
                    tvTechnicianPrice.setTextColor(getResources().getColor(R.color.red));
                    tvTechnicianPrice.setText(R.string.technicians_payment);
                    technicianEndPriceStr = String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(getContext()), detail.endPriceForTechnician);
                    tvTechnicianPriceValue.setText(technicianEndPriceStr);
                }
            } else {
                tvTechnicianPrice.setVisibility(View.INVISIBLE);
                tvTechnicianPriceValue.setVisibility(View.INVISIBLE);
            }
        } else {
            // Non-admins never see any amounts; INVISIBLE keeps the rows' space so the layout does
            // not shift between roles.
            tvOrderPrice.setVisibility(View.INVISIBLE);
            tvOrderPriceValue.setVisibility(View.INVISIBLE);

            tvPrepaidExpense.setVisibility(View.INVISIBLE);
            tvDebt.setVisibility(View.INVISIBLE);
            tvPrepaidExpenseValue.setVisibility(View.INVISIBLE);
            tvDebtValue.setVisibility(View.INVISIBLE);

            tvTechnicianPrice.setVisibility(View.INVISIBLE);
            tvTechnicianPriceValue.setVisibility(View.INVISIBLE);
        }
    }

    private void showDates() {
        // Each date applies only when its flag is 1. The stored value is a string of epoch
        // milliseconds, so a non-numeric value makes parseLong throw NumberFormatException.
        if(detail.isFirstDate == 1) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.simple_date_format));
            firstDateValue.setText(dateFormat.format(new Date(Long.parseLong(detail.firstDate))));
        } else {
            firstDateValue.setText(ADTD_Application.getResString(R.string.details_date_not_installed));
        }
        if(detail.isSecondDate == 1) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.simple_date_format));
            secondDateValue.setText(dateFormat.format(new Date(Long.parseLong(detail.secondDate))));
        } else {
            secondDateValue.setText(ADTD_Application.getResString(R.string.details_date_not_installed));
        }
    }

    /**
     * Lists the order's photo directory and binds one horizontal item per file. Regular orders use
     * "order<id>", temporary ones "temp_orders/order<id>"; any other typeDetail leaves PATH empty.
     */
    public void prepareGallery() {

        String PATH = "";
        if(detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
            PATH = FileManager.FILES_DIRECTORY("order" + detail._id);
        }else if(detail.typeDetail == ConstantsValues.TEMP_DETAIL) {
            PATH = FileManager.FILES_DIRECTORY("temp_orders" + File.separator + "order" + detail._id);
        }

        File targetDirectory = new File(PATH);
        List<Uri> listUri = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, and the else branch
        // below hides the gallery in that case.
        File[] files = targetDirectory.listFiles();

        if (files != null && files.length > 0) {
            // make array of Uri from filePath
            for (File file : files) {
                // Every entry becomes an item; files are not filtered by type, and their order is
                // whatever listFiles returns.
                Uri uri = Uri.fromFile(file);
                listUri.add(uri);
            } //end for

            ImagesRecyclerViewAdapter myRecyclerViewAdapter = new ImagesRecyclerViewAdapter(getActivity(), listUri);
            myRecyclerViewAdapter.setOnItemClickListener(new ImagesRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ImagesRecyclerViewAdapter.ItemHolder item, int position) {
                    // allow file:// URIs to be passed to the image viewer on API 24+
                    if (Build.VERSION.SDK_INT >= 24) {
                        try {
                            // disableDeathOnFileUriExposure is not public API, so it is looked up
                            // by name; if the lookup or call fails the exception is only printed
                            // and the intent is still started.
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String stringItemUri = item.getItemUri();
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    File file = new File(stringItemUri);
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    startActivity(intent);
                }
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
            if (myRecyclerView != null)
                myRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Same scheme as prepareGallery, for audio records: "order_record<id>" for regular orders and
     * "temp_orders_records/order_record<id>" for temporary ones, shown in a vertical list.
     */
    public void prepareRecordsList() {

        String PATH = "";
        if(detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
            PATH = FileManager.FILES_DIRECTORY("order_record" + detail._id);
        }else if(detail.typeDetail == ConstantsValues.TEMP_DETAIL) {
            PATH = FileManager.FILES_DIRECTORY("temp_orders_records" + File.separator + "order_record" + detail._id);
        }
        Log.e("my_logs", PATH);

        File targetDirectory = new File(PATH);
        List<Uri> listUri = new ArrayList<>();
        File[] files = targetDirectory.listFiles();

        if (files != null && files.length > 0) {
            // make array of Uri from filePath
            for (File file : files) {
                Uri uri = Uri.fromFile(file);
                listUri.add(uri);

            } //end for

            // The third constructor argument is passed as -1; its meaning is defined by
            // RecordsRecyclerViewAdapter.
            RecordsRecyclerViewAdapter myRecyclerViewAdapter = new RecordsRecyclerViewAdapter(getActivity(), listUri, -1);
            myRecyclerViewAdapter.setOnItemClickListener(new RecordsRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecordsRecyclerViewAdapter.ItemHolder item, int position) {
                    String stringItemUri = item.getItemUri();
                    // VoicePlayerActivity receives the record's path and its list position as
                    // extras, alongside the file Uri set as the intent data.
                    Intent intent = new Intent(getContext(), VoicePlayerActivity.class);
                    File file = new File(stringItemUri);
                    intent.putExtra("record_path", stringItemUri);
                    intent.putExtra("record_position", position);
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    startActivity(intent);
                }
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
            if (myRecordsRecyclerView != null)
                myRecordsRecyclerView.setVisibility(View.GONE);
        }
    }
    /**
     * Runs the data-source lookups on a background thread and applies the results on the main
     * thread. The views are held through weak references, so a pending task does not keep a
     * destroyed view alive. All text fields are written in doInBackground and read in
     * onPostExecute; AsyncTask orders those two steps.
     */
    private class DataLoader extends AsyncTask<Void, Void, Void> {

        private WeakReference<TextView> mTechnicianNameWeakReference;
        private WeakReference<TextView> mDoctorPrefsWeakReference;
        private WeakReference<TextView> mTeethColorWeakReference;
        private WeakReference<TextView> mTeethTestWeakReference;
        private WeakReference<TextView> mElementsProsthesisWeakReference;
        private WeakReference<TextView> mRiseElementsWeakReference;
        private WeakReference<TextView> mCastWeakReference;
        private WeakReference<TextView> mCadCamWeakReference;
        private Detail mDetail;
        /**
         * Results computed off the main thread; each is set in doInBackground before onPostExecute
         * reads it.
         */
        private String technicianNameText, doctorNameText, doctorPrefsText, colorTeethText, elementsProsthesisText, riseElementsText, castNameText, cadCamNameText, teethTESTText;

        public DataLoader(TextView technicianNameTextView, TextView teethTextView, TextView teethColor, TextView TEST, TextView elementsProsthesis, TextView riseElements, TextView castTextView, TextView cadCamTextView, Detail detail) {
            this.mDetail = detail;
            this.mTechnicianNameWeakReference = new WeakReference<TextView>(technicianNameTextView);
            this.mDoctorPrefsWeakReference = new WeakReference<TextView>(teethTextView);
            this.mTeethColorWeakReference = new WeakReference<TextView>(teethColor);
            this.mTeethTestWeakReference = new WeakReference<TextView>(TEST);
            this.mElementsProsthesisWeakReference = new WeakReference<TextView>(elementsProsthesis);
            this.mRiseElementsWeakReference = new WeakReference<TextView>(riseElements);
            this.mCastWeakReference = new WeakReference<TextView>(castTextView);
            this.mCadCamWeakReference = new WeakReference<TextView>(cadCamTextView);
        }

        @Override
        protected Void doInBackground(Void... params) {
            DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
            // The doctor and technician lookups expect a record back; a null result would throw on
            // the next line.
            Doctor tempDoctor = doctorsDataSource.getDoctorById(mDetail.doctor);
            // Builds "Surname N. P." from the parts that are present. Example: soname "Abc", name
            // "Def", patronymic "Ghi" gives "Abc D. G."; with no soname the full name is kept,
            // giving "Def G.".
            doctorNameText = (tempDoctor.soname != null && tempDoctor.soname.length() > 0) ? (tempDoctor.soname + " ") : "";
            doctorNameText += (doctorNameText.length() > 0) ? ((tempDoctor.name != null && tempDoctor.name.length() > 0) ? (tempDoctor.name.substring(0, 1) + ". ") : "") : ((tempDoctor.name != null && tempDoctor.name.length() > 0) ? (tempDoctor.name + " ") : "");
            doctorNameText += (tempDoctor.patronymic != null && tempDoctor.patronymic.length() > 0) ? (tempDoctor.patronymic.substring(0, 1) + ".") : "";
            // The doctor's note field becomes the preferences text; onPostExecute hides that view
            // when the text is empty.
            doctorPrefsText = tempDoctor.tackField;

            TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
            Technician tempTechnician = techniciansDataSource.getTechnicianById(mDetail.technician);
            technicianNameText = (tempTechnician.soname != null && tempTechnician.soname.length() > 0) ? (tempTechnician.soname + " ") : "";
            technicianNameText += (technicianNameText.length() > 0) ? ((tempTechnician.name != null && tempTechnician.name.length() > 0) ? (tempTechnician.name.substring(0, 1) + ". ") : "") : ((tempTechnician.name != null && tempTechnician.name.length() > 0) ? (tempTechnician.name + " ") : "");
            technicianNameText += (tempTechnician.patronymic != null && tempTechnician.patronymic.length() > 0) ? (tempTechnician.patronymic.substring(0, 1) + ".") : "";

            // The "not selected" text stays when cast is null or empty, and is set again
            // explicitly for "-1".
            castNameText = ADTD_Application.getResString(R.string.details_castNotSelected);
            if (mDetail.cast != null && mDetail.cast.length() > 0) {
                if(!mDetail.cast.equals("-1")) {
                    CastsDataSource castsDataSource = CastsDataSource.getInstance();
                    Cast tempCast = castsDataSource.getCastById(mDetail.cast);
                    // A cast uses the same surname-plus-initials format as doctors and
                    // technicians.
                    castNameText = (tempCast.soname != null && tempCast.soname.length() > 0) ? (tempCast.soname + " ") : "";
                    castNameText += (castNameText.length() > 0) ? ((tempCast.name != null && tempCast.name.length() > 0) ? (tempCast.name.substring(0, 1) + ". ") : "") : ((tempCast.name != null && tempCast.name.length() > 0) ? (tempCast.name + " ") : "");
                    castNameText += (tempCast.patronymic != null && tempCast.patronymic.length() > 0) ? (tempCast.patronymic.substring(0, 1) + ".") : "";
                } else castNameText = ADTD_Application.getResString(R.string.details_castNotSelected);
            }

            // "-1" and "0" both mean no CAD/CAM here, matching showCadCam; only the name is shown,
            // with a trailing space.
            cadCamNameText = ADTD_Application.getResString(R.string.details_cadCamNotSelected);
            if (mDetail.cadCam != null && mDetail.cadCam.length() > 0) {
                if(!mDetail.cadCam.equals("-1") && !mDetail.cadCam.equals("0")) {
                    CAD_CAMsDataSource cad_caMsDataSource = CAD_CAMsDataSource.getInstance();
                    CAD_CAM tempCadCam = cad_caMsDataSource.getCAD_CAMById(mDetail.cadCam);
                    cadCamNameText = (tempCadCam.name != null && tempCadCam.name.length() > 0) ? (tempCadCam.name + " ") : "";
                }else cadCamNameText = ADTD_Application.getResString(R.string.details_cadCamNotSelected);
            }

            ColorsDataSource colorsDataSource = ColorsDataSource.getInstance();
            // A color with an empty or null name falls back to the "color not selected" text.
            Color tempColor = colorsDataSource.getColorById(mDetail.colorTeeth);
            if (tempColor.color_name != null && tempColor.color_name.length() > 0) {
              colorTeethText = tempColor.color_name;
            } else {
              colorTeethText = ADTD_Application.getResString(R.string.detail_colorNotSelected);
            }

            HashMap<String, Integer> tempTypesProsthesisCounts = new HashMap<>();
            HashMap<String, String> typeProsthesisList = new HashMap<>();
            HashMap<String, Integer> typeProsthesisColorList = new HashMap<>();
            // countTypeProsthesis fills the three maps, keyed by prosthesis type, with the count,
            // the display name and the color of each type.
            OrderVisualiser.countTypeProsthesis(mDetail, tempTypesProsthesisCounts, typeProsthesisList, typeProsthesisColorList);

            // Builds bold HTML with one colored "name - count" entry per type, separated by line
            // breaks. Entry order follows HashMap iteration, so it is not fixed.
            teethTESTText = "<html><body><b>";
            for (String key : tempTypesProsthesisCounts.keySet()) {
                // Masking drops the alpha byte so the value fits six hex digits. Example:
                // 0xFF336699 becomes 0x336699 and is written as "#336699".
                int color = typeProsthesisColorList.get(key) & 0x00FFFFFF;
                teethTESTText += "<font color=\"" + String.format("#%06X",color) + "\">" + typeProsthesisList.get(key) + "</font> - " + String.format(ADTD_Application.getResString(R.string.countFormat), tempTypesProsthesisCounts.get(key)) + ", <br>";
            }

            // drop the trailing ", <br>"
            if (teethTESTText.endsWith(", <br>"))
                teethTESTText = teethTESTText.substring(0, teethTESTText.length() - 6);
            teethTESTText += "</b></body></html>";
            elementsProsthesisText = OrderVisualiser.countElementsProsthesis(mDetail);
            // Cuts the last three characters from the text countElementsProsthesis returns.
            // Example: 10 characters become 7; anything of two characters or fewer becomes empty.
            if (elementsProsthesisText.length() > 2)
                elementsProsthesisText = elementsProsthesisText.substring(0, elementsProsthesisText.length() - 3);
            else elementsProsthesisText = "";

            // Same trimming, but removes two characters. onPostExecute shows the text only when
            // more than two characters remain, so a raw length of 4 leaves 2 and the view is
            // hidden.
            riseElementsText = OrderVisualiser.countRiseElements(mDetail);
            if (riseElementsText.length() > 2)
                riseElementsText = riseElementsText.substring(0, riseElementsText.length() - 2);
            else riseElementsText = "";

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Each view is updated only if its weak reference still points to a live view; a
            // collected view is skipped.
            if(mTechnicianNameWeakReference != null && mTechnicianNameWeakReference.get() != null) {
                mTechnicianNameWeakReference.get().setText(technicianNameText);
            }
            // The preferences view goes INVISIBLE, not GONE, when the doctor has no preferences
            // text, so it keeps its space.
            if(doctorPrefsText != null && doctorPrefsText.length() > 0) {
                mDoctorPrefsWeakReference.get().setVisibility(View.VISIBLE);
                mDoctorPrefsWeakReference.get().setText(doctorPrefsText);
            } else {
                mDoctorPrefsWeakReference.get().setVisibility(View.INVISIBLE);
            }
            if(mTeethColorWeakReference != null && mTeethColorWeakReference.get() != null) {
                mTeethColorWeakReference.get().setText(colorTeethText);
            }
            Log.d(TAG_DEBUG, "before mTeethTestWeakReference != null");
            if(mTeethTestWeakReference != null && mTeethTestWeakReference.get() != null) {
                Log.d(TAG_DEBUG, "mTeethTestWeakReference.get().setText(Html.fromHtml(teethTESTText)");
                // Html.fromHtml turns the built markup into styled text with the per-type colors
                // and line breaks.
                mTeethTestWeakReference.get().setText(Html.fromHtml(teethTESTText));
            }
            if(mElementsProsthesisWeakReference != null && mElementsProsthesisWeakReference.get() != null) {
                // The same more-than-two-characters rule as the trimming step decides whether the
                // row is shown; otherwise it is removed from the layout.
                if(elementsProsthesisText != null && elementsProsthesisText.length() > 2) {
                    mElementsProsthesisWeakReference.get().setVisibility(View.VISIBLE);
                    mElementsProsthesisWeakReference.get().setText(elementsProsthesisText);
                } else {
                    mElementsProsthesisWeakReference.get().setVisibility(View.GONE);
                }
            }
            if(mRiseElementsWeakReference != null && mRiseElementsWeakReference.get() != null) {
                if(riseElementsText != null && riseElementsText.length() > 2) {
                    mRiseElementsWeakReference.get().setVisibility(View.VISIBLE);
                    mRiseElementsWeakReference.get().setText(riseElementsText);
                } else {
                    mRiseElementsWeakReference.get().setVisibility(View.GONE);
                }
            }
            if(mCastWeakReference != null && mCastWeakReference.get() != null) {
                mCastWeakReference.get().setText(castNameText);
            }
            if(mCadCamWeakReference != null && mCadCamWeakReference.get() != null) {
                mCadCamWeakReference.get().setText(cadCamNameText);
            }

            // Sent after every view update, through the stored application context, so receivers
            // see the final state; the extra "data_loading" is always 1.
            final Intent intent = new Intent(BROADCAST_ACTION);
            intent.putExtra("data_loading", 1);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Computes a quantity for one prosthesis type from a tooth count and two removable flags,
     * looking the type up by idTypeProsthesis when start is called.
     */
    private class TempCalculationTeeth {
        int count = 0;
        int down_removable = 0;
        int upper_removable = 0;
        String idTypeProsthesis;

        private TypeProsthesis tempTypeProsthesis;

        public TempCalculationTeeth() {}

        /**
         * idTypeProsthesis must be set before the call, and the lookup must return a type. A fixed
         * type returns count. A removable type returns 1 when neither flag is set, otherwise the
         * number of flags equal to 1. Example: down_removable 1 and upper_removable 1 give 2, and
         * only down set gives 1.
         */
        public int start() {
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(idTypeProsthesis);
            int resultPrice = 0;
            if(tempTypeProsthesis.removable == 0) resultPrice = count;
            else {
                if(down_removable == 0 && upper_removable == 0) resultPrice = 1;
                else {
                    resultPrice += (down_removable == 1) ? 1 : 0;
                    resultPrice += (upper_removable == 1) ? 1 : 0;
                }
            }
            return resultPrice;
        }
    }
}
