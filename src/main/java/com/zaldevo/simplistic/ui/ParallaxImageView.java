/*
 * Moves the image away from a base position as the device tilts, using the rotation vector sensor.
 * The constructor registers the view for sensor events at the fastest rate. Each event becomes a
 * rotation matrix with the X and Y axes swapped, then orientation angles in degrees. The second
 * angle shifts X against its sign, scaled by xScale. The third angle shifts Y down by its absolute
 * value, scaled by yScale.
 */
package com.zaldevo.simplistic.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shifts its position following the device's rotation sensor.
 */
public class ParallaxImageView extends AppCompatImageView implements SensorEventListener {

    /**
     * Resting position in pixels; both start at 0 until set.
     */
    public int baseY, baseX;

    public SensorManager sensorManager;
    public Sensor rotationSensor;

    /**
     * The 16-element (4x4) form is one of the matrix sizes getRotationMatrixFromVector accepts.
     */
    public float[] rotationMatrix = new float[16];
    public float[] orientationAngles = new float[3];

    public float yScale = 1, xScale = 1;

    public ParallaxImageView(Context context, AttributeSet attr) {
        super(context, attr);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        //these methods will register your self to listen for updates
        sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            try {
                sensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            } catch (IllegalArgumentException e) {
                // Retries with only the first three vector components; with three or fewer values
                // the matrix keeps the previous event's contents.
                if (event.values.length > 3) {
                    float[] truncatedRotationVector = new float[3];
                    System.arraycopy(event.values, 0, truncatedRotationVector, 0, 3);
                    sensorManager.getRotationMatrixFromVector(rotationMatrix, truncatedRotationVector);
                }
            }

            sensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_X, rotationMatrix);
            sensorManager.getOrientation(rotationMatrix, orientationAngles);

            orientationAngles[0] = (float) Math.toDegrees(orientationAngles[0]);
            float roll = orientationAngles[1] = (float) Math.toDegrees(orientationAngles[1]);
            float azimuth = orientationAngles[2] = (float) Math.toDegrees(orientationAngles[2]);

            // offset the base position by the device's tilt
            int posX = (int) (baseX - roll * xScale);
            int posY;
            // Both branches add the angle's absolute value, so azimuth -10 or 10 with yScale 1 and
            // baseY 100 gives 110 either way.
            if (azimuth > 0) {
                posY = (int) (baseY + azimuth * yScale);
            } else {
                posY = (int) (baseY - (azimuth) * yScale);
            }
            // this apply the modification to the position
            setX(posX);
            setY(posY);

        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
