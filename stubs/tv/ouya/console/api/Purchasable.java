/*
 * Stand-in for the OUYA SDK's product identifier (tv.ouya.console.api).
 */
package tv.ouya.console.api;

public class Purchasable {

    private final String productId;

    public Purchasable(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
