/*
 * Robolectric tests of the background side of the app. They cover the per-reminder alarm and its
 * notification, re-arming of repeating reminders, the boot receiver, the daily badge alarm, and
 * the ongoing "live" notification with its two buttons. Rows are added straight through DBHelper,
 * alarms are armed through Utilities, and each alarm is fired by sending its PendingIntent from
 * the shadow AlarmManager. Results are read back from the notification manager shadow, the saved
 * intents and the database.
 */
package com.devs.todotaskreminder;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.devs.todotaskreminder.activity.DetailActivityDialog;
import com.devs.todotaskreminder.activity.MainActivity;
import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.utils.AppConstants;
import com.devs.todotaskreminder.utils.Utilities;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 to 14: the reminder alarm, boot, the daily badge and the live notification. */
public class AlarmsTest extends AppTestBase {

    /**
     * One hour in milliseconds, used to place due times safely before or after now.
     */
    private static final long HOUR = 3600_000L;

    /**
     * Reminder notifications use the reminder's id. Id 101 is the one liveTitle reads as the live
     * notification.
     */
    private Notification posted(int id) {
        return shadowOf(notificationManager()).getNotification(id);
    }

    private Intent opened(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /**
     * Each call consumes the next activity started from the application context. It fails unless
     * that activity is MainActivity, then builds it with the same intent so the fragment it shows
     * can be checked.
     */
    private MainActivity startedMain() {
        Intent intent = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void arm(Reminder reminder) {
        Utilities.getInstance(context).setAlarm(reminder);
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensItsDetail() {
        Reminder reminder = addReminder("pay rent", System.currentTimeMillis() + HOUR, AppConstants.NO_REPEAT);
        arm(reminder);
        // The alarm's trigger is one hour ahead, but fire sends its PendingIntent at once,
        // regardless of the clock.
        fire(alarmFor("ToDoReminder" + reminder.getId()));

        Notification notification = posted(reminder.getId());
        assertEquals("pay rent", notification.extras.getString(Notification.EXTRA_TITLE));
        // addReminder stores "about " plus the title as the description, and the notification
        // shows it as its text.
        assertEquals("about pay rent", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent detail = opened(notification.contentIntent);
        assertEquals(DetailActivityDialog.class.getName(), detail.getComponent().getClassName());
        // The tap opens DetailActivityDialog with the reminder serialised as JSON under
        // "reminder_json".
        assertEquals(reminder.getId(), new Gson().fromJson(detail.getStringExtra("reminder_json"), Reminder.class).getId());
        // No repeat: the row keeps its time and no new alarm is armed.
        assertEquals(reminder.getRemindDT(), DBHelper.getInstance(context).getReminders().get(0).getRemindDT());
        assertNull(alarmFor("ToDoReminder" + reminder.getId()));
        // Firing a reminder also posts the live notification.
        assertNotNull(posted(101));
        // Whatever wake lock was taken while the alarm was handled has been released by the end.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void emptyDescriptionShowsTheAppName() {
        Reminder reminder = addReminder("walk", System.currentTimeMillis() + HOUR, AppConstants.NO_REPEAT);
        // The description is emptied only in the JSON sent to ReminderReceiver; the stored row
        // keeps "about walk". The fallback text therefore shows that the receiver reads the
        // description from the broadcast and not from the database.
        reminder.setDescription("");
        context.sendBroadcast(new Intent(context, ReminderReceiver.class)
                .putExtra("reminder_json", new Gson().toJson(reminder)));
        idle();
        assertEquals("ToDo Reminder", posted(reminder.getId()).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void repeatingReminderGetsItsNextTimeWrittenAndArmed() {
        // The two arrays run in parallel. Each label is paired with the Calendar field and amount
        // by which its next time should move; for example, "Quarterly" adds 3 to MONTH, keeping
        // the same clock time.
        String[] repeats = {"Daily", "Weekly", "Monthly", "Quarterly", "Half Yearly", "Yearly"};
        int[][] steps = {{Calendar.DAY_OF_MONTH, 1}, {Calendar.DAY_OF_MONTH, 7}, {Calendar.MONTH, 1},
                {Calendar.MONTH, 3}, {Calendar.MONTH, 6}, {Calendar.YEAR, 1}};
        // Every reminder shares one due time, but each gets its own id and so its own alarm data
        // string.
        long due = System.currentTimeMillis() + HOUR;
        for (int i = 0; i < repeats.length; i++) {
            Reminder reminder = addReminder(repeats[i], due, repeats[i]);
            arm(reminder);
            fire(alarmFor("ToDoReminder" + reminder.getId()));

            // The expected next time is derived from the old due time, not from now, so the repeat
            // keeps the original clock time.
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(due);
            next.add(steps[i][0], steps[i][1]);
            // The table still holds the rows from earlier rounds, so the row is found by id. -1
            // stays if it is missing, and the check below then fails.
            long stored = -1;
            for (Reminder row : DBHelper.getInstance(context).getReminders()) {
                if (row.getId() == reminder.getId()) stored = row.getRemindDT();
            }
            // The repeat label is the assert message, so a failure names the repeat that broke.
            assertEquals(repeats[i], next.getTimeInMillis(), stored);
            assertEquals(repeats[i], next.getTimeInMillis(), alarmFor("ToDoReminder" + reminder.getId()).triggerAtTime);
        }
    }

    @Test
    public void bootArmsEveryUpcomingReminderAndPostsLiveNotification() {
        long now = System.currentTimeMillis();
        Reminder first = addReminder("a", now + HOUR, AppConstants.NO_REPEAT);
        Reminder second = addReminder("b", now + 30 * HOUR, AppConstants.DAILY);
        // This reminder is already an hour overdue.
        Reminder past = addReminder("c", now - HOUR, AppConstants.NO_REPEAT);

        // The boot broadcast is implicit, so only a receiver declared for that action gets it.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(first.getRemindDT(), alarmFor("ToDoReminder" + first.getId()).triggerAtTime);
        assertEquals(second.getRemindDT(), alarmFor("ToDoReminder" + second.getId()).triggerAtTime);
        // The overdue reminder gets no alarm, while both future ones are armed at their exact due
        // times.
        assertNull(alarmFor("ToDoReminder" + past.getId()));
        assertNotNull(posted(101));
    }

    @Test
    public void dailyBadgeRefreshesAndRearmsOrStops() {
        // Due in 48 hours, so nothing falls today and the badge reads "No tasks for today".
        addReminder("a", System.currentTimeMillis() + 48 * HOUR, AppConstants.NO_REPEAT);
        Utilities.getInstance(context).setAlarm4ReminderBadge();
        fire(alarmFor("ReminderBadge"));
        assertEquals("No tasks for today", liveTitle());

        Calendar next = Calendar.getInstance();
        // After firing, the badge alarm is re-armed for 00:05 the next day. At the year's end both
        // day-of-year values are 1, so the comparison still holds.
        next.setTimeInMillis(alarmFor("ReminderBadge").triggerAtTime);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, next.get(Calendar.MINUTE));

        // With the table empty, a badge broadcast leaves no badge alarm armed, so the daily cycle
        // stops.
        DBHelper.getInstance(context).deleteReminder(DBHelper.getInstance(context).getReminders().get(0).getId());
        context.sendBroadcast(new Intent(context, DailyBadgeReceiver.class));
        idle();
        assertNull(alarmFor("ReminderBadge"));
    }

    @Test
    public void liveNotificationCountsTodayAndItsButtonsOpenAddAndSettings() {
        // 23:59:59 is still today but later than now. The clone a day later falls tomorrow, so
        // only one row counts.
        Calendar endOfToday = endOfToday();
        Calendar tomorrow = (Calendar) endOfToday.clone();
        tomorrow.add(Calendar.DATE, 1);
        addReminder("today", endOfToday.getTimeInMillis(), AppConstants.NO_REPEAT);
        addReminder("tomorrow", tomorrow.getTimeInMillis(), AppConstants.NO_REPEAT);
        // Called directly with the full list; the title counts only the row due today, giving "1
        // tasks for today".
        Utilities.getInstance(context).showLiveNotification(DBHelper.getInstance(context).getReminders());

        Notification live = posted(101);
        assertEquals("1 tasks for today", liveTitle());
        // The live notification is flagged ongoing.
        assertTrue((live.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The RemoteViews are inflated into real views so that the buttons' PendingIntents can be
        // clicked. iv_add opens MainActivity on FragAdd, and iv_settings opens it on FragSettings.
        android.view.View view = live.contentView.apply(context, null);
        view.findViewById(R.id.iv_add).performClick();
        assertEquals("FragAdd", MainActivityTest.shownTag(startedMain()));
        view.findViewById(R.id.iv_settings).performClick();
        assertEquals("FragSettings", MainActivityTest.shownTag(startedMain()));

        // Sending the receivers' broadcasts directly gives the same results as the buttons.
        context.sendBroadcast(new Intent(context, Utilities.AddReceiver.class));
        idle();
        assertEquals("FragAdd", MainActivityTest.shownTag(startedMain()));
        context.sendBroadcast(new Intent(context, Utilities.SettingReceiver.class));
        idle();
        assertEquals("FragSettings", MainActivityTest.shownTag(startedMain()));
    }
}
