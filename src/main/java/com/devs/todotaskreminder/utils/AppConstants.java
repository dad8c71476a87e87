/*
 * Shared constants for reminder timing, repeat labels, intent keys, adapter view types,
 * notification channel ids and tour preference keys.
 */
package com.devs.todotaskreminder.utils;

public interface AppConstants {
    /**
     * Parallel to NOTF_BEFORE: each index pairs a label with its offset in milliseconds, e.g.
     * index 5, "1 hour before", is 60 * 60 * 1000 = 3600000.
     */
    long[] NOTF_BEFORE_VALUE = new long[]{0, 5 * 60 * 1000, 10 * 60 * 1000, 15 * 60 * 1000,
            30 * 60 * 1000, 60 * 60 * 1000, 2 * 60 * 60 * 1000, 3 * 60 * 60 * 1000};
    String NO_REPEAT = "No repeat";
    String DAILY = "Daily";
    String WEAKLY = "Weekly";
    String MONTHLY = "Monthly";
    String QUARTERLY = "Quarterly";
    String HALF_YEARLY = "Half Yearly";
    String YEARLY = "Yearly";
    String[] NOTF_BEFORE = new String[]{"On time", "5 mins before", "10 mins before", "15 mins before",
            "30 mins before", "1 hour before", "2 hours before", "3 hours before"};
    String[] REPEAT_INTERVALS = new String[]{NO_REPEAT, DAILY, WEAKLY, MONTHLY, QUARTERLY, HALF_YEARLY, YEARLY};
    String REMINDER_JSON = "reminder_json";
    /**
     * View types for adapter rows; showData marks its placeholders with VIEW_TYPE_AD.
     */
    int VIEW_TYPE_REMINDER = 1;
    int VIEW_TYPE_AD = 2;
    String CHANEL_REMINDER = "ToDo2";
    String CHANEL_LIVE = "ToDo1";
    /**
     * Used directly as SharedPreferences keys by AppSession.shouldShowTour and setShowTour.
     */
    String TOUR_ADD = "tour_add";
    String TOUR_TEMPLATES = "tour_temp";
    String TOUR_TEMPLATES_EDIT = "tour_temp_edit";
}
