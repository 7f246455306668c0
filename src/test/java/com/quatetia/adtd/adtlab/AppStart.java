/*
 * Runs the launch at a 360x640 dp xhdpi size with native graphics, so the saved picture is
 * rendered for real. It asserts nothing and fails only if launch, drawing or writing throws.
 */
package com.quatetia.adtd.adtlab;

import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Starts the app as its host does, prints the screen and draws it to target/start.png. No test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainMenuActivity activity = AppHost.start().get();
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        System.out.print(AppHost.screenText(activity));
        AppHost.savePng(activity, new File("target/start.png"));
        System.out.println("=== picture: target/start.png");
    }
}
