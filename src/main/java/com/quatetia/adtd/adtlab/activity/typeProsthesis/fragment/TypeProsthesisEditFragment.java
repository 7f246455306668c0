/*
 * Shows a form for editing one prosthesis type and hands the edited values to the host activity.
 * onCreateView reads the item and an int from the fragment arguments. onActivityCreated then
 * replaces the item with saved state if present, wires the checkboxes, the colour dialog and the
 * done button, and fills the fields. The done button runs saveType, which builds a new
 * TypeProsthesis from the fields and passes it to the listener. onAttach requires the activity to
 * be that listener, and onDetach swaps in a no-op listener.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.ColorPickerView;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.OnColorSelectedListener;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.builder.ColorPickerClickListener;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.builder.ColorPickerDialogBuilder;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class TypeProsthesisEditFragment extends Fragment {
    /**
     * Used as the log tag and as the prefix of both state keys, so the keys are tied to this class
     * name.
     */
    private final static String TAG_DEBUG = ".activity.typeProsthesis.fragment.TypeProsthesisEditFragment";
    private final static String STATE_SAVED_DOCTOR = TAG_DEBUG + "_typeProsthesis";
    private final static String STATE_SAVED_COLOR = TAG_DEBUG + "_selectedColor";
    private FloatingActionButton floatingActionButton;
    private EditText nameF, priceF;
    private CheckBox removableF, needCadCamF, needCastF;
    private Button btnChangeColor;
    private TypeProsthesis typeProsthesis;
    /**
     * Colour written by saveType. It starts as the item's colour, is replaced by a saved colour on
     * recreation, and changes only when the colour dialog's OK button is pressed.
     */
    private int selected_color_;

    /**
     * Starts as the shared no-op listener, so a save before onAttach or after onDetach goes
     * nowhere instead of throwing.
     */
    private OnTypeProsthesisEditListener listener = systemDummyListener;
    private int action;

    private static OnTypeProsthesisEditListener systemDummyListener = new OnTypeProsthesisEditListener(){
        @Override
        public void onTypeProsthesisEdited(TypeProsthesis typeProsthesis2) {

        }
    };

    public interface OnTypeProsthesisEditListener {
        void onTypeProsthesisEdited(TypeProsthesis typeProsthesis);
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // getArguments() must be non-null here. A missing item key gives a null item, which
        // onActivityCreated replaces with a blank one.
        typeProsthesis = getArguments().getParcelable("AppCore.service.managers.TypesProsthesisManagerGetTypeProsthesis");
        action = getArguments().getInt("working_action");
        return inflater.inflate(R.layout.v2_type_prosthesis_edit_fragment, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {

            // On recreation the saved item wins over the argument item, because
            // onSaveInstanceState stored it under STATE_SAVED_DOCTOR.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                    typeProsthesis = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
                }
            }

            // Falls back to an empty TypeProsthesis so the form can be filled and saved even with
            // no item passed in.
            if (typeProsthesis == null) {
                typeProsthesis = new TypeProsthesis();
            }

            // The saved colour is applied after the item's colour, so a colour picked before
            // recreation is kept.
            selected_color_ = typeProsthesis.colorTypeProsthesis;
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_COLOR)) {
                selected_color_ = savedInstanceState.getInt(STATE_SAVED_COLOR);
            }

            nameF = (EditText) getView().findViewById(R.id.v2_typeProsthesis_edit_name);
            priceF = (EditText) getView().findViewById(R.id.v2_typeProsthesis_edit_price);
            removableF = (CheckBox) getView().findViewById(R.id.v2_typeProsthesis_edit_removable);
            needCadCamF = (CheckBox) getView().findViewById(R.id.v2_typeProsthesis_edit_need_cadCam);
            // Together with the listener on needCastF, this keeps CAD/CAM and cast from both being
            // ticked by the user. Checking one clears the other, while unchecking changes nothing.
            // needCastF is assigned a few lines below, before any click can run this.
            needCadCamF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(needCadCamF.isChecked()) {
                        needCastF.setChecked(false);
                    }
                }
            });
            needCastF = (CheckBox) getView().findViewById(R.id.v2_typeProsthesis_edit_need_cast);
            needCastF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(needCastF.isChecked()) {
                        needCadCamF.setChecked(false);
                    }
                }
            });

            // The dialog always opens on a fixed initial colour, not on selected_color_. Only the
            // OK button changes the selection; live selection and Cancel are ignored.
            btnChangeColor = (Button) getView().findViewById(R.id.v2_typeProsthesis_edit_color);
            btnChangeColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPickerDialogBuilder
                            .with(getActivity())
                            .setTitle(ADTD_Application.getResString(R.string.typeProsthesis_add_selectColor))
                            .initialColor(0xFFCCCCCC)
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int selectedColor) {

                                }
                            })
                            .setPositiveButton(ADTD_Application.getResString(android.R.string.ok), new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    selected_color_ = selectedColor;
                                }
                            })
                            .setNegativeButton(ADTD_Application.getResString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // nothing
                                }
                            })
                            .showColorEdit(false)
                            .showAlphaSlider(false)
                            .setColorEditTextColor(typeProsthesis.colorTypeProsthesis)
                            .build()
                            .show();
                }
            });

            floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_type_prosthesis_edit_fragment_done);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap builds and sends a fresh object; nothing here stops repeated taps.
                    saveType();
                }
            });

            nameF.setText(typeProsthesis.name);

            // A price of exactly 0 counts as unset: the field stays empty and gets focus. Any
            // other value is shown as text, e.g. 12.5 becomes "12.5".
            double price = typeProsthesis.price;
            if (price == 0)
                priceF.requestFocus();
            else
                priceF.setText(String.valueOf(price));

            // The flags are stored as ints, and only the value 1 ticks the box. Because setChecked
            // does not fire click listeners, both CAD/CAM and cast can start ticked if the item
            // has both set to 1.
            removableF.setChecked(typeProsthesis.removable == 1 ? true : false);
            needCadCamF.setChecked(typeProsthesis.needCAD_CAM == 1 ? true : false);
            needCastF.setChecked(typeProsthesis.needCast == 1 ? true : false);

            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    /**
     * Reads the form and reports it to the listener, leaving the loaded typeProsthesis unchanged.
     * An empty or non-numeric price such as "" or "12,5" makes parseDouble throw. That shows a
     * toast and returns without calling the listener.
     */
    private void saveType() {
        TypeProsthesis updoctor;

            String doctorName = nameF.getText().toString();
            double price;
            try {
                price = Double.parseDouble(priceF.getText().toString());
            } catch (NumberFormatException ex) {
                Toast.makeText(getContext().getApplicationContext(), ADTD_Application.getResString(R.string.typeProsthesis_add_invalidPrice), Toast.LENGTH_LONG).show();
                return;
            }
            // Checkbox states go back to the same 1/0 ints the form was filled from.
            int needCadCam = needCadCamF.isChecked() ? 1 : 0;
            int needCast = needCastF.isChecked() ? 1 : 0;
            int removable = removableF.isChecked() ? 1 : 0;

            // Reuses the loaded item's _id with the form values and the picked colour.
            updoctor = new TypeProsthesis(typeProsthesis._id, doctorName, price, selected_color_, removable, needCadCam, needCast, 1);
        listener.onTypeProsthesisEdited(updoctor);
    }

    @Override
    public void onAttach (Context context){
        super.onAttach(context);
        Activity activity = getActivity();
        // Checks getActivity(), not the passed context, and fails fast if the host cannot receive
        // edits.
        if (!(activity instanceof OnTypeProsthesisEditListener)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's OnTypeProsthesisEditListener.");
        }
        listener = (OnTypeProsthesisEditListener) activity;
    }

    @Override
    public void onDetach () {
        super.onDetach();
        // Drops the reference to the detached activity so later done taps reach the no-op
        // listener.
        listener = systemDummyListener;
    }

    @Override
    public void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
        // Stores the item as it was loaded, plus the picked colour. Field edits are not part of this
        // state.
        outState.putParcelable(STATE_SAVED_DOCTOR, typeProsthesis);
        // Restored in onActivityCreated after the item's own colour, so it takes precedence.
        outState.putInt(STATE_SAVED_COLOR, selected_color_);
    }
}
