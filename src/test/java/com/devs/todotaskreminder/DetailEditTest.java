/*
 * Robolectric tests of the detail dialog and of editing. A reminder due tomorrow at 9:30 and
 * repeating daily is stored and armed. The dialog is then opened either by tapping its Upcoming
 * row, which starts it for a result, or from the notification its alarm posts. Results from the
 * dialog are passed back into MainActivity by hand, because Robolectric does not deliver them. The
 * edit checks reuse AddReminderTest's type and pick helpers to change the form and save.
 */
package com.devs.todotaskreminder;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.devs.todotaskreminder.activity.DetailActivityDialog;
import com.devs.todotaskreminder.activity.MainActivity;
import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.fragments.FragUpcoming;
import com.devs.todotaskreminder.utils.AppConstants;
import com.devs.todotaskreminder.utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: the detail dialog, from a row or a notification, and editing a reminder. */
public class DetailEditTest extends AppTestBase {

    /**
     * Set by openFromRow, so the tests can pass the dialog's result back to the same MainActivity.
     */
    private MainActivity main;

    /**
     * The seconds keep the current value. Daily repeat makes "(DAILY)" appear in the detail time.
     */
    private Reminder tomorrowAtNine() {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, 1);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        Reminder reminder = addReminder("gym", when.getTimeInMillis(), AppConstants.DAILY);
        Utilities.getInstance(context).setAlarm(reminder);
        return reminder;
    }

    /** Taps the first Upcoming row and opens the dialog that the tap starts. */
    private ShadowActivity.IntentForResult openFromRow() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = ReminderListsTest.list(ReminderListsTest.page(main, FragUpcoming.class));
        // The row tap starts the dialog for a result. The returned record keeps the intent so the
        // result can be delivered back later.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowOpensDetailAndDeleteRemovesRowAndAlarm() {
        Reminder reminder = tomorrowAtNine();
        ShadowActivity.IntentForResult started = openFromRow();
        DetailActivityDialog detail = Robolectric.buildActivity(DetailActivityDialog.class, started.intent).setup().get();

        // From a row the button reads "Delete". From a notification it reads "Got it", as the last
        // test checks. The time text has two spaces before the repeat label.
        assertEquals("Tomorrow", text(detail, R.id.tv_date));
        assertEquals("9:30 AM  (DAILY)", text(detail, R.id.tv_time));
        assertEquals("gym", text(detail, R.id.tv_note));
        assertEquals("about gym", text(detail, R.id.tv_desc));
        assertTrue(text(detail, R.id.tv_create).startsWith("Created on - "));
        assertEquals("Delete", text(detail, R.id.btn_delete));

        // Delete finishes the dialog and removes both the row and its alarm. Once the result is
        // delivered, the emptied Upcoming list is hidden.
        detail.findViewById(R.id.btn_delete).performClick();
        assertTrue(detail.isFinishing());
        assertTrue(DBHelper.getInstance(context).getReminders().isEmpty());
        assertNull(alarmFor("ToDoReminder" + reminder.getId()));
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle();
        assertEquals(RecyclerView.GONE, ReminderListsTest.page(main, FragUpcoming.class).getView()
                .findViewById(R.id.rv_reminders).getVisibility());
    }

    @Test
    public void closeLeavesTheReminder() {
        tomorrowAtNine();
        DetailActivityDialog detail = Robolectric.buildActivity(DetailActivityDialog.class, openFromRow().intent).setup().get();
        detail.findViewById(R.id.iv_close).performClick();
        assertTrue(detail.isFinishing());
        // Close finishes with RESULT_CANCELED and leaves the row in place.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        assertEquals(1, DBHelper.getInstance(context).getReminders().size());
    }

    @Test
    public void editShowsTheReminderAndUpdateRewritesItsRowAndAlarm() {
        Reminder reminder = tomorrowAtNine();
        ShadowActivity.IntentForResult started = openFromRow();
        DetailActivityDialog detail = Robolectric.buildActivity(DetailActivityDialog.class, started.intent).setup().get();
        // Edit only finishes the dialog with a result. Delivering that result is what makes
        // MainActivity show FragAdd with the reminder filled in.
        detail.findViewById(R.id.btn_edit).performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("FragAdd", MainActivityTest.shownTag(main));

        assertEquals("gym", ((EditText) main.findViewById(R.id.et_note)).getText().toString());
        assertEquals("about gym", ((EditText) main.findViewById(R.id.et_desc)).getText().toString());
        // The form pads 9:30 to "09:30", while the detail dialog shows "9:30 AM".
        assertEquals("09:30", text(main, R.id.tv_time));
        assertEquals("AM", text(main, R.id.tv_am));
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(reminder.getRemindDT());
        // The date field shows only the day of the month, as two digits.
        assertEquals(String.format("%02d", due.get(Calendar.DAY_OF_MONTH)), text(main, R.id.tv_date));
        assertEquals(AppConstants.DAILY, ((Spinner) main.findViewById(R.id.spiner_repeat)).getSelectedItem());
        // In edit mode the save button reads "update" instead of "save".
        assertEquals("update", ((Button) main.findViewById(R.id.btn_save)).getText().toString());

        AddReminderTest.type(main, R.id.et_note, "gym at 8");
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(reminder.getRemindDT());
        // Same day, hour 8, so the new due time is one hour earlier than before.
        when.set(Calendar.HOUR_OF_DAY, 8);
        AddReminderTest.pick(main, when);
        main.findViewById(R.id.btn_save).performClick();
        idle();
        Reminder row = DBHelper.getInstance(context).getReminders().get(0);
        // The id is unchanged, so the update rewrote the existing row instead of adding one.
        assertEquals(reminder.getId(), row.getId());
        assertEquals("gym at 8", row.getTitle());
        // A one-minute tolerance absorbs the seconds, which the picker drops and the original time
        // kept.
        assertEquals(reminder.getRemindDT() - 3600_000L, row.getRemindDT(), 60_000);
        // The notify-before setting is left at its default here, so the alarm is due at the
        // reminder time itself.
        assertEquals(row.getRemindDT(), alarmFor("ToDoReminder" + row.getId()).triggerAtTime);
    }

    @Test
    public void fromNotificationWithAppClosedGotItAndEditOpensMain() {
        Reminder reminder = tomorrowAtNine();
        // No MainActivity has been built in this test, and the base set-up clears
        // MyApplication.isAppOpen. The dialog opened from the notification therefore shows "Got
        // it".
        fire(alarmFor("ToDoReminder" + reminder.getId()));
        Notification notification = shadowOf(notificationManager()).getNotification(reminder.getId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        DetailActivityDialog detail = Robolectric.buildActivity(DetailActivityDialog.class, tap).setup().get();
        assertEquals("Got it", text(detail, R.id.btn_delete));

        // Edit starts MainActivity with "from" set to "notification", and a fresh MainActivity
        // built with that intent opens on FragAdd in edit mode.
        detail.findViewById(R.id.btn_edit).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals("notification", open.getStringExtra("from"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals("FragAdd", MainActivityTest.shownTag(main));
        assertEquals("gym", ((EditText) main.findViewById(R.id.et_note)).getText().toString());
        assertEquals("update", ((Button) main.findViewById(R.id.btn_save)).getText().toString());

        // The same request reaching a running main screen edits the reminder it carries.
        MainActivity running = Robolectric.buildActivity(MainActivity.class).setup().newIntent(open).get();
        assertEquals("FragAdd", MainActivityTest.shownTag(running));
        assertEquals("gym", ((EditText) running.findViewById(R.id.et_note)).getText().toString());
        // With no reminder in it, the form adds a new one.
        open.putExtra("reminder_json", "");
        main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals("save", ((Button) main.findViewById(R.id.btn_save)).getText().toString());
    }
}
