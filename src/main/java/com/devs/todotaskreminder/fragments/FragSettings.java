/*
 * Settings screen that reads each preference from AppSession into its row and writes it back when
 * the row is tapped. Sound, vibration, exit confirmation and the live status-bar notification
 * toggle by flipping their check box. The tone row opens the system ringtone picker and stores the
 * chosen URI, while the task row stores an index into AppConstants.NOTF_BEFORE. The remove row
 * deletes history through DBHelper after a confirmation, and other rows launch share, store and
 * privacy intents. init must run before any summary or check box is touched.
 */
package com.devs.todotaskreminder.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devs.todotaskreminder.R;
import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.utils.AppConstants;
import com.devs.todotaskreminder.utils.AppSession;
import com.devs.todotaskreminder.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class FragSettings extends Fragment implements View.OnClickListener {

    private static final String TAG = FragSettings.class.getSimpleName();
    /**
     * Request code for the ringtone picker, matched in onActivityResult.
     */
    private static final int REQUEST_TONE_PICKER = 5;

    private TextView tvSoundSumary;
    private TextView tvVibrationSumary;
    private TextView tvToneTitle;
    private TextView tvToneSumary;
    private TextView tvTaskSumary;
    private TextView tvConfirmSumary;
    private TextView tvBarSumary;
    private CheckBox cbSound, cbVibration, cbConfirm, cbBar;
    /**
     * Tone row, kept as a field so setSound can enable or disable it along with the sound setting.
     */
    private LinearLayout layoutTone;

    private Utilities utilities;

    private AppSession appSession;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appSession = AppSession.getInstance(getActivity());
        utilities = Utilities.getInstance(getActivity());

        init(view);

        // Shows the title of the stored tone URI. The values below are applied through setSound
        // and setVibration, so the tone row's enabled state follows the sound setting from the
        // start.
        Ringtone r =
                RingtoneManager.getRingtone(getActivity(), Uri.parse(appSession.getRingtone()));
        tvToneSumary.setText(r.getTitle(getActivity()));
        setSound(appSession.isSoundEnable());
        setVibration(appSession.isVibrationEnable());
        // getNotfBefore is an index into NOTF_BEFORE, the same array that dialogSingleChoice
        // lists, so the summary shows the chosen label.
        tvTaskSumary.setText(AppConstants.NOTF_BEFORE[appSession.getNotfBefore()]);
        cbConfirm.setChecked(appSession.isConfirmExit());
        tvConfirmSumary.setText(appSession.isConfirmExit() ? "Enable" : "Disable");
        cbBar.setChecked(appSession.isLiveNotificationEnable());
        tvBarSumary.setText(appSession.isLiveNotificationEnable() ? "Show" : "Hide");

    }

    /**
     * Looks up every row and view this fragment uses and routes all clickable rows to onClick,
     * which tells them apart by view id.
     */
    private void init(View view) {
        RelativeLayout layoutSound = view.findViewById(R.id.layout_sound);
        layoutSound.setOnClickListener(this);
        tvSoundSumary = view.findViewById(R.id.tv_sound_sumary);
        cbSound = view.findViewById(R.id.cb_sound);

        layoutTone = view.findViewById(R.id.layout_tone);
        layoutTone.setOnClickListener(this);
        tvToneTitle = view.findViewById(R.id.tv_tone_title);
        tvToneSumary = view.findViewById(R.id.tv_tone_sumary);

        RelativeLayout layoutVibration = view.findViewById(R.id.layout_vibration);
        layoutVibration.setOnClickListener(this);
        tvVibrationSumary = view.findViewById(R.id.tv_vibration_sumary);
        cbVibration = view.findViewById(R.id.cb_vibration);

        LinearLayout layoutTask = view.findViewById(R.id.layout_task);
        layoutTask.setOnClickListener(this);
        tvTaskSumary = view.findViewById(R.id.tv_task_notif_sumary);

        RelativeLayout layoutConfirm = view.findViewById(R.id.layout_confirm);
        layoutConfirm.setOnClickListener(this);
        tvConfirmSumary = view.findViewById(R.id.tv_confirm_sumary);
        cbConfirm = view.findViewById(R.id.cb_confirm);

        RelativeLayout layoutBar = view.findViewById(R.id.layout_bar);
        layoutBar.setOnClickListener(this);
        tvBarSumary = view.findViewById(R.id.tv_bar_sumary);
        cbBar = view.findViewById(R.id.cb_bar);

        LinearLayout layoutRemove = view.findViewById(R.id.layout_remove);
        layoutRemove.setOnClickListener(this);

        TextView tvVersion = view.findViewById(R.id.tv_version);
        // Version label: the name, two spaces, then the code in parentheses, e.g. "2.0  (#7)",
        // followed by a release credit line. It falls back to an empty name and 0 when the package
        // lookup fails.
        tvVersion.setText(getAppVersionName(getActivity()) + "  (#" +
                getAppVersionCode(getActivity()) + ")" + "\nRelease by Sam Example");

        TextView tvShare = view.findViewById(R.id.tv_share);
        tvShare.setOnClickListener(this);

        TextView tvMoreApps = view.findViewById(R.id.tv_more_apps);
        tvMoreApps.setOnClickListener(this);

        TextView tvPP = view.findViewById(R.id.tv_pp);
        tvPP.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.layout_sound:

                // The new state is applied to the check box first and then read back from it for
                // saving, so the stored value is the toggled one.
                setSound(!cbSound.isChecked());
                appSession.setSoundEnable(cbSound.isChecked());

                break;

            case R.id.layout_vibration:

                setVibration(!cbVibration.isChecked());
                appSession.setVibrationEnable(cbVibration.isChecked());

                break;

            case R.id.layout_tone:

                showRingtones();

                break;

            case R.id.layout_task:

                dialogSingleChoice(getString(R.string.task_notification));

                break;

            case R.id.layout_confirm:

                // Toggle: the check box, the summary text and the session value are all set to the
                // opposite of the current check box state.
                if (cbConfirm.isChecked()) {
                    cbConfirm.setChecked(false);
                    tvConfirmSumary.setText("Disable");
                    appSession.setConfirmExit(false);

                } else {
                    cbConfirm.setChecked(true);
                    tvConfirmSumary.setText("Enable");
                    appSession.setConfirmExit(true);
                }

                break;

            case R.id.layout_bar:

                if (cbBar.isChecked()) {
                    cbBar.setChecked(false);
                    tvBarSumary.setText("Hide");
                    appSession.setLiveNotificationEnable(false);
                    // Hiding also removes a notification already shown; showing loads the current
                    // reminders from the database to build it.
                    utilities.removeLiveNotification(getActivity());

                } else {
                    cbBar.setChecked(true);
                    tvBarSumary.setText("Show");
                    appSession.setLiveNotificationEnable(true);
                    ArrayList<Reminder> reminderList =
                            DBHelper.getInstance(getActivity()).getReminders();
                    utilities.showLiveNotification(reminderList);
                }

                break;

            case R.id.layout_remove:

                // Deletion happens only after the user confirms in dialogConfirm.
                dialogConfirm(getString(R.string.remove_history),
                        getString(R.string.remove_history_msg));

                break;

            case R.id.tv_more_apps:
                // Any exception while opening the first link, such as no app able to handle it,
                // falls back to the second link.
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps))));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.see_more_apps_link))));
                }
                break;

            case R.id.tv_share:
                // Shares the short store link as plain text through the system chooser, titled
                // "Share via".
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "Download now: " + "\n" + getString(R.string.play_store_link_short));
                startActivity(Intent.createChooser(share, "Share via"));

                break;

            case R.id.tv_pp:

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.privacy_link))));

                break;
        }

    }

    /**
     * Sets the summary and check box to the given state. The tone row and its texts are enabled
     * only while sound is on, so a tone can be picked only then.
     */
    private void setSound(boolean isChecked) {

        if (isChecked) {
            tvSoundSumary.setText("Enable");
        } else {
            tvSoundSumary.setText("Disable");
        }

        cbSound.setChecked(isChecked);

        layoutTone.setEnabled(isChecked);
        tvToneTitle.setEnabled(isChecked);
        tvToneSumary.setEnabled(isChecked);

    }

    /**
     * Same as setSound but for vibration, with no dependent row to enable.
     */
    private void setVibration(boolean isChecked) {

        if (isChecked) {
            tvVibrationSumary.setText("Enable");
        } else {
            tvVibrationSumary.setText("Disable");
        }

        cbVibration.setChecked(isChecked);

    }

    private void showRingtones() {
        // Preselects the stored tone. The picker lists notification sounds with Silent and Default
        // entries, and its result returns to onActivityResult under REQUEST_TONE_PICKER.
        Uri ringtone_uri = Uri.parse(appSession.getRingtone());

        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtone_uri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        startActivityForResult(intent, REQUEST_TONE_PICKER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored, which leaves the stored tone as it was.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case REQUEST_TONE_PICKER:
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    // A null URI, which the picker returns for the Silent entry, changes nothing.
                    if (uri != null) {
                        Ringtone ring = RingtoneManager.getRingtone(getActivity(), uri);
                        String ringtoneName = ring.getTitle(getActivity());
                        tvToneSumary.setText(ringtoneName);
                        appSession.setRingtone(uri.toString());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationManager notificationManager = (NotificationManager) getActivity()
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            List<NotificationChannel> list =
                                    notificationManager.getNotificationChannels();
                            for (NotificationChannel channel : list) {
                                if (channel.getName().equals("ToDo2")) {
                                    try {
                                        notificationManager.deleteNotificationChannel(
                                                channel.getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    break;

                default:
                    break;

            }

        }

    }

    /**
     * Confirmation dialog for removing history. On REMOVE, history rows are deleted through
     * DBHelper; only when that reports success is the first-launch flag set back to true and a
     * Deleted toast shown, and a failure gives no feedback. The dialog can also be dismissed by
     * back or an outside tap.
     */
    private void dialogConfirm(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton("REMOVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DBHelper dbHelper = DBHelper.getInstance(getActivity());
                if (dbHelper.deleteHistoryReminders()) {
                    appSession.setFirstLaunch(true);
                    Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Single-choice list of NOTF_BEFORE with the stored index preselected. A tap saves the index,
     * updates the summary and closes the dialog at once, with no confirm step. CANCEL leaves the
     * stored value unchanged.
     */
    private void dialogSingleChoice(String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setSingleChoiceItems(AppConstants.NOTF_BEFORE, appSession.getNotfBefore(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appSession.setNotfBefore(which);
                        tvTaskSumary.setText(AppConstants.NOTF_BEFORE[which]);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Returns the installed package's versionName, or an empty string if the package lookup fails.
     */
    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the installed package's versionCode, or 0 if the package lookup fails.
     */
    private int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
