/*
 * Menu contract: takes the game flow, reports whether it is open, and configures app states.
 */
package game.dominoes.interfaces;

import com.jme3.app.Application;

import game.dominoes.abstracts.AbstractGameFlow;

public interface IGameMenu {

    void setGameFlow(AbstractGameFlow gameFlow);

    boolean isMenuOpen();

    void configureAppStates(Application app);
}
