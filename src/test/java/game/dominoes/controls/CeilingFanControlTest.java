/*
 * Checks that CeilingFanControl turns its node about Y in step with elapsed time and stops when
 * disabled.
 */
package game.dominoes.controls;

import static org.junit.Assert.assertEquals;

import com.jme3.math.FastMath;
import com.jme3.scene.Node;
import org.junit.Test;

public class CeilingFanControlTest {

    @Test
    public void rotatesItsSpatialAboutYByOneRadianPerSecond() {
        Node fan = new Node("fan");
        fan.addControl(new CeilingFanControl());

        // Two updates of 0.25 s must add up to 0.5 rad, so the angle builds up over updates.
        fan.updateLogicalState(0.25f);
        fan.updateLogicalState(0.25f);

        // toAngles gives the X, Y and Z angles in that order, so index 1 is the turn about Y.
        float[] angles = fan.getLocalRotation().toAngles(null);
        assertEquals(0.5f, angles[1], 1e-5f);
        assertEquals(0f, angles[0], 1e-5f);
        assertEquals(0f, angles[2], 1e-5f);

        // A disabled control leaves the spatial where it is.
        fan.getControl(CeilingFanControl.class).setEnabled(false);
        fan.updateLogicalState(1f);
        assertEquals(0.5f, fan.getLocalRotation().toAngles(null)[1], 1e-5f);
    }
}
