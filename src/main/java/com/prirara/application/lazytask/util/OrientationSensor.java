/*
 * Turns rotation-vector sensor readings into pitch and roll in degrees and passes them to a single
 * RotationListener. Setting a non-null listener registers for updates at about 50 ms, and removing
 * it unregisters. Each accepted reading becomes a rotation matrix, is remapped for the current
 * display rotation and reduced to orientation angles before the listener is called.
 */
package com.prirara.application.lazytask.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

/**
 * A class to manage the device's orientation sensors.
 */
public class OrientationSensor implements SensorEventListener {

	/**
	 * Listener that is invoked when the device is rotated.
	 */
	public interface RotationListener {
		/**
		 * Called when the device is rotated.
		 */
		public void onRotationChanged(float pitch, float roll);
	}

	private static final int SENSOR_DELAY_MICROS = 50 * 1000; // 50ms

	private final SensorManager mSensorManager;
	private final WindowManager mWindowManager;
	private final Sensor mRotationSensor;

	private RotationListener mListener;
	/**
	 * Starts at 0, which is the value of SENSOR_STATUS_UNRELIABLE, so every reading is ignored
	 * until onAccuracyChanged reports a different status.
	 */
	private int mLastAccuracy;

	public OrientationSensor(SensorManager sensorManager,WindowManager windowManager) {
		mWindowManager = windowManager;
		mSensorManager = sensorManager;
		mRotationSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	}

	/**
	 * Sets the rotation listener.
	 */
	public void setOnRotationListener(RotationListener listener) {
		if (mListener == listener) {
			return;
		}
		// A null listener is ignored rather than clearing the current one;
		// removeOnRotationListener does the clearing.
		if (listener == null) {
			return;
		}
		mListener = listener;

		// Runs again when a different listener replaces the old one; the same SensorEventListener
		// is registered each time.
		mSensorManager.registerListener(this, mRotationSensor,
				SENSOR_DELAY_MICROS);
	}

	/**
	 * Clear the rotation listener.
	 */
	public void removeOnRotationListener() {
		if (mListener == null) {
			return;
		}
		mSensorManager.unregisterListener(this);
		mListener = null;
	}
	float origin[] = new float[3];
	/**
	 * Set by the first accepted reading and not reset by removeOnRotationListener, so the origin
	 * survives re-registration.
	 */
	boolean originInit = false;
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mListener == null || mLastAccuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
			return;
		}

		// The first reading is kept as the reference origin
		if(!originInit){
			System.arraycopy(event.values, 0, origin, 0, 3);
			originInit = true;
		}
		// Change from the origin; the first reading gives 0.
		float x = event.values[0] - origin[0] ;
		float y = event.values[1] - origin[1] ;
		float z = event.values[2] - origin[2] ;
		
		// The offsets are only printed; updateOrientation is given the raw values.
		System.out.println("x:y:z  "+x+":"+y+":"+z);
		updateOrientation(event.values);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (mLastAccuracy != accuracy) {
			mLastAccuracy = accuracy;
		}
	}

	private void updateOrientation(float[] quaternion) {
		float[] matrix = new float[9];
		SensorManager.getRotationMatrixFromVector(matrix, quaternion);
		int axisX = SensorManager.AXIS_X;
		// These defaults match ROTATION_0, so a rotation value outside the four checked below
		// keeps this mapping.
		int axisY = SensorManager.AXIS_Z;

		int rotation = mWindowManager.getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_0) {
			axisX = SensorManager.AXIS_X;
			axisY = SensorManager.AXIS_Z;
		} else if (rotation == Surface.ROTATION_90) {
			axisX = SensorManager.AXIS_Z;
			axisY = SensorManager.AXIS_MINUS_X;
		} else if (rotation == Surface.ROTATION_180) {
			axisX = SensorManager.AXIS_MINUS_X;
			axisY = SensorManager.AXIS_MINUS_Z;
		} else if (rotation == Surface.ROTATION_270) {
			axisX = SensorManager.AXIS_MINUS_Z;
			axisY = SensorManager.AXIS_X;
		}

		float[] adjustedMatrix = new float[9];
		SensorManager.remapCoordinateSystem(matrix, axisX, axisY, adjustedMatrix);
		float[] orientation = new float[3];
		SensorManager.getOrientation(adjustedMatrix, orientation);

		// Orientation is rotation *around* the axis, so flip it to make it
		// rotation *of* the axis.
		float pitch = -57 * orientation[1];
		// 57 approximates 180/π, turning the radians from getOrientation into degrees; for example
		// orientation[2] = 0.5 gives roll = -28.5.
		float roll = -57 * orientation[2];
		// mListener is non-null here because onSensorChanged returns early when it is null.
		mListener.onRotationChanged(pitch, roll);
	}

}
