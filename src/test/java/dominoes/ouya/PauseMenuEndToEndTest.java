/*
 * Checks the pause menu end to end. Y opens it over a running match and pauses the flow, and left
 * and right move a highlight shown only by text colour. A or the resume entry closes the menu, and
 * restart resets the scores and deals again. The options and new-game entries open their panels,
 * and A returns from them to the pause menu. The test ends by checking that controller input moves
 * the tile highlight again once play resumes.
 */
package dominoes.ouya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import de.lessvoid.nifty.elements.render.TextRenderer;

import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.controls.TileControl;

import org.junit.Test;

public class PauseMenuEndToEndTest {

    /**
     * Returns the colour string of an element's text, the only sign of which pause entry is
     * highlighted.
     */
    private static String colour(GameDriver game, String id) throws Exception {
        return game.call(() -> game.screen().findElementById(id).getRenderer(TextRenderer.class).getColor().getColorString());
    }

    @Test
    public void yOpensThePauseMenuWhoseEntriesResumeRestartAndOpenTheOtherMenus() throws Exception {
        try (GameDriver game = GameDriver.firstStart(20)) {
            game.waitFor("the first tile", () -> !game.flow().getTable().isFirstTurn(), 20);

            game.press("Y button");
            assertEquals(GameMenuState.PAUSE_MENU, game.menuState());
            assertTrue(game.call(() -> game.visible("gamePausePanel") && !game.visible("menu") && game.flow().isPaused()));
            // The resume entry's colour on opening serves as the highlight colour for the later
            // checks.
            String selected = colour(game, "resumeText");
            assertNotEquals(selected, colour(game, "restartText"));
            game.press("A button");
            assertEquals(GameMenuState.NONE, game.menuState());
            assertTrue(game.call(() -> !game.visible("gamePausePanel") && game.visible("menu") && !game.flow().isPaused()));

            // Restart: scores back to 0 and a new deal.
            game.call(() -> {
                game.players().get(1).addScore(12);
                return null;
            });
            game.press("Y button");
            game.press("RIGHT button");
            assertEquals(selected, colour(game, "restartText"));
            game.speed(1);
            game.press("O button");
            // Two hands of 7 plus 14 tiles on the stack make 28, the full deal for the default two
            // players.
            game.waitFor("the restart", () -> game.flow().getScores()[1] == 0 && game.text("playerScore_2").equals("0")
                    && game.flow().getTable().isFirstTurn() && game.players().get(0).getTilesOnHand().length == 7
                    && game.state().getStack().size() == 14, 10);
            game.speed(20);

            // Options and new game open from the pause menu; A goes back to it, Y (menu) leaves it.
            game.press("Y button");
            game.press("RIGHT button");
            game.press("RIGHT button");
            game.press("O button");
            assertEquals(GameMenuState.OPTIONS, game.menuState());
            assertTrue(game.call(() -> game.visible("gameOptionsPanel") && !game.visible("gamePausePanel")));
            game.press("A button");
            assertEquals(GameMenuState.PAUSE_MENU, game.menuState());
            game.press("RIGHT button");
            game.press("O button");
            assertEquals(GameMenuState.NEW_GAME, game.menuState());
            assertTrue(game.call(() -> game.visible("newGamePanel") && !game.visible("gamePausePanel")));
            game.press("A button");
            assertTrue(game.call(() -> game.visible("gamePausePanel") && !game.visible("newGamePanel")));
            // Y leaves the menu straight from the pause menu and also unpauses the flow.
            game.press("Y button");
            assertEquals(GameMenuState.NONE, game.menuState());
            assertFalse(game.call(() -> game.visible("gamePausePanel") || game.flow().isPaused()));

            // Resume with O: the controller moves the highlight again afterwards.
            game.press("A button");
            game.press("Y button");
            game.press("O button");
            assertEquals(GameMenuState.NONE, game.menuState());
            // More than one tile is needed so that a step right can move the highlight to a
            // different tile.
            game.playUntil("the human's turn", () -> game.humanChoosing() && game.players().get(0).getTilesOnHand().length > 1, 60);
            TileControl before = game.highlighted();
            game.press("RIGHT button");
            // assertNotSame compares the two tile controls by reference.
            assertNotSame(before, game.highlighted());
            AbstractHandState human = game.players().get(0);
            assertTrue(human.isInTurn());
        }
    }
}
