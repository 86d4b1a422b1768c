/*
 * Holds constants that pair each controller button with an Android KeyEvent key code and a
 * readable label. The int and String fields are separate and are matched only by name. Input code
 * compares key codes against the BUTTON_ ints, and the labels are plain text.
 */
package dominoes.ouya;

import android.view.KeyEvent;

public class OuyaConstants {

    public static final int BUTTON_MENU = KeyEvent.KEYCODE_MENU;

    public static final int BUTTON_HOME = KeyEvent.KEYCODE_HOME;
    public static final String HOME_BUTTON = "Home button";

    /**
     * The controller letters differ from the KeyEvent letters: O maps to KEYCODE_BUTTON_A, A to
     * KEYCODE_BUTTON_B, and U (below) to KEYCODE_BUTTON_X. Key codes must therefore be compared
     * against these fields, not the KeyEvent names.
     */
    public static final int BUTTON_O = KeyEvent.KEYCODE_BUTTON_A;
    public static final String O_BUTTON = "O button";

    public static final int BUTTON_A = KeyEvent.KEYCODE_BUTTON_B;
    public static final String A_BUTTON = "A button";

    public static final String MENU_BUTTON = "Menu button";
    public static final String DPAD_BUTTON = "DPAD button";
    public static final String UP_BUTTON = "UP button";
    public static final String DOWN_BUTTON = "DOWN button";
    public static final String RIGHT_BUTTON = "RIGHT button";
    public static final String LEFT_BUTTON = "LEFT button";

    public static final int BUTTON_Y = KeyEvent.KEYCODE_BUTTON_Y;
    public static final String Y_BUTTON = "Y button";
    public static final int BUTTON_L1 = KeyEvent.KEYCODE_BUTTON_L1;
    public static final String L1_BUTTON = "L1 button";
    public static final int BUTTON_R1 = KeyEvent.KEYCODE_BUTTON_R1;
    public static final String R1_BUTTON = "R1 button";
    /**
     * L3 and R3 are bound to the left and right thumbstick button codes.
     */
    public static final int BUTTON_L3 = KeyEvent.KEYCODE_BUTTON_THUMBL;
    public static final String L3_BUTTON = "L3 button";
    public static final int BUTTON_R3 = KeyEvent.KEYCODE_BUTTON_THUMBR;
    public static final String R3_BUTTON = "R3 button";

    public static final int BUTTON_U = KeyEvent.KEYCODE_BUTTON_X;
    public static final String U_BUTTON = "U button";
    public static final int BUTTON_DPAD = KeyEvent.KEYCODE_DPAD_CENTER;
    public static final int BUTTON_DPAD_UP = KeyEvent.KEYCODE_DPAD_UP;
    public static final String UP_BUTTON_2 = "UP button 2";
    /**
     * Each _2 value is a bare integer rather than a KeyEvent constant. It gives the direction a
     * second code to match besides the KeyEvent one, with its own _2 label.
     */
    public static final int BUTTON_DPAD_UP_2 = 200;
    public static final int BUTTON_DPAD_DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    public static final String DOWN_BUTTON_2 = "DOWN button 2";
    public static final int BUTTON_DPAD_DOWN_2 = 208;
    public static final int BUTTON_DPAD_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    public static final String RIGHT_BUTTON_2 = "RIGHT button 2";
    public static final int BUTTON_DPAD_RIGHT_2 = 205;
    public static final int BUTTON_DPAD_LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
    public static final String LEFT_BUTTON_2 = "LEFT button 2";
    public static final int BUTTON_DPAD_LEFT_2 = 203;
    
    /**
     * Like the direction _2 codes, this is a bare integer that sits beside the KeyEvent-based
     * BUTTON_MENU and has its own label.
     */
    public static final int BUTTON_MENU_2 = 219;
    public static final String MENU_BUTTON_2 = "Menu button 2";

}
