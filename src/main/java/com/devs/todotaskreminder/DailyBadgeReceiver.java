/*
 * Refreshes the ongoing live notification that lists stored reminders when its broadcast arrives,
 * reading every reminder from the database and then either stopping or re-arming the badge alarm.
 */
package com.devs.todotaskreminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.utils.AppSession;
import com.devs.todotaskreminder.utils.Utilities;

import java.util.List;

public class DailyBadgeReceiver extends BroadcastReceiver {

    private Utilities utilities;
    private AppSession appSession;

    @Override
    public void onReceive(Context context, Intent intent) {
        appSession = AppSession.getInstance(context);
        utilities = Utilities.getInstance(context);

        List<Reminder> list= DBHelper.getInstance(context).getReminders();
        // With an empty list the badge alarm is stopped and no notification is drawn.
        if(list.size()<1){
            utilities.stopAlarm4ReminderBadge();
        }else{
            // When the setting is off, nothing is drawn and setAlarm4ReminderBadge is not called,
            // so the refresh is not scheduled again from here.
            if(appSession.isLiveNotificationEnable()) {
                utilities.showLiveNotification(list);
                utilities.setAlarm4ReminderBadge();
            }
        }
    }
}
