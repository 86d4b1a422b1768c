/*
 * Tile control that shrinks the tile's shadow child to a tenth of its scale while the control is
 * enabled, and restores that child's original scale when it is disabled.
 */
package dominoes.ouya;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import game.dominoes.controls.TileControl;

public class NewTileControl extends TileControl {
    private static Vector3f newScale;
    private Vector3f origScale;
    private Node shadowNode;

    public NewTileControl(int leftPip, int rightPip) {
        super(leftPip, rightPip);
        newScale = new Vector3f(.1f, .1f, .1f);
    }

    
    @Override
    public void setEnabled(boolean bln) {
        super.setEnabled(bln);
        if (bln) {
            shadowNode.setLocalScale(newScale.clone());
        } else {
            shadowNode.setLocalScale(origScale.clone());
        }
    }

    @Override
    public void setSpatial(Spatial sptl) {
        super.setSpatial(sptl);
        Node node = (Node) sptl;
        if (node != null) {
            // Requires a Node whose child at index 2 is a Node; setEnabled needs this to have run
            // first, as shadowNode and origScale start null.
            shadowNode = (Node) node.getChild(2);
            origScale = shadowNode.getLocalScale().clone();
            shadowNode.setLocalScale(newScale.clone());
        }
    }
}
