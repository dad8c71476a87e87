/*
 * Exercises QuicknotesActivity: typing notes into et_note and pressing Done, ticking rows to enter
 * a selection mode whose count is shown as the action bar title, deleting, selecting all,
 * restoring defaults and navigating up. Each check compares the RecyclerView with the note list
 * held by AppSession, so the screen and the stored data must stay in step. The @Before method
 * builds a fresh activity for every test and keeps the list and session in fields for the helpers.
 */
package com.devs.todotaskreminder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.devs.todotaskreminder.activity.QuicknotesActivity;
import com.devs.todotaskreminder.utils.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the quick notes screen. */
public class QuickNotesTest extends AppTestBase {

    private QuicknotesActivity activity;
    private RecyclerView list;
    private AppSession session;

    @Before
    public void open() {
        session = AppSession.getInstance(context);
        activity = Robolectric.buildActivity(QuicknotesActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        idle();
    }

    /**
     * Lays the list out 5000 pixels tall first so the holder for this position is bound; an
     * unbound position gives a null holder and this throws. Each row's itemView is itself the
     * CheckBox.
     */
    private CheckBox row(int position) {
        layOut(list, 5000);
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Submits a note the way the keyboard does, by setting the text and firing IME_ACTION_DONE on
     * the field.
     */
    private void enter(String note) {
        EditText field = activity.findViewById(R.id.et_note);
        field.setText(note);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Clicks an options menu item through the Robolectric activity shadow, then idles so the
     * handler's effects are visible.
     */
    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    @Test
    public void addTickDeleteSelectAllRestoreAndUp() {
        List<String> defaults = session.getAllQuickNotes();
        assertEquals(defaults.size(), list.getAdapter().getItemCount());

        // Empty input and a duplicate of an existing default are each rejected with a toast; only
        // a new note is added, at position 0.
        enter("");
        assertEquals("Enter a note", ShadowToast.getTextOfLatestToast());
        enter(defaults.get(0));
        assertEquals("Note already added", ShadowToast.getTextOfLatestToast());
        enter("Feed cat");
        assertEquals("Feed cat", row(0).getText().toString());
        assertTrue(session.getAllQuickNotes().contains("Feed cat"));

        // Row 0 is the new note and row 1 the first default. Ticking both shows the count "2", and
        // delete removes exactly those two, leaving defaults.size() + 1 - 2 rows.
        row(0).performClick();
        row(1).performClick();
        assertEquals("2", activity.getSupportActionBar().getTitle());
        menu(R.id.action_delete);
        assertFalse(session.getAllQuickNotes().contains("Feed cat"));
        assertFalse(session.getAllQuickNotes().contains(defaults.get(0)));
        assertEquals(defaults.size() - 1, list.getAdapter().getItemCount());

        // Select-all ticks every row (row 3 is sampled). Deleting then empties the stored list and
        // shows layout_error, and tv_restore brings back exactly the defaults in their order.
        menu(R.id.action_select);
        assertTrue(row(3).isChecked());
        menu(R.id.action_delete);
        assertTrue(session.getAllQuickNotes().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_error).getVisibility());

        activity.findViewById(R.id.tv_restore).performClick();
        assertEquals(defaults, session.getAllQuickNotes());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(defaults.size(), list.getAdapter().getItemCount());

        menu(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ticksFollowTheSelectionThroughScrollsAndDeletes() {
        // Twenty extra notes in a list laid out only 100 pixels tall force rows to be recycled on
        // scroll, so the tick on row 0 must come from the selection, not from a reused view.
        for (int i = 0; i < 20; i++) enter("note " + i);
        row(0).performClick();
        layOut(list, 100);
        list.scrollBy(0, 1000);
        assertTrue(row(0).isChecked());

        // Select-all and then unticking row 0 leaves one note after delete, and that survivor must
        // not inherit a tick from a deleted position.
        menu(R.id.action_select);
        row(0).performClick();
        menu(R.id.action_delete);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(row(0).isChecked());

        // After everything is cleared, a fresh note starts unticked, and select-all counts only
        // it, giving the title "1".
        menu(R.id.action_select);
        menu(R.id.action_delete);
        enter("fresh");
        assertFalse(row(0).isChecked());
        menu(R.id.action_select);
        assertEquals("1", activity.getSupportActionBar().getTitle());
    }
}
