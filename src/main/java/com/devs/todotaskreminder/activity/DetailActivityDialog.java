/*
 * Shows one reminder's details in a dialog-styled activity, started by a notification tap or from
 * inside the app, with the reminder passed as JSON. The static MyApplication.isAppOpen, which
 * MainActivity sets, decides what the buttons do. While the app is open, Delete removes the
 * reminder and its alarm, and Edit hands a result back to the caller. Otherwise Delete only closes
 * the dialog as Got it, and Edit starts MainActivity with the reminder. The left bar's colour
 * marks today, tomorrow, later or history.
 */
package com.devs.todotaskreminder.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.devs.todotaskreminder.MyApplication;
import com.devs.todotaskreminder.R;
import com.devs.todotaskreminder.dao.DBHelper;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.utils.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DetailActivityDialog extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays null if the JSON extra is empty or parses to null; the views then keep their layout
     * text and Delete skips the database.
     */
    private Reminder reminder = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_detail);
        // Touches outside the dialog do not close it; only the buttons or the close icon finish
        // it.
        setFinishOnTouchOutside(false);

        String json = getIntent().getStringExtra("reminder_json");
        // When true, the date-based bar colour is replaced by the disabled-text colour.
        boolean isHistory = getIntent().getBooleanExtra("isHistory",false);

        if(!json.equals("")){
            Type type = new TypeToken<Reminder>(){}.getType();
            reminder = new Gson().fromJson(json,type);
        }

        Button btnDelete = findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);
        ImageView ivClose = findViewById(R.id.iv_close);
        // When the app is not open, the close icon gets no listener and only shows an alert icon,
        // so only the two buttons close the dialog.
        if(MyApplication.isAppOpen) {
            btnDelete.setText("Delete");
            ivClose.setImageResource(R.drawable.ic_clear_black_24dp);
            ivClose.setOnClickListener(this);
        }
        else{
            btnDelete.setText("Got it");
            ivClose.setImageResource(R.drawable.ic_add_alert_black_24dp);
        }
        Button btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(this);

        TextView tvDate = findViewById(R.id.tv_date);
        TextView tvTime = findViewById(R.id.tv_time);
        TextView tvNote = findViewById(R.id.tv_note);
        TextView tvDesc = findViewById(R.id.tv_desc);
        TextView tvCreate = findViewById(R.id.tv_create);

        View barLeft = findViewById(R.id.left_bar);

        if(reminder!=null){
            // This date string is compared below with the today and tomorrow strings, so the bar
            // colour follows whatever label getFormattedDateTime returns for this call.
            String dateTime = Utilities.getInstance(this).getFormattedDateTime(reminder.getRemindDT(),"d MMM yyyy",true);
            String time = Utilities.getInstance(this).getFormattedDateTime(reminder.getRemindDT(),"h:mm a",false);

            tvDate.setText(dateTime);
            // For example, a daily reminder at 9:30 shows as "9:30 AM  (DAILY)".
            tvTime.setText(time + "  (" + reminder.getRepeat().toUpperCase() + ")");

            tvNote.setText(reminder.getTitle());
            tvDesc.setText(reminder.getDescription());

            String createDT = Utilities.getInstance(this).getFormattedDateTime(reminder.getCreateDT(),"d MMM yyyy h:mm a",false);
            tvCreate.setText("Created on - " + createDT);

            if(!isHistory){
                // Today, tomorrow and every other date each get their own colour; the match is on
                // the exact formatted string.
                if(dateTime.equals(getString(R.string.today)))
                    barLeft.setBackgroundColor(getResources().getColor(R.color.today));
                else if(dateTime.equals(getString(R.string.tomorrow)))
                    barLeft.setBackgroundColor(getResources().getColor(R.color.tomorrow));
                else
                    barLeft.setBackgroundColor(getResources().getColor(R.color.other));
            }else{
                barLeft.setBackgroundColor(getResources().getColor(R.color.hind_disabled_text));
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // In-app, the caller gets RESULT_OK with for=delete while the row and its alarm are
            // removed here; from a notification the button only closes the dialog.
            case R.id.btn_delete:
                if(MyApplication.isAppOpen) {
                    Intent intent = new Intent();
                    intent.putExtra("for", "delete");
                    setResult(RESULT_OK, intent);
                    if (reminder != null) {
                        DBHelper.getInstance(this).deleteReminder(reminder.getId());
                        Utilities.getInstance(this).stopAlarm(reminder.getId());
                    }
                }
                finish();
                break;
            case R.id.iv_close:
                setResult(RESULT_CANCELED);
                // On Lollipop and later, finishAfterTransition lets any shared-element transition
                // play in reverse before the activity closes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAfterTransition();
                else
                    finish();
                break;
            case R.id.btn_edit:
                // In-app, the caller gets for=edit and opens the editor itself; otherwise
                // MainActivity starts with from=notification, which makes it open FragAdd in edit
                // mode with this JSON.
                if(MyApplication.isAppOpen){
                    Intent intent = new Intent();
                    intent.putExtra("for", "edit");
                    setResult(RESULT_OK, intent);
                }
                else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("from", "notification");
                    intent.putExtra("reminder_json", new Gson().toJson(reminder));
                    startActivity(intent);
                }
                finish();
                break;
        }

    }
}
