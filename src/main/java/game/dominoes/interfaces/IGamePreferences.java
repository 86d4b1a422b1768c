package game.dominoes.interfaces;

import com.jme3.system.AppSettings;

/**
 * Stored game options. getMultiples has a setter, but getSetNumer and getStartingHand do not, so
 * those two are only read through this interface. save reports its outcome as a
 * boolean.
 */
public interface IGamePreferences {

    int getTableMaterial();

    void setTableMaterial(int material);

    int getTableType();

    void setTableType(int Type);

    int getSetType();

    void setSetType(int Type);

    int getSetNumer();

    int getMaxPoints();

    void setMaxPoints(int points);

    int getMultiples();

    void setMultiples(int multiples);

    int getStartingHand();

    String getPlayerName();

    void setPlayerName(String name);

    int getDifficulty();

    void setDifficulty(int Difficulty);

    int getGameType();

    void setGameType(int type);

    String getLocale();

    void setLocale(String Locale);

    int getNumberOfPlayers();

    void setNumberOfPlayers(int count);

    int getShadowQuality();

    void setShadowQuality(int shadowQuality);

    float getVolume();

    void setVolume(float volume);

    float getFxVolume();

    void setFxVolume(float fxVolume);

    boolean isUseNormals();

    void setUseNormals(boolean useNormals);

    boolean isInvertY();

    void setInvertY(boolean invertY);

    boolean isShowInstructions();

    void setShowInstructions(boolean showInstructions);
    
    boolean save(AppSettings settings);
}
