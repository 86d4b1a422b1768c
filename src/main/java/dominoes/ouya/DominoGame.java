/*
 * Sets up and runs the dominoes application. start shows the optional settings dialog and forces 4
 * samples while remembering the user's chosen count. simpleInitApp builds the menu, controller
 * input, camera control and loaders, wires them to button and Android input, and attaches the game
 * app state. The getters expose these parts through IDominoGame, and a static flag records whether
 * unlock has been called.
 */
package dominoes.ouya;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.AssetManager;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.scene.Node;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeSystem;

import dominoes.ouya.interfaces.IAndroidBridge;
import dominoes.ouya.interfaces.IOuyaInputListener;
import dominoes.ouya.loaders.TableLoader;
import dominoes.ouya.loaders.TileLoader;

import game.dominoes.interfaces.IDominoGame;
import game.dominoes.interfaces.IGameMenu;
import game.dominoes.interfaces.IPlayerInput;
import game.dominoes.interfaces.ITableLoader;
import game.dominoes.interfaces.ITileLoader;

import utils.TextLoader;

public class DominoGame extends SimpleApplication implements IDominoGame {

    /**
     * Static, so every instance shares it; only unlock sets it, and nothing here clears it.
     */
    private static boolean unlocked;

    private IAndroidBridge androidBridge;
    private OuyaButtonListener buttonListener;

    private IGameMenu gameMenu;
    private IPlayerInput playerInput;
    private ITableLoader tableLoader;
    private ITileLoader tileLoader;

    private String userName;
    private int samples;


    public static boolean isUnlocked() {
        return unlocked;
    }

    public static void main(String[] args) {
        DominoGame app = new DominoGame();
        app.start();
    }

    public AppSettings getAppSettings() {
        return settings;
    }

    /**
     * Takes effect only if called before simpleInitApp, where the bridge receives the input
     * listeners; setUserName has the same ordering need.
     */
    public void setAndroidBridge(IAndroidBridge androidBridge) {
        this.androidBridge = androidBridge;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void start() {
        boolean loadSettings = false;
        // When no settings were preset, defaults are created and the dialog is told to load the
        // saved ones.
        if (settings == null) {
            setSettings(new AppSettings(true));
            loadSettings = true;
        }
        // If the dialog is shown and cancelled, the application never starts.
        if (!showSettings || JmeSystem.showSettingsDialog(settings, loadSettings)) {
            // The chosen sample count is saved before being overridden with 4 and is passed to
            // OuyaGameAppState; clearing showSettings stops super.start from showing the dialog
            // again.
            samples = settings.getSamples();
            setSettings(settings);
            settings.setSamples(4);
            showSettings = false;
            super.start();
        }
    }

    @Override
    public void simpleInitApp() {

        setDisplayFps(false);
        setDisplayStatView(false);

        // Assets with the list extension are loaded through TextLoader.
        assetManager.registerLoader(TextLoader.class, "list");

        // The default fly camera is turned off so mouse and keys do not move the view.
        flyCam.setEnabled(false);


        GamePreferences pref = new GamePreferences(settings);

        gameMenu = new GameMenu(this, pref);
        ((GameMenu) gameMenu).setUserName(userName);

        playerInput = new ControllerPlayerInput();

        CameraControl control = new CameraControl();

        // The casts require GameMenu and ControllerPlayerInput to implement IOuyaInputListener; in
        // this method the camera control gets input only through the Android bridge.
        buttonListener = new OuyaButtonListener(inputManager, (IOuyaInputListener) gameMenu, (IOuyaInputListener) playerInput);
        if(androidBridge != null) {
            androidBridge.setInputListeners(control, (IOuyaInputListener) playerInput, (IOuyaInputListener) gameMenu);
        }

        tableLoader = new TableLoader();
        tileLoader = new TileLoader(".png");

        // The same object that getPlayerInput returns is attached, so its update runs each frame.
        stateManager.attach((ControllerPlayerInput)playerInput);
        stateManager.attach(new OuyaGameAppState(gameMenu, pref, control, samples));
    }

    @Override
    public void simpleUpdate(float tpf) {
        // Keeps the audio listener at the camera's position and facing every frame.
        listener.setLocation(cam.getLocation());
        listener.setRotation(cam.getRotation());
    }

    @Override
    public void simpleRender(RenderManager rm) {
    }




    @Override
    public Node getAppRootNode() {
        return rootNode;
    }

    @Override
    public AssetManager getMainAssetManager() {
        return assetManager;
    }

    @Override
    public AppSettings getMainAppSettings() {
        return settings;
    }


    @Override
    public IGameMenu getGameMenu() {
        return gameMenu;
    }

    @Override
    public IPlayerInput getPlayerInput() {
        return playerInput;
    }

    @Override
    public ITableLoader getTableLoader() {
        return tableLoader;
    }

    @Override
    public ITileLoader getTileLoader() {
        return tileLoader;
    }

    @Override
    public Vector3f getPlayerHandPosition() {
        // Returns a new vector on each call, so callers may change it freely.
        return new Vector3f(0, -1.2f, 4);
    }

    @Override
    public Vector3f getPlayerHandScale() {
        return new Vector3f(0.4f, 0.4f, 0.4f);
    }

    @Override
    public void unlock() {
        unlocked = true;
    }
}
