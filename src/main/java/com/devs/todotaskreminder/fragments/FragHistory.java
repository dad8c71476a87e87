/*
 * Shows past reminders, but first rolls each recurring one forward. For every reminder whose
 * repeat is Daily, Weekly, Monthly or Yearly, it computes the next due time at or after now, saves
 * it through DBHelper, re-arms its alarm through Utilities and drops it from the list, so only
 * other entries are shown. When the network is reported available, placeholder rows are spliced
 * into the list before it is displayed. Tapping a row opens DetailActivityDialog for a result. On
 * return, the list is either reloaded from the database or the tapped reminder is handed as JSON
 * to a new FragAdd for editing.
 */
package com.devs.todotaskreminder.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devs.todotaskreminder.R;
import com.devs.todotaskreminder.activity.DetailActivityDialog;
import com.devs.todotaskreminder.activity.MainActivity;
import com.devs.todotaskreminder.adapter.ReminderAdapter;
import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.utils.AppConstants;
import com.devs.todotaskreminder.utils.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

public class FragHistory extends Fragment implements ReminderAdapter.ItemClickListener {

    public static final String TAG = FragHistory.class.getSimpleName();
    /**
     * Request code for the detail dialog; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_HISTORY = 2;
    /**
     * Number of real rows between consecutive ad placeholders; see the insertion loop in showData.
     */
    private static final int AD_PER_ITEM = 5;

    RecyclerView recyclerView;
    TextView tvmsg;

    private ReminderAdapter adapter;
    private ArrayList<Reminder> reminders;
    private DBHelper dbHelper;
    private Utilities utilities;
    /**
     * Reminder last tapped in onItemClick, kept so the edit branch of onActivityResult can
     * serialise it after the dialog returns; it is null until a row is tapped.
     */
    private Reminder reminder;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        utilities = Utilities.getInstance(getActivity());
        dbHelper = DBHelper.getInstance(getActivity());

        // Loaded once per view creation; the loop below edits this same list in place before it is
        // handed to the adapter.
        reminders = DBHelper.getInstance(getActivity()).getHistoryReminders();

        // size is a local copy of the length so it can shrink in step with each removal.
        int size = reminders.size();
        for (int i = 0; i < size; i++) {
            final Reminder reminder = reminders.get(i);
            // Repeat values other than the four cases below match nothing, so those reminders are
            // left unchanged and stay in the list.
            switch (reminder.getRepeat()) {

                case "Daily":

                    Calendar calNow1 = Calendar.getInstance();
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTimeInMillis(reminder.getRemindDT());
                    // Step one period past the stored time, then keep stepping while still before
                    // now; the result is the first occurrence at or after now. Example: stored Jan
                    // 1 09:00 and now Jan 3 12:00 gives Jan 2 09:00, then Jan 3 09:00 (both before
                    // now), then Jan 4 09:00, which ends the loop.
                    calendar1.add(Calendar.DATE, 1);
                    while (calendar1.before(calNow1)) {
                        calendar1.add(Calendar.DATE, 1);
                    }

                    // The database, the in-memory object and the alarm all get the new time; the
                    // object is updated before setAlarm so the reminder handed to it already
                    // carries the new time.
                    dbHelper.updateReminderDate(reminder.getId(), calendar1.getTimeInMillis());
                    reminder.setRemindDT(calendar1.getTimeInMillis());
                    utilities.setAlarm(reminder);
                    // Removing shifts the next element into index i, so both i and size are
                    // reduced; the loop then revisits that index and stops at the new end.
                    reminders.remove(i);
                    i--;
                    size--;

                    break;

                case "Weekly":

                    Calendar calNow2 = Calendar.getInstance();
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTimeInMillis(reminder.getRemindDT());
                    // Same roll-forward as Daily, in seven-day steps.
                    calendar2.add(Calendar.DATE, 7);
                    while (calendar2.before(calNow2)) {
                        calendar2.add(Calendar.DATE, 7);
                    }

                    dbHelper.updateReminderDate(reminder.getId(), calendar2.getTimeInMillis());
                    reminder.setRemindDT(calendar2.getTimeInMillis());
                    utilities.setAlarm(reminder);
                    reminders.remove(i);
                    i--;
                    size--;

                    break;

                case "Monthly":

                    Calendar calNow3 = Calendar.getInstance();
                    Calendar calendar3 = Calendar.getInstance();
                    calendar3.setTimeInMillis(reminder.getRemindDT());
                    // Calendar.add clamps the day to the month's length, so Jan 31 plus one month
                    // gives Feb 28 (or 29), and later steps carry on from that clamped day.
                    calendar3.add(Calendar.MONTH, 1);

                    while (calendar3.before(calNow3)) {
                        calendar3.add(Calendar.MONTH, 1);
                    }

                    dbHelper.updateReminderDate(reminder.getId(), calendar3.getTimeInMillis());
                    reminder.setRemindDT(calendar3.getTimeInMillis());
                    utilities.setAlarm(reminder);

                    reminders.remove(i);
                    i--;
                    size--;

                    break;

                case "Yearly":

                    Calendar calNow4 = Calendar.getInstance();
                    Calendar calendar4 = Calendar.getInstance();
                    calendar4.setTimeInMillis(reminder.getRemindDT());
                    // Yearly step; Feb 29 plus one year becomes Feb 28 by the same clamping.
                    calendar4.add(Calendar.YEAR, 1);

                    while (calendar4.before(calNow4)) {
                        calendar4.add(Calendar.YEAR, 1);
                    }

                    dbHelper.updateReminderDate(reminder.getId(), calendar4.getTimeInMillis());
                    reminder.setRemindDT(calendar4.getTimeInMillis());
                    utilities.setAlarm(reminder);

                    reminders.remove(i);
                    i--;
                    size--;

                    break;
            }
        }

        // The list passed here is the one that showData later fills with ad placeholders before
        // refreshing the adapter with notifyDataSetChanged.
        adapter = new ReminderAdapter(getActivity(), reminders, true);
        adapter.setClickListener(this);

        recyclerView = view.findViewById(R.id.rv_reminders);
        tvmsg = view.findViewById(R.id.tv_msg);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        showData();

    }

    /**
     * Chooses between the empty-list message and the list. It is used for the first display and
     * again for the reload after a delete in onActivityResult.
     */
    private void showData() {
        if (reminders == null || reminders.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            tvmsg.setVisibility(View.VISIBLE);
        } else {

            // Ad rows are added only when the network is reported available. i jumps by
            // AD_PER_ITEM + 1 to skip over each inserted row, and j grows by one per insertion to
            // track the list length. With 12 reminders, rows go in at 5 (j becomes 13) and then at
            // 11 (j becomes 14), and i = 17 ends the loop; 5 reminders get one row at the end, and
            // 4 get none.
            if (utilities.isNetworkAvailable()) {
                // insert an ad placeholder after every AD_PER_ITEM entries
                for (int i = AD_PER_ITEM, j = reminders.size(); i <= j; i += AD_PER_ITEM + 1, j++) {

                    Reminder reminder = new Reminder();
                    // VIEW_TYPE_AD marks the row as a placeholder rather than a stored reminder.
                    reminder.setViewType(AppConstants.VIEW_TYPE_AD);
                    reminders.add(i, reminder);

                }
            }

            recyclerView.setVisibility(View.VISIBLE);
            tvmsg.setVisibility(View.GONE);
            // Posting defers the refresh until the current work on the UI thread has finished,
            // after the visibility changes above.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Only RESULT_OK results from the detail dialog are handled. The "for" extra picks the path:
     * "delete" reloads the list, and any other value takes the edit path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HISTORY && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("for").equals("delete")) {

                // The list is cleared and refilled rather than replaced, so the same list object
                // is kept. Old ad placeholders go with the clear, and showData inserts fresh ones.
                reminders.clear();
                reminders.addAll(DBHelper.getInstance(getActivity()).getHistoryReminders());
                showData();

            } else {

                Bundle bundle = new Bundle();
                bundle.putString("from", "edit");
                // The edit path uses the reminder stored by onItemClick, serialised with Gson as
                // FragAdd's argument alongside the "from" marker.
                bundle.putString("reminder_json", new Gson().toJson(reminder));

                ((MainActivity) getActivity()).selectTabAt(1);
                FragAdd fragAdd = new FragAdd();
                fragAdd.setArguments(bundle);
                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                // The new FragAdd replaces whatever fragment currently sits in the activity's
                // fragment_container.
                fragmentTransaction.replace(R.id.fragment_container, fragAdd, "FragAdd");
                fragmentTransaction.commit();

            }

        }

    }

    @Override
    public void onItemClick(View view, int position) {

        // position is read against reminders, the same list that holds any ad placeholders, so
        // indexes match the rows that showData built.
        reminder = reminders.get(position);

        Intent intent = new Intent(getActivity(), DetailActivityDialog.class);
        intent.putExtra("reminder_json", new Gson().toJson(reminder));
        intent.putExtra("isHistory", true);

        // On Lollipop and above, the tapped view is shared with the dialog through a scene
        // transition named by transit_reminder. Older versions start the dialog plainly, with the
        // same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivityForResult(
                    intent, REQUEST_HISTORY, ActivityOptions
                            .makeSceneTransitionAnimation(getActivity(), view,
                                    getString(R.string.transit_reminder))
                            .toBundle());
        } else {
            startActivityForResult(intent, REQUEST_HISTORY);
        }
    }

}
