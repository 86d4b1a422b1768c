/*
 * Runs one dominoes session inside a jME application. initialize builds the scene: a "Game" node
 * under the root, a camera orbiting a target node, lights and the table. endInit then adds the
 * post-processor and shadows, attaches audio, and calls startNewGameComponents. That call creates
 * every tile into tileMap and a shuffled stack, seats the hands in a circle and obtains a game
 * flow from GameFlowFactory. update counts a delay while unpaused and armed, then hands control to
 * gameFlow.processTurn; restartTimer and restartGame re-arm it. initialize must run before any
 * other method, because every scene field and gameFlow are set from it.
 */
package game.dominoes.levels;

import com.jme3.app.Application;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.post.FilterPostProcessor;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.CameraNode;
import com.jme3.scene.Node;
import com.jme3.scene.control.CameraControl;
import com.jme3.shadow.DirectionalLightShadowFilter;
import com.jme3.util.SkyFactory;

import game.dominoes.abstracts.AbstractCameraControl;
import game.dominoes.abstracts.AbstractGameFlow;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.constants.Constants;
import game.dominoes.controls.TileControl;
import game.dominoes.interfaces.IDominoGame;
import game.dominoes.interfaces.IGameMenu;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.interfaces.ITableLoader;
import game.dominoes.interfaces.ITileLoader;
import game.dominoes.logic.gameflow.GameFlowFactory;
import game.dominoes.logic.states.AudioAppState;
import game.dominoes.logic.states.HandState;
import game.dominoes.logic.states.PlayerHandState;
import game.dominoes.logic.tables.GameType;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import utils.ShadowModeConverter;

public class GameAppState extends AbstractAppState {

    /**
     * Multisample count for the filter post-processor; applied only when greater than zero.
     */
    protected final int samples;
    protected final IGameMenu gameMenu;
    protected final IGamePreferences gamePreferences;
    protected final AbstractCameraControl cameraControl;

    protected DirectionalLight directionalLight;
    protected AmbientLight ambientLight;
    protected AssetManager assetManager;
    protected Application app;
    protected AbstractGameFlow gameFlow;
    /**
     * Every tile of the current set, kept for the whole game so restarts and material changes can
     * reach tiles wherever they are.
     */
    protected ArrayList<TileControl> tileMap;
    /**
     * Tiles not yet drawn, in shuffled order; always a subset of tileMap.
     */
    protected ArrayList<TileControl> stack;
    protected int numOfPlayers;
    protected FilterPostProcessor filterPostProcessor;
    protected ViewPort viewPort;
    protected boolean isPause;
    protected ITableLoader tableLoader;
    //this will be used for tile assets
    protected ITileLoader loader;
    //3D objects
    protected Node rootNode;
    protected Node baseNode;
    protected Node centerNode;
    protected CameraNode cameraNode;
    /**
     * Two-thread scheduler created in initialize, exposed through getExecutor and shut down in
     * cleanup.
     */
    protected ScheduledThreadPoolExecutor executor;
    //AI will have to wait to play
    protected float currentTime;
    /**
     * Seconds update must accumulate after arming before it calls processTurn.
     */
    protected float delayTime;
    /**
     * Arms the turn timer; cleared when it fires so each arming yields exactly one processTurn
     * call.
     */
    protected boolean changingTurns;
    protected AudioAppState audioAppState;

    public GameAppState(IGameMenu gameMenu, IGamePreferences gamePreferences,
                        AbstractCameraControl cameraControl, int samples) {
        this.samples = samples;
        this.gameMenu = gameMenu;
        this.gamePreferences = gamePreferences;
        this.cameraControl = cameraControl;
    }

    public ScheduledThreadPoolExecutor getExecutor() {
        return executor;
    }

    public void setPause(boolean pause) {
        this.isPause = pause;
        // gameFlow must already exist, so this is only valid after initialize has completed.
        gameFlow.setPause(pause);
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public CameraNode getCameraNode() {
        return cameraNode;
    }

    public Node getBaseNode() {
        return baseNode;
    }

    public ArrayList<TileControl> getStack() {
        return stack;
    }

    public TileControl getTileFromStack() {
        // Draws from the front of the shuffled stack; returns null once it is empty, so callers
        // must check.
        return stack.size() > 0 ? stack.remove(0) : null;
    }

    public IGamePreferences getGamePreferences() {
        return gamePreferences;
    }

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        this.app = app;
        // The hosting Application must implement IDominoGame or this cast throws
        // ClassCastException.
        IDominoGame dominoGame = (IDominoGame) app;
        executor = new ScheduledThreadPoolExecutor(2);
        // VIEWPORT
        viewPort = app.getViewPort();
        viewPort.setBackgroundColor(ColorRGBA.White.mult(0.1f));
        // Keeps the game updating when the window loses focus.
        app.setPauseOnLostFocus(false);

        rootNode = dominoGame.getAppRootNode();
        // ASSETS
        assetManager = dominoGame.getMainAssetManager();

        baseNode = new Node("Game");
        rootNode.attachChild(baseNode);


        //CAMERA
        cameraNode = new CameraNode("Main Camera", app.getCamera());
        // SpatialToCamera makes the camera copy this node's world transform, so moving or rotating
        // the node moves the view.
        cameraNode.setControlDir(CameraControl.ControlDirection.SpatialToCamera);

        //LIGHTS
        ambientLight = new AmbientLight();
        ambientLight.setColor(ColorRGBA.White.mult(0.2f));
        rootNode.addLight(ambientLight);
        directionalLight = new DirectionalLight();
        directionalLight.setDirection((new Vector3f(-0.1f, -0.2f, -0.2f)));
        directionalLight.setColor(ColorRGBA.White.mult(0.5f));
        rootNode.addLight(directionalLight);

        tileMap = new ArrayList<>();
        stack = new ArrayList<TileControl>();

        centerNode = new Node("Camera Target");
        baseNode.attachChild(centerNode);
        centerNode.setLocalTranslation(0f, 1f, 0f);

        centerNode.attachChild(cameraNode);
        // With centerNode at (0, 1, 0), the camera ends up at world (11, 1, 0) facing the world
        // origin.
        cameraNode.setLocalTranslation(Vector3f.UNIT_X.mult(11));
        cameraNode.lookAt(Vector3f.ZERO, Vector3f.UNIT_Y);

        cameraControl.SetCameraNode(cameraNode);
        cameraControl.setInput(app.getInputManager());
        cameraControl.setInvertYAxis(gamePreferences.isInvertY());
        // The control is on centerNode rather than the camera, so rotating the target swings the
        // camera around it at a fixed distance.
        centerNode.addControl(cameraControl);

        loader = dominoGame.getTileLoader();
        // The set type is passed to the loader as its decimal string.
        loader.init(assetManager, String.valueOf(gamePreferences.getSetType()));
        loader.setUseNormals(gamePreferences.isUseNormals());
        tableLoader = dominoGame.getTableLoader();
        tableLoader.init(assetManager, gamePreferences.getTableMaterial(), gamePreferences.getTableType());
        tableLoader.setUseNormals(gamePreferences.isUseNormals());
        tableLoader.changeTableModel(rootNode, gamePreferences.getTableType());
        endInit();
    }

    public void endInit() {

        filterPostProcessor = new FilterPostProcessor(assetManager);
        viewPort.addProcessor(filterPostProcessor);
        if (samples > 0) {
            filterPostProcessor.setNumSamples(samples);
        }
        // Must follow creation of filterPostProcessor, because setEnabledShadows does nothing
        // while that field is null.
        setEnabledShadows(gamePreferences.getShadowQuality());

        audioAppState = new AudioAppState(gamePreferences);
        app.getStateManager().attach(audioAppState);
        gameMenu.configureAppStates(app);
        // audioAppState must exist first, since it is passed into the game flow factory.
        startNewGameComponents();
    }

    @Override
    public void update(float tpf) {
        // Time only accumulates while unpaused; for example, with a delay of 2.0 at 60 fps (tpf ≈
        // 0.0167), the turn fires after about 120 frames, once the total strictly exceeds 2.0.
        if (!isPause && changingTurns) {
            currentTime += tpf;
            if (currentTime > delayTime) {
                // Cleared before processTurn, so a processTurn that calls restartTimer re-arms the
                // timer instead of having its flag overwritten.
                changingTurns = false;
                gameFlow.processTurn(this);
            }
        }
    }

    @Override
    public void cleanup() {

        super.cleanup();

        // Preferences are written out before any teardown.
        gamePreferences.save(((IDominoGame) app).getMainAppSettings());

        baseNode.detachAllChildren();
        rootNode.detachChild(baseNode);
        rootNode.removeLight(ambientLight);
        rootNode.removeLight(directionalLight);
        tileMap.clear();

        if (filterPostProcessor != null) {
            // A failure here is only printed; the processor reference is then kept.
            try {
                filterPostProcessor.removeAllFilters();
                viewPort.removeProcessor(filterPostProcessor);
                filterPostProcessor = null;

            } catch (Exception e) {
                System.out.println("could not remove filterPostProcessor normally");
            }
        }
        gameFlow.cleanup();
        executor.shutdown();
    }

    // Stops the application
    public void quit() {
        app.stop();
    }

    public void startNewGame() {
        // Disposes the old tiles, hands' flow and stack, then rebuilds everything from the current
        // preferences.
        cleanupGame();
        startNewGameComponents();
    }

    public void setInvertYAxis(boolean invert) {
        cameraControl.setInvertYAxis(invert);
    }

    public void updateAI(int newDifficulty) {
        gameFlow.updateDifficulty(newDifficulty);
    }

    public void setNormals() {
        // The use-normals flag is set on each loader before its materials are rebuilt, so the
        // rebuild picks it up.
        loader.setUseNormals(gamePreferences.isUseNormals());
        changeTileMaterials();
        tableLoader.setUseNormals(gamePreferences.isUseNormals());
        setNewTableMaterial();
    }

    public void setNewTableShape() {
        tableLoader.changeTableModel(rootNode, gamePreferences.getTableType());
    }

    public void setNewTableMaterial() {
        tableLoader.changeTableMaterial(gamePreferences.getTableMaterial());
    }

    public void changeTileMaterials() {
        loader.changeSet(String.valueOf(gamePreferences.getSetType()));
        // Walks tileMap rather than stack, so tiles already in hands or on the table change set as
        // well.
        for (TileControl tileControl : tileMap) {
            tileControl.changeMaterial(loader);
        }
    }

    /**
     * Maps quality to shadow-map size: 1 gives 512, 2 gives 1024 and any higher value gives 4096.
     * Zero or a negative value leaves no shadow filter. removeAllFilters also drops any other
     * filter on this processor.
     */
    public void setEnabledShadows(int shadowQuality) {
        if (filterPostProcessor != null) {
            filterPostProcessor.removeAllFilters();
            if (shadowQuality > 0) {
                int quality;
                switch (shadowQuality) {
                    case 1:
                        quality = 512;
                        break;
                    case 2:
                        quality = 1024;
                        break;
                    default:
                        quality = 4096;
                        break;
                }
                // The last argument is the number of shadow-map splits.
                DirectionalLightShadowFilter shadowFilter = new DirectionalLightShadowFilter(assetManager, quality, 2);
                shadowFilter.setLight(directionalLight);
                filterPostProcessor.addFilter(shadowFilter);
            }
        }
    }

    /**
     * Re-arms the turn delay from zero, so the next processTurn comes newDelayTime seconds of
     * unpaused play later.
     */
    public void restartTimer(float newDelayTime) {
        delayTime = newDelayTime;
        currentTime = 0f;
        changingTurns = true;
    }

    public void restartGame() {
        // Reuses the existing tiles: they are gathered back in tileMap order and then shuffled
        // before the flow is reset and the two-second delay is armed.
        reclaimStack();
        randomizeStack();
        gameFlow.reset();
        delayTime = 2.0f;
        currentTime = 0f;
        changingTurns = true;
    }

    /**
     * Cleanup the game. Remove all game related objects
     */
    private void cleanupGame() {
        // reclaimStack first reattaches every tile under baseNode, so the detachChild below
        // removes each one wherever play had left it.
        reclaimStack();

        for (TileControl tileControl : tileMap) {
            tileControl.getSpatial().removeControl(tileControl);
            baseNode.detachChild(tileControl.getSpatial());
        }
        // Removes anything hung under the camera node during play.
        cameraNode.detachAllChildren();
        gameFlow.cleanup();
        // gameFlow stays null until startNewGameComponents runs, which startNewGame does straight
        // after.
        gameFlow = null;
        tileMap.clear();
        stack.clear();

    }

    /**
     * Create a new game with the current settings
     */
    protected void startNewGameComponents() {
        createTiles(gamePreferences.getSetNumer(), gamePreferences.getSetType());
        // Must be set before createPlayers, which reads numOfPlayers.
        numOfPlayers = gamePreferences.getNumberOfPlayers();
        ArrayList<AbstractHandState> players = createPlayers(app.getStateManager());
        gameFlow = GameFlowFactory.CreateGameFlow(this, audioAppState, gamePreferences, players);
        gameMenu.setGameFlow(gameFlow);
        delayTime = 2.0f;
        currentTime = 0f;
        changingTurns = true;
        // A new game always starts unpaused, with the first turn two seconds away.
        isPause = false;
    }

    /**
     * Returns every tile to its starting state: enabled, at (0, 30, 0) above the table, unrotated
     * and under baseNode. The stack is rebuilt in tileMap order, so callers shuffle it afterwards.
     */
    protected void reclaimStack() {
        stack.clear();
        for (TileControl tileControl : tileMap) {
            tileControl.setEnabled(true);
            Node node = (Node) tileControl.getSpatial();
            node.setLocalTranslation(0f, 30f, 0f);
            node.setLocalRotation(Quaternion.IDENTITY);
            baseNode.attachChild(node);
            stack.add(tileControl);
            ShadowModeConverter.SetShadowModeForTile(node,
                    RenderQueue.ShadowMode.CastAndReceive);
        }
    }

    /**
     * Create the tiles and put them in the stack
     *
     * @param setNumber The highest pip value of the set
     */
    protected void createTiles(int setNumber, int setType) {

        // Pre Create a Node and reuse this node for every tile in the set
        Node node = (Node) assetManager.loadModel("Models/tile.j3o");

        // Builds one tile for each pair j ≤ i, so a set number n yields (n+1)(n+2)/2 tiles; for
        // example, 6 gives 28 and 12 gives 91.
        for (int i = 0; i <= setNumber; i++)
            for (int j = 0; j <= i; j++) {

                // Create a node for the tile and create the tileControl for this node
                Node clonedNode = node.clone(true);
                TileControl tileControl = new TileControl(j, i);
                tileControl.setNode(clonedNode, loader);

                baseNode.attachChild(clonedNode);
                // Each new tile starts at the same spot above the table that reclaimStack uses.
                clonedNode.setLocalTranslation(0f, 30f, 0f);
                tileMap.add(tileControl);
                stack.add(tileControl);
            }
        //shuffle stack
        randomizeStack();

    }

    /**
     * Performs size × size random swaps of two positions, drawn with replacement, so a swap may
     * pick the same slot twice. For example, 28 tiles get 784 swaps. An empty stack skips the
     * loops, so nextInt(0) is never reached.
     */
    protected void randomizeStack() {
        Random random = new Random();
        final int size = stack.size();
        TileControl aux;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                int index1 = random.nextInt(size);
                int index2 = random.nextInt(size);
                aux = stack.get(index1);
                stack.set(index1, stack.get(index2));
                stack.set(index2, aux);
            }
        }
    }

    /**
     * Create players add it to stateManager and also return the list of players
     *
     * @param stateManager all states will be added to this stateManager
     * @return an ArrayList of AbstractHandState
     */
    protected ArrayList<AbstractHandState> createPlayers(AppStateManager stateManager) {

        ArrayList<AbstractHandState> players = new ArrayList<AbstractHandState>();

        // Mexican train with more than 4 players leaves one extra seat around the table
        int num = numOfPlayers;
        // For example, five Mexican Train players give six seats 60° apart; only five hands are
        // created, so the sixth seat stays empty.
        if (numOfPlayers > 4 && GameType.fromInteger(gamePreferences.getGameType()) == GameType.MEXICAN_TRAIN)
            num = numOfPlayers + 1;
        else
            num = numOfPlayers;

        // Angular spacing between seats; for example, four seats give π/2.
        float angle = FastMath.PI * 2f / num;
        float radius = Constants.HAND_DISTANCE;
        float[] angles = new float[3];
        angles[0] = 0f; // ang X
        angles[2] = 0f; // ang Z

        for (int i = 0; i < numOfPlayers; i++) {
            float currAngle = angle * i;
            // Seats lie on a circle of radius HAND_DISTANCE at height 1; seat 0 is at (radius, 1,
            // 0), on the same side as the camera's starting position.
            Vector3f position = new Vector3f(FastMath.cos(currAngle) * radius, 1.0f, FastMath.sin(currAngle) * radius);
            // Yaw of π/2 minus the seat angle turns each hand as its seat moves around the circle;
            // seat 0 gets π/2.
            angles[1] = FastMath.HALF_PI - currAngle;
            // The array holds X, Y and Z rotation angles in radians; only Y is ever non-zero here.
            Quaternion rotation = new Quaternion(angles);

            AbstractHandState handState;
            // Seat 0 is always the human player; every other seat is a HandState using the stored
            // difficulty.
            if (i == 0)
                handState = new PlayerHandState(gamePreferences.getPlayerName(), rootNode, position, rotation, stateManager, i);
            else
                handState = new HandState(rootNode, position, rotation, i, gamePreferences.getDifficulty());

            // Attaching the hand to the state manager lets it run alongside this state.
            stateManager.attach(handState);
            players.add(handState);

        }

        return players;
    }

    /**
     * Create the SkyBox
     */
    private void createSkybox() {
        assetManager.loadTexture("Textures/Skybox/negx.jpg");
        rootNode.attachChild(SkyFactory.createSky(assetManager, assetManager.loadTexture("Textures/Skybox/negx.jpg"),
                assetManager.loadTexture("Textures/Skybox/posx.jpg"),
                assetManager.loadTexture("Textures/Skybox/posz.jpg"),
                assetManager.loadTexture("Textures/Skybox/negz.jpg"),
                assetManager.loadTexture("Textures/Skybox/posy.jpg"),
                assetManager.loadTexture("Textures/Skybox/negy.jpg")));

    }

}
