/*
 * Calls from the game into the Android host: purchase, product lookup by id, and listener
 * registration.
 */
package dominoes.ouya.interfaces;

public interface IAndroidBridge {
    public void purchaseFullGame();
    
    public void getProduct(String id);
    
    public void setInputListeners(IOuyaInputListener keyListener, IOuyaInputListener controllerListener, IOuyaInputListener purchaseListener); 
}
