/*
 * Checks how stored chains are read: older semicolon forms for rule sets, names and welcome state,
 * and tab chains that are short or hold bad text. Each test starts from a reset store, writes raw
 * values under a key, then reads them through Prefs, Players or the welcome screen. Further tests
 * cover set naming and deletion order, option thresholds of the rule set, and how player lists are
 * compared and saved.
 */
package symeto.awale.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import symeto.awale.R;
import symeto.awale.TestStore;
import symeto.awale.WelcomeActivity2;

/** What older versions stored, and the rules of the stored chains. */
@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

    @Before
    public void freshStore() {
        TestStore.reload();
    }

    @Test
    public void oldOptionsChainBecomesPrefs1() {
        // An old nameless semicolon chain: its ten values become fields 1 to 10 of a set named
        // Prefs1.
        TestStore.put("Options", "3;T;F;8;F;F;2;T;5;6;");
        Prefs prefs = Prefs.getPrefs();
        assertEquals(Arrays.asList("Prefs1"), prefs.getPrefsNames());
        // field 11, missing from the old chain, comes from the defaults
        assertEquals(Arrays.asList("Prefs1", "3", "T", "F", "8", "F", "F", "2", "T", "5", "6", "T"), prefs.getPrefsList());
        assertEquals(3, prefs.getMaxSimuLevel());
        assertTrue(prefs.showAllCounts());
        // Fields 9 and 10, 5 and 6, fill the first and second six starting holes.
        assertArrayEquals(new int[]{5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, prefs.getSavedHoles());

        prefs.addPrefs(TestStore.app()); // a save drops the old key
        assertNull(TestStore.get("Options"));
        TestStore.reload();
        // After the save, a reload finds the migrated set and the one added.
        assertEquals(Arrays.asList("Prefs1", "Prefs2"), Prefs.getPrefs().getPrefsNames());
    }

    @Test
    public void oldNamesAndWelcomeStateAreRead() {
        TestStore.put("Names", "Ana;Ben;Cy;");
        TestStore.put("Welcome", "2;Cy;;");
        WelcomeActivity2 a = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner s1 = a.findViewById(R.id.spinner1), s2 = a.findViewById(R.id.spinner2);
        // Four entries for three names, one entry ahead of them; the empty second name in the
        // state leaves spinner2 at its first entry.
        assertEquals(4, s1.getCount());
        assertEquals("Cy", s1.getSelectedItem());
        assertEquals(0, s2.getSelectedItemPosition());
        // the state is written back in the current form
        assertEquals("2\tCy\t\t", TestStore.get("Welcome"));
    }

    @Test
    public void shortChainsAndStartSeedsCarryTheirLastValue() {
        // Short has two fields, Seeds has odd text in field 9 and an empty field 10, and the third
        // entry, with no tab, is dropped.
        TestStore.put("Prefs key", "Short\t5\tT\t\bSeeds\t6\tF\tF\t6\tF\tT\t4\tF\t1z3\t\tT\t\bnameless\b");
        Prefs prefs = Prefs.getPrefs();
        assertEquals(Arrays.asList("Short", "Seeds"), prefs.getPrefsNames());
        // The fields missing from Short after its own 5 and T come from the defaults.
        assertEquals(Arrays.asList("Short", "5", "T", "F", "6", "F", "T", "4", "F", "4", "4", "T"), prefs.getPrefsList());
        prefs.selectPrefs(TestStore.app(), 1);
        // an unreadable digit, or one missing from the start, gives 4; the last value read goes on
        assertArrayEquals(new int[]{1, 4, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4}, prefs.getSavedHoles());
        // The chain's seed count matches the saved holes: 1 + 4 + 12 + 24 = 41.
        assertEquals(1 + 4 + 3 * 4 + 4 * 6, Prefs.getHolesCount(prefs.getPrefsList()));
    }

    @Test
    public void newNamesFillTheGapsAndDeletingSelectsThePreviousSet() {
        TestStore.put("Prefs key", "Prefs1\t6\t\bPrefs3\t5\t\bPrefs4\t4\t\b");
        Prefs prefs = Prefs.getPrefs();
        // Prefs2 is the lowest free number, so the new set takes it though it is appended fourth
        // and selected.
        prefs.addPrefs(TestStore.app());
        assertEquals("Prefs2", prefs.getPrefsNames().get(3));
        assertEquals(3, prefs.getPrefsIndex());

        prefs.selectPrefs(TestStore.app(), 2);
        // Deleting Prefs4 at index 2 selects the set before it, Prefs3, whose field 1 is 5.
        prefs.deleteCurrent(TestStore.app());
        assertEquals(1, prefs.getPrefsIndex());
        assertEquals("5", prefs.getPrefsList().get(1));

        prefs.selectPrefs(TestStore.app(), 0);
        // With no set before index 0, the index stays 0 and now holds Prefs3.
        prefs.deleteCurrent(TestStore.app());
        assertEquals(0, prefs.getPrefsIndex());
        assertEquals("Prefs3", prefs.getPrefsList().get(0));
        assertEquals("5", prefs.getPrefsList().get(1));

        // Prefs3 and Prefs2 remain; the first delete removes one and the second is refused.
        prefs.deleteCurrent(TestStore.app());
        prefs.deleteCurrent(TestStore.app()); // the last set stays
        assertEquals(1, prefs.getPrefsNames().size());
    }

    @Test
    public void optionPredicatesFollowTheRuleSet() {
        Prefs prefs = Prefs.getPrefs();
        // Default thresholds: canPick holds for 2 and 3 only among 1 to 4, stopOnMin for 6 but not
        // 7, canStopOnCycling for 12 but not 13, and equalsOrExceedsMaxPicked from 6.
        assertTrue(prefs.canPick(2) && prefs.canPick(3));
        assertFalse(prefs.canPick(1) || prefs.canPick(4));
        assertTrue(prefs.stopOnMin(6));
        assertFalse(prefs.stopOnMin(7));
        assertFalse(prefs.stopOnMoreHalf(30, 0)); // off by default
        assertTrue(prefs.canStopOnCycling(12));
        assertFalse(prefs.canStopOnCycling(13));
        assertTrue(prefs.equalsOrExceedsMaxPicked(6));
        assertFalse(prefs.equalsOrExceedsMaxPicked(5));

        // Field 5 set to T turns stopOnMoreHalf on: 25 in the second argument is enough, while 24
        // on each side is not.
        TestStore.rules("6\tF\tF\t6\tT\tT\t4\tF\t4\t4\tT");
        assertTrue(Prefs.getPrefs().stopOnMoreHalf(0, 25));
        assertFalse(Prefs.getPrefs().stopOnMoreHalf(24, 24));

        // Each field in controlsOrder must be exactly one of the name, numeric, boolean and
        // isExtHexaPref kinds.
        for (int k : Prefs.controlsOrder) {
            int kinds = (Prefs.isOptionsName(k) ? 1 : 0) + (Prefs.isNumericPref(k) ? 1 : 0)
                    + (Prefs.isBooleanPref(k) ? 1 : 0) + (Prefs.isExtHexaPref(k) ? 1 : 0);
            assertEquals("field " + k, 1, kinds);
        }
    }

    @Test
    public void playersAreModifiedByTheirNonEmptyNamesAndPackedWithTabs() {
        Players players = Players.getPlayers(TestStore.app());
        // Empty names are ignored, so Alice, empty, Bob matches the stored pair; a missing, extra
        // or reordered name counts as a change.
        assertFalse(players.arePlayersModified(new ArrayList<>(Arrays.asList("Alice", "", "Bob"))));
        assertTrue(players.arePlayersModified(new ArrayList<>(Arrays.asList("Alice"))));
        assertTrue(players.arePlayersModified(new ArrayList<>(Arrays.asList("Alice", "Bob", "Cy"))));
        assertTrue(players.arePlayersModified(new ArrayList<>(Arrays.asList("Bob", "Alice"))));

        TestStore.put("Names", "Old;");
        // Saving joins the names with tabs, a trailing tab included, under the new key and removes
        // the old semicolon key.
        Players.saveNames(TestStore.app(), new ArrayList<>(Arrays.asList("Ana", "Ben")));
        assertEquals("Ana\tBen\t", TestStore.get("Names key"));
        assertNull(TestStore.get("Names"));
        assertEquals(Arrays.asList("Ana", "Ben"), Players.getPlayers(TestStore.app()).getPlayers());
    }
}
