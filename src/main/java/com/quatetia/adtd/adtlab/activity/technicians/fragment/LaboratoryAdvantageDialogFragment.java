/*
 * Dialog with a "do not show again" switch and a single button. The switch only updates the
 * checked field. The button click writes the inverted field to SharedPreferenceHelper as the
 * show-sync-advantage setting and dismisses the dialog. The preference is written only from that
 * click handler.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;

/**
 * <code>LaboratoryAdvantageDialogFragment</code> shows advantage of
 * created laboratory application
 */
public class LaboratoryAdvantageDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Mirrors the switch; it starts false, so a click with the switch untouched stores true,
     * meaning keep showing.
     */
    public boolean checked = false;
    private SwitchCompat chBoxDoNotShowAgain;

    /**
     * Kept empty and public because the framework recreates fragments through the no-argument
     * constructor.
     */
    public LaboratoryAdvantageDialogFragment() {
    }

    /**
     * Creates new instance of dialog.
     *
     * @return instance of <code>LaboratoryAdvantageDialogFragment</code>
     */
    public static LaboratoryAdvantageDialogFragment newInstance() {
        LaboratoryAdvantageDialogFragment fragment = new LaboratoryAdvantageDialogFragment();

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_laboratory_advantage, container, false);
        getDialog().setTitle(getString(R.string.app_name));
        // requestWindowFeature must come before the dialog's content is set, so it is called here.
        // The icon for that feature is set later, in onActivityCreated.
        getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);

        chBoxDoNotShowAgain = (SwitchCompat) v.findViewById(R.id.ch_box_lab_adv_fragment);
        chBoxDoNotShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
            }
        });

        Button cancelButton = (Button) v.findViewById(R.id.btn_cancel_dialog);
        cancelButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.ic_launcher);
    }

    @Override
    public void onClick(View v) {
        // Stored inverted: switch on (checked true) writes false, so the message is not shown
        // again. Switch off writes true.
        SharedPreferenceHelper.setNeedShowSyncAdvantageMessage(ADTD_Application.getContext(), !checked);
        this.dismiss();
    }
}
