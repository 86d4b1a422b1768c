/*
 * Loads a train model and a ring model once from the asset manager, then hands out clones of them
 * placed under a caller's node. PlaceTrain clones and tints the train for an index the first time
 * it is asked for and reuses that same clone afterwards, only reattaching and moving it.
 * RemoveTrain just detaches it, so its color is kept for the next placement. The color property
 * name is static and shared by every instance, and it only affects trains cloned after it is set.
 */
package game.dominoes.loaders;

import com.jme3.asset.AssetManager;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

/**
 * Handles loading train models for Mexican train game.
 *
 */
public class TrainLoader {

    private static String colorProperty = "Diffuse";
    private Spatial trainRing;
    /**
     * Slots are indexed like trainColors, so valid indices are 0 to 7; a higher index throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Spatial[] trainModels = new Spatial[8];
    private final ColorRGBA[] trainColors = new ColorRGBA[8];
    private final Spatial baseModel, baseRing;

    public TrainLoader(AssetManager assetManager) {
        trainColors[0] = ColorRGBA.Blue;
        trainColors[1] = ColorRGBA.Red;
        trainColors[2] = ColorRGBA.Yellow;
        trainColors[3] = ColorRGBA.Magenta;
        trainColors[4] = ColorRGBA.Pink;
        trainColors[5] = ColorRGBA.Brown;
        trainColors[6] = ColorRGBA.Black;
        trainColors[7] = ColorRGBA.White;

        baseModel = assetManager.loadModel("Models/train.j3o");
        baseRing = assetManager.loadModel("Models/trainRing.j3o");
    }

    public static void setColorProperty(String colorProperty) {
        TrainLoader.colorProperty = colorProperty;
    }

    public void PlaceTrain(Node baseNode, int index, Vector3f position) {
        if (trainModels[index] == null) {
            trainModels[index] = baseModel.clone();
            // Requires the cloned model to be a Node whose first child is a Geometry, or the casts
            // throw.
            Geometry geom = (Geometry) ((Node) trainModels[index]).getChild(0);
            geom.getMaterial().setColor(colorProperty, trainColors[index]);
        }
        // Attaching an already attached clone moves it under the new node, so repeated calls do
        // not duplicate the train.
        baseNode.attachChild(trainModels[index]);
        trainModels[index].setLocalTranslation(position);
    }

    public void RemoveTrain(int index) {
        if (trainModels[index] != null) {
            trainModels[index].removeFromParent();
        }
    }

    public void createRing(Node baseNode) {
        trainRing = baseRing.clone();
        baseNode.attachChild(trainRing);
    }

    public void removeRing() {
        // Only an attached ring is detached and cleared; a ring that is not attached keeps its
        // reference.
        if (trainRing != null && trainRing.getParent() != null) {
            trainRing.removeFromParent();
            trainRing = null;
        }

    }
}
