/*
 * start() registers for accelerometer events at game rate and stop() removes them, the started
 * flag keeping repeated calls harmless; each event's magnitude in g is compared with the
 * threshold, and lastShakeTime gates how often the listener hears of it.
 */
package com.brivavik.cloudoor.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake: an acceleration beyond SHAKE_THRESHOLD (in
 * units of gravity). Shakes closer together than SHAKE_INTERVAL_MS count once. Events arrive on
 * the thread that called start().
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD = 2.2f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    private final SensorManager sensorManager;
    private final ShakeListener listener;
    private long lastShakeTime;
    private boolean started;

    public ShakeDetector(Context context, ShakeListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    /**
     * @return false when the device has no accelerometer
     */
    public boolean start() {
        if (sensorManager == null || started) {
            // Returns true when already registered and false when there is no sensor service,
            // without registering again.
            return started;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return false;
        }
        // Stays false if registration fails, so stop() then does nothing.
        started = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        return started;
    }

    public void stop() {
        if (sensorManager != null && started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Resting still reads about 1 g; for example readings of 20, 10 and 9.81 m/s² give about
        // 2.04, 1.02 and 1.0 g, a magnitude near 2.49, which counts as a shake.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD) {
            long now = System.currentTimeMillis();
            // lastShakeTime starts at 0, so the first shake is always reported; shakes dropped
            // inside the interval don't restart it.
            if (now - lastShakeTime > SHAKE_INTERVAL_MS) {
                lastShakeTime = now;
                if (listener != null) {
                    listener.onShake();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ShakeListener {
        void onShake();
    }
}
