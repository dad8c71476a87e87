/*
 * Keeps the app's settings, quick notes and tour flags in one private SharedPreferences file
 * behind a single shared instance. getInstance must be called before any other method, since every
 * instance method reads the static sharedPreferences it sets. Quick notes are stored as one JSON
 * string list under "QuickNotes", seeded with defaults on first read. Every setter writes with
 * commit, so the value is on disk when the call returns.
 */
package com.devs.todotaskreminder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class AppSession {
    private static final String TAG = AppSession.class.getSimpleName();
    private static final String PREFS_NAME = "com.devs.todotaskreminder";
    /**
     * Seed list written to "QuickNotes" the first time getAllQuickNotes finds no stored value.
     */
    private static final String[] DEFAULT_QUICK_NOTES = new String[]{"Bike service", "Birthday wish", "Car service",
            "Call to wife", "Call to husband", "Call to friend", "Credit card bill payment", "Drink water",
            "Electricity bill payment", "Insurance premium", "Mail to client", "Purchase grocery", "Take Pill"};
    private static AppSession appSession = null;
    private static Context context;
    private static SharedPreferences sharedPreferences;

    private AppSession() {
    }

    /**
     * Each call reassigns the static context and preferences from the application context, so the
     * static field never keeps the passed-in Activity; the instance itself is created only while
     * it is still null.
     */
    public static AppSession getInstance(Context context) {
        AppSession.context = context.getApplicationContext();
        AppSession.sharedPreferences = AppSession.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (appSession == null) {
            synchronized (AppSession.class) {
                AppSession.appSession = new AppSession();
            }
        }
        return AppSession.appSession;
    }

    /**
     * With no stored value, the defaults are saved and returned; otherwise the JSON is parsed into
     * a new list. A stored "[]" from removeAllQuickNote yields an empty list, not the defaults,
     * because the key is present.
     */
    public ArrayList<String> getAllQuickNotes() {
        ArrayList<String> quickNotes;
        String quickNotesJSON = sharedPreferences.getString("QuickNotes", null);
        if (quickNotesJSON == null) {
            quickNotes = new ArrayList<>(Arrays.asList(DEFAULT_QUICK_NOTES));
            String notesJSON = new Gson().toJson(quickNotes);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("QuickNotes", notesJSON);
            editor.commit();
        } else {
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            quickNotes = new Gson().fromJson(quickNotesJSON, listType);
        }
        return quickNotes;
    }

    /**
     * Returns 0 when never set.
     */
    public int getNotfBefore() {
        return sharedPreferences.getInt("NotfBefore", 0);
    }

    public String getRingtone() {
        // Default is the system's default notification sound URI, as a string.
        Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return sharedPreferences.getString("Ringtone", defaultRingtone.toString());
    }

    public boolean isConfirmExit() {
        // This and the following boolean getters return true when the key has never been written.
        return sharedPreferences.getBoolean("ConfirmExit", true);
    }

    public boolean isFirstLaunch() {
        return sharedPreferences.getBoolean("FirstLaunch", true);
    }

    public boolean isLiveNotificationEnable() {
        // Stored under "NotificationBarSummary", the same key setLiveNotificationEnable writes.
        return sharedPreferences.getBoolean("NotificationBarSummary", true);
    }

    public boolean isSoundEnable() {
        return sharedPreferences.getBoolean("SoundEnable", true);
    }

    public boolean isVibrationEnable() {
        return sharedPreferences.getBoolean("VibrationEnable", true);
    }

    /**
     * Stores an empty JSON list rather than removing the key, so getAllQuickNotes will not reseed
     * the defaults.
     */
    public void removeAllQuickNote() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String notesJSON = new Gson().toJson(new ArrayList<String>());
        editor.putString("QuickNotes", notesJSON);
        editor.commit();
    }

    /**
     * Removes only the first entry equal to note; later duplicates stay. The break right after
     * removal keeps the loop from reading past the list that just shrank. A null note writes
     * nothing; a note not in the list still rewrites the list unchanged.
     */
    public void removeQuickNote(String note) {
        String notesJSON = null;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        ArrayList<String> quickNotes;
        if (note != null) {
            quickNotes = getAllQuickNotes();
            for (int index = 0, size = quickNotes.size(); index < size; index++) {
                if (quickNotes.get(index).equals(note)) {
                    quickNotes.remove(index);
                    break;
                }
            }
            notesJSON = new Gson().toJson(quickNotes);
            editor.putString("QuickNotes", notesJSON);
            editor.commit();
        }
    }

    public void setConfirmExit(boolean isConfirmExit) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ConfirmExit", isConfirmExit);
        editor.commit();
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("FirstLaunch", isFirstLaunch);
        editor.commit();
    }

    public void setLiveNotificationEnable(boolean liveNotificationEnable) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("NotificationBarSummary", liveNotificationEnable);
        editor.commit();
    }

    public void setNotfBefore(int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("NotfBefore", value);
        editor.commit();
    }

    /**
     * Appends without checking for duplicates. A null note stores null under "QuickNotes", so the
     * next getAllQuickNotes reads null and reseeds the defaults.
     */
    public void setQuickNote(String note) {
        ArrayList<String> quickNotes;
        String notesJSON;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (note != null) {
            quickNotes = getAllQuickNotes();
            quickNotes.add(note);
            notesJSON = new Gson().toJson(quickNotes);
            editor.putString("QuickNotes", notesJSON);
            editor.commit();
        } else {
            editor.putString("QuickNotes", note);
            editor.commit();
        }
    }

    public void setRingtone(String ringtone) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Ringtone", ringtone);
        editor.commit();
    }

    /**
     * The tour name is the preference key itself; passing false hides that tour from then on.
     */
    public void setShowTour(String tour, boolean shouldShow) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(tour, shouldShow);
        editor.commit();
    }

    public void setSoundEnable(boolean isSoundEnable) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SoundEnable", isSoundEnable);
        editor.commit();
    }

    public void setVibrationEnable(boolean isVibrationEnable) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("VibrationEnable", isVibrationEnable);
        editor.commit();
    }

    public boolean shouldShowTour(String tour) {
        // Defaults to true, so each tour shows until setShowTour(tour, false) is called.
        return sharedPreferences.getBoolean(tour, true);
    }
}
