/*
 * Routes released OUYA controller buttons to two listeners. Every mapped button goes to gameMenu
 * first, and the same code goes on to controllerPlayerInput unless pause is set. The constructor
 * binds each key code to a named mapping and registers this listener for all of them; onAction
 * turns the names back into codes. Y and both menu buttons reach only gameMenu, as BUTTON_MENU,
 * and toggle pause.
 */
package dominoes.ouya;

import com.jme3.input.InputManager;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;

import dominoes.ouya.interfaces.IOuyaInputListener;

import game.dominoes.interfaces.IGameMenu;

/**
 * Listens for OUYA game controller buttons pressed
 */
public class OuyaButtonListener implements ActionListener {
    /**
     * While set, gameMenu still gets every key but controllerPlayerInput gets none. Y or the menu
     * button toggles it, A clears it, and an O that closes the menu clears it once gameMenu has
     * handled that O.
     */
    private boolean pause;
    private final InputManager inputManager;
    private final IOuyaInputListener gameMenu;
    private final IOuyaInputListener controllerPlayerInput;
    
    public OuyaButtonListener(InputManager inputManager, IOuyaInputListener gameMenu, IOuyaInputListener controllerPlayerInput)    {
        this.inputManager = inputManager;
        this.gameMenu = gameMenu;
        this.controllerPlayerInput = controllerPlayerInput;
        
        this.inputManager.addMapping("O button", new KeyTrigger(OuyaConstants.BUTTON_O));
        this.inputManager.addMapping("Y button", new KeyTrigger(OuyaConstants.BUTTON_Y));
        this.inputManager.addMapping("A button", new KeyTrigger(OuyaConstants.BUTTON_A));
        this.inputManager.addMapping("UP button", new KeyTrigger(OuyaConstants.BUTTON_DPAD_UP));
        this.inputManager.addMapping("DOWN button", new KeyTrigger(OuyaConstants.BUTTON_DPAD_DOWN));
        this.inputManager.addMapping("LEFT button", new KeyTrigger(OuyaConstants.BUTTON_DPAD_LEFT));
        this.inputManager.addMapping("RIGHT button", new KeyTrigger(OuyaConstants.BUTTON_DPAD_RIGHT));
        // The second D-pad and menu codes get names that extend the first ones, so the contains
        // checks in onAction route both to one branch; a new name must not contain another
        // branch's text.
        this.inputManager.addMapping("UP button 2", new KeyTrigger(OuyaConstants.BUTTON_DPAD_UP_2));
        this.inputManager.addMapping("DOWN button 2", new KeyTrigger(OuyaConstants.BUTTON_DPAD_DOWN_2));
        this.inputManager.addMapping("LEFT button 2", new KeyTrigger(OuyaConstants.BUTTON_DPAD_LEFT_2));
        this.inputManager.addMapping("RIGHT button 2", new KeyTrigger(OuyaConstants.BUTTON_DPAD_RIGHT_2));
        this.inputManager.addMapping("Menu button", new KeyTrigger(OuyaConstants.BUTTON_MENU));
        this.inputManager.addMapping("Menu button 2", new KeyTrigger(OuyaConstants.BUTTON_MENU_2));
        this.inputManager.addListener(this, "O button");
        this.inputManager.addListener(this, "Y button");
        this.inputManager.addListener(this, "A button");
        this.inputManager.addListener(this, "UP button");
        this.inputManager.addListener(this, "DOWN button");
        this.inputManager.addListener(this, "LEFT button");
        this.inputManager.addListener(this, "RIGHT button");
        this.inputManager.addListener(this, "UP button 2");
        this.inputManager.addListener(this, "DOWN button 2");
        this.inputManager.addListener(this, "LEFT button 2");
        this.inputManager.addListener(this, "RIGHT button 2");
        this.inputManager.addListener(this, "Menu button");
        this.inputManager.addListener(this, "Menu button 2");
    }
    
    public void cleanup()   {
        // clearMappings removes every mapping on this InputManager, not only the ones added here,
        // so bindings made by other code are lost as well.
        inputManager.clearMappings();
        inputManager.removeListener(this);
    }
    
    @Override
    public void onAction(String name, boolean keyPressed, float tpf) {
        // Only releases act and presses are ignored, so one tap gives one call on each listener.
        if (!keyPressed) {
            System.out.println("name: " + name);
            if (name.equals("O button")) {
                gameMenu.onKeyDown(OuyaConstants.BUTTON_O);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(OuyaConstants.BUTTON_O);
                } else {
                    // gameMenu must also implement IGameMenu, or this cast throws
                    // ClassCastException.
                    pause = ((IGameMenu) gameMenu).isMenuOpen();
                }
            } else if (name.equals("A button")) {
                gameMenu.onKeyDown(OuyaConstants.BUTTON_A);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(OuyaConstants.BUTTON_A);
                } else {
                    pause = false;
                }
            } else if (name.contains("UP button")) {
                // Both D-pad code sets are passed on as the first set's codes, so listeners only
                // handle BUTTON_DPAD_UP and its siblings.
                gameMenu.onKeyDown(OuyaConstants.BUTTON_DPAD_UP);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(OuyaConstants.BUTTON_DPAD_UP);
                }
            } else if (name.contains("DOWN button")) {
                gameMenu.onKeyDown(OuyaConstants.BUTTON_DPAD_DOWN);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(OuyaConstants.BUTTON_DPAD_DOWN);
                }
            } else if (name.contains("LEFT button")) {
                gameMenu.onKeyDown(OuyaConstants.BUTTON_DPAD_LEFT);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(OuyaConstants.BUTTON_DPAD_LEFT);
                }
            } else if (name.contains("RIGHT button")) {
                gameMenu.onKeyDown(OuyaConstants.BUTTON_DPAD_RIGHT);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(OuyaConstants.BUTTON_DPAD_RIGHT);
                }
            } else if (name.equals("Y button") || name.contains("Menu button")) {
                // Y is reported to gameMenu as BUTTON_MENU, not BUTTON_Y, and pause flips only
                // after gameMenu has handled the key.
                gameMenu.onKeyDown(OuyaConstants.BUTTON_MENU);
                pause = !pause;
            }
            
        }
    }
}
