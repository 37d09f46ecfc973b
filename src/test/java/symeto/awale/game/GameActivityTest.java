/*
 * Drives GameActivity through the intent that WelcomeActivity2's Go sends (a side number and two
 * names) and plays it by touching the board. Touches land on the centres of hole rectangles read
 * from GraphView's private squares field. Strokes animate on the main looper, so tests advance
 * fake time with idle, and 10 s lets any stroke here finish. The automaton's search runs as an
 * AsyncTask: tests that must control when it answers replace the executor, either queuing each
 * search to run by hand or running it at once. Many views exist twice, in the panel with the ad
 * and in the one without, and button looks in whichever panel is visible. Game state is read from
 * the activity's _auto.
 */
package symeto.awale.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import symeto.awale.HelpActivity;
import symeto.awale.R;
import symeto.awale.TestStore;

/** The game screen as WelcomeActivity2's Go starts it, driven as a player does. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    // p1 holes 0-4 hold 4 seeds and hole 5 one; p2 holes hold one seed each: hole 5 captures hole 6
    static final String CAPTURE_RULES = "6\tF\tF\t6\tF\tT\t4\tF\t444441\t1\tT";

    /**
     * Makes the process-wide Prefs and Players read this test's store, not one left by an earlier
     * test.
     */
    @Before
    public void freshStore() {
        TestStore.reload();
    }

    /**
     * The zero-length idle runs tasks already due without advancing the clock.
     */
    static ActivityController<GameActivity> start(int aut, String p1, String p2) {
        Intent i = new Intent(TestStore.app(), GameActivity.class)
                .putExtra("aut_number", aut).putExtra("player_1", p1).putExtra("player_2", p2);
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, i).setup();
        idle(0);
        return c;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Touches the hole's square on the visible board. */
    static void touch(GameActivity a, int hole) throws Exception {
        GraphView g = board(a);
        Field f = GraphView.class.getDeclaredField("squares");
        f.setAccessible(true);
        // The array index is the hole number: 0–5 are player 1's holes and 6–11 are player 2's.
        Rect r = ((Rect[]) f.get(g))[hole];
        long t = SystemClock.uptimeMillis();
        // Only the down event is sent; the board starts a stroke from it, as the tests that follow
        // show.
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
    }

    /** Touches the hole, then lets the stroke run to its end. */
    static void tap(GameActivity a, int hole) throws Exception {
        touch(a, hole);
        idle(10000);
    }

    static GraphView board(GameActivity a) {
        return (GraphView) button(a, R.id.game_view);
    }

    /** The view of the visible panel, with the ad or without. */
    static View button(GameActivity a, int id) {
        // game_pub and game_nopub carry copies of the same controls. Once the ad is hidden,
        // game_nopub is the visible one, and clicks on the hidden copy would reach nothing the
        // player sees.
        View pub = a.findViewById(R.id.game_pub);
        return (pub.getVisibility() == View.VISIBLE ? pub : a.findViewById(R.id.game_nopub)).findViewById(id);
    }

    static int[] holes(GameActivity a) {
        return a._auto.getState().holes;
    }

    static ListView menu(GameActivity a) {
        // The reset button opens the game menu as a list dialog, which is then the latest dialog.
        button(a, R.id.imageButton_reset).performClick();
        idle(0);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Adapter items are MenuItems found by title; a missing title gives null.
     */
    static MenuItem item(ListView lv, String title) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i).toString().equals(title))
                return (MenuItem) lv.getAdapter().getItem(i);
        return null;
    }

    static void choose(GameActivity a, String title) {
        ListView lv = menu(a);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i).toString().equals(title))
                lv.performItemClick(null, i, 0);
        idle(0);
    }

    @Test
    public void twoPeoplePlayTurnAboutAndCapture() throws Exception {
        // Side 1 starts with 4,4,4,4,4,1 and side 2 with a single seed in each hole.
        TestStore.rules(CAPTURE_RULES);
        GameActivity a = start(0, "Alice", "Bob").get();
        TextView name2 = (TextView) button(a, R.id.textView_player2);

        tap(a, 7); // the opponent's hole is not framed
        // Nothing happened: player 1 is still to move and there is no history.
        assertEquals(1, a._auto.getPlayer());
        assertFalse(a._auto.hasPredState());

        // Hole 5's one seed turns hole 6 from 1 into 2, which is captured: the score is 2–0,
        // player 2 is to move, and that name is shown in bold.
        tap(a, 5);
        assertArrayEquals(new int[]{4, 4, 4, 4, 4, 0, 0, 1, 1, 1, 1, 1}, holes(a));
        assertArrayEquals(new int[]{2, 0}, a._auto.getState().scores);
        assertEquals(2, a._auto.getPlayer());
        assertEquals(Typeface.DEFAULT_BOLD, name2.getTypeface());

        tap(a, 6); // empty now
        tap(a, 0); // player 1's
        // Neither touch was a stroke, so player 2 is still to move.
        assertEquals(2, a._auto.getPlayer());
        // The seed from hole 7 makes hole 8 hold 2 on player 2's own side, so nothing is taken and
        // the turn goes back to player 1.
        tap(a, 7);
        assertEquals(1, a._auto.getPlayer());
        assertArrayEquals(new int[]{4, 4, 4, 4, 4, 0, 0, 0, 2, 1, 1, 1}, holes(a));
    }

    @Test
    public void automatonAnswersWithTheHourglassWhileItThinks() throws Exception {
        List<Runnable> searches = new ArrayList<>();
        // Each search is stored instead of run, so the test decides when the automaton answers.
        ShadowPausedAsyncTask.overrideExecutor(searches::add);
        GameActivity a = start(2, "Alice", "Automaton").get();
        View sablier = a.findViewById(R.id.sablier);

        // Alice's stroke hands the turn to the automaton on side 2, which shows the hourglass and
        // queues exactly one search.
        tap(a, 2);
        assertEquals(2, a._auto.getPlayer());
        assertEquals(View.VISIBLE, sablier.getVisibility());
        assertEquals(1, searches.size());
        searches.remove(0).run();
        idle(10000);
        assertEquals(View.INVISIBLE, sablier.getVisibility());
        assertEquals(1, a._auto.getPlayer());
        // After Alice's stroke from the start, every hole on side 2 holds seeds, so exactly one
        // empty hole there means the automaton played one stroke.
        int sown = 0;
        for (int h = 6; h < 12; h++) if (holes(a)[h] == 0) sown++;
        assertEquals(1, sown);

        // undo while it waits: it waits for Continue, then plays again
        button(a, R.id.button_last).performClick();
        Button play = (Button) button(a, R.id.button1);
        // The undo took back the answer: side 2 is to move again, Continue is enabled, and no new
        // search starts until it is clicked.
        assertEquals(2, a._auto.getPlayer());
        assertTrue(play.isEnabled());
        assertEquals("Continue", play.getText().toString());
        play.performClick();
        idle(0);
        // Continue queued a fresh search, which is run here by hand.
        searches.remove(0).run();
        idle(10000);
        assertEquals(1, a._auto.getPlayer());
    }

    @Test
    public void automatonBeginsWhenAskedWithHoleZeroTwoOrFive() {
        // Each search runs on the spot as it is submitted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GameActivity a = start(1, "Automaton", "Bob").get();
        Button play = (Button) button(a, R.id.button1);
        // With the automaton on side 1, the game waits on Begin; 5 s later it still has not moved.
        assertEquals("Begin", play.getText().toString());
        idle(5000);
        assertEquals(1, a._auto.getPlayer());

        play.performClick();
        idle(10000);
        assertEquals(2, a._auto.getPlayer());
        int[] h = holes(a);
        // The hole the automaton played is now empty, and the test accepts hole 0, 2 or 5.
        // Afterwards Go stays disabled while a person moves.
        assertTrue(h[0] == 0 || h[2] == 0 || h[5] == 0);
        assertFalse(play.isEnabled());
    }

    @Test
    public void undoAndRedoWalkTheHistory() throws Exception {
        GameActivity a = start(0, "Alice", "Bob").get();
        View undo = button(a, R.id.button_last), redo = button(a, R.id.button_forward);
        assertFalse(undo.isEnabled());
        tap(a, 2);
        // This is a copy, so the snapshot cannot follow later changes to the state's array.
        int[] afterFirst = holes(a).clone();
        tap(a, 8);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // The first undo goes back to the position after hole 2, with player 2 to move.
        undo.performClick();
        assertArrayEquals(afterFirst, holes(a));
        assertEquals(2, a._auto.getPlayer());
        // The second undo reaches the start and disables undo. Redo then replays hole 2 and stays
        // enabled, because the hole 8 position is still ahead.
        undo.performClick();
        assertTrue(a._auto.isInitialState());
        assertFalse(undo.isEnabled());
        redo.performClick();
        assertArrayEquals(afterFirst, holes(a));
        assertTrue(redo.isEnabled());
    }

    @Test
    public void showCountsShowsThePlayerToMoveCounts() throws Exception {
        GameActivity a = start(0, "Alice", "Bob").get();
        View counts = button(a, R.id.button2);
        // The private flag that the counts button sets is read by reflection. The button stays
        // disabled until the next stroke clears the flag.
        Field shown = GraphView.class.getDeclaredField("showForCurrent");
        shown.setAccessible(true);
        assertFalse(shown.getBoolean(board(a)));
        counts.performClick();
        assertTrue(shown.getBoolean(board(a)));
        assertFalse(counts.isEnabled());
        tap(a, 2);
        assertFalse(shown.getBoolean(board(a)));
        assertTrue(counts.isEnabled());
    }

    @Test
    public void famineEndsTheGameAndNamesTheWinner() throws Exception {
        // As in CAPTURE_RULES, the ninth and tenth fields give the starting holes: Alice's only
        // seed is in hole 5 and Bob's is in hole 6. Playing it makes 2, and taking them would
        // empty Bob's side, so nothing is captured. Alice's side is then empty, the game ends by
        // famine, and Bob gets the 2 seeds left, for a score of 0–2.
        TestStore.rules("6\tF\tF\t6\tF\tT\t4\tF\t000001\t100000\tT");
        GameActivity a = start(0, "Alice", "Bob").get();
        tap(a, 5);
        assertTrue(a._auto.isFinished());
        assertArrayEquals(new int[]{0, 2}, a._auto.getState().scores);
        assertEquals("End by famine\r\nBob wins", ShadowToast.getTextOfLatestToast());
        // Once the game is over, Go is disabled, but undo still works.
        assertFalse(button(a, R.id.button1).isEnabled());
        assertTrue(button(a, R.id.button_last).isEnabled());
    }

    @Test
    public void gameMenuResetsHidesTheAdOpensHelpAndShowsTheBuildCode() throws Exception {
        // With "!TestPick" as player 1, the menu has four items and includes Build code; with
        // Alice it has three.
        GameActivity a = start(0, "!TestPick", "Bob").get();
        ListView items = menu(a);
        assertEquals(4, items.getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        tap(a, 2);
        // Reset in mid-game returns to the start with player 1 to move.
        choose(a, "Reset");
        assertTrue(a._auto.isInitialState());
        assertEquals(1, a._auto.getPlayer());

        tap(a, 3);
        int[] before = holes(a).clone();
        // Hiding the ad switches panels without touching the position; play then goes on through
        // the other panel's views.
        choose(a, "Hide the ad");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.game_pub).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.game_nopub).getVisibility());
        assertArrayEquals(before, holes(a));
        tap(a, 8);
        assertEquals(1, a._auto.getPlayer());
        // Once the ad is hidden, its menu item is disabled.
        assertFalse(item(menu(a), "Hide the ad").isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        choose(a, "Help");
        assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        choose(a, "Build code");
        assertEquals("2.2.4.002", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buildCodeIsHiddenForOtherPlayers() {
        GameActivity a = start(0, "Alice", "Bob").get();
        ListView items = menu(a);
        assertEquals(3, items.getAdapter().getCount());
        assertNull(item(items, "Build code"));
    }

    @Test
    public void strokeInProgressIsReplayedAfterRecreation() throws Exception {
        // The controller is kept so the activity can be recreated, as on a configuration change.
        ActivityController<GameActivity> c = start(0, "Alice", "Bob");
        tap(c.get(), 2);
        touch(c.get(), 8);
        idle(900); // the stroke has lifted its seeds and sown some
        c.recreate();
        idle(10000);
        GameActivity a = c.get();
        // Bob's four seeds from hole 8 reach holes 9, 10, 11 and 0, and each is applied once. The
        // stroke is played through to its end in the new activity, and the turn passes to player
        // 1.
        assertArrayEquals(new int[]{5, 4, 0, 5, 5, 5, 5, 4, 0, 5, 5, 5}, holes(a));
        assertEquals(1, a._auto.getPlayer());
        assertTrue(a._auto.hasPredState());
    }

    @Test
    public void strokeJustRecordedIsNotReplayedAfterRecreation() throws Exception {
        ActivityController<GameActivity> c = start(0, "Alice", "Bob");
        touch(c.get(), 2);
        idle(2000); // sown, the marker going back
        c.recreate();
        idle(10000);
        // Only hole 2's stroke shows, applied once; the recreated activity records it and passes
        // the turn to player 2.
        assertArrayEquals(new int[]{4, 4, 0, 5, 5, 5, 5, 4, 4, 4, 4, 4}, holes(c.get()));
        assertEquals(2, c.get()._auto.getPlayer());
    }

    /** The game is left (paused, stopped) for ten seconds, then brought back. */
    static void leaveAndComeBack(ActivityController<GameActivity> c) {
        // The game stays stopped for ten seconds before it restarts and resumes.
        c.pause().stop();
        idle(10000);
        c.restart().resume();
    }

    @Test
    public void strokeAndSearchStoppedByAPauseGoOnAfterIt() throws Exception {
        List<Runnable> searches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(searches::add);
        ActivityController<GameActivity> c = start(2, "Alice", "Automaton");
        GameActivity a = c.get();
        touch(a, 2);
        idle(1200); // two seeds sown
        // Help starts another screen; that intent is left unfollowed.
        choose(a, "Help");
        leaveAndComeBack(c);
        idle(10000);
        // The stroke from hole 2 goes on after the return and is applied exactly once.
        assertArrayEquals(new int[]{4, 4, 0, 5, 5, 5, 5, 4, 4, 4, 4, 4}, holes(a));

        // paused while it thinks: Continue sets it going again
        leaveAndComeBack(c);
        // The return leaves a search pending, so Continue is enabled; clicking it queues a new
        // search, and the newest queued one is run.
        Button play = (Button) button(a, R.id.button1);
        assertTrue(play.isEnabled());
        play.performClick();
        idle(0);
        searches.get(searches.size() - 1).run();
        idle(10000);
        assertEquals(1, a._auto.getPlayer());
        int[] expected = holes(a).clone();

        // a pause so short that a step is still queued when the game resumes
        touch(a, 0);
        idle(700);
        c.pause().resume();
        idle(10000);
        // Hole 0's n seeds go one each into holes 1 to n; with 5 seeds, holes 1–5 gain one each.
        for (int h = 1; h <= expected[0]; h++) expected[h]++;
        expected[0] = 0;
        assertArrayEquals(expected, holes(a));
        assertEquals(2, a._auto.getPlayer());

        // stopped while the marker goes home: the turn passes
        c = start(0, "Alice", "Bob");
        touch(c.get(), 2);
        idle(2000);
        leaveAndComeBack(c);
        idle(10000);
        assertEquals(2, c.get()._auto.getPlayer());
        // The stroke is recorded and the turn passes to player 2, with undo enabled.
        assertTrue(button(c.get(), R.id.button_last).isEnabled());
    }

    /** From the start, Bob plays hole 3 and the automaton's search answers during that stroke. */
    static void answerDuringStroke(GameActivity a, List<Runnable> searches) throws Exception {
        // Bob plays hole 3, and the newest queued search is run 700 ms into that stroke, so its
        // answer arrives while the sowing is still running.
        touch(a, 3);
        idle(700);
        searches.get(searches.size() - 1).run();
        idle(10000);
        int seeds = a._auto.getState().scores[0] + a._auto.getState().scores[1];
        for (int h : holes(a)) seeds += h;
        // 48 seeds in all on the board and in the scores show that nothing was lost or counted
        // twice.
        assertEquals(48, seeds);
        assertEquals(1, a._auto.getPlayer());
        Bundle saved = new Bundle();
        a._auto.saveState(saved);
        // KEY_STACK holds the current index and then 14 ints per position; 1 + 3×14 = 43 means
        // three positions.
        assertEquals(1 + 3 * 14, saved.getIntArray("KEY_STACK").length); // start, Bob's, its answer
    }

    @Test
    public void resetOrHiddenAdDuringTheSearchLeaveNoPollRunning() throws Exception {
        List<Runnable> searches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(searches::add);
        GameActivity a = start(2, "Bob", "Automaton").get();
        View sablier = a.findViewById(R.id.sablier);
        // Bob's stroke hands the turn to the automaton, which starts a search; Reset then hides
        // the hourglass, and the next game must play normally.
        tap(a, 2);
        choose(a, "Reset");
        assertEquals(View.INVISIBLE, sablier.getVisibility());
        answerDuringStroke(a, searches);

        choose(a, "Reset");
        tap(a, 2);
        // Hiding the ad while the search runs also hides the hourglass. When the search later
        // completes, the automaton does not play.
        choose(a, "Hide the ad");
        assertEquals(View.INVISIBLE, sablier.getVisibility());
        searches.get(searches.size() - 1).run();
        idle(10000);
        assertEquals(2, a._auto.getPlayer()); // it waits for Continue
        // Undo returns to the start, so the helper can replay it from there.
        button(a, R.id.button_last).performClick();
        answerDuringStroke(a, searches);
    }

    @Test
    public void hiddenAdHistoryAndEndSurviveRecreation() throws Exception {
        // These are the same famine rules as above. The hidden ad, the finished game, its history
        // and the end message must all survive recreation.
        TestStore.rules("6\tF\tF\t6\tF\tT\t4\tF\t000001\t100000\tT");
        ActivityController<GameActivity> c = start(0, "Alice", "Bob");
        choose(c.get(), "Hide the ad");
        tap(c.get(), 5);
        c.recreate();
        idle(0);
        GameActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.game_nopub).getVisibility());
        assertTrue(a._auto.isFinished());
        assertTrue(a._auto.hasPredState());
        assertEquals("End by famine\r\nBob wins", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerIsLoadedOnceConsentIsGiven() {
        GameActivity a = start(0, "Alice", "Bob").get();
        assertEquals("Ad", ((TextView) a.findViewById(R.id.adView)).getText().toString());
    }
}
