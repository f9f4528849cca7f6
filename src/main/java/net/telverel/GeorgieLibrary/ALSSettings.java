package net.telverel.GeorgieLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fixed values of the program (timings, levels, names) and the few settings kept in the
 * SharedPreferences handed to the constructor. Every getter answers with its default before any
 * constructor ran.
 */
public class ALSSettings
{
	private static SharedPreferences sharedPreferences=null;

	public static boolean developmentMode=false;

	private static final String CORE_NAME="Georgie";
	private static final String PRODUCT_NAME="Georgie";
	private static final String PACKAGE_NAME="net.telverel.GeorgieLauncher";

	private static final String WebServiceURLKey="WebServiceURL";
	// no web service is set until one is configured: until then no request is made
	private static final String DEFAULT_WEB_SERVICE_URL="";
	private static String webServiceURL=DEFAULT_WEB_SERVICE_URL;
	private static final String MapsURLKey="MapsURL";
	private static final String DEFAULT_MAPS_URL="https://maps.googleapis.com/maps/api/";
	private static String mapsURL=DEFAULT_MAPS_URL;
	private static final String GoogleAPIKeyKey="GoogleAPIKey";
	private static String googleAPIKey="";
	private static final String SyncPeriodKey="SyncPeriod";
	private static final long DEFAULT_SYNC_PERIOD=15*60*1000L;
	private static long syncPeriod=DEFAULT_SYNC_PERIOD;
	private static final String SettingsUpdatedKey="SettingsUpdated";
	// when settings last came from the web service, as yyyyMMddHHmmss in UTC
	private static final String SETTINGS_NEVER_UPDATED="19700101000000";
	private static String settingsUpdated=SETTINGS_NEVER_UPDATED;

	private static final int MARGIN=10;
	private static final float UP_SWIPE_PERCENTAGE=0.2f;
	private static final float DOWN_SWIPE_PERCENTAGE=0.2f;
	private static final float LEFT_SWIPE_PERCENTAGE=0.3f;
	private static final long VIBRATION_DURATION=100;
	private static final int DEFAULT_MAXIMUM_VOLUME=15;
	private static final int DEFAULT_BRIGHTNESS=128;

	public ALSSettings(SharedPreferences s)
	{
		sharedPreferences=s;
		loadSettings();
	}

	private static void loadSettings()
	{
		webServiceURL=sharedPreferences.getString(WebServiceURLKey, DEFAULT_WEB_SERVICE_URL);
		mapsURL=sharedPreferences.getString(MapsURLKey, DEFAULT_MAPS_URL);
		googleAPIKey=sharedPreferences.getString(GoogleAPIKeyKey, "");
		syncPeriod=sharedPreferences.getLong(SyncPeriodKey, DEFAULT_SYNC_PERIOD);
		settingsUpdated=sharedPreferences.getString(SettingsUpdatedKey, SETTINGS_NEVER_UPDATED);
		saveSettings();
	}

	public static void saveSettings()
	{
		if (sharedPreferences==null)
			return;
		SharedPreferences.Editor sPrefsEditor=sharedPreferences.edit();
		sPrefsEditor.putString(WebServiceURLKey, webServiceURL);
		sPrefsEditor.putString(MapsURLKey, mapsURL);
		sPrefsEditor.putString(GoogleAPIKeyKey, googleAPIKey);
		sPrefsEditor.putLong(SyncPeriodKey, syncPeriod);
		sPrefsEditor.putString(SettingsUpdatedKey, settingsUpdated);
		sPrefsEditor.commit();
	}

	/** Base URL of the Georgie web service, ending in "/". */
	public static String getWebServiceURL() {return withSlash(webServiceURL);}
	/** Base URL of the Google Maps web services, ending in "/". */
	public static String getMapsURL() {return withSlash(mapsURL);}
	public static String getGoogleAPIKey() {return googleAPIKey;}

	private static String withSlash(String url)
	{
		if (url==null || url.length()==0 || url.endsWith("/"))
			return url;
		return url+"/";
	}

	/** Period of the background sync, in ms. */
	public static long getSyncPeriod() {return syncPeriod>0 ? syncPeriod : DEFAULT_SYNC_PERIOD;}

	public static String getSettingsUpdatedString() {return settingsUpdated;}
	public static void setSettingsUpdated()
	{
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		settingsUpdated=format.format(new Date());
	}

	public static String getCoreName() {return CORE_NAME;}
	public static String getProductName() {return PRODUCT_NAME;}

	/** The running app's package, which holds the sounds and calls the recogniser. */
	public static String getPackageName()
	{
		if (ALSHelper.context!=null)
			return ALSHelper.context.getPackageName();
		return PACKAGE_NAME;
	}

	/** Pixels trimmed from each side of a button's touch area. */
	public static int getMargin() {return MARGIN;}
	/** Fractions of the screen height (up, down) and width (left) a finger must travel to swipe. */
	public static float getUpSwipePercentage() {return UP_SWIPE_PERCENTAGE;}
	public static float getDownSwipePercentage() {return DOWN_SWIPE_PERCENTAGE;}
	public static float getLeftSwipePercentage() {return LEFT_SWIPE_PERCENTAGE;}
	public static long getVibrationDuration() {return VIBRATION_DURATION;}

	/** How long, in ms, a finger must rest on a button after its name was spoken to press it. */
	public static long getActivationPeriod(String speed)
	{
		if ("Very Slow".equals(speed))
			return 2000;
		if ("Slow".equals(speed))
			return 1500;
		if ("Fast".equals(speed))
			return 600;
		if ("Very Fast".equals(speed))
			return 300;
		// "Normal" and "Medium" are the same speed
		return 1000;
	}

	/** Screen brightness 0..255; "Match Device" answers the phone's own brightness setting. */
	public static int getBrightnessLevel(String brightness)
	{
		if ("Maximum".equals(brightness))
			return 255;
		if ("Bright".equals(brightness))
			return 192;
		if ("Medium".equals(brightness))
			return 128;
		if ("Dim".equals(brightness))
			return 64;
		if ("Off".equals(brightness))
			return 0;
		if (ALSHelper.context!=null)
			return Settings.System.getInt(ALSHelper.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, DEFAULT_BRIGHTNESS);
		return DEFAULT_BRIGHTNESS;
	}

	/** Volume index of STREAM_MUSIC; "Match Device" answers the current volume. */
	public static int getVolumeLevel(String volume)
	{
		AudioManager audioManager=null;
		if (ALSHelper.context!=null)
			audioManager=(AudioManager) ALSHelper.context.getSystemService(Context.AUDIO_SERVICE);
		int maximum=DEFAULT_MAXIMUM_VOLUME;
		if (audioManager!=null && audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)>0)
			maximum=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if ("Maximum".equals(volume))
			return maximum;
		if ("Loud".equals(volume))
			return Math.round(maximum*0.75f);
		if ("Medium".equals(volume))
			return Math.round(maximum*0.5f);
		if ("Quiet".equals(volume))
			return Math.max(1, Math.round(maximum*0.25f));
		if ("Mute".equals(volume))
			return 0;
		if (audioManager!=null)
			return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return Math.round(maximum*0.5f);
	}
}
