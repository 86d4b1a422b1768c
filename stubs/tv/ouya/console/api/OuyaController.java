/*
 * Stand-in for the OUYA SDK's controller service (tv.ouya.console.api): no device is attached, so
 * every device id maps to player 0.
 */
package tv.ouya.console.api;

import android.content.Context;

public class OuyaController {

    private static Context context;

    public static void init(Context context) {
        OuyaController.context = context;
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static int getPlayerNumByDeviceId(int deviceId) {
        return 0;
    }
}
