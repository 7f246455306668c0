package com.quatetia.adtd.adtlab;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the app's tests: a fresh install for each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    @Before
    public void freshStorage() throws Exception {
        AppHost.useExternalStorage();
    }

    @After
    public void dropSingletons() throws Exception {
        AppHost.reset();
    }
}
