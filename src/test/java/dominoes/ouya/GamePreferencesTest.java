/*
 * Checks GamePreferences: how the set size and starting hand follow the game type and player
 * count, and how a first start loads its defaults and saves changes into Java Preferences.
 */
package dominoes.ouya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.system.AppSettings;

import game.dominoes.Fixtures;

import java.util.prefs.Preferences;

import org.junit.Test;

public class GamePreferencesTest {

    @Test
    public void setSizeAndStartingHandFollowGameTypeAndPlayers() {
        GamePreferences preferences = Fixtures.preferences();
        // Each row is players, set number and starting hand, shared by types 0 and 1: for example
        // 4 players get set 6 with 5 tiles, 7 players set 12 with 10 tiles.
        int[][] drawOrSpinner = {{2, 6, 7}, {3, 6, 5}, {4, 6, 5}, {5, 9, 5}, {6, 9, 5}, {7, 12, 10}, {8, 12, 10}};
        for (int type = 0; type < 2; type++) {
            preferences.setGameType(type);
            for (int[] row : drawOrSpinner) {
                preferences.setNumberOfPlayers(row[0]);
                assertEquals("set for " + row[0], row[1], preferences.getSetNumer());
                assertEquals("hand for " + row[0], row[2], preferences.getStartingHand());
            }
        }
        // Type 2 grows the set with the players instead, as players + 5, so 3 players use set 8,
        // always with hands of 10.
        preferences.setGameType(2);
        for (int players = 2; players <= 7; players++) {
            preferences.setNumberOfPlayers(players);
            assertEquals(players + 5, preferences.getSetNumer());
            assertEquals(10, preferences.getStartingHand());
        }
    }

    @Test
    public void aFirstStartReadsDefaultsAndSaveWithoutSettingsKeepsTheLoadedOnes() throws Exception {
        GamePreferences preferences = Fixtures.preferences();
        assertEquals(2, preferences.getNumberOfPlayers());
        assertEquals(1, preferences.getSetType());
        assertEquals(100, preferences.getMaxPoints());
        assertEquals("en", preferences.getLocale());
        assertEquals(1f, preferences.getVolume(), 0f);
        assertEquals(1f, preferences.getFxVolume(), 0f);

        // The menus save with no settings at hand; the values go to the settings that were loaded.
        preferences.setTableType(2);
        preferences.setInvertY(true);
        // The value lands in the node under I_Table Index, with the integer prefix, and a fresh
        // GamePreferences over new AppSettings loads both changes back.
        assertTrue(preferences.save(null));
        assertEquals(2, Preferences.userRoot().node("com.valbeto.dominoes").getInt("I_Table Index", 0));
        GamePreferences next = new GamePreferences(new AppSettings(true));
        assertEquals(2, next.getTableType());
        assertTrue(next.isInvertY());
    }
}
