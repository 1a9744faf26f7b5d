package cn.ralrotra.client703021.api;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Accelerometer shake detector. Readings are compared at most every SAMPLE_INTERVAL ms; a
 * change of the acceleration vector larger than SHAKE_THRESHOLD counts as a shake, and shakes
 * closer than MIN_SHAKE_INTERVAL ms to the previous one are ignored. The listener is registered
 * without a handler, so onShake runs on the main thread.
 */
public class ShakeListener implements SensorEventListener {
	/** Minimum time between two compared readings, in ms. */
	private static final int SAMPLE_INTERVAL = 100;
	/** Acceleration change (m/s²) between two compared readings that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 15f;
	/** Minimum time between two reported shakes, in ms. */
	private static final int MIN_SHAKE_INTERVAL = 1000;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean hasLast;
	private float lastX, lastY, lastZ;
	private long lastSampleTime;
	/**
	 * This starts one interval in the past, so the first shake after start is reported at once.
	 */
	private long lastShakeTime = -MIN_SHAKE_INTERVAL;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		// Reset so the first reading after a restart only sets a new baseline and is not compared
		// with one from before stop.
		hasLast = false;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer, start does nothing and onShake never fires.
		if (sensor != null) {
			// SENSOR_DELAY_GAME delivers readings faster than SAMPLE_INTERVAL, so most of them are
			// skipped below.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.uptimeMillis();
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The first reading only sets the baseline.
		if (!hasLast) {
			hasLast = true;
			lastSampleTime = now;
			lastX = x;
			lastY = y;
			lastZ = z;
			return;
		}
		// Skipped readings do not move the baseline, so each change is measured over at least 100
		// ms.
		if (now - lastSampleTime < SAMPLE_INTERVAL) {
			return;
		}
		float dx = x - lastX;
		float dy = y - lastY;
		float dz = z - lastZ;
		// The baseline moves on every compared reading, whether or not it was a shake.
		lastSampleTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		// For example, a jump from (0, 0, 9.8) to (12, 0, 0) gives about 15.5, just over the
		// threshold.
		if (Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD
				&& now - lastShakeTime >= MIN_SHAKE_INTERVAL) {
			lastShakeTime = now;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
