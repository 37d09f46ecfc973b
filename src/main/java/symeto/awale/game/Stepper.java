/*
 * A cursor over the 12 holes that wraps around: increment goes from 11 to 0 and decrement from 0
 * to 11. index0 keeps the starting hole, and count, step and endCode start at 0.
 */
package symeto.awale.game;

class Stepper {
    int index0;
    int curIndex;
    int count;
    int step;
    int endCode;

    Stepper(int index0) {
        this.index0 =index0;
        this.curIndex= index0;
        this.count=0;
        this.step=0;
        endCode=0;
    }

    void increment() {
        curIndex++;
        if (curIndex>11) curIndex=0;
    }

    void decrement() {
        curIndex--;
        if (curIndex<0) curIndex=11;
    }
}
