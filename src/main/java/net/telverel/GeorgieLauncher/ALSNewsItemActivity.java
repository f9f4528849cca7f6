/*
 * Shows one news item, passed in the launching intent, as a large icon button plus a dismiss
 * button, and reads it aloud once the text-to-speech engine is ready. onCreate loads shared
 * preferences from the first sibling package it can open, then applies brightness, volume, colours
 * and layout, and closes the activity after one minute. In the "Accessibility" feedback mode,
 * ordinary click listeners drive the buttons. In every other mode, one touch listener on the image
 * view hit-tests each button by screen position, speaks a label on touch and activates it on
 * release. Most state lives in static fields that these methods share.
 */
package net.telverel.GeorgieLauncher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.telverel.GeorgieLibrary.ALSColors;
import net.telverel.GeorgieLibrary.ALSHelper;
import net.telverel.GeorgieLibrary.ALSPreferences;
import net.telverel.GeorgieLibrary.ALSSettings;

/**
 * Implements both speech listeners so that the activity itself receives the engine's init callback
 * (onInit) and the end of each spoken label (onUtteranceCompleted).
 */
public class ALSNewsItemActivity extends Activity 
				                implements TextToSpeech.OnUtteranceCompletedListener,
				                TextToSpeech.OnInitListener 
{
	// Constants here
	private static final int RESULT_CHECK_TTS_DATA	= 1;
	/**
	 * onActivityResult sends any request code other than RESULT_CHECK_TTS_DATA to its reload
	 * branch, which then passes the code to onActivityResultCallback, where this value is acted
	 * on.
	 */
	private static final int RESULT_GOOGLE_PLAY_STORE = 2;

	// Instatiate and/or initialize class variables here
	private static ContentResolver contentResolver = null;
	/**
	 * onCreate assigns context, window and resources. setPhone is static and reads window,
	 * resources, imageView and audioManager from these fields, so they must be set before it is
	 * first called.
	 */
	private static Context context = null;
	private static Window window = null;
	private static Resources resources = null;
	/**
	 * Prefix of every page announcement, followed by "n of total".
	 */
	private static String screenNameSpoken = "";
	/**
	 * Zero-based page index. lastPageNumber remembers the latest page turn so that
	 * onActivityResult can restore it.
	 */
	private static int pageNumber = 0;
	private static int lastPageNumber = 0;
	private static ImageView imageView = null;
	/**
	 * Label text and speech of whichever button lies under the finger at the latest touch event;
	 * buttonDown speaks thisButtonSpeech.
	 */
	private static String thisButtonDisplay = "";
	private static String thisButtonSpeech = "";
	/**
	 * Given focus at the end of setButtons so that neither label button holds focus.
	 */
	private static TextView btnNoFocus = null;	
	private static TextView btn1 = null;
	private static TextView btn2 = null;		
	private static ImageButton btnHome = null;
	private static ImageButton btnClose = null;
	private static ImageButton btnPrevious = null;
	private static ImageButton btnNext = null;
	/**
	 * Counts the distinct buttons entered during one single-finger slide. ACTION_DOWN sets it to
	 * 1, each new button adds one, and the press timer counts it back down.
	 */
	private static int buttonCount = 0;
	private static int maxButtonsPerPage = 7;
	/**
	 * Overwritten from preferences in onCreate and setPhone, and used as the divisor in every page
	 * calculation, so it must not be zero.
	 */
	private static int noOfButtonsPerPage = 5; // Actual number of buttons per page in use
	/**
	 * thisButtonNo is recomputed on every touch event. Values 0 and 1 are the label slots, 1000 to
	 * 1003 are home, previous, next and close, and -1 means no button. currentButtonNo keeps the
	 * button seen at the last down or move, so a move only re-announces when the finger crosses
	 * onto a different button.
	 */
	private static int currentButtonNo = -1;
	private static int thisButtonNo = -1;
	private static Typeface typeFace = null;
	private static int fontSize = 0;
	/**
	 * singleFontSize is applied to btn2 and doubleFontSize to btn1.
	 */
	private static int singleFontSize = 0;
	private static int doubleFontSize = 0;
	private static int iconSize = 0;
	private static Boolean showIcons = true;
	/**
	 * downY is the start point that the two-finger swipe test measures against.
	 */
	private static float downX = 0;
	private static float downY = 0;
	private static float upX = 0;
	private static float upY = 0;
	private static Calendar buttonDownTime = null;
	/**
	 * Gates activation. It is null while a spoken label is still playing and after a press has
	 * been handled; buttonUp acts only when it is set.
	 */
	private static Calendar speechFinishedTime = null;
	private static Calendar twoFingerDownTime = null;
	private static Calendar twoFingerUpTime = null;
	private static Calendar buttonUpTime = null;
	/**
	 * twoFinger stays true from the first extra pointer until the next ACTION_DOWN, so releasing a
	 * two-finger gesture never activates a button.
	 */
	private static int noOfFingers = 0;
	private static Boolean oneFinger = false;
	private static Boolean twoFinger = false;
	private static int resumeCount = 0;
	/**
	 * Used only in the colour-filter branch for schemes outside the matte set.
	 * setTextButtonDeselected switches it to DST for matte schemes, and because it is static it
	 * keeps that value afterwards.
	 */
	private static PorterDuff.Mode porterDuffMode = PorterDuff.Mode.DST_ATOP;
	private static Boolean optionsMenuDisplayed = false;
	public static ALSSettings alsSettings = null;
	public static ALSPreferences alsPreferences = null;
	public static ALSHelper alsHelper = null;
	public static ALSColors alsColors = null;
	private static int colorScheme = 0;
	private static int selectedTextColor = 0;
	private static int selectedBackground = 0;
	private static int deselectedTextColor = 0;
	private static int deselectedBackground = 0;
	private static int volume = 0;
	private static String mode = null;
	private static String userLevel = null;
	private static String feedbackType = null;
	public static TextToSpeech textToSpeech = null;
	private static AudioManager audioManager = null;
	public static Vibrator vibrator = null;	
	private static int isAccessibilityEnabled = 0;
	private static String enabledAccessibilityProviders = "";
	
	/**
	 * Capacity of the four parallel slot arrays. loadTextButtons fills only slots 0 and 1.
	 */
	private static int maxButtons  = 10;
	private static String[] buttonDisplay = new String[maxButtons];
	private static String[] buttonSpoken = new String[maxButtons];
	private static String[] buttonData = new String[maxButtons];
	private static Drawable[] buttonIcon = new Drawable[maxButtons];
	/**
	 * Number of filled slots, and the basis of all paging. With 2 slots and 5 buttons per page, (2
	 * - 1) / 5 = 0, so only page 0 exists.
	 */
	private static int noOfButtons = 0;

	/**
	 * Request codes for the PendingIntents created in sendSMS.
	 */
	public static int uniqueIDPerSentSMS = 0;
	public static int uniqueIDPerDeliveredSMS = 0;

	// Classes
	private ALSButtonPressTimer alsButtonPressTimer = null;

	/**
	 * Filled from the "newsDisplay" and "newsSpoken" extras. They stay empty if the intent carries
	 * no extras.
	 */
	private String newsDisplay = "";
	private String newsSpoken = "";

	/**
	 * Recorded by sendSMS and read by the sent receiver when its broadcast arrives, not at send
	 * time.
	 */
	public String thisContactNumber = "";
	public String thisMessage = "";


	/**
	 * Empty hook that onCreate calls once, after the speech engine is created and before the views
	 * are looked up.
	 */
	private static void onCreateCallback()
	{

	}

	/**
	 * Rebuilds the slots from zero on every call (from onCreate, onResume, onWindowFocusChanged
	 * and onActivityResult), so repeated calls do not grow noOfButtons. Slot 0 holds the news text
	 * and slot 1 the dismiss label.
	 */
	private void loadTextButtons()
	{
		iconSize = ALSHelper.getButtonIconSize();
		// The first argument is 1 for singleFontSize and 2 for doubleFontSize, with the preferred
		// button count as the second.
		singleFontSize = ALSHelper.getOptimumFontSize(1, ALSPreferences.getNoOfButtons());
		doubleFontSize = ALSHelper.getOptimumFontSize(2, ALSPreferences.getNoOfButtons());
		typeFace = Typeface.createFromAsset(context.getAssets(), ALSPreferences.getTypeFace());

		screenNameSpoken = getString(R.string.newsItemScreenSpoken);

		noOfButtons = 0;

		buttonDisplay[noOfButtons] = newsDisplay;
		buttonSpoken[noOfButtons] = newsSpoken;

		final Bitmap bIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_news).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, bIcon);
		// Compound drawables are drawn at the bounds set here. btn1 shows this icon, so it gets
		// twice the base icon size; with an iconSize of 48 it is 96 by 96.
		buttonIcon[noOfButtons].setBounds(0, 0, 2 * iconSize, 2 * iconSize);
		noOfButtons += 1;

		buttonDisplay[noOfButtons] = getString(R.string.dismissButtonDisplay);
		buttonSpoken[noOfButtons] = getString(R.string.dismissButtonSpoken);
		final Bitmap cIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_blank).copy(Bitmap.Config.ARGB_8888, true);
		buttonIcon[noOfButtons] = new BitmapDrawable(resources, cIcon);
		// setTextButtonSelected and setTextButtonDeselected clear btn2's compound drawables, so
		// this icon is stored but never drawn.
		buttonIcon[noOfButtons].setBounds(0, 0, 1 * iconSize, 1 * iconSize);
		noOfButtons += 1;

	}

	/**
	 * Only the dismiss label does anything, and it finishes the activity. A press on the news slot
	 * matches nothing and is ignored.
	 */
	private void buttonPressed(String buttonDisplay)
	{
		if(buttonDisplay.equals(getString(R.string.dismissButtonDisplay)))
		{
			this.finish();
		}
	}

	/**
	 * The accessibility path passes the button's rendered text, which was set through
	 * Html.fromHtml. The touch path passes the stored slot text.
	 */
	private void accessibilityButtonPressed(TextView button)
	{
		buttonPressed(button.getText().toString());
	}

	private void georgieButtonPressed(String button)
	{
		buttonPressed(button);
	}

	private void dismissButtonPressed()
	{
	}


	/**
	 * Request code 2 marks ALSGeorgieApps as not up to date. Any other code reaching here has no
	 * further effect.
	 */
	private void onActivityResultCallback(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RESULT_GOOGLE_PLAY_STORE) 
		{
			ALSGeorgieApps.setGeorgieAppsUpToDate(false);
		}
	}


	/**
	 * The order of steps matters. Extras are read first, the one-minute close timer is started,
	 * and context, window and resources are assigned before setPhone. Preferences are loaded
	 * before the layout is chosen, and the speech engine exists before any listener can speak.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras(); 
		if (extras != null)
		{
			newsDisplay = extras.getString("newsDisplay");
			newsSpoken = extras.getString("newsSpoken");
		}

		// Finishes the activity 60 seconds after creation, whatever the user does.
		ALSReminderTimer alsReminderTimer = new ALSReminderTimer();
		alsReminderTimer.execute();

		context = this;
		window = getWindow();
		resources = getResources();

		alsHelper = new ALSHelper(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stores the screen size in ALSHelper; the two-finger swipe threshold later reads the
		// height back through getScreenHeight.
		ALSHelper.setScreenResolution(metrics.heightPixels, metrics.widthPixels);

		SharedPreferences sharedPreferences;
		Context georigeContext = this;
		// Tries three package contexts in turn and keeps the first that exists. If none exists,
		// georigeContext stays this activity, so its own preferences are used.
		try 
		{
			georigeContext = createPackageContext("net.telverel.GeorgieLite", 
					Context.CONTEXT_IGNORE_SECURITY);
		} 
		catch (NameNotFoundException e) 
		{
			try 
			{
				georigeContext = createPackageContext("net.telverel.GeorgieLauncher", 
						Context.CONTEXT_IGNORE_SECURITY);
			} 
			catch (NameNotFoundException e1) 
			{
				try 
				{
					georigeContext = createPackageContext("net.telverel.GeorgiePhone", 
							Context.CONTEXT_IGNORE_SECURITY);
				} 
				catch (NameNotFoundException e2) 
				{
				}
			}
		}
		sharedPreferences = georigeContext.getSharedPreferences("GEORGIE_PREFERENCES", 
				Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE);
		alsPreferences = new ALSPreferences(sharedPreferences);
		alsSettings = new ALSSettings(sharedPreferences);
		alsColors = new ALSColors();

		colorScheme = ALSPreferences.getColorScheme();

		// Picks the layout by the preferred button count: 4 or fewer gives alsitem4, 5 gives
		// alsitem5, 6 gives alsitem6 and 7 gives alsitem7. Above 7, the first call's alsitem5
		// remains.
		setContentView(R.layout.alsitem5);
		if(ALSPreferences.getNoOfButtons() <= 4) setContentView(R.layout.alsitem4);
		else if(ALSPreferences.getNoOfButtons() <= 5) setContentView(R.layout.alsitem5);
		else if(ALSPreferences.getNoOfButtons() <= 6) setContentView(R.layout.alsitem6);
		else if(ALSPreferences.getNoOfButtons() <= 7) setContentView(R.layout.alsitem7);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Divides the brightness level by 255 to get the window's brightness fraction; for
		// example, a level of 255 gives 1.0 and 128 gives about 0.5.
		lp.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / (float) 255;
		getWindow().setAttributes(lp);

		// Turns off the keyguard and sets window flags so that the item appears over the lock
		// screen and switches the screen on.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE); 
		keyguardLock.disableKeyguard(); 
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		getWindow().setFlags(flags, flags);

		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The music-stream volume is written only when it differs. Flags of 0 mean no sound and no
		// volume UI on this change.
		if(volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume , 0); 
		}
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Initialisation is asynchronous. onInit later queues the page announcement and the news
		// text.
		textToSpeech = new TextToSpeech(this, this);

		onCreateCallback();

		resources = getResources();

		// Identify image views
		imageView = (ImageView) findViewById(R.id.alsnotification);

		// Identify buttons on layout
		btnNoFocus = (TextView) findViewById(R.id.btnNoFocus);
		btn1 = (TextView) findViewById(R.id.btn1);	
		btn2 = (TextView) findViewById(R.id.btn2);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setImageResource(R.drawable.ic_home_white);
		btnHome.setContentDescription(getString(R.string.homeButtonSpoken));		
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnPrevious.setImageResource(R.drawable.ic_previous_white);
		btnPrevious.setContentDescription(getString(R.string.previousButtonSpoken));
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setImageResource(R.drawable.ic_next_white);
		btnNext.setContentDescription(getString(R.string.nextButtonSpoken));
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setImageResource(R.drawable.ic_close_white);
		btnClose.setContentDescription(getString(R.string.closeButtonSpoken));

		// Establish level of accessibility
		isAccessibilityEnabled = android.provider.Settings.Secure.getInt(getContentResolver(), 
				Settings.Secure.ACCESSIBILITY_ENABLED,0);
		if (isAccessibilityEnabled == 0)
		{
			ALSHelper.setAccessibilityLevel(1);
			ALSPreferences.savePreferences();
		}
		else
		{
			enabledAccessibilityProviders = android.provider.Settings.Secure.getString(getContentResolver(), 
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				ALSHelper.setAccessibilityLevel(3);
				ALSPreferences.setFeedbackType("Accessibility");
				ALSPreferences.savePreferences();
			}
			else
			{
				ALSHelper.setAccessibilityLevel(2);
			}
		}

		// Initialise page number and home page buttons
		pageNumber = 0;

		// setPhone runs first because setButtons needs its colours, and loadTextButtons must fill
		// the slots before setButtons shows them.
		setPhone();

		loadTextButtons();
		setButtons(pageNumber);		

		// In "Accessibility" mode the buttons get plain click listeners. In every other mode the
		// buttons are made unclickable, and the image view's touch listener does all hit-testing
		// itself.
		if(feedbackType.equals("Accessibility"))
		{
			// Add button listener
			btn1.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick(View v) 
				{
					accessibilityButtonPressed(btn1);
				}
			});
			btn2.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick(View v) 
				{
					accessibilityButtonPressed(btn2);
				}
			});
			btnHome.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick(View v) 
				{
					homePage();
				}
			});
			btnPrevious.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick(View v) 
				{
					previousPage();
				}
			});
			btnNext.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick(View v) 
				{
					nextPage();
				}
			});
			btnClose.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick(View v) 
				{
					closePage();
				}
			});	  
		}
		else
		{
			// Turn buttons off
			btn1.setClickable(false);
			btn1.setLongClickable(false);
			btn2.setClickable(false);
			btn2.setLongClickable(false);
			btnHome.setClickable(false);
			btnHome.setLongClickable(false);
			btnPrevious.setClickable(false);
			btnPrevious.setLongClickable(false);
			btnNext.setClickable(false);
			btnNext.setLongClickable(false);
			btnClose.setClickable(false);
			btnClose.setLongClickable(false);

			// Runs for every event of a gesture. It first works out which button lies under the
			// finger, then updates the gesture state for the event type, and always returns true
			// to consume the event.
			imageView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Uses raw screen coordinates so that they match getLocationOnScreen for each
					// button.
					final int motion = event.getAction();
					final int x = (int) event.getRawX();
					final int y = (int) event.getRawY();
					int[] buttonPosition = new int[2];
					int parentTop, parentBottom, parentLeft, parentRight;

					int action = motion & MotionEvent.ACTION_MASK; 

					// Reset on every event. Regions are checked in the order btn1, btn2, home,
					// previous, next, close, so where regions overlap the last match wins.
					thisButtonNo = -1;
					thisButtonDisplay = getString(R.string.noButtonDisplay);
					thisButtonSpeech = getString(R.string.noButtonSpoken);  

					// Button 1
					btn1.getLocationOnScreen(buttonPosition);
					// The margin shrinks the hit area on both sides for btn1, btn2, previous and
					// next; home and close use their full width. For example, a button at x = 0,
					// 400 wide, with a margin of 20 accepts x from 20 to 380.
					parentLeft = buttonPosition[0] + ALSSettings.getMargin();
					parentRight = buttonPosition[0] + btn1.getWidth() - ALSSettings.getMargin();
					parentTop = buttonPosition[1];
					parentBottom = buttonPosition[1] + btn1.getHeight();
					if(((parentLeft <= x) && (x <= parentRight)) &&
							((parentTop <= y) && (y <= parentBottom)))
					{
						thisButtonNo = 0;
						// Guards against a slot that loadTextButtons has not filled. Such a button
						// keeps its number but keeps the "no button" label.
						if(thisButtonNo < noOfButtons)
						{
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn1, thisButtonNo);  
						}
					}

					// Button 2
					btn2.getLocationOnScreen(buttonPosition);
					parentLeft = buttonPosition[0] + ALSSettings.getMargin();
					parentRight = buttonPosition[0] + btn2.getWidth() - ALSSettings.getMargin();
					parentTop = buttonPosition[1];
					parentBottom = buttonPosition[1] + btn2.getHeight();
					if(((parentLeft <= x) && (x <= parentRight)) &&
							((parentTop <= y) && (y <= parentBottom)))
					{
						thisButtonNo = 1;
						if(thisButtonNo < noOfButtons)
						{
							thisButtonDisplay = buttonDisplay[thisButtonNo];
							thisButtonSpeech = buttonSpoken[thisButtonNo];
							setAllButtonsDeselected();
							setTextButtonSelected(btn2, thisButtonNo);  
						}
					}                  

					// Home button (note 1000 is a non-existant button number)
					btnHome.getLocationOnScreen(buttonPosition);
					parentLeft = buttonPosition[0];
					parentRight = buttonPosition[0] + btnHome.getWidth();
					parentTop = buttonPosition[1];
					parentBottom = buttonPosition[1] + btnHome.getHeight();
					if(((parentLeft <= x) && (x <= parentRight)) &&
							((parentTop <= y) && (y <= parentBottom)))
					{
						thisButtonNo = 1000;
						thisButtonDisplay = getString(R.string.homeButtonDisplay);
						thisButtonSpeech = getString(R.string.homeButtonSpoken);
						setAllButtonsDeselected();
					}                  

					// Previous button (note 1001 is a non-existant button number)
					if(pageNumber > 0)
					{
						btnPrevious.getLocationOnScreen(buttonPosition);
						parentLeft = buttonPosition[0] + ALSSettings.getMargin();
						parentRight = buttonPosition[0] + btnPrevious.getWidth() - ALSSettings.getMargin();
						parentTop = buttonPosition[1];
						parentBottom = buttonPosition[1] + btnPrevious.getHeight();
						if(((parentLeft <= x) && (x <= parentRight)) &&
								((parentTop <= y) && (y <= parentBottom)))
						{
							thisButtonNo = 1001;
							thisButtonDisplay = getString(R.string.previousButtonDisplay);
							thisButtonSpeech = getString(R.string.previousButtonSpoken);
							setAllButtonsDeselected();
						}
					}

					// Next button (note 1002 is a non-existant button number)
					if(pageNumber < (((noOfButtons - 1) / noOfButtonsPerPage)))
					{
						btnNext.getLocationOnScreen(buttonPosition);
						parentLeft = buttonPosition[0] + ALSSettings.getMargin();
						parentRight = buttonPosition[0] + btnNext.getWidth() - ALSSettings.getMargin();
						parentTop = buttonPosition[1];
						parentBottom = buttonPosition[1] + btnNext.getHeight();
						if(((parentLeft <= x) && (x <= parentRight)) &&
								(((parentTop <= y) && (y <= parentBottom))))
						{
							thisButtonNo = 1002;
							thisButtonDisplay = getString(R.string.nextButtonDisplay);
							thisButtonSpeech = getString(R.string.nextButtonSpoken);
							setAllButtonsDeselected();
						}
					}					

					// Close button (note 1003 is a non-existant button number)
					btnClose.getLocationOnScreen(buttonPosition);
					parentLeft = buttonPosition[0];
					parentRight = buttonPosition[0] + btnClose.getWidth();
					parentTop = buttonPosition[1];
					parentBottom = buttonPosition[1] + btnClose.getHeight();
					if(((parentLeft <= x) && (x <= parentRight)) &&
							((parentTop <= y) && (y <= parentBottom)))
					{
						thisButtonNo = 1003;
						thisButtonDisplay = getString(R.string.closeButtonDisplay);
						thisButtonSpeech = getString(R.string.closeButtonSpoken);
						setAllButtonsDeselected();
					}

					// Identify events
					if (action == MotionEvent.ACTION_DOWN)
					{
						currentButtonNo = thisButtonNo;
						noOfFingers = 1;
						twoFinger = false;
						downX = x;
						downY = y;
						buttonCount = 1;
						if(thisButtonNo > -1)
						{
							buttonDown(x, y);
							if(ALSPreferences.getFeedbackType().equals("Click"))
							{
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					}
					// A second pointer marks the whole gesture as two-fingered, which blocks
					// activation on the final lift.
					if (action == MotionEvent.ACTION_POINTER_DOWN)
					{
						noOfFingers = noOfFingers + 1;
						twoFinger = true;
					}
					// Sliding one finger onto a different button re-announces it and adds to
					// buttonCount. Sliding onto empty space (-1) leaves currentButtonNo unchanged.
					if(action == MotionEvent.ACTION_MOVE)
					{
						if((noOfFingers == 1) && (thisButtonNo > -1) && (thisButtonNo != currentButtonNo))
						{
							currentButtonNo = thisButtonNo;
							buttonCount = buttonCount + 1;
							buttonDown(x, y);
							if((ALSPreferences.getFeedbackType().equals("Click")) && (thisButtonNo > -1))
							{
								textToSpeech.addEarcon("clickdown", ALS.getPackageName(), R.raw.clickdown);
								textToSpeech.playEarcon("clickdown", TextToSpeech.QUEUE_ADD, null);
							}
						}
					}
					// Activation is attempted only for a one-finger gesture, and buttonUp then
					// applies the timing rule.
					if (action == MotionEvent.ACTION_UP)
					{
						if((ALSPreferences.getFeedbackType().equals("Click")) && (thisButtonNo > -1))
						{
							textToSpeech.addEarcon("clickup", ALS.getPackageName(), R.raw.clickup);
							textToSpeech.playEarcon("clickup", TextToSpeech.QUEUE_FLUSH, null);
						}

						setAllButtonsDeselected();

						if ((noOfFingers == 1) && !twoFinger)
						{
							buttonUp(x, y);
						}

						buttonCount = 0;
						noOfFingers = 0;
					}
					// A lift of one pointer compares the current y with the first finger's downY.
					// For example, a screen height of 800 and a factor of 0.25 give a 200-pixel
					// threshold: moving down more than that turns back a page, and moving up more
					// than that turns forward a page.
					if (action == MotionEvent.ACTION_POINTER_UP)
					{
						noOfFingers = noOfFingers - 1;

						// Two fingered swipe
						if((y - downY) > ((float) ALSHelper.getScreenHeight() * ALSSettings.getDownSwipePercentage())) 
						{
							previousPage();
						}
						else if((downY - y) > ((float) ALSHelper.getScreenHeight() * ALSSettings.getUpSwipePercentage()))
						{
							nextPage();
						}
					}
					// Clears any highlight while the finger is outside every button.
					if(thisButtonNo == -1) setAllButtonsDeselected();
					return true;
				}
			});
		}

	}


	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		// Suppress population of accessibility events
		return true;
	}

	/**
	 * Passes each key to the default dispatch but reports every key as handled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		super.dispatchKeyEvent(event);
		return true;
	}


	/**
	 * Swallows a long press of HOME; every other key gets the default long-press handling.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) 
	{
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_HOME:
			// Consume the HOME long press
			return true;
		default:
			return super.onKeyLongPress(keyCode, event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Consume the first press of the search and volume keys
		if (((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) ||
				((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (event.getRepeatCount() == 0)) ||
				((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getRepeatCount() == 0)))
		{
			return true;
		}
		// Held keys, with a repeat count above zero, reach the default handling.
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Rereads preferences and applies colours, brightness, volume and background. It is static, so
	 * it depends on window, resources, audioManager and imageView already being assigned.
	 */
	private static void setPhone()
	{
		colorScheme = ALSPreferences.getColorScheme();

		// Brightness "Off" paints everything black, and the set*Button methods hide every button
		// in that state too.
		if(ALSPreferences.getBrightness().equals("Off"))
		{
			selectedTextColor = Color.BLACK;
			deselectedTextColor = Color.BLACK;
			selectedBackground = Color.BLACK;
			deselectedBackground = Color.BLACK;
		}
		else
		{
			// The ALSColors arrays are indexed by the scheme number.
			selectedTextColor = ALSColors.selectedTextColor[colorScheme];
			deselectedTextColor = ALSColors.deselectedTextColor[colorScheme];
			selectedBackground = ALSColors.selectedBackground[colorScheme];
			deselectedBackground = ALSColors.deselectedBackground[colorScheme];

		}

		// Apply brightness from settings
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = (float) ALSSettings.getBrightnessLevel(ALSPreferences.getBrightness()) / (float) 255;
		window.setAttributes(lp);

		// Apply volume and other settings
		volume = ALSSettings.getVolumeLevel(ALSPreferences.getVolume());
		mode = ALSPreferences.getMode();
		userLevel = ALSPreferences.getUserLevel();
		feedbackType = ALSPreferences.getFeedbackType();
		noOfButtonsPerPage = ALSPreferences.getNoOfButtons();

		if(volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0); 

		// Background image - note that colour overrides image
		if (deselectedBackground == 0)
		{
			String backgroundImageName = ALSPreferences.getBackgroundImage();
			if(backgroundImageName != null)
			{
				Bitmap background = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Georgie/etc/" + backgroundImageName);
				BitmapDrawable ob = new BitmapDrawable(resources, background);
				imageView.setBackgroundDrawable(ob);
			}
		}
		else
		{
			imageView.setBackgroundColor(Color.BLACK);
		}

	}

	/**
	 * pageNo only affects the visibility of previous and next. btn1 always shows slot 0 and btn2
	 * always shows slot 1.
	 */
	private void setButtons(int pageNo)
	{
		// Set buttons 1 and 2
		if (!ALSPreferences.getBrightness().equals("Off"))
		{
			setTextButtonDeselected(btn1, 0);
			btn1.setVisibility(View.VISIBLE);
		}
		else
		{
			btn1.setVisibility(View.INVISIBLE);
		}

		if (!ALSPreferences.getBrightness().equals("Off"))
		{
			setTextButtonDeselected(btn2, 1);
			btn2.setVisibility(View.VISIBLE);
		}
		else
		{
			btn2.setVisibility(View.INVISIBLE);
		}

		// Set home, previous, next and close buttons
		setHomeButton();
		setPreviousButton(btnPrevious, pageNo);
		setNextButton(btnNext, pageNo);
		setCloseButton();

		btnNoFocus.requestFocus();
	}

	/**
	 * For schemes 0, 5 and 15 to 19, it replaces the background with a matte drawable and
	 * multiplies it by the selected colour. Other schemes keep the plain colour background and
	 * filter it with porterDuffMode.
	 */
	private void setTextButtonSelected(TextView button, int buttonNo)
	{
		button.setText(Html.fromHtml(buttonDisplay[buttonNo]));
		button.setContentDescription(buttonSpoken[buttonNo]);
		button.setTypeface(typeFace);
		// btn1 carries the news text at the larger size, and btn2 the dismiss label at the smaller
		// size.
		if(button.equals(btn1)) button.setTextSize(doubleFontSize);
		if(button.equals(btn2)) button.setTextSize(singleFontSize);
		button.setTextColor(selectedTextColor); 
		button.setBackgroundColor(selectedBackground);
		// Only btn1 shows its slot icon, tinted to the text colour. btn2's compound drawables are
		// cleared.
		if(button == btn1)
		{
			buttonIcon[buttonNo].setColorFilter(selectedTextColor, PorterDuff.Mode.MULTIPLY);
			button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
			button.setGravity(Gravity.CENTER);
		}
		if(button == btn2)
		{
			button.setCompoundDrawables(null, null, null, null);
			button.setGravity(Gravity.CENTER);
		}
		// Schemes 0 and 17 share the blue drawable.
		if(colorScheme == 0)
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);		
		}
		else if(colorScheme == 5)
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);		
		}
		else if(colorScheme == 15)
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);		
		}
		else if(colorScheme == 16)
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);		
		}
		else if(colorScheme == 17)
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);		
		}
		else if(colorScheme == 18)
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);		
		}
		else if(colorScheme == 19)
		{
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
			button.getBackground().setColorFilter(selectedBackground, PorterDuff.Mode.MULTIPLY);		
		}
		else
		{
			button.setPadding(2,0,0,0);
			button.getBackground().setColorFilter(selectedBackground, porterDuffMode);	
		}
	}

	/**
	 * Matches setTextButtonSelected but uses the deselected colours. Matte schemes get an untinted
	 * drawable and set porterDuffMode to DST; other schemes filter the colour background with
	 * whatever mode is current.
	 */
	private static void setTextButtonDeselected(TextView button, int buttonNo)
	{
		button.setText(Html.fromHtml(buttonDisplay[buttonNo]));
		button.setContentDescription(buttonSpoken[buttonNo]);
		button.setTypeface(typeFace);
		if(button.equals(btn1)) button.setTextSize(doubleFontSize);
		if(button.equals(btn2)) button.setTextSize(singleFontSize);
		button.setTextColor(deselectedTextColor);
		button.setBackgroundColor(deselectedBackground);
		if(button == btn1)
		{
			buttonIcon[buttonNo].setColorFilter(deselectedTextColor, PorterDuff.Mode.MULTIPLY);
			button.setCompoundDrawables(null, buttonIcon[buttonNo], null, null);
			button.setGravity(Gravity.CENTER);
		}
		if(button == btn2)
		{
			button.setCompoundDrawables(null, null, null, null);
			button.setGravity(Gravity.CENTER);
		}
		if(colorScheme == 0)
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
		}
		else if(colorScheme == 5)
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_black_matte));
		}
		else if(colorScheme == 15)
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_red_matte));
		}
		else if(colorScheme == 16)
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_green_matte));
		}
		else if(colorScheme == 17)
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_blue_matte));
		}
		else if(colorScheme == 18)
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_orange_matte));
		}
		else if(colorScheme == 19)
		{
			porterDuffMode = PorterDuff.Mode.DST;
			button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_pink_matte));
		}
		else
		{
			button.setPadding(2,0,0,0);
			button.getBackground().setColorFilter(deselectedBackground, porterDuffMode);	
		}
	}

	/**
	 * Restores both label buttons to slots 0 and 1 in deselected colours.
	 */
	private void setAllButtonsDeselected()
	{
		setTextButtonDeselected(btn1, 0);
		setTextButtonDeselected(btn2, 1);
	}

	/**
	 * Hidden when brightness is "Off" and shown otherwise; setCloseButton follows the same rule.
	 */
	private void setHomeButton()
	{
		if(ALSPreferences.getBrightness().equals("Off"))
			btnHome.setVisibility(View.INVISIBLE);
		else
			btnHome.setVisibility(View.VISIBLE);  	       
	}

	/**
	 * Hidden on page 0 or when brightness is "Off". The ImageButton argument is ignored in favour
	 * of btnPrevious.
	 */
	private void setPreviousButton(ImageButton imageButton, int pageNo)
	{
		if((pageNo == 0) || ALSPreferences.getBrightness().equals("Off"))
			btnPrevious.setVisibility(View.INVISIBLE);
		else
			btnPrevious.setVisibility(View.VISIBLE);  	       
	}

	private void setNextButton(ImageButton imageButton, int pageNo)
	{
		// Hidden on the last page, (noOfButtons - 1) / noOfButtonsPerPage, or when brightness is
		// "Off"; with 2 slots that page is 0.
		if((pageNo == ((noOfButtons - 1) / noOfButtonsPerPage)) || ALSPreferences.getBrightness().equals("Off"))
			btnNext.setVisibility(View.INVISIBLE);
		else
			btnNext.setVisibility(View.VISIBLE);  	       
	}

	private void setCloseButton()
	{
		if(ALSPreferences.getBrightness().equals("Off"))
			btnClose.setVisibility(View.INVISIBLE);
		else
			btnClose.setVisibility(View.VISIBLE);  	       
	}

	/**
	 * In "Speech" mode, speechFinishedTime stays null until the spoken label ends. In every other
	 * mode it is set at once, so a release can act immediately.
	 */
	public void buttonDown(float x, float y)
	{
		buttonDownTime = Calendar.getInstance();
		speechFinishedTime = null;
		downX = x;
		downY = y;

		if(feedbackType.equals("Speech"))
		{
			if (textToSpeech != null)
			{
				// Speak the button label
				HashMap<String, String> myHashAlarm = new HashMap<String, String>();
				// The label doubles as the utterance id. The listener is set on each call, and
				// onUtteranceCompleted then restarts the press timer.
				myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, thisButtonSpeech);
				textToSpeech.speak(thisButtonSpeech, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
				textToSpeech.setOnUtteranceCompletedListener(this);
			}
		}
		else
		{
			speechFinishedTime = Calendar.getInstance();
		}
	}

	/**
	 * Marks the moment speech ended, which starts the activation window, and launches a fresh
	 * press timer.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) 
	{
		speechFinishedTime = Calendar.getInstance();
		startButtonPressTimer();
	}

	/**
	 * Cancels a running timer so that only the latest label's timer can fire.
	 */
	private void startButtonPressTimer()
	{
		if (alsButtonPressTimer != null)
			if (alsButtonPressTimer.getStatus() == AsyncTask.Status.RUNNING)
				alsButtonPressTimer.cancel(true);
		alsButtonPressTimer = new ALSButtonPressTimer();
		alsButtonPressTimer.execute();		
	}

	/**
	 * Does nothing while speechFinishedTime is null. "Click" and "None" act at once; other modes
	 * need the release to come more than the activation period after speech ended. For example,
	 * with a 500 ms period and speech ending at t = 1000, a release at 1400 is ignored and one at
	 * 1600 activates. The reset that follows allows one activation per press.
	 */
	private void buttonUp(float x, float y) 
	{  
		buttonUpTime = Calendar.getInstance();

		if(speechFinishedTime != null)
		{
			if(((feedbackType.equals("Click")) || (feedbackType.equals("None")) || 
					(buttonUpTime.getTimeInMillis() - speechFinishedTime.getTimeInMillis() > ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()))))
			{
				if(thisButtonNo == 1000) homePage();
				else if(thisButtonNo == 1001)
				{
					previousPage();
				}
				else if(thisButtonNo == 1002)
				{
					nextPage();
				}
				else if(thisButtonNo == 1003)
				{
					closePage();
				}
				else
				{
					// Any slot button is routed by its label text.
					georgieButtonPressed(thisButtonDisplay);
				}
			}
			upX = 0;
			downX = 0;
			upY = 0;
			downY = 0;
			speechFinishedTime = null;
		}
	}

	/**
	 * Picks the first home activity, in query order, that belongs to one of three sibling
	 * packages, and starts it in a new task. The activity finishes even when none is found.
	 */
	private void homePage()
	{
		PackageManager pm = getPackageManager();
		Intent home = null;
		Intent intent = new Intent(Intent.ACTION_MAIN); 
		intent.addCategory(Intent.CATEGORY_HOME); 
		List<ResolveInfo> homeApps = pm.queryIntentActivities(intent, 0); 
		ResolveInfo[] resInfos = new ResolveInfo[0];

		resInfos = homeApps.toArray(resInfos);
		for (int i = 0; i < resInfos.length; ++i)
		{
			ResolveInfo resInfo = resInfos[i];
			ActivityInfo activityInfo = resInfo.activityInfo;
			if (activityInfo.packageName.equals("net.telverel.GeorgiePhone"))
			{
				home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_LAUNCHER);
				home.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,
						activityInfo.name));
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			}
			else if (activityInfo.packageName.equals("net.telverel.GeorgieLite"))
			{
				home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_LAUNCHER);
				home.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,
						activityInfo.name));
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			}
			else if (activityInfo.packageName.equals("net.telverel.GeorgieLauncher"))
			{
				home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_LAUNCHER);
				home.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,
						activityInfo.name));
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				break;
			}
		}
		if (home != null) 
		{
			startActivity(home);
		}

		finish();

	}

	/**
	 * Announces the page as "n of total", where total rounds up: with 2 slots and 5 per page, (2 +
	 * 4) / 5 = 1. The finger timestamps are reset on each page turn.
	 */
	public void previousPage()
	{
		if(pageNumber > 0)
		{
			pageNumber = pageNumber - 1;
			lastPageNumber = pageNumber;
			// Initialise button finger timers on page turn
			buttonDownTime = Calendar.getInstance();
			buttonUpTime = Calendar.getInstance();
			// Announce page number
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + Integer.toString(pageNumber + 1) + " " + 
					getString(R.string.ofSpoken) + " " + (int) ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));

			setButtons(pageNumber);
		}
	}

	public void nextPage()
	{
		if(pageNumber < ((noOfButtons - 1) / noOfButtonsPerPage))
		{
			pageNumber = pageNumber + 1;
			lastPageNumber = pageNumber;
			// Initialise button finger timers on page turn
			buttonDownTime = Calendar.getInstance();
			buttonUpTime = Calendar.getInstance();
			// Announce page number
			ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + Integer.toString(pageNumber + 1) + " " + 
					getString(R.string.ofSpoken) + " " + (int) ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));

			setButtons(pageNumber);
		}
	}   

	private void closePage()
	{
		finish();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	/**
	 * Runs after onCreate on first start as well, so the page returns to 0 and the buttons are
	 * rebuilt on every resume.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		pageNumber = 0 ;
		setPhone();		
		loadTextButtons();
		setButtons(pageNumber);
		setAllButtonsDeselected();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Releases the speech engine created in onCreate or onActivityResult.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (textToSpeech != null) textToSpeech.shutdown();
	}

	/**
	 * For the voice-data check, a pass recreates the engine and any other result opens the data
	 * installer. Every other request code recreates the engine, which repeats the onInit
	 * announcement, restores lastPageNumber, rebuilds the screen and then hands off to
	 * onActivityResultCallback.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == RESULT_CHECK_TTS_DATA)
		{
			if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			{
				// Use the default TTS
				if (textToSpeech != null) textToSpeech.shutdown();
				textToSpeech = new TextToSpeech(this, this);				
			}
			else
			{
				// Missing data, install it
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
		else
		{
			if (textToSpeech != null) textToSpeech.shutdown();
			textToSpeech = new TextToSpeech(this, this);
			pageNumber = lastPageNumber;
			setPhone();		
			loadTextButtons();
			setButtons(pageNumber);
			setAllButtonsDeselected();
			onActivityResultCallback(requestCode, resultCode, data);
		}
	}

	/**
	 * Ignores status and queues two utterances; on page 0 with 2 slots, "1 of 1" is spoken before
	 * the news text.
	 */
	@Override
	public void onInit(int status)
	{
		// Announce page number
		ALSHelper.addSpeech(textToSpeech, screenNameSpoken + " " + Integer.toString(pageNumber + 1) + " " + 
				getString(R.string.ofSpoken) + " " + (int) ((noOfButtons + (noOfButtonsPerPage - 1)) / noOfButtonsPerPage));
		ALSHelper.addSpeech(textToSpeech, newsSpoken);
	}


	/**
	 * Rebuilds the slots and colours on every focus gain and every focus loss.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		loadTextButtons();
		setPhone();
		setButtons(pageNumber);
	}


	/**
	 * Waits one activation period after a label finishes speaking. If the finger is still down on
	 * a button in "Speech" mode, it either counts down buttonCount or, once that count is 1,
	 * writes the volume with FLAG_PLAY_SOUND as an audible cue that releasing will now activate.
	 */
	private class ALSButtonPressTimer extends AsyncTask<String, Void, Integer>
	{
		@Override
		protected void onPostExecute(Integer result) 
		{
			Calendar now = Calendar.getInstance();

			// result is 1 only when the sleep was not interrupted. A cancelled task does not reach
			// onPostExecute at all.
			if((speechFinishedTime != null) && (thisButtonNo != -1) && (result == 1))
			{
				// Uses >= here, while buttonUp uses a strict >, with the same period from
				// getActivationPeriod.
				if((noOfFingers == 1) && ((now.getTimeInMillis() - speechFinishedTime.getTimeInMillis()) >= ALSSettings.getActivationPeriod(ALSPreferences.getSpeed())))
				{
					if(feedbackType.equals("Speech"))
					{
						// Count down pending presses, otherwise play the volume feedback sound
						if (buttonCount > 1) buttonCount = buttonCount - 1;
						else audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume , AudioManager.FLAG_PLAY_SOUND); 
					}
				}
			}
		}

		@Override
		protected Integer doInBackground(String... arg0) 
		{
			try 
			{
				Thread.sleep(ALSSettings.getActivationPeriod(ALSPreferences.getSpeed()));
			} 
			catch (InterruptedException e) 
			{
				return 0;
			}
			return 1;
		}
	}

	/**
	 * Sleeps 60,000 ms in the background. onPostExecute finishes the activity whatever the result.
	 */
	private class ALSReminderTimer extends AsyncTask<String, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
		}
		@Override
		protected void onPostExecute(Integer result) 
		{
			finish();
		}

		@Override
		protected Integer doInBackground(String... arg0) 
		{
			Log.w("GeorgieReminders", "ALSReminder: starting timer");
			try 
			{
				Thread.sleep(1000 * 60);
			} 
			catch (InterruptedException e) 
			{
				Log.w("GeorgieReminders", "ALSReminder: timer interrupted");
				return 0;
			}
			Log.w("GeorgieReminders", "ALSReminder: timer cleared");
			return 1;

		}
	}


    /**
     * Speaks a wait message, then sends the text with two PendingIntents whose broadcasts reach
     * two receivers. Each receiver unregisters itself after its first broadcast.
     */
    void sendSMS(String contactName, String contactNumber, String message)
    {        
    	String SENT = "SMS_SENT";
    	String DELIVERED = "SMS_DELIVERED";

    	thisContactNumber = contactNumber;
    	thisMessage = message;

		ALSHelper.addSpeech(textToSpeech, "Please wait, sending text message");

    	PendingIntent sentPI = PendingIntent.getBroadcast(this, uniqueIDPerSentSMS,new Intent(SENT), PendingIntent.FLAG_UPDATE_CURRENT);

    	PendingIntent deliveredPI = PendingIntent.getBroadcast(this, uniqueIDPerDeliveredSMS,new Intent(DELIVERED), PendingIntent.FLAG_UPDATE_CURRENT);

    	//---when the SMS has been sent---
    	registerReceiver(new BroadcastReceiver()
    	{        	
    		String smsStatus = null;

    		@Override
    		public void onReceive(Context arg0, Intent arg1) 
    		{
    			// On a successful send, it speaks a confirmation and writes the number and body
    			// into the sent-messages provider. Any other result code is announced as waiting.
    			switch (getResultCode())
    			{
    			case Activity.RESULT_OK:
    				ContentResolver contentResolver = getContentResolver();
    				ALSHelper.addSpeech(textToSpeech, "Text message sent");
    				ContentValues values = new ContentValues();
    				values.put("address", thisContactNumber);
    				values.put("body", thisMessage);
    				contentResolver.insert(Uri.parse("content://sms/sent"), values);
    				break;
    			default:
					ALSHelper.addSpeech(textToSpeech, "Text message waiting");    				
    				break;                       	
    			}
    			unregisterReceiver(this);
    		}
    	}, new IntentFilter(SENT));

    	//---when the SMS has been delivered---
    	registerReceiver(new BroadcastReceiver()
    	{
    		String smsStatus = null;

    		@Override
    		public void onReceive(Context arg0, Intent arg1) {
    			// Delivery speaks only for OK or CANCELED, but the receiver unregisters after any
    			// result.
    			switch (getResultCode())
    			{
    			case Activity.RESULT_OK:
					ALSHelper.addSpeech(textToSpeech, "Text message delivered");
    				break;
    			case Activity.RESULT_CANCELED:
					ALSHelper.addSpeech(textToSpeech, "Text message cancelled");
    				break;                        
    			}
    			unregisterReceiver(this);
    		}
    	}, new IntentFilter(DELIVERED));        

    	SmsManager sms = SmsManager.getDefault();
    	sms.sendTextMessage(contactNumber, null, message, sentPI, deliveredPI);  
    }



}
