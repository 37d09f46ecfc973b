/*
 * Walks a game tree depth-first over GameStateS positions for a bounded search. It keeps one saved
 * state and one chosen hole per level. nextStroke plays the next valid hole at a level, and
 * removeLastStroke restores the position before that move, so the next nextStroke call at the same
 * level continues from the following hole. eval scores the current position for the root player.
 */
package symeto.awale.game;

class SimulatorS {
    private final GameStateS[] pileStates;
    private final int maxLevel;
    private final int rootPlayer;
    private final boolean isRootPlayer1;

    private GameStateS curState;
    private int curLevel;
    private final int [] pileCoups;
    private int curIndex;


    SimulatorS(int _rootPlayer,
               GameStateS _rootState,
               int _maxLevel) {

        this.rootPlayer = _rootPlayer;
        isRootPlayer1 = (rootPlayer == 1);
        this.maxLevel = _maxLevel;
        this.curLevel = -1;
        this.pileStates = new GameStateS[maxLevel +1];
        this.pileCoups = new int[maxLevel +1];
        for (int i=0; i<= maxLevel; ++i) {
            this.pileCoups[i]= -1;
        }
        this.curState=_rootState;
    }

    boolean nextStroke(int _level) {

        // Players alternate by level. With rootPlayer 1, level 0 is player 1 and level 1 is player
        // 2.
        boolean isPlayer1 = (rootPlayer + _level) % 2 == 1;

        int hbase = 0;
        if (!isPlayer1) hbase = 6;

        // Going deeper restarts the scan just before the side's first hole; returning to a
        // shallower level resumes after curIndex.
        if (_level > curLevel)
            curIndex = hbase - 1;
        curLevel = _level;

        while ((++curIndex) < hbase + 6)
            if (curState.isValidStroke(curIndex, isPlayer1)) {
                // The position is saved before play changes curState, so removeLastStroke can
                // return to it.
                pileStates[curLevel]=curState.cloneState();
                pileCoups[curLevel]=curIndex;
                curState.play(curIndex, isPlayer1);
                return true;
            }
        return false;
    }

    void removeLastStroke(int _level) {
        curLevel = _level;
        curState = pileStates[curLevel];
        curIndex = pileCoups[curLevel];
    }

    /**
     * A position is terminal past maxLevel, or when neither side has seeds.
     */
    boolean isTerminal(int _level) {
        if (_level > maxLevel)
            return true;
        else
            return (curState.totalSeeds1 == 0 && curState.totalSeeds2 == 0);
    }

    int getIndex(int _level) {
        return pileCoups[_level];
    }

    /**
     * The root player's score minus the opponent's; a positive value favours the root player.
     */
    int eval() {
        int x1,x2;
        if (isRootPlayer1) {
            x1 = curState.score1;
            x2 = curState.score2;
        } else {
            x1 = curState.score2;
            x2 = curState.score1;
        }
        return x1 - x2;
    }
}
