/*
 * Drives MainActivity under Robolectric to check which fragment fills fragment_container after tab
 * clicks, "from" launch extras and back presses. It also checks that back on the reminders screen
 * either finishes the activity or opens an exit dialog, depending on the confirm-exit flag in
 * AppSession. shownTag and clickTab are static so other test classes reuse them to read the
 * current screen and to switch tabs.
 */
package com.devs.todotaskreminder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.devs.todotaskreminder.activity.MainActivity;
import com.devs.todotaskreminder.utils.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: the bottom tabs, the "from" extras and back. */
public class MainActivityTest extends AppTestBase {

    /**
     * Returns the simple class name of the fragment in fragment_container, such as "FragAdd".
     * idle() is called before the lookup so it sees the state after queued work. Throws
     * NullPointerException if the container holds no fragment.
     */
    static String shownTag(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getSimpleName();
    }

    /**
     * Clicks the item with this id inside the bottom bar, then idles so the fragment swap has
     * happened before the caller asserts.
     */
    static void clickTab(MainActivity activity, int id) {
        activity.bottomNavigationView.findViewById(id).performClick();
        idle();
    }

    /**
     * The intent is always built, but with a null from it is not passed at all, which gives a
     * default launch. Otherwise the "from" extra picks the opening tab.
     */
    private MainActivity start(String from) {
        Intent intent = new Intent(context, MainActivity.class);
        if (from != null) intent.putExtra("from", from);
        return Robolectric.buildActivity(MainActivity.class, from == null ? null : intent).setup().get();
    }

    @Test
    public void tabsSwitchScreensAndBackReturnsToReminders() {
        MainActivity activity = start(null);
        assertTrue(MyApplication.isAppOpen);
        assertEquals("FragReminders", shownTag(activity));

        clickTab(activity, R.id.navigation_add);
        assertEquals("FragAdd", shownTag(activity));
        // Back from a non-reminders tab returns to reminders and reselects its bottom item instead
        // of finishing.
        activity.onBackPressed();
        assertEquals("FragReminders", shownTag(activity));
        assertEquals(R.id.navigation_reminders, activity.bottomNavigationView.getSelectedItemId());

        clickTab(activity, R.id.navigation_settings);
        assertEquals("FragSettings", shownTag(activity));
        activity.onBackPressed();
        assertEquals("FragReminders", shownTag(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fromExtrasPickTheTab() {
        // Each call builds a separate activity, so the two extras are checked independently.
        assertEquals("FragAdd", shownTag(start("notification_add")));
        assertEquals("FragSettings", shownTag(start("notification_settings")));
    }

    @Test
    public void backOnRemindersAsksBeforeExitWhenConfirmIsOn() {
        MainActivity activity = start(null);
        // The test expects confirm-exit to be on by default, so back on reminders shows a dialog
        // with two list items and a CANCEL button instead of finishing.
        activity.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView items = ((AlertDialog) dialog).getListView();
        assertEquals("RATE APP", items.getAdapter().getItem(0));
        assertEquals("MORE APPS", items.getAdapter().getItem(1));
        assertEquals("CANCEL", ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(activity.isFinishing());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's click handler run, after which the activity is
        // finishing.
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnRemindersClosesWhenConfirmIsOff() {
        // Stored before the activity is built, so back on reminders finishes at once and no dialog
        // is shown.
        AppSession.getInstance(context).setConfirmExit(false);
        MainActivity activity = start(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
