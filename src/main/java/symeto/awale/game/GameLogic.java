package symeto.awale.game;

import android.os.Bundle;
import android.os.Handler;

import symeto.awale.R;
import symeto.awale.common.Debug;
import symeto.awale.common.Shared;

/**
 * Plays a stroke as a timed loop of steps and hands turns to the automate.
 */
public abstract class GameLogic extends Game {

    protected boolean _playing; // prevent user interaction while the play is going on
    protected int _selectedHole; // le trou sélectionné par l'utilisateur
    // Each step chain keeps the timer it was started under and stops when _timer is another one.
    protected Handler _timer; // handler qui execute à intervalle regulier la boucle de jeu
    protected Automate _auto; // le joueur électronique
    private Stepper _stepper; // la donnée qui est incrémenté pour le déplacement du pion
    private boolean _finCoup; // prend la valeur true au dernier step du coup

    @Override
    protected void selectHoleIndex(int selectedHole) {
        setSelection(selectedHole);
        startPlay();
    }
    
    /**
     * When _automateNumber is 0 this is never true, so both players are human.
     */
    protected boolean isAutomatePlayer() {
        return _auto.getPlayer() == _automateNumber;
    }
    
    protected void setSelection(int selectedHole) {
        _selectedHole = selectedHole;
        setSelectedHole(selectedHole);
    }
    
    private int firstPlayerHole() {
        return GameState.firstHole(_auto.getPlayer());
    }

    /**
     * Holes run 0 to 11. The current player's six start at firstHole, the opponent's at 6 -
     * firstHole. For example, firstHole 6 makes the opponent's holes 0 to 5.
     */
    protected void updateHolesEnabling(boolean showInvalid) {
        boolean[] enabled = new boolean[12];
        int firstHole = firstPlayerHole();
        for (int i=firstHole; i<firstHole+6; i++) {
            enabled[i] = (showInvalid && !isAutomatePlayer() && _auto.isValidStroke(i));
        }
        // les trous de l'adversaire
        firstHole = 6 - firstHole;
        for (int i=firstHole; i<firstHole+6; i++) {
            enabled[i] = false;
        }
        super.updateHolesEnabling(enabled);
    }

    protected void fillHoles(boolean showGuide) {
        fillHoles(_auto.getState().holes, _auto.getState().scores, showGuide);
    }

    protected boolean canReset() {
        return !_auto.isInitialState() && !_playing;
    }

    protected void setupCoupEnCours(boolean showValid) {
        setSelection (_selectedHole);
        fillHoles (false);
        updateHolesEnabling (showValid);
    }

    /**
     * If resetSelection is false and a hole is still selected, that stroke is replayed. If autoOk
     * is false, the automate waits for the play button instead of moving on its own.
     */
    protected void nextStroke(boolean resetSelection, boolean autoOk) {
        _playing = false;
        // A search is kept only while it is the automate's turn.
        if (!isAutomatePlayer()) _auto.cancelCompute();
        setCurrentPlayer(_auto.getPlayer() == 1);
        // Undo and redo are allowed on a human turn, or when the automate is waiting for the play
        // button.
        boolean manualable = !isAutomatePlayer() || !autoOk;
        if (resetSelection) _selectedHole = -1;
        
        boolean finished = checkGameFinished();
        setupCoupEnCours(!isAutomatePlayer() && !finished);
        if (!finished) {
            if (_selectedHole < 0) {
                enableButton(2, manualable && _auto.hasNextState());
                setPlayText ((_auto.isInitialState()) ? R.string.begin : R.string.continuer);
                enableButton(0, isAutomatePlayer() && !autoOk);
                enableButton(1, manualable && _auto.hasPredState());
                if (isAutomatePlayer() && autoOk) jouerAutomate();
            } else {
                startPlay();
            }
        } else {
            finishClear();
        }
        // The counts button is offered only on a human turn, and only when counts are not always
        // shown.
        enableButton(3, !isAutomatePlayer() && !_showAlways);
        invalidateMenu();
    }
    
    private void finishClear() {
        enableButton(0, false);
        enableButton(2, false);
        enableButton(1, _auto.hasPredState());
    }

    private void disableButtons() {
        enableButton(0, false);
        enableButton(2, false);
        enableButton(1, false);
        enableButton(3, false);
    }

    /**
     * Every call shows or removes the end message, including the call from onResume.
     */
    protected boolean checkGameFinished() {
        if (_auto.isFinished()) {
            int winner = _auto.getWinner();
            String msg = getResources().getString(R.string.drawn_match);
            if (winner>0) {
                if (winner == _automateNumber) {
                    msg = getResources().getString(R.string.aut_winner);
                } else {
                    msg = (winner == 1) ? _player1 : _player2;
                    msg += " " + getResources().getString(R.string.player_winner);
                }
            }
            int end_msg = _auto.getEndMsg();
            if (end_msg>0) msg = getString(end_msg) + "\r\n" + msg;
            else Debug.trace("GameLogic checkGameFinished mauvais endCode");
            Shared.showEndMessage(this, 0, msg);
            return true;
        }
        Shared.deleteEndMessage();
        return false;
    }
    
    protected void initialiserJeu(Bundle savedInstanceState, int idx) {
        Debug.trace("initialise jeu");
        _auto = new Automate(this, savedInstanceState);
        _selectedHole = idx;
        // A saved stroke index (idx >= 0) keeps the selection, so nextStroke replays it.
        nextStroke(idx<0, false);
    }

    @Override
    protected void continuer() {
        nextStroke(true, true);
    }

    @Override
    protected void annulerDernier() {
        _auto.annulerDernier();
        Debug.trace("annuler player %1$d trou %2$d ", _auto.getPlayer(), _selectedHole);
        nextStroke(true, false);
    }
    
    @Override
    protected void restoreNext() {
        _auto.restoreNext();
        Debug.trace("restore player %1$d selectedHole %2$d ", _auto.getPlayer(), _selectedHole);
        nextStroke(true, false);
    }

    @Override
    protected void showCounts() {
        fillHoles(true);
        enableButton(3, false);
    }
    
    /**
     * The stepper starts from the selected hole, and the first step runs after 500 ms. With no
     * timer (paused), no step is posted: onResume goes on with the stroke.
     */
    private void startPlay() {
        _playing = true;
        _stepper = new Stepper(_selectedHole);
        _finCoup = false;
        fillHoles (false);
        updateHolesEnabling(false); // enlèvent la sélection
        disableButtons();
        if (_timer != null) _timer.postDelayed(new SuiteCoup(), 500);
        if (_automateNumber != 0) {
            // On a human stroke, the automate's search starts now from the position after it, so
            // the search runs during the animation.
            if (!isAutomatePlayer()) _auto.lanceProchainCoup(_selectedHole, _automateNumber);
        }
    }
    
    protected void jouerAutomate() {
        // The automate's first stroke from the default start is drawn at random among 0, 2 and 5,
        // without searching.
        if (_auto.isDefaultInitialState()) {
            // premier coup par défaut, choisi au hasard
            selectHoleIndex(_auto.getAutoDefautStart());
        } else {
            // pas de coup précédemment envoyé au thread asynchrone
            if (!_auto.isComputeStarted()) _auto.lanceProchainCoup(-1, _automateNumber);
            // afficher le sablier s'il n'y a pas encore de résultat
            if (_auto.getAutomateIndex() < 0) showSablier(true);
            // lance le traitement qui attend la réponse du thread async
            if (_timer != null) _timer.postDelayed(new WaitComputeResult(), 1);
        }
    }
    
    /**
     * After a pause, the stopped stroke goes on from its next step, or from its end once the marker
     * has gone home (no stepper). On the automate's turn, the play button starts its search again.
     */
    protected void goOn() {
        if (!_playing) {
            if (isAutomatePlayer()) nextStroke(true, false);
        } else if (_stepper == null) {
            nextStroke(true, true);
        } else {
            _timer.postDelayed(new SuiteCoup(), 500);
        }
    }

    /**
     * Polls every 20 ms until the search answers. 999 (no stroke) ends the game as an error.
     */
    private class WaitComputeResult implements Runnable {
        private final Handler timer = _timer;

        @Override
        public void run() {
            if (_timer != timer) return; // activity en pause ou terminee
            int i = _auto.getAutomateIndex ();
            if (i<0) {
                // on n'a pas encore la réponse du thread async
                _timer.postDelayed(this, 20);
            } else if (_auto.isAutomateSelectedHoleValid()) {
                // l'automate à trouver un coup
                setSelection(i);
                showSablier(false);
                startPlay();
            } else {
                // anormal
                erroneousEnd();
            }
        }
    }

    /**
     * Each run plays one step, moves to stepper.curIndex and is posted again through goToHole's
     * callback. The run after the last step goes back to no hole and starts the next turn.
     */
    private class SuiteCoup implements Runnable {
        private final Handler timer = _timer;

        @Override
        public void run() {
            if (_timer != timer) return; // activity en pause ou terminee
            if (_finCoup) {
                // fin du coup
                fillHoles(false);
                _stepper = null; // the marker goes home
                goToHole (-1, new Runnable() {
                    @Override
                    public void run() {
                        if (_timer != timer) return; // activity en pause ou terminee
                        // déplacement terminé, on continue
                        nextStroke(true, true);
                    }
                });
            } else {
                // on n'a pas terminé le déplacement, on continue
                fillHoles(false);
                // Set on the step that finishes the stroke. The following run handles the end.
                _finCoup = !_auto.suiteCoup(_stepper);
                // The finished stroke is in the history now: a recreation must not replay it.
                if (_finCoup) _selectedHole = -1;
                goToHole (_stepper.curIndex, this);
            }
        }
    }
    
    private void erroneousEnd() {
        Debug.trace("GameLogic erroneousEnd aucun coup pour l'automate");
        Shared.showEndMessage(this, 0, getString(R.string.unable_continue_play));
        _auto.cancelCompute();
        showSablier(false);
        finishClear();
        enableButton(3, false);
        invalidateMenu();
    }

}
