package game.dominoes.logic.tables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jme3.scene.Spatial;

import dominoes.ouya.GamePreferences;

import game.dominoes.Fixtures;
import game.dominoes.elements.TileTrain;
import game.dominoes.loaders.TrainLoader;
import game.dominoes.logic.general.TileData;

import org.junit.Test;

public class MexicanTrainGameTableTest {

    private static Spatial marker(TileTrain train) {
        return train.getBaseNode().getChild("train");
    }

    private static int[] owners(TileTrain[] trains) {
        int[] owners = new int[trains.length];
        for (int i = 0; i < trains.length; i++) {
            owners[i] = trains[i].getOwnerID();
        }
        return owners;
    }

    @Test
    public void trainsOpenToTheirOwnersAndDoublesMustBeSatisfiedFirst() {
        GamePreferences preferences = Fixtures.preferences();
        preferences.setGameType(2);
        // The train models take an Unshaded colour, as OuyaGameAppState sets it.
        TrainLoader.setColorProperty("Color");
        MexicanTrainGameTable table = new MexicanTrainGameTable(Fixtures.gameState(preferences), preferences);
        TileTrain[] trains = table.getTrains();
        // Two players: two own trains and the free Mexican train, marked by its model.
        assertEquals(3, trains.length);
        assertTrue(trains[2].IsMexicanTrain() && trains[2].isFree());
        assertNotNull(marker(trains[2]));
        assertNull(marker(trains[0]));

        table.addTile(Fixtures.tile(7, 7), 0);
        assertArrayEquals(new int[]{7, 7, 7}, table.getEndPips());
        // First turn: each player may only start their own train.
        assertArrayEquals(new int[]{1}, owners(table.getAvailableTrains(1, new TileData(7, 3))));
        assertArrayEquals(new int[]{2}, owners(table.getAvailableTrains(2, new TileData(7, 3))));
        table.endFirstTurn();
        assertArrayEquals(new int[]{1, 3}, owners(table.getAvailableTrains(1, new TileData(7, 3))));

        // A free train is open to everyone and shows the marker.
        table.freeTrain(1);
        assertNotNull(marker(trains[1]));
        assertArrayEquals(new int[]{1, 2, 3}, owners(table.getAvailableTrains(1, new TileData(7, 3))));

        // A double keeps its player in turn; after the turn it must be satisfied before anything else.
        table.addTile(Fixtures.tile(7, 3), 0, 0);
        table.addTile(Fixtures.tile(3, 3), 0, 0);
        assertFalse(table.hasDoublesToSatisfy());
        table.onTurnChanged();
        assertTrue(table.hasDoublesToSatisfy());
        assertArrayEquals(new int[]{1}, owners(table.getAvailableTrains(2, new TileData(3, 5))));
        assertEquals(0, table.getAvailableTrains(2, new TileData(7, 5)).length);
        table.addTile(Fixtures.tile(3, 5), 0, 1);
        assertFalse(table.hasDoublesToSatisfy());
        assertEquals(2, table.getAvailableTrains(2, new TileData(7, 5)).length);

        // Playing on one's own free train makes it private again and takes the marker away.
        table.addTile(Fixtures.tile(7, 2), 1, 1);
        assertFalse(trains[1].isFree());
        assertNull(marker(trains[1]));

        // A new round: player trains private, the Mexican train still free and marked.
        table.freeTrain(0);
        table.reset();
        assertTrue(table.isFirstTurn() && table.isMexicanFirstTurn());
        assertFalse(trains[0].isFree());
        assertTrue(trains[2].isFree());
        assertSame(trains[2].getBaseNode(), marker(trains[2]).getParent());
    }
}
