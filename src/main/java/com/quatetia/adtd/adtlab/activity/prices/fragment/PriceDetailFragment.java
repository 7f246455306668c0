/*
 * Shows one price record next to the catalogue price of the item it applies to. The record is
 * either a doctor's Price or a technician's PriceForTechnician, chosen by the type_price argument.
 * onCreateView takes the record from the arguments, or from saved state when present.
 * onActivityCreated binds the text views, shows the record's value at once and starts a loader
 * task, which looks up the item and the linked doctor or technician off the main thread, then
 * fills the names and colours the two prices. The host activity must implement
 * onPriceDetailsListener, which receives the record from editPrice and deletePrice.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.lang.ref.WeakReference;

/**
 * Fragment for set price details
 *
 */
public class PriceDetailFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.price.fragment.PriceDetailFragment";
    /**
     * Bundle key for the record in saved state; both record kinds are stored under this one key,
     * and typePrice decides which class it is read back as.
     */
    private static final String STATE_SAVED_DOCTOR = TAG_DEBUG + "_price";
    /**
     * Never null: it holds the do-nothing systemDummyListener whenever the fragment is not
     * attached, so editPrice and the delete dialog can call it without a null check.
     */
    private onPriceDetailsListener listener;
    private Price price;
    private PriceForTechnician priceForTechnician;
    /**
     * Either ConstantsValues.TYPE_PRISE_DOCTOR or TYPE_PRISE_TECHNICIAN; it selects which of price
     * and priceForTechnician is in use, and the other stays unset.
     */
    private int typePrice;
    private TextView name;
    private TextView doctorPrice;
    private TextView originalPrice;
    private TextView forDoctorPrice;
    private TextView doctorSoname;
    /**
     * Item kind tag read from the arguments; only "elementProsthesis:", "typeProsthesis:" and
     * "riseElements:" are accepted, and any other value makes the display and loader switches
     * throw IllegalArgumentException.
     */
    private String type;

    /**
     * Starts with the dummy listener so that calls made before onAttach do nothing instead of
     * failing.
     */
    public PriceDetailFragment() {
        super();
        listener = systemDummyListener;
    }

    /**
     * Shared no-op implementation, used before onAttach and after onDetach so that callbacks
     * issued then are silently dropped.
     */
    private static onPriceDetailsListener systemDummyListener = new onPriceDetailsListener() {
        @Override
        public void onBtnEditClicked(Price price) {

        }

        @Override
        public void onBtnEditClicked(PriceForTechnician price) {

        }

        @Override
        public void onBtnDeleteClicked(Price price) {

        }

        @Override
        public void onBtnDeleteClicked(PriceForTechnician price) {

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing type_price argument defaults to the doctor price kind.
        typePrice = getArguments().getInt("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
        Log.d("my_logs", "PriceDetailFragment typePrice = " + typePrice);
        if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            price = getArguments().getParcelable("AppCore.service.managers.PricesManagerGetPrice");
        } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
            priceForTechnician = getArguments().getParcelable("AppCore.service.managers.PricesForTechniciansManagerGetPrice");
        }
        // A record saved by onSaveInstanceState replaces the one from the arguments, so edits
        // applied through setPriceForDoctor or setPriceForTechnician survive recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
            if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
                price = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
            } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
                priceForTechnician = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
            }
        }

        // Read here, before any view work, because onActivityCreated and both loaders switch on
        // it.
        type = getArguments().getString("type");
        return inflater.inflate(R.layout.v2_price_details_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All view binding and loading sits inside this check, so with no view the fields stay
        // unbound and setPriceForDoctor or setPriceForTechnician must not be called.
        if (getView() != null) {

            this.name = (TextView) getView().findViewById(R.id.v2_price_details_name);
            this.doctorSoname = (TextView) getView().findViewById(R.id.v2_price_details_doctorName);
            this.doctorPrice = (TextView) getView().findViewById(R.id.v2_price_details_doctorPrice);
            this.forDoctorPrice = (TextView) getView().findViewById(R.id.v2_price_details_textView2);
            this.originalPrice = (TextView) getView().findViewById(R.id.v2_price_details_originalPrice);

            // Only the technician kind swaps the label beside the record's price; the doctor kind
            // keeps the layout's own text.
            if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
                forDoctorPrice.setText(ADTD_Application.getResString(R.string.price_technicianPriceText));
            }

            // Name and person fields show the loading text until the loader's onPostExecute
            // replaces them.
            this.name.setText(ADTD_Application.getResString(R.string.loading_text));
            this.doctorSoname.setText(ADTD_Application.getResString(R.string.loading_text));
            String pr;
            // The two prosthesis kinds are money amounts and get the money format with the short
            // currency appended; rise elements are percentages and get the percent format.
            switch (type) {
                case "elementProsthesis:":
                case "typeProsthesis:":
                    pr = "";
                    if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
                        pr = String.format(ADTD_Application.getResString(R.string.moneyFormat) +
                                SharedPreferenceHelper.getShortCurrency(getContext()), price.newPrice);
                    } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
                        pr = String.format(ADTD_Application.getResString(R.string.moneyFormat) +
                                SharedPreferenceHelper.getShortCurrency(getContext()), priceForTechnician.newPrice);
                    }
                    break;

                case "riseElements:":
                    // The percentage is cut to an int before formatting, so a newPrice of 12.7 is
                    // passed as 12.
                    int tempIntPrice = 0;

                    if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
                        tempIntPrice = (int) price.newPrice;
                    } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
                        tempIntPrice = (int) priceForTechnician.newPrice;
                    }
                    pr = String.format(ADTD_Application.getResString(R.string.percentFormat), tempIntPrice);
                    break;

                // Reached for any type outside the three tags, so a bad argument fails the view
                // set-up here rather than inside the background task.
                default:
                    throw new IllegalArgumentException("unknown type");
            }
            this.doctorPrice.setText(pr);
            this.originalPrice.setText(ADTD_Application.getResString(R.string.loading_text));
            if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
                // The loader holds the views weakly and receives the record's elementId and
                // newPrice as values, but it reads doctorId from the price field only when
                // doInBackground runs.
                DataLoaderForDoctor dataLoader = new DataLoaderForDoctor(this.name, this.originalPrice, this.doctorPrice, this.doctorSoname, price.elementId, price.newPrice);
                dataLoader.execute();
                // The saved price was already restored in onCreateView, so the loader above shows
                // it, and reading it again here leaves the same value. doInBackground reads
                // price.doctorId from this field when it runs.
                if (savedInstanceState != null) {
                    if (savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                        price = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
                    }
                }
            } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
                // Same flow as the doctor branch; this loader reads technicianId from
                // priceForTechnician when its background step runs.
                DataLoaderForTechnician dataLoader = new DataLoaderForTechnician(this.name, this.originalPrice, this.doctorPrice, this.doctorSoname, priceForTechnician.elementId, priceForTechnician.newPrice);
                dataLoader.execute();
                if (savedInstanceState != null) {
                    if (savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                        priceForTechnician = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
                    }
                }
            }
        }

    }

    /**
     * Fails fast if the host cannot receive the callbacks; the check uses getActivity() rather
     * than the passed context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = getActivity();
        if (!(activity instanceof onPriceDetailsListener)) {
            throw new IllegalStateException("Activity must implement " +
                    "fragment's onPriceDetailsListener.");
        }
        listener = (onPriceDetailsListener) activity;
    }

    /**
     * Restores the no-op listener so callbacks after detaching do not reach a host that is going
     * away.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
    }

    /**
     * Interface that the activity using this fragment must implement
     * to receive event notifications.
     */
    public interface onPriceDetailsListener {
        /**
         * Called when user click Edit
         *
         * @param price price who will being changed
         */
        void onBtnEditClicked(Price price);

        /**
         * Edit callback for the technician kind; the overload is chosen by the record's class.
         */
        void onBtnEditClicked(PriceForTechnician price);

        /**
         * Called when user click Delete
         *
         * @param price price who will being deleted
         */
        void onBtnDeleteClicked(Price price);

        /**
         * Delete callback for the technician kind.
         */
        void onBtnDeleteClicked(PriceForTechnician price);
    }

    /**
     * Click to btn Edit
     */
    public void editPrice() {
        // If typePrice is neither known kind, nothing is forwarded.
        if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            listener.onBtnEditClicked(price);
        } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
            listener.onBtnEditClicked(priceForTechnician);
        }
    }

    /**
     * Alert dialog for confirm price deletion
     */
    public void deletePrice() {
        // OK is item 0 and Cancel item 1; the click handler relies on this order.
        String[] items = {ADTD_Application.getResString(android.R.string.ok), ADTD_Application.getResString(android.R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only OK forwards the deletion; Cancel just closes the dialog, since picking any
                // list item dismisses it.
                if (which == 0) {
                    if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
                        listener.onBtnDeleteClicked(price);
                    } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
                        listener.onBtnDeleteClicked(priceForTechnician);
                    }
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every typePrice other than the technician kind saves the doctor record, matching the
        // default used in onCreateView.
        if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
            outState.putParcelable(STATE_SAVED_DOCTOR, priceForTechnician);
        } else {
            outState.putParcelable(STATE_SAVED_DOCTOR, price);
        }
    }

    /**
     * Show new price
     *
     * @param newPrice new price
     */
    public void setPriceForDoctor(Price newPrice) {
        // Shows a replacement doctor record with the same steps as onActivityCreated, then reloads
        // names and the catalogue price; it needs the views that onActivityCreated binds.
        this.price = newPrice;

        this.name.setText(ADTD_Application.getResString(R.string.loading_text));
        this.doctorSoname.setText(ADTD_Application.getResString(R.string.loading_text));
        String pr;
        switch (type) {
            case "elementProsthesis:":
            case "typeProsthesis:":
                pr = String.format(ADTD_Application.getResString(R.string.moneyFormat) +
                        SharedPreferenceHelper.getShortCurrency(getContext()), price.newPrice);
                break;

            case "riseElements:":
                // Percent values are cut to an int, as in onActivityCreated.
                int tempIntPrice = (int) price.newPrice;

                pr = String.format(ADTD_Application.getResString(R.string.percentFormat), tempIntPrice);
                break;

            default:
                throw new IllegalArgumentException("unknown type");
        }
        this.doctorPrice.setText(pr);
        this.originalPrice.setText(ADTD_Application.getResString(R.string.loading_text));
        // Each call starts a new loader, and the catalogue side stays on the loading text until
        // that loader's onPostExecute.
        DataLoaderForDoctor dataLoader = new DataLoaderForDoctor(this.name, this.originalPrice, this.doctorPrice, this.doctorSoname, price.elementId, price.newPrice);
        dataLoader.execute();
    }

    /**
     * Show new price
     *
     * @param newPrice new price
     */
    public void setPriceForTechnician(PriceForTechnician newPrice) {
        // Technician counterpart of setPriceForDoctor; it replaces the record and repeats the
        // display and load steps.
        this.priceForTechnician = newPrice;
        this.name.setText(ADTD_Application.getResString(R.string.loading_text));
        this.doctorSoname.setText(ADTD_Application.getResString(R.string.loading_text));
        String pr;
        switch (type) {
            case "elementProsthesis:":
            case "typeProsthesis:":
                pr = String.format(ADTD_Application.getResString(R.string.moneyFormat) +
                        SharedPreferenceHelper.getShortCurrency(getContext()), priceForTechnician.newPrice);
                break;

            case "riseElements:":
                int tempIntPrice = (int) priceForTechnician.newPrice;

                pr = String.format(ADTD_Application.getResString(R.string.percentFormat), tempIntPrice);
                break;

            default:
                throw new IllegalArgumentException("unknown type");
        }
        this.doctorPrice.setText(pr);
        this.originalPrice.setText(ADTD_Application.getResString(R.string.loading_text));
        // A new loader per call; it reads priceForTechnician.technicianId from the field when its
        // background step runs.
        DataLoaderForTechnician dataLoader = new DataLoaderForTechnician(this.name, this.originalPrice, this.doctorPrice, this.doctorSoname, priceForTechnician.elementId, priceForTechnician.newPrice);
        dataLoader.execute();

    }

    /**
     * Background lookup for a doctor record: doInBackground resolves the item name and catalogue
     * price plus the doctor, and onPostExecute writes them into the views on the main thread.
     */
    private class DataLoaderForDoctor extends AsyncTask<Void, Long, Doctor> {
        private WeakReference<TextView> mNameWeakReference;
        private WeakReference<TextView> mOriginalPriceWeakReference;
        private WeakReference<TextView> mDoctorPriceWeakReference;
        private WeakReference<TextView> mDoctorWeakReference;
        private String name;
        /**
         * True when the record's price is below the catalogue value, for example record 80 against
         * catalogue 100; that colours the catalogue price green and the record's price red, and
         * equal values give the reverse.
         */
        private boolean biggest;
        private String priceText;
        private double doctorPrice;
        /**
         * Application context kept for the currency lookup on the worker thread, so the task holds
         * no reference to the activity.
         */
        private Context appContext;


        private String objectId;

        /**
         * Must be built while the fragment is attached, because getContext() is called here.
         */
        public DataLoaderForDoctor(TextView name, TextView originalPrice, TextView newPrice, TextView doctor, String objectId, double doctorPrice) {
            this.objectId = objectId;
            this.doctorPrice = doctorPrice;
            // Text views are held weakly, so a destroyed view can be collected; onPostExecute
            // skips any reference that has been cleared.
            this.appContext = getContext().getApplicationContext();
            this.mNameWeakReference = new WeakReference<>(name);
            this.mOriginalPriceWeakReference = new WeakReference<>(originalPrice);
            this.mDoctorPriceWeakReference = new WeakReference<>(newPrice);
            this.mDoctorWeakReference = new WeakReference<>(doctor);
        }

        @Override
        protected Doctor doInBackground(Void... params) {

            // objectId carries the same tag as type; String.replace strips every occurrence of it,
            // so "elementProsthesis:abc" becomes the lookup id "abc".
            switch (type) {
                case "elementProsthesis:":
                    ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
                    String elementProsthesisId = this.objectId.replace("elementProsthesis:", "");
                    ElementProsthesis elementProsthesis = elementsProsthesisDataSource.getElementProsthesisById(elementProsthesisId);
                    this.name = elementProsthesis.name;

                    // Compares the record's value with the element's catalogue price; see the
                    // biggest field for how this drives the colours.
                    this.biggest = this.doctorPrice < elementProsthesis.price;

                    this.priceText = String.format(ADTD_Application.getResString(R.string.moneyFormat) +
                            SharedPreferenceHelper.getShortCurrency(appContext), elementProsthesis.price);
                    break;

                case "riseElements:":
                    RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
                    String riseElementId = this.objectId.replace("riseElements:", "");
                    RiseElement riseElement = riseElementsDataSource.getRiseElementById(riseElementId);
                    this.name = riseElement.name;

                    // For rise elements both sides are percentages, and the record's value is
                    // compared before any int truncation.
                    this.biggest = this.doctorPrice < riseElement.percent;

                    this.priceText = String.format(ADTD_Application.getResString(R.string.percentFormat), riseElement.percent);
                    break;

                case "typeProsthesis:":
                    TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
                    String prosthesisId = this.objectId.replace("typeProsthesis:", "");
                    TypeProsthesis typeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(prosthesisId);
                    this.name = typeProsthesis.name;

                    this.biggest = this.doctorPrice < typeProsthesis.price;

                    this.priceText = String.format(ADTD_Application.getResString(R.string.moneyFormat) +
                            SharedPreferenceHelper.getShortCurrency(appContext), typeProsthesis.price);
                    break;

                default:
                    throw new IllegalArgumentException("unknown type");
            }


            // The doctor is fetched after the item lookup and becomes the argument of
            // onPostExecute.
            DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
            return doctorsDataSource.getDoctorById(price.doctorId);
        }

        @Override
        protected void onPostExecute(final Doctor doctor) {
            super.onPostExecute(doctor);

            // Each view is checked separately, so a partly collected view set still receives the
            // texts it can.
            if (mNameWeakReference != null && mNameWeakReference.get() != null) {
                mNameWeakReference.get().setText(this.name);

            }

            if (mOriginalPriceWeakReference != null && mOriginalPriceWeakReference.get() != null) {
                mOriginalPriceWeakReference.get().setText(this.priceText);

                // The catalogue price turns green when it is the higher of the two values.
                mOriginalPriceWeakReference.get().setTextColor(
                        this.biggest ? Color.GREEN : Color.RED
                );
            }


            // The record's price gets the opposite colour to the catalogue price, so exactly one
            // of the two is green.
            if (mDoctorPriceWeakReference != null && mDoctorPriceWeakReference.get() != null) {
                mDoctorPriceWeakReference.get().setTextColor(
                        !this.biggest ? Color.GREEN : Color.RED
                );

            }
            // Shows the person's full name as surname, first name and patronymic joined by single
            // spaces.
            if (mDoctorWeakReference != null && mDoctorWeakReference.get() != null) {
                String text = doctor.soname + " " + doctor.name + " " + doctor.patronymic;
                mDoctorWeakReference.get().setText(text);
            }
        }
    }

    /**
     * Technician version of DataLoaderForDoctor; the item lookup and colouring are the same, and
     * the person is fetched from TechniciansDataSource.
     */
    private class DataLoaderForTechnician extends AsyncTask<Void, Long, Technician> {
        private WeakReference<TextView> mNameWeakReference;
        private WeakReference<TextView> mOriginalPriceWeakReference;
        private WeakReference<TextView> mDoctorPriceWeakReference;
        private WeakReference<TextView> mDoctorWeakReference;
        private String name;
        private boolean biggest;
        private String priceText;
        /**
         * Record's value, compared with the catalogue value to set biggest.
         */
        private double technicianPrice;
        private Context appContext;

        private String objectId;

        public DataLoaderForTechnician(TextView name, TextView originalPrice, TextView doctorPrice, TextView technician, String objectId, double technicianPrice) {
            this.objectId = objectId;
            this.technicianPrice = technicianPrice;
            // Needs the fragment attached when built, because getContext() is called here.
            this.appContext = getContext().getApplicationContext();
            this.mNameWeakReference = new WeakReference<>(name);
            this.mOriginalPriceWeakReference = new WeakReference<>(originalPrice);
            this.mDoctorPriceWeakReference = new WeakReference<>(doctorPrice);
            this.mDoctorWeakReference = new WeakReference<>(technician);
        }

        @Override
        protected Technician doInBackground(Void... params) {

            // Same three tags as the doctor loader, each stripped from objectId to get the id.
            switch (type) {
                case "elementProsthesis:":
                    ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
                    String elementProsthesisId = this.objectId.replace("elementProsthesis:", "");
                    ElementProsthesis elementProsthesis = elementsProsthesisDataSource.getElementProsthesisById(elementProsthesisId);
                    this.name = elementProsthesis.name;

                    this.biggest = this.technicianPrice < elementProsthesis.price;

                    this.priceText = String.format(ADTD_Application.getResString(R.string.moneyFormat) +
                            SharedPreferenceHelper.getShortCurrency(appContext), elementProsthesis.price);
                    break;

                case "riseElements:":
                    RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
                    String riseElementId = this.objectId.replace("riseElements:", "");
                    RiseElement riseElement = riseElementsDataSource.getRiseElementById(riseElementId);
                    this.name = riseElement.name;

                    // Percent comparison, done before any int truncation.
                    this.biggest = this.technicianPrice < riseElement.percent;

                    this.priceText = String.format(ADTD_Application.getResString(R.string.percentFormat), riseElement.percent);
                    break;

                case "typeProsthesis:":
                    TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
                    String prosthesisId = this.objectId.replace("typeProsthesis:", "");
                    TypeProsthesis typeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(prosthesisId);
                    this.name = typeProsthesis.name;

                    this.biggest = this.technicianPrice < typeProsthesis.price;

                    this.priceText = String.format(ADTD_Application.getResString(R.string.moneyFormat) +
                            SharedPreferenceHelper.getShortCurrency(appContext), typeProsthesis.price);
                    break;

                default:
                    throw new IllegalArgumentException("unknown type");
            }


            // Reads technicianId from the fragment's field at run time, not from a value captured
            // in the constructor.
            TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
            return techniciansDataSource.getTechnicianById(priceForTechnician.technicianId);
        }

        @Override
        protected void onPostExecute(final Technician technician) {
            super.onPostExecute(technician);

            if (mNameWeakReference != null && mNameWeakReference.get() != null) {
                mNameWeakReference.get().setText(this.name);

            }

            // Green on the catalogue price means it is above the technician's value.
            if (mOriginalPriceWeakReference != null && mOriginalPriceWeakReference.get() != null) {
                mOriginalPriceWeakReference.get().setText(this.priceText);

                mOriginalPriceWeakReference.get().setTextColor(
                        this.biggest ? Color.GREEN : Color.RED
                );
            }


            if (mDoctorPriceWeakReference != null && mDoctorPriceWeakReference.get() != null) {
                mDoctorPriceWeakReference.get().setTextColor(
                        !this.biggest ? Color.GREEN : Color.RED
                );

            }
            // The technician's full name goes into the field the layout names doctorName.
            if (mDoctorWeakReference != null && mDoctorWeakReference.get() != null) {
                String text = technician.soname + " " + technician.name + " " + technician.patronymic;
                mDoctorWeakReference.get().setText(text);
            }
        }
    }
}
