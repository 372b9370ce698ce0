// Stand-in for OpenCV's Android loader callback (the official OpenCV AAR no longer has it).
package org.opencv.android;

public interface LoaderCallbackInterface {

    int SUCCESS = 0;

    void onManagerConnected(int status);
}
