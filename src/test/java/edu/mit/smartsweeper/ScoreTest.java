/*
 * Checks Score: one win on a 2x3 board with one guess at 250 of 1000 scores 5.25. A loss and a
 * timeout combined with that win bring the report down to -0.75.
 */
package edu.mit.smartsweeper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreTest {
    @Test
    public void winsLossesAndTimeOutsAddUp() {
        Score won = new Score();
        won.won(new Board(2, 3, 0.0), 1, 250, 1000);
        assertEquals(5.25, won.getScore(), 1e-9);
        Score lost = new Score();
        lost.lost(4);
        Score timed_out = new Score();
        timed_out.timed_out(2);
        Score total = new Score();
        total.combine(won);
        total.combine(lost);
        total.combine(timed_out);
        assertEquals("-0.75 pts, 1-1-1; Avg Guesses: 1.0 Avg Time: 750.0", total.report());
    }
}
