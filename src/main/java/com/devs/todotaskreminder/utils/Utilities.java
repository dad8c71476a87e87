/*
 * Gathers app-wide helpers around a lazily created singleton that keeps the application context in
 * a static field, so getInstance(Context) has to run before the alarm, formatting, network and
 * notification helpers that read it. Reminder alarms are scheduled through AlarmManager as
 * broadcasts to ReminderReceiver, and a daily alarm goes to DailyBadgeReceiver. Each stop method
 * rebuilds the same PendingIntent so that its cancel matches the alarm. showLiveNotification
 * counts today's reminders and posts an ongoing notification built from a cached custom layout,
 * whose add and settings buttons reopen MainActivity with a "from" extra. Date range starts, date
 * formatting and an exit dialog round it out.
 */
package com.devs.todotaskreminder.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.devs.todotaskreminder.DailyBadgeReceiver;
import com.devs.todotaskreminder.MyApplication;
import com.devs.todotaskreminder.R;
import com.devs.todotaskreminder.ReminderReceiver;
import com.devs.todotaskreminder.activity.MainActivity;
import com.devs.todotaskreminder.dto.Reminder;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utilities {
    /**
     * Application context stored by getInstance(Context) and read by the alarm, network,
     * notification and formatting helpers; it stays null until that overload has run once.
     */
    private static Context context;

    private ConnectivityManager cm;

    private static Utilities mUtilities = null;

    /**
     * Shared layout for the live notification, created on first use and then refilled by each
     * getNotificationChanel call instead of being rebuilt.
     */
    private static RemoteViews remoteViews = null;

    /**
     * Returns the single instance without touching the stored context, so any helper that needs
     * the context relies on getInstance(Context) having run first.
     */
    public static Utilities getInstance() {
        if (mUtilities == null) {
            synchronized (Utilities.class) {
                mUtilities = new Utilities();
            }
        }

        return mUtilities;
    }

    public static Utilities getInstance(Context context) {
        // The application context is kept rather than the caller's, so a passed activity is not
        // held by the static field; it is replaced on every call, even when the instance already
        // exists.
        Utilities.context = context.getApplicationContext();
        if (mUtilities == null) {
            synchronized (Utilities.class) {
                mUtilities = new Utilities();
            }
        }
        return mUtilities;
    }

    /**
     * Below Android O it uses the compat builder at minimum priority; from O on it first registers
     * a low-importance channel, which the channel builder requires. noTasks decides the badge and
     * texts: 3 shows the badge "3" and the title "3 tasks for today", while 0 hides the badge and
     * invites the user to create a task.
     */
    private Notification getNotificationChanel(Context context, int noTasks) {
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.customnotification);
        }
        Intent defaultIntent = new Intent(context, MainActivity.class);
        defaultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the body brings MainActivity to the top and clears activities above it, instead
        // of stacking a new copy.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.icon72);
            mBuilder.setTicker(context.getString(R.string.app_name));
            mBuilder.setAutoCancel(false);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setContent(remoteViews);
            mBuilder.setOngoing(true);
            mBuilder.setPriority(Notification.PRIORITY_MIN);
            notification = mBuilder.build();
        } else {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("todotask.chanel", "ToDo1", importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Registering a channel whose id already exists is allowed, so repeating this on every
            // refresh does not fail.
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(context, "todotask.chanel");
            builder.setSmallIcon(R.drawable.ic_notf_lolipop);
            builder.setTicker(context.getString(R.string.app_name));
            builder.setAutoCancel(false);
            builder.setContentIntent(resultPendingIntent);
            builder.setContent(remoteViews);
            builder.setOngoing(true);
            notification = builder.build();
        }

        // The layout can be filled after build() because the built notification holds this same
        // RemoteViews object, and the caller posts it only after these calls.
        remoteViews.setImageViewResource(R.id.iv_appicon, R.drawable.icon72);
        remoteViews.setImageViewResource(R.id.iv_add, R.drawable.ic_add);
        remoteViews.setImageViewResource(R.id.iv_settings, R.drawable.ic_setting);
        if (noTasks > 0) {
            remoteViews.setTextViewText(R.id.tv_badge, noTasks + "");
            remoteViews.setViewVisibility(R.id.tv_badge, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tv_title, noTasks + " tasks for today");
            remoteViews.setTextViewText(R.id.tv_content, "Tap to view");
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so the other views
            // do not shift.
            remoteViews.setViewVisibility(R.id.tv_badge, View.INVISIBLE);
            remoteViews.setTextViewText(R.id.tv_title, "No tasks for today");
            remoteViews.setTextViewText(R.id.tv_content, "Tap to create task");
        }

        Intent intent1 = new Intent(context, MainActivity.class);
        intent1.putExtra("from", "notification_add");
        intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request codes 0, 1 and 2 keep the three PendingIntents apart. The intents differ only in
        // extras, which PendingIntent matching ignores, so a shared code with FLAG_UPDATE_CURRENT
        // would make them one intent carrying the last extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent2 = new Intent(context, MainActivity.class);
        intent2.putExtra("from", "notification_settings");
        intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent2 = PendingIntent.getActivity(context, 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.iv_add, pIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_settings, pIntent2);

        return notification;
    }

    /**
     * Broadcast entry points that open MainActivity with the same "from" extras as the
     * notification buttons, after a toast names the action.
     */
    public static class AddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "add", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("from", "notification_add");
            // NEW_TASK is needed because a receiver's context is not an activity; REORDER_TO_FRONT
            // brings an existing MainActivity forward instead of creating another.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(i);
        }
    }

    public static class SettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "settings", Toast.LENGTH_SHORT).show();
            Intent i1 = new Intent(context, MainActivity.class);
            i1.putExtra("from", "notification_settings");
            i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(i1);
        }
    }

    /**
     * Shows a list of rate and more-apps links with EXIT and CANCEL buttons. context1 must be a
     * MainActivity, because EXIT casts it in order to finish it.
     */
    public void dialogConfirmExit(String strMessage, String title, final Context context1) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context1);
        dialog.setTitle(title);
        dialog.setItems(new CharSequence[]
                        {"RATE APP", "MORE APPS"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The store link is keyed by this app's own package name.
                                String p = context1.getPackageName();
                                try {//if play store installed will redirect to play store
                                    context1.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + p)));
                                } catch (ActivityNotFoundException anfe) {
                                    //otherwise it will redirect to web
                                    context1.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + p)));
                                }
                                break;
                            case 1:
                                Intent in = null;
                                // These links are read through the static application context, not
                                // context1, so getInstance(Context) must have run; any exception
                                // from the first link falls back to the second.
                                try {
                                    in = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.more_apps)));
                                    context1.startActivity(in);
                                } catch (Exception e) {
                                    // fall back to the alternative link
                                    in = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(context.getString(R.string.see_more_apps_link)));
                                    context1.startActivity(in);
                                }

                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.setPositiveButton("EXIT",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        ((MainActivity) context1).finish();
                    }
                });

        // CANCEL needs no code, since the dialog dismisses itself when a button is pressed.
        dialog.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Formats datetime with the given SimpleDateFormat pattern in the default locale. With
     * flagCompareWithToday it first returns the today string for a time on the current day. It
     * returns the tomorrow string when moving the time back one day lands on today: 09:00 tomorrow
     * minus a day is 09:00 today, so tomorrow is returned. All other times fall through to the
     * pattern.
     */
    public String getFormattedDateTime(long datetime, String format,
                                       boolean flagCompareWithToday) {
        if (flagCompareWithToday) {
            if (DateUtils.isToday(datetime)) {
                return context.getString(R.string.today);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(datetime);
                calendar.add(Calendar.DATE, -1);
                if (DateUtils.isToday(calendar.getTimeInMillis())) {
                    return context.getString(R.string.tomorrow);
                }
            }

        }
        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        String formattedDate = formatter.format(new Date(datetime));
        return formattedDate;
    }


    /*sets alarm with specific date and time*/
    public void setAlarm(Reminder reminder) {
        MyApplication.log(this.getClass().getName(), "setAlarm id : " + reminder.getId());
        // The data Uri with the reminder id, together with the id as request code, gives each
        // reminder its own PendingIntent, and stopAlarm builds the same pair to cancel it. The
        // JSON extra is ignored by matching, so FLAG_UPDATE_CURRENT swaps in the latest reminder
        // when rescheduling.
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setData(Uri.parse("ToDoReminder" + reminder.getId()));
        intent.putExtra("reminder_json", new Gson().toJson(reminder));
        PendingIntent sender = PendingIntent.getBroadcast(context,
                reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The user's lead time is looked up by the index stored in AppSession and subtracted from
        // the due time; if that entry were 900000 ms, a 10:00 reminder would fire at 09:45.
        long notificationBeforeTime = AppConstants.NOTF_BEFORE_VALUE[AppSession
                .getInstance(context)
                .getNotfBefore()];
        // set() replaces any alarm already holding an equal PendingIntent, so rescheduling a
        // reminder leaves one alarm, not two.
        am.set(AlarmManager.RTC_WAKEUP, reminder.getRemindDT() - notificationBeforeTime, sender);
    }




    /*sets alarm to calculate reminder badge*/
    public void setAlarm4ReminderBadge() {
        // The fixed Uri and request code 123 must match stopAlarm4ReminderBadge for its cancel to
        // find this alarm.
        Intent intent = new Intent(context, DailyBadgeReceiver.class);
        intent.setData(Uri.parse("ReminderBadge"));
        PendingIntent sender = PendingIntent.getBroadcast(context,
                123, intent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Targets 00:05 on the next day while seconds and milliseconds keep their current values,
        // so a call at 14:30:20 fires at 00:05:20 the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 5);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }


    /**
     * Rebuilds the PendingIntent with the same component, data Uri and request code that setAlarm
     * uses, since cancel matches on these; cancelling an id with no pending alarm has no effect.
     */
    public void stopAlarm(int id) {
        MyApplication.log(this.getClass().getName(), "stopAlarm id : " + id);
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setData(Uri.parse("ToDoReminder" + id));
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    public void stopAlarm4ReminderBadge() {
        Intent intent = new Intent(context, DailyBadgeReceiver.class);
        intent.setData(Uri.parse("ReminderBadge"));
        PendingIntent sender = PendingIntent.getBroadcast(context, 123, intent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Start of the day 30 days back: shift the date, then zero the clock, so at 15:42 on the 31st
     * of a month this gives 00:00 on the 1st.
     */
    public long getLast30Day() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        calendar = clearTimes(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Same pattern with a seven-day shift; getYesterday and getToday below shift by one day and by
     * none.
     */
    public long getLast7Day() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        calendar = clearTimes(calendar);
        return calendar.getTimeInMillis();
    }

    public long getYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        calendar = clearTimes(calendar);
        return calendar.getTimeInMillis();
    }

    public long getToday() {
        Calendar calendar = Calendar.getInstance();
        calendar = clearTimes(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Mutates and returns the calendar it is given, zeroing hour, minute, second and millisecond
     * so that only the date remains.
     */
    private Calendar clearTimes(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * True only when an active network exists and reports itself connected; no active network or
     * any exception yields false. The manager is stored in cm on each call.
     */
    public boolean isNetworkAvailable() {
        boolean status = false;
        try {
            cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Counts reminders due on the current calendar day, then posts the live notification under id
     * 101, replacing any earlier one; removeLiveNotification cancels that same id.
     */
    public void showLiveNotification(List<Reminder> reminders) {
        int noTasks = 0;
        Calendar calToday = Calendar.getInstance();
        Calendar calReminder = Calendar.getInstance();
        for (Reminder reminder :
                reminders) {
            calReminder.setTimeInMillis(reminder.getRemindDT());
            // Both calendars are cut to midnight before comparing. clearTimes changes calToday in
            // place, which changes nothing on later passes because it is already at midnight. A
            // reminder at 18:00 today counts; one at 00:30 tomorrow does not.
            if (clearTimes(calToday).equals(clearTimes(calReminder))) {
                noTasks++;
            }
        }
        ((NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE))
                .notify(101, getNotificationChanel(context, noTasks));
    }

    /**
     * Uses the context passed in rather than the stored one, so it works even before
     * getInstance(Context) has run.
     */
    public void removeLiveNotification(Context context) {
        ((NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE))
                .cancel(101);
    }

}
