package com.devs.todotaskreminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the app's singletons outlive a test in one JVM, so each test starts clean. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;

    @Before
    public void resetApp() throws Exception {
        Field field = DBHelper.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        field.set(null, null);
        MyApplication.isAppOpen = false;
        context = RuntimeEnvironment.getApplication();
        // The host's media set-up: Robolectric knows no media until told, and the Settings
        // screen reads the tone's title at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        syncClock();
    }

    /**
     * The host's clock: Robolectric's Android classes count time from 1970 until told otherwise,
     * while the app's own code reads the real clock. This sets the first to the second.
     */
    protected static void syncClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    protected Reminder addReminder(String title, long remindDT, String repeat) {
        Reminder reminder = new Reminder();
        reminder.setTitle(title);
        reminder.setDescription("about " + title);
        reminder.setRemindDT(remindDT);
        reminder.setCreateDT(System.currentTimeMillis());
        reminder.setRepeat(repeat);
        reminder.setId(DBHelper.getInstance(context).addReminder(reminder));
        return reminder;
    }

    /** Today at 23:59:59: still today, and later than any test's "now". */
    protected static Calendar endOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 59);
        return today;
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    protected NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The title that the live notification shows. */
    protected String liveTitle() {
        Notification live = shadowOf(notificationManager()).getNotification(101);
        return ((TextView) live.contentView.apply(context, null).findViewById(R.id.tv_title)).getText().toString();
    }

    /** The armed alarm whose intent carries this data, or null. */
    protected ShadowAlarmManager.ScheduledAlarm alarmFor(String data) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (data.equals(shadowOf(alarm.operation).getSavedIntent().getDataString())) return alarm;
        }
        return null;
    }

    /** Fires an armed alarm as AlarmManager does: its PendingIntent is sent. */
    protected void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        idle();
    }

    /** Measures and lays the view out 480 px wide and the given height tall. */
    protected static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
