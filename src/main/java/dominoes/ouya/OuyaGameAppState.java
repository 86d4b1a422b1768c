/*
 * Adapts the shared game state for the controller build. It sets the train color property, swaps
 * in a console audio state, builds the tile set from one cloned model, and seats players around a
 * circle. The first seat is the human player, and its hand is handed to the controller input.
 * endInit attaches audio and lets the menu configure states before startNewGameComponents runs.
 * Both start methods set delayTime after the parent runs, so their values replace the parent's.
 */
package dominoes.ouya;

import com.jme3.app.state.AppStateManager;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import game.dominoes.abstracts.AbstractCameraControl;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.constants.Constants;
import game.dominoes.controls.TileControl;
import game.dominoes.interfaces.IDominoGame;
import game.dominoes.interfaces.IGameMenu;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.levels.GameAppState;
import game.dominoes.loaders.TrainLoader;
import game.dominoes.logic.states.HandState;
import game.dominoes.logic.states.PlayerHandState;
import game.dominoes.logic.tables.GameType;

import java.util.ArrayList;

public class OuyaGameAppState extends GameAppState {
    
    public OuyaGameAppState(IGameMenu gameMenu, IGamePreferences gamePreferences, AbstractCameraControl cameraControl, int samples) {
        super(gameMenu, gamePreferences, cameraControl, samples);
        // Static setting on TrainLoader, made at construction so it is in place before endInit
        // builds the game.
        TrainLoader.setColorProperty("Color");
    }

    @Override
    public void startNewGame() {
        super.startNewGame();
        // Runs after super, so this delay replaces whatever the parent set.
        delayTime = 3.0f;
    }

    @Override
    public void startNewGameComponents() {
        super.startNewGameComponents();
        delayTime = 20.0f;
    }

    @Override
    public void endInit() {
        // Audio is attached before the menu configures states and before the new-game components
        // start.
        audioAppState = new OuyaAudioAppState(gamePreferences);
        app.getStateManager().attach(audioAppState);
        gameMenu.configureAppStates(app);
        startNewGameComponents();
    }

    @Override
    protected void createTiles(int setNumber, int setType) {
        Node tile = (Node) assetManager.loadModel("Models/tile.j3o");
           
        // The nested loops produce each pair (j, i) with 0 <= j <= i <= setNumber exactly once, so
        // no tile repeats. For setNumber 6 that gives 7*8/2 = 28 tiles.
        for (int i = 0; i <= setNumber; i++) {
            for (int j = 0; j <= i; j++) {
                
                // A deep clone gives each tile its own copy of the template model.
                Node node = tile.clone(true);
                TileControl tileControl = new NewTileControl(j, i);
                tileControl.setNode(node, loader);
                baseNode.attachChild(node);
                node.setLocalTranslation(0, 30, 0);
                tileMap.add(tileControl);
                stack.add(tileControl);
            }
        }
        // The shuffle runs only after every tile is in stack.
        randomizeStack();
    }

    @Override
    protected ArrayList<AbstractHandState> createPlayers(AppStateManager stateManager) {
        AbstractHandState handState;
        ArrayList<AbstractHandState> players = new ArrayList<>();

        // In Mexican Train with more than four players, the circle is divided into one extra slot
        // that stays empty. For example, 5 players gives angle 2π/6 and seats at slots 0 to 4.
        int players_max = numOfPlayers;
        if (GameType.fromInteger(gamePreferences.getGameType()) == GameType.MEXICAN_TRAIN) {
            if (numOfPlayers > 4) {
                players_max = numOfPlayers + 1;
            } else {
                players_max = numOfPlayers;
            }
        }

        float angle = FastMath.TWO_PI / players_max;
        float radius = Constants.HAND_DISTANCE;
        float rotationAxis[] = new float[3];
        rotationAxis[0] = 0;
        rotationAxis[2] = 0;

        for (int i = 0; i < numOfPlayers; i++) {
            float theta = angle * i;

            // Seat i sits at angle theta on a circle of radius HAND_DISTANCE, at height 1, with
            // yaw HALF_PI - theta. With 4 players, seat 1 has theta π/2, position (0, 1, radius)
            // and yaw 0.
            Vector3f vec = new Vector3f(FastMath.cos(theta) * radius, 1, FastMath.sin(theta) * radius);
            rotationAxis[1] = FastMath.HALF_PI - theta;
            Quaternion q = new Quaternion(rotationAxis);
            // Only index 0 is the human player. Its hand goes to the controller input, so
            // getPlayerInput must return a ControllerPlayerInput or the cast throws. Other seats
            // are AI hands at the preferred difficulty.
            if (i == 0) {
                //set the first player as the user
                handState = new PlayerHandState(gamePreferences.getPlayerName(), rootNode, vec, q, stateManager, i);
                ((ControllerPlayerInput) ((IDominoGame)app).getPlayerInput()).setAbstractHandState(handState);
            } else {
                handState = new HandState(rootNode, vec, q, i, gamePreferences.getDifficulty());
            }

            stateManager.attach(handState);
            players.add(handState);
        }

        return players;
    }
}
