/*
 * Tests PlayerAI's choice of tile against a Draw table whose ends are 1 and 2. choose builds an AI
 * for one hand, sets its difficulty and calls call() directly, which returns the chosen tile and
 * train, or null when nothing fits. Difficulty 0 is checked for picking different fitting tiles
 * over repeated calls. Difficulty 1 is checked for doubles first and for the tile that keeps its
 * pips scarce.
 */
package game.dominoes.logic.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dominoes.ouya.GamePreferences;

import game.dominoes.Fixtures;
import game.dominoes.logic.states.HandState;
import game.dominoes.logic.tables.DrawGameTable;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import utils.SelectedTile;

public class PlayerAITest {

    /** A Draw table opened with 1|2, so the open ends are 1 and 2. */
    private static DrawGameTable table() {
        GamePreferences preferences = Fixtures.preferences();
        DrawGameTable table = new DrawGameTable(Fixtures.gameState(preferences), preferences);
        // The opening tile goes on train 0, and the table then shows ends 1 and 2.
        table.addTile(Fixtures.tile(1, 2), 0);
        return table;
    }

    private static SelectedTile choose(DrawGameTable table, HandState hand, int difficulty) throws Exception {
        PlayerAI ai = new PlayerAI(table, hand);
        ai.SetDifficulty(difficulty);
        return ai.call();
    }

    @Test
    public void easyPicksAnyFittingTileForATrainItFits() throws Exception {
        DrawGameTable table = table();
        // 1|1 fits end 1 and 2|6 fits end 2, while 5|5 fits neither, so two tile names are
        // possible.
        HandState hand = Fixtures.hand(1, 0, 1, 1, 2, 6, 5, 5);
        Set<String> seen = new HashSet<>();
        // Sixty calls make it unlikely that a random pick would show only one of the two fitting
        // tiles.
        for (int i = 0; i < 60; i++) {
            SelectedTile selected = choose(table, hand, 0);
            TileData data = selected.getTileData();
            int end = table.getEndPips()[selected.getDestination()];
            // The tile must share a pip with the end of the train it was sent to.
            assertTrue(data.getLeftPip() == end || data.getRightPip() == end);
            seen.add(data.getTileName());
        }
        assertEquals(2, seen.size());
        // Neither 5|5 nor 3|4 has a 1 or a 2, so the AI returns null.
        assertNull(choose(table, Fixtures.hand(1, 0, 5, 5, 3, 4), 0));
    }

    @Test
    public void hardPlaysADoubleFirstThenTheTileThatKeepsItsPipsScarce() throws Exception {
        DrawGameTable table = table();
        // 2|2 is worth more than two pips, so it goes before the 1|5 that comes first in hand.
        SelectedTile selected = choose(table, Fixtures.hand(1, 1, 1, 5, 2, 2), 1);
        assertEquals("2|2", selected.getTileData().getTileName());

        // 1|1 is not worth it; it would leave two more 1s counted, so 2|6 is played instead.
        selected = choose(table, Fixtures.hand(1, 1, 1, 1, 2, 6), 1);
        // The name is checked as the AI returns it: 6|2 for the tile dealt as 2|6.
        assertEquals("6|2", selected.getTileData().getTileName());
        assertEquals(2, table.getEndPips()[selected.getDestination()]);

        // At difficulty 1 too, no tile that fits gives null.
        assertNull(choose(table, Fixtures.hand(1, 1, 5, 5, 3, 4), 1));
    }
}
