/*
 * Drives the first screens end to end. A resumed MainMenuActivity is tapped and typed into, then
 * checked through field errors, toasts, shown dialogs, stored technicians, preferences and the
 * intents it starts. Sign-up and forgotten-password flows send real mail to a local GreenMail SMTP
 * server, which system properties point GMailSender at, and stopMail removes the server and both
 * properties after each test. Preferences set before AppHost.start choose whether the app opens on
 * sign-up, login or the menu. Helpers idle the looper after taps, so background work finishes
 * before the asserts.
 */
package com.quatetia.adtd.adtlab;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.quatetia.adtd.adtlab.activity.accountMoney.AccountMoneyMainActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorsListActivity;
import com.quatetia.adtd.adtlab.activity.group_facebook.GroupFacebookActivity;
import com.quatetia.adtd.adtlab.activity.help.HelpActivity;
import com.quatetia.adtd.adtlab.activity.links.LinksActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.fragment.InstructionFragment;
import com.quatetia.adtd.adtlab.activity.settings.SettingsActivity;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticMainActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.SyncSettingsListActivity;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianListActivity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.loginMail.GMailSender;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first screens: sign-up, login, the main menu and what it opens. */
public class FirstScreensTest extends AppTest {

    /**
     * Stays null unless a test calls startMail, and stopMail relies on that.
     */
    private GreenMail mail;

    /** A local SMTP server that GMailSender is pointed at. */
    private void startMail() {
        // A dynamic port avoids clashes, and disabled authentication lets the server accept the
        // app's mail without checking credentials.
        mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        // The properties are set after start, so the port actually bound is known.
        System.setProperty(GMailSender.SMTP_HOST_PROPERTY, "127.0.0.1");
        System.setProperty(GMailSender.SMTP_PORT_PROPERTY, String.valueOf(mail.getSmtp().getPort()));
    }

    @After
    public void stopMail() {
        if (mail != null) {
            mail.stop();
            System.clearProperty(GMailSender.SMTP_HOST_PROPERTY);
            System.clearProperty(GMailSender.SMTP_PORT_PROPERTY);
        }
    }

    private static MimeMessage receivedMail(GreenMail mail) {
        // Waits up to 10 s for one message, failing the test otherwise, and then returns the first
        // message received.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        return mail.getReceivedMessages()[0];
    }

    private static void waitFor(long millis) {
        // Advances the main looper clock so that posts delayed within the window run, then lets
        // background work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.idle();
    }

    private static void tap(MainMenuActivity a, int id) {
        // Idles after the click, so work started by the tap completes before the test checks the
        // results.
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    private static void type(MainMenuActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(MainMenuActivity a, int id) {
        // Returns the error set on the field, or null once the field passes validation.
        return ((EditText) a.findViewById(id)).getError();
    }

    @Test
    public void firstStartSignsUpTheAdminMailsTheLoginAndShowsTheWelcomeThenTheMenu() throws Exception {
        startMail();
        ActivityController<MainMenuActivity> menu = AppHost.start();
        MainMenuActivity a = menu.get();
        assertTrue(AppHost.screenText(a).contains("Create an account"));

        // With nothing typed, the login field gets the error and a toast reports the failure.
        tap(a, R.id.btn_create_password);
        assertEquals("Invalid login", error(a, R.id.input_login).toString());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        type(a, R.id.input_login, "lab@example.com");
        type(a, R.id.input_password, "a");
        // A one-letter password is refused on the password field.
        tap(a, R.id.btn_create_password);
        assertEquals("Invalid password", error(a, R.id.input_password).toString());
        type(a, R.id.input_password, "secret");
        type(a, R.id.input_password_confirm, "other");
        tap(a, R.id.btn_create_password);
        assertEquals("Passwords do not match", error(a, R.id.input_password_confirm).toString());

        // With valid input no field keeps an error, and sign-up continues in the background, hence
        // the 2 s wait before checking mail and storage.
        type(a, R.id.input_password_confirm, "secret");
        tap(a, R.id.btn_create_password);
        assertNull(error(a, R.id.input_password));
        assertNull(error(a, R.id.input_password_confirm));
        waitFor(2000);

        MimeMessage m = receivedMail(mail);
        assertEquals("lab@example.com", m.getAllRecipients()[0].toString());
        assertEquals("Your login data", m.getSubject());
        // The body must hold the login line and the password line separated by whitespace, with
        // optional trailing whitespace.
        assertTrue(((String) m.getContent()).matches("Login: lab@example.com\\s+Password: secret\\s*"));
        List<Technician> technicians = TechniciansDataSource.getInstance().getTechnicians();
        assertEquals(1, technicians.size());
        assertEquals("lab@example.com", technicians.get(0).email);
        assertEquals(1, technicians.get(0).isAdmin);
        // The new admin's id becomes the current technician_id preference.
        assertEquals(technicians.get(0)._id, SharedPreferenceHelper.getString(a, "technician_id", null));
        assertTrue(SharedPreferenceHelper.getBoolean(a, "passwordSaved", false));

        // Tapping the negative button of the latest dialog must bring up the menu with its
        // Technicians item and the welcome dialog.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(AppHost.screenText(a).contains("Technicians"));
        assertTrue(welcome(a).getDialog().isShowing());

        // with a second technician listed, the menu's sync button shows and offers SMS sync
        technician("tech@example.com", "pw", 0);
        // Position 3 is the admin menu's technician list. Pausing and resuming the menu afterwards
        // lets it pick up the second technician before the sync button is tapped.
        Robolectric.buildActivity(TechnicianListActivity.class, tapMenuItem(a, 3)).setup();
        AppHost.idle();
        menu.pause().resume();
        a.findViewById(R.id.img_btn_sms_synch_advantage).performClick();
        assertNotNull(dialog("You can sync with another device by SMS."));
    }

    /** The welcome ("Getting started") that the menu shows, if any. */
    private static InstructionFragment welcome(MainMenuActivity a) {
        // Returns null when no current fragment is an InstructionFragment.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof InstructionFragment) {
                return (InstructionFragment) f;
            }
        }
        return null;
    }

    private static Technician technician(String email, String password, int isAdmin) {
        // The id "-1" is the same as in AppHost.signUpAdmin. The returned technician carries the
        // stored _id, which tests compare to the technician_id preference.
        return TechniciansDataSource.getInstance().createTechnician(new Technician("-1", "admin", "", "", "", email,
                "", "", "", "", 0, 0, 1, 1, 1, password, isAdmin));
    }

    private static void pref(String key, boolean value) {
        SharedPreferenceHelper.setBoolean(RuntimeEnvironment.getApplication(), key, value);
    }

    /** Starts on the menu, as with the password request switched off. */
    private static MainMenuActivity startOnMenu(boolean admin) {
        pref("request_password", true);
        // is_admin picks the admin menu or the technician menu, whose item lists differ.
        pref("is_admin", admin);
        return AppHost.start().get();
    }

    /** The shown dialog whose message is the given text. */
    private static AlertDialog dialog(String message) {
        // Goes through every dialog shown so far, skips dismissed ones and matches the whole
        // message text; returns null when none matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = d.findViewById(android.R.id.message);
            if (d.isShowing() && tv != null && message.contentEquals(tv.getText())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static Intent next(Activity a) {
        // Takes the next started intent off Robolectric's queue, so each call consumes one, and
        // returns null when nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the menu's item at the position (the list laid out tall enough for all) and gives what it starts. */
    private static Intent tapMenuItem(MainMenuActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.v2_main_menu_list_fragment_rv);
        // Lays the list out at 1080 by 5000 px so each item gets a view holder; otherwise
        // findViewHolderForAdapterPosition could return null for items past the visible height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(a);
    }

    @Test
    public void laterStartAsksTheLoginMailsAForgottenPasswordAndLogsEachTechnicianIn() throws Exception {
        startMail();
        Technician admin = technician("lab@example.com", "secret", 1);
        Technician tech = technician("tech@example.com", "pw", 0);
        // With an admin and a technician stored and passwordSaved set, the start leads to the
        // login form instead of sign-up.
        pref("passwordSaved", true);
        pref("is_admin", true);
        MainMenuActivity a = AppHost.start().get();
        // Right after start the login form is not shown yet; it appears once 2 s of looper time
        // have passed.
        assertFalse(AppHost.screenText(a).contains("Log in"));
        waitFor(2000);
        assertTrue(AppHost.screenText(a).contains("Forgot password?"));

        type(a, R.id.input_login, "lab@example.com");
        // Forgot password mails the stored password to the typed login.
        tap(a, R.id.btn_forgot_password);
        MimeMessage m = receivedMail(mail);
        assertEquals("lab@example.com", m.getAllRecipients()[0].toString());
        assertEquals("Your password: secret", ((String) m.getContent()).trim());

        type(a, R.id.input_password, "wrong");
        tap(a, R.id.btn_login);
        assertEquals("Wrong password", error(a, R.id.input_password).toString());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        type(a, R.id.input_password, "secret");
        tap(a, R.id.btn_login);
        assertTrue(AppHost.screenText(a).contains("Technicians"));
        assertEquals(admin._id, SharedPreferenceHelper.getString(a, "technician_id", null));
        assertTrue(SharedPreferenceHelper.getBoolean(a, "is_admin", false));
        welcome(a).dismiss();
        AppHost.idle();

        // Logging out returns to the login form, where the non-admin logs in and gets Orders but
        // no Technicians item and no welcome.
        shadowOf(a).clickMenuItem(R.id.menu_logout);
        AppHost.idle();
        assertTrue(AppHost.screenText(a).contains("Forgot password?"));
        type(a, R.id.input_login, "tech@example.com");
        type(a, R.id.input_password, "pw");
        tap(a, R.id.btn_login);
        assertTrue(AppHost.screenText(a).contains("Orders"));
        assertFalse(AppHost.screenText(a).contains("Technicians"));
        assertNull(welcome(a));
        assertEquals(tech._id, SharedPreferenceHelper.getString(a, "technician_id", null));
        // Logging in as a technician also resets is_admin to false.
        assertFalse(SharedPreferenceHelper.getBoolean(a, "is_admin", true));
    }

    @Test
    public void withThePasswordRequestOffTheMenuShowsAtOnce() {
        pref("passwordSaved", true);
        MainMenuActivity a = startOnMenu(true);
        String text = AppHost.screenText(a);
        assertTrue(text.contains("Orders"));
        assertFalse(text.contains("Log in"));
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        // Each row pairs is_admin with the screens the items open, in order. An admin gets eight,
        // and a technician gets six, without the technician list and statistics.
        Object[][] roles = {
                {true, new Class[]{DetailTabsActivity.class, DetailTabsActivity.class, DoctorsListActivity.class,
                        TechnicianListActivity.class, AccountMoneyMainActivity.class, StatisticMainActivity.class,
                        SettingsActivity.class, LinksActivity.class}},
                {false, new Class[]{DetailTabsActivity.class, DetailTabsActivity.class, DoctorsListActivity.class,
                        AccountMoneyMainActivity.class, SettingsActivity.class, LinksActivity.class}}};
        for (Object[] role : roles) {
            MainMenuActivity a = startOnMenu((Boolean) role[0]);
            Class<?>[] screens = (Class<?>[]) role[1];
            assertEquals(screens.length, ((RecyclerView) a.findViewById(R.id.v2_main_menu_list_fragment_rv))
                    .getAdapter().getItemCount());
            for (int i = 0; i < screens.length; i++) {
                Intent intent = tapMenuItem(a, i);
                assertEquals(screens[i].getName(), intent.getComponent().getClassName());
                // resolveActivity checks that each target is declared in the manifest.
                assertNotNull(a.getPackageManager().resolveActivity(intent, 0));
                if (i < 2) {
                    // The first two items open the same tabs activity and differ only in the page
                    // extra, Orders or Calendar.
                    assertEquals(i == 0 ? "Orders" : "Calendar", intent.getStringExtra("page"));
                }
            }
        }
    }

    @Test
    public void overflowMenuOpensHelpAndTheFacebookGroupAndExits() {
        MainMenuActivity a = startOnMenu(true);
        shadowOf(a).clickMenuItem(R.id.menu_help);
        // Menu items only record the intent, so the test builds the started activity itself.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next(a)).setup().get();
        assertTrue(AppHost.screenText(help).contains("Dental Lab keeps the orders of your laboratory."));

        shadowOf(a).clickMenuItem(R.id.menu_group_facebook);
        GroupFacebookActivity group = Robolectric.buildActivity(GroupFacebookActivity.class, next(a)).setup().get();
        // The Facebook group screen hands on a view intent for the group URL and finishes itself.
        Intent page = next(group);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(a.getString(R.string.group_facebook_url), page.getDataString());
        assertTrue(group.isFinishing());

        shadowOf(a).clickMenuItem(R.id.menu_exit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksListTheUrlsTableAndOpenATappedLink() {
        MainMenuActivity a = startOnMenu(false);
        // Position 5 is the links item in the technician menu.
        LinksActivity links = Robolectric.buildActivity(LinksActivity.class, tapMenuItem(a, 5)).setup().get();
        AppHost.idle();
        assertTrue(AppHost.screenText(links).contains("navistom.net"));
        ListView list = links.findViewById(R.id.links_list);
        // Tapping the first row must start a view intent for that row's URL.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = next(links);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://navistom.net/", page.getDataString());
    }

    @Test
    public void syncButtonOpensSyncSettingsWithoutLogin() {
        // The SMS sync preference alone makes the sync button visible, without a second
        // technician.
        pref(ConstantsValues.HAS_SMS_SYNCHRONIZATION_POSSIBILITY, true);
        MainMenuActivity a = startOnMenu(true);
        View sync = a.findViewById(R.id.img_btn_sms_synch_advantage);
        assertEquals(View.VISIBLE, sync.getVisibility());
        sync.performClick();
        // Confirming the explanation dialog must open the sync settings list.
        dialog("You can sync with another device by SMS.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(SyncSettingsListActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void dailyPromptBacksUpOnceStorageIsGranted() {
        MainMenuActivity a = startOnMenu(false);
        // A fresh start shows the storage prompt, and accepting it requests
        // WRITE_EXTERNAL_STORAGE.
        dialog("The app needs permission to save files on the device.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The grant is recorded before the result is delivered, so permission checks made inside
        // the callback see it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Export done", ShadowToast.getTextOfLatestToast());
        // The export leaves at least one file in DB_DIRECTORY, and today's day of the year is
        // stored.
        assertTrue(new java.io.File(FilePaths.DB_DIRECTORY).list().length > 0);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), SharedPreferenceHelper.getInt(a, "day_of_year", 0));
        // A second start on the same day must add no toast, so the count stays at the single
        // export toast.
        AppHost.start();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
