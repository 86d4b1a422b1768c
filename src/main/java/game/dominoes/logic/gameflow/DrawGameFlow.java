package game.dominoes.logic.gameflow;

import game.dominoes.abstracts.AbstractGameFlow;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.states.AudioAppState;
import game.dominoes.logic.tables.DrawGameTable;

import java.util.ArrayList;

/**
 * Defines the behavior of a game that uses just one tile as initial tile.
 *
 */
public class DrawGameFlow extends AbstractGameFlow {

    /**
     * Constructor.
     *
     * @param gameAppState
     * @param audioAppState
     * @param gamePreferences
     * @param players the players in the game.
     */
    public DrawGameFlow(GameAppState gameAppState, AudioAppState audioAppState, IGamePreferences gamePreferences,
            ArrayList<AbstractHandState> players) {
        this.players = players;
        maxScore = gamePreferences.getMaxPoints();
        // Same derivation as the cross game, so it is always odd. For example, 3 multiples gives
        // 7.
        multipleValue = gamePreferences.getMultiples() * 2 + 1;
        // Uses a single-tile table, and otherwise keeps the base class behavior.
        gameTable = new DrawGameTable(gameAppState, gamePreferences);
        this.audioAppState = audioAppState;
    }
}
