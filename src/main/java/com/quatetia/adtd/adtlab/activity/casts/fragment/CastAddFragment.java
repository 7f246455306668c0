/*
 * Collects the fields of a new cast, either typed in or filled from a phone contact, and hands the
 * finished Cast to the host activity through OnCastAddListener. The avatar is staged in the file
 * at FilePaths.TEMP_AVATAR: the gallery pick-and-crop writes it there, and a contact photo is
 * re-encoded there. saveCast then turns that file into the stored avatar and deletes it. The host
 * must implement OnCastAddListener or attaching fails; outside the attached period a do-nothing
 * listener takes its place. Contact import runs from searchCast to onActivityResult, which reads
 * the contact's data rows into a map before copying them into the views.
 */
package com.quatetia.adtd.adtlab.activity.casts.fragment;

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
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.casts.CastAddActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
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

public class CastAddFragment extends Fragment
{
    private static final String TAG_DEBUG = ".activity.v2.casts.fragment.CastAddFragment";
    /**
     * Keys for the map built from a contact's data rows in onActivityResult; they only need to
     * differ from each other.
     */
    private static final String FIRST_NAME = "_doctor_firstName", LAST_NAME = "_doctor_lastName", CITY = "_doctor_city", STREET = "_doctor_street", ZIP = "_doctor_zip", EMAIL = "_doctor_email", INFO = "_doctor_info", MOBILE = "_mobile", AVATAR = "_doctor_avatar";

    /**
     * 0xffffffff is the int -1, the same value as Activity.RESULT_OK, so onActivityResult only
     * acts on successful results.
     */
    private static final int CONTACT_PICKER_RESULT = 1001, RESULT_CODE_OK = 0xffffffff, REQ_CODE_PICK_IMAGE = 1002;
    /**
     * A do-nothing listener used before onAttach and after onDetach, so saveCast can call listener
     * without a null check.
     */
    private static OnCastAddListener systemDummyListener = new OnCastAddListener() {
        @Override
        public void onCastCreated(Cast doctor,boolean isAvatarChosen) {
        }
    };
    private EditText patronymic;
/**
 * Set only when an image comes back from the gallery pick; a photo imported from a contact leaves
 * it false.
 */
private boolean isAvatarChosen=false;
    private SwitchCompat checkBoxIsDefault;
    private EditText nameF, sonameF, phoneF, addressF, emailF, informationF;
    private ImageButton avatarF;
    private OnCastAddListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.v2_cast_add_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (getView()!=null)
        {

            nameF = (EditText) getView().findViewById(R.id.v2_cast_add_name);

            FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_cast_add_fragment_done);
            floatingActionButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveCast();
                        }

                    }
            );

            avatarF = (ImageButton) getView().findViewById(R.id.v2_cast_add_avatar);

    avatarF.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host is cast to CastAddActivity, so any other host throws
                    // ClassCastException on click. The click goes through the activity's
                    // jobAfterGrantedStoragePermission rather than calling picCropImage directly.
                    CastAddActivity activity = (CastAddActivity) getActivity();
                    activity.jobAfterGrantedStoragePermission();
                }

            }
    );


                sonameF=(EditText)getView().findViewById(R.id.v2_cast_add_soname);
                nameF = (EditText) getView().findViewById(R.id.v2_cast_add_name);
                patronymic=(EditText)getView().findViewById(R.id.v2_cast_add_patronymic);
                phoneF = (EditText) getView().findViewById(R.id.v2_cast_add_phone);
                emailF = (EditText) getView().findViewById(R.id.v2_cast_add_email);
                addressF = (EditText) getView().findViewById(R.id.v2_cast_add_address);
               informationF= (EditText) getView().findViewById(R.id.v2_cast_add_information);
                checkBoxIsDefault=(SwitchCompat)getView().findViewById(R.id.ch_box_is_default);


            Log.d(TAG_DEBUG, "onActivityCreated");
        }

    }

    /**
     * Fields are taken exactly as entered; an empty field becomes an empty string in the Cast.
     */
    private void saveCast() {
        String doctorSoname = sonameF.getText().toString();
        String doctorName = nameF.getText().toString();
        String doctorPatronymic = patronymic.getText().toString();
        String doctorPhone = phoneF.getText().toString();
        String doctorEmail = emailF.getText().toString();
        String doctorAddress = addressF.getText().toString();
        String doctorInformation = informationF.getText().toString();
        // The switch state is turned into an int flag through Util.booleanToInt before it goes
        // into the Cast.
        int isDefault = Util.booleanToInt(checkBoxIsDefault.isChecked());


        // The staged avatar file, a 500 by 500 size and the new-cast avatar path are passed to
        // Util.decodeFile, and the string it returns is stored as the cast's avatar.
        String castAvatar = Util.decodeFile(FilePaths.TEMP_AVATAR, 500, 500, FilePaths.NEW_CAST_AVATAR);
        // The staged file is removed after each save so a later add does not pick up this avatar;
        // a failed delete, as when nothing was staged, is only logged.
        File deleteTemp = new File(FilePaths.TEMP_AVATAR);
        if (!deleteTemp.delete()){
            Log.e(TAG_DEBUG,"no deleteDetails avatar");
        }

        Cast cast=new Cast("-1", doctorSoname,doctorName,doctorPatronymic,doctorPhone,doctorEmail,doctorAddress,doctorInformation,castAvatar,1,1,isDefault);
        // The flag tells the host whether the avatar came from the gallery pick.
        listener.onCastCreated(cast,isAvatarChosen);

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);


        // This makes sure that the host activity has implemented
        // the callback interface. If not, it throws an exception

        if (getActivity() instanceof OnCastAddListener) {
            listener = (OnCastAddListener) getActivity();
        } else {
            throw new IllegalStateException(
                    "Activity must implement fragment's OnCastAddListener.");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (avatarF != null) {
            // Drops the click listener, whose handler casts getActivity, which returns null once
            // the fragment is detached.
            avatarF.setOnClickListener(null);
        }
        // Resets to the do-nothing listener so the fragment no longer holds the detached activity.
        listener = systemDummyListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CODE_OK)
        {
            switch (requestCode)
            {
                case CONTACT_PICKER_RESULT:
                    Uri contactUri = data.getData();
                    // This first query only resolves the picked contact URI to its numeric _ID,
                    // which the data-row query below filters on.
                    Cursor temp_cursor = getActivity().getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
                    int CONTACT_ID;
                    if ((temp_cursor!=null)&&temp_cursor.moveToFirst())
                    {
                        int idColumnId = temp_cursor.getColumnIndex(ContactsContract.Contacts._ID);
                        CONTACT_ID = temp_cursor.getInt(idColumnId);
                        Log.d(TAG_DEBUG,"id_contact"+CONTACT_ID);

                        temp_cursor.close();

                        //Получаем все данные о контакте
                        final Map<String, String> result = new HashMap<>();
                        // Each returned row belongs to this contact and carries one kind of data,
                        // identified by its MIMETYPE; the contact id is placed directly into the
                        // selection string.
                        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,ContactsContract.Data.CONTACT_ID + "='" + CONTACT_ID + "'", null, null);
                        if (cursor!=null){


                            String mobile_temp="";
                            // For every kind except phone numbers, a later row of the same kind
                            // overwrites the earlier value, so with two email rows the last one
                            // read wins.
                            while (cursor.moveToNext())
                            {
                                String mime = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                                switch (mime)
                                {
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
                                        // Phone numbers are accumulated, each followed by "!", so
                                        // the numbers 111 and 222 give "111!222!"; the split
                                        // further down turns this back into separate numbers.
                                        mobile_temp=mobile_temp+cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))+"!";
                                            result.put(MOBILE, mobile_temp);
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                                        result.put(EMAIL, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                        break;
                                    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                                        result.put(INFO, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                        break;
                                    case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                                        // Only records that a photo row exists; the image itself
                                        // is fetched below through openContactPhotoInputStream.
                                        result.put(AVATAR, "1");
                                        break;
                                }
                            }
                            cursor.close();
                        }
                        String temp;
                        if (result.get(AVATAR) != null) {
                            Uri my_contact_Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(CONTACT_ID));
                            InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), my_contact_Uri);
                            if (photo_stream!=null) {
                                BufferedInputStream buf = new BufferedInputStream(photo_stream);
                                try {
                                    Bitmap my_btmp = BitmapFactory.decodeStream(buf);
                                    avatarF.setImageBitmap(my_btmp);
                                    // The shown photo becomes the temp avatar that saveCast stores.
                                    try (FileOutputStream out = new FileOutputStream(FilePaths.TEMP_AVATAR)) {
                                        my_btmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    }
                                } catch (IOException e) {
                                    Log.e(TAG_DEBUG, "contact photo not saved");
                                } finally {
                                    try {
                                        // Closing the buffered wrapper also closes the underlying
                                        // photo_stream.
                                        buf.close();
                                    } catch (IOException e) {
                                        Log.e(TAG_DEBUG, "photo stream not closed");
                                    }
                                }
                            }
                        } else {
                            // With no photo row, the avatar button goes back to the camera icon.
                            avatarF.setImageResource(android.R.drawable.ic_menu_camera);
                        }

                        // Only non-null values replace a field, so text typed before the import
                        // survives for any missing part; the address field is the exception and is
                        // always overwritten.
                        if (result.get(FIRST_NAME) != null) {
                            nameF.setText(result.get(FIRST_NAME));
                        }
                        if (result.get(LAST_NAME) != null) {
                            sonameF.setText(result.get(LAST_NAME));
                        }
                        // Joins whichever parts exist, each followed by a space except the ZIP:
                        // city "Paris", no street and ZIP "75001" give "Paris 75001". A contact
                        // with none of the three parts sets the field to an empty string.
                        temp=(result.get(CITY)!=null? result.get(CITY)+" ":"")+(result.get(STREET)!=null? result.get(STREET)+" ":"")+(result.get(ZIP)!=null? result.get(ZIP):"");
                        addressF.setText(temp);
                        if (result.get(EMAIL) != null) {
                            emailF.setText(result.get(EMAIL));
                        }
                        if (result.get(INFO) != null) {
                            informationF.setText(result.get(INFO));
                        }
                        if (result.get(MOBILE) != null) {
                                // String.split drops the trailing empty piece, so "111!222!"
                                // becomes {"111", "222"} and "111!" becomes {"111"}.
                                final String[] phones = result.get(MOBILE).split("!");
                            // With more than one number, the user picks one from a dialog and the
                            // chosen entry goes into the phone field; with exactly one, it is set
                            // directly.
                            if ( phones.length>1) {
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
                                String out = phones[0];
                                phoneF.setText(out);
                            }



                        }
                    } else if (temp_cursor != null) {
                        // The first cursor is still closed when it came back empty; in that case
                        // no field is changed.
                        temp_cursor.close();
                    }
                    break;

                case REQ_CODE_PICK_IMAGE: {
                    // picCropImage asked the picker through EXTRA_OUTPUT to write to TEMP_AVATAR,
                    // so the image is read back from that file and scaled to fit 200 by 200 for
                    // display only; the file itself stays in place for saveCast.
                    Bitmap selectedImage = ScalingUtilities.decodeFile(FilePaths.TEMP_AVATAR, 200, 200, ScalingUtilities.ScalingLogic.FIT);

                    avatarF.setImageBitmap(selectedImage);
                    isAvatarChosen=true;
                }
            }
        }
    }


    /**
     * Opens the system contact picker; the picked contact comes back to onActivityResult under
     * CONTACT_PICKER_RESULT.
     */
    public void searchCast()
    {
        Intent contactIntent = new Intent(Intent.ACTION_PICK);
        contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(contactIntent, CONTACT_PICKER_RESULT);
    }

    /**
     * Requests a gallery pick with cropping, asking for PNG output written to TEMP_AVATAR; the
     * result arrives under REQ_CODE_PICK_IMAGE. Whether the crop and output extras are honoured is
     * up to the app that handles the pick.
     */
    public void picCropImage() {
        File tempFile = new File(FilePaths.TEMP_AVATAR);
        Uri tempUri = Uri.fromFile(tempFile);

        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
        i.putExtra("crop", "true");
        i.putExtra("scale", true);
        i.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(i, REQ_CODE_PICK_IMAGE);
    }



    /**
     * Implemented by the host activity; onCastCreated receives the built Cast and whether a
     * gallery avatar was chosen.
     */
    public interface OnCastAddListener {

        void onCastCreated(Cast cast, boolean isAvatarChosen);
    }
}
