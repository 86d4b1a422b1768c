/*
 * Checks that settings survive a restart. A first run switches to Spanish and, through the
 * options, turns on inverted Y and show instructions and picks the next tile set. It then starts a
 * three-player match, changes the table material directly on the menu and quits. A second run,
 * started without firstStart, must read all of it back.
 */
package dominoes.ouya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.texture.Texture;

import game.dominoes.abstracts.AbstractCameraControl;
import game.dominoes.levels.GameAppState;

import java.util.prefs.Preferences;

import org.junit.Test;

public class PreferencesEndToEndTest {

    @Test
    public void whatTheMenusAndQuitSavedIsReadBackAtTheNextStart() throws Exception {
        try (GameDriver game = GameDriver.firstStart(20)) {
            game.waitFor("the first tile", () -> !game.flow().getTable().isFirstTurn(), 20);
            game.openFromPauseMenu(2);
            game.press("RIGHT button");
            game.waitFor("Spanish", () -> game.text("languageText").equals("Espa\u00f1ol"), 5);
            // The three rows after language are Invert Y, show instructions and tile set; one step
            // right changes each.
            for (int row = 0; row < 3; row++) {
                game.press("DOWN button");
                game.press("RIGHT button");
            }
            game.press("A button");
            // Back in the pause menu the highlight is still on options, so one step right and O
            // open the new game menu, where one step right on players gives 3.
            game.press("RIGHT button");
            game.press("O button");
            game.press("DOWN button");
            game.press("RIGHT button");
            game.press("O button");
            game.waitFor("three players", () -> game.players().size() == 3, 10);

            // A change by mouse is not saved by the menus; quitting saves it.
            game.call(() -> {
                // shiftRight is called directly, as a mouse click would; the preference still
                // reads its default 1 afterwards, so only onQuit writes it.
                game.menu().shiftRight("4", "tableMaterialText");
                return null;
            });
            assertEquals(1, Preferences.userRoot().node(GameDriver.PREFS_KEY).getInt("I_Table Material Index", 1));
            game.call(() -> {
                game.menu().onQuit();
                return null;
            });
            // Waits up to 100 × 50 ms, 5 seconds, for the display context to go away before the
            // driver is closed.
            for (int i = 0; i < 100 && game.app.getContext().isCreated(); i++) {
                Thread.sleep(50);
            }
        }
        assertEquals(2, Preferences.userRoot().node(GameDriver.PREFS_KEY).getInt("I_Table Material Index", 1));

        try (GameDriver game = new GameDriver(20)) {
            // Show instructions saved as on makes the second run open the instructions screen
            // first.
            assertEquals(GameMenuState.INSTRUCTIONS, game.menuState());
            assertEquals("Ordenador 2:", game.call(() -> game.text("playerName_3")));
            assertEquals(3, game.players().size());
            AbstractCameraControl camera = (AbstractCameraControl) GameDriver.get(GameAppState.class, game.state(), "cameraControl");
            // A yFactor of -1 is how the saved Invert Y shows in the camera control.
            assertEquals(-1f, (Float) GameDriver.get(AbstractCameraControl.class, camera, "yFactor"), 0f);
            game.waitFor("the deal", () -> game.players().get(0).isInitialized(), 10);
            Node tile = game.call(() -> (Node) game.players().get(0).getTilesOnHand()[0].getSpatial());
            Texture texture = (Texture) ((Geometry) ((Node) tile.getChild(0)).getChild(1)).getMaterial().getParam("ColorMap").getValue();
            assertTrue(texture.getKey().getName().contains("set_02/"));
            assertEquals(2, game.state().getGamePreferences().getTableMaterial());
        }
    }
}
