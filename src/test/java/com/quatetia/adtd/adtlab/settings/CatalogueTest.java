/*
 * Exercises the settings catalogues: CAD/CAMs, casts, prosthesis elements, types of work and
 * extras. Each test opens one catalogue, adds an item by typing, by picking a contact, an image, a
 * colour or several types of work, and checks the row stored in that catalogue's data source. Most
 * tests then run viewEditDelete, which checks the item's screen, edits one field, checks the list
 * text and confirms a delete. Contact picks are answered by installing a FakeContacts entry and
 * delivering RESULT_OK with FakeContacts.CONTACT as the data. The remaining tests check refusals:
 * a missing price, an empty multi-choice, and a contact without a family name or with its own
 * photo.
 */
package com.quatetia.adtd.adtlab.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.FakeContacts;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.ColorPickerView;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings -> CAD/CAMs, casts, elements, rise elements, types of prosthesis: list, add, view, edit, delete. */
public class CatalogueTest extends AppTest {

    /** The contact picker returns John Smith from the phone's contacts. */
    private static void pickJohn(Activity add) {
        // Must run after the search button is tapped, because it consumes the intent of the last
        // activity started for a result and checks that it is a pick before answering it.
        FakeContacts.install("John Smith", "John", "Smith", "555-1234", "john@smith.com", "Main St 5", "Springfield", "12345");
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FakeContacts.CONTACT));
    }

    /**
     * The saved item is listed; its screen shows `shown`; edit sets `field` to `value` and the list shows
     * `listed`; delete (confirmed) takes it off the list.
     */
    private static void viewEditDelete(Activity add, Activity list, String row, String shown, int field, String value,
                                       int done, String listed) {
        // Saving on the add screen must already have finished it before the round trip begins.
        assertTrue(add.isFinishing());
        Ui.back(list);
        Ui.tap(list, row);
        Activity details = Ui.next(list);
        // The text check is also the failure message, so a mismatch prints the whole screen.
        assertTrue(Ui.text(details), Ui.text(details).contains(shown));
        Ui.tap(details, R.id.imageButton_edit);
        Activity edit = Ui.next(details);
        Ui.type(edit, field, value);
        Ui.tap(edit, done);
        Ui.result(edit, details);
        assertTrue(details.isFinishing());
        Ui.back(list);
        assertTrue(Ui.text(list), Ui.text(list).contains(listed));
        Ui.tap(list, row);
        details = Ui.next(list);
        Ui.tap(details, R.id.imageButton_delete);
        // The delete is confirmed with the dialog's OK button, and the details screen must then
        // finish.
        Ui.tap(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(details.isFinishing());
        Ui.back(list);
        // The row's text must not appear anywhere in the list afterwards. An item whose name is
        // part of another row would fail this check even once it has been deleted.
        assertFalse(Ui.text(list).contains(row));
    }

    @Test
    public void cadCams() {
        Activity list = Ui.settingsItem("CAD/CAM");
        Ui.tap(list, R.id.v2_cadCams_list_fragment_add);
        Activity add = Ui.next(list);
        Ui.tap(add, R.id.imageButton_search);
        pickJohn(add);
        // The contact's fields fill name, phone and e-mail, and the address line is built as city,
        // street, postal code. From the installed values "Main St 5", "Springfield" and "12345"
        // this gives "Springfield Main St 5 12345".
        assertEquals("New CAD/CAM\nJohn Smith\n555-1234\njohn@smith.com\nSpringfield Main St 5 12345\nInformation\nDefault\n",
                Ui.text(add));
        Ui.type(add, R.id.v2_cadCams_add_information, "Mills zirconia");
        Ui.tap(add, R.id.ch_box_is_default);
        Ui.tap(add, R.id.v2_cadCams_add_fragment_done);
        // The new CAD/CAM is the only stored one, so index 0 is the row just saved, and ticking
        // Default stores isDefault as 1.
        assertEquals(1, CAD_CAMsDataSource.getInstance().getCAD_CAMs().get(0).isDefault);
        // After editing the phone to "777", the list row shows the name and then the phone.
        viewEditDelete(add, list, "John Smith", "Mills zirconia", R.id.v2_cadCams_edit_phone, "777",
                R.id.v2_cadCams_edit_fragment_done, "John Smith\n777\n");
    }

    @Test
    public void cadCamFromContactWithOnlyAGivenName() {
        Activity list = Ui.settingsItem("CAD/CAM");
        Ui.tap(list, R.id.v2_cadCams_list_fragment_add);
        Activity add = Ui.next(list);
        Ui.tap(add, R.id.imageButton_search);
        // The family name is null, and the stored name must still be exactly the display name.
        FakeContacts.install("Dentaurum", "Dentaurum", null, "555-1234", "info@dentaurum.com", "Main St 5", "Springfield", "12345");
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FakeContacts.CONTACT));
        Ui.tap(add, R.id.v2_cadCams_add_fragment_done);
        assertEquals("Dentaurum", CAD_CAMsDataSource.getInstance().getCAD_CAMs().get(0).name);
    }

    @Test
    public void casts() throws Exception {
        // Both permissions are granted first, so the search and avatar taps start the pickers
        // rather than asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = Ui.settingsItem("Casts");
        Ui.tap(list, R.id.v2_casts_list_fragment_add);
        Activity add = Ui.next(list);
        Ui.tap(add, R.id.imageButton_search);
        pickJohn(add);
        // For a cast, the family name goes to the surname field and the given name to the name
        // field.
        assertEquals("Smith", Ui.field(add, R.id.v2_cast_add_soname));
        assertEquals("John", Ui.field(add, R.id.v2_cast_add_name));
        Ui.tap(add, R.id.v2_cast_add_avatar);
        // The gallery is answered with an empty result intent, so the picked image is the 40×40
        // PNG written beforehand to FilePaths.TEMP_AVATAR.
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(FilePaths.TEMP_AVATAR)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        Ui.tap(add, R.id.v2_cast_add_fragment_done);
        // After saving, an avatar file named in the stored cast must exist under
        // AVATARS_DIRECTORY.
        assertTrue(new File(FilePaths.AVATARS_DIRECTORY, CastsDataSource.getInstance().getAllCasts().get(0).avatar).exists());
        // The list row shows the family name, then the given name followed by a space, then the
        // phone.
        viewEditDelete(add, list, "Smith John", "Springfield Main St 5 12345", R.id.v2_cast_edit_phone, "777",
                R.id.v2_cast_edit_fragment_done, "Smith John \n777\n");
    }

    @Test
    public void castFromAContactKeepsItsPhoto() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = Ui.settingsItem("Casts");
        Ui.tap(list, R.id.v2_casts_list_fragment_add);
        Activity add = Ui.next(list);
        Ui.tap(add, R.id.imageButton_search);
        FakeContacts.install("John Smith", "John", "Smith", "555-1234", "john@smith.com", "Main St 5", "Springfield", "12345");
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(36, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // The photo bytes are set before the picker result is delivered, so they are present when
        // the contact is read.
        FakeContacts.photo = photo.toByteArray();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FakeContacts.CONTACT));
        Ui.tap(add, R.id.v2_cast_add_fragment_done);
        File avatar = new File(FilePaths.AVATARS_DIRECTORY, CastsDataSource.getInstance().getAllCasts().get(0).avatar);
        // No image was picked here, and the stored avatar decodes to 36 pixels wide, the width of
        // the contact's own 36×30 photo.
        assertEquals(36, BitmapFactory.decodeFile(avatar.getPath()).getWidth());
    }

    @Test
    public void elements() {
        Activity list = Ui.settingsItem("Prosthesis elements");
        Ui.tap(list, R.id.v2_elementsProsthesis_list_fragment_add);
        Activity add = Ui.next(list);
        Ui.type(add, R.id.v2_element_prosthesis_add_name, "Pin");
        Ui.type(add, R.id.v2_element_prosthesis_add_price, "12.5");
        Ui.tap(add, R.id.v2_element_prosthesis_add_fragment_done);
        // Prices are shown with two decimals and the currency: "12.5" becomes "12.50 UAH" and "15"
        // becomes "15.00 UAH".
        viewEditDelete(add, list, "Pin", "Pin\n12.50 UAH\n", R.id.v2_elementProsthesis_edit_price, "15",
                R.id.v2_element_prosthesis_edit_fragment_done, "Pin\n15.00 UAH\n");
    }

    @Test
    public void types() {
        Activity list = Ui.settingsItem("Types of work");
        Ui.tap(list, R.id.v2_typesProsthesis_list_fragment_add);
        Activity add = Ui.next(list);
        Ui.type(add, R.id.v2_typeProsthesis_add_name, "Bridge");
        Ui.tap(add, R.id.v2_type_prosthesis_add_fragment_done);
        // Saving with a name but no price is refused with this toast.
        assertEquals("Invalid price", ShadowToast.getTextOfLatestToast());
        Ui.type(add, R.id.v2_typeProsthesis_add_price, "100");
        Ui.tap(add, R.id.v2_typeProsthesis_add_need_cadCam);
        Ui.tap(add, R.id.v2_typeProsthesis_add_need_cast);
        // The cast box was tapped after the CAD/CAM box and left the CAD/CAM box unchecked, so the
        // two options exclude each other. The stored flags are therefore cast 1 and CAD/CAM 0.
        assertFalse(((CheckBox) add.findViewById(R.id.v2_typeProsthesis_add_need_cadCam)).isChecked());
        Ui.tap(add, R.id.v2_typeProsthesis_add_removable);
        Ui.tap(add, R.id.v2_typeProthesis_add_color);
        // the wheel is drawn, then touched at its right edge: hue 0, full saturation
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = Ui.find(picker.getWindow().getDecorView(), ColorPickerView.class);
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        // The touch point is 2 pixels inside the right edge of the largest circle that fits the
        // view, at mid-height. For a 300×200 view this is x = 150 + 100 − 2 = 248 and y = 100.
        float x = wheel.getWidth() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) / 2f - 2;
        float y = wheel.getHeight() / 2f;
        // A down event and an up event at the same point, with times and meta state 0, make a
        // single tap on the wheel.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Ui.tap(picker, "OK");
        Ui.tap(add, R.id.v2_type_prosthesis_add_fragment_done);
        TypeProsthesis bridge = TypesProsthesisDataSource.getInstance().getTypesProsthesis().get(0);
        // 0xFFFF0000 is opaque pure red, the colour expected for hue 0 at full saturation.
        assertEquals(0xFFFF0000, bridge.colorTypeProsthesis);
        // Both flags are compared as one string, so a failure shows the two values side by side.
        assertEquals("cast 1 cadCam 0", "cast " + bridge.needCast + " cadCam " + bridge.needCAD_CAM);
        // The type's screen names the cast and removable options but has no CAD/CAM line.
        viewEditDelete(add, list, "Bridge", "Bridge\n100.00 UAH\nNeeds a cast\nRemovable\n", R.id.v2_typeProsthesis_edit_price,
                "120", R.id.v2_type_prosthesis_edit_fragment_done, "Bridge\n120.00 UAH\n");
    }

    @Test
    public void riseElements() {
        Activity list = Ui.settingsItem("Extras");
        Ui.tap(list, R.id.v2_riseElements_list_fragment_add);
        Activity add = Ui.next(list);
        Ui.type(add, R.id.v2_riseElement_add_name, "Urgent");
        Ui.type(add, R.id.v2_riseElement_add_percent, "20");
        Ui.tap(add, R.id.v2_rise_element_add_fragment_done);
        // Saving an extra before any type of work is chosen is refused with this toast.
        assertEquals("Select at least one item", ShadowToast.getTextOfLatestToast());
        Ui.tap(add, R.id.v2_riseElement_add_multiSpinnerTypeProsthesis);
        Dialog choice = ShadowDialog.getLatestDialog();
        Ui.tap(choice, "Veneer");
        Ui.tap(choice, "Denture");
        Ui.tap(choice, "OK");
        // Veneer was tapped before Denture, yet the chosen types are shown as "Denture, Veneer",
        // so the display does not follow tap order.
        assertTrue(Ui.text(add).contains("Denture, Veneer"));
        Ui.tap(add, R.id.v2_rise_element_add_fragment_done);
        viewEditDelete(add, list, "Urgent", "Urgent\n20%\nFor types of prosthesis\nDenture,\nVeneer\n",
                R.id.v2_riseElement_edit_percent, "25", R.id.v2_rise_element_edit_fragment_done, "Urgent\n25%\n");
    }

    @Test
    public void riseElementWithItsItemsUnselectedAgainIsRefused() {
        Activity list = Ui.settingsItem("Extras");
        Ui.tap(list, R.id.v2_riseElements_list_fragment_add);
        Activity add = Ui.next(list);
        Ui.type(add, R.id.v2_riseElement_add_name, "Urgent");
        Ui.type(add, R.id.v2_riseElement_add_percent, "20");
        // Veneer is chosen in two separate openings of the dialog, and the second tap clears it
        // again.
        for (int i = 0; i < 2; i++) {
            Ui.tap(add, R.id.v2_riseElement_add_multiSpinnerTypeProsthesis);
            Dialog choice = ShadowDialog.getLatestDialog();
            Ui.tap(choice, "Veneer");
            Ui.tap(choice, "OK");
        }
        Ui.tap(add, R.id.v2_rise_element_add_fragment_done);
        // With nothing chosen, the save is refused and no extra is stored.
        assertEquals("Select at least one item", ShadowToast.getTextOfLatestToast());
        assertTrue(RiseElementsDataSource.getInstance().getRiseElementsList().isEmpty());
    }
}
