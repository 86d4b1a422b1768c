/*
 * Turns controller stick and trigger readings into camera motion. updatePlayerInput stores
 * dead-zoned right-stick and trigger values, and each controlUpdate adds them to the inherited
 * rotation angles and to the camera node's local x, then clamps both and writes them back to the
 * scene. Nothing moves until setSpatial has captured the node's translation and rotation.
 */
package dominoes.ouya;

import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.input.InputManager;
import com.jme3.math.FastMath;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.Control;

import dominoes.ouya.interfaces.IOuyaInputListener;

import game.dominoes.abstracts.AbstractCameraControl;
import game.dominoes.constants.Constants;

import java.io.IOException;

public class CameraControl extends AbstractCameraControl implements IOuyaInputListener {

    /**
     * Set only at the end of setSpatial, so controlUpdate does nothing while the camera and
     * rotation references are still unset.
     */
    private boolean initialized;


    /**
     * Latest dead-zoned inputs from updatePlayerInput; they keep acting every frame until the next
     * input update changes them.
     */
    private float rotXValue;
    private float rotYValue;
    private float distanceValue;


    public CameraControl() {
        super();
        rotationSpeed = 0.1f;
        moveSpeed = 0.5f;
    }

    @Override
    public void setInput(InputManager input) {

    }

    @Override
    public void setSpatial(Spatial spatial) {
        super.setSpatial(spatial);
        // getLocalTranslation returns the node's own vector, so later edits to cameraPosition.x
        // change the node directly, and fixCameraPosition then re-applies them clamped.
        cameraPosition = cameraNode.getLocalTranslation();
        nodeQuaternion = spatial.getLocalRotation();
        // The rotation is rebuilt from what angles already holds and clamped before toAngles reads
        // the quaternion back, so later updates start from the clamped rotation.
        fixCameraPosition();
        fixCameraRotation();
        nodeQuaternion.toAngles(angles);
        initialized = true;
    }

    @Override
    protected void controlUpdate(float tpf) {
        if (initialized) {
            // Increments are per frame and not scaled by tpf: with rotationSpeed 0.1 and RS_X 0.5,
            // angles[1] grows by 0.05 each frame.
            angles[1] += rotXValue * rotationSpeed;
            angles[2] -= rotYValue * yFactor * rotationSpeed;

            // Example: L2 at 0.8 gives distanceValue 0.8, and moveSpeed 0.5 adds 0.4 to x per
            // frame; R2 subtracts in the same way.
            cameraPosition.x += distanceValue * moveSpeed;

            fixCameraRotation();
            fixCameraPosition();
        }
    }

    @Override
    protected void controlRender(RenderManager renderManager, ViewPort viewPort) {
    }

    @Override
    public Control cloneForSpatial(Spatial spatial) {
        return new CameraControl();
    }

    @Override
    public void read(JmeImporter im) throws IOException {
        super.read(im);
        im.getCapsule(this);

    }

    @Override
    public void write(JmeExporter ex) throws IOException {
        super.write(ex);
        ex.getCapsule(this);

    }

    private void fixCameraPosition() {
        // Keeps local x between 5 and 20: at 19.8 plus 0.4 the node is set to 20, and since
        // cameraPosition is the node's own vector it then holds 20 as well.
        cameraNode.setLocalTranslation(FastMath.clamp(cameraPosition.x, 5f, 20f), cameraPosition.y, cameraPosition.z);
    }

    private void fixCameraRotation() {
        // Only angles[2] is limited, to between maxAngle and 1.4137167, while angles[1] stays
        // unbounded so the spatial can turn all the way round.
        angles[2] = FastMath.clamp(angles[2], maxAngle, 1.4137167f);
        nodeQuaternion.fromAngles(angles);
        spatial.setLocalRotation(nodeQuaternion);
    }

    @Override
    public void onKeyDown(int keyCode) {
    }


    @Override
    public void updatePlayerInput(float LS_X, float LS_Y, float RS_X, float RS_Y, float L2, float R2) {
        //camera movements
        rotXValue = FastMath.abs(RS_X) > Constants.EPSILON ? RS_X : 0;
        // Uses the same dead zone as the x axis: a magnitude at or below Constants.EPSILON becomes
        // 0.
        rotYValue = FastMath.abs(RS_Y) > Constants.EPSILON ? RS_Y : 0;
        //camera backward and forward
        if (L2 > Constants.EPSILON) {
            // When both triggers are held, L2 wins and gives a positive distance; R2 alone gives a
            // negative one, and neither gives zero.
            distanceValue = L2;
        } else if (R2 > Constants.EPSILON) {
            distanceValue = -R2;
        } else {
            distanceValue = 0;
        }
    }
}
