/*
 * Lets the user edit, add and delete player names, working on a copy of the saved list in
 * namesList. Each name gets a PickText control whose uid is PLAYER_UID plus its list index, so
 * text changes, delete buttons and delete confirmations all map a uid back to a position. Validity
 * requires at least one non-blank name and no duplicate after trimming. Saving is allowed only
 * when the list is valid and differs from the stored list. The edited list survives activity
 * recreation through the instance state bundle.
 */
package symeto.awale.prefs;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.TreeSet;

import symeto.awale.R;
import symeto.awale.common.Debug;
import symeto.awale.common.PickText;
import symeto.awale.common.PickTextObserver;
import symeto.awale.common.TreeBase;

/**
 * modification liste des noms
 */

public class PlayersActivity extends SequenceRoot implements PickTextObserver
    {
    /**
     * Bundle key for the in-progress edited names, so unsaved edits survive recreation.
     */
    private static final String INSTANCE_SAV_NAMES = "Sav names";
    private static final int    PLAYER_GP          = TreeBase.NameType;
    /**
     * Base uid for name controls; control uid minus this value gives the index in namesList.
     */
    private static final int    PLAYER_UID         = 101;
    private static final int    CONF_DELETE        = 202;
    private static final int    CONF_BACK_NO_SAVE  = 203;

    /**
     * Cached stored list, fetched before super.onCreate and used as the reference for isModified.
     */
    private Players             players;
    private ArrayList<String>   namesList;

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        players = Players.getPlayers(this);

        super.onCreate(savedInstanceState);

        // A restored bundle takes priority over storage, keeping unsaved edits after recreation.
        if( savedInstanceState != null )
            namesList = savedInstanceState.getStringArrayList(INSTANCE_SAV_NAMES);
        else
            namesList = new ArrayList<>(players.getPlayers());

        setupControls();
        }

    //---------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
        {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putStringArrayList(INSTANCE_SAV_NAMES, namesList);
        }

    //---------------------------------------------------------------------------

    private void setupControls()
        {
        // Rebuilds all controls from scratch so uids match current indices again. After deleting
        // index 1 of three names, the former uid 103 becomes 102.
        controls = new ArrayList<>();

        for( int ip=0 ; ip< namesList.size() ; ip++ )
            {
            String name = namesList.get(ip);
            PickText pt = new PickText(this,PLAYER_GP,PLAYER_UID+ip,R.string.player, name);
            controls.add(pt);
            }
        }

    //---------------------------------------------------------------------------------

    @Override
    public void newText(int button, int uid, int dataType, String text, boolean valid)
        {
        // Updates only in-range indices; a stale uid is just traced.
        int ip = uid - PLAYER_UID;

        if( ip >= 0 && ip < namesList.size() )
            namesList.set(ip,text);
        else
            Debug.trace("NamesActivity newText inattendu uid "+uid + " text "+text);

        // Re-evaluates control states after every edit, since validity and modification may have
        // changed.
        updateControlsEnabling(true);
        }

    // verifie s'il y a au moins un nom non vide, et si pas de doublon
    private boolean checkValidity()
        {
        // Checks for at least one name first, so an all-blank list reports no_players rather than
        // a duplicate. Error text 0 clears the message.
        boolean done = checkForPlayers();

        if( ! done )
            setErrorText(R.string.no_players);
        else
            {
            done = checkNoDuplicate();

            if (!done)
                setErrorText(R.string.dup_player);
            else
                setErrorText(0);
            }

        return done;
        }

    private boolean checkNoDuplicate()
        {
        TreeSet<String> tree = new TreeSet<>();

        for (int ip = 0; ip < namesList.size(); ip++)
            {
            // Comparison is on trimmed text and case-sensitive, so " Ann" and "Ann" count as
            // duplicates but "ann" and "Ann" do not.
            String name = namesList.get(ip).trim();     // on elimine espaces eventuels a gauche et droite

            if (name.length() > 0)
                {
                if (tree.contains(name))
                    return false;
                else
                    tree.add(name);
                }
            }

        return true;
        }

    private boolean checkForPlayers()
        {
        for( int ip=0 ; ip< namesList.size() ; ip++ )
            {
            if( namesList.get(ip).trim().length() > 0 )
                return true;
            }

        return false;
        }

    //---------------------------------------------------------------------------------

    @Override
    protected boolean canAdd()
        {
        return true;
        }

    @Override
    protected void add()
        {
        // The new uid uses the size before the append, so it equals the index the empty name gets
        // on the next line.
        PickText pt = new PickText(this,PLAYER_GP,PLAYER_UID+namesList.size(),R.string.player, "");

        controls.add(pt);
        namesList.add("");

        replaceExtended();
        updateControlsEnabling(true);
        }

    //---------------------------------------------------------------------------------

    @Override
    protected void save()
        {
        // Empty entries are dropped before saving, while arePlayersModified also ignores them; a
        // blank row alone never counts as a change. The activity finishes whether or not anything
        // was written.
        if( isModified() )
            {
            ArrayList<String> list = new ArrayList<>();

            for( int ip=0 ; ip< namesList.size() ; ip++ )
                {
                String name = namesList.get(ip);

                if( name.length() > 0 )
                    list.add(name);
                }

            Players.saveNames(this, list);
            }

        finish();
        }

    @Override
    protected boolean canSave()
        {
        // Both conditions are needed: a valid but unchanged list has nothing to save.
        return checkValidity() && isModified();
        }

    //---------------------------------------------------------------------------------

    @Override
    public void onButtonClick(View view,int button, int uid, int dataType)
        {
        int ip = uid - PLAYER_UID;

        // The uid is passed along with the confirm so onConfirmOk can find which name to remove.
        if( ip >= 0 && ip < namesList.size() )
            showConfirm(CONF_DELETE, getString(R.string.confirm_delete,namesList.get(ip)),uid);
        }

    //---------------------------------------------------------------------------------

    @Override
    public void onConfirmOk(int id, int uid)
        {
        if( id == CONF_DELETE )
            {
            // Index is rechecked because the list may have changed while the dialog was open.
            int ip = uid - PLAYER_UID;

            if (ip >= 0 && ip < namesList.size())
                {
                namesList.remove(ip);
                // Controls must be rebuilt after removal, since every later name's index, and
                // hence its uid, shifts down by one.
                setupControls();
                replaceList();
                }
            else
                Debug.trace("PlayersActivity onConfirmOk CONF_DELETE erreur index",ip);
            }
        else if( id == CONF_BACK_NO_SAVE )
            finish();

        super.onConfirmOk(id, uid);
        }

    //---------------------------------------------------------------------------------

    private boolean isModified()
        {
        return players.arePlayersModified(namesList);
        }

    @Override
    public void onBackPressed()
        {
        boolean modified = isModified();

        // With a confirm overlay open, back goes to the base class, presumably to close it. An
        // unmodified list exits directly.
        if( hasConfirmOverlay() || ! modified )
            super.onBackPressed();
        else
            showConfirm(CONF_BACK_NO_SAVE, getString(R.string.cancel_modifs), 0);
        }

    //---------------------------------------------------------------------------------------

    @Override
    protected int getLayoutId()
        {
        return R.layout.players_panel;
        }


    }
