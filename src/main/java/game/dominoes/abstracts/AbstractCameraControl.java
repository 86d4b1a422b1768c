package game.dominoes.abstracts;

import com.jme3.input.InputManager;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.CameraNode;
import com.jme3.scene.control.AbstractControl;

/**
 * Camera rig state shared by the camera controls: the camera node orbits the spatial this control
 * is added to. angles holds the spatial's rotation (index 2 is the pitch), yFactor is 1, or -1
 * when the Y axis is inverted, and maxAngle is the lowest pitch, where the camera starts.
 */
public abstract class AbstractCameraControl extends AbstractControl {

    protected CameraNode cameraNode;
    protected Vector3f cameraPosition;
    protected Quaternion nodeQuaternion;
    protected final float[] angles = new float[3];
    protected float rotationSpeed;
    protected float moveSpeed;
    protected float yFactor = 1f;
    protected float maxAngle = 0.6f;

    public void SetCameraNode(CameraNode cameraNode) {
        this.cameraNode = cameraNode;
    }

    public abstract void setInput(InputManager input);

    public void setInvertYAxis(boolean invert) {
        yFactor = invert ? -1f : 1f;
    }
}
