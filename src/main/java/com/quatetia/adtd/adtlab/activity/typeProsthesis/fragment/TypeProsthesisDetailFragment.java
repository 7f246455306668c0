/*
 * Shows one prosthesis type from the fragment arguments: its name, its price with a currency
 * suffix, a colour swatch, and text lines for CAD/CAM, cast and removable that appear only when
 * the flag equals 1. editType and deleteType are public and forward the current object to the host
 * activity through onTypeProsthesisDetailsListener; delete does so only after the dialog's first
 * item is chosen. onSaveInstanceState stores the current object and onActivityCreated puts it back
 * over the argument copy. setTypeProsthesis lets the host swap the shown object once the views are
 * bound.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

/**
 * Fragment to provide visualisation and manipulation of Type of Prosthesis data structure.
 */
public class TypeProsthesisDetailFragment extends Fragment
{
  private final static String TAG_DEBUG = ".activity.typeProsthesis.fragment.TypeProsthesisDetailFragment";
  /**
   * Bundle key for the shown object in saved state; it is built from TAG_DEBUG so it stays unique
   * to this fragment.
   */
  private final static String STATE_SAVED_DOCTOR =
      TAG_DEBUG + "_typeProsthesis";

  private onTypeProsthesisDetailsListener listener;

  private TypeProsthesis typeProsthesis;
  private TextView name;
  private TextView price;
  private TextView needCadCam;
  private TextView needCast;
  private TextView removable;
  private View color;

  private static onTypeProsthesisDetailsListener systemDummyListener =
      new onTypeProsthesisDetailsListener()
      {
        @Override
        public void onBtnEditClicked(TypeProsthesis typeProsthesis)
        {
        }

        @Override
        public void onBtnDeleteClicked(TypeProsthesis typeProsthesis)
        {
        }
      };

  public TypeProsthesisDetailFragment()
  {
    listener = systemDummyListener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    // Arguments must be set before the view is created; this argument copy is shown first and is
    // replaced if saved state exists.
    typeProsthesis = getArguments().getParcelable("AppCore.service.managers.TypesProsthesisManagerGetTypeProsthesis");
    Log.e(TAG_DEBUG, "typeProsthesis =" + typeProsthesis);
    return inflater.inflate(R.layout.v2_type_prosthesis_details_fragment, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    if (getView() != null)
    {
      name = (TextView)getView().findViewById(R.id.v2_typeProsthesis_details_name);
      price = (TextView)getView().findViewById(R.id.v2_typeProsthesis_details_price);
      needCadCam = (TextView)getView().findViewById(R.id.v2_typeProsthesis_details_need_cadCam);
      needCast = (TextView)getView().findViewById(R.id.v2_typeProsthesis_details_need_cast);
      removable = (TextView)getView().findViewById(R.id.v2_typeProsthesis_details_removable);
      color = getView().findViewById(R.id.v2_typeProsthesis_details_color);

      name.setText(typeProsthesis.name);
      // The format string and the currency suffix are joined before formatting, so the suffix
      // follows the amount; with a format of "%.2f" and a suffix of "$", 12.5 would show as
      // "12.50$".
      String text = String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(getContext()), typeProsthesis.price);
      price.setText(text);
      color.setBackgroundColor(typeProsthesis.colorTypeProsthesis);
      // Only the value 1 shows the line; any other value hides it with GONE, so it takes no space.
      if(typeProsthesis.needCAD_CAM==1){
        needCadCam.setText(ADTD_Application.getResString(R.string.typeProsthesis_add_needCadCam_hint));
        needCadCam.setVisibility(View.VISIBLE);
      }else {
        needCadCam.setVisibility(View.GONE);
      }
      if(typeProsthesis.needCast==1){
        needCast.setText(ADTD_Application.getResString(R.string.typeProsthesis_add_needCast_hint));
        needCast.setVisibility(View.VISIBLE);
      }else {
        needCast.setVisibility(View.GONE);
      }
      if(typeProsthesis.removable==1){
        removable.setText(ADTD_Application.getResString(R.string.typeProsthesis_add_removable_hint));
        removable.setVisibility(View.VISIBLE);
      }else {
        removable.setVisibility(View.GONE);
      }

      // The restored object replaces the field and the views are filled again from it.
      // It is what edit, delete and the next save use.
      if (savedInstanceState != null &&
          savedInstanceState.containsKey(STATE_SAVED_DOCTOR))
      {
        // Restore data.
        typeProsthesis =
            savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
        // Safe to call here because the views were bound just above; it refills every field from
        // the restored object.
        setTypeProsthesis(typeProsthesis);
      }
    }
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    Activity activity = getActivity();
    if (!(activity instanceof onTypeProsthesisDetailsListener))
    {
      throw new IllegalStateException(
          "Activity must implement fragment's onTypeProsthesisDetailsListener.");
    }
    listener = (onTypeProsthesisDetailsListener)activity;
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    listener = systemDummyListener;
  }

  /**
   * Passes the object currently held, which may be a restored one or one set through
   * setTypeProsthesis.
   */
  public void editType()
  {
    listener.onBtnEditClicked(typeProsthesis);
  }

  public void deleteType()
  {
    // Item 0 (OK) deletes and item 1 (Cancel) does nothing; dismissing the dialog without a choice
    // also does nothing.
    final String[] items = {ADTD_Application.getResString(android.R.string.ok), ADTD_Application.getResString(android.R.string.cancel)};
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setIcon(R.mipmap.ic_launcher);
    builder.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));
    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int item) {
        if(item==0){listener.onBtnDeleteClicked(typeProsthesis);}
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Saves whatever object is shown now, so a replacement made through setTypeProsthesis survives
    // recreation.
    super.onSaveInstanceState(outState);
    // Save data.
    outState.putParcelable(STATE_SAVED_DOCTOR, typeProsthesis);
  }

  /**
   * Needs onActivityCreated to have bound the views first, since every view field is used without
   * a null check.
   */
  public void setTypeProsthesis(TypeProsthesis typeProsthesis)
  {
    this.typeProsthesis = typeProsthesis;

    name.setText(this.typeProsthesis.name);
    String text = String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(getContext()), this.typeProsthesis.price);
    price.setText(text);
    if(this.typeProsthesis.needCAD_CAM==1){
      needCadCam.setText(ADTD_Application.getResString(R.string.typeProsthesis_add_needCadCam_hint));
      needCadCam.setVisibility(View.VISIBLE);
    }else {
      needCadCam.setVisibility(View.GONE);
    }
    if(typeProsthesis.needCast==1){
      needCast.setText(ADTD_Application.getResString(R.string.typeProsthesis_add_needCast_hint));
      needCast.setVisibility(View.VISIBLE);
    }else {
      needCast.setVisibility(View.GONE);
    }
    if(typeProsthesis.removable==1){
      removable.setText(ADTD_Application.getResString(R.string.typeProsthesis_add_removable_hint));
      removable.setVisibility(View.VISIBLE);
    }else {
      removable.setVisibility(View.GONE);
    }
    color.setBackgroundColor(this.typeProsthesis.colorTypeProsthesis);
  }

  /**
   * Interface for handling activity events.
   */
  public interface onTypeProsthesisDetailsListener
  {
    /**
     * Notifies container activity that user clicked the button.
     */
    void onBtnEditClicked(TypeProsthesis typeProsthesis);
    /**
     * Notifies container activity that user clicked the button.
     */
    void onBtnDeleteClicked(TypeProsthesis typeProsthesis);

  }
}
