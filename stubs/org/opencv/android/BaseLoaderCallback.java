// Stand-in for OpenCV's Android loader callback (the official OpenCV AAR no longer has it).
// The library is loaded by System.loadLibrary, so there is no manager to connect to.
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    public BaseLoaderCallback(Context context) {
    }

    /**
     * Ignores status, unlike OpenCV's dialog on failure.
     */
    @Override
    public void onManagerConnected(int status) {
    }
}
