/*
 * Spins its spatial about the vertical axis at a steady rate, so the turn speed does not depend on
 * frame rate.
 */
package game.dominoes.controls;

import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.jme3.scene.control.Control;

import java.io.IOException;

public class CeilingFanControl extends AbstractControl {

    private final float ROT_SPEED = 1;

    @Override
    protected void controlUpdate(float tpf) {
        // jME takes these angles in radians, so at ROT_SPEED 1 the fan turns one radian per
        // second.
        spatial.rotate(0, ROT_SPEED * tpf, 0);
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    /**
     * The copy shares no state with the original, since the control keeps none.
     */
    public Control cloneForSpatial(Spatial spatial) {
        return new CeilingFanControl();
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
}
