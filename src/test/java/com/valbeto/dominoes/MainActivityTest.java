/*
 * Runs MainActivity under Robolectric against the OUYA facade and checks what launching it sets
 * up: the facade's developer info, the controller, a full-screen window with no title, and a
 * JmeFragment whose DominoGame gets the fragment as its bridge. Further tests cover unlocking from
 * a domFull receipt, the gamer name, the toast on a failed product request, products and receipts
 * surviving recreation, and six controller axes reaching the registered listeners and moving the
 * camera. Each test starts from a reset facade and a relocked game, because the unlocked flag is
 * static and outlives a single activity.
 */
package com.valbeto.dominoes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.jme3.renderer.Camera;
import com.jme3.scene.CameraNode;
import com.jme3.scene.Node;

import dominoes.ouya.CameraControl;
import dominoes.ouya.ControllerPlayerInput;
import dominoes.ouya.DominoGame;
import dominoes.ouya.interfaces.IOuyaInputListener;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import tv.ouya.console.api.GamerInfo;
import tv.ouya.console.api.OuyaController;
import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.Product;
import tv.ouya.console.api.Receipt;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The facade is a singleton, so the instance taken here is the one MainActivity talks to; it
     * is reset before each test rather than replaced.
     */
    private final OuyaFacade facade = OuyaFacade.getInstance();

    /**
     * Reads a private field by reflection; owner must be the class that declares the field, since
     * getDeclaredField sees only that class's own fields and not inherited ones.
     */
    private static Object get(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * DominoGame.unlocked is static, so a test that unlocked it would leave later tests unlocked;
     * passing null as the target works only because the field is static.
     */
    private static void lock() throws Exception {
        Field field = DominoGame.class.getDeclaredField("unlocked");
        field.setAccessible(true);
        field.set(null, false);
    }

    /**
     * The fragment is looked up by its layout id, so it exists only after setup has inflated the
     * activity's layout.
     */
    private static MainActivity.JmeFragment fragment(Activity activity) {
        return (MainActivity.JmeFragment) activity.getFragmentManager().findFragmentById(R.id.jmeFragment);
    }

    @Before
    public void unpaidAndSignedOut() throws Exception {
        facade.reset();
        lock();
    }

    @Test
    public void launchInitialisesTheStoreAndControllerAndHandsTheFragmentToTheLockedGame() throws Exception {
        // setup drives the activity through create, start and resume, so the store, the controller
        // and the fragment are all in place before the asserts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        Bundle developer = facade.getDeveloperInfo();
        assertEquals("00000000-0000-0000-0000-000000000000", developer.getString("tv.ouya.developer_id"));
        // The public key handed to the facade must match the app's raw key resource byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/key.der")), developer.getByteArray("tv.ouya.developer_public_key"));
        assertTrue(OuyaController.isInitialized());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        MainActivity.JmeFragment fragment = fragment(activity);
        assertNotNull(fragment.getView());
        DominoGame game = (DominoGame) fragment.getJmeApplication();
        // assertSame proves the game holds the fragment object itself as its androidBridge.
        assertSame(fragment, get(DominoGame.class, game, "androidBridge"));
        assertFalse(DominoGame.isUnlocked());
        // No gamer signed in: only logged.
        assertNull(get(DominoGame.class, game, "userName"));
        assertTrue(ShadowLog.getLogsForTag("Multi Dominoes").stream().anyMatch(log -> log.msg.equals("Error retrieving username")));

        // Activity results go on to the facade unchanged: the request code 7 and RESULT_OK come
        // back as the first recorded pair.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertArrayEquals(new int[]{7, Activity.RESULT_OK}, facade.getActivityResults().get(0));
        // Destroying the activity shuts the facade down.
        controller.destroy();
        assertFalse(facade.isInitialized());
    }

    @Test
    public void aFullGameReceiptUnlocksAndTheGamerNameReachesTheGame() throws Exception {
        // Both are placed in the facade before launch, so the receipt check and the gamer lookup
        // run during setup.
        facade.addReceipt(new Receipt("domFull"));
        facade.signIn(new GamerInfo("ana"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(DominoGame.isUnlocked());
        assertEquals("ana", get(DominoGame.class, fragment(activity).getJmeApplication(), "userName"));
    }

    @Test
    public void aFailedProductRequestShowsAToast() throws Exception {
        // With the store unreachable the product request fails; the activity reports it with a
        // toast and the game stays locked.
        facade.setReachable(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not fetch product information"));
        assertFalse(DominoGame.isUnlocked());
    }

    @Test
    public void savedProductsAndReceiptsComeBackAndStillUnlockWhenTheStoreFails() throws Exception {
        facade.addReceipt(new Receipt("domFull"));
        facade.addProduct(new Product("domFull"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(DominoGame.isUnlocked());

        // Relocking and making the store unreachable means the unlock after recreate can only come
        // from the product and receipt lists the fragment restores into mProductList and
        // mReceiptList.
        lock();
        facade.setReachable(false);
        controller.recreate();
        MainActivity.JmeFragment fragment = fragment(controller.get());
        assertEquals(1, ((List<?>) get(MainActivity.JmeFragment.class, fragment, "mProductList")).size());
        assertEquals("domFull", ((List<Receipt>) get(MainActivity.JmeFragment.class, fragment, "mReceiptList")).get(0).getIdentifier());
        assertTrue(DominoGame.isUnlocked());
        // Unlike a failed first launch, the restored lists leave no toast behind.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aMotionEventHandsItsSixAxesToTheListenersTheGameRegistered() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The camera node hangs 11 units out along x from the target, and the CameraControl added
        // to the target moves both.
        CameraControl camera = new CameraControl();
        Node target = new Node("Camera Target");
        CameraNode cameraNode = new CameraNode("Main Camera", new Camera(640, 480));
        target.attachChild(cameraNode);
        cameraNode.setLocalTranslation(11, 0, 0);
        camera.SetCameraNode(cameraNode);
        target.addControl(camera);
        // The menu listener copies what it receives into seen, in the order lx, ly, rx, ry, lt,
        // rt, so all six values can be checked at once.
        float[] seen = new float[6];
        IOuyaInputListener menu = new IOuyaInputListener() {
            @Override
            public void updatePlayerInput(float lx, float ly, float rx, float ry, float lt, float rt) {
                float[] values = {lx, ly, rx, ry, lt, rt};
                System.arraycopy(values, 0, seen, 0, 6);
            }

            @Override
            public void onKeyDown(int keyCode) {
            }
        };
        // The camera, the player input and the menu listener are all registered with the fragment
        // before the event is sent.
        fragment(activity).setInputListeners(camera, new ControllerPlayerInput(), menu);

        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        float[] axes = {0.1f, 0.2f, 0.9f, 0.4f, 0.5f, 0.6f};
        // The axes map in listener order: X and Y are the left stick, Z and RZ the right stick,
        // then the left and right triggers, so rx is 0.9 and lt is 0.5.
        int[] axisIds = {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
                MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER};
        for (int i = 0; i < 6; i++) {
            coords.setAxisValue(axisIds[i], axes[i]);
        }
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties,
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 3, 0, 0x01000010, 0);
        // true means the activity consumed the event.
        assertTrue(activity.onGenericMotionEvent(event));
        assertArrayEquals(axes, seen, 1e-6f);

        // The right stick turns the camera target and L2 moves the camera out.
        float yaw = target.getLocalRotation().toAngles(null)[1];
        // Baselines are read after the event and before the update, so the asserted change is what
        // a single 0.016 s update does with the stored axes.
        float distance = cameraNode.getLocalTranslation().x;
        target.updateLogicalState(0.016f);
        // With rx at 0.9 one update turns the yaw by 0.09 rad, and with lt at 0.5 the camera moves
        // 0.25 units further out along x.
        assertEquals(yaw + 0.09f, target.getLocalRotation().toAngles(null)[1], 1e-4f);
        assertEquals(distance + 0.25f, cameraNode.getLocalTranslation().x, 1e-4f);
    }
}
