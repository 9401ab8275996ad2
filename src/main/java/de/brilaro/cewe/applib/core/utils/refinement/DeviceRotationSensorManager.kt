package de.brilaro.cewe.applib.core.utils.refinement

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.PI

/**
 * Follows how the device is tilted, so that refinement effects (e.g. gold foil) shimmer when the
 * device moves. While attached, it listens to the rotation vector sensor.
 */
object DeviceRotationSensorManager : SensorEventListener {

    private var sensorManager: SensorManager? = null

    @Volatile
    private var rotation: FloatArray? = null

    /**
     * Starts listening; a device without a rotation sensor gives no rotation.
     */
    fun attach(context: Context) {
        detach()
        val manager = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager? ?: return
        val sensor = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
        sensorManager = manager
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    /**
     * Stops listening and forgets the rotation.
     */
    fun detach() {
        sensorManager?.unregisterListener(this)
        sensorManager = null
        rotation = null
    }

    /**
     * The tilt as parts of a half turn: the roll (sideways) first, then the pitch (forwards);
     * null while no reading came in.
     */
    fun getCurrentSensorRotation(): FloatArray? = rotation

    override fun onSensorChanged(event: SensorEvent) {
        val matrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(matrix, event.values)
        val orientation = FloatArray(3)
        SensorManager.getOrientation(matrix, orientation)
        rotation = floatArrayOf((orientation[2] / PI).toFloat(), (orientation[1] / PI).toFloat())
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // the tilt is read at any accuracy
    }
}
