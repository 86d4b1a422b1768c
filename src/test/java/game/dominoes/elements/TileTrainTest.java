package game.dominoes.elements;

import static org.junit.Assert.assertEquals;

import com.jme3.scene.Node;

import game.dominoes.Fixtures;

import org.junit.Test;

public class TileTrainTest {

    @Test
    public void endPipFollowsEachTileLaid() {
        Node table = new Node("table");
        // The first train made exposes a first non-double's left pip, every later one its right.
        TileTrain first = new TileTrain(table, 0);
        TileTrain second = new TileTrain(table, 0);
        first.resetTrain();
        second.resetTrain();
        first.addTile(Fixtures.tile(2, 5));
        second.addTile(Fixtures.tile(2, 5));
        assertEquals(2, first.getEndPip());
        assertEquals(5, second.getEndPip());

        // The matching pip joins the end and the other one becomes the end, whichever side it is.
        second.addTile(Fixtures.tile(3, 5));
        assertEquals(3, second.getEndPip());
        second.addTile(Fixtures.tile(3, 3));
        assertEquals(3, second.getEndPip());
        second.addTile(Fixtures.tile(3, 1));
        assertEquals(1, second.getEndPip());
        assertEquals(4, second.getTrainLength());

        // A double opens a train with its own value; a reset empties it back to 0.
        first.resetTrain();
        first.addTile(Fixtures.tile(6, 6));
        assertEquals(6, first.getEndPip());
        first.resetTrain();
        assertEquals(0, first.getEndPip());
        assertEquals(0, first.getTrainLength());
    }
}
