/*
 * Holds several named sets of game options and applies the selected one to the game through query
 * methods. Each set is a tab-separated chain: position 0 is its name and positions 1 to 11 are
 * option values, laid out as in the table below. All chains are stored together, each followed by
 * '\b', under "Prefs key", and the selected index is stored under "Prefs index key". A legacy
 * "Options" entry is converted on load. prefsChains and prefsNames are parallel lists kept aligned
 * by every add, delete and save. selectPrefs parses the current chain into the typed fields and
 * the holes array, and the static instance is set by the constructor.
 */
package symeto.awale.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import symeto.awale.R;
import symeto.awale.common.Debug;
import symeto.awale.common.Shared;

public class Prefs extends PrefsBase
    {
    // tableaux des options

    static final int optionMsgs[] =
        {
        R.string.options_name,          // 0   si modif changer isOptionsName
        R.string.option_max_pickable,   // 1
        R.string.option_nopick_exceeds, // 2
        R.string.option_only_two,       // 3
        R.string.option_max_stop,       // 4
        R.string.option_stop_more_half, // 5
        R.string.option_iso_remain,     // 6
        R.string.option_auto_level,       // 7
        R.string.option_show_always,    // 8
        R.string.option_init1,          // 9       si modif changer isExtHexaPref
        R.string.option_init2,          // 10
        R.string.stop_cycling,          // 11
    };

    /**
     * Display order of option positions; each of 0 to 11 appears exactly once.
     */
    static final int controlsOrder[] =
        {
        0,3,1,2,5,4,11,6,7,8,9,10
        };

    /*
    0   //  str  options name
    1   //  max      max holes picked
    2   //  bool     pas de prise en cas de depassement
    3   //  bool     2 cases seulement
    4   //  max      arret sur minimum
    5   //  bool     arret sur situation dont un joueur a plus de la moitie des graines
    6   //  bool     egalite sur arret
    7   //  int      niveau automatique
    8   //  bool     toujours voir le score
    9   //  hexa     init joueur 1
    10  //  hexa     init joueur 2
    11  //  bool     checker cycling
     */

    static final int maxNum[] =
    // 0,1,2,3,4,5,6,7,8
        {
        0, 6, 0, 0, 12, 0, 0, 7, 0
        };

    /**
     * Default value per option position, used to pad short chains and by resetToDefaults and
     * isDefault. Both of those start at position 1, so the name slot is never copied or compared.
     */
    private final ArrayList<String> defaultPrefs = extractChains("\t6\tF\tF\t6\tF\tT\t4\tF\t4\t4\tT\t", '\t');

    /**
     * Null until a constructor runs, so getPrefs can return null before checkPrefs or new Prefs.
     */
    private static Prefs prefs = null;

    // valeurs chargees par la chaine choisie
    private int     MAX_PICKED_HOLES    = 6;
    private boolean NO_PICK_ON_EXCEEDS  = false;
    private boolean PICK_ONLY_TWO       = false;
    private int     STOP_ON_MIN         = 6;
    private boolean EQUALITY_ON_STOP    = true;      // au lieu de iso
    private boolean STOP_ON_25          = false;
    /**
     * A stored level n becomes 2n - 1; for example, the default 4 gives 7.
     */
    private int     MAX_SIMU_LEVEL;          // converti en valeur*2-1 au moment de la selection
    private boolean SHOW_ALL_COUNTS;
    private boolean CYCLING_CHECKING    = true;

    /**
     * Twelve starting seed counts, holes 0-5 from position 9 and holes 6-11 from position 10.
     */
    private int[] savedHoles;

    public static Prefs getPrefs()
        {
        return prefs;
        }

    public Prefs(Context context)
        {
        loadPrefs(context);

        SharedPreferences sp = getSharedPreferences(context);
        prefsIndex = sp.getInt("Prefs index key", 0);

        // loadPrefs always leaves at least one chain, so falling back to 0 is always a valid
        // index.
        if( prefsIndex < 0 || prefsIndex >= prefsChains.size() )
            {
            Debug.trace("Prefs constructeur erreur prefsIndex %d size %d", prefsIndex, prefsChains.size());
            prefsIndex = 0;
            }

        selectPrefs();
        prefs = this;
        }

    public static void checkPrefs(Context context)
        {
        if( prefs == null )
            new Prefs(context);
        }

    ArrayList<String> getPrefsList()
        {
        // Padding gives chains saved with fewer fields the default for each missing position, so
        // selectPrefs can read up to position 11.
        ArrayList<String> oneChain = extractChains(prefsChains.get(prefsIndex),'\t');

        if( oneChain.size() < defaultPrefs.size() )
            {
            for( int i=oneChain.size() ; i< defaultPrefs.size() ; i++ )
                oneChain.add(defaultPrefs.get(i));
            }

        return oneChain;
        }

    void resetToDefaults(ArrayList<String> list)
        {
        for( int i=1 ; i< list.size() ; i++ )
            list.set(i,defaultPrefs.get(i));
        }

    boolean isDefault(ArrayList<String> list)
        {
        for( int i=1 ; i< list.size() ; i++ )
            if( ! defaultPrefs.get(i).equals(list.get(i)) )
                return false;

        return true;
        }

    /**
     * True when every hole holds 4; an empty array also returns true.
     */
    public static boolean isDefautInitialState(int[] etat)
        {
        boolean ok = true;

        for( int elt : etat )
            if( elt != 4 )
                {
                ok = false;
                break;
                }

        return ok;
        }

    //-------------------------------------------------------------------------------------
    public boolean canPick(int seedsCount)
        {
        // Captures on 2 seeds always, and on 3 only when PICK_ONLY_TWO is off.
        return ( seedsCount == 2 || ( ! PICK_ONLY_TWO && seedsCount == 3) );
        }

    public boolean equalsOrExceedsMaxPicked(int number)
        {
        return number >= MAX_PICKED_HOLES;
        }

    public boolean noPickOnExcess()
        {
        return NO_PICK_ON_EXCEEDS;
        }

    public boolean stopOnMin(int score)
        {
        return score <= STOP_ON_MIN;
        }

    /**
     * Only active when STOP_ON_25 is set. With 48 total seeds (twelve holes of 4), a count of 25
     * gives 50 > 48 and stops; 24 gives 48 and does not.
     */
    public boolean stopOnMoreHalf(int p,int c)
        {
        boolean res = false;

        if( STOP_ON_25 )
            {
            if( p*2 > totalSeeds || c*2 > totalSeeds )
                res = true;
            }

        return res;
        }

    public boolean equalityOnStop()
        {
        return EQUALITY_ON_STOP;
        }

    public int getMaxSimuLevel()
        {
        return MAX_SIMU_LEVEL;
        }

    public boolean showAllCounts()
        {
        return SHOW_ALL_COUNTS;
        }

    public boolean canStopOnCycling(int playerNbSeeds)
        {
        // Cycling stops are considered only when the player has 12 seeds or fewer.
        return CYCLING_CHECKING && playerNbSeeds <= 12;
        }

    //-------------------------------------------------------------------------------------

    public int[] getSavedHoles()
        {
        return savedHoles;
        }

    /**
     * Sum of savedHoles, recomputed by every selectPrefs and used by stopOnMoreHalf.
     */
    private int totalSeeds;

    private ArrayList<String> prefsChains;
    private ArrayList<String> prefsNames;
    private int prefsIndex;

    private void loadPrefs(Context context)
        {
        final SharedPreferences sp = getSharedPreferences(context);
        final String data = sp.getString("Prefs key", null);

        prefsChains = new ArrayList<>();
        prefsNames  = new ArrayList<>();

        // Chains with an empty name, or with no tab at all, are dropped. This keeps prefsNames and
        // prefsChains aligned, since both lists are appended together.
        if( data != null )
            {
            ArrayList<String> chains = extractChains(data,'\b');

            for (String chain : chains)
                {
                String name = getName(chain);

                if (name.length() > 0)
                    {
                    prefsNames.add(name);
                    prefsChains.add(chain);
                    }
                }
            }
        else
            {
            String chain = sp.getString("Options", null);

            // A legacy single option string becomes one set named Prefs1. It is written under the
            // new key only at the next savePrefs.
            if( chain != null )    // ancienne chaine convertie
                {
                String newChain = convertOldChain(chain);

                prefsNames.add("Prefs1");
                prefsChains.add(newChain);

                Debug.trace("Prefs loadPrefs oldChain "+chain+" newChain "+newChain);
                }
            }

        // Guarantees at least one set, which the index clamping in the constructor and selectPrefs
        // relies on.
        if( prefsChains.isEmpty() )   // aucun prefs dans shared pref
            {
            prefsNames.add("Prefs1");
            final String chain = "Prefs1\t6\tF\tF\t6\tF\tT\t4\tF\t4\t4\tT\t";
            prefsChains.add(chain);
            Debug.trace("Prefs loadPrefs empty création d'une chaine default "+chain);
            }
        }

    private String getName(String chain)
        {
        // The name is the trimmed text before the first tab.
        int p = chain.indexOf('\t');    // extrait nom prefs

        if( p < 0 )
            return "";

        return chain.substring(0, p).trim();
        }

    private String convertOldChain(String chain)
        {
        ArrayList<String> extracted = Shared.extract(chain);
        String newChain = "Prefs1\t";

        // Each legacy value is followed by a tab, after the "Prefs1" name field.
        for( String value : extracted )
            newChain = newChain + value + "\t";

        return newChain;
        }

    private void selectPrefs()
        {
        ArrayList<String> list = getPrefsList();

        // Reads positions by fixed index, so the chain must hold at least 12 fields after padding
        // in getPrefsList.
        MAX_PICKED_HOLES = Shared.positiveNumber( list.get(1) );           // 1
        NO_PICK_ON_EXCEEDS = list.get(2).equals("T");               // 2
        PICK_ONLY_TWO = list.get(3).equals("T");                    // 3
        STOP_ON_MIN = Shared.positiveNumber( list.get(4) );                // 4
        STOP_ON_25 = list.get(5).equals("T");                       // 5
        EQUALITY_ON_STOP = list.get(6).equals("T");                 // 6
        MAX_SIMU_LEVEL = Shared.positiveNumber( list.get(7) )*2 - 1;       // 7
        SHOW_ALL_COUNTS = list.get(8).equals("T");                  // 8

        savedHoles = fillHolesArray(list.get(9), list.get(10));     // 9,10
        CYCLING_CHECKING = list.get(11).equals("T");                // 11

        // Computed after savedHoles, since it is the sum of that array.
        totalSeeds = 0;

        for( int i=0 ; i<12 ; i++ )
            totalSeeds += savedHoles[i];
        }

    /**
     * Each of the six characters of a part is read with Shared.base24Number; part1 fills holes 0-5
     * and part2 fills holes 6-11. A negative result becomes 4. Past a part's end, the previous
     * value repeats: a one-character part fills all six holes with that value, and an empty part
     * gives 4 everywhere.
     */
    private static int[] fillHolesArray(String part1,String part2)
        {
        int hexa1 = -1;
        int hexa2 = -1;

        int[] res = new int[12];

        for( int i=0 ; i<6 ; i++ )
            {
            if( i < part1.length() )
                hexa1 = Shared.base24Number(part1.substring(i,i+1));

            if( i < part2.length() )
                hexa2 = Shared.base24Number(part2.substring(i,i+1));

            if( hexa1 < 0 )
                hexa1 = 4;

            if( hexa2 < 0 )
                hexa2 = 4;

            res[i]   = hexa1;
            res[i+6] = hexa2;
            }

        return res;
        }

    //-------------------------------------------

    public ArrayList<String> getPrefsNames()
        {
        return prefsNames;
        }

    public int getPrefsIndex()
        {
        return prefsIndex;
        }

    /**
     * Does nothing when index is already current, so it does not reload a chain replaced at the
     * same index. An out-of-range index falls back to 0. The choice is applied and then persisted.
     */
    public void selectPrefs(Context context,int index)
        {
        if( index != prefsIndex )
            {
            if( index < 0 || index >= prefsChains.size() )
                {
                Debug.trace("Prefs selectPrefs erreur index %d size %d", index, prefsChains.size());
                index = 0;
                }

            prefsIndex = index;
            selectPrefs();
            savePrefsIndex(context);
            }
        }

    private void savePrefsIndex(Context context)
        {
        SharedPreferences.Editor ed = getPreferencesEditor(context);

        ed.putInt("Prefs index key",prefsIndex);
        ed.commit();
        }

    /**
     * Name comes from position 0 of the edited list. The chain is replaced at the current index,
     * written, and then re-parsed so the game sees the new values at once.
     */
    void saveCurrentPrefs(Context context,ArrayList<String> list)
        {
        final String newChain = packNames(list);                // copie des valeurs
        final String name = list.get(0);

        prefsChains.set(prefsIndex,newChain);
        prefsNames.set(prefsIndex,name);

        savePrefs(context);
        selectPrefs();
        }

    private void savePrefs(Context context)
        {
        final SharedPreferences sp = getSharedPreferences(context);
        final SharedPreferences.Editor ed = sp.edit();

        // Every chain, the last included, is followed by '\b', the separator loadPrefs splits on.
        String chain = "";

        for( String item : prefsChains )
            chain = chain + item + '\b';

        ed.putString("Prefs key",chain);

        // Removing the legacy entry here stops loadPrefs from converting it again.
        if( sp.contains("Options") )   // enleve eventuelle ancienne chaine
            ed.remove("Options");

        ed.commit();
        }

    void deleteCurrent(Context context)
        {
        // The last remaining set is never deleted, keeping at least one chain.
        if( prefsChains.size() > 1 )    // jamais supprime le dernier prefs
            {
            prefsChains.remove(prefsIndex);
            prefsNames.remove(prefsIndex);
            savePrefs(context);

            // Moves to the previous set. For example, deleting index 2 of three selects and saves
            // index 1. Deleting index 0 stays at 0.
            int index = prefsIndex;

            if( index > 0 )
                --index;

            // meme index : recharger les valeurs de la chaine qui a pris la place
            if( index == prefsIndex )
                selectPrefs();
            else
                selectPrefs(context,index);
            }
        else
            Debug.trace("Prefs deleteCurrent erreur un seul jeu prefs");
        }

    /**
     * Appends a set with default values under a fresh name, writes all chains, then selects it;
     * the select also persists the new index.
     */
    void addPrefs(Context context)
        {
        String name = getNewName();
        String newChain = name+"\t6\tF\tF\t6\tF\tT\t4\tF\t4\t4\tT\t";

        Debug.trace("Prefs adPrefs newChain "+newChain);

        prefsChains.add(newChain);
        prefsNames.add(name);

        savePrefs(context);

        selectPrefs(context,prefsChains.size()-1);
        }

    /**
     * Returns the lowest unused "PrefsN" starting at 1; with Prefs1 and Prefs3 present, it gives
     * Prefs2.
     */
    private String getNewName()
        {
        int n=1;
        String name;

        for(;;)
            {
            name = "Prefs"+n;

            if( ! prefsNames.contains(name) )
                break;

            ++n;
            }

        return name;
        }

    /**
     * Total seeds of an edited list's positions 9 and 10, parsed the same way as in selectPrefs.
     */
    static int getHolesCount(ArrayList<String> list)
        {
        int[] holes = fillHolesArray(list.get(9), list.get(10));
        int count = 0;

        for( int h : holes )
            count += h;

        return count;
        }

    /**
     * Together with isExtHexaPref, isNumericPref and isOptionsName, classifies each position 0 to
     * 11 exactly once.
     */
    static boolean isBooleanPref(int index)
        {
        return index == 2 || index == 3 || index == 5 || index == 6 || index == 8 || index == 11;
        }

    static boolean isExtHexaPref(int index)
        {
        return index == 9 || index == 10;
        }

    static boolean isNumericPref(int index)
        {
        return index == 1 || index == 4 || index == 7;
        }

    static boolean isOptionsName(int index)
        {
        return index == 0;
        }
    }
