/*
 * Links one domino's pip data to its scene node and animates the node's move, turn and scale.
 * Callers set a target with setNewPosition, setNewRotation or resetScale, and each frame
 * controlUpdate moves the node part of the way toward it, then snaps to the exact value once its
 * progress reaches one. A delegate set beforehand runs once, when a move ends. changeMaterial
 * gives the node's three child geometries the base material and one material per pip.
 */
package game.dominoes.controls;

import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.jme3.scene.control.Control;

import game.dominoes.interfaces.ITileLoader;
import game.dominoes.interfaces.SimpleInterface;
import game.dominoes.logic.general.TileData;

import java.io.IOException;

public class TileControl extends AbstractControl {

    public TileData getTileData() {
        return tileData;
    }

    public Node getTileObject() {
        return (Node) spatial;
    }

    private SimpleInterface delegate;
    private boolean isToMove;
    private boolean isToRotate;
    private boolean isToScale;
    private float moveTime;
    private float rotationTime;
    private float scaleTime;
    private Vector3f startPosition;
    private Vector3f destPosition;
    private Quaternion startQuaternion;
    private Quaternion destQuaternion;

    public static final String TILE_NAME = "TileName";
    public static final String STACK_TILE = "Stack Tile";
    private final TileData tileData;

    public void setDelegate(SimpleInterface delegate) {
        this.delegate = delegate;
    }

    public TileControl(int leftPip, int rightPip) {
        tileData = new TileData(leftPip, rightPip);
        interpolationPos = new Vector3f();
        interpolationScale = new Vector3f();
        interpolationRot = new Quaternion();
    }

    @Override
    public void setSpatial(Spatial spatial) {
        if (spatial != null) {
            super.setSpatial(spatial);
            targetScale = spatial.getLocalScale().clone();
        }
    }

    private static final float MOVE_SPEED = 2;
    private static final float ROT_SPEED = 2;

    private Vector3f startScale;
    private Vector3f targetScale;

    private final Vector3f interpolationPos;
    private final Vector3f interpolationScale;
    private final Quaternion interpolationRot;

    @Override
    protected void controlUpdate(float tpf) {
        if (isToMove) {
            // At MOVE_SPEED 2 a move takes about half a second, whatever the frame rate.
            moveTime += tpf * MOVE_SPEED;
            spatial.setLocalTranslation(interpolationPos.interpolateLocal(startPosition, destPosition, moveTime));

            // A finished move also snaps any rotation or scale still running. The delegate is
            // cleared after it runs so it fires only once, and the early return skips the rest of
            // this frame.
            if (moveTime >= 1) {
                spatial.setLocalTranslation(destPosition);
                isToMove = false;
                if (isToRotate) {
                    spatial.setLocalRotation(destQuaternion);
                    isToRotate = false;
                }
                if (isToScale) {
                    spatial.setLocalScale(targetScale);
                    isToScale = false;
                }
                if (this.delegate != null) {
                    delegate.Invoke();
                    delegate = null;
                    return;
                }
            }
        }
        if (isToRotate) {
            rotationTime += tpf * ROT_SPEED;
            spatial.setLocalRotation(interpolationRot.slerp(startQuaternion, destQuaternion, rotationTime));
            if (rotationTime >= 1) {
                spatial.setLocalRotation(destQuaternion);
                isToRotate = false;
            }
        }
        // Progress grows after the value is applied, so each frame uses the progress from the
        // frame before.
        if (isToScale) {
            spatial.setLocalScale(interpolationScale.interpolateLocal(startScale, targetScale, scaleTime));
            scaleTime += tpf * ROT_SPEED;
            if (scaleTime >= 1) {
                spatial.setLocalScale(targetScale);
                isToScale = false;
            }
        }
    }

    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    public Control cloneForSpatial(Spatial spatial) {
        TileControl control = new TileControl(tileData.getLeftPip(), tileData.getRightPip());
        control.setSpatial(spatial);
        return control;
    }

    @Override
    public void read(JmeImporter im) throws IOException {
        super.read(im);
    }

    @Override
    public void write(JmeExporter ex) throws IOException {
        super.write(ex);
    }

    public void setNode(Node tileObject, ITileLoader loader) {
        tileObject.addControl(this);
        changeMaterial(loader);
    }

    /**
     * Pips are padded to two digits, so 7 gives "07". The node must hold a child node whose first
     * three children are geometries: base, left pip, right pip.
     */
    public void changeMaterial(ITileLoader loader) {
        String lPip = (tileData.getLeftPip() < 10 ? "0" : "") + String.valueOf(tileData.getLeftPip());
        String rPip = (tileData.getRightPip() < 10 ? "0" : "") + String.valueOf(tileData.getRightPip());

        Node child = ((Node) ((Node) spatial).getChild(0));
        Geometry geom = (Geometry) child.getChild(0);
        geom.setMaterial(loader.getMaterial("base"));

        geom = (Geometry) child.getChild(1);
        geom.setMaterial(loader.getMaterial(lPip));

        geom = (Geometry) child.getChild(2);
        geom.setMaterial(loader.getMaterial(rPip));
    }
    
    public void setNewPosition(Vector3f newPosition) {
        this.destPosition = newPosition;
        // The start is copied so it stays fixed while the node's own translation changes during
        // the move.
        this.startPosition = spatial.getLocalTranslation().clone();
        this.isToMove = true;
        moveTime = 0;
    }
    
    public void setNewRotation(Quaternion newQuaternion) {
        this.destQuaternion = newQuaternion;
        this.startQuaternion = spatial.getLocalRotation().clone();
        this.isToRotate = true;
        rotationTime = 0;
    }
    
    /**
     * Starts from the current scale and heads back to the scale saved in setSpatial.
     */
    public void resetScale() {
        startScale = spatial.getLocalScale().clone();
        scaleTime = 0;
        this.isToScale = true;
    }
}
