package com.norbetia.webdrive;

import static com.norbetia.webdrive.Screens.freshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.provider.Settings;

import com.norbetia.webdrive.wdinet.WDSystemParams;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ConversionStandIn;

/**
 * The main screen reports the purchase conversion to the ad service's stand-in
 * (a.jumptap.com through the test hosts file) on its first start, records it, and does not
 * report again on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final String form = MainActivity.conversionURLForm;

    @Before
    @After
    public void fresh() throws Exception {
        MainActivity.conversionURLForm = form;
        freshProcess();
    }

    /** Waits for the background tasks started so far (AsyncTask's serial executor runs them in order). */
    static void tasksDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void theConversionIsReportedOnce() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        try (ConversionStandIn ads = new ConversionStandIn(tmp.newFolder("ads"))) {
            MainActivity.conversionURLForm = form.replace("a.jumptap.com/", "a.jumptap.com:" + ads.port + "/");
            AppStart.start();
            tasksDone();
            assertEquals(1, ads.reports().size());
            assertTrue(ads.reports().get(0), ads.reports().get(0).startsWith("hid=0123456789abcdef&app=com.norbetia.webdrive&event=Purchase"));
            assertTrue(WDSystemParams.GetConversionReported());
            AppStart.start();
            tasksDone();
            assertEquals(1, ads.reports().size());
        }
    }
}
