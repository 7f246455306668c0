/*
 * Builds a form for a new CAD/CAM entry and hands the result to the host activity. onAttach binds
 * the host as the OnCadCamAddListener, and onActivityCreated looks up the input views and wires
 * the done button to saveCadCam. saveCadCam reads every field into a CAD_CAM and passes it to the
 * listener. searchCadCam opens the system contact picker; onActivityResult then reads the picked
 * contact's data rows into a keyed map and copies name, address, email, note and phone into the
 * form, letting the user choose when the contact has more than one number. The view fields are
 * shared by all these steps and stay null until onActivityCreated runs.
 */
package com.quatetia.adtd.adtlab.activity.cadCams.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for adding a CAD/CAM entry
 */

public class CAD_CAMAddFragment extends Fragment {
    private static final String TAG_DEBUG = ".activity.v2.cadCams.fragment.CAD_CAMAddFragment";

    public interface OnCadCamAddListener {
        void onCadCamCreated(CAD_CAM cadCam);
    }

    /**
     * No-op listener used whenever the fragment is not attached, so a callback fired after
     * onDetach reaches nothing instead of a null reference.
     */
    private static OnCadCamAddListener systemDummyListener =
            new OnCadCamAddListener() {
                @Override public void onCadCamCreated(CAD_CAM cadCam) {}
            };

    /**
     * Starts as the no-op listener and is replaced by the host activity in onAttach.
     */
    private OnCadCamAddListener listener = systemDummyListener;

    /**
     * Request code passed to startActivityForResult in searchCadCam and matched in
     * onActivityResult to recognise the contact picker's reply.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;
    private static final int RESULT_CODE_OK = Activity.RESULT_OK;
    // keys of the map filled from the picked contact
    private static final String EMAIL = "_doctor_email";
    private static final String STREET = "_doctor_street";
    private static final String CITY = "_doctor_city";
    private static final String ZIP = "_doctor_zip";
    private static final String INFO = "_doctor_info";
    /**
     * The value under this key holds all of the contact's phone numbers, each followed by "!", not
     * a single number.
     */
    private static final String MOBILE = "_mobile";
    private static final String FIRST_NAME = "_doctor_firstName";
    private static final String LAST_NAME = "_doctor_lastName";

    /**
     * Form fields, all bound in onActivityCreated; saveCadCam and onActivityResult read them
     * directly, so both depend on that call having happened.
     */
    private EditText nameF;
    private EditText phoneF;
    private EditText emailF;
    private EditText addressF;
    private EditText informationF;
    private SwitchCompat checkBoxIsDefault;
    private FloatingActionButton floatingActionButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.v2_cad_cam_add_fragment, container, false);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is null if onCreateView returned no view; the guard then skips all binding and
        // the fields stay null.
        if(getView() != null){
            nameF = (EditText) getView().findViewById(R.id.v2_cadCams_add_name);
            floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_cadCams_add_fragment_done);
            // The done button is the trigger shown here for saving; it runs saveCadCam on every
            // click.
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCadCam();
                }
            });

            nameF = (EditText) getView().findViewById(R.id.v2_cadCams_add_name);
            phoneF = (EditText) getView().findViewById(R.id.v2_cadCams_add_phone);
            emailF = (EditText) getView().findViewById(R.id.v2_cadCams_add_email);
            addressF = (EditText) getView().findViewById(R.id.v2_cadCams_add_address);
            informationF = (EditText) getView().findViewById(R.id.v2_cadCams_add_information);
            checkBoxIsDefault = (SwitchCompat) getView().findViewById(R.id.ch_box_is_default);
            Log.d(TAG_DEBUG, "onActivityCreated");
        }

    }

    //attach the listener for fragment's callbacks
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from getActivity() rather than the context argument; a host that
        // does not implement OnCadCamAddListener fails at once with IllegalStateException.
        Activity activity = getActivity();
        if (activity instanceof OnCadCamAddListener) {
            listener = (OnCadCamAddListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's OnCadCamAddListener.");
        }
    }

    //set the listener back to dummy;
    @Override
    public void onDetach() {
        super.onDetach();
        // Keeps the fragment from holding the departed activity and turns any later saveCadCam
        // call into a no-op.
        listener = systemDummyListener;
    }

    //Collect the input and notify the listener.
    public void saveCadCam() {
        //get text values from layout views
        String doctorName = nameF.getText().toString();
        String doctorPhone = phoneF.getText().toString();
        String doctorEmail = emailF.getText().toString();
        String doctorAddress = addressF.getText().toString();
        String doctorInformation = informationF.getText().toString();
        // The switch state is converted by Util.booleanToInt into the int form that CAD_CAM takes.
        int isDefault = Util.booleanToInt(checkBoxIsDefault.isChecked());

        // Only the five text fields and the switch come from the form; the id string "-1" and the
        // two 1 arguments are fixed for every new entry. Text is passed as typed, with no trimming
        // or empty check.
        CAD_CAM doctor = new CAD_CAM("-1", doctorName, doctorPhone, doctorEmail,doctorAddress,
                doctorInformation, 1, 1, isDefault);
        listener.onCadCamCreated(doctor);
    }

    public void searchCadCam() {
        // ACTION_PICK with the contacts content type lets the user pick one contact; its URI comes
        // back in onActivityResult under CONTACT_PICKER_RESULT.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(intent, CONTACT_PICKER_RESULT);
    }

    //Catching the results of an activity to choose a contact
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, as is any request code other than CONTACT_PICKER_RESULT.
        if (resultCode == RESULT_CODE_OK) {
            switch (requestCode) {
                case CONTACT_PICKER_RESULT:
                    Uri contactUri = data.getData();
                    String id_contact;
                    String[] projection = new String[]{ContactsContract.Contacts._ID};
                    // This first query only resolves the picked URI to the contact's _ID, which
                    // the second query then filters on.
                    Cursor temp_cursor = getActivity().getContentResolver().query(contactUri, projection, null, null, null);
                    // With a null or empty cursor the form is left unchanged; an empty cursor is
                    // still closed in the else branch below.
                    if (temp_cursor != null && temp_cursor.moveToFirst()) {
                        int idColumnId = temp_cursor.getColumnIndex(ContactsContract.Contacts._ID);
                        // The _ID is read as an int and turned back into a string to build the
                        // selection.
                        id_contact = String.valueOf(temp_cursor.getInt(idColumnId));
                        Log.d(TAG_DEBUG, "id_contact" + id_contact);
                        temp_cursor.close();

                        Map<String, String> result = new HashMap<String, String>();
                        // All columns of every data row of the contact are fetched; each row
                        // carries one kind of data, named by its MIMETYPE column.
                        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                null,
                                ContactsContract.Data.CONTACT_ID + "='" + id_contact + "'",
                                null,
                                null);

                        if (cursor != null) {
                            String mimeType, mobile_temp = "";

                            // Except for phones, a later row of the same kind overwrites the
                            // earlier one in the map, so only the last email, note, postal address
                            // or name is kept.
                            while (cursor.moveToNext()) {
                                mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

                                switch (mimeType) {
                                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:

                                        // Phone numbers accumulate with "!" after each one; for
                                        // example, rows "111" and "222" give "111!222!".
                                        mobile_temp = mobile_temp +
                                                cursor.getString(cursor.getColumnIndex(
                                                        ContactsContract.CommonDataKinds.Phone.NUMBER)) + "!";
                                        result.put(MOBILE, mobile_temp);
                                        break;

                                    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                                        result.put(INFO, cursor.getString(
                                                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
                                        break;

                                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                                        result.put(EMAIL, cursor.getString(
                                                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                                        break;
                                    case ContactsContract
                                            .CommonDataKinds
                                            .StructuredPostal
                                            .CONTENT_ITEM_TYPE:
                                        result.put(CITY,
                                                cursor.getString(cursor.getColumnIndex(
                                                        ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
                                        result.put(STREET,
                                                cursor.getString(cursor.getColumnIndex(
                                                        ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
                                        result.put(ZIP,
                                                cursor.getString(cursor.getColumnIndex(
                                                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
                                        break;

                                    case ContactsContract
                                            .CommonDataKinds
                                            .StructuredName
                                            .CONTENT_ITEM_TYPE:
                                        result.put(FIRST_NAME,
                                                cursor.getString(cursor.getColumnIndex(
                                                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                                        result.put(LAST_NAME, cursor.getString(
                                                cursor.getColumnIndex(
                                                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                                        break;
                                }
                            }
                            cursor.close();
                        }

                        // The name is built as first name, a space, then last name; for example,
                        // first "Ann" with no last name gives "Ann " trimmed to "Ann", and only
                        // last "Lee" gives "Lee". With neither, the name field keeps its current
                        // text.
                        String temp_n = "";
                        if (result.get(FIRST_NAME) != null) {
                            temp_n = result.get(FIRST_NAME) + " ";
                        }
                        if (result.get(LAST_NAME) != null) {
                            temp_n = temp_n + result.get(LAST_NAME);
                        }
                        if (!temp_n.isEmpty()) {
                            nameF.setText(temp_n.trim());
                        }

                        // City, street and postcode are joined in that order with a space after
                        // the first two; for example, city "Paris" and postcode "75001" with no
                        // street give "Paris 75001". Unlike the other fields, the address is set
                        // even when every part is missing, which clears it.
                        temp_n = (result.get(CITY) != null ? result.get(CITY) + " " : "") +
                                (result.get(STREET) != null ? result.get(STREET) + " " : "") +
                                (result.get(ZIP) != null ? result.get(ZIP) + "" : "");
                        addressF.setText(temp_n);

                        if (result.get(EMAIL) != null) {
                            emailF.setText(result.get(EMAIL));
                        }
                        if (result.get(INFO) != null) {
                            informationF.setText(result.get(INFO));
                        }

                        if (result.get(MOBILE) != null) {
                            // String.split drops trailing empty strings, so "111!222!" yields two
                            // items and "111!" yields one.
                            final String[] phones = result.get(MOBILE).split("!");
                            // With several numbers the user picks one from a dialog; the clicked
                            // index selects from the same array that is shown.
                            if (phones.length > 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setTitle(ADTD_Application.
                                        getResString(R.string.doctorAddFragment_SelectPhoneNumber));
                                builder.setItems(phones, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        phoneF.setText(phones[which]);
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            } else {
                                // A single number is copied straight into the phone field.
                                phoneF.setText(phones[0]);
                            }

                        }
                        break;
                    } else if (temp_cursor != null) {
                        // Closes the ID cursor when it held no rows; the success path closed it
                        // before the second query.
                        temp_cursor.close();
                    }
            }
        }
    }

}
