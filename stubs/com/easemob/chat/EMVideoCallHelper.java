/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): the video side of a call. The stand-in
 * carries no media, so the view the remote video would be drawn in and its size go nowhere.
 */
package com.easemob.chat;

import android.view.SurfaceView;

public class EMVideoCallHelper {

    private static final EMVideoCallHelper INSTANCE = new EMVideoCallHelper();

    public static EMVideoCallHelper getInstance() {
        return INSTANCE;
    }

    /** The view the remote video goes to; null lets go of it. */
    public void setSurfaceView(SurfaceView surfaceView) {
    }

    public void onWindowResize(int width, int height, int format) {
    }
}
