/*
 * A form for a new prosthesis type: name, price, three checkboxes and a colour chosen in a picker
 * dialog. The floating button runs saveType, which builds a TypeProsthesis and hands it to the
 * host activity through OnTypeProsthesisAddListener. onAttach requires the activity to implement
 * that interface and throws IllegalStateException otherwise. Before attach and after detach, a
 * shared no-op listener receives the calls instead. The CAD/CAM and cast checkboxes uncheck each
 * other.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

public class TypeProsthesisAddFragment extends Fragment
{
  private final static String TAG_DEBUG = ".activity.typeProsthesis.fragment.TypeProsthesisAddFragment";


  private OnTypeProsthesisAddListener listener;

  private EditText nameF;
  private EditText priceF;
  private CheckBox needCadCamF;
  private CheckBox needCastF;
  private CheckBox removableF;
  private Button  btnChangeColor;
  private FloatingActionButton floatingActionButton;

  /**
   * Read from application resources when the fragment is constructed; it stays the saved colour
   * unless the user confirms another in the dialog.
   */
  private int selected_color_ = ADTD_Application.getContext().getResources().getColor(R.color.background_gray);

  /**
   * Static and stateless, so every instance can share it, and saveType never calls through a null
   * listener.
   */
  private static OnTypeProsthesisAddListener systemDummyListener =
      new OnTypeProsthesisAddListener()
  {
    @Override
    public void onTypeProsthesisCreated(TypeProsthesis t) { }
  };

  public TypeProsthesisAddFragment()
  {
    listener = systemDummyListener;
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.v2_type_prosthesis_add_fragment, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    if (getView() != null)
    {
      nameF = (EditText)getView().findViewById(R.id.v2_typeProsthesis_add_name);
      priceF = (EditText)getView().findViewById(R.id.v2_typeProsthesis_add_price);
      needCadCamF = (CheckBox)getView().findViewById(R.id.v2_typeProsthesis_add_need_cadCam);
      // Checking one of the pair unchecks the other; unchecking leaves the other as it is, so at
      // most one of them ends up checked through clicks.
      needCadCamF.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if(needCadCamF.isChecked())
          {
            needCastF.setChecked(false);
          }

        }
      });
      needCastF = (CheckBox)getView().findViewById(R.id.v2_typeProsthesis_add_need_cast);
      needCastF.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if(needCastF.isChecked())
          {
            needCadCamF.setChecked(false);
          }

        }
      });
      removableF = (CheckBox)getView().findViewById(R.id.v2_typeProsthesis_add_removable);
      btnChangeColor = (Button)getView().findViewById(R.id.v2_typeProthesis_add_color);
      btnChangeColor.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The dialog always opens at the same fixed initial colour, not at the one chosen last.
          // Only the OK button stores a colour; live selection and Cancel change nothing.
          ColorPickerDialogBuilder
              .with(getActivity())
              .setTitle(ADTD_Application.getResString(R.string.typeProsthesis_add_selectColor))
              .initialColor(0xffcccccc)
              .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
              .density(12)
              .setOnColorSelectedListener(new OnColorSelectedListener()
              {
                @Override
                public void onColorSelected(int selectedColor)
                {

                }
              })
              .setPositiveButton(ADTD_Application.getResString(android.R.string.ok),
                  new ColorPickerClickListener()
                  {
                    @Override
                    public void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors)
                    {
                      selected_color_ = lastSelectedColor;
                      Log.d("my_logs", "color = " + selected_color_);
                    }
                  })
              .setNegativeButton(ADTD_Application.getResString(android.R.string.cancel), new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface d, int id)
                {
                }
              })
              .showColorEdit(false)
              .showAlphaSlider(false)
              .setColorEditTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
              .build()
              .show();
        }
      });
      floatingActionButton = (FloatingActionButton)
          getView().findViewById(R.id.v2_type_prosthesis_add_fragment_done);
      floatingActionButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          saveType();
        }
      });

      Log.d(TAG_DEBUG, "onActivityCreated");

    }

  }

  /**
   * Creates type of prosthesis from input and passes it to the listener.
   */
  private void saveType()
  {
    // TODO validate new prosthesis data

    String doctorName = nameF.getText().toString();

    // A price that does not parse as a double, e.g. "" or "12,5", shows a toast and returns
    // without calling the listener; "12.5" gives 12.5.
    double price = 0;
    try{
      price = Double.parseDouble(priceF.getText().toString());
    }catch(NumberFormatException e){
      Toast.makeText(
          getContext().getApplicationContext(),
           ADTD_Application.getResString(R.string.typeProsthesis_add_invalidPrice)
          ,Toast.LENGTH_LONG)
          .show();
      return;
    }

    // Each checkbox state becomes 1 when checked and 0 when not.
    int needCadCam = 0;
    if(needCadCamF.isChecked()){
      needCadCam = 1;
    }
    int needCast = 0;
    if(needCastF.isChecked()){
      needCast = 1;
    }
    int removableProsthesis = 0;
    if(removableF.isChecked()){
      removableProsthesis = 1;
    }

    // The name is passed as typed, without validation, so it may be empty.
    TypeProsthesis typeProsthesis = new TypeProsthesis(
        "-1", doctorName, price, selected_color_, removableProsthesis,
        needCadCam, needCast, 1);
    listener.onTypeProsthesisCreated(typeProsthesis);
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // The check uses getActivity() rather than the context argument; the listener is only replaced
    // once the check passes.
    Activity activity = getActivity();
    if (!(activity instanceof OnTypeProsthesisAddListener))
    {
      throw new IllegalStateException(
          "Activity must implement fragment's OnTypeProsthesisAddListener.");
    }
    listener = (OnTypeProsthesisAddListener)activity;
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    // If onActivityCreated never ran, btnChangeColor is still null; the resulting exception is
    // caught and printed so detaching can go on.
    try{
      btnChangeColor.setOnClickListener(null);
    }catch (NullPointerException e){
      e.printStackTrace();
    }
    // Restoring the no-op listener stops later clicks from reaching an activity the fragment has
    // left.
    listener = systemDummyListener;
  }

  /**
   * Interface for handling activity events.
   */
  public interface OnTypeProsthesisAddListener
  {
    /**
     * Notifies container activity that new type of prosthesis was created.
     */
    void onTypeProsthesisCreated(TypeProsthesis typeProsthesis);
  }
}
