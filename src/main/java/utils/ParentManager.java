/*
 * Moves a spatial under a new parent while keeping its world scale, position and rotation, by
 * converting each into the new parent's local space before attaching.
 */
package utils;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

/**
 * Reparents a Node
 */
public final class ParentManager {

    public static void Reparent(Node oldParent, Node newParent, Spatial object){
        Vector3f localPos = new Vector3f();
        Quaternion localRot = newParent.getWorldRotation().inverse();

        Vector3f localScale = object.getWorldScale().divide(newParent.getWorldScale());
        newParent.worldToLocal(object.getWorldTranslation(), localPos);
        // The local rotation is the inverse parent rotation times the object's world rotation,
        // computed before attachChild changes the object's world values.
        localRot.multLocal(object.getWorldRotation());

        newParent.attachChild(object);
        object.setLocalScale(localScale);
        object.setLocalTranslation(localPos);
        object.setLocalRotation(localRot);
    }
}
