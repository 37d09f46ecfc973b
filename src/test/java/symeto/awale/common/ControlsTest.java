/*
 * Tests the editors' line controls and the Shared parsing helpers. PickText and CountTreeBase are
 * built directly with a callback, and line inflates each one's layout and has the control bind to
 * it. Input then goes through those views, by setText or by touch events, as a user's would. The
 * callbacks record what each control reports, and press holds a button for a length of fake time
 * so that hold-to-repeat can be driven.
 */
package symeto.awale.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import symeto.awale.R;
import symeto.awale.TestStore;

/** The editors' lines and the parsing helpers they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * Collects "text=validity" for each newText call, in call order.
     */
    private final List<String> heard = new ArrayList<>();

    private final PickTextObserver texts = new PickTextObserver() {
        public void newText(int button, int uid, int dataType, String text, boolean isValid) {
            heard.add(text + "=" + isValid);
        }
        public void onButtonClick(View view, int button, int uid, int dataType) {
        }
    };

    /**
     * The line layout is inflated without a parent; fillView attaches the control's listeners to
     * these views.
     */
    static View line(TreeBase control) {
        View line = View.inflate(TestStore.app(), control.getLayoutLine(), null);
        control.fillView(line, false);
        return line;
    }

    /** Holds the button down for ms, as a finger does. */
    public static void press(View button, long ms) {
        long t = SystemClock.uptimeMillis();
        // The down and the up share downTime t, so they form one gesture, and (1,1) lies inside
        // the button.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void textValidityDependsOnItsType() {
        // TypeType rejects an empty text and NameType accepts one. BaseType accepts at most six
        // characters ("444444" passes, "4444444" fails) and rejects "0" and the non-digit "o".
        assertFalse(new PickText(texts, TreeBase.TypeType, 1, R.string.player, "").isValid());
        assertTrue(new PickText(texts, TreeBase.TypeType, 1, R.string.player, "x").isValid());
        assertTrue(new PickText(texts, TreeBase.NameType, 1, R.string.player, "").isValid());
        assertTrue(new PickText(texts, TreeBase.BaseType, 1, R.string.player, "n").isValid());
        assertTrue(new PickText(texts, TreeBase.BaseType, 1, R.string.player, "444444").isValid());
        assertFalse(new PickText(texts, TreeBase.BaseType, 1, R.string.player, "4444444").isValid());
        assertFalse(new PickText(texts, TreeBase.BaseType, 1, R.string.player, "0").isValid());
        assertFalse(new PickText(texts, TreeBase.BaseType, 1, R.string.player, "o").isValid());

        // what is typed is trimmed, checked and reported at every change
        PickText name = new PickText(texts, TreeBase.TypeType, 1, R.string.player, "Set");
        EditText field = line(name).findViewById(R.id.editText1);
        // Two spaces trim to empty, which TypeType rejects, so the field shows an error and
        // "=false" is heard.
        field.setText("  ");
        assertFalse(name.isValid());
        assertNotNull(field.getError());
        field.setText(" Mine ");
        assertTrue(name.isValid());
        assertEquals(Arrays.asList("Set=true", "=false", "Mine=true"), heard);
    }

    @Test
    public void counterKeepsItsBoundsAndReportsOnlyChanges() {
        List<Integer> counts = new ArrayList<>();
        // Each reported value is appended to counts. The bounds 0–7 are then replaced by 1–6, and
        // the value 9 is held at 6, so plus is disabled and setup reports nothing.
        CountTreeBase counter = new CountTreeBase((uid, n) -> counts.add(n), R.string.option_max_pickable, 0, 7);
        counter.setValueMinMax(9, 1, 6);
        View line = line(counter);
        View plus = line.findViewById(R.id.button_counter_plus), minus = line.findViewById(R.id.button_counter_moins);
        TextView shown = line.findViewById(R.id.textView_counter_count);
        assertEquals("6", shown.getText().toString());
        assertFalse(plus.isEnabled());
        assertTrue(counts.isEmpty());

        // Each short press steps by one and reports it: 6 to 5, then to 4.
        press(minus, 10);
        press(minus, 10);
        assertEquals(Arrays.asList(5, 4), counts);
        // From 4 the hold climbs to 6, yet counts gains a single 6, not a 5 followed by a 6.
        press(plus, 5000); // repeats up to the bound, then stops and reports once
        assertEquals("6", shown.getText().toString());
        assertEquals(Arrays.asList(5, 4, 6), counts);

        // Disabling turns minus off even though its value is within bounds; enabling turns it back
        // on.
        counter.enableControls(false);
        assertFalse(minus.isEnabled());
        counter.enableControls(true);
        assertTrue(minus.isEnabled());
    }

    @Test
    public void sharedParsingHelpers() {
        // positiveNumber gives 0 for null or blanks, parses trimmed digits, and gives -1 for
        // anything else.
        assertEquals(0, Shared.positiveNumber(null));
        assertEquals(0, Shared.positiveNumber("  "));
        assertEquals(7, Shared.positiveNumber(" 7 "));
        assertEquals(-1, Shared.positiveNumber("7a"));
        // "n" is the digit 23 and "o" is not a digit; "10" is 1×24 + 0 = 24.
        assertEquals(23, Shared.base24Number("n"));
        assertEquals(24, Shared.base24Number("10"));
        assertEquals(-1, Shared.base24Number("o"));
        assertEquals(-1, Shared.base24Number(null));
        // Empty fields in the middle are kept, and the empty one after the trailing ';' is
        // dropped.
        assertEquals(Arrays.asList("ab", "", "c"), Shared.extract("ab;;c;"));
        assertTrue(Shared.extract("").isEmpty());
        // Order counts: the same elements in another order are not equal.
        assertTrue(Shared.isEqual(new ArrayList<>(Arrays.asList("a", "b")), new ArrayList<>(Arrays.asList("a", "b"))));
        assertFalse(Shared.isEqual(new ArrayList<>(Arrays.asList("a", "b")), new ArrayList<>(Arrays.asList("b", "a"))));
    }
}
