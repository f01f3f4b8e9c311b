/*
 * Records a video with the camera and returns it through the media store. The surface callback
 * opens camera 0 with a preview, a first tap starts a MediaRecorder on that camera and a second
 * tap stops it. startRecording reopens the camera if it is missing, hands it to the recorder and
 * sets recording only once the recorder has started. stopRecording stops and releases the
 * recorder, reclaims the camera and checks the file; if the file has data, it registers it with
 * the media store and finishes with its Uri. Pausing or losing the surface stops an ongoing
 * recording first, and that stop returns the result just as the button would.
 */
package com.brivavik.cloudoor.chat.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.easemob.util.PathUtil;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * Records a short video with the camera. When recording stops, the video is added to the media
 * store and its content Uri (with DATA and DURATION) is returned in the "uri" extra.
 */
public class RecorderVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private Chronometer chronometer;
    private TextView recordButton;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File videoFile;
    private long startTime;
    /**
     * Set only after mediaRecorder.start has succeeded, so stopRecording never runs without a
     * recorder.
     */
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_video);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        recordButton = (TextView) findViewById(R.id.record_btn);
        surfaceView.getHolder().addCallback(this);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
    }

    private void startRecording() {
        try {
            if (camera == null) {
                openCamera();
            }
            // openCamera leaves camera null when the device has no camera or opening failed.
            if (camera == null) {
                showToast(R.string.camera_unavailable);
                return;
            }
            // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use
            // it; releaseRecorder takes it back with reconnect.
            camera.unlock();
            File dir = PathUtil.getInstance().getVideoPath();
            dir.mkdirs();
            // The current time in milliseconds makes each file name unique.
            videoFile = new File(dir, "video" + System.currentTimeMillis() + ".mp4");
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and size,
            // then output file, then prepare before start. Changing the order makes the calls
            // throw IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(640, 480);
            // 384 * 1024 = 393216 bits per second.
            mediaRecorder.setVideoEncodingBitRate(384 * 1024);
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // Any failure from setup through start releases the recorder and leaves recording
            // false, so the next tap tries again.
            e.printStackTrace();
            releaseRecorder();
            showToast(R.string.recode_fail);
            return;
        }
        recording = true;
        // startTime serves as the chronometer base and later gives the duration.
        startTime = SystemClock.elapsedRealtime();
        chronometer.setBase(startTime);
        chronometer.start();
        recordButton.setText(R.string.stop_recording);
    }

    private void stopRecording() {
        recording = false;
        chronometer.stop();
        // The duration in milliseconds, from the successful start to this stop; it fills the media
        // store DURATION column.
        long duration = SystemClock.elapsedRealtime() - startTime;
        try {
            // stop throws a RuntimeException when no valid data was recorded, for example when it
            // is called right after start; the empty-file check below then reports the failure.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        releaseRecorder();
        // A missing or empty file means no video, so the button goes back to start and the
        // activity stays open.
        if (videoFile == null || !videoFile.exists() || videoFile.length() == 0) {
            showToast(R.string.recode_fail);
            recordButton.setText(R.string.start_recording);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.SIZE, videoFile.length());
        // The new row's content Uri becomes the result; the file itself stays in the video folder.
        Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        setResult(Activity.RESULT_OK, new Intent().putExtra("uri", uri));
        finish();
    }

    private void openCamera() {
        if (Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            // Always opens camera 0, the first one listed.
            camera = Camera.open(0);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // On failure the camera is released and set to null, so callers test camera for null.
            releaseCamera();
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                // Takes the camera back from the released recorder, so releaseCamera can later
                // stop and release it.
                camera.reconnect();
            } catch (IOException | RuntimeException e) {
                // the camera stays with the recorder's release
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                // the preview never started
            }
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping here, while the surface still exists, lets the recorder finish before the
        // camera is released.
        if (recording) {
            stopRecording();
        }
        releaseCamera();
    }

    @Override
    protected void onPause() {
        // Recording does not continue in the background. Pausing stops it, which also finishes the
        // activity if a video was saved.
        if (recording) {
            stopRecording();
        }
        super.onPause();
    }
}
