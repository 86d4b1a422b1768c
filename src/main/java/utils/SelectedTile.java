/*
 * Holds a tile's data together with an integer destination; both are set once in the constructor
 * and only read afterwards.
 */
package utils;

import game.dominoes.logic.general.TileData;

/**
 * Defines selected tile
 */
public class SelectedTile {
    private TileData tileData;
    private int destination;

    public TileData getTileData() {
        return tileData;
    }
    public int getDestination() {
        return destination;
    }

    public SelectedTile(TileData tileData, int destination) {
        this.tileData = tileData;
        this.destination = destination;
    }
}
