/*
 * Holds the current game state, the history stack of states and the background search for the
 * computer player. Stroke steps go through suiteCoup, and a finished stroke is pushed onto the
 * stack. Undo and redo move along the stack and cancel any running search. The current player
 * follows from the parity of the stack index. The stack and the end code are saved in a Bundle and
 * rebuilt from it.
 */
package symeto.awale.game;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Date;
import java.util.Random;

import symeto.awale.R;
import symeto.awale.common.Debug;

public class Automate {
    private GameState state;
    private final StateStack pileStates;
    private int endCode;
    private AsyncBestStrokeS bestStrokeS = null;
    private static final int[] endMsgs = {R.string.stop_famine, R.string.stop_majority,
            R.string.stop_remaining, R.string.stop_cycling};
    private final Random rand = new Random(new Date().getTime());

    public Automate(Activity act, Bundle saved) {
        if (saved == null) {
            state = new GameState();
            pileStates = new StateStack(state);
            endCode = 0;
        } else {
            // The state is read back from the restored stack, so it and the history always agree.
            int[] stack = saved.getIntArray("KEY_STACK");
            pileStates = new StateStack(stack);
            state = pileStates.getCurrentState();
            endCode = saved.getInt("KEY END CODE");
        }
    }

    void saveState(Bundle outState) {
        outState.putIntArray("KEY_STACK", pileStates.getPackedStack());
        outState.putInt("KEY END CODE", endCode);
    }

    /**
     * Returns true while the stroke has more steps. On its last step, the resulting state is
     * pushed and the stepper's end code is kept for getEndMsg.
     */
    boolean suiteCoup(Stepper stepper) {
        if (state.nextPlayIncrement(stepper, getPlayer(), pileStates)) return true;
        pileStates.addState(state);
        endCode = stepper.endCode;
        return false;
    }

    boolean hasPredState () {
        return pileStates.hasPredState();
    }

    boolean hasNextState () {
        return pileStates.hasNextState();
    }
    
    void annulerDernier() {
        state = pileStates.lastState();
        cancelCompute();
    }
    
    void restoreNext() {
        state = pileStates.nextState();
        cancelCompute();
    }

    public int getPlayer() {
        // An even stack index is player 1's turn, and an odd one is player 2's.
        return pileStates.isEvenCurrentIndex() ? 1 : 2;
    }

    boolean isValidStroke(int hole) {
        if (hole < 0) return false;
        return state.isValidStroke(hole, getPlayer());
    }

    GameState getState() {
        return state;
    }
    
    int getWinner() {
        if (state.scores[0] == state.scores[1]) return 0;
        return (state.scores[0] > state.scores[1]) ? 1 : 2;
    }
    
    int getEndMsg() {
        // Only codes 1 to 4 map to a message, at endMsgs[code-1]: code 2 gives stop_majority. Any
        // other code returns 0, which callers read as no message.
        if (endCode<=0 || endCode>=5)  {
            Debug.trace("Automate getEndMsg mauvais endCode", endCode);
            return 0;
        }
        return endMsgs[endCode-1];
    }

    boolean isInitialState() {
        return state.isInitialState();
    }

    boolean isDefaultInitialState() {
        return state.isDefaultInitialState();
    }

    boolean isFinished() {
        return state.checkFinished();
    }

    /**
     * The search starts from the current state, after playing selectedHole when it is 0 or more.
     */
    void lanceProchainCoup(int selectedHole, int i_player) {
        bestStrokeS = new AsyncBestStrokeS(state, selectedHole, i_player);
        bestStrokeS.execute();
    }

    int getAutomateIndex() {
        // -1 covers both no search and a search still running.
        return (bestStrokeS != null) ? bestStrokeS.getSelectedHole() : -1;
    }

    boolean isAutomateSelectedHoleValid() {
        return (bestStrokeS != null) && bestStrokeS.isSelectedHoleValid();
    }

    boolean isComputeStarted() {
        return bestStrokeS != null;
    }

    void cancelCompute() {
        // A finished task is not cancelled. The reference is cleared in all cases, so
        // isComputeStarted turns false and the next request starts a fresh search.
        if ((bestStrokeS != null) && (bestStrokeS.getStatus() != AsyncTask.Status.FINISHED)) bestStrokeS.cancel (true);
        bestStrokeS = null;
    }

    int getAutoDefautStart() {
        // retourne un indice parmis 0, 2 ou 5
        int i = rand.nextInt(3);
        // Each of the three holes is drawn with equal chance for the default opening stroke.
        int[] idx = new int[] {0, 2, 5};
        return idx[i];
    }
}
