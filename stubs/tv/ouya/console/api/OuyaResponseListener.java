/*
 * Stand-in for the OUYA SDK's response listener (tv.ouya.console.api), which no registry serves.
 */
package tv.ouya.console.api;

import android.os.Bundle;

public interface OuyaResponseListener<T> {

    void onSuccess(T result);

    void onFailure(int errorCode, String errorMessage, Bundle errorBundle);

    void onCancel();
}
