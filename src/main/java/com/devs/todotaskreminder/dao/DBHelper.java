/*
 * Stores reminders in one SQLite table and converts rows to and from Reminder objects. getInstance
 * hands out a single cached instance. On the first database access, the SQLiteOpenHelper base
 * builds the table through onCreate, and onUpgrade drops and rebuilds it when the version rises.
 * Reads split rows at the current clock time: upcoming reminders come back soonest first and past
 * ones most recent first, and a cleanup method deletes the past ones. Write methods print
 * exceptions and carry on instead of throwing, so a caller learns of a failure only through a
 * return value where one exists.
 */
package com.devs.todotaskreminder.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.devs.todotaskreminder.dto.Reminder;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Column names shared by the create statement, the ContentValues writes and the cursor reads.
     * Changing one here does not alter a table that already exists; only onUpgrade, triggered by a
     * higher DATABASE_VERSION, recreates it.
     */
    private static final String TABLE_REMINDER = "reminder";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_DESC = "description";
    private static final String COLUMN_REMIND_DT = "remind_dt";
    private static final String COLUMN_CREATE_DT = "create_dt";
    private static final String COLUMN_REPEAT = "repeat";

    private static final String DATABASE_NAME = "reminderdb";
    /**
     * Raising this number makes onUpgrade drop the table, which discards every stored reminder.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TAG = DBHelper.class.getSimpleName();
    /**
     * Cached instance created on the first getInstance call and then reused by every caller.
     */
    private static DBHelper dbHelper = null;

    /**
     * remind_dt and create_dt receive millisecond timestamps, and repeat receives the repeat label
     * text chosen in the form.
     */
    private static final String DATABASE_CREATE =
                    "create table " + TABLE_REMINDER + "( "
                    + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_TITLE + " text not null, "
                    + COLUMN_DESC + " text, "
                    + COLUMN_REMIND_DT + " long not null, "
                    + COLUMN_CREATE_DT + " long not null, "
                    + COLUMN_REPEAT + " text not null)";


    /**
     * Only the Context passed on the first call is used to build the helper; later calls ignore
     * their argument.
     */
    public static DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the new row id cast to int. SQLiteDatabase.insert reports a failed insert as -1, and
     * a thrown exception leaves the initial 0; because ids autoincrement from 1, neither value is
     * a real row.
     */
    public int addReminder(Reminder reminder) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, reminder.getTitle());
        values.put(COLUMN_DESC, reminder.getDescription());
        values.put(COLUMN_REMIND_DT, reminder.getRemindDT());
        values.put(COLUMN_CREATE_DT, reminder.getCreateDT());
        values.put(COLUMN_REPEAT, reminder.getRepeat());
        int insertID = 0;
        try {
            insertID = (int) db.insert(TABLE_REMINDER, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertID;

    }

    /**
     * Deletes every reminder whose remind time is strictly before now. Returns true only if at
     * least one row went, so an empty result also gives false. Example: rows at now-5000 and
     * now+5000 delete one row and return true.
     */
    public boolean deleteHistoryReminders() {
        boolean isDeleted = true;
        SQLiteDatabase db = this.getWritableDatabase();
        long currentTime = System.currentTimeMillis();
        try {
            int result = db.delete(TABLE_REMINDER, COLUMN_REMIND_DT + " < ?", new String[]{"" + currentTime});
            if (result <= 0) {
                isDeleted = false;
            }
        } catch (Exception e) {
            isDeleted = false;
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Deletes by id; an id with no matching row changes nothing and raises no error.
     */
    public void deleteReminder(int reminderID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_REMINDER + " WHERE " + COLUMN_ID + " = " + reminderID;
        try {
            db.execSQL(deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Past reminders (remind_dt < now), most recent first. Both this and getReminders compare
     * strictly, so a reminder timed exactly at the current millisecond appears in neither list.
     */
    public ArrayList<Reminder> getHistoryReminders() {

        ArrayList<Reminder> reminders = new ArrayList<>();
        try {
            long currentTime = System.currentTimeMillis();
            String selectQuery = "select * from  " + TABLE_REMINDER + " where " + COLUMN_REMIND_DT + " < " + currentTime + " order by " + COLUMN_REMIND_DT + " desc";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Columns are located by name on each row, so the result does not depend on the
            // table's column order.
            while (cursor.moveToNext()) {
                Reminder reminder = new Reminder();
                reminder.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                reminder.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
                reminder.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_DESC)));
                reminder.setRemindDT(cursor.getLong(cursor.getColumnIndex(COLUMN_REMIND_DT)));
                reminder.setCreateDT(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_DT)));
                reminder.setRepeat(cursor.getString(cursor.getColumnIndex(COLUMN_REPEAT)));
                reminders.add(reminder);
            }
            // Any exception is printed and whatever rows were read so far are returned, so the
            // list can be empty or partial.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reminders;
    }

    /**
     * Upcoming reminders (remind_dt > now), soonest first. Like getHistoryReminders, it returns an
     * empty or partial list instead of throwing.
     */
    public ArrayList<Reminder> getReminders() {

        ArrayList<Reminder> reminders = new ArrayList<>();
        try {
            long currentTime = System.currentTimeMillis();
            String selectQuery = "select * from  " + TABLE_REMINDER + " where " + COLUMN_REMIND_DT + " > " + currentTime + " order by " + COLUMN_REMIND_DT + " asc";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                Reminder reminder = new Reminder();
                reminder.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                reminder.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
                reminder.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_DESC)));
                reminder.setRemindDT(cursor.getLong(cursor.getColumnIndex(COLUMN_REMIND_DT)));
                reminder.setCreateDT(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_DT)));
                reminder.setRepeat(cursor.getString(cursor.getColumnIndex(COLUMN_REPEAT)));
                reminders.add(reminder);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reminders;
    }

    /**
     * SQLiteOpenHelper calls this once, when the database has no schema yet, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "=========onCreate");
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Any version change throws away all rows instead of migrating them, then rebuilds the empty
     * table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDER);
        onCreate(database);
    }

    /**
     * Overwrites every column except id, including create_dt, with the values from the given
     * object. The object's id selects the row, and an unknown id updates nothing.
     */
    public void updateReminder(Reminder reminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        // User text is bound as arguments, not concatenated into the statement
        String updateQuery = "update " + TABLE_REMINDER
                + " set " + COLUMN_TITLE + " = ? ,"
                + COLUMN_DESC + " = ? ,"
                + COLUMN_REMIND_DT + " = ? ,"
                + COLUMN_CREATE_DT + " = ? ,"
                + COLUMN_REPEAT + " = ? "
                + "where " + COLUMN_ID + " = " + reminder.getId();
        try {
            db.execSQL(updateQuery, new Object[]{reminder.getTitle(), reminder.getDescription(),
                    reminder.getRemindDT(), reminder.getCreateDT(), reminder.getRepeat()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the remind time of one row and leaves its other columns as they were; both
     * values are numbers written straight into the statement.
     */
    public void updateReminderDate(int id, long remindDT) {
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "update " + TABLE_REMINDER
                + " set " + COLUMN_REMIND_DT + " = " + remindDT
                + " where " + COLUMN_ID + " = " + id;
        try {
            db.execSQL(updateQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
