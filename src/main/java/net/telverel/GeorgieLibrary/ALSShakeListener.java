package net.telverel.GeorgieLibrary;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

/**
 * Listens to the accelerometer from the moment it is made, and tells its OnShakeListener when the
 * phone is shaken: two fast movements within half a second make a shake, and after a shake the
 * next one counts only a second later. It stops once its screen is finishing.
 */
public class ALSShakeListener implements SensorEventListener
{
	public interface OnShakeListener
	{
		void onShake(float shakeSpeed, long shakeDuration);
	}

	// change of x+y+z per 10 s; samples are taken at most every 100 ms
	private static final float SPEED_THRESHOLD=800f;
	private static final long SAMPLE_INTERVAL=100;
	private static final long MOVE_TIMEOUT=500;
	private static final long SHAKE_INTERVAL=1000;

	private OnShakeListener onShakeListener=null;
	private Context context=null;
	private boolean sampled=false;
	private long lastSample=0;
	private float lastX=0f;
	private float lastY=0f;
	private float lastZ=0f;
	private boolean moving=false;
	private long lastMove=0;
	private long shakeStart=0;
	private boolean shaken=false;
	private long lastShake=0;

	public ALSShakeListener(Context context)
	{
		this.context=context;
		SensorManager sensorManager=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer=sensorManager==null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer==null)
		{
			Log.w("GeorgieLite", "ALSShakeListener: no accelerometer");
			return;
		}
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener)
	{
		onShakeListener=listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))
		{
			((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
			return;
		}
		if (event.values==null || event.values.length<3)
			return;
		long now=event.timestamp>0 ? event.timestamp/1000000L : SystemClock.elapsedRealtime();
		float x=event.values[0];
		float y=event.values[1];
		float z=event.values[2];
		if (!sampled)
		{
			sampled=true;
			lastSample=now;
			lastX=x; lastY=y; lastZ=z;
			return;
		}
		long interval=now-lastSample;
		if (interval<SAMPLE_INTERVAL)
			return;
		float speed=Math.abs(x+y+z-lastX-lastY-lastZ)/interval*10000f;
		lastSample=now;
		lastX=x; lastY=y; lastZ=z;
		if (speed<SPEED_THRESHOLD)
			return;
		if (!moving || now-lastMove>MOVE_TIMEOUT)
		{
			// first fast movement of a new shake
			moving=true;
			shakeStart=now;
			lastMove=now;
			return;
		}
		lastMove=now;
		if (shaken && now-lastShake<SHAKE_INTERVAL)
			return;
		shaken=true;
		lastShake=now;
		Log.w("GeorgieLite", "ALSShakeListener: shake, speed = " + speed);
		if (onShakeListener!=null)
			onShakeListener.onShake(speed, now-shakeStart);
	}
}
