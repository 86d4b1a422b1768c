/*
 * Contract for player input: init takes the player's ID, input manager, hand node, camera and
 * menu. Selection is watched on a table and read back through getSelectedTile, and a
 * SimpleInterface serves as the callback.
 */
package game.dominoes.interfaces;

import com.jme3.input.InputManager;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;

import game.dominoes.abstracts.AbstractGameTable;

import utils.SelectedTile;

public interface IPlayerInput {

    public void cleanup();

    public void init(int playerID, InputManager inputManager, Node playerHand, Camera cam, IGameMenu gameMenu);

    public SelectedTile getSelectedTile();

    public void setCallBack(SimpleInterface callback);

    public void listenForPlayerSelection(AbstractGameTable table);

    public boolean isShowMenu();
}
