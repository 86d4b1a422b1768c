/*
 * Contract for the main application: it exposes the scene root, settings, assets and hand
 * placement, and supplies the tile, table, input and menu collaborators.
 */
package game.dominoes.interfaces;

import com.jme3.asset.AssetManager;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.system.AppSettings;

public interface IDominoGame {

    /**
     * Like any interface field, this is implicitly public, static and final.
     */
    static final String productKey = "domFull";

    void unlock();

    Vector3f getPlayerHandPosition();

    Node getAppRootNode();

    Vector3f getPlayerHandScale();

    AppSettings getMainAppSettings();

    AssetManager getMainAssetManager();

    ITileLoader getTileLoader();

    ITableLoader getTableLoader();

    IPlayerInput getPlayerInput();

    IGameMenu getGameMenu();
}
