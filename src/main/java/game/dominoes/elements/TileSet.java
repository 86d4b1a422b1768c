/*
 * Lists the domino set sizes by their highest pip count and maps an integer back to a set.
 */
package game.dominoes.elements;

public enum TileSet {

    DOUBLE_SIX(6), DOUBLE_NINE(9),
    DOUBLE_TWELVE(12), DOUBLE_FIFTEEN(15),
    DOUBLE_EIGHTEEN(18);
    private final int value;

    private TileSet(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static TileSet getSet(int newSet) {
        TileSet setToReturn;
        switch (newSet) {

            case 9:
                setToReturn = DOUBLE_NINE;
                break;
            case 12:
                setToReturn = DOUBLE_TWELVE;
                break;
            case 15:
                setToReturn = DOUBLE_FIFTEEN;
                break;
            case 18:
                setToReturn = DOUBLE_EIGHTEEN;
                break;
            // Only 9, 12, 15 and 18 are matched exactly; any other value, including 6, 0 or a
            // negative, falls back to DOUBLE_SIX.
            default:
                setToReturn = DOUBLE_SIX;
                break;
        }
        return setToReturn;
    }
}
