/*
 * Enumerates the game menu's states, from none to the winner screen.
 */
package dominoes.ouya;

public enum GameMenuState {
    NONE, INSTRUCTIONS, PAUSE_MENU, OPTIONS, NEW_GAME, DESTINATION_SELECT, WINNER
}
