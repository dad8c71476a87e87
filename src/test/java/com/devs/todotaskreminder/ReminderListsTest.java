/*
 * Builds MainActivity over reminders added to the database and inspects the Upcoming and History
 * pages, which are found among the child fragments of the fragment in fragment_container. The
 * checks cover sort order, the ad placeholder row after five reminders, date labels and left-bar
 * colours, the empty state, moving past repeating reminders to their next alarm time, and a schema
 * upgrade. Row taps are read back by decoding the Gson JSON extra of the DetailActivityDialog
 * intent that the tap starts for a result.
 */
package com.devs.todotaskreminder;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.devs.todotaskreminder.activity.DetailActivityDialog;
import com.devs.todotaskreminder.activity.MainActivity;
import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.fragments.FragHistory;
import com.devs.todotaskreminder.fragments.FragUpcoming;
import com.devs.todotaskreminder.utils.AppConstants;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: the Upcoming and History pages of the Reminders tab. */
public class ReminderListsTest extends AppTestBase {

    /**
     * HOUR is a long, so products such as 400 * 24 * HOUR (34,560,000,000) are computed in long
     * arithmetic and do not wrap at the int limit.
     */
    static final long HOUR = 60 * 60 * 1000L;

    /**
     * Idles, then returns the first child fragment of the container fragment that is an instance
     * of type. If none is attached, fails with an AssertionError naming the class.
     */
    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        idle();
        Fragment reminders = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment fragment : reminders.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lays the list out tall enough to hold every row. */
    static RecyclerView list(Fragment page) {
        RecyclerView rv = page.getView().findViewById(R.id.rv_reminders);
        idle();
        layOut(rv, 20000);
        return rv;
    }

    /**
     * Reads tv_note from the bound row at this position; the list must already be laid out, or the
     * holder is null and this throws.
     */
    static String title(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_note)).getText().toString();
    }

    /** Taps a row and returns the reminder that the detail dialog was opened for. */
    static Reminder tap(MainActivity activity, RecyclerView rv, int position) {
        // Takes the next intent started for a result, so each tap must be read exactly once. The
        // class-name check fails if a row opens anything other than the detail dialog.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivityDialog.class.getName(), started.intent.getComponent().getClassName());
        return new Gson().fromJson(started.intent.getStringExtra(AppConstants.REMINDER_JSON), Reminder.class);
    }

    @Test
    public void adPlaceholderRowAfterFiveUpcomingKeepsTapsOnTheirReminders() {
        long now = System.currentTimeMillis();
        // Six reminders one to six hours ahead are added in reverse, so their order must come from
        // sorting by time. That puts task 1 to task 5 at positions 0 to 4, the ad at 5 and task 6
        // at 6, seven children in all. Tapping 6 must open task 6, not its neighbour.
        for (int i = 6; i >= 1; i--) addReminder("task " + i, now + i * HOUR, AppConstants.NO_REPEAT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(page(activity, FragUpcoming.class));

        assertEquals(7, rv.getChildCount());
        assertEquals(AppConstants.VIEW_TYPE_AD, rv.findViewHolderForAdapterPosition(5).getItemViewType());
        assertEquals("task 5", title(rv, 4));
        assertEquals("task 6", tap(activity, rv, 6).getTitle());
    }

    @Test
    public void adPlaceholderRowAfterFivePastReminders() {
        long now = System.currentTimeMillis();
        // History is newest first: past 1 to past 5 fill positions 0 to 4, the ad row sits at 5
        // and past 6 at 6.
        for (int i = 1; i <= 6; i++) addReminder("past " + i, now - i * HOUR, AppConstants.NO_REPEAT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(page(activity, FragHistory.class));

        assertEquals(7, rv.getChildCount());
        assertEquals(AppConstants.VIEW_TYPE_AD, rv.findViewHolderForAdapterPosition(5).getItemViewType());
        assertEquals("past 6", tap(activity, rv, 6).getTitle());
    }

    static int barColour(RecyclerView rv, int position) {
        View bar = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.left_bar);
        return ((ColorDrawable) bar.getBackground()).getColor();
    }

    static String date(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_date)).getText().toString();
    }

    @Test
    public void upcomingSoonestFirstWithDayColoursAndLiveNotification() {
        // All three times are derived from endOfToday, so "today" is one day before "tomorrow" and
        // five days before "later". They are added out of order to check that the soonest comes
        // first.
        Calendar today = endOfToday();
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        Calendar later = (Calendar) today.clone();
        later.add(Calendar.DATE, 5);
        addReminder("later", later.getTimeInMillis(), AppConstants.NO_REPEAT);
        addReminder("tomorrow", tomorrow.getTimeInMillis(), AppConstants.NO_REPEAT);
        addReminder("today", today.getTimeInMillis(), AppConstants.NO_REPEAT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(page(activity, FragUpcoming.class));

        assertEquals("today", title(rv, 0));
        assertEquals("Today", date(rv, 0));
        assertEquals(activity.getColor(R.color.today), barColour(rv, 0));
        assertEquals("Tomorrow", date(rv, 1));
        assertEquals(activity.getColor(R.color.tomorrow), barColour(rv, 1));
        assertEquals("later", title(rv, 2));
        assertEquals(activity.getColor(R.color.other), barColour(rv, 2));
        // Only the "today" reminder falls on today, so the live notification title counts 1.
        assertEquals("1 tasks for today", liveTitle());
    }

    @Test
    public void databaseUpgradeRecreatesTheReminderTable() {
        addReminder("old", System.currentTimeMillis() + HOUR, AppConstants.NO_REPEAT);
        DBHelper db = DBHelper.getInstance(context);
        // Calls onUpgrade directly from version 1 to 2 on the writable database. The reminder
        // added before it is expected to be gone, so no rows survive the upgrade.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertTrue(db.getReminders().isEmpty());
    }

    @Test
    public void emptyUpcomingShowsSwingingChairAndAddGoesToAddTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(activity, FragUpcoming.class).getView();
        // With no reminders the list is GONE and ll_error is shown with an animation set on
        // iv_chair. btn_add switches the main activity to the add tab.
        assertEquals(View.GONE, page.findViewById(R.id.rv_reminders).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_error).getVisibility());
        assertNotNull(page.findViewById(R.id.iv_chair).getAnimation());
        page.findViewById(R.id.btn_add).performClick();
        assertEquals("FragAdd", MainActivityTest.shownTag(activity));
    }

    @Test
    public void historyNewestFirstAndPastRepeatsMoveToTheirNextTime() {
        // now is captured once and reused both for the stored times and for the expected alarm
        // times.
        long now = System.currentTimeMillis();
        addReminder("older", now - 3 * HOUR, AppConstants.NO_REPEAT);
        addReminder("newer", now - HOUR, AppConstants.NO_REPEAT);
        String[] repeats = {AppConstants.DAILY, AppConstants.WEAKLY, AppConstants.MONTHLY, AppConstants.YEARLY};
        int[][] steps = {{Calendar.DATE, 1}, {Calendar.DATE, 7}, {Calendar.MONTH, 1}, {Calendar.YEAR, 1}};
        Reminder[] repeating = new Reminder[repeats.length];
        for (int i = 0; i < repeats.length; i++) {
            // Each repeating reminder starts 400 days minus an hour in the past, beyond one step
            // of every repeat kind. For example, the yearly one needs two steps, because one year
            // on it is still about a month in the past.
            repeating[i] = addReminder(repeats[i], now - 400 * 24 * HOUR + HOUR, repeats[i]);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(page(activity, FragHistory.class));

        // Only the two past one-off reminders are listed, newest first; the four repeating ones
        // are expected to have moved forward out of history.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("newer", title(rv, 0));
        assertEquals("older", title(rv, 1));
        assertEquals(activity.getColor(R.color.hind_disabled_text), barColour(rv, 0));
        for (int i = 0; i < repeats.length; i++) {
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(repeating[i].getRemindDT());
            do next.add(steps[i][0], steps[i][1]); while (next.getTimeInMillis() < now);
            assertEquals(repeats[i], next.getTimeInMillis(), alarmFor("ToDoReminder" + repeating[i].getId()).triggerAtTime);
        }
        // getReminders counts four even though six rows were added, matching the four rescheduled
        // repeats; the two past one-offs are not among them.
        assertEquals(repeats.length, DBHelper.getInstance(context).getReminders().size());
    }
}
