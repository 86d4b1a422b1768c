/*
 * Stand-in for the OUYA SDK's billing and sign-in facade (tv.ouya.console.api). It answers from its
 * own state and checks no key: no gamer signed in, no receipts (unpaid) and an empty product
 * catalogue. Only a test's own call adds a gamer, a receipt or a product, or makes the service
 * unreachable, in which case every request fails.
 */
package tv.ouya.console.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OuyaFacade {

    public static final int ERROR_UNREACHABLE = 2000;
    private static final OuyaFacade INSTANCE = new OuyaFacade();

    private Bundle developerInfo;
    private boolean reachable = true;
    private GamerInfo gamer;
    private final List<Receipt> receipts = new ArrayList<Receipt>();
    private final List<Product> catalogue = new ArrayList<Product>();
    private final List<int[]> activityResults = new ArrayList<int[]>();

    public static OuyaFacade getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Bundle developerInfo) {
        this.developerInfo = developerInfo;
    }

    public boolean isInitialized() {
        return developerInfo != null;
    }

    public Bundle getDeveloperInfo() {
        return developerInfo;
    }

    public void shutdown() {
        developerInfo = null;
    }

    /** Test call: forgets what earlier tests added. */
    public void reset() {
        developerInfo = null;
        reachable = true;
        gamer = null;
        receipts.clear();
        catalogue.clear();
        activityResults.clear();
    }

    /** Test call. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** Test call. */
    public void signIn(GamerInfo gamer) {
        this.gamer = gamer;
    }

    /** Test call. */
    public void addReceipt(Receipt receipt) {
        receipts.add(receipt);
    }

    /** Test call. */
    public void addProduct(Product product) {
        catalogue.add(product);
    }

    public void requestGamerInfo(Context context, OuyaResponseListener<GamerInfo> listener) {
        if (!reachable || gamer == null) {
            listener.onFailure(reachable ? 0 : ERROR_UNREACHABLE, "No gamer signed in", new Bundle());
        } else {
            listener.onSuccess(gamer);
        }
    }

    public void requestReceipts(Context context, OuyaResponseListener<Collection<Receipt>> listener) {
        if (reachable) {
            listener.onSuccess(new ArrayList<Receipt>(receipts));
        } else {
            listener.onFailure(ERROR_UNREACHABLE, "Service unreachable", new Bundle());
        }
    }

    public void requestProductList(Context context, List<Purchasable> purchasables,
                                   OuyaResponseListener<List<Product>> listener) {
        if (!reachable) {
            listener.onFailure(ERROR_UNREACHABLE, "Service unreachable", new Bundle());
            return;
        }
        List<Product> products = new ArrayList<Product>();
        for (Purchasable purchasable : purchasables) {
            for (Product product : catalogue) {
                if (product.getIdentifier().equals(purchasable.getProductId())) {
                    products.add(product);
                }
            }
        }
        listener.onSuccess(products);
    }

    public boolean processActivityResult(int requestCode, int resultCode, Intent data) {
        activityResults.add(new int[]{requestCode, resultCode});
        return false;
    }

    public List<int[]> getActivityResults() {
        return activityResults;
    }
}
