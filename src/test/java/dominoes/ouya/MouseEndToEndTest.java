/*
 * Drives the game by mouse clicks on Nifty elements, waiting after each one for the screen or the
 * flow to follow: the instructions close, the pause menu and options open, the language switches
 * to Spanish and back, a three-player game starts, play resumes, and the game quits.
 */
package dominoes.ouya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The mouse path: the screen's interact onClick calls reach GameMenu's public handlers. */
public class MouseEndToEndTest {

    /** Clicks the element, or the button panel that holds the text of that id. */
    private static void click(GameDriver game, String id, boolean buttonText) throws Exception {
        // Runs on the render thread through call, like every other screen access in these tests.
        game.call(() -> {
            de.lessvoid.nifty.elements.Element element = game.screen().findElementById(id);
            (buttonText ? element.getParent() : element).onClickAndReleasePrimaryMouseButton();
            return null;
        });
    }

    @Test
    public void clicksOpenTheMenusChangeOptionsStartAGameAndQuit() throws Exception {
        try (GameDriver game = GameDriver.firstStart(20, "Show Instructions", true)) {
            click(game, "howToPlayClose", true);
            game.waitFor("the game screen", () -> !game.visible("howToPlayPanel") && game.visible("menu"), 5);

            click(game, "menuButton", true);
            game.waitFor("the pause menu", () -> game.visible("gamePausePanel") && game.flow().isPaused(), 5);
            click(game, "optionsText", true);
            game.waitFor("the options", () -> game.visible("gameOptionsPanel"), 5);
            // The arrows are clicked directly; the options title shows whether the language
            // switched.
            click(game, "languageRight", false);
            game.waitFor("Spanish", () -> game.text("optionsTitle").equals("Opciones"), 5);
            click(game, "languageLeft", false);
            game.waitFor("English", () -> game.text("optionsTitle").equals("Options"), 5);
            click(game, "optionsBack", true);
            game.waitFor("the pause menu again", () -> game.visible("gamePausePanel") && !game.visible("gameOptionsPanel"), 5);

            click(game, "newGameText", true);
            game.waitFor("the new game menu", () -> game.visible("newGamePanel"), 5);
            click(game, "numPlayersRight", false);
            game.waitFor("three players", () -> game.text("numPlayersText").equals("3"), 5);
            click(game, "newGameStart", true);
            // The new game replaces the flow, so players() reports three hands once the panel has
            // closed.
            game.waitFor("a three player match", () -> game.players().size() == 3 && !game.visible("newGamePanel"), 10);
            assertEquals("Computer 2:", game.call(() -> game.text("playerName_3")));

            click(game, "menuButton", true);
            click(game, "resumeText", true);
            game.waitFor("the game again", () -> !game.visible("gamePausePanel") && !game.flow().isPaused(), 5);
            click(game, "menuButton", true);
            click(game, "quitText", true);
            // Quit destroys the render context; the loop waits up to 100 × 50 ms = 5 s before
            // asserting it is gone.
            for (int i = 0; i < 100 && game.app.getContext().isCreated(); i++) {
                Thread.sleep(50);
            }
            assertFalse(game.app.getContext().isCreated());
        }
    }
}
