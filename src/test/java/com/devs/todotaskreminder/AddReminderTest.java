/*
 * Robolectric tests of the Add screen. Before each test a fresh MainActivity is built and switched
 * to the Add tab; the test then fills the form through view ids, picks a date and time through the
 * real picker dialogs, and checks the stored row, the alarms and the lists. The static helpers
 * type, picker, pick, settle and rows are package-visible so that other test classes can reuse
 * them. DetailEditTest, for one, uses type and pick to drive the same form in edit mode.
 */
package com.devs.todotaskreminder;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.devs.todotaskreminder.activity.MainActivity;
import com.devs.todotaskreminder.activity.QuicknotesActivity;
import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.fragments.FragUpcoming;
import com.devs.todotaskreminder.utils.AppConstants;
import com.devs.todotaskreminder.utils.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the Add screen and its templates drawer. */
public class AddReminderTest extends AppTestBase {

    /**
     * Rebuilt for each test by openAdd, so no view state carries over from one test to the next.
     */
    private MainActivity activity;

    @Before
    public void openAdd() {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist before the Add tab is clicked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.clickTab(activity, R.id.navigation_add);
    }

    static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static DialogFragment picker(MainActivity activity, int card, String tag) {
        // The date picker takes its own time from the host clock when it is made, and must not
        // fall behind the app's "now - 1 s" minimum while the host loads its classes.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 5000);
        // Clicking the card shows the DialogFragment. The idle call below runs the pending
        // fragment transaction, because without it the tag lookup would find nothing and return
        // null.
        activity.findViewById(card).performClick();
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Picks a date and a time in the Add screen's pickers, as a user does. */
    static void pick(MainActivity activity, Calendar when) {
        // The date comes first and the time second. Each call to picker pushes the host clock on
        // again, so the time dialog is also built against a clock that has not fallen behind.
        DatePickerDialog date = (DatePickerDialog) picker(activity, R.id.cv_date, "Date Picker").getDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        // updateDate only changes the dialog's wheels. The positive button is what passes the
        // value to the app's own listener.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) picker(activity, R.id.cv_time, "Time Picker").getDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the drawer's slide to its end: the host draws no frames that would move it. */
    static void settle(DrawerLayout drawer) {
        // Advancing the main looper by one second runs the drawer's delayed callbacks.
        // computeScroll then applies the scroller's position directly, which a drawn frame would
        // otherwise do.
        shadowOf(drawer.getContext().getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    /**
     * Reads through the DBHelper singleton, which AppTestBase clears before each test, so only
     * rows made in the current test appear.
     */
    static List<Reminder> rows(android.content.Context context) {
        return DBHelper.getInstance(context).getReminders();
    }

    @Test
    public void saveStoresReminderArmsAlarmsAndListsIt() {
        // With this setting the test expects the reminder alarm ten minutes before the due time,
        // as the triggerAtTime check below asserts.
        AppSession.getInstance(context).setNotfBefore(2);
        Calendar when = Calendar.getInstance();
        // Two days ahead is safely past the app's minimum time. An hour of 15 gives an afternoon
        // time for the 12-hour display checks.
        when.add(Calendar.DATE, 2);
        when.set(Calendar.HOUR_OF_DAY, 15);
        when.set(Calendar.MINUTE, 20);

        type(activity, R.id.et_note, "Dentist");
        type(activity, R.id.et_desc, "bring card");
        pick(activity, when);
        // 15:20 is shown as "03:20", zero-padded, with "PM" in its own view.
        assertEquals("03:20", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("PM", ((TextView) activity.findViewById(R.id.tv_am)).getText().toString());
        // The repeat row is opened before choosing from the spinner. Position 2 is expected to
        // store AppConstants.WEAKLY.
        activity.findViewById(R.id.layout_repeat).performClick();
        ((Spinner) activity.findViewById(R.id.spiner_repeat)).setSelection(2);
        activity.findViewById(R.id.btn_save).performClick();
        // Lets the save finish on the main looper, including the switch to the reminders tab
        // checked below.
        idle();

        Reminder saved = rows(context).get(0);
        assertEquals("Dentist", saved.getTitle());
        assertEquals("bring card", saved.getDescription());
        assertEquals(AppConstants.WEAKLY, saved.getRepeat());
        // The picker sets only the hour and minute, so the expected Calendar still carries the
        // current seconds. Zeroing them, and then comparing whole minutes, keeps leftover seconds
        // on either side from failing the check: for example, 15:20:00 and 15:20:37 both give the
        // same minute count.
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        assertEquals(when.getTimeInMillis() / 60000, saved.getRemindDT() / 60000);
        assertEquals(saved.getRemindDT() - 10 * 60_000L, alarmFor("ToDoReminder" + saved.getId()).triggerAtTime);
        // Saving also arms the daily badge alarm.
        assertTrue(alarmFor("ReminderBadge") != null);

        // After a save the bottom bar moves to Reminders, and the new reminder is the first
        // Upcoming row.
        assertEquals(R.id.navigation_reminders, activity.bottomNavigationView.getSelectedItemId());
        RecyclerView list = ReminderListsTest.list(ReminderListsTest.page(activity, FragUpcoming.class));
        assertEquals("Dentist", ReminderListsTest.title(list, 0));
    }

    @Test
    public void emptyTitleOrTooSoonIsRefused() {
        // With an empty form the empty-title message wins over any time check.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.note_msg), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_note, "Now");
        // A time equal to now, to the minute, is refused already when picked. After the toast is
        // reset, Save refuses it again and nothing is stored.
        pick(activity, Calendar.getInstance());
        assertEquals(activity.getString(R.string.time_dif_msg), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.time_dif_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(context).isEmpty());
    }

    @Test
    public void templatesDrawerFillsTitleAndOpensQuickNotes() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View templates = activity.findViewById(R.id.iv_menu_toolbar);
        // The templates icon opens the drawer at the END edge. Its list has exactly as many items
        // as AppSession holds quick notes.
        templates.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        ListView notes = activity.findViewById(R.id.list_menu);
        assertEquals(AppSession.getInstance(context).getAllQuickNotes().size(), notes.getAdapter().getCount());

        // Clicking the third template (null view, position 2, id 2) closes the drawer and copies
        // that template into the title field.
        notes.performItemClick(null, 2, 2);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        EditText title = activity.findViewById(R.id.et_note);
        assertEquals(notes.getAdapter().getItem(2), title.getText().toString());
        // While the title is filled, the templates icon is hidden and the clear icon is shown.
        // Clear empties the title and brings the templates icon back.
        assertEquals(View.GONE, templates.getVisibility());
        View clear = activity.findViewById(R.id.iv_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", title.getText().toString());
        assertEquals(View.VISIBLE, templates.getVisibility());

        templates.performClick();
        idle();
        // This runs on the looper only, without settle. Tapping ll_update in the drawer starts
        // QuicknotesActivity.
        activity.findViewById(R.id.ll_update).performClick();
        idle();
        assertEquals(QuicknotesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
