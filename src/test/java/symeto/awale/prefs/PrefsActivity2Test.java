/*
 * Drives the rule-set screen under Robolectric, opening it on either the default store or a given
 * stored chain. Tests change counters, checkboxes and seed text, then check which buttons are
 * enabled, what error text shows, and what the saved rule sets hold. Counter presses go through a
 * timed press helper, so a held button repeats as the looper clock advances. The last tests cover
 * cancel, default, add, delete and switching sets.
 */
package symeto.awale.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import symeto.awale.R;
import symeto.awale.TestStore;
import symeto.awale.common.ControlsTest;

/** Rows in display order: 0 name, 1 holes of 2 only, 2 most holes, ..., 8 level, 10 and 11 start seeds. */
@RunWith(RobolectricTestRunner.class)
public class PrefsActivity2Test {

    /**
     * Two rule sets, each a name plus eleven tab-separated fields closed by a backspace; Prefs2
     * differs from Prefs1 only by 3 in field 1 and 2 in field 7.
     */
    static final String TWO_SETS = "Prefs1\t6\tF\tF\t6\tF\tT\t4\tF\t4\t4\tT\t\bPrefs2\t3\tF\tF\t6\tF\tT\t2\tF\t4\t4\tT\t\b";

    private PrefsActivity2 a;
    private ViewGroup rows;

    /**
     * Null reloads the default store; otherwise the chain is stored under the rule-set key before
     * the activity is built, so the screen opens on that data.
     */
    void open(String stored) {
        if (stored != null) TestStore.put("Prefs key", stored);
        else TestStore.reload();
        a = Robolectric.buildActivity(PrefsActivity2.class).setup().get();
        idle(0);
        rows = a.findViewById(R.id.linear_sequence);
    }

    /**
     * Advancing the main looper clock by ms runs the delayed tasks that fall due, which is how a
     * held counter button gets its repeats.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View in(int row, int id) {
        return rows.getChildAt(row).findViewById(id);
    }

    View button(int id) {
        return a.findViewById(id);
    }

    /**
     * Holds the button for ms, then runs whatever is due at the current time.
     */
    void press(View button, long ms) {
        ControlsTest.press(button, ms);
        idle(0);
    }

    void type(int row, String text) {
        ((EditText) in(row, R.id.editText1)).setText(text);
    }

    String count(int row) {
        return ((TextView) in(row, R.id.textView_counter_count)).getText().toString();
    }

    String error() {
        return ((TextView) a.findViewById(R.id.textView_title2)).getText().toString();
    }

    @Test
    public void countersAndCheckBoxesAreSaved() {
        open(null);
        View save = button(R.id.button_modify2);
        assertFalse(in(2, R.id.button_counter_plus).isEnabled()); // 6 is the most
        press(in(2, R.id.button_counter_moins), 10);
        // A 10 ms press gives one step, 6 to 5, and the pending change enables saving.
        assertEquals("5", count(2));
        assertTrue(save.isEnabled());
        press(in(2, R.id.button_counter_moins), 3000); // held: repeats down to 1
        assertEquals("1", count(2));
        // At 1 the minus button turns off, so 1 is the counter's floor.
        assertFalse(in(2, R.id.button_counter_moins).isEnabled());
        // The level row goes from its default 4 to 5 and the row 1 box is checked; both show in
        // the saved chain below.
        press(in(8, R.id.button_counter_plus), 10);
        ((CheckBox) in(1, R.id.checkBox1)).setChecked(true);

        save.performClick();
        assertFalse(save.isEnabled());
        // Field 1 holds the counter's 1, field 3 the checked box, and field 7 the level 5; the
        // test expects the checked box to forbid picking 3.
        assertEquals(Arrays.asList("Prefs1", "1", "F", "T", "6", "F", "T", "5", "F", "4", "4", "T"), Prefs.getPrefs().getPrefsList());
        assertEquals(9, Prefs.getPrefs().getMaxSimuLevel());
        assertFalse(Prefs.getPrefs().canPick(3));
    }

    @Test
    public void badTextAndTooManySeedsKeepSaveDisabled() {
        open(null);
        View save = button(R.id.button_modify2);
        // The start-seed text must parse; text that parses but passes the seed limit gets its own
        // message.
        type(10, "4x");
        assertFalse(save.isEnabled());
        assertEquals("Invalid text", error());
        type(10, "nnnnnn");
        assertFalse(save.isEnabled());
        assertEquals("Fewer than 100 seeds, please", error());
        type(10, "5");
        // An empty set name is also invalid text; a non-empty name clears the error and enables
        // save.
        type(0, "");
        assertFalse(save.isEnabled());
        assertEquals("Invalid text", error());
        type(0, "Five");
        assertTrue(save.isEnabled());
        assertEquals("", error());

        save.performClick();
        // Saving renames the current set in the spinner.
        assertEquals("Five", ((Spinner) button(R.id.spinner1)).getSelectedItem());
        // the next game starts from the saved seeds
        assertArrayEquals(new int[]{5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4}, Prefs.getPrefs().getSavedHoles());
    }

    @Test
    public void cancelDefaultAddAndDeleteAfterConfirmation() {
        // A single set, Slow, whose level in field 7 is 7 instead of the default 4, so the default
        // button starts enabled.
        open("Slow\t6\tF\tF\t6\tF\tT\t7\tF\t4\t4\tT\t\b");
        View cancel = button(R.id.imageButton_cancel), reset = button(R.id.imageButton_default);
        View add = button(R.id.imageButton_plus), delete = button(R.id.imageButton_del_prefs);
        assertFalse(cancel.isEnabled());
        assertFalse(delete.isEnabled()); // never the last set
        type(10, "5");
        assertTrue(cancel.isEnabled());
        // Add stays disabled while a change is pending, and cancel restores the stored seed text.
        assertFalse(add.isEnabled());
        cancel.performClick();
        idle(0);
        assertEquals("4", ((EditText) in(10, R.id.editText1)).getText().toString());
        assertFalse(cancel.isEnabled());

        assertTrue(reset.isEnabled());
        // Default loads the default values as a pending change: the level drops to 4, the default
        // button turns off and save turns on; cancel then undoes it.
        reset.performClick();
        idle(0);
        assertEquals("4", count(8));
        assertFalse(reset.isEnabled());
        assertTrue(button(R.id.button_modify2).isEnabled());
        cancel.performClick();
        idle(0);

        // The new set takes the first free name, Prefs1, and is selected, so delete is allowed
        // again.
        add.performClick();
        idle(0);
        Spinner sets = (Spinner) button(R.id.spinner1);
        assertEquals(2, sets.getCount());
        assertEquals("Prefs1", sets.getSelectedItem());
        assertTrue(delete.isEnabled());
        delete.performClick();
        assertEquals("Delete this rule set?", ((TextView) a.findViewById(R.id.textView_confirm_msg)).getText().toString());
        button(R.id.button_confirm_ok).performClick();
        idle(0);
        assertEquals(1, sets.getCount());
        assertEquals(Arrays.asList("Slow"), Prefs.getPrefs().getPrefsNames());
        assertFalse(delete.isEnabled());
    }

    @Test
    public void setsSwitchOnlyWhileUnchangedAndBackAsksFirst() {
        open(TWO_SETS);
        Spinner sets = (Spinner) button(R.id.spinner1);
        assertTrue(sets.isEnabled());
        // Picking the second set switches the current set at once, without any save.
        sets.setSelection(1);
        idle(0);
        assertEquals(1, Prefs.getPrefs().getPrefsIndex());
        assertEquals("3", count(2));
        press(in(2, R.id.button_counter_plus), 10);
        // A pending counter change locks the set spinner.
        assertFalse(sets.isEnabled());

        // Back with the change asks first; confirming finishes, and field 1 of Prefs2 is still 3
        // in the store.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        button(R.id.button_confirm_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals("3", Prefs.getPrefs().getPrefsList().get(1));
    }
}
