/*
 * Checks the rules that Automate, StateStack and AsyncBestStrokeS apply, without any screen. game
 * builds an Automate from a Bundle in the packed form that saveState writes, so any position and
 * any history can be set up directly; play then runs one stroke to its end. A rule set is written
 * with TestStore.rules before the Automate is built, since the rules are read from the
 * process-wide Prefs. A position is 12 holes, 0–5 for player 1 and 6–11 for player 2, followed by
 * player 1's and player 2's scores, and the player to move follows the parity of the current
 * index.
 */
package symeto.awale.game;

import static org.junit.Assert.*;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import symeto.awale.R;
import symeto.awale.TestStore;

/** The rules that the game rests on: sowing, captures, feeding, the ends of a game, the history, the search. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /**
     * Each test starts from the default rules, unless it writes its own rule set.
     */
    @Before
    public void defaultRules() {
        TestStore.reload();
    }

    /** An automate whose history holds the given positions (12 holes then 2 scores each), the last one current. */
    static Automate game(int[]... states) {
        // Index 0 holds the current state's index, the last one; state i starts at 1 + 14i. Two
        // states give 29 ints, with packed[0] = 1.
        int[] packed = new int[1 + 14 * states.length];
        packed[0] = states.length - 1;
        for (int i = 0; i < states.length; i++)
            System.arraycopy(states[i], 0, packed, 1 + 14 * i, 14);
        Bundle b = new Bundle();
        b.putIntArray("KEY_STACK", packed);
        return new Automate(null, b);
    }

    static void play(Automate auto, int hole) {
        // suiteCoup is called until it returns false, with no pause between calls, so the whole
        // stroke is applied at once.
        Stepper stepper = new Stepper(hole);
        while (auto.suiteCoup(stepper)) ;
    }

    static int[] holes(Automate auto) {
        return auto.getState().holes;
    }

    @Test
    public void sowingSkipsTheStartingHole() {
        // Twelve seeds from hole 0 fill holes 1–11 with one each; the twelfth skips hole 0 and
        // lands in hole 1, which ends with 2.
        Automate auto = game(new int[]{12, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0});
        play(auto, 0);
        assertArrayEquals(new int[]{0, 2, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2}, holes(auto));
        assertEquals(2, auto.getPlayer());
    }

    /**
     * Hole 5's three seeds turn holes 6, 7 and 8 into 2, 3 and 2.
     */
    static final int[] THREE_TO_CAPTURE = {4, 4, 4, 4, 2, 3, 1, 2, 1, 4, 4, 4, 0, 0};

    @Test
    public void capturesTakeTwoOrThreeSeedsOnTheOpponentSideOnly() {
        Automate auto = game(THREE_TO_CAPTURE);
        // Captures run back from hole 8: 2 + 3 + 2 = 7.
        play(auto, 5);
        assertArrayEquals(new int[]{4, 4, 4, 4, 2, 0, 0, 0, 0, 4, 4, 4}, holes(auto));
        assertArrayEquals(new int[]{7, 0}, auto.getState().scores);

        // player 2 ends in its own hole of 2: no capture
        auto = game(new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 0, 0}, new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 0, 0});
        play(auto, 10);
        assertArrayEquals(new int[]{0, 0}, auto.getState().scores);
        assertEquals(2, holes(auto)[11]);
    }

    @Test
    public void captureLimitsOfTheRuleSet() {
        // Hole 8 (2) is taken, but hole 7 (3) stops the run, giving 2.
        TestStore.rules("6\tF\tT\t6\tF\tT\t4\tF\t4\t4\tT"); // holes of 2 only
        Automate auto = game(THREE_TO_CAPTURE);
        play(auto, 5);
        assertArrayEquals(new int[]{2, 0}, auto.getState().scores);

        // Holes 8 and 7 are taken, 2 + 3 = 5, and the limit stops the run before hole 6.
        TestStore.rules("2\tF\tF\t6\tF\tT\t4\tF\t4\t4\tT"); // two holes at most
        auto = game(THREE_TO_CAPTURE);
        play(auto, 5);
        assertArrayEquals(new int[]{5, 0}, auto.getState().scores);

        // The run would cover three holes, more than allowed, so nothing is taken and holes 6–8
        // keep 2, 3, 2.
        TestStore.rules("2\tT\tF\t6\tF\tT\t4\tF\t4\t4\tT"); // two holes at most, else none
        auto = game(THREE_TO_CAPTURE);
        play(auto, 5);
        assertArrayEquals(new int[]{0, 0}, auto.getState().scores);
        assertArrayEquals(new int[]{4, 4, 4, 4, 2, 0, 2, 3, 2, 4, 4, 4}, holes(auto));
    }

    @Test
    public void noCaptureTakesAllTheOpponentSeeds() {
        // Holes 9–11 are empty, so taking holes 6–8 would strip side 2 bare, and nothing is taken.
        Automate auto = game(new int[]{4, 4, 4, 4, 4, 3, 1, 2, 1, 0, 0, 0, 0, 0});
        play(auto, 5);
        assertArrayEquals(new int[]{0, 0}, auto.getState().scores);
        assertArrayEquals(new int[]{4, 4, 4, 4, 4, 0, 2, 3, 2, 0, 0, 0}, holes(auto));
    }

    @Test
    public void aSideWithoutSeedsMustBeFed() {
        // Side 2 is empty, so only a stroke that reaches hole 6 or beyond is valid; -1 is outside
        // the board.
        Automate auto = game(new int[]{0, 5, 5, 1, 0, 0, 0, 0, 0, 0, 0, 0, 10, 10});
        assertFalse(auto.isValidStroke(0)); // empty
        assertTrue(auto.isValidStroke(1));  // 5 seeds reach hole 6
        assertFalse(auto.isValidStroke(3)); // 1 seed stays home
        assertFalse(auto.isValidStroke(-1));
    }

    @Test
    public void famineGivesTheSeedsLeftToTheOtherSide() {
        // The seed makes hole 6 hold 2, but taking it would empty side 2, so it stays. Side 1 is
        // then empty and the game ends: player 2 gets the 2 seeds left, 26 + 2 = 28, and wins.
        Automate auto = game(new int[]{0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 20, 26});
        play(auto, 5);
        assertTrue(auto.isFinished());
        assertEquals(R.string.stop_famine, auto.getEndMsg());
        assertArrayEquals(new int[]{20, 28}, auto.getState().scores);
        assertEquals(2, auto.getWinner());
    }

    @Test
    public void moreThanHalfEndsAndSharesTheRestEqually() {
        TestStore.rules("6\tF\tF\t6\tT\tT\t4\tF\t4\t4\tT");
        Automate auto = game(new int[]{4, 4, 0, 0, 0, 1, 1, 4, 4, 4, 0, 0, 23, 1});
        // The 20 seeds left are holes 0–1 (4 + 4) and holes 7–9 (4 + 4 + 4).
        play(auto, 5); // takes 2: 25 of 48
        assertTrue(auto.isFinished());
        assertEquals(R.string.stop_majority, auto.getEndMsg());
        // 20 seeds left, shared: 10 and 10
        assertArrayEquals(new int[]{35, 11}, auto.getState().scores);
        assertEquals(1, auto.getWinner());
    }

    @Test
    public void fewSeedsLeftEndsAndEachSideKeepsItsOwn() {
        TestStore.rules("6\tF\tF\t6\tF\tF\t4\tF\t4\t4\tT");
        Automate auto = game(new int[]{3, 0, 0, 0, 0, 1, 1, 2, 0, 0, 0, 0, 20, 21});
        // The capture takes player 1 to 22. The 3 seeds in hole 0 go to player 1 (25) and the 2 in
        // hole 7 go to player 2 (23).
        play(auto, 5); // takes 2, leaves 3 + 2
        assertTrue(auto.isFinished());
        assertEquals(R.string.stop_remaining, auto.getEndMsg());
        assertArrayEquals(new int[]{25, 23}, auto.getState().scores);
    }

    @Test
    public void cyclingEndsWhenAPositionComesBack() {
        int[] before = {1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 20, 20};
        int[] after = {0, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 20, 20};
        // The current state is before, at index 2, so player 1 is to move; hole 0 then recreates
        // after, the first state in the history.
        Automate auto = game(after, new int[]{0, 1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 1, 20, 20}, before);
        play(auto, 0);
        assertTrue(auto.isFinished());
        assertEquals(R.string.stop_cycling, auto.getEndMsg());
        // 8 seeds shared, the mover first
        assertArrayEquals(new int[]{24, 24}, auto.getState().scores);
        assertEquals(0, auto.getWinner());

        // Only the last field differs from the default rule set here.
        TestStore.rules("6\tF\tF\t6\tF\tT\t4\tF\t4\t4\tF"); // no cycling check
        auto = game(after, new int[]{0, 1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 1, 20, 20}, before);
        play(auto, 0);
        assertFalse(auto.isFinished());
    }

    @Test
    public void historyPacksAndWalksBetweenItsEnds() {
        Automate auto = game(new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 0, 0});
        assertFalse(auto.hasPredState());
        play(auto, 2);
        play(auto, 8);
        // After strokes from holes 2 and 8, one undo leaves a state to redo.
        auto.annulerDernier();
        assertTrue(auto.hasNextState());
        Bundle saved = new Bundle();
        auto.saveState(saved);
        // The rebuilt Automate has the same position, with player 2 to move at index 1, and
        // history on both sides; restoreNext uses up the one state ahead.
        Automate back = new Automate(null, saved);
        assertArrayEquals(holes(auto), holes(back));
        assertEquals(2, back.getPlayer());
        assertTrue(back.hasPredState());
        assertTrue(back.hasNextState());
        back.restoreNext();
        assertFalse(back.hasNextState());

        // a new stroke after an undo drops the redo states
        auto.annulerDernier();
        play(auto, 3);
        assertFalse(auto.hasNextState());
        assertEquals(0, holes(auto)[3]);
    }

    @Test
    public void historyKeepsFiftyStatesAtMostAndThePlayerParity() {
        StateStack stack = new StateStack(new GameState());
        for (int i = 1; i <= 60; i++)
            stack.addState(new GameState());
        // After 61 states in all, 49 are kept: 1 + 14×49 = 687 ints.
        assertEquals(1 + 14 * 49, stack.getPackedStack().length);
        assertTrue(stack.isEvenCurrentIndex()); // state 60 is player 1's to move, as state 0 was
        int undos = 0;
        while (stack.hasPredState()) {
            stack.lastState();
            undos++;
        }
        // 48 undos walk from the newest kept state to the oldest.
        assertEquals(48, undos);
    }

    @Test
    public void searchTakesTheWinningCapture() throws Exception {
        // player 2 to move: hole 11 captures 2 from hole 0, hole 6 captures nothing
        GameState state = new GameState(new int[]{1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 22, 22}, 0);
        // -1 means there is no person's stroke to apply before the search, unlike the 5 further
        // down.
        AsyncBestStrokeS search = new AsyncBestStrokeS(state, -1, 2);
        // get() blocks until the search has finished.
        search.execute().get();
        assertEquals(11, search.getSelectedHole());
        assertTrue(search.isSelectedHoleValid());

        // after the person's stroke from hole 5, the search starts from the position it leaves
        TestStore.rules("6\tF\tF\t6\tF\tT\t1\tF\t4\t4\tT"); // looks one reply ahead
        // Hole 5's seed goes to hole 6. Player 2 then plays hole 11, whose seed makes hole 0 hold
        // 2, and takes them.
        state = new GameState(new int[]{1, 1, 0, 0, 0, 1, 0, 0, 0, 4, 4, 1, 20, 16}, 0);
        search = new AsyncBestStrokeS(state, 5, 2);
        search.execute().get();
        assertEquals(11, search.getSelectedHole());

        // a finished position answers "no stroke", not "still searching"
        search = new AsyncBestStrokeS(new GameState(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 24, 24}, 0), -1, 2);
        search.execute().get();
        // For a board with no seeds left, 999 is what the search reports.
        assertEquals(999, search.getSelectedHole());
    }
}
