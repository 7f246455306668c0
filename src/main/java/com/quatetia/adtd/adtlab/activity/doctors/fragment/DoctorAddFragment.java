/*
 * Collects a new doctor's data from a form and hands a Doctor to the host activity. The form can
 * be typed by hand or filled from a contact picked in the address book (searchContact, then the
 * CONTACT_PICKER_RESULT branch of onActivityResult). The avatar can come from the gallery
 * (picCropImage, then REQ_CODE_PICK_IMAGE). Both avatar routes use the shared temp avatar file,
 * which saveDoctor scales into the doctor's avatar and then deletes. The host must implement
 * OnDoctorAddListener, which onAttach enforces, and the avatar button expects the host to be
 * DoctorAddActivity.
 */
package com.quatetia.adtd.adtlab.activity.doctors.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorAddActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.ScalingUtilities;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DoctorAddFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.v2.doctors_v2.fragment.DoctorAddFragment";

    /**
     * Keys of the map that onActivityResult fills from the picked contact's data rows; they are
     * used only inside this class.
     */
    private static final String MOBILE = "_mobile";
    private static final String AVATAR = "_doctor_avatar";
    private static final String FIRST_NAME = "_doctor_firstName";
    private static final String LAST_NAME = "_doctor_lastName";
    private static final String CITY = "_doctor_city";
    private static final String STREET = "_doctor_street";
    private static final String ZIP = "_doctor_zip";
    private static final String EMAIL = "_doctor_email";
    private static final String INFO = "_doctor_info";
    /**
     * These request codes let onActivityResult tell a contact pick apart from an image pick.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;
    private static final int REQ_CODE_PICK_IMAGE = 1002;
    /**
     * -1 is the value of Activity.RESULT_OK, so results with any other code, such as a cancelled
     * pick, are ignored.
     */
    private static final int RESULT_CODE_OK = -1;




    private EditText sonameF;
    private EditText nameF;
    private EditText patronymic;
    private EditText phoneF;
    private EditText emailF;
    private EditText addressF;
    private EditText informationF;
    private EditText taskFieldF;
    private ImageButton avatarF;




    public DoctorAddFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_doctor_add_fragment, container, false);
    }


    @SuppressWarnings("ConstantConditions")//getView() is checked
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every form field and the avatar button are bound only here; saveDoctor and
        // onActivityResult use them and assume this binding has already run.
        if (getView() != null) {
            nameF = (EditText) getView().findViewById(R.id.v2_doctor_add_name);

            FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_doctors_add_fragment_done);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDoctor();

                }
            });

            avatarF = (ImageButton) getView().findViewById(R.id.v2_doctor_add_avatar);
            avatarF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast ties this fragment to DoctorAddActivity as host; the click is
                    // handled by that activity's showConfirmStoreDialog, not here.
                    DoctorAddActivity activity = (DoctorAddActivity) getActivity();
                    activity.showConfirmStoreDialog();
                }
            });
            sonameF = (EditText) getView().findViewById(R.id.v2_doctor_add_soname);
            nameF = (EditText) getView().findViewById(R.id.v2_doctor_add_name);
            patronymic = (EditText) getView().findViewById(R.id.v2_doctor_add_patronymic);
            phoneF = (EditText) getView().findViewById(R.id.v2_doctor_add_phone);
            emailF = (EditText) getView().findViewById(R.id.v2_doctor_add_email);
            addressF = (EditText) getView().findViewById(R.id.v2_doctor_add_address);
            informationF = (EditText) getView().findViewById(R.id.v2_doctor_add_information);
            taskFieldF = (EditText) getView().findViewById(R.id.v2_doctor_add_taskField);

        }
    }



    //OnDoctorAddListener:
    public interface OnDoctorAddListener {
        void onDoctorCreated(Doctor doctor);
    }
    //dummy OnDoctorAddListener instance
    private static OnDoctorAddListener systemDummyListener = new OnDoctorAddListener() {
        @Override
        public void onDoctorCreated(Doctor doctor) {

        }
    };
    //real OnDoctorAddListener instance
    private OnDoctorAddListener listener = systemDummyListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // Rejects a host that cannot receive created doctors at attach time rather than at the
        // first save.
        if(!(activity instanceof OnDoctorAddListener)){
            throw new IllegalStateException("Activity must implement fragment's OnDoctorAddListener.");
        }
        listener = (OnDoctorAddListener) activity;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if (avatarF != null) {
            // Removes the avatar click handler, which casts getActivity(), once the fragment has
            // left its host.
            avatarF.setOnClickListener(null);//clear onClickListener
        }
        listener = systemDummyListener;//set dummy instead of real listener
    }

    //other listeners:
    //GetContactInfoFromPhoneAddressBook:
    @SuppressWarnings("unchecked")//hashMap
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CODE_OK) {

            switch (requestCode) {

                case CONTACT_PICKER_RESULT:
                    final Uri contactUri = data.getData();

                    // get the contact id from the Uri
                    Cursor temp_cursor = getActivity().getContentResolver().query(contactUri, new String[] {ContactsContract.Contacts._ID}, null, null, null);

                    // The picked URI is first resolved to the contact's numeric _ID, because the
                    // Data query below filters rows by CONTACT_ID.
                    if(temp_cursor != null && temp_cursor.moveToFirst()){

                        int idColumnId = temp_cursor.getColumnIndex(ContactsContract.Contacts._ID);
                        int CONTACT_ID = temp_cursor.getInt(idColumnId);

                        Log.d("TAG", "id_contact"+CONTACT_ID);
                        temp_cursor.close();

                        // The map is local to this pick, so values from an earlier pick never
                        // carry over.
                        Map<String, String> result = new HashMap<>();

                        // One query returns every data row of the contact; the MIMETYPE of each
                        // row tells which kind of field it holds.
                        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "='" + CONTACT_ID 		+ "'", null, null);
                        if (cursor != null) {

                            // Phone numbers build up instead of overwriting: rows "111" and "222"
                            // give "111!222!", which the split below turns into ["111", "222"]
                            // because Java drops the trailing empty piece.
                            String mobile_temp = "";
                            while (cursor.moveToNext()) {
                                String mime = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

                                // For the other kinds, a later row of the same type replaces the
                                // earlier map value, so with two email rows the last one read
                                // wins.
                                switch (mime) {
                                    case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                                        result.put(FIRST_NAME, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                                        result.put(LAST_NAME, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                                        break;

                                    case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                                        result.put(CITY, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
                                        result.put(STREET, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
                                        result.put(ZIP, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));

                                        break;

                                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                                        mobile_temp = mobile_temp + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + "!";
                                        result.put(MOBILE, mobile_temp);

                                        break;

                                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                                        result.put(EMAIL, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
                                        break;

                                    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                                        result.put(INFO, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
                                        break;

                                    case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                                        (result).put(AVATAR, "1");
                                        break;
                                }
                            }

                            cursor.close();
                        }


                        // When the photo stream comes back null, the avatar is left as it was and
                        // nothing is written.
                        if ((result).get(AVATAR) != null){

                            Uri my_contact_Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                    String.valueOf(CONTACT_ID));

                            InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), my_contact_Uri);
                            if (photo_stream != null) {
                                BufferedInputStream buf = new BufferedInputStream(photo_stream);
                                Bitmap my_bitmap1 = BitmapFactory.decodeStream(buf);
                                try {
                                    buf.close();
                                } catch (IOException e) {
                                    Log.e("TAG", "photo stream close failed", e);
                                }
                                avatarF.setImageBitmap(my_bitmap1);
                                // The shown photo becomes the temp avatar that the save stores.
                                try (FileOutputStream out = new FileOutputStream(FilePaths.TEMP_AVATAR)) {
                                    // PNG is lossless, so the quality argument of 100 has no
                                    // effect; if writing fails it is logged, and the photo is
                                    // shown but not stored for the save.
                                    my_bitmap1.compress(Bitmap.CompressFormat.PNG, 100, out);
                                } catch (IOException e) {
                                    Log.e("TAG", "contact photo not saved", e);
                                }
                            }

                        } else {
                            // A contact with no photo row resets the avatar button to the camera
                            // icon.
                            avatarF.setImageResource(android.R.drawable.ic_menu_camera);
                        }


                        // Name, surname, email and note fields are overwritten only when the
                        // contact has a value, so hand-typed text survives otherwise.
                        if ((result).get(FIRST_NAME) != null){
                            nameF.setText((result).get(FIRST_NAME));
                        }
                        if ((result).get(LAST_NAME) != null){
                            sonameF.setText((result).get(LAST_NAME));
                        }

                        // The parts that exist are joined with spaces: city "Lviv", no street and
                        // zip "79000" give "Lviv 79000". Unlike the other fields, the address is
                        // always set, so a contact with no postal row empties it.
                        String text = ((result).get(CITY) != null? (result).get(CITY)+" ":"") +
                                ((result).get(STREET) != null? (result).get(STREET)+" ":"") +
                                ((result).get(ZIP) != null? (result).get(ZIP):"");
                        addressF.setText(text);

                        if ((result).get(EMAIL) != null){
                            emailF.setText((result).get(EMAIL));
                        }
                        if ((result).get(INFO) != null){
                            informationF.setText((result).get(INFO));
                        }

                        if ((result).get(MOBILE) != null){

                            // if there are more than 1 phone show list of phones
                            final String[] phones = (result).get(MOBILE).split("!");

                            // With several numbers the user picks one in a dialog, and phoneF is
                            // set in its click callback; a single number is set directly.
                            if (phones.length > 1){

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setTitle(ADTD_Application.getResString(R.string.doctorAddFragment_SelectPhoneNumber));
                                builder.setItems(phones, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        phoneF.setText(phones[which]);
                                    }
                                });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            } else {
                                phoneF.setText(phones[0]);
                            }

                        }
                    } else if (temp_cursor != null) {
                        // The picked URI matched no row, so only the cursor is closed and the form
                        // stays unchanged.
                        temp_cursor.close();
                    }

                    break;//CONTACT_PICKER_RESULT


                case REQ_CODE_PICK_IMAGE:
                    // Reads the temp avatar that picCropImage asked the picker to write through
                    // EXTRA_OUTPUT, scaled with FIT to 200 by 200 for display only; saveDoctor
                    // later rescales the same file.
                    Bitmap selectedImage = ScalingUtilities.decodeFile(FilePaths.TEMP_AVATAR, 200, 200, ScalingUtilities.ScalingLogic.FIT);
                    avatarF.setImageBitmap(selectedImage);
                    break;
            }

        }

    }
    //GetContactInfoFromPhoneAddressBook:
    public void searchContact(){
        // Opens the system contact picker; the choice comes back to onActivityResult with
        // CONTACT_PICKER_RESULT.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(intent, CONTACT_PICKER_RESULT);
    }
    public void picCropImage() {

        File avatarsDirectory = new File(FilePaths.AVATARS_DIRECTORY);
        // The avatars directory is created if it is missing, before the picker is asked to write
        // the temp avatar.
        if (!avatarsDirectory.exists()) {
            Log.e("TAG", "AVATARS DIRECTORY NOT EXISTS");
            avatarsDirectory.mkdirs();
        }   else {
            Log.e("TAG", "AVATARS DIRECTORY EXISTS");
        }

        File tempFile = new File(FilePaths.TEMP_AVATAR);
        Uri tempUri = Uri.fromFile(tempFile);

        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The crop and scale extras are requests to the picker app, and EXTRA_OUTPUT names the
        // temp avatar file as where the result should go.
        i.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
        i.putExtra("crop", "true");
        i.putExtra("scale", true);
        i.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(i, REQ_CODE_PICK_IMAGE);
    }

    //implementation
    public void saveDoctor() {

        String doctorSoname = sonameF.getText().toString();
        String doctorName = nameF.getText().toString();
        String doctorPatronymic = patronymic.getText().toString();
        String doctorPhone = phoneF.getText().toString();
        String doctorEmail = emailF.getText().toString();
        String doctorAddress = addressF.getText().toString();
        String doctorInformation = informationF.getText().toString();
        String doctorTaskField = taskFieldF.getText().toString();

        // Util.decodeFile gets the temp avatar, a 500 by 500 bound and NEW_DOCTOR_AVATAR, and the
        // string it returns becomes the doctor's avatar value.
        String doctorAvatar = Util.decodeFile(FilePaths.TEMP_AVATAR, 500, 500, FilePaths.NEW_DOCTOR_AVATAR );

        File tempAvatarFile = new File(FilePaths.TEMP_AVATAR);

        // The temp file is deleted so the next new doctor does not reuse this avatar; when no
        // avatar was chosen the file is absent, and the failed delete is only logged.
        if (!tempAvatarFile.delete()) {
            Log.e("TAG", "no deleteDetails avatar");
        }

        // Every doctor built here gets "-1" as its id and the same fixed trailing numeric values;
        // only the text fields and avatar vary.
        Doctor doctor = new Doctor("-1", doctorSoname, doctorName, doctorPatronymic, doctorPhone, doctorEmail, doctorAddress,
                doctorInformation, doctorTaskField, doctorAvatar, 0, 0.0, 1, 1, 1);

        // While the fragment is attached this reaches the host activity; after onDetach it reaches
        // the no-op listener and the doctor is dropped.
        listener.onDoctorCreated(doctor);

    }


}
