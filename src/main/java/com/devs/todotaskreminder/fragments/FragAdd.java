/*
 * Lets the user enter a reminder's title, description, repeat interval, date and time, then saves
 * it through DBHelper and schedules its alarm. setValues picks add or edit mode from the fragment
 * arguments and seeds a static Calendar. The date dialog, the time dialog, the display labels and
 * the save check all read and write that Calendar. The dialogs are static nested classes that
 * reach the form only through static fields, so onViewCreated must have filled those fields before
 * a dialog opens. A right-hand drawer lists quick notes from AppSession, and tapping one fills the
 * title. Saving needs a non-empty title and a time more than one minute ahead, then sends
 * MainActivity back to its first tab.
 */
package com.devs.todotaskreminder.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.devs.todotaskreminder.R;
import com.devs.todotaskreminder.activity.MainActivity;
import com.devs.todotaskreminder.activity.QuicknotesActivity;
import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.utils.AppConstants;
import com.devs.todotaskreminder.utils.AppSession;
import com.devs.todotaskreminder.utils.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Add/edit screen. The "from" argument equal to "add" creates a reminder. Any other value edits
 * the Reminder passed as JSON under "reminder_json"; without one it creates a reminder too.
 */
public class FragAdd extends Fragment implements View.OnClickListener {

    private static final String TAG = FragAdd.class.getSimpleName();
    /**
     * Static so the static dialog callbacks can show toasts. It is set in onViewCreated and
     * cleared in onDestroy.
     */
    private static Context context = null;
    private Utilities utilities;
    private Spinner spinerRepeat;
    private ArrayAdapter spinAdapter;
    /**
     * Static so setFormattedDate and setFormattedTime, called from the dialog fragments, can write
     * into the labels of the current form.
     */
    private static TextView tvDate, tvTime, tvMonth, tvAM;
    /**
     * Holds the chosen reminder moment. The dialogs read it to preselect their values and update
     * it through the setFormatted methods, and the save handler reads its milliseconds.
     */
    private static Calendar calendar;
    private Button btnSave;
    /**
     * Number of minutes after now used as a new reminder's starting time.
     */
    private static final int AFTER_FROM_NOW_DEFAULT = 10;
    /**
     * One minute in milliseconds; a chosen time must lie strictly more than this ahead of now.
     * Example: now 10:00:00.000 and a calendar at 10:01:00.000 differ by exactly 60000, which is
     * not greater, so the time is rejected.
     */
    private static final long AFTER_FROM_NOW = 60 * 1000;
    private DrawerLayout drawer;
    private ImageView ivMenuTB;
    private EditText etNote, etDesc;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list of the drawer adapter. It is refilled in place so the adapter, which holds this
     * same list, sees the change.
     */
    private ArrayList<String> quickNotes = new ArrayList<>();
    private Reminder reminder = null;
    /**
     * Mode flag read when saving: "add" inserts a new row, and any other value updates the edited
     * reminder.
     */
    private static String from = "";
    private AppSession appSession;
    private TextView tvUpdate;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add, container, false);
        return view;
    }

    /**
     * Acts only when some view has focus, because the window token comes from that focused view.
     */
    private void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity()
                    .getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(getActivity());
        appSession = AppSession.getInstance(getActivity());
        quickNotes.addAll(appSession.getAllQuickNotes());
        init(view);
        setValues();
        ((MainActivity) getActivity()).setOnBackPressedListener(new MainActivity.OnBackPressedListener() {
            @Override
            public void doBack() {
                if (drawer.isDrawerOpen(GravityCompat.END)) {
                    drawer.closeDrawer(GravityCompat.END);
                } else {
                    ((MainActivity) getActivity()).selectTabAt(0);
                    FragReminders fragReminders = new FragReminders();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragReminders).commit();
                }
            }
        });
        // Tour prompt pointing at the templates icon. Its flag is cleared right after it is shown,
        // so it appears only once.
        if (appSession.shouldShowTour("tour_temp")) {
            new MaterialTapTargetPrompt.Builder(getActivity())
                    .setTarget(ivMenuTB)
                    .setPrimaryText(getString(R.string.templates))
                    .setSecondaryText(getString(R.string.templates_summary))
                    .setFocalColour(getResources().getColor(R.color.colorAccent))
                    .setBackgroundColour(getResources().getColor(R.color.colorTour))
                    .setBackButtonDismissEnabled(true)
                    .show();
            appSession.setShowTour("tour_temp", false);
        }
    }

    /**
     * Finds views and attaches listeners. It must run before setValues, which writes into the
     * spinner, text fields and save button found here.
     */
    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        drawer = view.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Reloads the quick notes each time the drawer opens, so edits made in
                // QuicknotesActivity appear. Posting runs the reload on the list view's message
                // queue instead of immediately.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        quickNotes.clear();
                        quickNotes.addAll(appSession.getAllQuickNotes());
                        adapter.notifyDataSetChanged();
                    }
                });
                hideKeyboard();
                if (appSession.shouldShowTour("tour_temp_edit")) {
                    new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(tvUpdate)
                            .setPrimaryText(getString(R.string.templates_edit))
                            .setSecondaryText(getString(R.string.templates_edit_summary))
                            .setFocalColour(getResources().getColor(R.color.colorAccent))
                            .setBackgroundColour(getResources().getColor(R.color.colorTour))
                            .setBackButtonDismissEnabled(true)
                            .setPromptBackground(new RectanglePromptBackground())
                            .setPromptFocal(new RectanglePromptFocal())
                            .show();
                    appSession.setShowTour("tour_temp_edit", false);
                }
            }
        };
        drawer.setDrawerListener(toggle);
        // The drawer's own indicator is turned off; the toolbar icon ivMenuTB opens and closes the
        // END drawer instead.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.syncState();
        ivMenuTB = view.findViewById(R.id.iv_menu_toolbar);
        ivMenuTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.END)) {
                    drawer.closeDrawer(GravityCompat.END);
                } else {
                    drawer.openDrawer(GravityCompat.END);
                }
            }
        });
        spinerRepeat = view.findViewById(R.id.spiner_repeat);
        // The selected string is saved as the reminder's repeat value, and edit mode looks it up
        // again with getPosition, so stored values must match these entries.
        spinAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, AppConstants.REPEAT_INTERVALS);
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerRepeat.setAdapter(spinAdapter);
        LinearLayout layoutRepeat = view.findViewById(R.id.layout_repeat);
        layoutRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinerRepeat.performClick();
            }
        });
        tvDate = view.findViewById(R.id.tv_date);
        tvTime = view.findViewById(R.id.tv_time);
        tvMonth = view.findViewById(R.id.tv_my);
        tvAM = view.findViewById(R.id.tv_am);
        btnSave = view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        CardView cvDate = view.findViewById(R.id.cv_date);
        cvDate.setOnClickListener(this);
        CardView cvTime = view.findViewById(R.id.cv_time);
        cvTime.setOnClickListener(this);
        etDesc = view.findViewById(R.id.et_desc);
        etNote = view.findViewById(R.id.et_note);
        final ImageView ivClear = view.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etNote.setText("");
            }
        });
        // With text present only the clear button shows; when the field is empty only the
        // templates icon shows.
        etNote.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                    ivMenuTB.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.GONE);
                    ivMenuTB.setVisibility(View.VISIBLE);
                }
            }
        });
        NavigationView mNavigationView = view.findViewById(R.id.nav_view);
        listView = mNavigationView.findViewById(R.id.list_menu);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, quickNotes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                // Tapping a note replaces the whole title text with it and closes the drawer.
                String note = quickNotes.get(pos);
                etNote.setText(note);
                drawer.closeDrawer(GravityCompat.END);
            }
        });
        LinearLayout llUpdate = mNavigationView.findViewById(R.id.ll_update);
        tvUpdate = mNavigationView.findViewById(R.id.tv_update);
        tvUpdate.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_edit_black_24dp), null, null, null);
        llUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.END);
                startActivity(new Intent(getActivity(), QuicknotesActivity.class));
            }
        });
    }

    /**
     * Date dialog that opens on the shared calendar's date. Earlier days are blocked, and today
     * can still be picked.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int year = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar, this, year, month, day);
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Changes only the date fields of calendar and checks nothing, so a date choice alone
            // can leave a moment under a minute ahead; the save check catches that case.
            setFormattedDate(year, month, day);
        }
    }

    /**
     * Time dialog that opens on the calendar's hour and minute and follows the device's 24-hour
     * setting.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar, this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Converts the dialog's 24-hour value into a 12-hour hour plus an AM/PM flag using a
            // scratch Calendar, because setFormattedTime takes that form. Example: 15 gives HOUR 3
            // and AM_PM 1; 0 gives HOUR 0 and AM_PM 0.
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.HOUR_OF_DAY, hour);
            calendar1.set(Calendar.MINUTE, minute);
            setFormattedTime(calendar1.get(Calendar.HOUR), minute, calendar1.get(Calendar.AM_PM));
        }
    }

    /**
     * True only when calendar lies more than AFTER_FROM_NOW milliseconds after the current time.
     */
    private static boolean isValidTimeDifference() {
        long dif = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        if (dif > AFTER_FROM_NOW) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the day as two digits (5 becomes "05") and the month name plus year, then copies the
     * date into calendar. month is zero-based, as Calendar uses it.
     */
    private static void setFormattedDate(int year, int month, int day) {
        tvDate.setText(String.format("%02d", day));
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMM");
        String monthName = monthNameFormat.format(cal.getTime());
        tvMonth.setText(monthName + " " + year);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    /**
     * Writes the 12-hour time into calendar first, then updates the labels only if the result is
     * more than a minute ahead. If it is not, the labels keep their old text and a toast is shown,
     * but calendar keeps the new time.
     */
    private static void setFormattedTime(int hour, int minute, int am) {
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.AM_PM, am);
        if (isValidTimeDifference()) {
            String halfDay = "AM";
            if (am != 0) {
                halfDay = "PM";
            }
            // HOUR 0 stands for twelve on a 12-hour clock, so 00:15 shows as 12:15 AM and midday
            // plus 15 minutes shows as 12:15 PM.
            if (hour == 0) {
                hour = 12;
            }
            tvTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
            tvAM.setText(halfDay);
        } else {
            Toast.makeText(context, context.getString(R.string.time_dif_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void setValues() {
        // getArguments must be non-null here. An empty or missing "reminder_json" forces add mode
        // whatever "from" says.
        from = getArguments().getString("from", "");
        // With no reminder to edit, the form adds a new one.
        if (getArguments().getString("reminder_json", "").equals("")) {
            from = "add";
        }
        if (from.equals("add")) {
            calendar = Calendar.getInstance();
            // Setting MINUTE past 59 relies on Calendar rolling the overflow into the hour.
            // Example: 10:55 plus 10 becomes 11:05.
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + AFTER_FROM_NOW_DEFAULT);
            btnSave.setText("save");
        } else {
            String json = getArguments().getString("reminder_json");
            Type type = new TypeToken<Reminder>() {
            }.getType();
            reminder = new Gson().fromJson(json, type);
            Log.i(TAG, "===mode " + reminder.getRepeat());

            // Posted so the selection runs after the spinner has been set up, matching the stored
            // repeat text against the adapter entries.
            spinerRepeat.post(new Runnable() {
                @Override
                public void run() {
                    spinerRepeat.setSelection(spinAdapter.getPosition(reminder.getRepeat()));
                }
            });
            etNote.setText(reminder.getTitle());
            etDesc.setText(reminder.getDescription());
            btnSave.setText("update");
            // Edit mode starts from the stored remind time. If that time is past or less than a
            // minute ahead, the setFormattedTime call below shows the toast and leaves the time
            // labels unchanged.
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminder.getRemindDT());
        }
        // Passes calendar through the same formatters the dialogs use so the labels match it. In
        // add mode the check inside setFormattedTime passes, because the start time is ten minutes
        // ahead.
        setFormattedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        setFormattedTime(calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.btn_save:
                // Save builds a fresh Reminder from the form. Its create time is reset to now,
                // even when editing.
                String note = etNote.getText().toString();
                String desc = etDesc.getText().toString();
                String repeat = (String) spinerRepeat.getSelectedItem();
                if (note.equals("")) {
                    Toast.makeText(context, context.getString(R.string.note_msg), Toast.LENGTH_SHORT).show();
                } else if (isValidTimeDifference()) {
                    Reminder reminder = new Reminder();
                    reminder.setRepeat(repeat);
                    reminder.setTitle(note);
                    reminder.setRemindDT(calendar.getTimeInMillis());
                    reminder.setDescription(desc);
                    reminder.setCreateDT(Calendar.getInstance().getTimeInMillis());
                    if (from.equals("add")) {
                        // The id returned by the insert is put on the reminder before setAlarm
                        // receives it; a failed insert yields 0 or -1 here.
                        int insertId = DBHelper.getInstance(getActivity()).addReminder(reminder);
                        reminder.setId(insertId);
                    } else {
                        // this.reminder is the object parsed from JSON in setValues, and only its
                        // id is copied onto the newly built reminder.
                        reminder.setId(this.reminder.getId());
                        DBHelper.getInstance(getActivity()).updateReminder(reminder);
                    }
                    showRemindersFrag(reminder);
                } else {
                    Toast.makeText(context, context.getString(R.string.time_dif_msg), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cv_date:
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "Date Picker");
                break;

            case R.id.cv_time:
                DialogFragment frag = new TimePickerFragment();
                frag.show(getActivity().getSupportFragmentManager(), "Time Picker");
                break;
        }
    }

    /**
     * Schedules the reminder's alarm and the badge alarm, then selects tab 0. Unlike the back
     * handler, it replaces no fragment itself.
     */
    private void showRemindersFrag(Reminder reminder) {
        utilities.setAlarm(reminder);
        utilities.setAlarm4ReminderBadge();
        ((MainActivity) getActivity()).selectTabAt(0);
    }

    /**
     * Drops the static Activity reference when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }
}
