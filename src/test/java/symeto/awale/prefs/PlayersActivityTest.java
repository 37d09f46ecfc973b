/*
 * Drives the players screen under Robolectric from a freshly reset store. It checks that edits
 * enable saving, that a delete or a back press with edits asks first, and that invalid name lists
 * keep saving disabled. Each test works through the row container and save button found in open,
 * then reads the stored names back.
 */
package symeto.awale.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import symeto.awale.R;
import symeto.awale.TestStore;
import symeto.awale.WelcomeActivity2;

@RunWith(RobolectricTestRunner.class)
public class PlayersActivityTest {

    private ActivityController<PlayersActivity> screen;
    private PlayersActivity a;
    private ViewGroup rows;
    private View save;

    @Before
    public void open() {
        // Every test starts from the same two stored players, Alice and Bob, which the assertions
        // below depend on.
        TestStore.reload();
        screen = Robolectric.buildActivity(PlayersActivity.class).setup();
        a = screen.get();
        // Runs work queued on the main looper during setup before the views are looked up.
        idle();
        rows = a.findViewById(R.id.linear_sequence);
        save = a.findViewById(R.id.button_modify2);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(int row, String text) {
        ((EditText) rows.getChildAt(row).findViewById(R.id.editText1)).setText(text);
    }

    String error() {
        return ((TextView) a.findViewById(R.id.textView_title2)).getText().toString();
    }

    @Test
    public void editAddDeleteAfterConfirmationThenSave() {
        assertEquals(2, rows.getChildCount());
        assertFalse(save.isEnabled());
        type(0, "Carol");
        assertTrue(save.isEnabled());
        a.findViewById(R.id.imageButton_plus).performClick();
        idle();
        type(2, "Dan");

        // Deleting row 1 does not remove it at once: a question naming the player appears, and
        // saving stays disabled until it is answered.
        rows.getChildAt(1).findViewById(R.id.imageButton_delete).performClick();
        assertEquals("Delete Bob?", ((TextView) a.findViewById(R.id.textView_confirm_msg)).getText().toString());
        assertFalse(save.isEnabled());
        // The pending question and the disabled save must both survive a full pause-to-resume
        // round trip.
        screen.pause().stop().restart().start().resume(); // left and back while it asks
        assertFalse(save.isEnabled());
        a.findViewById(R.id.button_confirm_ok).performClick();
        idle();
        assertNull(a.findViewById(R.id.textView_confirm_msg));
        // Three rows less the deleted one leaves two, Carol and Dan.
        assertEquals(2, rows.getChildCount());

        save.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("Carol", "Dan"), Players.getPlayers(a).getPlayers());
        WelcomeActivity2 welcome = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
        Spinner names = welcome.findViewById(R.id.spinner1);
        // Three entries for two names: the spinner holds one entry ahead of the names, which puts
        // Dan at position 2.
        assertEquals(3, names.getCount());
        assertEquals("Dan", names.getItemAtPosition(2));
    }

    @Test
    public void noPlayerOrTwiceTheSameNameKeepsSaveDisabled() {
        type(0, "");
        type(1, "");
        assertFalse(save.isEnabled());
        assertEquals("At least one player is needed", error());
        type(0, "Bob");
        // The padded name counts as a duplicate of Bob, so names are compared without surrounding
        // spaces.
        type(1, " Bob ");
        assertFalse(save.isEnabled());
        assertEquals("Two players have the same name", error());
        type(1, "Eve");
        assertTrue(save.isEnabled());
        assertEquals("", error());
    }

    @Test
    public void backWithEditsAsksFirstThenLeavesWithoutSaving() {
        type(0, "Carol");
        // With an unsaved edit, back shows a question instead of finishing; confirming leaves, and
        // the stored names stay the defaults.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("Leave without saving the changes?", ((TextView) a.findViewById(R.id.textView_confirm_msg)).getText().toString());
        a.findViewById(R.id.button_confirm_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("Alice", "Bob"), Players.getPlayers(a).getPlayers());
    }
}
