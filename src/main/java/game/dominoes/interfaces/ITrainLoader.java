package game.dominoes.interfaces;

/**
 * Declares no members, so implementing it adds no obligations.
 */
public interface ITrainLoader {
}
