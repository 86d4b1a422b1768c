package game.dominoes;

import com.jme3.asset.AssetManager;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.system.AppSettings;

import dominoes.ouya.GamePreferences;

import game.dominoes.controls.TileControl;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.states.AudioAppState;
import game.dominoes.logic.states.HandState;

import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** Tables, tiles and hands of the game's own classes, without a window. */
public final class Fixtures {

    private Fixtures() {
    }

    /** Preferences as a first desktop start reads them (java.util.prefs points at target/prefs). */
    public static GamePreferences preferences() {
        try {
            Preferences.userRoot().node("com.valbeto.dominoes").clear();
        } catch (BackingStoreException e) {
            throw new IllegalStateException(e);
        }
        return new GamePreferences(new AppSettings(true));
    }

    /** The game state the tables hang their trains on. */
    public static State gameState(GamePreferences preferences) {
        return new State(preferences);
    }

    public static class State extends GameAppState {

        private final Node base = new Node("Game");
        private final AssetManager assets = new DesktopAssetManager(true);
        public int restarts;

        State(GamePreferences preferences) {
            super(null, preferences, null, 0);
        }

        @Override
        public Node getBaseNode() {
            return base;
        }

        @Override
        public AssetManager getAssetManager() {
            return assets;
        }

        @Override
        public void restartGame() {
            restarts++;
        }
    }

    public static AudioAppState silentAudio(GamePreferences preferences) {
        return new AudioAppState(preferences) {
            @Override
            public void playHit(Vector3f position) {
            }
        };
    }

    /** A tile on its own node, as createTiles makes them. */
    public static TileControl tile(int leftPip, int rightPip) {
        Node node = new Node("tile");
        new Node("stack").attachChild(node);
        TileControl control = new TileControl(leftPip, rightPip);
        node.addControl(control);
        return control;
    }

    /** A computer hand holding the given tiles, pips in pairs. */
    public static HandState hand(int seat, int difficulty, int... pips) {
        return new Hand(seat, difficulty, pips);
    }

    private static class Hand extends HandState {

        Hand(int seat, int difficulty, int... pips) {
            super(new Node("root"), Vector3f.ZERO, Quaternion.IDENTITY, seat, difficulty);
            myTiles = new ArrayList<>();
            myTileDatas = new ArrayList<>();
            for (int i = 0; i < pips.length; i += 2) {
                TileControl tile = tile(pips[i], pips[i + 1]);
                myTiles.add(tile);
                myTileDatas.add(tile.getTileData());
                handNode.attachChild(tile.getSpatial());
            }
        }

        /** A new round keeps the hand it was given. */
        @Override
        public void startHand() {
        }
    }
}
