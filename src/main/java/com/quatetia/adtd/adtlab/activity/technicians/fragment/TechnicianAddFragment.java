/*
 * Collects a new technician's details in a form, prefilled from a picked contact if the user picks
 * one, and hands the built Technician to the host activity through OnTechnicianAddListener. The
 * host must implement that interface: onAttach binds it, and onDetach swaps back to a no-op stub.
 * searchContact and picCropImage start the system pickers, and onActivityResult writes their
 * results into the views. The save button runs a connectivity check and then saveTechnician, which
 * only calls the listener once validateEmail accepts the address. The file at
 * FilePaths.TEMP_AVATAR is shared state: the contact photo path and the image picker write or
 * target it, and saveTechnician converts it and then deletes it.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianAddActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.ScalingUtilities;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TechnicianAddFragment extends Fragment {

    // declarare variable
    private static final String TAG_DEBUG = ".activity.v2.technicians_v2.fragment.TechnicianAddFragment";

    /**
     * Request codes let onActivityResult tell the contact pick from the image pick, so the two
     * values must stay different.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;
    /**
     * Same value as Activity.RESULT_OK (-1); any other result code, such as a cancelled pick,
     * leaves the form untouched.
     */
    private static final int RESULT_CODE_OK = -1;
    private static final int REQ_CODE_PICK_IMAGE = 1002;

    /**
     * Keys into the local map that onActivityResult fills from contact rows; they only need to be
     * distinct from each other. The MOBILE entry holds every phone number, each followed by "!".
     */
    private static final String FIRST_NAME = "_technician_firstName";
    private static final String LAST_NAME = "_technician_lastName";
    private static final String MOBILE = "_technician";
    private static final String EMAIL = "_technician_email";
    private static final String INFO = "_technician_info";
    private static final String AVATAR = "_technician_avatar";
    private static final String CITY = "_technician_city";
    private static final String STREET = "_technician_street";
    private static final String ZIP = "_technician_zip";

    private EditText sonameF;
    private EditText nameF;
    private EditText patronymic;
    private EditText phoneF;
    private EditText emailF;
    private EditText addressF;
    private EditText informationF;
    private ImageButton avatarF;

    private TechniciansDataSource techniciansDataSource;
    /**
     * Becomes true only when an image-pick result arrives, and is passed to the listener with the
     * new technician.
     */
    private boolean isAvatarChosen = false;

    // declarare system listener
    private static OnTechnicianAddListener systemDummyListener = new OnTechnicianAddListener() {
        @Override
        public void onTechnicianCreated(Technician technician, boolean isAvatarChoosen) {}
    };

    /**
     * Starts as the no-op stub, so a callback made before onAttach or after onDetach does nothing
     * instead of hitting a null listener.
     */
    private OnTechnicianAddListener listener = systemDummyListener;

    /**
     * Takes the shared data source once; validateEmail reads all stored technicians through it.
     */
    public TechnicianAddFragment() {
        techniciansDataSource = TechniciansDataSource.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_technician_add, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are only looked up when onCreateView produced a layout; saveTechnician and
        // onActivityResult later use these fields without null checks.
        if (getView() != null) {
            nameF = (EditText) getView().findViewById(R.id.technician_add_name);

            // button save technician
            FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.technician_add_fragment_done);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving goes through the connectivity check first, which may defer or drop
                    // the save (see saveTechnicianIfExistInternetConnection).
                    saveTechnicianIfExistInternetConnection();

                }
            });

            avatarF = (ImageButton) getView().findViewById(R.id.technician_add_avatar);
            avatarF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the host to be a TechnicianAddActivity; any other host
                    // throws ClassCastException on tap.
                    TechnicianAddActivity activity = (TechnicianAddActivity) getActivity();
                    activity.showConfirmStoreDialog();


                }
            });

            // inform details
            sonameF = (EditText) getView().findViewById(R.id.technician_add_soname);
            nameF = (EditText) getView().findViewById(R.id.technician_add_name);
            patronymic = (EditText) getView().findViewById(R.id.technician_add_patronymic);

            phoneF = (EditText) getView().findViewById(R.id.technician_add_phone);
            emailF = (EditText) getView().findViewById(R.id.technician_add_email);
            addressF = (EditText) getView().findViewById(R.id.technician_add_address);
            informationF = (EditText) getView().findViewById(R.id.technician_add_information);

            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Reads the host through getActivity rather than the context parameter and fails at once
        // if it lacks the callback interface, so every later listener call has a real target.
        Activity activity = getActivity();
        if (activity instanceof OnTechnicianAddListener) {
            listener = (OnTechnicianAddListener) activity;
        }
        else {
            throw new IllegalStateException("Activity must implement fragment's OnTechnicianAddListener.");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (avatarF != null) {
            // Drops the click listener so the view no longer holds this fragment's anonymous
            // listener after detach.
            avatarF.setOnClickListener(null);
        }

        listener = systemDummyListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor cursor = null;
        Cursor temp_cursor;
        // Only successful picks are handled; a cancelled contact or image pick changes nothing.
        if (resultCode == RESULT_CODE_OK) {
            switch (requestCode) {
                case CONTACT_PICKER_RESULT:
                    Uri contactUri = data.getData();
                    // This first query only resolves the contact _ID of the picked entry; the
                    // details come from a second query on the Data table keyed by that id.
                    temp_cursor = getActivity().getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
                    String CONTACT_ID = "";  //this #, you use to get info
                    // With no row, the form is left as it is and the else branch at the end of
                    // this case closes the cursor.
                    if (temp_cursor != null && temp_cursor.moveToFirst()) {
                        int idColumnId = temp_cursor.getColumnIndex(ContactsContract.Contacts._ID);
                        CONTACT_ID = temp_cursor.getInt(idColumnId) + "";
                        Log.d(TAG_DEBUG, "id_contact" + CONTACT_ID);
                        temp_cursor.close();

                        // Holds one value per key, so with repeated rows of one kind the last row
                        // read wins (two emails keep the second one). Phone rows are the
                        // exception, because they accumulate into one string.
                        Map<String, String> result = new HashMap<String, String>();

                        // user Cursor=ContentProvider, get info
                        cursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                ContactsContract.Data.CONTACT_ID + "='" + CONTACT_ID + "'", null, null);
                        if (cursor != null) {
                            String mobile_temp = "";
                            while (cursor.moveToNext()) {
                                // Each Data row's MIME type tells which kind of detail it carries;
                                // rows of other kinds match no case and are skipped.
                                String mime = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                                switch (mime) {
                                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                                        result.put(EMAIL, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                                        // For example, numbers "123" and "456" build "123!456!",
                                        // which is split again further below.
                                        mobile_temp += cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + "!";
                                        result.put(MOBILE, mobile_temp);
                                        break;
                                    case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                                        result.put(FIRST_NAME, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                                        result.put(LAST_NAME, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                                        break;
                                    case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                                        result.put(CITY, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
                                        result.put(STREET, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
                                        result.put(ZIP, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
                                        break;
                                    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                                        result.put(INFO, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
                                        break;
                                    case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                                        // Only a marker that the contact has a photo row; the
                                        // image itself is read separately through
                                        // openContactPhotoInputStream.
                                        result.put(AVATAR, "1");
                                        break;
                                }
                            }// end of while()
                            cursor.close();
                        }

                        if (result.get(AVATAR) != null) {

                            Uri my_contact_Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                    String.valueOf(CONTACT_ID));
                            // Builds the contact URI from the same id; a null stream means no
                            // photo can be read, and then the avatar view is left as it was.
                            InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(),
                                    my_contact_Uri);
                            if (photo_stream != null) {
                                BufferedInputStream buf = new BufferedInputStream(photo_stream);
                                Bitmap my_bitmap1 = BitmapFactory.decodeStream(buf);
                                try {
                                    buf.close();
                                } catch (IOException e) {
                                    Log.e(TAG_DEBUG, "photo stream not closed");
                                }
                                avatarF.setImageBitmap(my_bitmap1);
                                // The shown photo becomes the temp avatar that saveTechnician stores.
                                try (FileOutputStream out = new FileOutputStream(FilePaths.TEMP_AVATAR)) {
                                    // PNG is lossless, so the quality value 100 has no effect on
                                    // the written file.
                                    my_bitmap1.compress(Bitmap.CompressFormat.PNG, 100, out);
                                } catch (IOException e) {
                                    Log.e(TAG_DEBUG, "contact photo not saved");
                                }
                            }
                        } else {
                            // A contact without a photo row resets the avatar to the system camera
                            // icon.
                            avatarF.setImageResource(android.R.drawable.ic_menu_camera);
                        }

                        if (result.get(FIRST_NAME) != null) {
                            nameF.setText(result.get(FIRST_NAME));
                        }

                        if (result.get(LAST_NAME) != null) {
                            sonameF.setText(result.get(LAST_NAME));
                        }

                        // Missing parts are left out, and the address field is always overwritten.
                        // For example, city "Lyon", street "Main 1" and no zip give "Lyon Main 1
                        // "; a contact with none of the three clears the field.
                        String text = (result.get(CITY) != null ? result.get(CITY) + " " : "") + (result.get(STREET) != null ? result.get(STREET) + " " : "") + (result.get(ZIP) != null ? result.get(ZIP) : "");
                        addressF.setText(text);

                        if (result.get(EMAIL) != null) {
                            emailF.setText(result.get(EMAIL));
                        }
                        if (result.get(INFO) != null) {
                            informationF.setText(result.get(INFO));
                        }

                        if (result.get(MOBILE) != null) {
                            // split drops trailing empty strings, so "123!456!" becomes ["123",
                            // "456"] and "123!" becomes ["123"].
                            final String[] splited = result.get(MOBILE).split("!");

                            // With several numbers the user chooses one; which is the tapped
                            // item's index into splited.
                            if (splited.length > 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setTitle(ADTD_Application.getResString(R.string.doctorAddFragment_SelectPhoneNumber));

                                builder.setItems(splited, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        phoneF.setText(splited[which] + "");
                                    }
                                });

                                AlertDialog alertDialog = builder.create();

                                alertDialog.show();

                            } else {
                                phoneF.setText(splited[0]);
                            }

                        }
                    } else if (temp_cursor != null) {
                        temp_cursor.close();
                    }
                    break;

                case REQ_CODE_PICK_IMAGE:
                    // Reads the file that picCropImage named as the output target and decodes it
                    // scaled to fit 200 by 200 for the preview only; saveTechnician converts the
                    // same file separately at 500 by 500.
                    Bitmap selectedImage = ScalingUtilities.decodeFile(FilePaths.TEMP_AVATAR, 200, 200, ScalingUtilities.ScalingLogic.FIT);
                    avatarF.setImageBitmap(selectedImage);
                    isAvatarChosen = true;
                    break;
            }// end of switch
        }
    }

    /**
     * The chosen contact comes back to onActivityResult under CONTACT_PICKER_RESULT.
     */
    public  void searchContact()
    {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

    public void picCropImage() {
        // here we do crop operation on photo

        File tempFile = new File(FilePaths.TEMP_AVATAR);
        Uri tempUri = Uri.fromFile(tempFile);
        // Asks the gallery picker to crop and write a PNG to the temp avatar URI through the
        // extras below; the result comes back under REQ_CODE_PICK_IMAGE.
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        i.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
        i.putExtra("crop", "true");
        i.putExtra("scale", true);
        i.putExtra("output", tempUri);
        startActivityForResult(i, REQ_CODE_PICK_IMAGE);
    }

    public void saveTechnicianIfExistInternetConnection() {
        // A null active network is treated as offline, and the user is asked before anything is
        // saved.
        ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null) {
            // The positive button checks connectivity again and saves only if a network is now
            // active. Otherwise the dialog just closes and the user must press save again.
            new AlertDialog.Builder(getContext())
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.internet_error))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ConnectivityManager conMgr = (ConnectivityManager) getContext()
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                            if (netInfo != null) {
                                saveTechnician();
                            }
                        }
                    }).show();
        }
        else {
            saveTechnician();
        }
    }

    public void saveTechnician() {
        // All form fields must already be bound by onActivityCreated; otherwise these reads throw
        // NullPointerException.
        String technicianSoname = sonameF.getText().toString();
        String technicianName = nameF.getText().toString();
        String technicianPatronymic = patronymic.getText().toString();
        String technicianPhone = phoneF.getText().toString();
        String technicianEmail = emailF.getText().toString();
        String technicianAddress = addressF.getText().toString();
        String technicianInformation = informationF.getText().toString();
        // Each new technician gets an own random password, which is mailed to them.
        String technicianPassword = String.format("%08d", new SecureRandom().nextInt(100000000));

        // Runs before validation, so the temp avatar is converted even when the email is rejected.
        // The returned path is what the Technician stores as its avatar.
        String filePath = Util.decodeFile(FilePaths.TEMP_AVATAR, 500, 500, FilePaths.NEW_TECHNICIAN_AVATAR);


        // Nothing is deleted and no callback fires unless the email passes; validateEmail has
        // already marked the field with an error.
        if (validateEmail(technicianEmail)) {
            File file = new File(FilePaths.TEMP_AVATAR);
            // A failed delete is only logged, and the save still goes ahead.
            boolean deleted = file.delete();
            if (!deleted) {
                Log.e(TAG_DEBUG, "not deleteDetails avatar");
            }
            // The remaining constructor arguments are literals, and their order must match
            // Technician's constructor. The generated password sits just before the last argument;
            // for example, nextInt giving 42 is formatted as "00000042".
            Technician technician = new Technician("-1", technicianSoname, technicianName, technicianPatronymic, technicianPhone, technicianEmail, technicianAddress, technicianInformation, " ", filePath, 0, 0d, 1, 1, 1, technicianPassword, 0);
            // The host receives the unsaved technician plus whether the user picked an image.
            listener.onTechnicianCreated(technician, isAvatarChosen);
        }

    }


    public boolean validateEmail(String email) {
        boolean isValid = true;
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailF.setError(getString(R.string.loginError));
            isValid = false;
        }
        else {
           // Loads every stored technician on each call and stops at the first match.
           List<Technician> list = techniciansDataSource.getTechnicians();
            for (Technician technician : list) {
                Log.d("email", "technician._id =" + technician._id + " technician.email =" + technician.email);
                if (email.equals(technician.email)) {
                    isValid = false;
                    emailF.setError(getString(R.string.emailError));
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * The host activity implements this to receive the built technician.
     */
    public interface OnTechnicianAddListener {
        void onTechnicianCreated(Technician technician, boolean isAvatarChoosen);
    }
}// end of class
