/*
 * Hosts the dominoes game as a jMonkeyEngine fragment inside a fullscreen activity and connects it
 * to the OUYA console services. The activity initializes the OUYA facade with a developer id and a
 * key read from a raw resource, then forwards controller stick and trigger motion to the fragment.
 * The fragment registers itself as the game's Android bridge, fetches the player's username,
 * checks purchase receipts to unlock the full game, and fetches product data. Product and receipt
 * lists survive recreation through the saved-instance bundle, and input is fanned out to up to
 * three listeners the game registers.
 */
package com.valbeto.dominoes;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jme3.app.AndroidHarnessFragment;

import dominoes.ouya.DominoGame;
import dominoes.ouya.interfaces.IAndroidBridge;
import dominoes.ouya.interfaces.IOuyaInputListener;

import game.dominoes.interfaces.IDominoGame;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import tv.ouya.console.api.CancelIgnoringOuyaResponseListener;
import tv.ouya.console.api.GamerInfo;
import tv.ouya.console.api.OuyaController;
import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.OuyaResponseListener;
import tv.ouya.console.api.Product;
import tv.ouya.console.api.Purchasable;
import tv.ouya.console.api.Receipt;

public class MainActivity extends Activity {

    private static final String DEV_ID = "00000000-0000-0000-0000-000000000000";
    /**
     * Looked up from the inflated layout in onCreate; onGenericMotionEvent and onSaveInstanceState
     * reach the game only through it.
     */
    private JmeFragment jmeFragment;

    /**
     * Runs the jME application and also serves as the bridge the game calls back into for input
     * listeners and purchases.
     */
    public static class JmeFragment extends AndroidHarnessFragment implements IAndroidBridge {

        private static final String PRODUCTS_INSTANCE_STATE_KEY = "Products";
        private static final String RECEIPTS_INSTANCE_STATE_KEY = "Receipts";
        /**
         * Holds the single product identifier requested from the store; the receipt listener
         * checks for the same "domFull" identifier to decide whether to unlock.
         */
        private static final List<Purchasable> PRODUCT_IDENTIFIER_LIST = Arrays.asList(
                new Purchasable("domFull"));
        /**
         * Null until products are fetched or restored; onCreate uses null to decide whether a
         * product request is still needed.
         */
        private List<Product> mProductList;
        private List<Receipt> mReceiptList;
        private IOuyaInputListener cameraListener;
        private IOuyaInputListener controllerListener;
        private IOuyaInputListener gameMenuListener;

        /**
         * The harness reads these fields when it starts the engine. appClass must name DominoGame,
         * because onCreate casts getJmeApplication() to that type.
         */
        public JmeFragment() {
            this.appClass = "dominoes.ouya.DominoGame";
            this.eglBitsPerPixel = 24;
            this.eglAlphaBits = 0;
            this.eglDepthBits = 16;
            this.eglSamples = 4;
            this.eglStencilBits = 0;
            this.frameRate = -1;
            this.maxResolutionDimension = -1;
            this.joystickEventsEnabled = false;
            this.keyEventsEnabled = true;
            this.mouseEventsEnabled = false;
            this.finishOnAppStop = true;
            this.handleExitHook = true;
            this.exitDialogTitle = "Do you want to exit?";
            this.exitDialogMessage = "Use your home key to bring this app into the background or exit to terminate it.";
            this.splashPicID = R.drawable.splash;
        }

        @Override
        public void onSaveInstanceState (Bundle outState) {
            if (mProductList != null) {
                outState.putParcelableArray(PRODUCTS_INSTANCE_STATE_KEY,
                        mProductList.toArray(new Product[mProductList.size()]));
            }
            if (mReceiptList != null) {
                outState.putParcelableArray(RECEIPTS_INSTANCE_STATE_KEY,
                        mReceiptList.toArray(new Receipt[mReceiptList.size()]));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            ((DominoGame) getJmeApplication()).setAndroidBridge(this);
            
            OuyaFacade.getInstance().requestGamerInfo(getActivity(), new CancelIgnoringOuyaResponseListener<GamerInfo>() {
                @Override
                public void onSuccess(GamerInfo gamerInfo) {
                    ((DominoGame) getJmeApplication()).setUserName(gamerInfo.getUsername());
                }

                @Override
                public void onFailure(int errorCode, String errorMessage, Bundle errorBundle) {
                    Log.i("Multi Dominoes", "Error retrieving username");
                }
            });
            
            // Rebuilds both lists from the parcelable arrays saved in onSaveInstanceState, casting
            // each element back to its concrete type.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(PRODUCTS_INSTANCE_STATE_KEY)) {
                    Parcelable[] productArray = savedInstanceState.getParcelableArray(PRODUCTS_INSTANCE_STATE_KEY);
                    mProductList = new ArrayList<Product>(productArray.length);
                    for (Parcelable product : productArray) {
                        mProductList.add((Product) product);
                    }
                }
                if (savedInstanceState.containsKey(RECEIPTS_INSTANCE_STATE_KEY)) {
                    Parcelable[] receiptArray = savedInstanceState.getParcelableArray(RECEIPTS_INSTANCE_STATE_KEY);
                    mReceiptList = new ArrayList<Receipt>(receiptArray.length);
                    for (Parcelable receipt : receiptArray) {
                        mReceiptList.add((Receipt) receipt);
                    }
                }
            }
                        
            // Receipts are always re-requested, even when restored. The restored list is used only
            // as the fallback in the listener's onFailure.
            OuyaFacade.getInstance().requestReceipts(getActivity(), receiptListListener);
                        
            // Products are fetched only when none were restored, so a recreated fragment with
            // saved products makes no new request.
            if (mProductList == null) {
                requestProducts();
            }
        }
        
        /**
         * The success callback replaces the whole list. The failure callback shows the error code
         * and message in a long toast and leaves the list unchanged.
         */
        private synchronized void requestProducts() {
            Log.d("Dominoes", "Requesting products");
            OuyaFacade.getInstance().requestProductList(getActivity(), PRODUCT_IDENTIFIER_LIST, new CancelIgnoringOuyaResponseListener<List<Product>>() {
                @Override
                public void onSuccess(List<Product> products) {
                    mProductList = products;
                }

                @Override
                public void onFailure(int i, String string, Bundle bundle) {
                    Toast.makeText(JmeFragment.this.getActivity(),
                            "Could not fetch product information (error " + i + ": " + string + ")", Toast.LENGTH_LONG).show();
                }
            });
        }
        
        /**
         * A field rather than an anonymous argument so the same listener handles every receipt
         * request.
         */
        private final OuyaResponseListener<Collection<Receipt>> receiptListListener = new OuyaResponseListener<Collection<Receipt>>() {

            @Override
            public void onSuccess(Collection<Receipt> result) {
                // Copies the result into a fresh list so later saves use the latest receipts, then
                // unlocks the game for each matching receipt. Two matching receipts would call
                // unlock twice.
                mReceiptList = new ArrayList<Receipt>(result);
                for (Receipt r : result) {
                        if (r.getIdentifier().equals("domFull")) {
                            IDominoGame game = (IDominoGame) getJmeApplication();
                            game.unlock();
                        }
                    }
            }

            @Override
            public void onFailure(int i, String string, Bundle bundle) {
                Log.i("@@CACA","NOPE!");
                // Without a fresh answer, restored receipts decide the unlock. If none match
                // "domFull", the list is dropped, so the next save writes no receipts key.
                boolean found = false;
                // Fall back to the receipts restored from the saved state
                if (mReceiptList != null) {
                    for (Receipt r : mReceiptList) {
                        if (r.getIdentifier().equals("domFull")) {
                            IDominoGame game = (IDominoGame) getJmeApplication();
                            game.unlock();
                            found = true;
                            break;
                        }
                    }                    
                }
                if (!found) {
                    if (mReceiptList != null) {
                        mReceiptList.clear();
                        mReceiptList = null;
                    }
                }
                Log.d("Error", string);
            }

            @Override
            public void onCancel() {
                Log.i("@@CACA","ca!");
                Log.d("Info", "Cancelled checking receipts");
            }
            
        };

        /**
         * Forwards the key to each registered listener in a fixed order: camera, controller, game
         * menu. Unset slots are skipped.
         */
        public void onKeyDown(int keyNumber) {
            if (cameraListener != null)    cameraListener.onKeyDown(keyNumber);
            if (controllerListener != null)    controllerListener.onKeyDown(keyNumber);
            if (gameMenuListener != null)    gameMenuListener.onKeyDown(keyNumber);
        }
        
        /**
         * Receives the six axis values from MainActivity.onGenericMotionEvent and passes them
         * unchanged to every non-null listener.
         */
        public void updatePlayerInput(float LS_X, float LS_Y, float RS_X, float RS_Y, float L2, float R2) {
            if (cameraListener != null)    cameraListener.updatePlayerInput(LS_X, LS_Y, RS_X, RS_Y, L2, R2);
            if (controllerListener != null)     controllerListener.updatePlayerInput(LS_X, LS_Y, RS_X, RS_Y, L2, R2);
            if (gameMenuListener != null)     gameMenuListener.updatePlayerInput(LS_X, LS_Y, RS_X, RS_Y, L2, R2);
        }

        public void getProduct(String productId) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void purchaseFullGame() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Replaces all three listeners at once. Passing null for a slot stops that listener from
         * receiving key and axis events.
         */
        public void setInputListeners(IOuyaInputListener cameraInput, IOuyaInputListener controllerInput, IOuyaInputListener gameMenuInput) {
            cameraListener = cameraInput;
            controllerListener = controllerInput;
            gameMenuListener = gameMenuInput;
        }
    }

    /**
     * Sets the root java.util.logging logger to INFO, which hides FINE and lower messages from
     * every logger that inherits the root level.
     */
    public MainActivity() {
        Logger globalLogger = LogManager.getLogManager().getLogger("");
        globalLogger.setLevel(Level.INFO);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle developerInfo = new Bundle();
        developerInfo.putString("tv.ouya.developer_id", DEV_ID);
        byte[] appKey = loadApplicationKey();
        developerInfo.putByteArray("tv.ouya.developer_public_key", appKey);

        // The facade is initialized before super.onCreate and setContentView. Either can create
        // the fragment, whose onCreate immediately calls into the facade.
        OuyaFacade.getInstance().init(this, developerInfo);
        
        super.onCreate(savedInstanceState);
        
        // Controller initialization follows super.onCreate, since it takes the activity as its
        // context.
        OuyaController.init(this);

        // The window feature is requested before setContentView, because Android rejects feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);

        FragmentManager fm = getFragmentManager();
        // Finds the fragment declared in the main layout under the jmeFragment id.
        jmeFragment = (JmeFragment) fm.findFragmentById(R.id.jmeFragment);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        OuyaFacade ouyaFacade = OuyaFacade.getInstance();
        if (ouyaFacade != null) {
            if (ouyaFacade.processActivityResult(requestCode, resultCode, data)) {

            }
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Maps the event's device to a player number.
        OuyaController.getPlayerNumByDeviceId(event.getDeviceId());

        // Left stick uses the X and Y axes, right stick uses Z and RZ, and the triggers use their
        // own trigger axes.
        float LS_X = event.getAxisValue(MotionEvent.AXIS_X);
        float LS_Y = event.getAxisValue(MotionEvent.AXIS_Y);
        float RS_X = event.getAxisValue(MotionEvent.AXIS_Z);
        float RS_Y = event.getAxisValue(MotionEvent.AXIS_RZ);
        float L2 = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        float R2 = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);

        jmeFragment.updatePlayerInput(LS_X, LS_Y, RS_X, RS_Y, L2, R2);
        
        // Returning true marks every generic motion event as consumed.
        return true;
    }
    
    @Override
    protected void onDestroy() {
        // Shuts the facade down before the activity's own teardown.
        OuyaFacade.getInstance().shutdown();

        super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        if (jmeFragment != null) {
            // Adds the fragment's product and receipt arrays to the activity's bundle under the
            // fragment's keys.
            jmeFragment.onSaveInstanceState(outState);
        }
    }

    private byte[] loadApplicationKey() {
        byte[] applicationKey;
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.key);
            // The buffer is sized from available() and filled by a single read.
            applicationKey = new byte[inputStream.available()];
            inputStream.read(applicationKey);
            inputStream.close();
        } catch (Exception e) {
            Log.e("Multi Dominoes", "Unable to load application key", e);
            applicationKey = null;
        }
        return applicationKey;
    }

}
