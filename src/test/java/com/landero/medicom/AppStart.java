package com.landero.medicom;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: launches the app as Android would, from its launcher intent, with Bluetooth on and
 * the stand-in monitor paired, and writes the first screen to target/screens/start.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.reset();
        TestHost.pairDevice();
        Intent launcher = TestHost.app().getPackageManager()
                .getLaunchIntentForPackage(TestHost.app().getPackageName());
        Activity first = TestHost.launch(launcher);
        File png = TestHost.screenshot(first, "start");
        System.out.println("Started " + first.getClass().getSimpleName() + "; screen written to "
                + png.getAbsolutePath());
        TestHost.reset();
    }
}
