/*
 * Holds a player's hand as a jME app state: the tile controls and their tile data in two parallel
 * lists, all hung under a hand node placed by the constructor. Attaching the state draws the
 * starting hand from the game's stack, and later draws, removals and plays keep both lists in step
 * and lay the tiles out again in a row. The selection helpers search the hand for tiles by name,
 * for the double of a pip, or for the highest tile, and the player's name and score live here too.
 */
package game.dominoes.abstracts;

import com.jme3.app.Application;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import game.dominoes.constants.Constants;
import game.dominoes.controls.TileControl;
import game.dominoes.interfaces.SimpleInterface;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.general.PlayerAI;
import game.dominoes.logic.general.TileData;
import game.dominoes.logic.states.AudioAppState;

import java.util.ArrayList;

import utils.ParentManager;
import utils.SelectedTile;

public abstract class AbstractHandState extends AbstractAppState {

    public boolean isPass() {
        return pass;
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    public SelectedTile getSelectedTile() {
        return selectedTile;
    }

    public void clearSelectedTile() {
        selectedTile = null;
    }

    protected int playerNumber;

    public int getPlayerNumber() {
        return playerNumber;
    }

    /**
     * An empty or missing name is replaced for good with a default built from the player number,
     * such as "Player_2".
     */
    public String getPlayerName() {
        if (playerName == null || playerName.isEmpty()) {
            playerName = "Player_" + playerNumber;
        }
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getScore() {
        return score;
    }

    public void resetScore() {
        score = 0;
    }

    public int getEarnedScore() {
        return earnedScore;
    }

    /**
     * The total grows, but earnedScore holds only the most recent amount.
     */
    public void addScore(int pontos) {
        score += pontos;
        earnedScore = pontos;
    }
    
    protected AudioAppState audioAppState;
    protected Node rootNode;
    protected Node handNode;
    protected String playerName;
    protected int score, earnedScore;

    protected float startAngle;
    protected float startHeight;
    protected ArrayList<TileControl> myTiles;
    protected ArrayList<TileData> myTileDatas;
    
    protected boolean gotTile;
    protected boolean pass;
    protected boolean inTurn;
    protected boolean isPause;
    protected SimpleInterface delegate;

    protected SelectedTile selectedTile;

    protected AppStateManager stateManager;
    protected PlayerAI playerAI;

    /**
     * Player numbers start at one, so id 0 becomes player 1. Tiles start face down: rotated by PI
     * about X and raised to the flipped height.
     */
    public AbstractHandState(Node root_node, Vector3f trans, Quaternion rotat, int id) {
        this.rootNode = root_node;
        playerNumber = id + 1;
        //inicializar handnode
        handNode = new Node("Hand");
        rootNode.attachChild(handNode);
        handNode.setLocalTranslation(trans);
        handNode.setLocalRotation(rotat);
        startAngle = FastMath.PI;
        startHeight = Constants.FLIPPED_TILE_HEIGHT;
    }

    @Override
    public void initialize(AppStateManager asm, Application app) {
        super.initialize(asm, app);
        stateManager = asm;
        audioAppState = stateManager.getState(AudioAppState.class);
        // cleanup detaches handNode, so a hand attached again shows its new tiles.
        rootNode.attachChild(handNode);
        myTiles = new ArrayList<TileControl>();
        myTileDatas = new ArrayList<TileData>();
        startHand();
    }

    @Override
    public void cleanup() {
        rootNode.detachChild(handNode);
        gotTile=false;
        handNode.detachAllChildren();
        myTiles.clear();
        myTileDatas.clear();
    }

    public synchronized TileControl[] getTilesOnHand() {
        TileControl[] array = new TileControl[myTiles.size()];
        myTiles.toArray(array);
        return array;
    }

    /**
     * adiciona as tiles iniciais da stack
     */
    public void startHand() {
        clear();
        GameAppState gameAppState = stateManager.getState(GameAppState.class);
        int startingHand = gameAppState.getGamePreferences().getStartingHand();
        for (int i = 0; i < startingHand; i++) {
            TileControl tc = gameAppState.getTileFromStack();
            if (tc != null) {
                myTiles.add(tc);
                myTileDatas.add(tc.getTileData());
                handNode.attachChild(tc.getTileObject());
            }
        }
        organizeHand(false);
    }

    /**
     * devolve a soma de todos os tiles na mao
     *
     * @return sum
     */
    public int getTotalHand() {
        int total = 0;
        for (int i = 0; i < myTileDatas.size(); i++) {
            total += myTileDatas.get(i).getSum();
        }
        return total;
    }

    /**
     * limpa a mao e apagar flags e delegates
     */
    protected void clear() {
        pass = false;
        myTiles.clear();
        myTileDatas.clear();
        delegate = null;
        selectedTile = null;
    }

    /**
     * A drawn tile is moved from its current parent to the hand and animated into place; its
     * delegate plays the hand sound once the move ends. When the stack is empty the player is
     * marked as passing.
     */
    public void getNewTile() {
        TileControl tc = stateManager.getState(GameAppState.class).getTileFromStack();
        if (tc != null) {
            tc.setDelegate(new SimpleInterface() {

                public void Invoke() {
                    audioAppState.playHand(handNode.getWorldTranslation());
                }
            });
            myTiles.add(tc);
            myTileDatas.add(tc.getTileData());
            ParentManager.Reparent(tc.getSpatial().getParent(), handNode, tc.getSpatial());
            organizeHand(true);
        } else {
            pass = true;
        }
    }

    /**
     * Both lists must stay index aligned, so the data is removed only when the control was in the
     * hand; a tile not in the hand is reported and the layout left unchanged.
     */
    public void removeFromHand(TileControl tc) {
        if (!myTiles.remove(tc)) {
            System.err.println(tc.getTileData().getTileName() + " was never in player " + playerNumber + "'s hand");
        } else {
            myTileDatas.remove(tc.getTileData());
            organizeHand(true);

        }
    }

    /**
     * Matches by tile name and uses the same index in myTiles, which relies on the two lists being
     * in the same order.
     */
    public TileControl getControl(TileData data) {
        for (int i = 0; i < myTileDatas.size(); i++) {
            if (data.getTileName().equals(myTileDatas.get(i).getTileName())) {
                return myTiles.get(i);
            }
        }
        return null;
    }

    public TileControl getDoubleOfPip(int cross) {
        for (int i = 0; i < myTileDatas.size(); i++) {
            TileData tData = myTileDatas.get(i);
            if (tData.isDouble() && tData.getTileValue() == cross) {
                return myTiles.get(i);
            }
        }
        return null;
    }

    /**
     * The first double found wins ties, and a hand without doubles gives null.
     */
    public TileControl getHigestDouble() {
        TileData higestDouble = null, temp;
        int selected = -1;
        for (int i = 0; i < myTiles.size(); i++) {
            temp = myTiles.get(i).getTileData();
            if (temp.isDouble() && (higestDouble == null
                    || higestDouble.getTileValue() < temp.getTileValue())) {
                higestDouble = temp;
                selected = i;
            }
        }
        return selected >= 0 ? myTiles.get(selected) : null;
    }

    /**
     * Ranks by tile value, then by pip sum when values are equal; only an empty hand gives null.
     */
    public TileControl getHigestTile() {
        TileData higest = null, temp;
        int selected = -1;
        for (int i = 0; i < myTiles.size(); i++) {
            temp = myTiles.get(i).getTileData();
            if (higest == null
                    || higest.getTileValue() < temp.getTileValue()
                    || (higest.getTileValue() == temp.getTileValue() && higest.getSum() < temp.getSum())) {
                higest = temp;
                selected = i;
            }
        }
        return selected >= 0 ? myTiles.get(selected) : null;
    }

    /**
     * organiza as pecas na mao
     */
    protected void organizeHand(boolean toAnimate) {
        float spaceBetween = 0.4f;
        int size = myTiles.size();
        if (size == 0) {
            return;
        }
        float scale = myTiles.get(0).getTileObject().getLocalScale().getX();
        float startPos = -((size / 2) * (scale + spaceBetween));

        if (size % 2 == 0) {
            startPos += spaceBetween * .5f;
        } else {
            startPos += scale * .5f;
        }

        for (int i = 0; i < size; i++) {
            // The animated path also eases each tile back to the scale it had when its control was
            // attached.
            if (toAnimate) {
                TileControl tileControl = myTiles.get(i);
                tileControl.setNewPosition(new Vector3f((i) * (scale + spaceBetween) + startPos, startHeight, 0));
                tileControl.setNewRotation(new Quaternion().fromAngles(startAngle, 0f, 0f));
                tileControl.resetScale();
            } else {
                final Node node = myTiles.get(i).getTileObject();
                node.setLocalTranslation((i) * (scale + spaceBetween) + startPos, startHeight, 0);
                node.setLocalRotation(new Quaternion().fromAngles(startAngle, 0f, 0f));
            }
        }
    }

    /**
     * Only marks the hand as in turn; table and delegate are left for subclasses.
     */
    public void play(AbstractGameTable table, SimpleInterface delegate) {
        this.inTurn = true;
    }

    public boolean isInTurn() {
        return this.inTurn;
    }
}
