/*
 * Binds each note string to a checkbox row and reads the row's ticked state from the caller's
 * selection list. User ticks and unticks are reported back through OnCheckedChangeClickListener.
 * Both lists are read by reference and never edited here, so the caller changes them and then
 * notifies the adapter.
 */
package com.devs.todotaskreminder.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.devs.todotaskreminder.R;

import java.util.List;

public class QuickNotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = QuickNotesAdapter.class.getSimpleName();

    private List<String> mDataset;
    /**
     * The caller's selection, held by reference. Each bound row is checked when its note is in it.
     */
    private List<String> selectedItems;
    private OnCheckedChangeClickListener listener;

    public QuickNotesAdapter(List<String> mDataset, List<String> selectedItems, OnCheckedChangeClickListener l) {
        this.mDataset = mDataset;
        this.selectedItems = selectedItems;
        this.listener = l;
    }

    private String getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any exception during binding, such as a holder of another type, is printed and the row
        // is left as it was.
        try {
            ((ItemViewHolder) viewHolder).bind(mDataset.get(position), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_quicknote, viewGroup, false);
        return new ItemViewHolder(inflatedView);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        ItemViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbx);
        }

        void bind(final String note, final OnCheckedChangeClickListener listener) {

            // Cleared first because a recycled row still carries the previous note's listener;
            // without this, setChecked below would report a tick for the old note as if the user
            // had clicked it.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setText(note);

            // The checked state comes only from the shared selection, so a row scrolled back into
            // view shows whatever the caller's list holds now.
            checkBox.setChecked(selectedItems.contains(note));

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reports the note captured at bind time, so a recycled row always reports the
                    // note it currently shows.
                    listener.onCheckBoxClick(note, isChecked);
                }
            });
        }
    }

    public interface OnCheckedChangeClickListener {
        void onCheckBoxClick(String s, boolean isChecked);
    }
}
