/*
 * Drives the technician screens under Robolectric, from the admin's main menu to the list, add,
 * detail and edit screens, checking both what each screen shows and what TechniciansDataSource
 * stores. Before each test a GreenMail SMTP server starts on a free port, and its address and port
 * go into the two system properties named by GMailSender, so the mails the app sends when a
 * technician is saved can be read back with mailTo. The `menu` and `oleh` fields are set only by
 * techniciansList, so each test calls it before reading them. The Lab helpers click a view and
 * then find the screen it started.
 */
package com.quatetia.adtd.adtlab.people;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailsByTechnicianListActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.prices.PricesSelectCategoryActivity;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianAddActivity;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianDetailActivity;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianEditActivity;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianListActivity;
import com.quatetia.adtd.adtlab.activity.technicians.fragment.LaboratoryAdvantageDialogFragment;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.loginMail.GMailSender;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TechniciansTest extends AppTest {

    /**
     * A new server for each test, started in smtp and stopped in stopSmtp, so messages from one
     * test never reach another.
     */
    private GreenMail mail;
    /**
     * Stays null unless techniciansList(true) ran. The edit test uses its _id to read the stored
     * row back after the e-mail change.
     */
    private Technician oleh;
    /**
     * Kept so a test can tap Technicians again on the same menu instance, as the first test does
     * to check that the dialog stays hidden.
     */
    private MainMenuActivity menu;

    @Before
    public void smtp() {
        // dynamicPort lets GreenMail bind any free port instead of the fixed test port, so
        // parallel or leftover servers cannot clash.
        mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        // With authentication disabled, the server accepts whatever login the sender uses, so no
        // user account has to be created on it.
        mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        // The port must be read from the running server after start(), because the setup asked for
        // a dynamic one and the real number is known only then.
        System.setProperty(GMailSender.SMTP_HOST_PROPERTY, mail.getSmtp().getServerSetup().getBindAddress());
        System.setProperty(GMailSender.SMTP_PORT_PROPERTY, String.valueOf(mail.getSmtp().getPort()));
    }

    @After
    public void stopSmtp() {
        // System properties are global to the JVM, so they are cleared before the server stops. A
        // later test then never sees the port of a server that is already down.
        System.clearProperty(GMailSender.SMTP_HOST_PROPERTY);
        System.clearProperty(GMailSender.SMTP_PORT_PROPERTY);
        mail.stop();
    }

    /**
     * The id "-1" is what the test passes in, and the returned Technician is the one kept in
     * `oleh`. Its password "1111" is what the edit test expects in the mail, and its e-mail is the
     * address the validation test reuses as already taken. On screen it is listed as family name,
     * given name, then patronymic.
     */
    private static Technician storedTechnician() {
        return TechniciansDataSource.getInstance().createTechnician(new Technician("-1", "Bondar", "Oleh", "P.", "",
                "oleh@lab.example", "", "", " ", "", 0, 0d, 1, 1, 1, "1111", 0));
    }

    /** The list from the menu; with Oleh stored after the admin's sign-up (which empties the table). */
    private ActivityController<TechnicianListActivity> techniciansList(boolean withOleh) {
        // The technician is stored after adminMenu returns, so it is in the table when the list
        // screen loads.
        menu = Lab.adminMenu();
        if (withOleh) {
            oleh = storedTechnician();
        }
        // Lab.tap clicks the nearest clickable ancestor of the view showing this text. Lab.follow
        // then checks that the next started activity is TechnicianListActivity and builds it
        // through setup(). The controller is returned so that tests can pause and resume the list
        // later.
        Lab.tap(menu, "Technicians");
        return Lab.follow(menu, TechnicianListActivity.class);
    }

    /**
     * Looks through the list's support fragments for the advantage dialog. It returns null when
     * none is attached, which the first test asserts after opening the list a second time.
     */
    private static LaboratoryAdvantageDialogFragment advantage(Activity list) {
        for (Fragment fragment : ((TechnicianListActivity) list).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LaboratoryAdvantageDialogFragment) {
                return (LaboratoryAdvantageDialogFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the id is not an EditText on this activity.
     */
    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * waitForIncomingEmail waits up to 5000 ms for at least one received message in total. Each
     * test here calls this once, so that message is the one just sent. The last received message
     * is taken, and only its first recipient is compared.
     */
    private String mailTo(String address) throws Exception {
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        // Reading the last received message means that if more mails ever arrive, the newest one
        // is the one checked.
        MimeMessage message = mail.getReceivedMessages()[mail.getReceivedMessages().length - 1];
        assertEquals(address, message.getAllRecipients()[0].toString());
        return GreenMailUtil.getBody(message);
    }

    /**
     * Clicking the negative button dismisses the dialog shown after a save that sends mail, and
     * the idle lets the activity act on that.
     */
    private static void close(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
    }

    /**
     * With the admin and one stored technician, the list has two rows. The advantage dialog
     * fragment is expected to be attached on the first opening.
     */
    @Test
    public void listOfTwoShowsAdvantageDialogUntilDontShowAgain() {
        TechnicianListActivity list = techniciansList(true).get();
        String screen = AppHost.screenText(list);
        assertTrue(screen, screen.contains("admin") && screen.contains("Bondar Oleh P."));
        assertTrue(SharedPreferenceHelper.hasSMSSyncPossibility(list));

        // The check box is clicked while the dialog is still up, before cancel dismisses it, so
        // the "don't show again" choice is stored as false in the shared preferences.
        LaboratoryAdvantageDialogFragment dialog = advantage(list);
        dialog.getDialog().findViewById(R.id.ch_box_lab_adv_fragment).performClick();
        dialog.getDialog().findViewById(R.id.btn_cancel_dialog).performClick();
        AppHost.idle();
        assertFalse(SharedPreferenceHelper.getNeedShowSyncAdvantageMessage(RuntimeEnvironment.getApplication()));

        // A second list activity is built from the same menu; advantage returning null proves the
        // stored preference was honoured.
        Lab.tap(menu, "Technicians");
        list = Lab.follow(menu, TechnicianListActivity.class).get();
        assertTrue(AppHost.screenText(list).contains("Bondar Oleh P."));
        assertNull(advantage(list));
    }

    @Test
    public void addTechnicianFromContactMailsCredentials() throws Exception {
        ActivityController<TechnicianListActivity> list = techniciansList(false);
        Lab.tap(list.get(), R.id.technicians_list_fragment_add);
        TechnicianAddActivity add = Lab.follow(list.get(), TechnicianAddActivity.class).get();
        // Granted before the search button is tapped, because Lab.pickContact expects the next
        // started activity to be the contacts picker itself, and likewise for the gallery picker.
        Lab.grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Lab.tap(add, R.id.imageButton_search);
        Lab.pickContact(add);
        // The contact's family name fills the surname field and its given name fills the name
        // field.
        assertEquals("Kovalenko", ((EditText) add.findViewById(R.id.technician_add_soname)).getText().toString());
        assertEquals("Anna", ((EditText) add.findViewById(R.id.technician_add_name)).getText().toString());
        // Lab.pickImage writes an 800×600 PNG to the EXTRA_OUTPUT path the app put in its pick
        // intent, then delivers RESULT_OK.
        Lab.tap(add, R.id.technician_add_avatar);
        Lab.pickImage(add);

        Lab.tap(add, R.id.technician_add_fragment_done);
        // The mail goes to the contact's e-mail, which doubles as the login.
        String body = mailTo("anna@clinic.example");
        close((AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(add.isFinishing());

        List<Technician> technicians = TechniciansDataSource.getInstance().getTechnicians();
        // The new technician is taken to be the last row of getTechnicians, after the admin.
        Technician anna = technicians.get(technicians.size() - 1);
        // The generated password must be exactly eight digits, and the same value must appear in
        // the mail body.
        assertTrue(anna.password, anna.password.matches("\\d{8}"));
        assertTrue(body, body.contains("Login: anna@clinic.example") && body.contains("Password: " + anna.password));
        assertEquals("Kovalenko", anna.soname);
        assertEquals(0, anna.isAdmin);
        // The picked image was 800 pixels wide and the stored avatar decodes to 500, so the app
        // resized it before saving it under AVATARS_DIRECTORY.
        assertEquals(500, BitmapFactory.decodeFile(
                new File(FilePaths.AVATARS_DIRECTORY, anna.avatar).getPath()).getWidth());
        // The list is paused and resumed, as on returning from the add screen, and only then is
        // its text expected to hold the new row.
        list.pause().resume();
        AppHost.idle();
        assertTrue(AppHost.screenText(list.get()).contains("Kovalenko Anna"));
    }

    @Test
    public void technicianOpensOrdersAndPricesIsEditedWithMailThenDeleted() throws Exception {
        ActivityController<TechnicianListActivity> list = techniciansList(true);
        Lab.tap(list.get(), "Bondar Oleh P.");
        TechnicianDetailActivity details = Lab.follow(list.get(), TechnicianDetailActivity.class).get();
        assertTrue(AppHost.screenText(details).contains("oleh@lab.example"));
        // Only the started intents of the works and prices buttons are checked; those screens are
        // not built.
        Lab.tap(details, R.id.technician_details_btn_works);
        assertEquals(DetailsByTechnicianListActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        Lab.tap(details, R.id.technician_details_btn_editTechnicianPrices);
        Intent prices = shadowOf(details).getNextStartedActivity();
        assertEquals(PricesSelectCategoryActivity.class.getName(), prices.getComponent().getClassName());
        // The prices screen is started with type_price 2. The default of 0 would make a missing
        // extra fail this check.
        assertEquals(2, prices.getIntExtra("type_price", 0));

        Lab.tap(details, R.id.imageButton_edit);
        // peek leaves the intent queued so Lab.follow can still consume it. The same intent is
        // later passed as the request when the edit result is delivered to the details screen.
        Intent editIntent = shadowOf(details).peekNextStartedActivity();
        TechnicianEditActivity edit = Lab.follow(details, TechnicianEditActivity.class).get();
        setText(edit, R.id.technician_edit_email, "oleh.bondar@lab.example");
        Lab.tap(edit, R.id.technician_edit_fragment_done);
        // The mail goes to the new address and still carries the unchanged password "1111".
        assertTrue(mailTo("oleh.bondar@lab.example").contains("Password: 1111"));
        close((AlertDialog) ShadowDialog.getLatestDialog());
        // Robolectric does not pass results between activities that were built separately, so the
        // edit screen's result code and intent are handed to the details screen by hand. The
        // details screen is then expected to finish.
        shadowOf(details).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppHost.idle();
        assertTrue(details.isFinishing());
        assertEquals("oleh.bondar@lab.example", TechniciansDataSource.getInstance().getTechnicianById(oleh._id).email);

        list.pause().resume();
        AppHost.idle();
        Lab.tap(list.get(), "Bondar Oleh P.");
        details = Lab.follow(list.get(), TechnicianDetailActivity.class).get();
        Lab.tap(details, R.id.imageButton_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppHost.idle();
        assertTrue(details.isFinishing());
        assertEquals(1, TechniciansDataSource.getInstance().getTechnicians().size());
    }

    @Test
    public void newTechnicianNeedsValidUnusedEmail() {
        TechnicianListActivity list = techniciansList(true).get();
        Lab.tap(list, R.id.technicians_list_fragment_add);
        TechnicianAddActivity add = Lab.follow(list, TechnicianAddActivity.class).get();
        EditText email = add.findViewById(R.id.technician_add_email);

        // An address without "@" is rejected with the "Invalid login" error.
        email.setText("oleh.lab.example");
        Lab.tap(add, R.id.technician_add_fragment_done);
        assertEquals("Invalid login", email.getError().toString());
        // A well-formed address already used by the stored technician gets "Invalid e-mail"
        // instead. The screen stays open, and the count stays at 2 (admin plus the stored
        // technician).
        email.setText("oleh@lab.example");
        Lab.tap(add, R.id.technician_add_fragment_done);
        assertEquals("Invalid e-mail", email.getError().toString());
        assertFalse(add.isFinishing());
        assertEquals(2, TechniciansDataSource.getInstance().getTechnicians().size());
    }
}
