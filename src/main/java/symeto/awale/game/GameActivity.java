package symeto.awale.game;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import symeto.awale.R;
import symeto.awale.common.Shared;

public class GameActivity extends GameLogic {
    private boolean _isPubMasked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isPubMasked = false;
        if (savedInstanceState != null) {
            // Restore state
            restoreState(savedInstanceState);
        } else {
            // Initialize a new Game
            reset();
        }
        loadAdsWithConsent(false);
    }

    protected void reset() {
        initialiserJeu(null, -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pause nulls the timer; a restore has already made one. The step chains started under
        // an earlier timer stop at their next run, and what the pause stopped goes on under this
        // one.
        if (_timer == null) {
            _timer = new Handler();
            goOn();
        }
        checkGameFinished();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the search here means no background result is picked up after the pause;
        // onResume sets the automate's turn up again.
        Shared.deleteEndMessage();
        _timer = null;
        _auto.cancelCompute();
        showSablier(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current  Game
        outState.putInt("KEY_COUP_EN_COURS", _selectedHole);
        outState.putBoolean("PUB_MASKED", _isPubMasked);
        _auto.saveState(outState);
    }

    private void restoreState(Bundle savedInstanceState) {
        int curi = savedInstanceState.getInt("KEY_COUP_EN_COURS", -1);
        _isPubMasked = savedInstanceState.getBoolean("PUB_MASKED", false);
        // The layout switch must come before initialiserJeu, so the restored game is drawn on the
        // game_nopub views.
        if (_isPubMasked) updateGameLayout();
        // A saved stroke is replayed from initialiserJeu, whose first step is posted on the timer.
        _timer = new Handler();
        initialiserJeu(savedInstanceState, curi);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.game_menu, menu);
        menu.findItem(R.id.item_mask_pub).setEnabled(! _playing && ! _isPubMasked);
        menu.findItem(R.id.item_reset).setEnabled(canReset());
        // The build info item is shown only when player 1 is named "!TestPick".
        menu.findItem(R.id.item_build_code).setVisible("!TestPick".equals(_player1));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are told apart by their numeric shortcut character, not by their id.
        switch (item.getNumericShortcut()) {
        case 'B' :
            Toast.makeText(this, "2.2.4.002", Toast.LENGTH_LONG).show();
            break;
        case 'R' :
            stopSteps();
            reset();
            break;
        case 'M' :
            maskPub();
            break;
        case 'H' :
            startHelp();
            break;
        default:
        }
        return true;
    }
    
    private void maskPub() {
        _isPubMasked = true;
        stopSteps();
        // The turn is set up again on the newly bound views, with the selection reset. On
        // the automate's turn, it then waits for the play button, its search kept.
        nextStroke(true, updateGameLayout());
    }

    /**
     * A new timer stops the step chains of the turn set up before, among them the poll of the
     * automate's search, and the hourglass goes with them.
     */
    private void stopSteps() {
        _timer = new Handler();
        showSablier(false);
    }

    @Override
    protected int getMenuId() {
        return R.menu.game_menu;
    }
}
