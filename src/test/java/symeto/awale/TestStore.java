package symeto.awale;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import symeto.awale.prefs.Players;
import symeto.awale.prefs.Prefs;

/** The app keeps Prefs and Players as process-wide instances: each test loads them from its own store. */
public class TestStore {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Loads the stored rule sets and players afresh, after a test has written the store. */
    public static void reload() {
        new Prefs(app());
        new Players(app());
    }

    /** Stores one rule set named Prefs1 with the given fields 1 to 11, tab-separated, and loads it. */
    public static void rules(String fields) {
        put("Prefs key", "Prefs1\t" + fields + "\t\b");
    }

    public static void put(String key, String value) {
        app().getSharedPreferences("AwelePrefs", Context.MODE_PRIVATE).edit().putString(key, value).commit();
        reload();
    }

    public static String get(String key) {
        return app().getSharedPreferences("AwelePrefs", Context.MODE_PRIVATE).getString(key, null);
    }
}
