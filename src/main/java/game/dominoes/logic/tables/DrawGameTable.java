package game.dominoes.logic.tables;

import com.jme3.math.FastMath;

import game.dominoes.abstracts.AbstractGameTable;
import game.dominoes.controls.TileControl;
import game.dominoes.elements.TileTrain;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.levels.GameAppState;

import java.util.HashMap;

/**
 * Two trains pointing in opposite directions (angles PI and 0) that grow from one shared first
 * tile.
 */
public class DrawGameTable extends AbstractGameTable {
	
	public DrawGameTable(GameAppState mainInterface, IGamePreferences prefs) {
		firstTurn = true;
		trains = new TileTrain[2];
		baseNode = mainInterface.getBaseNode();
		trains[0] = new TileTrain(baseNode, FastMath.PI);
		trains[0].resetTrain();
		trains[0].setWillDouble(true);
		trains[0].setNewOwner(1);
		trains[1] = new TileTrain(baseNode, 0);
		trains[1].resetTrain();
		trains[1].setWillDouble(true);
		trains[1].setNewOwner(2);
			
		//Initialize Piphashmap and set the piplimit
		playedpips = new HashMap<Integer, Integer>();
		// Pip values run from 0 to the set number inclusive, all starting at zero.
		for(int i = 0; i <= prefs.getSetNumer(); ++i)
			playedpips.put(i, 0);
		// Per-pip limit; set number 6 gives 7.
		maxTilesPerPip = prefs.getSetNumer()+1;			
		multiples = prefs.getMultiples() * 2 + 1;
	}

	
	/**
	 * Add the given tile to the train with the given index (Caution: the index starts with 0)
	 */
	@Override
	public void addTile(TileControl newTile, int trainIndex) {
		// The first tile seeds both trains, so both ends start from the same base tile.
		if(firstTurn) {
			for(int i = 0; i < trains.length; ++i)
				trains[i].addTile(newTile);
			baseTile = newTile;
			firstTurn = false;
		} else {
			trains[trainIndex].addTile(newTile);
		}
		updateMap(newTile.getTileData());
	}
	/**
	 * Returns true if the table is blocked and no tile can be placed anymore
	 */
	@Override
	public boolean isTableBlocked() {
		// Blocked only when both open ends have used up their pip.
		for(int i = 0; i < trains.length; ++i)
			if(playedpips.get(trains[i].getEndPip()) < maxTilesPerPip) {
				return false;
			}
		return true;
	}

}
