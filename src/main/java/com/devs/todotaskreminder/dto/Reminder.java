/*
 * Plain data holder for one reminder row: an id, a title and description, due and creation times
 * as epoch milliseconds (the callers fill them from System.currentTimeMillis), a repeat label, and
 * a view type. Everything is reached through getters and setters, with no checks on the values.
 */
package com.devs.todotaskreminder.dto;

import com.devs.todotaskreminder.utils.AppConstants;

/**
 * One reminder row, as DBHelper reads it and Gson passes it between screens. Rows read from the
 * database are VIEW_TYPE_REMINDER; the lists insert VIEW_TYPE_AD placeholders.
 */
public class Reminder {

    private int id;
    private String title;
    private String description;
    private long remindDT;
    private long createDT;
    /**
     * Holds a label such as AppConstants.NO_REPEAT, DAILY or "Weekly". The code here does not
     * restrict which strings it accepts.
     */
    private String repeat;
    /**
     * Starts as the reminder type, so every instance made with new counts as a real row until a
     * list marks it otherwise.
     */
    private int viewType = AppConstants.VIEW_TYPE_REMINDER;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getRemindDT() {
        return remindDT;
    }

    public void setRemindDT(long remindDT) {
        this.remindDT = remindDT;
    }

    public long getCreateDT() {
        return createDT;
    }

    public void setCreateDT(long createDT) {
        this.createDT = createDT;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
