package game.dominoes.abstracts;

import game.dominoes.controls.TileControl;
import game.dominoes.interfaces.SimpleInterface;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.general.TileData;
import game.dominoes.logic.states.AudioAppState;
import game.dominoes.logic.states.HandState;
import game.dominoes.logic.states.PlayerHandState;

import java.util.ArrayList;

import utils.SelectedTile;

/**
 * Turn loop for a domino game: picks the first player, runs each turn through callbacks, scores
 * end-pip multiples, and detects a win or a blocked table.
 */
public abstract class AbstractGameFlow {

    //the callback when the turn changes
    protected SimpleInterface changeTurnCallback;
    protected boolean isPause;
    protected SimpleInterface updateScoresCallback;
    /**
     * Index into players, kept in 0..size-1 by wrapping to 0.
     */
    protected int playerTurn;
    protected AbstractGameTable gameTable;
    protected ArrayList<AbstractHandState> players;
    protected AbstractHandState winner;
    protected boolean startWithDouble;
    protected boolean gameEnded;
    //whether we are on a play over, the winner is declared or stale mate declared
    protected boolean playOver;
    protected AudioAppState audioAppState;
    /**
     * End-pip scoring is off when this is 1 or less.
     */
    protected int multipleValue;
    /**
     * At the default 0 any score reaches it, so the first checkTotalWinner call ends the game.
     */
    protected int maxScore = 0;

    public boolean isPlayOver() {
        return playOver;
    }

    public boolean isGameEnded() {
        return gameEnded;
    }

    public boolean isPaused() {
        return isPause;
    }

    /**
     * processTurn does nothing while paused; each hand gets the same flag.
     */
    public void setPause(boolean pause) {
        isPause = pause;
        for (int i = 0; i < players.size(); i++) {
            players.get(i).setPause(pause);
        }
    }

    public AbstractGameTable getTable() {
        return gameTable;
    }

    public int[] getScores() {
        int scores[] = new int[players.size()];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = players.get(i).getScore();
        }
        return scores;
    }

    public int getPlayerTurn() {
        return playerTurn;
    }

    public AbstractHandState getWinnerPlayer() {
        return winner;
    }

    public String getUserName(int playerID) {
        return players.get(playerID).getPlayerName();
    }

    public void setUserName(int playerID, String userName) {
        players.get(playerID).setPlayerName(userName);
    }

    /**
     * Throws a ClassCastException if that seat is not a PlayerHandState.
     */
    public PlayerHandState getPlayerUser(int playerID) {
        return (PlayerHandState) players.get(playerID);
    }

    /**
     * Wraps around, so player 0's previous player is the last one.
     */
    public AbstractHandState getPreviousUser(int playerID) {
        int id = playerID - 1;
        if (id < 0) {
            id += players.size();
        }
        return players.get(id);
    }

    //used to update the difficulty of all the AI players in the game
    public void updateDifficulty(int difficulty) {
        //skip the first player as it is the user
        for (int i = 1; i < players.size(); i++) {
            ((HandState) players.get(i)).setDifficulty(difficulty);
        }
    }

    //assigns the change turn callback
    public void setChangeTurnCallback(SimpleInterface changeTurnCallback) {
        this.changeTurnCallback = changeTurnCallback;
    }
    
    //assigns the score update callback
    public void setUpdateScoresCallback(SimpleInterface updateScoresCallback) {
        this.updateScoresCallback = updateScoresCallback;
    }

    //used to define the callback for the first user player hand state
    public void setShowPossibleMoves(SimpleInterface showPossibleMoves) {
        // Only the first PlayerHandState found gets the callback.
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i) instanceof PlayerHandState) {
                ((PlayerHandState) players.get(i)).setShowPossibleMoves(showPossibleMoves);
                break;
            }
        }
    }

    //restarts the game
    //also is responsible for starting up another hand on multi-hand games
    public void reset() {

        // Flags are cleared before the table and hands restart, and listeners are notified last so
        // they see the fresh state.
        winner = null;
        //reset the game to not have started with a double
        startWithDouble = false;
        gameEnded = false;
        gameTable.reset();
        //reset all the neccessary values for the players
        for (int i = 0; i < players.size(); i++) {
            players.get(i).startHand();
        }
        playOver = false;

        //restart the game by notifying the various components
        //that the turn has changed
        notifyTurnChange();
    }

    public void cleanup() {
        //cleanup the players
        for (int i = 0; i < players.size(); i++) {
            players.get(i).cleanup();
        }

        // Afterwards players is empty and gameTable null; the flow cannot run turns until both are
        // set again.
        players.clear();

        changeTurnCallback = null;
        updateScoresCallback = null;
        playOver = false;

        gameTable.cleanup();
        gameTable = null;
    }

    //reset the scores in the game but not actually begin a new game
    public void resetScores() {
        for (AbstractHandState player : players) {
            player.resetScore();
        }
    }

    //process a singular turn depending on the game state
    public void processTurn(final GameAppState gameAppState) {

        if (isPause || gameEnded) {
            return;
        }

        //the first tile on the board is special so handle this separately
        if (gameTable.isFirstTurn()) {
            // The starting player's opening tile is chosen automatically, and the turn advances
            // once it lands.
            playerTurn = GetFirstPlayer();
            processFirstTurn(gameAppState, true);

        } else {
            final AbstractHandState player = players.get(playerTurn);
            player.play(gameTable, new SimpleInterface() {
                public void Invoke() {
                    // Player numbers are 1-based; a callback from a hand whose turn is over is
                    // ignored.
                    if (player.getPlayerNumber() - 1 != playerTurn) {
                        return;
                    }

                    SelectedTile selTile = player.getSelectedTile();
                    if (selTile != null) {
                        player.clearSelectedTile();
                        final TileControl tileControl = player.getControl(selTile.getTileData());
                        player.removeFromHand(tileControl);

                        // The delegate is set before addTile so it is in place for whatever
                        // completion addTile triggers.
                        tileControl.setDelegate(new SimpleInterface() {
                            public void Invoke() {
                                audioAppState.playHit(tileControl.getSpatial().getWorldTranslation());
                                tileControl.setEnabled(false);
                                // Cleared on every placement and set again only on a win or a
                                // block.
                                playOver = false;

                                // Multiples are scored before the empty-hand check, so the last
                                // tile's end-pip points count ahead of the win bonus.
                                boolean addedScore = checkMultiples(player);

                                //if the tile count for player's hand is 0 then we have a winner
                                if (player.getTilesOnHand().length == 0) {
                                    // The winner earns the pip total of every other hand and the
                                    // turn does not advance.
                                    player.addScore(getWinnerScore(playerTurn));
                                    winner = players.get(playerTurn);
                                    playOver = true;
                                    //check for total winner count
                                    checkTotalWinner(winner);
                                    notifyTurnChange();
                                    updateScores();
                                } //if someone didn't get domino and table is blocked
                                else if (gameTable.isTableBlocked()) {
                                    // Lowest hand wins a block, ties going to the lower index; the
                                    // score can be 0 when the other hands are empty.
                                    int winnerID = getWinner();
                                    winner = players.get(winnerID);
                                    int score = getWinnerScore(winnerID);
                                    if (score == 0) {
                                        System.out.println("score of cero");
                                    }
                                    playOver = true;
                                    winner.addScore(score);
                                    //check for total winner count
                                    checkTotalWinner(winner);
                                    notifyTurnChange();
                                    updateScores();
                                } else {
                                    playerTurn++; //change turns
                                    if (playerTurn >= players.size()) {
                                        playerTurn = 0;
                                    }

                                    //human players get a short delay, AI players a longer one
                                    if (players.get(playerTurn) instanceof PlayerHandState) {
                                        gameAppState.restartTimer(.1f);
                                    } else {
                                        gameAppState.restartTimer(3);
                                    }
                                    notifyTurnChange();

                                    // Scores are redrawn here only when multiples added points.
                                    if (addedScore) {
                                        updateScores();
                                    }
                                }

                            }
                        });
                        gameTable.addTile(tileControl, selTile.getDestination());
                    } else {
                        // With no tile chosen the turn advances only on a pass; otherwise the same
                        // player is asked again after the timer.
                        if (player.isPass()) {
                            playerTurn++; //change turns
                            if (playerTurn >= players.size()) {
                                playerTurn = 0;
                            }
                        }
                        gameAppState.restartTimer(1);
                        notifyTurnChange(); //tell the game there is a change in players
                    }
                }
            });
        }

    }

    //handles the first turn in the game 
    protected void processFirstTurn(final GameAppState gameAppState, final boolean changeTurns) {
        final AbstractHandState player = players.get(playerTurn);

        TileControl tileControl;
        // startWithDouble is set by GetFirstPlayer, so the opener leads the highest double if
        // anyone held one.
        if (startWithDouble) { //we found a double, no need to find another one
            tileControl = player.getHigestDouble();
        } else { //we should have any tile, get highest
            tileControl = player.getHigestTile();
        }
        //remove the tile from the hand
        player.removeFromHand(tileControl);

        final TileControl control = tileControl;
        control.setDelegate(new SimpleInterface() {
            public void Invoke() {
                audioAppState.playHit(control.getSpatial().getWorldTranslation());
                control.setEnabled(false);
                boolean addedScore = checkMultiples(player);
                if (changeTurns) {
                    changeTurn();
                }

                if (players.get(playerTurn) instanceof PlayerHandState) {
                    gameAppState.restartTimer(.1f);
                } else {
                    gameAppState.restartTimer(3);
                }
                notifyTurnChange();
                if (addedScore) {
                    updateScores();
                }
            }
        });

        // The opening tile always goes to destination 0.
        gameTable.addTile(tileControl, 0);
    }

    //changes the turn to the next player
    protected void changeTurn() {
        playerTurn++;
        if (playerTurn >= players.size()) {
            playerTurn = 0;
        }
    }

    //notify the listener of a change in turns
    protected void notifyTurnChange() {
        if (changeTurnCallback != null) {
            changeTurnCallback.Invoke();
        }
    }
    
    //check if the player has reached the max score
    //which marks the game as ended
    protected void checkTotalWinner(AbstractHandState player) {
        // Reaching maxScore exactly also ends the game.
        if (player.getScore() >= maxScore) {
            gameEnded = true;
        }
    }
    
    //notify the listener that the scores need to be redrawn
    protected void updateScores() {
        if (updateScoresCallback != null) {
            updateScoresCallback.Invoke();
        }
    }

    //check whether the sum of the end pips is a multiple of the multiple value
    //and add it to the player's score if so, ending the game if the
    //player reaches the max score
    private boolean checkMultiples(AbstractHandState player) {
        boolean addedScore = false;
        //check if the end of pips is a multiples
        if (multipleValue > 1) {
            int endPips[] = gameTable.getEndPips();
            int sum = 0;
            for (int i = 0; i < endPips.length; i++) {
                sum += endPips[i];
            }

            // sum > 0 skips empty ends; with multipleValue 5, ends 6 and 4 give 10 points, while
            // ends 3 and 4 give nothing.
            if (sum > 0 && sum % multipleValue == 0) {
                player.addScore(sum);
                //check if the player reached the max score
                checkTotalWinner(player);
                // A multiples score can end the game mid-turn; processTurn then plays no further
                // turn.
                if (gameEnded) {
                    winner = player;
                    playOver = true;
                }  
                addedScore = true;
            }
        }
        return addedScore;
    }

    //get the id of who the winner is using the hand value (total pip value)
    //lowest hand value is the winner
    protected int getWinner() {
        // Strict comparison, so ties keep the earlier player.
        int winner = 0;

        for (int i = 1; i < players.size(); i++) {
            if (players.get(i).getTotalHand() < players.get(winner).getTotalHand()) {
                winner = i;
            }
        }

        return winner;
    }

    //returns the total score sum that is given to the winner
    protected int getWinnerScore(int winner) {
        int score = 0;
        for (int i = 0; i < players.size(); i++) {
            if (i != winner) {
                score += players.get(i).getTotalHand();
            }
        }
        return score;
    }

    //used to get the first player to go in the game
    private int GetFirstPlayer() {

        // Highest double by tile value wins first; with no double, the highest tile by value then
        // by sum. Returns -1 when no hand has a tile.
        TileData highest = null;
        int startPlayer = -1;

        for (int i = 0; i < players.size(); i++) {
            TileControl temp = players.get(i).getHigestDouble();

            if (highest == null) {
                if (temp != null) {
                    highest = temp.getTileData();
                    startPlayer = i;
                    // The only place startWithDouble becomes true; reset clears it.
                    startWithDouble = true;
                }
            } else {
                if (temp != null) {
                    TileData testTile = temp.getTileData();
                    if (testTile.getTileValue() > highest.getTileValue()) {
                        highest = testTile;
                        startPlayer = i;
                    }
                }
            }
        }

        if (startPlayer < 0) { //there were no doubles, look for highest total tile

            for (int i = 0; i < players.size(); i++) {
                TileControl temp = players.get(i).getHigestTile();

                if (highest == null) {
                    if (temp != null) {
                        highest = temp.getTileData();
                        startPlayer = i;
                    }
                } else {
                    if (temp != null) {
                        TileData testTile = temp.getTileData();
                        // Equal value is broken by pip sum; a full tie keeps the earlier player.
                        if (testTile.getTileValue() > highest.getTileValue() || (testTile.getTileValue() == highest.getTileValue() && testTile.getSum() > highest.getSum())) {
                            highest = testTile;
                            startPlayer = i;
                        }
                    }
                }
            }
        }
        return startPlayer;
    }
}
