/*
 * Tests the doctors screens: the list, calling a doctor from it, adding a doctor from a picked
 * contact with a picked avatar, the detail screen's credit and buttons, and editing and then
 * deleting a doctor. storedDoctor puts one doctor in the database, with an optional credit, before
 * the list is opened. doctorsList goes from the admin main menu to the list and returns its
 * controller. Tests use that controller to pause and resume the list, which reloads it. Several
 * steps read the latest dialog or the next started intent instead of building the next screen.
 */
package com.quatetia.adtd.adtlab.people;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.IndebtedOrdersListByDoctorActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorAddActivity;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorDetailsActivity;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorEditActivity;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorsListActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.prices.PricesSelectCategoryActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DoctorsTest extends AppTest {

    /**
     * Stores the same doctor in every test; the phone and email checked later come from here. A
     * credit is written only when it is positive, so 0 leaves the doctor without one.
     */
    private static Doctor storedDoctor(double credit) {
        Doctor doctor = DoctorsDataSource.getInstance().createDoctor(new Doctor("-1", "Shevchenko", "Taras", "H.",
                "+380501112233", "taras@clinic.example", "Kyiv", "", "", "", 0, 0d, 1, 1, 1));
        if (credit > 0) {
            DoctorsDataSource.getInstance().setDoctorCredit(credit, doctor._id, false);
        }
        return doctor;
    }

    /**
     * The controller is returned rather than the activity, so tests can drive the list's lifecycle
     * later.
     */
    private static ActivityController<DoctorsListActivity> doctorsList() {
        MainMenuActivity menu = Lab.adminMenu();
        Lab.tap(menu, "Doctors");
        return Lab.follow(menu, DoctorsListActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listOpensDoctorAndPhoneIconCallsAfterPermission() {
        storedDoctor(0);
        DoctorsListActivity list = doctorsList().get();
        assertTrue(AppHost.screenText(list).contains("Shevchenko Taras H."));

        // The device is marked as having telephony before the call icon is tapped.
        shadowOf(list.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Lab.tap(list, R.id.v2_doctors_list_item_buttonCall);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog must lead to a request for the CALL_PHONE permission, checked just
        // below.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        Lab.grant(Manifest.permission.CALL_PHONE);
        // The permission result is delivered by hand with GRANTED, after which the list must start
        // ACTION_CALL. The call goes to tel: plus the phone stored by storedDoctor.
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+380501112233"), call.getData());

        Lab.tap(list, "Shevchenko Taras H.");
        DoctorDetailsActivity details = Lab.follow(list, DoctorDetailsActivity.class).get();
        assertTrue(AppHost.screenText(details).contains("taras@clinic.example"));
    }

    @Test
    public void addDoctorFromContactWithPickedAvatar() throws Exception {
        // The controller is kept so the list can be paused and resumed once the doctor is saved.
        ActivityController<DoctorsListActivity> list = doctorsList();
        Lab.tap(list.get(), R.id.v2_doctors_list_fragment_add);
        DoctorAddActivity add = Lab.follow(list.get(), DoctorAddActivity.class).get();
        Lab.grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Lab.tap(add, R.id.imageButton_search);
        Lab.pickContact(add);
        // Each field of the add form is expected to be filled from the picked contact. The address
        // field holds its parts joined by spaces.
        assertEquals("Kovalenko", text(add, R.id.v2_doctor_add_soname));
        assertEquals("Anna", text(add, R.id.v2_doctor_add_name));
        assertEquals("+380441234567", text(add, R.id.v2_doctor_add_phone));
        assertEquals("anna@clinic.example", text(add, R.id.v2_doctor_add_email));
        assertEquals("Kyiv Main St 1 01001", text(add, R.id.v2_doctor_add_address));

        Lab.tap(add, R.id.v2_doctor_add_avatar);
        Lab.pickImage(add);
        BitmapDrawable shown = (BitmapDrawable) ((ImageButton) add.findViewById(R.id.v2_doctor_add_avatar)).getDrawable();
        // The avatar button shows the picked image 200 pixels wide. The stored file is checked
        // separately below at 500 pixels wide.
        assertEquals(200, shown.getBitmap().getWidth());

        ((EditText) add.findViewById(R.id.v2_doctor_add_patronymic)).setText("P.");
        Lab.tap(add, R.id.v2_doctors_add_fragment_done);
        // Pressing done saves the doctor and finishes the add screen.
        assertTrue(add.isFinishing());

        List<Doctor> doctors = DoctorsDataSource.getInstance().getDoctors();
        // No doctor was stored before this test, so the saved one is the only entry.
        assertEquals(1, doctors.size());
        assertEquals("Kovalenko", doctors.get(0).soname);
        File avatar = new File(FilePaths.AVATARS_DIRECTORY, doctors.get(0).avatar);
        assertEquals(500, BitmapFactory.decodeFile(avatar.getPath()).getWidth());

        // Pausing and resuming the list makes it reload and show the new doctor with the typed
        // patronymic.
        list.pause().resume();
        AppHost.idle();
        assertTrue(AppHost.screenText(list.get()).contains("Kovalenko Anna P."));
    }

    @Test
    public void doctorShowsCreditForAdminAndOpensOrdersDebtsPrices() {
        Doctor doctor = storedDoctor(150);
        DoctorsListActivity list = doctorsList().get();
        Lab.tap(list, "Shevchenko Taras H.");
        DoctorDetailsActivity details = Lab.follow(list, DoctorDetailsActivity.class).get();
        String screen = AppHost.screenText(details);
        // A credit of 150 is expected on the screen with two decimals.
        assertTrue(screen, screen.contains("150.00"));

        Lab.tap(details, R.id.v2_doctor_details_btn_works);
        Intent works = shadowOf(details).getNextStartedActivity();
        assertEquals(DetailsByDoctorListActivity.class.getName(), works.getComponent().getClassName());
        // The works button passes the same doctor as "selectedDoctor" to his order list.
        assertEquals(doctor._id, ((Doctor) works.getParcelableExtra("selectedDoctor"))._id);
        Lab.tap(details, R.id.v2_doctor_details_btn_creditDetails);
        Intent debts = shadowOf(details).getNextStartedActivity();
        assertEquals(IndebtedOrdersListByDoctorActivity.class.getName(), debts.getComponent().getClassName());
        Lab.tap(details, R.id.v2_doctor_details_btn_editDoctorPrices);
        Intent prices = shadowOf(details).getNextStartedActivity();
        assertEquals(PricesSelectCategoryActivity.class.getName(), prices.getComponent().getClassName());
        // getIntExtra falls back to 0, so reading 1 proves the prices screen was opened with
        // type_price 1.
        assertEquals(1, prices.getIntExtra("type_price", 0));
    }

    @Test
    public void editDoctorWithNewAvatarThenDeleteAfterConfirming() throws Exception {
        Doctor doctor = storedDoctor(0);
        ActivityController<DoctorsListActivity> list = doctorsList();
        Lab.tap(list.get(), "Shevchenko Taras H.");
        DoctorDetailsActivity details = Lab.follow(list.get(), DoctorDetailsActivity.class).get();

        Lab.tap(details, R.id.imageButton_edit);
        // peek leaves the intent queued, so follow can still take it; the copy is kept to return
        // the edit result below.
        Intent editIntent = shadowOf(details).peekNextStartedActivity();
        DoctorEditActivity edit = Lab.follow(details, DoctorEditActivity.class).get();
        ((EditText) edit.findViewById(R.id.v2_doctor_edit_name)).setText("Ivan");
        Lab.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Lab.tap(edit, R.id.v2_doctor_edit_avatar);
        Lab.pickImage(edit);
        Lab.tap(edit, R.id.v2_doctor_edit_fragment_done);
        assertTrue(edit.isFinishing());
        // The edit screen's result is handed back by hand, after which the details screen must
        // close itself.
        shadowOf(details).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppHost.idle();
        assertTrue(details.isFinishing());
        Doctor edited = DoctorsDataSource.getInstance().getDoctorById(doctor._id);
        assertEquals("Ivan", edited.name);
        // The new avatar is stored 500 pixels wide and linked by name from the doctor's avatar
        // field.
        assertEquals(500, BitmapFactory.decodeFile(
                new File(FilePaths.AVATARS_DIRECTORY, edited.avatar).getPath()).getWidth());

        list.pause().resume();
        AppHost.idle();
        // After the reload the list shows the edited first name, which proves the change reached
        // the list.
        Lab.tap(list.get(), "Shevchenko Ivan H.");
        details = Lab.follow(list.get(), DoctorDetailsActivity.class).get();
        Lab.tap(details, R.id.imageButton_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the confirmation list is clicked; the doctor is then deleted and the
        // details screen finishes.
        confirm.getListView().performItemClick(null, 0, 0);
        AppHost.idle();
        assertTrue(details.isFinishing());
        assertTrue(DoctorsDataSource.getInstance().getDoctors().isEmpty());
    }
}
