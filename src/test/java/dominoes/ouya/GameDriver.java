package dominoes.ouya;

import static org.junit.Assert.fail;

import com.jme3.system.AppSettings;

import com.jme3.scene.Node;

import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;

import game.dominoes.abstracts.AbstractGameFlow;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.controls.TileControl;
import game.dominoes.levels.GameAppState;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

/**
 * Runs the real DominoGame in a window (under Xvfb in CI) and plays the controller's part: key
 * codes go to the game's own OuyaButtonListener on the render thread.
 */
public class GameDriver implements AutoCloseable {

    public static final String PREFS_KEY = "com.valbeto.dominoes";

    public DominoGame app = new DominoGame();

    /** How often playUntil saw the human draw a tile from the stack on the human's turn. */
    public int humanDraws;

    /**
     * Forgets what an earlier run saved, then stores the key/value pairs as AppSettings.save
     * would, under a type prefix.
     */
    private static void savedPreferences(Object... keyValues) throws Exception {
        Preferences node = Preferences.userRoot().node(PREFS_KEY);
        node.clear();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            String key = (String) keyValues[i];
            if (value instanceof Integer) {
                node.putInt("I_" + key, (Integer) value);
            } else if (value instanceof Float) {
                node.putFloat("F_" + key, (Float) value);
            } else if (value instanceof Boolean) {
                node.putBoolean("B_" + key, (Boolean) value);
            } else {
                node.put("S_" + key, (String) value);
            }
        }
        node.flush();
    }

    /** Starts the game as a first start would, with only the given preferences saved. */
    public static GameDriver firstStart(float speed, Object... savedKeyValues) throws Exception {
        savedPreferences(savedKeyValues);
        return new GameDriver(speed);
    }

    /** Starts the game with what earlier starts saved. */
    public GameDriver(float speed) throws Exception {
        // A second GLFW start in one JVM now and then finds no monitor; such a start is retried.
        for (int attempt = 1; !startWindow(); attempt++) {
            app.stop(true);
            if (attempt == 3) {
                fail("No window could be created");
            }
            app = new DominoGame();
        }
        waitFor("the deal", () -> app.getStateManager().getState(GameAppState.class) != null && flow() != null
                && players().get(players().size() - 1).isInitialized(), 60);
        speed(speed);
    }

    private boolean startWindow() throws InterruptedException {
        AppSettings settings = new AppSettings(true);
        settings.setResolution(800, 600);
        app.setSettings(settings);
        app.setShowSettings(false);
        app.start();
        for (int i = 0; i < 200 && (app.getContext() == null || !app.getContext().isCreated()); i++) {
            Thread.sleep(50);
        }
        return app.getContext().isCreated();
    }

    public void speed(float speed) throws Exception {
        call(() -> {
            app.setSpeed(speed);
            return null;
        });
    }

    /** Opens the pause menu with Y and picks its entry (1 restart, 2 options, 3 new game) with O. */
    public void openFromPauseMenu(int entry) throws Exception {
        press("Y button");
        press("RIGHT button", entry);
        press("O button");
    }

    /** Runs the task on the render thread. (jME's timed get reports a null result as a timeout.) */
    @SuppressWarnings("unchecked")
    public <T> T call(Callable<T> task) throws Exception {
        return (T) app.enqueue(() -> new Object[]{task.call()}).get(30, TimeUnit.SECONDS)[0];
    }

    public void waitFor(String what, Callable<Boolean> condition, float seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            if (call(condition)) {
                return;
            }
            Thread.sleep(50);
        }
        fail("Timed out waiting for " + what);
    }

    /** Presses and releases a controller button, as the OUYA input reaches OuyaButtonListener. */
    public void press(String button) throws Exception {
        Field field = DominoGame.class.getDeclaredField("buttonListener");
        field.setAccessible(true);
        OuyaButtonListener listener = (OuyaButtonListener) field.get(app);
        call(() -> {
            listener.onAction(button, true, 0f);
            listener.onAction(button, false, 0f);
            return null;
        });
    }

    public void press(String button, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(button);
        }
    }

    public GameMenu menu() {
        return (GameMenu) app.getGameMenu();
    }

    public OuyaGameAppState state() {
        return app.getStateManager().getState(OuyaGameAppState.class);
    }

    public AbstractGameFlow flow() throws Exception {
        return (AbstractGameFlow) get(GameAppState.class, state(), "gameFlow");
    }

    @SuppressWarnings("unchecked")
    public List<AbstractHandState> players() throws Exception {
        return (List<AbstractHandState>) get(AbstractGameFlow.class, flow(), "players");
    }

    public String text(String elementId) {
        return screen().findElementById(elementId).getRenderer(TextRenderer.class).getOriginalText();
    }

    public boolean visible(String elementId) {
        return screen().findElementById(elementId).isVisible();
    }

    public Screen screen() {
        return app.getStateManager().getState(GameMenu.class) == null ? null
                : ((de.lessvoid.nifty.Nifty) getQuietly(GameMenu.class, menu(), "myNifty")).getCurrentScreen();
    }

    /**
     * Plays the human's turns as a controller would until the condition holds: moves the
     * highlight with right until it rests on a tile that fits, plays it with O, and picks the
     * first destination when the destination panel opens; O also closes the winner panel.
     */
    public void playUntil(String what, Callable<Boolean> condition, float seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        int[] last = call(this::humanHandAndStack);
        while (!call(condition)) {
            int[] now = call(this::humanHandAndStack);
            if (now[0] == last[0] + 1 && now[1] == last[1] - 1 && now[2] == 0) {
                humanDraws++;
            }
            last = now;
            if (System.currentTimeMillis() > end) {
                fail("Timed out playing until " + what);
            }
            GameMenuState menuState = menuState();
            if (menuState == GameMenuState.DESTINATION_SELECT || menuState == GameMenuState.WINNER) {
                press("O button");
            } else if (call(this::humanChoosing)) {
                press(call(this::highlightedFits) ? "O button" : "RIGHT button");
            }
            Thread.sleep(40);
        }
    }

    private int[] humanHandAndStack() throws Exception {
        if (!players().get(0).isInitialized()) {
            return new int[]{-1, -1, -1};
        }
        return new int[]{players().get(0).getTilesOnHand().length, state().getStack().size(),
                flow().getTable().isFirstTurn() ? -1 : flow().getPlayerTurn()};
    }

    /** True while the human's hand waits for a tile to be chosen and no panel is open. */
    public boolean humanChoosing() throws Exception {
        AbstractGameFlow flow = flow();
        return flow != null && !flow.isPlayOver() && flow.getPlayerTurn() == 0 && players().get(0).isInitialized()
                && menuState() == GameMenuState.NONE
                && get(AbstractHandState.class, players().get(0), "delegate") != null;
    }

    /** Moves the highlight with right until it rests on the tile. */
    public void highlight(TileControl tile) throws Exception {
        for (int i = 0; i < 40 && call(() -> highlighted() != tile); i++) {
            press("RIGHT button");
        }
        if (call(() -> highlighted() != tile)) {
            fail("The highlight never reached " + tile.getTileData().getTileName());
        }
    }

    public TileControl highlighted() throws Exception {
        Node node = (Node) get(ControllerPlayerInput.class, app.getPlayerInput(), "currentTileNode");
        return node == null ? null : node.getControl(TileControl.class);
    }

    public boolean highlightedFits() throws Exception {
        TileControl tile = highlighted();
        return tile != null && flow().getTable().getAvailableTrains(1, tile.getTileData()).length > 0;
    }

    public GameMenuState menuState() throws Exception {
        return (GameMenuState) get(GameMenu.class, menu(), "currentState");
    }

    private static Object getQuietly(Class<?> owner, Object target, String name) {
        try {
            return get(owner, target, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object get(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Override
    public void close() {
        app.stop(true);
    }

    static {
        deleteTree(new File(System.getProperty("java.util.prefs.userRoot", "target/prefs")));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
