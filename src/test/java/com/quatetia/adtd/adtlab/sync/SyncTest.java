package com.quatetia.adtd.adtlab.sync;

import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;

import java.lang.reflect.Field;

/**
 * Base of the sync tests. A test stands for a process: the event bus (whose subscribers are the screens
 * of the test) and the activities' shared service binding do not outlive it.
 */
public abstract class SyncTest extends AppTest {

    @After
    public void endProcess() throws Exception {
        reset(EventBus.class, "defaultInstance", null);
        reset(ADTD_Activity.class, "serviceBound", false);
        reset(ADTD_Activity.class, "nearbyActiveService", null);
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
