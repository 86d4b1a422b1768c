/*
 * Runs a Mexican Train table: each player owns a train, and one extra train, the last in the
 * array, is free to everyone from the start. A shared queue of trains that end in an uncovered
 * double decides where play may go: while it holds entries, getAvailableTrains offers only the
 * oldest one. addTile with three arguments keeps that queue, the stillInTurn flag and train
 * privacy up to date, then delegates to the two-argument addTile. freeTrain and makeTrainPrivate
 * keep the train markers drawn by the shared TrainLoader in step with each train's free state.
 * reset and cleanup clear the queue and restore both first-turn flags.
 */
package game.dominoes.logic.tables;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import game.dominoes.abstracts.AbstractGameTable;
import game.dominoes.controls.TileControl;
import game.dominoes.elements.TileTrain;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.levels.GameAppState;
import game.dominoes.loaders.TrainLoader;
import game.dominoes.logic.general.TileData;

import java.util.ArrayList;
import java.util.HashMap;

public class MexicanTrainGameTable extends AbstractGameTable {

	/**
	 * Static, so one loader is shared by every table. It is created only once, with the first
	 * table's asset manager.
	 */
	private static TrainLoader trainLoader;
	/**
	 * True from the moment a double is queued until the next non-double tile or turn change, so
	 * the player who laid the double is not yet held to the covering rule.
	 */
	private boolean stillInTurn;
	private boolean mexicanFirstTurn;
	/**
	 * Ordered oldest first; only index 0 is enforced or removed on a cover.
	 */
	private final ArrayList<TileTrain> trainsWithDoubles;
	private final Vector3f trainPos;

	public boolean isMexicanFirstTurn() {
		return mexicanFirstTurn;
	}
	
	public boolean hasDoublesToSatisfy() {
		for(int i = 0; i < trainsWithDoubles.size(); ++i){
			TileData data = trainsWithDoubles.get(i).getLastTileData();
			// An entry is dropped when its train no longer ends in a double, because it was
			// covered, or when that pip value has reached its limit, because it can no longer be
			// covered.
			if(	!data.isDouble() || 
				playedpips.get(data.getTileValue()) == maxTilesPerPip){
				trainsWithDoubles.remove(i);
				// Steps back so the element that shifted into the removed slot is checked too.
				i--;
			}
		}
		return !stillInTurn && trainsWithDoubles.size()>0;
	}
	
	public void onTurnChanged() {
		stillInTurn = false;
	}
	
	@Override
	public void endFirstTurn() {
		mexicanFirstTurn = false;
	}
	
	public void freeTrain(int trainOwnerID) {
		// The guard keeps the marker from being placed twice on a train that is already free.
		if (!trains[trainOwnerID].isFree()) {
			trains[trainOwnerID].freeTrain();
			trainLoader.PlaceTrain(trains[trainOwnerID].getBaseNode(), trainOwnerID, trainPos.clone());
		}
	}
	
	public void makeTrainPrivate(int trainOwnerID) {
		if (trains[trainOwnerID].isFree()) {
			trains[trainOwnerID].makeTrainPrivate();
			trainLoader.RemoveTrain(trainOwnerID);
		}
	}
	
	public MexicanTrainGameTable(GameAppState mainInterface, IGamePreferences prefs) {
		baseNode = mainInterface.getBaseNode();
		if (trainLoader == null)
			trainLoader = new TrainLoader(mainInterface.getAssetManager());
		trainLoader.createRing(baseNode);
		firstTurn = true;		
		mexicanFirstTurn = true;
		trainsWithDoubles = new ArrayList<TileTrain>();		
		// One train per player, plus the shared Mexican train in the last slot.
		trains = new TileTrain[prefs.getNumberOfPlayers()+1];
		Vector3f p1;
		p1 = Vector3f.UNIT_Z.mult(0.75f);
		trainPos = new Vector3f(0,0.03f,-0.07f);
		
		// With more than five trains (more than four players), all trains, including the Mexican
		// one, share the circle evenly: with 6 trains each is a sixth of a turn apart, starting at
		// a quarter turn.
		if (trains.length > 5) {
			float angle = FastMath.TWO_PI / (trains.length);
			for (int i = 0; i < trains.length; ++i) {
				trains[i] = new TileTrain(baseNode, FastMath.HALF_PI - (i*angle), p1.clone());
				trains[i].setNewOwner(i + 1);
				trains[i].setWillHalve(true);
				if (i == trains.length - 1) {
					trains[i].freeTrain();
					trains[i].makeMexicanTrain();
					trainLoader.PlaceTrain(trains[i].getBaseNode(), i, trainPos.clone());
				}
				trains[i].resetTrain();
				trains[i].setCheckOpposite(true);
			}
		} else {
			// With five or fewer trains, only the players share the circle, and the Mexican train
			// takes a fixed angle. For 4 players the step is a quarter turn, placing players at
			// HALF_PI, 0, -HALF_PI and -PI, with the Mexican train at HALF_PI - 7PI/4.
			float angle = FastMath.TWO_PI / (trains.length-1);
			float trainAngle = FastMath.PI*7/4f;
			for(int i = 0; i < trains.length; ++i){
				if (i==trains.length-1){
					trains[i] = new TileTrain(baseNode, FastMath.HALF_PI - (trainAngle),p1.clone());	
					trains[i].freeTrain();
					trains[i].makeMexicanTrain();
					trainLoader.PlaceTrain(trains[i].getBaseNode(), i, trainPos.clone());
				} else {		
					trains[i] = new TileTrain(baseNode, FastMath.HALF_PI - (i*angle),p1.clone());
				}
				trains[i].setWillHalve(true);
				trains[i].setNewOwner(i+1);
				trains[i].resetTrain();
				trains[i].setCheckOpposite(true);
			}
		}		
		
		//Initialize Piphashmap and set the piplimit
		playedpips = new HashMap<Integer, Integer>();
		for(int i = 0; i <= prefs.getSetNumer(); ++i)
			playedpips.put(i, 0);
		maxTilesPerPip = prefs.getSetNumer()+1;	
		multiples = prefs.getMultiples() * 2 + 1;
	}
	
	@Override
	public synchronized TileTrain[] getAvailableTrains(int lastPlayerID, TileData possibleTile) {
		ArrayList<TileTrain> possibles = new ArrayList<TileTrain>();
		// In the opening round only the player's own train counts, and since owner IDs are unique,
		// at most one train is added.
		if(mexicanFirstTurn){
			for(TileTrain train : trains) {
				if(	(train.getOwnerID() == lastPlayerID) &&
					(train.getEndPip() == possibleTile.getLeftPip() || train.getEndPip() == possibleTile.getRightPip())) {
					//first turn -> only the train of the same player
					possibles.add(train);
					break;
				}				
			}
		} else {
			// This call also prunes the queue, so index 0 below is the oldest double still open.
			if(hasDoublesToSatisfy()){		
				//only the oldest unsatisfied double can be played on
				TileData lastData = trainsWithDoubles.get(0).getLastTileData();
				if(lastData.getTileValue() == possibleTile.getLeftPip() || lastData.getTileValue() == possibleTile.getRightPip())
					possibles.add(trainsWithDoubles.get(0));
			} else {
				for(TileTrain train : trains) {
					if((train.getOwnerID() == lastPlayerID || train.isFree()) && (train.getEndPip() == possibleTile.getLeftPip() || train.getEndPip() == possibleTile.getRightPip())) {
						possibles.add(train);
					}				
				}
			}		
		}
		TileTrain[] possibleArray = new TileTrain[possibles.size()];
		return possibles.toArray(possibleArray);
	}

	@Override
	public synchronized int[] getPossibleEndPips(int lastPlayerID, TileData possibleTile) {
		int[] endPips = new int[0];
		if(mexicanFirstTurn){
			for(TileTrain train : trains) {
				if(	(train.getOwnerID() == lastPlayerID) &&
					(train.getEndPip() == possibleTile.getLeftPip() || train.getEndPip() == possibleTile.getRightPip())) {
					// Owner IDs are unique, so this array holds at most one end pip.
					endPips = new int[] { train.getEndPip() };					
				}				
			}
		} else {
			// Unlike getAvailableTrains, this branch does not apply the pending-double
			// restriction.
			ArrayList<Integer> endPipsArray = new ArrayList<Integer>();			
			for(TileTrain train : trains)				
				if((train.getOwnerID() == lastPlayerID || train.isFree()) &&
					(train.getEndPip() == possibleTile.getLeftPip() || train.getEndPip() == possibleTile.getRightPip())) {
					endPipsArray.add(train.getEndPip());
				}
			endPips = new int[endPipsArray.size()];
			for(int i = 0; i < endPips.length; ++i)
				endPips[i] = endPipsArray.get(i);
		}
		return endPips;
	}
	
	@Override
	public void reset() {
		super.reset();
		trainsWithDoubles.clear();
		mexicanFirstTurn = true;
		stillInTurn = false;
		for (int i = 0; i < trains.length; i++) {
			// Only player trains lose their markers; the Mexican train in the last slot keeps its
			// state.
			if (i < trains.length - 1) {
				makeTrainPrivate(i);
				trainLoader.RemoveTrain(i);
			}
		}
	}
	
	/**
	 * Adds the tile to the given train; on the first turn it becomes the base tile of all trains
	 */
	@Override
	public void addTile(TileControl newTile, int trainIndex) {
		if(firstTurn) {
			for(TileTrain train : trains)
				train.addTile(newTile);			
			baseTile = newTile;
			firstTurn = false;
		} else
			trains[trainIndex].addTile(newTile);
		updateMap(newTile.getTileData());
	}
	
	/**
	 * Adds the new tile to the correct train and updates the doubles logic
	 * @param newTile new incoming Tile
	 * @param trainOwnerID Train to place the tile
	 * @param lastTurnID the player who is at the current turn
	 */
	public void addTile(TileControl newTile, int trainOwnerID, int lastTurnID) {
		// trainOwnerID is an index into trains here, not the 1-based owner ID.
		if (trainOwnerID == lastTurnID) { //playing on the own train makes it private again
			makeTrainPrivate(trainOwnerID);
			trainLoader.RemoveTrain(trainOwnerID);
		}		
		TileData data = newTile.getTileData();
		if(data.isDouble()) {
			// This check runs before updateMap at the end, so it reads the count from before this
			// tile. A double whose value can still be matched is queued, and its player stays in
			// turn.
			if(playedpips.get(data.getTileValue()) < maxTilesPerPip){
				trainsWithDoubles.add(trains[trainOwnerID]);
				stillInTurn = true;
			}
		} else {
			stillInTurn = false;
			if(trainsWithDoubles.size() > 0) {
				TileTrain train = trainsWithDoubles.get(0);
				// Owner IDs are index plus one, so subtracting 1 compares the oldest queued train
				// with the target index. Only a matching tile on that train covers the double.
				if(train.getOwnerID()-1 == trainOwnerID) {
					TileData doubledTile = train.getLastTileData();
					if(data.getLeftPip() == doubledTile.getTileValue() || data.getRightPip() == doubledTile.getTileValue()){
						trainsWithDoubles.remove(0);
					}
				}
			}
		}
		// The two-argument addTile places the tile on every train if this is the very first tile.
		addTile(newTile, trainOwnerID);
	}
	
	@Override
	public boolean isTableBlocked() {
		for(int i = 0; i < trains.length; ++i)
			if(playedpips.get(trains[i].getEndPip()) < maxTilesPerPip) {
				return false;
			}
		return true;
	}
	
	@Override
	public void cleanup() {
		// Unlike reset, this also removes the ring and the Mexican train's marker, so every marker
		// is gone.
		trainLoader.removeRing();
		trainsWithDoubles.clear();
		for (int i = 0; i < trains.length; i++)
			trainLoader.RemoveTrain(i);
		super.cleanup();
		mexicanFirstTurn = true;
		stillInTurn = false;
	}
}
