/*
 * Keeps an undo/redo history of positions, each packed into 14 ints: 12 holes followed by 2
 * scores. currentPileIndex marks the shown position. Adding a state discards any redo entries, and
 * navigation only moves the index. getPackedStack and the int[] constructor convert to and from a
 * flat array with the index in slot 0, for saving and restoring. checkCycling detects repeated
 * hole layouts.
 */
package symeto.awale.game;

import java.util.Stack;

import symeto.awale.common.Debug;

class StateStack {

    private final Stack<PackedState> stack;
    private int currentPileIndex;

    StateStack(GameState _current) {
        this.stack = new Stack<>();
        this.stack.add(new PackedState(_current));
        currentPileIndex = 0;
    }

    /**
     * Expects the layout made by getPackedStack: the index, then 14 ints per state.
     */
    StateStack(int [] packedStack) {
        currentPileIndex = packedStack[0];
        stack = new Stack<>();
        for (int i=1; i< packedStack.length; i+=14)
            stack.add(new PackedState(packedStack, i));
    }

    boolean isEvenCurrentIndex() {
        return currentPileIndex %2==0;
    }
    /**
     * Returns null when the index is out of range, which lastState and nextState can cause unless
     * hasPredState or hasNextState is checked first.
     */
    GameState getCurrentState() {
        if (currentPileIndex >=0 && currentPileIndex <= stack.size()-1)
            return unpack(stack.get(currentPileIndex));
        return null;
    }

    private GameState unpack(PackedState oldState) {
        if (oldState==null)
            return null;
        else
            return new GameState(oldState.array,0) ;
    }

    int[] getPackedStack() {
        int len = stack.size();
        int[] packedStack = new int[14 * len+1];
        packedStack[0]= currentPileIndex;
        for (int i=0; i< len; ++i) {
            System.arraycopy(stack.get(i).array, 0, packedStack, i * 14 + 1, 14);
        }
        return packedStack;
    }

    boolean hasPredState() {return currentPileIndex>0;}
    boolean hasNextState() {return currentPileIndex<stack.size()-1;}

    void addState(GameState _current) {
        // Drops every entry after the current one, discarding the redo branch.
        stack.setSize(currentPileIndex+1);
        // At 50 entries the two oldest are removed. Removing two shifts every index by 2, so
        // isEvenCurrentIndex keeps the same answer for each remaining entry.
        if (stack.size()>=50) {
            stack.remove(0);
            stack.remove(0);
        }
        stack.add(new PackedState(_current));
        currentPileIndex = stack.size()-1;
    }

    GameState lastState() {
        currentPileIndex--;
        return getCurrentState();
    }

    GameState nextState() {
        currentPileIndex++;
        return getCurrentState();
    }

    /**
     * Compares only the 12 hole counts, not the scores, against entries 0 up to
     * currentPileIndex-2. For example, index 5 checks entries 0–3. The hash rejects most entries
     * cheaply before the full comparison.
     */
    boolean checkCycling (GameState _state) {

        PackedState current =new PackedState(_state);

        int h = current.holesHash;
        for (int i=0; i< currentPileIndex -1; i++) {
            PackedState e= stack.get(i);
            if (h ==e.holesHash && current.equalHoles(e)) {
                Debug.trace("StateStack checkCycle found for index",i);
                return true;
            }
        }
        return false;
    }

    private static class PackedState {
        int [] array;
        int holesHash;

        PackedState(GameState _state) {
            this.array = new int [14];
            System.arraycopy(_state.holes,0, array, 0,12);
            System.arraycopy(_state.scores,0, array, 12,2);
            holesHash=holesHash();
        }

        PackedState(int [] hugeArray, int index0) {
            this.array = new int [14];
            System.arraycopy(hugeArray,index0, array, 0,14);
            holesHash=holesHash();
        }

        /**
         * A 31-based polynomial over the 12 holes, so equal layouts always hash equally.
         */
        private int holesHash() {
            int h=1;
            for (int i=0; i<12; i++)
                h =31*h+array[i];
            return h;
        }

        boolean equalHoles(PackedState other) {
            for (int i=0; i<12; i++)
                if (array[i]!=other.array[i]) return false;
            return true;
        }
    }
}
