/*
 * Lists the stored reminders in a RecyclerView, or a swinging-chair empty message when there are
 * none, and opens a detail dialog when one is tapped. onViewCreated loads the list from DBHelper,
 * wires the adapter and views, and calls showData, which inserts ad placeholder items and
 * refreshes the live notification. The result from the dialog either reloads the list after a
 * delete or opens FragAdd in edit mode for the tapped reminder. The reminders list and the
 * reminder field are shared between these callbacks, so onItemClick must run before an edit result
 * arrives.
 */
package com.devs.todotaskreminder.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.devs.todotaskreminder.R;
import com.devs.todotaskreminder.activity.DetailActivityDialog;
import com.devs.todotaskreminder.activity.MainActivity;
import com.devs.todotaskreminder.adapter.ReminderAdapter;
import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.utils.AppConstants;
import com.devs.todotaskreminder.utils.AppSession;
import com.devs.todotaskreminder.utils.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class FragUpcoming extends Fragment implements ReminderAdapter.ItemClickListener {
    public static final String TAG = FragUpcoming.class.getSimpleName();
    /**
     * Number of real reminders between ad placeholder items that showData inserts.
     */
    private static final int AD_PER_ITEM = 5;
    /**
     * Request code sent with the detail dialog launch; onActivityResult ignores results with any
     * other code.
     */
    private static final int REQUEST_UPCOMING = 1;
    private ImageView ivChair;
    LinearLayout llMsg;
    RecyclerView recyclerView;
    private ReminderAdapter adapter;
    private AppSession appSession;
    /**
     * Last tapped reminder, set in onItemClick and serialized into the edit bundle when the dialog
     * returns.
     */
    private Reminder reminder;
    /**
     * Reminders read from DBHelper and handed to the adapter; showData also adds ad placeholders
     * to this list, so positions can point at ad items.
     */
    private ArrayList<Reminder> reminders;
    private Utilities utilities;
    private Animation mAnimation;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent results) {
        super.onActivityResult(reqCode, resultCode, results);
        if (reqCode == REQUEST_UPCOMING && resultCode == Activity.RESULT_OK) {
            if (results.getStringExtra("for").equals("delete")) {
                // Clearing before reloading drops the ad placeholders added earlier, so showData
                // inserts a fresh set instead of adding more to the old ones.
                reminders.clear();
                reminders.addAll(DBHelper.getInstance(getActivity()).getReminders());
                showData();
            } else {
                // Edit path: switches the bottom tab to index 1, then replaces the fragment
                // container with FragAdd carrying "from" = "edit" and the JSON of the reminder
                // last tapped.
                Bundle bundle = new Bundle();
                bundle.putString("from", "edit");
                String reminderJSON = new Gson().toJson(reminder);
                bundle.putString(AppConstants.REMINDER_JSON, reminderJSON);
                ((MainActivity) getActivity()).selectTabAt(1);
                FragAdd fragAdd = new FragAdd(); // navigate to addfragment
                fragAdd.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragAdd, "FragAdd");
                fragmentTransaction.commit();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upcoming, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the swinging animation that showData starts on ivChair when the list is empty.
        ivChair.clearAnimation();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is an index into reminders, which may include ad placeholders, so the
        // tapped item is read from the same list the adapter was given.
        reminder = reminders.get(position);
        Intent intent = new Intent(getActivity(), DetailActivityDialog.class);
        String reminderJSON = new Gson().toJson(reminder);
        intent.putExtra(AppConstants.REMINDER_JSON, reminderJSON);
        intent.putExtra("isHistory", false);
        // On API 21 and above the tapped row is shared with the dialog through a scene transition
        // named by R.string.transit_reminder; older versions launch without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.
                    makeSceneTransitionAnimation(getActivity(), view,
                            getString(R.string.transit_reminder));
            startActivityForResult(intent, REQUEST_UPCOMING, options.toBundle());
        } else {
            startActivityForResult(intent, REQUEST_UPCOMING);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Session, utilities, adapter and the three views must all be set before showData runs,
        // since it reads each of them.
        appSession = AppSession.getInstance(getContext());
        utilities = Utilities.getInstance(getActivity());

        reminders = DBHelper.getInstance(getActivity()).getReminders();
        adapter = new ReminderAdapter(getActivity(), reminders, false);
        adapter.setClickListener(this);

        recyclerView = view.findViewById(R.id.rv_reminders);
        llMsg = view.findViewById(R.id.ll_error);
        ivChair = view.findViewById(R.id.iv_chair);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        Button btnAdd = view.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).selectTabAt(1); // navigate to addfragment
            }
        });

        showData();

        // The add-task tour points at the bottom navigation's add item; it is marked as shown
        // right away, so it appears at most once until the preference is reset.
        if (appSession.shouldShowTour(AppConstants.TOUR_ADD)) {
            MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(getActivity());
            builder.setTarget(((MainActivity) getActivity()).bottomNavigationView.findViewById(R.id.navigation_add)).
                    setPrimaryText(getString(R.string.add_task)).
                    setSecondaryText(getString(R.string.add_task_summary)).
                    setIcon(R.drawable.ic_notf_lolipop).
                    setIconDrawableTintMode(null).
                    setFocalColour(getResources().getColor(R.color.colorAccent)).
                    setBackgroundColour(getResources().getColor(R.color.colorTour)).
                    setBackButtonDismissEnabled(true).
                    show();
            appSession.setShowTour(AppConstants.TOUR_ADD, false);
        }
    }

    private void showData() {
        if (reminders == null || reminders.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            // Empty or null list: hide the RecyclerView, show the message panel and swing the
            // chair image.
            mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.swinging);
            ivChair.startAnimation(mAnimation);
            llMsg.setVisibility(View.VISIBLE);
        } else {
            // Insert an ad placeholder item after every AD_PER_ITEM entries
            if (utilities.isNetworkAvailable()) {
                // size grows with each insert, so the bound tracks the list. Example: 12 reminders
                // get ads at 5 and 11, giving 14 items. Exactly 5 reminders get one ad at the end.
                for (int index = AD_PER_ITEM, size = reminders.size(); index <= size; size++, index += AD_PER_ITEM + 1) {
                    Reminder reminder = new Reminder();
                    reminder.setViewType(AppConstants.VIEW_TYPE_AD);
                    reminders.add(index, reminder);
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            llMsg.setVisibility(View.GONE);
            ivChair.clearAnimation();
            // The refresh is posted to the RecyclerView's queue, so it runs after the current pass
            // rather than in the middle of view setup.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // The live notification gets the list as it stands, including any ad placeholders just
        // inserted, and runs for both the empty and the filled case.
        if (appSession.isLiveNotificationEnable()) {
            utilities.showLiveNotification(reminders);
        }
    }
}
