/*
 * Checks that ParentManager.Reparent moves a node between parents and keeps its world position,
 * rotation and scale. The two parents differ in rotation, translation and scale.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import org.junit.Test;

public class ParentManagerTest {

    @Test
    public void aTileDrawnIntoAHandKeepsWhereItLiesOnTheTable() {
        Node root = new Node("Root");
        Node table = new Node("Table");
        Node hand = new Node("Hand");
        root.attachChild(table);
        root.attachChild(hand);
        table.setLocalRotation(new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_X));
        hand.setLocalTranslation(13f, 1f, 0f);
        hand.setLocalRotation(new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_Y));
        hand.setLocalScale(2f);
        Node tile = new Node("Tile");
        table.attachChild(tile);
        tile.setLocalTranslation(1f, 2f, 3f);
        tile.setLocalRotation(new Quaternion().fromAngleAxis(FastMath.QUARTER_PI, Vector3f.UNIT_Z));
        // World transforms are only brought up to date here, so the tile's pose must be read after
        // this call.
        root.updateGeometricState();
        Vector3f position = tile.getWorldTranslation().clone();
        Quaternion rotation = tile.getWorldRotation().clone();

        ParentManager.Reparent(table, hand, tile);
        // A second update brings the new world transform up to date before it is compared.
        root.updateGeometricState();

        assertTrue(tile.getWorldTranslation().distance(position) < 1e-4f);
        // q and -q are the same rotation, so a dot product near ±1 counts as a match.
        assertTrue(Math.abs(tile.getWorldRotation().dot(rotation)) > 1f - 1e-4f);
        // The hand's scale of 2 must be cancelled, so the tile keeps a world scale of 1.
        assertEquals(Vector3f.UNIT_XYZ, tile.getWorldScale());
    }
}
