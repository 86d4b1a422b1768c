/*
 * Plays the two game types behind the purchase lock, Spinner and Mexican Train. Each test lets the
 * first match lay a tile, unlocks, opens the new game menu and picks the type. It then polls the
 * running match with playUntil to check its opening and table rules. The Mexican Train test also
 * sets up a tile that fits two trains, through a helper that may take it from the stack, to check
 * that the destination panel names each train's owner.
 */
package dominoes.ouya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.dominoes.abstracts.AbstractGameTable;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.controls.TileControl;
import game.dominoes.elements.TileTrain;
import game.dominoes.logic.gameflow.CrossGameFlow;
import game.dominoes.logic.gameflow.MexicanTrainGameFlow;
import game.dominoes.logic.tables.MexicanTrainGameTable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** Spinner and Mexican Train, behind the purchase lock that the test's own unlock() call opens. */
public class UnlockedGamesEndToEndTest {

    /**
     * Index 3 of the pause menu opens the new game menu; unlocking first lets the game type row
     * leave Draw.
     */
    private static void openNewGameMenu(GameDriver game) throws Exception {
        game.waitFor("the first tile", () -> !game.flow().getTable().isFirstTurn(), 20);
        game.app.unlock();
        game.openFromPauseMenu(3);
    }

    @Test
    public void spinnerOpensWithADoubleAndFillsTheFourArmsFirst() throws Exception {
        try (GameDriver game = GameDriver.firstStart(20)) {
            openNewGameMenu(game);
            game.press("RIGHT button");
            assertEquals("Spinner", game.call(() -> game.text("gameTypeText")));
            game.press("O button");
            game.waitFor("the spinner game", () -> game.flow() instanceof CrossGameFlow, 10);
            // Four end labels show, one for each arm of the spinner.
            assertTrue(game.call(() -> game.visible("endPipName_4") && !game.visible("endPipName_5")));

            // A one-element array lets the polling lambda record a fault across calls, since a
            // captured local boolean would have to be effectively final.
            boolean[] fault = new boolean[1];
            game.playUntil("an arm to grow", () -> {
                AbstractGameTable table = game.flow().getTable();
                if (table.isFirstTurn()) {
                    return false;
                }
                int shortest = Integer.MAX_VALUE;
                int longest = 0;
                for (TileTrain train : table.getTrains()) {
                    shortest = Math.min(shortest, train.getTrainLength());
                    longest = Math.max(longest, train.getTrainLength());
                }
                // A fault is a first tile in train 0 that is not a double, or any arm longer than
                // 2 while another still holds 1 tile, so every arm must reach 2 before one grows
                // further. It is or-ed in, so a fault seen on any poll stays.
                fault[0] |= !table.getTrains()[0].getTilesInTrain()[0].isDouble() || shortest == 1 && longest > 2;
                // Polling stops once an arm passes 2 tiles or the play ends.
                return longest > 2 || game.flow().isPlayOver();
            }, 120);
            assertFalse(fault[0]);
        }
    }

    @Test
    public void mexicanTrainOpensWithTheHighestDoubleAndNamesEachTrainsOwner() throws Exception {
        try (GameDriver game = GameDriver.firstStart(20)) {
            openNewGameMenu(game);
            game.press("RIGHT button");
            game.press("RIGHT button");
            assertEquals("Mexican Train", game.call(() -> game.text("gameTypeText")));
            // Mexican Train hides the extra points and max points rows.
            assertFalse(game.call(() -> game.visible("extraPointsPn") || game.visible("maxPointsPn")));
            // Mexican Train takes 2 to 7 players.
            game.press("DOWN button");
            game.press("LEFT button");
            assertEquals("7", game.call(() -> game.text("numPlayersText")));
            game.press("RIGHT button");
            assertEquals("2", game.call(() -> game.text("numPlayersText")));
            // At normal speed the deal can be seen before the opening double is looked for.
            game.speed(1);
            game.press("O button");
            game.waitFor("the Mexican Train deal", () -> game.flow() instanceof MexicanTrainGameFlow
                    && game.players().get(1).isInitialized(), 10);

            // Two players: double-seven, ten tiles each, two own trains and the marked Mexican train.
            MexicanTrainGameTable table = (MexicanTrainGameTable) game.flow().getTable();
            // Two hands of 10 plus 16 on the stack make 36 tiles.
            assertEquals(16, game.call(() -> game.state().getStack().size()).intValue());
            assertEquals(10, game.call(() -> game.players().get(0).getTilesOnHand().length).intValue());
            game.speed(20);
            TileTrain[] trains = table.getTrains();
            assertEquals(3, trains.length);
            // Index 2 is the Mexican train; a child named train on its base node is its marker.
            assertTrue(trains[2].IsMexicanTrain() && game.call(() -> trains[2].getBaseNode().getChild("train") != null));
            game.playUntil("the opening double", () -> !table.isFirstTurn(), 30);
            assertEquals("7|7", game.call(() -> trains[0].getTilesInTrain()[0].getTileName()));

            // A tile that fits two trains opens the destination panel with each train's owner.
            TileControl tile = arrangeTileForTwoTrains(game, table);
            game.highlight(tile);
            // Player id 1 is the human, the same id the helper uses; the trains are read before O
            // so they can be matched against the panel.
            TileTrain[] choices = game.call(() -> table.getAvailableTrains(1, tile.getTileData()));
            game.press("O button");
            game.waitFor("the destination panel", () -> game.menuState() == GameMenuState.DESTINATION_SELECT, 5);
            Set<String> names = new HashSet<>();
            Set<String> owners = new HashSet<>();
            for (int i = 0; i < choices.length; i++) {
                int move = i;
                names.add(game.call(() -> game.text("txt_move_" + move)));
                // Owner ids count from 1, hence the minus one for getUserName; the Mexican train
                // has a fixed label. Sets are compared, so the panel's order does not matter.
                owners.add(choices[i].IsMexicanTrain() ? "Mexican train" : game.flow().getUserName(choices[i].getOwnerID() - 1));
            }
            assertEquals(owners, names);
            // O takes the highlighted destination so play goes on.
            game.press("O button");

            // A player who passes without playing has the train marked free.
            game.playUntil("a free player train", () -> {
                for (int i = 0; i < 2; i++) {
                    // A train counts only when it is flagged free and also carries the train
                    // marker child on its base node.
                    if (trains[i].isFree() && trains[i].getBaseNode().getChild("train") != null) {
                        return true;
                    }
                }
                return false;
            }, 180);
        }
    }

    /** As in the Draw test: a tile for two trains from the hand, or drawn from the stack. */
    private static TileControl arrangeTileForTwoTrains(GameDriver game, MexicanTrainGameTable table) throws Exception {
        TileControl[] found = new TileControl[1];
        game.playUntil("a tile for two trains", () -> {
            // Only a turn where the human chooses freely is used, not the opening Mexican turn and
            // not while a double must be covered.
            if (!game.humanChoosing() || table.isMexicanFirstTurn() || table.hasDoublesToSatisfy()) {
                return false;
            }
            AbstractHandState human = game.players().get(0);
            for (TileControl tile : human.getTilesOnHand()) {
                if (table.getAvailableTrains(1, tile.getTileData()).length > 1) {
                    found[0] = tile;
                    return true;
                }
            }
            List<TileControl> stack = game.state().getStack();
            for (TileControl tile : stack) {
                if (table.getAvailableTrains(1, tile.getTileData()).length > 1) {
                    // The tile is moved to the front of the stack before the human draws. The
                    // method returns right after, so the for-each never steps over the changed
                    // list.
                    stack.remove(tile);
                    stack.add(0, tile);
                    human.getNewTile();
                    // Selection is started again on the table so the drawn tile can be picked.
                    game.app.getPlayerInput().listenForPlayerSelection(table);
                    found[0] = tile;
                    return true;
                }
            }
            return false;
        }, 120);
        // Returns the tile recorded by the poll that succeeded.
        return found[0];
    }
}
