/*
 * Tracks the state of a dominoes table: a fixed array of tile trains, a count of played tiles per
 * pip value, a first-turn flag and the base tile. The query methods read the train end pips and
 * pick those that match either side of a given tile; subclasses supply tile placement and blocking
 * rules. updateMap feeds the pip counts as tiles are played, and reset and cleanup take the table
 * back to its start.
 */
package game.dominoes.abstracts;

import com.jme3.scene.Node;

import game.dominoes.controls.TileControl;
import game.dominoes.elements.TileTrain;
import game.dominoes.logic.general.TileData;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractGameTable {

    protected Node baseNode;

    public int getMultiples() {
        return multiples;
    }

    protected int multiples;

    public boolean isFirstTurn() {
        return firstTurn;
    }

    protected boolean firstTurn;

    public void endFirstTurn() {
        
    }

    protected TileTrain[] trains;

    protected HashMap<Integer, Integer> playedpips;

    protected int maxTilesPerPip;

    protected TileControl baseTile;

    /**
     * Keeps each train whose open end equals the tile's left or right pip, in train array order;
     * an empty array means the tile fits nowhere.
     */
    public synchronized TileTrain[] getAvailableTrains(int lastPlayerID, TileData data) {
        ArrayList<TileTrain> ts = new ArrayList<TileTrain>();
        for (TileTrain t : trains) {
            if (t.getEndPip() == data.getLeftPip() || t.getEndPip() == data.getRightPip()) {
                ts.add(t);
            }
        }
        TileTrain[] array = new TileTrain[ts.size()];
        ts.toArray(array);
        return array;
    }

    /**
     * Works on the end pips, not the trains, so duplicates stay: ends [3, 5, 3] with tile 3-6 give
     * [3, 3].
     */
    public synchronized int[] getPossibleEndPips(int lastPlayerID, TileData data) {
        ArrayList<Integer> ints = new ArrayList<Integer>();
        int[] trains = getEndPips();
        for (int i = 0; i < trains.length; i++) {
            if (trains[i] == data.getLeftPip() || trains[i] == data.getRightPip()) {
                ints.add(trains[i]);
            }
        }
        trains = new int[ints.size()];
        for (int i = 0; i < trains.length; i++) {
            trains[i] = ints.get(i);
        }
        ints.clear();
        return trains;
    }

    /**
     * Hands out the live map, so callers see and can change the table's own counts.
     */
    public synchronized HashMap<Integer, Integer> getPlayedPips() {
        return playedpips;
    }

    public synchronized TileTrain[] getTrains() {
        return trains;
    }

    public synchronized int[] getEndPips() {

        int[] pips = new int[trains.length];
        for (int i = 0; i < trains.length; i++) {
            pips[i] = trains[i].getEndPip();
        }
        return pips;
    }

    /**
     * adiciona a tile na mesa seleccionando a sua posição a partir de destination
     *
     * @param tile a tile a por
     * @param destination o lado a encaixar
     */
    public abstract void addTile(TileControl tile, int destination);

    /**
     * avisa se a mesa tem tiles sem encaixe
     */
    public abstract boolean isTableBlocked();

    /**
     * Detaches the trains and nulls both trains and playedpips, so reset or any train query cannot
     * follow until a subclass rebuilds them.
     */
    public void cleanup() {
        firstTurn = true;
        baseTile = null;
        for (int i = 0; i < trains.length; i++) {
            trains[i].resetTrain();
            trains[i].detach();
        }
        trains = null;
        playedpips.clear();
        playedpips = null;
        baseTile = null;
    }

    public void reset() {
        firstTurn = true;
        baseTile = null;
        int i;
        for (i = 0; i < trains.length; i++) {
            trains[i].resetTrain();
        }

        for (i = 0; i < playedpips.size(); i++) {
            playedpips.put(i, 0);
        }

    }

    /**
     * Each key must already be in the map, because the value from get is unboxed before adding. A
     * double adds one to the entry at its tile value; a non-double such as 2-5 adds one to key 2
     * and one to key 5.
     */
    protected void updateMap(TileData tile) {
        if (tile.isDouble()) {
            int key = tile.getTileValue();
            playedpips.put(key, playedpips.get(key) + 1);
        } else {
            int key = tile.getLeftPip();
            playedpips.put(key, playedpips.get(key) + 1);
            key = tile.getRightPip();
            playedpips.put(key, playedpips.get(key) + 1);
        }

    }
}
