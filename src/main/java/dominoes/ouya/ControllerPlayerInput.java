/*
 * Drives tile choice for a player. setAbstractHandState and listenForPlayerSelection supply the
 * hand and the table, and D-pad presses and left-stick swings move a wrapping index over the
 * hand's tiles while enlarging the current one. Pressing O asks the table which trains that tile
 * fits. When any train fits, the code stores a SelectedTile, sets showMenu when the player has to
 * pick a train, and fires the game callback. Input is ignored while the menu is open or the hand
 * is not in turn.
 */
package dominoes.ouya;

import com.jme3.app.state.AbstractAppState;
import com.jme3.input.InputManager;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;

import dominoes.ouya.interfaces.IOuyaInputListener;

import game.dominoes.abstracts.AbstractGameTable;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.controls.TileControl;
import game.dominoes.elements.TileTrain;
import game.dominoes.interfaces.IGameMenu;
import game.dominoes.interfaces.IPlayerInput;
import game.dominoes.interfaces.SimpleInterface;
import game.dominoes.logic.general.TileData;
import game.dominoes.logic.tables.MexicanTrainGameTable;

import utils.SelectedTile;

/**
 * App state that moves the highlight through the hand's tiles with the D-pad or left stick, and
 * plays the highlighted tile with O.
 */
public class ControllerPlayerInput extends AbstractAppState implements IPlayerInput, IOuyaInputListener {

    private SimpleInterface callback;//main game callback

    private AbstractGameTable table;
    private AbstractHandState hand;
    /**
     * Re-read from the hand on each listenForPlayerSelection; selectedIndex indexes into it and
     * has to stay within its length.
     */
    private TileControl[] myTiles;
    private IGameMenu gameMenu;
    private SelectedTile selectedTile;

    private Node currentTileNode;

    /**
     * normalScale holds the original scale of currentTileNode so it can be restored when the
     * highlight moves on; selectedScale is the fixed enlarged scale.
     */
    private Vector3f selectedScale;
    private Vector3f normalScale;

    /**
     * Left-stick x reduced to -1, 0 or 1; valueChanged marks a new value for update to apply.
     */
    private int xAxisValue;
    private int selectedIndex;

    private int playerID;
    private boolean hasInitialized;
    private boolean isMexicanTrain;

    private boolean valueChanged;
    private boolean showMenu;



    @Override
    public void cleanup() {
    }

    @Override
    public boolean isShowMenu() {
        return showMenu;
    }


    @Override
    public SelectedTile getSelectedTile() {
        return selectedTile;
    }

    @Override
    public void setCallBack(SimpleInterface callback) {
        this.callback = callback;
    }

    /**
     * Must be called before listenForPlayerSelection, which reads the hand's tiles.
     */
    public void setAbstractHandState(AbstractHandState hand) {
        this.hand = hand;
    }

    @Override
    public void init(int playerID, InputManager input, Node handNode, Camera cam, IGameMenu gameMenu) {
        this.playerID = playerID;
        this.gameMenu = gameMenu;

        // handNode, cam and input are not stored; normalScale stays empty until the first tile is
        // highlighted.
        selectedScale = new Vector3f(0.28f, 0.28f, 0.28f);
        normalScale = new Vector3f();
    }

    @Override
    public void update(float tpf) {
        // Each stick change is applied once, so holding the stick right moves one tile; returning
        // to centre calls changeSelectedTile(0), which keeps the index.
        if (hasInitialized && valueChanged) {
            valueChanged = false;
            changeSelectedTile(xAxisValue);
        }
    }



    @Override
    public void listenForPlayerSelection(AbstractGameTable table) {
        this.table = table;
        isMexicanTrain = table instanceof MexicanTrainGameTable;
        // The previous selection is cleared and the hand is re-read each turn. selectedIndex is
        // kept, so changeSelectedTile(0) highlights the same slot, or wraps to 0 if the hand has
        // shrunk below it.
        selectedTile = null;
        myTiles = hand.getTilesOnHand();
        hasInitialized = true;
        changeSelectedTile(0);
    }

    @Override
    public void onKeyDown(int keyCode) {
        // Keys do nothing until listenForPlayerSelection has run, and also while the menu is open
        // or the hand is not in turn.
        if (hasInitialized && gameMenu != null && !gameMenu.isMenuOpen() && hand.isInTurn()) {
            switch (keyCode) {
                case OuyaConstants.BUTTON_DPAD_LEFT:
                    changeSelectedTile(-1);
                    break;
                case OuyaConstants.BUTTON_DPAD_RIGHT:
                    changeSelectedTile(1);
                    break;
                case OuyaConstants.BUTTON_O:
                    processSelected();
                    break;
            }
        }
    }




    @Override
    public void updatePlayerInput(float LS_X, float LS_Y, float RS_X, float RS_Y, float L2, float R2) {
        if(initialized && gameMenu != null && !gameMenu.isMenuOpen() && hand.isInTurn()) {
            int value = 0;

            // Only swings past 0.7 count: LS_X 0.9 gives 1, -0.8 gives -1 and 0.5 gives 0, and
            // only transitions between these are recorded.
            if (LS_X > 0.7f) {
                value = 1;
            } else if (LS_X < -0.7f) {
                value = -1;
            }

            if (value != xAxisValue) {
                xAxisValue = value;
                valueChanged = true;
            }
        }
    }

    private void changeSelectedTile(int diff) {
        // Wraps in both directions: with 5 tiles, index 0 minus 1 becomes 4 and index 4 plus 1
        // becomes 0. The hand must hold at least one tile for the lookup below.
        selectedIndex += diff;
        if (selectedIndex < 0) {
            selectedIndex = myTiles.length - 1;
        } else if (selectedIndex >= myTiles.length) {
            selectedIndex = 0;
        }

        // The previous tile is restored first, then the new tile's scale is recorded before it is
        // enlarged, so normalScale always matches currentTileNode.
        if (currentTileNode != null) {
            currentTileNode.setLocalScale(normalScale);
        }

        currentTileNode = myTiles[selectedIndex].getTileObject();
        normalScale.set(currentTileNode.getLocalScale());
        currentTileNode.setLocalScale(selectedScale);
    }



    private void processSelected() {
        // Cleared first, so a tile that fits no train leaves selectedTile null and triggers no
        // callback.
        selectedTile = null;
        if (myTiles != null) {
            TileData tileData = myTiles[selectedIndex].getTileData();
            if (tileData != null && table != null) {
                TileTrain[] possibleTrains = table.getAvailableTrains(playerID, tileData);
                int count = possibleTrains.length;

                // Compares each train's end pip with the one before it; the flag stays true for
                // zero or one train.
                boolean allEndsTheSame = true;
                for (int i = 0; i < count; i++) {
                    if (i > 0 && possibleTrains[i].getEndPip() != possibleTrains[i - 1].getEndPip()) {
                        allEndsTheSame = false;
                        break;
                    }
                }

                // Example: two trains with equal end pips give no menu on a plain table but a menu
                // on a MexicanTrainGameTable; two trains with different pips always give a menu.
                if (count > 0) {
                    // the menu lets the player pick a train when the choice is ambiguous
                    showMenu = !((count == 1 || allEndsTheSame) && (count <= 1 || !isMexicanTrain));
                    // Passes the first available train's owner ID minus one; callback must already
                    // be set through setCallBack.
                    selectedTile = new SelectedTile(tileData, possibleTrains[0].getOwnerID() - 1);
                    callback.Invoke();
                }
            }
        }
    }
}
