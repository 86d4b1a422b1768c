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
        
        // Each control is bound to the key code it later forwards. Each arrow has a second binding
        // ("... 2") that onAction handles in the same branch.
        this.inputManager.addMapping("O button", new KeyTrigger(96));
        this.inputManager.addMapping("Y button", new KeyTrigger(100));
        this.inputManager.addMapping("A button", new KeyTrigger(97));
        this.inputManager.addMapping("UP button", new KeyTrigger(19));
        this.inputManager.addMapping("DOWN button", new KeyTrigger(20));
        this.inputManager.addMapping("LEFT button", new KeyTrigger(21));
        this.inputManager.addMapping("RIGHT button", new KeyTrigger(22));
        this.inputManager.addMapping("UP button 2", new KeyTrigger(200));
        this.inputManager.addMapping("DOWN button 2", new KeyTrigger(208));
        this.inputManager.addMapping("LEFT button 2", new KeyTrigger(203));
        this.inputManager.addMapping("RIGHT button 2", new KeyTrigger(205));
        this.inputManager.addMapping("Menu button", new KeyTrigger(82));
        this.inputManager.addMapping("Menu button 2", new KeyTrigger(219));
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
    
    /**
     * clearMappings removes every mapping on the input manager, not only those added here.
     */
    public void cleanup()   {
        inputManager.clearMappings();
        inputManager.removeListener(this);
    }
    
    @Override
    public void onAction(String name, boolean keyPressed, float tpf) {
        // Acts on release only; press events are ignored.
        if (!keyPressed) {
            System.out.println("name: " + name);
            if (name.equals("O button")) {
                gameMenu.onKeyDown(96);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(96);
                } else {
                    pause = ((IGameMenu) gameMenu).isMenuOpen();
                }
            } else if (name.equals("A button")) {
                gameMenu.onKeyDown(97);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(97);
                } else {
                    pause = false;
                }
            } else if (name.contains("UP button")) {
                gameMenu.onKeyDown(19);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(19);
                }
            } else if (name.contains("DOWN button")) {
                gameMenu.onKeyDown(20);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(20);
                }
            } else if (name.contains("LEFT button")) {
                gameMenu.onKeyDown(21);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(21);
                }
            } else if (name.contains("RIGHT button")) {
                gameMenu.onKeyDown(22);
                if (!pause) {
                    controllerPlayerInput.onKeyDown(22);
                }
            } else if (name.equals("Y button") || name.contains("Menu button")) {
                gameMenu.onKeyDown(82);
                pause = !pause ? true : false;
            }
            
        }
    }
}
