/*
 * Opens the Settings tab of MainActivity before each test and clicks its rows, checking that each
 * click changes the checkbox, the summary text and the matching AppSession value together. Other
 * tests cover the ringtone picker round trip and its effect on notification channels, the
 * live-notification row, the notify-before choice and how far it moves alarms earlier, clearing
 * history behind a confirm dialog, and the share, more-apps and privacy intents. The helpers read
 * views from the activity by id, and click idles after each click so handlers and dialogs settle.
 */
package com.devs.todotaskreminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.devs.todotaskreminder.activity.MainActivity;
import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.utils.AppConstants;
import com.devs.todotaskreminder.utils.AppSession;
import com.devs.todotaskreminder.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the Settings tab, row by row. */
public class SettingsTest extends AppTestBase {

    private MainActivity activity;
    private AppSession session;

    @Before
    public void openSettings() {
        session = AppSession.getInstance(context);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reuses MainActivityTest.clickTab, so every test starts on the settings screen of a
        // freshly built activity.
        MainActivityTest.clickTab(activity, R.id.navigation_settings);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void rowsFlipCheckboxSummaryAndStoredValue() {
        // Sound starts on. Turning it off sets the summary to "Disable" and disables layout_tone,
        // and turning it back on enables layout_tone again.
        assertTrue(checked(R.id.cb_sound));
        click(R.id.layout_sound);
        assertFalse(checked(R.id.cb_sound));
        assertEquals("Disable", text(R.id.tv_sound_sumary));
        assertFalse(session.isSoundEnable());
        assertFalse(activity.findViewById(R.id.layout_tone).isEnabled());
        click(R.id.layout_sound);
        assertTrue(session.isSoundEnable());
        assertTrue(activity.findViewById(R.id.layout_tone).isEnabled());

        click(R.id.layout_vibration);
        assertEquals("Disable", text(R.id.tv_vibration_sumary));
        // One assertFalse over the || requires both the checkbox and the stored flag to be off.
        assertFalse(checked(R.id.cb_vibration) || session.isVibrationEnable());

        click(R.id.layout_confirm);
        assertEquals("Disable", text(R.id.tv_confirm_sumary));
        assertFalse(checked(R.id.cb_confirm) || session.isConfirmExit());
        click(R.id.layout_confirm);
        assertEquals("Enable", text(R.id.tv_confirm_sumary));
        assertTrue(checked(R.id.cb_confirm) && session.isConfirmExit());
    }

    /**
     * Collects the display names, not the ids, of the channels the notification manager currently
     * holds.
     */
    private List<String> channelNames() {
        List<String> names = new ArrayList<>();
        for (NotificationChannel channel : notificationManager().getNotificationChannels()) {
            names.add(channel.getName().toString());
        }
        return names;
    }

    @Test
    public void pickedToneIsShownStoredAndClearsReminderChannels() {
        Reminder reminder = addReminder("call", System.currentTimeMillis() + 3600_000L, AppConstants.NO_REPEAT);
        Utilities.getInstance(context).setAlarm(reminder);
        // After the alarm is fired, both the reminder channel and the live channel are expected to
        // exist, so the later tone change has a channel to remove.
        fire(alarmFor("ToDoReminder" + reminder.getId()));
        assertTrue(channelNames().contains(AppConstants.CHANEL_REMINDER));
        assertTrue(channelNames().contains(AppConstants.CHANEL_LIVE));

        String before = session.getRingtone();
        click(R.id.layout_tone);
        // The picker is started for a result, with the currently stored tone passed as the
        // existing URI so the picker can show it as selected.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(Uri.parse(before), picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        Intent result = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone);
        // A cancelled result is ignored even though it carries a picked URI: the stored tone and
        // the reminder channel stay as they were.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, result);
        assertEquals(before, session.getRingtone());
        assertTrue(channelNames().contains(AppConstants.CHANEL_REMINDER));

        click(R.id.layout_tone);
        picker = shadowOf(activity).getNextStartedActivityForResult();
        // An OK result stores the URI as a string and shows the ringtone's title as the summary.
        // It deletes the reminder channel but keeps the live one.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        assertEquals(tone.toString(), session.getRingtone());
        assertEquals(RingtoneManager.getRingtone(context, tone).getTitle(context), text(R.id.tv_tone_sumary));
        assertFalse(channelNames().contains(AppConstants.CHANEL_REMINDER));
        assertTrue(channelNames().contains(AppConstants.CHANEL_LIVE));
    }

    @Test
    public void barRowHidesAndShowsTheLiveNotification() {
        // A reminder at the end of today gives the live notification one task to count when the
        // bar is shown again.
        addReminder("soon", endOfToday().getTimeInMillis(), AppConstants.NO_REPEAT);
        click(R.id.layout_bar);
        assertEquals("Hide", text(R.id.tv_bar_sumary));
        assertFalse(session.isLiveNotificationEnable());
        // Hiding clears the stored flag and leaves no notification posted under id 101.
        assertNull(shadowOf(notificationManager()).getNotification(101));

        click(R.id.layout_bar);
        assertEquals("Show", text(R.id.tv_bar_sumary));
        assertTrue(session.isLiveNotificationEnable());
        assertEquals("1 tasks for today", liveTitle());
    }

    @Test
    public void notifyBeforeChoiceIsStoredAndArmsAlarmsEarlier() {
        // Index 1 is stored first, so the dialog's preselected item shows that it reads the
        // session. Clicking item 3 then stores 3 and shows "15 mins before".
        session.setNotfBefore(1);
        click(R.id.layout_task);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);
        idle();
        assertEquals(3, session.getNotfBefore());
        assertEquals("15 mins before", text(R.id.tv_task_notif_sumary));

        Reminder reminder = addReminder("meeting", System.currentTimeMillis() + 3600_000L, AppConstants.NO_REPEAT);
        Utilities.getInstance(context).setAlarm(reminder);
        // With 15 minutes chosen, a reminder one hour ahead gets an alarm at remindDT minus
        // 900,000 ms, 45 minutes from now.
        assertEquals(reminder.getRemindDT() - 15 * 60_000L, alarmFor("ToDoReminder" + reminder.getId()).triggerAtTime);
    }

    @Test
    public void removeHistoryDeletesPastRemindersOnlyOnRemove() {
        long now = System.currentTimeMillis();
        addReminder("old", now - 3600_000L, AppConstants.NO_REPEAT);
        addReminder("next", now + 3600_000L, AppConstants.NO_REPEAT);
        DBHelper db = DBHelper.getInstance(context);

        click(R.id.layout_remove);
        // The negative button closes the dialog without deleting, so the one past reminder stays
        // in history.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, db.getHistoryReminders().size());

        click(R.id.layout_remove);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("REMOVE", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // REMOVE deletes only history rows: the future reminder remains in getReminders and a
        // "Deleted" toast is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getHistoryReminders().size());
        assertEquals(1, db.getReminders().size());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionShareMoreAppsAndPrivacy() {
        assertEquals("1.0  (#1)\nRelease by Sam Example", text(R.id.tv_version));

        click(R.id.tv_share);
        // Share starts a chooser that wraps the real send intent; that inner intent's text must
        // end with the short store-link string resource.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.play_store_link_short)));

        click(R.id.tv_more_apps);
        // More apps opens ACTION_VIEW on the more_apps string. The privacy row is checked only by
        // its data string.
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(activity.getString(R.string.more_apps), more.getDataString());

        click(R.id.tv_pp);
        assertEquals(activity.getString(R.string.privacy_link), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
