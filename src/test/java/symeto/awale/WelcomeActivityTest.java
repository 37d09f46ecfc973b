/*
 * Tests WelcomeActivity2: two player spinners, a rule-set spinner, buttons for the editors and
 * help, a swap button, and Go. Each test builds the activity from the store that TestStore
 * reloads, and changes spinners through select, which idles the looper so the selection callbacks
 * run. The intents the screen starts are read from its shadow instead of being followed. open then
 * builds the activity an intent names, with that intent, to check that it does not finish at once.
 * With the default store, side 1 starts on Automaton and side 2 on Bob, as the Go extras show.
 */
package symeto.awale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import symeto.awale.game.GameActivity;
import symeto.awale.prefs.PlayersActivity;
import symeto.awale.prefs.Prefs;
import symeto.awale.prefs.PrefsActivity2;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Robolectric gives each test a fresh application, but the process-wide Prefs and Players
     * would still hold what an earlier test loaded; reloading makes them read this test's store.
     */
    @Before
    public void freshStore() {
        TestStore.reload();
    }

    static WelcomeActivity2 start() {
        WelcomeActivity2 a = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The spinner delivers its selection callback later, so the idle lets it run before the test
     * reads the result.
     */
    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        idle();
    }

    static int selected(Activity a, int spinner) {
        return ((Spinner) a.findViewById(spinner)).getSelectedItemPosition();
    }

    /** Opens the screen that the intent names, as Android would, and checks that it stands. */
    static Activity open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an activity.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        assertFalse(screen.isFinishing());
        return screen;
    }

    @Test
    public void eachScreenOpensFromItsCaller() throws Exception {
        WelcomeActivity2 a = start();
        int[] buttons = {R.id.imageButton_prefs, R.id.imageButton_players, R.id.imageButton_help};
        Class<?>[] screens = {PrefsActivity2.class, PlayersActivity.class, HelpActivity.class};
        for (int i = 0; i < 3; i++) {
            // getNextStartedActivity removes the oldest started intent, so each click's intent is
            // taken before the next click.
            a.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            open(intent);
        }
        // the editors reach the help too
        Activity editor = open(new Intent(a, PlayersActivity.class));
        editor.findViewById(R.id.imageButton_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.button1).performClick();
        Intent go = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), go.getComponent().getClassName());
        // Automaton on side 1 with Bob on side 2 gives 1 here, whereas two people give 0 in the
        // last test.
        assertEquals(1, go.getIntExtra("aut_number", -1));
        assertEquals("Automaton", go.getStringExtra("player_1"));
        assertEquals("Bob", go.getStringExtra("player_2"));
        open(go);
    }

    @Test
    public void sameEntryOnBothSidesStopsGo() {
        WelcomeActivity2 a = start();
        View go = a.findViewById(R.id.button1), error = a.findViewById(R.id.textView_error);
        // Side 1 still shows Automaton, so choosing it on side 2 puts the same entry on both
        // sides.
        select(a, R.id.spinner2, 0);
        assertFalse(go.isEnabled());
        assertEquals(View.VISIBLE, error.getVisibility());
        // Bob on side 1 against Automaton on side 2 clears the clash; choosing Bob on side 2 as
        // well brings it back.
        select(a, R.id.spinner1, 2);
        assertTrue(go.isEnabled());
        assertEquals(View.INVISIBLE, error.getVisibility());
        select(a, R.id.spinner2, 2);
        assertFalse(go.isEnabled());
    }

    @Test
    public void swapAndTheChoiceAreKeptForTheNextStart() {
        // This writes two rule sets, Prefs1 and Fast, each closed by tab and backspace as
        // TestStore.rules writes them. Fast differs from Prefs1 only in its seventh field, and
        // that field is what getMaxSimuLevel returns once Fast is chosen.
        TestStore.put("Prefs key", "Prefs1\t6\tF\tF\t6\tF\tT\t4\tF\t4\t4\tT\t\bFast\t6\tF\tF\t6\tF\tT\t1\tF\t4\t4\tT\t\b");
        WelcomeActivity2 a = start();
        select(a, R.id.spinner1, 1);
        select(a, R.id.spinner2, 0);
        // The sides hold positions 1 and 0 (Alice, Automaton); the swap turns them into 0 and 1.
        a.findViewById(R.id.imageButton1).performClick();
        idle();
        assertEquals(0, selected(a, R.id.spinner1));
        assertEquals(1, selected(a, R.id.spinner2));
        select(a, R.id.spinner3, 1);
        assertEquals(1, Prefs.getPrefs().getMaxSimuLevel());

        // Rereading the store before the second start shows that the swap and the rule choice were
        // written to it, not only held in memory.
        TestStore.reload();
        WelcomeActivity2 again = start();
        assertEquals(0, selected(again, R.id.spinner1));
        assertEquals(1, selected(again, R.id.spinner2));
        assertEquals(1, selected(again, R.id.spinner3));
        assertEquals(1, Prefs.getPrefs().getMaxSimuLevel());
        again.findViewById(R.id.button1).performClick();
        Intent go = shadowOf(again).getNextStartedActivity();
        // After the swap, Automaton is still on side 1, so the side number stays 1 and Alice is
        // player 2.
        assertEquals(1, go.getIntExtra("aut_number", -1));
        assertEquals("Alice", go.getStringExtra("player_2"));
    }

    @Test
    public void twoPeopleGiveNoAutomatonSide() {
        WelcomeActivity2 a = start();
        select(a, R.id.spinner1, 2);
        select(a, R.id.spinner2, 1);
        a.findViewById(R.id.button1).performClick();
        Intent go = shadowOf(a).getNextStartedActivity();
        // With Bob at position 2 on side 1 and Alice on side 2, neither side is the automaton, so
        // the side number is 0.
        assertEquals(0, go.getIntExtra("aut_number", -1));
        assertEquals("Bob", go.getStringExtra("player_1"));
        assertEquals("Alice", go.getStringExtra("player_2"));
    }
}
