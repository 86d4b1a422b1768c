/*
 * Runs the in-game Nifty GUI overlay of a dominoes game for a gamepad. It shows scores, end pips
 * and turn names, and a state machine in currentState routes controller key codes to the pause,
 * options, new-game, destination-select and winner panels. The game-flow and audio callbacks write
 * into cached renderers or set flags, and update() carries out that deferred work on each frame.
 * Option values live in the 15-slot optionsIndexes array, addressed by the numbers in the *_INDEX
 * tables. The constructor loads the screen and Nifty then calls bind; configureAppStates and
 * setGameFlow must follow before any callback or input arrives.
 */
package dominoes.ouya;

import com.jme3.app.Application;
import com.jme3.app.state.AbstractAppState;
import com.jme3.niftygui.NiftyJmeDisplay;
import com.jme3.renderer.ViewPort;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.controls.dynamic.ImageCreator;
import de.lessvoid.nifty.controls.dynamic.TextCreator;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.layout.align.HorizontalAlign;
import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.screen.ScreenController;
import de.lessvoid.nifty.tools.Color;
import de.lessvoid.nifty.tools.SizeValue;

import dominoes.ouya.interfaces.IOuyaInputListener;

import game.dominoes.abstracts.AbstractGameFlow;
import game.dominoes.abstracts.AbstractGameTable;
import game.dominoes.abstracts.AbstractHandState;
import game.dominoes.elements.TileTrain;
import game.dominoes.interfaces.IGameMenu;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.interfaces.SimpleInterface;
import game.dominoes.levels.GameAppState;
import game.dominoes.logic.gameflow.MexicanTrainGameFlow;
import game.dominoes.ui.localization.GameMenuLocalization;

import java.util.ArrayList;
import java.util.Locale;

public class GameMenu extends AbstractAppState implements ScreenController, IGameMenu, IOuyaInputListener {

    /**
     * Width and height of each destination tile image; the panel-size arithmetic in
     * showPossibleMoves and the column spacing in populateWithImages both assume 100px tiles.
     */
    private static final String IMAGE_SIZE = "100px";
    /**
     * Element ids of the pause entries in display order; selectedPauseMenuOption indexes this
     * array and processPauseOption maps positions 0..3 to resume, restart, options and new game.
     */
    private static final String[] PAUSE_MENU_OPTIONS = new String[]{"resumeText", "restartText", "optionsText", "newGameText"};
    /**
     * Row element ids of the new-game panel; each id is also suffixed with "Text", "Left" and
     * "Right" to reach the value label and arrow icons. The last two rows are skipped by
     * changeNewGameOption when game type 2 is selected.
     */
    private static final String[] NEW_GAME_OPTIONS = new String[]{"gameType", "numPlayers", "difficulty", "extraPoints", "maxPoints"};
    /**
     * Parallel to NEW_GAME_OPTIONS: the optionsIndexes slot of each row, kept as strings because
     * shiftLeft and shiftRight parse them.
     */
    private static final String[] NEW_GAME_OPTIONS_INDEX = new String[]{"7", "8", "12", "9", "10"};
    /**
     * Row element ids of the options panel, used with the same suffixes as the new-game rows.
     */
    private static final String[] OPTIONS_OPTIONS = new String[]{"language", "InvertYAxis", "showInstructions", "tileType", "tableShape", "tableMaterial", "volume", "fx"};
    /**
     * Parallel to OPTIONS_OPTIONS: the optionsIndexes slot of each row. Slots 1 (shadows) and 11
     * (normals) have no row, so the gamepad cannot change them here.
     */
    private static final String[] OPTIONS_OPTIONS_INDEX = new String[]{"0", "13", "14", "2", "3", "4", "5", "6"};
    private OuyaAudioAppState audioAppState;
    private boolean changeMaterials;
    /**
     * Chooses how onKeyDown treats a key; NONE and INSTRUCTIONS also make updatePlayerInput ignore
     * the stick.
     */
    private GameMenuState currentState;
    /**
     * Seconds since the gained-score message appeared; update clears the message once this passes
     * 2.
     */
    private float currentTime;
    /**
     * Last d-pad key code derived from the stick's X axis, or 0 when centered; diffY does the same
     * for Y.
     */
    private int diffX;
    private int diffY;
    /**
     * Set by onStartNewGame; update then writes the new-game slots to preferences and starts the
     * game.
     */
    private boolean doCleanup;
    /**
     * Set when a full restart with score reset is wanted; update consumes it through
     * performRestart.
     */
    private boolean doRestart;
    /**
     * Localized labels for the two volume indexes, 0 and 1, refreshed on every language change.
     */
    private String[] fastVolumeOptions;
    private GameAppState gameAppState;
    private AbstractGameFlow gameFlow;
    private boolean isMexicanTrain;
    private GameMenuLocalization localization;
    private Element menuElement;
    private boolean menuOpen;
    private TextRenderer multiplesGainedRenderer;
    private float musicTitleTime;
    private Screen myScreen;
    private Element newGameElement;
    /**
     * Count of destination images currently built; deleteOldButtons relies on it to find the old
     * move_i ids, so it must still hold the previous count when that runs.
     */
    private int numPossibleMoves;
    private Element optionsElement;
    /**
     * Current value of every setting, one slot per option as seeded in bind; shiftLeft and
     * shiftRight edit it in place.
     */
    private int[] optionsIndexes;
    private Element pauseElement;
    /**
     * One renderer per table end, in end order; resized whenever populateWithPips runs.
     */
    private TextRenderer[] pipTextRenderers;
    private TextRenderer playerNameRenderer;
    private Element possiblePlacesElement;
    /**
     * One renderer per player score, indexed by player number minus one.
     */
    private TextRenderer[] scoreTextRenderers;
    private int selectedNewGameOption;
    private int selectedOptionOption;
    private int selectedPauseMenuOption;
    /**
     * Index of the highlighted destination within the three destination lists.
     */
    private int selectedPossibleMove;
    private boolean showGainedScore;
    private boolean showSongTitle;
    private TextRenderer songTitleRenderer;
    private boolean updateLocalization;
    private String userName;
    private boolean valueXChanged;
    private boolean valueYChanged;
    private Element winnerElement;
    /**
     * Index 0 holds the left arrow icon and index 1 the right arrow icon; deselectedImages uses
     * the same order.
     */
    private final NiftyImage[] selectedImages = new NiftyImage[2];
    private final NiftyImage[] deselectedImages = new NiftyImage[2];
    /**
     * Registered as the game flow's change-turn callback: copies each end's pip count into its
     * label and writes the current player's name into the turn label. It reads endPips by the
     * renderer index, so the table must report at least as many ends as populateWithPips saw.
     */
    private final SimpleInterface updatePips = new SimpleInterface() {
        @Override
        public void Invoke() {
            int[] endPips = gameFlow.getTable().getEndPips();
            for (int i = 0; i < pipTextRenderers.length; i++) {
                pipTextRenderers[i].setText(String.valueOf(endPips[i]));
            }

            int turn = gameFlow.getPlayerTurn();
            playerNameRenderer.setText(localization.getStringValue("turn_name") + ": " + gameFlow.getUserName(turn));
        }
    };
    /**
     * Registered as the score-update callback: refreshes every score label, then either opens the
     * winner panel or shows how many points the previous player just earned.
     */
    private final SimpleInterface updateScore = new SimpleInterface() {
        @Override
        public void Invoke() {
            String elementName;
            String stringValue;
            int[] scores = gameFlow.getScores();
            for (int i = 0; i < scoreTextRenderers.length; i++) {
                scoreTextRenderers[i].setText(String.valueOf(scores[i]));
            }
            if (gameFlow.isPlayOver()) {
                AbstractHandState winner = gameFlow.getWinnerPlayer();

                // A finished game reports the winner's total score; a finished hand reports only
                // the points earned in that hand.
                if (gameFlow.isGameEnded()) {
                    stringValue = String.format(localization.getStringValue("victory_name"), winner.getPlayerName(), winner.getScore());
                } else {
                    stringValue = String.format(localization.getStringValue("winner_name"), winner.getPlayerName(), winner.getEarnedScore());
                }

                elementName = "winnerTile";
                Element element = myScreen.findElementById(elementName);

                TextRenderer renderer = element.getRenderer(TextRenderer.class);

                renderer.setText(stringValue);

                menuElement.hide();
                winnerElement.show();
                // In WINNER only the O button does anything, which closes the panel through
                // onCloseWinnerWindow.
                currentState = GameMenuState.WINNER;
            } else {
                // Names the player before the current turn together with that player's earned
                // score; update blanks this text again after 2 seconds.
                multiplesGainedRenderer.setText(String.format(localization.getStringValue("multiple_name"), gameFlow.getPreviousUser(gameFlow.getPlayerTurn()).getPlayerName(), gameFlow.getPreviousUser(gameFlow.getPlayerTurn()).getEarnedScore()));
                showGainedScore = true;
                currentTime = 0;
            }
        }
    };
    /**
     * Registered as the show-possible-moves callback: sizes the destination panel to the trains
     * the current player's selected tile can join, rebuilds one image per train and hands input to
     * DESTINATION_SELECT.
     */
    private final SimpleInterface showPossibleMoves = new SimpleInterface() {
        @Override
        public void Invoke() {
            TileTrain[] possibleTrains = gameFlow.getTable().getAvailableTrains(gameFlow.getPlayerUser(gameFlow.getPlayerTurn()).getPlayerNumber(), gameFlow.getPlayerUser(gameFlow.getPlayerTurn()).getSelectedTile().getTileData());

            // Up to 4 columns and a second row once there are more than 4 trains; the next lines
            // turn these counts into pixels.
            int newWidth = possibleTrains.length < 4 ? possibleTrains.length : 4;
            int newHeight = possibleTrains.length > 4 ? 2 : 1;

            // Width is columns*100 plus 25px gaps on every side plus 40, height is rows*100 plus
            // gaps plus 165. With 3 trains this gives 440x315 and a cancel button at Y 210; with 6
            // trains it gives 565x440 and Y 335.
            newWidth = ((newWidth * 100) + ((newWidth + 1) * 25) + 40);
            newHeight = ((newHeight * 100) + ((newHeight + 1) * 25) + 165);

            Element cancelButton = myScreen.findElementById("cancelButtonPanel");
            cancelButton.setConstraintY(new SizeValue((newHeight - 105) + "px"));

            possiblePlacesElement.setConstraintWidth(new SizeValue(newWidth + "px"));
            possiblePlacesElement.setConstraintHeight(new SizeValue(newHeight + "px"));

            // Must run before populateWithImages, which overwrites numPossibleMoves with the new
            // count that deleteOldButtons would otherwise use.
            deleteOldButtons();

            populateWithImages(possibleTrains);

            // The parent is laid out first so the new width and height constraints apply before
            // the panel places its new children.
            possiblePlacesElement.getParent().layoutElements();
            possiblePlacesElement.layoutElements();
            possiblePlacesElement.show();
            currentState = GameMenuState.DESTINATION_SELECT;
            menuOpen = true;

            // A step of 0 from the index reset by deleteOldButtons just highlights the first
            // destination.
            changeDestinationSelect(0);
        }
    };
    /**
     * Registered with the audio state: puts the new song name in the title label at zero alpha and
     * restarts the fade that update runs.
     */
    private final SimpleInterface songChangedCallback = new SimpleInterface() {
        @Override
        public void Invoke() {
            Color color = songTitleRenderer.getColor();
            color.setAlpha(0);
            songTitleRenderer.setColor(color);
            songTitleRenderer.setText(audioAppState.getSongData());
            musicTitleTime = 0;
            showSongTitle = true;
        }
    };
    private final IGamePreferences gamePreferences;
    private final String locale;
    private final NiftyJmeDisplay niftyDisplay;
    private final Nifty myNifty;
    private String setType;
    /**
     * Highlight color of selected rows; changeImageAndTextColor treats any color other than white
     * as selected.
     */
    private final Color selectedColor;
    /**
     * Parallel to selectedDestinations and destinationsIndexes, all three indexed by move number
     * and cleared together by deleteOldButtons.
     */
    private final ArrayList<NiftyImage> deselectedDestinations;
    private final ArrayList<NiftyImage> selectedDestinations;
    /**
     * Destination passed to onSelect for each move, as the train owner id minus one in string
     * form.
     */
    private final ArrayList<String> destinationsIndexes;

    /**
     * Attaches itself to the state manager so update runs each frame, loads the game screen with
     * itself as controller and adds the Nifty display to the GUI viewport so the overlay is drawn.
     */
    public GameMenu(Application app, IGamePreferences gamePreferences) {
        app.getStateManager().attach(this);


        ViewPort guiViewPort = app.getGuiViewPort();
        this.gamePreferences = gamePreferences;
        this.locale = this.gamePreferences.getLocale();
        this.niftyDisplay = NiftyJmeDisplay.newNiftyJmeDisplay(app.getAssetManager(), app.getInputManager(), app.getAudioRenderer(), guiViewPort);
        this.myNifty = this.niftyDisplay.getNifty();

        this.myNifty.fromXml("Interface/gameScreen.xml", "start", this);

        // Kept as a string because it is pasted straight into the destination texture paths.
        this.setType = String.valueOf(this.gamePreferences.getSetType());

        guiViewPort.addProcessor(this.niftyDisplay);
        this.selectedColor = new Color(1f, 0.6f, 0f, 1f);

        this.deselectedDestinations = new ArrayList<NiftyImage>();
        this.selectedDestinations = new ArrayList<NiftyImage>();
        this.destinationsIndexes = new ArrayList<String>();
    }

    public boolean isMenuOpen() {
        return this.menuOpen;
    }

    /**
     * Must run after GameAppState and OuyaAudioAppState are attached, since both are looked up
     * here and the audio state receives the song-change callback.
     */
    public void configureAppStates(Application app) {
        this.gameAppState = app.getStateManager().getState(GameAppState.class);
        this.audioAppState = app.getStateManager().getState(OuyaAudioAppState.class);
        this.audioAppState.setSongChangeCallback(this.songChangedCallback);
    }

    /**
     * Called by Nifty when the screen is bound: translates static texts, caches the panels, picks
     * the first state and seeds optionsIndexes from the saved preferences.
     */
    public void bind(Nifty nifty, Screen screen) {

        this.myScreen = screen;
        this.localization = new GameMenuLocalization(this.myScreen, this.locale);

        this.localization.translateStaticTexts();

        this.possiblePlacesElement = this.myScreen.findElementById("destinationPanel");
        this.winnerElement = this.myScreen.findElementById("winnerPanel");
        this.pauseElement = this.myScreen.findElementById("gamePausePanel");
        this.optionsElement = this.myScreen.findElementById("gameOptionsPanel");
        this.newGameElement = this.myScreen.findElementById("newGamePanel");
        this.menuElement = this.myScreen.findElementById("menu");
        this.menuElement.hide();

        // The instructions panel stays up and takes the first key press unless the preference
        // turns it off, in which case it is closed straight away.
        this.currentState = GameMenuState.INSTRUCTIONS;
        if (!gamePreferences.isShowInstructions()) {
            this.currentState = GameMenuState.NONE;
            this.onHowToPlayClose();
        }


        Element element = this.myScreen.findElementById("songName");

        if (element != null) {
            this.songTitleRenderer = element.getRenderer(TextRenderer.class);
        }

        this.userName = this.localization.getStringValue("player_name");
        this.fastVolumeOptions = this.localization.getStringValues("volume_2_opts");

        // Slots: 0 locale, 1 shadows, 2 tile set, 3 table shape, 4 table material, 5 music volume,
        // 6 fx volume, 7 game type, 8 players, 9 multiples, 10 max points, 11 normals, 12
        // difficulty, 13 invert Y, 14 instructions. Slots 2 to 4 are stored one lower than the
        // preference value, and boolean slots store 0 for true.
        this.optionsIndexes = new int[15];
        this.optionsIndexes[0] = localization.getLocaleIndex(this.locale);
        this.optionsIndexes[1] = gamePreferences.getShadowQuality();
        this.optionsIndexes[2] = gamePreferences.getSetType() - 1;
        this.optionsIndexes[3] = gamePreferences.getTableType() - 1;
        this.optionsIndexes[4] = gamePreferences.getTableMaterial() - 1;
        this.optionsIndexes[5] = getIndexFromVolume(gamePreferences.getVolume());
        this.optionsIndexes[6] = getIndexFromVolume(gamePreferences.getFxVolume());
        this.optionsIndexes[7] = gamePreferences.getGameType();
        this.optionsIndexes[8] = gamePreferences.getNumberOfPlayers();
        this.optionsIndexes[9] = gamePreferences.getMultiples();
        this.optionsIndexes[10] = getIndexFromMaxPoints(gamePreferences.getMaxPoints());
        this.optionsIndexes[11] = this.gamePreferences.isUseNormals() ? 0 : 1;
        this.optionsIndexes[12] = this.gamePreferences.getDifficulty();
        this.optionsIndexes[13] = this.gamePreferences.isInvertY() ? 0 : 1;
        this.optionsIndexes[14] = this.gamePreferences.isShowInstructions() ? 0 : 1;

        // Game type 2 hides the extra-points and max-points rows from the start.
        this.EnableScoreFields(this.optionsIndexes[7] != 2);

        this.changeOptions();

        this.selectedImages[0] = this.myNifty.getRenderEngine().createImage(this.myScreen, "Interface/images/icon_left_click.png", false);
        this.selectedImages[1] = this.myNifty.getRenderEngine().createImage(this.myScreen, "Interface/images/icon_right_click.png", false);

        this.deselectedImages[0] = this.myNifty.getRenderEngine().createImage(this.myScreen, "Interface/images/icon_left.png", false);
        this.deselectedImages[1] = this.myNifty.getRenderEngine().createImage(this.myScreen, "Interface/images/icon_right.png", false);
    }

    /**
     * Runs every frame and carries out the work the menu callbacks only flagged: language switch,
     * new game, timed messages, restart, tile material change and stick-derived key presses.
     */
    public void update(float tpf) {

        if (this.updateLocalization) {

            this.updateLocalization = false;
            this.updateToLanguage();
        }

        if (this.doCleanup) {

            this.doCleanup = false;
            // The new-game slots reach the preferences only here: they are written and saved, the
            // AI gets the difficulty, and then the new game starts.
            this.gamePreferences.setGameType(this.optionsIndexes[7]);
            this.gamePreferences.setNumberOfPlayers(this.optionsIndexes[8]);
            this.gamePreferences.setMultiples(this.optionsIndexes[9]);
            this.gamePreferences.setMaxPoints(getPointsFromIndex(this.optionsIndexes[10]));
            this.gamePreferences.setDifficulty(this.optionsIndexes[12]);
            this.gamePreferences.save(null);
            this.gameAppState.updateAI(this.optionsIndexes[12]);
            this.gameAppState.startNewGame();
        }

        if (this.showGainedScore) {
            this.currentTime += tpf;
            if (this.currentTime > 2f) {
                this.showGainedScore = false;
                this.multiplesGainedRenderer.setText(" ");
            }
        }

        // Alpha rises as t*0.5 over the first 2 seconds and falls as (4-t)*0.5 over the next 2, so
        // at t=1 or t=3 alpha is 0.5; after 4 seconds the title is hidden and the fade stops.
        if (this.showSongTitle) {
            this.musicTitleTime += tpf;
            Color color = this.songTitleRenderer.getColor();
            if (this.musicTitleTime <= 2f) {
                color.setAlpha(this.musicTitleTime * 0.5f);
            } else if (this.musicTitleTime <= 4f) {
                color.setAlpha((4f - this.musicTitleTime) * 0.5f);
            } else {
                color.setAlpha(0);
                this.showSongTitle = false;
            }
            this.songTitleRenderer.setColor(color);
        }

        if (this.doRestart) {

            this.doRestart = false;
            performRestart();
        }

        if (this.changeMaterials) {

            this.changeMaterials = false;
            // The slot is zero-based and the preference one-based; setType is refreshed so later
            // destination images use the new set's textures.
            this.gamePreferences.setSetType(this.optionsIndexes[2] + 1);
            this.setType = String.valueOf(this.gamePreferences.getSetType());

            this.gameAppState.changeTileMaterials();
        }

        // A stick direction fires onKeyDown once when it first appears; holding it does nothing
        // more, and returning to center stores 0, which fires nothing.
        if (this.valueXChanged && diffX != 0) {
            this.valueXChanged = false;
            this.onKeyDown(this.diffX);
        }

        if (this.valueYChanged && diffY != 0) {
            this.valueYChanged = false;
            this.onKeyDown(this.diffY);
        }
    }

    /**
     * Wires the three game-flow callbacks into this menu and rebuilds the player and pip rows;
     * needs bind to have cached the screen first.
     */
    public void setGameFlow(AbstractGameFlow gameFlow) {

        this.menuOpen = false;
        this.gameFlow = gameFlow;
        this.gameFlow.setChangeTurnCallback(this.updatePips);
        this.gameFlow.setUpdateScoresCallback(this.updateScore);
        this.gameFlow.setShowPossibleMoves(this.showPossibleMoves);


        // In Mexican Train each destination image gets an owner label, which populateWithImages
        // adds only when this is true.
        if (this.gameFlow instanceof MexicanTrainGameFlow) {
            this.isMexicanTrain = true;
        } else {
            this.isMexicanTrain = false;
        }

        populatePlayers();
        populateWithPips();

    }

    public void onStartScreen() {
    }

    public void onEndScreen() {
    }

    public void onQuit() {
        this.gameAppState.quit();
    }

    /**
     * The how-to-play panel may be absent, so it is hidden only when found; the main menu is shown
     * in both cases.
     */
    public void onHowToPlayClose() {

        Element element = this.myScreen.findElementById("howToPlayPanel");

        if (element != null) {

            element.hide();
        }

        this.menuElement.show();
    }

    /**
     * Shows the pause panel and pauses the game; menuOpen tells callers that the menu now owns
     * input.
     */
    public void onPauseGame() {

        this.pauseElement.show();
        this.menuElement.hide();
        this.gameAppState.setPause(true);
        this.menuOpen = true;
    }

    /**
     * Resumes first so the panels and pause flag are back to normal, then leaves the score reset
     * and restart to update.
     */
    public void onRestartGame() {

        this.onResumeGame();
        this.doRestart = true;
    }

    /**
     * Steps a setting one value down with per-slot wrapping. Players (slot 8) run 2..8, or 2..7
     * under game type 2, so 2 becomes 8 (or 7). The two volume slots flip between 1 and 0. Game
     * type stays 0 unless DominoGame.isUnlocked(). Every other slot wraps from below 0 to the
     * localization's highest index.
     */
    public void shiftLeft(String strIndex, String elementName) {

        int index = Integer.parseInt(strIndex);

        this.optionsIndexes[index]--;

        if (index == 8) {

            if (this.optionsIndexes[index] < 2) {

                this.optionsIndexes[index] = this.optionsIndexes[7] == 2 ? 7 : 8;
            }
        } else if (index == 5 || index == 6) {

            if (this.optionsIndexes[index] < 0) {
                this.optionsIndexes[index] = 1;
            }
        } else if (index == 7 && !DominoGame.isUnlocked()) {

            this.optionsIndexes[index] = 0;
        } else {

            if (this.optionsIndexes[index] < 0) {
                this.optionsIndexes[index] = this.localization.getMaxIndex(index);
            }
        }

        // The change is applied before the label refresh, so case 7 can lower the player count and
        // update its label first.
        performOptionChange(index);

        this.changeOptionsValue(index, elementName);
    }

    /**
     * Mirror of shiftLeft: players past the maximum wrap back to 2, volumes wrap from 2 to 0,
     * locked game type stays 0, and other slots leave the upper bound to
     * localization.checkMaxIndex.
     */
    public void shiftRight(String strIndex, String elementName) {

        int index = Integer.parseInt(strIndex);

        this.optionsIndexes[index]++;

        if (index == 8) {

            // Under game type 2 the player limit is 7, so 7 stepping to 8 wraps back to 2.
            int i = this.optionsIndexes[7] == 2 ? 7 : 8;

            if (this.optionsIndexes[index] > i) {

                this.optionsIndexes[index] = 2;
            }
        } else if (index == 5 || index == 6) {

            if (this.optionsIndexes[index] > 1) {
                this.optionsIndexes[index] = 0;
            }
        } else if (index == 7 && !DominoGame.isUnlocked()) {

            this.optionsIndexes[index] = 0;

        } else {

            this.optionsIndexes[index] = this.localization.checkMaxIndex(index, this.optionsIndexes[index]);
        }

        performOptionChange(index);

        this.changeOptionsValue(index, elementName);
    }

    public void onResumeGame() {

        this.pauseElement.hide();
        this.menuElement.show();
        this.gameAppState.setPause(false);
        this.menuOpen = false;
    }

    public void onNewGame() {

        this.pauseElement.hide();
        this.newGameElement.show();
    }

    public void onBackFromNewGame() {

        this.pauseElement.show();
        this.newGameElement.hide();
    }

    /**
     * Only flags the start; update applies the settings and starts the game on its next frame.
     */
    public void onStartNewGame() {

        this.newGameElement.hide();
        this.menuElement.show();
        this.doCleanup = true;
    }

    public void onOpenOptions() {

        this.pauseElement.hide();
        this.optionsElement.show();
    }

    public void onBackFromOptions() {

        this.pauseElement.show();
        this.optionsElement.hide();
    }

    public void onCancelSelection() {

        this.possiblePlacesElement.hide();
    }

    /**
     * A finished game leads to a full restart with scores reset via doRestart; a finished hand
     * calls restartGame at once without resetting scores and clears the turn label.
     */
    public void onCloseWinnerWindow() {

        this.winnerElement.hide();
        this.menuElement.show();

        if (this.gameFlow.isGameEnded()) {

            this.doRestart = true;

        } else {
            this.gameAppState.restartGame();
            this.playerNameRenderer.setText("");
        }
    }

    /**
     * The string is a destination index made in populateWithImages (owner id minus one) and goes
     * to the current player's selected tile.
     */
    public void onSelect(String selected) {

        int val = Integer.parseInt(selected);
        this.gameFlow.getPlayerUser(this.gameFlow.getPlayerTurn()).setNewDestinationForSelectedTile(val);
        this.possiblePlacesElement.hide();
    }
    /**
     * Scores are reset and shown as they now stand before the game restarts, so the labels never
     * keep old totals.
     */
    private void performRestart() {

        this.gameFlow.resetScores();
        int[] scores = this.gameFlow.getScores();
        for (int i = 0; i < this.scoreTextRenderers.length; i++) {

            this.scoreTextRenderers[i].setText(String.valueOf(scores[i]));
        }
        this.gameAppState.restartGame();
        this.playerNameRenderer.setText("");
    }

    /**
     * Maps a changed slot to its preference write and any live effect; slots whose change must
     * wait for the update pass only raise a flag here.
     */
    private void performOptionChange(int index) {

        // Slots 8, 9, 10 and 12 have no case here, and slot 7 toggles field visibility and brings
        // the player count down to 7 under game type 2. Their values wait in optionsIndexes until
        // onStartNewGame, and update then writes them to the preferences.
        switch (index) {
            case 0:
                // The locale is stored now, but the texts are rebuilt later in update through
                // updateLocalization.
                gamePreferences.setLocale(this.localization.getLocale(this.optionsIndexes[0]));
                this.updateLocalization = true;
                break;
            case 1:
                this.gamePreferences.setShadowQuality(this.optionsIndexes[1]);
                this.gameAppState.setEnabledShadows(this.gamePreferences.getShadowQuality());
                break;
            case 2:
                // update stores the set type and swaps the tile materials.
                this.changeMaterials = true;
                break;
            case 3:
                // Adds one to turn the zero-based slot back into the one-based table type; case 4
                // does the same for the material.
                this.gamePreferences.setTableType(this.optionsIndexes[3] + 1);
                this.gameAppState.setNewTableShape();
                break;
            case 4:
                this.gamePreferences.setTableMaterial(this.optionsIndexes[4] + 1);
                this.gameAppState.setNewTableMaterial();
                break;
            case 5:
                // Index 0 or 1 becomes volume 0f or 1f, so the two-step control means off or full.
                this.gamePreferences.setVolume(getVolumeFromIndex(this.optionsIndexes[5]));
                this.audioAppState.updateVolumes();
                break;
            case 6:
                this.gamePreferences.setFxVolume(getVolumeFromIndex(this.optionsIndexes[6]));
                this.audioAppState.updateVolumes();
                break;
            case 7:
                this.EnableScoreFields(this.optionsIndexes[7] != 2);
                if (this.optionsIndexes[7] == 2 && this.optionsIndexes[8] > 7) {
                    this.optionsIndexes[8] = 7;
                    this.changeOptionsValue(8, "numPlayersText");
                }
                break;
            case 11:
                // Boolean slots store 0 for enabled, so 0 becomes true here and in cases 13 and
                // 14.
                this.gamePreferences.setUseNormals(this.optionsIndexes[11] == 0);
                this.gameAppState.setNormals();
                break;
            case 13:
                this.gamePreferences.setInvertY(this.optionsIndexes[13] == 0);
                this.gameAppState.setInvertYAxis(this.optionsIndexes[13] == 0);
                break;
            case 14:
                this.gamePreferences.setShowInstructions(this.optionsIndexes[14] == 0);
                break;
        }
    }

    /**
     * Shows or hides the labels and values of both score rows; game type 2 hides them.
     */
    private void EnableScoreFields(boolean enable) {

        this.EnableParticularField("extraPointsPn", enable);
        this.EnableParticularField("maxPointsPn", enable);
        this.EnableParticularField("extraPoints", enable);
        this.EnableParticularField("maxPoints", enable);
    }

    private void EnableParticularField(String fieldID, boolean enable) {

        Element element = this.myScreen.findElementById(fieldID);
        if (element != null) {
            if (enable) {
                element.show();
            } else {
                element.hide();
            }
        }
    }

    /**
     * The locale changes first so every later lookup uses it. Player rows are rebuilt, which
     * renames the computer players, and updatePips refills the turn label that populatePlayers
     * just blanked.
     */
    private void updateToLanguage() {

        this.localization.changeLocale(new Locale(this.gamePreferences.getLocale()));
        this.populatePlayers();
        this.populateWithPips();
        this.updatePips.Invoke();
        this.localization.translateStaticTexts();
        this.fastVolumeOptions = this.localization.getStringValues("volume_2_opts");
        this.changeOptions();
    }

    /**
     * Refreshes the value label of every one of the 15 slots, each paired with its element id.
     */
    private void changeOptions() {

        this.changeOptionsValue(0, "languageText");
        this.changeOptionsValue(1, "shadowsText");
        this.changeOptionsValue(2, "tileTypeText");
        this.changeOptionsValue(3, "tableShapeText");
        this.changeOptionsValue(4, "tableMaterialText");
        this.changeOptionsValue(5, "volumeText");
        this.changeOptionsValue(6, "fxText");
        this.changeOptionsValue(7, "gameTypeText");
        this.changeOptionsValue(8, "numPlayersText");
        this.changeOptionsValue(9, "extraPointsText");
        this.changeOptionsValue(10, "maxPointsText");
        this.changeOptionsValue(11, "normalsText");
        this.changeOptionsValue(12, "difficultyText");
        this.changeOptionsValue(13, "InvertYAxisText");
        this.changeOptionsValue(14, "showInstructionsText");
    }

    /**
     * Player count is shown as the raw number, the volume slots use fastVolumeOptions, and other
     * slots get a localized text for their current value; a missing element is skipped.
     */
    private void changeOptionsValue(int index, String elementName) {

        Element element = this.myScreen.findElementById(elementName);

        if (element != null) {

            TextRenderer renderer = element.getRenderer(TextRenderer.class);

            if (index == 8) {

                renderer.setText(String.valueOf(this.optionsIndexes[index]));

            } else if (index == 5 || index == 6) {

                renderer.setText(this.fastVolumeOptions[this.optionsIndexes[index]]);

            } else {

                renderer.setText(this.localization.getStringValue(index, this.optionsIndexes[index]));
            }
        }
    }

    /**
     * Creates one image per train on possiblePlacesElement and fills the three destination lists
     * in the same order. Mexican Train adds a text label above each image and moves the image down
     * 50px to make room.
     */
    private void populateWithImages(TileTrain[] possibles) {

        int posX, posY;
        String pipVal, imagePath;
        ImageCreator creator;
        this.numPossibleMoves = possibles.length;

        for (int i = 0; i < this.numPossibleMoves; i++) {

            // Pip counts are zero-padded to two digits to match the texture file names: 7 gives
            // "07", 12 gives "12".
            pipVal = (possibles[i].getEndPip() < 10 ? "0" : "") + possibles[i].getEndPip();

            // The step is 100 + 50/2 = 125, so column i%4 sits at 45, 170, 295 or 420 px; i=5
            // lands at X 170 on the second row at Y 160.
            posX = ((i % 4) * (100 + 50 / 2) + 45);
            posY = (i < 4 ? 55 : 160);

            if (this.isMexicanTrain) {

                TextCreator tC = new TextCreator("txt_move_" + i);
                tC.setFont("Interface/Fonts/Latinia2.fnt");
                tC.setHeight("40px");

                if (possibles[i].IsMexicanTrain()) {

                    tC.setText(this.localization.getStringValue("mexTrainName"));
                } else {
                    // Owner ids are one-based and user names zero-based, hence the minus one.
                    tC.setText(this.gameFlow.getUserName(possibles[i].getOwnerID() - 1));
                }

                tC.setId("txt_move_" + i);
                tC.setX(posX + "px");
                tC.setY(posY + "px");
                tC.setTextHAlign("center");
                tC.setTextVAlign("bottom");
                tC.create(this.myNifty, this.myScreen, possiblePlacesElement);

                posY += 50;
            }

            creator = new ImageCreator("move_" + i);
            imagePath = "Textures/Pips/GUI/set_0" + this.setType + "/" + pipVal + ".png";
            creator.setFilename(imagePath);
            creator.setImageMode("normal");
            creator.setWidth(IMAGE_SIZE);
            creator.setHeight(IMAGE_SIZE);
            creator.setId("move_" + i);
            creator.setX(posX + "px");
            creator.setY(posY + "px");

            this.deselectedDestinations.add(this.myNifty.getRenderEngine().createImage(this.myScreen, imagePath, false));
            this.selectedDestinations.add(this.myNifty.getRenderEngine().createImage(this.myScreen, "Textures/Pips/GUI/set_0" + this.setType + "/" + pipVal + "_hover.png", false));
            this.destinationsIndexes.add(String.valueOf(possibles[i].getOwnerID() - 1));
            creator.create(this.myNifty, this.myScreen, this.possiblePlacesElement);
        }
    }
    
    /**
     * Marks last time's move_i and txt_move_i elements for removal, using the old
     * numPossibleMoves, then empties the destination lists and resets the highlight to 0.
     */
    private void deleteOldButtons() {

        Element element = null;

        for (int i = 0; i < this.numPossibleMoves; i++) {

            element = this.myScreen.findElementById("move_" + i);

            if (element != null) {

                element.markForRemoval();
                element.getParent().layoutElements();
            }

            element = this.myScreen.findElementById("txt_move_" + i);

            if (element != null) {

                element.markForRemoval();
                element.getParent().layoutElements();
            }
        }

        this.deselectedDestinations.clear();
        this.selectedDestinations.clear();
        this.destinationsIndexes.clear();
        this.selectedPossibleMove = 0;
    }

    /**
     * Shows one name and score row per entry in the scores array, up to 8, and hides the rest.
     * Player 1 is named userName and the others "computer N" in the current language, and those
     * names are also written back to the game flow.
     */
    private void populatePlayers() {

        int[] scores = this.gameFlow.getScores();
        scoreTextRenderers = new TextRenderer[scores.length];

        for (int i = 1; i <= 8; i++) {
            if (i <= scores.length) {
                Element textElement = this.myScreen.findElementById("playerName_" + i);
                textElement.show();

                TextRenderer textRenderer = textElement.getRenderer(TextRenderer.class);

                if (i == 1) {

                    this.gameFlow.setUserName(0, this.userName);
                    textRenderer.setText(this.userName + ":");

                } else {

                    this.gameFlow.setUserName(i - 1, this.localization.getStringValue("computer_name") + " " + (i - 1));
                    textRenderer.setText(this.gameFlow.getUserName(i - 1) + ":");
                }

                textRenderer.setTextHAlign(HorizontalAlign.left);

                textElement = this.myScreen.findElementById("playerScore_" + i);
                textElement.show();

                TextRenderer textRenderer1 = textElement.getRenderer(TextRenderer.class);

                textRenderer1.setText(String.valueOf(scores[i - 1]));
                textRenderer1.setTextHAlign(HorizontalAlign.right);

                this.scoreTextRenderers[i - 1] = textRenderer1;

            } else {
                this.deleteElement("playerName_" + i);
                this.deleteElement("playerScore_" + i);
            }
        }

        Element element = this.myScreen.findElementById("playerName");
        this.playerNameRenderer = element.getRenderer(TextRenderer.class);
        // Clears the turn label and the multiples label, both cached here for the callbacks.
        this.playerNameRenderer.setText(" ");
        this.playerNameRenderer.setTextHAlign(HorizontalAlign.center);

        element = this.myScreen.findElementById("multiplesGained");
        this.multiplesGainedRenderer = element.getRenderer(TextRenderer.class);
        this.multiplesGainedRenderer.setText(" ");
        this.multiplesGainedRenderer.setTextHAlign(HorizontalAlign.center);
    }

    /**
     * Shows one label and value row per table end, numbered from 1, up to 8, and hides the rest;
     * pipTextRenderers is rebuilt to match.
     */
    private void populateWithPips() {

        AbstractGameTable table = this.gameFlow.getTable();

        int[] endPips = table.getEndPips();

        this.pipTextRenderers = new TextRenderer[endPips.length];

        for (int i = 1; i <= 8; i++) {
            if (i < endPips.length + 1) {
                Element textElement = this.myScreen.findElementById("endPipName_" + i);
                textElement.show();

                TextRenderer textRenderer = textElement.getRenderer(TextRenderer.class);
                textRenderer.setText(this.localization.getStringValue("end_name") + " #" + i + ":");

                textElement = this.myScreen.findElementById("endPipValue_" + i);
                textElement.show();

                TextRenderer textRenderer1 = textElement.getRenderer(TextRenderer.class);
                textRenderer1.setText(String.valueOf(endPips[i - 1]));

                this.pipTextRenderers[i - 1] = textRenderer1;

            } else {
                this.deleteElement("endPipName_" + i);
                this.deleteElement("endPipValue_" + i);
            }
        }
    }

    /**
     * Only hides the element, so a later populate call can show the same row again.
     */
    private void deleteElement(String elementName) {

        Element textElement = this.myScreen.findElementById(elementName);
        if (textElement != null) {
            textElement.hide();
        }
    }

    /**
     * Any volume under 0.3 counts as off (index 0), anything else as on: 0.2 gives 0 and 0.5 gives
     * 1.
     */
    private int getIndexFromVolume(float volume) {

        return volume < 0.3f ? 0 : 1;
    }

    private float getVolumeFromIndex(int index) {

        return index;
    }

    /**
     * 50, 100 and 200 map to 0, 1 and 2; any other value, including 300, maps to 3.
     */
    private int getIndexFromMaxPoints(int points) {

        return points == 50 ? 0 : points == 100 ? 1 : points == 200 ? 2 : 3;
    }

    /**
     * Inverse of getIndexFromMaxPoints for 0..3; other indexes give Integer.MAX_VALUE, which
     * getIndexFromMaxPoints maps back to 3.
     */
    private int getPointsFromIndex(int index) {

        return index == 0 ? 50 : index == 1 ? 100 : index == 2 ? 200 : index == 3 ? 300 : Integer.MAX_VALUE;
    }

    /**
     * Dispatches a controller key code by currentState. The instructions panel closes on any key,
     * normal play reacts only to Menu, and the other states hand the key to their process method.
     */
    public void onKeyDown(int keyCode) {

        System.out.println("currentState: " + this.currentState);
        System.out.println("keyCode: " + keyCode);
        
        switch (this.currentState) {

            case INSTRUCTIONS:
                this.onHowToPlayClose();
                this.currentState = GameMenuState.NONE;
                break;
            case NONE:

                if (keyCode == OuyaConstants.BUTTON_MENU) {
                    this.currentState = GameMenuState.PAUSE_MENU;
                    this.onPauseGame();
                    // Stepping by minus the current index always lands on entry 0: from entry 2
                    // the step is -2.
                    this.changePauseOption(-this.selectedPauseMenuOption);
                }
                break;
            case PAUSE_MENU:
                this.processPauseMenu(keyCode);
                break;
            case NEW_GAME:
                this.processNewGameMenu(keyCode);
                break;
            case OPTIONS:
                this.processOptionsMenu(keyCode);
                break;
            case DESTINATION_SELECT:
                this.processDestinationSelect(keyCode);
                break;
            case WINNER:
                if (keyCode == OuyaConstants.BUTTON_O) {

                    this.currentState = GameMenuState.NONE;
                    this.onCloseWinnerWindow();
                }
                break;
            default:
                break;
        }
    }

    /**
     * While a menu state is active, turns the left stick into d-pad key codes when an axis passes
     * 0.7 in either direction; update then replays them through onKeyDown.
     */
    public void updatePlayerInput(float LS_X, float LS_Y, float RS_X, float RS_Y, float L2, float R2) {

        if (this.currentState != GameMenuState.NONE && this.currentState != GameMenuState.INSTRUCTIONS) {

            int value = 0;

            // Left stick is translated into d-pad key codes
            if (LS_X > 0.7f) {
                
                value = OuyaConstants.BUTTON_DPAD_RIGHT;
            } else if (LS_X < -0.7f) {
                
                value = OuyaConstants.BUTTON_DPAD_LEFT;
            }
            
            if (this.diffX != value) {
                
                this.diffX = value;
                this.valueXChanged = true;
            }
            
            // Y is read only when X is centered, so a diagonal counts as horizontal and diffY
            // keeps its last value meanwhile.
            if (value == 0) {
                if (LS_Y > 0.7f) {
                    
                    value = OuyaConstants.BUTTON_DPAD_DOWN;
                } else if (LS_Y < -0.7f) {
                    
                    value = OuyaConstants.BUTTON_DPAD_UP;
                }
                
                if(this.diffY != value){
                    
                    this.diffY = value;
                    this.valueYChanged = true;
                }
            }
        }
    }

    /**
     * Left and right move the highlight between destinations with wrapping.
     */
    private void processDestinationSelect(int keyCode) {

        switch (keyCode) {
            case OuyaConstants.BUTTON_DPAD_LEFT:
                this.changeDestinationSelect(-1);
                break;
            case OuyaConstants.BUTTON_DPAD_RIGHT:
                this.changeDestinationSelect(1);
                break;
            // Commits the highlighted destination. Menu and A instead cancel and hide the panel.
            case OuyaConstants.BUTTON_O:
                this.currentState = GameMenuState.NONE;
                this.onSelect(this.destinationsIndexes.get(this.selectedPossibleMove));
                this.menuOpen = false;
                break;
            case OuyaConstants.BUTTON_MENU:
            case OuyaConstants.BUTTON_A:
                this.menuOpen = false;
                this.currentState = GameMenuState.NONE;
                this.onCancelSelection();
                break;
            default:
                break;
        }
    }

    /**
     * Restores the normal image of the current destination, moves by diffValue with wrap-around
     * and shows the hover image of the new one. With 3 moves, -1 from 0 goes to 2 and +1 from 2
     * goes back to 0.
     */
    private void changeDestinationSelect(int diffValue) {

        this.changeImage("move_" + this.selectedPossibleMove, this.deselectedDestinations.get(this.selectedPossibleMove));
        this.selectedPossibleMove += diffValue;

        if (this.selectedPossibleMove >= this.numPossibleMoves) {
            this.selectedPossibleMove = 0;
        } else if (this.selectedPossibleMove < 0) {
            this.selectedPossibleMove = this.numPossibleMoves - 1;
        }

        this.changeImage("move_" + this.selectedPossibleMove, this.selectedDestinations.get(this.selectedPossibleMove));
    }

    /**
     * Up and down move between option rows, left and right change the row's value through its
     * slot. Menu closes everything, resumes the game and saves; A returns to the pause menu and
     * saves.
     */
    private void processOptionsMenu(int keyCode) {

        switch (keyCode) {

            case OuyaConstants.BUTTON_DPAD_UP:
                this.changeOptionsOption(-1);
                break;
            case OuyaConstants.BUTTON_DPAD_DOWN:
                this.changeOptionsOption(1);
                break;
            case OuyaConstants.BUTTON_DPAD_LEFT:
                this.shiftLeft(OPTIONS_OPTIONS_INDEX[this.selectedOptionOption], OPTIONS_OPTIONS[this.selectedOptionOption] + "Text");
                break;
            case OuyaConstants.BUTTON_DPAD_RIGHT:
                this.shiftRight(OPTIONS_OPTIONS_INDEX[this.selectedOptionOption], OPTIONS_OPTIONS[this.selectedOptionOption] + "Text");
                break;
            case OuyaConstants.BUTTON_MENU: {

                this.currentState = GameMenuState.NONE;
                this.onBackFromOptions();
                this.onResumeGame();
                gamePreferences.save(null);
                break;
            }
            case OuyaConstants.BUTTON_A: {

                this.currentState = GameMenuState.PAUSE_MENU;
                gamePreferences.save(null);
                this.onBackFromOptions();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Un-highlights the current row, moves with wrap-around over all 8 option rows and highlights
     * the new one.
     */
    private void changeOptionsOption(int diffValue) {

        this.changeImageAndTextColor(OPTIONS_OPTIONS[this.selectedOptionOption], Color.WHITE);

        this.selectedOptionOption += diffValue;

        if (this.selectedOptionOption < 0) {
            this.selectedOptionOption = OPTIONS_OPTIONS.length - 1;
        } else if (this.selectedOptionOption >= OPTIONS_OPTIONS.length) {
            this.selectedOptionOption = 0;
        }

        this.changeImageAndTextColor(OPTIONS_OPTIONS[this.selectedOptionOption], this.selectedColor);
    }

    /**
     * O starts a game with the edited values. Menu returns to play and A to the pause menu; both
     * leave the edited values in optionsIndexes and do not start a game.
     */
    private void processNewGameMenu(int keyCode) {

        switch (keyCode) {
            case OuyaConstants.BUTTON_DPAD_UP:
                changeNewGameOption(-1);
                break;
            case OuyaConstants.BUTTON_DPAD_DOWN:
                changeNewGameOption(1);
                break;
            case OuyaConstants.BUTTON_DPAD_LEFT:
                this.shiftLeft(NEW_GAME_OPTIONS_INDEX[this.selectedNewGameOption], NEW_GAME_OPTIONS[this.selectedNewGameOption] + "Text");
                break;
            case OuyaConstants.BUTTON_DPAD_RIGHT:
                this.shiftRight(NEW_GAME_OPTIONS_INDEX[this.selectedNewGameOption], NEW_GAME_OPTIONS[this.selectedNewGameOption] + "Text");
                break;
            case OuyaConstants.BUTTON_O:
                this.menuOpen = false;
                this.currentState = GameMenuState.NONE;
                this.onStartNewGame();
                break;
            case OuyaConstants.BUTTON_MENU:
                this.currentState = GameMenuState.NONE;
                this.onBackFromNewGame();
                this.onResumeGame();
                break;
            case OuyaConstants.BUTTON_A:
                this.currentState = GameMenuState.PAUSE_MENU;
                this.onBackFromNewGame();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps over all 5 rows, or only the first 3 under game type 2. With game type 2, up from row
     * 0 goes to row 2 (difficulty), and down from row 2 gives 3, which wraps to 0.
     */
    private void changeNewGameOption(int diffValue) {

        this.changeImageAndTextColor(NEW_GAME_OPTIONS[this.selectedNewGameOption], Color.WHITE);

        this.selectedNewGameOption += diffValue;

        if (this.selectedNewGameOption < 0) {

            if (this.optionsIndexes[7] != 2) {
                this.selectedNewGameOption = NEW_GAME_OPTIONS.length - 1;
            } else {
                this.selectedNewGameOption = NEW_GAME_OPTIONS.length - 3;
            }
        } else {

            int i = this.optionsIndexes[7] != 2 ? NEW_GAME_OPTIONS.length : NEW_GAME_OPTIONS.length - 2;

            if (this.selectedNewGameOption >= i) {
                this.selectedNewGameOption = 0;
            }
        }

        this.changeImageAndTextColor(NEW_GAME_OPTIONS[this.selectedNewGameOption], this.selectedColor);
    }

    /**
     * Colors the row label and its value text and swaps both arrow icons: white gets the plain
     * arrows, any other color the clicked ones.
     */
    private void changeImageAndTextColor(String elementID, Color color) {

        changeTextColor(elementID, color);
        changeTextColor(elementID + "Text", color);

        NiftyImage[] images = this.selectedImages;
        if (Color.WHITE.getColorString().equals(color.getColorString())) {

            images = this.deselectedImages;
        }

        changeImage(elementID + "Left", images[0]);
        changeImage(elementID + "Right", images[1]);
    }

    /**
     * Left and right cycle the four pause entries, O activates the highlighted one, Menu and A
     * resume play.
     */
    private void processPauseMenu(int keyCode) {

        switch (keyCode) {
            case OuyaConstants.BUTTON_DPAD_LEFT:
                this.changePauseOption(-1);
                break;
            case OuyaConstants.BUTTON_DPAD_RIGHT:
                this.changePauseOption(1);
                break;
            case OuyaConstants.BUTTON_O:
                this.processPauseOption();
                break;
            case OuyaConstants.BUTTON_MENU:
            case OuyaConstants.BUTTON_A:
                this.currentState = GameMenuState.NONE;
                this.onResumeGame();
                break;
            default:
                break;
        }
    }

    /**
     * Opening options or new game first moves that panel's highlight back to its first row.
     */
    private void processPauseOption() {

        switch (this.selectedPauseMenuOption) {
            case 0:
                this.currentState = GameMenuState.NONE;
                this.onResumeGame();
                break;
            case 1:
                this.currentState = GameMenuState.NONE;
                this.onRestartGame();
                break;
            case 2:
                this.currentState = GameMenuState.OPTIONS;
                this.changeOptionsOption(-this.selectedOptionOption);
                this.onOpenOptions();
                break;
            case 3:
                this.currentState = GameMenuState.NEW_GAME;
                this.changeNewGameOption(-this.selectedNewGameOption);
                this.onNewGame();
                break;
            default:
                break;
        }
    }

    /**
     * Un-highlights the current pause entry, moves with wrap-around over the four entries and
     * highlights the new one.
     */
    private void changePauseOption(int diffValue) {

        this.changeTextColor(PAUSE_MENU_OPTIONS[this.selectedPauseMenuOption], Color.WHITE);

        this.selectedPauseMenuOption += diffValue;

        if (this.selectedPauseMenuOption < 0) {

            this.selectedPauseMenuOption = PAUSE_MENU_OPTIONS.length - 1;
        } else if (this.selectedPauseMenuOption >= PAUSE_MENU_OPTIONS.length) {

            this.selectedPauseMenuOption = 0;
        }

        this.changeTextColor(PAUSE_MENU_OPTIONS[this.selectedPauseMenuOption], this.selectedColor);
    }

    /**
     * A missing element or one without a text renderer is ignored; changeImage below does the same
     * for image renderers.
     */
    private void changeTextColor(String elementID, Color color) {

        Element element = this.myScreen.findElementById(elementID);

        if (element != null) {

            TextRenderer renderer = element.getRenderer(TextRenderer.class);

            if (renderer != null) {
                renderer.setColor(color);
            }
        }
    }

    private void changeImage(String elementID, NiftyImage image) {

        Element element = this.myScreen.findElementById(elementID);

        if (element != null) {

            ImageRenderer renderer = element.getRenderer(ImageRenderer.class);

            if (renderer != null) {

                renderer.setImage(image);
            }
        }
    }

    public void setUserName(String userName) {

        // Null becomes "Player"; when no game flow is set yet, populatePlayers uses this name
        // later.
        this.userName = userName == null ? "Player" : userName;

        if (this.gameFlow != null) {

            this.gameFlow.setUserName(0, this.userName);
        }
    }
}
