/*
 * Chooses a move for a computer player and runs as a Callable on another thread, returning the
 * chosen SelectedTile or null when no tile fits any train. call lists every tile-and-train pair
 * the table allows and then picks one of them. It takes the only option if there is just one, or a
 * random option at difficulty 0. Otherwise it takes the first double above two pips, or else the
 * option whose better pip scores lowest after pips are weighted by play counts and by a multiples
 * bonus from getMultipleScore.
 */
package game.dominoes.logic.general;

import game.dominoes.abstracts.AbstractGameTable;
import game.dominoes.controls.TileControl;
import game.dominoes.elements.TileTrain;
import game.dominoes.logic.states.HandState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.Callable;

import utils.SelectedTile;

/**
 *
 * <p>
 * Objects of this class implements the Callable interface and is called by
 * another concurrent thread.
 *
 */
public class PlayerAI implements Callable<SelectedTile> {

	/**
	 * Zero selects random play; any other value selects the scored strategy.
	 */
	private int difficulty;
	private final AbstractGameTable table;
	private final HandState hand;
	private final Random random;

	public PlayerAI(AbstractGameTable table, HandState hand) {
		this.table = table;
		this.hand = hand;
		this.random = new Random();
	}

	public void SetDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	@Override
	public SelectedTile call() throws Exception {
		SelectedTile sel;
		TileControl[] tilesOnHand = hand.getTilesOnHand();
		ArrayList<SelectedTile> tilesToPlay = new ArrayList<>();

		// search
		for (int i = 0; i < tilesOnHand.length; i++) {
			// get the tile
			TileData tileData = tilesOnHand[i].getTileData();

			// find out if it can be played
			TileTrain[] possibleTrains = table.
				getAvailableTrains(hand.getPlayerNumber(), tileData);
			if (possibleTrains.length > 0) {

				for (TileTrain train : possibleTrains) {
					// One entry is added per train, so a tile that fits two trains appears twice;
					// the destination is the train owner ID less one.
					tilesToPlay.add(
						new SelectedTile(tileData, train.getOwnerID() - 1));
				}
			}
		}
		// if nothing found return null
		if (tilesToPlay.size() == 1) {
			// only one tile possible play
			sel = tilesToPlay.get(0);
		} else if (tilesToPlay.size() > 0) {
			if (difficulty == 0) {
				// any one will do take a random one
				random.setSeed(random.nextInt());
				sel = tilesToPlay.get(random.nextInt(tilesToPlay.size()));
			} else {
				// select the first double worth more than two pips
				for (SelectedTile selected : tilesToPlay) {
					if (selected.getTileData().isDouble()
						&& selected.getTileData().getSum() > 2) {
						return selected;
					}
				}

				// select the best tile to keep you in better position
				// <ie needing to take more tiles
				HashMap<Integer, Integer> playedPips = table.getPlayedPips();
				final HashMap<Integer, Integer> availablePips
					= new HashMap<>();

				// Each option adds 20 plus its bonus to both of its pip values, starting from the
				// played count, so a pip shared by several options piles up. Example with no
				// bonus: options 3|5 and 2|6 with played counts 3→2, 5→4, 2→0 and 6→1 give pip
				// scores 22, 24, 20 and 21.
				for (SelectedTile option : tilesToPlay) {

					int[] endPips = table.getEndPips();
					TileData tileData = option.getTileData();
					int dest = option.getDestination();
					endPips[dest] = endPips[dest] == tileData.getLeftPip()
						? tileData.getRightPip() : tileData.getLeftPip();
					// get possible bonus
					int extraScore = getMultipleScore(endPips);
					// calculate score
					int key = tileData.getLeftPip();
					if (!availablePips.containsKey(key)) {
						availablePips.put(key, playedPips.get(key));
					}
					availablePips.put(key, availablePips.get(key) + 20 + extraScore);
					key = tileData.getRightPip();
					if (!availablePips.containsKey(key)) {
						availablePips.put(key, playedPips.get(key));
					}
					availablePips.put(key, availablePips.get(key) + 20 + extraScore);
				}

				// Sorts in ascending order of the higher score of each tile's two pips. In the
				// example, 2|6 (max 21) comes before 3|5 (max 24), so 2|6 is played.
				Collections.sort(tilesToPlay, new Comparator<SelectedTile>() {
					@Override
					public int compare(SelectedTile value1, SelectedTile value2) {

						int chances1 = Math.max(
							availablePips.get(
								value1.getTileData().getLeftPip()),
							availablePips.get(
								value1.getTileData().getRightPip()));

						int chances2 = Math.max(
							availablePips.get(
								value2.getTileData().getLeftPip()),
							availablePips.get(
								value2.getTileData().getRightPip()));

						return chances1 - chances2;
					}
				});
				sel = tilesToPlay.get(0);
			}
		} else {
			sel = null;
		}
		return sel;
	}

	/**
	 * Returns 40 when the table's multiples value is positive and the end pips sum to a multiple
	 * of it, else 0. With multiples 5 and ends 3, 4 and 3, the sum is 10, which earns 40.
	 */
	private int getMultipleScore(int[] endpips) {
		int multiples = table.getMultiples();
		int bonus = 0;
		if (multiples > 0) {
			int total = 0;
			for (int i = 0; i < endpips.length; i++) {
				total += endpips[i];
			}
			if (total % multiples == 0) {
				bonus = 40;
			}
		}
		return bonus;
	}
}
