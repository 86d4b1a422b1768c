/*
 * Tests the Mexican Train round order through MexicanTrainGameFlow. The first round opens with the
 * top double (7|7 for two players) and the next with 6|6, and the rounds count down. After the 0
 * round the private getTotalWinner ends the match with the highest score as winner. Reflection
 * reads and sets the private maxDouble and calls getTotalWinner. The hands come from Fixtures,
 * which keep their tiles across reset.
 */
package game.dominoes.logic.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dominoes.ouya.GamePreferences;

import game.dominoes.Fixtures;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.loaders.TrainLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;

public class MexicanTrainGameFlowTest {

    @Test
    public void roundsOpenWithTheDoublesDownToZeroAndTheHighestScoreWins() throws Exception {
        GamePreferences preferences = Fixtures.preferences();
        preferences.setGameType(2);
        // Train models take an Unshaded colour, so the colour parameter name must be set before
        // the table builds its trains.
        TrainLoader.setColorProperty("Color");
        Fixtures.State state = Fixtures.gameState(preferences);
        ArrayList<AbstractHandState> players = new ArrayList<>();
        players.add(Fixtures.hand(0, 0, 6, 6, 1, 2, 0, 0));
        players.add(Fixtures.hand(1, 0, 7, 7, 3, 4));
        MexicanTrainGameFlow flow = new MexicanTrainGameFlow(state, Fixtures.silentAudio(preferences), preferences, players);

        // Two players play double-seven: the holder of 7|7 opens and keeps the turn.
        flow.processTurn(state);
        state.getBaseNode().updateLogicalState(1f);
        // Train 0 shows 7, the end left by seat 1's opening 7|7.
        assertEquals(7, flow.getTable().getEndPips()[0]);
        assertEquals(1, flow.getPlayerTurn());
        // Seat 1 had 7|7 and 3|4, so one tile is left, and the turn stays with seat 1.
        assertEquals(1, players.get(1).getTilesOnHand().length);

        // The next round opens with 6|6, whoever holds it.
        flow.reset();
        flow.processTurn(state);
        state.getBaseNode().updateLogicalState(1f);
        // With two players, index 2 is the Mexican train, which starts at the opening double's 6.
        assertEquals(6, flow.getTable().getEndPips()[2]);
        assertEquals(0, flow.getPlayerTurn());

        // The match is over once the 0 round has been played: the highest score wins.
        Method totalWinner = MexicanTrainGameFlow.class.getDeclaredMethod("getTotalWinner");
        totalWinner.setAccessible(true);
        Field maxDouble = MexicanTrainGameFlow.class.getDeclaredField("maxDouble");
        maxDouble.setAccessible(true);
        // Seat 1 gets 45 points against seat 0's 30 before the match ends.
        players.get(0).addScore(30);
        players.get(1).addScore(45);
        maxDouble.set(flow, 0);
        totalWinner.invoke(flow);
        // Setting maxDouble to 0 means the 0 round is next but not yet played, so the match goes
        // on.
        assertFalse(flow.isGameEnded());
        flow.reset();
        flow.processTurn(state);
        state.getBaseNode().updateLogicalState(1f);
        // After the 0 round maxDouble goes to -1, below any double, and only then does
        // getTotalWinner end the match.
        assertEquals(-1, maxDouble.get(flow));
        totalWinner.invoke(flow);
        assertTrue(flow.isGameEnded());
        assertSame(players.get(1), flow.getWinnerPlayer());

        // A new match seeks the top double again.
        flow.resetScores();
        // resetScores sets the sought double back to 7, the top double for two players.
        assertEquals(7, maxDouble.get(flow));
    }
}
