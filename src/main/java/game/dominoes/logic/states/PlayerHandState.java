/*
 * Runs the human player's hand: the hand node rides on the camera node with its own light, tiles
 * are drawn from GameAppState's stack, and turns are settled through player input. play checks
 * whether any tile fits a train. If one does, it waits for input, whose callback sets tileSelected
 * so that update can finish the turn or show the possible-moves menu. If none does, it passes or
 * draws and calls the delegate at once. setNewDestinationForSelectedTile ends a turn with a
 * destination chosen elsewhere.
 */
package game.dominoes.logic.states;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.light.PointLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.CameraNode;
import com.jme3.scene.LightNode;
import com.jme3.scene.Node;

import game.dominoes.abstracts.AbstractGameTable;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.controls.TileControl;
import game.dominoes.interfaces.IDominoGame;
import game.dominoes.interfaces.IPlayerInput;
import game.dominoes.interfaces.SimpleInterface;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.general.TileData;
import game.dominoes.logic.tables.MexicanTrainGameTable;

import utils.ParentManager;
import utils.SelectedTile;
import utils.ShadowModeConverter;

/**
 *
 * <p>
 * Objects of this class control play for the human player.
 *
 */
public class PlayerHandState extends AbstractHandState {
	private PointLight pointLight;

	private SimpleInterface showPossibleMoves;

	public void setShowPossibleMoves(SimpleInterface showPossibleMoves) {
		this.showPossibleMoves = showPossibleMoves;
	}

	private boolean tileSelected;

	private long time;

	/**
	 * Invoked by player input on a pick. Only a non-null tile raises tileSelected, which update
	 * consumes on the next frame.
	 */
	private final SimpleInterface selectedCallback = new SimpleInterface() {
		@Override
		public void Invoke() {
			selectedTile = playerInput.getSelectedTile();

			if (selectedTile != null) {
				tileSelected = true;
			}
		}
	};

	private Vector3f startPos;
	private Vector3f startScale;
	private IPlayerInput playerInput;

	/**
	 * initialize places the hand at the game's position and scale rather than at handPos. The
	 * input is bound to handNode here, before initialize runs.
	 */
	public PlayerHandState(String name, Node rootNode, Vector3f handPos,
		Quaternion angle, AppStateManager stateManager, int index) {

		super(rootNode, handPos, angle, index);

		playerName = name;
		startAngle = 0f;
		startHeight = 0f;
		Application app = stateManager.getApplication();

		IDominoGame game = (IDominoGame) app;
		startPos = game.getPlayerHandPosition();
		startScale = game.getPlayerHandScale();

		playerInput = game.getPlayerInput();
		playerInput.init(playerNumber, app.getInputManager(),
			handNode, app.getCamera(),
			game.getGameMenu());

		playerInput.setCallBack(selectedCallback);

	}

	/**
	 * Replaces the input's selected tile with one aimed at newDestination, ends the turn and fires
	 * the delegate once; with no selection, nothing changes.
	 */
	public void setNewDestinationForSelectedTile(int newDestination) {
		selectedTile = playerInput.getSelectedTile();

		if (selectedTile != null) {

			selectedTile = new SelectedTile(
				selectedTile.getTileData(), newDestination);

			inTurn = false;

			if (this.delegate != null) {
				this.delegate.Invoke();
				this.delegate = null;
			}
		}
	}

	@Override
	public void startHand() {
		clear();

		GameAppState gameAppState = stateManager.
			getState(GameAppState.class);
		int startingHand = gameAppState.getGamePreferences().getStartingHand();

		// get n tiles from the stack
		for (int i = 0; i < startingHand; i++) {
			TileControl tile = gameAppState.getTileFromStack();

			// A null means the stack ran dry, so the hand may start with fewer than startingHand
			// tiles.
			if (tile != null) {
				ShadowModeConverter.
					SetShadowModeForTile((Node) tile.getSpatial(),
						RenderQueue.ShadowMode.Off);
				myTiles.add(tile);
				myTileDatas.add(tile.getTileData());
				// attach the node to the hand
				handNode.attachChild(tile.getTileObject());
			}
		}
		organizeHand(false);
	}

	@Override
	public void getNewTile() {
		TileControl tile = stateManager.getState(GameAppState.class).
			getTileFromStack();
		if (tile != null) {
			ShadowModeConverter.SetShadowModeForTile((Node) tile.getSpatial(),
				RenderQueue.ShadowMode.Off);
			// Plays the hand sound at the hand's position when the tile control calls back.
			tile.setDelegate(new SimpleInterface() {
				@Override
				public void Invoke() {
					audioAppState.playHand(handNode.getWorldTranslation());
				}
			});

			myTiles.add(tile);
			myTileDatas.add(tile.getTileData());
			ParentManager.Reparent(tile.getSpatial().getParent(),
				handNode, tile.getSpatial());
			organizeHand(true);
		} else {
			// An empty stack ends the turn as a pass, and play reads pass right after drawing.
			pass = true;
			inTurn = false;
		}
	}

	@Override
	public void removeFromHand(TileControl tileControl) {
		super.removeFromHand(tileControl);

		// Tiles in the hand have shadows off, so a tile leaving it gets full shadows back for the
		// table.
		ShadowModeConverter.SetShadowModeForTile((Node) tileControl.
			getSpatial(), RenderQueue.ShadowMode.CastAndReceive);
	}

	@Override
	public void initialize(AppStateManager stateManager, Application app) {
		super.initialize(stateManager, app);

		GameAppState gameAppState = stateManager.
			getState(GameAppState.class);
		CameraNode cameraNode = gameAppState.getCameraNode();

		// Parented to the camera node so the hand stays in view as the camera moves.
		cameraNode.attachChild(handNode);

		handNode.setLocalTranslation(startPos.clone());
		handNode.setLocalRotation(new Quaternion().
			fromAngles(FastMath.HALF_PI, FastMath.PI, 0f));
		handNode.setLocalScale(startScale.clone());

		pointLight = new PointLight();
		pointLight.setColor(ColorRGBA.Gray);

		LightNode lightNode = new LightNode("Hand Light", pointLight);
		// The light is added to handNode, so it lights only the hand's tiles, while its LightNode
		// follows the camera 5 units along local z.
		handNode.addLight(pointLight);

		cameraNode.attachChild(lightNode);
		lightNode.setLocalTranslation(0f, 0f, 5f);

		for (TileControl control : myTiles) {

			control.getTileObject().setShadowMode(RenderQueue.ShadowMode.Cast);
		}
	}

	@Override
	public void play(AbstractGameTable table, SimpleInterface delegate) {
		super.play(table, delegate);
		pass = false;
		boolean hasTiles = false;

		// Stops at the first tile that fits any train.
		for (TileData tData : myTileDatas) {
			if (table.getAvailableTrains(playerNumber, tData).length > 0) {
				hasTiles = true;
				break;
			}
		}

		if (hasTiles) {
			// check and listen for a player selection
			this.delegate = delegate;
			playerInput.listenForPlayerSelection(table);
			gotTile = false;
			tileSelected = false;

		} else if (table instanceof MexicanTrainGameTable) {
			if (((MexicanTrainGameTable) table).isMexicanFirstTurn()) {
				// pass
				pass = true;
				makeEmptyCallback(delegate);
			} else {
				// check to see if already drawn
				if (gotTile) {
					// already got so pass
					gotTile = false;
					pass = true;
					inTurn = false;
					makeEmptyCallback(delegate);
				} else {
					// draw
					getNewTile();
					// getNewTile sets pass when the stack is empty, so gotTile marks a real draw,
					// and the next turn without a fit passes.
					gotTile = !pass;
					makeEmptyCallback(delegate);
				}
			}

		} else {
			getNewTile();
			makeEmptyCallback(delegate);
		}
	}

	/**
	 * Clears selectedTile so the delegate sees no move, and calls the delegate without storing it.
	 */
	private void makeEmptyCallback(SimpleInterface delegate) {
		selectedTile = null;
		if (delegate != null) {
			delegate.Invoke();
		}
	}

	@Override
	public void update(float tpf) {

		if (!isPause && tileSelected) {
			// With the menu shown, the pick opens the possible-moves view instead of ending the
			// turn.
			if (playerInput.isShowMenu()) {
				callPossibleMoves();
			} else if (delegate != null) {
				tileSelected = false;
				inTurn = false;
				delegate.Invoke();
				delegate = null;
			}

			// Cleared on every path so that one pick is handled only once.
			tileSelected = false;
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		showPossibleMoves = null;
		playerInput.cleanup();
	}

	private void callPossibleMoves() {
		if (showPossibleMoves != null) {
			tileSelected = false;
			showPossibleMoves.Invoke();
		}
	}
}
