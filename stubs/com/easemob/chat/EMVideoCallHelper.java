/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): the video side of a call. The stand-in
 * carries no media; it keeps the view the remote video would be drawn in and its size.
 */
package com.easemob.chat;

import android.view.SurfaceView;

public class EMVideoCallHelper {

    private static final EMVideoCallHelper INSTANCE = new EMVideoCallHelper();

    private SurfaceView surfaceView;
    private int width;
    private int height;
    private int format;

    public static EMVideoCallHelper getInstance() {
        return INSTANCE;
    }

    /** The view the remote video goes to; null lets go of it. */
    public synchronized void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public synchronized void onWindowResize(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }
}
