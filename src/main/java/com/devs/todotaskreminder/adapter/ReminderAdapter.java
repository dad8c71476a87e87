/*
 * Shows a list of Reminder objects, building a different row for each view type the reminder
 * reports. Reminder rows show the remind time as a date and a time formatted through Utilities,
 * the title, and the repeat text in capitals, and colour a left bar from the date text. Taps on
 * reminder rows go to the listener given by setClickListener, which has to be set before any row
 * is clicked because the click handler calls it directly. Ad rows are inflated and given no data.
 */
package com.devs.todotaskreminder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devs.todotaskreminder.R;
import com.devs.todotaskreminder.dto.Reminder;
import com.devs.todotaskreminder.utils.AppConstants;
import com.devs.todotaskreminder.utils.Utilities;

import java.util.List;

/**
 * Reminder list. View type 1 is a reminder row, type 2 the ad placeholder row. In history mode
 * the left bar is always the disabled colour.
 */
public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ReminderAdapter";

    private LayoutInflater inflater;
    private List<Reminder> data;
    private Context context;
    private ItemClickListener mClickListener;
    private boolean isHistory;

    public ReminderAdapter(Context context, List<Reminder> data, boolean isHistory) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.isHistory = isHistory;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows and the other methods
        // never read it.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each Reminder: 1 for a reminder, 2 for an ad placeholder.
        return data.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Reminder current = data.get(position);

        switch (holder.getItemViewType()) {
            case AppConstants.VIEW_TYPE_REMINDER:
                MyHolder myHolder = (MyHolder) holder;

                // This date text is formatted with the flag set, unlike the time below, and it is
                // also what the bar colour is chosen from.
                String _date = Utilities.getInstance(context).getFormattedDateTime(current.getRemindDT(), "d MMM yyyy", true);
                myHolder.date.setText(_date);
                myHolder.time.setText(Utilities.getInstance(context).getFormattedDateTime(current.getRemindDT(), "h:mm a", false));
                myHolder.note.setText(current.getTitle());
                myHolder.repeat.setText(current.getRepeat().toUpperCase());

                // Outside history mode the colour comes from comparing the formatted date with the
                // localized today and tomorrow strings; any other text, such as a full
                // day-month-year date, gets the other colour.
                if (!isHistory) {
                    if (_date.equals(context.getString(R.string.today))) {
                        myHolder.viewLeftBar.setBackgroundColor(context.getResources().getColor(R.color.today));
                    } else if (_date.equals(context.getString(R.string.tomorrow))) {
                        myHolder.viewLeftBar.setBackgroundColor(context.getResources().getColor(R.color.tomorrow));
                    } else {
                        myHolder.viewLeftBar.setBackgroundColor(context.getResources().getColor(R.color.other));
                    }
                } else {
                    myHolder.viewLeftBar.setBackgroundColor(context.getResources().getColor(R.color.hind_disabled_text));
                }

                break;

            // Ad rows need no binding, so they fall through here.
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants, so every Reminder has to
        // report one of them.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case AppConstants.VIEW_TYPE_REMINDER:
                view = inflater.inflate(R.layout.list_item_remimnder, parent, false);
                holder = new MyHolder(view);
                break;
            case AppConstants.VIEW_TYPE_AD:
                view = inflater.inflate(R.layout.list_item_ad, parent, false);
                // The ad row has no child views to keep, so an empty anonymous holder is enough.
                holder = new RecyclerView.ViewHolder(view) {};
                break;
        }
        return holder;
    }

    private class MyHolder extends RecyclerView.ViewHolder {
        TextView date, time, note, repeat;
        View viewLeftBar;

        MyHolder(View v) {
            super(v);
            date = v.findViewById(R.id.tv_date);
            time = v.findViewById(R.id.tv_time);
            note = v.findViewById(R.id.tv_note);
            repeat = v.findViewById(R.id.tv_repeat);
            viewLeftBar = v.findViewById(R.id.left_bar);

            // The listener gets the left bar view rather than the whole row, plus the adapter
            // position, which can be NO_POSITION if the row no longer maps to an item.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(viewLeftBar, getAdapterPosition());
                }
            });
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
