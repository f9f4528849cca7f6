package net.telverel.GeorgieLauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import stubs.webservice.GeorgieWebService;

import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

/**
 * The phone and the user around the app under Robolectric: installs the Georgie apps, gives the
 * phone its telephony values and battery, answers text-to-speech, keeps the stack of screens the
 * app starts, and taps, swipes and presses back as a user would. Used by the start command
 * (GeorgieRun) and by the tests.
 */
public class Phone {

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final List<Intent> requestIntents = new ArrayList<>();
	private final Map<TextToSpeech, Integer> engines = new IdentityHashMap<>();
	/** What happened since the last report: activities started outside the app, results set. */
	public final List<String> events = new ArrayList<>();
	public final List<String> spoken = new ArrayList<>();

	/**
	 * The app's background tasks, one at a time as AsyncTask runs them; each phone has its own, as
	 * a new process would, so no task left by an earlier run holds up this one's.
	 */
	public final ThreadPoolExecutor tasks = new ThreadPoolExecutor( 1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>() );

	public Phone() {
		ShadowPausedAsyncTask.overrideExecutor( tasks );
		shadowOf(app).grantPermissions( "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION" );
		TelephonyManager tm = (TelephonyManager) app.getSystemService( Context.TELEPHONY_SERVICE );
		shadowOf( tm ).setDeviceId( "356938035643809" );
		shadowOf( tm ).setLine1Number( "07700900461" );
		shadowOf( tm ).setSubscriberId( "234150000000001" );
		shadowOf( tm ).setNetworkCountryIso( "gb" );
		shadowOf( tm ).setSimCountryIso( "gb" );
		ServiceState serviceState = new ServiceState();
		serviceState.setState( ServiceState.STATE_IN_SERVICE );
		shadowOf( tm ).setServiceState( serviceState );
		Intent battery = new Intent( Intent.ACTION_BATTERY_CHANGED );
		battery.putExtra( BatteryManager.EXTRA_LEVEL, 80 );
		battery.putExtra( BatteryManager.EXTRA_SCALE, 100 );
		battery.putExtra( BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING );
		app.sendStickyBroadcast( battery );
		shadowOf( (SensorManager) app.getSystemService( Context.SENSOR_SERVICE ) ).addSensor( ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER ) );
		for ( Field f : R.string.class.getFields() )
			if ( f.getName().endsWith( "AppPackage" ) ) {
				String name = f.getName().replace( "AppPackage", "" );
				try {
					String label = app.getString( R.string.class.getField( name + "AppLabel" ).getInt( null ) );
					install( app.getString( f.getInt( null ) ), label );
				} catch ( ReflectiveOperationException e ) {
					// a package without a label is not installed
				}
			}
		install( "com.android.settings", "Settings" );
		install( "com.example.calculator", "Calculator" );
		install( "com.example.clock", "Clock" );
		// Robolectric registers the manifest's receivers with their actions only: the package
		// broadcasts carry a package: Uri, so they get the manifest's data scheme back
		for ( ShadowApplication.Wrapper receiver : shadowOf( app ).getRegisteredReceivers() )
			if ( receiver.getIntentFilter().hasAction( Intent.ACTION_PACKAGE_ADDED ) && receiver.getIntentFilter().countDataSchemes() == 0 )
				receiver.getIntentFilter().addDataScheme( "package" );
		Geocoding.addresses.clear();
	}

	/** The app's own settings file, as its screens open it. */
	public SharedPreferences preferences() {
		return app.getSharedPreferences( "GEORGIE_PREFERENCES", Context.MODE_PRIVATE );
	}

	/** Installs a launcher app, as the package manager would, without telling anyone. */
	public void install( String packageName, String label ) {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.packageName = packageName;
		packageInfo.applicationInfo.nonLocalizedLabel = label;
		shadowOf( app.getPackageManager() ).installPackage( packageInfo );
		ComponentName component = new ComponentName( packageName, packageName + ".MainActivity" );
		ActivityInfo activityInfo = shadowOf( app.getPackageManager() ).addActivityIfNotPresent( component );
		activityInfo.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter( Intent.ACTION_MAIN );
		filter.addCategory( Intent.CATEGORY_LAUNCHER );
		shadowOf( app.getPackageManager() ).addIntentFilterForActivity( component, filter );
	}

	/** The phone's package broadcast after an app is installed or removed. */
	public void packageChanged( String action, String packageName ) {
		app.sendBroadcast( new Intent( action, Uri.parse( "package:" + packageName ) ) );
		settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get( stack.size() - 1 ).get();
	}

	/** Starts a screen as the user (or another app) would, with string extras. */
	public Activity start( Class<? extends Activity> screen, String... extras ) {
		Intent intent = new Intent( app, screen );
		for ( int i = 0; i + 1 < extras.length; i += 2 )
			intent.putExtra( extras[ i ], extras[ i + 1 ] );
		push( intent, -1 );
		settle();
		return top();
	}

	@SuppressWarnings( "unchecked" )
	private void push( Intent intent, int requestCode ) {
		if ( !stack.isEmpty() )
			stack.get( stack.size() - 1 ).pause().stop();
		try {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName( intent.getComponent().getClassName() );
			stack.add( Robolectric.buildActivity( screen, intent ).setup() );
			requestCodes.add( requestCode );
			requestIntents.add( intent );
		} catch ( ClassNotFoundException e ) {
			throw new IllegalStateException( e );
		}
	}

	/**
	 * Runs the main looper, answers new speech engines, starts the screens and services the app
	 * asked for, and closes the screens that finished, handing their results back.
	 */
	public void settle() {
		for ( int round = 0; round < 20; round++ ) {
			shadowOf( Looper.getMainLooper() ).idle();
			boolean changed = answerSpeech();
			Intent service;
			while ( ( service = shadowOf( app ).getNextStartedService() ) != null )
				startService( service );
			Activity top = top();
			if ( top != null ) {
				ShadowActivity.IntentForResult started;
				while ( ( started = shadowOf( top ).getNextStartedActivityForResult() ) != null ) {
					Intent intent = started.intent;
					if ( intent.getComponent() != null && intent.getComponent().getPackageName().equals( app.getPackageName() ) && !intent.getComponent().getClassName().endsWith( ".MainActivity" ) ) {
						if ( ( intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP ) != 0 && clearTop( intent ) ) {
							changed = true;
							break;
						}
						push( intent, started.requestCode );
						changed = true;
						break;
					}
					events.add( "started " + intent.toUri( 0 ) );
				}
				if ( top().isFinishing() ) {
					pop();
					changed = true;
				}
			}
			if ( !changed )
				return;
		}
	}

	private boolean clearTop( Intent intent ) {
		for ( int i = stack.size() - 1; i >= 0; i-- )
			if ( stack.get( i ).get().getClass().getName().equals( intent.getComponent().getClassName() ) ) {
				while ( stack.size() > i + 1 ) {
					stack.remove( stack.size() - 1 ).pause().stop().destroy();
					requestCodes.remove( requestCodes.size() - 1 );
					requestIntents.remove( requestIntents.size() - 1 );
				}
				stack.get( i ).restart().resume();
				return true;
			}
		return false;
	}

	private void pop() {
		ActivityController<? extends Activity> done = stack.remove( stack.size() - 1 );
		int requestCode = requestCodes.remove( requestCodes.size() - 1 );
		Intent requestIntent = requestIntents.remove( requestIntents.size() - 1 );
		ShadowActivity shadow = shadowOf( done.get() );
		Intent data = shadow.getResultIntent();
		events.add( done.get().getClass().getSimpleName() + " finished, result " + shadow.getResultCode() + ( data != null && data.getExtras() != null ? " " + data.getExtras() : "" ) );
		done.pause().stop().destroy();
		if ( !stack.isEmpty() ) {
			ActivityController<? extends Activity> parent = stack.get( stack.size() - 1 );
			parent.restart();
			if ( requestCode >= 0 )
				shadowOf( parent.get() ).receiveResult( requestIntent, shadow.getResultCode(), data );
			parent.resume();
		}
	}

	public Service service;

	private void startService( Intent intent ) {
		try {
			@SuppressWarnings( "unchecked" )
			Class<? extends Service> type = (Class<? extends Service>) Class.forName( intent.getComponent().getClassName() );
			if ( service == null || service.getClass() != type ) {
				int syncRuns = syncRuns();
				service = Robolectric.buildService( type, intent ).create().startCommand( 0, 1 ).get();
				// the sync service's first run with the stand-in web service ends before the phone goes on
				for ( long end = System.currentTimeMillis() + 10000; webService != null && syncRuns() == syncRuns && System.currentTimeMillis() < end; )
					java.util.concurrent.locks.LockSupport.parkNanos( 20000000L );
			}
		} catch ( ClassNotFoundException e ) {
			throw new IllegalStateException( e );
		}
	}

	public GeorgieWebService webService;

	/** Starts the stand-in web service (stubs/) on a free loopback port and points WebServiceURL at it. */
	public void webService() throws java.io.IOException {
		webService = new GeorgieWebService( new File( "stubs/server/stubs/webservice/settings.txt" ) );
		preferences().edit().putString( "WebServiceURL", webService.url() ).commit();
		ALSSyncService.phoneRegistered = false;
	}

	/** How many runs of the sync service's timer have ended, from its log. */
	private int syncRuns() {
		int runs = 0;
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "GeorgieLite" ) )
			if ( "ALSSync: background service completed ok".equals( item.msg ) )
				runs++;
		return runs;
	}

	/** Each new engine is told it is ready; what the engines say is gathered in spoken. */
	private boolean answerSpeech() {
		boolean changed = false;
		TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if ( last != null && !engines.containsKey( last ) ) {
			engines.put( last, 0 );
			shadowOf( last ).getOnInitListener().onInit( TextToSpeech.SUCCESS );
			changed = true;
		}
		for ( Map.Entry<TextToSpeech, Integer> engine : engines.entrySet() ) {
			List<String> said = shadowOf( engine.getKey() ).getSpokenTextList();
			spoken.addAll( said.subList( engine.getValue(), said.size() ) );
			engine.setValue( said.size() );
		}
		return changed;
	}

	/** The texts of the visible buttons, and the spoken names of the visible image buttons. */
	public List<String> buttons() {
		List<String> texts = new ArrayList<>();
		if ( top() != null )
			collect( top().getWindow().getDecorView(), texts );
		return texts;
	}

	private void collect( View view, List<String> texts ) {
		if ( view.getVisibility() != View.VISIBLE )
			return;
		if ( view instanceof ImageButton && view.getContentDescription() != null )
			texts.add( "[" + view.getContentDescription() + "]" );
		else if ( view instanceof TextView && ( (TextView) view ).getText().length() > 0 )
			texts.add( ( (TextView) view ).getText().toString().replace( "\n", " / " ) );
		if ( view instanceof ViewGroup )
			for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ )
				collect( ( (ViewGroup) view ).getChildAt( i ), texts );
	}

	/** The visible view showing this text (or an image button with this spoken name). */
	public View find( String text ) {
		View found = find( top().getWindow().getDecorView(), text, true );
		return found != null ? found : find( top().getWindow().getDecorView(), text, false );
	}

	private View find( View view, String text, boolean exact ) {
		if ( view.getVisibility() != View.VISIBLE )
			return null;
		String shown = view instanceof ImageButton ? String.valueOf( view.getContentDescription() )
				: view instanceof TextView ? ( (TextView) view ).getText().toString().replace( "\n", " " ) : null;
		if ( shown != null && ( exact ? shown.equalsIgnoreCase( text ) : shown.toLowerCase().contains( text.toLowerCase() ) ) )
			return view;
		if ( view instanceof ViewGroup )
			for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ ) {
				View child = find( ( (ViewGroup) view ).getChildAt( i ), text, exact );
				if ( child != null )
					return child;
			}
		return null;
	}

	/**
	 * Taps a button: a click where the screen takes clicks (Accessibility), else a touch on the
	 * screen at the button's place, which the screen's own hit-testing resolves.
	 */
	public void tap( String text ) {
		View view = button( text );
		if ( view.isClickable() )
			view.performClick();
		else {
			float[] at = centre( view );
			touch( MotionEvent.ACTION_DOWN, at[0], at[1] );
			touch( MotionEvent.ACTION_UP, at[0], at[1] );
		}
		settle();
	}

	private View button( String text ) {
		View view = find( text );
		if ( view == null )
			throw new IllegalArgumentException( "No button \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + buttons() );
		return view;
	}

	private float[] centre( View view ) {
		int[] at = new int[2];
		view.getLocationOnScreen( at );
		return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
	}

	/** Touches the button, slides off it past its left edge and lifts there. */
	public void slideOff( String text ) {
		View view = button( text );
		float[] at = centre( view );
		int[] corner = new int[2];
		view.getLocationOnScreen( corner );
		touch( MotionEvent.ACTION_DOWN, at[0], at[1] );
		touch( MotionEvent.ACTION_MOVE, corner[0] - 1, at[1] );
		touch( MotionEvent.ACTION_UP, corner[0] - 1, at[1] );
		settle();
	}

	/**
	 * A press with Speech feedback: touches the button, rests on it until its name was spoken
	 * and the activation period of the speed setting passed, then lifts.
	 */
	public void hold( String text ) throws InterruptedException {
		float[] at = centre( button( text ) );
		touch( MotionEvent.ACTION_DOWN, at[0], at[1] );
		settle();
		// the screens time the rest on the wall clock
		Thread.sleep( ALSSettings.getActivationPeriod( ALSPreferences.getSpeed() ) + 200 );
		touch( MotionEvent.ACTION_UP, at[0], at[1] );
		settle();
	}

	/** A two-finger swipe up (next page) or down (previous page), started on a button. */
	public void swipe( boolean up ) {
		View view = top().getWindow().getDecorView();
		float x = view.getWidth() / 2f, from = view.getHeight() * ( up ? 0.8f : 0.2f ), to = view.getHeight() * ( up ? 0.2f : 0.8f );
		touch( MotionEvent.ACTION_DOWN, x, from );
		touch( MotionEvent.ACTION_POINTER_DOWN | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), 2, x, from );
		touch( MotionEvent.ACTION_POINTER_UP | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), 2, x, to );
		touch( MotionEvent.ACTION_UP, x, to );
		settle();
	}

	private void touch( int action, float x, float y ) {
		touch( action, 1, x, y );
	}

	/**
	 * Puts a finger on the button, or slides it there, without running the main looper: what the
	 * touch starts, such as the end of its speech, comes only with the next settle.
	 */
	public void touchWithoutSettling( int action, String text ) {
		float[] at = centre( button( text ) );
		send( action, 1, at[0], at[1] );
	}

	private void touch( int action, int fingers, float x, float y ) {
		send( action, fingers, x, y );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private void send( int action, int fingers, float x, float y ) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ fingers ];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ fingers ];
		for ( int i = 0; i < fingers; i++ ) {
			properties[ i ] = new MotionEvent.PointerProperties();
			properties[ i ].id = i;
			coords[ i ] = new MotionEvent.PointerCoords();
			coords[ i ].x = x + 40 * i;
			coords[ i ].y = y;
		}
		MotionEvent event = MotionEvent.obtain( now, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0 );
		top().getWindow().getDecorView().dispatchTouchEvent( event );
		event.recycle();
	}

	/** Types into the screen's text field, as the keyboard would. */
	public void type( String text ) {
		( (EditText) find( top().getWindow().getDecorView(), EditText.class ) ).append( text );
		settle();
	}

	private View find( View view, Class<?> type ) {
		if ( type.isInstance( view ) )
			return view;
		for ( int i = 0; view instanceof ViewGroup && i < ( (ViewGroup) view ).getChildCount(); i++ ) {
			View child = find( ( (ViewGroup) view ).getChildAt( i ), type );
			if ( child != null )
				return child;
		}
		return null;
	}

	/** Shakes the phone: the accelerometer reads a still, then two fast movements 150 ms apart. */
	public void shake() {
		SensorManager sensors = (SensorManager) app.getSystemService( Context.SENSOR_SERVICE );
		Sensor accelerometer = sensors.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
		for ( int i = 0; i < 3; i++ ) {
			float g = i % 2 == 0 ? 9.8f : 29.8f;
			shadowOf( sensors ).sendSensorEventToListeners( SensorEventBuilder.newBuilder().setSensor( accelerometer ).setValues( new float[] { 0, 0, g } )
					.setTimestamp( SystemClock.elapsedRealtimeNanos() ).build() );
			waitFor( 150 );
		}
	}

	/**
	 * The user speaks WORDS (nothing: the recogniser hears no match): the speech recogniser the
	 * screen listens with hears them, or else the recogniser screen it started returns them. More
	 * than one are the recogniser's guesses, best first.
	 */
	public void say( String... guesses ) {
		ArrayList<String> heard = new ArrayList<>( List.of( guesses ) );
		String words = String.join( "", guesses );
		Bundle results = new Bundle();
		results.putStringArrayList( SpeechRecognizer.RESULTS_RECOGNITION, heard );
		if ( top() instanceof RecognitionListener && words.isEmpty() )
			shadowOf( ShadowSpeechRecognizer.getLatestSpeechRecognizer() ).triggerOnError( SpeechRecognizer.ERROR_NO_MATCH );
		else if ( top() instanceof RecognitionListener )
			shadowOf( ShadowSpeechRecognizer.getLatestSpeechRecognizer() ).triggerOnResults( results );
		else
			shadowOf( top() ).receiveResult( new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH ), words.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
					new Intent().putStringArrayListExtra( RecognizerIntent.EXTRA_RESULTS, heard ) );
		settle();
	}

	public void back() {
		top().onBackPressed();
		settle();
	}

	/** The screen goes off and on again: the top screen is paused and resumed. */
	public void pauseResume() {
		stack.get( stack.size() - 1 ).pause().resume();
		settle();
	}

	/** Lets the clock run, for the screens' timers. */
	public void waitFor( long millis ) {
		shadowOf( Looper.getMainLooper() ).idleFor( java.time.Duration.ofMillis( millis ) );
		settle();
	}

	/** Waits, at most this real time, for the app's background tasks (web pages, look-ups) to end. */
	public void await( long millis ) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep( 20 );
			settle();
		} while ( ( tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() ) && System.currentTimeMillis() < end );
		settle();
	}

	/** A GPS fix; the phone's geocoder gives the address, when one is given, for points near it. */
	public void gps( double latitude, double longitude, String address ) {
		Location location = new Location( LocationManager.GPS_PROVIDER );
		location.setLatitude( latitude );
		location.setLongitude( longitude );
		location.setAccuracy( 5 );
		location.setTime( System.currentTimeMillis() );
		location.setElapsedRealtimeNanos( SystemClock.elapsedRealtimeNanos() );
		if ( address != null )
			Geocoding.addresses.put( location, address );
		shadowOf( (LocationManager) app.getSystemService( Context.LOCATION_SERVICE ) ).simulateLocation( location );
		settle();
	}

	/** The phone lying flat, its top towards this compass heading (degrees from magnetic north). */
	public void compass( double degrees ) {
		SensorManager sensors = (SensorManager) app.getSystemService( Context.SENSOR_SERVICE );
		shadowOf( sensors ).sendSensorEventToListeners( SensorEventBuilder.newBuilder().setSensor( ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER ) ).setValues( new float[] { 0, 0, 9.81f } ).build() );
		shadowOf( sensors ).sendSensorEventToListeners( SensorEventBuilder.newBuilder().setSensor( ShadowSensor.newInstance( Sensor.TYPE_MAGNETIC_FIELD ) )
				.setValues( new float[] { (float) ( -20 * Math.sin( Math.toRadians( degrees ) ) ), (float) ( 20 * Math.cos( Math.toRadians( degrees ) ) ), -40 } ).build() );
		settle();
	}

	/** A hardware key (e.g. "menu"), pressed and released. */
	public void key( String name ) {
		int code = KeyEvent.keyCodeFromString( "KEYCODE_" + name.toUpperCase( Locale.ROOT ) );
		top().dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, code ) );
		top().dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, code ) );
		settle();
	}

	/** The stand-in servers of stubs/ on loopback: "web" (its address is {web} in start extras) or "maps" (MapsURL). */
	public String web = "";

	public void serve( String what ) throws java.io.IOException {
		if ( what.equals( "web" ) )
			web = stubs.web.WebServer.start();
		else
			preferences().edit().putString( "MapsURL", stubs.maps.MapsServer.start() ).commit();
	}

	/** The phone's geocoder (set with @Config shadows): the address of the GPS fix nearest the point asked about. */
	@Implements( Geocoder.class )
	public static class Geocoding {
		static final Map<Location, String> addresses = new LinkedHashMap<>();

		@Implementation
		protected List<Address> getFromLocation( double latitude, double longitude, int maxResults ) {
			List<Address> found = new ArrayList<>();
			float[] metres = new float[1];
			float nearest = Float.MAX_VALUE;
			for ( Map.Entry<Location, String> fix : addresses.entrySet() ) {
				Location.distanceBetween( latitude, longitude, fix.getKey().getLatitude(), fix.getKey().getLongitude(), metres );
				if ( metres[0] < nearest && maxResults > 0 ) {
					nearest = metres[0];
					found.clear();
					found.add( new Address( Locale.getDefault() ) );
					found.get( 0 ).setAddressLine( 0, fix.getValue() );
				}
			}
			return found;
		}
	}

	/** Performs one step of the start command's script; returns false for an unknown step. */
	@SuppressWarnings( "unchecked" )
	public boolean step( String step ) throws Exception {
		String[] words = step.trim().split( "\\s+", 2 );
		String arg = words.length > 1 ? words[1] : "";
		switch ( words[0] ) {
			case "tap": tap( arg ); return true;
			case "hold": hold( arg ); return true;
			case "swipe": swipe( arg.equals( "up" ) ); return true;
			case "back": back(); return true;
			case "webservice": webService(); return true;
			case "pause": pauseResume(); return true;
			case "wait": waitFor( Long.parseLong( arg ) ); return true;
			case "type": type( arg ); return true;
			case "shake": shake(); return true;
			case "say": say( arg ); return true;
			case "await": await( Long.parseLong( arg ) ); return true;
			case "key": key( arg ); return true;
			case "compass": compass( Double.parseDouble( arg ) ); return true;
			case "serve": serve( arg ); return true;
			case "gps": {
				String[] parts = arg.split( "[,\\s]+", 3 );
				gps( Double.parseDouble( parts[0] ), Double.parseDouble( parts[1] ), parts.length > 2 ? parts[2].replace( '_', ' ' ) : null );
				return true;
			}
			case "set": {
				String[] kv = arg.split( "=", 2 );
				preferences().edit().putString( kv[0], kv[1] ).commit();
				return true;
			}
			case "start": {
				String[] parts = arg.split( "\\s+" );
				String name = parts[0].contains( "." ) ? parts[0] : ( parts[0].startsWith( "ALSInput" ) || parts[0].startsWith( "ALSBrowser" ) || parts[0].startsWith( "ALSSteps" ) ? "net.telverel.GeorgieLibrary." : "net.telverel.GeorgieLauncher." ) + parts[0];
				List<String> extras = new ArrayList<>();
				for ( int i = 1; i < parts.length; i++ ) {
					String[] kv = parts[i].split( "=", 2 );
					extras.add( kv[0] );
					extras.add( kv.length > 1 ? kv[1].replace( '_', ' ' ).replace( "{web}", web ) : "" );
				}
				start( (Class<? extends Activity>) Class.forName( name ), extras.toArray( new String[0] ) );
				return true;
			}
			case "install": {
				String[] parts = arg.split( "\\s+", 2 );
				install( parts[0], parts[1] );
				packageChanged( Intent.ACTION_PACKAGE_ADDED, parts[0] );
				return true;
			}
			case "file": {
				// a file on the phone's external storage, e.g. Georgie/provision.xml
				String[] parts = arg.split( "\\s+", 2 );
				File file = new File( android.os.Environment.getExternalStorageDirectory(), parts[0] );
				file.getParentFile().mkdirs();
				try ( FileOutputStream out = new FileOutputStream( file ) ) {
					out.write( parts[1].replace( "\\n", "\n" ).getBytes( "UTF-8" ) );
				}
				return true;
			}
			case "remove":
				shadowOf( app.getPackageManager() ).clearIntentFilterForActivity( new ComponentName( arg, arg + ".MainActivity" ) );
				shadowOf( app.getPackageManager() ).removePackage( arg );
				packageChanged( Intent.ACTION_PACKAGE_REMOVED, arg );
				return true;
			default:
				return false;
		}
	}

	private int toasts;

	/** Prints the screen: its buttons, what was said, what else happened; writes a PNG. */
	public void report( String step, File png ) throws Exception {
		System.out.println( "== " + step );
		System.out.println( "screen: " + ( top() == null ? "(none)" : top().getClass().getSimpleName() ) );
		System.out.println( "buttons: " + buttons() );
		System.out.println( "spoken: " + spoken );
		for ( String event : events )
			System.out.println( event );
		if ( ShadowToast.shownToastCount() > toasts )
			System.out.println( "toast: " + ShadowToast.getTextOfLatestToast() );
		toasts = ShadowToast.shownToastCount();
		spoken.clear();
		events.clear();
		if ( top() != null && png != null ) {
			View view = top().getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap( Math.max( 1, view.getWidth() ), Math.max( 1, view.getHeight() ), Bitmap.Config.ARGB_8888 );
			view.draw( new Canvas( bitmap ) );
			png.getParentFile().mkdirs();
			try ( FileOutputStream out = new FileOutputStream( png ) ) {
				bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
			}
			System.out.println( "png: " + png );
		}
	}
}
