/*
 * Builds a four-armed cross table: four trains start from one shared base tile at quarter turns,
 * and no arm may grow past that base tile until every arm has a tile of its own.
 * getAvailableTrains and getPossibleEndPips use the same test, a pip match plus the cross check
 * from isCrossDone, to report either the matching trains or their end pips. addTile places the
 * tile, and isTableBlocked reads the playedpips counts to decide whether play can go on.
 */
package game.dominoes.logic.tables;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import game.dominoes.abstracts.AbstractGameTable;
import game.dominoes.controls.TileControl;
import game.dominoes.elements.TileTrain;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.general.TileData;

import java.util.ArrayList;
import java.util.HashMap;

public class CrossGameTable extends AbstractGameTable {

	
	public CrossGameTable(GameAppState mainInterface, IGamePreferences prefs) {
		firstTurn = true;
		trains = new TileTrain[4];
		baseNode = mainInterface.getBaseNode();
		Vector3f p1;
		// The two side arms at plus and minus a quarter turn get a 0.25 offset along Z; the other
		// two arms get none.
		p1 = Vector3f.UNIT_Z.clone();		
		trains[0] = new TileTrain(baseNode, 0);
		trains[1] = new TileTrain(baseNode, FastMath.HALF_PI, p1.mult(0.25f));
		trains[2] = new TileTrain(baseNode, FastMath.PI);
		trains[3] = new TileTrain(baseNode, -FastMath.HALF_PI, p1.mult(0.25f));
		for(int i = 0; i < trains.length; i++) {			
			// Owner IDs run from 1 to 4, so each owner ID is the array index plus one.
			trains[i].setNewOwner(i+1);
			trains[i].resetTrain();
			trains[i].setCheckOpposite(true);
		}
		
		//Initialize Piphashmap and set the piplimit
		playedpips = new HashMap<Integer, Integer>();
		// Every pip value from 0 to the set number starts at a count of zero, and the limit is the
		// number of pip values: a set number of 6 gives keys 0 to 6 and a maxTilesPerPip of 7.
		for(int i = 0; i <= prefs.getSetNumer(); ++i)
			playedpips.put(i, 0);
		maxTilesPerPip = prefs.getSetNumer()+1;	
		// A preference of 1 gives 3 here, and 2 gives 5.
		multiples = prefs.getMultiples() * 2 + 1;
	}
	
	@Override
	public synchronized TileTrain[] getAvailableTrains(int lastPlayerID, TileData possibleTile) {
		ArrayList<TileTrain> possibles = new ArrayList<TileTrain>();
		boolean isCrossDone = isCrossDone();
		for(TileTrain train : trains) {
			if(	(train.getEndPip() == possibleTile.getLeftPip() || train.getEndPip() == possibleTile.getRightPip()) && 
				(isCrossDone || (!isCrossDone && train.getTrainLength() == 1))) {
				possibles.add(train);
			}				
		}
		TileTrain[] possibleArray = new TileTrain[possibles.size()];
		return possibles.toArray(possibleArray);
	}

	@Override
	public synchronized int[] getPossibleEndPips(int lastPlayerID, TileData possibleTile) {
		ArrayList<Integer> endPipsArray = new ArrayList<Integer>();
		boolean isCrossDone = isCrossDone();
		for(int i = 0; i < trains.length; ++i)
			if(	(trains[i].getEndPip() == possibleTile.getLeftPip() || trains[i].getEndPip() == possibleTile.getRightPip()) && 
				(isCrossDone || (!isCrossDone && trains[i].getTrainLength() == 1))) {
				endPipsArray.add(trains[i].getEndPip());
			}
		int[] endPips = new int[endPipsArray.size()];
		for(int i = 0; i < endPips.length; ++i) {
			endPips[i] = endPipsArray.get(i);
		}
		return endPips;
	}

	@Override
	public void addTile(TileControl newTile, int trainIndex) {
		// The very first tile becomes the head of all four trains at once, so trainIndex is
		// ignored on that turn.
		if(firstTurn) {
			for(int i = 0; i < trains.length; ++i)
				trains[i].addTile(newTile);
			baseTile = newTile;
			firstTurn = false;
		} else
			trains[trainIndex].addTile(newTile);
		updateMap(newTile.getTileData());
	}

	@Override
	public boolean isTableBlocked() {
		for(int i = 0; i < trains.length; ++i)
			if(playedpips.get(trains[i].getEndPip()) < maxTilesPerPip) {
				return false;
			}
		return true;
	}
	
	/**
	 * A train of length 1 holds only the shared base tile, so the cross is done once no arm has
	 * that length.
	 */
	private boolean isCrossDone() {
		boolean isDone = true;
		for(int i = 0; i < trains.length; ++i)
			if(trains[i].getTrainLength() == 1) {
				isDone = false;
				break;
			}
		return isDone;
	}
}
