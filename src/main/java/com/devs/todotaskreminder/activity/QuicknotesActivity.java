/*
 * Shows, adds, ticks and deletes quick notes kept by AppSession, in a checkbox list. onCreate
 * loads the stored notes into quickNotes and passes that list and selectedItems to
 * QuickNotesAdapter by reference. Every later change is made in place (clear, add, addAll) and
 * then announced to the adapter. New notes arrive through the keyboard Done action or the add
 * icon, and both paths end in addNewItem. Row ticks come back through onCheckBoxClick, the toolbar
 * select and delete actions work on selectedItems, showData switches between the list and the
 * empty layout, and updateTitle shows the selection size in the toolbar.
 */
package com.devs.todotaskreminder.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devs.todotaskreminder.MyApplication;
import com.devs.todotaskreminder.R;
import com.devs.todotaskreminder.adapter.QuickNotesAdapter;
import com.devs.todotaskreminder.utils.AppSession;
import com.devs.todotaskreminder.utils.Utilities;

import java.util.ArrayList;

public class QuicknotesActivity extends AppCompatActivity implements
        QuickNotesAdapter.OnCheckedChangeClickListener, View.OnClickListener {

    private static final String TAG = QuicknotesActivity.class.getSimpleName();

    /**
     * Shared with the adapter, which keeps this exact list object, so after the adapter is built
     * it is only changed in place, never reassigned.
     */
    private ArrayList<String> quickNotes = new ArrayList<>();
    /**
     * Notes currently ticked, shared with the adapter so each row binds its checked state from it;
     * onCheckBoxClick and the select action fill it and the delete action empties it.
     */
    private ArrayList<String> selectedItems =  new ArrayList<>();
    /**
     * The select menu action toggles it, and a delete clears it.
     */
    private boolean selectAll = false;

    private RecyclerView mRecyclerView;
    private QuickNotesAdapter adapter;
    private LinearLayout layoutError;
    private ActionBar actionBar;
    /**
     * Set in onCreateOptionsMenu; updateTitle and the menu actions use them, so they are only
     * usable once the menu has been created.
     */
    private MenuItem menuSelect, menuDelete;

    private AppSession appSession;
    private Utilities utilities;

    private EditText etNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quicknotes);

        appSession = AppSession.getInstance(QuicknotesActivity.this);
        utilities = Utilities.getInstance(QuicknotesActivity.this);
        // Loaded before the adapter is built below, because the adapter holds on to this list
        // object.
        quickNotes = appSession.getAllQuickNotes();

        setSupportActionBar(findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.quick_notes));
        actionBar.setDisplayHomeAsUpEnabled(true);

        etNote = findViewById(R.id.et_note);
        etNote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action adds the note; returning false for any other action leaves
                // it to the default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        addNewItem();
                        return true;
                }
                return false;
            }
        });

        findViewById(R.id.iv_add).setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(QuicknotesActivity.this));
        adapter = new QuickNotesAdapter(quickNotes, selectedItems, this);
        mRecyclerView.setAdapter(adapter);
        layoutError = findViewById(R.id.layout_error);

        findViewById(R.id.tv_restore).setOnClickListener(this);

        showData();
        hideKeyboard();
    }

    /**
     * A note is rejected when empty or when an exactly equal string (case-sensitive) is already
     * listed; otherwise it is saved to AppSession first and then shown at the top of the list.
     */
    private void addNewItem() {
        String _note = etNote.getText().toString();
        if (_note.equals("")) {
            Toast.makeText(QuicknotesActivity.this, "Enter a note", Toast.LENGTH_SHORT).show();
        } else if (quickNotes.contains(_note)) {
            Toast.makeText(QuicknotesActivity.this, "Note already added", Toast.LENGTH_SHORT).show();
        } else {
            etNote.setText("");
            appSession.setQuickNote(_note);
            // With rows already showing, one insertion at position 0 is enough; with an empty list
            // the empty layout is visible, so showData has to run to swap in the list.
            if (quickNotes.size() > 0) {
                quickNotes.add(0, _note);
                adapter.notifyItemInserted(0);
            } else {
                quickNotes.add(_note);
                showData();
            }
            hideKeyboard();
        }
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showData() {
        if (quickNotes == null || quickNotes.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            layoutError.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            layoutError.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For example, 3 ticked notes give the title "3" and show the delete action; 0 restores the
     * screen title and hides delete.
     */
    private void updateTitle() {
        int _size = selectedItems.size();
        if (_size > 0) {
            actionBar.setTitle("" + _size);
            menuDelete.setVisible(true);
        } else {
            actionBar.setTitle(getString(R.string.quick_notes));
            menuDelete.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_select:
                hideKeyboard();

                // Both branches clear the selection first, so the adapter redraws the checkboxes
                // from the new selection.
                if (selectAll) {
                    selectedItems.clear();
                    selectAll = false;
                    adapter.notifyDataSetChanged();
                    menuSelect.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
                } else {
                    selectedItems.clear();
                    selectedItems.addAll(quickNotes);
                    selectAll = true;
                    adapter.notifyDataSetChanged();
                    menuSelect.setIcon(R.drawable.ic_check_box_black_24dp);
                }
                updateTitle();
                break;

            case R.id.action_delete:
                int _size = quickNotes.size();

                // The bulk path needs both the flag and a full selection: after select all,
                // unticking one row leaves selectAll true but the sizes differ, so the per-note
                // path runs instead.
                if (selectAll && selectedItems.size() == _size) {
                    Toast.makeText(QuicknotesActivity.this, _size+" notes deleted", Toast.LENGTH_SHORT).show();
                    appSession.removeAllQuickNote();
                    quickNotes.clear();
                    selectedItems.clear();
                    selectAll = false;
                    showData();
                    menuSelect.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
                } else if (!selectedItems.isEmpty()) {
                    menuSelect.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);

                    // Each selected note is removed from the session one at a time, then the list
                    // is rebuilt from the session. For example, with 2 of 5 notes ticked: two
                    // removals, the toast "2 notes deleted", and a reload that leaves 3 notes.
                    for (String note : selectedItems) {
                        MyApplication.log(TAG, "====deleted  "+ note);
                        appSession.removeQuickNote(note);
                    }
                    // The count is read here, before selectedItems is cleared below.
                    Toast.makeText(QuicknotesActivity.this, selectedItems.size()+" notes deleted", Toast.LENGTH_SHORT).show();
                    quickNotes.clear();
                    selectedItems.clear();
                    selectAll = false;
                    quickNotes.addAll(appSession.getAllQuickNotes());
                    showData();
                } else {
                    Toast.makeText(QuicknotesActivity.this, "Select notes to delete", Toast.LENGTH_SHORT).show();
                }
                // Runs after every delete outcome so the title and delete action match the
                // selection as it now stands.
                updateTitle();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quick_note, menu);

        menuSelect = menu.findItem(R.id.action_select);
        menuDelete = menu.findItem(R.id.action_delete);
        return true;
    }

    @Override
    public void onCheckBoxClick(String s, boolean isChecked) {
        // Unticking removes only the first equal entry and stops; ticking appends the note.
        if (!isChecked) {
            for (int i = 0, n = selectedItems.size(); i < n; i++) {
                if (selectedItems.get(i).equals(s)) {
                    selectedItems.remove(i);
                    break;
                }
            }
        } else {
            selectedItems.add(s);
        }
        updateTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                addNewItem();
                break;

            case R.id.tv_restore:
                // The list is then refilled in place from the session, so the adapter keeps
                // showing the same list object.
                appSession.setQuickNote(null);
                quickNotes.clear();
                quickNotes.addAll(appSession.getAllQuickNotes());
                showData();
                break;
        }
    }
}
