package game.dominoes.logic.gameflow;

import game.dominoes.abstracts.AbstractGameFlow;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.states.AudioAppState;
import game.dominoes.logic.tables.CrossGameTable;

import java.util.ArrayList;

/**
 * Defines the behavior of a game that uses a spinner as initial tile.
 *
 */
public class CrossGameFlow extends AbstractGameFlow {

    /**
     * Constructor.
     *
     * @param gameAppState
     * @param audioAppState
     * @param gamePreferences
     * @param players the players in the game.
     */
    public CrossGameFlow(GameAppState gameAppState, AudioAppState audioAppState, IGamePreferences gamePreferences,
            ArrayList<AbstractHandState> players) {
        this.players = players;
        maxScore = gamePreferences.getMaxPoints();
        // The result is always odd. For example, 2 multiples gives a multipleValue of 5.
        multipleValue = gamePreferences.getMultiples() * 2 + 1;
        //gameTable از نوع چلیپا ساخته می شود
        gameTable = new CrossGameTable(gameAppState, gamePreferences);
        this.audioAppState = audioAppState;
    }

    /**
     * Process the beginning of a turn, restarts the game if it didn't start
     * with a double.
     *
     * @param gameAppState the main game appstate..
     * @param changeTurns allows the game to change turns.
     */
    @Override
    protected void processFirstTurn(GameAppState gameAppState, boolean changeTurns) {
        // A round that did not open with a double goes through restartGame instead of the normal
        // first turn.
        if (!startWithDouble) {
            //در صورتی که با مهره دوبل بازی شروع نشد، بازی از نو شروع می شود
            gameAppState.restartGame();
        } else {
            super.processFirstTurn(gameAppState, changeTurns);
        }
    }
}
