/*
 * Stand-in for jME's Android harness fragment (jme3-android), which no registry serves. It holds
 * the configuration fields that subclasses set and creates the appClass application in onCreate,
 * but it renders nothing and starts no engine.
 */
package com.jme3.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AndroidHarnessFragment extends Fragment {

    protected String appClass = "jme3test.android.Test";
    protected int eglBitsPerPixel = 24;
    protected int eglAlphaBits = 0;
    protected int eglDepthBits = 16;
    protected int eglSamples = 0;
    protected int eglStencilBits = 0;
    protected int frameRate = -1;
    protected int maxResolutionDimension = -1;
    protected boolean joystickEventsEnabled = false;
    protected boolean keyEventsEnabled = true;
    protected boolean mouseEventsEnabled = true;
    protected boolean finishOnAppStop = true;
    protected boolean handleExitHook = true;
    protected String exitDialogTitle = "Do you want to exit?";
    protected String exitDialogMessage = "Use your home key to bring this app into the background or exit to terminate it.";
    protected int splashPicID = 0;

    private LegacyApplication app;

    public LegacyApplication getJmeApplication() {
        return app;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            app = (LegacyApplication) Class.forName(appClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + appClass, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns an empty View, unlike jME's fragment, which returns the surface the engine
        // renders into.
        return new View(getActivity());
    }
}
