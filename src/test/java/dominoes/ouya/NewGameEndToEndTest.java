/*
 * Drives the new-game menu end to end through controller presses. Each test waits for the running
 * match to lay its first tile, opens the menu from the pause menu, steps the option rows and
 * checks the shown text. It then starts a match with O and checks the deal, the computer seats and
 * the values written to the user preferences node. The second test unlocks the other game types to
 * show that choosing Mexican Train lowers an eight-player choice to seven and saves that count.
 */
package dominoes.ouya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.logic.gameflow.MexicanTrainGameFlow;
import game.dominoes.logic.states.HandState;
import game.dominoes.ui.localization.GameMenuLocalization;

import java.util.prefs.Preferences;

import org.junit.Test;

public class NewGameEndToEndTest {

    @Test
    public void theNewGameMenuStartsAMatchWithItsValuesAndSavesThem() throws Exception {
        // Try-with-resources closes the driver even when an assertion fails, so a failed check
        // does not leave the game running.
        try (GameDriver game = GameDriver.firstStart(20)) {
            // Waiting for the first tile makes sure the match on screen is under way before the
            // pause menu is opened.
            game.waitFor("the first tile", () -> !game.flow().getTable().isFirstTurn(), 20);
            game.openFromPauseMenu(3);
            assertEquals(GameMenuState.NEW_GAME, game.menuState());
            assertTrue(game.call(() -> game.visible("newGamePanel") && game.visible("extraPointsPn") && game.visible("maxPointsPn")));

            // The purchase lock keeps the game type at Draw.
            game.press("RIGHT button");
            assertEquals("Draw", game.call(() -> game.text("gameTypeText")));
            game.press("LEFT button");
            assertEquals("Draw", game.call(() -> game.text("gameTypeText")));

            // Players run from 2 to 8 and wrap both ways.
            game.press("DOWN button");
            // Left from the first value, 2, wraps to the last, 8; right from 8 wraps back to 2,
            // and two more steps reach 4.
            game.press("LEFT button");
            assertEquals("8", game.call(() -> game.text("numPlayersText")));
            game.press("RIGHT button");
            assertEquals("2", game.call(() -> game.text("numPlayersText")));
            game.press("RIGHT button", 2);
            assertEquals("4", game.call(() -> game.text("numPlayersText")));

            game.press("DOWN button");
            // One step right from the starting difficulty shows Hard, which is saved below as
            // I_difficulty 1 and given to each computer seat.
            game.press("RIGHT button");
            assertEquals("Hard", game.call(() -> game.text("difficultyText")));
            game.press("DOWN button");
            game.press("RIGHT button");
            assertEquals("3", game.call(() -> game.text("extraPointsText")));
            game.press("DOWN button");
            // Right from the start gives 200, and two more steps pass the end of the list to 50.
            // Left from 50 wraps to 300, so 300 is the last entry and 50 the first.
            game.press("RIGHT button");
            assertEquals("200", game.call(() -> game.text("maxPointsText")));
            game.press("RIGHT button", 2);
            assertEquals("50", game.call(() -> game.text("maxPointsText")));
            game.press("LEFT button");
            assertEquals("300", game.call(() -> game.text("maxPointsText")));
            game.press("LEFT button");
            assertEquals("200", game.call(() -> game.text("maxPointsText")));

            // The localization bounds every option list: past the last entry comes 0.
            GameMenuLocalization localization = (GameMenuLocalization) GameDriver.get(GameMenu.class, game.menu(), "localization");
            // List 10 has last index 3, so index 3 is kept and 4 comes back as 0; list 0 has last
            // index 1, and index 2 past it also yields 0.
            assertEquals(3, localization.getMaxIndex(10));
            assertEquals(0, localization.checkMaxIndex(10, 4));
            assertEquals(3, localization.checkMaxIndex(10, 3));
            assertEquals(2, localization.getMaxIndex(7));
            assertEquals(1, localization.getMaxIndex(0));
            assertEquals(0, localization.checkMaxIndex(0, 2));
            assertEquals(1, localization.getMaxIndex(12));
            assertEquals(3, localization.getMaxIndex(9));
            assertEquals(0, localization.getMaxIndex(8));

            // O starts a new match with four players and saves the choices (at normal speed, so
            // the deal can be seen before the first tile is laid).
            game.speed(1);
            game.press("O button");
            // An initialized seat 3 shows the fourth hand has been dealt, and isFirstTurn shows no
            // tile has been laid yet.
            game.waitFor("four players", () -> game.players().size() == 4 && game.players().get(3).isInitialized()
                    && game.flow().getTable().isFirstTurn(), 10);
            assertEquals(GameMenuState.NONE, game.menuState());
            // Four hands of 5 plus the 8 tiles left on the stack account for 28 tiles.
            for (AbstractHandState player : game.players()) {
                assertEquals(5, game.call(() -> player.getTilesOnHand().length).intValue());
            }
            assertEquals(8, game.call(() -> game.state().getStack().size()).intValue());
            // Name labels count from 1 with the human first, so label 4 is the third computer.
            // Draw shows only two end labels.
            assertEquals("Computer 3:", game.call(() -> game.text("playerName_4")));
            assertTrue(game.call(() -> game.visible("playerName_4") && !game.visible("playerName_5")
                    && game.visible("endPipName_2") && !game.visible("endPipName_3")));
            // Seats 1 to 3 are the computers; seat 0 is the human and is not checked.
            for (int seat = 1; seat < 4; seat++) {
                assertEquals(1, GameDriver.get(HandState.class, game.players().get(seat), "difficulty"));
            }
            Preferences saved = Preferences.userRoot().node(GameDriver.PREFS_KEY);
            // Keys carry a type prefix, I_ for int. Each default given to getInt differs from the
            // expected value, so a missing key fails the check.
            assertEquals(4, saved.getInt("I_Number of Players", 0));
            assertEquals(1, saved.getInt("I_difficulty", 0));
            assertEquals(1, saved.getInt("I_Multiples", 0));
            assertEquals(200, saved.getInt("I_Max Points", 0));
            // Game type 0 is Draw, the only entry the lock allowed.
            assertEquals(0, saved.getInt("I_Game Type", -1));
            // Starting a match does not lift the purchase lock.
            assertFalse(DominoGame.isUnlocked());

            // The new match plays.
            game.speed(20);
            game.playUntil("the new match's first tile", () -> !game.flow().getTable().isFirstTurn(), 20);
        }
    }

    @Test
    public void mexicanTrainBringsEightPlayersDownToSeven() throws Exception {
        try (GameDriver game = GameDriver.firstStart(20)) {
            game.waitFor("the first tile", () -> !game.flow().getTable().isFirstTurn(), 20);
            // Unlocking here lets the game type row move off Draw.
            game.app.unlock();
            game.openFromPauseMenu(3);
            game.press("DOWN button");
            // Players are set to 8 first, while the type is still Draw, which allows 8.
            game.press("LEFT button");
            assertEquals("8", game.call(() -> game.text("numPlayersText")));
            game.press("UP button");
            // Two steps right from Draw reach Mexican Train, whose player range ends at 7, so the
            // shown count drops to 7.
            game.press("RIGHT button", 2);
            assertEquals("Mexican Train", game.call(() -> game.text("gameTypeText")));
            assertEquals("7", game.call(() -> game.text("numPlayersText")));

            game.press("O button");
            // The flow type and an initialized seventh seat show the new match uses the lowered
            // count, not 8.
            game.waitFor("seven players dealt", () -> game.flow() instanceof MexicanTrainGameFlow
                    && game.players().size() == 7 && game.players().get(6).isInitialized(), 20);
            assertEquals(7, Preferences.userRoot().node(GameDriver.PREFS_KEY).getInt("I_Number of Players", 0));
        }
    }
}
