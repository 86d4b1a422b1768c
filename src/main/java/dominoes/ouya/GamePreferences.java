/*
 * Holds the game's settings in memory and saves them to one of two stores, picked once from the
 * runtime platform: on Android a key=value text file in the engine's storage folder, elsewhere the
 * Java preferences store reached through the AppSettings object given to the constructor. The
 * constructor loads at once. On Android each file line goes through processSettingsLine; elsewhere
 * AppSettings.load fills the settings object and getPreferences copies each key into the fields.
 * Every load path writes through the public setters, some of which turn zero or null into usable
 * defaults, so stored values and values set by callers follow the same rules. save writes the same
 * key names back to whichever store is in use, and getSetNumer and getStartingHand derive the tile
 * set and hand size from the game type and player count.
 */
package dominoes.ouya;

import com.jme3.system.AppSettings;
import com.jme3.system.JmeSystem;

import game.dominoes.elements.TileSet;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.logic.tables.GameType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

public class GamePreferences implements IGamePreferences {

    /**
     * Volumes are stored as given, with no clamping; OuyaAudioAppState treats 0.1 or less as off.
     */
    private float volume, fxVolume;
    private boolean isAndroid;
    private static final String DEFAULT_LOCALE = "en";
    private int difficulty;
    //Saved to AppSettings
    private int setType, tableType, numberOfPlayers, tableMaterial, shadowQuality, gameType, multiples, maxPoints;
    private boolean useNormals, showInstructions, invertY;
    private String locale, playerName;
    /**
     * On desktop this is the object getPreferences reads from; only the constructor assigns it,
     * since save's parameter hides it rather than replacing it.
     */
    private AppSettings appSettings;
    //constants
    private static final String TABLE_INDEX = "Table Index";
    /**
     * Each key string here names the same setting in both the preferences store and the Android
     * file, so changing one leaves values saved under the old text unread and the setter's default
     * in force.
     */
    private static final String SET_INDEX = "Set Index";
    private static final String USE_NORMALS = "Use Normals";
    /**
     * Holds the shadowQuality integer, not a boolean.
     */
    private static final String USE_SHADOWS = "Use Shadows";
    private static final String INVERT_Y = "Invert Y";
    private static final String TABLE_MATERIAL_INDEX = "Table Material Index";
    private static final String NUMBER_OF_PLAYERS = "Number of Players";
    private static final String LOCALE = "locale";
    private static final String FX = "fx";
    private static final String VOLUME = "volume";
    private static final String PLAYER_NAME = "Player Name";
    private static final String GAME_TYPE = "Game Type";
    private static final String MULTIPLES = "Multiples";
    /**
     * Preferences node name passed to AppSettings.load and save on desktop; the Android file does
     * not use it.
     */
    private static final String SETTINGS_KEY = "com.valbeto.dominoes";
    private static final String SHOW_INSTRUCTIONS = "Show Instructions";
    private static final String MAX_POINTS = "Max Points";
    private static final String DIFFICULTY = "difficulty";

    public GamePreferences(AppSettings settings) {
        boolean loaded = false;
        appSettings = settings;
        // Any platform enum name containing Android selects the file store; every other platform
        // uses AppSettings.
        isAndroid = JmeSystem.getPlatform().toString().contains("Android");
        // Volumes are set here because nothing else gives them a start value when loading fails or
        // the Android file lacks their lines.
        volume = 1f;
        fxVolume = 1f;
        if (isAndroid) {
            // A missing file is first created and filled with defaults inside getAndroidFile, then
            // read back line by line; a failed read is logged and leaves the fields as they were.
            loadAndroidSettings();
        } else {
            try{
                settings.load(SETTINGS_KEY);
                loaded = true;
            } catch (BackingStoreException ex) {Logger.getLogger(GamePreferences.class.getName()).log(Level.SEVERE, null, ex);}
            // If the preferences store cannot be read, getPreferences is skipped and the fields
            // keep Java defaults (0, false, null) apart from the volumes, so the setters'
            // fallbacks are not applied.
            if(loaded) {
                getPreferences();
            }        
        }
    }

    /**
     * Returns whether the values reached storage; a failure is logged, not thrown. The values go
     * into the parameter, or into the appSettings field when the parameter is null.
     */
    @Override
    public boolean save(AppSettings appSettings) {
        boolean saved;
        if (appSettings == null) {
            appSettings = this.appSettings;
        }
        if (isAndroid) {
            // On Android the argument is ignored and the file is rewritten from the fields.
            saved = saveAndroidSettings();
        } else {
            // All fields are put under their keys before the single save call, so a failed save
            // still leaves the new values in the AppSettings object.
            appSettings.putInteger(SET_INDEX, getSetType());
            appSettings.putInteger(TABLE_INDEX, getTableType());
            appSettings.putInteger(TABLE_MATERIAL_INDEX, getTableMaterial());
            appSettings.putInteger(NUMBER_OF_PLAYERS, getNumberOfPlayers());
            appSettings.putInteger(GAME_TYPE, getGameType());
            appSettings.putInteger(MULTIPLES, getMultiples());
            appSettings.putInteger(USE_SHADOWS, getShadowQuality());
            appSettings.putBoolean(USE_NORMALS, isUseNormals());
            appSettings.putBoolean(INVERT_Y, isInvertY());
            appSettings.putBoolean(SHOW_INSTRUCTIONS, isShowInstructions());
            appSettings.putString(LOCALE, getLocale());
            appSettings.putString(PLAYER_NAME, getPlayerName());
            appSettings.putFloat(VOLUME, getVolume());
            appSettings.putFloat(FX, getFxVolume());
            appSettings.putInteger(MAX_POINTS, getMaxPoints());
            appSettings.putInteger(DIFFICULTY, getDifficulty());
            saved = false;
            try{
                appSettings.save(SETTINGS_KEY);
                saved = true;
            } catch (BackingStoreException ex) {Logger.getLogger(GamePreferences.class.getName()).log(Level.SEVERE, null, ex);}           
        }
        return saved;
    }

    private boolean loadAndroidSettings() {
        // May create the file and write defaults before returning it, see getAndroidFile.
        File file = getAndroidFile();
        boolean loaded = false;
        if (file == null) {return loaded;}        
        try (FileReader fileReader = new FileReader(file)) {
            // readLine strips the \r\n that saveAndroidSettings writes, so parsed values carry no
            // trailing carriage return.
            BufferedReader buff = new BufferedReader(fileReader);
            String line;
            while ((line = buff.readLine()) != null) {
                // A value that Integer.parseInt or Float.parseFloat rejects raises
                // NumberFormatException, which is not an IOException, so it passes out of this
                // method and the constructor.
                processSettingsLine(line);
                System.out.println("Line says: " + line);
            }
            loaded = true;
        } catch (IOException ex) {Logger.getLogger(GamePreferences.class.getName()).log(Level.SEVERE, null, ex);}
        return loaded;
    }

    private boolean saveAndroidSettings() {
        boolean saved = false;
        File file = getAndroidFile();
        if (file != null) {
            // Opening with append set to false truncates the file, so each save replaces the whole
            // content.
            try (FileWriter writer = new FileWriter(file, false)) {
                // One key=value per line; processSettingsLine matches each line's key on its own,
                // so lines may be added or reordered without breaking reading.
                writer.write(SET_INDEX + "=" + getSetType() + "\r\n");
                writer.write(TABLE_INDEX + "=" + getTableType() + "\r\n");
                writer.write(TABLE_MATERIAL_INDEX + "=" + getTableMaterial() + "\r\n");
                writer.write(NUMBER_OF_PLAYERS + "=" + getNumberOfPlayers() + "\r\n");
                writer.write(GAME_TYPE + "=" + getGameType() + "\r\n");
                writer.write(MULTIPLES + "=" + getMultiples() + "\r\n");
                writer.write(USE_SHADOWS + "=" + getShadowQuality() + "\r\n");
                writer.write(USE_NORMALS + "=" + isUseNormals() + "\r\n");
                writer.write(INVERT_Y + "=" + isInvertY() + "\r\n");
                writer.write(SHOW_INSTRUCTIONS + "=" + isShowInstructions() + "\r\n");
                writer.write(LOCALE + "=" + getLocale() + "\r\n");
                writer.write(PLAYER_NAME + "=" + getPlayerName() + "\r\n");
                writer.write(VOLUME + "=" + getVolume() + "\r\n");
                writer.write(FX + "=" + getFxVolume() + "\r\n");
                writer.write(MAX_POINTS + "=" + getMaxPoints() + "\r\n");
                writer.write(DIFFICULTY + "=" + getDifficulty() + "\r\n");
                saved = true;
            } catch (IOException ex) {Logger.getLogger(GamePreferences.class.getName()).log(Level.SEVERE, null, ex);}
        }
        return saved;
    }

    /**
     * Keys are matched on the exact text before the first "="; unknown keys and blank lines are
     * ignored; the value is the rest of the line. A known key with no value throws, except Player
     * Name.
     */
    private void processSettingsLine(String line) {
        String[] splitLine = line.split("=", 2);
        if (splitLine[0].equals(SET_INDEX)) {
            // Example: "Set Index=0" splits into "Set Index" and "0", and setSetType turns the 0
            // into 1.
            setSetType(Integer.parseInt(splitLine[1]));
        } else if (splitLine[0].equals(TABLE_INDEX)) {
            setTableType(Integer.parseInt(splitLine[1]));
        } else if (splitLine[0].equals(TABLE_MATERIAL_INDEX)) {
            setTableMaterial(Integer.parseInt(splitLine[1]));
        } else if (splitLine[0].equals(NUMBER_OF_PLAYERS)) {
            setNumberOfPlayers(Integer.parseInt(splitLine[1]));
        } else if (splitLine[0].equals(USE_SHADOWS)) {
            setShadowQuality(Integer.parseInt(splitLine[1]));
        } else if (splitLine[0].equals(USE_NORMALS)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
            // such as "yes", gives false.
            setUseNormals(Boolean.parseBoolean(splitLine[1]));
        } else if (splitLine[0].equals(INVERT_Y)) {
            setInvertY(Boolean.parseBoolean(splitLine[1]));
        } else if (splitLine[0].equals(SHOW_INSTRUCTIONS)) {
            setShowInstructions(Boolean.parseBoolean(splitLine[1]));
        } else if (splitLine[0].equals(VOLUME)) {
            // Float.parseFloat accepts the text that float concatenation wrote in
            // saveAndroidSettings, such as "1.0".
            setVolume(Float.parseFloat(splitLine[1]));
        } else if (splitLine[0].equals(FX)) {
            setFxVolume(Float.parseFloat(splitLine[1]));
        } else if (splitLine[0].equals(LOCALE)) {
            // With limit 2 the empty value of "locale=" is kept as "", which setLocale turns into
            // DEFAULT_LOCALE.
            setLocale(splitLine[1]);
        } else if (splitLine[0].equals(PLAYER_NAME)) {
            // A name may hold "=" itself; a line with no "=" reads back as an empty name.
            setPlayerName(splitLine.length > 1 ? splitLine[1] : "");
        } else if (splitLine[0].equals(GAME_TYPE)) {
            setGameType(Integer.parseInt(splitLine[1]));
        } else if (splitLine[0].equals(MULTIPLES)) {
            setMultiples(Integer.parseInt(splitLine[1]));
        } else if (splitLine[0].equals(MAX_POINTS)) {
            setMaxPoints(Integer.parseInt(splitLine[1]));
        } else if (splitLine[0].equals(DIFFICULTY)) {
            setDifficulty(Integer.parseInt(splitLine[1]));
        }
    }

    /**
     * Returns null when the storage folder is missing or the file cannot be created, which makes
     * both load and save report false.
     */
    private File getAndroidFile() {
        File folder = JmeSystem.getStorageFolder();
        File file = null;
        if (folder != null && folder.exists()) {
            Logger.getLogger(GamePreferences.class.getName()).log(Level.INFO, "folder: " + folder.getAbsolutePath());
            // The file name is fixed, so load and save always reach the same file in that folder.
            file = new File(folder, "jordan.txt");
            if (!file.exists()) {
                Logger.getLogger(GamePreferences.class.getName()).log(Level.INFO, "create file: " + file.getAbsolutePath());
                try {
                    file.createNewFile();
                } catch (IOException ex) {Logger.getLogger(GamePreferences.class.getName()).log(Level.SEVERE, null, ex); return null;}
                // A new empty file is filled at once: setDefaults replaces the in-memory values,
                // then saveAndroidSettings calls back into this method, finds the file now present
                // and writes them. This runs on save as well as load, so a file removed while the
                // game runs resets the current settings before they are written.
                setDefaults();
                saveAndroidSettings();
                Logger.getLogger(GamePreferences.class.getName()).log(Level.INFO, "saved file: " + file.getAbsolutePath());
            } else {
                Logger.getLogger(GamePreferences.class.getName()).log(Level.INFO, "get file: " + file.getAbsolutePath());
            }

        }
        return file;
    }

    /**
     * Reads back the keys written by save. Zero and null values are turned into defaults by the
     * setters: set, table and material 1, at least 2 players, max points 100, locale
     * DEFAULT_LOCALE, name "". Volumes that were never saved keep their full value.
     */
    private void getPreferences() {
        setSetType(appSettings.getInteger(SET_INDEX));
        setTableType(appSettings.getInteger(TABLE_INDEX));
        setTableMaterial(appSettings.getInteger(TABLE_MATERIAL_INDEX));
        setNumberOfPlayers(appSettings.getInteger(NUMBER_OF_PLAYERS));
        setShadowQuality(appSettings.getInteger(USE_SHADOWS));
        setUseNormals(appSettings.getBoolean(USE_NORMALS));
        setInvertY(appSettings.getBoolean(INVERT_Y));
        setShowInstructions(appSettings.getBoolean(SHOW_INSTRUCTIONS));
        setVolume(appSettings.containsKey(VOLUME) ? appSettings.getFloat(VOLUME) : volume);
        setFxVolume(appSettings.containsKey(FX) ? appSettings.getFloat(FX) : fxVolume);
        setLocale(appSettings.getString(LOCALE));
        setPlayerName(appSettings.getString(PLAYER_NAME));
        setGameType(appSettings.getInteger(GAME_TYPE));
        setMultiples(appSettings.getInteger(MULTIPLES));
        setMaxPoints(appSettings.getInteger(MAX_POINTS));
        setDifficulty(appSettings.getInteger(DIFFICULTY));
    }

    /**
     * Used when the Android file is first created, and written to it straight away;
     * setMaxPoints(0) stores 100 through its setter.
     */
    private void setDefaults() {
        setSetType(1);
        setTableType(1);
        setTableMaterial(1);
        setNumberOfPlayers(2);
        setShadowQuality(0);
        setUseNormals(true);
        setInvertY(false);
        setShowInstructions(true);
        setVolume(1f);
        setFxVolume(1f);
        setLocale("EN");
        setPlayerName("");
        setGameType(0);
        setMultiples(0);
        setMaxPoints(0);
        setDifficulty(0);
    }

    /**
     * Mexican Train uses players + 5, so 4 players give 9. Other game types pick a TileSet by
     * player count: up to 4 DOUBLE_SIX, 5 or 6 DOUBLE_NINE, more than 6 DOUBLE_TWELVE, and return
     * that set's value.
     */
    @Override
    public int getSetNumer() {
        int result;
        if (GameType.fromInteger(gameType) == GameType.MEXICAN_TRAIN) {
            result = numberOfPlayers + 6 - 1;
        } else {
            TileSet setNumber = TileSet.DOUBLE_SIX;
            if (numberOfPlayers > 6) {
                setNumber = TileSet.DOUBLE_TWELVE;
            } else if (numberOfPlayers > 4) {
                setNumber = TileSet.DOUBLE_NINE;
            }
            result = setNumber.getValue();
        }
        return result;
    }

    /**
     * Mexican Train always deals 10. Otherwise 2 or fewer players get 7, 3 to 6 players get 5, and
     * more than 6 get 10.
     */
    @Override
    public int getStartingHand() {
        int result;
        if (GameType.fromInteger(gameType) == GameType.MEXICAN_TRAIN) {
            result = 10;
        } else {
            result = 7;
            if (numberOfPlayers > 6) {
                result = 10;
            } else if (numberOfPlayers > 6) {
                result = 8;
            } else if (numberOfPlayers > 2) {
                result = 5;
            }
        }
        return result;
    }

    @Override
    public int getSetType() {
        return setType;
    }

    @Override
    public void setSetType(int setType) {
        this.setType = setType;
        // Only 0 is replaced; negative values are kept as given.
        if (this.setType == 0) {
            this.setType = 1;
        }
    }

    @Override
    public int getTableType() {
        return tableType;
    }

    @Override
    public void setTableType(int tableType) {
        this.tableType = tableType;
        if (this.tableType == 0) {
            this.tableType = 1;
        }
    }

    @Override
    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    @Override
    public void setNumberOfPlayers(int numberOfPlayers) {
        this.numberOfPlayers = numberOfPlayers;
        // Anything below 2, negatives included, becomes 2, so a 0 read from an empty store gives a
        // two-player game.
        if (this.numberOfPlayers < 2) {
            this.numberOfPlayers = 2;
        }
    }

    @Override
    public int getTableMaterial() {
        return tableMaterial;
    }

    @Override
    public void setTableMaterial(int tableMaterial) {
        this.tableMaterial = tableMaterial;
        if (this.tableMaterial == 0) {
            this.tableMaterial = 1;
        }
    }

    @Override
    public int getShadowQuality() {
        return shadowQuality;
    }

    @Override
    public void setShadowQuality(int shadowQuality) {
        this.shadowQuality = shadowQuality;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public void setLocale(String locale) {
        this.locale = locale;
        if (this.locale == null || this.locale.isEmpty()) {
            this.locale = DEFAULT_LOCALE;
            shadowQuality = 1;
        }
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public float getFxVolume() {
        return fxVolume;
    }

    @Override
    public void setFxVolume(float fxVolume) {
        this.fxVolume = fxVolume;
    }

    @Override
    public int getGameType() {
        return gameType;
    }

    @Override
    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    @Override
    public int getMultiples() {
        return multiples;
    }

    @Override
    public void setMultiples(int multiples) {
        this.multiples = multiples;
    }

    @Override
    public int getMaxPoints() {
        return maxPoints;
    }

    @Override
    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
        // Only exactly 0 maps to 100; negative values pass through unchanged.
        if (this.maxPoints == 0) {
            this.maxPoints = 100;
        }
    }

    @Override
    public boolean isUseNormals() {
        return useNormals;
    }

    @Override
    public void setUseNormals(boolean useNormals) {
        this.useNormals = useNormals;
    }

    @Override
    public String getPlayerName() {
        return playerName;
    }

    @Override
    public void setPlayerName(String playerName) {
        this.playerName = playerName == null ? "" : playerName;
    }

    @Override
    public int getDifficulty() {
        return difficulty;
    }

    @Override
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    @Override
    public boolean isInvertY() {
        return invertY;
    }

    @Override
    public void setInvertY(boolean invertY) {
        this.invertY = invertY;
    }

    @Override
    public boolean isShowInstructions() {
        return showInstructions;
    }

    @Override
    public void setShowInstructions(boolean showInstructions) {
        this.showInstructions = showInstructions;
    }
}
