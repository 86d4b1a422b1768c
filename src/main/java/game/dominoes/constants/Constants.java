/*
 * Shared tuning values for tile height, hand distance and tolerance.
 */
package game.dominoes.constants;

public class Constants {

    public static final float FLIPPED_TILE_HEIGHT = 0.15f;

    public static final float HAND_DISTANCE = 13;

    public static final float EPSILON = 0.25f;
}
