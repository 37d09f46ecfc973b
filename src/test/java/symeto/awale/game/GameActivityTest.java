package symeto.awale.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import symeto.awale.R;
import symeto.awale.prefs.Players;
import symeto.awale.prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void freshStore() {
        new Prefs(RuntimeEnvironment.getApplication());
        new Players(RuntimeEnvironment.getApplication());
    }

    static ActivityController<GameActivity> start(int aut, String p1, String p2) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("aut_number", aut).putExtra("player_1", p1).putExtra("player_2", p2);
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, i).setup();
        idle(0);
        return c;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(GameActivity a, int hole) throws Exception {
        GraphView g = a.findViewById(R.id.game_view);
        Field f = GraphView.class.getDeclaredField("squares");
        f.setAccessible(true);
        Rect r = ((Rect[]) f.get(g))[hole];
        long t = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
    }

    @Test
    public void twoPeoplePlay() throws Exception {
        GameActivity a = start(0, "Alice", "Bob").get();
        tap(a, 2);
        idle(10000);
        int[] h = a._auto.getState().holes;
        assertArrayEquals(new int[]{4, 4, 0, 5, 5, 5, 5, 4, 4, 4, 4, 4}, h);
        assertEquals(2, a._auto.getPlayer());
    }

    @Test
    public void automatonAnswers() throws Exception {
        GameActivity a = start(2, "Alice", "Automaton").get();
        tap(a, 2);
        idle(3000);
        for (int i = 0; i < 100 && a._auto.getPlayer() != 1; i++) { idle(200); Thread.sleep(20); }
        System.out.println(java.util.Arrays.toString(a._auto.getState().holes));
        assertEquals(1, a._auto.getPlayer());
        assertTrue(a._auto.hasPredState());
    }

    @Test
    public void automatonBegins() throws Exception {
        GameActivity a = start(1, "Automaton", "Bob").get();
        View b = a.findViewById(R.id.button1);
        assertTrue(b.isEnabled());
        b.performClick();
        idle(10000);
        System.out.println(java.util.Arrays.toString(a._auto.getState().holes));
        assertEquals(2, a._auto.getPlayer());
    }

    @Test
    public void strokeSurvivesRecreation() throws Exception {
        ActivityController<GameActivity> c = start(0, "Alice", "Bob");
        tap(c.get(), 2);
        idle(Integer.getInteger("mid", 900));
        System.out.println("mid " + java.util.Arrays.toString(c.get()._auto.getState().holes));
        c.recreate();
        idle(10000);
        GameActivity a = c.get();
        System.out.println("after " + java.util.Arrays.toString(a._auto.getState().holes) + " player " + a._auto.getPlayer());
        assertArrayEquals(new int[]{4, 4, 0, 5, 5, 5, 5, 4, 4, 4, 4, 4}, a._auto.getState().holes);
        assertEquals(2, a._auto.getPlayer());
    }
}
