/*
 * Robolectric tests that sign in, open Settings from the main menu and check the screens its items
 * open, the currency form's checks and saved values, how a chosen theme changes a later screen's
 * colour, and how the security screen changes the password and login. Each test starts from
 * settings(admin), which has Ui seed the sign-up data, start the menu and follow the "Settings"
 * tap. Later screens are built with Ui.next from the last intent the tapped screen started. Values
 * saved on one screen reach the next through shared preferences and the technicians data source,
 * so the steps inside a test must run in the order written.
 */
package com.quatetia.adtd.adtlab.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.util.TypedValue;
import android.widget.EditText;

import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.CAD_CAMsListActivity;
import com.quatetia.adtd.adtlab.activity.casts.CastsListActivity;
import com.quatetia.adtd.adtlab.activity.currency.CurrencyActivity;
import com.quatetia.adtd.adtlab.activity.db_work.WorkWithDBActivity;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.ElementsProsthesisListActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.riseElement.RiseElementsListActivity;
import com.quatetia.adtd.adtlab.activity.security.SettingsSecurityActivity;
import com.quatetia.adtd.adtlab.activity.settings.theme.ThemeActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.SyncSettingsListActivity;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypesProsthesisListActivity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu -> Settings: the items, currency, theme and security. */
public class SettingsTest extends AppTest {

    /**
     * Builds the menu as an admin or, with false, as a plain technician, taps "Settings" and
     * returns the screen that tap started.
     */
    private static Activity settings(boolean admin) {
        MainMenuActivity menu = Ui.adminMenu(admin);
        Ui.tap(menu, "Settings");
        return Ui.next(menu);
    }

    /**
     * Parallel arrays: the label at index i must open the screen class at index i, so both arrays
     * need the same length and order. The same settings screen is tapped ten times, and each
     * Ui.next takes the intent of the newest tap.
     */
    @Test
    public void adminItemsOpenTheirScreens() {
        Activity settings = settings(true);
        String[] items = {"CAD/CAM", "Casts", "Prosthesis elements", "Extras", "Types of work", "Security",
                "Database", "Sync", "Currency", "Theme"};
        Class<?>[] screens = {CAD_CAMsListActivity.class, CastsListActivity.class, ElementsProsthesisListActivity.class,
                RiseElementsListActivity.class, TypesProsthesisListActivity.class, SettingsSecurityActivity.class,
                WorkWithDBActivity.class, SyncSettingsListActivity.class, CurrencyActivity.class, ThemeActivity.class};
        for (int i = 0; i < items.length; i++) {
            Ui.tap(settings, items[i]);
            assertEquals(screens[i], Ui.next(settings).getClass());
        }
    }

    /**
     * A plain technician's Settings screen holds only its title and one item,
     * "Settings\nSecurity\n", and the security screen it opens leaves out the password-request
     * option.
     */
    @Test
    public void technicianSeesOnlySecurity() {
        Activity settings = settings(false);
        assertEquals("Settings\nSecurity\n", Ui.text(settings));
        Ui.tap(settings, "Security");
        Activity security = Ui.next(settings);
        assertFalse(Ui.text(security).contains("Ask for the password"));
    }

    /**
     * The short name starts as "UAH". "EUR2" is refused for its digit and an empty value is
     * refused as missing. The screen stays open until "EUR" passes, and only then does it finish.
     */
    @Test
    public void currency() {
        Activity settings = settings(true);
        Ui.tap(settings, "Currency");
        Activity currency = Ui.next(settings);
        assertEquals("UAH", Ui.field(currency, R.id.currency_short_name));
        Ui.type(currency, R.id.currency_full_name, "Euro");
        Ui.type(currency, R.id.currency_short_name, "EUR2");
        Ui.tap(currency, R.id.currency_activity_done);
        assertEquals("Digits are not allowed", error(currency, R.id.currency_short_name));
        Ui.type(currency, R.id.currency_short_name, "");
        Ui.tap(currency, R.id.currency_activity_done);
        assertEquals("Enter a value", error(currency, R.id.currency_short_name));
        assertFalse(currency.isFinishing());
        Ui.type(currency, R.id.currency_short_name, "EUR");
        Ui.tap(currency, R.id.currency_activity_done);
        assertTrue(currency.isFinishing());

        // The settings screen is still live, so tapping it again opens a fresh currency screen
        // that must show the saved names. The price list then shows them too, as in "Denture\n0.00
        // EUR\n".
        Ui.tap(settings, "Currency");
        currency = Ui.next(settings);
        assertEquals("Euro", Ui.field(currency, R.id.currency_full_name));
        assertEquals("EUR", Ui.field(currency, R.id.currency_short_name));
        Ui.tap(settings, "Types of work");
        assertTrue(Ui.text(Ui.next(settings)).contains("Denture\n0.00 EUR\n"));
    }

    /**
     * Reads the error text set on the field. With no error set, getError returns null and toString
     * throws, which fails the test.
     */
    private static String error(Activity a, int field) {
        return ((EditText) a.findViewById(field)).getError().toString();
    }

    /**
     * Resolves colorPrimary through the screen's own theme, following references because of the
     * true flag, so value.data is the final colour as an ARGB int.
     */
    private static int primaryColour(Activity a) {
        TypedValue value = new TypedValue();
        a.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * The theme screen is checked against its starting colour constant. Choosing "Green" stores
     * MyGreenTheme, and a screen opened afterwards (Currency here) resolves the other colour
     * constant.
     */
    @Test
    public void theme() {
        Activity settings = settings(true);
        Ui.tap(settings, "Theme");
        Activity theme = Ui.next(settings);
        assertEquals(0xFF1E88E5, primaryColour(theme));
        Ui.tap(theme, "Green");
        assertEquals(R.style.MyGreenTheme, SharedPreferenceHelper.getTheme(theme));
        Ui.tap(settings, "Currency");
        assertEquals(0xFF43A047, primaryColour(Ui.next(settings)));
    }

    /**
     * The fingerprint shadow is set up first, with hardware, one enrolled print and the
     * permission, so the fingerprint switch can turn on. The password switch turns
     * request_password off; the true default only matters if the key is missing.
     */
    @Test
    public void security() {
        Context app = RuntimeEnvironment.getApplication();
        FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadow = Shadow.extract(fingerprints);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        Activity settings = settings(true);
        Ui.tap(settings, "Security");
        Activity security = Ui.next(settings);
        Ui.tap(security, R.id.password_checker);
        assertFalse(SharedPreferenceHelper.getBoolean(app, "request_password", true));
        Ui.tap(security, R.id.fingerprint_checker);
        assertTrue(SharedPreferenceHelper.useFingerprint(app));

        // Changing the password first asks for the current one in a dialog. "wrong" gets an error
        // on the dialog's field, while "secret", the value adminMenu stored, lets the user
        // through. On the screen itself "x" is refused and "newpass" is saved to prefPassword.
        Ui.tap(security, "Change password");
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText current = ask.findViewById(R.id.input_password);
        current.setText("wrong");
        Ui.tap(ask, "OK");
        assertEquals("Wrong password", current.getError().toString());
        current.setText("secret");
        Ui.tap(ask, "OK");
        Ui.type(security, R.id.input_password, "x");
        Ui.tap(security, "Change password");
        assertEquals("Invalid password", error(security, R.id.input_password));
        Ui.type(security, R.id.input_password, "newpass");
        Ui.tap(security, "Change password");
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass", SharedPreferenceHelper.getString(app, "prefPassword", ""));

        Ui.tap(security, "Change login");
        ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.input_password)).setText("newpass");
        Ui.tap(ask, "OK");
        Ui.type(security, R.id.input_login, "admin@lab.com");
        Ui.tap(security, "Change login");
        assertEquals("Invalid e-mail", error(security, R.id.input_login));
        Ui.type(security, R.id.input_login, "boss@lab");
        Ui.tap(security, "Change login");
        assertEquals("Invalid login", error(security, R.id.input_login));
        Ui.type(security, R.id.input_login, "boss@lab.com");
        Ui.tap(security, "Change login");
        assertEquals("Login changed", ShadowToast.getTextOfLatestToast());
        assertEquals("boss@lab.com", SharedPreferenceHelper.getString(app, "prefLogin", ""));
        assertEquals("boss@lab.com", TechniciansDataSource.getInstance().getTechnicianAdmin().email);
    }
}
