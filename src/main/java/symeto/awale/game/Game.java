/*
 * An abstract game screen that binds the board view, the player labels, a reset button and four
 * bottom action buttons. It sends hole taps and button clicks to abstract hooks that a subclass
 * implements. The setters here forward display changes to the board view, or change a label or a
 * button. updateGameLayout rebinds every view reference to a second layout. After that call, all
 * setters act on the new views.
 */
package symeto.awale.game;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import symeto.awale.ActivityWithMenu;
import symeto.awale.R;
import symeto.awale.common.Debug;
import symeto.awale.prefs.Prefs;

public abstract class Game extends ActivityWithMenu {

    /**
     * Handed to the board view as its callback, so a tapped hole reaches selectHoleIndex.
     */
    class OnHoleSelection {
        void selectHole(int selectedHole) {
            selectHoleIndex(selectedHole);
        }
    }

    private GraphView _gamePanel;
    private TextView _tvPlayer1;
    private TextView _tvPlayer2;
    /**
     * The order is fixed by the ids loop: 0 is play or continue, 1 is undo, 2 is forward, and 3 is
     * show counts. enableButton and setPlayText rely on it.
     */
    private final View[] actions = new View[4];
    private View _gameLayout;
    protected boolean _showAlways; // toujours montrer les compteurs
    /**
     * It is compared with the current player number (1 or 2) to tell whose turn is the computer's.
     */
    protected int _automateNumber; // 0 : pas d'automate
    protected String _player1;
    protected String _player2;
    private ImageButton _btnReset;
    private View _sablier;

    @Override
    public void onCreate( Bundle savedInstanceState )  {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.game_layout);
        _automateNumber = getIntent().getIntExtra("aut_number", 0); // le numéro de l'automate (s'il y en a un)
        _player1 = getIntent().getStringExtra("player_1");
        _player2 = getIntent().getStringExtra("player_2");
        _showAlways = Prefs.getPrefs().showAllCounts();
        // The first binding uses game_pub. updateGameLayout later switches to game_nopub.
        setupGameLayout(R.id.game_pub);
        _sablier = findViewById(R.id.sablier);
        // Hidden until a search for the computer's stroke is waiting.
        showSablier(false);
    }

    /**
     * Can run more than once. Each call replaces every view field and its listeners with those
     * found under layoutId, and reapplies the player names.
     */
    private void setupGameLayout(int layoutId) {
        _gameLayout = findViewById(layoutId);
        _gamePanel = _gameLayout.findViewById(R.id.game_view);
        _gamePanel.initialiserObjet(getResources(), _showAlways, new OnHoleSelection());
        _tvPlayer1 = _gameLayout.findViewById(R.id.textView_player1);
        _tvPlayer2 = _gameLayout.findViewById(R.id.textView_player2);
        setPlayers(_player1, _player2);
        // enregistrer le bouton reset pour le context menu
        _btnReset = _gameLayout.findViewById(R.id.imageButton_reset);
        // Registered for the context menu so that a plain click can open the same menu a long
        // press shows.
        registerForContextMenu(_btnReset);
        _btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.trace("Game click menu");
                openContextMenu(_btnReset);
            }
        });

        // enregistrer les actions du bas
        int[] ids = {R.id.button1, R.id.button_last, R.id.button_forward, R.id.button2};
        for (int i=0; i<4; i++) {
            actions[i] = _gameLayout.findViewById(ids[i]);
        }
        actions[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continuer();
            }
        });
        actions[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annulerDernier();
            }
        });
        actions[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreNext();
            }
        });
        actions[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCounts();
            }
        });
    }

    protected void enableButton(int num, boolean enabled) {
        actions[num].setEnabled(enabled);
    }
    /**
     * idx is a string resource id, not a hole index.
     */
    protected void setPlayText(int idx)  {
        ((Button) actions[0]).setText(idx);
    }
    protected void setPlayers(String p1, String p2) {
        _tvPlayer1.setText(p1);
        _tvPlayer2.setText(p2);
    }

    /**
     * The current player's label gets the highlight shape and bold type, and the other label is
     * reset to plain.
     */
    protected void setCurrentPlayer(boolean player1) {
        _gamePanel.setCurrentPlayer(player1);
        _tvPlayer1.setBackgroundResource(player1 ? R.drawable.player_shape : R.drawable.transparent_shape);
        _tvPlayer2.setBackgroundResource(player1 ? R.drawable.transparent_shape : R.drawable.player_shape);
        _tvPlayer1.setTypeface(player1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        _tvPlayer2.setTypeface(player1 ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
    }
    protected void fillHoles(int[] holeCounts, int[] scores, boolean showGuide) {
        _gamePanel.fillHoles(holeCounts, scores, showGuide);
    }
    protected void setSelectedHole(int selectedHole) {
        _gamePanel.setSelectedHole (selectedHole);
    }
    protected void updateHolesEnabling(boolean[] holesEnabled) {
        _gamePanel.updateHolesEnabling(holesEnabled);
    }
    /**
     * The runnable is passed on to the board view as is. Callers pass the next step of a stroke,
     * or what to do once the marker has gone home.
     */
    protected void goToHole(int selectedHole, Runnable toAccomplish) {
        _gamePanel.goToHole(selectedHole, toAccomplish);
    }
    /**
     * INVISIBLE rather than GONE, so the layout does not shift when it toggles.
     */
    protected void showSablier(boolean visible) {
        _sablier.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * The return value reads the play button of the newly bound layout, not the hidden one. It is
     * true when that button is disabled, and the caller passes it as autoOk.
     */
    protected boolean updateGameLayout() {
        Debug.trace("Game updateGameLayout");
        _gameLayout.setVisibility(View.INVISIBLE);
        setupGameLayout(R.id.game_nopub);
        _gameLayout.setVisibility(View.VISIBLE);
        return !actions[0].isEnabled();
    }

    @Override
    protected void invalidateMenu() {
        super.invalidateMenu();
    }

    // cette méthode s'éxecute quand un trou est sélectionné
    protected abstract void selectHoleIndex(int selectedHole);

    // ces méthodes sont les actions exécutées sur un click sur un des boutons du bas de l'écran
    protected abstract void continuer();
    protected abstract void annulerDernier();
    protected abstract void restoreNext();
    protected abstract void showCounts();
}
