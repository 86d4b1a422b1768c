package game.dominoes.interfaces;

/**
 * Callback with no arguments or result, run through Invoke; IPlayerInput takes one.
 */
public interface SimpleInterface {

    void Invoke();
}
