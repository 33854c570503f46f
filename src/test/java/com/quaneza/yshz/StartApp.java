/*
 * Resolves the launcher activity from the package's manifest entries and launches it. Until the
 * time runs out, it idles and follows each screen that gets started, then prints the last screen,
 * any dialog still showing and the latest toast.
 */
package com.quaneza.yshz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): opens the launcher entry named by -Dlauncher (Splash, Main or Ceshi)
 * as the system would, against the stub server, follows the screens it starts for -Dseconds and
 * prints the screen it reaches with its texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String launcher = System.getProperty("launcher", "Splash");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
            // The entry is matched by suffix, so -Dlauncher=Main picks the one ending
            // .MainActivity; if several match, the last one wins.
            if (info.activityInfo.name.endsWith("." + launcher + "Activity")) {
                name = info.activityInfo.name;
            }
        }
        if (name == null) {
            throw new IllegalArgumentException("no launcher entry " + launcher + " (Splash, Main or Ceshi)");
        }
        intent.setClassName(app, name);
        Activity screen = launch((Class<Activity>) Class.forName(name), intent);
        // Integer.getInteger reads the system property seconds, so the default of 8 gives an 8000
        // ms run.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 8);
        while (System.currentTimeMillis() < end) {
            idle();
            // getNextStartedActivity takes the intent off the queue, so each started screen is
            // launched only once, and from then on only the newest screen is watched.
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) {
                System.out.println("started " + started.getComponent().getShortClassName());
                // Launching with the started intent itself keeps its extras for the new screen.
                screen = launch((Class<Activity>) Class.forName(started.getComponent().getClassName()), started);
            }
        }
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        System.out.print(screenTexts(root(screen)));
        if (dialog() != null && dialog().isShowing()) {
            System.out.println("== dialog");
            System.out.print(screenTexts(dialog().getWindow().getDecorView()));
        }
        System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
