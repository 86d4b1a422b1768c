/*
 * Callback for controller input: six analog axis values, and key-down codes.
 */
package dominoes.ouya.interfaces;

public interface IOuyaInputListener {
    public void updatePlayerInput(float LX, float LY, float RX, float RY, float LT, float RT);
    public void onKeyDown(int keyCode);
}
