/*
 * Starts the app the way the system does: it asks the package manager for this package's launch
 * intent and builds the named activity with that intent. It prints each spinner's items with the
 * selected one in brackets, then the Go button's state and the banner text. It then asserts that
 * the launcher is WelcomeActivity2, that the first player list reads Automaton, Alice, Bob, and
 * that the banner reads Ad.
 */
package symeto.awale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does: the launcher activity of the manifest, then prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheWelcomeScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is null if the manifest declares no launcher activity, and the next line then
        // throws and fails the test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets work that the activity posted during setup run before its views are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + launcher.getName());
        int[] spinners = {R.id.spinner1, R.id.spinner2, R.id.spinner3};
        String[] labels = {"Player 1", "Player 2", "Rule set"};
        for (int i = 0; i < 3; i++) {
            Spinner s = a.findViewById(spinners[i]);
            StringBuilder items = new StringBuilder();
            // The selected item is framed in brackets and the others are indented by two spaces.
            // With position 0 selected, the line reads " [A]  B  C".
            for (int k = 0; k < s.getCount(); k++)
                items.append(k == s.getSelectedItemPosition() ? " [" : "  ").append(s.getItemAtPosition(k)).append(k == s.getSelectedItemPosition() ? "]" : "");
            System.out.println(labels[i] + ":" + items);
        }
        TextView go = a.findViewById(R.id.button1);
        System.out.println("Go: " + (go.isEnabled() ? "enabled" : "disabled"));
        TextView banner = a.findViewById(R.id.adView);
        System.out.println("Banner: " + banner.getText());

        // The printed lines are for a reader; only these assertions decide the outcome.
        assertEquals(WelcomeActivity2.class, launcher);
        Spinner s1 = a.findViewById(R.id.spinner1);
        assertEquals("Automaton", s1.getItemAtPosition(0));
        assertEquals("Alice", s1.getItemAtPosition(1));
        assertEquals("Bob", s1.getItemAtPosition(2));
        assertEquals("Ad", banner.getText().toString());
        assertFalse(a.isFinishing());
    }
}
