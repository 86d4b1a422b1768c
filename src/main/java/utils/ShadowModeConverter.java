/*
 * Sets a shadow mode on every grandchild of a node, leaving the node itself and its direct
 * children unchanged.
 */
package utils;

import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

/**
 * Converts the shadow mode to another
 */
public class ShadowModeConverter {
    public static void SetShadowModeForTile(Node node, RenderQueue.ShadowMode shadowMode){
        for (Spatial sn : node.getChildren()){
            // Each direct child must be a Node, or this cast throws.
            for (Spatial s : ((Node)sn).getChildren()){
                s.setShadowMode(shadowMode);
            }
        }
    }
}
