package cn.rentetix.lawyer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app's launcher against the backend stand-in and prints
 * each screen it opens with its visible texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() {
        System.out.println("Backend stand-in at " + AppHost.backend().baseUrl());
        AppHost.start(System.out);
    }
}
