/*
 * Tests that a Draw table blocks only when both open ends show a pip whose tiles are all on the
 * table. A double-six set has seven tiles for each pip, and the test counts the zeros played. It
 * checks the table before and after the seventh zero is out, and again after reset.
 */
package game.dominoes.logic.tables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dominoes.ouya.GamePreferences;

import game.dominoes.Fixtures;

import org.junit.Test;

public class DrawGameTableTest {

    @Test
    public void blocksOnlyWhenEveryOpenEndHasAllItsPipsPlayed() {
        GamePreferences preferences = Fixtures.preferences();
        DrawGameTable table = new DrawGameTable(Fixtures.gameState(preferences), preferences);
        table.addTile(Fixtures.tile(0, 0), 0);
        assertFalse(table.isFirstTurn());
        assertArrayEquals(new int[]{0, 0}, table.getEndPips());

        // Each train leaves from 0 and comes back to 0. The zeros out are 0|0, 0|1, 2|0, 0|3 and
        // 4|0, five in all.
        int[][] train0 = {{0, 1}, {1, 2}, {2, 0}};
        int[][] train1 = {{0, 3}, {3, 4}, {4, 0}};
        for (int i = 0; i < 3; i++) {
            table.addTile(Fixtures.tile(train0[i][0], train0[i][1]), 0);
            table.addTile(Fixtures.tile(train1[i][0], train1[i][1]), 1);
        }
        // Both ends show 0, but only five of the seven zeros are out.
        assertArrayEquals(new int[]{0, 0}, table.getEndPips());
        assertFalse(table.isTableBlocked());

        // 0|5 then 5|6 turn train 0's end into a 6, which still has tiles left, so the table stays
        // open.
        table.addTile(Fixtures.tile(0, 5), 0);
        table.addTile(Fixtures.tile(5, 6), 0);
        // One end is a 6 that still has tiles left.
        assertFalse(table.isTableBlocked());
        // 6|0 is the seventh zero and brings train 0 back to 0, so both ends show a pip that is
        // fully played.
        table.addTile(Fixtures.tile(6, 0), 0);
        assertArrayEquals(new int[]{0, 0}, table.getEndPips());
        assertTrue(table.isTableBlocked());

        // A new round opens the table again.
        table.reset();
        assertTrue(table.isFirstTurn());
        assertFalse(table.isTableBlocked());
    }
}
