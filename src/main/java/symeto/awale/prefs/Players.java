/*
 * Loads, caches and saves the ordered list of player names, plus a separate welcome-screen state
 * list, in shared preferences. Loading tries the current "Names key" entry first, then the legacy
 * ';'-separated "Names" entry, then the default names resource. One Players instance is cached
 * statically. The constructor always replaces that cache, so saveNames reloads the list from
 * storage right after writing it. Callers get copies of the names, and they use arePlayersModified
 * to compare an edited list with the cached one.
 */
package symeto.awale.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import symeto.awale.R;
import symeto.awale.common.Debug;

public class Players extends PrefsBase
    {
    /**
     * Shared cache returned by getPlayers; every constructor call overwrites it with the new
     * instance.
     */
    private static Players names = null;

    private final ArrayList<String> _players;

    /**
     * Builds the instance only on the first call; later calls return the cached list even if
     * storage has changed since, until saveNames constructs a fresh one.
     */
    public static Players getPlayers(Context context)
        {
        if ( names == null )
            names = new Players(context);

        return names;
        }

    public Players(Context context)
        {
        _players = fillNamesList(context);
        names = this;
        }

    /**
     * The newer key wins when both exist. The legacy key is parsed with extractChains on ';'
     * rather than extractNames.
     */
    private static ArrayList<String> fillNamesList(Context context)
        {
        SharedPreferences sp = getSharedPreferences(context);

        String data = sp.getString("Names key", null);

        if ( data != null )
            return extractNames(data);

        data = sp.getString("Names", null);

        if ( data != null )
            return extractChains(data, ';');

        return getDefaultNames(context);
        }

    private static ArrayList<String> getDefaultNames(Context context)
        {
        return extractChains(context.getString(R.string.default_names), ';');
        }

    /**
     * Writes first, then constructs a new instance so the cached singleton matches what was just
     * saved.
     */
    static void saveNames(Context context, ArrayList<String> names)
        {
        newSave(context, names);

        new Players(context); // rafraichit singleton
        }

    private static void newSave(Context context, ArrayList<String> names)
        {
        final String data = packNames(names);
        final SharedPreferences.Editor ed = getPreferencesEditor(context);

        ed.putString("Names key", data);

        final SharedPreferences sp = getSharedPreferences(context);

        // Removing the legacy key in the same commit means later loads never fall back to stale
        // legacy data.
        if ( sp.contains("Names") )
            ed.remove("Names");

        ed.commit();
        }

    /**
     * Returns a copy so editors can change their list without altering the cached names used for
     * comparison.
     */
    public ArrayList<String> getPlayers()
        {
        return new ArrayList<>(_players);
        }

    /**
     * Skips empty entries and compares the rest in order with the cached list. For example, with
     * cached [A, B], the list [A, "", B] is unchanged, and [A] returns true because index stops at
     * 1, below size 2.
     */
    boolean arePlayersModified(ArrayList<String> list)
        {
        int index = 0;

        for (String name : list)
            {
            if ( name.length() > 0 )
                {
                if ( index >= _players.size() )
                    return true;

                if ( !name.equals(_players.get(index++)) )
                    return true;
                }
            }

        return index < _players.size();
        }

    // state

    public static void saveWelcomeState(Context context, ArrayList<String> states)
        {
        final String data = packNames(states);
        final SharedPreferences.Editor ed = getPreferencesEditor(context);

        ed.putString("Welcome", data);
        ed.commit();
        }

    /**
     * Expects exactly three packed entries. A single entry may be a legacy ';'-separated value,
     * which is parsed again. Anything else falls through to the default.
     */
    public static ArrayList<String> getWelcomeState(Context context)
        {
        final SharedPreferences sp = getSharedPreferences(context);

        final String data = sp.getString("Welcome", null);

        if ( data != null )
            {
            final ArrayList<String> states = extractNames(data);
            final int size = states.size();

            if ( size == 3 )
                return states;

            Debug.trace("Players getWelcomeState size !=3 size", size);

            if ( size == 1 )
                {
                final ArrayList<String> oldStates = extractChains(data, ';');

                if ( oldStates.size() == 3 )
                    {
                    Debug.trace("Players getWelcomeState recup old welcome state");

                    return oldStates;
                    }
                }
            }

        // The default is "1" followed by the default names, so its size follows the resource, not
        // the three checked above.
        final ArrayList<String> states = new ArrayList<>();

        states.add("1");
        states.addAll(getDefaultNames(context));

        Debug.trace("Players getwelcomeState création défaut");
        return states;
        }
    }
