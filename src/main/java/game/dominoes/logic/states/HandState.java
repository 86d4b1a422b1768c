/*
 * Drives a computer player's turn by handing a PlayerAI to the shared executor and polling its
 * result each frame. play resets the turn and submits the search. Once the future is done and the
 * game is not paused, update ends the turn on a found tile, or else passes or draws by the Mexican
 * Train rules, and then fires the turn delegate once.
 */
package game.dominoes.logic.states;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import game.dominoes.abstracts.AbstractGameTable;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.interfaces.SimpleInterface;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.general.PlayerAI;
import game.dominoes.logic.tables.MexicanTrainGameTable;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import utils.SelectedTile;

/**
 *
 * <p>
 * Objects of this class control play for the computer. This is used for the
 * ai computer players and contains two modes, the easy mode and the
 * intermediate mode.
 *
 */
public class HandState extends AbstractHandState {

	private ScheduledThreadPoolExecutor executor;
	private Future<SelectedTile> future;
	private boolean isMexicanTrain;
	private MexicanTrainGameTable mexicanTable;
	private int difficulty;

	public HandState(Node rootNode, Vector3f handPos, Quaternion angle,
		int index, int difficulty) {
		super(rootNode, handPos, angle, index);
		this.difficulty = difficulty;
	}

	@Override
	public void initialize(AppStateManager stateManager, Application app) {
		super.initialize(stateManager, app);
		// The executor comes from GameAppState here, so play must not run before initialize.
		executor = stateManager.getState(GameAppState.class).
			getExecutor();
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public Node getHandNode() {
		return handNode;
	}

	@Override
	public void play(AbstractGameTable table, SimpleInterface delegate) {
		super.play(table, delegate);

		isMexicanTrain = false;

		if (table instanceof MexicanTrainGameTable) {
			isMexicanTrain = true;
			mexicanTable = (MexicanTrainGameTable) table;
		}

		pass = false;

		this.delegate = delegate;
		playerAI = new PlayerAI(table, this);
		playerAI.SetDifficulty(difficulty);
		// The search runs off the render thread, and update picks up the result.
		future = executor.submit(playerAI);
	}

	@Override
	public void update(float tpf) {

		if (!isPause && future != null && future.isDone()) {
			try {
				selectedTile = future.get();
				// check to see if can play
				if (selectedTile == null) {

					if (isMexicanTrain) {
						// On the Mexican first turn, an unplayable hand passes without drawing.
						if (mexicanTable.isMexicanFirstTurn()) {
							// pass
							pass = true;
							inTurn = false;
						} else {
							// check to see if already drawn
							if (gotTile) {
								// already got so pass
								gotTile = false;
								pass = true;
								inTurn = false;
							} else {
								// draw
								getNewTile();
								// Records a draw only when drawing did not set pass, so the next
								// null result passes instead of drawing again.
								gotTile = !pass;
							}
						}
					} else {
						getNewTile();
					}

				} else {
					gotTile = false;
					inTurn = false;
				}
			} catch (Exception ex) {
			}

			// Runs even when the AI threw, since the catch is empty. Clearing future stops update
			// from handling the same result twice.
			delegate.Invoke();
			delegate = null;
			future = null;
		}
	}

	@Override
	protected void clear() {
		super.clear();
		future = null;
	}
}
