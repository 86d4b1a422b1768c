/*
 * Tests the cross table and flow. After the opening double, its four arms must each get a tile
 * that matches it before any arm can grow. Until then a tile fits only arms still empty, and only
 * if it carries the double's pip. A second test checks that CrossGameFlow asks the game state to
 * restart when no hand holds a double, counted by Fixtures.State.restarts.
 */
package game.dominoes.logic.tables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dominoes.ouya.GamePreferences;

import game.dominoes.Fixtures;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.logic.gameflow.CrossGameFlow;
import game.dominoes.logic.general.TileData;

import java.util.ArrayList;

import org.junit.Test;

public class CrossGameTableTest {

    @Test
    public void theFourArmsFillBeforeAnyGrows() {
        GamePreferences preferences = Fixtures.preferences();
        CrossGameTable table = new CrossGameTable(Fixtures.gameState(preferences), preferences);
        table.addTile(Fixtures.tile(6, 6), 0);
        // The opening 6|6 sets all four arms to 6, so a 6|1 fits each of them.
        assertArrayEquals(new int[]{6, 6, 6, 6}, table.getEndPips());
        assertEquals(4, table.getAvailableTrains(1, new TileData(6, 1)).length);

        table.addTile(Fixtures.tile(6, 1), 0);
        // Arm 0 is out; 1|2 fits its end but must wait, a 6 goes on the other arms only.
        assertEquals(0, table.getAvailableTrains(1, new TileData(1, 2)).length);
        assertEquals(0, table.getPossibleEndPips(1, new TileData(1, 2)).length);
        // 6|2 fits the three arms still showing 6.
        assertEquals(3, table.getAvailableTrains(1, new TileData(6, 2)).length);
        assertArrayEquals(new int[]{6, 6, 6}, table.getPossibleEndPips(1, new TileData(6, 2)));

        table.addTile(Fixtures.tile(6, 2), 1);
        table.addTile(Fixtures.tile(6, 3), 2);
        // Arm 3 is still empty, so 1|5 is refused, even though arm 0 ends in 1.
        assertEquals(0, table.getAvailableTrains(1, new TileData(1, 5)).length);
        table.addTile(Fixtures.tile(6, 4), 3);
        // The cross is done: every end takes a tile now.
        assertArrayEquals(new int[]{1, 2, 3, 4}, table.getEndPips());
        // 1|5 now fits only arm 0, whose end is 1.
        assertEquals(table.getTrains()[0], table.getAvailableTrains(1, new TileData(1, 5))[0]);
        // 1|4 fits arm 0 (end 1) and arm 3 (end 4).
        assertEquals(2, table.getAvailableTrains(1, new TileData(1, 4)).length);
        assertFalse(table.isTableBlocked());
    }

    @Test
    public void aSpinnerRoundWithoutADoubleIsDealtAgain() {
        GamePreferences preferences = Fixtures.preferences();
        Fixtures.State state = Fixtures.gameState(preferences);
        ArrayList<AbstractHandState> players = new ArrayList<>();
        players.add(Fixtures.hand(0, 0, 1, 2, 3, 4));
        players.add(Fixtures.hand(1, 0, 0, 5, 2, 6));
        CrossGameFlow flow = new CrossGameFlow(state, Fixtures.silentAudio(preferences), preferences, players);
        // Neither 1|2, 3|4, 0|5 nor 2|6 is a double, so the opening turn calls restartGame once,
        // and the table stays at its first turn.
        flow.processTurn(state);
        assertEquals(1, state.restarts);
        assertTrue(flow.getTable().isFirstTurn());

        // The test relies on the flow reading the same list it was given, so the seat added here,
        // with 3|3, takes part after reset.
        players.add(Fixtures.hand(2, 0, 3, 3));
        flow.reset();
        flow.processTurn(state);
        // The 3|3 opens the table, so there is no second restart.
        assertEquals(1, state.restarts);
        assertFalse(flow.getTable().isFirstTurn());
    }
}
