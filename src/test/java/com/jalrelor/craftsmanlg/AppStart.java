package com.jalrelor.craftsmanlg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.StandInServer;

/**
 * Starts the app as a user would here (README): the stand-in server, then the launcher activity through its
 * MAIN/LAUNCHER intent; lets the splash run and prints the screen then shown, with a screenshot under target/screens.
 * Not part of the test run: `mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + StandInServer.shared());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity splash = Screens.start(launcher);
        System.out.println("launched: " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity screen = Screens.follow(splash, 5_000);
        Screens.idleUntil(() -> false, 500);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : Screens.texts(screen.getWindow().getDecorView())) {
            System.out.println("  | " + text.replace('\n', ' '));
        }
        System.out.println("screenshot: " + Screens.shoot(screen, "start-" + screen.getClass().getSimpleName()));
    }
}
