package net.telverel.GeorgieLibrary;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

/**
 * Screen size, speech, messages and device facts shared by every screen. Everything is static:
 * each new ALSHelper replaces the stored context for all callers.
 */
public class ALSHelper
{
	// package-private so that ALSSettings can reach the device through it
	static Context context=null;

	private static int screenHeight=0;
	private static int screenWidth=0;

	// 1: system accessibility off, 2: on, 3: on with Android 4.0 or later
	private static int accessibilityLevel=1;

	private static final String[] directions={"North","North East","East","South East","South","South West","West","North West"};

	public ALSHelper(Context c)
	{
		context=c;
	}

	public static void setScreenResolution(int height, int width)
	{
		screenHeight=height;
		screenWidth=width;
	}
	public static int getScreenHeight() {return screenHeight;}
	public static int getScreenWidth() {return screenWidth;}

	/**
	 * The device's icon size, made smaller when a button row of the current page is not tall
	 * enough for it (one row per button plus the Home/Previous/Next/Close row).
	 */
	public static int getButtonIconSize()
	{
		int iconSize=ALSDevice.getFixedIconSize();
		if (screenHeight>0)
		{
			int rowHeight=screenHeight/(Math.max(1, ALSPreferences.getNoOfButtons())+1);
			iconSize=Math.min(iconSize, rowHeight*3/4);
		}
		return iconSize;
	}

	/**
	 * Text size in sp for TextView.setTextSize: the screen is split into one row per button plus
	 * the navigation row, and the lines of a button take about 60% of its row (a line being 1.2
	 * times the text size). The size is capped so that about 13 characters fit across the screen.
	 */
	public static int getOptimumFontSize(int linesPerButton, int buttonsPerPage)
	{
		DisplayMetrics metrics=getDisplayMetrics();
		int height=screenHeight>0 ? screenHeight : metrics.heightPixels;
		int width=screenWidth>0 ? screenWidth : metrics.widthPixels;
		int lines=Math.max(1, linesPerButton);
		int rowHeight=height/(Math.max(1, buttonsPerPage)+1);
		float textPixels=rowHeight*0.5f/lines;
		if (width>0)
			textPixels=Math.min(textPixels, width/8f);
		float scaledDensity=metrics.scaledDensity>0 ? metrics.scaledDensity : 1f;
		return Math.max(8, Math.round(textPixels/scaledDensity));
	}

	private static DisplayMetrics getDisplayMetrics()
	{
		if (context!=null)
			return context.getResources().getDisplayMetrics();
		return Resources.getSystem().getDisplayMetrics();
	}

	public static void setAccessibilityLevel(int level)
	{
		accessibilityLevel=level;
	}

	public static void addSpeech(TextToSpeech textToSpeech, String text)
	{
		if (textToSpeech==null || text==null)
			return;
		textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
	}

	public static void newSpeech(TextToSpeech textToSpeech, String text)
	{
		if (textToSpeech==null || text==null)
			return;
		textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}

	/** Shows a short Toast; safe from any thread. */
	public static void infoMessage(final Context c, final String message)
	{
		if (c==null || message==null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void debug(String message)
	{
		Log.w("GeorgieLite", message);
	}

	public static void error(String message)
	{
		Log.e("GeorgieLite", message);
	}

	public static boolean connectedToInternet()
	{
		if (context==null)
			return false;
		ConnectivityManager connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager==null)
			return false;
		NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
		return networkInfo!=null && networkInfo.isConnected();
	}

	/** Upper-case ISO country of the phone's locale, e.g. "GB", "US", "AE"; never null. */
	public static String getConfiguredForCountry()
	{
		Locale locale=null;
		if (context!=null)
			locale=context.getResources().getConfiguration().locale;
		if (locale==null)
			locale=Locale.getDefault();
		return locale.getCountry().toUpperCase(Locale.US);
	}

	/** "07700 900123" becomes "0 7 7 0 0 9 0 0 1 2 3", so each digit is spoken on its own. */
	public static String readNumberAsText(String number)
	{
		if (number==null)
			return "";
		StringBuilder text=new StringBuilder();
		for (int i=0; i<number.length(); i++)
		{
			char c=number.charAt(i);
			if (Character.isWhitespace(c))
				continue;
			if (text.length()>0)
				text.append(' ');
			text.append(c);
		}
		return text.toString();
	}

	public static String getSoftwareVersionName()
	{
		String versionName=null;
		if (context!=null)
		{
			try
			{
				PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName=packageInfo.versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.w("GeorgieLite", "ALSHelper: package not found " + context.getPackageName());
			}
		}
		return versionName!=null ? versionName : "unknown";
	}

	/** Compass name of an azimuth in degrees, in eight 45 degree sectors centred on North. */
	public static String getDirection(float degrees)
	{
		float d=degrees%360f;
		if (d<0)
			d+=360f;
		int sector=(int) ((d+22.5f)/45f)%8;
		return directions[sector];
	}
}
