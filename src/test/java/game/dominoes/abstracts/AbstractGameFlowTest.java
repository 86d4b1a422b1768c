/*
 * Tests of the draw game's flow: scoring multiples on the opening tile, ending the match at the
 * point limit, and choosing the winner of a blocked round. Each test builds its seats with
 * Fixtures.hand and changes the shared GamePreferences before the flow is built, so the flow sees
 * those settings. openRound makes a DrawGameFlow, plays the opening turn, then runs the scene's
 * controls so the tile lands and is scored. One test also puts a real executor into a computer
 * hand by reflection, so a move it schedules can come back after the match has ended.
 */
package game.dominoes.abstracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dominoes.ouya.GamePreferences;

import game.dominoes.Fixtures;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.gameflow.DrawGameFlow;
import game.dominoes.logic.states.HandState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;

public class AbstractGameFlowTest {

    /**
     * Seat numbers follow the order of the arrays, all at difficulty 0, and each array lists pips
     * in pairs, so {2, 3, 1, 1} is the tiles 2|3 and 1|1.
     */
    private static ArrayList<AbstractHandState> players(int[]... hands) {
        ArrayList<AbstractHandState> players = new ArrayList<>();
        for (int i = 0; i < hands.length; i++) {
            players.add(Fixtures.hand(i, 0, hands[i]));
        }
        return players;
    }

    /** Lays the opening tile and lets it land, which scores the multiples. */
    private static AbstractGameFlow openRound(GameAppState state, GamePreferences preferences, ArrayList<AbstractHandState> players) {
        // The same preferences object goes to the audio state and to the flow, so a setting
        // changed earlier in the test reaches both.
        AbstractGameFlow flow = new DrawGameFlow(state, Fixtures.silentAudio(preferences), preferences, players);
        flow.processTurn(state);
        // One second of logical updates lets the opening tile's controls finish landing. Scores
        // are only checked after this step.
        state.getBaseNode().updateLogicalState(1f);
        return flow;
    }

    @Test
    public void openingTileScoresWhenTheEndsAddUpToTheMultiple() {
        GamePreferences preferences = Fixtures.preferences();
        // Under this setting the test expects an opening whose ends add up to 10 to score; 0, used
        // below, is expected to score nothing.
        preferences.setMultiples(2);
        // The highest double, 5|5 of the second player, opens; its ends add up to 10, a multiple of 5.
        ArrayList<AbstractHandState> players = players(new int[]{2, 3, 1, 1}, new int[]{0, 2, 5, 5});
        AbstractGameFlow flow = openRound(Fixtures.gameState(preferences), preferences, players);
        // Seat 1 is credited the 10 that 5 + 5 add up to, and seat 0 gets nothing.
        assertEquals(10, players.get(1).getScore());
        assertEquals(0, players.get(0).getScore());
        // With two seats, the turn passes from the opener at seat 1 to seat 0.
        assertEquals(0, flow.getPlayerTurn());
        assertFalse(flow.isGameEnded());

        // Extra points off: the same opening scores nothing.
        preferences.setMultiples(0);
        // The hands are dealt again and a new state is made, because the first opening already
        // moved 5|5 out of seat 1's hand.
        players = players(new int[]{2, 3, 1, 1}, new int[]{0, 2, 5, 5});
        openRound(Fixtures.gameState(preferences), preferences, players);
        assertEquals(0, players.get(1).getScore());
    }

    @Test
    public void multiplesReachingTheMaxPointsEndTheMatch() {
        GamePreferences preferences = Fixtures.preferences();
        preferences.setMultiples(2);
        // The point limit equals the 10 the opening scores, so the opening alone reaches it.
        preferences.setMaxPoints(10);
        ArrayList<AbstractHandState> players = players(new int[]{2, 3, 1, 1}, new int[]{0, 2, 5, 5});
        AbstractGameFlow flow = openRound(Fixtures.gameState(preferences), preferences, players);
        assertTrue(flow.isGameEnded());
        assertTrue(flow.isPlayOver());
        assertSame(players.get(1), flow.getWinnerPlayer());
    }

    @Test
    public void noTurnIsPlayedAfterTheMatchHasEnded() throws Exception {
        GamePreferences preferences = Fixtures.preferences();
        preferences.setMultiples(2);
        preferences.setMaxPoints(10);
        // 5|5 opens for 10 points and ends the match; the first player's 5|0 would make ends 0 and 5.
        ArrayList<AbstractHandState> players = players(new int[]{5, 0, 1, 2}, new int[]{0, 2, 5, 5});
        // Reflection puts a one-thread ScheduledThreadPoolExecutor into seat 0's private executor
        // field, so work that the hand schedules runs on a real thread.
        Field executor = HandState.class.getDeclaredField("executor");
        executor.setAccessible(true);
        executor.set(players.get(0), new ScheduledThreadPoolExecutor(1));
        GameAppState state = Fixtures.gameState(preferences);
        AbstractGameFlow flow = openRound(state, preferences, players);

        // The timer fires again behind the winner panel.
        flow.processTurn(state);
        // Fifty passes of hand update, one second of scene update and a 20 ms sleep give any
        // scheduled move about a second of real time to come back and land.
        for (int i = 0; i < 50; i++) {
            players.get(0).update(.1f);
            state.getBaseNode().updateLogicalState(1f);
            Thread.sleep(20);
        }
        assertTrue(flow.isGameEnded());
        assertSame(players.get(1), flow.getWinnerPlayer());
        // Seat 0 still holds 5|0 and 1|2, so no tile left its hand once the match was over.
        assertEquals(2, players.get(0).getTilesOnHand().length);
    }

    @Test
    public void theLowestHandWinsABlockAndScoresTheOtherHands() {
        GamePreferences preferences = Fixtures.preferences();
        ArrayList<AbstractHandState> players = players(new int[]{6, 6}, new int[]{1, 2, 0, 0}, new int[]{2, 1});
        // No audio and no turn are needed here, because only the score queries on the dealt hands
        // are checked.
        AbstractGameFlow flow = new DrawGameFlow(Fixtures.gameState(preferences), null, preferences, players);
        // Hands total 12, 3 and 3: the tie goes to the earlier seat.
        assertEquals(1, flow.getWinner());
        // The winner at seat 1 scores the pips left in the other hands: 12 for 6|6 plus 3 for 2|1
        // is 15.
        assertEquals(15, flow.getWinnerScore(1));
        // getWinnerScore(0) adds the pips of every hand except seat 0's: 3 + 3 = 6.
        assertEquals(6, flow.getWinnerScore(0));
        // These queries leave every player's stored score at 0.
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(flow.getScores()[0], flow.getScores()[1], flow.getScores()[2]));
    }
}
