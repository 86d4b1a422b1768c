/*
 * Picks the game-flow subclass from the integer game type in the preferences and passes every
 * argument through to its constructor unchanged.
 */
package game.dominoes.logic.gameflow;

import game.dominoes.abstracts.AbstractGameFlow;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.states.AudioAppState;
import game.dominoes.logic.tables.GameType;

import java.util.ArrayList;

/**
 * Flow factory
 *
 */
public class GameFlowFactory {

    /**
     * SPINNER yields CrossGameFlow and MEXICAN_TRAIN yields MexicanTrainGameFlow; any other type
     * falls through to DrawGameFlow, so it is the default.
     */
    public static AbstractGameFlow CreateGameFlow(GameAppState gameAppState, AudioAppState audioAppState, IGamePreferences gamePreferences,
            ArrayList<AbstractHandState> players) {
        GameType gameType = GameType.fromInteger(gamePreferences.getGameType());

        //بسته به نوع بازی، آبجکتی از کلاس CrossGameFlow,MexicanTrainGameFlow,DrawGameFlow ساخته می شود
        return gameType == GameType.SPINNER ? new CrossGameFlow(gameAppState, audioAppState, gamePreferences, players)
                : gameType == GameType.MEXICAN_TRAIN ? new MexicanTrainGameFlow(gameAppState, audioAppState, gamePreferences, players)
                : new DrawGameFlow(gameAppState, audioAppState, gamePreferences, players);
    }
}
