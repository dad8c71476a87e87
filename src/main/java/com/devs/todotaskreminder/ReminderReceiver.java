/*
 * Turns a reminder alarm broadcast into a user notification and, for repeating reminders, moves
 * the reminder forward. onReceive parses the reminder from its JSON extra into the dto field,
 * which the notification builder and setNextReminder then read. showNotification posts the
 * notification under the reminder id, computes the next due time from the repeat label, stores it
 * and schedules a new alarm, then refreshes the live notification when that setting is on. A wake
 * lock is acquired after posting and released once that work finishes.
 */
package com.devs.todotaskreminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.devs.todotaskreminder.activity.DetailActivityDialog;
import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.utils.AppSession;
import com.devs.todotaskreminder.utils.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Reminder parsed from the current broadcast; set in onReceive before showNotification runs,
     * and read by getNotificationChanel and setNextReminder, which take no reminder argument of
     * their own.
     */
    private Reminder dto;

    public ReminderReceiver() {}

    /**
     * Builds the notification for dto, using NotificationCompat below Android O and a newly
     * created NotificationChannel from O on; tapping it opens DetailActivityDialog with the
     * reminder as JSON.
     */
    private Notification getNotificationChanel(Context context){

        Notification notification;
        String primaryText ;
        String secondaryText = dto.getDescription();
        // An empty description falls back to the app name, so the second text line is not blank.
        if (secondaryText.equals("")) secondaryText = context.getString(R.string.app_name);

        Intent intent = new Intent(context,DetailActivityDialog.class);
        intent.putExtra("reminder_json", new Gson().toJson(dto));
        intent.putExtra("isHistory", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The reminder id is the request code, so each reminder gets its own PendingIntent and one
        // reminder's tap target does not replace another's; FLAG_ONE_SHOT lets it be sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,dto.getId(),intent,PendingIntent.FLAG_ONE_SHOT);

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
            primaryText = dto.getTitle();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_notf_lolipop);
                builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            builder.setTicker(primaryText);
            builder.setContentTitle(primaryText);
            builder.setContentText(secondaryText);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Below O, lights, vibration and sound are set on each notification; from O on they
            // belong to the channel instead.
            builder.setLights(Color.RED, 3000, 3000);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);


            AppSession appSession = AppSession.getInstance(context);
            if (appSession.isVibrationEnable())
                builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            if(appSession.isSoundEnable()){
                builder.setSound(Uri.parse(appSession.getRingtone()));
            }

            notification = builder.build();
        }else{
            primaryText = dto.getTitle();
            AppSession appSession = AppSession.getInstance(context);

            // The channel id includes the current time, so every notification creates a new
            // channel. An existing channel's sound and importance cannot be changed by the app, so
            // a new channel takes up the current sound and vibration preferences.
            String primary = "todotask.chanel" + System.currentTimeMillis();
            NotificationChannel channel;

            int importance = NotificationManager.IMPORTANCE_HIGH;
            // With sound off the channel drops to low importance, which on O and later posts the
            // notification without sound.
            if(!appSession.isSoundEnable())
                importance = NotificationManager.IMPORTANCE_LOW;

            channel = new NotificationChannel(primary,"ToDo2",importance);
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            if(appSession.isVibrationEnable())channel.enableVibration(true);
            if(appSession.isSoundEnable()){
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(Uri.parse(appSession.getRingtone()),attributes);

            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel has to be registered before the builder below uses its id, or the
            // notification is not shown on O and later.
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context,primary);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(primaryText);
            builder.setContentTitle(primaryText);
            builder.setContentText(secondaryText);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_notf_lolipop);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            builder.setContentIntent(pendingIntent);

            notification= builder.build();
        }

        return notification;
    }

    /**
     * Saves the new due time for dto in the database, then schedules an alarm for a copy of dto
     * that carries that time; all other fields are copied unchanged.
     */
    private void setNextReminder(Calendar nextReminderCal, Context context){
        DBHelper.getInstance(context).updateReminderDate(dto.getId(),nextReminderCal.getTimeInMillis());
        Reminder reminder= new Reminder();
        reminder.setId(dto.getId());
        reminder.setTitle(dto.getTitle());
        reminder.setDescription(dto.getDescription());
        reminder.setRepeat(dto.getRepeat());
        reminder.setRemindDT(nextReminderCal.getTimeInMillis());
        reminder.setCreateDT(dto.getCreateDT());
        Utilities.getInstance(context).setAlarm(reminder);
    }

    private void showNotification(Context context, Reminder reminder){
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(reminder.getId(), getNotificationChanel(context));

            PowerManager pm =(PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on while the lock is
            // held, from here until the release at the end of the try block.
            PowerManager.WakeLock wakeLock=pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"ToDoReminder");
            wakeLock.acquire();


            Calendar nextReminderCal = Calendar.getInstance();
            // The next time is computed from the scheduled time rather than from now, so a late
            // delivery keeps the original time of day; for example, a Daily reminder due at 9:00
            // on the 5th moves to 9:00 on the 6th.
            nextReminderCal.setTimeInMillis(reminder.getRemindDT());
            switch (reminder.getRepeat()){
                case "Daily":
                    nextReminderCal.add(Calendar.DAY_OF_MONTH,1);
                    setNextReminder(nextReminderCal,context);
                    break;
                case "Weekly":
                    nextReminderCal.add(Calendar.DAY_OF_MONTH,7);
                    setNextReminder(nextReminderCal,context);
                    break;
                case "Monthly":
                    // Calendar.add clamps to the length of the target month: Monthly from 31
                    // January gives 28 or 29 February.
                    nextReminderCal.add(Calendar.MONTH,1);
                    setNextReminder(nextReminderCal,context);
                    break;
                case "Quarterly":
                    nextReminderCal.add(Calendar.MONTH,3);
                    setNextReminder(nextReminderCal,context);
                    break;
                case "Half Yearly":
                    nextReminderCal.add(Calendar.MONTH,6);
                    setNextReminder(nextReminderCal,context);
                    break;
                case "Yearly":
                    nextReminderCal.add(Calendar.YEAR,1);
                    setNextReminder(nextReminderCal,context);
                    break;
                // Any other repeat label gets no next date, so no new alarm is set and the stored
                // date stays as it was.
                default:
                    break;
            }

            // Runs after rescheduling, so the list read here already carries the updated due date.
            if(AppSession.getInstance(context).isLiveNotificationEnable()){
                ArrayList<Reminder> remindersAll = DBHelper.getInstance(context).getReminders();
                Utilities.getInstance(context).showLiveNotification(remindersAll);
            }
            wakeLock.release();

        }catch(Exception e){
            // Exceptions are only printed; the broadcast ends without rethrowing them.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only broadcasts carrying a non-empty reminder_json extra that parses to a reminder are
        // handled; all others are ignored.
        if(intent!=null && intent.getExtras()!=null){
            String reminderJson = intent.getStringExtra("reminder_json");
            if(!TextUtils.isEmpty(reminderJson)) {
                Type type = new TypeToken<Reminder>() {}.getType();
                dto = new Gson().fromJson(reminderJson,type);
                if(dto!=null){
                    showNotification(context,dto);
                }
            }
        }
    }
}
