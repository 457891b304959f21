/*
 * Holds one row of practice figures, and makeRandom can fill a row with random values.
 */
package com.quavitor.player.obj;

import java.util.Date;
import java.util.Random;

/**
 * Class represents the Games Practices History of player.
 */
public class PracticesHistoryItem {

    public long date;
    public int pts;
    public int fg;
    public int fg2;
    public int fg3;
    public int rbs;
    public int ast;
    public int stl;
    public float per;

    private static int random(int min, int max){
        Random rn = new Random();
        // Both bounds are inclusive: random(0, 10) gives a range of 11, so nextInt(11) + 0 yields
        // 0 to 10; when max is below min the range is not positive and 0 is returned.
        int range = max - min + 1;
        if (range <= 0) {
            return 0;
        }
        return rn.nextInt(range) + min;
    }

    public static PracticesHistoryItem makeRandom() {
        PracticesHistoryItem item = new PracticesHistoryItem();
        item.date = new Date().getTime() + random(-100000, 100000);
        item.pts = random(0, 100);
        item.fg = random(0, 100);
        item.fg2 = random(0, 100);
        item.fg3 = random(0, 100);
        item.rbs = random(0, 10);
        item.ast = random(0, 10);
        item.stl = random(0, 10);
        // A whole number from 0 to 20 plus 1.5, so per lands between 1.5 and 21.5.
        item.per = random(0, 20) + 1.5f;
        return item;
    }

}
