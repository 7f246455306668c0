/*
 * Checks that starting the main menu on a fresh install shows the sign-up fragment in the
 * fragment2 container, with the text "Create an account" on screen.
 */
package com.quatetia.adtd.adtlab;

import android.support.v4.app.Fragment;

import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.security.fragment.SignUpFragment;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void freshInstallStartsOnSignUp() {
        MainMenuActivity activity = AppHost.start().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment2);
        assertTrue(shown instanceof SignUpFragment);
        assertTrue(AppHost.screenText(activity).contains("Create an account"));
    }
}
