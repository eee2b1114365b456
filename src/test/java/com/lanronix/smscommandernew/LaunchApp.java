package com.lanronix.smscommandernew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as the phone's launcher would, follows it through the
 * device admin request (the owner taps "activate") and tells where it lands, with a screenshot.
 * Not part of the suite: run it with  mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcherIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launcherIntent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity start = Robolectric.buildActivity(launcher, launcherIntent).setup().get();
        Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
        System.out.println(launcher.getSimpleName() + " asks for " + request.getAction());

        new Phone().grantAdmin();
        shadowOf(start).receiveResult(request, Activity.RESULT_OK, null);
        Intent landing = shadowOf(start).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(landing.getComponent().getClassName()).asSubclass(Activity.class);
        View window = Robolectric.buildActivity(screen, landing).setup().get().getWindow().getDecorView();

        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/launch.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("device admin granted; landed on " + screen.getSimpleName() + " (screenshot: target/launch.png)");
    }
}
