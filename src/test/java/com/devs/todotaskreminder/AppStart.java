/*
 * Launches the app from its launcher intent and waits out the splash delay. It then builds
 * whatever activity the splash started, draws that screen's window into a bitmap under native
 * graphics, and writes it as a PNG. The next screen is taken from the started intent at run time,
 * so the test follows the splash's real hand-over instead of naming the target.
 */
package com.devs.todotaskreminder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.devs.todotaskreminder.activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the app in its host, Robolectric, the way Android does
 * (the launcher intent), follows the splash to the screen it hands over to, and saves that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        // Four seconds of looper time covers the splash delay, which LaunchTest places between 3.9
        // and 4.1 seconds.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Loading the class by name and checking that it is an Activity lets the test build
        // whichever screen the splash chose.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The decor view already has a size after setup. Its width and height size the bitmap, and
        // createBitmap throws if either is zero.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the file lands in that directory's
        // target folder.
        File png = new File("target/app-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getSimpleName() + "; screen saved to " + png);
    }
}
