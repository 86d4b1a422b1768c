package game.dominoes.logic.gameflow;

import game.dominoes.abstracts.AbstractGameFlow;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.controls.TileControl;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.interfaces.SimpleInterface;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.general.TileData;
import game.dominoes.logic.states.AudioAppState;
import game.dominoes.logic.states.PlayerHandState;
import game.dominoes.logic.tables.MexicanTrainGameTable;

import java.util.ArrayList;

import utils.SelectedTile;

/**
 * Defines the behavior of a Mexican train game. Each round starts with the
 * current max double.
 *
 */
public class MexicanTrainGameFlow extends AbstractGameFlow {

    private boolean hasPlayedTile;
    private int startDouble;
    private int startTurn;
    private final MexicanTrainGameTable mexTable;
    private final int constMaxDouble;
    private int maxDouble;

    /**
     * Constructor.
     *
     * @param gameAppState
     * @param audioAppState
     * @param gamePreferences
     * @param players the players in the game.
     */
    public MexicanTrainGameFlow(GameAppState gameAppState, AudioAppState audioAppState, IGamePreferences gamePreferences,
            ArrayList<AbstractHandState> players) {
        // With this limit, the game ends through getTotalWinner once maxDouble drops below zero.
        maxScore = Integer.MAX_VALUE;
        this.players = players;
        mexTable = new MexicanTrainGameTable(gameAppState, gamePreferences);
        gameTable = mexTable;
        this.audioAppState = audioAppState;
        // Rounds open with doubles from this value down to 0. For example, 12 gives thirteen
        // rounds.
        constMaxDouble = gamePreferences.getSetNumer();
        maxDouble = constMaxDouble;

    }

    /**
     * Handles a player's turn. First it checks if it's the first turn and, if
     * so, dtermines which player starts the game. Then if the player makes a
     * move, the logic of this turn is executed. Finally it checks if the round
     * is blocked or over and then it updates accordingly.
     *
     * @param gameAppState reference to the main game appstate
     */
    @Override
    public void processTurn(GameAppState gameAppState) {
        if (!isPause) {
            if (mexTable.isFirstTurn()) {
                //اگر نوبت اول باشد، توسط تابع زیر بازیکن شروع کننده تعیین می شود.
                startTurn = GetFirstPlayer();
                //اگر بازیکنی مهره دوبل ماکسیموم را نداشت، startTurn منفی یک می شود.
                if (startTurn < 0) {
                    //هر بازیکن مهره جدید می گیرد
                    for (AbstractHandState player : players) {
                        player.getNewTile();
                    }
                    //برای یک ثانیه منتظر می ماند.
                    gameAppState.restartTimer(1);
                } else { //در صورت داشتن مهره دوبل بازیکن شروع کننده تعیین شده و نوبت اول پردازش می شود.
                    playerTurn = startTurn;
                    // Passing false keeps the turn with the starting player after the opening
                    // double.
                    processFirstTurn(gameAppState, false);
                }
            } else {
                //بازیکنی که نوبت بازی کردن اوست
                final AbstractHandState player = players.get(playerTurn);
                player.play(gameTable, new SimpleInterface() {

                    @Override
                    public void Invoke() {

                        // playerNumber is one-based and playerTurn is zero-based. A callback
                        // arriving after the turn has moved on does nothing.
                        if (player.getPlayerNumber() - 1 == playerTurn) {

                            SelectedTile selectedTile = player.getSelectedTile();
                            if (selectedTile != null) {
                                // Cleared before the move is processed so the same selection is
                                // not played twice.
                                player.clearSelectedTile();
                                final TileControl tileControl = player.getControl(selectedTile.getTileData());

                                //a double doesn't end the turn, so it doesn't count as a played tile
                                hasPlayedTile = !tileControl.getTileData().isDouble();

                                //tile را از دست بازیکن حذف می کند
                                player.removeFromHand(tileControl);

                                //نوبت player انتخاب شده گرفته میشود
                                final int currentTurn = playerTurn;
                                // Set before the tile is added to the table, so the delegate is in
                                // place when placement finishes.
                                tileControl.setDelegate(new SimpleInterface() {

                                    @Override
                                    public void Invoke() {
                                        //مهره سلکت شده در selectedTile
                                        TileData tileData = tileControl.getTileData();

                                        audioAppState.playHit(tileControl.getSpatial().getWorldTranslation());
                                        tileControl.setEnabled(false);

                                        playOver = false;

                                        // changeTurn has not run on this path, so playerTurn still
                                        // points at the player who emptied the hand.
                                        if (player.getTilesOnHand().length == 0) {
                                            //player در این لحظه همان بازیکنی است که مهره را زده
                                            player.addScore(getWinnerScore(playerTurn));
                                            winner = players.get(playerTurn);
                                            playOver = true;
                                            getTotalWinner();
                                            notifyTurnChange();
                                            updateScores();
                                        } //اگر بازی بسته بود
                                        else if (mexTable.isTableBlocked()) {
                                            int winnerID = getWinner();
                                            winner = players.get(winnerID);
                                            int score = getWinnerScore(winnerID);
                                            if (score == 0) {
                                                System.out.println("score of cero");
                                            }
                                            playOver = true;
                                            winner.addScore(score);
                                            getTotalWinner();
                                            notifyTurnChange();
                                            updateScores();
                                        } else {

                                            //changes turns if table is not in mexican train's first turn and is not a double.
                                            if (!mexTable.isMexicanFirstTurn() && !tileData.isDouble()) {
                                                changeTurn();
                                            }

                                            notifyTurnChange();
                                            // Human players get control back after 0.1 s. Computer
                                            // players wait 3 s, or 0.1 s while the Mexican first
                                            // turn lasts.
                                            if (players.get(playerTurn) instanceof PlayerHandState) {
                                                gameAppState.restartTimer(0.1f);
                                            } else {
                                                gameAppState.restartTimer(mexTable.isMexicanFirstTurn() ? 0.1f : 3f);
                                            }
                                        }
                                    }
                                });

                                mexTable.addTile(tileControl, selectedTile.getDestination(), currentTurn);
                            } else {
                                if (player.isPass()) {

                                    // Passing without having played a non-double tile this turn
                                    // frees this player's train.
                                    if (!hasPlayedTile) {
                                        //اگر مهره ای نزده ولی پاس زده باشد.
                                        mexTable.freeTrain(playerTurn);
                                    }
                                    // The table is notified before the turn index moves.
                                    mexTable.onTurnChanged();
                                    changeTurn();

                                    //فلگی برای اولین دور بازی
                                    if (startTurn == playerTurn) {
                                        // Runs when the turn comes back around to the starting
                                        // player, which closes the opening lap.
                                        mexTable.endFirstTurn();
                                    }
                                }
                                gameAppState.restartTimer(1f);
                                notifyTurnChange();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * In the beginning of the round, it determines which player has the max
     * double in his/her hand and assigns this player as the starting player.
     *
     * @return the number of the player who will start.
     */
    private int GetFirstPlayer() {
        int startPlayer = -1;
        TileControl temp;
        // Players are searched in list order, and the first holder of the double starts.
        for (int i = 0; i < players.size(); i++) {
            temp = players.get(i).getDoubleOfPip(maxDouble);
            if (temp != null) {
                startPlayer = i;
                startWithDouble = true;
                break;
            }
        }
        if (startPlayer < 0) {
            startPlayer = -1;
        } else {
            // Each successful search lowers maxDouble by one, so the next round seeks the next
            // lower double. After the 0 round it becomes -1.
            startDouble = maxDouble;
            maxDouble--;
        }

        return startPlayer;
    }

    /**
     * Reset max double value.
     */
    @Override
    public void resetScores() {
        super.resetScores();
        // A new game seeks the top double again.
        maxDouble = constMaxDouble;
    }

    /**
     * Process the beginning of a turn, it allows to place the max double
     * whenever a player has it in his/her hand.
     *
     * @param gameAppState the main game appstate..
     * @param changeTurns allows the game to change turns.
     */
    @Override
    protected void processFirstTurn(final GameAppState gameAppState, final boolean changeTurns) {
        final AbstractHandState player = players.get(playerTurn);
        hasPlayedTile = false;

        // Relies on startDouble still holding the value from GetFirstPlayer. changeTurn resets it
        // to -1, so this must run before any turn change.
        final TileControl tileControl = player.getDoubleOfPip(startDouble);

        player.removeFromHand(tileControl);

        tileControl.setDelegate(new SimpleInterface() {

            @Override
            public void Invoke() {

                audioAppState.playHit(tileControl.getSpatial().getWorldTranslation());
                tileControl.setEnabled(false);
                if (changeTurns) {
                    changeTurn();
                }
                if (players.get(playerTurn) instanceof PlayerHandState) {
                    gameAppState.restartTimer(0.1f);
                } else {
                    gameAppState.restartTimer(0.5f);
                }
                notifyTurnChange();
            }
        });
        // The opening double is added at position 0.
        gameTable.addTile(tileControl, 0);
    }

    /**
     * Reset starting turn pre-round.
     */
    @Override
    public void reset() {
        super.reset();
        // -1 matches no player index, so endFirstTurn cannot fire before a starter is found.
        startTurn = -1;
    }

    /**
     * Changes the turn and resets the per-turn state.
     */
    @Override
    protected void changeTurn() {
        super.changeTurn();
        hasPlayedTile = false;
        // Cleared so an earlier starting double is not reused on a later turn.
        startDouble = -1;
    }

    /**
     * Once all starting doubles have been used, it determines the game's
     * winner as the player with the highest score.
     */
    private void getTotalWinner() {
        // Below zero only after the round opened with the 0 double.
        if (maxDouble < 0) {
            int winnerIndex = 0;
            for (int i = 1; i < players.size(); i++) {
                // Strictly greater, so the highest score wins and a tie goes to the lower index.
                if (players.get(i).getScore() > players.get(winnerIndex).getScore()) {
                    winnerIndex = i;
                }
            }
            winner = players.get(winnerIndex);
            gameEnded = true;
        }

    }
}
