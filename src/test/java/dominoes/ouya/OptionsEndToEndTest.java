/*
 * Checks the options menu end to end. It opens the menu from the pause menu of a running match,
 * walks the row highlight and steps each option with controller presses. After each change it
 * checks the live scene: texts, camera, tile textures, and the table model and material. Leaving
 * the menu must then write every value to the preferences node. One helper tells whether a row
 * carries the menu's highlight colour and arrow images; the other finds the table model among the
 * root node's children.
 */
package dominoes.ouya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.render.NiftyImage;

import game.dominoes.abstracts.AbstractCameraControl;
import game.dominoes.controls.TileControl;
import game.dominoes.levels.GameAppState;

import java.util.List;
import java.util.prefs.Preferences;

import org.junit.Test;

public class OptionsEndToEndTest {

    /**
     * A row counts as highlighted only when its text colour equals the menu's selected colour and
     * both arrows show the very NiftyImage objects held in selectedImages, compared by reference.
     */
    private static boolean highlighted(GameDriver game, String row) throws Exception {
        NiftyImage[] selected = (NiftyImage[]) GameDriver.get(GameMenu.class, game.menu(), "selectedImages");
        String colour = ((de.lessvoid.nifty.tools.Color) GameDriver.get(GameMenu.class, game.menu(), "selectedColor")).getColorString();
        return game.call(() -> game.screen().findElementById(row).getRenderer(TextRenderer.class).getColor().getColorString().equals(colour)
                && game.screen().findElementById(row + "Left").getRenderer(ImageRenderer.class).getImage() == selected[0]
                && game.screen().findElementById(row + "Right").getRenderer(ImageRenderer.class).getImage() == selected[1]);
    }

    /**
     * Returns the first root child whose asset key lies under Models/tables/, or null when there
     * is none; children without a key are skipped.
     */
    private static Spatial table(GameDriver game) throws Exception {
        return game.call(() -> {
            for (Spatial child : game.app.getRootNode().getChildren()) {
                if (child.getKey() != null && child.getKey().getName().startsWith("Models/tables/")) {
                    return child;
                }
            }
            return null;
        });
    }

    @Test
    public void optionsChangeTheRunningGameAndAreSavedOnLeaving() throws Exception {
        try (GameDriver game = GameDriver.firstStart(20)) {
            game.waitFor("the first tile", () -> !game.flow().getTable().isFirstTurn(), 20);
            // Index 2 of the pause menu opens Options.
            game.openFromPauseMenu(2);
            assertEquals(GameMenuState.OPTIONS, game.menuState());

            // Up/down move the highlight and wrap around the rows.
            assertTrue(highlighted(game, "language"));
            game.press("DOWN button");
            assertTrue(highlighted(game, "InvertYAxis"));
            assertFalse(highlighted(game, "language"));
            // Two presses up from InvertYAxis pass language and wrap to fx, the last row; the next
            // press down wraps back to language.
            game.press("UP button");
            game.press("UP button");
            assertTrue(highlighted(game, "fx"));
            game.press("DOWN button");

            // Language: every text follows, computer names and end labels included; it wraps both ways.
            game.press("RIGHT button");
            // Text changes are polled with waitFor rather than read once.
            game.waitFor("Spanish", () -> game.text("optionsTitle").equals("Opciones"), 5);
            assertEquals("Ordenador 1:", game.call(() -> game.text("playerName_2")));
            assertEquals("Extremo #1:", game.call(() -> game.text("endPipName_1")));
            assertEquals("S\u00ed", game.call(() -> game.text("volumeText")));
            game.press("RIGHT button");
            game.waitFor("English", () -> game.text("optionsTitle").equals("Options") && game.text("playerName_2").equals("Computer 1:"), 5);
            game.press("LEFT button");
            game.waitFor("Spanish again", () -> game.text("languageText").equals("Espa\u00f1ol") && game.text("optionsTitle").equals("Opciones"), 5);
            game.press("RIGHT button");
            game.waitFor("English again", () -> game.text("languageText").equals("English") && game.text("optionsTitle").equals("Options"), 5);

            // Invert Y reaches the camera control: the right stick down now raises the camera.
            game.press("DOWN button");
            game.press("RIGHT button");
            assertEquals("Yes", game.call(() -> game.text("InvertYAxisText")));
            AbstractCameraControl camera = (AbstractCameraControl) GameDriver.get(GameAppState.class, game.state(), "cameraControl");
            // Index 2 of toAngles, the rotation about the z axis, is taken here as the camera's
            // pitch.
            float pitch = game.call(() -> camera.getSpatial().getLocalRotation().toAngles(null)[2]);
            // The fourth input value is held for 300 ms and then zeroed, so the camera turns for a
            // while and stops. With inversion on, the pitch must rise by more than 0.05 radians.
            game.call(() -> {
                ((CameraControl) camera).updatePlayerInput(0, 0, 0, 1f, 0, 0);
                return null;
            });
            Thread.sleep(300);
            game.call(() -> {
                ((CameraControl) camera).updatePlayerInput(0, 0, 0, 0, 0, 0);
                return null;
            });
            assertTrue(game.call(() -> camera.getSpatial().getLocalRotation().toAngles(null)[2]) > pitch + 0.05f);

            // Show instructions is kept for the next start.
            game.press("DOWN button");
            game.press("RIGHT button");
            // The preference object changes at once, before the menu is left.
            assertTrue(game.state().getGamePreferences().isShowInstructions());

            // Tile set recolours every tile.
            game.press("DOWN button");
            game.press("RIGHT button");
            @SuppressWarnings("unchecked")
            List<TileControl> tiles = (List<TileControl>) GameDriver.get(GameAppState.class, game.state(), "tileMap");
            // Every part of every tile's first child model must use a ColorMap texture from
            // set_02/, so the wait ends only when all tiles have been recoloured.
            game.waitFor("the second tile set", () -> {
                for (TileControl tile : tiles) {
                    Node model = (Node) ((Node) tile.getSpatial()).getChild(0);
                    for (Spatial part : model.getChildren()) {
                        Texture texture = (Texture) ((Geometry) part).getMaterial().getParam("ColorMap").getValue();
                        if (!texture.getKey().getName().contains("set_02/")) {
                            return false;
                        }
                    }
                }
                return true;
            }, 5);

            // Table shape swaps the model, table material its material.
            Spatial round = table(game);
            game.press("DOWN button");
            game.press("RIGHT button");
            Spatial square = table(game);
            assertTrue(square.getKey().getName().endsWith("table_02.j3o"));
            // A null parent shows the earlier table model was detached from the scene.
            assertFalse(game.call(() -> round.getParent() != null));
            game.press("DOWN button");
            game.press("RIGHT button");
            // The material is read from the first geometry of the new table's first child, which
            // the material row has just changed.
            Material material = game.call(() -> ((Geometry) ((Node) ((Node) square).getChild(0)).getChild(0)).getMaterial());
            assertEquals(new ColorRGBA(0.6f, 0.35f, 0.15f, 1f), material.getParam("Diffuse").getValue());

            // Leaving the options saves them.
            game.press("A button");
            assertEquals(GameMenuState.PAUSE_MENU, game.menuState());
            Preferences saved = Preferences.userRoot().node(GameDriver.PREFS_KEY);
            // Keys carry a type prefix: B_ for boolean, I_ for int, S_ for string. Each index
            // reads 2 after one step right, and the locale is back to en after the language round
            // trip.
            assertTrue(saved.getBoolean("B_Invert Y", false));
            assertTrue(saved.getBoolean("B_Show Instructions", false));
            assertEquals(2, saved.getInt("I_Set Index", 0));
            assertEquals(2, saved.getInt("I_Table Index", 0));
            assertEquals(2, saved.getInt("I_Table Material Index", 0));
            assertEquals("en", saved.get("S_locale", null));
        }
    }
}
