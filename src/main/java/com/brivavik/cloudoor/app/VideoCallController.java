package com.brivavik.cloudoor.app;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.easemob.chat.EMVideoCallHelper;

import java.io.IOException;

/**
 * The local camera of a video call: shows the chosen camera's preview on the local surface, and
 * remembers whether the call has been started.
 */
public class VideoCallController {

    private final SurfaceHolder localHolder;
    private Camera camera;
    private int cameraId = -1;
    private boolean started;

    public VideoCallController(EMVideoCallHelper callHelper, SurfaceHolder localHolder) {
        this.localHolder = localHolder;
    }

    /**
     * Shows the preview of camera id (0 back, 1 front; the only camera when there is one), if
     * the device has a camera.
     */
    public synchronized void setCamera(int id) {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return;
        }
        if (id >= count) {
            id = 0;
        }
        if (camera != null && id == cameraId) {
            return;
        }
        closeCamera();
        try {
            camera = Camera.open(id);
            cameraId = id;
            camera.setPreviewDisplay(localHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            closeCamera();
        }
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void setStarted(boolean started) {
        this.started = started;
    }

    public synchronized void release() {
        closeCamera();
        started = false;
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                // the preview never started
            }
            camera.release();
            camera = null;
        }
        cameraId = -1;
    }
}
