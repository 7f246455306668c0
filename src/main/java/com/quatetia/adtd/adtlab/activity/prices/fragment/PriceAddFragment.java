/*
 * Collects one new price value typed by the user and passes it, as a model object, to the host
 * activity. onCreateView reads the price category, object id and doctor id from the fragment
 * arguments. onActivityCreated wires the done button, which picks the doctor or technician save
 * path by typePrice. Each save path parses the text as a double and shows a toast on bad input;
 * otherwise it builds a price with id "-1" and hands it to the listener. The listener is the
 * attached activity between onAttach and onDetach, and a no-op object at other times.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;

/**
 * Фрагмент добавления нового прайса
 * Используется только для добавления
 */
public class PriceAddFragment
extends Fragment {

    /**
     * Key prefix such as "typeProsthesis:"; it selects the error message and is joined with
     * objectId to form the price's type id.
     */
    private String type;
    /**
     * Compared with the ConstantsValues doctor and technician constants; a value matching neither
     * makes the done button do nothing.
     */
    private int typePrice;
    private String objectId;
    private String doctorId;

    private FloatingActionButton floatingActionButton;

    private EditText newPrice;

    private static final String TAG = "my_logs";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All arguments are read here, so the fragment must be created with an arguments bundle;
        // getInt yields 0 if "type_price" is absent.
        this.type = this.getArguments().getString("type");
        this.typePrice = this.getArguments().getInt("type_price");
        this.objectId = this.getArguments().getString("objectId");
        Log.d(TAG, "objectId = " + this.objectId);
        this.doctorId = this.getArguments().getString("doctor_id");
        return inflater.inflate(R.layout.v2_price_add_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViewById needs the view inflated in onCreateView, so the widgets are wired only when
        // it exists.
        if(this.getView() != null) {

            this.newPrice = (EditText) this.getView().findViewById(R.id.v2_price_add_price);
            // Only technician prices get a different hint; doctor prices keep the hint from the
            // layout.
            if (this.typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
                this.newPrice.setHint(this.getString(R.string.price_forTechnician_hint));
            }


            this.floatingActionButton = (FloatingActionButton) this.getView().findViewById(R.id.v2_price_add_fragment_done);


            this.floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads typePrice at click time; it was set in onCreateView before this
                    // listener could fire.
                    if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
                        savePriceForDoctor();
                    }
                    else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
                        savePriceForTechnician();
                    }
                }
            });
            Log.d(TAG, "onActivityCreated");
        }
    }

    private void savePriceForDoctor() {
        String typeId;
        double newPriceValue;
        Price price;
        try {
            Log.d(TAG, "before Double.parseDouble");
            // Text that isn't a valid number, such as an empty field, throws NumberFormatException
            // and is handled below.
            newPriceValue = Double.parseDouble(this.newPrice.getText().toString());
        }
        catch (NumberFormatException e) {
                // The toast text depends on the category; any type other than the three listed
                // keys throws IllegalArgumentException instead of showing a message.
                switch(this.type) {
                case "riseElements:":
                    Toast.makeText(this.getContext().getApplicationContext(), ADTD_Application.getResString(R.string.percent_not_int),
                            Toast.LENGTH_LONG).show();

                    break;
                case "typeProsthesis:":
                case "elementProsthesis:":
                    Toast.makeText(this.getContext().getApplicationContext(), ADTD_Application.getResString(R.string.typeProsthesis_add_invalidPrice),
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    throw new IllegalArgumentException("unknown type");
            }
            // Returning here stops a price from being built without a parsed value.
            return;
        }



        // For example, type "typeProsthesis:" and objectId "7" give typeId "typeProsthesis:7".
        typeId = this.type + this.objectId;
        // Builds the price with id "-1"; what happens to it next is decided by the listener, not
        // this fragment.
        price = new Price("-1",this.doctorId, typeId, newPriceValue, 1);
        Log.d(TAG, "PRICE typeId" + typeId + " newPrice=" + newPriceValue);
        this.listener.onPriceCreated(price);
    }

    /**
     * Mirrors savePriceForDoctor step for step, but builds a PriceForTechnician, still passing
     * doctorId, and calls the technician callback.
     */
    private void savePriceForTechnician() {
        String typeId;
        double newPriceValue;
        PriceForTechnician price;
        try {
            Log.d(TAG, "before Double.parseDouble");
            newPriceValue = Double.parseDouble(this.newPrice.getText().toString());
        }
        catch (NumberFormatException e) {
            switch(this.type) {
                case "riseElements:":
                    Toast.makeText(this.getContext().getApplicationContext(), ADTD_Application.getResString(R.string.percent_not_int),
                            Toast.LENGTH_LONG).show();

                    break;
                case "typeProsthesis:":
                case "elementProsthesis:":
                    Toast.makeText(this.getContext().getApplicationContext(), ADTD_Application.getResString(R.string.typeProsthesis_add_invalidPrice),
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    throw new IllegalArgumentException("unknown type");
            }
            return;
        }



        typeId = this.type + this.objectId;
        price = new PriceForTechnician("-1",this.doctorId, typeId, newPriceValue, 1);
        Log.d(TAG, "PRICE typeId" + typeId + " newPrice=" + newPriceValue);
        this.listener.onPriceForTechnicianCreated(price);
    }
    
   //<editor-fold desc="interface">
    public interface OnPriceAddListener
    {
        void                    onPriceCreated(Price price);
        void         onPriceForTechnicianCreated(PriceForTechnician price);
    }

    /**
     * Starts as the no-op listener, so a callback before onAttach does nothing rather than failing
     * on null.
     */
    private OnPriceAddListener listener = systemDummyListener;

    @Override
    public void onAttach(Context  context) {
        super.onAttach(context);
        // Checks getActivity rather than the context parameter; a host activity that doesn't
        // implement OnPriceAddListener makes attaching throw IllegalStateException.
        Activity activity = this.getActivity();
        if(activity instanceof OnPriceAddListener) {
            this.listener = (OnPriceAddListener) activity;
        }
        else {
            throw new IllegalStateException("Activity must implement fragment's OnPriceAddListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resetting to the no-op listener means later callbacks no longer reach the detached
        // activity.
        this.listener = systemDummyListener;
    }

    /** Заглушка для слушателя активити */
    private static OnPriceAddListener systemDummyListener = new OnPriceAddListener() {
        @Override
        public void onPriceCreated(Price price) {

        }

        @Override
        public void onPriceForTechnicianCreated(PriceForTechnician price) {

        }
    };
    //</editor-fold>


}
