/*
 * Lays out one domino train in a jME scene. For each added tile, the spatial is reparented and
 * given a target position and rotation worked out from the previous end tile, and its data is
 * appended. A train grows straight along direction and lays doubles crosswise. Once a length
 * budget is reached it makes a two-tile U-turn, so rows snake back and forth. addTile drives the
 * flow: getDestinationTransform reads the current endPip and endSpatial, then updateEnd advances
 * them to the new tile. resetTrain must run before tiles are added, because it sets direction and
 * changeAngle.
 */
package game.dominoes.elements;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import game.dominoes.controls.TileControl;
import game.dominoes.logic.general.TileData;

import java.util.ArrayList;

import utils.ParentManager;

public class TileTrain {

    /**
     * Counter shared by all trains and never reset here, so IDs keep rising; only the first train
     * ever built gets ID 1.
     */
    private static int trainID;
    private int ID;
    private Node baseNode;
    private ArrayList<TileData> playedTiles;
    private boolean free;
    private int ownerID;
    /**
     * changing means the next non-double laid after a non-double bends the row; changed marks that
     * the first of the two turning tiles has been laid.
     */
    private boolean changing;
    private boolean changed;
    /**
     * Yaw of each turn step: HALF_PI after a reset, negated after every completed U-turn so
     * successive turns go to alternate sides.
     */
    private float changeAngle;
    /**
     * Set after the first U-turn when willHalve is on; from then on a row turns at 11 instead of
     * MAX_LENGTH.
     */
    private boolean hasHalved;
    /**
     * After a completed U-turn, starts the new row at 5 instead of 0, so it turns sooner.
     */
    private boolean checkOpposite;
    /**
     * Makes the first tile count as 9, which shortens the first row.
     */
    private boolean willDouble;
    private boolean willHalve;
    /**
     * Growth direction in the base node's frame; null until resetTrain, then rotated in place by
     * turns and changeDirection.
     */
    private Vector3f direction;
    private int endPip;
    /**
     * Length of the current row: a double counts 1 and a non-double 2. It decides when the row
     * turns.
     */
    private int chainLength;
    /**
     * Spatial of the last laid tile; its local rotation, translation and Z scale seed the next
     * placement.
     */
    private Spatial endSpatial;
    private boolean mexicanTrain;
    private static final int MAX_LENGTH = 19;

    /**
     * Creates the base node under tableNode, yawed by direction radians, so tiles after the first
     * are laid in the train's rotated frame.
     */
    public TileTrain(Node tableNode, float direction) {

        ID = ++trainID;
        baseNode = new Node("train_" + String.valueOf(ID));
        tableNode.attachChild(baseNode);
        Quaternion quat = new Quaternion().fromAngles(0, direction, 0);
        baseNode.setLocalRotation(quat);
        playedTiles = new ArrayList<TileData>();
    }

    public TileTrain(Node tableNode, float direction, Vector3f offset) {
        this(tableNode, direction);
        // Rotates the caller's offset in place by the same yaw, so the offset is given in the
        // train's frame and the passed vector itself is changed.
        Quaternion quat = new Quaternion().fromAngles(0, direction, 0);
        quat.multLocal(offset);
        baseNode.setLocalTranslation(offset);
    }

    public Node getBaseNode() {
        return baseNode;
    }

    public void setCheckOpposite(boolean check) {
        checkOpposite = check;
    }

    public void setWillDouble(boolean dub) {
        willDouble = dub;
    }

    public void setWillHalve(boolean halve) {
        willHalve = halve;
    }

    /**
     * Set-only: nothing in this class clears it, and resetTrain leaves it alone.
     */
    public boolean IsMexicanTrain() {
        return mexicanTrain;
    }

    public void makeMexicanTrain() {
        mexicanTrain = true;
    }

    public boolean isFree() {
        return free;
    }

    public int getOwnerID() {
        return ownerID;
    }

    public void setNewOwner(int ID) {
        this.ownerID = ID;
    }

    public void freeTrain() {
        free = true;
    }

    public void makeTrainPrivate() {
        free = false;
    }

    public int getTrainLength() {
        return playedTiles.size();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty train.
     */
    public TileData getLastTileData() {
        return playedTiles.get(playedTiles.size() - 1);
    }

    public ArrayList<TileData> getTilesInArray() {
        // Returns the live list, so changes made by callers alter the train's record.
        return playedTiles;
    }

    public TileData[] getTilesInTrain() {
        // Copies into a new array; later plays don't show up in it.
        TileData[] data = new TileData[playedTiles.size()];
        playedTiles.toArray(data);
        return data;
    }

    public int getEndPip() {
        return endPip;
    }

    public void detach() {
        baseNode.removeFromParent();
    }

    /**
     * Only layout state is cleared: the free, owner, Mexican and layout-option flags remain, and
     * laid tile spatials stay attached.
     */
    public void resetTrain() {
        playedTiles.clear();
        direction = Vector3f.UNIT_Z.clone();
        changing = false;
        changed = false;
        hasHalved = false;
        changeAngle = FastMath.HALF_PI;
        endPip = 0;
        chainLength = 0;
        endSpatial = null;
    }

    public void addTile(TileControl control) {

        Spatial spatial = control.getSpatial(); //cache the spatial
        Node oldParent = spatial.getParent(); //cache the old parent
        // The first tile goes on the table node, the base node's parent, at its origin; later
        // tiles go under the base node.
        Node destParent = playedTiles.isEmpty() ? baseNode.getParent() : baseNode; //set the new parent
        ParentManager.Reparent(oldParent, destParent, spatial); //reattach the spatial
        // Order matters here. The transform reads the previous endPip and endSpatial, and
        // updateEnd then overwrites them. updateEnd detects the first tile by the list still being
        // empty, so the add comes last.
        Transform transform = getDestinationTransform(control.getTileData()); //get the final destination
        control.setNewPosition(transform.getTranslation().clone()); //set the new position
        control.setNewRotation(transform.getRotation().clone()); //set the new rotation
        control.resetScale(); //reset the scale
        updateEnd(control);
        playedTiles.add(control.getTileData()); //add tile data
    }

    /**
     * Rotates direction in place by q and flips changing, so a second call switches turning back
     * off.
     */
    public void changeDirection(Quaternion q) {
        q.multLocal(direction);
        changing = !changing;
    }

    /**
     * Inner method for finding the destination Transform of the next played tile
     *
     * @param newTileData tile data of next played tile
     */
    protected Transform getDestinationTransform(TileData newTileData) {

        Transform transformToReturn = new Transform();
        if (playedTiles.isEmpty()) {

            //set new transforms
            transformToReturn.setTranslation(Vector3f.ZERO);
            // A lone first tile sits at the table origin, turned 90° if it is a double and 180°
            // otherwise.
            transformToReturn.setRotation(new Quaternion().fromAngles(0, newTileData.isDouble() ? FastMath.HALF_PI : FastMath.PI, 0));

        } 
        else {

            TileData lastTileData = playedTiles.get(playedTiles.size() - 1);
            Quaternion newRotation = endSpatial.getLocalRotation().clone();
            Vector3f newTranslation = endSpatial.getLocalTranslation().clone();
            // Step from the end tile's position, scaled below by the end tile's Z scale times 3 or
            // 4.
            Vector3f localTranslation = direction.clone();
            //adjust a single non-double starting tile when the train is rotated
            if (playedTiles.size() == 1 && !lastTileData.isDouble()) {
                // The first non-double was yawed in the table frame. When the base node is yawed
                // by more than one degree, that yaw is cancelled so the relative turns below start
                // from zero in the train frame.
                float angles[] = new float[3];
                baseNode.getLocalRotation().toAngles(angles);
                float degreeDiff = FastMath.abs(angles[1] * FastMath.RAD_TO_DEG);
                if (degreeDiff > 1) {
                    newRotation.toAngles(angles);
                    Quaternion diffQuat = new Quaternion().fromAngles(0, -angles[1], 0);
                    newRotation.multLocal(diffQuat); //restraighten last played tile
                }
            }

            // A double lies crosswise: it is stepped 3 scale units and turned +90° when the last
            // and new tiles show the matching pip on the same named side, else -90°.
            if (newTileData.isDouble()) {

                //rotate
                if (lastTileData.getLeftPip() == endPip) {
                    if (newTileData.getLeftPip() == endPip) {
                        Quaternion rotation = new Quaternion().fromAngles(0, FastMath.HALF_PI, 0);
                        newRotation.multLocal(rotation);
                    } 
                    else {
                        Quaternion rotation = new Quaternion().fromAngles(0, -FastMath.HALF_PI, 0);
                        newRotation.multLocal(rotation);
                    }
                } 
                else {
                    if (newTileData.getLeftPip() == endPip) {
                        Quaternion rotation = new Quaternion().fromAngles(0, -FastMath.HALF_PI, 0);
                        newRotation.multLocal(rotation);
                    } 
                    else {
                        Quaternion rotation = new Quaternion().fromAngles(0, FastMath.HALF_PI, 0);
                        newRotation.multLocal(rotation);
                    }
                }
                //translate
                localTranslation.multLocal(endSpatial.getLocalScale().getZ() * 3);
                chainLength++;
            } 
            else {
                // Leaving a double turns the tile back by +90° if its left pip matches, else by
                // -90°, steps 3 units and adds 2 to the row.
                if (lastTileData.isDouble()) {

                    if (newTileData.getLeftPip() == endPip) {
                        Quaternion rotation = new Quaternion().fromAngles(0, FastMath.HALF_PI, 0);
                        newRotation.multLocal(rotation);
                    } 
                    else {
                        Quaternion rotation = new Quaternion().fromAngles(0, -FastMath.HALF_PI, 0);
                        newRotation.multLocal(rotation);
                    }//translate
                    localTranslation.multLocal(endSpatial.getLocalScale().getZ() * 3);
                    chainLength += 2;
                } 
                else {

                    // Turn step: direction is rotated in place by changeAngle. The tile moves one
                    // unit along the old direction plus three along the new one, then is yawed by
                    // ±changeAngle using the same side rule.
                    if (changing) {

                        Quaternion deltaRotation = new Quaternion().fromAngles(0, changeAngle, 0);
                        Vector3f deltaTranslation = deltaRotation.mult(direction);
                        deltaRotation.multLocal(direction);
                        localTranslation.multLocal(endSpatial.getLocalScale().getZ());
                        deltaTranslation.multLocal(endSpatial.getLocalScale().getZ() * 3);
                        localTranslation.addLocal(deltaTranslation);

                        if (lastTileData.getLeftPip() == endPip) {
                            if (newTileData.getLeftPip() == endPip) {
                                Quaternion rotation = new Quaternion().fromAngles(0, -changeAngle, 0);
                                newRotation.multLocal(rotation);
                            } 
                            else {
                                Quaternion rotation = new Quaternion().fromAngles(0, changeAngle, 0);
                                newRotation.multLocal(rotation);
                            }
                        } 
                        else {
                            if (newTileData.getLeftPip() == endPip) {
                                Quaternion rotation = new Quaternion().fromAngles(0, changeAngle, 0);
                                newRotation.multLocal(rotation);

                            } 
                            else {
                                Quaternion rotation = new Quaternion().fromAngles(0, -changeAngle, 0);
                                newRotation.multLocal(rotation);

                            }
                        }

                        // Two such tiles make a U-turn; with changeAngle HALF_PI, direction goes
                        // from UNIT_Z to a side axis and then to -Z. After the second tile, the
                        // row restarts at 0, or 5 with checkOpposite, which the += 2 below raises
                        // to 2 or 7.
                        if (!changed) {
                            changed = true;
                        } else {
                            changed = false;
                            changing = false;
                            if (!hasHalved && willHalve) {
                                hasHalved = true;
                            }
                            if (checkOpposite) {
                                chainLength = 5;
                            } 
                            else {
                                chainLength = 0;
                            }
                            changeAngle = -changeAngle;
                        }
                    } else {

                        // Straight step of 4 scale units: the tile is flipped 180° when the last
                        // and new tiles have the matching pip on the same named side, and
                        // otherwise kept.
                        if (lastTileData.getLeftPip() == endPip) {
                            if (newTileData.getLeftPip() == endPip) {
                                Quaternion rotation = new Quaternion().fromAngles(0, FastMath.PI, 0);
                                newRotation.multLocal(rotation);
                            } else {

                                Quaternion rotation = new Quaternion().fromAngles(0, 0, 0);
                                newRotation.multLocal(rotation);

                            }
                        } 
                        else {
                            if (newTileData.getLeftPip() == endPip) {
                                Quaternion rotation = new Quaternion().fromAngles(0, 0, 0);
                                newRotation.multLocal(rotation);

                            } 
                            else {
                                Quaternion rotation = new Quaternion().fromAngles(0, FastMath.PI, 0);
                                newRotation.multLocal(rotation);

                            }
                        }
                        localTranslation.multLocal(endSpatial.getLocalScale().getZ() * 4);
                    }
                    chainLength += 2;
                }

            }
            // Checked after every non-first tile. For example, a non-double first tile gives 2 and
            // each straight non-double adds 2, so the 10th tile reaches 20 ≥ 19. The 11th tile, if
            // it is a non-double after a non-double, starts turning. Doubles laid while changing
            // still go straight.
            if (hasHalved && willHalve) {
                if (chainLength >= 11) {
                    if (!changing) {
                        changing = true;
                    }
                }
            } 
            else {
                if (chainLength >= MAX_LENGTH) {
                    if (!changing) {
                        changing = true;
                    }
                }
            }
            //apply new transform
            newTranslation.addLocal(localTranslation);
            transformToReturn.setRotation(newRotation);
            transformToReturn.setTranslation(newTranslation);
        }
        return transformToReturn;
    }

    /**
     * Inner method for finding the end pip and Spatial of train
     */
    private void updateEnd(TileControl control) {

        TileData data = control.getTileData();
        if (playedTiles.isEmpty()) {
            // The first tile sets the row length here rather than in getDestinationTransform: 1
            // for a double, 2 otherwise, or 9 when willDouble is set.
            if (data.isDouble()) {
                endPip = data.getTileValue();
                chainLength++;
            } 
            else {
                // A non-double opener exposes its left pip only on the train with ID 1; every
                // other train exposes the right pip.
                endPip = (ID == 1) ? data.getLeftPip() : data.getRightPip();
                chainLength += 2;
            }
            if (willDouble) {
                chainLength = 9;
            }
        } 
        else {
            if (data.isDouble()) {
                endPip = data.getTileValue();
            } else {
                // The open end becomes the tile's other pip: endPip 4 with tile (4,7) or (7,4)
                // gives 7 either way. If neither pip matches, endPip becomes the left pip.
                if (endPip == data.getLeftPip()) {
                    endPip = data.getRightPip();
                } else {
                    endPip = data.getLeftPip();
                }
            }
        }
        endSpatial = control.getSpatial();
    }
}
