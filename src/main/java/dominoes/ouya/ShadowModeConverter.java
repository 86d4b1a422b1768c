/*
 * Sets a shadow mode on every grandchild of a tile model, leaving the model and its direct
 * children unchanged. Each direct child must be a Node, or the cast throws.
 */
package dominoes.ouya;

import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.List;

public class ShadowModeConverter {

    public static void SetShadowModeForTile(Node model, RenderQueue.ShadowMode shadowMode) {
        List<Spatial> list = model.getChildren();
        for (Spatial li : list) {
            //apply the shadow mode to every grandchild of the model
            Node node = (Node) li;
            List<Spatial> subList = node.getChildren();
            for (Spatial spat : subList) {
                spat.setShadowMode(shadowMode);
            }
        }
    }
}
