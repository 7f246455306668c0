/*
 * A dialog that shows four instruction screenshots chosen by the device's display language, plus a
 * checkbox and an OK button. The checkbox listener keeps the public `checked` field in step with
 * the box. Pressing OK passes that value to the hosting activity's
 * OnInstructionFragmentInteractionListener and then dismisses the dialog. The listener is captured
 * in onAttach, which throws if the host does not implement it, and is cleared in onDetach.
 */
package com.quatetia.adtd.adtlab.activity.main_menu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.quatetia.adtd.adtlab.R;

import java.util.Locale;

public class InstructionFragment extends DialogFragment {

    /**
     * Starts false, so pressing OK without touching the checkbox reports false to the host.
     */
    public boolean checked = false;

    public static InstructionFragment newInstance() {
        InstructionFragment fragment = new InstructionFragment();

        return fragment;
    }

    public InstructionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The title is set on getDialog(), so this relies on the fragment being shown as a dialog
        // rather than embedded as a plain view.
        getDialog().setTitle(getString(R.string.welcome_screen_title));
        View v = inflater.inflate(R.layout.fragment_instruction, container, false);

        //find screenshot image views
        screenshotDoctor1 = (ImageView) v.findViewById(R.id.instruction_screen_item1_screenshot1);
        screenshotDoctor2 = (ImageView) v.findViewById(R.id.instruction_screen_item1_screenshot2);
        screenshotTypes1 = (ImageView) v.findViewById(R.id.instruction_screen_item2_screenshot1);
        screenshotTypes2 = (ImageView) v.findViewById(R.id.instruction_screen_item2_screenshot2);

        // getDisplayLanguage() returns the language name in the device's own language, so a
        // Ukrainian device yields "українська" and an English one yields "English".
        String language = Locale.getDefault().getDisplayLanguage();

        if(language.equals("українська")) {
            // This must run after the four findViewById lookups above, because setScreenshots
            // writes into the fields they fill.
            setScreenshots(R.drawable.screenshot_doctors_uk_1, R.drawable.screenshot_doctors_uk_2,
                    R.drawable.screenshot_type_uk_1, R.drawable.screenshot_type_uk_2);
        }
        else if(language.equals("English")) {
            setScreenshots(R.drawable.screenshot_doctors_en_1, R.drawable.screenshot_doctors_en_2,
                    R.drawable.screenshot_type_en_1, R.drawable.screenshot_type_en_2);
        }
        // russian by default
        else {
            // Any language not matched above, such as German, gets the *_ru_* screenshots.
            setScreenshots(R.drawable.screenshot_doctors_ru_1, R.drawable.screenshot_doctors_ru_2,
                    R.drawable.screenshot_type_ru_1, R.drawable.screenshot_type_ru_2);
        }

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.instruction_screen_checker);
        // Only the field is updated here; the host learns the value when OK is pressed.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
            }
        });

        Button okButton = (Button) v.findViewById(R.id.instruction_screen_button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onButtonOkPressed returns true on every path, so each press notifies the host
                // (when attached) and then closes the dialog.
                if(onButtonOkPressed(checked)) {
                    dismiss();
                }
            }
        });

        return v;
    }

    /**
     * Filled in onCreateView and read only by setScreenshots.
     */
    ImageView screenshotDoctor1;
    ImageView screenshotDoctor2;

    ImageView screenshotTypes1;
    ImageView screenshotTypes2;

    /**
     * The arguments are drawable resource ids, in the order: doctors 1, doctors 2, types 1, types
     * 2.
     */
    private void setScreenshots(int screenDoctor1, int screenDoctor2,
                                int screenType1, int screenType2) {
        screenshotDoctor1.setImageResource(screenDoctor1);
        screenshotDoctor2.setImageResource(screenDoctor2);
        screenshotTypes1.setImageResource(screenType1);
        screenshotTypes2.setImageResource(screenType2);
    }


    public boolean onButtonOkPressed(boolean checked) {
        // mListener is null after onDetach, so a late click is ignored instead of throwing.
        if (mListener != null) {
            mListener.onInstructionFragmentInteraction(checked);
        }
        return true;
    }

    private OnInstructionFragmentInteractionListener mListener;

    public interface OnInstructionFragmentInteractionListener {
        /**
         * Takes a boxed Boolean; the primitive `checked` is autoboxed at the call.
         */
        void onInstructionFragmentInteraction(Boolean checked);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time with a
        // RuntimeException, not later on the first click.
        if (context instanceof OnInstructionFragmentInteractionListener) {
            mListener = (OnInstructionFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInstructionFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment does not call back into a detached host.
        mListener = null;
    }

}
