/*
 * Re-creates the reminder alarms when its broadcast arrives: it schedules an alarm for every
 * stored reminder and, if the live-notification setting is on, redraws the live notification from
 * the same list.
 */
package com.devs.todotaskreminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.utils.AppSession;
import com.devs.todotaskreminder.utils.Utilities;

import java.util.ArrayList;

public class ReminderReceiverBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<Reminder> reminders = DBHelper.getInstance(context).getReminders();
        // Every stored reminder goes to setAlarm as stored, with no filtering by date.
        for(Reminder reminder : reminders){
            Utilities.getInstance(context).setAlarm(reminder);
        }

        if(AppSession.getInstance(context).isLiveNotificationEnable()) Utilities.getInstance(context).showLiveNotification(reminders);

    }
}
