/*
 * Picks the computer player's stroke on a background thread with a minimax search and alpha-beta
 * cutoffs. The constructor copies the given state and, when a hole is given, plays it first. The
 * search can then start from the position after a pending stroke while that stroke is still shown.
 * doInBackground scores every stroke the SimulatorS offers at level 0 and keeps a random one among
 * the best. The UI thread polls selectedHole, which is -1 while the search runs and 999 when there
 * is no usable stroke.
 */
package symeto.awale.game;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import symeto.awale.prefs.Prefs;

class AsyncBestStrokeS extends AsyncTask<Void, Void, Void> {

    private final GameStateS curState;
    private final SimulatorS simu;
    private final Random rand = new Random(new Date().getTime());
    /**
     * Volatile because the background thread writes it and the UI thread reads it.
     */
    private volatile int selectedHole = -1;
    
    AsyncBestStrokeS(GameState cur, int selectedHole, int i_player) {
        curState = new GameStateS(cur);
        if (selectedHole >= 0) curState.play(selectedHole, i_player == 2);
        int maxLevel = Prefs.getPrefs().getMaxSimuLevel();
        simu = new SimulatorS(i_player, curState, maxLevel);
    }

    int getSelectedHole() {
        return selectedHole;
    }

    boolean isSelectedHoleValid() {
        return (selectedHole >= 0) && (selectedHole != 999);
    }
    
    @Override
    protected Void doInBackground(Void... unused) {
        if (curState.checkFinished()) {
            selectedHole = 999;
            return null;
        }
        ArrayList<Integer> bests = bestStrokes();
        // Ties are broken at random: with bests [1, 4], each hole has an even chance.
        selectedHole = (bests.size() == 0) ? 999 : bests.get(rand.nextInt(bests.size()));
        return null;
    }

    /**
     * A strictly better score clears the list, and an equal one is added to it: scores 3, 5, 5
     * give the last two strokes. The stroke must be removed before nextStroke(0) offers the next
     * one.
     */
    private ArrayList<Integer> bestStrokes() {
        ArrayList<Integer> bests = new ArrayList<>();
        int bestScore = -999;
        while (simu.nextStroke(0)) {
            int newScore = alphaBeta(1, -999, 999);
            simu.removeLastStroke(0);
            if (newScore > bestScore) bests.clear();
            if (newScore >= bestScore) bests.add(simu.getIndex(0));
            bestScore = Math.max(bestScore, newScore);
        }
        return bests;
    }

    /**
     * Even levels maximise and odd levels minimise, so level 1 (the opponent) minimises. A node
     * returns early once value passes the window. A non-terminal level with no strokes returns
     * -999 or 999 unchanged.
     */
    private int alphaBeta(int level, int alpha, int beta) {
        boolean maximum = (level % 2 == 0);
        int value;
        if (simu.isTerminal(level)) return simu.eval();
        if (maximum) {
            value = -999;
            while (simu.nextStroke(level)) {
                int val = alphaBeta(level + 1, alpha, beta);
                simu.removeLastStroke(level);
                value = Math.max (value, val);
                if (value >= beta) return value;
                alpha = Math.max(value,alpha);
            }
        }
        else {
            value = 999;
            while (simu.nextStroke(level)) {
                int val = alphaBeta(level + 1, alpha, beta);
                simu.removeLastStroke(level);
                value = Math.min (value, val);
                if (alpha >= value) return value;
                beta = Math.min(value,beta);
            }
        }
        return value;
    }
}
