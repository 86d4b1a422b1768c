/*
 * Plays a whole two-player draw match through GameDriver at raised speed, pressing controller
 * buttons the way the OUYA input would. It checks the instructions panel and first deal, the
 * automatic first tile and end pip display, the highlight over the human's hand, the destination
 * panel for a tile fitting both ends, the winner panel with its score, and a match to 50 points
 * ending and resetting the scores. arrangeTileForBothEnds and fitsBoth run inside playUntil's
 * condition on the render thread and may reorder the stack so the human draws the tile the test
 * needs.
 */
package dominoes.ouya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.dominoes.abstracts.AbstractGameFlow;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.controls.TileControl;

import org.junit.Test;

public class DrawGameEndToEndTest {

    @Test
    public void aDrawMatchPlaysThroughToItsEnd() throws Exception {
        // The saved preferences make this a first start that shows the instructions and ends the
        // match at 50 points; speed 20 runs game time twenty times faster, and closing the driver
        // stops the app.
        try (GameDriver game = GameDriver.firstStart(20, "Show Instructions", true, "Max Points", 50)) {
            // Start: the how-to-play panel, two dealt hands of 7 with 14 left in the stack, the HUD.
            assertEquals(GameMenuState.INSTRUCTIONS, game.menuState());
            assertTrue(game.call(() -> game.visible("howToPlayPanel") && !game.visible("menu")));
            // O closes the instructions and shows the in-game menu.
            game.press("O button");
            assertTrue(game.call(() -> !game.visible("howToPlayPanel") && game.visible("menu")));
            assertEquals(7, game.call(() -> game.players().get(0).getTilesOnHand().length).intValue());
            assertEquals(7, game.call(() -> game.players().get(1).getTilesOnHand().length).intValue());
            // Two hands of 7 from the double-six set that GamePreferencesTest expects for two
            // players leave 28 - 2 × 7 = 14 tiles in the stack.
            assertEquals(14, game.call(() -> game.state().getStack().size()).intValue());
            assertEquals("Player:", game.call(() -> game.text("playerName_1")));
            assertEquals("Computer 1:", game.call(() -> game.text("playerName_2")));
            // Only two seats are dealt, so the third name label is hidden.
            assertFalse(game.call(() -> game.visible("playerName_3")));
            assertEquals("End #2:", game.call(() -> game.text("endPipName_2")));

            // The first tile is laid by itself and the end pips follow it.
            game.waitFor("the first tile", () -> !game.flow().getTable().isFirstTurn(), 20);
            // The HUD may lag the table, so the wait compares endPipValue_1 and endPipValue_2 with
            // getEndPips until both match.
            game.waitFor("the end pips", () -> {
                int[] ends = game.flow().getTable().getEndPips();
                return game.text("endPipValue_1").equals(String.valueOf(ends[0]))
                        && game.text("endPipValue_2").equals(String.valueOf(ends[1]));
            }, 10);

            // On the human's turn left/right move the highlight, which enlarges the tile.
            game.playUntil("the human's turn", game::humanChoosing, 30);
            // Right then left returns the highlight to the tile it started on, which must still be
            // shown at the enlarged scale of 0.28.
            game.press("RIGHT button");
            game.press("LEFT button");
            assertEquals(0.28f, game.call(() -> game.highlighted().getSpatial().getLocalScale().x), 1e-6f);

            // A tile that fits both ends opens the destination panel: A cancels, right and O place it.
            TileControl both = arrangeTileForBothEnds(game);
            game.highlight(both);
            game.press("O button");
            // Because the tile fits two different ends, O does not place it at once; the game asks
            // which train to use.
            game.waitFor("the destination panel", () -> game.menuState() == GameMenuState.DESTINATION_SELECT, 5);
            assertTrue(game.call(() -> game.visible("destinationPanel") && game.screen().findElementById("move_1") != null));
            // A backs out at once: the menu state is NONE, the panel hides, and the same hand is
            // still choosing.
            game.press("A button");
            assertEquals(GameMenuState.NONE, game.menuState());
            assertFalse(game.call(() -> game.visible("destinationPanel")));
            assertTrue(game.call(game::humanChoosing));
            game.press("O button");
            game.waitFor("the destination panel again", () -> game.menuState() == GameMenuState.DESTINATION_SELECT, 5);
            // The second train's length is read first, so the wait can prove that RIGHT then O put
            // the tile on train index 1.
            int secondTrain = game.call(() -> game.flow().getTable().getTrains()[1].getTrainLength());
            game.press("RIGHT button");
            game.press("O button");
            game.waitFor("the tile on the second train", () -> game.flow().getTable().getTrains()[1].getTrainLength() == secondTrain + 1
                    && !game.visible("destinationPanel"), 10);

            // A round ends with the winner panel; O closes it and the next round deals.
            game.playUntil("the end of a round", () -> game.menuState() == GameMenuState.WINNER, 90);
            AbstractGameFlow flow = game.flow();
            AbstractHandState winner = game.call(flow::getWinnerPlayer);
            assertTrue(game.call(() -> game.visible("winnerPanel")));
            assertTrue(game.call(() -> game.text("winnerTile")).startsWith(winner.getPlayerName()));
            // Seats are 1-based in the HUD: the human at list index 0 has playerScore_1.
            int seat = game.players().indexOf(winner) + 1;
            assertEquals(String.valueOf(winner.getScore()), game.call(() -> game.text("playerScore_" + seat)));
            // isGameEnded is read before O, because closing the winner panel starts either the
            // next round or, when the match is over, a new match.
            boolean matchOver = game.call(flow::isGameEnded);
            // At normal speed the next deal stays on its first turn long enough for the wait below
            // to see it with two hands of 7; speed 20 returns afterwards.
            game.speed(1);
            game.press("O button");
            assertFalse(game.call(() -> game.visible("winnerPanel")));
            if (!matchOver) {
                game.waitFor("the next deal", () -> game.flow().getTable().isFirstTurn()
                        && game.players().get(0).getTilesOnHand().length == 7
                        && game.players().get(1).getTilesOnHand().length == 7, 10);
            }
            game.speed(20);

            // A human with no fitting tile draws; rounds go on until a player reaches the max points.
            game.playUntil("the end of the match", () -> {
                // humanDraws counts any step, in this driver's playUntil calls, where the human's
                // hand grew by one while the stack shrank by one on the human's turn, so the match
                // must also have seen such a draw.
                return game.menuState() == GameMenuState.WINNER && game.flow().isGameEnded() && game.humanDraws > 0;
            }, 240);
            AbstractHandState champion = game.call(() -> game.flow().getWinnerPlayer());
            // With Max Points saved as 50, the champion's score is at least 50.
            assertTrue(champion.getScore() >= 50);
            assertTrue(game.call(() -> game.text("winnerTile")).contains("wins the match"));
            game.press("O button");
            // O on the final winner panel starts a new match: both scores and the first HUD score
            // go back to 0.
            game.waitFor("scores back to 0", () -> game.flow().getScores()[0] == 0 && game.flow().getScores()[1] == 0
                    && game.text("playerScore_1").equals("0"), 10);
            game.playUntil("the new match's first tile", () -> !game.flow().getTable().isFirstTurn(), 20);
        }
    }

    /**
     * Plays on until, on the human's turn, the two ends differ and the tile holding both is in the
     * human's hand or the stack; from the stack the human draws it, as the program draws, and the
     * input listens to the new hand.
     */
    private static TileControl arrangeTileForBothEnds(GameDriver game) throws Exception {
        // A one-element array lets the lambda hand the tile back, since a lambda cannot assign a
        // local variable.
        TileControl[] found = new TileControl[1];
        game.playUntil("a tile for both ends", () -> {
            // Only on the human's turn, with no panel open, can a tile be chosen or drawn.
            if (!game.humanChoosing()) {
                return false;
            }
            int[] ends = game.flow().getTable().getEndPips();
            AbstractHandState human = game.players().get(0);
            for (TileControl tile : human.getTilesOnHand()) {
                if (fitsBoth(tile, ends)) {
                    found[0] = tile;
                    return true;
                }
            }
            java.util.List<TileControl> stack = game.state().getStack();
            for (TileControl tile : stack) {
                if (fitsBoth(tile, ends)) {
                    // Moving the tile to index 0 and calling getNewTile has the human draw exactly
                    // this tile; listenForPlayerSelection then attaches the input to the hand that
                    // now holds it.
                    stack.remove(tile);
                    stack.add(0, tile);
                    human.getNewTile();
                    game.app.getPlayerInput().listenForPlayerSelection(game.flow().getTable());
                    found[0] = tile;
                    return true;
                }
            }
            // No fitting tile yet: playUntil keeps playing and tries again on a later turn.
            return false;
        }, 120);
        return found[0];
    }

    private static boolean fitsBoth(TileControl tile, int[] ends) {
        int left = tile.getTileData().getLeftPip();
        int right = tile.getTileData().getRightPip();
        // The ends must differ and the tile's two pips must match them in either order: ends {3,
        // 5} accept 3|5 and 5|3, while ends {4, 4} accept no tile.
        return ends[0] != ends[1] && (left == ends[0] && right == ends[1] || left == ends[1] && right == ends[0]);
    }
}
