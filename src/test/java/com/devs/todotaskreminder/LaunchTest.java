/*
 * Robolectric tests of launching the app. The launcher intent has to resolve to ActivitySplash. On
 * first launch the splash shows its layout and starts MainActivity only after a delay between 3.9
 * and 4.1 seconds of looper time. Once the first-launch flag in AppSession is false, the splash
 * sets no layout and starts MainActivity during setup. In both cases the splash finishes after
 * starting MainActivity.
 */
package com.devs.todotaskreminder;

import android.content.Intent;
import android.view.View;

import com.devs.todotaskreminder.activity.ActivitySplash;
import com.devs.todotaskreminder.activity.MainActivity;
import com.devs.todotaskreminder.utils.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher intent opens the splash on first launch, then MainActivity. */
public class LaunchTest extends AppTestBase {

    /**
     * Fails early if the launcher intent resolves to anything other than the splash.
     */
    private Intent launcherIntent() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ActivitySplash.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstLaunchShowsSplashThenMain() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launcherIntent()).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.top_bar).getVisibility());
        // Still within the delay: the title is visible and no activity has started yet.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_title).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 200 ms more brings the total to 4.1 s, past the delay, so MainActivity is started and
        // the splash finishes.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        // With the first-launch flag cleared, the splash shows no top_bar and starts MainActivity
        // during setup.
        AppSession.getInstance(context).setFirstLaunch(false);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launcherIntent()).setup().get();
        assertNull(splash.findViewById(R.id.top_bar));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
